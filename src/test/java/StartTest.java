import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start(true);
    }

    @Test
    public void firstStartAsksForSoundAndNoOpensTheMainMenuSilent() {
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
    }
}
