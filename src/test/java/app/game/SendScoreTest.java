package app.game;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

import app.Phone;
import app.game3.GameMidlet;
import scoreserver.ScoreServer;

public class SendScoreTest {

    private static Object get(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    private static String send(HighScoreScreen screen) throws Exception {
        Phone.press(Phone.SOFT1);
        Thread.sleep(200);
        Phone.press(Phone.SOFT1);
        String result = (String) get(screen, "resultMessage");
        Phone.press(Phone.SOFT2);
        return result;
    }

    @Test
    public void sendShowsTheRankThatTheServerComputedOrAFailedConnection() throws Exception {
        ScoreServer server = new ScoreServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
        GameMidlet midlet = Phone.startToMenu();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        HighScoreScreen screen = (HighScoreScreen) Phone.waitFor("app.game.HighScoreScreen");
        assertEquals("1", send(screen));

        // another phone sends a better score; this copy's entry moves down
        Field copyId = GameMidlet.class.getDeclaredField("recordCount");
        copyId.setAccessible(true);
        int id = copyId.getInt(midlet);
        copyId.setInt(midlet, id + 1);
        midlet.recordStore.addScore(5000, "ACE", 1, 3, 100);
        assertEquals("1", send(screen));
        copyId.setInt(midlet, id);
        midlet.recordStore.clearScores();
        assertEquals("2", send(screen));

        server.stop();
        assertEquals("Error in connection!", send(screen));
    }
}
