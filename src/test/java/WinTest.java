/*
 * Plays whole rounds on the shared phone to check wins, payments, the next dealer and the end of
 * the game. Each test deals with Phone.dealt, then calls Phone.quietTable so that no other seat
 * claims. It then forces a win or an empty wall and pages through the tally with tally(). Scores
 * and dealer state are static on GameCanvas, so each test reads them just before and after the
 * round it plays.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import game.ui.BaseCanvas;

/** Wins, the tally and its payments, the next round and dealer, and the end of the game. */
public class WinTest {
	static int[] scores() {
		int[] scores = new int[4];
		for (int i = 0; i < 4; i++) {
			scores[i] = GameCanvas.players[i].score;
		}
		return scores;
	}

	/** Seat `winner`, waiting on 30, draws it or takes it from the next seat's discard. */
	static void wins(int winner, boolean selfDrawn) {
		Phone.quietTable();
		// The winner's hand is replaced after quietTable, so only this seat can use the 30.
		Phone.hand(GameCanvas.players[winner], ClaimTest.WAITS_ON_30);
		if (selfDrawn) {
			ClaimTest.draws(winner, 30);
		} else {
			// For a win on a discard, the seat after the winner plays the 30, so that seat becomes
			// the payer.
			Phone.discarded((winner + 1) % 4, 30);
		}
		// Only seat 0 waits for a key; the other seats decide on their own.
		if (winner == 0) {
			// Seat 0 is offered the win and takes it with 5.
			assertTrue(Phone.until(new Phone.Check() {
				public boolean holds() {
					GameState me = GameCanvas.players[0];
					return BaseCanvas.state == 6 && me.state == GameState.DECIDE
							&& (me.pendingFlag == 4 || me.pendingFlag == 5);
				}
			}, 100));
			Phone.press('5');
		}
		assertTrue(Phone.untilState(110, 100));
		// After 110, the game reaches state 104, the tally that tally() pages through.
		assertTrue(Phone.untilState(104, 100));
	}

	/** Turns the tally's pages as a player would, each shown before the next key. */
	static void tally() {
		// 35 frames are painted before the first key. After that, one frame is shown before each
		// press until the state leaves 104.
		Phone.frames(35);
		while (BaseCanvas.state == 104) {
			Phone.frames(1);
			Phone.press('5');
		}
	}

	@Test
	public void aWinOnADiscardIsPaidByTheDiscarderAndPassesTheDeal() throws Exception {
		Phone.dealt();
		int dealer = GameCanvas.dealer;
		int winner = (dealer + 1) % 4;
		// The dealer is the seat after the payer, so the seat after the payer, (payer + 1) % 4, is
		// the third one, which pays nothing.
		int payer = (winner + 1) % 4;
		int[] before = scores();
		wins(winner, false);
		assertEquals(winner, GameCanvas.winner);
		assertEquals(payer, GameCanvas.payer);
		assertTrue(GameCanvas.players[winner].revealed);
		assertTrue(HandScorer.patternNum > 0);
		tally();
		int[] after = scores();
		int paid = before[payer] - after[payer];
		// The payer pays the hand's score, plus 100 when the payer is the dealer.
		assertEquals(HandScorer.totalScore + (payer == dealer ? 100 : 0), paid);
		assertEquals(paid, after[winner] - before[winner]);
		assertEquals(before[(payer + 1) % 4], after[(payer + 1) % 4]);
		assertEquals(114, BaseCanvas.state);
		// The deal passes to the winner, and this counts as one change of dealer.
		assertEquals(winner, GameCanvas.dealer);
		assertEquals(1, GameCanvas.dealerChanges);
	}

	@Test
	public void aSelfDrawnWinIsPaidByAllAndTheDealerKeepsTheDeal() throws Exception {
		Phone.dealt();
		int dealer = GameCanvas.dealer;
		int[] before = scores();
		wins(dealer, true);
		assertEquals(-1, GameCanvas.payer);
		assertTrue(GameCanvas.players[dealer].selfDrawn);
		tally();
		int[] after = scores();
		int gained = 0;
		for (int i = 0; i < 4; i++) {
			if (i != dealer) {
				// Each of the three other seats pays the full score, and the dealer gains their
				// sum.
				assertEquals(HandScorer.totalScore, before[i] - after[i]);
				gained += before[i] - after[i];
			}
		}
		assertEquals(gained, after[dealer] - before[dealer]);
		assertEquals(dealer, GameCanvas.dealer);
		// Keeping the deal raises the dealer's comboLevel to 2, and dealerChanges stays at 0.
		assertEquals(2, GameCanvas.players[dealer].comboLevel);
		assertEquals(0, GameCanvas.dealerChanges);
	}

	@Test
	public void anExhaustedWallShowsItsMessageAndAKeyStartsTheNextRound() throws Exception {
		Phone.dealt();
		Phone.quietTable();
		// With the wall empty and no seat able to claim the 36, the round ends as a draw in state
		// 105.
		Board.wallRemaining = 0;
		Phone.discarded(1, 36);
		Phone.frames(1);
		assertEquals(105, BaseCanvas.state);
		Phone.frames(1);
		// The message is painted one frame later; 88 is half the screen's 176-pixel width.
		assertEquals(Phone.colour(GameCanvas.messageImage), Phone.pixel(88, 95));
		Phone.press('5');
		assertEquals(114, BaseCanvas.state);
		assertEquals(128, Board.wallRemaining);
	}

	@Test
	public void afterSixteenDealersTheScoreEntersTheLeaderboardOrIsRefused() throws Exception {
		Phone.dealt();
		// With 15 changes already made, this win passes the deal a sixteenth time and ends the
		// game in state 117.
		GameCanvas.dealerChanges = 15;
		GameCanvas.players[0].score = 12000;
		wins((GameCanvas.dealer + 1) % 4, false);
		tally();
		assertEquals(117, BaseCanvas.state);
		assertTrue(GameCanvas.roundWon);
		assertTrue(ScoreStore.newIndex >= 0);
		// Column 1 of the new leaderboard row holds seat 0's final score.
		assertEquals(GameCanvas.players[0].score, ScoreStore.scores[ScoreStore.newIndex][1]);
		Phone.press('5');
		assertEquals(115, BaseCanvas.state);

		Phone.dealt();
		GameCanvas.dealerChanges = 15;
		GameCanvas.players[0].score = 2000;
		wins((GameCanvas.dealer + 1) % 4, false);
		tally();
		assertEquals(117, BaseCanvas.state);
		assertFalse(GameCanvas.roundWon);
		Phone.press('5');
		// A refused score returns to the main menu on a key press.
		assertEquals(1, BaseCanvas.subState);
	}

	@Test
	public void seatZeroLosingAllItsPointsEndsTheGame() throws Exception {
		Phone.dealt();
		GameCanvas.players[0].score = 100;
		// Seat 3 wins on seat 0's discard, so seat 0 pays. Its 100 points run out, the score stops
		// at 0 and the game ends in state 116.
		wins(3, false);
		assertEquals(0, GameCanvas.payer);
		tally();
		assertEquals(116, BaseCanvas.state);
		assertEquals(0, GameCanvas.players[0].score);
		Phone.press('5');
		assertEquals(1, BaseCanvas.subState);
	}
}
