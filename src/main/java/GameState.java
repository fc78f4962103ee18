/*
 * Holds one seat's runtime state: hand tiles, score and bet, claim candidates, meld tables,
 * counters, and animation and blink timers. updateState drives a small state machine that acts
 * only on every sixth call. TURN leads to DRAW. DRAW leads to CHOOSE or DECIDE, or hands a win to
 * GameCanvas. CHOOSE asks DiscardPicker for a discard and moves to DISCARD, which places the tile
 * on the Board and stops in DISCARDED. DECIDE asks DiscardPicker for a claim flag and either hands
 * off to GameCanvas or resets the round and draws again. Resets are layered: resetGame calls
 * resetAll, which calls resetRound. The constructor runs initScore before resetGame.
 */
import game.ui.DrawUtil;
import game.ui.GameConfig;
import javax.microedition.lcdui.Graphics;

// ============================================================
// GameState - 遊戲狀態類別
// 包含完整遊戲運行時狀態與狀態機
// ============================================================
public class GameState {

    // 狀態機常數
    public static final int IDLE = 0;
    /**
     * updateState has no case for IDLE or DISCARDED, so it does nothing in those states until
     * outside code calls setState.
     */
    public static final int DRAW = 1;
    public static final int TURN = 2;
    public static final int CHOOSE = 3;
    public static final int DISCARD = 4;
    public static final int DECIDE = 5;
    public static final int DISCARDED = 6;

    // 核心遊戲狀態
    public int state;
    public int previousState;
    /**
     * CHOOSE and DECIDE do nothing while this is false. In this class it is set only by the
     * constructor.
     */
    public boolean active;   // 初始為 true
    public boolean idle;
    public int frameCounter;
    public int selectedIndex;
    public boolean discardPending;
    public boolean locked;
    public int comboLevel;
    public boolean hasTriple;
    public int pendingFlag;
    public int pauseTicks;
    public int actionCount;
    public int discardCount;
    public int resetCounter;
    public int stage;
    public int lastSelection;
    public boolean turnSkipped;

    // 分數與金錢
    public int score;
    public int betAmount;
    public int concealedKongCount;
    public int actionTimer;
    public int seatWind;
    public boolean roundOver;

    // 手牌
    public int tileCount;
    /**
     * Empty slots hold 100. resetGame fills every slot with 100, and removal writes 100 before
     * sorting.
     */
    public int[] tiles = new int[17];

    /**
     * Counts every successful addTile call and is cleared by resetGame.
     */
    public int drawCount;       // 加入手牌的次數
    public int tripletCount;
    public int sequenceCount;
    public int pairCount;
    public int quadCount;

    // 狀態機內部暫存變數
    public int chosenTile;      // 本次打出的牌
    public int chosenIndex;     // 本次丟牌索引
    public int candidateCount;
    public int charCount;
    public int meldCount;       // meld 組數

    // 玩家與視覺
    public int player;          // 當前玩家編號
    public int currentIndex;    // 當前顯示角色索引
    public int cursorX, cursorY; // 提示游標座標（由 ITEM_DATA[2] 設定）
    public int cursorFrame;
    public boolean visible;
    public boolean paused;      // 暫停旗標
    public boolean showHint;
    public boolean ready;       // 聽牌狀態
    public boolean selfDrawn;
    public boolean revealed;    // 亮牌：手牌正面朝上
    public boolean pendingBonus;
    public boolean doubled;
    public boolean warned;
    public boolean hasDealt;

    // 旗標陣列（動作旗標）
    public boolean[] stateFlags = new boolean[10];

    // 動作候選集合
    public int[][] candidates    = new int[5][3];
    /**
     * Keeps the tile values seen when addCandidate ran, while candidates keeps the hand slots. At
     * most 3 of the 5 rows are filled, and resetRound clears only those 3.
     */
    public int[][] candidateTiles = new int[5][3];

    // 手牌分組
    public int[] comboSlots = new int[5];

    // Meld 群組
    public int[][] meldTable = new int[5][5];
    public int[][] triplets;
    public int[][] quads;
    public int[][] sequences;
    public int[][] pairs;

    // Hand 統計
    public boolean[] flags = new boolean[17];
    public boolean[] seenFlags = new boolean[17];
    public int[] flowers;
    public int flowerCount;

    // 牌的統計
    public int[] uniqueChars = new int[15]; // unique tile list
    public int uniqueCount;
    public int[] pairBuffer = new int[2];
    public int lastIndex;

    // 計時器
    public int boardTimer;
    public boolean blinkOff;
    public int blinkInterval;
    public int blinkCounter;
    public int blinkTicks;
    public int chiCount;

    // 動畫
    public int kongCount;
    public int pongCount;
    public int handX;
    public int handY;
    public int[] slotState;
    public int[] slotTimers;
    public int meldTileCount;
    public int[] meldTiles = new int[17];
    public int slotX, slotY;
    public int index;

    // 排序暫存
    public int[] tileOrder = new int[17];
    /**
     * Written by DiscardPicker.pickDiscard, with indices matching the sorted tiles.
     */
    public int[] tileScores = new int[17];

    /**
     * The arrays are allocated before resetGame runs, because it and resetAll write into them.
     * Board positions are read for player 0 at this point, because player is still 0.
     */
    public GameState() {
        slotState = new int[17];
        slotTimers = new int[17];
        flowers = new int[8];
        triplets = new int[6][3];
        sequences = new int[6][3];
        pairs = new int[6][3];
        quads = new int[6][4];
        active = true;
        showHint = false;
        currentIndex = 0;
        initScore();
        resetGame();
    }

    // ============================================================
    // 狀態機 update（一幀）
    // ============================================================
    public void updateState() {

        // 降低更新頻率（每 N 幀更新一次）
        if (++frameCounter <= 5) return;
        // Calls 1–5 return early, and the sixth resets the counter and runs one step.
        frameCounter = 0;

        switch (state) {

            // ── DRAW：摸牌階段 ────────────────────────────────────
            case DRAW: {
                // When the hand already has 17 tiles, addTile drops the drawn tile.
                addTile(Board.takeTileFromWall(-1));
                GameCanvas.playMusic(1, 1);
                // A win after the draw hands control to canvas state 107 and leaves this state
                // unchanged. Otherwise a true resolveTurn goes to the special-action query (DECIDE)
                // before any discard.
                if (GameCanvas.checkFlowers(this)) {
                    GameCanvas.setState(107);
                } else if (HandScorer.resolveTurn(this)) {
                    setState(DECIDE);
                } else {
                    setState(CHOOSE);
                }
                break;
            }

            // ── TURN：重置狀態 ────────────────────────────────────
            case TURN:
                setState(DRAW);
                break;

            // ── CHOOSE：選出要打的牌 ─────────────────────────────
            case CHOOSE:
                // This returns after the counter reset, so the next try comes six calls later.
                if (!active) return;
                // 由 AI 選出要打出的牌索引
                chosenIndex = DiscardPicker.pickByMode(this, 0);
                // The value is read before removeTileAt overwrites the slot with 100.
                chosenTile = tiles[chosenIndex];
                if (GameCanvas.forcedAction != -1) {
                    // A forced value changes what is placed on the board, but the tile taken out
                    // of the hand is still the one at chosenIndex.
                    chosenTile = GameCanvas.forcedAction;
                }
                removeTileAt(chosenIndex, true);
                setState(DISCARD);
                break;

            // ── DISCARD：打出牌動畫 ─────────────────────────────────
            case DISCARD:
                // A locked hand that no longer passes scanWaits loses ready, and its music is
                // stopped.
                if (locked && !HandScorer.scanWaits(this, tileCount, true)) {
                    ready = false;
                    GameCanvas.suppressSwitch = false;
                    GameCanvas.stopMusic();
                }
                actionTimer = 0;
                Board.placeTile(chosenTile);
                // Nothing here leaves DISCARDED; outside code must change the state.
                setState(DISCARDED);
                break;

            // ── DECIDE：等待使用者決策（特殊動作 query） ──────────
            case DECIDE:
                if (!active) return;
                pendingFlag = DiscardPicker.pickByMode(this, 1);
                actionCount = 0;
                if (pendingFlag != -1) {
                    // 根據旗標更新 canvas 狀態
                    if (pendingFlag >= 0 && pendingFlag < 3) {
                        if (hasTriple || pendingBonus) {
                            GameCanvas.setState(107);
                        } else {
                            warned = true;
                            GameCanvas.setState(112);
                            return;
                        }
                    } else {
                        GameCanvas.setState(107);
                    }
                } else {
                    // 無動作 → 重置 round 狀態
                    resetRound();
                    setState(DRAW);
                }
                break;
        }
    }

    // ============================================================
    // 輔助方法
    // ============================================================

    public void addFlower(int value) {
        // Callers must keep flowerCount below 8. The array holds 8 entries and the index is not
        // checked.
        flowers[flowerCount++] = value;
    }

    public void addScore(int amount) {
        score += amount;
        // For example, 99000 + 5000 is clamped to 99999.
        if (score >= 99999) score = 99999;
    }

    public void subtractScore(int amount) {
        // The value -1 means "use the current bet". There is no lower clamp, so score can drop
        // below 0.
        if (amount == -1) amount = betAmount;
        score -= amount;
    }

    public void addTile(int tile) {
        if (tileCount + 1 > 17) return;
        tiles[tileCount++] = tile;
        // lastIndex points at the tile just added.
        lastIndex = tileCount - 1;
        drawCount++;
    }

    /**
     * Each value removes one copy, the first match. Because matched slots become 100, a repeated
     * value takes the next copy. For example, [5,5,7] minus [5,5] leaves one tile. Values not
     * found in the hand are skipped without changing the count.
     */
    public void removeTiles(int[] toRemove) {
        int removed = 0;
        for (int i = 0; i < toRemove.length; i++) {
            for (int j = 0; j < tileCount; j++) {
                if (toRemove[i] == tiles[j]) {
                    tiles[j] = 100; // mark as removed
                    removed++;
                    break;
                }
            }
        }
        tileCount -= removed;
        sortTiles(-1);
    }

    public void removeTileAt(int slot, boolean sort) {
        // The slot is not checked, so callers must pass one below tileCount.
        tiles[slot] = 100;
        tileCount--;
        if (sort) sortTiles(-1);
    }

    public int getTile(int slot) {
        // Slots past the end of the hand read as -1.
        if (slot <= tileCount - 1) return tiles[slot];
        return -1;
    }

    public void setTile(int slot, int tile) {
        if (slot <= tileCount - 1) tiles[slot] = tile;
    }

    public void resetGame() {
        initBlink();
        concealedKongCount = 0;
        drawCount = 0;
        uniqueCount = 0;
        roundOver = false;
        meldTileCount = 0;
        boardTimer = 0;
        chiCount = 0;
        stage = 1;
        index = 0;
        tileCount = 0;
        // These positions come from the current player's row, so they match the seat only if
        // setPlayer ran first.
        slotX = Board.BOARD_DATA[player][5];
        slotY = Board.BOARD_DATA[player][6];
        handX = Board.HAND_DATA[player][2];
        handY = Board.HAND_DATA[player][3];
        kongCount = 0;
        pongCount = 0;
        discardCount = 0;
        ready = false;
        idle = false;
        selfDrawn = false;
        revealed = false;
        selectedIndex = -1;
        flowerCount = 0;
        turnSkipped = false;
        resetCounter = 0;
        doubled = false;
        betAmount = 0;
        for (int i = 0; i < 17; i++) tiles[i] = 100;
        resetAll();
    }

    public void setState(int newState) {
        // Every transition records the state it left.
        previousState = state;
        state = newState;
        // Entering CHOOSE points lastIndex at the last tile and clears discardPending, so the
        // discard step starts fresh.
        if (state == CHOOSE) {
            lastIndex = tileCount - 1;
            discardPending = false;
        }
    }

    public void resetRound() {
        lastSelection = 0;
        // Only the first 3 rows and slots are cleared, which matches addCandidate's limit of 3.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                candidates[i][j] = -1;
                candidateTiles[i][j] = -1;
            }
        }
        for (int i = 0; i < 3; i++) comboSlots[i] = -1;
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 4; j++) meldTable[i][j] = -1;
        }
        candidateCount = 0;
        pendingFlag = -1;
        locked = false;
        pendingBonus = false;
        charCount = 0;
        hasTriple = false;
        warned = false;
        actionCount = 0;
        meldCount = 0;
        for (int i = 0; i < 17; i++) seenFlags[i] = false;
        for (int i = 0; i < 10; i++) stateFlags[i] = false;
        // Flag 6 is the one flag left set after a reset. pickClaim never tests it, so it does
        // not produce an action.
        stateFlags[6] = true;
        for (int i = 0; i < 17; i++) flags[i] = false;
    }

    public void paintIndicator(Graphics g, int x, int y) {
        if (x == -1 && y == -1) { x = cursorX; y = cursorY; }
        // The counter counts paint calls. After it switches to hidden, the next interval comes
        // from randomInRange(6, 12). After it switches to shown, it comes from randomInRange(60,
        // 100). initBlink starts the indicator hidden.
        if (blinkCounter++ >= blinkInterval) {
            blinkCounter = 0;
            blinkOff = !blinkOff;
            if (blinkOff) {
                blinkInterval = DrawUtil.randomInRange(6, 12);
            } else {
                blinkInterval = DrawUtil.randomInRange(60, 100);
            }
        }
        if (!blinkOff) {
            DrawUtil.drawImageAt(g, GameCanvas.eyeImages[currentIndex],
                    x + GameConfig.SEAT_COORDS[currentIndex][0],
                    y + GameConfig.SEAT_COORDS[currentIndex][1], 0);
        }
    }

    public void paintCursor(Graphics g, int x, int y) {
        // Passing -1 for both x and y uses the stored cursor position.
        if (x == -1 && y == -1) { x = cursorX; y = cursorY; }
        DrawUtil.drawImageAt(g, GameCanvas.characterImages[currentIndex], x, y, 0);
    }

    public void paintScore(Graphics g, int x, int y) {
        DrawUtil.drawNumber(g, GameCanvas.numberImage, score, x, y, 9, 5, 0, 10, 12);
    }

    public void sortTiles(int count) {
        DrawUtil.bubbleSort(tiles, count);
    }

    /** 動畫終點座標 = 起始 + 數量 * 每格距離 */
    public void pushMeldTile(int tile) {
        meldTiles[meldTileCount++] = tile;
        // Target = base + count × step. For example, with base 10 and step 20, the third push
        // gives 10 + 3×20 = 70. At most 17 pushes fit in meldTiles.
        slotX = Board.BOARD_DATA[player][5] + meldTileCount * Board.BOARD_DATA[player][7];
        slotY = Board.BOARD_DATA[player][6] + meldTileCount * Board.BOARD_DATA[player][8];
    }

    public void setAnimIndex(int animIndex) {
        currentIndex = animIndex;
    }

    public void addUniqueChar(int code) {
        boolean fresh = true;
        // Accepts codes from 0 to 39 that do not end in 9, and stores each only once. For example,
        // 19 is rejected, and 23 added twice is kept once. The list is re-sorted after each
        // insert, and the 15-entry array is not bounds-checked.
        if (code >= 0 && code % 10 != 9 && code < 40) {
            for (int i = 0; i < uniqueCount; i++) {
                if (uniqueChars[i] == code) { fresh = false; break; }
            }
            if (fresh) {
                uniqueChars[uniqueCount++] = code;
                DrawUtil.bubbleSort(uniqueChars, uniqueCount);
            }
        }
    }

    public void setComboSlots(int a, int b, int c) {
        comboSlots[0] = a;
        comboSlots[1] = b;
        comboSlots[2] = c;
        stateFlags[1] = true;
    }

    public void addMeld(int slot0, int slot1, int slot2, int slot3) {
        meldTable[meldCount][0] = slot0;
        meldTable[meldCount][1] = slot1;
        meldTable[meldCount][2] = slot2;
        meldTable[meldCount][3] = slot3;
        meldCount++;
        stateFlags[2] = true;
    }

    public void setPlayer(int player) {
        this.player = player;
        // 提示游標初始位置 = ITEM_DATA[2][player*2], [player*2+1]
        cursorX = GameConfig.ITEM_DATA[2][this.player * 2];
        cursorY = GameConfig.ITEM_DATA[2][this.player * 2 + 1];
    }

    // ============================================================
    // 雜項輔助
    // ============================================================
    public void onIdle() {}

    public void markFlag(int flag) {
        pendingFlag = flag;
        // Both records the chosen flag and raises it, so pickClaim can see it.
        stateFlags[flag] = true;
    }

    public void addCandidate(int slot0, int slot1, int slot2, int fallback) {
        // A fourth or later candidate is silently ignored.
        if (candidateCount > 2) return;
        candidates[candidateCount][0] = slot0;
        candidates[candidateCount][1] = slot1;
        candidates[candidateCount][2] = slot2;
        for (int i = 0; i < 3; i++) {
            if (candidates[candidateCount][i] == -1) {
                // A -1 slot takes the fallback value. Otherwise the entry is the tile value at
                // that moment, so later hand sorting does not update it.
                candidateTiles[candidateCount][i] = fallback;
            } else {
                candidateTiles[candidateCount][i] = tiles[candidates[candidateCount][i]];
            }
        }
        candidateCount++;
        stateFlags[0] = true;
    }

    public void sortCandidates() {
        // Zero or one candidate is already in order.
        if (candidateCount <= 1) return;
        int[] sortArr = new int[3];
        int[][] sortedTiles = new int[5][3];
        int[][] sortedCands = new int[5][3];
        boolean[] used = new boolean[3];
        // Candidates are reordered by the first tile of each candidate. sortArr needs only 3
        // entries because candidateCount never exceeds 3.
        for (int i = 0; i < candidateCount; i++) sortArr[i] = candidateTiles[i][0];
        DrawUtil.bubbleSort(sortArr, candidateCount);
        for (int i = 0; i < candidateCount; i++) {
            for (int j = 0; j < candidateCount; j++) {
                // used keeps equal first tiles mapped to separate rows in their original order.
                // For example, first tiles [23,21,23] become rows 1, 0, 2.
                if (!used[j] && sortArr[i] == candidateTiles[j][0]) {
                    used[j] = true;
                    for (int k = 0; k < 3; k++) {
                        sortedTiles[i][k] = candidateTiles[j][k];
                        sortedCands[i][k] = candidates[j][k];
                    }
                    break;
                }
            }
        }
        for (int i = 0; i < candidateCount; i++) {
            for (int k = 0; k < 3; k++) {
                candidateTiles[i][k] = sortedTiles[i][k];
                candidates[i][k] = sortedCands[i][k];
            }
        }
    }

    public int capBet(int bet) {
        if (comboLevel > 0) {
            // The bonus is +100 at level 1, +200 at level 2 and +400 at level 3. For example, a
            // bet of 300 at level 3 becomes 700. With a score of 500, 500 − 700 ≤ 0, so the bet is
            // capped at 500.
            if (comboLevel >= 2) bet += 100 * ((comboLevel - 1) * 2);
            else bet += 100 * comboLevel;
        }
        if (score - bet <= 0) {
            // A bet equal to or above the score stakes the whole score.
            betAmount = score;
        } else {
            betAmount = bet;
        }
        return betAmount;
    }

    public void resetAll() {
        actionTimer = 0;
        setState(IDLE);
        paused = false;
        pauseTicks = 0;
        visible = true;
        blinkOff = true;
        lastIndex = 0;
        frameCounter = 0;
        actionCount = 0;
        blinkTicks = 0;
        cursorFrame = 0;
        resetRound();
    }

    public void initScore() {
        // Each seat starts with 10000 points, no seat wind (-1) and no combo.
        score = 10000;
        seatWind = -1;
        comboLevel = 0;
    }

    public void resetTurn() {
        tripletCount = 0;
        sequenceCount = 0;
        pairCount = 0;
        quadCount = 0;
        hasDealt = false;
        for (int i = 0; i < 17; i++) flags[i] = false;
    }

    public void initBlink() {
        blinkOff = true;
        blinkInterval = DrawUtil.randomInRange(60, 100);
        blinkCounter = 0;
    }

    // ============================================================
    // 繪圖（paint）
    // ============================================================
    public void paint(Graphics g) {
        boolean isMainPlayer = player == 0;
        if (ready && isMainPlayer) {
            // blinkTicks is post-incremented, so the frame flips on every fourth paint call while
            // seat 0 is ready.
            if (blinkTicks++ >= 3) {
                if (cursorFrame == 0) cursorFrame = 1;
                else cursorFrame = 0;
                blinkTicks = 0;
            }
            DrawUtil.drawImageAt(g, GameCanvas.fireImages[cursorFrame],
                    GameConfig.ITEM_DATA[3][player * 2],
                    GameConfig.ITEM_DATA[3][player * 2 + 1], 0);
        }

        Board.drawBoardState(g, this);

        // The leader image is drawn only for seats other than 0.
        if (comboLevel >= 1 && player != 0) {
            DrawUtil.drawImageAt(g, GameCanvas.leaderImage,
                    GameConfig.ITEM_DATA[5][player * 2],
                    GameConfig.ITEM_DATA[5][player * 2 + 1], 0);
        }

        // Unlike the fire image, this ready marker is drawn for every seat. Its image index comes
        // from column 15 of the seat's board row.
        if (ready) {
            // 繪製聽牌提示
            DrawUtil.drawImageAt(g, GameCanvas.listenerImages[Board.BOARD_DATA[player][15]],
                    Board.BOARD_DATA[player][13],
                    Board.BOARD_DATA[player][14], 0);
        }
    }
}
