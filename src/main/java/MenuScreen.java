/*
 * Draws and drives a text menu with three item layers (main, settings, pause) plus a two-page help
 * screen. render calls update first, so each frame reads the shared key flags, moves the cursor
 * with wraparound, acts on the select key, and then draws. setState saves the cursor of the layer
 * being left into menuCursors, records that layer as previousState, and recenters the box. The
 * settings layer returns to that previous layer when closed. The redrawAll flag makes render
 * repaint the background and every item, while the help screen repaints only when needsRedraw is
 * set.
 */
import javax.microedition.lcdui.Graphics;

import game.ui.BaseCanvas;
import game.ui.DrawUtil;

public class MenuScreen
{
	public static final int STATE_MAIN = 0;
	public static final int STATE_SETTINGS = 1;
	public static final int STATE_PAUSE = 2;
	public static final int STATE_HELP = 3;
	public static final int STATE_GAME = 4;
	public static final int STATE_OPTIONS = 5;

	/**
	 * Indexed by layer state; column 0 is the remembered cursor and column 1 the item count that
	 * feeds itemCount and the draw loops, so it must match the menuItems rows: 6, 2 and 4 items.
	 */
	public int[][] menuCursors = { { 0, 6, 24, 64, 14 }, { 0, 2, 24, 48, 14 }, { 0, 4, 24, 64, 14 } };//各層: 記錄的游標、選項數

	public int[] yOffsets = { -2, 2, 4, 6, 6 };
	public int cursor;
	public int prevCursor;
	public boolean dirty = true;
	public int pendingKey;
	public int menuX;
	public int menuY;
	public int infoPage;
	public boolean active;
	public boolean showSaved = false;
	public int savedTimer;
	public int pageOffset;

	public final String[][] menuItems = { //字串多維,第一維是所在第幾層,第二維是選項字串
	{ "開始遊戲", "讀取進度", "遊戲設定", "遊戲說明", "遊戲排行", "離開遊戲" }, 
	{ "音效", "返回" }, 
	{ "繼續遊戲", "儲存遊戲", "遊戲設定", "回主畫面" } };
	
	public int itemCount;

	public int rowSpacing;//實質列高
	
	public int menuHeight;//選單總高
	
	public int menuWidth;

	public static boolean redrawAll;
	public int titleLoaded;

	String[][] infoPages = { { "遊戲說明", "歡迎來到明星麻將館,你可以選擇喜愛的人物進行牌局,遊戲採比賽制,只要打完一圈,遊戲將評定玩家是否有資格進入排行榜,來成為新的明星雀王." }, { "操作說明", "左右鍵:選擇牌｜確定鍵:打牌｜*鍵:遊戲選單｜#(上)鍵:檢視四家牌｜吃碰狀況發生時,可按左右或數字鍵選擇.如有兩組以上可以選擇,請按下鍵選擇." } };

	public boolean needsRedraw;
	/**
	 * Static and set to true by each constructor; in this code only entry 0 is flipped and read,
	 * as the sound ON/OFF label.
	 */
	public static boolean[] optionToggles = new boolean[3];
	public int state;
	public int previousState;
	public int[][] menuStack = new int[6][2];
	String[] savedText = { "儲存完畢" };
	public int lastSelected = 0;

	public int cursorPos = 0;

	public MenuScreen() {
		for (int i = 0; i < 3; i++) {
			optionToggles[i] = true;//ON
		}
	}

	/**
	 * Fills the 176x191 area green, then wraps the page title in yellow and its body in white,
	 * starting two character rows lower with a line height of charWidth + 2.
	 */
	void drawInfoPage(Graphics g, int page) {
		g.setColor(40, 148, 138);//綠

		DrawUtil.fillRectOffset(g, 0, 0, 176, 191);
		g.setColor(255, 255, 0);//黃
		DrawUtil.drawWrappedText(g, -1, 0, BaseCanvas.charWidth, infoPages[page][0]);
		g.setColor(255, 255, 255);//白
		DrawUtil.drawWrappedText(g, -1, BaseCanvas.charWidth * 2, BaseCanvas.charWidth + 2, infoPages[page][1]);
	}

	public void drawImageAt(Graphics g, int x, int y) {
		DrawUtil.drawImageAt(g, GameCanvas.logoImage, x, y, 0);
	}

	/**
	 * setState writes the current cursor into menuCursors before switching, so the loop after it
	 * is what clears the remembered cursors of all three layers.
	 */
	public void reset() {
		cursor = 0;
		infoPage = 0;
		needsRedraw = true;
		setState(-1, -1, STATE_MAIN, true);
		for (int i = 0; i < 3; i++) {
			menuCursors[i][0] = 0;
		}
	}

	/**
	 * Arrow movement is skipped on the help screen, where any action key advances the page
	 * instead; key 5 selects in every item layer.
	 */
	public void update() {
		if (state != STATE_HELP) {
			if (BaseCanvas.keyHeld[2] || BaseCanvas.keyHeld[4]) {//2、4鍵: 游標上移
				prevCursor = cursor;
				dirty = true;
				cursor -= 1;
				// Wraps to the last item; with itemCount 6 on the main layer, moving up from 0
				// lands on 5.
				if (cursor < 0) {
					cursor = (itemCount - 1);
				}
			}
			if (BaseCanvas.keyHeld[8] || BaseCanvas.keyHeld[6]) {//8、6鍵: 游標下移
				prevCursor = cursor;
				dirty = true;
				cursor += 1;
				// Wraps to the first item, so moving down from 5 on the main layer gives 0.
				if (cursor >= itemCount) {
					cursor = 0;
				}
			}
		}
		switch (state) {
		case STATE_MAIN://第一層
			if (BaseCanvas.keyHeld[5]) {
				if (cursor == 0) {//第一鍵

					
					cursor = 0;
						
					GameCanvas.players[0].currentIndex = 0;
					BaseCanvas.setState(111);
					BaseCanvas.setSubState(2);
					
				} else if (cursor == 1) {//第二鍵 (讀取)

					// Only when loadGame reports success does this reload the table image and
					// start the round; otherwise the menu stays as it is.
					if (GameCanvas.scoreStore.loadGame()) {
						GameCanvas.stopMusic();
						GameCanvas.backImage = null;//先釋放舊圖
						GameCanvas.backImage = DrawUtil.loadImage("table00.png");
						BaseCanvas.setSubState(2);
						GameCanvas.startRound(false);
					}
				} else if (cursor == 2) {//第三鍵
					setState(-1, -1, STATE_SETTINGS, true);
				} else if (cursor == 3) {//第四鍵
					// Sets state directly rather than through setState, so itemCount and the
					// remembered cursor stay as they were; needsRedraw makes render draw the
					// current info page.
					state = STATE_HELP;//第四層
					needsRedraw = true;
				} else if (cursor == 4) {
					GameCanvas.loadMessage(3);
					BaseCanvas.setState(115);
					BaseCanvas.setSubState(2);
				} else if (cursor == 5) {//第六鍵
					MJ16_II.quit();//結束遊戲
				}
			}
			return;
			
		case STATE_SETTINGS://第二層
			// The sound is toggled in the player and mirrored in optionToggles[0] so that render
			// shows ON or OFF.
			if (cursor == 0) //音效
			{
				if (BaseCanvas.keyHeld[5]) {
					GameCanvas.midiPlayer.toggle();
					optionToggles[cursor] = !optionToggles[cursor];
				}
				
			} else if ((cursor == 1) && //返回
			(BaseCanvas.keyHeld[5])) {
				// Goes back to whichever layer opened settings (main or pause) and restores its
				// remembered cursor, because resetCursor is false.
				setState(-1, -1, previousState, false);
			}
			return;
			
		case STATE_PAUSE: //第三層
			if (BaseCanvas.keyHeld[5]) {
				if (cursor == 0) {//繼續遊戲
					GameCanvas.backImage = null;
					GameCanvas.backImage = DrawUtil.loadImage("table00.png");
					cursor = 0;
					BaseCanvas.setSubState(2);
					
				} else if (cursor == 1) {//save

					// The returned flag makes render show the saved message for about 20 frames.
					showSaved = GameCanvas.scoreStore.saveGame();
				} else if (cursor == 2) {//遊戲設定
					setState(-1, -1, STATE_SETTINGS, true);
				} else if (cursor == 3) {//回主畫面
					GameCanvas.backImage = null;
					BaseCanvas.drawEnabled = true;
					GameCanvas.backImage = DrawUtil.loadImage("title.png"); 
					BaseCanvas.setSubState(2);
					BaseCanvas.setState(2);	
				}
			}
			return;
			
		case STATE_HELP://第四層
			// Any pressedAction other than -1 advances a page; past the last page the screen
			// returns to the main layer.
			if (BaseCanvas.pressedAction != -1) {
				infoPage += 1;
				if (infoPage >= infoPages.length) {
					infoPage = 0;
					state = STATE_MAIN;
					// state is set to STATE_MAIN first so that setState stores the cursor into a
					// row that exists, since menuCursors has only rows 0 to 2 and help is state 3.
					setState(-1, -1, STATE_MAIN, false);
				}
				needsRedraw = true;//重畫說明頁
			}
			return;
		}
	}

	/**
	 * An x of -1 centers the box in the 176x191 area; any other value places it at x and y. The
	 * current state must be 0 to 2, because its cursor is written into menuCursors first.
	 */
	public void setState(int x, int y, int newState, boolean resetCursor) {
		menuCursors[state][0] = cursor;
		previousState = state;
		state = newState;
		itemCount = menuCursors[state][1];//篩選出menuCursors陣列pos1的選項總數
		cursor = (resetCursor ?  0: menuCursors[state][0]);
		
		rowSpacing = BaseCanvas.charWidth + 5;
		menuWidth = BaseCanvas.charWidth * 4;
		// Height is n rows of charWidth plus n-1 gaps of 5; for example, with a charWidth of 12
		// and 6 items that is 72 + 25 = 97, which gives a menuY of (191 - 97) / 2 = 47.
		menuHeight = BaseCanvas.charWidth * menuItems[state].length + (-1 + menuItems[state].length) * 5;
		redrawAll = true;
		if (x == -1) {
			menuX = ((176 - menuWidth) / 2);
			menuY = ((191 - menuHeight) / 2);//限制正中央
			return;
		}
		menuX = x;
		menuY = y;
	}

	public void render(Graphics g) {
		
		update();
		if (state == STATE_HELP) {
			if (needsRedraw) {
				drawInfoPage(g, infoPage);
				needsRedraw = false;
			}
			return;
		}
		
		if (redrawAll) {
			
			g.setColor(0);//黑
			g.fillRect(0, 0, 176, 220);
			DrawUtil.drawImageAt(g, GameCanvas.backImage, 0, 0, 0);
			g.setColor(255, 255, 255);
			//先畫白色陰影
			for (int i = 0; i < menuCursors[state][1]; i++) {//				pos1的值也就是選項個數
				DrawUtil.drawTextAt(g, menuItems[state][i], menuX + 1, menuY + i * rowSpacing + 1, 0);
			}
			
			g.setColor(0);
			//再畫一次黑色
			for (int i = 0; i < menuCursors[state][1]; i++) {//       	pos1的值也就是選項總數
				DrawUtil.drawTextAt(g, menuItems[state][i], menuX, menuY + i * rowSpacing, 0);
			}
			
			//然後再畫一次的紅色
			g.setColor(255, 0, 0);
			
			
			// The selected row is drawn again in red at the same spot as its black copy, using the
			// cursor as the row index.
			DrawUtil.drawTextAt(g, menuItems[state][cursor], menuX, menuY + cursor * rowSpacing, 0);
			
			if (state == STATE_SETTINGS) {//第二層
				if (optionToggles[0]) {//音效開關
					g.setColor(0);
					// The ON/OFF label sits three characters to the right on the first row, drawn
					// black one pixel down and right and then white on top.
					DrawUtil.drawTextAt(g, "ON", menuX + BaseCanvas.charWidth * 3 + 1, menuY + 1, 0);
					g.setColor(255, 255, 255);
					DrawUtil.drawTextAt(g, "ON", menuX + BaseCanvas.charWidth * 3, menuY, 0);
				} else { 
					g.setColor(0);
					DrawUtil.drawTextAt(g, "OFF", menuX + BaseCanvas.charWidth * 3 + 1, menuY + 1, 0);
					g.setColor(255, 255, 255);
					DrawUtil.drawTextAt(g, "OFF", menuX + BaseCanvas.charWidth * 3, menuY, 0);
				}
			}
		}
		
		if (showSaved) {
			g.setColor(255, 0, 0);
			DrawUtil.drawWrappedText(g, 0, 0, BaseCanvas.charWidth, "儲存完畢!");
			// Counts frames; on the 21st the message is hidden and redrawAll is set so that the
			// next full repaint covers it.
			savedTimer += 1;
			if (savedTimer > 20) {
				savedTimer = 0;
				showSaved = false;
				redrawAll = true;
			}
		}
	}
}
