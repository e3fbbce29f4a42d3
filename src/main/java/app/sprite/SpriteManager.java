package app.sprite;

import com.nokia.mid.ui.DirectGraphics;
import app.game.Board;

/**
 * Manages the movable objects in slots 1-7; slot 0 (mask bit 1) belongs to the player.
 * Direction: 0=right, 2=up, 4=left, 6=down.
 */
public class SpriteManager {
    private Board board = null;
    /**
     * Slot 0 is never touched here, since every loop starts at 1. The mask bit for slot e is 1 <<
     * e.
     */
    private CellState[] actors = {
        new CellState(), new CellState(), new CellState(), new CellState(),
        new CellState(), new CellState(), new CellState(), new CellState()
    };
    private int pendingDelay = 0;
    private int breakTicks = 0;
    private int[] wobbleFrames = { 2, 0, 1, 0 };

    /**
     * @param board The shared Board reference.
     */
    public SpriteManager(Board board) {
        this.board = board;
    }

    /**
     * Activates an object for every map cell holding tile 66.
     */
    public void initActors() {
        pendingDelay = 0;
        // Level 3 gives 120 frames for the end animation. From level 15 the limit is 0 or less, so
        // the animation stops on its first update.
        breakTicks = 150 - (Board.getLevel() * 10);
        int eIdx, e2, e3, e4;
        for (eIdx = 1; eIdx < 8; eIdx++) {
            actors[eIdx].isSolid = false;
        }
        eIdx = 1;
        for (e2 = 0; e2 < 8; e2++) {
            for (e3 = 0; e3 < 10; e3++) {
                e4 = board.getTile(e2, e3, board.getLayer());
                if (e4 == 66) {
                    // Only 7 slots exist, so tiles found after the seventh are ignored. The scan
                    // runs column by column.
                    if (eIdx >= 8) {
                        return;
                    }
                    actors[eIdx].isSolid = true;
                    actors[eIdx].mode = 0;
                    actors[eIdx].state = 0;
                    actors[eIdx].direction = -1;
                    actors[eIdx].wobbling = false;
                    actors[eIdx].wobbleTicks = 15;
                    actors[eIdx].neverFell = true;
                    // Cell to pixel: column*20+10 and row*18+23. Cell (2, 3) gives (50, 77);
                    // tryMove inverts this.
                    actors[eIdx].startX = (e2 * 20) + 10;
                    actors[eIdx].startY = (e3 * 18) + 23;
                    actors[eIdx].subX = e2;
                    actors[eIdx].subY = e3;
                    actors[eIdx].offsetX = 0;
                    actors[eIdx].offsetY = 0;
                    actors[eIdx].eraseMode = 0;
                    // The sprite index equals the actor slot, so bit (1 << slot) in any mask
                    // returned by placeAt refers to that actor.
                    board.grid.startCellAnim(eIdx, actors[eIdx].startX, actors[eIdx].startY, 62);
                    eIdx++;
                }
            }
        }
    }

    /**
     * Advances all active actors by one frame: applies animation updates and pending moves.
     */
    public void updateAll() {
        int e;
        for (e = 1; e < 8; e++) {
            if (actors[e].isSolid) {
                if (actors[e].mode != 0) {
                    if (actors[e].mode == 1) {
                        board.grid.placeAt(e, 4, actors[e].startX, actors[e].startY);
                        board.refreshSprites();
                    }
                    if (actors[e].mode == 3) {
                        board.grid.placeAt(e, 5, actors[e].startX, actors[e].startY);
                        board.refreshSprites();
                    }
                    if (actors[e].mode == 5) {
                        board.grid.placeAt(e, 6, actors[e].startX, actors[e].startY);
                        board.refreshSprites();
                    }
                    actors[e].mode++;
                    // mode is a frame counter. Frames 1, 3 and 5 switch sprite frames 4, 5 and 6,
                    // and reaching breakTicks removes the actor.
                    if (actors[e].mode >= breakTicks) {
                        stopActor(e);
                    } else if (actors[e].subY < 9 && actors[e].mode < breakTicks - 10) {
                        if ((board.getCellFlags(actors[e].subX, actors[e].subY + 1) & 8192) == 0) {
                            actors[e].mode = breakTicks - 10;
                        }
                    }
                } else {
                    updateActor(e);
                }
            }
        }
    }

    private void updateActor(int e) {
        int x = actors[e].startX;
        int col = actors[e].subX;
        int offsetX = actors[e].offsetX;
        int y = actors[e].startY;
        int cellRow = actors[e].subY;
        int offsetY = actors[e].offsetY;

        switch (actors[e].direction) {
            case -1:
                // Initial phase: wait and blink before starting to fall
                if (y >= 180 || offsetX != 0) {
                    actors[e].wobbleTicks = 15;
                    actors[e].wobbling = false;
                } else if (actors[e].wobbling) {
                    // wobbleTicks counts down from 15. Even values index wobbleFrames by r>>1: 14
                    // gives r 6 and frame 0, 8 gives r 0 and frame 2. At 0 the fall starts.
                    if (actors[e].wobbleTicks == 0) {
                        actors[e].direction = 6;
                    } else {
                        actors[e].wobbleTicks--;
                        int r = actors[e].wobbleTicks % 8;
                        if ((r & 1) == 0) {
                            board.grid.placeAt(e, wobbleFrames[r >> 1], x, y);
                            board.refreshSprites();
                        }
                    }
                } else if ((board.getCellFlags(col, cellRow + 1) & 0xfdf) != 4063 && !board.player.coversCell(col, cellRow + 1)) {
                    actors[e].wobbling = true;
                }
                break;
            case 0:
            case 4:
                // Moving horizontally: transition to falling when no floor below
                if (offsetX != 0) {
                    break;
                }
                if (y >= 184 || (board.getCellFlags(col, cellRow + 1) & 0xfdf) == 4063) {
                    resetActor(e);
                } else {
                    actors[e].direction = 6;
                    actors[e].wobbleTicks = 0;
                }
                break;
            case 6:
                // Falling: advance state and end at the bottom or on solid floor
                if (offsetY == 0) {
                    // state counts each cell boundary reached while falling. resetActor uses it to
                    // decide whether a landing starts the end animation.
                    actors[e].state++;
                }
                if (y >= 180) {
                    resetActor(e);
                } else if ((board.getCellFlags(col, cellRow + 1) & 0xfdf) == 4063 && offsetY == 0) {
                    resetActor(e);
                }
                // This runs every falling frame, including the one that just reset the actor.
                board.items.onTileFreed(actors[e].subX);
                break;
        }

        // Falling steps run every frame. Horizontal steps wait for pendingDelay, which is one
        // counter shared by all actors and set to 1 after each horizontal move.
        if (actors[e].direction != -1) {
            if (actors[e].direction == 6 || pendingDelay == 0) {
                tryMove(e, actors[e].direction);
            } else {
                pendingDelay--;
            }
        }
    }

    private void stopActor(int j) {
        if (actors[j].isSolid) {
            actors[j].isSolid = false;
            board.grid.clearCell(j);
        }
    }

    /**
     * Deactivates actors that sit on cell (4, 9), are between cells or are busy.
     */
    public void stopIdle() {
        int e;
        for (e = 1; e < 8; e++) {
            if (actors[e].isSolid &&
                (((actors[e].subX == 4 && actors[e].subY == 9) || actors[e].offsetX != 0)
                 || (actors[e].offsetY != 0
                 || actors[e].mode != 0
                 || actors[e].state != 0
                 || actors[e].wobbling))) {
                actors[e].isSolid = false;
                board.grid.clearCell(e);
            }
        }
    }

    /**
     * Deactivates all currently active actors.
     */
    public void stopAll() {
        int e;
        for (e = 1; e < 8; e++) {
            if (actors[e].isSolid) {
                actors[e].isSolid = false;
                board.grid.clearCell(e);
            }
        }
    }

    /**
     * Clears the active flag on all actors without removing their sprites.
     */
    public void clearAll() {
        int e;
        for (e = 1; e < 8; e++) {
            // Sprites stay in board.sprites; only the active flag is cleared.
            actors[e].isSolid = false;
        }
    }

    /**
     * Stops actors whose bit is set in the given bitmask.
     * @param mask Bitmask of actor indices to stop.
     */
    public void stopByMask(int mask) {
        int e;
        int emask;
        e = 1;
        for (emask = 2; e < 8; emask <<= 1) {
            if (actors[e].isSolid && ((mask & emask) != 0)) {
                stopActor(e);
            }
            e++;
        }
    }

    private void resetActor(int i) {
        // Landing after more than one counted cell starts the end animation (mode 1). A shorter
        // drop just clears state.
        if (actors[i].direction == 6 && actors[i].state > 1) {
            actors[i].mode = 1;
        } else {
            actors[i].state = 0;
        }
        actors[i].direction = -1;
        actors[i].wobbleTicks = 15;
        actors[i].wobbling = false;
        // After snapping back to frame 0, any actor slots overlapping this sprite are removed.
        int sprmask = board.grid.placeAt(i, 0, actors[i].startX, actors[i].startY);
        board.refreshSprites();
        int e;
        int emask;
        e = 1;
        for (emask = 2; e < 8; emask <<= 1) {
            if ((sprmask & emask) != 0) {
                stopActor(e);
            }
            e++;
        }
    }

    /**
     * Returns the number of actors currently in active animation mode.
     */
    public int countActive() {
        int e;
        int count;
        count = 0;
        for (e = 1; e < 8; e++) {
            // Counts actors that are blinking or in the first 9 frames of the end animation.
            if (actors[e].isSolid && actors[e].mode < 10 && (actors[e].mode != 0 || actors[e].wobbling)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Draws all dirty enemy actor sprite tiles onto the graphics context.
     * @param g The DirectGraphics context to draw into.
     */
    public void paint(DirectGraphics g) {
        int idx;
        for (idx = 1; idx < 8; idx++) {
            switch (actors[idx].eraseMode) {
                case 1:
                    board.grid.drawBlockC(g, actors[idx].eraseX, actors[idx].eraseY);
                    board.grid.drawBlockC(g, actors[idx].eraseX, actors[idx].eraseY + 21);
                    break;
                case 2:
                    board.grid.drawHintLeft(g, actors[idx].eraseX, actors[idx].eraseY);
                    break;
            }
            // Reset after drawing so that each erase or redraw happens once.
            actors[idx].eraseMode = 0;
        }
    }

    private boolean tryMove(int ia, int id) {
        int sprmask;
        int oldX, oldY;
        int newX, newY;
        int scrx, scry;
        boolean ok;

        ok = true;
        oldX = newX = actors[ia].startX;
        oldY = newY = actors[ia].startY;
        scrx = actors[ia].subX;
        scry = actors[ia].subY;

        // An actor in its end animation finishes instead of moving, and this counts as success.
        if (actors[ia].mode != 0) {
            finishActor(ia);
            return true;
        }

        // A falling actor that is pushed sideways does not move. It only redraws and checks hits,
        // yet it reports success to the pusher.
        if (actors[ia].direction == 6 && (id == 4 || id == 0)) {
            sprmask = board.grid.placeAt(ia, 3, newX, newY);
            board.refreshSprites();
            if ((sprmask & 1) != 0 && board.player.posY >= newY) {
                board.player.setTarget(1, ia);
            }
            if ((sprmask & 16128) != 0) {
                board.items.markReady(ia, sprmask);
            }
            return true;
        }

        actors[ia].eraseMode = 0;
        // Steps that would leave the play area fail without changing any state except eraseMode.
        if ((newX >= 150 && id == 0) ||
            (newX <= 10  && id == 4) ||
            (newY >= 184 && id == 6) ||
            (newY <= 23  && id == 2)) {
            return false;
        }

        if (ok) {
            switch (id) {
                case 0:
                    newX += 4;
                    break;
                case 2:
                    break;
                case 4:
                    newX -= 4;
                    break;
                case 6:
                    // The first downward step sets eraseMode 1, which erases this cell and the one
                    // below in paint. Later steps set eraseMode 2, which redraws. eraseX and eraseY
                    // hold the pixel position that paint uses.
                    if (actors[ia].neverFell) {
                        actors[ia].neverFell = false;
                        actors[ia].eraseMode = 1;
                        actors[ia].eraseX = newX;
                        actors[ia].eraseY = newY;
                    } else {
                        actors[ia].eraseMode = 2;
                        actors[ia].eraseX = newX;
                        actors[ia].eraseY = newY;
                        board.grid.placeAt(ia, 0, oldX, oldY);
                    }
                    board.recordMove(newX, newY, id, 1);
                    board.enterCell(7, scrx, scry, 0, 0, 6);
                    // 6 pixels per step and 18 per cell, so offsetY cycles 0, 6, 12, and a fall
                    // takes three steps per cell.
                    newY += 6;
            }
            switch (id) {
                case 0:
                case 4:
                    actors[ia].wobbleTicks = 15;
                    actors[ia].wobbling = false;
                    sprmask = board.grid.placeAt(ia, 0, newX, newY);
                    board.refreshSprites();
                    pendingDelay = 1;
                    // Blocked by another object that could not be pushed along
                    if (((sprmask & 254) != 0) && !moveAll(id, sprmask)) {
                        newX = oldX;
                        newY = oldY;
                        board.grid.placeAt(ia, 0, oldX, oldY);
                        board.refreshSprites();
                        ok = false;
                    }
                    // Overlapping the player (bit 0) or any of bits 8-13 (16128) blocks the step
                    // outright, without pushing.
                    if (((sprmask & 1) != 0) || ((sprmask & 16128) != 0)) {
                        newX = oldX;
                        newY = oldY;
                        board.grid.placeAt(ia, 0, oldX, oldY);
                        board.refreshSprites();
                        ok = false;
                    }
                    break;
                case 6:
                    sprmask = board.grid.placeAt(ia, 3, newX, newY);
                    board.refreshSprites();
                    if ((sprmask & 1) != 0 && board.player.posY >= newY) {
                        board.player.setTarget(1, ia);
                    }
                    if ((sprmask & 16128) != 0) {
                        board.items.markReady(ia, sprmask);
                    }
            }
            if (ok) {
                actors[ia].direction = id;
            } else {
                // A failed step stores the reverse direction, so the next horizontal step goes
                // back.
                actors[ia].direction = board.reverseDirection(id);
            }
            actors[ia].startX = newX;
            actors[ia].startY = newY;
            // Inverse of the placement formula: x=54, y=41 gives cell (2, 1), offsetX 4 and
            // offsetY 0. So offsetX and offsetY hold pixel offsets inside the cell, and 0
            // means aligned.
            actors[ia].subX = (newX - 10) / 20;
            actors[ia].subY = (newY - 23) / 18;
            actors[ia].offsetX = (newX - 10) % 20;
            actors[ia].offsetY = (newY - 23) % 18;
        }
        return ok;
    }

    private void finishActor(int i) {
        // When the final frame overlaps the player (bit 0), the player is hit. Otherwise it counts
        // as a landing. In both cases the actor is removed.
        int sprmask = board.grid.placeAt(i, 6, actors[i].startX, actors[i].startY);
        board.refreshSprites();
        if ((sprmask & 1) != 0) {
            board.game.scoreGold();
            board.player.pendingMoves = 0;
        } else {
            board.items.requestReset();
        }
        stopActor(i);
    }

    /**
     * Returns the current screen pixel Y position of the specified actor.
     * @param idx Actor index.
     */
    public int getY(int idx) {
        return actors[idx].startY;
    }

    /**
     * Attempts to move all actors in the given bitmask one step in direction id.
     * @param id   Direction (0=right, 2=up, 4=left, 6=down).
     * @param mask Bitmask of actor indices to move.
     */
    public boolean moveAll(int id, int mask) {
        boolean allok;
        int e, emask;

        allok = true;
        e = 1;
        for (emask = 2; e < 8; emask <<= 1) {
            if (((mask & emask) != 0) && !tryMove(e, id)) {
                allok = false;
            }
            e++;
        }
        return allok;
    }

    /**
     * Returns a bitmask of all currently active (solid) actors.
     */
    public int activeMask() {
        int result;
        int e, emask;
        result = 0;
        e = 1;
        for (emask = 2; e < 8; emask <<= 1) {
            if (actors[e].isSolid) {
                result |= emask;
            }
            e++;
        }
        return result;
    }

    /**
     * Finishes the busy actors in the given bitmask. Returns false if any of them was not busy.
     * @param mask Bitmask of actor indices to check and finish.
     */
    public boolean haltMask(int mask) {
        boolean allidle;
        int e, emask;
        allidle = true;
        e = 1;
        for (emask = 2; e < 8; emask <<= 1) {
            if ((mask & emask) != 0) {
                // Busy actors are finished even when the method returns false.
                if (actors[e].mode != 0) {
                    finishActor(e);
                } else {
                    allidle = false;
                }
            }
            e++;
        }
        return allidle;
    }

    public int getDirection(int idx) {
        if (actors[idx].isSolid) {
            return actors[idx].direction;
        }
        // -1 here matches the waiting value of direction.
        return -1;
    }
}
