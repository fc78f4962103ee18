/*
 * MIDlet entry point: the constructor builds the shared game canvas; start shows it and resumes
 * repainting, pause stops repainting, and quit stops the music and exits.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MJ16_II extends MIDlet{
 
	public static GameCanvas game;
	private static MJ16_II instance = null;
	public MJ16_II() {
		MJ16_II.instance = this;
		MJ16_II.game = new GameCanvas();
	}
	public static Display display;
	public void startApp() {
		game.resumeRepaint();
		Display.getDisplay ( this ).setCurrent ( game );			
	}

	public void pauseApp() {
        game.pauseRepaint();
	}

	public void destroyApp(boolean unconditional){
	} 
	
public static void quit() {
		game.stopMusic();
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}
}
