/*
 * Tests how seats claim discards and act on their own draws, seen from outside: each test deals
 * and quiets the table, sets hands and the next wall tiles, drives a discard or draw through the
 * shared static state of GameCanvas, Board and BaseCanvas, then waits for frames until the result
 * appears. Tests share that static state, so each one starts again from Phone.dealt and
 * Phone.quietTable before changing hands.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import game.ui.BaseCanvas;

/** Chi, pong, kong, ready and flowers as the canvas carries them out (state 107). */
public class ClaimTest {
	/**
	 * Five runs of three (0-2, 10-12, 20-22, 3-5, 13-15) and a lone 30, so only a second 30
	 * completes the hand.
	 */
	static final int[] WAITS_ON_30 = { 0, 1, 2, 10, 11, 12, 20, 21, 22, 3, 4, 5, 13, 14, 15, 30 };

	/**
	 * Copies just the filled meld entries, so assertArrayEquals compares exact lengths; kong
	 * markers -2 and -3 count as entries.
	 */
	static int[] melds(GameState seat) {
		int[] melds = new int[seat.meldTileCount];
		System.arraycopy(seat.meldTiles, 0, melds, 0, seat.meldTileCount);
		return melds;
	}

	/** Until the seat, holding this many meld entries, has discarded and the turn moved on. */
	static boolean untilDiscarded(final GameState seat, final int melds) {
		// A kong stands as three entries for four tiles, so the sum still comes to 16 after its
		// replacement draw and discard: for example 16 - 3 for the kong, + 1 drawn, - 1 discarded
		// leaves 13 in hand, and 13 + 3 = 16.
		return Phone.until(new Phone.Check() {
			public boolean holds() {
				return seat.meldTileCount == melds && seat.tileCount + melds == 16
						&& GameCanvas.activePlayer != seat.player;
			}
		}, 400);
	}

	/** The seat's next draw from the wall is this tile, and its turn begins. */
	static void draws(int seat, int tile) {
		// takeTileFromWall(-1) takes tileIds[wallTop - 1], so this fixes the tile drawn next.
		Board.tileIds[Board.wallTop - 1] = tile;
		GameCanvas.activePlayer = seat;
		GameCanvas.players[seat].setState(GameState.TURN);
		// Canvas state 6 is seat 0's turn and 5 the other seats', matching what drawActionPanel
		// hands back to.
		BaseCanvas.setState(seat == 0 ? 6 : 5);
	}

	@Test
	public void anAiPongsAnnouncesItAndThenDiscards() throws Exception {
		Phone.dealt();
		Phone.quietTable();
		GameState seat = GameCanvas.players[2];
		Phone.hand(seat, new int[] { 5, 5, 7, 11, 12, 13, 21, 22, 23, 31, 31, 32, 33, 34, 35, 36 });
		int pile = Board.stackSize;
		// The pile grows by one for seat 0's discard, shrinks by one when seat 2 claims it and
		// grows again with seat 2's own discard, hence pile + 1 below.
		Phone.discarded(0, 5);
		assertTrue(Phone.untilState(112, 50));
		assertTrue(untilDiscarded(seat, 3));
		assertArrayEquals(new int[] { 5, 5, 5 }, melds(seat));
		assertEquals(1, seat.pongCount);
		assertEquals(pile + 1, Board.stackSize);
	}

	@Test
	public void theNextSeatChisTheCandidateItChose() throws Exception {
		Phone.dealt();
		Phone.quietTable();
		GameState seat = GameCanvas.players[1];
		// Tiles 3, 4, 6 and 7 offer three chi candidates for a 5; the meld shows that 3-4-5 was
		// the one taken.
		Phone.hand(seat, new int[] { 3, 4, 6, 7, 11, 12, 13, 21, 22, 23, 31, 31, 32, 33, 34, 35 });
		Phone.discarded(0, 5);
		assertTrue(untilDiscarded(seat, 3));
		assertArrayEquals(new int[] { 3, 4, 5 }, melds(seat));
		assertEquals(1, seat.chiCount);
	}

	@Test
	public void kongsFromADiscardFromTheHandAndOnAPongDrawAgain() throws Exception {
		Phone.dealt();
		Phone.quietTable();
		GameState seat = GameCanvas.players[3];
		Phone.hand(seat, new int[] { 5, 5, 5, 7, 11, 12, 13, 21, 22, 23, 31, 31, 31, 33, 34, 35 });
		Phone.discarded(2, 5);
		// A kong sends the seat back to draw, so the replacement tile is fixed here.
		Board.tileIds[Board.wallTop - 1] = 36;
		assertTrue(untilDiscarded(seat, 3));
		assertArrayEquals(new int[] { 5, -2, 5 }, melds(seat));
		assertEquals(1, seat.kongCount);
		assertEquals(13, seat.tileCount);

		Phone.hand(seat, new int[] { 7, 11, 12, 13, 21, 22, 23, 31, 31, 31, 33, 34, 35 });
		// The drawn 31 makes four in hand, which become the hidden kong 31, -3, 31.
		draws(3, 31);
		// The drawn 31 has left the wall, so the replacement after the kong now sits one place
		// further down.
		Board.tileIds[Board.wallTop - 2] = 36;
		assertTrue(untilDiscarded(seat, 6));
		assertArrayEquals(new int[] { 5, -2, 5, 31, -3, 31 }, melds(seat));
		assertEquals(2, seat.kongCount);
		assertEquals(1, seat.concealedKongCount);

		// Rewrites the hidden kong's entries into a pong of 33 so that drawing the fourth 33 turns
		// the pong into a kong in place: its middle entry becomes -2 and the entry count stays at
		// 6.
		seat.meldTiles[3] = 33;
		seat.meldTiles[4] = 33;
		seat.meldTiles[5] = 33;
		seat.pongCount = 1;
		Phone.hand(seat, new int[] { 7, 11, 12, 13, 21, 22, 23, 34, 35, 36 });
		draws(3, 33);
		assertTrue(Phone.until(new Phone.Check() {
			public boolean holds() {
				return GameCanvas.players[3].meldTiles[4] == -2;
			}
		}, 100));
		assertEquals(0, seat.pongCount);
		assertEquals(3, seat.kongCount);
		assertEquals(6, seat.meldTileCount);
	}

	@Test
	public void aSeatThatWaitsAfterItsDrawDeclaresReadyAndDiscardsTheDrawnTile() throws Exception {
		Phone.dealt();
		Phone.quietTable();
		GameState seat = GameCanvas.players[1];
		Phone.hand(seat, WAITS_ON_30);
		// The 36 does not help a hand waiting on 30, so the seat declares ready and throws that
		// same tile.
		draws(1, 36);
		assertTrue(untilDiscarded(seat, 0));
		assertTrue(seat.ready);
		assertTrue(GameCanvas.suppressSwitch);
		assertEquals(36, Board.tileHistory[Board.stackSize - 1]);
		int[] waits = WAITS_ON_30.clone();
		// The hand is compared in ascending order, which the seat is expected to keep.
		java.util.Arrays.sort(waits);
		assertArrayEquals(waits, java.util.Arrays.copyOf(seat.tiles, 16));
	}

	@Test
	public void flowersGoBesideTheSeatWithAReplacementTile() throws Exception {
		Phone.dealt();
		int flowers = 0;
		// After the deal no hand holds a flower (tiles 40 and up), and the dealer alone holds 17.
		for (int i = 0; i < 4; i++) {
			GameState seat = GameCanvas.players[i];
			flowers += seat.flowerCount;
			assertEquals(seat.player == GameCanvas.dealer ? 17 : 16, seat.tileCount);
			for (int k = 0; k < seat.tileCount; k++) {
				assertTrue(seat.tiles[k] < 40);
			}
		}
		for (int k = 0; k < Board.wallTop; k++) {
			flowers += Board.tileIds[k] >= 40 ? 1 : 0;
		}
		// resetWall puts in one each of 40-47, so flowers already set beside the seats and those
		// still in the wall must add up to 8.
		assertEquals(8, flowers);

		Phone.quietTable();
		final GameState seat = GameCanvas.players[2];
		int had = seat.flowerCount;
		// The drawn 47 is a flower, so the seat sets it aside and draws again; that replacement is
		// fixed one place down the wall.
		draws(2, 47);
		Board.tileIds[Board.wallTop - 2] = 36;
		assertTrue(Phone.until(new Phone.Check() {
			public boolean holds() {
				return seat.state == GameState.CHOOSE || seat.state == GameState.DISCARD;
			}
		}, 200));
		assertEquals(had + 1, seat.flowerCount);
		assertEquals(47, seat.flowers[had]);
		// 16 in hand + 1 replacement for the flower = 17 before the discard.
		assertEquals(17, seat.tileCount);
	}

	@Test
	public void seatZeroTakesAPongWithFiveOrPassesWithOptionSix() throws Exception {
		Phone.dealt();
		Phone.quietTable();
		GameState me = GameCanvas.players[0];
		int[] hand = { 2, 2, 7, 11, 12, 13, 21, 22, 23, 31, 31, 32, 33, 34, 35, 36 };
		Phone.hand(me, hand);
		Phone.discarded(3, 2);
		Phone.frames(1);
		// With two 2s in hand, pong (1) is selected at first; key 5 confirms it.
		assertEquals(1, me.pendingFlag);
		Phone.press('5');
		assertTrue(Phone.untilState(6, 20));
		assertEquals(GameState.CHOOSE, me.state);
		assertArrayEquals(new int[] { 2, 2, 2 }, melds(me));

		// Clears the pong so the same discard can be offered again.
		me.meldTileCount = 0;
		Phone.hand(me, hand);
		Phone.discarded(3, 2);
		Phone.frames(1);
		// Key 6 moves the selection to pass (6), and confirming pass sends the seat to draw with
		// no meld.
		Phone.press('6');
		assertEquals(6, me.pendingFlag);
		Phone.press('5');
		assertEquals(GameState.DRAW, me.state);
		assertEquals(0, me.meldTileCount);
		assertFalse(me.ready);
	}
}
