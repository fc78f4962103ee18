/*
 * Provides static drawing and random-number helpers for the 176×220 screen. Every draw helper adds
 * BaseCanvas.offsetX and offsetY. The sprite helpers clip to one cell of a sprite sheet, then
 * restore the clip to the whole screen so later drawing isn't cut off. Text centering multiplies
 * BaseCanvas.charWidth by the character count. The random helpers share one Random instance, and
 * shuffleCopy builds on randomInt.
 */
package game.ui;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DrawUtil {
	/**
	 * When true, outlines are drawn grey instead of black.
	 */
	public static boolean useGrayText = false;
	private static Random random = new Random();

	public DrawUtil() {
	}

	public static void drawOutlinedText(Graphics g, String text, int x, int y,
			int anchor, boolean changeColor) {
		// Saved so the caller's color can be restored for the main text.
		int baseColor = g.getColor();

		// -100 centers the text on that axis
		if (x == -100) {
			// E.g. charWidth 12 and five characters give x = (176 - 60) / 2 = 58.
			x = (176 - BaseCanvas.charWidth * text.length()) / 2;
		}

		if (y == -100) {
			// Vertical centering uses the 191-pixel panel and charWidth as the text height.
			y = (191 - BaseCanvas.charWidth) / 2;
		}

		if (!useGrayText) {
			g.setColor(0);
		} else {
			g.setColor(149, 149, 149);
		}

		// Four copies offset one pixel diagonally form the outline; the main text is drawn last,
		// on top of them.
		drawTextAt(g, text, x - 1, y - 1, 0);
		drawTextAt(g, text, x + 1, y + 1, 0);
		drawTextAt(g, text, x - 1, y + 1, 0);
		drawTextAt(g, text, x + 1, y - 1, 0);

		if (changeColor) {
			g.setColor(baseColor);
		} else {
			g.setColor(255, 255, 255);
		}

		drawTextAt(g, text, x, y, 0);
	}

	public static Image loadImage(String name) {
		Image image = null;

		try {
			// Returns null when the image can't be created, because the exception is swallowed.
			image = Image.createImage("/images/" + name);
		} catch (Exception e) {
		}

		return image;
	}

	public static void drawSpriteClipped(Graphics g, Image sprite, int x, int y,
			int sx, int sy, int width, int height) {
		g.setClip(x + BaseCanvas.offsetX, y + BaseCanvas.offsetY, width, height);
		// Shifting the sheet by -sx, -sy brings the source region (sx, sy) under the clip window
		// at (x, y).
		g.drawImage(sprite, x - sx + BaseCanvas.offsetX, y - sy
				+ BaseCanvas.offsetY, 0);
		g.setClip(0, 0, 176, 220);
	}

	public static void drawSpriteFrame(Graphics g, Image sprite, int x,
			int y, int frame, int width, int height) {
		g.setClip(x + BaseCanvas.offsetX, y + BaseCanvas.offsetY, width, height);
		// Frames sit left to right, so frame 3 with width 16 draws the sheet 48 pixels left and
		// only that cell falls inside the clip.
		g.drawImage(sprite, x - width * frame + BaseCanvas.offsetX, y
				+ BaseCanvas.offsetY, 0);
		g.setClip(0, 0, 176, 220);
	}

	// Frames are stacked top to bottom in the sprite sheet
	public static void drawSpriteFrameVertical(Graphics g, Image sprite, int x,
			int y, int frame, int width, int height) {
		g.setClip(x + BaseCanvas.offsetX, y + BaseCanvas.offsetY, width, height);
		// E.g. frame 2 with height 10 draws the sheet 20 pixels up.
		g.drawImage(sprite, x + BaseCanvas.offsetX, y + BaseCanvas.offsetY
				- frame * height, 0);
		g.setClip(0, 0, 176, 220);
	}

	public static void drawTextWithWhite(Graphics g, String text, int x, int y,
			int anchor) {
		g.drawString(text, x + BaseCanvas.offsetX, y + BaseCanvas.offsetY, anchor);
		g.setColor(255, 255, 255);
		g.drawString(text, x + BaseCanvas.offsetX, y + BaseCanvas.offsetY, anchor);
	}

	public static void drawImageAt(Graphics g, Image image, int x, int y,
			int anchor) {
		int drawX = x;
		int drawY = y;

		if (x == -100) {
			drawX = (176 - image.getWidth()) / 2;
		}

		if (y == -100) {
			// Images are centered against the full 220-pixel height, while text centers within
			// 191.
			drawY = (220 - image.getHeight()) / 2;
		}

		g.drawImage(image, drawX + BaseCanvas.offsetX, drawY
				+ BaseCanvas.offsetY, anchor);
	}

	public static void drawBorder(Graphics g, int x, int y, int width, int height) {
		g.drawRect(x + BaseCanvas.offsetX, y + BaseCanvas.offsetY, width, height);
	}

	public static void fillRectOffset(Graphics g, int x, int y, int width, int height) {
		g.fillRect(x + BaseCanvas.offsetX, y + BaseCanvas.offsetY, width, height);
	}

	// Draws text one character per cell; '｜' forces a line break
	public static void drawWrappedText(Graphics g, int x, int y, int size,
			String text) {
		int baseColor = g.getColor();
		int len = text.length();
		// maxRows counts characters per line, e.g. size 16 gives 11.
		int maxRows = 176 / size;

		int col = 0;
		int row = 0;
		int index = 0;
		int i = 0;

		if (x == -1) {
			if (len * size > 176) {
				// Text longer than one line starts at the left of a full line (size 16 gives x =
				// 0); five characters of size 16 give x = (176 - 80) / 2 = 48.
				x = (176 - size * maxRows) / 2;
			} else {
				x = (176 - len * size) / 2;
			}
		}

		if (y == -1) {
			y = (220 - size) / 2;
		}

		while (index < len) {
			char countValue = text.charAt(index);

			if (countValue == '｜') {
				row += size;
				col = 0;
				i = 0;
			} else {
				// i counts characters on the current line; a full line wraps before the next
				// character is drawn.
				if (i != 0 && i % maxRows == 0) {
					row += size;
					col = 0;
					i = 0;
				}

				g.setColor(baseColor);
				drawTextAt(g, String.valueOf(countValue), x + col, y + row, 0);

				col += size;
				i++;
			}

			index++;
		}
	}

	public static void drawTextAt(Graphics g, String text, int x, int y, int anchor) {
		g.drawString(text, x + BaseCanvas.offsetX, y + BaseCanvas.offsetY, anchor);
	}

	public static int randomInt(int limit) {
		// Gives 0 to limit-1; a limit of 0 throws ArithmeticException from the modulo.
		return Math.abs(random.nextInt() % limit);
	}

	public static int randomInRange(int min, int max) {
		boolean found = false;
		int value = min;

		if (min >= max) {
			int temp = min;
			min = max;
			max = temp;
		}

		while (!found && min < max) {
			// Draws repeat until one lands in [min, max) after the bounds are ordered. Equal
			// bounds give min.
			value = min + Math.abs(random.nextInt() % (max - min));
			if (value >= min && value < max) {
				found = true;
			}
		}

		return value;
	}

	/**
	 * Picks random indices and rejects any already used. It copies source[0..target.length-1] into
	 * target in random order, each element exactly once. An empty target still draws once and
	 * throws on randomInt(0).
	 */
	public static void shuffleCopy(int[] target, int[] source) {
		int count = target.length;
		int i = 0;
		boolean[] visited = new boolean[count];

		do {
			int index = randomInt(count);
			if (!visited[index]) {
				visited[index] = true;
				target[i++] = source[index];
			}
		} while (i < count);
	}

	// Draws the value zero-padded to the given digit count using sprite frames
	public static void drawNumber(Graphics g, Image sprite, int value,
			int x, int y, int spacing, int digits,
			int frameOffset, int frameWidth, int frameHeight) {
		// A negative digit count or value draws nothing.
		if (digits < 0 || value < 0) {
			return;
		}

		String valueText = "" + value;
		String padded = "";

		// Pads with leading zeros: 42 with 4 digits gives "0042". A longer value is cut to its
		// leading digits: 12345 with 3 digits shows 1, 2, 3.
		for (int i = valueText.length(); i < digits; i++) {
			padded = padded + '0';
		}

		padded = padded + value;

		for (int i = 0; i < digits; i++) {
			// Each digit picks sprite frame frameOffset + digit.
			int digitChar = Integer.parseInt("" + padded.charAt(i));
			drawSpriteFrame(g, sprite, x + i * spacing, y,
					frameOffset + digitChar, frameWidth, frameHeight);
		}
	}

	public static void bubbleSort(int[] values, int limit) {
		// -1 sorts the whole array; otherwise only the first limit entries are sorted ascending,
		// in place.
		if (limit == -1) {
			limit = values.length;
		}

		boolean ordered = true;

		// Passes repeat until one makes no swap.
		do {
			ordered = true;

			for (int i = 0; i < limit - 1; i++) {
				if (values[i] > values[i + 1]) {
					int temp = values[i + 1];
					values[i + 1] = values[i];
					values[i] = temp;
					ordered = false;
				}
			}
		} while (!ordered);
	}
}
