/*
 * Drives the game end to end through Phone, one test per player-visible job. Each test boots a new
 * emulated phone, steers it with commands and key events, and checks screens, command labels,
 * record stores, screen pixels and the game's public statics read by reflection. Tests poll with
 * Phone.waitFor wherever the game thread decides timing, and sleep only to measure rates or
 * elapsed time. The static helpers turn raw game state into values the assertions can compare, and
 * RulesTest reuses shots.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.util.Arrays;
import java.util.Locale;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test a job of ../shared/jobs.md, through Game as MicroEmulator starts it. */
public class JobsTest {
    /**
     * Phone.pixel masks off alpha, so this is compared against plain RGB.
     */
    static final int RED = 0xff0000;

    static boolean canvasShown() {
        // False while a Form or Alert is current, so it tells the splash or game canvas apart from
        // any menu screen.
        return Phone.current() instanceof Canvas;
    }

    /** The player's shots on screen of that kind, by height. */
    static int[] shots(int kind) {
        Object[] pool = (Object[]) Phone.get("ProjectileManager", "pool");
        int[] ys = new int[0];
        for (int i = 0; i < pool.length; i++) {
            // A negative dir picks the player's shots and leaves the enemies' shots out.
            if (Phone.active(pool[i]) && Phone.field(pool[i], "dir") < 0
                    && Phone.field(pool[i], "kind") == kind) {
                ys = Arrays.copyOf(ys, ys.length + 1);
                ys[ys.length - 1] = Phone.field(pool[i], "py");
            }
        }
        // Sorted ascending, so ys[0] is the shot highest on screen; shots at 40 and 52 give ys[1]
        // - ys[0] == 12.
        Arrays.sort(ys);
        return ys;
    }

    static int lives() {
        return Phone.getInt("Player", "lives");
    }

    static int score() {
        return Phone.getInt("Player", "score");
    }

    @Test
    public void job01FirstLaunchShowsTheUserAgreement() {
        Phone.start();
        Phone.waitForTitle("User Agreement");
        assertEquals(Arrays.asList("YES", "NO"), Phone.labels());
        // Calls the MIDlet's pause directly, to check that pausing leaves the agreement on screen.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals("User Agreement", Phone.title());
    }

    @Test
    public void job02AcceptStoresItThenSplashThenMenu() throws Exception {
        Phone.start();
        Phone.press("YES");
        // Accepting writes one agreement record and two trial records, the same shape storeTrial
        // builds.
        assertEquals(1, Phone.records("License Agreement"));
        assertEquals(2, Phone.records("baza1"));
        // The splash is recognised by two sampled pixel colours, since it is a canvas with no
        // command labels to wait on.
        Phone.waitFor("the splash's banner and footer", () -> canvasShown()
                && Phone.pixel(0, 100) == 0x203080 && Phone.pixel(0, 150) == 0x808080);
        // Timing starts only once the splash is seen, so the 2500 ms bound measures how long the
        // splash stays up.
        long shown = System.currentTimeMillis();
        Phone.waitForTitle("AxionSpace");
        assertTrue(System.currentTimeMillis() - shown > 2500);
        assertEquals(Arrays.asList("Play", "High scores", "About", "Info", "Exit"), Phone.labels());
        assertTrue(((Form) Phone.current()).get(0) instanceof ImageItem);
    }

    @Test
    public void job03DeclineEndsTheMidletAndTheNextLaunchAsksAgain() throws Exception {
        Phone.start();
        Phone.press("NO");
        assertFalse(Phone.gameRunning());
        // Declining must store nothing, which is why startAgain then finds the agreement still
        // unanswered.
        assertEquals(0, Phone.records("License Agreement"));
        // startAgain keeps the last run's record stores, unlike start.
        Phone.startAgain();
        Phone.waitForTitle("User Agreement");
    }

    @Test
    public void job04LaterLaunchSkipsTheAgreement() {
        Phone.startAtMenu();
        // The agreement was accepted on this phone, so the relaunch goes straight to the splash.
        Phone.startAgain();
        Phone.waitFor("the splash", JobsTest::canvasShown);
        Phone.waitForTitle("AxionSpace");
    }

    @Test
    public void job05TrialOverAfterThirtyDaysShowsTheErrorAndSetsTheFlag() throws Exception {
        Phone.start();
        // The trial store is written before YES is pressed, so the game reads it as a first run 31
        // days ago. The L makes the last product long: 31*24*3600 = 2,678,400 as an int, then
        // times 1000L gives 2,678,400,000, which would overflow an int.
        Phone.storeTrial(0, System.currentTimeMillis() - 31 * 24 * 3600 * 1000L);
        Phone.press("YES");
        Phone.waitForTitle("Error");
        assertEquals(Phone.string(27), Phone.text());
        RecordStore rs = Phone.store("baza1");
        // Record 1 holds the flag byte, which is 0 before expiry and 1 after.
        assertEquals(1, rs.getRecord(1)[0]);
        rs.closeRecordStore();
        // No game canvas is ever created when the trial is over.
        assertNull(Phone.get("Game", "gameCanvas"));
    }

    @Test
    public void job06LanguageFollowsTheLocale() {
        // The default locale is restored in finally, so later tests keep the JVM's own locale even
        // if an assertion fails.
        Locale was = Locale.getDefault();
        // Pairs of locale and expected string 8; fr expects the same Play label the other tests
        // see.
        String[][] cases = {{"de", "Spielen"}, {"it", "Gioca"}, {"sl", "Igraj"}, {"fr", "Play"}};
        try {
            for (int i = 0; i < cases.length; i++) {
                Locale.setDefault(new Locale(cases[i][0]));
                // Each round boots a new phone with empty stores, so the agreement is asked again
                // and the table is loaded for that locale.
                Phone.start();
                Phone.press("YES");
                assertEquals(cases[i][1], Phone.string(8));
            }
            Phone.waitForTitle("AxionSpace");
            // The loop ends with fr, so the menu's first label is Play.
            assertEquals("Play", Phone.labels().get(0));
        } finally {
            Locale.setDefault(was);
        }
    }

    @Test
    public void job07NewGameStartsStageOneAndTheRowsComeIn() throws Exception {
        Phone.startAtMenu();
        Phone.press("Play");
        Phone.waitFor("the game", JobsTest::canvasShown);
        assertEquals(1, Phone.getInt("GameCanvas", "stage"));
        assertEquals(0, score());
        assertEquals(4, lives());
        assertEquals(7, Phone.getInt("ProjectileManager", "energy"));
        assertEquals(28, Phone.getInt("ProjectileManager", "ammo"));
        int y = Phone.getInt("Level", "bgY2");
        // bgY2 changing proves the background scrolls.
        Phone.waitFor("the background to scroll", () -> Phone.getInt("Level", "bgY2") != y);
        Phone.waitFor("the first row", () -> Phone.getInt("Level", "currentRow") > 0);
        // progress is sampled one second apart; at 50 ms a frame about 20 frames pass, and 12 to
        // 24 allows for timer jitter.
        int frames = progress();
        Thread.sleep(1000);
        frames = progress() - frames;
        assertTrue(frames + " frames a second, not about 20", frames >= 12 && frames <= 24);
        Object[] sprites = (Object[]) Phone.get("Field", "sprites");
        // The first row sets the first two sprites of the level's list going.
        assertTrue(Phone.active(sprites[0]));
        assertTrue(Phone.active(sprites[1]));
    }

    @Test
    public void job08MoveFourPixelsAFrameWhileHeld() throws Exception {
        Phone.startAtMenu();
        // playQuiet stops the rows, so nothing else moves the player or hits it.
        Phone.playQuiet();
        // Holding for 300 ms is about six frames, so from the start x of 40 the player lands on a
        // larger multiple of 4.
        Phone.hold(Canvas.KEY_NUM6, 300);
        int x = Phone.getInt("Player", "playerX");
        assertTrue(x > 40 && x % 4 == 0);
        Thread.sleep(200);
        // Once the key is let go, x stays the same: movement happens only while the key is held.
        assertEquals(x, Phone.getInt("Player", "playerX"));
        // -3 is the left-arrow key code, not a number key.
        Phone.hold(-3, 300); // the left arrow
        assertTrue(Phone.getInt("Player", "playerX") < x);
    }

    @Test
    public void job09FireSingleDoubleAndTripleShots() throws Exception {
        Phone.startAtMenu();
        Phone.playQuiet();
        Object enemy = Phone.spawn(4, 1);
        // The key stays down, so the fire key repeats until it is released.
        Phone.display().keyPressed(Canvas.KEY_NUM5);
        Phone.waitFor("single shots three frames apart", () -> {
            int[] ys = shots(2);
            // Kind 2 is the single shot; the two highest shots must be 12 pixels apart.
            return ys.length >= 2 && ys[1] - ys[0] == 12;
        });
        Phone.waitFor("the enemy shot down", () -> score() == 1);
        Phone.display().keyReleased(Canvas.KEY_NUM5);
        assertEquals(4, lives());
        // The enemy did not reach state -2, the state job10 expects of an obstacle that struck the
        // player.
        assertTrue(Phone.field(enemy, "state") > -2);
        Phone.hold(Canvas.KEY_NUM9, 120);
        // A hold of 120 ms (about two frames) spends exactly one ammo, 28 to 27, so a held key
        // fires once.
        assertEquals(27, Phone.getInt("ProjectileManager", "ammo"));
        Phone.waitFor("a double shot", () -> shots(1).length == 1);
        Phone.hold(Canvas.KEY_NUM7, 120);
        // The triple shot costs one energy, 7 to 6.
        assertEquals(6, Phone.getInt("ProjectileManager", "energy"));
        Phone.waitFor("a triple shot", () -> shots(3).length == 1);
    }

    @Test
    public void job10EnemiesShotsAndObstaclesCostLives() {
        Phone.startAtMenu();
        Phone.playQuiet();
        Object shooter = Phone.spawn(10, 1);
        // Type 10's shot costs a life but scores nothing.
        Phone.waitFor("its shot to hit", () -> lives() == 3);
        assertEquals(0, score());
        Phone.waitFor("it to touch the player", () -> score() == 1);
        // While the player blinks after a hit, a touch scores without costing a life.
        assertEquals(3, lives()); // touched while blinking
        assertTrue(Phone.field(shooter, "state") > -2);
        // Waiting for cooldown 0 makes the next hit count.
        Phone.waitFor("the blinking to end", () -> Phone.getInt("Player", "cooldown") == 0);
        Phone.spawn(4, 1);
        Phone.waitFor("an enemy to touch the player", () -> lives() == 2);
        // A plain enemy's touch both costs a life and scores.
        assertEquals(2, score());
        Phone.waitFor("the blinking to end", () -> Phone.getInt("Player", "cooldown") == 0);
        Object rock = Phone.spawn(13, 1);
        Phone.waitFor("the obstacle to hit", () -> lives() == 1);
        assertEquals(2, score());
        // The obstacle costs a life, scores nothing and ends in state -2.
        assertEquals(-2, Phone.field(rock, "state"));
    }

    @Test
    public void job11PickupsGiveLifeEnergyAndShield() {
        Phone.startAtMenu();
        Phone.playQuiet();
        Phone.spawn(14, 1);
        Phone.spawn(15, 1);
        // Types 14 and 15 add one life (4 to 5) and one energy (7 to 8).
        Phone.waitFor("life and energy", () -> lives() == 5 && Phone.getInt("ProjectileManager", "energy") == 8);
        assertEquals(1, Phone.getInt("GameCanvas", "messageType"));
        Phone.spawn(16, 1);
        // The shield raises cooldown above 150.
        Phone.waitFor("the shield", () -> Phone.getInt("Player", "cooldown") > 150);
        assertEquals(0, Phone.getInt("GameCanvas", "messageType"));
        assertEquals(Boolean.TRUE, Phone.get("GameCanvas", "messageShown"));
    }

    @Test
    public void job12DestroyingTheBossBringsTheNextStage() throws Exception {
        Phone.startAtMenu();
        Phone.playQuiet();
        // One ammo and one energy are spent first, so the reset to 28 and 7 at stage 2 can be
        // seen.
        Phone.hold(Canvas.KEY_NUM9, 120);
        Phone.hold(Canvas.KEY_NUM7, 120);
        Object boss = Phone.spawn(17, 1);
        // Spawning the boss stops the scroll.
        assertEquals(Boolean.TRUE, Phone.get("Level", "scrollStopped"));
        while (Phone.field(boss, "state") == -2) Phone.call(boss, "takeHit", null, Integer.valueOf(3));
        Phone.waitFor("stage 2", () -> Phone.getInt("GameCanvas", "stage") == 2
                && Phone.getInt("ProjectileManager", "ammo") == 28);
        long banner = System.currentTimeMillis();
        assertEquals(7, Phone.getInt("ProjectileManager", "energy"));
        DataInputStream set = new DataInputStream(getClass().getResourceAsStream("/b3.bin"));
        // The first byte of the set is skipped; the next is the sprite count, then one type byte a
        // sprite, in list order.
        set.readByte();
        Object[] sprites = (Object[]) Phone.get("Field", "sprites");
        assertEquals(set.readByte(), sprites.length);
        for (int i = 0; i < sprites.length; i++) assertEquals(set.readByte(), Phone.field(sprites[i], "type"));
        Phone.waitFor("the first row of stage 2", () -> Phone.getInt("Level", "currentRow") > 0);
        // The next stage's first row waits more than 2500 ms after stage 2 begins.
        assertTrue(System.currentTimeMillis() - banner > 2500);
        assertEquals(Boolean.FALSE, Phone.get("Level", "scrollStopped"));
    }

    @Test
    public void job13HudShowsScoreLivesEnergyAndAmmo() throws Exception {
        Phone.startAtMenu();
        Phone.playQuiet();
        // Along row 137, pixels 12 to 39 and 79 to 106 are red while 40 and 78 are not, so both
        // bars are full; drawn checks that text covers each bar's colour near the given points.
        Phone.waitFor("full bars, score and lives", () -> Phone.pixel(12, 137) == RED && Phone.pixel(39, 137) == RED
                && Phone.pixel(40, 137) != RED && Phone.pixel(79, 137) == RED && Phone.pixel(106, 137) == RED
                && Phone.pixel(78, 137) != RED && drawn(34, 9, 0x404040) && drawn(68, 149, 0xc0c0c0));
        Phone.hold(Canvas.KEY_NUM7, 120);
        Phone.hold(Canvas.KEY_NUM9, 120);
        // After one energy and one ammo are spent, the left bar ends at 35 instead of 39 (4 pixels
        // shorter) and the right bar starts at 80 instead of 79 (1 pixel shorter).
        Phone.waitFor("shorter bars", () -> Phone.pixel(35, 137) == RED && Phone.pixel(36, 137) != RED
                && Phone.pixel(79, 137) != RED && Phone.pixel(80, 137) == RED);
    }

    /** Whether something was drawn over the bar's colour right of and below x, y (a text). */
    static boolean drawn(int x, int y, int bar) {
        // Scans a 20 by 10 box; a single pixel off the bar colour counts as drawn text.
        for (int i = x; i < x + 20; i++) {
            for (int j = y; j < y + 10; j++) {
                if (Phone.pixel(i, j) != bar) return true;
            }
        }
        return false;
    }

    /** Frames played so far in this stage. */
    static int progress() {
        // Each row counts as 23 frames; row 2 with scrollTimer 5 gives 2*23 + 5 = 51.
        return Phone.getInt("Level", "currentRow") * 23 + Phone.getInt("Level", "scrollTimer");
    }

    @Test
    public void job14SoftKeyPausesAndGoesOn() throws Exception {
        Phone.startAtMenu();
        Phone.press("Play");
        Phone.waitFor("the game", JobsTest::canvasShown);
        // -20 is the soft key that pauses and resumes; a hold of 0 ms is a press and release.
        Phone.hold(-20, 0);
        // The sleep lets the pause take hold before the first sample.
        Thread.sleep(200);
        int frames = progress();
        Thread.sleep(500);
        // Half a second later the count is the same, so the game is paused.
        assertEquals(frames, progress());
        Phone.hold(-20, 0);
        Phone.waitFor("the game to go on", () -> progress() != frames);
    }

    @Test
    public void job15InGameMenuGoesOnOrStartsANewGame() throws Exception {
        Phone.startAtMenu();
        Phone.playQuiet();
        Phone.hold(Canvas.KEY_NUM6, 200);
        int x = Phone.getInt("Player", "playerX");
        // -21 opens the in-game menu; string 17 is the new-game label it must offer.
        Phone.hold(-21, 0);
        Phone.waitFor("the menu with New game", () -> "AxionSpace".equals(Phone.title())
                && Phone.labels().contains(Phone.string(17)));
        Phone.press("Play");
        Phone.waitFor("the game", JobsTest::canvasShown);
        Thread.sleep(200);
        // Going on keeps the player where it was.
        assertEquals(x, Phone.getInt("Player", "playerX"));
        MIDletBridge.getMIDletAccess().pauseApp();
        // press waits for the command labelled string 17, so after pauseApp the current screen
        // must offer it.
        Phone.press(Phone.string(17));
        Phone.waitFor("the game", JobsTest::canvasShown);
        assertEquals(40, Phone.getInt("Player", "playerX"));
        // A new game puts the player back at x 40 and the level back at row 0.
        assertEquals(0, Phone.getInt("Level", "currentRow"));
    }

    /** Plays until the last life goes: to an enemy's shot (no score), or to an enemy's touch (score 1). */
    static void loseTheLastLife(boolean scoring) {
        Phone.startAtMenu();
        Phone.playQuiet();
        // With lives set to 1, the first hit ends the game.
        Phone.set("Player", "lives", Integer.valueOf(1));
        // Type 4 touches the player and scores 1; type 10 shoots it and scores nothing.
        Phone.spawn(scoring ? 4 : 10, 1);
        Phone.waitFor("the last life to go", () -> lives() == 0);
    }

    @Test
    public void job16GameOverWithoutARecordShowsTheScoreAndTable() {
        loseTheLastLife(false);
        long over = System.currentTimeMillis();
        Phone.waitForTitle("Game Over");
        // The Game Over screen comes more than 3500 ms after the last life is lost.
        assertTrue(System.currentTimeMillis() - over > 3500);
        assertTrue(Phone.text().startsWith("Score: 0"));
        assertEquals(Arrays.asList("OK"), Phone.labels());
        Phone.press("OK");
        Phone.waitForTitle("AxionSpace");
    }

    @Test
    public void job17SaveAHighScore() throws Exception {
        loseTheLastLife(true);
        Phone.waitForTitle("High scores");
        assertEquals(Arrays.asList("Save", "Skip"), Phone.labels());
        // Phone.text writes a non-StringItem as its label in brackets, hence [Name] after the
        // score text.
        assertTrue(Phone.text().startsWith("Your score: 1[Name]"));
        ((TextField) ((Form) Phone.current()).get(1)).setString("ACE");
        Phone.press("Save");
        assertEquals("1. ACE ... 1\n", Phone.text());
        assertEquals(Arrays.asList("OK"), Phone.labels());
        RecordStore rs = Phone.store("TOPSCORE");
        // Entries are stored as name=score.
        assertEquals("ACE=1", new String(rs.getRecord(1)));
        rs.closeRecordStore();
        Phone.press("OK");
        Phone.waitForTitle("AxionSpace");
    }

    @Test
    public void job18SkipSavingAsksFirst() throws Exception {
        loseTheLastLife(true);
        Phone.press("Skip");
        Phone.waitForTitle("Warning!");
        assertEquals("Continue without saving hiscore?", Phone.text());
        // The trailing space is part of the label and has to match exactly.
        Phone.press("No ");
        Phone.waitForTitle("High scores");
        Phone.press("Skip");
        Phone.press("Yes");
        Phone.waitForTitle("AxionSpace");
        // Skipping stores no entry.
        assertEquals(0, Phone.records("TOPSCORE"));
    }

    @Test
    public void job19HighScoresShowsTheStoredTable() throws Exception {
        Phone.start();
        RecordStore rs = Phone.store("TOPSCORE");
        String[] stored = {"ann=40", "bob=90", "cy=65"};
        // Records are added before YES, so the game finds them when it loads the table; they are
        // stored unsorted.
        for (int i = 0; i < stored.length; i++) rs.addRecord(stored[i].getBytes(), 0, stored[i].length());
        rs.closeRecordStore();
        Phone.press("YES");
        Phone.press("High scores");
        Phone.waitForTitle("High scores");
        // The table shows entries highest first, numbered, one line each.
        assertEquals("1. bob ... 90\n2. cy ... 65\n3. ann ... 40\n", Phone.text());
        assertEquals(Arrays.asList("OK"), Phone.labels());
        Phone.press("OK");
        Phone.waitForTitle("AxionSpace");
    }

    @Test
    public void job20AboutShowsHowToPlay() {
        Phone.startAtMenu();
        Phone.press("About");
        Phone.waitFor("the alert", () -> Phone.current() instanceof Alert);
        // The indexes of the strings that open the About text, in order, each followed by a
        // newline.
        int[] lines = {14, 0, 1, 2, 3, 19, 22, 21, 30, 31};
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; i++) text.append(Phone.string(lines[i])).append('\n');
        text.append('\n').append(Phone.string(18)).append("\n\neMail: support@publisher.example");
        assertEquals("About", Phone.title());
        // startsWith lets the alert hold more text after the expected part.
        assertTrue(((Alert) Phone.current()).getString().startsWith(text.toString()));
        Phone.press("OK");
        Phone.waitForTitle("AxionSpace");
    }

    @Test
    public void job21InfoShowsTheVersion() {
        Phone.startAtMenu();
        Phone.press("Info");
        Phone.waitFor("the alert", () -> Phone.current() instanceof Alert);
        String text = ((Alert) Phone.current()).getString();
        // Only the start is pinned down exactly; the other parts are checked with contains.
        assertTrue(text.startsWith("AxionSpace\nVersion: 1.04.10\nPublished by: "));
        assertTrue(text.contains("Developed by: ") && text.contains("Copyright") && text.contains("Support: "));
        Phone.press("OK");
        Phone.waitForTitle("AxionSpace");
    }

    @Test
    public void job22ExitAsksThenEnds() {
        Phone.startAtMenu();
        Phone.press("Exit");
        Phone.waitForTitle("Warning!");
        assertEquals("Are you sure you want to exit?", Phone.text());
        Phone.press("No ");
        Phone.waitForTitle("AxionSpace");
        Phone.press("Exit");
        Phone.press("Yes");
        // Yes ends the MIDlet, so Game is no longer current.
        assertFalse(Phone.gameRunning());
    }
}
