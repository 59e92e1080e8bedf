/*
 * Starts the game fresh, answers the sound question with yes, then counts the media players the
 * phone has made: the music makes one and each effect one more. A second later, every player
 * except the current and click players must be in state 0, Player.CLOSED. Once the menu turns
 * option 9 to 2, an effect makes no new player.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Yes to the sound question turns the sound on; players are made only while it is on. */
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
        Phone.call("Rooter", "playSound", 5);
        Phone.call("Rooter", "playSound", 7);
        Phone.waitFor("two more effects", () -> Phone.players.size() == 4, 3000);
        Phone.sleep(1000);
        Object playing = Phone.get("SoundPlayer", "currentPlayer"), click = Phone.get("SoundPlayer", "clickPlayer");
        assertEquals(0, Phone.players.stream().filter(p -> p != playing && p != click && (Integer) Phone.call(p, "getState") != 0).count());
        // Two downs and two selects in the main menu step option 9 from 1 to 2.
        Phone.key(Phone.DOWN, Phone.DOWN, Phone.SELECT, Phone.SELECT);
        assertEquals(2, Phone.call("Menu", "findOptionValue", 9));
        Phone.call("Rooter", "playSound", 4);
        Phone.sleep(1000);
        assertEquals(4, Phone.players.size());
    }
}
