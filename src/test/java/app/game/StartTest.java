/*
 * Starts the MIDlet and checks that the loading screen, with progress already at 100, still shows
 * 1.5 seconds later and moves to the intro screen only on FIRE.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.Phone;
import app.game3.GameMidlet;

public class StartTest {

    @Test
    public void loadingScreenHoldsAfterTheLoadUntilAKey() throws Exception {
        GameMidlet midlet = Phone.start();
        assertEquals(100, midlet.getLoadProgress());
        Thread.sleep(1500);
        assertTrue(Phone.current() instanceof LoadingCanvas);

        Phone.press(Phone.FIRE);
        Phone.waitFor("app.game.IntroScreen");
    }
}
