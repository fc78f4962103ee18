/*
 * Checks what is painted by sampling screen pixels after frames run: hands, melds, flowers, the
 * wall, the discards, the discard pointer, seat 0's claim options, an AI's announcement and the
 * debug overlay. A last test checks the layout tables alone against the table area. Each pixel is
 * compared with the colour Phone.colour gives for the image that should cover it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import game.ui.BaseCanvas;
import game.ui.GameConfig;

/** What a player sees of the table, read off the screen that the canvas paints. */
public class DrawTest {
	@Test
	public void theTableShowsHandsMeldsFlowersTheWallAndTheDiscards() throws Exception {
		Phone.dealt();
		Phone.quietTable();
		GameState right = GameCanvas.players[1];
		// Seat 1 gets an open kong of 5 (three entries for four tiles, hence four fewer in hand)
		// and the flower 41.
		right.pushMeldTile(5);
		right.pushMeldTile(-2);
		right.pushMeldTile(5);
		right.tileCount -= 4;
		right.addFlower(41);
		Phone.discarded(3, 35);
		Phone.frames(1);
		// Seat 1 discards last, so its discard is the boxed one.
		Phone.discarded(1, 36);
		Phone.frames(2);
		assertEquals(5, BaseCanvas.state);
		// Only seat 0's hand is drawn face up from blockImage; the other seats show their backs
		// until revealed.
		assertEquals(Phone.colour(GameCanvas.blockImage),
				Phone.pixel(Board.HAND_DATA[0][2] + 1, Board.HAND_DATA[0][3] + 1));
		for (int seat = 1; seat < 4; seat++) {
			assertEquals(Phone.colour(GameCanvas.backMjImages[seat]),
					Phone.pixel(Board.HAND_DATA[seat][2] + 1, Board.HAND_DATA[seat][3] + 1));
		}
		int[] seat = Board.BOARD_DATA[1];
		int small = Phone.colour(GameCanvas.blockImage3);
		for (int n = 0; n < 3; n++) {
			assertEquals(small, Phone.pixel(seat[5] + 1, seat[6] + n * seat[8] + 1));
		}
		// The kong's fourth tile lies on entry 1 moved by seat[9] (-2 for seat 1): x 156 - 2 =
		// 154, y 76 + 5 + 1 = 82.
		assertEquals(small, Phone.pixel(seat[5] + seat[9], seat[6] + seat[8] + 1));
		assertEquals(small, Phone.pixel(seat[1] + 1, seat[2] + 1));
		// drawWall puts the first back at (40, 121).
		assertEquals(Phone.colour(GameCanvas.backMjImages[2]), Phone.pixel(41, 122));
		// Each discard lies in front of its seat; the newest is boxed.
		assertEquals(small, Phone.pixel(Board.DISCARD_DATA[3][0] + 1, Board.DISCARD_DATA[3][1] + 1));
		// The box is drawn one pixel up and left of the newest discard's spot.
		assertEquals(Phone.colour(GameCanvas.boxImage),
				Phone.pixel(Board.DISCARD_DATA[1][0] - 1, Board.DISCARD_DATA[1][1] - 1));
	}

	@Test
	public void thePointerFollowsFourAndSixRoundTheHand() throws Exception {
		Phone.dealt();
		Phone.quietTable();
		final GameState me = GameCanvas.players[0];
		ClaimTest.draws(0, 36);
		assertTrue(Phone.until(new Phone.Check() {
			public boolean holds() {
				return me.state == GameState.CHOOSE;
			}
		}, 100));
		int first = me.lastIndex;
		// The pointer starts on the last tile: 6 wraps it to 0, then the first 4 wraps back to the
		// last tile and the second goes one further left.
		Phone.press('6');
		assertEquals(0, me.lastIndex);
		Phone.press('4');
		Phone.press('4');
		assertEquals(first - 1, me.lastIndex);
		assertEquals(Phone.colour(GameCanvas.pointerImage),
				Phone.pixel(Board.HAND_DATA[0][2] + me.lastIndex * 9 + 1, Board.HAND_DATA[0][3] + 13));

		// With a meld, the hand and its pointer move right to make room for it.
		me.pushMeldTile(31);
		me.pushMeldTile(31);
		me.pushMeldTile(31);
		Phone.frames(1);
		assertEquals(Phone.colour(GameCanvas.pointerImage), Phone.pixel(Board.HAND_DATA[0][2] + 3
				* Board.HAND_DATA[0][4] + me.lastIndex * 9 + 1, Board.HAND_DATA[0][3] + 13));
		assertEquals(Phone.colour(GameCanvas.blockImage), Phone.pixel(Board.BOARD_DATA[0][5] + 1,
				Board.HAND_DATA[0][3] + 1));
	}

	@Test
	public void seatZeroSeesItsClaimOptionsAndTheChiChoices() throws Exception {
		Phone.dealt();
		Phone.quietTable();
		GameState me = GameCanvas.players[0];
		Phone.hand(me, new int[] { 2, 2, 3, 4, 11, 12, 13, 21, 22, 23, 31, 31, 32, 33, 34, 35 });
		Phone.discarded(3, 2);
		Phone.frames(1);
		assertEquals(6, BaseCanvas.state);
		assertEquals(5, me.state);
		assertEquals(1, me.pendingFlag);
		// chi, pong and pass fit from x 80; pong is boxed.
		Phone.frames(1);
		assertEquals(Phone.colour(GameCanvas.selectBoxImage), Phone.pixel(80 + 24 - 1, 150));
		assertEquals(Phone.colour(GameCanvas.eatWordImage), Phone.pixel(80 + 24 + 2, 152));
		Phone.press('6');
		assertEquals(6, me.pendingFlag);
		// 6 first selects pass, then wraps round to chi (0), which shows the chi candidates with
		// the first one boxed.
		Phone.press('6');
		assertEquals(0, me.pendingFlag);
		Phone.frames(1);
		assertEquals(Phone.colour(GameCanvas.eatSelectBoxImage), Phone.pixel(79, 137));
		assertEquals(Phone.colour(GameCanvas.eatImages[0]), Phone.pixel(81, 139));
	}

	@Test
	public void anAiClaimIsAnnouncedBesideItsSeat() throws Exception {
		Phone.dealt();
		Phone.quietTable();
		Phone.hand(GameCanvas.players[2], new int[] { 5, 5, 7, 8, 11, 12, 13, 21, 22, 23, 31,
				31, 32, 33, 34, 35 });
		Phone.discarded(0, 5);
		assertTrue(Phone.untilState(112, 50));
		Phone.frames(1);
		assertEquals(Phone.colour(GameCanvas.eatWordImage),
				Phone.pixel(GameConfig.ITEM_DATA[4][4] + 1, GameConfig.ITEM_DATA[4][5] + 1));
	}

	@Test
	public void theDebugOverlayListsTheOtherHands() throws Exception {
		Phone.dealt();
		MJ16_II.game.debugPaint = true;
		Phone.frames(1);
		// The overlay draws rows of small tiles from blockImage3, starting at the top left.
		assertEquals(Phone.colour(GameCanvas.blockImage3), Phone.pixel(1, 1));
		MJ16_II.game.debugPaint = false;
	}

	@Test
	public void everySeatsTilesStayOnTheTable() {
		// Frame sizes of the two tile sheets, as in tileLayout[..][5] and [6].
		int[][] size = { { 8, 11 }, { 6, 8 } };
		for (int seat = 0; seat < 4; seat++) {
			int[] b = Board.BOARD_DATA[seat];
			int[] h = Board.HAND_DATA[seat];
			// Each hand tile's width and height: 8 x 11 for seat 0, 6 x 8 for seat 2 and 8 x 6 for
			// the side seats.
			int w = seat == 0 ? 8 : (seat == 2 ? 6 : 8);
			int t = seat == 0 ? 11 : (seat == 2 ? 8 : 6);
			onTable(h[2], h[3], h[2] + 16 * h[0] + w, h[3] + 16 * h[1] + t);
			// Seat 0's hand moved right by 15 meld entries, with its last two tiles.
			onTable(h[2], h[3], h[2] + 15 * h[4] + 2 * h[0] + w, h[3] + 15 * h[5] + 2 * h[1] + t);
			int[] m = size[b[0]];
			onTable(b[5] - 2, b[6] - 2, b[5] + 14 * b[7] + m[0] + 2, b[6] + 14 * b[8] + m[1]);
			onTable(b[1] + 7 * b[3], b[2] + 7 * b[4], b[1] + 6, b[2] + 7 * b[4] + 8);
			onTable(b[13], b[14], b[13] + 14, b[14] + 14);
			int[] d = Board.DISCARD_DATA[seat];
			// The last of 32 discards (two rows of 16) or of 18 (three rows of 6).
			int last = d[6] == 16 ? 31 : 17;
			int x = d[0] + (last % d[6]) * d[2] + (last / d[6]) * d[4];
			int y = d[1] + (last % d[6]) * d[3] + (last / d[6]) * d[5];
			onTable(Math.min(d[0], x) - 1, Math.min(d[1], y) - 1, Math.max(d[0], x) + 7,
					Math.max(d[1], y) + 9);
		}
	}

	/**
	 * The table area runs from (0, 0) to (176, 191); a failure reports the corner that lies
	 * outside it.
	 */
	static void onTable(int left, int top, int right, int bottom) {
		assertTrue(left + "," + top, left >= 0 && top >= 0);
		assertTrue(right + "," + bottom, right <= 176 && bottom <= 191);
	}
}
