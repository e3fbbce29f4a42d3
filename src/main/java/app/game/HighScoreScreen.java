/*
 * Shows the saved score list, takes an eight-letter name after a game ends, and sends a short
 * record code to a remote score server. One state field drives both paint and keyPressed. The menu
 * leads either to the clear confirmation or to the send prompt. The send prompt starts a
 * background thread that moves through sending to the result state, and the game-over state ends
 * by saving a record and going to the menu. Every paint outside game over rebuilds the record code
 * from the flagged score row, and sending posts the code built last.
 */
package app.game;

import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import app.game2.HighScores;
import app.game2.Sprites;
import app.game3.GameMidlet;

/**
 * High-score screen: shows the local score list, lets the player enter a
 * name after a game over, and can submit an encoded record code to the
 * remote score server.
 */
public class HighScoreScreen extends FullCanvas {

    private static final int COLOR_DARK_GRAY = 0x0F0F0F;
    private static final int COLOR_YELLOW = 0xFFF4C2;
    private static final int COLOR_WHITE = 0xFFFFFF;
    /**
     * setColor uses only the low 24 bits, so the high byte has no effect and this paints black.
     */
    private static final int COLOR_BLACK = 0xFF000000;

    /**
     * paint tests states by range (at most STATE_CONFIRM_CLEAR, or from STATE_SENDING to
     * STATE_SEND_PROMPT), so the numeric order of these values matters; no state uses 4.
     */
    private static final int STATE_MENU = 0;
    private static final int STATE_CONFIRM_CLEAR = 1;
    private static final int STATE_SENDING = 2;
    private static final int STATE_RESULT = 3;
    private static final int STATE_GAME_OVER = 5;
    private static final int STATE_SEND_PROMPT = 6;

    /**
     * postScore appends the query parameters directly after the trailing '?'.
     */
    private static final String SERVER_URL = "http://scores-portal.example/digscores.php?";

    GameMidlet game = null;
    private Sprites renderer = null;
    private HighScores scoreStore = null;
    private int state = STATE_MENU;
    /**
     * Holds either the body returned by the server or the fixed error text set by sendScore; the
     * result state picks its message from it.
     */
    private String resultMessage = "";
    private String playerName = "";
    private int playerScore = 0;
    /**
     * Rebuilt on each paint outside game over and read by postScore, so the code that gets sent is
     * the one painted last.
     */
    private String recordCode = "";
    /**
     * The game-over paint copies these from the game engine, and saveRecord stores them, so a save
     * needs at least one such paint first.
     */
    private int score, level, time;
    /**
     * Running sum of every digit emitted by encodeValue; it is zeroed before each record code is
     * built.
     */
    private int codeChecksum;
    private int selectedIndex = -1;
    private boolean pendingSave;
    private boolean nameRequested = false;
    /**
     * Set when the left soft key confirms a game-over entry, so the timeout task then does
     * nothing.
     */
    boolean submitted = false;
    /**
     * True while the game-over screen shows no name editor. paint clears it when the score
     * qualifies, which keeps the timeout from being scheduled and makes FIRE save instead of
     * leave.
     */
    boolean waitingForInput = true;
    /**
     * Loop condition for reading the server response; the left soft key during sending clears it
     * to stop the read early.
     */
    private boolean readingResponse = true;
    /**
     * Non-null once the game-over timeout has been scheduled for the current entry; beginNameEntry
     * resets it.
     */
    private Timer timeout = null;
    String scoreText = new String();
    String scoreDisplay = new String();
    String nameText = new String();
    /**
     * Eight positions, each an index into ALPHABET: 0 is '.', 1 is a blank, 2 to 27 are A to Z,
     * and 28 to 37 are the digits 1 to 9 and 0.
     */
    int[] nameLetterIndices = new int[8];
    private int cursorIndex = 0;
    private int animTick = 0;

    private static final String ALPHABET = new String(". ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890");

    /**
     * Sixty-four symbols, one per base-64 digit value. encodeValue, the leading marker and the
     * checksum symbol all index into it.
     */
    char[] CODE_TABLE = new char[]{'q', 'v', 'D',
            'B', '2', 'e', '8', 'w', 'P', '9', 'i', 'd', 'Q', 'M',
            '*', 'o', 'h', 'k', 'U', 'R', 'j', 'O', 'm', 'W', 's',
            '1', 'F', '4', 'K', 'Z', 't', 'f', '@', 'b', '6', 'H',
            'u', 'g', 'N', 'A', 'x', 'S', 'L', '7', '<', '5', 'X',
            'z', '>', 'T', '3', 'J', 'V', '0', 'a', 'p', 'E', 'G',
            'r', 'y', 'Y', 'c', 'C', 'n'};

    public HighScoreScreen(GameMidlet game, Sprites renderer, HighScores scoreStore) {
        this.game = game;
        this.renderer = renderer;
        this.scoreStore = scoreStore;
    }

    /**
     * Writes value as base-64 digits, most significant first, after a length symbol. For 100, the
     * first loop sees 100>>6 = 1 and sets codeShift to 2, then stops at 0. The second loop emits
     * digits least significant first (36, then 1), adds each one to codeChecksum, and gives
     * table[2] table[36] table[1]. The last loop keeps the length symbol and reverses the rest,
     * giving table[2] table[1] table[36]. Zero gives codeShift 1 and a single digit 0.
     */
    private String encodeValue(long value) {
        int codeShift = 1;
        long remaining = value;
        while ((remaining >>= 6) > 0) {
            codeShift++;
        }

        String code = new String(new StringBuffer().append("").append(CODE_TABLE[codeShift]).toString());

        for (int i = 0; i < codeShift; i++) {
            code = new StringBuffer().append(code).append(CODE_TABLE[(int) (value % 64)]).toString();
            codeChecksum += (int) (value % 64);
            value = (value - value % 64) >> 6;
        }

        String tmp = new String();
        tmp = new StringBuffer().append(tmp).append(code.charAt(0)).toString();
        for (int i = 1; i < code.length(); i++) {
            tmp = new StringBuffer().append(tmp).append(code.charAt(code.length() - i)).toString();
        }
        code = tmp;
        return code;
    }

    /**
     * Prepares a new game-over entry. Clearing the flags and timeout lets the next paint schedule
     * a fresh timeout. Only the first eight indices are copied, so the array passed in must hold
     * at least eight.
     */
    public void beginNameEntry(int newState, int[] currentNameIndices) {
        state = newState;
        nameRequested = false;
        submitted = false;
        waitingForInput = true;
        timeout = null;
        for (int i = 0; i < 8; i++) {
            nameLetterIndices[i] = currentNameIndices[i];
        }
        cursorIndex = 0;
        animTick = 0;
    }

    protected void paint(Graphics g) {
        // The clip is reset to the full screen before clearing, so clipping left from earlier
        // drawing cannot hide part of the background.
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(COLOR_BLACK);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(renderer.getBgImage(), 0, 0, 0);

        if (state != STATE_GAME_OVER) {
            renderer.drawText(g, "HIGH SCORES", 24, 9, 1);

            // Rows are read by position: column 0 is the name, 1 the score, 2 a flag, 3 the level
            // and 4 the time. Integer.valueOf throws NumberFormatException if a numeric column
            // does not parse.
            String[][] scoresData = game.recordStore.getScores();
            // At most ten rows are listed, 14 pixels apart starting at y 28.
            int count = Math.min(scoresData.length, 10);

            // Finds the first row whose flag column is 1; saveRecord passes 1 as the third
            // argument of addScore.
            selectedIndex = -1;
            for (int i = 0; i < scoresData.length; i++) {
                if (Integer.valueOf(scoresData[i][2]).intValue() == 1) {
                    selectedIndex = i;
                    break;
                }
            }

            if (scoresData.length != 0 && selectedIndex != -1) {
                playerName = scoresData[selectedIndex][0];
                playerScore = Integer.valueOf(scoresData[selectedIndex][1]).intValue();
                int tempLevel = Integer.valueOf(scoresData[selectedIndex][3]).intValue();
                int tempTime = Integer.valueOf(scoresData[selectedIndex][4]).intValue();

                // The code is a marker symbol, then four encoded values, then one checksum symbol
                // for the digit sum mod 64. codeChecksum is zeroed first because encodeValue only
                // adds to it. With score 100 and level, time and record count all 0, the digits
                // sum to 37, and the last symbol is CODE_TABLE[37].
                codeChecksum = 0;
                recordCode = new StringBuffer()
                        .append(CODE_TABLE[1])
                        .append(encodeValue(playerScore))
                        .append(encodeValue(tempLevel))
                        .append(encodeValue(tempTime))
                        .append(encodeValue(game.getRecordCount()))
                        .toString();
                recordCode = new StringBuffer().append(recordCode)
                        .append(CODE_TABLE[codeChecksum % 64]).toString();
            } else {
                // Without a flagged row, the code carries zeros for score, level and time and the
                // name UFO, but still the real record count.
                playerName = "UFO";
                playerScore = 0;
                codeChecksum = 0;
                recordCode = new StringBuffer()
                        .append(CODE_TABLE[1])
                        .append(encodeValue(0))
                        .append(encodeValue(0))
                        .append(encodeValue(0))
                        .append(encodeValue(game.getRecordCount()))
                        .toString();
                recordCode = new StringBuffer().append(recordCode)
                        .append(CODE_TABLE[codeChecksum % 64]).toString();
            }

            // Only the menu and clear-confirmation states list the scores; the clear hint appears
            // only while the store holds entries.
            if (state <= STATE_CONFIRM_CLEAR) {
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                g.setColor(COLOR_YELLOW);
                for (int i = 0; i < count; i++) {
                    g.drawString(new StringBuffer().append("").append(i + 1).append(". ").append(scoresData[i][0]).toString(),
                            16, (14 * i) + 28, 0);
                    g.drawString(scoresData[i][1], 160, (14 * i) + 28, Graphics.RIGHT | Graphics.TOP);
                }
                g.setColor(0xCFCFCF);
                if (game.recordStore.getScoreCount() != 0) {
                    g.drawString("press FIRE to clear", 88, 170, Graphics.HCENTER | Graphics.TOP);
                }
            }

            // The sending, result and send-prompt states show the record code instead; game over
            // never reaches this because of the enclosing check.
            if (state > STATE_CONFIRM_CLEAR && state <= STATE_SEND_PROMPT) {
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                g.setColor(COLOR_YELLOW);
                g.drawString("Your record code:", 88, 40, Graphics.HCENTER | Graphics.TOP);
                g.drawString("Send your high score", 88, 85, Graphics.HCENTER | Graphics.TOP);
                g.drawString("to our", 88, 103, Graphics.HCENTER | Graphics.TOP);
                g.drawString("global records chart", 88, 121, Graphics.HCENTER | Graphics.TOP);
                g.drawString("via GPRS/WAP or visit", 88, 139, Graphics.HCENTER | Graphics.TOP);
                g.setColor(COLOR_WHITE);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                g.drawString(recordCode, 88, 58, Graphics.HCENTER | Graphics.TOP);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                g.drawString("www.scores-portal.example", 88, 160, Graphics.HCENTER | Graphics.TOP);
            }
        }

        switch (state) {
            case STATE_MENU:
                renderer.drawText(g, "SERVER", 10, 188, 1);
                renderer.drawText(g, "BACK", 120, 188, 1);
                break;

            case STATE_CONFIRM_CLEAR:
                g.setColor(COLOR_DARK_GRAY);
                g.fillRoundRect(25, 62, 126, 84, 10, 10);
                renderer.drawText(g, "CLEAR ALL", 35, 85, 1);
                renderer.drawText(g, "RECORDS?", 40, 110, 1);
                renderer.drawText(g, "CANCEL", 94, 188, 1);
                renderer.drawText(g, "OK", 20, 188, 1);
                break;

            case STATE_SENDING:
                g.setColor(COLOR_DARK_GRAY);
                g.fillRoundRect(13, 59, 150, 90, 10, 10);
                renderer.drawText(g, "SENDING", 47, 78, 1);
                renderer.drawText(g, "OF YOUR", 47, 98, 1);
                renderer.drawText(g, "HISCORE", 47, 118, 1);
                break;

            case STATE_RESULT:
                g.setColor(COLOR_DARK_GRAY);
                g.fillRoundRect(13, 69, 150, 70, 10, 10);
                // An empty message means the body ended at once, for example on a leading '#' or
                // at end of stream.
                if (resultMessage.equals("Error in connection!") || resultMessage.equals("")) {
                    if (!resultMessage.equals("-1")) {
                        renderer.drawText(g, "CONNECTION", 29, 90, 1);
                        renderer.drawText(g, "  FAILED", 29, 110, 1);
                        renderer.drawText(g, "BACK", 120, 188, 1);
                    }
                } else if (resultMessage.equals("Incorrect parameters")) {
                    renderer.drawText(g, "INCORRECT", 33, 90, 1);
                    renderer.drawText(g, "PARAMETERS", 29, 110, 1);
                    renderer.drawText(g, "BACK", 120, 188, 1);
                } else {
                    // Any other body is shown as the rank, centred on a 176-pixel width at 12
                    // pixels a character: "15" gives x = (176 - 24) / 2 = 76.
                    renderer.drawText(g, "YOUR RANK:", 29, 90, 1);
                    renderer.drawText(g,
                            new StringBuffer().append("").append(resultMessage).toString(),
                            (176 - 12 * resultMessage.length()) / 2, 110, 1);
                    renderer.drawText(g, "BACK", 120, 188, 1);
                }
                break;

            case STATE_GAME_OVER:
                renderer.drawText(g, "GAME OVER", 34, 20, 1);
                renderer.drawText(g, "YOUR SCORE IS", 10, 40, 1);
                score = game.gameEngine.scoring.getScore();
                level = game.gameEngine.getLevel();
                time = game.gameEngine.getTime();

                scoreDisplay = String.valueOf(score);
                scoreText = "";
                // Pads the score to seven digits with leading zeros: 4250 becomes 0004250, and
                // longer scores are shown unpadded.
                for (int i = 0; i < 7 - scoreDisplay.length(); i++) {
                    scoreText = new StringBuffer().append(scoreText).append("0").toString();
                }
                scoreText = new StringBuffer().append(scoreText).append(scoreDisplay).toString();
                renderer.drawText(g, scoreText, 46, 60, 1);

                // A qualifying score shows the name editor and clears waitingForInput, so the
                // timeout below is not scheduled for it.
                if (scoreStore.isHighScore(score, level, time)) {
                    waitingForInput = false;
                    g.setColor(COLOR_DARK_GRAY);
                    g.fillRoundRect(38, 139, 100, 30, 10, 10);
                    renderer.drawText(g, "ENTER YOUR", 28, 100, 1);
                    renderer.drawText(g, "NAME", 64, 120, 1);
                    for (int i = 0; i < 8; i++) {
                        // Each letter sits 12 pixels after the previous one, and the one under the
                        // cursor is drawn with the highlighted style argument.
                        renderer.drawText(g,
                                new StringBuffer().append("").append(ALPHABET.charAt(nameLetterIndices[i])).toString(),
                                41 + i * 12, 149,
                                cursorIndex == i ? 1 : 0);
                    }
                    renderer.drawArrowTip(g, 41 + cursorIndex * 12, 174);
                }
                renderer.drawText(g, "OK", 20, 188, 1);

                if (waitingForInput && timeout == null) {
                    // The first paint in this state schedules the one timeout of this entry.
                    scheduleTimeout();
                }
                break;

            case STATE_SEND_PROMPT:
                renderer.drawText(g, "SEND", 10, 188, 1);
                renderer.drawText(g, "BACK", 120, 188, 1);
                break;
        }
    }

    /**
     * Each entry gets a new Timer whose task cancels it, so the timer's thread ends after its
     * single run.
     */
    private void scheduleTimeout() {
        final Timer t = new Timer();
        timeout = t;
        t.schedule(new TimerTask() {
            public void run() {
                t.cancel();
                // Runs 8 s later and opens the menu only if neither flag has changed by then.
                if (!submitted && waitingForInput) {
                    game.showMenu();
                }
            }
        }, 8000);
    }

    /**
     * Multi-tap cycling for one keypad key over the letters firstInRange to lastInRange, followed
     * by the digit singleValue. For key 2 (2, 4, 29): I (10) lies outside the range, so it becomes
     * A (2). Then B (3) and C (4) follow, C goes to '2' (29), and '2' wraps back to A.
     */
    private void cycleLetter(int firstInRange, int lastInRange, int singleValue) {
        if (((nameLetterIndices[cursorIndex] < firstInRange)
                || (nameLetterIndices[cursorIndex] > lastInRange))
                && (nameLetterIndices[cursorIndex] != singleValue)) {
            nameLetterIndices[cursorIndex] = firstInRange;
        } else if (nameLetterIndices[cursorIndex] < lastInRange) {
            nameLetterIndices[cursorIndex]++;
        } else if (nameLetterIndices[cursorIndex] == lastInRange) {
            nameLetterIndices[cursorIndex] = singleValue;
        } else {
            nameLetterIndices[cursorIndex] = firstInRange;
        }
        // serviceRepaints forces the paint before returning, so the changed letter appears at
        // once.
        repaint();
        serviceRepaints();
    }

    /**
     * Keys are handled in this order: first the sending and result states filter them, then the
     * soft keys act by state, then number and arrow keys in game over, and last FIRE in the menu.
     */
    protected void keyPressed(int keyCode) {
        // While sending, only the left soft key gets through. It stops the response read loop,
        // then falls through without a state change, because no branch below handles
        // STATE_SENDING.
        if (state == STATE_SENDING) {
            if (keyCode != KEY_SOFTKEY1) {
                return;
            }
            readingResponse = false;
        }

        if (state == STATE_RESULT) {
            if (keyCode == KEY_SOFTKEY2) {
                state = STATE_MENU;
                repaint();
            }
            return;
        }

        switch (keyCode) {
            case KEY_SOFTKEY2:
                switch (state) {
                    case STATE_MENU:
                        game.returnToMenu();
                        return;
                    case STATE_CONFIRM_CLEAR:
                    case STATE_RESULT:
                        state = STATE_MENU;
                        repaint();
                        return;
                    case STATE_SEND_PROMPT:
                        state = STATE_MENU;
                        repaint();
                        return;
                }
                break;

            case KEY_SOFTKEY1:
                // This condition fails only in the clear-confirmation state with an empty store,
                // where the key then does nothing.
                if (game.recordStore.getScoreCount() != 0
                        || state >= STATE_GAME_OVER
                        || state != STATE_CONFIRM_CLEAR) {
                    switch (state) {
                        case STATE_MENU:
                            state = STATE_SEND_PROMPT;
                            repaint();
                            return;
                        case STATE_CONFIRM_CLEAR:
                            scoreStore.clearScores();
                            state = STATE_MENU;
                            repaint();
                            return;
                        case STATE_GAME_OVER:
                            // Saves the entry and goes to the menu; setting submitted makes the
                            // pending timeout task do nothing.
                            nameRequested = true;
                            waitingForInput = true;
                            submitted = true;
                            saveRecord();
                            state = STATE_MENU;
                            repaint();
                            serviceRepaints();
                            return;
                        case STATE_SEND_PROMPT:
                            state = STATE_SENDING;
                            // The request runs on its own thread, so keyPressed returns at once
                            // and the left soft key can still stop the read.
                            new Thread() {
                                public void run() {
                                    sendScore();
                                }
                            }.start();
                            repaint();
                            return;
                    }
                } else {
                    return;
                }
                break;
        }

        int action = getGameAction(keyCode);

        if (state == STATE_GAME_OVER) {
            switch (keyCode) {
                // Number keys follow a phone keypad and use cycleLetter. 1 gives '.' then '1', and
                // 0 gives a blank then '0'.
                case KEY_NUM0:
                    cycleLetter(1, 1, 37);
                    return;
                case KEY_NUM2:
                    cycleLetter(2, 4, 29);
                    return;
                case KEY_NUM3:
                    cycleLetter(5, 7, 30);
                    return;
                case KEY_NUM4:
                    cycleLetter(8, 10, 31);
                    return;
                case KEY_NUM5:
                    cycleLetter(11, 13, 32);
                    return;
                case KEY_NUM6:
                    cycleLetter(14, 16, 33);
                    return;
                case KEY_NUM7:
                    cycleLetter(17, 20, 34);
                    return;
                case KEY_NUM8:
                    cycleLetter(21, 23, 35);
                    return;
                case KEY_NUM9:
                    cycleLetter(24, 27, 36);
                    return;
                case KEY_NUM1:
                    cycleLetter(0, 0, 28);
                    return;
                default:
                    switch (action) {
                        case LEFT:
                            // The cursor stays within positions 0 to 7.
                            if (cursorIndex > 0) {
                                cursorIndex--;
                            }
                            repaint();
                            serviceRepaints();
                            return;
                        case RIGHT:
                            if (cursorIndex < 7) {
                                cursorIndex++;
                            }
                            repaint();
                            serviceRepaints();
                            return;
                        case UP:
                            // UP and DOWN step through all 38 ALPHABET entries, wrapping at both
                            // ends.
                            if (nameLetterIndices[cursorIndex] < ALPHABET.length() - 1) {
                                nameLetterIndices[cursorIndex]++;
                            } else {
                                nameLetterIndices[cursorIndex] = 0;
                            }
                            repaint();
                            serviceRepaints();
                            return;
                        case DOWN:
                            if (nameLetterIndices[cursorIndex] > 0) {
                                nameLetterIndices[cursorIndex]--;
                            } else {
                                nameLetterIndices[cursorIndex] = ALPHABET.length() - 1;
                            }
                            repaint();
                            serviceRepaints();
                            return;
                        case FIRE:
                            // FIRE saves only while the name editor is shown. Otherwise it clears
                            // waitingForInput and returns to the menu, and the timeout task will
                            // then not call showMenu as well.
                            if (!waitingForInput) {
                                saveRecord();
                                state = STATE_MENU;
                                repaint();
                                serviceRepaints();
                            } else {
                                waitingForInput = false;
                                game.returnToMenu();
                            }
                            return;
                    }
                    break;
            }
        } else {
            // Outside game over, only FIRE in the menu acts: it opens the clear confirmation when
            // scores exist.
            if (state != STATE_MENU) {
                return;
            }
            if (action == FIRE) {
                if (scoreStore.getScoreCount() > 0) {
                    state = STATE_CONFIRM_CLEAR;
                    repaint();
                }
            }
        }
    }

    private void saveRecord() {
        // trailing blanks and dots are dropped from the entered name
        int nameLength = 8;
        // For example, [2, 3, 1, 1, 1, 1, 1, 1] gives length 2 and the name AB. All blanks leave
        // length 1, and since a lone '.' or blank is not kept as a name, the name becomes UFO.
        if (nameLetterIndices[nameLength - 1] == 1 || nameLetterIndices[nameLength - 1] == 0) {
            while (((nameLetterIndices[nameLength - 1] == 1) || (nameLetterIndices[nameLength - 1] == 0)) && nameLength > 1) {
                nameLength--;
            }
        }

        nameText = "";
        if (nameLength >= 2 || (nameLetterIndices[0] != 1 && nameLetterIndices[0] != 0)) {
            for (int idx = 0; idx < nameLength; idx++) {
                nameText = new StringBuffer().append(nameText)
                        .append(ALPHABET.charAt(nameLetterIndices[idx])).toString();
            }
        } else {
            nameText = "UFO";
        }

        game.setNameLetters(nameLetterIndices);
        scoreStore.addScore(score, nameText, 1, level, time);
    }

    /**
     * Runs on the thread started from the send prompt. Any exception from postScore, including the
     * rethrown IOException, becomes "Error in connection!", which the result state shows as a
     * failed connection.
     */
    private void sendScore() {
        // Painted before the blocking request, which runs on a thread of its own, so the SENDING box
        // is visible meanwhile and keys still arrive.
        state = STATE_SENDING;
        repaint();
        serviceRepaints();
        try {
            resultMessage = "";
            resultMessage = postScore(game.getRecordCount(), recordCode, playerName, playerScore);
        } catch (Exception e) {
            e.printStackTrace();
            resultMessage = "Error in connection!";
        }
        state = STATE_RESULT;
        repaint();
    }

    /**
     * Sends the playerName and recordCode fields as a GET query and returns the response body as
     * text.
     */
    private String postScore(int recordCount, String code, String name, int points)
            throws Exception {

        String response;
        int totalLength = 0;
        Object requestPayload = null;

        String targetUrl = SERVER_URL;
        // Both values are percent-encoded, so a blank in the name becomes %20.
        targetUrl = new StringBuffer().append(targetUrl)
                .append("username=").append(encodeParam(playerName))
                .append("&").append("code=")
                .append(encodeParam(recordCode)).toString();

        // Reading is enabled before the loop, so an earlier stop, or a send that ended in an
        // exception, cannot end this read at once.
        readingResponse = true;
        try {
            ContentConnection conn =
                    (ContentConnection) Connector.open(targetUrl, Connector.READ);
            DataInputStream is = null;
            try {
                is = conn.openDataInputStream();
                StringBuffer body = new StringBuffer("");
                // Reads one byte at a time, each taken as one character. It stops at end of
                // stream, at a '#' (which is not kept), or when keyPressed clears readingResponse.
                while (readingResponse) {
                    int chunk = is.read();
                    if (chunk == -1 || (char) chunk == '#') {
                        break;
                    }
                    body.append((char) chunk);
                }
                response = body.toString();
            } finally {
                // Both are closed even when opening or reading fails.
                if (is != null) {
                    is.close();
                }
                conn.close();
            }
        } catch (IOException e) {
            // The IOException is logged and rethrown, so sendScore reports a failed connection.
            System.out.println("Problems sending or receiving data.");
            e.printStackTrace();
            throw e;
        }

        // Re-enabled after a successful read, so the next send starts with reading allowed.
        readingResponse = true;
        return response;
    }

    /** Percent-encodes every character other than letters, digits, '.', '-' and '_'. */
    private static String encodeParam(String value) {
        // Any other character becomes '%' and two hex digits built from its low eight bits: a
        // blank (0x20) gives %20.
        String hex = "0123456789ABCDEF";
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9')
                    || ch == '.' || ch == '-' || ch == '_') {
                out.append(ch);
            } else {
                out.append('%').append(hex.charAt((ch >> 4) & 0xF)).append(hex.charAt(ch & 0xF));
            }
        }
        return out.toString();
    }
}
