/*
 * Holds the shared collision grid and the current sprite set, and each frame checks every active
 * sprite against the player's box, applies damage or a pickup, draws and moves the sprite, and
 * lets it fire. Sprites and Player write into grid as rows of 60 cells, so its 5160 bytes give 86
 * rows. createSprites must run before drawSprites, since sprites is null until then.
 */
import javax.microedition.lcdui.Graphics;

public class Field
{
	public static byte grid[]   = new byte [5160];
	public static Sprite sprites[];
	public static int count = 0;

	public static void createSprites(byte[] spritesArray, byte spritesCount)
	{
		// Dropping the old array before gc lets its sprites be reclaimed before the new ones are
		// built.
		sprites = null;
		System.gc();

		count = spritesCount;
		sprites = new Sprite[count];

		for (int i = 0; i < count; i++)
		{
			sprites[i] = new Sprite(spritesArray[i]);
		}
	}

	public static void drawSprites(Graphics g)
		throws Exception
	{
		for (byte i = 0; i < count; i++)
		{
			Sprite sp = sprites[i];

			if (!sp.active)
			{
				continue;
			}

			int minX   = sp.posX;
			int minY   = sp.posY;
			int maxX   = sp.right;
			int maxY   = sp.bottom;

			// The comparisons are strict, so boxes whose edges only touch do not count as a hit.
			boolean playerHit = ((maxX > Player.playerX) && (maxY > Player.playerY) 
				&& (minX < Player.playerRight) && (minY < Player.playerBottom));

			// Only live sprites (state -2) react. Types 11 to 13 keep that state and touch again
			// on later frames, but changeLives ignores those hits while cooldown is positive.
			if (playerHit && (sp.state == -2))
			{
				switch (sp.type)
				{
				case 11:
				case 12:
				case 13:
					Player.changeLives(-1);
					break;

				case 14:
					sp.state = -1;
					Player.changeLives(1);
					GameCanvas.messageShown  = true;
					GameCanvas.messageType   = 1;
					break;

				case 15:
					sp.state = -1;
					ProjectileManager.energy++;
					break;

				case 16:
					sp.state = -1;
					Player.cooldown = 200;
					GameCanvas.messageShown  = true;
					GameCanvas.messageType = 0;
					break;
	
				default:
					sp.state = -1;
					Player.changeLives(-1);
					Player.score++;
					break;
				}
			}

			sp.draw(g, i);

			sp.update(g);

			if (sp.fireTimer > 0)
			{
				sp.fireTimer--;
			}
			else
			{
				// Once fireTimer runs out, the sprite fires each frame an idle shot is available;
				// setting it to null consumes the shot.
				if (ProjectileManager.idleShot != null)
				{
					ProjectileManager.idleShot.spawn(2, true, sp);
					ProjectileManager.idleShot.drawShape(g);
					ProjectileManager.idleShot = null;
				}
			}

		}
	}
}
