/*
 * Keeps a five-entry high-score table and one saved game in the record store RECORD, with the
 * scores in record 1 and the game in record 2. Each public operation opens the store, which
 * refreshes recordCount, does its work and then closes it. Loading and saving branch on the record
 * count to choose between addRecord and setRecord. Scores are pairs of name index and points, kept
 * in descending order by a bubble sort, and most exceptions are caught and ignored.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class ScoreStore
{
	public static RecordStore store = null;

	public static int recordCount;

	public static int newIndex;

	/**
	 * Seed table written when the store has no records; each row holds a name index and then
	 * points.
	 */
	public static final int[][] DEFAULT_SCORES = { { 0, 50000 }, { 1, 30000 }, { 2, 20000 }, { 3, 15000 }, { 0, 10000 } };

	public static int[][] scores = new int[5][2];

	public ScoreStore() {
		newIndex = -1;
		recordCount = 0;
		initialize();
	}

	/**
	 * Rejects a score below last place, while an equal score replaces it. The new pair overwrites
	 * the bottom row and is sorted into place, and newIndex gets the last row holding that score;
	 * for example, adding 25000 to the default table ends at row 2.
	 */
	public boolean addScore(int name, int score) {
		if (score < scores[(scores.length - 1)][1]) {
			return false;
		}
		scores[(scores.length - 1)][0] = name;
		scores[(scores.length - 1)][1] = score;

		sortScores();

		// 找出新分數排序後的位置
		for (int i = scores.length - 1; i >= 0; i--) {
			if (scores[i][1] == score) {
				newIndex = i;
				break;
			}
		}
		openStore();
		saveScores();
		closeStore();

		return true;
	}

	public void closeStore() {
		if (store != null) {
			try {
				store.closeRecordStore();
			}
			catch (Exception e) {
			}
		}
	}

	/**
	 * With no records, it writes the sorted defaults as record 1; otherwise it reads five int
	 * pairs from record 1. The store must already be open.
	 */
	public static void loadScores() {
		try {
			if (recordCount == 0) {
				for (int i = 0; i < scores.length; i++) {
					scores[i][0] = DEFAULT_SCORES[i][0];
					scores[i][1] = DEFAULT_SCORES[i][1];
				}
				sortScores();
				saveScores();
			} else {
				byte[] data = store.getRecord(1);

				ByteArrayInputStream bin = new ByteArrayInputStream(data);
				DataInputStream din = new DataInputStream(bin);

				for (int i = 0; i < scores.length; i++) {
					scores[i][0] = din.readInt();
					scores[i][1] = din.readInt();
				}
				bin.close();
				din.close();
			}
		}
		catch (Exception e) {
		}
	}

	public void initialize() {
		try {
			openStore();
			loadScores();
		}
		catch (Exception e) {
		}
		closeStore();
	}

	public boolean loadGame() {
		try {
			openStore();

			// A count of two means a saved game exists beside the score record; any other count
			// reports no save.
			if (recordCount != 2) {
				closeStore();
				return false;
			}
			else {
				readGame();
				closeStore();
			}
		}
		catch (Exception e) {
		}
		return true;
	}

	public void openStore() {
		if (store != null) {
			store = null;
		}

		try {
			store = RecordStore.openRecordStore("RECORD", true);

			// recordCount is cached here and read by loadScores, saveScores and loadGame, so they
			// rely on openStore having run first.
			recordCount = store.getNumRecords();
		}
		catch (Exception e) {
		}
	}

	public void readGame() {
		DataInputStream din = null;
		ByteArrayInputStream bin = null;
		try {
			byte[] data = store.getRecord(2);

			bin = new ByteArrayInputStream(data);
			din = new DataInputStream(bin);

			// Read order must match writeGame field for field.
			GameCanvas.roundsPlayed = din.readInt();
			GameCanvas.dealer = din.readInt();
			GameCanvas.dealerChanges = din.readInt();

			// Four players with four ints each, plus the three above, make 19 ints or 76 bytes in
			// record 2.
			for (int i = 0; i < 4; i++) {
				GameCanvas.players[i].currentIndex = din.readInt();
				GameCanvas.players[i].comboLevel = din.readInt();
				GameCanvas.players[i].seatWind = din.readInt();
				GameCanvas.players[i].score = din.readInt();
			}
			bin.close();
			din.close();
		}
		catch (Exception e) {
		}
	}

	public boolean saveGame() {
		openStore();
		boolean saved = writeGame();
		closeStore();
		return saved;
	}

	public static void saveScores() {
		try {
			DataOutputStream dout = null;
			ByteArrayOutputStream bout = new ByteArrayOutputStream();

			dout = new DataOutputStream(bout);

			for (int i = 0; i < scores.length; i++) {
				dout.writeInt(scores[i][0]);
				dout.writeInt(scores[i][1]);
			}
			byte[] data = bout.toByteArray();
			// With no records, addRecord creates record 1; otherwise record 1 is overwritten in
			// place.
			if (recordCount == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);

			}
			bout.close();
			dout.close();
		}
		catch (Exception e) {
		}
	}

	/**
	 * Bubble sort by points, descending, repeating passes until one makes no swap; equal scores
	 * keep their order because only a strictly smaller score moves down.
	 */
	public static void sortScores() {
		boolean swapped;
		do {
			swapped = false;
			for (int i = 0; i < scores.length - 1; i++) {
				if (scores[i][1] < scores[(i + 1)][1]) {
					int[] temp = new int[2];

					temp[0] = scores[i][0];
					temp[1] = scores[i][1];
					scores[i][0] = scores[(i + 1)][0];
					scores[i][1] = scores[(i + 1)][1];
					scores[(i + 1)][0] = temp[0];
					scores[(i + 1)][1] = temp[1];

					swapped = true;
				}
			}
		}
		while (swapped);
	}

	public boolean writeGame() {
		try {
			DataOutputStream dout = null;
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			dout = new DataOutputStream(bout);

			dout.writeInt(GameCanvas.roundsPlayed);
			dout.writeInt(GameCanvas.dealer);
			dout.writeInt(GameCanvas.dealerChanges);

			for (int i = 0; i < 4; i++) {
				dout.writeInt(GameCanvas.players[i].currentIndex);
				dout.writeInt(GameCanvas.players[i].comboLevel);
				dout.writeInt(GameCanvas.players[i].seatWind);
				dout.writeInt(GameCanvas.players[i].score);
			}
			byte[] data = bout.toByteArray();
			// One record means only the scores exist, so this adds record 2; otherwise it
			// overwrites record 2. The count is read live here rather than taken from recordCount.
			if (store.getNumRecords() == 1) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(2, data, 0, data.length);
	
			}
			bout.close();
			dout.close();
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}
}
