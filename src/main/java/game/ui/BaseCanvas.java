/*
 * Drives the canvas side of a phone game. A background RepaintLoop thread keeps requesting
 * full-screen repaints, and renderState runs the subclass's updateState before drawing the
 * built-in logo screen (state 0) and then a loading bar (state 1). The bar advances until progress
 * passes 11, after which state becomes 2. Key presses are stored in static fields (pressedAction,
 * keyHeld) for other code to poll. setState records the previous state and raises stateChanged.
 */
package game.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseCanvas extends Canvas
{
	public final int frameDelay = 11;

	public static Image logoImage;

	public static final int STATE_MENU = 2;
	public static final int STATE_LOADING = 1;
	public static final int STATE_LOGO = 2;

	protected int frameCounter;
	protected int progress;
	/**
	 * Pixels of loading bar per progress step: 10 steps × 8 fills the 80-pixel border drawn in
	 * state 1.
	 */
	private int progressScale;
	public boolean running;
	private RepaintLoop repainter;
	public static Thread repaintThread;
	public static int state;
	public static int subState;
	public static int previousState;
	public static boolean stateChanged;
	public static Font defaultFont;
	public static Font textFont;
	public static int fontHeight;
	public static int charWidth;
	public static boolean drawEnabled;
	public static long lastFrameTime;
	public int lastKeyCode;
	/**
	 * One flag per slot: 0-9 for digits, 10 for '*', 11 for '#', and 12 and 13 for the left and
	 * right soft keys.
	 */
	public static boolean[] keyHeld;
	public static int pressedAction;
	/**
	 * Every DrawUtil helper adds offsetX and offsetY, so these two fields shift the whole picture;
	 * initResources sets offsetY to 14.
	 */
	public static int offsetX;
	public static int offsetY;
	public static final int NO_ACTION = 0;
	public static final int LEFT_SOFT_SLOT = 1;
	public static final int ACTION_BACK = 3;
	public static final int ACTION_LEFT = 4;
	public static final int ACTION_FIRE = 5;
	public static final int ACTION_RIGHT = 6;
	public static final int ACTION_SPECIAL = 7;
	public static int hudTick = 0;

	public abstract void updateState();

	public abstract void drawProgress();

	static {
		keyHeld = new boolean[14];

		// -1 means no key is pressed; keyPressed only marks keyHeld when this is not -1.
		pressedAction = -1;

		offsetX = 0;

		offsetY = 0;
		lastFrameTime = 0L;
		drawEnabled = true;
	}

	public static void resetKeys() {
		pressedAction = -1;

		for (int i = 0; i < 14; i++) {
			keyHeld[i] = false;
		}
	}

	public BaseCanvas() {
		running = true;

		lastKeyCode = 0;

		setFullScreenMode(true);

		// charWidth is measured on a CJK glyph and is used by DrawUtil as the width of every
		// character when centering text.
		defaultFont = Font.getDefaultFont();
		charWidth = defaultFont.charWidth('我');
		fontHeight = defaultFont.getHeight();

		repainter = new RepaintLoop(this);

		repaintThread = new Thread(repainter);

		initResources();
		// The thread starts only after initResources, so the first repaint already sees the loaded
		// logo and state 0.
		repaintThread.start();
	}

	private void initResources() {
		progressScale = 8;
		progress = -1;
		frameCounter = 0;

		logoImage = DrawUtil.loadImage("logo.png");

		setSubState(2);
		setState(0);
		offsetX = 0;
		// Moves all drawing 14 pixels down.
		offsetY = 14;
	}

	public void keyPressed(int keyCode) {
		lastKeyCode = 0;
		int gameAction = getGameAction(keyCode);

		lastKeyCode = keyCode;

		// Soft keys, digits, '*' and '#' map to slots 12, 13, 0-9, 10 and 11
		if (lastKeyCode == GameConfig.KEY_SOFT_LEFT) {
			pressedAction = 12;
		} else if (lastKeyCode == GameConfig.KEY_SOFT_RIGHT) {
			pressedAction = 13;
		} else if (lastKeyCode >= KEY_NUM0 && lastKeyCode <= KEY_NUM9) {
			// Digit keys map straight to their own slot, e.g. KEY_NUM7 gives slot 7.
			pressedAction = lastKeyCode - KEY_NUM0;
		} else if (lastKeyCode == KEY_STAR) {
			pressedAction = 10;
		} else if (lastKeyCode == KEY_POUND) {
			pressedAction = 11;
		}

		// Game actions override with their keypad digit equivalents
		if (gameAction == UP) {
			pressedAction = 2;
		} else if (gameAction == DOWN) {
			pressedAction = 8;
		} else if (gameAction == LEFT) {
			pressedAction = 4;
		} else if (gameAction == RIGHT) {
			pressedAction = 6;
		} else if (gameAction == FIRE) {
			pressedAction = 5;
		}

		// A key that matches no mapping leaves pressedAction as it was.
		if (pressedAction != -1) {
			keyHeld[pressedAction] = true;
		}
	}

	public void keyReleased(int keyCode) {
		// Any release clears every slot, so only one key is tracked at a time.
		resetKeys();
	}

	public void pauseRepaint() {
		// While paused is nonzero the loop stops requesting repaints but keeps spinning.
		repainter.paused = 1;
	}

	public void resumeRepaint() {
		repainter.paused = 0;
	}

	public static void sleep(int time) {
		try {
			Thread.sleep(time);
		} catch (Exception e) {
		}
	}

	public static void setSubState(int subState) {
		BaseCanvas.subState = subState;
	}

	public static void setState(int state) {
		previousState = BaseCanvas.state;
		BaseCanvas.state = state;
		// Nothing here clears this flag; the code that reads it must reset it.
		stateChanged = true;
	}

	public void renderState(Graphics g) {
		updateState();

		switch (state) {
			case 0:
				g.setColor(0);
				g.fillRect(0, 0, 176, 220);

				g.setColor(255, 255, 255);
				DrawUtil.fillRectOffset(g, 0, 0, 176, 191);
				DrawUtil.drawImageAt(g, logoImage,
						(176 - logoImage.getWidth()) / 2,
						(191 - logoImage.getHeight()) / 2,
						0);

				// The logo is drawn once. State 1 never clears the screen, so the logo stays
				// visible under the bar.
				setState(1);
				break;
			case 1:
				g.setColor(0);
				// The bar sits 8 pixels below the logo's bottom edge: a 60-pixel logo gives y =
				// (191 - 60) / 2 + 60 + 8 = 133.
				DrawUtil.drawBorder(g, 48,
						(191 - logoImage.getHeight()) / 2
								+ logoImage.getHeight() + 8, 80, 3);

				g.setColor(255, 0, 0);
				DrawUtil.fillRectOffset(g, 48,
						(191 - logoImage.getHeight()) / 2
								+ logoImage.getHeight() + 8,
						progress * progressScale, 3);
				drawProgress();

				// From progress 12 on, the logo image is released and state moves to 2, which
				// renderState has no case for, so drawing is left to updateState.
				if (progress > 11) {
					logoImage = null;

					System.gc();
					setState(2);
				}
		}
	}

	class RepaintLoop implements Runnable {
		Canvas canvas;
		int paused = 0;

		public RepaintLoop(Canvas canvas) {
			this.canvas = canvas;
		}

		public void run() {
			while (true) {
				if (paused == 0) {
					try {
						// An interrupt during the sleep ends the thread; otherwise it repaints the
						// full 176×220 area.
						Thread.sleep(0L);
					} catch (Exception e) {
						return;
					}

					canvas.repaint(0, 0, 176, 220);
				}
			}
		}
	}
}
