import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import game.ui.BaseCanvas;

/** 離開遊戲 ends the MIDlet: the phone goes back to its launcher. */
public class QuitTest {
	@Test
	public void quitEndsTheMidlet() throws Exception {
		Phone.start();
		assertTrue(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof MJ16_II);
		BaseCanvas.setSubState(1);
		GameCanvas.menu.reset();
		Phone.press('2');
		Phone.press('5');
		assertFalse(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof MJ16_II);
	}
}
