/*
 * Models one enemy or pickup, whose type indexes per-type tables of images, animation delays,
 * start velocities and frame counts. activate places an inactive sprite just above the screen in a
 * lane. draw clears the sprite's previous grid footprint, renders either its own frame or an
 * explosion frame, then marks the new footprint with the caller's value. update animates, steers
 * by type, moves and removes the sprite. State -2 means alive and -1 means hit: ordinary types
 * then play out an explosion, while types 11 to 16 vanish on the next update. loadImages must run
 * before any sprite is constructed.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{
	public static Image[] 		images 		= new Image[18];
	public static Image 		explosionImage;

	public static byte[]		frameDelays = {3,5,3,5,6,3,12,1,8,3,4,5,5,5,5,5,5,8};
	public static byte[]		startDx		= {1,1,0,1,0,0,1,0,0,0,0,0,0,0,0,0,0,1};
	public static byte[]		startDy		= {1,1,1,1,1,2,1,2,1,2,1,1,1,1,1,1,1,1};

	/**
	 * A shift of 1 means the image holds two stacked frames: the constructor divides the height by
	 * shift plus one, and update toggles between the two frames.
	 */
	public static int[]			frameShifts	= {0,0,0,0,0,0,0,0,0,0,0,1,1,1,1,1,1,1};

	public static String[]	imagePaths		= {"/a9", "/a8", "/a4", "/a8", "/a15", "/a1", "/a2", "/a14",
												"/a10", "/a3", "/a12", "/t", "/t", "/t", "/z", "/z", "/s",};

	public int				posX;
	public int				posY;
	public int				right;
	public int				bottom;
	public int				gridLeft;
	public int				gridTop;
	public int				gridBottom;
	public int				halfX;
	public int				halfY;
	public int				halfBottom;
	public int				width;
	public int				frameHeight;
	public int				halfWidth;
	public int				dx;
	public int				dy;
	public int				type;
	public int				cellSpan;
	public int				fireTimer;
	public boolean			active;
	public int				state;
	public int				frame;
	public int				strength;
	public int				turnTimer;
	public int				frameShift;
	public int				frameCounter;
	public Random			random 		= new Random();

	public static void loadImages()
		throws Exception
	{
		for (int i = 0; i < imagePaths.length; i++)
		{
			images[i] = Image.createImage(imagePaths[i] + ".png");
		}
	}

	public Sprite(int parType)
	{
		type = parType;
		frameHeight = images[type].getHeight() / (frameShifts[type] + 1);
		width = images[type].getWidth();

		halfWidth 	= width / 2;
		// cellSpan is the number of grid columns marked, which is half the pixel width plus one.
		cellSpan 	= halfWidth + 1;
	}

	public final void activate(int InitialPosition)
	{
		if (active)
		{
			return;
		}

		frame		= type;
		strength	= 1;
		// Types not listed in the switch keep this 5000-frame fire delay, far longer than the 14
		// frames given to the shooters below.
		fireTimer 	= 5000;

		dx			= startDx[type];
		dy			= startDy[type];

		switch (type)
		{
		case 0:
		case 1:
		case 8:
		case 9:
		case 10:
			fireTimer = 14;
			break;

		case 2:
			turnTimer = 7;
			break;

		case 11:
		case 12:
		case 13:
			strength = 2000;
			fireTimer = 5000;
			break;

		case 17:
			fireTimer = 5;
			// Strength grows with the stage, so stage 3 gives 16, and level scrolling stays halted
			// until deactivate resumes it.
			strength = 10 + GameCanvas.stage * 2;
			Level.scrollStopped = true;
			break;
		}

		// Integer division sets the lane spacing; for example, maxPos 125 gives 120/4 = 30, so
		// position 2 starts at x 65.
		posX 		= (GameCanvas.maxPos - 5) / 4 * InitialPosition + 5;
		right 		= posX + width;

		posY 		= -frameHeight;
		bottom 		= 0;

		halfX 		= posX / 2;
		halfY 		= posY / 2;
		halfBottom 	= bottom / 2;

		gridLeft 	= halfX;
		// The grid rows are set one dy behind the half values, and the first draw clears those
		// rows before marking the current ones.
		gridTop 	= halfY - dy;
		gridBottom 	= halfBottom - dy;

		active 		= true;

		state 		= -2;
	}

	public final void takeHit(Graphics g, int kind)
	{
		// Only live sprites of types other than 14, 15 and 16 lose strength; hit or exploding ones
		// are left alone.
		if (type == 14 || type == 15 || type == 16 || state >= -1)
		{
			return;
		}

		// Kind 3 takes 3 strength, kind 1 takes 2 and any other kind takes 1. Reaching 0 or below
		// scores once, because state -1 then blocks further hits.
		if (kind == 3)
		{
			strength -= 3;
		}
		else if (kind == 1)
		{
			strength -= 2;
		}
		else
		{
			--strength;
		}
		if (strength <= 0)
		{
			Player.score++;
			state = -1;
		}
	}

	public final void draw(Graphics g, byte FieldValue)
		throws Exception
	{
		markGrid(g, (byte) -2);

		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();

		// Clipping to one frame keeps the other stacked frame hidden. Above the top edge, the clip
		// starts at y 0 and its height shrinks by the overhang.
		if (state < -1)
		{
			if (posY < 0)
			{
				g.setClip(posX, 0, width, frameHeight + posY);
			}
			else
			{
				g.setClip(posX, posY, width, frameHeight);
			}
			g.drawImage(images[frame], posX, posY - (frameShift * frameHeight),
				Graphics.LEFT | Graphics.TOP);

			g.setClip(0, 0, clipWidth, clipHeight);
		}
		else
		{
			int eWidth 		= explosionImage.getWidth();
			int eFrameHeight 	= explosionImage.getHeight() / 3;

			if (posY < 0)
			{
				g.setClip(posX, 0, eWidth, eFrameHeight);
			}
			else
			{
				g.setClip(posX, posY, eWidth, eFrameHeight);
			}

			// The vertical offset of 18 pixels per state step chooses which part of the explosion
			// strip falls inside the clip.
			g.drawImage(explosionImage, posX, posY - (18 * state),
				Graphics.LEFT | Graphics.TOP);

			g.setClip(0, 0, clipWidth, clipHeight);
		}

		// The footprint position is saved so that the next draw or deactivate clears exactly the
		// cells marked here.
		gridTop    = halfY;
		gridBottom = halfBottom;
		gridLeft   = halfX;

		markGrid(g, FieldValue);
	}

	private final void markGrid(Graphics g, byte value)
		throws Exception
	{
		int topRow = gridTop * 60;
		int bottomRow = gridBottom * 60;

		for (int i = 0; i < cellSpan; i++)
		{
			int cellIndex = gridLeft + i, topCell = topRow + cellIndex, bottomCell = bottomRow + cellIndex;

			// The top edge marks one row; the bottom edge marks three rows upward, and
			// gridBottom > 1 keeps bottomCell - 120 from going negative.
			if (gridTop > 1 && gridTop < 86)
			{
				Field.grid[topCell] = value;
			}

			if (gridBottom > 1 && gridBottom < 85)
			{
				Field.grid[bottomCell - 120] = Field.grid[bottomCell - 60] = Field.grid[bottomCell] = value;
			}
		}
	}

	public final void update(Graphics g)
		throws Exception
	{
		// frameCounter counts down from the type's delay, and at zero the frame shift toggles; a
		// delay of 5 therefore swaps frames every 6 updates.
		if (frameCounter == 0)
		{
			if (frameShift == 0)
			{
				frameShift = frameShifts[type];
			}
			else
			{
				frameShift = 0;
			}
			frameCounter = frameDelays[type];
		}
		else
		{
			frameCounter--;
		}

		switch (type)
		{
		case 0:
		case 1:
			if (turnTimer == 0)
			{
				dx 			= -dx;
				turnTimer 	= 6;
			}
			else
			{
				--turnTimer;
			}
			break;

		case 2:
			if (Player.playerX < posX)
			{
				dx = -1;
			}
			else
			{
				dx = 1;
			}
			break;

		case 5:
		case 7:
			if (posY > 100)
			{
				dx = 1;
				dy = -dy;
			}
			else if (bottom < 20 && dy < 0)
			{
				dy = -dy;
			}
			break;

		case 6:
			if (turnTimer == 0)
			{
				dx 			= -dx;
				turnTimer 	= Math.abs(random.nextInt()) % 20 + 5;
			}
			else
			{
				--turnTimer;
			}
			break;

		case 17:
			if (bottom > 90)
			{
				dy = -dy;
			}
			else if (posY < 5 && dy < 0)
			{
				dy = -dy;
			}
			break;
		}

		// Pixels move 2 per unit of velocity while the half coordinates move 1, so one grid cell
		// equals two pixels.
		posY 		+= dy * 2;
		bottom 		= posY + frameHeight;

		halfY 		+= dy;
		halfBottom 	+= dy;

		posX 		+= dx * 2;
		right 		= posX + width;

		halfX 		+= dx;

		if (type >= 11 && type <= 16)
		{
			if (state > -2)
			{
				deactivate(g);
			}
		}
		else
		{
			// After a hit, state counts up from -1 on each update, and the sprite is removed when
			// it reaches 3, on the fourth update.
			if (state > -2)
			{
				state++;
				frame = state;
				if (frame == 3)
				{
					deactivate(g);
				}
			}
		}
		if (posY > GameCanvas.playHeight)
		{
			deactivate(g);
		}
		// Hitting a side edge only flips dx without pulling the position back, so the sprite may
		// stay past the edge for one more move.
		if (right > (GameCanvas.maxPos) || posX < 0)
		{
			dx = -dx;
		}
	}

	public final void deactivate(Graphics g)
		throws Exception
	{
		// Clears the last marked footprint, which draw saved in gridTop, gridBottom and gridLeft.
		markGrid(g, (byte) -2);
		active = false;

		if (type == 17)
		{
			// Removing the type-17 sprite resumes scrolling and marks the level as finished.
			Level.scrollStopped = false;
			Level.levelFinished = true;
		}
	}

}
