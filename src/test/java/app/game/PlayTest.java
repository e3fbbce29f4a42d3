/*
 * Starts a game from the menu and holds RIGHT until the emerald beside the start is taken.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

import app.Phone;
import app.game3.GameMidlet;

public class PlayTest {

    @Test
    public void arrowKeysDigTowardsAnEmeraldWorthTwentyFive() throws Exception {
        GameMidlet midlet = Phone.startToMenu();
        Phone.press(Phone.FIRE);
        Phone.waitFor("app.game.GameSettings");
        // Only the press is sent, so the key stays held and the player keeps moving right.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Phone.RIGHT);
        // Polls up to 100 times, 20 ms apart, about 2 s in all.
        for (int i = 0; i < 100 && midlet.gameEngine.scoring.getScore() == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(25, midlet.gameEngine.scoring.getScore());
        assertEquals(1, midlet.gameEngine.getLevel());
    }
}
