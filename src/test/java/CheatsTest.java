/*
 * Starts the MIDlet with cheats enabled in the descriptor, types each code as keys, checks its
 * effect by reflection on the MIDlet's static fields, and then follows the cheated game through to
 * the high score table.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Cheat codes with Cheats: true in the descriptor, and the unlocking of the next mode. */
public class CheatsTest {
    /**
     * Key code of '#', which begins every code typed here.
     */
    static final int HASH = 35;

    static boolean on(String flag) {
        return (Boolean) Phone.get("Rooter", flag);
    }

    @Test
    public void codesToggleTheDebugLinesOpenTheCheatScreenAndClearLevels() throws Exception {
        Phone.start(true, "Cheats: true");
        // The codes "#773" and "#324" turn on the two flags checked next.
        Phone.key(Phone.BACK, HASH, '7', '7', '3', HASH, '3', '2', '4');
        assertTrue(on("showFps") && on("showLog"));
        Phone.key(HASH, '6', '6', '6');
        assertEquals(42, Phone.menu());
        assertTrue((Boolean) Phone.get("NameEntry", "cheated"));
        Phone.key(Phone.BACK, Phone.SELECT, Phone.SELECT, Phone.SELECT);
        Phone.waitFor("the board", () -> Phone.scene() == 2, 5000);
        // The flag reads false once the board is up, since BonusIcons.newGame clears it.
        assertEquals(false, Phone.get("NameEntry", "cheated"));
        Phone.key(Phone.CLEAR);
        assertEquals(false, Phone.get("BonusIcons", "showScoreLine"));
        for (int level = 1; level <= 6; level++) {
            Phone.key(HASH, '1', '1', '1');
            int next = level;
            Phone.waitFor("level " + (level + 1), () -> (Integer) Phone.get("BonusIcons", "currentLevel") == next && Phone.scene() == 2, 5000);
        }
        int score = (Integer) Phone.call("BonusIcons", "getGameValue", 2);
        // After the sixth jump the level index is 6, and the target of the level before it in
        // thresholds is 1650.
        assertTrue(score >= 1650);
        Phone.waitFor("the name entry", () -> Phone.scene() == 3, 20000);
        Phone.sleep(300);
        Phone.key(Phone.SELECT);
        Phone.waitFor("the table", () -> Phone.menu() == 27, 5000);
        Object table = ((Object[]) Phone.get("Menu", "panels"))[0];
        // A name entered after a cheat is expected to start with '#'.
        assertEquals('#', ((String[]) Phone.get(table, "names"))[0].charAt(0));
        assertEquals(16, Phone.call("Menu", "findOptionValue", 6));
        assertEquals(32, Phone.call("Menu", "findOptionValue", 7));
    }
}
