import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
        Phone.key(Phone.BACK);
        assertEquals(0, Phone.menu());
        assertEquals(2, Phone.call("Menu", "findOptionValue", 9));
        assertFalse((Boolean) Phone.get("SoundPlayer", "soundEnabled"));
    }
}
