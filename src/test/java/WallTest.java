/*
 * Checks Board's static wall. resetWall fills and shuffles the full set, takeTileFromWall removes
 * one tile, and dealSeat moves sixteen tiles to a seat. The wall lives in static fields, so each
 * test calls resetWall on a new Board before it reads them. counts tallies the tile ids in the
 * first n entries of an array.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules of Board's wall. */
public class WallTest {
	static int[] counts(int[] tiles, int n) {
		int[] count = new int[48];
		for (int k = 0; k < n; k++) {
			count[tiles[k]]++;
		}
		return count;
	}

	@Test
	public void aFreshWallHoldsTheWholeSetShuffled() {
		Board board = new Board();
		board.resetWall();
		int[] count = counts(Board.tileIds, Board.wallTop);
		assertEquals(144, Board.wallTop);
		for (int tile = 0; tile < 48; tile++) {
			int expected = tile >= 40 ? 1 : (tile % 10 == 9 || tile == 37 || tile == 38) ? 0 : 4;
			assertEquals("tile " + tile, expected, count[tile]);
		}
		// 144 − 16 = 128: sixteen tiles stay behind when the round ends.
		assertEquals(128, Board.wallRemaining);
		assertEquals(0, Board.stackSize);
		assertFalse(board.isRoundOver());
		int[] first = Board.tileIds.clone();
		board.resetWall();
		// Two shuffles of 144 tiles are all but certain to differ.
		assertFalse(java.util.Arrays.equals(first, Board.tileIds));
	}

	@Test
	public void eachTakeRemovesOneTileAndTheRoundEndsWithSixteenLeft() {
		Board board = new Board();
		board.resetWall();
		int[] expected = counts(Board.tileIds, Board.wallTop);
		int chosen = Board.tileIds[5];
		int last = Board.tileIds[143];
		assertEquals(chosen, Board.takeTileFromWall(5));
		// The top tile, index 143, fills the hole at index 5, so the tiles below wallTop stay
		// packed.
		assertEquals(last, Board.tileIds[5]);
		int next = Board.tileIds[142];
		// An index of −1 takes the tile on top.
		assertEquals(next, Board.takeTileFromWall(-1));
		expected[chosen]--;
		expected[next]--;
		assertEquals(142, Board.wallTop);
		assertTrue(java.util.Arrays.equals(expected, counts(Board.tileIds, Board.wallTop)));
		// 128 − 2 = 126.
		assertEquals(126, Board.wallRemaining);
		while (Board.wallRemaining > 0) {
			Board.takeTileFromWall(-1);
		}
		assertTrue(board.isRoundOver());
		// The round ends with wallRemaining at 0 and sixteen tiles still below wallTop.
		assertEquals(16, Board.wallTop);
	}

	@Test
	public void aDealtSeatHoldsSixteenTilesTakenFromTheWall() {
		Board board = new Board();
		board.resetWall();
		GameState seat = new GameState();
		Board.dealSeat(seat);
		assertEquals(16, seat.tileCount);
		// The sixteen dealt tiles come out of the 128 takeable ones, leaving 112.
		assertEquals(128 - 16, Board.wallRemaining);
		int[] count = counts(Board.tileIds, Board.wallTop);
		for (int k = 0; k < 16; k++) {
			count[seat.tiles[k]]++;
		}
		for (int tile = 0; tile < 48; tile++) {
			// For ids below 40, tile > 36 covers the same ids as 37 and 38 in the other tests.
			assertEquals(tile >= 40 ? 1 : (tile % 10 == 9 || tile > 36) ? 0 : 4, count[tile]);
		}
	}
}
