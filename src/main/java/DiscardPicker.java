/*
 * Picks moves for a computer-controlled seat: either an index in the hand to discard, or the claim
 * flag to act on. pickByMode sends mode 0 to pickDiscard and mode 1 to pickClaim. pickDiscard
 * sorts gs.tiles in place, so the index it returns refers to the sorted hand. It also overwrites
 * gs.tileScores and reads seat 0's ready state and uniqueChars for its defensive step. pickClaim
 * only reads stateFlags and the candidate sets that GameState filled in earlier.
 */
import game.ui.DrawUtil;

// ============================================================
// DiscardPicker - 丟牌建議演算法
// ============================================================
public class DiscardPicker {

    /**
     * Static, so every instance shares it; each constructor call sets it back to 0.
     */
    public static int defaultIndex;

    public DiscardPicker() {
        defaultIndex = 0;
    }

    /**
     * 根據 action 類型（0 或 1）選擇對應的 AI 邏輯
     */
    public static int pickByMode(GameState gs, int action) {
        // Mode 0 returns a hand index. Mode 1 returns a stateFlags index, 0, or -1 when there is
        // no action.
        if (action == 0) return pickDiscard(gs);
        else if (action == 1) return pickClaim(gs);
        // Any other mode gives 0, which callers will see as either hand index 0 or flag 0.
        return 0;
    }

    /**
     * 特殊動作（吃、碰、槓等）的最佳選擇
     */
    public static int pickClaim(GameState gs) {
        // 根據 stateFlags 優先順序判斷動作
        if (gs.stateFlags[5]) return 5;
        // The first flag found set wins, in the order 5, 4, 2, 1, 3. Flag 0 is handled last, and
        // any other flag is ignored.
        if (gs.stateFlags[4]) return 4;
        if (gs.stateFlags[2]) return 2;
        if (gs.stateFlags[1]) return 1;
        if (gs.stateFlags[3]) return 3;

        // stateFlags[0]：檢查候選組的牌是否都在手上
        if (gs.stateFlags[0]) {
            // Rows are counted by sequenceCount, not candidateCount, so it must not exceed 5.
            for (int set = 0; set < gs.sequenceCount; set++) {
                // Marks which of the set's three stored values appear somewhere in the hand.
                boolean[] seenInSet = new boolean[3];
                int seenVal = 1;
                for (int t = 0; t < gs.tileCount; t++) {
                    for (int i = 0; i < 3; i++) {
                        // The break means one hand tile marks at most one position: the first
                        // whose value it equals.
                        if (gs.tiles[t] == gs.candidateTiles[set][i]) {
                            seenInSet[i] = true;
                            break;
                        }
                    }
                }
                for (int i = 0; i < 3; i++) {
                    if (!seenInSet[i]) { seenVal = 0; break; }
                }
                // The result is 0 as soon as one set has a value not found in the hand. It is -1
                // (no action) only when every set is fully held or sequenceCount is 0.
                if (seenVal == 0) return 0;
            }
            return -1;
        }

        // No claim flag is set, so no action is taken.
        return -1;
    }

    /**
     * 普通丟牌建議（主要 AI 邏輯）
     */
    public static int pickDiscard(GameState gs) {
        int result = 0;

        // 重置分數
        for (int i = 0; i < 17; i++) gs.tileScores[i] = 0;

        // 若已聽牌，丟最後一張
        if (gs.ready) {
            // The hand is neither sorted nor scored here, so every score stays 0 and the newest
            // slot is discarded.
            return gs.tileCount - 1;
        }

        // All indices after this point, including the result, refer to the sorted order that
        // CHOOSE indexes into directly.
        gs.sortTiles(gs.tileCount);

        // ── 對子/刻子加分 ────────────────────────────────────
        for (int i = 0; i < gs.tileCount - 1; i++) {
            if (gs.tiles[i] == gs.tiles[i + 1]) {
                gs.tileScores[i] += 2;
                gs.tileScores[i + 1] += 2;
                // Values of 30 and above get a second +2 each, so such a pair scores 4 per tile.
                if (gs.tiles[i] >= 30) {
                    gs.tileScores[i] += 2;
                    gs.tileScores[i + 1] += 2;
                }
                // Skips the pair's second tile. For a triple [31,31,31] the scores end as 6, 6, 6,
                // and for [3,3,3] as 4, 4, 4. A fourth equal tile is past the group, so it gets no
                // bonus here unless it pairs with a fifth.
                i++;
                if (i + 1 <= gs.tileCount - 1 && gs.tiles[i + 1] == gs.tiles[i]) {
                    // 三張相同
                    gs.tileScores[i - 1] += 2;
                    gs.tileScores[i] += 2;
                    // The third tile copies the middle tile's total instead of adding to it.
                    gs.tileScores[i + 1] = gs.tileScores[i];
                    i++;
                }
            }
        }

        // ── 順子加分 ──────────────────────────────────────────
        boolean[] isPaired = new boolean[gs.tileCount];
        // The last tile never starts a run, but it can still be a partner of an earlier tile.
        for (int i = 0; i < gs.tileCount - 1; i++) {
            if (isPaired[i]) continue;
            // Only values up to 27 start a run, and partners must be 28 or less.
            if (gs.tiles[i] <= 27) {
                int bestSecond = -1;
                for (int j = 0; j < gs.tileCount; j++) {
                    if (isPaired[j]) continue;
                    if (gs.tiles[j] > 28) continue;
                    // A start value ending in 7 or less looks for value+1. For example, 12 with 13
                    // gives each tile +1.
                    if (gs.tiles[i] % 10 <= 7 && gs.tiles[i] + 1 == gs.tiles[j]) {
                        gs.tileScores[i]++;
                        gs.tileScores[j]++;
                        isPaired[i] = true;
                        isPaired[j] = true;
                        bestSecond = j;
                        break;
                    }
                }
                // The second search looks for value+2. With a middle tile found, the run 12, 13,
                // 14 ends at 2 points each. Without it, 12 and 14 get 1 point each.
                for (int j = 0; j < gs.tileCount; j++) {
                    if (isPaired[j]) continue;
                    if (gs.tiles[j] > 28) continue;
                    if (gs.tiles[i] % 10 <= 6 && gs.tiles[i] + 2 == gs.tiles[j]) {
                        gs.tileScores[i]++;
                        if (bestSecond != -1) {
                            gs.tileScores[bestSecond]++;
                            gs.tileScores[j]++;
                        }
                        gs.tileScores[j]++;
                        isPaired[i] = true;
                        isPaired[j] = true;
                        break;
                    }
                }
            }
        }

        // ── 孤張懲罰 ─────────────────────────────────────────
        for (int i = 0; i < gs.tileCount; i++) {
            // isPaired is set only by runs. So a pair of values 30 or above that is in no run
            // still loses 2 here, ending at 2 each.
            if (isPaired[i]) continue;
            if (gs.tiles[i] >= 30) {
                gs.tileScores[i] -= 2;
            } else if (gs.tiles[i] % 10 == 0 || gs.tiles[i] % 10 == 8) {
                gs.tileScores[i]--;
            }
        }

        // ── 找最低分牌 ────────────────────────────────────────
        int[] tmp = new int[17];
        // A sorted copy makes tmp[0] the lowest score and tmp[1] the next entry, which is equal to
        // it on a tie.
        for (int i = 0; i < gs.tileCount; i++) tmp[i] = gs.tileScores[i];
        DrawUtil.bubbleSort(tmp, gs.tileCount);
        for (int i = 0; i < gs.tileCount; i++) {
            // With ties, the last index holding the lowest score wins.
            if (gs.tileScores[i] == tmp[0]) {
                result = i; // 取最後一個最低分的牌
            }
        }

        // ── 防守邏輯（對其他玩家的聽牌防守）──────────────────
        boolean shouldDefend = false;
        // Defence applies only from stage 3 on, only for seats other than 0, only while seat 0 is
        // ready, and only when the chosen value is in seat 0's uniqueChars list.
        if (gs.stage >= 3) {
            if (gs.player != 0 && GameCanvas.players[0].ready) {
                for (int j = 0; j < GameCanvas.players[0].uniqueCount; j++) {
                    if (GameCanvas.players[0].uniqueChars[j] == gs.tiles[result]) {
                        shouldDefend = true;
                        break;
                    }
                }
            }
        }

        if (shouldDefend) {
            int alt = result;
            if (gs.stage == 3) {
                // At stage 3, randomInt(2) decides: on 0 the pick moves to the next index, or
                // stays put if it is already the last tile.
                int roll = DrawUtil.randomInt(2);
                if (roll == 0) {
                    alt++;
                    if (alt >= gs.tileCount) { alt--; if (alt >= 0) result = alt; }
                    else result++;
                }
            } else if (gs.stage >= 4) {
                alt++;
                if (alt >= gs.tileCount) { alt--; if (alt >= 0) result = alt; }
                else result++;
                // When the hand has at least two tiles, tmp[1] is one of the scores. This loop
                // therefore always sets result, to the last index holding that score, replacing
                // the shifted pick.
                for (int j = 0; j < gs.tileCount; j++) {
                    if (gs.tileScores[j] == tmp[1]) {
                        result = j;
                    }
                }
            }
        }

        return result;
    }
}
