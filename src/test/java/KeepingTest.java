/*
 * Checks what survives a restart, with the tests in name order. The first test picks German,
 * stores a quit game and a 3000-point score, and exits. The second restarts on the same record
 * store and expects all three back, with the stored game loaded into BonusIcons. The third resets
 * the scores and checks that the defaults last through another restart.
 */
import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Exit, continue after a restart, and what the record store keeps across starts. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KeepingTest {
    static int option(int id) {
        return (Integer) Phone.call("Menu", "findOptionValue", id);
    }

    static Object table(int mode) {
        return ((Object[]) Phone.get("Menu", "panels"))[mode];
    }

    /**
     * Pauses and quits the board with the same keys as in GameTest, ending on the main menu with
     * the game stored.
     */
    static void quitGame() {
        Phone.key(Phone.SOFT, Phone.UP, Phone.SELECT, Phone.SOFT);
        Phone.waitFor("the main menu", () -> Phone.menu() == 0, 5000);
    }

    @Test
    public void test1ExitAsksSaysGoodbyeAndEnds() throws Exception {
        Phone.start(true);
        Phone.key(Phone.BACK, Phone.DOWN, Phone.DOWN, Phone.SELECT, Phone.UP, Phone.SELECT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT);
        Phone.waitFor("the German texts", () -> Phone.menu() == 0 && Phone.scene() == 1, 10000);
        Phone.key(Phone.SELECT, Phone.SELECT, Phone.SELECT);
        Phone.waitFor("the board", () -> Phone.scene() == 2, 5000);
        quitGame();
        // Inserting into table 1 and saving puts a known name at its top.
        Phone.call(table(1), "insert", "KEEPER ", 3000);
        Phone.call(table(1), "save", false);
        Phone.key(Phone.BACK);
        assertEquals(24, Phone.menu());
        Phone.key(Phone.SOFT);
        assertEquals(25, Phone.menu());
        // SOFT on menu 25 ends the MIDlet, which shows in its destroyed flag.
        Phone.waitFor("the end", () -> (Boolean) Phone.get(Phone.midlet, "destroyed"), 6000);
    }

    @Test
    public void test2ARestartKeepsTheLanguageTheScoresAndTheStoredGame() throws Exception {
        Phone.start(false);
        assertEquals(0, Phone.menu());
        assertEquals("Spielen", Phone.text(12));
        // Option 12 still holds 3, the language picked in test1.
        assertEquals(3, option(12));
        assertEquals("KEEPER ", ((String[]) Phone.get(table(1), "names"))[0]);
        assertEquals(3000, ((int[]) Phone.get(table(1), "scores"))[0]);
        assertEquals(16, option(8));
        byte[] stored = java.util.Arrays.copyOfRange((byte[]) Phone.get("RecordStorage", "saveData"), 37, 43);
        Phone.key(Phone.SELECT, Phone.SELECT);
        Phone.waitFor("the board", () -> Phone.scene() == 2, 5000);
        assertEquals((int) stored[0], Phone.call("BonusIcons", "getGameValue", 0));
        assertEquals((int) stored[1], Phone.call("BonusIcons", "getGameValue", 1));
        assertEquals((int) stored[2], Phone.get("BonusIcons", "currentLevel"));
        // Rebuilds the score from its two stored bytes the same way prepareIcons does.
        assertEquals(stored[4] & 255 | stored[5] << 8, Phone.call("BonusIcons", "getGameValue", 2));
        quitGame();
    }

    @Test
    public void test3ResetScoresLasts() throws Exception {
        Phone.key(Phone.DOWN, Phone.DOWN, Phone.SELECT, Phone.DOWN, Phone.SELECT, Phone.SOFT);
        assertEquals(31, Phone.menu());
        Phone.waitFor("the main menu", () -> Phone.menu() == 0, 5000);
        Phone.stop();
        Phone.start(false);
        // After the reset, table 1 shows its default top entry again, 1320 for "ACE".
        assertEquals(1320, ((int[]) Phone.get(table(1), "scores"))[0]);
        assertEquals("ACE    ", ((String[]) Phone.get(table(1), "names"))[0]);
    }
}
