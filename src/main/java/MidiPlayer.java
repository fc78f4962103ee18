/*
 * Plays one of 13 bundled MIDI tracks from /melody/ through a single MMAPI player, closing any
 * earlier player and stream before each new one. The static enabled flag gates play, and when
 * toggle turns it off, it also stops the current playback.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class MidiPlayer
{
	public static final String[] melodyFiles = { "0.mid", "1.mid",
	  "2.mid", "3.mid", "4.mid", "5.mid", "6.mid", "7.mid", "8.mid",
	  "9.mid", "10.mid", "11.mid", "12.mid" };
	public final int trackCount = 13;
	InputStream stream;
	Player player;

	public static boolean enabled;

	public MidiPlayer() {
		enabled = true;
	}

	/**
	 * Track numbers of 13 or more, and any call while disabled, are ignored; loops is passed
	 * straight to setLoopCount.
	 */
	public void play(int track, int loops) {
		if (track >= trackCount || !enabled) {
			return;
		}
		stop();
		try {
			stream = getClass().getResourceAsStream("/melody/" + melodyFiles[track]);
			player = Manager.createPlayer(stream, "audio/midi");
			player.setLoopCount(loops);
			player.start();
		}
		catch (IOException e) {
		}
		catch (MediaException e) {
		}
	}

	public void stop()
	{
		if (player != null)
			player.close();
		try {
			if (stream != null)
				stream.close();
		}
		catch (IOException e) {
		}
	}

	public void toggle()
	{
		enabled = !enabled;

		if (!enabled)
			stop();
	}
}
