/*
 * Runs the game loop. It first forces a paint to obtain the canvas Graphics, draws the splash
 * images for three seconds, shows the main menu and waits to be resumed. Each later pass either
 * handles game over or draws one frame and sleeps 50 ms. Game over draws the text, shows a
 * high-score or game-over form and waits. A frame advances the level and draws into the captured
 * Graphics before the sleep. pause only sets a flag, which the loop checks after each frame;
 * resume clears it and calls notify.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class RenderThread extends Thread {   
    public final GameCanvas canvas;
    public boolean paused;
 
    public RenderThread(GameCanvas canvas) {
        this.canvas = canvas;
    }
    public final synchronized void resume() {
        paused = false;
        // notify is called while holding the monitor so it can wake a wait in run.
        notify();
    }
    public final void pause() {
        paused = true;
    }
    public final void run() {
        canvas.repaint(); canvas.serviceRepaints();        
        while (!GameCanvas.painted);
        try {
            canvas.graphics.setColor(0x0);
            canvas.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.playHeight);
            // The banner's bottom edge sits on the top of the footer, which is anchored to the
            // bottom of the play area.
            canvas.graphics.drawImage(MainMenu.bannerImage, 0, GameCanvas.playHeight - MainMenu.footerImage.getHeight(), Graphics.LEFT|Graphics.BOTTOM);
            canvas.graphics.drawImage(MainMenu.footerImage, 0, GameCanvas.playHeight, Graphics.LEFT|Graphics.BOTTOM);        
            canvas.repaint(); canvas.serviceRepaints();
            sleep(3000);
            Game.display.setCurrent(Game.mainMenu);
            // Waits until the menu's start command calls resume.
            synchronized(this) {wait();}
        } catch (Exception e) {e.printStackTrace();}
        while (true) {
            if (Player.lives <= 0) {
                try {
                    final Font font = Font.getFont (
                        Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
                    canvas.graphics.setFont(font);
                    canvas.graphics.setColor(0x9CAADE);
                    // Centres the text; on a 128-pixel-wide screen, a string 60 pixels wide starts
                    // at x 34.
                    int strWidth = font.stringWidth(Strings.getString(Strings.GAME_OVER));
                    canvas.graphics.drawString(Strings.getString(Strings.GAME_OVER),
                                                 GameCanvas.screenWidth/2 - strWidth/2, GameCanvas.playHeight/2 - 10, 
                                                 Graphics.TOP|Graphics.LEFT);
                    canvas.repaint();
                    canvas.serviceRepaints();
                    sleep(4000);
                } catch (Exception e) {}
                HiScoreForm hiForm;
                // A qualifying positive score opens the entry form (mode 0); otherwise a game-over
                // form (mode 2) opens. Both return to the menu that was passed to startStage.
                if ((Player.score > 0) && (HiScoreForm.qualifies(Player.score)))
                    hiForm = new HiScoreForm(canvas.game, canvas.form, Strings.getString(Strings.HISCORES_LABEL), 0);
                else {
                    hiForm = new HiScoreForm(canvas.game, canvas.form, Strings.getString(Strings.GAME_OVER), 2);
                }
                Game.display.setCurrent(hiForm);
                System.gc();
                // Clearing paused makes the menu's Play start a new game.
                GameCanvas.paused = false;
                synchronized(this) {
                    // Waits for the next resume from the menu; by then startStage has reset the
                    // lives.
                    try {wait();} catch (Exception e) {}
                }
            } else {
                // The next stage is loaded in this thread before the frame is drawn.
                if (Level.levelFinished) canvas.startStage(false, canvas.form);
                Level.advanceRow();
                if (canvas.graphics != null) {
                    try {                    
                        // The drawing order layers background, player, sprites, shots, HUD and any
                        // message from bottom to top.
                        Level.drawBackground(canvas.graphics);
                        Player.update(canvas.graphics);
                        Field.drawSprites(canvas.graphics);
                        canvas.graphics.setColor(0xffffff);
                        ProjectileManager.updateShots(canvas.graphics);
                        canvas.graphics.setColor(0);
                        canvas.drawHud();
                        canvas.drawEnergyBar();
                        if (GameCanvas.messageShown) canvas.drawMessage();
                    } catch (Exception e) {e.printStackTrace();}
                }
                try {sleep(50);} catch (Exception e) {e.printStackTrace();}
                if (paused) {
                    synchronized(this) {
                        // paused is checked again inside the monitor, so a resume that lands
                        // between the first check and taking the lock does not leave the thread
                        // waiting.
                        try {if (paused) wait();} catch (Exception e) {e.printStackTrace();}
                    }
                    // exitGame sets quitRequested and then resumes, which ends the thread here.
                    if (GameCanvas.quitRequested) return;
                    // The frame drawn before pausing is not repainted.
                    continue;
                }
                canvas.repaint(); canvas.serviceRepaints();    
            }
        }
    }    
}
