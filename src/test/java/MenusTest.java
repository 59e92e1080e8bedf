/*
 * Walks through the menus of one MIDlet started on an empty store. Every test must begin and end
 * on the main menu, which mainMenu asserts, because the tests share that MIDlet and JUnit does not
 * fix their order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Moving through the menus, hi scores, settings, help and About. */
public class MenusTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start(true);
        Phone.key(Phone.BACK);
    }

    @Before
    public void mainMenu() {
        assertEquals(0, Phone.menu());
    }

    static int selected() {
        return (Integer) Phone.get("Menu", "selectedIndex");
    }

    static String[] lines() {
        return (String[]) Phone.get("TextRenderer", "textLines");
    }

    @Test
    public void movesSkipGreyedItemsSelectOpensBackReturns() {
        Phone.key(Phone.SELECT);
        assertEquals(1, Phone.menu());
        // On a fresh store this menu opens at item 1, and DOWN or UP leave it there because the
        // other items are greyed.
        assertEquals(1, selected());
        Phone.key(Phone.DOWN);
        assertEquals(1, selected());
        Phone.key(Phone.UP);
        assertEquals(1, selected());
        Phone.key(Phone.BACK);
        assertEquals(0, Phone.menu());
        Phone.key(Phone.BACK);
        // BACK on the main menu opens menu 24, and BACK again returns to the main menu.
        assertEquals(24, Phone.menu());
        Phone.key(Phone.BACK);
        assertEquals(0, Phone.menu());
        Phone.key(Phone.DOWN, Phone.DOWN, Phone.SELECT);
        assertEquals(2, Phone.menu());
        assertEquals(3, Phone.call("Menu", "getDrawValue", 0));
        Phone.key(Phone.UP);
        assertEquals(12, Phone.call("Menu", "getDrawId", selected() + 1));
        Phone.key(Phone.BACK);
    }

    @Test
    public void hiScoresShowTheThreeTablesAndScroll() {
        Phone.key(Phone.DOWN, Phone.SELECT);
        assertEquals(26, Phone.menu());
        Object[] panels = (Object[]) Phone.get("Menu", "panels");
        for (int i = 0; i < 3; i++) {
            Phone.key(Phone.SELECT);
            // Each of the three tables opens as menu 27 + i, with Menu.activePanel set to the
            // panel for that mode.
            assertEquals(27 + i, Phone.menu());
            assertSame(panels[i], Phone.get("Menu", "activePanel"));
            Phone.key(Phone.DOWN, Phone.DOWN);
            assertEquals(2, selected());
            // UP stops at row 0 instead of wrapping.
            Phone.key(Phone.UP, Phone.UP, Phone.UP);
            assertEquals(0, selected());
            Phone.key(Phone.BACK, Phone.DOWN);
            // Each pass goes one row further down in menu 26 to reach the next table.
            for (int j = 0; j < i; j++) {
                Phone.key(Phone.DOWN);
            }
        }
        Phone.key(Phone.BACK);
    }

    @Test
    public void settingsSwitchTheSoundAndTheLanguage() {
        Phone.key(Phone.DOWN, Phone.DOWN, Phone.SELECT, Phone.SELECT);
        // Option 9 goes from 1 to 2 on SELECT, which turns SoundPlayer.soundEnabled off.
        assertEquals(1, Phone.call("Menu", "findOptionValue", 9));
        assertTrue((Boolean) Phone.get("SoundPlayer", "soundEnabled"));
        Phone.key(Phone.SELECT);
        assertEquals(2, Phone.call("Menu", "findOptionValue", 9));
        assertEquals(false, Phone.get("SoundPlayer", "soundEnabled"));
        assertEquals("Play", Phone.text(12));
        Phone.key(Phone.UP, Phone.SELECT);
        assertEquals(12, Phone.menu());
        Phone.key(Phone.DOWN, Phone.SELECT);
        // Changing the language reloads the texts, so the test waits for menu 0 and the French
        // text 12, then switches back to English so later tests read English strings.
        Phone.waitFor("the French texts", () -> Phone.menu() == 0 && Phone.scene() == 1, 10000);
        assertEquals("Jouer", Phone.text(12));
        assertEquals(1, Phone.call("Menu", "findOptionValue", 12));
        Phone.key(Phone.DOWN, Phone.DOWN, Phone.SELECT, Phone.UP, Phone.SELECT, Phone.SELECT);
        Phone.waitFor("the English texts", () -> Phone.menu() == 0 && Phone.scene() == 1, 10000);
        assertEquals("Play", Phone.text(12));
    }

    @Test
    public void helpShowsItsPagesAndTheBonusIcons() {
        Phone.key(Phone.UP, Phone.UP, Phone.UP, Phone.SELECT);
        assertEquals(3, Phone.menu());
        Phone.key(Phone.SELECT);
        Phone.waitFor("the first page", () -> Phone.menu() == 19 && Phone.scene() == 1, 10000);
        assertTrue(lines().length > 5);
        assertTrue(lines()[0].startsWith("UFOs land"));
        Phone.key(Phone.BACK, Phone.DOWN, Phone.SELECT);
        Phone.waitFor("the second page", () -> Phone.menu() == 20, 3000);
        assertTrue(lines()[0].startsWith("1 to 9"));
        Phone.key(Phone.BACK, Phone.UP, Phone.SELECT);
        Phone.waitFor("the bonus page", () -> Phone.menu() == 40 && Phone.scene() == 1, 10000);
        int icons = 0;
        for (String line : lines()) {
            if (line.startsWith("#0")) {
                // A help line starting with "#0" embeds the bonus icon named by its third
                // character, so the page must have loaded all six GameResources icons.
                assertNotNull(((Object[]) Phone.get("GameResources", "bonusIcons"))[line.charAt(2) - '0']);
                icons++;
            }
        }
        assertEquals(6, icons);
        Phone.key(Phone.DOWN);
        assertEquals(0, selected());
        Phone.key(Phone.BACK, Phone.BACK);
    }

    @Test
    public void aboutShowsTheDescriptorsVersion() {
        Phone.key(Phone.UP, Phone.UP, Phone.SELECT);
        assertEquals(4, Phone.menu());
        // The About text carries the version from the descriptor.
        assertTrue(String.join(" ", lines()).contains("Version 1.0.0"));
        Phone.key(Phone.BACK);
    }
}
