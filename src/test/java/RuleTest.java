/*
 * Checks HandScorer, DiscardPicker, GameState, DrawUtil and the bet rules directly on seats built
 * from tile lists. Most checks need no running game. One test starts the phone because pickDiscard
 * at stage 4 looks at seat 0 of the live table. GameCanvas.targetTile and Board.wallRemaining are
 * static, so each check sets them before it calls the code that reads them.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import game.ui.DrawUtil;

/** The rules that claims, waits, scoring and the AI rest on. */
public class RuleTest {
	/**
	 * Builds a seat for player 1 through Phone.hand, which fills the unused slots with 100 and
	 * sorts the hand.
	 */
	static GameState seat(int[] tiles) {
		GameState seat = new GameState();
		seat.setPlayer(1);
		Phone.hand(seat, tiles);
		return seat;
	}

	/**
	 * Copies only the first uniqueCount entries, which are the waits scanWaits found.
	 */
	static int[] waits(GameState seat) {
		return Arrays.copyOf(seat.uniqueChars, seat.uniqueCount);
	}

	@Test
	public void claimsOnADiscardFollowTheHand() {
		GameState seat = seat(new int[] { 1, 2, 4, 4, 4, 11, 12, 13, 21, 22, 23, 30, 30, 31, 32, 33 });
		// With 1, 2 and 4 in hand, a discarded 3 makes two runs: 1-2-3 and 2-3-4.
		GameCanvas.targetTile = 3;
		assertTrue(HandScorer.checkClaims(seat, true));
		assertEquals(0, seat.pendingFlag);
		assertEquals(2, seat.candidateCount);
		assertArrayEquals(new int[] { 1, 2, 3 }, seat.candidateTiles[0]);
		assertArrayEquals(new int[] { 2, 3, 4 }, seat.candidateTiles[1]);

		// The seat holds three 4s, so a fourth from the discard sets flag 1 and pendingFlag 2.
		GameCanvas.targetTile = 4;
		assertTrue(HandScorer.checkClaims(seat, true));
		assertTrue(seat.stateFlags[1]);
		assertEquals(2, seat.pendingFlag);
		assertArrayEquals(new int[] { -1, 2, 3, 4 }, Arrays.copyOf(seat.meldTable[0], 4));

		GameState alike = seat(new int[] { 5, 6, 7 });
		alike.addCandidate(0, 1, -1, 8);
		alike.addCandidate(-1, 1, 2, 5);
		// After sorting, the 5-6-8 candidate, added first, comes before 5-6-7.
		alike.sortCandidates();
		assertArrayEquals(new int[] { 5, 6, 8 }, alike.candidateTiles[0]);
		assertArrayEquals(new int[] { 5, 6, 7 }, alike.candidateTiles[1]);

		// The hand has no 34, so nothing can be claimed; its two 30s give a pendingFlag of 1 while
		// flag 0 stays unset.
		GameCanvas.targetTile = 34;
		assertFalse(HandScorer.checkClaims(seat, true));
		GameCanvas.targetTile = 30;
		assertTrue(HandScorer.checkClaims(seat, true));
		assertEquals(1, seat.pendingFlag);
		assertFalse(seat.stateFlags[0]);
	}

	@Test
	public void waitsAreTheTilesThatCompleteTheHand() {
		GameState single = seat(ClaimTest.WAITS_ON_30);
		assertTrue(HandScorer.scanWaits(single, 16, false));
		assertArrayEquals(new int[] { 30 }, waits(single));

		GameState open = seat(new int[] { 0, 1, 2, 10, 11, 12, 20, 21, 22, 30, 30, 30, 31, 31, 5, 6 });
		assertTrue(HandScorer.scanWaits(open, 16, false));
		assertArrayEquals(new int[] { 4, 7 }, waits(open));

		// 7-8 can only be completed by 6, because no tile id ends in 9.
		GameState edge = seat(new int[] { 0, 1, 2, 10, 11, 12, 20, 21, 22, 30, 30, 30, 31, 31, 7, 8 });
		assertTrue(HandScorer.scanWaits(edge, 16, false));
		assertArrayEquals(new int[] { 6 }, waits(edge));

		GameState none = seat(new int[] { 0, 3, 6, 10, 13, 16, 20, 23, 26, 30, 31, 32, 33, 34, 35, 36 });
		assertFalse(HandScorer.scanWaits(none, 16, false));
	}

	@Test
	public void aSelfDrawnWinAfterADrawIsMarkedAndScored() {
		// Sixteen tiles plus the drawn 8 make the 17 that resolveTurn judges as a win.
		GameState seat = seat(new int[] { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 5, 6, 7, 8 });
		seat.addTile(8);
		assertTrue(HandScorer.resolveTurn(seat));
		assertTrue(seat.selfDrawn);
		assertEquals(5, seat.pendingFlag);
		assertEquals(5, DiscardPicker.pickClaim(seat));
		// Set to a known count because the wall count is static and shared with other tests.
		Board.wallRemaining = 40;
		HandScorer.scoreHand(seat);
		// Self-drawn with no melds, all runs, two alike, one suit: 2 + 2 + 1 + 6 fan.
		int[] ids = Arrays.copyOf(HandScorer.patternIds, HandScorer.patternNum);
		assertArrayEquals(new int[] { 45, 1, 3, 23 }, ids);
		assertEquals(11, HandScorer.totalFan);
		// Scoring again gives the same list, so scoreHand does not append to the previous result.
		HandScorer.scoreHand(seat);
		assertArrayEquals(ids, Arrays.copyOf(HandScorer.patternIds, HandScorer.patternNum));
	}

	@Test
	public void theAiDiscardsItsLoneTileAndPrefersTheStrongestClaim() throws Exception {
		GameState seat = seat(new int[] { 1, 2, 3, 5, 5, 11, 12, 13, 21, 22, 23, 31, 31, 31, 24, 25, 36 });
		// 36 is the only tile with no neighbour or pair in this hand.
		assertEquals(36, seat.tiles[DiscardPicker.pickDiscard(seat)]);
		seat.ready = true;
		seat.tiles[16] = 8;
		// Once the seat is ready, pickDiscard picks slot 16, here holding 8, over the lone 36.
		assertEquals(16, DiscardPicker.pickDiscard(seat));

		// From stage 4, rather than one of seat 0's waits, the seat discards its second-worst tile.
		Phone.start();
		GameCanvas.players[0].ready = true;
		GameCanvas.players[0].uniqueChars[0] = 36;
		GameCanvas.players[0].uniqueCount = 1;
		GameState wary = seat(new int[] { 1, 2, 5, 5, 11, 12, 13, 21, 22, 23, 24, 25, 26, 31, 31, 31, 36 });
		wary.stage = 4;
		assertEquals(2, wary.tiles[DiscardPicker.pickDiscard(wary)]);

		// The flag checks show the claim order pickClaim follows: 4 over 2, 2 over 1, and 1 over
		// 3.
		seat.resetRound();
		seat.stateFlags[1] = true;
		seat.stateFlags[3] = true;
		assertEquals(1, DiscardPicker.pickClaim(seat));
		seat.stateFlags[2] = true;
		assertEquals(2, DiscardPicker.pickClaim(seat));
		seat.stateFlags[4] = true;
		assertEquals(4, DiscardPicker.pickClaim(seat));
	}

	/**
	 * The timeout makes a call that never returns fail the test rather than hang it.
	 */
	@Test(timeout = 10000)
	public void randomRangesKeepToTheirBoundsWhenEmptyOrBelowZero() {
		assertEquals(4, DrawUtil.randomInRange(4, 4));
		for (int i = 0; i < 50; i++) {
			// With the bounds reversed, every value falls in [-6, -2).
			int value = DrawUtil.randomInRange(-2, -6);
			assertTrue(value >= -6 && value < -2);
		}
	}

	@Test
	public void theDealerPaysMoreAndNoSeatPaysMoreThanItHas() {
		GameState seat = seat(new int[] {});
		// With no combo, the bet stays at 700. Combo level 1 raises it to 800 and level 3 to 1100.
		assertEquals(700, seat.capBet(700));
		seat.comboLevel = 1;
		assertEquals(800, seat.capBet(700));
		seat.comboLevel = 3;
		assertEquals(1100, seat.capBet(700));
		seat.score = 900;
		// The score of 900 caps the 1100 bet.
		assertEquals(900, seat.capBet(700));
		seat.subtractScore(-1);
		assertEquals(0, seat.score);
	}
}
