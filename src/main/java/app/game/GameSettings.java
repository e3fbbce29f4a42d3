package app.game;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.game3.GameMidlet;
import app.sprite.CellGrid;
import app.sprite.GameTimer;

/**
 * The game screen: a thread runs the Board every 70 ms, the playfield is painted from its buffer
 * with the score bar over it, and keys become KeyState codes.
 */
public class GameSettings extends FullCanvas implements Runnable {

    private static final int TICK = 70;

    public static int randomSeed;

    public CellGrid introData;
    public GameTimer scoring;

    private GameMidlet owner;
    private Board board;
    private Image buffer;
    private Thread thread;
    private boolean saved = false;
    private boolean trial = false;
    private int ticks;

    public GameSettings(GameMidlet owner) {
        this.owner = owner;
        board = new Board(this, owner);
        introData = board.grid;
        scoring = board.game;
    }

    public int getLevel() {
        return Board.getLevel();
    }

    /** Seconds played in this game. */
    public int getTime() {
        return ticks * TICK / 1000;
    }

    public boolean isTrial() {
        return trial;
    }

    public void setTrial(boolean trial) {
        this.trial = trial;
    }

    /** A game was left for the menu and is not over. */
    public boolean hasSavedGame() {
        return saved;
    }

    /** Allocates the playfield buffer; false when there is no memory for it. */
    public boolean prepare() {
        try {
            if (buffer == null) {
                buffer = Image.createImage(GameMidlet.SCREEN_WIDTH, GameMidlet.SCREEN_HEIGHT);
                board.g = buffer.getGraphics();
                board.dg = DirectUtils.getDirectGraphics(board.g);
            }
            return true;
        } catch (OutOfMemoryError e) {
            return false;
        }
    }

    public synchronized void startNewGame() {
        ticks = 0;
        saved = false;
        board.newGame();
        start();
    }

    public synchronized void resumeGame() {
        saved = false;
        board.input.reset();
        start();
    }

    private void start() {
        thread = new Thread(this);
        thread.start();
    }

    public void stop() {
        thread = null;
    }

    public void releaseResources() {
        buffer = null;
        board.g = null;
        board.dg = null;
    }

    /** No lives left: an unregistered copy shows the registration screen first. */
    void gameOver() {
        thread = null;
        if (!owner.recordStore.verifyCode()) {
            setTrial(true);
            owner.showRegistration();
        } else {
            owner.showHighScores(5);
        }
    }

    public void run() {
        Thread me = Thread.currentThread();
        while (thread == me) {
            long start = System.currentTimeMillis();
            synchronized (this) {
                ticks++;
                board.tick();
            }
            if (board.input.isMenuRequested()) {
                // a soft key leaves the game for the menu, which then offers RESUME
                thread = null;
                saved = true;
                owner.showMenu();
            }
            repaint();
            serviceRepaints();
            long elapsed = System.currentTimeMillis() - start;
            try {
                Thread.sleep(Math.max(1, TICK - elapsed));
            } catch (InterruptedException e) {
            }
        }
    }

    protected synchronized void paint(Graphics g) {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        dg.drawImage(buffer, 0, 0, 0, 0);
        scoring.paintScore(g, dg);
        if (board.alert != 0) {
            g.setColor(0xffffff);
            g.drawRect(0, 16, GameMidlet.SCREEN_WIDTH - 1, GameMidlet.SCREEN_HEIGHT - 17);
        }
    }

    protected void keyPressed(int keyCode) {
        int code = keyCode == KEY_SOFTKEY2 ? 61 : scanCode(keyCode);
        if (code != 0) {
            board.input.handleCode(code);
        }
    }

    protected void keyReleased(int keyCode) {
        int code = scanCode(keyCode);
        if (code != 0) {
            board.input.handleCode(code + 128);
        }
    }

    /** The PC scan code that KeyState reads for a game key, 0 for another key. */
    private int scanCode(int keyCode) {
        switch (getGameAction(keyCode)) {
            case UP:
                return 72;
            case DOWN:
                return 80;
            case LEFT:
                return 75;
            case RIGHT:
                return 77;
            case FIRE:
                return 59;
        }
        return 0;
    }
}
