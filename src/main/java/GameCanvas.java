/*
 * Full-screen canvas that owns the render thread and the shared display state: play-area bounds,
 * input flags, HUD images and counters for timed messages. Key events become dirAction (movement
 * codes 101 to 104) and lastKey (fire keys), which other classes poll each frame. paint only
 * captures the Graphics object on its first call and sets painted. After that, RenderThread draws
 * straight into that captured context and asks for repaints. startStage resets the grid, the level
 * and the projectiles for a new game or the next stage.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas {
    /**
     * maxPos is a horizontal limit clamped to the screen width minus 7; maxY equals playHeight,
     * 160.
     */
    public static int stage, screenWidth, minY, minX, maxPos, maxY, playHeight;
    public static boolean soundEnabled = true, paused = false, quitRequested = false;
    public static int dirAction, lastKey;
    public static Image topImage, bottomImage;
    /**
     * Volatile because RenderThread spins on it from another thread until the first paint.
     */
    public static volatile boolean painted = false;
    public Form form;
    public Game game;
    public Graphics graphics;
    public Font font;
    public RenderThread thread;
    public GameCanvas(Game game) {
        this.game = game;
        screenWidth = getWidth();
        playHeight = 160;
        minX = minY = 0;
        maxPos = 128;
        maxY = playHeight;
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        ProjectileManager.initPool();
        // For example, a 120-pixel-wide screen lowers maxPos from 128 to 113.
        if (maxPos > screenWidth - 7) maxPos = screenWidth - 7;
        // The thread starts at once; its first step is to request a repaint so paint can hand over
        // the Graphics.
        thread = new RenderThread(this);
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }
    public final void pause() {
        thread.pause();
    }
    public final void resume() {
        thread.resume();
    }
    /**
     * Soft keys are handled first, and other negative codes are mapped to game actions so the
     * arrow keys match LEFT, RIGHT, UP and DOWN. Codes -20 and -21 also reach the chain below and
     * end up in lastKey.
     */
    public final void keyPressed(int keyCode) {
        // soft keys: -20 toggles pause, -21 opens the menu
        switch (keyCode) {
            case -20: {
                // Acts only after the first paint, once graphics has been captured.
                if (painted) {
                    if (thread.paused) thread.resume();
                    else thread.pause();
                }                 
                break;
            } case -21: {
                if (painted) {
                    pause();
                    // paused tells the menu's start command to resume rather than restart; with no
                    // lives left a new game starts instead.
                    if (Player.lives > 0) paused = true;
                    else paused = false;
                    Game.mainMenu.showInGameMenu();
                }
                break;
            } default:
                if (keyCode < 0) keyCode = getGameAction(keyCode);               
        }
        if		((keyCode == KEY_NUM4) || (keyCode == LEFT)) 
        	dirAction = 101;
        else if ((keyCode == KEY_NUM6) || (keyCode == RIGHT))
        	dirAction = 102;
        else if ((keyCode == KEY_NUM2) || (keyCode == UP)) 
        	dirAction = 103;
        else if ((keyCode == KEY_NUM8) || (keyCode == DOWN)) 
        	dirAction = 104;
        else lastKey = keyCode;       
    }  
    /**
     * Releasing a fire key clears lastKey and cooldown so the next press of 5 fires at once;
     * releasing any other key stops movement.
     */
    public final void keyReleased(int keyCode) {
        switch (keyCode) {
            case KEY_NUM5:
            case KEY_NUM9:
            case KEY_NUM7:                
                ProjectileManager.cooldown = 0;
                lastKey = 0;                 
                break;
            default: dirAction = 0;                 
        }
    } 
    /**
     * Keeps only the first Graphics; every later frame is drawn by RenderThread into that same
     * object.
     */
    public final synchronized void paint(Graphics graph) {
        if (!painted) {
            graphics = graph;
            painted = true;
        }
    }
    final void drawHud() {
        graphics.setFont(font);
        graphics.drawImage(topImage, 0, 0, Graphics.TOP|Graphics.LEFT);
        // The bottom strip is anchored by its lower edge to playHeight.
        graphics.drawImage(bottomImage, 0, playHeight, Graphics.LEFT|Graphics.BOTTOM);
        graphics.setColor(0xffffff);
        graphics.drawString("Score: " + String.valueOf(Player.score), 34, 9, Graphics.TOP|Graphics.LEFT);
        graphics.setColor(0x0);
        graphics.drawString(String.valueOf(Player.lives), 68, 149, Graphics.TOP|Graphics.LEFT);        
    }
    final void drawEnergyBar() { 
        graphics.setColor(0xff0000);
        // energy (0 to 7) times 4 gives a bar of up to 28 pixels starting at x 12. The ammo bar (0
        // to 28) grows leftward from x 107, so full ammo spans x 79 to 107.
        graphics.fillRect(12, 137, ProjectileManager.energy*4, 3);
        graphics.fillRect(107 - ProjectileManager.ammo, 137, ProjectileManager.ammo, 3);
    }
    final void drawMessage() { 
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, 119, 16);
        graphics.setColor(0x0);
        graphics.drawRect(0, 0, 119, 16);
        String msg = "";
        switch (messageType) {
            case 0: msg = "Shield is ON"; break;
            case 1: msg = "1 Life picked"; break;
        }
        graphics.drawString(msg, 4, 2, Graphics.TOP|Graphics.LEFT);
        // Counts frames 0 to 20 and hides the message on the next call, so it stays up for 22
        // frames.
        if (messageFrames > 20)  {messageShown = false; messageFrames = 0;}
        else ++messageFrames;
    }
    public static int messageFrames = 0;
    public static boolean messageShown = false;
    public static int messageType = 0;

    /**
     * A restart resets the player, the stage and the score. Otherwise it draws the stage banner
     * over the current frame and advances the stage. Both paths then load the level, refill energy
     * and ammo and deactivate every pooled shot.
     */
    public final void startStage(boolean restart, Form returnForm) { 
        long now = System.currentTimeMillis();
        form = returnForm;
        System.gc();
        for (int i = 0, len = Field.grid.length; i < len; ++i) Field.grid[i] = -2;
        System.gc();
        if (restart) {
            Player.init();
            stage = 1;
            Player.score = 0;
        } else {
            // Relies on graphics having been captured by paint; the restart path does not touch
            // it.
            graphics.setFont(font); 
            graphics.setColor(0xffffff);
            graphics.drawString(Strings.getString(Strings.STAGE_PREFIX) + stage + Strings.getString(Strings.STAGE_SUFFIX), 5, 40, Graphics.TOP|Graphics.LEFT);
            graphics.drawString(Strings.getString(Strings.STAGE_MESSAGE), 5, 60, Graphics.TOP|Graphics.LEFT);        
            drawHud();
            repaint(); serviceRepaints();
            ++stage;
        }
        Level.loadLevel(this);
        Level.resetScroll();
        ProjectileManager.energy = ProjectileManager.maxEnergy;
        ProjectileManager.ammo =  ProjectileManager.maxAmmo;
        for (int i = 0; i < ProjectileManager.poolSize; ++i) ProjectileManager.pool[i].active = false;
        ProjectileManager.idleShot = null;
        System.gc();
        // Pads the stage change to at least three seconds so the banner stays visible; if loading
        // took 1200 ms, it sleeps 1800 ms.
        if (!restart && (System.currentTimeMillis() - now < 3000)) 
        	try {Thread.sleep(3000 - (System.currentTimeMillis() - now));} catch (Exception e) {}
    }
}
