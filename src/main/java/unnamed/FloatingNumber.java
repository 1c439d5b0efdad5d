/*
 * Animates a number as a row of digit images, advancing one step per paint call: kinds 0 and 1
 * rise straight up, kinds 2 and 3 add per-frame offsets from the tables, and when the motion ends
 * visible turns false. paint routes by kind, and both effects pass final coordinates to
 * drawDigits, which picks images, colour and alignment.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

////////////////////////////////////////////////////////////////
// UI class to present floating number effects:
// * rise
// * arc
////////////////////////////////////////////////////////////////

public final class FloatingNumber
{
	private int originX, originY; // origin coords

	private int value; // number

	private byte digitCount; // # of digits in number

	private byte style; // display style (0 right-aligned, 1 left-aligned)

	private byte frame = 0; // frame count for arcs

	/**
	 * Grows by one per paintRise, so the number is drawn 20 to 50 pixels above originY over 31
	 * paints.
	 */
	private byte riseOffset = 20; // vertical offset of rising number

	private byte kind; // type of floating number (0, 1 rising; 2, 3 arcing)

	public boolean visible = true; // is visible?

	// arc constants
	private static final int upArc[] = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 2, 4, 7, 9, 11, 12, 13, 14, 15, 17, 19, 21, 23, 25, 27, 29,
			31, 33, 35, 37, 39, 42, 44 };

	private static final int downArc[] = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, -2, -4, -7, -9, -11, -12, -13, -14, -15, -17, -19, -21, -23,
			-25, -27, -29, -31, -33, -35, -37, -39, -42, -44 };

	/**
	 * All three tables hold 37 entries, so one frame index reads them in step.
	 */
	private static final int bounce[] = { -23, -25, -27, -30, -33, -36, -40,
			-44, -48, -53, -60, -57, -50, -45, -39, -32, -27, -25, -22, -18,
			-13, -7, -1, -4, -6, -7, -6, -3, -1, -3, -4, -3, -1, -2, -1, -1,
			-1 };

	// initialize floating number
	public FloatingNumber(byte kind, int x, int y, int value, byte style)
	{
		this.kind = kind;

		this.originX = x;
		this.originY = y;

		this.value = value;
		this.digitCount = countDigits(value);

		this.style = style;
	}

	// display floating number
	public final void paint(Graphics g)
	{
		switch (kind)
		{
		case 0:
			paintRise(g);
			break;

		case 1:
			paintRise(g);
			break;

		case 2:
			paintArc(g);
			break;

		case 3:
			paintArc(g);
			break;
		}
	}

	// paint arc effect
	private void paintArc(Graphics g)
	{
		if (!visible)
			return;

		switch (style)
		{
		case 0:
			drawDigits(g, value, originX + downArc[frame], originY
					+ bounce[frame]);
			break;

		case 1:
			drawDigits(g, value, originX + upArc[frame], originY
					+ bounce[frame]);
			break;
		}

		frame++;

		// Ends at frame 36: frames 0 to 35 are drawn and the last table entry is never read.
		if (frame >= bounce.length - 1)
		{
			visible = false;
		}
	}

	// paint rising number effect
	private void paintRise(Graphics g)
	{
		if (!visible)
			return;

		drawDigits(g, value, originX, originY - riseOffset);
		riseOffset++;

		if (riseOffset > 50)
		{
			visible = false;
		}
	}

	// draw the string of digits
	private void drawDigits(Graphics g, int number, int x, int y)
	{
		int place;

		switch (kind)
		{
		case 0:
			g.setColor(0x00ff00);

			// for each digit
			for (int i = digitCount; i > 0; i--)
			{
				place = placeValue(i);

				// For 305, i=3 draws the 3 at x, then the 0 at x+12 and the 5 at x+24.
				g.drawImage(Assets.healDigits[(number / place) % 10], x + (digitCount - i) * 12, y, Graphics.LEFT | Graphics.BOTTOM);
			}
			break;

		case 1:

			break;

		case 2:
			g.setColor(0xff0000);

			switch (style)
			{
			case 0:

				// Starts at the ones digit: for 305 the 5 sits at x, the 0 at x-12 and the 3 at
				// x-24.
				for (int i = 0; i < digitCount; i++)
				{
					place = placeValue(i + 1);
					g.drawImage(Assets.damageDigits[(number / place) % 10], x - (i * 12), y, Graphics.BOTTOM | Graphics.RIGHT);
				}
				break;

			case 1:
				for (int i = digitCount; i > 0; i--)
				{
					place = placeValue(i);
					g.drawImage(Assets.damageDigits[(number / place) % 10], x + (digitCount - i) * 12, y, Graphics.LEFT | Graphics.BOTTOM);
				}
				break;
			}
			break;
		}
	}

	// count digits
	private static byte countDigits(int number)
	{
		// Zero and negatives give 1 since the loop test fails at once; 305 gives 3.
		byte digitCount = 1;

		for (int i = 10; number / i > 0; i *= 10)
		{
			digitCount++;
		}

		return digitCount;
	}

	private static int placeValue(int power)
	{
		// Yields ten to the power minus one, so dividing by it and taking mod 10 isolates one
		// digit.
		int placeVal = 1;

		for (int i = 0; i < power - 1; i++)
		{
			placeVal *= 10;
		}

		return placeVal;
	}
}
