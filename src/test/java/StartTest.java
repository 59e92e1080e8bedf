/*
 * Checks a first start and a restart. The first start shows menu 48, the sound question, with its
 * text and images loaded, and Back opens menu 0 with sound off. After a stop, start(false) opens
 * menu 0 directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest {
    @Test
    public void firstStartAsksForSoundNoOpensTheMainMenuSilentAndTheNextStartGoesStraightThere() throws Exception {
        Phone.start(true);
        assertEquals(48, Phone.menu());
        assertEquals("Play with sound?", Phone.text(95));
        assertEquals("1.0.0", Phone.get("MainApp", "version"));
        assertNotNull(Phone.get("Menu", "backgroundImage"));
        assertNotNull(((Object[]) Phone.get("BonusIcons", "ufoImages"))[2]);
        assertNotNull(((Object[]) Phone.get("GameResources", "bonusIcons"))[5]);
        assertEquals(3, ((Object[]) Phone.get("Menu", "panels")).length);
        Phone.key(Phone.BACK);
        assertEquals(0, Phone.menu());
        assertEquals(2, Phone.call("Menu", "findOptionValue", 9));
        assertFalse((Boolean) Phone.get("SoundPlayer", "soundEnabled"));
        Phone.stop();
        Phone.start(false);
        assertEquals(0, Phone.menu());
        // 1320 is the top default score, the same value the rules test sees.
        assertEquals(1320, ((int[]) Phone.get(((Object[]) Phone.get("Menu", "panels"))[0], "scores"))[0]);
    }
}
