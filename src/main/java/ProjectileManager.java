/*
 * A static pool of ten player projectiles plus the weapon resources. Key 5 gives unlimited kind-2
 * fire with a cooldown, key 9 fires kind 1 using ammo, and key 7 fires kind 3 using energy. The
 * render thread calls updateShots once per frame. It turns lastKey into at most one pending shot,
 * advances every active shot, and places the pending shot in the first free slot.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ProjectileManager {    
    public static int maxEnergy = 7, maxAmmo = 28; 
    public static int poolSize = 10;    
    public static Projectile[] pool = new Projectile[poolSize];
    public static Projectile idleShot;    
    public static int pendingKind;   
    public static int energy = maxEnergy;
    public static int ammo =  maxAmmo;
    public static int cooldown = 0;
    public static void initPool() {    
        for (int i = 0; i < poolSize; ++i) {
            Projectile proj = new Projectile();
            proj.active = false;
            proj.px = proj.py = 20;
            pool[i] = proj;
        }
        idleShot = null;
    }    
    public static void updateShots(Graphics g) throws Exception {
        if (GameCanvas.lastKey == Canvas.KEY_NUM5) { 
            // While 5 is held, cooldown runs 0, 2, 1, 0, so a shot is queued every third frame.
            if (cooldown <= 0) {
                pendingKind = 2;
                cooldown = 3;
            }
            --cooldown;
        } else
        if ((GameCanvas.lastKey == Canvas.KEY_NUM9) && (ammo > 0)) {  
            pendingKind = 1;
            --ammo;
            // Keys 9 and 7 clear lastKey so each press fires once; key 5 leaves it set so holding
            // it keeps firing.
            GameCanvas.lastKey = 0;
        } else
        if ((GameCanvas.lastKey == Canvas.KEY_NUM7) && (energy > 0)) { 
            pendingKind = 3;
            --energy;
            GameCanvas.lastKey = 0;
        } else
            pendingKind = 0;        
        for (int i = 0; i < poolSize; ++i) {
            Projectile shot = pool[i];
            if (shot.active) shot.update(g);
            else {
                if (pendingKind > 0) {
                    // The sprite argument is unused for player shots, so null is passed.
                    shot.spawn(pendingKind, false, null);
                    shot.drawShape(g);
                    // idleShot may still point to a free slot from an earlier frame; it is cleared
                    // when that slot is reused.
                    if (shot == idleShot) idleShot = null;
                    pendingKind = 0;
                } else idleShot = shot;
            }
        }
    }    
}
