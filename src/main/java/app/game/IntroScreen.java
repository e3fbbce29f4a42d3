package app.game;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

import app.game3.GameMidlet;
import app.sprite.CellGrid;

/**
 * Animated title/intro screen. A background thread repaints
 * the screen in fixed-size time slices while presenting the
 * Nobbin / Hobbin / Digger / Gold / Emerald / Bonus sprites
 * one after another.
 */
public class IntroScreen extends FullCanvas implements Runnable {

	private GameMidlet owner = null;
	private CellGrid grid = null;
    /**
     * A pass through frames 0 and 45..250 is 207 frames, so at least about 16.6 s before the
     * sequence restarts.
     */
    private static final int FRAME_DELAY = 80; // ms per animation frame
	private int frame;
	private int slideX;
	private boolean running = false;
	private Thread thread;

    public IntroScreen(GameMidlet owner, CellGrid grid) {
        this.owner = owner;
        this.grid = grid;
        GameSettings.randomSeed = 4444;
        this.grid.createCells();
    }

    /** Starts the animation thread. */
	public synchronized void start() {
		this.thread = new Thread(this);
		this.running = true;
		this.thread.start();
	}

    /** Stops the animation thread. */
	public synchronized void stop() {
		// A null thread ends run()'s loop at its next check. run() also calls this from its
		// finally block.
		this.thread = null;
	}

	protected void paint(Graphics g) {
		this.drawFrame(g);
	}

	protected void keyPressed(int i) {
		int action = getGameAction(i);
		if (action == FIRE) {
			// Ends the loop after the current frame. run()'s finally block then releases the cells
			// and goes back to the menu.
			this.running = false;
		}
	}

    public void run() {
        frame = 0;
        slideX = 0;
        try {
            while (thread != null && running) {
                long t0 = System.currentTimeMillis();

                updateScene();
                repaint();
                serviceRepaints();

                // After frame 250 the sequence restarts. Frame 0 repaints the background and title
                // over the sprites and labels.
                if (frame > 250) {
                    frame = 0;
                }

                long elapsed = System.currentTimeMillis() - t0;
                // Waits only for the rest of the 80 ms slot, and a slower frame just yields.
                // wait() releases this monitor, so the synchronized methods are not blocked
                // meanwhile.
                if (elapsed < FRAME_DELAY) {
                    synchronized (this) {
                        wait(FRAME_DELAY - elapsed);
                    }
                } else {
                    Thread.yield();
                }
            }
        } catch (InterruptedException ie) {
        } finally {
            // Runs on both a FIRE exit and an interruption.
            grid.releaseCells();
            stop();
            owner.resetToMenu();
        }
    }

    /**
     * Pick the slide-in placement that the sprite grid should
     * render at this frame. The title sequence brings in one
     * sprite at a time:
     *   50..77   nobbin slides in from the right
     *   90..117  hobbin
     *   130..157 digger
     *   178..    gold marker
     *   198..    emerald marker
     *   218..    bonus sprite
     * The static labels are drawn by drawFrame() itself, so
     * this method only drives sprite placement.
     */
    private synchronized void updateScene() {

        // skip ahead past the first frames
        if (frame == 1) {
            // Frames 2..44 never occur, and nothing is placed before 50.
            frame = 45;
        }

        // nobbin
        if (frame == 50) {
            grid.startCellAnim(8, 142, 73, 69);
            slideX = 142;
        }
        if (frame > 50 && frame <= 77) {
            // 27 steps of 4 from 142 end at 142 - 108 = 34, the resting x used once the slide
            // ends. The hobbin and digger slides repeat this.
            slideX -= 4;
            grid.placeUnit(0, true, 4, slideX, 73, true);
        }
        if (frame > 77) {
            grid.placeUnit(0, true, 0, 34, 73, true);
        }

        // hobbin
        if (frame == 90) {
            grid.startCellAnim(9, 142, 92, 77);
            slideX = 142;
        }
        if (frame > 90 && frame <= 117) {
            slideX -= 4;
            grid.placeUnit(1, false, 4, slideX, 92, true);
        }
        if (frame > 117) {
            grid.placeUnit(1, false, 0, 34, 92, true);
        }

        // digger
        if (frame == 130) {
            grid.startCellAnim(0, 142, 111, 6);
            grid.placeOnRow(4, 142, 111, true, false);
            slideX = 142;
        }
        if (frame > 130 && frame <= 157) {
            slideX -= 4;
            grid.placeOnRow(4, slideX, 111, true, true);
        }
        if (frame > 157) {
            grid.placeOnRow(0, 34, 111, true, true);
        }

        // gold marker
        if (frame == 178) {
            grid.startCellAnim(1, 34, 130, 62);
            grid.placeAt(1, 0, 34, 130);
        }
        // emeralds marker
        if (frame == 198) {
            grid.showMarker(0, 34, 151);
        }
        // bonus sprite
        if (frame == 218) {
            grid.setLastCell(34, 168);
        }
    }

    /**
     * Paint the current animation frame: static labels (per the
     * frame number) plus all cell-grid sprites, then advance the frame.
     */
    private synchronized void drawFrame(Graphics g) {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        // Only frame 0 paints the background. Each label is drawn on a single frame after its
        // sprite stops (83 after the slide ending at 77) and stays because later frames do not
        // paint over it.
        switch (frame) {
            case 0:
                g.drawImage(owner.gameModel.getBgImage(), 0, 0, 0);
                g.drawImage(owner.gameModel.getTitleImage(), 0, 0, 0);
                owner.gameModel.drawText(g, "PRESS FIRE", 30, 188, 1);
                break;
            case 83:
                owner.gameModel.drawText(g, "NOBBIN", 66, 74, 1);
                break;
            case 123:
                owner.gameModel.drawText(g, "HOBBIN", 66, 93, 1);
                break;
            case 163:
                owner.gameModel.drawText(g, "DIGGER", 66, 112, 1);
                break;
            case 183:
                owner.gameModel.drawText(g, "GOLD", 66, 131, 1);
                break;
            case 203:
                owner.gameModel.drawText(g, "EMERALD", 66, 150, 1);
                break;
            case 223:
                owner.gameModel.drawText(g, "BONUS", 66, 169, 1);
                break;
        }
        grid.paintCells(dg);
        // The frame advances once per paint, so any extra repaint also moves the animation on.
        frame++;
    }
}
