/*
 * Starts the MIDlet twice with different MoreGamesScreen values: 1 shows the address as text on
 * menu 46, and 2 offers it on menu 44, where SOFT sends the request, caught through
 * MicroEmulator's Message listener, and the MIDlet then ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** More games, as the descriptor's MoreGamesScreen sets it. */
public class MoreGamesTest {
    static final String URL = "http://localhost/games";

    @Test
    public void screen1ShowsTheAddressAndScreen2OpensItAndEnds() throws Exception {
        Phone.start(true, "MoreGamesScreen: 1", "MoreGamesUrl: " + URL);
        Phone.key(Phone.BACK, Phone.UP, Phone.UP, Phone.SELECT);
        assertEquals(46, Phone.menu());
        assertTrue(String.join("", (String[]) Phone.get("TextRenderer", "textLines")).endsWith(URL));
        Phone.stop();

        List<String> requests = new ArrayList<String>();
        // The listener is added before the second start so the request message is not missed.
        Message.addListener((level, title, text, error) -> requests.add(text));
        Phone.start(true, "MoreGamesScreen: 2", "MoreGamesUrl: " + URL);
        Phone.key(Phone.BACK, Phone.UP, Phone.UP, Phone.SELECT);
        assertEquals(44, Phone.menu());
        Phone.key(Phone.SOFT);
        Phone.waitFor("the request", () -> requests.size() == 1, 3000);
        assertTrue(requests.get(0).endsWith(URL));
        assertEquals(true, Phone.get(Phone.midlet, "destroyed"));
    }
}
