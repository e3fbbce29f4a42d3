/*
 * Opens the high-score table from the menu on a fresh in-memory record store, checks the ten
 * default names in order, and checks that the clear prompt clears the table only on OK.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.Phone;
import app.game3.GameMidlet;

public class HighScoreTest {

    @Test
    public void defaultTableIsShownAndClearedOnlyAfterOk() throws Exception {
        GameMidlet midlet = Phone.startToMenu();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("app.game.HighScoreScreen");
        String[] names = {"DEMIGOD", "GONZO", "IRONMAN", "SUBZERO", "TIGGER", "ROBOCOP", "RAMBO",
            "DONALD", "BATMAN", "MUZZY"};
        String[][] scores = midlet.recordStore.getScores();
        assertEquals(10, scores.length);
        for (int i = 0; i < 10; i++) {
            assertEquals(names[i], scores[i][0]);
        }

        // FIRE asks CLEAR ALL RECORDS?; CANCEL keeps them, OK clears them
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT2);
        // CANCEL left all ten entries.
        assertEquals(10, midlet.recordStore.getScoreCount());
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT1);
        // OK emptied the table.
        assertEquals(0, midlet.recordStore.getScoreCount());

        Phone.press(Phone.SOFT2);
        Phone.waitFor("app.game.MenuCanvas");
    }
}
