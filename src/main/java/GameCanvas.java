/*
 * Runs the table of a four-seat tile game with dice, dealer rotation, melds and bonus tiles on a
 * 176x220 canvas, as a state machine keyed on BaseCanvas.state. paint hands subState 1 to the menu
 * and subState 2 to renderState, which draws the current state each frame and also advances
 * animations and turn flow. updateState reacts to held keys using the same state numbers. Nearly
 * all data is static and shared across these methods: the four GameState seats, the Board, dealer,
 * activePlayer, the frameCount and frameCounter timers, and the loaded images. A match runs
 * resetGame, initScores and startRound, then states 114 (banner), 103 (dice and deal), 106
 * (replacing tiles 40..47) and turns in 5 and 6, with 105, 116 and 117 among the ending screens.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import game.ui.BaseCanvas;
import game.ui.DrawUtil;
import game.ui.GameConfig;

public class GameCanvas extends BaseCanvas {
	/**
	 * State numbers passed to BaseCanvas.setState. The shown code uses EVENT_103, 106, 107, 116
	 * and 117 by name, and most other states as bare literals with the same values.
	 */
	public static final int EVENT_107 = 107;
	public static final int EVENT_108 = 108;
	public static final int EVENT_113 = 113;
	public static final int EVENT_105 = 105;
	public static final int EVENT_117 = 117;
	public static final int EVENT_112 = 112;
	public static final int EVENT_106 = 106;
	public static final int EVENT_116 = 116;
	public static final int EVENT_103 = 103;
	public static final int EVENT_102 = 102;
	public static final int EVENT_115 = 115;
	public static final int EVENT_111 = 111;
	public static final int EVENT_109 = 109;
	public static final int EVENT_118 = 118;
	public static final int EVENT_100 = 100;
	public static final int EVENT_104 = 104;
	public static final int EVENT_114 = 114;
	public static final int EVENT_110 = 110;
	public static final int EVENT_101 = 101;
	/**
	 * When true, paint in subState 2 also draws the rows of seats 1..3 through
	 * Board.drawPlayerRow.
	 */
	public boolean debugPaint = false;
	/**
	 * Frame timer shared by rollDice, the deal sequence in 103, the shake in 110 and the blink in
	 * 115. Each of these resets it to 0 when it finishes, and resetRound clears it as well, so
	 * whichever state uses it next starts counting from zero.
	 */
	static int frameCount;
	static int spareCount;
	/**
	 * Number of times the dealer seat has moved on. nextDealer ends the match at 16, and drawWind
	 * and state 114 show it as dealerChanges / 4 and dealerChanges % 4.
	 */
	public static int dealerChanges;
	/**
	 * Three dice frames. rollDice randomizes them while rolling and sums them once to choose
	 * startPlayer.
	 */
	public static int[] diceValues;
	public static boolean diceRolled;
	public static int forcedAction;
	public static int stepCount;
	/**
	 * Position of the counter panel that slides in during state 104. resetRound starts it from
	 * ITEM_DATA[1][8], and it moves 6 pixels right per frame while it is still negative.
	 */
	public static int slideX;
	public static int slideY;
	public static int pendingStep;
	public static int initialDelay;
	public static int payer;
	/**
	 * Seat 0..3 whose turn is currently being run. Seat 0 is the seat that updateState drives from
	 * key input.
	 */
	public static int activePlayer;
	/**
	 * Value read from the top of Board.tileHistory when a discard finishes, taken before claims
	 * are checked.
	 */
	public static int targetTile;
	public static Image diceImage;
	/**
	 * Seat chosen from the dice sum in rollDice. It gets the doubled flag and selectedIndex 0.
	 */
	public static int startPlayer;
	/**
	 * True when ScoreStore.addScore accepted the final score. It selects the rank messages drawn
	 * in 117, and it routes a key press in 117 to the score table in 115.
	 */
	public static boolean roundWon;
	/**
	 * While true, the deal in state 103 only ticks tile counts up to reveal hands that are already
	 * filled, instead of drawing from the wall.
	 */
	public static boolean dropping;
	/**
	 * Set by a key press in state 110 to end the shake before its 50 frames are up.
	 */
	public static boolean skipNext;
	/**
	 * Set by resetRound. The first frame of state 103 after the dice stop fills every hand and
	 * clears it, so the deal runs once per round.
	 */
	public static boolean needsDeal;
	static int phaseTick;
	/**
	 * Toggled every 6 frames for the press-any-key prompt and for the blinking new entry on the
	 * score table.
	 */
	public static boolean blinkOn;
	public static int roundsPlayed;
	static int lastCount;
	static int lastStep;
	public static int comboCount;
	/**
	 * Seat index of the dealer. A value of -1 tells nextDealer to run its first-call setup.
	 */
	public static int dealer;
	/**
	 * Seat that made the latest discard. After seat 0 passes in state 6, the turn moves to the
	 * seat after this one.
	 */
	public static int lastActiveIndex;
	/**
	 * Seat whose hand is shown in state 104. nextDealer compares it with dealer to decide whether
	 * the dealer seat moves.
	 */
	public static int winner;
	/**
	 * Score page position in state 104. It is floored at 0 and compared against
	 * HandScorer.pageCount.
	 */
	public static int scrollOffset;
	/**
	 * Chooses a +2 or -2 pixel vertical offset for the shaking table in state 110.
	 */
	public static boolean shakeUp;
	static boolean unusedFlag;
	/**
	 * The board and the seat array are created once in the static block. The constructor then
	 * fills the four seats.
	 */
	public static Board board;
	public static GameState[] players;
	public static ScoreStore scoreStore;
	/**
	 * Set by startRound so that the first frame of state 114 redraws the whole table once into the
	 * back buffer.
	 */
	public static boolean newRound;
	/**
	 * While true, playMusic ignores tracks 0..3 and still plays tracks 4 and above.
	 */
	public static boolean suppressSwitch;
	public static boolean tableReady;

	/**
	 * Selects what drawPlayerPanel shows when flag is true: 0 draws seat wind and name, any other
	 * value draws the score. State 109 steps it from 0 to 1, and then back to 0 on exit.
	 */
	public static int viewMode;
	public static int[] unusedScores;
	static boolean pendingReset;
	public static MenuScreen menu;
	public static int arrowSwing;
	public static Image pointerImage;
	public static Image arrowImage;
	public static Image counterBkImage;
	public static Image backImage;
	public static Image backgroundImage;
	public static Image loserImage;
	public static Image leaderImage;
	public static Image pressAnyKeyImage;
	public static Image blockImage3;
	public static Image blockImage;
	/**
	 * Four images loaded in progress step 3. drawStatus draws entry 0 behind the wall count.
	 */
	public static Image backMjImages[] = new Image[4];
	/**
	 * The table is composed into offscreenImage through this Graphics and then blitted shifted by
	 * BaseCanvas offsetX and offsetY. Many states only re-blit it instead of redrawing every seat.
	 */
	public Graphics offscreenGraphics;
	public static Image offscreenImage;
	public static Image selectBoxImage;
	public static Image playerInfoImage;
	public static Image windImage;
	public static Image numberImage;
	public static Image doorImage;
	public static Image boxImage;
	public static Image messageImage;
	public static Image eatWordImage;
	public static Image eatSelectWordImage;
	public static Image eatSelectBoxImage;
	public static Image selectPlayerBImage;
	public static Image selectPlayerAImage;
	public static Image fireImages[] = new Image[2];
	public static Image eatImages[] = new Image[3];
	public static Image listenerImages[] = new Image[3];
	public static Image characterImages[] = new Image[4];
	public static Image eyeImages[] = new Image[4];
	/**
	 * Entries 0 and 1 are drawn on the end screen when the score did not enter the table, and
	 * entries 2 and 3 when it did.
	 */
	public static final String rankMessages[] = { "唉~分數不夠進排", "行榜!在努力吧.",
			"哈哈!終於進排行", "榜啦!太好了!" };
	static boolean pendingFlag;

	/**
	 * Shared player used by playMusic and stopMusic. It is created in the constructor.
	 */
	static MidiPlayer midiPlayer;

	static int initCount;

	static {
		// Shared objects are created once when the class loads. The players array stays empty
		// until the constructor fills it.
		scoreStore = new ScoreStore();
		menu = new MenuScreen();
		blinkOn = true;
		board = new Board();
		players = new GameState[4];
		unusedScores = new int[4];
		diceValues = new int[3];
	}

	public GameCanvas() {
		// The back buffer matches the 176x220 screen area that every full-screen fill in this
		// class uses.
		offscreenImage = Image.createImage(176, 220);
		offscreenGraphics = offscreenImage.getGraphics();
		initCount = 0;
		midiPlayer = new MidiPlayer();
		// Each seat is given its own index through setPlayer.
		for (int i = 0; i < 4; i++) {
			players[i] = new GameState();
			players[i].setPlayer(i);
		}

		// Seat 0 starts inactive. With active false, updateState returns early when no action is
		// pressed, and updateActivePlayer sends seat 0's turns to state 6.
		players[0].active = false;
	}

	/**
	 * Advances the dealer after a round. On the first call (dealer -1) it picks a random
	 * dealer and numbers seatWind 0..3 around the table from that seat. It returns false only
	 * when the game has ended.
	 */
	public static boolean nextDealer() {
		if (dealer == -1) {
			dealer = DrawUtil.randomInt(4);
			dealerChanges = 0;
			// The dealer gets seatWind 0, and the following seats in nextIndex order get 1, 2 and
			// 3. For example, dealer 2 gives seats 2, 3, 0 and 1 the values 0, 1, 2 and 3.
			players[dealer].seatWind = 0;
			int current = dealer;
			for (int i = 1; i < 4; i++) {
				current = nextIndex(current);
				players[current].seatWind = i;
			}

			// A comboLevel of 1 or more marks the dealer. drawPlayerPanel and state 104 draw
			// leaderImage when it is set.
			players[dealer].comboLevel = 1;
			return true;
		}
		// winner equal to dealer means the dealer keeps the seat, so only comboLevel
		// rises.
		if (winner != dealer) {
			dealerChanges++;
			players[dealer].comboLevel = 0;
			// At 16 dealer changes (four passes of four seats) the game ends:
			// the score is submitted and the canvas moves to state 117.
			if (dealerChanges >= 16) {
				loadMessage(5);
				backImage = null;
				// back.png is loaded here because the end screen in state 117 draws it as its
				// background.
				backImage = DrawUtil.loadImage("back.png");
				// Whether addScore accepts seat 0's final score decides both roundWon and which of
				// tracks 8 and 9 plays.
				if (scoreStore.addScore(players[0].currentIndex,
						players[0].score)) {
					roundWon = true;
					playMusic(8, 1);
				} else {
					playMusic(9, 1);
				}
				BaseCanvas.setState(EVENT_117);
				return false;
			}

			// Only the dealer index moves. seatWind values keep what the first call assigned.
			dealer = nextIndex(dealer);
			players[dealer].comboLevel = 1;
		} else {
			// The dealer keeps the seat and its level rises, for example from 1 to 2 after one
			// repeat.
			players[dealer].comboLevel++;
		}
		return true;
	}

	public static boolean checkFlowers(GameState playerState) {
		// Only the first tileCount entries are checked. The first value in 40..47 sets option 9
		// and puts the seat into DECIDE; if no tile matches, the seat is left unchanged.
		for (int i = 0; i < playerState.tileCount; i++) {
			if (playerState.tiles[i] >= 40 && playerState.tiles[i] <= 47) {
				playerState.stateFlags[9] = true;
				playerState.pendingFlag = 9;
				playerState.setState(GameState.DECIDE);
				return true;
			}
		}

		return false;
	}

	public void updateActivePlayer() {
		// Nothing happens until the active seat finishes discarding. Each frame of states 5 and 6
		// calls this method, so it hands off exactly once per discard.
		if (players[activePlayer].state != GameState.DISCARDED) {
			return;
		}
		BaseCanvas.setState(5);
		BaseCanvas.stateChanged = true;
		lastActiveIndex = activePlayer;
		targetTile = Board.tileHistory[Board.stackSize - 1];
		// A seat that can claim the discard takes the turn ahead of normal order.
		int nextSeat = findClaimant();
		if (nextSeat == -1) {
			// With no claimant, the turn goes to the next seat in order, wrapping from 3 to 0.
			if (++activePlayer >= 4) {
				activePlayer = 0;
			}
			nextSeat = activePlayer;
		}
		activePlayer = nextSeat;
		// A pendingFlag other than -1 means the seat has an option to decide on, so it enters
		// DECIDE instead of TURN.
		if (players[activePlayer].pendingFlag != -1) {
			players[activePlayer].setState(GameState.DECIDE);
		} else {
			players[activePlayer].setState(GameState.TURN);
		}
		// Seat 0's turns run in state 6 while seat 0 is inactive.
		if (activePlayer == 0 && !players[activePlayer].active) {
			BaseCanvas.setState(6);
		}
		// Once the board reports the round over, state 105 shows message 0 unless the new seat
		// holds option 4. stateChanged is set again when the turn belongs to seat 0.
		if (board.isRoundOver()) {
			if (players[activePlayer].pendingFlag != 4) {
				loadMessage(0);
				playMusic(6, 1);
				BaseCanvas.setState(105);
				if (activePlayer == 0) {
					BaseCanvas.stateChanged = true;
				}
			}
			return;
		}
	}

	public int findClaimant() {
		// Builds the three other seats in turn order after activePlayer. For example, activePlayer
		// 1 gives seats 2, 3 and 0.
		int seat = activePlayer;
		int seats[] = new int[3];
		int pendingFlags[] = new int[3];
		int afterPendingFlags[] = new int[3];
		for (int i = 0; i < 3; i++) {
			seats[i] = nextIndex(seat);
			seat = seats[i];
		}

		for (int i = 0; i < 3; i++) {
			players[activePlayer].resetAll();
			HandScorer.checkClaims(players[seats[i]], true);
			// Each seat's pendingFlag, as set by HandScorer.checkClaims, is collected in the same
			// order as seats.
			pendingFlags[i] = players[seats[i]].pendingFlag;
		}

		// An unsorted copy is kept so that the value chosen after sorting can be mapped back to a
		// seat.
		for (int i = 0; i < 3; i++) {
			afterPendingFlags[i] = pendingFlags[i];
		}

		DrawUtil.bubbleSort(pendingFlags, -1);
		// The value left in the last slot after bubbleSort is chosen only when it is at least 1.
		// The search below returns the first seat in turn order holding that value, so ties go to
		// the seat nearest the discarder.
		if (pendingFlags[2] >= 1) {
			for (int i = 0; i < 3; i++) {
				if (afterPendingFlags[i] == pendingFlags[2]) {
					return seats[i];
				}
			}

			return -1;
		}
		return -1;
	}

	public static void drawBoard(Graphics graphics, boolean clearFirst) {
		// clearFirst blacks out the whole screen first. It is used when starting a round, when the
		// buffer may still hold the previous screen.
		if (clearFirst) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, 176, 220);
		}
		DrawUtil.drawImageAt(graphics, backgroundImage, 0, 0, 0);
		// Seat 0 is skipped here. Only seats 1..3 draw their cursor on the table background.
		for (int i = 1; i < 4; i++) {
			players[i].paintCursor(graphics, -1, -1);
		}

		DrawUtil.drawImageAt(graphics, backImage,
				GameConfig.ITEM_DATA[0][4],
				GameConfig.ITEM_DATA[0][5], 0);	
	}

	/**
	 * Cell 0 shows dealerChanges / 4 and cell 2 shows dealerChanges % 4. For example, 6 gives
	 * frames 1 and 2. Cells 1 and 3 use fixed frames 4 and 5. Keeping dealerChanges below 16 keeps
	 * both values within 0..3.
	 */
	public void drawWind(Graphics graphics) {
		DrawUtil.drawSpriteFrame(graphics, windImage,
				GameConfig.ITEM_DATA[1][0],
				GameConfig.ITEM_DATA[1][1], dealerChanges / 4, GameConfig.ITEM_DATA[1][2],
				GameConfig.ITEM_DATA[1][3]);
		DrawUtil.drawSpriteFrame(graphics, windImage,
				GameConfig.ITEM_DATA[1][0]
						+ GameConfig.ITEM_DATA[1][2],
				GameConfig.ITEM_DATA[1][1], 4, GameConfig.ITEM_DATA[1][2],
				GameConfig.ITEM_DATA[1][3]);
		DrawUtil.drawSpriteFrame(graphics, windImage,
				GameConfig.ITEM_DATA[1][0]
						+ 2 * GameConfig.ITEM_DATA[1][2],
				GameConfig.ITEM_DATA[1][1], dealerChanges % 4, GameConfig.ITEM_DATA[1][2],
				GameConfig.ITEM_DATA[1][3]);
		DrawUtil.drawSpriteFrame(graphics, windImage,
				GameConfig.ITEM_DATA[1][0]
						+ 3 * GameConfig.ITEM_DATA[1][2],
				GameConfig.ITEM_DATA[1][1], 5, GameConfig.ITEM_DATA[1][2],
				GameConfig.ITEM_DATA[1][3]);
	}

	public static void drawStatus(Graphics graphics) {
		// The wall count is drawn 14 pixels to the right of the first backMjImages image.
		DrawUtil.drawImageAt(graphics, backMjImages[0],
				GameConfig.ITEM_DATA[0][6], GameConfig.ITEM_DATA[0][7],
				0);
		DrawUtil.drawOutlinedText(graphics,
				String.valueOf(Board.wallRemaining),
				GameConfig.ITEM_DATA[0][6] + 14, GameConfig.ITEM_DATA[0][7], 0,
				false);
	}

	/**
	 * count moves the tile row down, and flag chooses between the portrait layout and the grayed
	 * result layout. Tiles are drawn Board.tileLayout[0][5] wide and tileLayout[0][6] + 5 high.
	 */
	public void drawPlayerPanel(Graphics graphics, int x, int y, int count, GameState playerState,
			boolean flag) {
		int pad = 0;
		DrawUtil.drawImageAt(graphics, playerInfoImage, x, y, 0);
		if (flag) {
			// The portrait comes from characterImages by currentIndex, offset 20 and 13 pixels
			// into the sprite.
			DrawUtil.drawSpriteClipped(graphics, characterImages[playerState.currentIndex], x, y, 20, 13, 39, 44);
			playerState.paintIndicator(graphics, x - 20, y - 13);
			if (playerState.comboLevel >= 1) {
				DrawUtil.drawImageAt(graphics, leaderImage, x - 6, y - 2, 0);
			}
			if (viewMode == 0) {
				DrawUtil.drawOutlinedText(
						graphics,
						(new StringBuffer())
								.append(GameConfig.REGION_NAMES[playerState.seatWind])
								.append(" ").append(
										GameConfig.CATEGORY_NAMES[playerState.currentIndex])
								.toString(), x + 38, y + 1, 0,
						false);
			} else {
				playerState.paintScore(graphics, x + 48, y + 14);
			}
		} else {
			// useGrayText is a global switch. It is turned on only for this label and score and
			// turned off again so that later text is not grayed.
			DrawUtil.useGrayText = true;
			DrawUtil.drawOutlinedText(
					graphics,
					(new StringBuffer())
							.append(GameConfig.REGION_NAMES[playerState.seatWind])
							.append(" ")
							.append(GameConfig.CATEGORY_NAMES[playerState.currentIndex])
							.toString(), x + 48, y + 1, 0, false);
			playerState.paintScore(graphics, x + 48, y + 14);
			DrawUtil.useGrayText = false;
		}
		// Frames 9 and -2/-3 in meldTiles are special: 9 is the sprite drawn for hidden tiles
		// (see the unrevealed hand below).
		for (int n = 0; n < playerState.flowerCount; n++) {
			DrawUtil.drawSpriteFrame(graphics, blockImage, x
					+ 111
					+ n * Board.tileLayout[0][5],
					y + 6, 
					playerState.flowers[n],
					Board.tileLayout[0][5], Board.tileLayout[0][6]);
		}

		if (playerState.doubled) {
			DrawUtil.drawImageAt(graphics, doorImage, x + 97, y + 15, 0);
		}
		if (playerState.ready) {
			DrawUtil.drawImageAt(graphics, listenerImages[0], x + 153,
					y + 1, 0);
		}
		// Meld entries are drawn one slot per entry, starting at x 39.
		for (int n = 0; n < playerState.meldTileCount; n++) {
			int slotX = 39 + n
					* Board.tileLayout[0][5];
			// A -3 marker takes the tile frame from the next entry. It draws four sprites around
			// this slot, three at y + 26 and one raised to y + 24, and then skips the next entry
			// through n++.
			if (playerState.meldTiles[n] == -3) {
				// With an unrevealed hand, these tiles show frame 9 instead of their value.
				int frame = 9;
				if (playerState.revealed) {
					frame = playerState.meldTiles[n + 1];
				}

				DrawUtil.drawSpriteFrame(graphics, blockImage, slotX
						- Board.tileLayout[0][5], y + 26 + count, frame,
						Board.tileLayout[0][5],
						Board.tileLayout[0][6] + 5);
				DrawUtil.drawSpriteFrame(graphics, blockImage, slotX
						, y + 26 + count, frame, Board.tileLayout[0][5],
						Board.tileLayout[0][6] + 5);
				DrawUtil.drawSpriteFrame(graphics, blockImage, slotX
						, y + 24 + count, frame, Board.tileLayout[0][5],
						Board.tileLayout[0][6] + 5);
				DrawUtil.drawSpriteFrame(graphics, blockImage, slotX
						+ Board.tileLayout[0][5], y + 26 + count,
						frame, Board.tileLayout[0][5],
						Board.tileLayout[0][6] + 5);
				n++;
			} else if (playerState.meldTiles[n] == -2) {
				// A -2 marker draws the following entry's tile twice at slotX, the second copy 2
				// pixels higher. That entry is then drawn again on its own pass of the loop.
				DrawUtil.drawSpriteFrame(graphics, blockImage, slotX
						, y + 26 + count, playerState.meldTiles[n + 1], Board.tileLayout[0][5],
						Board.tileLayout[0][6] + 5);
				DrawUtil.drawSpriteFrame(graphics, blockImage, slotX
						, y + 24 + count, playerState.meldTiles[n + 1], Board.tileLayout[0][5],
						Board.tileLayout[0][6] + 5);
			} else {
				DrawUtil.drawSpriteFrame(graphics, blockImage, slotX,
						y + 26 + count, playerState.meldTiles[n],
						Board.tileLayout[0][5],
						Board.tileLayout[0][6] + 5);
			}
		}

		// Hand tiles start right after the melds. With meldTileCount 0 this is the same as 39.
		int n = 0;
		int slotX; 
		if (playerState.meldTileCount == 0) {
			slotX = 39;
		} else {
			slotX = 39
					+ playerState.meldTileCount
					* Board.tileLayout[0][5];
		}
		// A revealed hand draws the actual tile values. Otherwise every slot shows frame 9.
		for (int k = 0; k < playerState.tileCount; k++) {
			if (playerState.revealed) {
				DrawUtil.drawSpriteFrame(graphics, blockImage, slotX
						+ k * Board.tileLayout[0][5],
						y + 26 + count,
						playerState.tiles[k],
						Board.tileLayout[0][5],
						Board.tileLayout[0][6] + 5);
			} else {
				DrawUtil.drawSpriteFrame(graphics, blockImage, slotX
						+ k * Board.tileLayout[0][5],
						y + 26 + count, 9, Board.tileLayout[0][5],
						Board.tileLayout[0][6] + 5);
			}
		}

	}

	/**
	 * Resets match-wide counters. dealer -1 makes the next nextDealer pick a random dealer.
	 */
	public static void resetGame() {
		activePlayer = 0;
		roundsPlayed = 0;
		lastStep = 0;
		lastCount = 0;
		tableReady = true;
		roundWon = false;
		newRound = false;
		dealer = -1;
		startPlayer = -1;
		dealerChanges = 0;
		winner = -1;

		pendingStep = 0;
		resetRound();
	}

	public static void resetRound() {
		// stateChanged forces the next frame to redraw fully, and resetting the slide, view and
		// deal flags prepares states 104, 109 and 103 for a new round.
		BaseCanvas.stateChanged = true;
		frameCount = 0;
		blinkOn = true;
		phaseTick = 0;
		pendingReset = false;
		lastActiveIndex = activePlayer;
		stepCount = 0;
		slideX = GameConfig.ITEM_DATA[1][8];
		slideY = GameConfig.ITEM_DATA[1][9];
		viewMode = 0;
		forcedAction = -1;
		scrollOffset = 0;
		shakeUp = true;
		skipNext = false;
		dropping = false;
		needsDeal = true;
	}

	public void updateState() {
		// Input is ignored on frames with no pressed action unless seat 0 is active.
		if (BaseCanvas.pressedAction == -1 && !players[0].active) {
			return;
		}
		switch (BaseCanvas.state) {

		default:
			break;

		case 6:
			// Keys 10 or 12 open the pause menu by switching subState to 1.
			if (BaseCanvas.keyHeld[10]
					|| BaseCanvas.keyHeld[12]) {
				backImage = null;
				backImage = DrawUtil.loadImage("back.png");
				BaseCanvas.setSubState(1);
				menu.setState(-1, -1, MenuScreen.STATE_PAUSE, false);
				return;
			}
			// Outside DECIDE, keys 11, 13 or 2 open the player-panel view in state 109.
			if (players[0].state != GameState.DECIDE
					&& (BaseCanvas.keyHeld[11]
							|| BaseCanvas.keyHeld[13] || BaseCanvas.keyHeld[2])) {
				BaseCanvas.stateChanged = true;
				BaseCanvas.setState(109);
				return;
			}
			if (players[0].state == GameState.TURN) {
				if (BaseCanvas.keyHeld[5]) {
					players[0].setState(GameState.DRAW);
				}
			} else if (players[0].state == GameState.CHOOSE) {
				// Keys 4 and 6 move the discard cursor down and up through the hand, wrapping at
				// either end.
				if (BaseCanvas.keyHeld[4]
						&& --players[0].lastIndex < 0) {
					players[0].lastIndex = players[0].tileCount - 1;
				}
				if (BaseCanvas.keyHeld[6]
						&& ++players[0].lastIndex > players[0].tileCount - 1) {
					players[0].lastIndex = 0;
				}
				// When seat 0 is ready and has no pendingBonus, only the last tile slot may be
				// discarded.
				if (BaseCanvas.keyHeld[5]
						&& (!players[0].ready
								|| players[0].lastIndex == players[0].tileCount - 1 || players[0].pendingBonus)) {
					// chosenTile is read before removeTileAt, so the discarded value is kept.
					players[0].chosenIndex = players[0].lastIndex;
					players[0].chosenTile = players[0].tiles[players[0].chosenIndex];
					players[0].removeTileAt(
							players[0].chosenIndex, true);
					players[0].setState(GameState.DISCARD);
				}
			} else if (players[0].state == GameState.DECIDE) {
				// For option 0, keys 1, 2 and 3 pick candidate 0, 1 or 2, but only if that many
				// candidates exist, and then show the action in 107. Key 8 cycles actionCount
				// through the candidates.
				if (players[0].pendingFlag == 0) {
					if (BaseCanvas.keyHeld[1]) {
						players[0].actionCount = 0;
						BaseCanvas.setState(107);
						return;
					}
					if (BaseCanvas.keyHeld[2]
							&& players[0].candidateCount >= 1) {
						players[0].actionCount = 1;
						BaseCanvas.setState(107);
						return;
					}
					if (BaseCanvas.keyHeld[3]
							&& players[0].candidateCount >= 2) {
						players[0].actionCount = 2;
						BaseCanvas.setState(107);
						return;
					}
					if (BaseCanvas.keyHeld[8]
							&& ++players[0].actionCount >= players[0].candidateCount) {
						players[0].actionCount = 0;
					}
				} else if (players[0].pendingFlag == 2
						&& (players[0].hasTriple || players[0].locked)
						&& BaseCanvas.keyHeld[8]
						&& ++players[0].actionCount >= players[0].meldCount) {
					players[0].actionCount = 0;
				}
				// Key 6 moves to the next set option among 0..6. Reaching 7 resets i to -1, so the
				// search continues from 0. For example, pendingFlag 5 with flags 1 and 5 set
				// checks 6, wraps, and lands on 1.
				if (BaseCanvas.keyHeld[6]) {
					for (int i = players[0].pendingFlag + 1; i <= 7; i++) {
						if (i == 7) {
							i = -1;
							continue;
						}
						if (players[0].stateFlags[i]) {
							players[0].pendingFlag = i;
							players[0].actionCount = 0;
							break;
						}
					}

				}
				// Key 4 searches downward. Reaching -1 selects option 6 without checking
				// stateFlags[6]. For example, pendingFlag 1 with flag 0 clear gives 6.
				if (BaseCanvas.keyHeld[4]) {
					for (int i = players[0].pendingFlag - 1; i >= -1; i--) {
						if (i == -1) {
							players[0].pendingFlag = 6;
							players[0].actionCount = 0;
							break;
						}
						if (players[0].stateFlags[i]) {
							players[0].pendingFlag = i;
							players[0].actionCount = 0;
							break;
						}
					}

				}
				// Confirming option 6 sets key 10, so the pass branch below runs in the same call.
				// Any other option goes to the action panel in 107.
				if (BaseCanvas.keyHeld[5]) {
					if (players[0].pendingFlag == 6) {
						BaseCanvas.keyHeld[10] = true;
					} else {
						BaseCanvas.setState(107);
					}
				}
				if (BaseCanvas.keyHeld[10]) {
					// A seat 0 holding 17 tiles, counting melds, must discard one first.
					if (players[0].tileCount + players[0].meldTileCount == 17) {
						players[0].setState(GameState.CHOOSE);
						return;
					}
					// Otherwise the turn passes to the seat after the discarder. Seat 0 goes
					// straight to DRAW, and other seats start their TURN in state 5.
					activePlayer = nextIndex(lastActiveIndex);
					if (activePlayer == 0) {
						players[0].setState(GameState.DRAW);
						break;
					}
					players[activePlayer].setState(GameState.TURN);
					BaseCanvas.setState(5);
				}
			}
			break;

		case 102:
			BaseCanvas.setSubState(1);
			menu.reset();
			break;

		case 104:
			// Key 2 scrolls the score pages back, floored at 0. Any other action pages forward.
			if (BaseCanvas.keyHeld[2]) {
				if (--scrollOffset < 0) {
					scrollOffset = 0;
				}
				return;
			}
			// Past the last page, the match continues only while seat 0 has points. Seats 1..3 at
			// 0 or below are refilled to 10000 before the next round. Otherwise the lose screen in
			// 116 is shown.
			if (++scrollOffset > HandScorer.pageCount) {
				if (players[0].score > 0) {
					for (int i = 1; i < 4; i++) {
						if (players[i].score <= 0) {
							players[i].score = 10000;
						}
					}

					startRound(true);
				} else {
					backImage = null;
					backImage = DrawUtil.loadImage("back.png");
					loadMessage(4);
					playMusic(9, 1);
					BaseCanvas.setState(EVENT_116);
				}
				if (scrollOffset >= HandScorer.pageCount - 2) {
					viewMode = 1;
					break;
				}
				viewMode = 0;
			}
			break;

		case 105:
			startRound(true);
			break;

		case 109:
			// Each action advances viewMode, so the first press switches the panels to scores and
			// the next returns to the previous state with viewMode back at 0.
			if (++viewMode > 1) {
				viewMode = 0;
				BaseCanvas.stateChanged = true;
				BaseCanvas.setState(BaseCanvas.previousState);
			}
			break;

		case 110:
			skipNext = true;
			break;

		case 111:
			// Keys 6 and 4 cycle seat 0's character through 0..3, wrapping at both ends, and
			// restart its blink.
			if (BaseCanvas.keyHeld[6]) {
				if (++players[0].currentIndex >= 4) {
					players[0].currentIndex = 0;
					players[0].initBlink();
				} else {
					players[0].initBlink();
				}
			}
			if (BaseCanvas.keyHeld[4]) {
				if (--players[0].currentIndex < 0) {
					players[0].currentIndex = 3;
					players[0].initBlink();
				} else {
					players[0].initBlink();
				}
			}
			if (BaseCanvas.keyHeld[5]) {
				// Seats 1..3 get distinct random characters that differ from seat 0's. taken
				// rejects repeated picks until three are assigned.
				boolean taken[] = new boolean[4];
				taken[players[0].currentIndex] = true;
				int i = 1;
				do {
					if (i == 4) {
						break;
					}
					int pick = DrawUtil.randomInt(4);
					if (!taken[pick]) {
						taken[pick] = true;
						players[i++].setAnimIndex(pick);
					}
				} while (true);
				tableReady = true;
				backImage = null;
				backImage = DrawUtil.loadImage("table00.png");
				// resetGame must come before startRound, because the dealer of -1 it sets makes
				// nextDealer pick a random dealer and number the seat winds.
				resetGame();
				initScores();
				startRound(true);
				stopMusic();
				BaseCanvas.setSubState(2);
			}
			break;

		case 115:
			BaseCanvas.setSubState(1);
			// Coming from the end screen in 117, the menu is also reset.
			if (BaseCanvas.previousState == 117) {
				BaseCanvas.setSubState(1);
				menu.reset();
			}
			break;

		case 116:
			backImage = null;
			backImage = DrawUtil.loadImage("back.png");
			BaseCanvas.setSubState(1);
			menu.reset();
			break;

		case 117:
			// With a score that made the table, the table in 115 is shown before the game returns
			// to the menu.
			if (roundWon) {
				loadMessage(3);
				BaseCanvas.setState(115);
				break;
			}
			BaseCanvas.setSubState(1);
			menu.reset();
			break;

		case 2:
			backImage = null;
			backImage = DrawUtil.loadImage("back.png");
			BaseCanvas.setSubState(1);
			menu.reset();
			break;
		}
	}

	public void keyReleased(int keyCode) {
		// Any key release clears all key state.
		BaseCanvas.resetKeys();
		super.lastKeyCode = -1;
	}

	public void drawProgress() {
		// Each call loads one group of images and advances progress. Values above 10 load nothing
		// but still increment it.
		switch (progress) {
		case 0:
			backImage = DrawUtil.loadImage("title.png");
			loserImage = DrawUtil.loadImage("losser.png");
			break;

		case 1:
			pointerImage = DrawUtil.loadImage("pointer.png");
			backgroundImage = DrawUtil.loadImage("bk.png");
			break;

		case 2:
			blockImage3 = DrawUtil.loadImage("mj_block03.png");
			boxImage = DrawUtil.loadImage("box.png");
			break;

		case 3:
			for (int i = 0; i < 4; i++) {
				backMjImages[i] = DrawUtil.loadImage((new StringBuffer())
						.append("backmj0").append(i).append(".png").toString());
			}

			break;

		case 4:
			blockImage = DrawUtil.loadImage("45_mj_block02.png");
			selectPlayerAImage = DrawUtil.loadImage("select_player_a.png");
			selectPlayerBImage = DrawUtil.loadImage("select_player_b.png");
			break;

		case 5:
			loadMessage(2);
			diceImage = DrawUtil.loadImage("dice.png");
			for (int i = 0; i < 2; i++) {
				fireImages[i] = DrawUtil.loadImage((new StringBuffer())
						.append("fire0").append(i).append(".png").toString());
			}

			break;

		case 6:
			for (int i = 0; i < 4; i++) {
				characterImages[i] = DrawUtil.loadImage((new StringBuffer())
						.append("character0").append(i).append(".png")
						.toString());
				eyeImages[i] = DrawUtil.loadImage((new StringBuffer()).append(
						"eye0").append(i).append(".png").toString());
			}

			arrowImage = DrawUtil.loadImage("arrow.png");
			break;

		case 7:
			selectBoxImage = DrawUtil.loadImage("select_box.png");
			leaderImage = DrawUtil.loadImage("leader.png");
			numberImage = DrawUtil.loadImage("number00.png");
			doorImage = DrawUtil.loadImage("door.png");
			break;

		case 8:
			eatWordImage = DrawUtil.loadImage("eat_word.png");
			windImage = DrawUtil.loadImage("wind.png");
			playerInfoImage = DrawUtil.loadImage("player_info.png");
			break;

		case 9:
			pressAnyKeyImage = DrawUtil.loadImage("press_any_key.png");
			for (int i = 0; i < 3; i++) {
				listenerImages[i] = DrawUtil.loadImage((new StringBuffer())
						.append("listern0").append(i).append(".png")
						.toString());
			}

			counterBkImage = DrawUtil.loadImage("counter_bk.png");
			break;

		case 10:
			for (int i = 0; i < 3; i++) {
				eatImages[i] = DrawUtil.loadImage((new StringBuffer()).append(
						"eat0").append(i).append(".png").toString());
			}

			eatSelectBoxImage = DrawUtil.loadImage("eat_select_box.png");
			eatSelectWordImage = DrawUtil.loadImage("eat_select_word00.png");
			break;
		}
		progress++;
	}

	public static void loadMessage(int messageIndex) {
		// messageImage is cleared first, so an index outside 0..5 leaves it null.
		messageImage = null;

		if (messageIndex == 0) {
			messageImage = DrawUtil.loadImage("game_even.png");
		} else if (messageIndex == 1) {
			messageImage = DrawUtil.loadImage("game_woitself.png");
		} else if (messageIndex == 2) {
			messageImage = DrawUtil.loadImage("bigwind.png");
		} else if (messageIndex == 3) {
			messageImage = DrawUtil.loadImage("word00.png");
		} else if (messageIndex == 4) {
			messageImage = DrawUtil.loadImage("word01.png");
		} else if (messageIndex == 5) {
			messageImage = DrawUtil.loadImage("word02.png");
		}
	}

	/**
	 * When resetPlayers is false the dealer is kept. When nextDealer reports the game over, the new
	 * round is not begun.
	 */
	public static void startRound(boolean resetPlayers) {
		boolean proceed = true;

		// Per-seat state is reset for every round, whether or not the dealer changes.
		initialDelay = 65;
		resetRound();
		board.resetWall();
		for (int i = 0; i < 4; i++) {
			players[i].resetGame();
		}

		// Seat 0's hand is always dealt face up with hints shown.
		players[0].showHint = true;
		players[0].revealed = true;
		if (resetPlayers) {
			proceed = nextDealer();
		}
		if (proceed) {
			suppressSwitch = false;			
			// The dealer takes the first turn, after the banner in state 114.
			activePlayer = dealer;
			newRound = true;
			loadMessage(2);
			BaseCanvas.setState(114);
			diceRolled = false;
			roundsPlayed++;
			payer = -1;
		}
	}

	public void paint(Graphics graphics) {
		graphics.setFont(BaseCanvas.defaultFont);
		switch (BaseCanvas.subState) {
		// subState 1 draws the menu and subState 2 draws the table.
		case 1:
			menu.render(graphics);
			break;

		case 2:
			renderState(graphics);
			if (debugPaint) {
				for (int i = 1; i < 4; i++) {
					Board.drawPlayerRow(graphics, 0, (i - 1) * 38,
							players[i]);
				}

			}
			break;
		}
		// BaseCanvas.resetKeys runs after each frame's drawing. System.gc is requested every
		// frame.
		BaseCanvas.resetKeys();
		System.gc();
	}

	public boolean rollDice(Graphics graphics, int x, int y) {
		frameCount++;
		// During frames 1..29 the three dice are rerolled every frame.
		if (frameCount < 30) {
			for (int k = 0; k < 3; k++) {
				diceValues[k] = DrawUtil.randomInt(6);
			}

		} else if (frameCount == 30) {
			// startPlayer is the dice sum mod 4, minus one, with -1 wrapping to 3. For example,
			// 2+4+5 = 11 gives 3 and then 2, while a sum of 8 gives 0 and then 3.
			startPlayer = diceValues[0] + diceValues[1] + diceValues[2];
			startPlayer %= 4;
			if (--startPlayer < 0) {
				startPlayer = 3;
			}
			players[startPlayer].doubled = true;
			int k = startPlayer;
			// selectedIndex runs 0..3 around the table starting from startPlayer.
			for (int m = 0; m < 4; m++) {
				players[k].selectedIndex = m;
				if (++k >= 4) {
					k = 0;
				}
			}

		}
		for (int k = 0; k < 3; k++) {
			DrawUtil.drawSpriteFrame(graphics, diceImage,
					x + k
							* GameConfig.ITEM_DATA[1][6],
					y, diceValues[k], GameConfig.ITEM_DATA[1][6],
					GameConfig.ITEM_DATA[1][7]);
		}

		if (frameCount == 45) {
			playMusic(10, 1);
		}
		// The caller keeps calling this every frame until it returns true at frame 50. frameCount
		// is then zeroed for the deal in state 103.
		if (frameCount >= 50) {
			frameCount = 0;
			return true;
		} else {
			return false;
		}
	}

	public static void playMusic(int track, int loops) {
		// Tracks 4 and above always play. Tracks 0..3 are skipped while suppressSwitch is set.
		if (!suppressSwitch || track >= 4) {
			midiPlayer.play(track, loops);
		}
	}

	public static void initScores() {
		for (int i = 0; i < 4; i++) {
			players[i].initScore();
		}
	}

	public static void stopMusic() {
		midiPlayer.stop();
	}

	public static int nextIndex(int index) {
		// Seats wrap from 3 back to 0.
		if (index + 1 >= 4) {
			return 0;
		} else {
			return index + 1;
		}
	}

	public void renderState(Graphics graphics) {
		super.renderState(graphics);
		switch (BaseCanvas.state) {

		default:
			break;
		case 2:
			// drawEnabled starts the title music only once, then it is cleared.
			if (BaseCanvas.drawEnabled) {
				playMusic(0, 10);
				BaseCanvas.drawEnabled = false;
			}
			DrawUtil.drawImageAt(graphics, backImage, 0, 0, 0);
			if (++frameCounter % 6 == 0) {
				blinkOn = !blinkOn;
			}
			if (blinkOn) {
				DrawUtil.drawImageAt(graphics, pressAnyKeyImage, -100,
						GameConfig.ITEM_DATA[0][1], 0);
			}
			break;

		case 5:
			// The active seat takes its step before the redraw so that the frame shows the result.
			// updateActivePlayer runs last to hand off after a discard.
			players[activePlayer].updateState();
			drawBoard(offscreenGraphics, false);
			drawWind(offscreenGraphics);
			board.drawWall(offscreenGraphics);
			for (int i = 0; i < 4; i++) {
				players[i].paint(offscreenGraphics);
			}

			DrawUtil.drawImageAt(graphics, offscreenImage, -BaseCanvas.offsetX, -BaseCanvas.offsetY, 0);
			drawStatus(graphics);
			for (int i = 1; i < 4; i++) {
				players[i].paintIndicator(graphics, -1, -1);
			}

			updateActivePlayer();
			break;

		case 6: 
			players[activePlayer].updateState();
			// Seat 0's view redraws only the bottom strip of backImage and seat 0's hand, and it
			// skips drawing once the discard is done.
			if (players[activePlayer].state != GameState.DISCARDED) {
				DrawUtil.drawSpriteClipped(offscreenGraphics, backImage,
						0, 154, 0, 81, 176, 36);
				players[0].paint(offscreenGraphics);

				DrawUtil.drawImageAt(graphics, offscreenImage, -BaseCanvas.offsetX,
						-BaseCanvas.offsetY, 0);
				drawStatus(graphics);
				for (int i = 1; i < 4; i++) {
					players[i].paintIndicator(graphics, -1, -1);
				}

				if (players[0].state == GameState.DECIDE
						&& players[0].pendingFlag != 9) {
					Board.drawScoreboard(graphics, 80, 150, players[0]);
				}
				Board.drawCursorPanel(graphics, players[activePlayer]);
			}
			updateActivePlayer();
			// After a state change, the status bar strip from y 191 down is blacked out once.
			if (BaseCanvas.stateChanged) {
				graphics.setColor(0);
				graphics.fillRect(0, 191 + BaseCanvas.offsetY, 176, 29);
				BaseCanvas.stateChanged = false;
			}
			break;

		case 103: 
			if (diceRolled) {
				if (needsDeal) {
					for (int i = 1; i < 4; i++) {
						// Each of seats 1..3 has a random chance to have Board.dealSeat fill its
						// hand first. All four hands are then topped up from the wall to 16 tiles.
						if (DrawUtil.randomInt(2) == 0) {
							Board.dealSeat(players[i]);
						}
					}

					for (int i = 0; i < 4; i++) {
						for (int fill = players[i].tileCount; fill < 16; fill++) {
							players[i].addTile(board.takeTileFromWall(-1));
						}

					}

					needsDeal = false;
					dropping = true;
					board.dealIndex = 0;

					// The wall count restarts at 128 and tile counts go back to 0. While dropping
					// is set, each frame adds one tile to every seat and removes four from the
					// wall, so after 16 frames dealIndex reaches 64, each hand shows 16 tiles and
					// the wall shows 64.
					board.wallRemaining = 144 - 16;
					for (int i = 0; i < 4; i++) {
						players[i].tileCount = 0;
					}

				}
				if (board.dealIndex < 64) {
					for (int i = 0; i < 4; i++) {
						if (dropping) {
							players[i].tileCount++;

							board.dealIndex++;
							board.wallRemaining--;
						} else {
							players[i].addTile(board.takeTileFromWall(-1));
						}
					}

				} else if (++frameCount == 1) {
					players[dealer].addTile(board.takeTileFromWall(-1));
					players[dealer].setState(GameState.CHOOSE);
					dropping = false;
					for (int i = 0; i < 4; i++) {
						players[i].discardCount = 0;
					}

					playMusic(1, 1);
				} else if (++frameCount == 5) {
					for (int i = 0; i < 4; i++) {
						players[i].sortTiles(players[i].tileCount);
					}

					players[0].idle = true;
				} else if (frameCount >= 12) {
					frameCount = 0;
					playMusic(1, 1);
					players[0].idle = false;
					BaseCanvas.setState(EVENT_106);
				}
			}			
			drawWind(offscreenGraphics);			
			for (int i = 0; i < 4; i++) {
				players[i].paint(offscreenGraphics);
			}			
			DrawUtil.drawImageAt(graphics, offscreenImage, -BaseCanvas.offsetX, -BaseCanvas.offsetY, 0);
			drawStatus(graphics);
			// Dice are drawn after the table so they sit on top. Dealing waits for diceRolled.
			if (!diceRolled) {
				diceRolled = rollDice(graphics,
						GameConfig.ITEM_DATA[1][4],
						GameConfig.ITEM_DATA[1][5]);
			}
			for (int i = 1; i < 4; i++) {
				players[i].paintIndicator(graphics, -1, -1);
			}

			break;

		case 104: 
			// The counter panel slides in over the table 6 pixels per frame. The score page
			// replaces it once slideX is no longer negative.
			if (slideX < 0) {
				DrawUtil.drawImageAt(graphics, offscreenImage, -BaseCanvas.offsetX,
						-BaseCanvas.offsetY, 0);
				DrawUtil.drawImageAt(graphics, counterBkImage, slideX, slideY, 0);
				slideX += 6;
				break;
			}
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, 176, 220);
			DrawUtil.drawImageAt(graphics, counterBkImage, 0, slideY, 0);
			drawPlayerPanel(graphics, 0, 17, 7, players[winner], false);
			players[winner].paintCursor(graphics, -21, -18);
			players[winner].paintIndicator(graphics, -21, -18);
			if (players[winner].comboLevel >= 1) {
				DrawUtil.drawImageAt(graphics, leaderImage, 16, 47, 0);
			}
			HandScorer.drawScorePage(graphics, 11, 79, scrollOffset);
			break;

		case 105: 
			// The table is redrawn into the buffer only once per state change. Later frames only
			// re-blit it.
			if (BaseCanvas.stateChanged) {
				drawBoard(offscreenGraphics, false);
				drawWind(offscreenGraphics);
				board.drawWall(offscreenGraphics);
				for (int i = 0; i < 4; i++) {
					players[i].paint(offscreenGraphics);
				}
				BaseCanvas.stateChanged = false;
			}			
			DrawUtil.drawImageAt(graphics, offscreenImage, -BaseCanvas.offsetX, -BaseCanvas.offsetY, 0);
			drawStatus(graphics);
			for (int i = 1; i < 4; i++) {
				players[i].paintIndicator(graphics, -1, -1);
			}

			DrawUtil.drawImageAt(graphics, messageImage, -100,
					-100, 0);
			break;

		case 106: 
			// Runs checkFlowers for every seat, going through state 107 each time and back, until no
			// hand holds a tile in 40..47. Only then are the hands sorted and the dealer's turn
			// begun.
			int allClear = 1;
			if (checkFlowers(players[activePlayer])) {
				BaseCanvas.stateChanged = true;
				BaseCanvas.setState(107);
				return;
			}
			if (++activePlayer >= 4) {
				activePlayer = 0;
			}
			for (int j = 0; j < 4; j++) {
				if (checkFlowers(players[j])) {
					allClear = 0;
					break;
				}
			}

			if (allClear != 0) {
				for (int j = 0; j < 4; j++) {
					players[j].sortTiles(players[j].tileCount);
				}

				if (dealer == 0) {
					BaseCanvas.setState(6);
				} else {
					BaseCanvas.setState(5);
				}
				BaseCanvas.stateChanged = true;
				activePlayer = dealer;
				// With the table cleared, the dealer's opening hand is checked through
				// HandScorer.resolveTurn. A positive result sends the dealer to DECIDE with DRAW
				// recorded as the state it came from.
				if (HandScorer.resolveTurn(players[activePlayer])) {
					players[activePlayer].setState(GameState.DECIDE);
					players[activePlayer].previousState = GameState.DRAW; 
				} else {
					players[activePlayer].setState(GameState.CHOOSE); 
				}
			}
			for (int j = 1; j < 4; j++) {
				players[j].paintIndicator(graphics, -1, -1);
			}

			break;

		case 107: 
			DrawUtil.drawImageAt(graphics, offscreenImage, -BaseCanvas.offsetX, -BaseCanvas.offsetY, 0);
			if (players[activePlayer].warned ) {
				Board.drawHud(graphics);
			}
			// When the panel reports done and the flow came from 106, the seat is repainted and
			// the check moves on to the next seat in 106.
			if (Board.drawActionPanel(graphics, players[activePlayer])) {
				Board.promptState = 0;
				if (BaseCanvas.previousState == 106) { 
					players[activePlayer].paint(offscreenGraphics);
					if (++activePlayer >= 4) {
						activePlayer = 0;
					}
					BaseCanvas.setState(106);
				}
			}
			drawStatus(graphics);
			break;

		case 109: 
			graphics.setColor(0);
			graphics.fillRect(0, 0, 176, 220);
			graphics.setColor(161, 29, 40);
			DrawUtil.fillRectOffset(graphics, 0, 132, 176, 72);
			// Seat 0's panel sits on a red band at y 147, and seats 1..3 are stacked 44 pixels
			// apart from the top.
			drawPlayerPanel(graphics, 0, 147, 0, players[0], true);
			for (int i = 1; i < 4; i++) {
				drawPlayerPanel(graphics, 0, (i - 1) * 44, 0,
						players[i], true);
			}

			break;

		case 110: 
			frameCount++;
			// At frame 10 the message is stamped into the buffer. From frame 16 the table shakes 2
			// pixels up or down, switching every 2 frames. Past frame 50, or on skipNext, the
			// timer resets and Board.beginTurn runs.
			if (frameCount >= 10) {
				if (frameCount == 10) {
					DrawUtil.drawImageAt(offscreenGraphics, messageImage, 45,
							111, 0);
				} else if (frameCount > 15) {
					if (frameCount % 2 == 0) {
						shakeUp = !shakeUp;
					}
					graphics.setColor(0);
					graphics.fillRect(0, 0, 176, 220);					
					if (shakeUp) {
						DrawUtil.drawImageAt(graphics, offscreenImage, -BaseCanvas.offsetX,
								-BaseCanvas.offsetY + 2, 0);
					} else {
						DrawUtil.drawImageAt(graphics, offscreenImage, -BaseCanvas.offsetX,
								-BaseCanvas.offsetY - 2, 0);
					}
				}
				if (frameCount <= 50 && !skipNext) {
					break;
				}
				frameCount = 0;
				skipNext = false;
				Board.beginTurn(players[activePlayer]);
			}
			break;

		case 111: 
			graphics.setColor(0);
			DrawUtil.fillRectOffset(graphics, 0, 0, 176, 191);
			DrawUtil.drawImageAt(graphics, backImage, 0, 0, 0);
			DrawUtil.drawImageAt(graphics, selectPlayerBImage,
					GameConfig.ITEM_DATA[6][4],
					GameConfig.ITEM_DATA[6][5], 0);
			players[0].paintCursor(graphics,
					GameConfig.ITEM_DATA[0][8],
					GameConfig.ITEM_DATA[0][9]);
			players[0].paintIndicator(graphics,
					GameConfig.ITEM_DATA[0][8],
					GameConfig.ITEM_DATA[0][9]);
			graphics.setColor(0);			
			DrawUtil.drawOutlinedText(graphics, GameConfig.CATEGORY_NAMES[players[0].currentIndex], -100, GameConfig.ITEM_DATA[0][13], 0, false);
			// frameCounter is post-incremented, so the arrows switch between +2 and -2 every 11
			// frames.
			if (frameCounter++ >= 10) {
				if (arrowSwing == 2) {
					arrowSwing = -2;
				} else {
					arrowSwing = 2;
				}
				frameCounter = 0;
			}
			DrawUtil.drawSpriteFrame(
					graphics,
					selectPlayerAImage,
					GameConfig.ITEM_DATA[6][0] + arrowSwing,
					GameConfig.ITEM_DATA[6][1], 0, 20,
					18);
			DrawUtil.drawSpriteFrame(
					graphics,
					selectPlayerAImage,
					GameConfig.ITEM_DATA[6][2] - arrowSwing,
					GameConfig.ITEM_DATA[6][3], 1, 20,
					18);
			break;

		case 112: 
			Board.drawHud(graphics);
			if (frameCounter++ >= 10) {
				// previousState is restored after setState, so 107 still sees the state that led
				// to 112, and its check against 106 still applies.
				int savedState = BaseCanvas.previousState;
				BaseCanvas.setState(EVENT_107);
				BaseCanvas.previousState = savedState;
			}
			break;

		case 114: 
			int speed = 2;
			if (newRound) {
				drawBoard(offscreenGraphics, true);
				newRound = false;
				for (int i = 0; i < 4; i++) {
					players[i].paint(offscreenGraphics);
				}
				frameCounter = 0;
				DrawUtil.drawImageAt(graphics, offscreenImage, -BaseCanvas.offsetX, -BaseCanvas.offsetY, 0);
			}
			// Thresholds are doubled by speed, and each failed test increments frameCounter again,
			// so the counter climbs by several per frame. The banner frames appear from the left
			// in 36-pixel steps, and state 103 starts once the counter passes 100.
			if (++frameCounter >= 40 * speed) {
				DrawUtil.drawSpriteFrame(
						graphics,
						messageImage,
						GameConfig.ITEM_DATA[0][14] + 108,
						GameConfig.ITEM_DATA[0][15], 5, 36, 33);
			} else if (++frameCounter >= 30 * speed) {
				DrawUtil.drawSpriteFrame(
						graphics,
						messageImage,
						GameConfig.ITEM_DATA[0][14] + 72,
						GameConfig.ITEM_DATA[0][15], dealerChanges % 4, 36, 33);
			} else if (++frameCounter >= 20 * speed) {
				DrawUtil.drawSpriteFrame(
						graphics,
						messageImage,
						GameConfig.ITEM_DATA[0][14] + 36,
						GameConfig.ITEM_DATA[0][15], 4, 36, 33);
			} else if (++frameCounter >= 10 * speed) {
				DrawUtil.drawSpriteFrame(
						graphics,
						messageImage,
						GameConfig.ITEM_DATA[0][14] + 0,
						GameConfig.ITEM_DATA[0][15], dealerChanges / 4, 36, 33);
			}
			if (frameCounter++ > 50 * speed) {
				frameCounter = 0;
				BaseCanvas.setState(EVENT_103);
			}
			for (int i = 1; i < 4; i++) {
				players[i].paintIndicator(graphics, -1, -1);
			}
			break;

		case 115: 
			// The background and frame are drawn only on a state change. Afterward only the newly
			// added row is redrawn each frame, blinking yellow and red.
			if (BaseCanvas.stateChanged) {
				graphics.setColor(0);
				DrawUtil.fillRectOffset(graphics, 0, 0, 176, 191);
				DrawUtil.drawImageAt(graphics, backImage, 0, 0, 0);
				DrawUtil.drawImageAt(graphics, messageImage, -100, 10, 0);
				graphics.setColor(1, 27, 38);
				DrawUtil.fillRectOffset(graphics, 15, 38, 145, 142);
			}
			// Row i sits charWidth + 5 pixels below row i - 1, starting at y 58, centered on x 88.
			for (int i = 0; i < ScoreStore.scores.length; i++) {
				if (scoreStore.newIndex == i) {
					if (++frameCount % 6 == 0) {
						blinkOn = !blinkOn;
						frameCount = 0;
					}
					if (blinkOn) {
						graphics.setColor(255, 255, 0);
					} else {
						graphics.setColor(255, 0, 0);
					}
				} else {
					graphics.setColor(255, 255, 255);
				}
				if (BaseCanvas.stateChanged || scoreStore.newIndex == i) {
					DrawUtil.drawTextAt(
							graphics,
							(new StringBuffer())
									.append("NO.")
									.append(String.valueOf(i + 1))
									.append(" ")
									.append(
											GameConfig.CATEGORY_NAMES[ScoreStore.scores[i][0]])
									.append(" ")
									.append(
											String.valueOf(ScoreStore.scores[i][1]))
									.toString(), 88, 58 + i
									* (BaseCanvas.charWidth + 5), 17);
				}
			}

			BaseCanvas.stateChanged = false;
			break;

		case 116: 
			DrawUtil.drawImageAt(graphics, backImage, 0, 0, 0);
			players[0].paintCursor(graphics, 42, 29);
			DrawUtil.drawImageAt(graphics, messageImage, -100, 119, 0);
			DrawUtil.drawOutlinedText(graphics, " 啊~輸光光了!", 105, 88, 0, false);
			if (++frameCounter % 6 == 0) {
				blinkOn = !blinkOn;
			}
			if (blinkOn) {
				DrawUtil.drawImageAt(graphics, pressAnyKeyImage, 80, 174, 0);
			}
			break;

		case 117: 
			graphics.setColor(0);
			graphics.fillRect(0, 0, 176, 220);
			DrawUtil.drawImageAt(graphics, backImage, 0, 0, 0);
			players[0].paintCursor(graphics, 4, 51);
			DrawUtil.drawImageAt(graphics, messageImage, 7, 11, 0);
			players[0].paintScore(graphics, 69, 86);
			if (roundWon) {
				DrawUtil.drawOutlinedText(graphics, rankMessages[2], 69, 106,
						0, false);
				DrawUtil.drawOutlinedText(graphics, rankMessages[3], 69, 106
						+ BaseCanvas.charWidth + 3, 0, false);
			} else {
				DrawUtil.drawOutlinedText(graphics, rankMessages[0], 69, 106,
						0, false);
				DrawUtil.drawOutlinedText(graphics, rankMessages[1], 69, 106
						+ BaseCanvas.charWidth + 3, 0, false);
			}
			if (++frameCounter % 6 == 0) {
				blinkOn = !blinkOn;
			}
			if (blinkOn) {
				DrawUtil.drawImageAt(graphics, pressAnyKeyImage, 80, 174, 0);
			}
			break;

		case 118: 
			// Redraws the whole table once and then hands control to seat 0's view in state 6.
			drawBoard(offscreenGraphics, false);
			drawWind(offscreenGraphics);
			board.drawWall(offscreenGraphics);
			for (int i = 0; i < 4; i++) {
				players[i].paint(offscreenGraphics);
			}

			DrawUtil.drawImageAt(graphics, offscreenImage, -BaseCanvas.offsetX, -BaseCanvas.offsetY, 0);
			drawStatus(graphics);
			BaseCanvas.setState(6); 
			break;
		}
	}

}
