/*
 * Checks digging, emeralds, falling bags and gold, firing, the bonus, extra lives and the end of a
 * level by calling Board.tick directly, with no game thread. One emulated phone is started for the
 * whole class, and each test gets a fresh Board with a 176x208 buffer of its own, so pixels can be
 * read back after each step. The level number is static, so newGame in setup puts it back to 1
 * before each test.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import app.Phone;
import app.game3.GameMidlet;

/**
 * The rules of the playfield, on a Board made as the game screen makes it, ticked by hand. Level
 * 1's map: the player starts at (4,9), monsters come out at (7,0), emeralds lie at (5,9) and
 * (6,9), a bag at (6,7) over dirt.
 */
public class BoardRulesTest {

    /**
     * These are the KeyState scan codes that GameSettings sends; a key's release is its code plus
     * 128.
     */
    private static final int RIGHT = 77, UP = 72, DOWN = 80, FIRE = 59, RELEASE = 128;

    private static GameMidlet midlet;
    private Board board;
    private Image buffer;

    @BeforeClass
    public static void startPhone() {
        midlet = Phone.start();
    }

    @Before
    public void newGame() {
        // The running game screen is only passed in as the Board's screen; the Board draws on the
        // buffer made below, not on the screen's.
        board = new Board(midlet.gameEngine, midlet);
        buffer = Image.createImage(176, 208);
        board.g = buffer.getGraphics();
        board.dg = DirectUtils.getDirectGraphics(board.g);
        board.newGame();
    }

    private void tick(int times) {
        for (int i = 0; i < times; i++) {
            board.tick();
        }
    }

    private int pixel(int x, int y) {
        int[] rgb = new int[1];
        buffer.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so colours compare as 0xRRGGBB.
        return rgb[0] & 0xffffff;
    }

    @Test
    public void playerDigsDirtBitsAndTakesEmeraldsForTwentyFive() {
        // Pixel (112,186) lies in cell (5,9): (112-10)/20 = 5 and (186-23)/18 = 9.
        assertEquals(0x8b4513, pixel(112, 186));
        board.input.handleCode(RIGHT);
        tick(5);
        // The player starts in column 4 at x = 90, and five ticks of 4 pixels bring it to x = 110,
        // aligned on column 5, where enterCell takes the emerald.
        assertEquals(110, board.player.posX);
        assertEquals(0, board.marks[8 * 9 + 5]);
        assertEquals(25, board.game.getScore());
        // the leading edge has swept four of the five steps across (5,9)
        assertEquals(0xfdf & ~0xf, board.flags[8 * 9 + 5]);

        board.input.handleCode(RIGHT + RELEASE);
        board.input.handleCode(UP);
        tick(6);
        // Six ticks of 3 pixels take y from 185, the top of row 9, to 167, the top of row 8.
        assertEquals(167, board.player.posY);
        assertEquals(0, board.flags[8 * 8 + 5] & 0xfc0);
        assertEquals(0, pixel(112, 186));
    }

    @Test
    public void bagOverATunnelWobblesFallsAndBreaksIntoGoldWorthFiveHundred() {
        // Clears every dirt bit of the two cells under the bag at (6,7), leaving an open tunnel.
        board.flags[8 * 8 + 6] = 0;
        board.flags[8 * 9 + 6] = 0;
        tick(1);
        // The bag is sprite 3, and y 149 is the top of row 7.
        assertEquals(149, board.tileMap.getY(3));
        tick(16);
        // Direction 6 is down, so the bag has started to fall.
        assertEquals(6, board.tileMap.getDirection(3));
        tick(10);
        assertEquals(185, board.tileMap.getY(3));
        assertEquals(0, board.flags[8 * 8 + 6] & 0xfc0);

        board.input.handleCode(RIGHT);
        tick(12);
        // Walking right takes the emerald at (5,9), the gold the bag broke into, and the emerald
        // under it at (6,9).
        assertEquals(25 + 500 + 25, board.game.getScore());
        assertEquals(0, board.tileMap.activeMask() & 1 << 3);
    }

    @Test
    public void goldIsTakenGoingDownWithoutTurningThePlayerBack() {
        board.flags[8 * 8 + 6] = 0;
        board.flags[8 * 9 + 6] = 0;
        tick(27);
        // After 27 ticks the gold lies at (6,9), and the player is put at the top of row 8 in that
        // column.
        board.player.posX = 130;
        board.player.posY = 167;
        board.input.handleCode(DOWN);
        int y = board.player.posY;
        while (board.game.getScore() < 500) {
            y = board.player.posY;
            tick(1);
        }
        // y holds the position from before the tick that scored, so that tick still moved the
        // player 3 pixels down.
        assertEquals(y + 3, board.player.posY);
    }

    @Test
    public void aSpriteMovedAndHiddenBeforeItIsDrawnAgainRestoresWhereItWas() {
        int dirt = pixel(32, 43);
        // (30,41) is the top left of cell (1,1), which holds pixel (32,43).
        board.grid.setLastCell(30, 41);
        board.refreshSprites();
        assertTrue(pixel(32, 43) != dirt);
        // The sprite is moved to cell (3,1) and then hidden before the next refresh, which must
        // still repaint cell (1,1).
        board.grid.setLastCell(70, 41);
        board.player.pendingSound = true;
        board.player.clearPendingSound();
        board.refreshSprites();
        // the saved background went through the 565 pixel format
        assertEquals(dirt & 0xf8fcf8, pixel(32, 43) & 0xf8fcf8);
    }

    @Test
    public void aMonsterTouchingThePlayerCostsALife() {
        // Waits at most 400 ticks for a monster to reach the player and stops as soon as a life is
        // lost.
        for (int i = 0; i < 400 && board.lives == 3; i++) {
            tick(1);
        }
        assertEquals(2, board.lives);
        // The player is back at its start cell (4,9).
        assertEquals(90, board.player.posX);
        assertEquals(185, board.player.posY);
        assertTrue(board.player.ready);
    }

    @Test
    public void fireKillsAMonsterForTwoHundredFifty() {
        board.input.handleCode(UP);
        // One tick of UP, then its release, leaves the player facing up column 4.
        tick(1);
        board.input.handleCode(UP + RELEASE);
        // the first monster comes along row 0 and down column 4, the player's
        tick(55);
        board.input.handleCode(FIRE);
        tick(20);
        assertEquals(250, board.game.getScore());
        // A monster killed by fire leaves remainingSlots at 3, one below the 4 that the bonus test
        // finds.
        assertEquals(3, board.items.remainingSlots());
    }

    @Test
    public void bonusIsWorthAThousandThenMonstersAreEatenForDoublingScores() {
        tick(11);
        // The bonus appears at level 1's spawn cell (7,0), at x 150 and y 23, and the player is
        // put one cell to its left.
        board.showBonus();
        board.player.posX = 130;
        board.player.posY = 23;
        board.input.handleCode(RIGHT);
        tick(2);
        assertTrue(board.player.active);
        assertEquals(1, board.alert);
        // This is 1000 for the bonus and 200 for the first monster eaten; scoreEaten then doubles
        // that to 400.
        assertEquals(1000 + 200, board.game.getScore());
        // a monster eaten in the bonus comes out again later
        assertEquals(4, board.items.remainingSlots());
        board.game.scoreEaten();
        assertEquals(1000 + 200 + 400, board.game.getScore());

        tick(220 - 6);
        assertFalse(board.player.active);
        assertEquals(0, board.alert);
    }

    @Test
    public void every15000PointsAddALifeUpToFive() {
        for (int i = 0; i < 14; i++) {
            // Fourteen bonus scores of 1000 stay under 15000, and the fifteenth reaches it.
            board.game.scoreBonus();
        }
        assertEquals(3, board.lives);
        board.game.scoreBonus();
        assertEquals(4, board.lives);
        // 75000 points would earn five lives over the three, but the count stops at 5.
        for (int i = 0; i < 60; i++) {
            board.game.scoreBonus();
        }
        assertEquals(5, board.lives);
    }

    @Test
    public void levelEndsWhenNoEmeraldIsLeft() {
        board.input.handleCode(RIGHT);
        tick(5);
        for (int i = 0; i < 80; i++) {
            board.marks[i] = 0;
        }
        tick(1);
        // With every mark cleared no emerald is left, so the next tick moves to level 2 and lays
        // out its map.
        assertEquals(2, Board.getLevel());
        assertEquals(25, board.game.getScore());
        assertEquals(3, board.lives);
        // Score and lives carry over, the player is back at x 90, and level 2's map has an emerald
        // at (5,9) again.
        assertEquals(90, board.player.posX);
        assertEquals(1, board.marks[8 * 9 + 5]);
    }
}
