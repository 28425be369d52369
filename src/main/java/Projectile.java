/*
 * A pooled shot that moves vertically and collides through Field.grid, a grid 60 cells wide where
 * each cell is 2 by 2 pixels. A cell holds -2 when empty, -1 when a hit there costs the player a
 * life, and otherwise a sprite index. The kind sets the drawn shape and how many cells below the
 * current row are tested: one cell for kind 2, two for kind 1 and three for kind 3.
 */
import javax.microedition.lcdui.Graphics;

public class Projectile {
    /**
     * col and row are px/2 and py/2; dir is -2 for player shots moving up and 2 for enemy shots
     * moving down.
     */
    public int col, row, kind, px, py, dir;  
    public boolean active;
    public final void spawn(int kind, boolean enemy, Sprite sprite) {
        if (enemy) {
            px = sprite.posX + sprite.halfWidth;
            py = sprite.bottom + 8;
            dir = 2;
            // An enemy shot also reloads the firing sprite's fireTimer to 14.
            sprite.fireTimer = 14;
        } else {
            px = Player.playerX + Player.imageWidth/2;
            py = Player.playerY - 5;
            dir = -2;
        }
        // For example, px 51 and py 120 give cell column 25, row 60.
        col = px/2;
        row = py/2;
        this.kind = kind;
        active = true;                
    }
    public final void drawShape(Graphics g) {
        if (kind == 2) g.fillRect(px, py, 1, 4);
        else
        if (kind == 1) {
            g.setColor(0xff00);
            g.fillRect(px - 2, py, 1, 4); 
            g.fillRect(px + 2, py, 1, 4); 
        } else {
            g.setColor(0xff0000);
            g.fillRect(px, py - 2, 1, 4); 
            g.fillRect(px - 2, py, 1, 4); 
            g.fillRect(px + 2, py, 1, 4); 
        }
    }
    
    /**
     * Shots outside minY to maxY-10 are dropped. A hit also drops the shot, and a miss draws it
     * and then moves it 4 pixels, which is 2 cells, so row stays equal to py/2.
     */
    public final void update(Graphics g) throws Exception {
        if ((py < GameCanvas.minY) || (py > GameCanvas.maxY - 10)) {
            active = false;
        } else {
            int spriteRef;
            if ((spriteRef = findHitCell()) > -2) {
                if (spriteRef > -1) {
                    // Only upward shots damage sprites, and only downward shots cost the player a
                    // life; any other hit just removes the shot.
                    if (dir < 0) Field.sprites[spriteRef].takeHit(g, kind);                        
                } else {
                    if (dir > 0) Player.changeLives(-1);
                }
                active = false;
            } else { 
                drawShape(g);
                py += dir*2;                  
                row += dir;                  
            }               
        }        
    }
    /**
     * Returns the first non-empty cell value found from row downward, or -3 when all the tested
     * cells are empty.
     */
    private final int findHitCell() {
        switch (kind) {            
            case 2:
                if (Field.grid[row * 60 + col] > -2)
                        return Field.grid[row * 60 + col];
                break;                                
            case 1:
                if (Field.grid[row * 60 + col] > -2)
                        return Field.grid[row * 60 + col];
                if (Field.grid[(row + 1) * 60 + col] > -2)
                        return Field.grid[(row + 1) * 60 + col];
                break;
            case 3:
                if (Field.grid[row * 60 + col] > -2)
                        return Field.grid[row * 60 + col];
                if (Field.grid[(row + 1) * 60 + col] > -2)
                        return Field.grid[(row + 1) * 60 + col];
                if (Field.grid[(row + 2) * 60 + col] > -2)
                        return Field.grid[(row + 2) * 60 + col];
                break;
        }
        return -3;
    }
}
