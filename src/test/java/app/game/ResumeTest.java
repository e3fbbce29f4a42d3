/*
 * Drives the emulated phone with Phone's key presses to check four things: leaving a game with the
 * right soft key keeps it, its clock stops while the menu shows, resuming keeps the score and
 * restarts the clock, and the menu's next entry starts again from score 0.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import app.Phone;
import app.game3.GameMidlet;

public class ResumeTest {

    @Test
    public void rightSoftKeyKeepsTheGameForResumeAndGameStartsANewOne() throws Exception {
        GameMidlet midlet = Phone.startToMenu();
        Phone.press(Phone.FIRE);
        Phone.waitFor("app.game.GameSettings");
        // keyPressed and keyReleased are sent a second apart, so RIGHT stays held while the game
        // runs, unlike a single Phone.press.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Phone.RIGHT);
        Thread.sleep(1000);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(Phone.RIGHT);
        Phone.press(Phone.SOFT2);
        Phone.waitFor("app.game.MenuCanvas");
        assertTrue(midlet.gameEngine.hasSavedGame());
        int time = midlet.gameEngine.getTime();
        int score = midlet.gameEngine.scoring.getScore();
        // Half a second in the menu must leave getTime unchanged, because the kept game's clock is
        // stopped.
        Thread.sleep(500);
        assertEquals(time, midlet.gameEngine.getTime());

        // the menu opens on RESUME
        Phone.press(Phone.FIRE);
        Phone.waitFor("app.game.GameSettings");
        assertFalse(midlet.gameEngine.hasSavedGame());
        assertEquals(score, midlet.gameEngine.scoring.getScore());
        // After 1.5 seconds of play the clock must have moved past the kept value.
        Thread.sleep(1500);
        assertTrue(midlet.gameEngine.getTime() > time);

        Phone.press(Phone.SOFT2);
        Phone.waitFor("app.game.MenuCanvas");
        // DOWN moves off RESUME to the next entry, which must start a game with score 0.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("app.game.GameSettings");
        assertEquals(0, midlet.gameEngine.scoring.getScore());
    }
}
