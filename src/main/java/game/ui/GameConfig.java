/*
 * Holds shared constants and lookup tables. BaseCanvas.keyPressed reads the soft-key codes, and
 * the screen sizes match the 176, 220 and 191 literals used in BaseCanvas and DrawUtil.
 */
package game.ui;

public class GameConfig {
	public static final int MENU_ITEMS = 9;
	public static final int PLAYER_COUNT = 4;
	public static final int TEAM_SIZE = 4;
	public static final int SCORE_LIMIT = 500;
	public static final int MAX_SCORE = 10000;

	public static final int[][] SEAT_COORDS;

	public static final boolean DEBUG_MODE = false;

	public static final int NO_SELECTION = -1;
	public static final int TIMER_TICKS = 30;

	public static final boolean SOUND_ENABLED = true;

	public static final int[][] ITEM_DATA;
	/**
	 * keyPressed compares this and KEY_SOFT_RIGHT with raw key codes to map them to slots 12 and
	 * 13.
	 */
	public static final int KEY_SOFT_LEFT = -6;
	public static final int OFFSET_X = -1;
	public static final int OFFSET_Y = -1;
	public static final int ITEM_SPACING = 17;

	public static final int[] STAGE_TYPES = {1, 1, 1, 3, 17, 17, 17, 28,
			28, 28, 23, 31, 17, 31, 1, 2};

	public static final String CATEGORY_NAMES[] = {"周結輪", "菜依零",
			"林至零", "金城五"};

	/**
	 * Four entries, as in CATEGORY_NAMES and SEAT_COORDS.
	 */
	public static final String REGION_NAMES[] = {"東家", "南家", "西家", "北家"};
	public static final int[] CARD_IDS = {3, 18, 33, 48, 4, 5, 6, 7, 8,
			19, 22, 13, 23};
	public static final int[] TILE_IDS = {2, 3, 4, 5, 14, 28, 29, 17,
			18, 19, 22, 33, 10};
	public static final int KEY_SOFT_RIGHT = -7;
	public static final int SCREEN_HEIGHT = 220;
	public static final int DISPLAY_WIDTH = 176;
	public static final int MAX_PROGRESS = 100;
	/**
	 * Logo and text centering use this height instead of the full 220.
	 */
	public static final int PANEL_HEIGHT = 191;

	public static final int SCREEN_WIDTH = 176;

	static {
		// Rows differ in length (16, 10, 10, 2, 8, 8 and 6 entries), so a reader must check each
		// row's length before indexing.
		ITEM_DATA = new int[][]{
				{43, 162, 0, 0, 0, 74, 5, 150, 57, 34, 56, 200, -1, 122,
						19, 75},
				{0, 0, 15, 12, 61, 86, 18, 18, -176, 68},
				{176, 208, 130, 17, 57, -3, -15, 17, 180, 25}, {0, 156},
				{71, 151, 124, 94, 71, 66, 10, 93},
				{27, 142, 158, 95, 58, 48, -8, 95},
				{41, 147, 114, 147, 69, 146}};

		// Four x, y pairs.
		SEAT_COORDS = new int[][]{{13, 30}, {23, 33},
				{24, 29}, {18, 34}};
	}
}
