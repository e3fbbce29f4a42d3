package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.microemu.MIDletBridge;

import app.Phone;
import app.game3.GameMidlet;

public class GameOverTest {

    /** Ends the game as the last life lost does, and goes on past the registration screen. */
    private static void loseTheLastLife(Board board) throws InterruptedException {
        board.lives = 1;
        Board.levelFinished = true;
        Phone.waitFor("app.game.SerialCodeCanvas");
        Phone.press(Phone.SOFT2);
        Phone.waitFor("app.game.HighScoreScreen");
        Thread.sleep(300);
    }

    @Test
    public void lastLifeLostLeadsAnUnregisteredCopyThroughRegistrationToTheNameEntry()
            throws Exception {
        GameMidlet midlet = Phone.startToMenu();
        Phone.press(Phone.FIRE);
        Phone.waitFor("app.game.GameSettings");
        // two emeralds to the right of the start: 50 beats the last entry of the table
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Phone.RIGHT);
        Thread.sleep(2000);
        assertEquals(50, midlet.gameEngine.scoring.getScore());

        Field field = GameSettings.class.getDeclaredField("board");
        field.setAccessible(true);
        Board board = (Board) field.get(midlet.gameEngine);
        loseTheLastLife(board);

        // key 4 three times and key 8 once: I and T
        Phone.pressNumber(4);
        Phone.pressNumber(4);
        Phone.pressNumber(4);
        Phone.press(Phone.RIGHT);
        Phone.pressNumber(8);
        Phone.press(Phone.SOFT1);
        String[][] scores = midlet.recordStore.getScores();
        assertEquals(10, scores.length);
        assertEquals("IT", scores[8][0]);
        assertEquals("50", scores[8][1]);
        assertEquals("BATMAN", scores[9][0]);

        // a game over with no score for the table: OK leaves the list up past the 8 s timeout
        Phone.press(Phone.SOFT2);
        Phone.waitFor("app.game.MenuCanvas");
        Phone.press(Phone.FIRE);
        Phone.waitFor("app.game.GameSettings");
        loseTheLastLife(board);
        Phone.press(Phone.SOFT1);
        Thread.sleep(9000);
        assertTrue(Phone.current() instanceof HighScoreScreen);
    }
}
