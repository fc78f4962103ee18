/*
 * Drives the menus with simulated key presses: pause, save and load through the "RECORD" record
 * store, settings, help, the leaderboard and the four-seat view. Tests start either at the title
 * (Phone.start) or in a dealt round where seat 0 is choosing its discard. Key 8 moves down a menu
 * and 5 confirms.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import game.ui.BaseCanvas;

/** The menus, the records (RMS "RECORD" in MicroEmulator's record store) and the four-seat view. */
public class MenuTest {
	/** A round in seat 0's turn, choosing its discard. */
	static void myTurn() throws Exception {
		// Fixes seat 0's draw as 36 and waits until it is choosing a discard.
		Phone.dealt();
		Phone.quietTable();
		ClaimTest.draws(0, 36);
		assertTrue(Phone.until(new Phone.Check() {
			public boolean holds() {
				return GameCanvas.players[0].state == GameState.CHOOSE;
			}
		}, 100));
	}

	static void mainMenuItem(int item) {
		// Opens the menu layer and resets the cursor, so the number of presses of 8 picks the
		// item.
		BaseCanvas.setSubState(1);
		GameCanvas.menu.reset();
		for (int i = 0; i < item; i++) {
			Phone.press('8');
		}
		Phone.press('5');
	}

	@Test
	public void thePauseMenuContinuesSavesOpensSettingsAndLeavesForTheTitle() throws Exception {
		myTurn();
		// '*' pauses: subState 1 shows the menu, and continuing goes back to subState 2 and canvas
		// state 6.
		Phone.press('*');
		assertEquals(1, BaseCanvas.subState);
		assertEquals(MenuScreen.STATE_PAUSE, GameCanvas.menu.state);
		Phone.press('5');
		assertEquals(2, BaseCanvas.subState);
		assertEquals(6, BaseCanvas.state);

		Phone.press('*');
		Phone.press('8');
		Phone.press('5');
		assertTrue(GameCanvas.menu.showSaved);
		GameCanvas.scoreStore.openStore();
		// Saving leaves two records in the store.
		assertEquals(2, ScoreStore.recordCount);
		GameCanvas.scoreStore.closeStore();

		Phone.press('8');
		Phone.press('5');
		assertEquals(MenuScreen.STATE_SETTINGS, GameCanvas.menu.state);
		Phone.press('8');
		Phone.press('5');
		assertEquals(MenuScreen.STATE_PAUSE, GameCanvas.menu.state);
		// Going back from settings returns to the pause menu with the cursor still on settings.
		assertEquals(2, GameCanvas.menu.cursor);

		Phone.press('8');
		Phone.press('5');
		assertEquals(2, BaseCanvas.state);
		assertEquals(2, BaseCanvas.subState);
		Phone.frames(1);
		// Leaving for the title goes to state 2, where drawing stops after a frame until 5 opens
		// the main menu.
		assertFalse(BaseCanvas.drawEnabled);
		Phone.press('5');
		assertEquals(1, BaseCanvas.subState);
		assertEquals(MenuScreen.STATE_MAIN, GameCanvas.menu.state);
	}

	@Test
	public void loadingRestoresTheSavedRoundAndDoesNothingWithoutOne() throws Exception {
		Phone.start();
		// With the store deleted and set up again there is no saved round, so Load stays in the
		// menu.
		RecordStore.deleteRecordStore("RECORD");
		GameCanvas.scoreStore.initialize();
		mainMenuItem(1);
		assertEquals(1, BaseCanvas.subState);

		myTurn();
		int dealer = GameCanvas.dealer;
		GameCanvas.dealerChanges = 6;
		GameCanvas.roundsPlayed = 7;
		for (int i = 0; i < 4; i++) {
			GameCanvas.players[i].score = 1000 * (i + 2);
		}
		int[] characters = new int[4];
		for (int i = 0; i < 4; i++) {
			characters[i] = GameCanvas.players[i].currentIndex;
		}
		Phone.press('*');
		Phone.press('8');
		Phone.press('5');

		// Scrambles the dealer, the dealer changes, scores and characters after saving, so the
		// load must restore each of them.
		GameCanvas.dealerChanges = 0;
		GameCanvas.dealer = (dealer + 1) % 4;
		for (int i = 0; i < 4; i++) {
			GameCanvas.players[i].score = 1;
			GameCanvas.players[i].currentIndex = (characters[i] + 1) % 4;
		}
		mainMenuItem(1);
		assertEquals(2, BaseCanvas.subState);
		assertEquals(114, BaseCanvas.state);
		assertEquals(dealer, GameCanvas.dealer);
		assertEquals(6, GameCanvas.dealerChanges);
		// The saved round count was 7, and after the load it reads one more.
		assertEquals(8, GameCanvas.roundsPlayed);
		for (int i = 0; i < 4; i++) {
			assertEquals(1000 * (i + 2), GameCanvas.players[i].score);
			assertEquals(characters[i], GameCanvas.players[i].currentIndex);
		}
	}

	@Test
	public void settingsToggleTheSoundAndGoBack() throws Exception {
		Phone.start();
		mainMenuItem(2);
		assertEquals(MenuScreen.STATE_SETTINGS, GameCanvas.menu.state);
		boolean sound = MidiPlayer.enabled;
		Phone.press('5');
		assertNotEquals(sound, MidiPlayer.enabled);
		// optionToggles[0] follows the sound setting each time 5 toggles it.
		assertEquals(MidiPlayer.enabled, MenuScreen.optionToggles[0]);
		Phone.press('5');
		assertEquals(sound, MidiPlayer.enabled);
		Phone.press('8');
		Phone.press('5');
		assertEquals(MenuScreen.STATE_MAIN, GameCanvas.menu.state);
	}

	@Test
	public void helpShowsTwoPagesThenTheMenu() throws Exception {
		Phone.start();
		mainMenuItem(3);
		assertEquals(MenuScreen.STATE_HELP, GameCanvas.menu.state);
		// Key 1 turns to the second help page, and again from there back to the main menu.
		Phone.press('1');
		assertEquals(1, GameCanvas.menu.infoPage);
		Phone.press('1');
		assertEquals(MenuScreen.STATE_MAIN, GameCanvas.menu.state);
	}

	@Test
	public void theLeaderboardListsTheFiveBestAndAKeyGoesBack() throws Exception {
		Phone.start();
		mainMenuItem(4);
		assertEquals(115, BaseCanvas.state);
		assertEquals(2, BaseCanvas.subState);
		for (int i = 0; i < 5; i++) {
			// The scores read match DEFAULT_SCORES.
			assertEquals(ScoreStore.DEFAULT_SCORES[i][1], ScoreStore.scores[i][1]);
		}
		Phone.frames(1);
		Phone.press('5');
		assertEquals(1, BaseCanvas.subState);
	}

	@Test
	public void theFourSeatViewTurnsNamesIntoScoresThenReturns() throws Exception {
		myTurn();
		// '#' opens the four-seat view; 5 switches it from names to scores, and again closes it
		// back to the turn.
		Phone.press('#');
		assertEquals(109, BaseCanvas.state);
		Phone.press('5');
		assertEquals(1, GameCanvas.viewMode);
		Phone.press('5');
		assertEquals(0, GameCanvas.viewMode);
		assertEquals(6, BaseCanvas.state);
	}
}
