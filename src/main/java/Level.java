/*
 * Keeps the static level state. It loads a sprite set and a spawn table for each stage from
 * resources, releases one table row every 24 frames and scrolls two stacked copies of the
 * background. The stage picks resource set stage%6+1. The sprite file's bytes go to
 * Field.createSprites, and the level file fills levelData with rows of sprite indices in which
 * negative values mean no spawn.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Level {
    public static byte[] levelData = new byte[240];
    public static byte columns, rows;
    public static int currentRow, scrollTimer;
    public static boolean levelFinished;
    public static Image background;
    public static int bgY1, bgY2;
    public static boolean oddFrame;
    public static boolean scrollStopped;
 
    public static void advanceRow() {
        try {
            // Counts calls until scrollTimer reaches 23, so a row is released every 24th call;
            // starting from 11 after loadLevel, the first row comes on the 13th call.
            if (scrollTimer > 22) { 
                scrollTimer = 0;
                // currentRow keeps rising past the last row; this range check stops further
                // spawns.
                if ((currentRow < rows) && (currentRow >= 0)) {
                    int cell;      
                    // Only the first four columns of each row are read, and each column index is
                    // passed to activate.
                    for (int i = 0; i < 4; ++i) {
                        if ((cell = levelData[currentRow*columns + i]) > -1)
                            Field.sprites[cell].activate(i);
                    }
                }
                ++currentRow;
            } else {
                ++scrollTimer;
            }
        } catch (Exception e) {}
    }
    public static void loadLevel(Object obj) {
        levelFinished = false;
        scrollTimer = 11;
        currentRow = 0;    
        try {
            // Stage 1 uses set 2, stage 5 uses set 6 and stage 6 wraps back to set 1.
            int num = GameCanvas.stage%6 + 1;
            Sprite.images[17] = Image.createImage("/b" + num + ".png");
            InputStream spriteFile = obj.getClass().getResourceAsStream("b" + num + ".bin");
            spriteFile.read(levelData, 0, 2);
            columns = levelData[0];
            rows = levelData[1];
            // The second header byte gives the number of sprite bytes that follow.
            spriteFile.read(levelData, 0, rows);
            spriteFile.close();
            spriteFile = null;
            System.gc();            
            Field.createSprites(levelData, rows);            
            InputStream levelFile = obj.getClass().getResourceAsStream("l" + num + ".bin");
            levelFile.read(levelData, 0, 2);
            columns = levelData[0];
            rows = levelData[1];
            // Both files reuse the same 240-byte buffer, so columns*rows must not exceed 240.
            levelFile.read(levelData, 0, columns*rows);
            levelFile.close();
            levelFile = null;
            System.gc();
        } catch (Exception e) {}
    }
    public static void resetScroll() {
        scrollStopped = false;
        oddFrame = true;
        // One copy starts a full image height above the other, so together they cover the view
        // while they scroll.
        bgY1 = -background.getHeight();
        bgY2 = 0;
    }
    public static void drawBackground(Graphics g) {
    	// The background moves one pixel every second frame, and not at all once scrollStopped is
    	// set.
    	oddFrame = !oddFrame;
        if (oddFrame && !scrollStopped) {
            ++bgY1;
            ++bgY2;
        }
        g.drawImage(background, 0, bgY1, Graphics.TOP|Graphics.LEFT);
        g.drawImage(background, 0, bgY2, Graphics.TOP|Graphics.LEFT);
        // A copy whose top passes y 159 is moved back to -160, one play height above the top.
        if (bgY1 > 159) bgY1 = -160;
        if (bgY2 > 159) bgY2 = -160;
    }
}
