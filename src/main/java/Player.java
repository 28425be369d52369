/*
 * Keeps the player's position, box, lives, score and blink state as statics, moves the player 4
 * pixels per frame in the direction held in GameCanvas.dirAction, and stamps its footprint into
 * Field.grid. init must run after images[0] is loaded, because it reads that image's size. Each
 * update first clears the old footprint to -2, then moves, then draws and marks the new footprint
 * with -1, so the two grid helpers must cover the same cells. The half values are grid coordinates
 * at half the pixel scale, stepped by 2 for each 4-pixel move.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Player
{
	public static int	playerX      = 0;
	public static int	playerY      = 0;
	public static int	playerRight  = 0;
	public static int	playerBottom = 0;
	public static int	halfX        = 0;
	public static int	halfY        = 0;
	public static int	halfBottom   = 0;

	public static int	imageHeight  = 0;
	public static int	width        = 0;
	public static int	imageWidth   = 0;

	public static int	lives  		 = 0;
	public static Image[] images	 = new Image[2];
	public static int	cooldown 	 = 0;
	public static int	frame        = 0;
	public static int	score        = 0;

	public static void init()
	{
		imageWidth 		= images[0].getWidth();
		width 			= imageWidth;
		imageHeight 	= images[0].getHeight();

		playerX 		= 40;
		playerY 		= 110;

		playerRight 	= playerX + width;
		playerBottom 	= playerY + imageHeight;

		lives 	= 4;
		frame  	= 0;
		cooldown = 0;

		// Grid coordinates are the halved pixel values; for example, playerY 110 gives halfY 55.
		halfX 		= playerX / 2;
		halfY 		= playerY / 2;
		halfBottom 	= playerBottom / 2;
	}

	public static void update(Graphics g)
		throws Exception
	{
		clearPlayer(g);

		switch (GameCanvas.dirAction)
		{
		case 101:
			playerX -= 4;
			// At an edge the position snaps to it, the movement stops, and halfX is recomputed
			// from the snapped position instead of being stepped by 2.
			if (playerX <= GameCanvas.minX)
			{
				playerX 	= GameCanvas.minX;
				GameCanvas.dirAction = 0;
				halfX 		= playerX / 2;
			}
			else
			{
				halfX -= 2;
			}
			playerRight = playerX + width;
			break;

		case 102:
			playerX += 4;
			if (playerX + width >= GameCanvas.maxPos)
			{
				playerX 	= GameCanvas.maxPos - imageWidth;
				GameCanvas.dirAction = 0;
				halfX 		= playerX / 2;
			}
			else
			{
				halfX += 2;
			}
			playerRight	= playerX + width;
			break;

		case 103:
			playerY -= 4;
			if (playerY <= 20)
			{
				playerY 		= 20;
				playerBottom 	= playerY + imageHeight;
				GameCanvas.dirAction = 0;

				halfY = playerY / 2;
				halfBottom = playerBottom / 2;
			}
			else
			{
				playerBottom = playerY + imageHeight;
				halfBottom -= 2;
				halfY -= 2;
			}
			break;

		case 104:
			playerY 	+= 4;
			if (playerY + imageHeight >= 128)
			{
				// The bottom is pinned at pixel 127, so playerY becomes 127 minus the image
				// height.
				playerBottom = 127;

				playerY = playerBottom - imageHeight;
				GameCanvas.dirAction = 0;
				halfY = playerY / 2;
				halfBottom = playerBottom / 2;
			}
			else
			{
				playerBottom = playerY + imageHeight;
				halfBottom += 2;
				halfY += 2;
			}
			break;
		}

		drawPlayer(g);
	}

	private static void drawPlayer(Graphics g)
		throws Exception
	{
		// While cooldown is positive, the image flips between frames 0 and 1 whenever cooldown is
		// a multiple of 4. Starting from 50, the flips happen at 48, 44 and so on down to 4, which
		// makes the player blink.
		if (cooldown > 0)
		{
			if (cooldown % 4 == 0)
			{
				if (frame == 0)
				{
					frame = 1;
				}
				else
				{
					frame = 0;
				}
			}
			cooldown--;
		}
		else
		{
			frame = 0;
		}
		g.drawImage(images[frame], playerX, playerY, Graphics.LEFT | Graphics.TOP);

		// The cell index is row times 60 plus column; for example, halfY 55 and halfX 20 give cell
		// 3320.
		int field 	    = (halfY * 60) + halfX;
		int bottomPos   = (halfBottom * 60) + halfX;

		// Marks five cells on the top two rows and on the bottom row with -1; clearPlayer must
		// clear the same footprint.
		Field.grid[field] = Field.grid[field + 1] = Field.grid[field + 2] = Field.grid[field + 3] = Field.grid[field + 4]
			= Field.grid[field + 60] = Field.grid[field + 60 + 1] = Field.grid[field + 60 + 2] = Field.grid[field + 60 + 3] = Field.grid[field + 60 + 4]
			= Field.grid[bottomPos] = Field.grid[bottomPos + 1] = Field.grid[bottomPos + 2]
			= Field.grid[bottomPos + 3] = Field.grid[bottomPos + 4] = (byte) -1;
	}

	private static void clearPlayer(Graphics g)
		throws Exception
	{
		int field   = (halfY * 60) + halfX;
		int bottomPos = (halfBottom * 60) + halfX;

		Field.grid[field] = Field.grid[field + 1] = Field.grid[field + 2] = Field.grid[field + 3] = Field.grid[field + 4]
			= Field.grid[field + 60] = Field.grid[field + 60 + 1] = Field.grid[field + 60 + 2] = Field.grid[field + 60 + 3] = Field.grid[field + 60 + 4]
			= Field.grid[bottomPos] = Field.grid[bottomPos + 1] = Field.grid[bottomPos + 2]
			= Field.grid[bottomPos + 3] = Field.grid[bottomPos + 4] = (byte) -2;
	}

	/**
	 * Any change while cooldown is positive is ignored, and each applied change starts 50 frames
	 * of cooldown, for gains as well as losses.
	 */
	public static void changeLives(int chg)
	{
		if (cooldown > 0)
		{
			return;
		}
		lives += chg;
		cooldown = 50;
	}
}
