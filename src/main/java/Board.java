import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.ui.BaseCanvas;
import game.ui.DrawUtil;
import game.ui.GameConfig;

/**
 * The wall and the table: the 144 tiles of a round, the discards, where each seat's tiles lie on
 * the 176x220 screen, and the claims (chi, pong, kong, ready, win, flower) that state 107 carries
 * out. Seat 0 sits at the bottom, 1 on the right, 2 at the top and 3 on the left.
 */
public class Board {
	/**
	 * Per seat: [0] the sheet of its melds (0: 45_mj_block02, 1: mj_block03), [1],[2] flower
	 * origin, [3],[4] flower step, [5],[6] meld origin, [7],[8] meld step, [9],[10] how far the
	 * fourth tile of a kong is lifted, [11],[12] unused, [13],[14] ready mark, [15] which
	 * listenerImages.
	 */
	public static final int[][] BOARD_DATA = {
			{ 0, 170, 162, -6, 0, 4, 173, 8, 0, 0, -2, 0, 0, 160, 140, 0 },
			{ 1, 132, 66, 5, 0, 156, 76, 0, 5, -2, 0, 0, 0, 160, 50, 1 },
			{ 1, 46, 66, 5, 0, 46, 86, 6, 0, 0, -2, 0, 0, 100, 50, 2 },
			{ 1, 2, 66, 5, 0, 12, 76, 0, 5, 2, 0, 0, 0, 28, 50, 1 } };
	/**
	 * Per seat: [0],[1] the step from one hand tile to the next, [2],[3] the hand origin, [4],[5]
	 * how far each meld entry moves it (seat 0's melds stand in its row, left of the hand).
	 */
	public static final int[][] HAND_DATA = { { 9, 0, 8, 173, 8, 0 }, { 0, 4, 166, 78, 0, 0 },
			{ 5, 0, 46, 76, 0, 0 }, { 0, 4, 2, 78, 0, 0 } };
	/**
	 * Per seat, where its discards lie in front of it: [0],[1] the first, [2],[3] the step to the
	 * next, [4],[5] the step to the next row, [6] how many a row holds.
	 */
	public static final int[][] DISCARD_DATA = { { 40, 143, 6, 0, 0, -9, 16 },
			{ 148, 98, 0, 9, -6, 0, 6 }, { 40, 100, 6, 0, 0, 9, 16 }, { 22, 98, 0, 9, 6, 0, 6 } };
	/**
	 * Per sheet (0: 45_mj_block02, 1: mj_block03): [0] frame count, [1] the frame of a hidden tile,
	 * [5],[6] frame width and height.
	 */
	public static final int[][] tileLayout = { { 48, 9, 0, 0, 0, 8, 11 },
			{ 48, 9, 0, 0, 0, 6, 8 } };

	/** Tiles 0..wallTop-1 are still in the wall; the next draw takes tileIds[wallTop - 1]. */
	public static int[] tileIds = new int[144];
	public static int wallTop;
	/** The tiles left to draw. The last 16 of the wall stay, so the round ends at 0. */
	public static int wallRemaining;
	public static int[] tileHistory = new int[144];
	/** Who discarded each tile of tileHistory. */
	static int[] tileOwner = new int[144];
	public static int stackSize;
	public static int promptState;
	public int dealIndex;

	/**
	 * A fresh shuffled wall: four each of 0-8, 10-18, 20-28 and 30-36, one each of the flowers
	 * 40-47.
	 */
	public void resetWall() {
		int[] tiles = new int[144];
		int n = 0;
		for (int tile = 0; tile < 37; tile++) {
			for (int k = 0; tile % 10 != 9 && k < 4; k++) {
				tiles[n++] = tile;
			}
		}
		for (int tile = 40; tile < 48; tile++) {
			tiles[n++] = tile;
		}
		DrawUtil.shuffleCopy(tileIds, tiles);
		wallTop = 144;
		wallRemaining = 144 - 16;
		stackSize = 0;
		dealIndex = 0;
	}

	/**
	 * Takes tileIds[k] from the wall, or the next tile when k is -1. The tile from the end of the
	 * wall fills the gap, so every tile is taken once.
	 */
	public static int takeTileFromWall(int k) {
		if (k == -1) {
			k = wallTop - 1;
		}
		int tile = tileIds[k];
		tileIds[k] = tileIds[--wallTop];
		wallRemaining--;
		return tile;
	}

	public boolean isRoundOver() {
		return wallRemaining <= 0;
	}

	/**
	 * Deals the seat a hand built from random runs, pairs and triplets, filled to 16 from the wall.
	 */
	public static void dealSeat(GameState gs) {
		new HandScorer().dealHand(gs);
		gs.tileCount = 16;
	}

	/**
	 * The discard goes on top of the pile, where updateActivePlayer reads it as the tile under
	 * claim. It counts as the active seat's discard.
	 */
	public static void placeTile(int tile) {
		tileOwner[stackSize] = GameCanvas.activePlayer;
		tileHistory[stackSize++] = tile;
		GameCanvas.players[GameCanvas.activePlayer].discardCount++;
	}

	static void drawTile(Graphics g, int sheet, int tile, int x, int y) {
		Image image = (sheet == 0) ? GameCanvas.blockImage : GameCanvas.blockImage3;
		DrawUtil.drawSpriteFrame(g, image, x, y, tile, tileLayout[sheet][5],
				tileLayout[sheet][6]);
	}

	/**
	 * Where discard i lies: in front of the seat that discarded it, after that seat's earlier
	 * discards.
	 */
	static int[] discardSpot(int i) {
		int[] at = DISCARD_DATA[tileOwner[i]];
		int k = 0;
		for (int j = 0; j < i; j++) {
			if (tileOwner[j] == tileOwner[i]) {
				k++;
			}
		}
		return new int[] { at[0] + (k % at[6]) * at[2] + (k / at[6]) * at[4],
				at[1] + (k % at[6]) * at[3] + (k / at[6]) * at[5] };
	}

	/**
	 * What is left of the wall, one back for every eight tiles, across the middle, and the newest
	 * discard, the one that can be claimed, in a box.
	 */
	public void drawWall(Graphics g) {
		for (int i = 0; i < (wallRemaining + 7) / 8; i++) {
			DrawUtil.drawImageAt(g, GameCanvas.backMjImages[2], 40 + i * 6, 121, 0);
		}
		if (stackSize > 0) {
			int[] spot = discardSpot(stackSize - 1);
			DrawUtil.drawImageAt(g, GameCanvas.boxImage, spot[0] - 1, spot[1] - 1, 0);
		}
	}

	/**
	 * A seat's hand (faces once revealed, else backs), its melds, its flowers and its discards.
	 * Melds are read as drawPlayerPanel reads them: a -2 or -3 entry is a kong of the next entry's
	 * tile, its fourth tile lifted, and a -3 kong stays hidden until the hand is revealed.
	 */
	public static void drawBoardState(Graphics g, GameState gs) {
		int[] seat = BOARD_DATA[gs.player];
		int[] hand = HAND_DATA[gs.player];
		for (int k = 0; k < gs.tileCount; k++) {
			int x = hand[2] + gs.meldTileCount * hand[4] + k * hand[0];
			int y = hand[3] + gs.meldTileCount * hand[5] + k * hand[1];
			if (gs.revealed) {
				drawTile(g, seat[0], gs.tiles[k], x, y);
			} else {
				DrawUtil.drawImageAt(g, GameCanvas.backMjImages[gs.player], x, y, 0);
			}
		}
		for (int n = 0; n < gs.meldTileCount; n++) {
			int x = seat[5] + n * seat[7];
			int y = seat[6] + n * seat[8];
			int tile = gs.meldTiles[n];
			if (tile == -2 || tile == -3) {
				tile = gs.meldTiles[n + 1];
				if (gs.meldTiles[n] == -3) {
					if (!gs.revealed) {
						tile = tileLayout[seat[0]][1];
					}
					drawTile(g, seat[0], tile, x - seat[7], y - seat[8]);
					drawTile(g, seat[0], tile, x + seat[7], y + seat[8]);
					n++;
				}
				drawTile(g, seat[0], tile, x, y);
				drawTile(g, seat[0], tile, x + seat[9], y + seat[10]);
			} else {
				drawTile(g, seat[0], tile, x, y);
			}
		}
		for (int n = 0; n < gs.flowerCount; n++) {
			drawTile(g, 1, gs.flowers[n], seat[1] + n * seat[3], seat[2] + n * seat[4]);
		}
		for (int i = 0; i < stackSize; i++) {
			if (tileOwner[i] == gs.player) {
				int[] spot = discardSpot(i);
				drawTile(g, 1, tileHistory[i], spot[0], spot[1]);
			}
		}
	}

	/**
	 * The pointer under seat 0's selected tile while it chooses a discard.
	 */
	public static void drawCursorPanel(Graphics g, GameState gs) {
		if (gs.player == 0 && gs.state == GameState.CHOOSE) {
			DrawUtil.drawImageAt(g, GameCanvas.pointerImage, HAND_DATA[0][2] + gs.meldTileCount
					* HAND_DATA[0][4] + gs.lastIndex * HAND_DATA[0][0], HAND_DATA[0][3] + 12, 0);
		}
	}

	/**
	 * Seat 0's options while it decides (state 5): each option its stateFlags allow, then pass
	 * (6), with the one under pendingFlag boxed. For chi the candidates stand above, numbered for
	 * keys 1-3, the one under actionCount boxed.
	 */
	public static void drawScoreboard(Graphics g, int x, int y, GameState gs) {
		int k = 1;
		for (int i = 0; i < 6; i++) {
			if (gs.stateFlags[i]) {
				k++;
			}
		}
		// Five options from x 80 would run off the screen, so the row moves left to fit.
		int left = Math.min(x, 176 - k * 24);
		k = 0;
		for (int i = 0; i <= 6; i++) {
			if (i == 6 || gs.stateFlags[i]) {
				if (i == gs.pendingFlag) {
					DrawUtil.drawImageAt(g, GameCanvas.selectBoxImage, left + k * 24 - 1, y - 1, 0);
				}
				DrawUtil.drawSpriteFrame(g, GameCanvas.eatWordImage, left + k * 24, y, i,
						22, 14);
				k++;
			}
		}
		if (gs.pendingFlag == 0) {
			DrawUtil.drawImageAt(g, GameCanvas.eatSelectWordImage, x - 44, y - 12, 0);
			for (int c = 0; c < gs.candidateCount; c++) {
				int cx = x + c * 30;
				if (c == gs.actionCount) {
					DrawUtil.drawImageAt(g, GameCanvas.eatSelectBoxImage, cx - 1, y - 13, 0);
				}
				DrawUtil.drawImageAt(g, GameCanvas.eatImages[c], cx, y - 12, 0);
				for (int t = 0; t < 3; t++) {
					drawTile(g, 1, gs.candidateTiles[c][t], cx + 8 + t * 6, y - 12);
				}
			}
		}
	}

	/**
	 * The claim that the active seat announces, beside that seat.
	 */
	public static void drawHud(Graphics g) {
		GameState gs = GameCanvas.players[GameCanvas.activePlayer];
		if (gs.pendingFlag >= 0 && gs.pendingFlag <= 6) {
			DrawUtil.drawSpriteFrame(g, GameCanvas.eatWordImage,
					GameConfig.ITEM_DATA[4][gs.player * 2],
					GameConfig.ITEM_DATA[4][gs.player * 2 + 1], gs.pendingFlag, 22, 14);
		}
	}

	/**
	 * The debug overlay's row: a seat's hand face up and its score.
	 */
	public static void drawPlayerRow(Graphics g, int x, int y, GameState gs) {
		for (int k = 0; k < gs.tileCount; k++) {
			drawTile(g, 1, gs.tiles[k], x + k * 6, y);
		}
		DrawUtil.drawOutlinedText(g, String.valueOf(gs.score), x, y + 10, 0, false);
	}

	static void pushMeld(GameState gs, int a, int b, int c) {
		gs.pushMeldTile(a);
		gs.pushMeldTile(b);
		gs.pushMeldTile(c);
	}

	/**
	 * Carries out gs.pendingFlag once the claim has been shown for a few frames, and returns true
	 * when done. A claimed discard leaves the pile. After a chi or pong the seat discards, after a
	 * kong or a flower it draws; a win goes to the win message (state 110).
	 */
	public static boolean drawActionPanel(Graphics g, GameState gs) {
		drawHud(g);
		if (++promptState < 6) {
			return false;
		}
		int tile = GameCanvas.targetTile;
		int next = GameState.CHOOSE;
		switch (gs.pendingFlag) {
		case 0:
			int[] chi = gs.candidateTiles[gs.actionCount];
			for (int i = 0; i < 3; i++) {
				if (gs.candidates[gs.actionCount][i] != -1) {
					gs.removeTiles(new int[] { chi[i] });
				}
			}
			pushMeld(gs, chi[0], chi[1], chi[2]);
			gs.chiCount++;
			stackSize--;
			GameCanvas.playMusic(2, 1);
			break;
		case 1:
			gs.removeTiles(new int[] { tile, tile });
			pushMeld(gs, tile, tile, tile);
			gs.pongCount++;
			stackSize--;
			GameCanvas.playMusic(2, 1);
			break;
		case 2:
			if (gs.locked) {
				tile = gs.tiles[gs.tileCount - 1];
				gs.removeTiles(new int[] { tile });
				gs.meldTiles[gs.charCount + 1] = -2;
				gs.pongCount--;
			} else if (gs.meldTable[gs.actionCount][0] == -1) {
				gs.removeTiles(new int[] { tile, tile, tile });
				pushMeld(gs, tile, -2, tile);
				stackSize--;
			} else {
				tile = gs.tiles[gs.meldTable[gs.actionCount][0]];
				gs.removeTiles(new int[] { tile, tile, tile, tile });
				pushMeld(gs, tile, -3, tile);
				gs.concealedKongCount++;
			}
			gs.kongCount++;
			gs.discardPending = true;
			next = GameState.DRAW;
			GameCanvas.playMusic(2, 1);
			break;
		case 3:
			gs.ready = true;
			GameCanvas.playMusic(4, -1);
			GameCanvas.suppressSwitch = true;
			break;
		case 4:
			stackSize--;
			gs.addTile(tile);
			gs.selfDrawn = false;
			GameCanvas.payer = GameCanvas.lastActiveIndex;
			win(gs);
			return true;
		case 5:
			gs.selfDrawn = true;
			GameCanvas.payer = -1;
			win(gs);
			return true;
		case 9:
			for (int i = 0; i < gs.tileCount; i++) {
				if (gs.tiles[i] >= 40) {
					gs.addFlower(gs.tiles[i]);
					gs.removeTileAt(i, true);
					break;
				}
			}
			// Flowers found at the deal (state 106) are replaced here, and GameCanvas moves on to
			// the next seat. In play the seat draws again.
			if (BaseCanvas.previousState == 106) {
				gs.addTile(takeTileFromWall(-1));
				return true;
			}
			next = GameState.DRAW;
			break;
		}
		gs.resetRound();
		gs.setState(next);
		BaseCanvas.stateChanged = true;
		BaseCanvas.setState(gs.player == 0 ? 118 : 5);
		return true;
	}

	static void win(GameState gs) {
		GameCanvas.winner = gs.player;
		GameCanvas.suppressSwitch = false;
		GameCanvas.playMusic(5, 1);
		GameCanvas.loadMessage(1);
		BaseCanvas.setState(110);
	}

	/**
	 * After the win message: the winner's hand is scored and shown, and the tally (state 104)
	 * opens, where HandScorer.drawScorePage settles the payments.
	 */
	public static void beginTurn(GameState gs) {
		GameCanvas.winner = gs.player;
		gs.revealed = true;
		HandScorer.scoreHand(gs);
		GameCanvas.scrollOffset = 0;
		BaseCanvas.setState(104);
	}
}
