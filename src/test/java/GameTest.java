/*
 * Plays one session across the tests, which run in name order so each test begins where the last
 * one stopped: a new game at difficulty 4, scoring up to level 2, an escape, bonuses applied by
 * direct calls, pause, quit and continue, then two fresh games that end in the unchanged table and
 * in name entry. Reflection reads the BonusIcons statics, so the checks see the live board, score
 * and timers.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A new game, play, pause, continue, game over and the name entry, in the order a player meets them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    /**
     * Same value as BonusIcons.UFO, the cell content of a landed UFO.
     */
    static final int UFO = 6;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start(true);
        Phone.key(Phone.BACK);
    }

    /**
     * id as in BonusIcons.gameValues: 0 mode, 1 difficulty, 2 score, 3 lives.
     */
    static int value(int id) {
        return (Integer) Phone.call("BonusIcons", "getGameValue", id);
    }

    static int[] cells() {
        // The array is BonusIcons' own, so writing into it changes the live board.
        return (int[]) Phone.get("BonusIcons", "cells");
    }

    static int level() {
        return (Integer) Phone.get("BonusIcons", "currentLevel");
    }

    /** Play -> Scout -> Difficulty stepped to Expert -> Start, and wait for the board after "Level 1". */
    static void newGame() {
        // The keys pick the first mode, and RIGHT is then pressed until option 33 reads 4, the
        // difficulty that test4 expects.
        Phone.key(Phone.SELECT, Phone.SELECT);
        assertEquals(5, Phone.menu());
        Phone.key(Phone.DOWN);
        while ((Integer) Phone.call("Menu", "findOptionValue", 33) != 4) {
            Phone.key(Phone.RIGHT);
        }
        Phone.key(Phone.UP, Phone.SELECT);
        Phone.waitFor("the level screen", () -> Phone.scene() == 0, 3000);
        assertEquals(0, level());
        Phone.waitFor("the board", () -> Phone.scene() == 2, 5000);
    }

    /** Hits every UFO that lands until the score reaches the given value. */
    static void hitUntil(int score) {
        // Only UFOs with more than 5 frames left are hit, so one that escapes while the key is on
        // its way does not break the score check; each wait also ends once the score is reached in
        // some other way.
        while (value(2) < score) {
            Phone.waitFor("a UFO", () -> ufo() >= 0 || value(2) >= score, 5000);
            int cell = ufo();
            if (cell >= 0 && Phone.scene() == 2) {
                int before = value(2);
                Phone.key('1' + cell);
                // Mode 0 at difficulty 4 with no bonus 4 running scores 5 * (1 + 4) = 25 per hit.
                assertEquals(before + 5 * (1 + 4), value(2));
                assertTrue(cells()[cell] != UFO);
            }
        }
    }

    /** a cell with a UFO that stays long enough for the key to reach it */
    static int ufo() {
        int[] times = (int[]) Phone.get("BonusIcons", "cellTimes");
        int cell = indexOf(UFO);
        // Looks only at the first UFO cell; a later UFO is ignored until this one is gone.
        return cell >= 0 && times[cell] > 5 ? cell : -1;
    }

    static int indexOf(int content) {
        int[] cells = cells();
        for (int i = 0; i < cells.length; i++) {
            if (cells[i] == content) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void test4NewGameStartsAtLevel1WithTheChosenDifficulty() {
        newGame();
        assertEquals(0, value(0));
        assertEquals(4, value(1));
        assertEquals(0, value(2));
        assertEquals(3, value(3));
    }

    @Test
    public void test5HittingUfosScoresAndTheLevelScoreBringsLevel2() {
        hitUntil(150);
        Phone.waitFor("the level screen", () -> Phone.scene() == 0, 3000);
        assertEquals(1, level());
        Phone.waitFor("the board", () -> Phone.scene() == 2, 5000);
        assertTrue(value(2) >= 150);
    }

    @Test
    public void test5aUfoLeftAloneEscapesAndCostsALife() {
        int lives = value(3);
        // No key is pressed, so the next UFO stays until its time runs out and update takes a
        // life.
        Phone.waitFor("an escape", () -> value(3) < lives, 8000);
        assertEquals(lives - 1, value(3));
    }

    @Test
    public void test5bBonusesDoWhatTheirKindSays() {
        // SOFT pauses, confirmed by menu 34, before the bonuses are applied by direct calls.
        Phone.key(Phone.SOFT);
        assertEquals(34, Phone.menu());
        int lives = value(3);
        Phone.call("BonusIcons", "setBonus", 0, 1);
        assertEquals(lives + 1, value(3));
        Phone.call("BonusIcons", "setBonus", 1, 1);
        assertEquals(lives, value(3));
        int[] cells = cells();
        java.util.Arrays.fill(cells, -1);
        int score = value(2);
        cells[0] = UFO;
        cells[4] = UFO;
        Phone.call("BonusIcons", "setBonus", 5, 1);
        // Kind 5 hits both UFOs at 25 points each.
        assertEquals(score + 2 * 25, value(2));
        assertEquals(-1, indexOf(UFO));
        int[] times = (int[]) Phone.get("BonusIcons", "bonusTimes");
        int left = times[4];
        Phone.call("BonusIcons", "setBonus", 4, 2);
        // n = 2 adds 2 * BONUS_TIME = 200 frames.
        assertEquals(left + 200, times[4]);
        cells[8] = UFO;
        Phone.call("BonusIcons", "setBonus", 5, 1);
        // While bonus 4 runs, a hit scores 10 * 5 = 50.
        assertEquals(score + 2 * 25 + 50, value(2));
        // Clearing the timer through the live array brings back 25 points per hit for the checks
        // in hitUntil.
        times[4] = 0;
        Phone.key(Phone.SELECT);
    }

    @Test
    public void test6PauseAndContinueKeepTheBoard() {
        Phone.waitFor("the board", () -> Phone.scene() == 2, 3000);
        Phone.key(Phone.BACK);
        assertEquals(1, Phone.scene());
        assertEquals(34, Phone.menu());
        int[] board = cells().clone();
        int[] times = ((int[]) Phone.get("BonusIcons", "cellTimes")).clone();
        Phone.press(Phone.SELECT);
        Phone.waitFor("the board", () -> Phone.scene() == 2, 1000);
        for (int i = 0; i < board.length; i++) {
            // Cells with 2 or fewer frames left may expire during the resume, so only longer ones
            // are compared.
            if (board[i] >= 0 && times[i] > 2) {
                assertEquals(board[i], cells()[i]);
            }
        }
    }

    @Test
    public void test6aQuitStoresTheGameAndContinueGoesOn() {
        Phone.key(Phone.SOFT, Phone.UP, Phone.SELECT);
        assertEquals(36, Phone.menu());
        int score = value(2);
        int lives = value(3);
        Phone.key(Phone.SOFT);
        Phone.waitFor("the main menu", () -> Phone.menu() == 0, 5000);
        assertEquals(16, Phone.call("Menu", "findOptionValue", 8));
        byte[] save = (byte[]) Phone.get("RecordStorage", "saveData");
        // Offsets 37 to 42 hold mode 0, difficulty 4, level index 1, the lives and the score low
        // byte first, in the order storeGame writes them.
        assertArrayEquals(new byte[] {0, 4, 1, (byte) lives, (byte) score, (byte) (score >> 8)}, java.util.Arrays.copyOfRange(save, 37, 43));
        // With option 8 at 16, the same keys continue the stored game, which must come back at
        // level 2 with its score.
        Phone.key(Phone.SELECT, Phone.SELECT);
        Phone.waitFor("the level screen", () -> Phone.scene() == 0, 3000);
        Phone.waitFor("the board", () -> Phone.scene() == 2, 5000);
        assertEquals(score, value(2));
        assertEquals(1, level());
    }

    @Test
    public void test7ANewGameOverAStoredOneAsksFirst() {
        Phone.key(Phone.SOFT, Phone.UP, Phone.SELECT, Phone.SOFT);
        Phone.waitFor("the main menu", () -> Phone.menu() == 0, 5000);
        Phone.key(Phone.SELECT, Phone.DOWN, Phone.SELECT);
        // With a game stored, the new game path stops first at menu 39; BACK returns without
        // dropping the stored game, while confirming sets option 8 to 32.
        assertEquals(39, Phone.menu());
        Phone.key(Phone.BACK);
        assertEquals(1, Phone.menu());
        assertEquals(16, Phone.call("Menu", "findOptionValue", 8));
        Phone.key(Phone.DOWN, Phone.SELECT, Phone.SOFT);
        assertEquals(5, Phone.menu());
        assertEquals(32, Phone.call("Menu", "findOptionValue", 8));
        Phone.key(Phone.BACK, Phone.BACK);
    }

    @Test
    public void test8LowScoreGameOverShowsTheTableUnchanged() {
        newGame();
        // With no keys pressed every UFO escapes, the three lives run out, and the low score takes
        // the path that shows menu 38.
        Phone.waitFor("the game over", () -> Phone.scene() == 1 && Phone.menu() == 38, 25000);
        assertFalse((Boolean) Phone.call("BonusIcons", "isInProgress"));
        Phone.waitFor("the table", () -> Phone.menu() == 27, 5000);
        Object table = ((Object[]) Phone.get("Menu", "panels"))[0];
        // The default table runs from 1320 at the top down to 135 in its sixteenth place, and
        // lastInsertedIndex -1 shows that nothing was added.
        assertEquals(1320, ((int[]) Phone.get(table, "scores"))[0]);
        assertEquals(135, ((int[]) Phone.get(table, "scores"))[15]);
        assertEquals(-1, Phone.get("HiScoreTable", "lastInsertedIndex"));
        assertEquals(32, Phone.call("Menu", "findOptionValue", 8));
        Phone.key(Phone.SOFT);
        assertEquals(0, Phone.menu());
    }

    @Test
    public void test8aQualifyingScoreAsksForAName() {
        newGame();
        hitUntil(150);
        // After 150 points the next level is left alone, so the lives run out, and a score of 150
        // beats the default bottom entry of 135, which leads to scene 3.
        Phone.waitFor("the name entry", () -> Phone.scene() == 3 && (Integer) Phone.get("NameEntry", "state") == 1, 25000);
    }

    @Test
    public void test9NameEntryTypesMovesDeletesAndEntersTheName() {
        int score = value(2);
        // The assertions fix the expected text: "223" gives "BD", and the later letters, cursor
        // moves and CLEAR give "BDP4" padded to seven characters.
        Phone.key('2', '2', '3');
        assertEquals("BD", new String((char[]) Phone.get("NameEntry", "text")).trim());
        Phone.sleep(1500);
        Phone.key('9', Phone.RIGHT, '4', '4', '4', '4', Phone.LEFT, Phone.CLEAR, '7');
        assertEquals("BDP4   ", new String((char[]) Phone.get("NameEntry", "text")));
        Phone.key(Phone.SELECT);
        Phone.waitFor("the table", () -> Phone.menu() == 27, 5000);
        Object table = ((Object[]) Phone.get("Menu", "panels"))[0];
        int at = (Integer) Phone.get("HiScoreTable", "lastInsertedIndex");
        assertEquals("BDP4   ", ((String[]) Phone.get(table, "names"))[at]);
        assertEquals(score, ((int[]) Phone.get(table, "scores"))[at]);
        // Option 6 reads 32 once the name is entered.
        assertEquals(32, Phone.call("Menu", "findOptionValue", 6));
    }
}
