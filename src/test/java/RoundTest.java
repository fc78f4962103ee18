/*
 * Drives the MIDlet on the shared headless phone from Phone, from the title through the menu and
 * character choice to the first deal, then checks the dice roll. Phone.start launches the MIDlet
 * only once, so the second test resets the menu itself and does not depend on where the first test
 * left it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import game.ui.BaseCanvas;

/** The start of the MIDlet up to the first deal, as a player goes through it. */
public class RoundTest {
	@Test
	public void loadsThenTitleThenMenuWithWrappingCursor() throws Exception {
		Phone.start();
		// Phone.start already waited for state 2, so this asserts that the wait did not run out.
		assertTrue(Phone.untilState(2, 500));
		assertNotNull(GameCanvas.blockImage);
		assertNotNull(GameCanvas.eatSelectWordImage);
		Phone.press('0');
		assertEquals(1, BaseCanvas.subState);
		assertEquals(MenuScreen.STATE_MAIN, GameCanvas.menu.state);
		// The cursor wraps both ways: 2 from the first entry jumps to index 5, and 8 from there
		// returns to 0.
		Phone.press('2');
		assertEquals(5, GameCanvas.menu.cursor);
		Phone.press('8');
		assertEquals(0, GameCanvas.menu.cursor);
	}

	@Test
	public void characterChoiceOpensTheRoundAndTheDealUsesOneWall() throws Exception {
		Phone.start();
		BaseCanvas.setSubState(1);
		GameCanvas.menu.reset();
		Phone.press('5');
		assertEquals(111, BaseCanvas.state);
		Phone.press('6');
		Phone.press('6');
		Phone.press('4');
		assertEquals(1, GameCanvas.players[0].currentIndex);
		Phone.press('5');
		assertEquals(114, BaseCanvas.state);
		assertEquals(1, GameCanvas.players[0].currentIndex);
		// The deal finishes by itself over the following frames.
		assertTrue(Phone.untilState(106, 1000));

		int[] count = new int[48];
		for (int i = 0; i < 4; i++) {
			GameState seat = GameCanvas.players[i];
			// The dealer holds one tile more than the other three seats.
			assertEquals(i == GameCanvas.dealer ? 17 : 16, seat.tileCount);
			for (int k = 0; k < seat.tileCount; k++) {
				count[seat.tiles[k]]++;
			}
		}
		assertEquals(63, Board.wallRemaining);
		for (int k = 0; k < Board.wallTop; k++) {
			count[Board.tileIds[k]]++;
		}
		for (int tile = 0; tile < 48; tile++) {
			// Ids 40 to 47 occur once, ids ending in 9 and ids 37 and 38 never, and the other 34
			// ids four times each: 34 × 4 + 8 = 144 tiles in all.
			int expected = tile >= 40 ? 1 : (tile % 10 == 9 || tile == 37 || tile == 38) ? 0 : 4;
			assertEquals("tile " + tile, expected, count[tile]);
		}

		// The dice (faces 0-5) choose the seat that opens the wall: a sum of 1 gives seat 0.
		for (int i = 0; i < 4; i++) {
			// Cleared first, so the assertion below shows that rollDice set the flag.
			GameCanvas.players[i].doubled = false;
		}
		GameCanvas.diceValues = new int[] { 1, 0, 0 };
		GameCanvas.frameCount = 29;
		// frameCount is set only around this call and is put back to 0 after it.
		MJ16_II.game.rollDice(Phone.g, 0, 0);
		GameCanvas.frameCount = 0;
		assertEquals(0, GameCanvas.startPlayer);
		assertTrue(GameCanvas.players[0].doubled);
		assertEquals(2, GameCanvas.players[2].selectedIndex);
	}
}
