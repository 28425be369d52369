import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.device.ui.CommandUI;

/**
 * The phone as a player holds it: MicroEmulator booted in-process as org.microemu.app.Headless boots
 * it (memory record stores, the default instrumenting MIDlet class loader), running Game. The game's
 * statics are read through the MIDlet's own class loader.
 */
public class Phone {
    /** A new phone with empty record stores, then the host starts Game. */
    public static void start() {
        Headless.main(new String[] {"Game"});
    }

    /** The host starts Game again on the same phone, with the record stores of the last run. */
    public static void startAgain() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    }

    /** A new phone, the agreement accepted, waiting at the menu. */
    public static void startAtMenu() {
        start();
        press("YES");
        waitForTitle("AxionSpace");
    }

    /** From the menu, Play; the level's rows are then stopped, so that only what the test sets going comes. */
    public static void playQuiet() {
        press("Play");
        set("Level", "rows", Byte.valueOf((byte) 0));
    }

    /** Sets going, in that column, an idle sprite of that type from the level's list, as a level row does. */
    public static Object spawn(int type, int column) {
        Object[] sprites = (Object[]) get("Field", "sprites");
        for (int i = 0; i < sprites.length; i++) {
            if (field(sprites[i], "type") == type && !active(sprites[i])) {
                call(sprites[i], "activate", Integer.valueOf(column));
                return sprites[i];
            }
        }
        throw new AssertionError("no idle sprite of type " + type);
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    public static String title() {
        Displayable d = current();
        return d == null ? null : d.getTitle();
    }

    public static boolean gameRunning() {
        return MIDletBridge.getCurrentMIDlet().getClass().getName().equals("Game");
    }

    public static Vector labels() {
        Vector labels = new Vector();
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            labels.addElement(((CommandUI) commands.elementAt(i)).getCommand().getLabel());
        }
        return labels;
    }

    /** Presses the command with this label, once the current screen shows it. */
    public static void press(String label) {
        waitFor("command " + label, () -> command(label) != null);
        display().commandAction(command(label), current());
    }

    private static Command command(String label) {
        Vector commands = display().getCurrentUI() == null ? new Vector() : display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command c = ((CommandUI) commands.elementAt(i)).getCommand();
            if (c.getLabel().equals(label)) return c;
        }
        return null;
    }

    /** Holds a key down for some frames (a frame is 50 ms), then lets it go. */
    public static void hold(int keyCode, long millis) throws InterruptedException {
        display().keyPressed(keyCode);
        Thread.sleep(millis);
        display().keyReleased(keyCode);
    }

    /** The text of the current form's items. */
    public static String text() {
        StringBuffer sb = new StringBuffer();
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            if (item instanceof StringItem) sb.append(((StringItem) item).getText());
            else sb.append('[').append(item.getLabel()).append(']');
        }
        return sb.toString();
    }

    /**
     * The colour of a pixel on the phone's screen. The game draws through the Graphics of its
     * canvas's first paint, whose offset MicroEmulator undoes after that paint, so the game's
     * coordinates are the screen's.
     */
    public static int pixel(int x, int y) {
        J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        return ((BufferedImage) ((J2SEMutableImage) display.getDisplayImage()).getImage()).getRGB(x, y) & 0xffffff;
    }

    /** String n of the table the game loaded. */
    public static String string(int n) {
        return ((String[]) get("Strings", "strings"))[n];
    }

    public static Object get(String className, String field) {
        try {
            return gameClass(className).getField(field).get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static int getInt(String className, String field) {
        return ((Number) get(className, field)).intValue();
    }

    public static void set(String className, String field, Object value) {
        try {
            gameClass(className).getField(field).set(null, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static Object fieldValue(Object object, String field) {
        try {
            return object.getClass().getField(field).get(object);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Whether a sprite or a shot of the game is in play. */
    public static boolean active(Object object) {
        return ((Boolean) fieldValue(object, "active")).booleanValue();
    }

    public static int field(Object object, String field) {
        return ((Number) fieldValue(object, field)).intValue();
    }

    /** Calls a method of the game: target is an object, or the name of a class for a static one. */
    public static Object call(Object target, String method, Object... args) {
        try {
            Class c = target instanceof String ? gameClass((String) target) : target.getClass();
            Method[] methods = c.getMethods();
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals(method) && methods[i].getParameterTypes().length == args.length) {
                    return methods[i].invoke(target instanceof String ? null : target, args);
                }
            }
            throw new NoSuchMethodException(method);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static Class gameClass(String name) throws ClassNotFoundException {
        return MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(name);
    }

    public static RecordStore store(String name) throws Exception {
        return MIDletBridge.getRecordStoreManager().openRecordStore(name, true);
    }

    /** Stores the trial's record store as a first run at that time would leave it, with the flag byte. */
    public static void storeTrial(int flag, long firstRun) throws Exception {
        byte[] time = new byte[8];
        for (int i = 0; i < 8; i++) time[i] = (byte) (firstRun >> (8 * i));
        RecordStore rs = store("baza1");
        rs.addRecord(new byte[] {(byte) flag}, 0, 1);
        rs.addRecord(time, 0, 8);
        rs.closeRecordStore();
    }

    public static int records(String name) throws Exception {
        RecordStore rs = store(name);
        int n = rs.getNumRecords();
        rs.closeRecordStore();
        return n;
    }

    public static void waitForTitle(String title) {
        waitFor("screen " + title, () -> title.equals(title()));
    }

    /** Waits up to 20 s for the condition to hold. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!Boolean.TRUE.equals(condition.call())) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
