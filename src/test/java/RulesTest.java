/*
 * Runs the game's classes by name through Phone and compares their results with fixed values. One
 * phone is started, and its sound question declined, before any test runs. The tests share the
 * started game's static state: the option test sets back what it changes, and the text test
 * restarts the phone with a forced locale.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.util.MIDletSystemProperties;

/** The rules the game rests on: hi score tables, option stepping and the draw table, text wrapping and texts. */
public class RulesTest {
    @BeforeClass
    public static void start() throws Exception {
        // Set before start so the texts load in Czech, which the text test expects.
        MIDletSystemProperties.setProperty("microedition.locale", "cs-CZ");
        Phone.start(true);
        Phone.key(Phone.BACK);
    }

    static Object table(int slot) throws Exception {
        // A size of -1 gives the 16-score table that the first test compares.
        return table(-1, slot);
    }

    static Object table(int size, int slot) throws Exception {
        // The class is loaded through the game's loader, so the object is of the running game's
        // class.
        return Phone.loader.loadClass("HiScoreTable").getConstructor(int.class, int.class).newInstance(size, slot);
    }

    static int[] scores(Object table) {
        return (int[]) Phone.get(table, "scores");
    }

    @Test
    public void hiScoreTableQualifiesInsertsInOrderAndKeepsItsEntries() throws Exception {
        Object table = table(2);
        assertEquals(false, Phone.call(table, "qualifies", 135));
        assertEquals(true, Phone.call(table, "qualifies", 136));
        assertEquals(false, Phone.call(table, "insert", "LOW    ", 100));
        assertEquals(true, Phone.call(table, "insert", "MIDDLE ", 900));
        // 900 lands at index 3, under 1320, 1280 and 950.
        assertEquals(3, Phone.get("HiScoreTable", "lastInsertedIndex"));
        assertEquals(true, Phone.call(table, "insert", "TOP    ", 2000));
        assertEquals(true, Phone.call(table, "insert", "TIE    ", 884));
        // Three inserts push the three lowest entries out. The tie goes below the existing 884, at
        // index 6.
        assertArrayEquals(new int[] {2000, 1320, 1280, 950, 900, 884, 884, 400, 350, 300, 260, 220, 200, 180, 170, 160}, scores(table));
        assertEquals("TIE    ", ((String[]) Phone.get(table, "names"))[6]);
        Phone.call(table, "save", false);
        // A new table on the same slot must load exactly the saved scores and names.
        Object loaded = table(2);
        Phone.call(loaded, "load");
        assertArrayEquals(scores(table), scores(loaded));
        assertArrayEquals((String[]) Phone.get(table, "names"), (String[]) Phone.get(loaded, "names"));

        Object shortNames = table(3, 2);
        Phone.call(shortNames, "insert", "BEE", 50);
        Phone.call(shortNames, "save", false);
        Object back = table(3, 2);
        Phone.call(back, "load");
        // Unused entries stay 0, and the short name comes back padded to seven characters.
        assertArrayEquals(new int[] {50, 0, 0}, scores(back));
        assertEquals("BEE    ", ((String[]) Phone.get(back, "names"))[0]);
    }

    @Test
    public void optionsStepAndWrapAndTheDrawTableFollows() {
        Phone.call("Menu", "setOption", 33, 4, false);
        // After 4, -99999 steps forward and wraps to 1; -99998 then steps back and wraps to 4.
        Phone.call("Menu", "setOption", 33, -99999, false);
        assertEquals(1, Phone.call("Menu", "findOptionValue", 33));
        Phone.call("Menu", "setOption", 33, -99998, false);
        assertEquals(4, Phone.call("Menu", "findOptionValue", 33));
        Phone.call("Menu", "setOption", 9, -99999, false);
        Phone.call("Menu", "setOption", 9, -99999, false);
        // Two forward steps from 2 bring option 9 back to 2.
        assertEquals(2, Phone.call("Menu", "findOptionValue", 9));
        assertEquals(240, Phone.call("Menu", "findOptionValue", 99));

        Phone.call("Menu", "buildDrawTable", 2);
        assertEquals(3, Phone.call("Menu", "getDrawValue", 0));
        Phone.call("Menu", "setOption", 49, 2, false);
        Phone.call("Menu", "buildDrawTable", 1);
        assertEquals(1, Phone.get("Menu", "selectedIndex"));
        assertEquals(32, Phone.call("Menu", "getDrawValue", 1));
        Phone.call("Menu", "buildDrawTable", 2);
        assertEquals(4, Phone.call("Menu", "getDrawValue", 0));
        assertEquals(2, Phone.call("Menu", "getDrawValue", 2));
        Phone.call("Menu", "setOption", 9, 1, false);
        // No rebuild comes between, yet entry 1 reads the new value of option 9.
        assertEquals(1, Phone.call("Menu", "getDrawValue", 1));
        // Options 49 and 9 are set back and table 0 is rebuilt, because all tests in this class
        // share the started game.
        Phone.call("Menu", "setOption", 49, 69, false);
        Phone.call("Menu", "setOption", 9, 2, false);
        Phone.call("Menu", "buildDrawTable", 0);
    }

    @Test
    public void wrapTextBreaksAtBarsAndSpacesWithinTheWidth() {
        Object font = Phone.get("TextRenderer", "mediumFont");
        // The bar forces a break and is dropped from the lines.
        assertArrayEquals(new String[] {"ab", "cd"}, (String[]) Phone.call("TextRenderer", "wrapText", "ab|cd", font, 156));
        String text = "UFOs land on a field of three by three squares, one for each of the keys";
        String[] lines = (String[]) Phone.call("TextRenderer", "wrapText", text, font, 156);
        assertTrue(lines.length > 1);
        for (String line : lines) {
            // Each line stays more than 14 pixels under the width.
            assertTrue(line, (Integer) Phone.call(font, "stringWidth", line) < 156 - 14);
        }
        // Joining, collapsing double spaces and trimming must give the text back, so no word is
        // lost at a break.
        assertEquals(text, String.join(" ", lines).replace("  ", " ").trim());
        String word = "ABCDEFGHIJ";
        int fits = (Integer) Phone.call(font, "stringWidth", word) + 14;
        // At the word's width plus 14, the joined lines must give the word back whole, whether or
        // not it was split.
        assertEquals(word, String.join("", (String[]) Phone.call("TextRenderer", "wrapText", word, font, fits)));
    }

    @Test
    public void textsComeFromThePhonesLocaleUnlessTheDescriptorForcesOneAndStayInRange() throws Exception {
        assertEquals("Hrát", Phone.text(12));
        // Option 12 follows the text language: 5 in Czech, 1 with French forced.
        assertEquals(5, Phone.call("Menu", "findOptionValue", 12));
        // Out-of-range IDs return an error text instead of throwing.
        assertEquals("TXT.ADD E: ID = -1 < 0", Phone.text(-1));
        assertEquals("TXT.ADD E: ID = 122 > data.lenght = 121", Phone.text(122));
        Phone.stop();
        Phone.start(true, "Force-Locale: FR");
        assertEquals("Jouer", Phone.text(12));
        assertEquals(1, Phone.call("Menu", "findOptionValue", 12));
        MIDletSystemProperties.setProperty("microedition.locale", "sr");
        assertEquals(1, Phone.call("TextLoader", "detectLocale"));
    }
}
