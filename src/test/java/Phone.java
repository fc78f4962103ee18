import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.ui.BaseCanvas;

/**
 * Starts the MIDlet once in MicroEmulator's headless phone, with its record store in memory, then
 * stops the canvas's repaint loop so that a test paints each frame itself and sees every step.
 * start() returns once the art is loaded and the title shows.
 */
public class Phone {
	public static Image screen;
	public static Graphics g;

	public interface Check {
		boolean holds();
	}

	public static synchronized GameCanvas start() throws Exception {
		if (screen == null) {
			org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader",
					"system", "MJ16_II" });
			MJ16_II.game.pauseRepaint();
			// This phone has no sound device; each track would only log that.
			MidiPlayer.enabled = false;
			MenuScreen.optionToggles[0] = false;
			Thread.sleep(300);
			screen = Image.createImage(176, 220);
			g = screen.getGraphics();
			untilState(2, 500);
		}
		return MJ16_II.game;
	}

	public static void frames(int n) {
		for (int i = 0; i < n; i++) {
			MJ16_II.game.paint(g);
		}
	}

	/** One key press, acted on in the next frame. */
	public static void press(int key) {
		MJ16_II.game.keyPressed(key);
		frames(1);
		MJ16_II.game.keyReleased(key);
	}

	/** Paints frames until the check holds; false if it still fails after max frames. */
	public static boolean until(Check check, int max) {
		for (int i = 0; i < max; i++) {
			if (check.holds()) {
				return true;
			}
			frames(1);
		}
		return check.holds();
	}

	public static boolean untilState(final int state, int max) {
		return until(new Check() {
			public boolean holds() {
				return BaseCanvas.state == state;
			}
		}, max);
	}

	/** From the main menu: 開始遊戲, then the first character; the round opens (state 114). */
	public static void newGame() throws Exception {
		start();
		BaseCanvas.setSubState(1);
		GameCanvas.menu.reset();
		press('5');
		press('5');
	}

	/** A new game played up to the first turn, the deal and its flowers done. */
	public static void dealt() throws Exception {
		newGame();
		org.junit.Assert.assertTrue(until(new Check() {
			public boolean holds() {
				return BaseCanvas.state == 5 || BaseCanvas.state == 6;
			}
		}, 2000));
	}

	/** Gives the seat exactly these tiles, sorted. */
	public static void hand(GameState seat, int[] tiles) {
		seat.tileCount = tiles.length;
		for (int k = 0; k < 17; k++) {
			seat.tiles[k] = k < tiles.length ? tiles[k] : 100;
		}
		seat.sortTiles(-1);
	}

	/** Every seat gets a hand of lone tiles that claims nothing. */
	public static void quietTable() {
		for (int i = 0; i < 4; i++) {
			hand(GameCanvas.players[i], new int[] { 0, 3, 6, 10, 13, 16, 20, 23, 26, 30, 31, 32,
					33, 34, 35, 36 });
		}
	}

	/**
	 * Seat `from` has just discarded the tile (its state 6), and the canvas hands the discard on
	 * in its next frame, as after any discard.
	 */
	public static void discarded(int from, int tile) {
		GameCanvas.activePlayer = from;
		GameCanvas.players[from].setState(6);
		Board.placeTile(tile);
		BaseCanvas.setState(5);
	}

	public static int colour(Image image) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
		return rgb[0] & 0xffffff;
	}

	/** The colour at a point given as the game draws it, before the canvas's offsets. */
	public static int pixel(int x, int y) {
		x += BaseCanvas.offsetX;
		y += BaseCanvas.offsetY;
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}
}
