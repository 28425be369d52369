/*
 * Runs the MIDlet's startup. The game starts only after the stored licence-agreement flag is
 * accepted. startApp goes through the agreement check once. On acceptance it sets initialized and
 * calls startAppEULA, which continues only while initialized is true and then clears it.
 * startAppEULA loads every shared image, the high-score store and both screens, or shows an error
 * form when the trial check fails. pauseApp and exitGame drive the static GameCanvas flags and its
 * render thread, so they assume startAppEULA has already built the canvas and menu.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

public class Game extends MIDlet {
    public boolean initialized;
    public static Display display;
    public static GameCanvas gameCanvas;
    public static MainMenu mainMenu;
    public boolean started = false;
    public void startAppEULA() {
        // Strings are loaded before the guard because checkTrialState needs them for its error
        // message; a failure to load them is ignored.
        try {Strings.loadStrings();} catch (Exception e) {}
        // Continues only when originalConstructorEULA or exitGame has set initialized; clearing it
        // turns later calls from startApp into no-ops.
        if (!initialized) return;
        initialized = false;
        display = Display.getDisplay(this);
        try {
            String trialErr = checkTrialState();
            if (trialErr == null) {
                // -2 marks an empty grid cell; Projectile.findHitCell counts any value above -2 as
                // a hit.
                for (int i = 0, len = Field.grid.length; i < len; ++i) Field.grid[i] = -2;
                System.gc();
                Sprite.loadImages();
                Player.images[0] = Image.createImage("/pa.png");
                Player.images[1] = Image.createImage("/pb.png");
                MainMenu.bannerImage = Image.createImage("/ii.png");
                MainMenu.footerImage = Image.createImage("/tira.png");
                Level.background = Image.createImage("/bg.png");
                GameCanvas.topImage = Image.createImage("/zgori.png");
                GameCanvas.bottomImage = Image.createImage("/spodi.png");
                System.gc();
                Sprite.explosionImage = Image.createImage("/ex.png");
                HiScoreForm.initStore("TOPSCORE", 5, (byte) 1);
                System.gc();
                // The menu is built first because its constructor appends bannerImage, and because
                // the canvas's render thread, started in its constructor, shows Game.mainMenu
                // after its three-second splash.
                mainMenu = new MainMenu(this);
                gameCanvas = new GameCanvas(this);
                display.setCurrent(gameCanvas);
            } else {
                Form dlg = new Form("Error");
                dlg.append(trialErr);
                display.setCurrent(dlg);
                // The error form stays up for three seconds and nothing else is loaded, so play
                // never starts on this path.
                try {Thread.sleep(3000);} catch (Exception e) {e.printStackTrace();}
            }
        } catch (Exception e) {e.printStackTrace();}
    }
    public void pauseApp() {
        // Clears held input so no movement or firing carries over after the app resumes.
        GameCanvas.dirAction = 0;
        GameCanvas.lastKey = 0;
        // pauseApp can arrive before startAppEULA has created the canvas.
        if (gameCanvas == null) return;
        gameCanvas.pause();
        // With lives left, paused stays true so the menu's start command resumes the current game
        // instead of restarting it.
        if (Player.lives > 0) {
            GameCanvas.paused = true;
            mainMenu.showInGameMenu();
        } else GameCanvas.paused = false;
    }
    public void destroyApp(boolean unconditional) {}
    public void exitGame() {
        // Setting quitRequested and then resuming lets a render thread waiting in its pause branch
        // wake up and return.
        initialized = true;
        GameCanvas.painted = false;
        GameCanvas.quitRequested = true;
        gameCanvas.resume();
        destroyApp(false);
        notifyDestroyed();
    }
    /**
     * Returns null to allow play, or an error string. Record store "baza1" holds record 1 as a
     * one-byte expired flag and record 2 as the eight-byte little-endian time of the first run.
     */
    public String checkTrialState() {
        String error = null;
        // without the "/attr.png" resource the trial check is skipped
        try {Object licenceErrorObject = new Object(); licenceErrorObject.getClass().getResourceAsStream("/attr.png").close(); licenceErrorObject = null;}
        catch (Exception e) {
            return null;
        }
        try {
            RecordStore rs = RecordStore.openRecordStore("baza1", true);
            boolean add = true;
            // An existing store is checked: a flag byte of 1 means the trial has already expired.
            if (rs.getNumRecords() > 0) {
                add = false;
                byte[] data = rs.getRecord(1);
                if (data[0] == 1) error = Strings.getString(Strings.STRING_27);
                data = rs.getRecord(2);
                long lastTime = 0L;
                // Rebuilds the little-endian long, with byte i filling bits 8*i to 8*i+7; for
                // example, bytes 0x10, 0x27 followed by zeros give 10000.
                for (int i = 0, end = 8-1; i <= end; i++) lastTime |= (long) (data[i] & 0xff) << 8*i;
                // 30 days in milliseconds
                if (System.currentTimeMillis() - lastTime > 2592000000L) {
                    error = Strings.getString(Strings.STRING_27);
                    // With error set, the add branch below writes 1 into record 1, so later runs
                    // fail at the flag check without looking at the time.
                    add = true;
                }
            }
            if (add) {
                byte[] data = new byte[8];
                // First run: the flag record is added before the time record so that, in a new
                // store whose IDs start at 1, they get IDs 1 and 2 as read above.
                if (error == null) {
                    data[0] = 0;
                    rs.addRecord(data, 0, 1);
                    long now = System.currentTimeMillis();
                    long mask = 255L;
                    // The mask isolates byte i before it is shifted down; for now = 10000, byte 0
                    // is 0x10 and byte 1 is 0x27.
                    for (int i = 0; i < 8; i++) {data[i] = (byte) ((now & mask) >> (i*8)); mask <<= 8;}
                    rs.addRecord(data, 0, 8);
                } else {
                    data[0] = 1;
                    rs.setRecord(1, data, 0, 1);
                }
            }
            rs.closeRecordStore();
        } catch (Exception e) {}
        System.gc();
        return error;
    }    

    public void originalConstructorEULA() {
        initialized = true;
    }
    /**
     * The first call decides between the agreement screen and loading. Later calls, such as a
     * resume after pauseApp, go straight to startAppEULA, which returns at once unless initialized
     * was set again.
     */
    public void startApp() throws MIDletStateChangeException {
    	  if(!started) 
    	  	{
    		  started = true;
    		  
    		  SettingsStore ss = new SettingsStore("License Agreement");
    		  
    		  if (ss.eulaAccepted)
    		  	{
    			  System.out.println("Eula was accepted");
    			  originalConstructorEULA();
    			  startAppEULA();
    		  	}
    		  else
    		  	{
    			  System.out.println("Eula not accepted yet");
    			  EulaScreen es = new EulaScreen(this, this, ss);
    			  es.showAgreement("Prior to commencing this application, please confirm that you have read, and accepted, the terms of the end-user license agreement located at www.publisher.example");
    		  	}
    	  }
    	  else 
    	  	{
    		  startAppEULA();
    	  	}
    }
}
