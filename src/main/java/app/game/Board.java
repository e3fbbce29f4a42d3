package app.game;

import com.nokia.mid.ui.DirectGraphics;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

import app.game3.GameMidlet;
import app.sprite.CellGrid;
import app.sprite.GameTimer;
import app.sprite.KeyState;
import app.sprite.MoveController;
import app.sprite.PieceMover;
import app.sprite.SpriteManager;

/**
 * The playfield of 8 columns x 10 rows and the rules that the game parts call back. A cell is
 * 20x18 pixels from (10,23); index 8*row+col. flags bits 0..4 are the five 4-pixel steps across a
 * cell (bit 0 left), bits 6..11 the six 3-pixel steps down (bit 6 top); a set bit is dirt.
 */
public class Board {

    /** Set by the player's death animation when it ends. */
    public static boolean levelFinished = false;

    private static int level = 1;

    /** Map tiles: a bag (66) and an emerald sit in dirt; H, V and + are tunnels. */
    private static final char EMERALD = 'C', ACROSS = 'H', DOWN = 'V', CROSS = '+';

    public CellGrid grid;
    public PieceMover player;
    public SpriteManager tileMap;
    public MoveController items;
    public GameTimer game;
    public KeyState input;

    public int lives;
    public boolean levelUp;
    public int alert;
    public int[] flags = new int[80];
    public byte[] marks = new byte[80];

    /** The playfield buffer that every part draws on. */
    Graphics g;
    DirectGraphics dg;

    private GameSettings screen;
    /** One map of 10 rows of 8 tiles per level, one after another. */
    private String maps;
    private short[][] storedPixels = new short[114][];

    public Board(GameSettings screen, GameMidlet midlet) {
        this.screen = screen;
        grid = new CellGrid(this, midlet.gameModel, GameMidlet.SCREEN_WIDTH, GameMidlet.SCREEN_HEIGHT);
        player = new PieceMover(this);
        tileMap = new SpriteManager(this);
        items = new MoveController(this);
        game = new GameTimer(midlet, this);
        input = new KeyState(this);
        maps = readMaps();
    }

    private String readMaps() {
        StringBuffer text = new StringBuffer();
        try {
            InputStream in = getClass().getResourceAsStream("/levels.txt");
            int c;
            while ((c = in.read()) != -1) {
                if (c != '\n' && c != '\r') {
                    text.append((char) c);
                }
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text.toString();
    }

    public static int getLevel() {
        return level;
    }

    public static int getSpeed() {
        return level;
    }

    public int difficulty() {
        return level;
    }

    public int levelBase() {
        return level;
    }

    public int speedLevel() {
        return level;
    }

    public int getLayer() {
        return level - 1;
    }

    public int getTile(int x, int y, int layer) {
        return maps.charAt(layer * 80 + y * 8 + x);
    }

    /** The background tiles of the level, 1..8. */
    public int getPhase() {
        return (level - 1) % 8 + 1;
    }

    public int getCellFlags(int x, int y) {
        return flags[8 * y + x];
    }

    /** A new game: level 1, three lives, no score. */
    void newGame() {
        level = 1;
        lives = 3;
        game.reset();
        startLevel();
    }

    /** Lays out the level's map on the playfield and puts every part at its start. */
    private void startLevel() {
        levelFinished = false;
        alert = 0;
        for (int i = 0; i < 80; i++) {
            int tile = getTile(i % 8, i / 8, getLayer());
            flags[i] = tile == CROSS ? 0 : tile == ACROSS ? 0xfc0 : tile == DOWN ? 0x1f : 0xfdf;
            marks[i] = (byte) (tile == EMERALD ? 1 : 0);
        }
        grid.setupLevel();
        grid.fillBackground(dg);
        grid.drawGrid(dg);
        grid.drawBorderMarks(dg);
        levelUp = true;
        tileMap.initActors();
        restart();
    }

    /** Puts the player and the monsters at their start; dug cells, emeralds and bags stay. */
    private void restart() {
        items.reset();
        input.reset();
        player.reset();
        refreshSprites();
    }

    /** One 70 ms step of the game. */
    void tick() {
        if (levelFinished) {
            loseLife();
        } else {
            player.tick();
            tileMap.updateAll();
            items.update();
            game.update();
            player.sampleCollision(dg, g);
            if (emeraldsLeft() == 0 || items.remainingSlots() == 0) {
                if (level < 30) {
                    level++;
                }
                startLevel();
            }
        }
        if (levelUp) {
            levelUp = false;
            grid.drawTopRow(dg);
        }
    }

    private void loseLife() {
        levelFinished = false;
        lives--;
        levelUp = true;
        if (lives == 0) {
            screen.gameOver();
            return;
        }
        player.cancelProbe();
        player.clearPendingSound();
        player.hide();
        items.commitActions();
        tileMap.stopIdle();
        refreshSprites();
        restart();
    }

    private int emeraldsLeft() {
        int count = 0;
        for (int i = 0; i < 80; i++) {
            if (marks[i] == 1) {
                count++;
            }
        }
        return count;
    }

    /**
     * A mover (0 the player, 1..6 a monster, 7 a bag) takes the emerald of a cell when it stands
     * aligned on it; true when the player ate one.
     */
    public boolean enterCell(int who, int col, int row, int offX, int offY, int dir) {
        if (offX != 0 || offY != 0 || marks[8 * row + col] != 1) {
            return false;
        }
        marks[8 * row + col] = 0;
        return who == 0;
    }

    /**
     * Digs the step that the leading edge of a mover at pixel (x,y) sweeps going dir: 4 pixels
     * across, or 3 pixels down for each of n + 1 steps.
     */
    public void recordMove(int x, int y, int dir, int n) {
        if (dir == 0 || dir == 4) {
            int edge = dir == 0 ? x + 16 : x - 4;
            dig(edge, y, 1 << (edge - 10) % 20 / 4);
        }
        for (int i = 0; (dir == 2 || dir == 6) && i <= n; i++) {
            int edge = dir == 6 ? y + 15 + 3 * i : y - 3;
            dig(x, edge, 1 << 6 + (edge - 23) % 18 / 3);
        }
    }

    private void dig(int x, int y, int bit) {
        flags[8 * ((y - 23) / 18) + (x - 10) / 20] &= ~bit;
    }

    /** Draws the moved cells on the playfield buffer. */
    public void refreshSprites() {
        grid.updateCells(dg);
        tileMap.paint(dg);
        grid.paintOverlay(dg);
    }

    public int reverseDirection(int d) {
        return (d + 4) % 8;
    }

    public void setAlert(int level) {
        alert = level;
    }

    /** Every monster of the level has come out: the bonus appears at their spawn cell. */
    public void showBonus() {
        grid.setLastCell(items.spawnTable[level - 1][0] * 20 + 10, items.spawnTable[level - 1][1] * 18 + 23);
        player.pendingSound = true;
    }

    /** An extra life. */
    public void addLife() {
        lives++;
    }

    /** The score changed: repaints are merged, so several calls paint the bar once. */
    public void advanceBoard() {
        screen.repaint();
    }

    public void storePixels(short[] pixels, int n, int tile) {
        storedPixels[tile] = new short[n];
        System.arraycopy(pixels, 0, storedPixels[tile], 0, n);
    }
}
