package app.game;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import app.Phone;
import app.game3.GameMidlet;

public class MenuTest {

    @Test
    public void arrowsWrapResumeShowsOnlyForAKeptGameAndEachEntryActs() throws Exception {
        GameMidlet midlet = Phone.startToMenu();
        // GAME is selected; up wraps to QUIT (no RESUME), down wraps back to GAME
        Phone.press(Phone.UP);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("app.game.HelpScreen");
        Phone.press(Phone.FIRE);
        Phone.waitFor("app.game.MenuCanvas");

        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("app.game.HighScoreScreen");
        Phone.press(Phone.SOFT2);
        Phone.waitFor("app.game.MenuCanvas");

        Phone.press(Phone.FIRE);
        Phone.waitFor("app.game.GameSettings");
        Phone.press(Phone.SOFT2);
        Phone.waitFor("app.game.MenuCanvas");
        assertTrue(midlet.menuScreen.resumeAvailable);

        // with RESUME the menu opens on it, and up wraps to QUIT
        Phone.press(Phone.UP);
        // QUIT ends the MIDlet, so there is no display left to wait on
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Phone.FIRE);
        Thread.sleep(300);
        assertNull(midlet.gameEngine);
        assertTrue(MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
