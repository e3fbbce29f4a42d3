/*
 * Stand-in for the score server behind HighScoreScreen.SERVER_URL, which cannot be had here.
 * Written from the game's side of the protocol: it answers GET requests with the parameters
 * username and code, checks the record code that HighScoreScreen builds (CODE_TABLE[1], then
 * score, level, time and the copy's id, each a length character and that many base-64 digits,
 * then the check character of the digits' sum), keeps the best entry of each copy and answers the
 * rank of the copy's entry followed by '#', or "Incorrect parameters#".
 *
 * Start: java -cp target/classes scoreserver.ScoreServer [port]   (default 8080)
 * The emulator reaches it as an HTTP proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=port
 */
package scoreserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class ScoreServer implements HttpHandler {

    /** The game's CODE_TABLE: the character of each 6-bit digit. */
    private static final String CODE_TABLE =
            "qvDB2e8wP9idQM*ohkURjOmWs1F4KZtf@b6HugNAxSL7<5Xz>T3JV0apEGryYcCn";

    /** Kept entries by copy id: {score, level, time}. */
    private final Map<Integer, int[]> entries = new HashMap<Integer, int[]>();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = new ScoreServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("score server on port " + port);
    }

    /** Listens on the loopback port (0: any free one) and returns it. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        byte[] body = (answer(params.get("username"), params.get("code")) + "#").getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The rank of the copy's kept entry, or "Incorrect parameters". */
    synchronized String answer(String username, String code) {
        int[] values = code == null || username == null ? null : decodeCode(code);
        if (values == null) {
            return "Incorrect parameters";
        }
        int[] entry = {values[0], values[1], values[2]};
        int[] kept = entries.get(values[3]);
        if (kept == null || better(entry, kept)) {
            entries.put(values[3], entry);
        }
        int rank = 1;
        for (int[] other : entries.values()) {
            if (better(other, entries.get(values[3]))) {
                rank++;
            }
        }
        return String.valueOf(rank);
    }

    /** Higher score first, then higher level, then lower time. */
    private static boolean better(int[] a, int[] b) {
        if (a[0] != b[0]) {
            return a[0] > b[0];
        }
        if (a[1] != b[1]) {
            return a[1] > b[1];
        }
        return a[2] < b[2];
    }

    /** Score, level, time and copy id, or null when the code does not check out. */
    private static int[] decodeCode(String code) {
        if (code.length() < 2 || code.charAt(0) != CODE_TABLE.charAt(1)) {
            return null;
        }
        int[] values = new int[4];
        int pos = 1;
        int checksum = 0;
        for (int v = 0; v < 4; v++) {
            int length = pos < code.length() ? CODE_TABLE.indexOf(code.charAt(pos++)) : -1;
            if (length < 1 || pos + length >= code.length() || length > 5) {
                return null;
            }
            for (int i = 0; i < length; i++) {
                int digit = CODE_TABLE.indexOf(code.charAt(pos++));
                if (digit < 0) {
                    return null;
                }
                values[v] = values[v] * 64 + digit;
                checksum += digit;
            }
        }
        if (pos != code.length() - 1 || code.charAt(pos) != CODE_TABLE.charAt(checksum % 64)) {
            return null;
        }
        return values;
    }
}
