/*
 * Checks the high-score send against a local ScoreServer that the emulator reaches as its HTTP
 * proxy. It covers the rank shown after a send, the rank after another copy's better entry
 * arrives, the message when the server is down, and that a cancel during the request discards the
 * late answer. The helpers read HighScoreScreen's private fields through reflection. send presses
 * the keys for a send, waits for the result and returns its message.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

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

    /**
     * Two SOFT1 presses 200 ms apart start a send, and resultMessage is read before SOFT2 is
     * pressed.
     */
    private static String send(HighScoreScreen screen) throws Exception {
        Phone.press(Phone.SOFT1);
        Thread.sleep(200);
        Phone.press(Phone.SOFT1);
        waitForResult(screen);
        String result = (String) get(screen, "resultMessage");
        Phone.press(Phone.SOFT2);
        return result;
    }

    private static void waitForResult(HighScoreScreen screen) throws Exception {
        // Polls at most 200 times at 50 ms each, about 10 seconds, until state is 3. On timeout it
        // returns quietly, and the caller reads whatever message is there.
        for (int i = 0; i < 200 && !get(screen, "state").equals(Integer.valueOf(3)); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void sendShowsTheRankThatTheServerComputedOrAFailedConnection() throws Exception {
        ScoreServer server = new ScoreServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        // start(0) binds any free loopback port and returns it, so the test never clashes with a
        // fixed port.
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

        // CANCEL while the server has not answered yet: the rank that comes later is not read
        ServerSocket slow = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
        Phone.press(Phone.SOFT1);
        Thread.sleep(200);
        Phone.press(Phone.SOFT1);
        Socket request = slow.accept();
        Phone.press(Phone.SOFT1);
        assertEquals(Boolean.FALSE, get(screen, "readingResponse"));
        // This late answer would give rank 3, so an empty resultMessage shows it was not read.
        request.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n3#".getBytes());
        request.close();
        waitForResult(screen);
        assertEquals("", get(screen, "resultMessage"));
        slow.close();
    }
}
