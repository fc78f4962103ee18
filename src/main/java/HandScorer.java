/*
 * Scores a finished hand, finds the tiles that would complete a waiting hand, and draws the
 * scoring results one page at a time. scoreHand joins the meld and hand tiles with buildTileList,
 * sorts them and runs the collectors again and again. The collectors share gameState.flags, so one
 * called with b false takes only tiles still unmarked. Each test writes a count into the static
 * patternCounts, and computeTotals turns these into the lists and totals that drawScorePage pages
 * through. checkClaims and resolveTurn test an offered or drawn tile: scanWaits tries eight
 * collector orders via countSets, records waits through addTileWaits or checkFourTileWaits, and
 * isWait searches them.
 */
import javax.microedition.lcdui.Graphics;
import game.ui.DrawUtil;
import game.ui.GameConfig;
import game.ui.BaseCanvas;

public class HandScorer {
    public boolean[] tileMarks;
    public static int pendingCount;
    /**
     * Set true when the last pattern page is drawn and cleared once the settlement page has moved
     * the bets, so the transfer runs on the first settlement draw after that, not on every frame.
     */
    public static boolean settlePending;
    /**
     * Counts drawPrompt calls; when it reaches 10 it resets and flips blinkOn, so the arrow moves
     * on every 11th call.
     */
    public static int blinkTicks;
    /**
     * True when computeTotals listed at least one pattern; when false, the pattern page shows
     * patternNames[40] instead.
     */
    public static boolean hasPatterns;
    public static boolean blinkOn;
    /**
     * Sum of patternFan over the patternNum listed entries; drawScorePage derives totalScore from
     * it.
     */
    public static int totalFan;
    /**
     * Fan of each listed entry, kept parallel with patternIds because both are written at the same
     * patternNum index.
     */
    public static int[] patternFan;
    /**
     * Set to totalFan * 100 + 500 on each pattern page draw; the deduction page passes it to
     * capBet.
     */
    public static int totalScore;
    /**
     * Set by computeTotals; pattern pages use indices 0 to pageCount - 2.
     */
    public static int pageCount;
    /**
     * One count per pattern id 0 to 48. scoreHand starts every slot at -1, and pattern 2 also uses
     * -2 as a block. computeTotals lists only counts of 1 or more.
     */
    public static int[] patternCounts;
    /**
     * Number of entries computeTotals wrote to patternIds and patternFan.
     */
    public static int patternNum;
    /**
     * Wait count that scanWaits saves after each mode; countSets modes 1 to 7 copy it back into
     * uniqueCount when it is not 0.
     */
    public static int lastHandSize;
    /**
     * Pattern id of each listed entry, in the order computeTotals found them.
     */
    public static int[] patternIds;
    /**
     * Base fan per pattern id, 49 entries to match patternCounts.
     */
    public static final int[] fanValues;
    /**
     * Equals the length of the pattern arrays; the loops over them use the literal 49.
     */
    public static final int patternTotal = 49;
    public static final String[] patternNames;
    public static final int groupLength = 6;
    /**
     * Indices 0 to 3 label id-42 entries and 7 to 10 label id-41 entries, both picked from the
     * winner's selectedIndex % 4.
     */
    public static final String[] windNames;

    /**
     * The three static fields reset here are shared by all instances, so constructing a scorer
     * clears the blink state, score and pending settlement for every user of the class.
     */
    public HandScorer() {
        this.tileMarks = new boolean[17];
        HandScorer.blinkOn = false;
        HandScorer.totalScore = 0;
        HandScorer.settlePending = false;
    }

    /**
     * True for 0 and 8 and the same values plus 10 or 20, the lowest and highest of the ranges
     * 0–8, 10–18 and 20–28. Callers test it before adding a value one step past such an end; for
     * example, n2 = 10 does not add 9.
     */
    static boolean isTerminal(final int n) {
        return n == 0 || n == 10 || n == 20 || n == 8 || n == 18 || n == 28;
    }

    /**
     * Results go only to the static fields. gameState's flags, triplets, sequences and pairs are
     * overwritten many times along the way. Several tests read all 17 tileOrder slots rather than
     * only resetCounter entries, so every slot counts.
     */
    public static void scoreHand(final GameState gameState) {
        HandScorer.pageCount = 0;
        buildTileList(gameState);
        // Both arrays are sorted first. The collectors scan ascending and take the first match, so
        // their grouping and the ascending order of triplets and sequences depend on this.
        DrawUtil.bubbleSort(gameState.tileOrder, gameState.resetCounter);
        DrawUtil.bubbleSort(gameState.slotState, gameState.drawCount);
        // -1 marks a pattern as not scored; only counts of 1 or more reach computeTotals' lists.
        for (int i = 0; i < 49; ++i) {
            HandScorer.patternCounts[i] = -1;
        }
        // A self-drawn hand without meld tiles scores pattern 45 alone, because patterns 39 and 0
        // are set only in the else branch.
        if (gameState.selfDrawn && gameState.meldTileCount == 0) {
            HandScorer.patternCounts[45] = 1;
        }
        else {
            if (gameState.selfDrawn) {
                HandScorer.patternCounts[39] = 1;
            }
            if (gameState.meldTileCount == 0) {
                HandScorer.patternCounts[0] = 1;
            }
        }
        // Pattern 44 grows by two per level above 1: comboLevel 3 gives (3 - 1) * 2 = 4, which
        // computeTotals multiplies by fanValues[44] = 1 for 4 fan.
        if (gameState.comboLevel >= 1) {
            HandScorer.patternCounts[43] = 1;
            if (gameState.comboLevel >= 2) {
                HandScorer.patternCounts[44] = (gameState.comboLevel - 1) * 2;
            }
        }
        // Pattern 33 requires a combo level, no discards yet and no meld tiles.
        if (gameState.comboLevel >= 1 && gameState.discardCount == 0 && gameState.meldTileCount == 0) {
            HandScorer.patternCounts[33] = 1;
        }
        // Patterns 34 and 35 apply only at comboLevel 0. Pattern 34 takes exactly one discard with
        // selfDrawn; pattern 35 takes at most one discard, no selfDrawn and no meld tiles.
        if (gameState.comboLevel == 0) {
            if (gameState.discardCount == 1 && gameState.selfDrawn) {
                HandScorer.patternCounts[34] = 1;
            }
            else if (gameState.discardCount <= 1 && !gameState.selfDrawn && gameState.meldTileCount == 0) {
                HandScorer.patternCounts[35] = 1;
            }
        }
        // Triplets over the whole joined list, meld tiles included, feed the pattern 42 test.
        collectTriplets(gameState, gameState.tileOrder, gameState.resetCounter, true);
        for (int j = 0; j < gameState.tripletCount; ++j) {
            // Triplet ids 30 to 33 map to 0 to 3. A match with selectedIndex gives 1, and a
            // further match with GameCanvas.dealerChanges / 4 gives 2.
            if (gameState.triplets[j][0] >= 30 && gameState.triplets[j][0] % 30 == gameState.selectedIndex) {
                HandScorer.patternCounts[42] = 1;
                if (GameCanvas.dealerChanges / 4 == gameState.selectedIndex) {
                    HandScorer.patternCounts[42] = 2;
                }
                // Only the first matching triplet is counted, so pattern 42 stays at 1 or 2.
                break;
            }
        }
        // Each flower whose value % 40 % 4 equals selectedIndex adds one to pattern 41, and the
        // first match sets it to 1. For example, 45 gives 5 % 4 = 1, which matches index 1.
        for (int k = 0; k < gameState.flowerCount; ++k) {
            if (gameState.flowers[k] % 40 % 4 == gameState.selectedIndex) {
                if (HandScorer.patternCounts[41] == -1) {
                    HandScorer.patternCounts[41] = 1;
                }
                else {
                    ++HandScorer.patternCounts[41];
                }
            }
        }
        // Eight or more flowers give pattern 17 whatever indexes they match.
        if (gameState.flowerCount >= 8) {
            HandScorer.patternCounts[17] = 1;
        }
        collectSequences(gameState, gameState.tileOrder, gameState.resetCounter, true);
        // Needs five sequences, no melds and no flowers.
        if (gameState.sequenceCount == 5 && gameState.meldTileCount <= 0 && gameState.flowerCount == 0) {
            HandScorer.patternCounts[1] = 1;
        }
        // Any slot with last digit 0 or 8, or a value of 30 or more, sets pattern 2 to -2. The
        // check below only turns -1 into 1, so -2 keeps it off.
        for (int l = 0; l < 17; ++l) {
            if (gameState.tileOrder[l] % 10 == 0 || gameState.tileOrder[l] % 10 == 8 || gameState.tileOrder[l] >= 30) {
                HandScorer.patternCounts[2] = -2;
                break;
            }
        }
        if (HandScorer.patternCounts[2] == -1) {
            HandScorer.patternCounts[2] = 1;
        }
        // Without melds, the sequences are recollected from the hand alone (slotState). Pattern 3
        // below reads these sequences, not those from tileOrder.
        if (gameState.meldTileCount == 0) {
            collectSequences(gameState, gameState.slotState, gameState.drawCount, true);
        }
        // n2 is not reset between outer passes, so each identical sequence is counted from both
        // sides. With starts 3, 3, 15, pass 0 matches index 1 (n2 = 1) and pass 1 matches index 0
        // (n2 = 2), so one repeated sequence scores pattern 3.
        if (gameState.sequenceCount >= 2) {
            final int[] array = new int[5];
            int n2 = 0;
            for (int n3 = 0; n3 < gameState.sequenceCount; ++n3) {
                array[n3] = gameState.sequences[n3][0];
            }
            for (int n4 = 0; n4 < gameState.sequenceCount; ++n4) {
                final int n5 = array[n4];
                for (int n6 = 0; n6 < gameState.sequenceCount; ++n6) {
                    if (n6 != n4 && n5 == array[n6]) {
                        ++n2;
                    }
                }
                if (n2 >= 2) {
                    HandScorer.patternCounts[3] = 1;
                    break;
                }
            }
        }
        if (gameState.discardPending) {
            HandScorer.patternCounts[5] = 1;
        }
        // With an empty wall, selfDrawn selects pattern 7 and otherwise pattern 8.
        if (Board.wallRemaining == 0) {
            if (gameState.selfDrawn) {
                HandScorer.patternCounts[7] = 1;
            }
            else {
                HandScorer.patternCounts[8] = 1;
            }
        }
        // Sequences reset the flags, then triplets and the pair take only what the sequences left.
        // This gives one breakdown for the end-value test below.
        collectSequences(gameState, gameState.tileOrder, gameState.resetCounter, true);
        collectTriplets(gameState, gameState.tileOrder, gameState.resetCounter, false);
        collectPairs(gameState, gameState.resetCounter, false);
        // n7 counts sets holding a 0, an 8 or a value of 30 or more; n8 notes a suited such set
        // and n9 any value of 30 or more. With five such sets and a pair of the same kind, pattern
        // 19 scores if no value of 30 or more appears, and pattern 9 otherwise.
        if (gameState.sequenceCount + gameState.tripletCount >= 3) {
            int n7 = 0;
            int n8 = 0;
            int n9 = 0;
            for (int n10 = 0; n10 < gameState.sequenceCount; ++n10) {
                if (gameState.sequences[n10][0] < 30) {
                    final int n11 = gameState.sequences[n10][0] % 10;
                    // A sequence starting on digit 0 or 6 holds a 0 or an 8, for example 16, 17,
                    // 18.
                    if (n11 == 0 || n11 == 6) {
                        ++n7;
                        n8 = 1;
                    }
                }
            }
            for (int n12 = 0; n12 < gameState.tripletCount; ++n12) {
                if (gameState.triplets[n12][0] >= 30) {
                    n9 = 1;
                    ++n7;
                }
                else {
                    final int n13 = gameState.triplets[n12][0] % 10;
                    if (n13 == 0 || n13 == 8) {
                        ++n7;
                        n8 = 1;
                    }
                }
            }
            // b turns false on the first pair tile below 30 whose digit is not 0 or 8.
            boolean b = true;
            for (int n14 = 0; n14 < gameState.pairCount; ++n14) {
                if (gameState.pairs[n14][0] < 30 && gameState.pairs[n14][0] % 10 != 0 && gameState.pairs[n14][0] % 10 != 8) {
                    b = false;
                    break;
                }
                if (gameState.pairs[n14][0] >= 30) {
                    n9 = 1;
                }
            }
            if (n7 >= 5 && b && n8 != 0) {
                if (n9 == 0) {
                    HandScorer.patternCounts[19] = 1;
                }
                else if (gameState.meldTileCount == 0) {
                    // computeTotals uses a count of 2 as the fan itself, since ids below 38 with
                    // counts over 1 take the count instead of fanValues.
                    HandScorer.patternCounts[9] = 2;
                }
                else {
                    HandScorer.patternCounts[9] = 1;
                }
            }
        }
        // Recollected with a flag reset, because the triplet and pair calls above changed the
        // flags.
        collectSequences(gameState, gameState.tileOrder, gameState.resetCounter, true);
        if (gameState.sequenceCount >= 3) {
            final int[] array2 = new int[5];
            for (int n16 = 0; n16 < gameState.sequenceCount; ++n16) {
                array2[n16] = gameState.sequences[n16][0] % 10;
            }
            // n18 counts other sequences with the same start digit. Starts 2, 12 and 22 give n18 =
            // 2 on the first pass, so pattern 10 scores 2 when there are no meld tiles and 1
            // otherwise.
            for (int n17 = 0; n17 < gameState.sequenceCount; ++n17) {
                int n18 = 0;
                for (int n19 = 0; n19 < gameState.sequenceCount; ++n19) {
                    if (n19 != n17 && array2[n17] == array2[n19]) {
                        ++n18;
                    }
                }
                if (n18 >= 2) {
                    if (gameState.meldTileCount == 0) {
                        HandScorer.patternCounts[10] = 2;
                        break;
                    }
                    HandScorer.patternCounts[10] = 1;
                    break;
                }
            }
        }
        if (gameState.sequenceCount >= 3) {
            final int[] array5 = new int[5];
            for (int n21 = 0; n21 < gameState.sequenceCount; ++n21) {
                array5[n21] = gameState.sequences[n21][0];
            }
            // This relies on sequences being ascending. It finds a start s, then s + 3, then s + 6,
            // which covers nine consecutive ids such as 0, 3 and 6.
            for (int n22 = 0; n22 < gameState.sequenceCount; ++n22) {
                int n23 = 1;
                for (int n24 = 0; n24 < gameState.sequenceCount; ++n24) {
                    if (n24 != n22) {
                        if (n23 == 1 && array5[n22] + 3 == array5[n24]) {
                            ++n23;
                        }
                        else if (n23 == 2 && array5[n22] + 6 == array5[n24]) {
                            ++n23;
                            break;
                        }
                    }
                }
                // Starts 10, 13, 16: pass 0 finds 13 (n23 = 2) and then 16 (n23 = 3), so pattern
                // 11 scores, with count 2 when there are no meld tiles.
                if (n23 == 3) {
                    if (gameState.meldTileCount == 0) {
                        HandScorer.patternCounts[11] = 2;
                        break;
                    }
                    HandScorer.patternCounts[11] = 1;
                    break;
                }
            }
        }
        // Results of the three range checks for pattern 18 below.
        int n25 = 0;
        int n26 = 0;
        // Five triplets across the joined list give pattern 12.
        collectTriplets(gameState, gameState.tileOrder, gameState.resetCounter, true);
        if (gameState.tripletCount == 5) {
            HandScorer.patternCounts[12] = 1;
        }
        // Without selfDrawn, the last tile is left out of the concealed triplet count.
        // concealedKongCount is then added to give the totals of 3, 4 or 5.
        if (gameState.selfDrawn) {
            collectTriplets(gameState, gameState.tiles, gameState.tileCount, true);
        }
        else {
            collectTriplets(gameState, gameState.tiles, gameState.tileCount - 1, true);
        }
        // Totals of 3, 4 and 5 concealed sets score patterns 13, 29 and 32; only one of them can
        // hold.
        if (gameState.tripletCount + gameState.concealedKongCount == 3) {
            HandScorer.patternCounts[13] = 1;
        }
        if (gameState.tripletCount + gameState.concealedKongCount == 4) {
            HandScorer.patternCounts[29] = 1;
        }
        if (gameState.tripletCount + gameState.concealedKongCount == 5) {
            HandScorer.patternCounts[32] = 1;
        }
        // Three kongs give pattern 14 and four give pattern 30.
        if (gameState.kongCount == 3) {
            HandScorer.patternCounts[14] = 1;
        }
        if (gameState.kongCount == 4) {
            HandScorer.patternCounts[30] = 1;
        }
        // n25 becomes -1, meaning undecided. The loop skips values of 30 or more and negatives; it
        // sets 1 for a value in 0 to 8 and stops at 0 on any other suited value.
        --n25;
        // marks the suited tiles of the single suit being checked
        final boolean[] suitMarks = new boolean[17];
        for (int n27 = 0; n27 < 17; ++n27) {
            suitMarks[n27] = false;
        }
        for (int n28 = 0; n28 < 17; ++n28) {
            if (gameState.tileOrder[n28] >= 30 || gameState.tileOrder[n28] < 0) {
                continue;
            }
            if (gameState.tileOrder[n28] <= 8) {
                suitMarks[n28] = true;
                n25 = 1;
            }
            else {
                n25 = 0;
                break;
            }
        }
        --n26;
        // The 10–18 range is tried only when the 0–8 check failed or found nothing; 20–28 follows
        // the same rule below. suitMarks is cleared before each try.
        if (n25 <= 0) {
            for (int n29 = 0; n29 < 17; ++n29) {
                suitMarks[n29] = false;
            }
            for (int n30 = 0; n30 < 17; ++n30) {
                if (gameState.tileOrder[n30] >= 30 || gameState.tileOrder[n30] < 0) {
                    continue;
                }
                if (gameState.tileOrder[n30] >= 10 && gameState.tileOrder[n30] <= 18) {
                    suitMarks[n30] = true;
                    n26 = 1;
                }
                else {
                    n26 = 0;
                    break;
                }
            }
        }
        // n31 starts at -1 and follows the same rule for 20–28.
        int n31 = -1;
        if (n25 <= 0 && n26 <= 0) {
            for (int n32 = 0; n32 < 17; ++n32) {
                suitMarks[n32] = false;
            }
            for (int n33 = 0; n33 < 17; ++n33) {
                if (gameState.tileOrder[n33] >= 30 || gameState.tileOrder[n33] < 0) {
                    continue;
                }
                if (gameState.tileOrder[n33] >= 20 && gameState.tileOrder[n33] <= 28) {
                    suitMarks[n33] = true;
                    n31 = 1;
                }
                else {
                    n31 = 0;
                    break;
                }
            }
        }
        // Pattern 18 also needs every slot below 30 to be marked. A negative value is never marked
        // by any range check, so it keeps the pattern off.
        if (n25 == 1 || n26 == 1 || n31 == 1) {
            boolean b2 = true;
            for (int n34 = 0; n34 < 17; ++n34) {
                if (!suitMarks[n34] && gameState.tileOrder[n34] < 30) {
                    b2 = false;
                    break;
                }
            }
            if (b2) {
                HandScorer.patternCounts[18] = 1;
            }
        }
        collectTriplets(gameState, gameState.tileOrder, gameState.resetCounter, true);
        // n35 counts triplets exactly 10 above another, without a reset between passes. With
        // triplets 5, 15, 25, pass 0 finds 15 (n35 = 1) and pass 1 finds 25 (n35 = 2), scoring
        // pattern 20.
        if (gameState.tripletCount >= 3) {
            final int[] array6 = new int[5];
            int n35 = 0;
            for (int n36 = 0; n36 < gameState.tripletCount; ++n36) {
                array6[n36] = gameState.triplets[n36][0] % 10;
            }
            for (int n37 = 0; n37 < gameState.tripletCount; ++n37) {
                final int n38 = array6[n37];
                for (int n39 = 0; n39 < gameState.tripletCount; ++n39) {
                    if (n39 != n37 && n38 == array6[n39] && gameState.triplets[n39][0] == gameState.triplets[n37][0] + 10) {
                        ++n35;
                    }
                }
                if (n35 >= 2) {
                    HandScorer.patternCounts[20] = 1;
                    break;
                }
            }
        }
        // Triplets of 34, 35 and 36 set patterns 46, 47 and 48 through 46 + value % 34.
        for (int n40 = 0; n40 < gameState.tripletCount; ++n40) {
            final int n41 = gameState.triplets[n40][0];
            if (n41 >= 34) {
                HandScorer.patternCounts[46 + n41 % 34] = 1;
            }
        }
        // array7 records which of 34, 35 and 36 appear as triplets, and n43 counts them.
        final boolean[] array7 = new boolean[3];
        final int[] array8 = { 34, 35, 36 };
        for (int n42 = 0; n42 < 3; ++n42) {
            array7[n42] = false;
        }
        if (gameState.tripletCount >= 2) {
            final int[] array9 = new int[5];
            int n43 = 0;
            for (int n44 = 0; n44 < gameState.tripletCount; ++n44) {
                array9[n44] = gameState.triplets[n44][0];
            }
            for (int n45 = 0; n45 < gameState.tripletCount; ++n45) {
                if (array9[n45] == 34) {
                    array7[0] = true;
                    ++n43;
                }
                if (array9[n45] == 35) {
                    array7[1] = true;
                    ++n43;
                }
                if (array9[n45] == 36) {
                    array7[2] = true;
                    ++n43;
                }
            }
            // When all three are present, pattern 24 scores and 46 to 48 are withdrawn so they are
            // not listed as well.
            if (n43 == 3) {
                HandScorer.patternCounts[24] = 1;
                HandScorer.patternCounts[46] = -1;
                HandScorer.patternCounts[47] = -1;
                HandScorer.patternCounts[48] = -1;
            }
            else if (n43 == 2) {
                int indexOfNth = 0;
                for (int n46 = 0; n46 < 3; ++n46) {
                    if (!array7[n46]) {
                        indexOfNth = indexOfNth(gameState.tileOrder, gameState.resetCounter, array8[n46], 2);
                        break;
                    }
                }
                if (indexOfNth != -1) {
                    HandScorer.patternCounts[21] = 1;
                    HandScorer.patternCounts[46] = -1;
                    HandScorer.patternCounts[47] = -1;
                    HandScorer.patternCounts[48] = -1;
                }
            }
        }
        collectPairs(gameState, gameState.resetCounter, false);
        int n47 = 0;
        int n48 = 0;
        boolean b3 = false;
        // For five triplets, n48 counts values of 30 or more and n47 those with digit 0 or 8. Any
        // other triplet sets b3 and stops the scan.
        if (gameState.tripletCount == 5) {
            for (int n49 = 0; n49 < gameState.tripletCount; ++n49) {
                if (gameState.triplets[n49][0] >= 30) {
                    ++n48;
                }
                else {
                    if (gameState.triplets[n49][0] % 10 != 0 && gameState.triplets[n49][0] % 10 != 8) {
                        b3 = true;
                        break;
                    }
                    if (gameState.triplets[n49][0] < 30) {
                        ++n47;
                    }
                }
            }
            // Five digit-0-or-8 triplets with a pairs[0] of the same kind score pattern 28; a mix
            // of both kinds adding up to five scores pattern 22.
            if (n47 >= 1 && !b3) {
                if (n47 == 5) {
                    if (gameState.pairs[0][0] % 10 == 0 || gameState.pairs[0][0] % 10 == 8) {
                        HandScorer.patternCounts[28] = 1;
                    }
                }
                else if (n47 + n48 == 5) {
                    HandScorer.patternCounts[22] = 1;
                }
            }
        }
        // b4, b5 and b6 ask for no slot above 8, all slots in 10–18, or all slots in 20–28. Unlike
        // pattern 18, no value of 30 or more is allowed, and when one of them holds, pattern 23
        // replaces 18.
        boolean b4 = true;
        for (int n50 = 0; n50 < 17; ++n50) {
            if (gameState.tileOrder[n50] > 8) {
                b4 = false;
                break;
            }
        }
        boolean b5 = true;
        for (int n51 = 0; n51 < 17; ++n51) {
            if (gameState.tileOrder[n51] < 10 || gameState.tileOrder[n51] > 18) {
                b5 = false;
                break;
            }
        }
        boolean b6 = true;
        for (int n52 = 0; n52 < 17; ++n52) {
            if (gameState.tileOrder[n52] < 20 || gameState.tileOrder[n52] > 28) {
                b6 = false;
                break;
            }
        }
        if (b4 || b5 || b6) {
            HandScorer.patternCounts[23] = 1;
            HandScorer.patternCounts[18] = -1;
        }
        // Triplets in 30 to 33: three of them plus a pairs[0] in that range score pattern 26, and
        // four score pattern 25.
        if (gameState.tripletCount >= 3) {
            int n53 = 0;
            for (int n54 = 0; n54 < gameState.tripletCount; ++n54) {
                if (gameState.triplets[n54][0] >= 30 && gameState.triplets[n54][0] <= 33) {
                    ++n53;
                }
            }
            if (n53 == 3) {
                if (gameState.pairs[0][0] >= 30 && gameState.pairs[0][0] <= 33) {
                    HandScorer.patternCounts[26] = 1;
                }
            }
            else if (n53 == 4) {
                HandScorer.patternCounts[25] = 1;
            }
        }
        // Pattern 27 needs no slot below 30.
        boolean b7 = false;
        for (int n55 = 0; n55 < 17; ++n55) {
            if (gameState.tileOrder[n55] < 30) {
                b7 = true;
                break;
            }
        }
        if (!b7) {
            HandScorer.patternCounts[27] = 1;
        }
        // One tile left in hand with selfDrawn false scores pattern 31.
        if (gameState.tileCount == 1 && !gameState.selfDrawn) {
            HandScorer.patternCounts[31] = 1;
        }
        if (gameState.ready) {
            HandScorer.patternCounts[38] = 1;
        }
        // Turns the counts into the listed entries, their fan and the page count.
        computeTotals();
    }

    /**
     * Adds the tiles that would finish a hand already holding five sets. It judges tiles[n], the
     * first leftover, against neighbours at fixed offsets, and the tests expect tiles in ascending
     * order. Several tests can match at once, and each adds through addUniqueChar.
     */
    static void addTileWaits(final int n, final GameState gameState) {
        final int n2 = gameState.tiles[n];
        // With one tile in hand, the only wait is that tile.
        if (gameState.tileCount == 1) {
            gameState.addUniqueChar(n2);
            return;
        }
        // A neighbour of a different value on either side leaves tiles[n] as a single, so its own
        // value is a wait.
        if (n + 1 < gameState.tileCount && gameState.tiles[n + 1] != n2) {
            gameState.addUniqueChar(n2);
        }
        if (n - 1 >= 0 && gameState.tiles[n - 1] != n2) {
            gameState.addUniqueChar(n2);
        }
        // tiles[n - 3] = 4, tiles[n - 1] = 6 and n2 = 7 add 7 and 4.
        if (n - 3 >= 0 && n2 - 1 == gameState.tiles[n - 1] && n2 - 3 == gameState.tiles[n - 3]) {
            gameState.addUniqueChar(n2);
            gameState.addUniqueChar(n2 - 3);
        }
        // 5, 6, 7, 7 ending at n adds 7 and 4.
        if (n - 3 >= 0 && n2 == gameState.tiles[n - 1] && n2 - 1 == gameState.tiles[n - 2] && n2 - 2 == gameState.tiles[n - 3]) {
            gameState.addUniqueChar(n2);
            gameState.addUniqueChar(n2 - 3);
        }
        // Values of 30 and above stop here; the remaining checks build waits from n2 plus or minus
        // 1 or 2.
        if (gameState.tiles[n] >= 30) {
            return;
        }
        // n2 before three copies of n2 + 1: 3, 4, 4, 4 adds 3 and, since 3 is not an end value, 2.
        if (n + 3 < gameState.tileCount && n2 + 1 == gameState.tiles[n + 1] && gameState.tiles[n + 1] == gameState.tiles[n + 2] && gameState.tiles[n + 2] == gameState.tiles[n + 3]) {
            gameState.addUniqueChar(n2);
            if (!isTerminal(n2)) {
                gameState.addUniqueChar(n2 - 1);
            }
        }
        // Three copies of n2 - 1 before n2: 2, 2, 2, 3 adds 3 and 1.
        if (n - 3 >= 0 && n2 - 1 == gameState.tiles[n - 1] && n2 < 30 && gameState.tiles[n - 1] == gameState.tiles[n - 2] && gameState.tiles[n - 2] == gameState.tiles[n - 3]) {
            gameState.addUniqueChar(n2);
            if (!isTerminal(gameState.tiles[n - 1])) {
                gameState.addUniqueChar(n2 - 2);
            }
        }
        // n2 before three copies of n2 + 2: 3, 5, 5, 5 adds 4.
        if (n + 3 < gameState.tileCount && n2 + 2 == gameState.tiles[n + 1] && gameState.tiles[n + 1] == gameState.tiles[n + 2] && gameState.tiles[n + 2] == gameState.tiles[n + 3]) {
            gameState.addUniqueChar(n2 + 1);
        }
        // Three copies of n2 - 2 before n2: 5, 5, 5, 7 adds 6.
        if (n - 3 >= 0 && n2 - 2 == gameState.tiles[n - 1] && gameState.tiles[n - 1] == gameState.tiles[n - 2] && gameState.tiles[n - 2] == gameState.tiles[n - 3]) {
            gameState.addUniqueChar(n2 - 1);
        }
        // Seven ascending values ending at n2: 1 to 7 adds 7, 4 and 1.
        if (n - 6 >= 0 && n2 - 1 == gameState.tiles[n - 1] && n2 - 2 == gameState.tiles[n - 2] && n2 - 3 == gameState.tiles[n - 3] && n2 - 4 == gameState.tiles[n - 4] && n2 - 5 == gameState.tiles[n - 5] && n2 - 6 == gameState.tiles[n - 6]) {
            gameState.addUniqueChar(n2);
            gameState.addUniqueChar(n2 - 3);
            gameState.addUniqueChar(n2 - 6);
        }
        // Same shape as the n2 + 1 check above, now adding both outer values: 3, 4, 4, 4 adds 2, 3
        // and 5.
        if (n + 3 < gameState.tileCount && n2 + 1 == gameState.tiles[n + 1] && gameState.tiles[n + 1] == gameState.tiles[n + 2] && gameState.tiles[n + 2] == gameState.tiles[n + 3]) {
            if (!isTerminal(n2)) {
                gameState.addUniqueChar(n2 - 1);
            }
            gameState.addUniqueChar(n2);
            if (!isTerminal(n2 + 1)) {
                gameState.addUniqueChar(n2 + 2);
            }
        }
        // Same shape as the earlier n2 - 1 check: 2, 2, 2, 3 adds 1, 3 and 4.
        if (n - 3 >= 0 && n2 - 1 == gameState.tiles[n - 1] && n2 < 30 && gameState.tiles[n - 1] == gameState.tiles[n - 2] && gameState.tiles[n - 2] == gameState.tiles[n - 3]) {
            if (!isTerminal(gameState.tiles[n - 1])) {
                gameState.addUniqueChar(n2 - 2);
            }
            gameState.addUniqueChar(n2);
            if (!isTerminal(n2)) {
                gameState.addUniqueChar(n2 + 1);
            }
        }
        // Three ascending values before n2 and three copies of n2 + 1 after it: 2, 3, 4, 5, 6, 6,
        // 6 with n2 = 5 adds 1, 2, 4, 5 and 7.
        if (n - 3 >= 0 && n2 - 1 == gameState.tiles[n - 1] && n2 - 2 == gameState.tiles[n - 2] && n2 - 3 == gameState.tiles[n - 3] && n + 3 < gameState.tileCount && n2 + 1 == gameState.tiles[n + 1] && n2 + 1 == gameState.tiles[n + 2] && n2 + 1 == gameState.tiles[n + 3]) {
            if (!isTerminal(n2 - 3)) {
                gameState.addUniqueChar(n2 - 4);
            }
            gameState.addUniqueChar(n2 - 3);
            gameState.addUniqueChar(n2 - 1);
            gameState.addUniqueChar(n2);
            gameState.addUniqueChar(n2 + 2);
        }
    }

    /**
     * Handles a hand holding four sets. array holds the leftover values and array2 their indices
     * in tiles, in slot order. It returns true after adding waits when the leftovers hold two
     * pairs, or a pair plus two values one or two apart. b2 lets only the first matching long
     * shape below add its values.
     */
    static boolean checkFourTileWaits(final GameState gameState, final int[] array, final int[] array2) {
        boolean b = false;
        boolean b2 = true;
        // The first two leftovers two apart, with five ascending tiles ending at array[0] just
        // before the first: 2, 3, 4, 5, 6, then leftovers 6 and 8, adds 1.
        if (array2[0] < 30 && array2[0] - 5 >= 0 && array[0] + 2 == array[1] && array[0] - 4 == gameState.tiles[array2[0] - 5] && array[0] - 3 == gameState.tiles[array2[0] - 4] && array[0] - 2 == gameState.tiles[array2[0] - 3] && array[0] - 1 == gameState.tiles[array2[0] - 2] && array[0] == gameState.tiles[array2[0] - 1]) {
            gameState.addUniqueChar(array[0] - 5);
        }
        // A 5 and 6 before a leftover 6, a 7 right after it and 8 as the second leftover adds 4.
        if (array2[0] < 30 && array2[0] + 1 < gameState.tileCount && array[0] + 2 == array[1] && array[0] + 1 == gameState.tiles[array2[0] + 1] && array2[0] - 2 >= 0 && array[0] - 1 == gameState.tiles[array2[0] - 2] && array[0] == gameState.tiles[array2[0] - 1]) {
            gameState.addUniqueChar(array[0] - 2);
        }
        // Two pairs: both values become waits, and setting b also skips the pair search below.
        if (array[0] == array[1] && array[2] == array[3]) {
            gameState.addUniqueChar(array[0]);
            gameState.addUniqueChar(array[2]);
            b = true;
            // Nine consecutive values from the second leftover's slot, ending on the third
            // leftover's value, add all nine values.
            if (array2[1] + 8 < gameState.tileCount && array2[0] - 1 >= 0 && array2[0] + 11 < gameState.tileCount && gameState.tiles[array2[0] - 1] == gameState.tiles[array2[0]] && gameState.tiles[array2[1] + 1] - 1 == gameState.tiles[array2[1]] && gameState.tiles[array2[1] + 2] - 2 == gameState.tiles[array2[1]] && gameState.tiles[array2[1] + 3] - 3 == gameState.tiles[array2[1]] && gameState.tiles[array2[1] + 4] - 4 == gameState.tiles[array2[1]] && gameState.tiles[array2[1] + 5] - 5 == gameState.tiles[array2[1]] && gameState.tiles[array2[1] + 6] - 6 == gameState.tiles[array2[1]] && gameState.tiles[array2[1] + 7] - 7 == gameState.tiles[array2[1]] && gameState.tiles[array2[1] + 8] == gameState.tiles[array2[2]]) {
                gameState.addUniqueChar(gameState.tiles[array2[1]]);
                gameState.addUniqueChar(gameState.tiles[array2[1]] + 1);
                gameState.addUniqueChar(gameState.tiles[array2[1]] + 2);
                gameState.addUniqueChar(gameState.tiles[array2[1]] + 3);
                gameState.addUniqueChar(gameState.tiles[array2[1]] + 4);
                gameState.addUniqueChar(gameState.tiles[array2[1]] + 5);
                gameState.addUniqueChar(gameState.tiles[array2[1]] + 6);
                gameState.addUniqueChar(gameState.tiles[array2[1]] + 7);
                gameState.addUniqueChar(gameState.tiles[array2[1]] + 8);
                b2 = false;
            }
            // Otherwise, six ascending values followed by two more equal to the sixth add those
            // six. They also add one below the first leftover and one above the top where these
            // are not end values.
            if (b2 && array2[1] + 7 < gameState.tileCount && array2[0] - 1 >= 0 && array2[0] + 8 < gameState.tileCount && gameState.tiles[array2[0] - 1] == gameState.tiles[array2[0]] && gameState.tiles[array2[1] + 1] - 1 == gameState.tiles[array2[1]] && gameState.tiles[array2[1] + 2] - 2 == gameState.tiles[array2[1]] && gameState.tiles[array2[1] + 3] - 3 == gameState.tiles[array2[1]] && gameState.tiles[array2[1] + 4] - 4 == gameState.tiles[array2[1]] && gameState.tiles[array2[1] + 5] - 5 == gameState.tiles[array2[1]] && gameState.tiles[array2[1] + 6] - 5 == gameState.tiles[array2[1]] && gameState.tiles[array2[1] + 7] - 5 == gameState.tiles[array2[1]]) {
                if (!isTerminal(gameState.tiles[array2[0]])) {
                    gameState.addUniqueChar(gameState.tiles[array2[0]] - 1);
                }
                gameState.addUniqueChar(gameState.tiles[array2[1]]);
                gameState.addUniqueChar(gameState.tiles[array2[1] + 1]);
                gameState.addUniqueChar(gameState.tiles[array2[1] + 2]);
                gameState.addUniqueChar(gameState.tiles[array2[1] + 3]);
                gameState.addUniqueChar(gameState.tiles[array2[1] + 4]);
                gameState.addUniqueChar(gameState.tiles[array2[1] + 5]);
                if (!isTerminal(gameState.tiles[array2[1] + 6])) {
                    gameState.addUniqueChar(gameState.tiles[array2[1] + 6] + 1);
                }
                b2 = false;
            }
            // Otherwise, a third long shape around the first leftover is tried, guarded by
            // isTerminal at both ends.
            if (b2 && array2[0] - 4 >= 0 && array2[2] - 2 >= 0 && array2[0] + 3 < gameState.tileCount && gameState.tiles[array2[0] - 4] + 3 == gameState.tiles[array2[0]] && gameState.tiles[array2[0] - 3] + 2 == gameState.tiles[array2[0]] && gameState.tiles[array2[0] - 2] + 1 == gameState.tiles[array2[0]] && gameState.tiles[array2[0] - 1] == gameState.tiles[array2[0]] && gameState.tiles[array2[2]] - 2 == gameState.tiles[array2[0]] && gameState.tiles[array2[2] - 2] - 1 == gameState.tiles[array2[0]]) {
                if (!isTerminal(gameState.tiles[array2[0] - 4])) {
                    gameState.addUniqueChar(gameState.tiles[array2[0] - 4] - 1);
                }
                gameState.addUniqueChar(gameState.tiles[array2[0] - 2]);
                gameState.addUniqueChar(gameState.tiles[array2[0] + 1]);
                gameState.addUniqueChar(gameState.tiles[array2[0] + 2]);
                gameState.addUniqueChar(gameState.tiles[array2[0] + 3]);
                if (!isTerminal(gameState.tiles[array2[3]])) {
                    gameState.addUniqueChar(gameState.tiles[array2[3]] + 1);
                }
                b2 = false;
            }
            // When no long shape matched, each leftover below 30 with a triple and a short run
            // beside it adds the value one past the run. For example, 3, 4, 5, 5, 5 ending at a
            // leftover 5 adds 2; the second test mirrors this upward.
            if (b2) {
                for (int i = 0; i < 4; ++i) {
                    if (array[i] < 30) {
                        if (array2[i] - 4 >= 0 && gameState.tiles[array2[i] - 1] == gameState.tiles[array2[i]] && gameState.tiles[array2[i] - 2] == gameState.tiles[array2[i]] && gameState.tiles[array2[i] - 3] + 1 == gameState.tiles[array2[i]] && gameState.tiles[array2[i] - 4] + 2 == gameState.tiles[array2[i]] && !isTerminal(gameState.tiles[array2[i] - 4])) {
                            gameState.addUniqueChar(gameState.tiles[array2[i] - 4] - 1);
                        }
                        if (array2[i] + 3 < gameState.tileCount && array2[i] - 1 >= 0 && gameState.tiles[array2[i] - 1] == gameState.tiles[array2[i]] && gameState.tiles[array2[i] + 1] == gameState.tiles[array2[i]] && gameState.tiles[array2[i] + 2] - 1 == gameState.tiles[array2[i]] && gameState.tiles[array2[i] + 3] - 2 == gameState.tiles[array2[i]] && !isTerminal(gameState.tiles[array2[i] + 3])) {
                            gameState.addUniqueChar(gameState.tiles[array2[i] + 3] + 1);
                        }
                    }
                }
            }
        }
        // array3 marks the leftovers used as the pair; this part runs only when two pairs were not
        // found.
        final boolean[] array3 = { false, false, false, false };
        if (!b) {
            for (int j = 0; j < 4; ++j) {
                final int n = array[j];
                for (int k = j + 1; k < 4; ++k) {
                    if (array[k] == n) {
                        array3[j] = true;
                        array3[k] = true;
                        final int[] array4 = new int[2];
                        final int[] array5 = new int[2];
                        int n2 = 0;
                        for (int l = 0; l < 4; ++l) {
                            if (!array3[l]) {
                                array4[n2] = array[l];
                                array5[n2++] = array2[l];
                            }
                            if (n2 >= 2) {
                                break;
                            }
                        }
                        // If the first leftover outside the pair is 30 or more, the method returns
                        // false without adding run waits.
                        if (array4[0] >= 30) {
                            return false;
                        }
                        // Adjacent values: from an end value only the value two above is added, so
                        // 0, 1 adds 2. Otherwise both sides are added, so 3, 4 adds 2 and 5.
                        if (array4[0] + 1 == array4[1]) {
                            if (isTerminal(array4[0])) {
                                gameState.addUniqueChar(array4[0] + 2);
                            }
                            else {
                                if (!isTerminal(array4[0])) {
                                    gameState.addUniqueChar(array4[0] - 1);
                                }
                                if (!isTerminal(array4[1])) {
                                    gameState.addUniqueChar(array4[1] + 1);
                                }
                                // Extra waits when ascending tiles lead up to array4[0] just
                                // before its slot: 2, 3, 4 right before leftovers 5 and 6 adds 1.
                                if (array5[0] - 3 >= 0 && !isTerminal(gameState.tiles[array5[0] - 3]) && gameState.tiles[array5[0] - 1] + 1 == array4[0] && gameState.tiles[array5[0] - 2] + 2 == array4[0] && gameState.tiles[array5[0] - 3] + 3 == array4[0]) {
                                    gameState.addUniqueChar(gameState.tiles[array5[0] - 3] - 1);
                                }
                                if (array5[0] - 4 >= 0 && !isTerminal(gameState.tiles[array5[0] - 4]) && gameState.tiles[array5[0] - 2] + 1 == array4[0] && gameState.tiles[array5[0] - 3] + 2 == array4[0] && gameState.tiles[array5[0] - 4] + 3 == array4[0]) {
                                    gameState.addUniqueChar(gameState.tiles[array5[0] - 4] - 1);
                                }
                                if (array5[0] - 5 >= 0 && gameState.tiles[array5[0] - 1] + 1 == array4[0] && gameState.tiles[array5[0] - 5] + 3 == array4[0] && gameState.tiles[array5[0] - 2] + 2 == array4[0] && gameState.tiles[array5[0] - 3] + 2 == array4[0] && gameState.tiles[array5[0] - 4] + 2 == array4[0]) {
                                    if (!isTerminal(gameState.tiles[array5[0] - 5])) {
                                        gameState.addUniqueChar(gameState.tiles[array5[0] - 5] - 1);
                                    }
                                    gameState.addUniqueChar(gameState.tiles[array5[0] - 5]);
                                }
                            }
                            b = true;
                        }
                        // A gap of two waits on the middle value, so 3 and 5 add 4. The check
                        // after it adds a wider set when a triple and a run surround the gap.
                        if (array4[0] + 2 == array4[1]) {
                            gameState.addUniqueChar(array4[0] + 1);
                            if (array5[0] - 4 >= 0 && array5[0] + 2 < gameState.tileCount && gameState.tiles[array5[0] - 1] == array4[0] && gameState.tiles[array5[0] - 4] + 1 == array4[0] && gameState.tiles[array5[0] - 4] == gameState.tiles[array5[0] - 3] && gameState.tiles[array5[0] - 3] == gameState.tiles[array5[0] - 2] && gameState.tiles[array5[0] + 1] - 1 == array4[0] && gameState.tiles[array5[0] + 2] == array4[1]) {
                                if (!isTerminal(gameState.tiles[array5[0] - 4])) {
                                    gameState.addUniqueChar(gameState.tiles[array5[0] - 4] - 1);
                                }
                                gameState.addUniqueChar(array4[0]);
                                gameState.addUniqueChar(gameState.tiles[array5[0] + 1]);
                                gameState.addUniqueChar(array4[1]);
                            }
                            b = true;
                        }
                    }
                }
            }
        }
        return b;
    }

    /**
     * Takes, for each unflagged slot, the first two later unflagged slots of equal value. With
     * sorted input, four equal tiles yield one triplet and leave the fourth free; for example, 5,
     * 5, 5, 5 flags slots 0 to 2. With b false, tiles flagged by earlier collectors stay out.
     */
    public static void collectTriplets(final GameState gameState, final int[] array, final int n, final boolean b) {
        if (b) {
            for (int i = 0; i < 17; ++i) {
                gameState.flags[i] = false;
            }
        }
        // tripletCount is always reset, so triplets holds only this call's triplets.
        gameState.tripletCount = 0;
        for (int j = 0; j < n; ++j) {
            boolean b2 = false;
            if (!gameState.flags[j]) {
                final int n2 = array[j];
                for (int k = j + 1; k < n; ++k) {
                    if (!gameState.flags[k] && array[k] == n2) {
                        for (int l = k + 1; l < n; ++l) {
                            if (!gameState.flags[l] && array[l] == n2) {
                                gameState.flags[j] = true;
                                gameState.flags[k] = true;
                                gameState.flags[l] = true;
                                b2 = true;
                                gameState.triplets[gameState.tripletCount][0] = n2;
                                gameState.triplets[gameState.tripletCount][1] = n2;
                                gameState.triplets[gameState.tripletCount][2] = n2;
                                ++gameState.tripletCount;
                            }
                            if (b2) {
                                break;
                            }
                        }
                    }
                    if (b2) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Records at most two quads, appending at quadCount without resetting it. An unflagged -2
     * entry first marks itself and the next two slots and adds a row of -2 values. Then the first
     * unflagged slot equal to the one three slots on adds one more row. The search ends at the
     * first unflagged slot too close to the end.
     */
    public static void collectQuads(final GameState gameState, final int[] array, final int n, final boolean b) {
        if (b) {
            for (int i = 0; i < 17; ++i) {
                gameState.flags[i] = false;
            }
        }
        for (int j = 0; j < n; ++j) {
            if (!gameState.flags[j] && array[j] == -2) {
                gameState.flags[j] = true;
                gameState.flags[j + 1] = true;
                gameState.flags[j + 2] = true;
                for (int k = 0; k < 4; ++k) {
                    gameState.quads[gameState.quadCount][k] = array[j];
                }
                ++gameState.quadCount;
                break;
            }
        }
        for (int l = 0; l < n; ++l) {
            if (!gameState.flags[l]) {
                if (l + 3 >= n) {
                    return;
                }
                if (array[l] == array[l + 3]) {
                    for (int n2 = l; n2 < l + 4; ++n2) {
                        gameState.flags[n2] = true;
                    }
                    for (int n3 = 0; n3 < 4; ++n3) {
                        gameState.quads[gameState.quadCount][n3] = array[l];
                    }
                    ++gameState.quadCount;
                    return;
                }
            }
        }
    }

    /**
     * Greedily takes n, n + 1, n + 2 from unflagged tiles, in ascending order of start.
     * sequenceCount is always reset, while the flags are reset only when b is true.
     */
    public static void collectSequences(final GameState gameState, final int[] array, final int n, final boolean b) {
        gameState.sequenceCount = 0;
        if (b) {
            for (int i = 0; i < 17; ++i) {
                gameState.flags[i] = false;
            }
        }
        // For example, 3, 4, 4, 5, 5, 6: slot 0 takes 3 with the first 4 and the first 5, then the
        // next unflagged 4 takes 4, 5, 6, giving two sequences.
        for (int j = 0; j < n; ++j) {
            boolean b2 = false;
            if (!gameState.flags[j] && gameState.tiles[j] < 27) {
                final int n4 = array[j];
                for (int k = j; k < n; ++k) {
                    if (!gameState.flags[k] && array[k] == n4 + 1) {
                        for (int l = k; l < n; ++l) {
                            if (!gameState.flags[l] && array[l] == n4 + 2) {
                                gameState.flags[j] = true;
                                gameState.flags[k] = true;
                                gameState.flags[l] = true;
                                gameState.sequences[gameState.sequenceCount][0] = array[j];
                                gameState.sequences[gameState.sequenceCount][1] = array[k];
                                gameState.sequences[gameState.sequenceCount][2] = array[l];
                                ++gameState.sequenceCount;
                                b2 = true;
                            }
                            if (b2) {
                                break;
                            }
                        }
                    }
                    if (b2) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Works like collectSequences, except that some start values are passed over together with
     * their copy. This happens when the start is doubled, three ascending values follow, and j + 5
     * does not hold n4 + 5. With 2, 2, 3, 4, 5, 9 both 2s are skipped, 3, 4, 5 becomes the
     * sequence, and the 2s stay free. The skip marks are local to each call.
     */
    public static void collectRuns(final GameState gameState, final int[] array, final int n, final boolean b) {
        gameState.sequenceCount = 0;
        final boolean[] array2 = new boolean[17];
        if (b) {
            for (int i = 0; i < 17; ++i) {
                gameState.flags[i] = false;
            }
        }
        for (int j = 0; j < n; ++j) {
            boolean b2 = false;
            if (!gameState.flags[j] && gameState.tiles[j] < 27 && !array2[j]) {
                final int n4 = array[j];
                if (j + 5 < n && n4 + 5 != array[j + 5] && n4 == array[j + 1] && array[j + 1] + 1 == array[j + 2] && array[j + 2] + 1 == array[j + 3] && array[j + 3] + 1 == array[j + 4]) {
                    array2[j] = true;
                    array2[j + 1] = true;
                }
                else {
                    for (int k = j; k < n; ++k) {
                        if (!gameState.flags[k] && array[k] == n4 + 1) {
                            for (int l = k; l < n; ++l) {
                                if (!gameState.flags[l] && array[l] == n4 + 2) {
                                    gameState.flags[j] = true;
                                    gameState.flags[k] = true;
                                    gameState.flags[l] = true;
                                    gameState.sequences[gameState.sequenceCount][0] = array[j];
                                    gameState.sequences[gameState.sequenceCount][1] = array[k];
                                    gameState.sequences[gameState.sequenceCount][2] = array[l];
                                    ++gameState.sequenceCount;
                                    b2 = true;
                                }
                                if (b2) {
                                    break;
                                }
                            }
                        }
                        if (b2) {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the first unflagged slot with exactly one unflagged equal slot after it, flags both
     * and stores their indices in pairBuffer, which stays -1, -1 if none is found. With three free
     * copies the first is passed over and the next two pair up, so 4, 4, 4, 7, 7 pairs slots 1 and
     * 2.
     */
    public static void collectPair(final GameState gameState, final int[] array, final int n, final boolean b) {
        gameState.pairBuffer[0] = -1;
        gameState.pairBuffer[1] = -1;
        if (b) {
            for (int i = 0; i < 17; ++i) {
                gameState.flags[i] = false;
            }
        }
        for (int j = 0; j < n; ++j) {
            int n4 = 0;
            int n2 = 0;
            int n3 = 0;
            if (!gameState.flags[j]) {
                for (int k = j + 1; k < n; ++k) {
                    if (!gameState.flags[k] && array[j] == array[k]) {
                        n2 = j;
                        n3 = k;
                        ++n4;
                    }
                }
                if (n4 == 1) {
                    gameState.flags[n2] = true;
                    gameState.flags[n3] = true;
                    gameState.pairBuffer[0] = n2;
                    gameState.pairBuffer[1] = n3;
                    return;
                }
            }
        }
    }

    /**
     * Takes the first two tiles of gameState.tiles still unflagged as the pair row. With fewer
     * than two left, pairCount is not advanced.
     */
    public static void collectPairs(final GameState gameState, final int n, final boolean b) {
        if (b) {
            for (int i = 0; i < 17; ++i) {
                gameState.flags[i] = false;
            }
        }
        int n2 = 0;
        for (int j = 0; j < n; ++j) {
            if (!gameState.flags[j]) {
                // pairCount is not reset here, so each call fills the next pairs row; n2 indexes
                // its two entries.
                gameState.pairs[gameState.pairCount][n2++] = gameState.tiles[j];
                if (n2 == 2) {
                    ++gameState.pairCount;
                    return;
                }
            }
        }
    }

    /**
     * Scans the hand for a value of 40 or more. The first one sets stateFlags[5] and returns true;
     * with none, the flags are left unchanged.
     */
    static boolean hasFlower(final GameState gameState) {
        for (int i = 0; i < gameState.tileCount; ++i) {
            if (gameState.tiles[i] >= 40) {
                gameState.stateFlags[5] = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Tests the offered GameCanvas.targetTile against the hand. Sequence and two-copy claims
     * (flags 0 and 1) are tried only when not ready; three copies (flag 2) are always tried. With
     * b set and not ready, scanWaits first recomputes the waits over all tileCount tiles, so
     * isWait below sees the current list for flag 4.
     */
    public static boolean checkClaims(final GameState gameState, final boolean b) {
        gameState.resetRound();
        if (!gameState.ready) {
            if (trySequence(gameState, GameCanvas.targetTile)) {
                gameState.markFlag(0);
                // Candidates are sorted only after a sequence claim has added some.
                gameState.sortCandidates();
            }
            if (tryTripletWithTwo(gameState, GameCanvas.targetTile)) {
                gameState.markFlag(1);
            }
        }
        if (tryTripletWithThree(gameState, GameCanvas.targetTile)) {
            gameState.markFlag(2);
        }
        if (b && !gameState.ready) {
            scanWaits(gameState, gameState.tileCount, false);
        }
        if ((gameState.pendingBonus || gameState.ready) && isWait(gameState, GameCanvas.targetTile)) {
            gameState.markFlag(4);
        }
        return gameState.pendingFlag != -1;
    }

    /**
     * n2 selects the order of the collectors: modes 0 to 2 put sequences first, 3 to 5 triplets
     * first, 6 holds back a pair, and 7 uses runs. The return value is the number of sets found
     * plus kongCount, chiCount and pongCount.
     */
    public static int countSets(final GameState gameState, final int n, final int n2) {
        gameState.lastSelection = 0;
        // All collectors run with b false, so they start from the flags as resetTurn leaves them,
        // and later collectors skip tiles that earlier ones took.
        gameState.resetTurn();
        if (n2 == 0) {
            collectSequences(gameState, gameState.tiles, n, false);
            collectTriplets(gameState, gameState.tiles, n, false);
        }
        else if (n2 == 1) {
            // Modes 1 to 7 copy back the wait count saved after the previous mode; mode 0 does
            // not.
            if (HandScorer.lastHandSize != 0) {
                gameState.uniqueCount = HandScorer.lastHandSize;
            }
            // Modes 1 and 2 run the same collectors as mode 0, and modes 4 and 5 the same as mode
            // 3.
            collectSequences(gameState, gameState.tiles, n, false);
            collectTriplets(gameState, gameState.tiles, n, false);
        }
        else if (n2 == 2) {
            if (HandScorer.lastHandSize != 0) {
                gameState.uniqueCount = HandScorer.lastHandSize;
            }
            collectSequences(gameState, gameState.tiles, n, false);
            collectTriplets(gameState, gameState.tiles, n, false);
        }
        else if (n2 == 3) {
            if (HandScorer.lastHandSize != 0) {
                gameState.uniqueCount = HandScorer.lastHandSize;
            }
            collectTriplets(gameState, gameState.tiles, n, false);
            collectSequences(gameState, gameState.tiles, n, false);
        }
        else if (n2 == 4) {
            if (HandScorer.lastHandSize != 0) {
                gameState.uniqueCount = HandScorer.lastHandSize;
            }
            collectTriplets(gameState, gameState.tiles, n, false);
            collectSequences(gameState, gameState.tiles, n, false);
        }
        else if (n2 == 5) {
            if (HandScorer.lastHandSize != 0) {
                gameState.uniqueCount = HandScorer.lastHandSize;
            }
            collectTriplets(gameState, gameState.tiles, n, false);
            collectSequences(gameState, gameState.tiles, n, false);
        }
        else if (n2 == 6) {
            if (HandScorer.lastHandSize != 0) {
                gameState.uniqueCount = HandScorer.lastHandSize;
            }
            collectTriplets(gameState, gameState.tiles, n, false);
            // Mode 6 sets a pair aside before the sequences, then unflags it, so the pair's slots
            // count as leftovers for scanWaits.
            collectPair(gameState, gameState.tiles, n, false);
            collectSequences(gameState, gameState.tiles, n, false);
            if (gameState.pairBuffer[0] != -1) {
                gameState.flags[gameState.pairBuffer[0]] = false;
                gameState.flags[gameState.pairBuffer[1]] = false;
            }
        }
        else if (n2 == 7) {
            if (HandScorer.lastHandSize != 0) {
                gameState.uniqueCount = HandScorer.lastHandSize;
            }
            // Mode 7 uses collectRuns, which keeps a doubled run start out of the sequences.
            collectRuns(gameState, gameState.tiles, n, false);
            collectTriplets(gameState, gameState.tiles, n, false);
        }
        // For example, one kong, one chi and three collected sequences give 5, which scanWaits
        // treats as a hand one tile short.
        return gameState.lastSelection = gameState.kongCount + gameState.chiCount + gameState.pongCount + gameState.sequenceCount + gameState.tripletCount;
    }

    /**
     * Tries all eight countSets modes over the first n tiles and reports whether any gave five
     * sets, or four sets whose leftovers checkFourTileWaits accepts. Waits from every successful
     * mode build up in gameState's list for isWait. resolveTurn passes tileCount - 1, leaving out
     * the drawn tile; checkClaims passes tileCount.
     */
    public static boolean scanWaits(final GameState gameState, final int n, final boolean b) {
        boolean b2 = false;
        HandScorer.lastHandSize = 0;
        gameState.uniqueCount = 0;
        for (int i = 0; i < 8; ++i) {
            int n2 = 0;
            final int sets = countSets(gameState, n, i);
            if (sets >= 5) {
                b2 = true;
                if (b) {
                    gameState.stateFlags[3] = true;
                }
                gameState.pendingBonus = true;
                // The first unflagged slot is the leftover; if all 17 are flagged, n2 stays 0.
                for (int j = 0; j < 17; ++j) {
                    if (!gameState.flags[j]) {
                        n2 = j;
                        break;
                    }
                }
                addTileWaits(n2, gameState);
            }
            else {
                final int[] array = new int[5];
                final int[] array2 = new int[5];
                // With four sets, up to five unflagged tiles are gathered as values and indices;
                // checkFourTileWaits reads the first four.
                if (sets == 4) {
                    int n3 = 0;
                    for (int k = 0; k < n; ++k) {
                        if (!gameState.flags[k]) {
                            array2[n3] = gameState.tiles[k];
                            array[n3] = k;
                            ++n3;
                        }
                        if (n3 >= 5) {
                            break;
                        }
                    }
                    if (n3 != 0 && checkFourTileWaits(gameState, array2, array)) {
                        gameState.pendingBonus = true;
                        b2 = true;
                    }
                }
            }
            // Saved so the next countSets call can restore the wait count.
            HandScorer.lastHandSize = gameState.uniqueCount;
        }
        return b2;
    }

    /**
     * Linear search of the first uniqueCount waits; a count of 0 always gives false.
     */
    public static boolean isWait(final GameState gameState, final int n) {
        for (int i = 0; i < gameState.uniqueCount; ++i) {
            if (gameState.uniqueChars[i] == n) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lists ids 38 to 48 first, then 0 to 37, so drawScorePage shows them in that order.
     */
    public static void computeTotals() {
        HandScorer.hasPatterns = false;
        HandScorer.patternNum = 0;
        HandScorer.totalFan = 0;
        for (int i = 38; i < 49; ++i) {
            if (HandScorer.patternCounts[i] >= 1) {
                HandScorer.patternIds[HandScorer.patternNum] = i;
                // Here the fan is base times count: pattern 41 with two matching flowers gives
                // fanValues[41] = 1 times 2 = 2.
                HandScorer.patternFan[HandScorer.patternNum++] = HandScorer.fanValues[i] * HandScorer.patternCounts[i];
                HandScorer.hasPatterns = true;
            }
        }
        for (int j = 0; j < 38; ++j) {
            if (HandScorer.patternCounts[j] >= 1) {
                HandScorer.patternIds[HandScorer.patternNum] = j;
                // Below 38, a count over 1 is itself the fan and replaces fanValues: pattern 9 at
                // count 2 gives 2, and at count 1 gives fanValues[9] = 2.
                if (HandScorer.patternCounts[j] > 1) {
                    HandScorer.patternFan[HandScorer.patternNum++] = HandScorer.patternCounts[j];
                }
                else {
                    HandScorer.patternFan[HandScorer.patternNum++] = HandScorer.fanValues[j];
                }
                HandScorer.hasPatterns = true;
            }
        }
        // Five entries a page: the page count is (patternNum - 1) / 5 plus two extra pages.
        // Example: 7 entries give 1 + 2 = 3. drawScorePage treats index pageCount as the
        // settlement page and pageCount - 1 as the per-player deduction page.
        HandScorer.pageCount = (HandScorer.patternNum - 1) / 5;
        // When patternNum is 0, Java truncation makes (0 - 1) / 5 equal 0, so pageCount is still
        // 2.
        ++HandScorer.pageCount;
        ++HandScorer.pageCount;
        for (int k = 0; k < HandScorer.patternNum; ++k) {
            HandScorer.totalFan += HandScorer.patternFan[k];
        }
    }

    /**
     * Draws the arrow at y or one pixel lower, switching as blinkOn flips; the blink advances once
     * per call.
     */
    public static void drawPrompt(final Graphics graphics, final int n, final int n2) {
        if (HandScorer.blinkTicks++ >= 10) {
            HandScorer.blinkTicks = 0;
            HandScorer.blinkOn = !HandScorer.blinkOn;
        }
        if (HandScorer.blinkOn) {
            DrawUtil.drawImageAt(graphics, GameCanvas.arrowImage, n, n2, 0);
        }
        else {
            DrawUtil.drawImageAt(graphics, GameCanvas.arrowImage, n, n2 + 1, 0);
        }
    }

    /**
     * n3 picks the page. Indices 0 to pageCount - 2 list up to five pattern entries each from
     * origin n, n2; pageCount - 1 shows each payer's deduction and pageCount the settled scores.
     * With 7 entries, pageCount is 3: pages 0 and 1 list entries 0–4 and 5–6, page 2 deducts and
     * page 3 settles.
     */
    public static void drawScorePage(final Graphics graphics, final int n, final int n2, final int n3) {
        int n5 = n3 * 5;
        final int n6 = n5 + 5;
        int row = 0;
        if (HandScorer.pageCount >= 1) {
            // pageCount is at least 2 once computeTotals has run, so the prompt appears on every
            // page after scoring.
            drawPrompt(graphics, 163, 171);
        }
        if (HandScorer.pageCount == n3) {
            // The transfer happens on the first draw after a pattern page set settlePending;
            // clearing the flag keeps later frames of this page from paying again.
            if (HandScorer.settlePending) {
                GameCanvas.playMusic(7, 1);
                // A payer of -1 means every other player pays. Otherwise only that player
                // pays.
                if (GameCanvas.payer == -1) {
                    for (int i = 0; i < 4; ++i) {
                        if (i != GameCanvas.winner) {
                            // The winner gains each other player's betAmount.
                            GameCanvas.players[GameCanvas.winner].addScore(GameCanvas.players[i].betAmount);
                            GameCanvas.players[i].subtractScore(-1);
                        }
                    }
                }
                else {
                    GameCanvas.players[GameCanvas.winner].addScore(GameCanvas.players[GameCanvas.payer].betAmount);
                    GameCanvas.players[GameCanvas.payer].subtractScore(-1);
                }
                HandScorer.settlePending = false;
            }
            int n7 = 0;
            // Non-winners are listed in seat order from y 80, each row charWidth + 5 pixels lower.
            // A player with comboLevel 1 or more is drawn in yellow with a fixed prefix.
            for (int j = 0; j < 4; ++j) {
                if (j != GameCanvas.winner) {
                    if (GameCanvas.players[j].comboLevel >= 1) {
                        graphics.setColor(255, 255, 0);
                        DrawUtil.drawOutlinedText(graphics, "\u838a\u5bb6 " + GameConfig.CATEGORY_NAMES[GameCanvas.players[j].currentIndex] + " " + String.valueOf(GameCanvas.players[j].score), 2, 80 + n7 * (BaseCanvas.charWidth + 5), 0, true);
                    }
                    else {
                        DrawUtil.drawOutlinedText(graphics, GameConfig.REGION_NAMES[GameCanvas.players[j].seatWind] + " " + GameConfig.CATEGORY_NAMES[GameCanvas.players[j].currentIndex] + " " + String.valueOf(GameCanvas.players[j].score), 2, 80 + n7 * (BaseCanvas.charWidth + 5), 0, false);
                    }
                    ++n7;
                }
            }
        }
        else if (HandScorer.pageCount - 1 == n3) {
            int n8 = 0;
            for (int k = 0; k < 4; ++k) {
                if (k != GameCanvas.winner) {
                    if (GameCanvas.players[k].comboLevel >= 1) {
                        graphics.setColor(255, 255, 0);
                        DrawUtil.drawOutlinedText(graphics, "\u838a\u5bb6 " + GameConfig.CATEGORY_NAMES[GameCanvas.players[k].currentIndex] + " " + String.valueOf(GameCanvas.players[k].score), 2, 80 + n8 * (BaseCanvas.charWidth + 5), 0, true);
                    }
                    else {
                        DrawUtil.drawOutlinedText(graphics, GameConfig.REGION_NAMES[GameCanvas.players[k].seatWind] + " " + GameConfig.CATEGORY_NAMES[GameCanvas.players[k].currentIndex] + " " + String.valueOf(GameCanvas.players[k].score), 2, 80 + n8 * (BaseCanvas.charWidth + 5), 0, false);
                    }
                    // Only payers get a deduction line, capped by capBet against totalScore, which
                    // the pattern pages set beforehand.
                    if (GameCanvas.payer == -1 || GameCanvas.payer == k) {
                        graphics.setColor(255, 255, 0);
                        DrawUtil.drawTextAt(graphics, "-" + String.valueOf(GameCanvas.players[k].capBet(HandScorer.totalScore)), 134, 80 + n8 * (BaseCanvas.charWidth + 5), 0);
                    }
                    ++n8;
                }
            }
        }
        else {
            int length = 0;
            graphics.setColor(0);
            for (int n9 = 0; n9 < HandScorer.patternNum; ++n9) {
                // length counts every entry, so only the five from n3 * 5 are drawn, and row
                // places them.
                if (length >= n5 && length < n6) {
                    // Id 44 shows half its count twice, so a count of 4 prints 2 and 2.
                    if (HandScorer.patternIds[n9] == 44) {
                        DrawUtil.drawTextAt(graphics, "\u9023" + HandScorer.patternCounts[44] / 2 + "\u62c9" + HandScorer.patternCounts[44] / 2 + " " + HandScorer.patternFan[n9] + " \u53f0", n, n2 + row * BaseCanvas.charWidth + 2, 0);
                    }
                    else if (HandScorer.patternIds[n9] == 42) {
                        // A fan of 1 shows the wind name once; a larger fan shows it twice.
                        if (HandScorer.patternFan[n9] == 1) {
                            DrawUtil.drawTextAt(graphics, HandScorer.windNames[GameCanvas.players[GameCanvas.winner].selectedIndex % 4] + "\u98a8 " + HandScorer.patternFan[n9] + " \u53f0", n, n2 + row * BaseCanvas.charWidth + 2, 0);
                        }
                        else {
                            DrawUtil.drawTextAt(graphics, HandScorer.windNames[GameCanvas.players[GameCanvas.winner].selectedIndex % 4] + "\u98a8" + HandScorer.windNames[GameCanvas.players[GameCanvas.winner].selectedIndex % 4] + " " + HandScorer.patternFan[n9] + " \u53f0", n, n2 + row * BaseCanvas.charWidth + 2, 0);
                        }
                    }
                    else if (HandScorer.patternIds[n9] == 41) {
                        // Flower entries take names 7 to 10 and add an X2 mark when the fan is
                        // over 1.
                        if (HandScorer.patternFan[n9] == 1) {
                            DrawUtil.drawTextAt(graphics, HandScorer.windNames[GameCanvas.players[GameCanvas.winner].selectedIndex % 4 + 7] + " " + HandScorer.patternFan[n9] + " \u53f0", n, n2 + row * BaseCanvas.charWidth + 2, 0);
                        }
                        else {
                            DrawUtil.drawTextAt(graphics, HandScorer.windNames[GameCanvas.players[GameCanvas.winner].selectedIndex % 4 + 7] + "X2" + " " + HandScorer.patternFan[n9] + " \u53f0", n, n2 + row * BaseCanvas.charWidth + 2, 0);
                        }
                    }
                    else {
                        DrawUtil.drawTextAt(graphics, HandScorer.patternNames[HandScorer.patternIds[n9]] + " " + HandScorer.patternFan[n9] + " \u53f0", n, n2 + row * BaseCanvas.charWidth + 2, 0);
                    }
                    ++row;
                }
                ++length;
            }
            // With no patterns, patternNames[40] is drawn at the origin instead.
            if (!HandScorer.hasPatterns) {
                DrawUtil.drawTextAt(graphics, HandScorer.patternNames[40], n, n2, 0);
            }
            // For example, 7 fan gives 7 * 100 + 500 = 1200; the value is recomputed on every
            // pattern page draw.
            HandScorer.totalScore = HandScorer.totalFan * 100 + 500;
            // The last pattern page arms the settlement and shows the total in red at y 169.
            if (HandScorer.pageCount - 2 == n3) {
                HandScorer.settlePending = true;
                graphics.setColor(255, 0, 0);
                DrawUtil.drawTextAt(graphics, "\u5171 " + String.valueOf(HandScorer.totalFan) + " \u53f0 " + " +" + String.valueOf(HandScorer.totalScore), n, 169, 0);
            }
        }
    }

    /**
     * Builds random groups until at least handSize values exist, then maps each value through
     * Board.tileIds. The rest, up to slot 16, is filled with takeTileFromWall(-1).
     */
    public void dealHand(final GameState gameState) {
        final int[] array = new int[34];
        int n = 0;
        int j = 0;
        // Each round adds two or three values, and the loop stops once the count reaches handSize,
        // so it ends at most two over the target.
        final int handSize = DrawUtil.randomInRange(5, 10);
        do {
            int n2 = 0;
            switch (DrawUtil.randomInt(3)) {
                case 0: {
                    do {
                        // Redraws until the last digit is 6 or less, so n2 + 2 stays within the
                        // same ten; 17 is rejected, while 16 gives 16, 17, 18.
                        n2 = DrawUtil.randomInRange(0, 30);
                    } while (n2 % 10 > 6);
                    // Half the time this gives a run of three, otherwise two neighbouring values.
                    if (DrawUtil.randomInt(2) == 0) {
                        array[n++] = n2;
                        array[n++] = n2 + 1;
                        array[n++] = n2 + 2;
                        break;
                    }
                    array[n++] = n2;
                    array[n++] = n2 + 1;
                    break;
                }
                case 1: {
                    n2 = DrawUtil.randomInRange(0, 37);
                    array[n++] = n2;
                    array[n++] = n2;
                    break;
                }
                case 2: {
                    n2 = DrawUtil.randomInRange(0, 37);
                    array[n++] = n2;
                    array[n++] = n2;
                    array[n++] = n2;
                    break;
                }
            }
        } while (n < handSize);
        int n3 = 0;
        if (n >= 16) {
            n = 16;
        }
        // Each value takes the wall tile whose Board.tileIds entry among the first 17 matches.
        // Values without a match are dropped, so n3 can be less than n.
        for (int i = 0; i < n; ++i) {
            for (int k = 0; k < 17; ++k) {
                if (array[i] == Board.tileIds[k]) {
                    gameState.tiles[n3++] = Board.takeTileFromWall(k);
                    break;
                }
            }
        }
        // Slots n3 to 15 are filled from the wall with -1.
        for (int l = j = n3; l < 16; ++l) {
            gameState.tiles[j++] = Board.takeTileFromWall(-1);
        }
    }

    /**
     * Checks the hand after a draw. A four-tile group marks flag 2, and the waits are recomputed
     * when not ready or when four equal tiles were found. A last tile that is among the waits sets
     * selfDrawn and flag 5.
     */
    public static boolean resolveTurn(final GameState gameState) {
        gameState.resetRound();
        if (checkQuads(gameState)) {
            gameState.markFlag(2);
        }
        if (!gameState.ready || gameState.hasTriple) {
            // Both branches do the same work: waits are scanned over all but the last tile, a hit
            // marks flag 3 unless already ready, and a miss clears ready.
            if (gameState.player == 0 && !gameState.active) {
                if (scanWaits(gameState, gameState.tileCount - 1, true)) {
                    if (!gameState.ready) {
                        gameState.markFlag(3);
                    }
                }
                else {
                    gameState.ready = false;
                }
            }
            else if (scanWaits(gameState, gameState.tileCount - 1, true)) {
                if (!gameState.ready) {
                    gameState.markFlag(3);
                }
            }
            else {
                gameState.ready = false;
            }
        }
        // A drawn tile that is one of the waits sets selfDrawn before flag 5 is marked.
        if ((gameState.pendingBonus || gameState.ready) && isWait(gameState, gameState.tiles[gameState.tileCount - 1])) {
            gameState.selfDrawn = true;
            gameState.markFlag(5);
        }
        return gameState.pendingFlag != -1;
    }

    /**
     * Appends the meld tiles and then the hand to tileOrder, counted by resetCounter. The hand
     * alone is also copied to slotState, counted by drawCount.
     */
    static void buildTileList(final GameState gameState) {
        gameState.index = 0;
        gameState.resetCounter = 0;
        gameState.drawCount = 0;
        for (int i = 0; i < gameState.meldTileCount; ++i) {
            // A -2 or -3 entry stands for the tile after it, so that next value is copied in its
            // place; the loop still copies the next entry on its own pass.
            if (gameState.meldTiles[i] == -2 || gameState.meldTiles[i] == -3) {
                gameState.tileOrder[gameState.resetCounter++] = gameState.meldTiles[i + 1];
            }
            else {
                gameState.tileOrder[gameState.resetCounter++] = gameState.meldTiles[i];
            }
        }
        for (int j = 0; j < gameState.tileCount; ++j) {
            gameState.tileOrder[gameState.resetCounter++] = gameState.tiles[j];
            gameState.slotState[gameState.drawCount++] = gameState.tiles[j];
        }
    }

    /**
     * Finds the first and second copies of n in the hand; when both exist, their slots go to
     * setComboSlots after -1.
     */
    public static boolean tryTripletWithTwo(final GameState gameState, final int n) {
        boolean b = false;
        int indexOfNth = 0;
        final int indexOfNth2 = indexOfNth(gameState.tiles, gameState.tileCount, n, 1);
        indexOfNth = indexOfNth(gameState.tiles, gameState.tileCount, n, 2);
        if (indexOfNth2 != -1 && indexOfNth != -1) {
            gameState.setComboSlots(-1, indexOfNth2, indexOfNth);
            b = true;
        }
        return b;
    }

    /**
     * First checks whether the last tile matches three consecutive meld tiles, which records the
     * start in charCount. Otherwise each group of four equal tiles in the hand is recorded with
     * addMeld.
     */
    public static boolean checkQuads(final GameState gameState) {
        final boolean[] array = new boolean[17];
        final int[] array2 = new int[4];
        gameState.locked = false;
        for (int i = 0; i < gameState.meldTileCount; ++i) {
            // When the last hand tile matches three meld entries in a row, the method records that
            // meld start in charCount, sets locked and returns at once, skipping the hand scan.
            if (gameState.tiles[gameState.tileCount - 1] == gameState.meldTiles[i] && i + 2 <= gameState.meldTileCount - 1 && gameState.tiles[gameState.tileCount - 1] == gameState.meldTiles[i + 1] && gameState.tiles[gameState.tileCount - 1] == gameState.meldTiles[i + 2]) {
                gameState.charCount = i;
                gameState.locked = true;
                return true;
            }
        }
        // array marks slots already grouped. A start slot j collects up to three other unmarked
        // equal slots, and four in all call addMeld and set hasTriple; with 7s in slots 2 to 5, j
        // = 2 takes 3, 4 and 5.
        for (int j = 0; j < gameState.tileCount; ++j) {
            int n = 1;
            array2[0] = j;
            for (int k = 0; k < gameState.tileCount; ++k) {
                if (!array[k] && j != k && gameState.tiles[j] == gameState.tiles[k]) {
                    array2[n++] = k;
                    array[k] = true;
                    if (n >= 4) {
                        gameState.hasTriple = true;
                        gameState.addMeld(array2[0], array2[1], array2[2], array2[3]);
                        break;
                    }
                }
            }
        }
        for (int l2 = 0; l2 < 17; ++l2) {
            array[l2] = false;
        }
        // hasTriple is set here but never cleared, so an earlier true also returns true.
        if (gameState.hasTriple) {
            return true;
        }
        return false;
    }

    /**
     * Needs three copies of n in the hand; their indices go to addMeld after -1.
     */
    public static boolean tryTripletWithThree(final GameState gameState, final int n) {
        boolean b = false;
        int indexOfNth = 0;
        final int indexOfNth2 = indexOfNth(gameState.tiles, gameState.tileCount, n, 1);
        final int indexOfNth3 = indexOfNth(gameState.tiles, gameState.tileCount, n, 2);
        indexOfNth = indexOfNth(gameState.tiles, gameState.tileCount, n, 3);
        if (indexOfNth2 != -1 && indexOfNth3 != -1 && indexOfNth != -1) {
            gameState.addMeld(-1, indexOfNth2, indexOfNth3, indexOfNth);
            b = true;
        }
        return b;
    }

    /**
     * Tries the three runs that include n, chosen by its digit: n, n + 1, n + 2 for digits 0–6; n
     * - 1, n, n + 1 for 1–7; n - 2, n - 1, n for 2 and up. n = 5 tries all three and n = 0 only
     * the first. Each run found is offered through addCandidate with -1 in the slot of n.
     */
    public static boolean trySequence(final GameState gameState, final int n) {
        boolean b = false;
        if (n >= 30 || n == -1) {
            return false;
        }
        if (n % 10 <= 6) {
            final int indexOfNth = indexOfNth(gameState.tiles, gameState.tileCount, n + 1, 1);
            final int indexOfNth2 = indexOfNth(gameState.tiles, gameState.tileCount, n + 2, 1);
            if (indexOfNth != -1 && indexOfNth2 != -1) {
                gameState.addCandidate(-1, indexOfNth, indexOfNth2, GameCanvas.targetTile);
                b = true;
            }
        }
        if (n % 10 >= 1 && n % 10 <= 7) {
            final int indexOfNth3 = indexOfNth(gameState.tiles, gameState.tileCount, n - 1, 1);
            final int indexOfNth4 = indexOfNth(gameState.tiles, gameState.tileCount, n + 1, 1);
            if (indexOfNth3 != -1 && indexOfNth4 != -1) {
                gameState.addCandidate(indexOfNth3, -1, indexOfNth4, GameCanvas.targetTile);
                b = true;
            }
        }
        if (n % 10 >= 2) {
            final int indexOfNth5 = indexOfNth(gameState.tiles, gameState.tileCount, n - 2, 1);
            final int indexOfNth6 = indexOfNth(gameState.tiles, gameState.tileCount, n - 1, 1);
            if (indexOfNth5 != -1 && indexOfNth6 != -1) {
                gameState.addCandidate(indexOfNth5, indexOfNth6, -1, GameCanvas.targetTile);
                b = true;
            }
        }
        return b;
    }

    /**
     * Returns the index of the n3-th copy of n2, counted from 1, among the first n entries, or -1.
     * For example, [3, 5, 3] with n2 = 3 and n3 = 2 gives 2; an n3 of 0 or less never matches.
     */
    public static int indexOfNth(final int[] array, final int n, final int n2, final int n3) {
        int n4 = -1;
        int n5 = 0;
        for (int i = 0; i < n; ++i) {
            if (array[i] == n2 && ++n5 == n3) {
                n4 = i;
                break;
            }
        }
        return n4;
    }

    static {
        HandScorer.hasPatterns = false;
        HandScorer.blinkOn = false;
        HandScorer.totalFan = 0;
        // These 49-entry arrays are indexed like patternCounts, and patternFan and patternIds are
        // filled by computeTotals.
        HandScorer.patternFan = new int[49];
        HandScorer.totalScore = 0;
        HandScorer.pageCount = 0;
        HandScorer.patternCounts = new int[49];
        HandScorer.patternNum = 0;
        HandScorer.patternIds = new int[49];
        // Fixed tables: fanValues and patternNames are indexed by pattern id 0 to 48, and
        // windNames by the offsets drawScorePage uses.
        fanValues = new int[] { 1, 2, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 4, 2, 4, 4, 6, 6, 8, 6, 8, 8, 8, 8, 32, 8, 8, 8, 8, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1 };
        patternNames = new String[] { "\u9580\u524d\u6e05", "\u5e73\u80e1", "\u65b7\u4e48\u4e5d", "\u9580\u524d\u4e00\u676f\u53e3", "\u9762\u524d\u807d", "\u69d3\u4e0a\u958b\u82b1", "\u6436\u69d3", "\u6d77\u5e95\u6488\u6708", "\u6cb3\u5e95\u6488\u9b5a", "\u6df7\u5e36\u4e48", "\u4e09\u8272\u540c\u9806", "\u4e00\u689d\u9f8d", "\u78b0\u78b0\u80e1", "\u4e09\u6697\u523b", "\u4e09\u69d3\u5b50", "\u4e03\u5c0d\u5b50", "\u9023\u98a8\u724c", "\u516b\u4ed9\u904e\u6d77", "\u6df7\u4e00\u8272", "\u7d14\u5e36\u4e48", "\u4e09\u8272\u540c\u78b0", "\u5c0f\u4e09\u5143", "\u6df7\u8001\u982d", "\u6e05\u4e00\u8272", "\u5927\u4e09\u5143", "\u5927\u56db\u559c", "\u5c0f\u56db\u559c", "\u5b57\u4e00\u8272", "\u6e05\u8001\u982d", "\u56db\u6697\u523b", "\u56db\u69d3\u5b50", "\u5168\u6c42\u4eba", "\u4e94\u6697\u523b", "\u5929\u80e1", "\u5730\u80e1", "\u4eba\u80e1", "\u98a8\u724c", "\u53f0\u724c", "\u7acb\u76f4", "\u81ea\u6478", "\u80e1\u724c", "\u82b1\u724c", "\u98a8\u724c", "\u838a\u5bb6", "\u9023", "\u9580\u6e05\u4e00\u6478\u4e09", "\u7d05\u4e2d", "\u9752\u767c", "\u767d\u677f" };
        windNames = new String[] { "\u6771", "\u5357", "\u897f", "\u5317", "\u7d05\u4e2d", "\u9752\u767c", "\u767d\u677f", "\u4e00\u82b1", "\u4e8c\u82b1", "\u4e09\u82b1", "\u56db\u82b1" };
    }
}
