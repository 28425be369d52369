/*
 * Checks, one test at a time, rules the job tests rely on but never take on their own path.
 * High-score qualifying and ordering are tested by calling HiScoreForm's static methods by
 * reflection, and SettingsStore by building it directly. The remaining tests cover the trial flag
 * on its own, movement edges, damage per shot kind and empty bars, reaching the game through Phone
 * the way players do.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The rules the jobs rest on, by part, each on a path no job test takes. */
public class RulesTest {
    static boolean qualifies(int score) {
        // Phone.call picks the static method by name and argument count.
        return ((Boolean) Phone.call("HiScoreForm", "qualifies", Integer.valueOf(score))).booleanValue();
    }

    static void add(String name, int score) {
        Phone.call("HiScoreForm", "addEntry", name, Integer.valueOf(score));
    }

    @Test
    public void highScoresQualifyAndKeepTheTopFiveHighestFirst() throws Exception {
        Phone.start();
        Phone.press("YES");
        // With an empty table, a score of 1 qualifies.
        assertTrue(qualifies(1));
        add("a", 30);
        add("b", 50);
        add("c", 30);
        // Equal scores put the later entry first: c=30 ahead of a=30.
        assertEquals("[b=50, c=30, a=30]", Phone.get("HiScoreForm", "entries").toString());
        add("d", 20);
        add("e", 10);
        assertTrue(qualifies(11));
        // With five entries and a lowest of 10, a tie with the lowest qualifies but 9 does not.
        assertTrue(qualifies(10));
        assertFalse(qualifies(9));
        add("f", 40);
        // Adding f=40 drops e=10, so the table keeps five entries.
        assertEquals("[b=50, f=40, c=30, a=30, d=20]", Phone.get("HiScoreForm", "entries").toString());
        RecordStore rs = Phone.store("TOPSCORE");
        Vector stored = new Vector();
        for (RecordEnumeration e = rs.enumerateRecords(null, null, false); e.hasNextElement();) {
            stored.addElement(new String(e.nextRecord()));
        }
        rs.closeRecordStore();
        assertEquals(5, stored.size());
        // The record store matches the table: five records, and e=10 gone.
        assertFalse(stored.contains("e=10"));
    }

    @Test
    public void trialFlagAloneRefuses() throws Exception {
        Phone.start();
        // The flag is set but the first run is now, so the flag alone causes the refusal.
        Phone.storeTrial(1, System.currentTimeMillis());
        Phone.press("YES");
        Phone.waitForTitle("Error");
        assertEquals(Phone.string(27), Phone.text());
        assertNull(Phone.get("Game", "gameCanvas"));
    }

    @Test
    public void settingsStoreDefaultsThenWhatIsSavedLast() throws Exception {
        Phone.start();
        Phone.press("YES");
        Class settings = Phone.gameClass("SettingsStore");
        Object s = settings.getConstructor(String.class).newInstance("Options");
        // A new store named Options starts from the defaults 100 and false.
        assertEquals(100, Phone.field(s, "optionValue"));
        assertEquals(Boolean.FALSE, Phone.fieldValue(s, "eulaAccepted"));
        settings.getField("optionValue").setInt(s, 1);
        Phone.call(s, "save");
        settings.getField("optionValue").setInt(s, 7);
        settings.getField("eulaAccepted").setBoolean(s, true);
        Phone.call(s, "save");
        s = settings.getConstructor(String.class).newInstance("Options");
        assertEquals(7, Phone.field(s, "optionValue"));
        assertEquals(Boolean.TRUE, Phone.fieldValue(s, "eulaAccepted"));
        // Two saves followed by a reload give the last values, held in a single record.
        assertEquals(1, Phone.records("Options"));
    }

    /** Holds the key until the player stops, and returns where it stopped. */
    static int moveUntilStopped(int keyCode, String field) throws Exception {
        Phone.display().keyPressed(keyCode);
        int was;
        // Samples every 200 ms while the key is held, and stops when two samples are equal.
        do {
            was = Phone.getInt("Player", field);
            Thread.sleep(200);
        } while (Phone.getInt("Player", field) != was);
        Phone.display().keyReleased(keyCode);
        return was;
    }

    @Test
    public void movementStopsAtTheEdges() throws Exception {
        Phone.startAtMenu();
        Phone.playQuiet();
        assertEquals(0, moveUntilStopped(Canvas.KEY_NUM4, "playerX"));
        // The right edge is 128 less 10.
        assertEquals(128 - 10, moveUntilStopped(Canvas.KEY_NUM6, "playerX"));
        assertEquals(20, moveUntilStopped(Canvas.KEY_NUM2, "playerY"));
        // The bottom edge is 127 less 16, and playerBottom then equals 127.
        assertEquals(127 - 16, moveUntilStopped(Canvas.KEY_NUM8, "playerY"));
        assertEquals(127, Phone.getInt("Player", "playerBottom"));
    }

    @Test
    public void aShotsKindSetsItsDamage() throws Exception {
        Phone.startAtMenu();
        Phone.playQuiet();
        Object rock = Phone.spawn(13, 1);
        int[] keys = {Canvas.KEY_NUM5, Canvas.KEY_NUM9, Canvas.KEY_NUM7};
        int strength = Phone.field(rock, "strength");
        for (int i = 0; i < keys.length; i++) {
            // Keys 5, 9 and 7 take 1, 2 and 3 strength in turn, counted from the strength after
            // the last hit.
            int expected = strength - (i + 1);
            Phone.hold(keys[i], 100);
            Phone.waitFor("a hit", () -> Phone.field(rock, "strength") <= expected);
            // The sleep lets any extra shot land, so the assert catches over-counting.
            Thread.sleep(200);
            strength = Phone.field(rock, "strength");
            assertEquals(expected, strength);
        }
    }

    @Test
    public void noDoubleOrTripleShotWhenItsBarIsEmpty() throws Exception {
        Phone.startAtMenu();
        Phone.playQuiet();
        Phone.set("ProjectileManager", "ammo", Integer.valueOf(0));
        Phone.set("ProjectileManager", "energy", Integer.valueOf(0));
        Phone.hold(Canvas.KEY_NUM9, 150);
        Phone.hold(Canvas.KEY_NUM7, 150);
        // With both bars at 0, no double (kind 1) or triple (kind 3) shot leaves.
        assertEquals(0, JobsTest.shots(1).length + JobsTest.shots(3).length);
        assertEquals(0, Phone.getInt("ProjectileManager", "ammo"));
        // The bars stay at 0 and do not go negative.
        assertEquals(0, Phone.getInt("ProjectileManager", "energy"));
    }
}
