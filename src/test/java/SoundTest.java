import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 2 and 18: Yes to the sound question turns the sound on; players are made only while it is on. */
public class SoundTest {
    @Test
    public void yesTurnsTheSoundOnAndEffectsPlayOnlyWhileItIsOn() throws Exception {
        Phone.start(true);
        assertEquals(48, Phone.menu());
        assertTrue(Phone.players.isEmpty());
        Phone.key(Phone.SOFT);
        assertEquals(0, Phone.menu());
        assertEquals(1, Phone.call("Menu", "findOptionValue", 9));
        Phone.waitFor("the music", () -> Phone.players.size() == 1, 3000);
        Phone.call("Rooter", "playSound", 4);
        Phone.waitFor("the effect", () -> Phone.players.size() == 2, 3000);
        Phone.key(Phone.DOWN, Phone.DOWN, Phone.SELECT, Phone.SELECT);
        assertEquals(2, Phone.call("Menu", "findOptionValue", 9));
        Phone.call("Rooter", "playSound", 4);
        Phone.sleep(1000);
        assertEquals(2, Phone.players.size());
    }
}
