/*
 * Spawns, moves and removes up to six agents that chase the player on a grid of 8 columns by 10
 * rows, and update() drives all of it once per tick. reset() sets the level's spawn count, the cap
 * on living agents and the spawn cooldown. update() then fills free slots, calls updateAgent for
 * chasing agents and calls stepAgent for agents caught by a bag. Agent i owns grid cell i + 8 and
 * collision bit 0x100 << i, so the masks from placeUnit and those given to markReady and applyMask
 * share one layout, with 0x3F00 covering all six agents. Until reset() runs, maxAlive and
 * targetCount are zero, so update() spawns nothing.
 */
package app.sprite;

import app.game.Board;

public class MoveController
{
    private Board engine;
    /**
     * Slot i is agent i for every index-based method, and a slot is reused once its isAlive is
     * false.
     */
    private Settings[] agents = { new Settings(), new Settings(), new Settings(), new Settings(), new Settings(), new Settings() };
    /**
     * One {column, row} entry per level, read at getLevel() - 1, so levels run 1 to 30. The
     * pixel position is column * 20 + 10 and row * 18 + 23, so {7, 5} gives 150, 113.
     */
    public int[][] spawnTable = { { 7, 0 }, { 7, 0 }, { 7, 0 }, { 7, 0 }, { 7, 0 }, { 7, 0 }, { 7, 0 }, { 7, 0 }, { 7, 0 }, { 7, 0 }, { 7, 5 }, { 0, 0 }, { 7, 9 }, { 1, 0 }, { 7, 5 }, { 4, 0 }, { 5, 9 }, { 6, 1 }, { 0, 0 }, { 3, 1 }, { 3, 9 }, { 5, 0 }, { 4, 1 }, { 0, 4 }, { 0, 0 }, { 2, 0 }, { 2, 0 }, { 0, 9 }, { 1, 0 }, { 0, 0 } };
    /**
     * True from reset() until showBonus() has been called for this level.
     */
    private boolean pending = false;
    /**
     * Set by requestReset(); updateAgent reads it to learn whether a reset was asked for while
     * bags were being pushed.
     */
    private boolean resetRequested = false;
    /**
     * Counts spawns made since reset(), not living agents; it only grows, so it reaches
     * targetCount once the level's last spawn is made.
     */
    private int activeCount = 0;
    /**
     * Spawns the level needs: levelBase() + 3 at reset, plus one for each agent removed while the
     * bonus runs.
     */
    private int targetCount = 0;
    private int maxAlive = 0;
    /**
     * Ticks before update() may spawn again: 10 after reset() and baseDelay after each spawn.
     */
    private int cooldown = 0;
    private int baseDelay = 0;
    /**
     * State of nextRandom; it starts at zero and only nextRandom changes it.
     */
    private int seed;

    public MoveController( Board engine )
    {
        this.engine = engine;
    }

    /**
     * Marks every slot dead without clearing its grid cell, then loads the level's counts. For
     * example, levelBase() 2 and difficulty 7 give 5 spawns with at most 3 alive at once.
     */
    public void reset()
    {
        for ( int i = 0; i < 6; i++ )
        {
            this.agents[i].isAlive = false;
        }
        this.activeCount = 0;
        this.baseDelay = 60;
        this.targetCount = this.engine.levelBase() + 3;
        // maxAlive caps how many agents are alive at once. Difficulty 1-5 gives 2, 6-12 gives 3,
        // 13-19 gives 4 and 20-27 gives 5; anything else, including 0, gives 6.
        switch ( this.engine.difficulty() )
        {
            case 1: // '\001'
            case 2: // '\002'
            case 3: // '\003'
            case 4: // '\004'
            case 5: // '\005'
            {
                this.maxAlive = 2;
                break;
            }
            case 6: // '\006'
            case 7: // '\007'
            case 8: // '\b'
            case 9: // '\t'
            case 10: // '\n'
            case 11: // '\013'
            case 12: // '\f'
            {
                this.maxAlive = 3;
                break;
            }
            case 13: // '\r'
            case 14: // '\016'
            case 15: // '\017'
            case 16: // '\020'
            case 17: // '\021'
            case 18: // '\022'
            case 19: // '\023'
            {
                this.maxAlive = 4;
                break;
            }
            case 20: // '\024'
            case 21: // '\025'
            case 22: // '\026'
            case 23: // '\027'
            case 24: // '\030'
            case 25: // '\031'
            case 26: // '\032'
            case 27: // '\033'
            {
                this.maxAlive = 5;
                break;
            }
            default:
            {
                this.maxAlive = 6;
                break;
            }
        }
        // The first spawn waits for this to run down, so it happens on the 11th update() call
        // after reset().
        this.cooldown = 10;
        this.pending = true;
    }

    /**
     * Clears the grid cells of living agents but leaves them alive.
     */
    public void commitActions()
    {
        for ( int i = 0; i < 6; i++ )
        {
            if ( this.agents[i].isAlive )
            {
                this.engine.grid.clearCell( i + 8 );
            }
        }
    }

    public void requestReset()
    {
        this.resetRequested = true;
    }

    /**
     * Takes the agent out of the chase so that update() hands it to stepAgent; mode selects the
     * stepAgent case and tile is the bag it follows.
     */
    private void initAgent( int i, int mode, int tile )
    {
        this.agents[i].isChasing = false;
        this.agents[i].deathState = mode;
        this.agents[i].bag = tile;
    }

    /**
     * Agents named in mask whose vertical position has reached the bag's offset leave the chase
     * and are handed to stepAgent with that bag.
     */
    public void markReady( int tile, int mask )
    {
        // The test compares the agent's y with the bag's current y, so agents with a smaller y
        // stay in the chase.
        for ( int i = 0, bit = 0x100; i < 6; bit <<= 1, i++ )
        {
            if ( ( mask & bit ) != 0 && this.agents[i].y >= this.engine.tileMap.getY( tile ) )
            {
                this.initAgent( i, 1, tile );
            }
        }

    }

    /**
     * An agent whose column equals tile and that moves in direction 2 (y falling) is turned to
     * direction 6; all other agents keep their direction.
     */
    public void onTileFreed( int tile )
    {
        for ( int i = 0; i < 6; i++ )
        {
            if ( tile == this.agents[i].col && this.agents[i].direction == 2 )
            {
                this.agents[i].direction = 6;
            }
        }

    }

    /**
     * Removes the agent only if it is alive, so a second call does nothing. While the bonus
     * runs, a removal adds one spawn, so the level still needs a replacement.
     */
    void applyMove( int index )
    {
        if ( this.agents[index].isAlive )
        {
            Settings agent = this.agents[index];
            this.agents[index].isChasing = false;
            agent.isAlive = false;
            // Cell index + 8 is the same cell that spawnAgent animates for this agent.
            this.engine.grid.clearCell( index + 8 );
            if ( this.engine.player.active )
            {
                this.targetCount++;
            }
        }
    }

    /**
     * Returns the number of agent bits set in mask, whether or not those agents were alive.
     */
    public int applyMask( int mask )
    {
        int count = 0;
        for ( int i = 0, bit = 0x100; i < 6; bit <<= 1, i++ )
        {
            if ( ( mask & bit ) != 0 )
            {
                this.applyMove( i );
                count++;
            }
        }

        return count;
    }

    /**
     * Runs one tick. The spawn and bonus checks run only on ticks when the cooldown is already
     * zero; then each living agent either moves, waits out its delay, or follows its stepAgent
     * state.
     */
    public void update()
    {
        if ( this.cooldown > 0 )
        {
            this.cooldown--;
        }
        else
        {
            // Spawns only while spawns remain, the living count is under the cap, and the player
            // is alive and no bonus runs.
            if ( this.activeCount < this.targetCount && this.countActive() < this.maxAlive && this.engine.player.ready && !this.engine.player.active )
            {
                // spawnAgent sets cooldown to baseDelay (60), so later spawns are at least 61
                // calls apart and the bonus check below cannot pass in the same tick.
                this.spawnAgent();
            }
            // Fires once per reset, when every spawn for the level has been made; agents may still
            // be alive.
            if ( this.pending && this.activeCount == this.targetCount && this.cooldown == 0 && this.engine.player.ready )
            {
                this.pending = false;
                this.engine.showBonus();
            }
        }
        for ( int i = 0; i < 6; i++ )
        {
            if ( this.agents[i].isAlive )
            {
                // modeTicks counts ticks in the current mode. A nobbin turns into a hobbin once
                // the count exceeds 18 - difficulty / 4, which is 16 at difficulty 8.
                if ( this.agents[i].modeTicks > 18 - this.engine.difficulty() / 4 && this.agents[i].isNobbin )
                {
                    this.agents[i].isNobbin = false;
                    this.agents[i].modeTicks = 0;
                }
                if ( this.agents[i].isChasing )
                {
                    // For chasing agents delay counts ticks; they move only when it is
                    // zero.
                    if ( this.agents[i].delay == 0 )
                    {
                        this.updateAgent( i );
                        // Nobbins sometimes move twice in a tick, with one chance in 20 -
                        // difficulty / 3. The bound must stay positive, so difficulty must be
                        // below 60.
                        if ( this.nextRandom( 20 - this.engine.difficulty() / 3 ) == 0 && this.agents[i].isNobbin )
                        {
                            this.updateAgent( i );
                        }
                    }
                    else
                    {
                        this.agents[i].delay--;
                    }
                }
                else
                {
                    // Agents taken out of the chase by markReady move through stepAgent instead.
                    this.stepAgent( i );
                }
            }
        }

    }

    private int countActive()
    {
        int count = 0;
        for ( int i = 0; i < 6; i++ )
        {
            if ( this.agents[i].isAlive )
            {
                count++;
            }
        }

        return count;
    }

    /**
     * Takes the first free slot and does nothing when all six are alive.
     */
    private void spawnAgent()
    {
        for ( int i = 0; i < 6; i++ )
        {
            if ( !this.agents[i].isAlive )
            {
                this.agents[i].isAlive = true;
                this.agents[i].isChasing = true;
                this.agents[i].delay = 0;
                this.agents[i].isNobbin = true;
                this.agents[i].modeTicks = 0;
                // getLevel() must be 1 to 30 for these lookups to stay inside spawnTable.
                this.agents[i].col = this.spawnTable[this.engine.getLevel() - 1][0];
                this.agents[i].row = this.spawnTable[this.engine.getLevel() - 1][1];
                this.agents[i].x = this.agents[i].col * 20 + 10;
                this.agents[i].y = this.agents[i].row * 18 + 23;
                this.agents[i].offsetX = 0;
                this.agents[i].offsetY = 0;
                // New agents head in direction 4, so x falls.
                this.agents[i].direction = 4;
                this.agents[i].facing = 4;
                // The spawn is counted even though the agent may die later, so the level stops
                // spawning after targetCount spawns.
                this.activeCount++;
                this.cooldown = this.baseDelay;
                // The first five updateAgent calls work out a move but restore the old position,
                // so a new agent waits in place.
                this.agents[i].holdMoves = 5;
                // Starts the spawn animation, frame 69, in the agent's cell at its spawn pixel.
                this.engine.grid.startCellAnim( i + 8, this.agents[i].x, this.agents[i].y, 69 );
                break;
            }
        }

    }

    // linear congruential generator, result in [0, bound)
    private int nextRandom( int bound )
    {
        // The int multiply wraps on overflow. Masking the sign bit keeps the result in 0 to bound
        // - 1 for a positive bound; a bound of zero throws ArithmeticException.
        this.seed = this.seed * 0x15a4e35 + 1;
        return ( this.seed & 0x7fffffff ) % bound;
    }

    /**
     * deathState 1 follows the bag until it disappears. deathState 4 waits deathTicks ticks and
     * then removes the agent. Other values do nothing.
     */
    private void stepAgent( int index )
    {
        switch ( this.agents[index].deathState )
        {
            default:
                break;
            case 1: // '\001'
            {
                // Snaps y onto the bag's offset once it is within 6 pixels of it or past it.
                if ( this.engine.tileMap.getY( this.agents[index].bag ) + 6 > this.agents[index].y )
                {
                    this.agents[index].y = this.engine.tileMap.getY( this.agents[index].bag );
                }
                this.engine.grid.placeUnitAlt( index, this.agents[index].isNobbin, this.agents[index].facing, this.agents[index].x, this.agents[index].y );
                this.engine.refreshSprites();
                // A bag direction of -1 ends the follow. With deathTicks 1, the next tick counts
                // down to 0 and the tick after that removes and scores the agent, so removal comes
                // two ticks after the bag stops.
                if ( this.engine.tileMap.getDirection( this.agents[index].bag ) == -1 )
                {
                    this.agents[index].deathTicks = 1;
                    this.agents[index].deathState = 4;
                }
                break;
            }
            case 4: // '\004'
            {
                if ( this.agents[index].deathTicks != 0 )
                {
                    this.agents[index].deathTicks--;
                }
                else
                {
                    this.applyMove( index );
                    // applyMove runs first, so the agent is no longer alive and update() does not
                    // call stepAgent for it again.
                    this.engine.game.scoreCrush();
                }
                break;
            }
        }
    }

    /**
     * Moves one agent one step. Direction 0 adds 4 to x, 4 subtracts 4 from it, 2 subtracts 3
     * from y and 6 adds 3. The position is restored when the move must not happen.
     */
    private void updateAgent( int index )
    {
        int savedA = this.agents[index].x;
        int savedB = this.agents[index].y;
        // A new direction is chosen only when the agent sits exactly on a cell corner; between
        // cells it keeps its heading.
        if ( this.agents[index].offsetX == 0 && this.agents[index].offsetY == 0 )
        {
            // A hobbin turns back into a nobbin once its count exceeds 5 + difficulty / 3; at
            // difficulty 9 that happens at a count of 9.
            if ( this.agents[index].modeTicks > 5 + this.engine.difficulty() / 3 && !this.agents[index].isNobbin )
            {
                this.agents[index].modeTicks = 0;
                this.agents[index].isNobbin = true;
            }
            // The choices are tried in the order p1, p3, p4, p2. p1 steps toward the player on the
            // axis with the larger gap, p3 and p4 step toward and away on the other axis, and p2
            // steps away on the first axis. A player whose y is 40 more and x 10 more gives p1 6,
            // p3 0, p4 4 and p2 2. When the gaps are equal, the horizontal axis comes first.
            int p1, p2, p3, p4;
            if ( Math.abs( this.engine.player.posY - this.agents[index].y ) > Math.abs( this.engine.player.posX
                    - this.agents[index].x ) )
            {
                if ( this.engine.player.posY < this.agents[index].y )
                {
                    p1 = 2;
                    p2 = 6;
                }
                else
                {
                    p1 = 6;
                    p2 = 2;
                }
                if ( this.engine.player.posX < this.agents[index].x )
                {
                    p3 = 4;
                    p4 = 0;
                }
                else
                {
                    p3 = 0;
                    p4 = 4;
                }
            }
            else
            {
                if ( this.engine.player.posX < this.agents[index].x )
                {
                    p1 = 4;
                    p2 = 0;
                }
                else
                {
                    p1 = 0;
                    p2 = 4;
                }
                if ( this.engine.player.posY < this.agents[index].y )
                {
                    p3 = 2;
                    p4 = 6;
                }
                else
                {
                    p3 = 6;
                    p4 = 2;
                }
            }
            // While the bonus runs each pair is reversed, so the agent moves away.
            if ( this.engine.player.active )
            {
                int t = p1;
                p1 = p2;
                p2 = t;
                int t2 = p3;
                p3 = p4;
                p4 = t2;
            }
            // The reverse of the current heading is moved to last place while the other three keep
            // their order, so the agent turns back only when no other step is allowed. Because p1
            // to p4 are four different directions, at most one of these tests matches.
            int redir = this.engine.reverseDirection( this.agents[index].direction );
            if ( redir == p1 )
            {
                p1 = p3;
                p3 = p4;
                p4 = p2;
                p2 = redir;
            }
            if ( redir == p3 )
            {
                p3 = p4;
                p4 = p2;
                p2 = redir;
            }
            if ( redir == p4 )
            {
                p4 = p2;
                p2 = redir;
            }
            // With a chance of 1 in speedLevel() / 2 + 4, the first and third choices swap;
            // speedLevel() 4 gives 1 in 6.
            if ( this.nextRandom( this.engine.speedLevel() / 2 + 4 ) == 1 )
            {
                int t3 = p1;
                p1 = p4;
                p4 = t3;
            }
            // Takes the first choice that canStep allows, and uses the reverse when none is
            // allowed.
            redir = !this.canStep( p1, this.agents[index].col, this.agents[index].row ) ? ( !this.canStep( p3,
                    this.agents[index].col, this.agents[index].row ) ? ( !this.canStep( p4,
                            this.agents[index].col, this.agents[index].row ) ? ( !this
                            .canStep( p2, this.agents[index].col, this.agents[index].row ) ? redir
                            : p2 ) : p4 ) : p3 ) : p1;
            // Hobbins ignore canStep and always take p1.
            if ( !this.agents[index].isNobbin )
            {
                redir = p1;
            }
            // A turn adds one tick of delay, so update() skips the agent's next move.
            if ( this.agents[index].direction != redir )
            {
                this.agents[index].delay++;
            }
            this.agents[index].direction = redir;
        }
        // Stops the agent at the edge of the area: x 150 and 12, y 184 and 23. Direction -1
        // matches no case in the switch below, so the agent does not move.
        if ( this.agents[index].x >= 150 && this.agents[index].direction == 0
                || this.agents[index].x <= 12 && this.agents[index].direction == 4 || this.agents[index].y >= 184
                && this.agents[index].direction == 6 || this.agents[index].y <= 23 && this.agents[index].direction == 2 )
        {
            this.agents[index].direction = -1;
        }
        // facing keeps the last horizontal direction.
        if ( this.agents[index].direction == 4 || this.agents[index].direction == 0 )
        {
            this.agents[index].facing = this.agents[index].direction;
        }
        // Only hobbins report their moves and start the effect ahead of them; nobbins just change
        // x or y.
        if ( !this.agents[index].isNobbin )
        {
            this.engine.recordMove( this.agents[index].x, this.agents[index].y, this.agents[index].direction, 0 );
        }
        switch ( this.agents[index].direction )
        {
            case 0: // '\0'
            {
                if ( !this.agents[index].isNobbin )
                {
                    // Frames 102 to 105 go with directions 0, 2, 4 and 6, each drawn at an offset
                    // on the side the agent is heading.
                    this.engine.grid.startUnit( index + 1, 102, this.agents[index].x + 16, this.agents[index].y - 1 );
                }
                this.agents[index].x += 4;
                break;
            }
            case 2: // '\002'
            {
                if ( !this.agents[index].isNobbin )
                {
                    this.engine.grid.startUnit( index + 1, 103, this.agents[index].x - 4, this.agents[index].y - 6 );
                }
                this.agents[index].y -= 3;
                break;
            }
            case 4: // '\004'
            {
                if ( !this.agents[index].isNobbin )
                {
                    this.engine.grid.startUnit( index + 1, 104, this.agents[index].x - 8, this.agents[index].y - 1 );
                }
                this.agents[index].x -= 4;
                break;
            }
            case 6: // '\006'
            {
                if ( !this.agents[index].isNobbin )
                {
                    this.engine.grid.startUnit( index + 1, 105, this.agents[index].x - 4, this.agents[index].y + 15 );
                }
                this.agents[index].y += 3;
                break;
            }
            default:
            {
                break;
            }
        }
        if ( !this.agents[index].isNobbin )
        {
            // Reports the hobbin's new cell and remainder before the undo below, so the cell is
            // entered even when the position is later restored.
            this.engine.enterCell( index + 1, ( this.agents[index].x - 10 ) / 20, ( this.agents[index].y - 23 ) / 18,
                    ( this.agents[index].x - 10 ) % 20, ( this.agents[index].y - 23 ) % 18, this.agents[index].direction );
        }

        // The move above is undone while the player is inactive or while holdMoves is still
        // counting down.
        if ( !this.engine.player.ready )
        {
            this.agents[index].x = savedA;
            this.agents[index].y = savedB;
        }
        if ( this.agents[index].holdMoves != 0 )
        {
            this.agents[index].holdMoves--;
            this.agents[index].x = savedA;
            this.agents[index].y = savedB;
        }
        // Hobbins count their ticks in the mode up to 100; nobbins count only in the collision
        // cases below.
        if ( !this.agents[index].isNobbin && this.agents[index].modeTicks < 100 )
        {
            this.agents[index].modeTicks++;
        }
        boolean depOK = true;
        // placeUnit draws the agent and returns what it touched: bit 0x1 is treated as the player,
        // 0x3F00 as other agents and the bits in activeMask() as bags.
        int mask = this.engine.grid.placeUnit( index, this.agents[index].isNobbin, this.agents[index].facing, this.agents[index].x,
                this.agents[index].y, true );
        this.engine.refreshSprites();
        if ( ( mask & 0x3F00 ) != 0 )
        {
            // Hitting another agent costs a tick and reverses any of them heading the same way.
            this.agents[index].delay++;
            redirectCollided( index, mask );
            notifyBits( mask );
        }
        if ( ( mask & this.engine.tileMap.activeMask() ) != 0 )
        {
            this.agents[index].delay++;
            // Cleared first so that only a requestReset() arriving during moveAll or haltMask
            // zeroes the delay below.
            this.resetRequested = false;
            if ( this.agents[index].direction == 4 || this.agents[index].direction == 0 )
            {
                // A horizontal push moves the bags and costs one more tick; moveAll's result
                // decides whether the step stands.
                depOK = this.engine.tileMap.moveAll( this.agents[index].direction, mask );
                this.agents[index].delay++;
            }
            else if ( !this.engine.tileMap.haltMask( mask ) )
            {
                depOK = false;
            }
            if ( this.resetRequested )
            {
                this.agents[index].delay = 0;
            }
            // A hobbin more than one tick into its mode stops the bags it touched.
            if ( !this.agents[index].isNobbin && this.agents[index].modeTicks > 1 )
            {
                this.engine.tileMap.stopByMask( mask );
            }
        }
        // Touching another agent brings a nobbin closer to its change into a hobbin.
        if ( this.agents[index].isNobbin && ( mask & 0x3F00 ) != 0 && this.engine.player.ready )
        {
            this.agents[index].modeTicks++;
        }
        // The step was refused, so the position is restored and redrawn, and a nobbin moving
        // vertically is turned.
        if ( !depOK )
        {
            this.agents[index].x = savedA;
            this.agents[index].y = savedB;
            this.engine.grid.placeUnit( index, this.agents[index].isNobbin, this.agents[index].facing, this.agents[index].x,
                    this.agents[index].y, false );
            this.engine.refreshSprites();
            if ( this.agents[index].isNobbin )
            {
                this.agents[index].modeTicks++;
            }
            if ( ( this.agents[index].direction == 2 || this.agents[index].direction == 6 ) && this.agents[index].isNobbin )
            {
                this.agents[index].direction = this.engine.reverseDirection( this.agents[index].direction );
            }
        }
        // Contact with the player counts only while the player is ready. During the bonus the
        // agent is removed and scored; otherwise the player gets setTarget(3, 0).
        if ( ( mask & 1 ) != 0 && this.engine.player.ready )
        {
            if ( this.engine.player.active )
            {
                this.applyMove( index );
                this.engine.game.scoreEaten();
            }
            else
            {
                this.engine.player.setTarget( 3, 0 );
            }
        }
        // Cell column and row, plus the pixel remainder that must be zero before a new direction
        // is picked. x 94 gives column 4 with 4 left over.
        this.agents[index].col = ( this.agents[index].x - 10 ) / 20;
        this.agents[index].row = ( this.agents[index].y - 23 ) / 18;
        this.agents[index].offsetX = ( this.agents[index].x - 10 ) % 20;
        this.agents[index].offsetY = ( this.agents[index].y - 23 ) % 18;
    }

    /**
     * Checks a move one cell in direction dir from cell (tx, ty). The target must lie on the 8 by
     * 10 grid and lack flag 8192. Beyond that, the move is refused only when both cells carry the
     * flags on their shared edge: the upper cell's 2048 with the lower cell's 64, or the left
     * cell's 16 with the right cell's 1. Any other dir returns false.
     */
    private boolean canStep( int dir, int tx, int ty )
    {
        switch ( dir )
        {
            default:
                break;
            case 2: // '\002'
            {
                if ( ty > 0 && ( this.engine.getCellFlags( tx, ty - 1 ) & 8192 ) == 0
                        && ( ( this.engine.getCellFlags( tx, ty - 1 ) & 2048 ) == 0 || ( this.engine.getCellFlags( tx, ty ) & 64 ) == 0 ) )
                {
                    return true;
                }
                break;
            }
            case 6: // '\006'
            {
                if ( ty < 9 && ( this.engine.getCellFlags( tx, ty + 1 ) & 8192 ) == 0
                        && ( ( this.engine.getCellFlags( tx, ty + 1 ) & 64 ) == 0 || ( this.engine.getCellFlags( tx, ty ) & 2048 ) == 0 ) )
                {
                    return true;
                }
                break;
            }
            case 0: // '\0'
            {
                if ( tx < 7 && ( this.engine.getCellFlags( tx + 1, ty ) & 8192 ) == 0
                        && ( ( this.engine.getCellFlags( tx + 1, ty ) & 1 ) == 0 || ( this.engine.getCellFlags( tx, ty ) & 16 ) == 0 ) )
                {
                    return true;
                }
                break;
            }
            case 4: // '\004'
            {
                if ( tx > 0 && ( this.engine.getCellFlags( tx - 1, ty ) & 8192 ) == 0
                        && ( ( this.engine.getCellFlags( tx - 1, ty ) & 16 ) == 0 || ( this.engine.getCellFlags( tx, ty ) & 1 ) == 0 ) )
                {
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * For each agent bit in mask, reverses that agent when it heads the same way as this one, but
     * only when neither agent is still counting down holdMoves.
     */
    private void redirectCollided( int index, int mask )
    {
        for ( int j = 0, bit = 0x100; j < 6; bit <<= 1, j++ )
        {
            if ( ( mask & bit ) != 0 && this.agents[index].direction == this.agents[j].direction && this.agents[j].holdMoves == 0
                    && this.agents[index].holdMoves == 0 )
            {
                this.agents[j].direction = this.engine.reverseDirection( this.agents[j].direction );
            }
        }

    }

    // tests the six agent bits, starting at 0x100
    private void notifyBits( int mask )
    {
        for ( int i = 0, bit = 0x100; i < 6; bit <<= 1, i++ )
        {
            if ( ( mask & bit ) != 0 )
            {
                this.engine.refreshSprites();
            }
        }

    }

    /**
     * Adds one tick of delay to agents 1 to count - 1, with count capped at 6. Agent 0 is never
     * delayed, and a count of 1 or less does nothing; a count of 3 delays agents 1 and 2.
     */
    public void delayAgents( int count )
    {
        if ( count > 6 )
        {
            count = 6;
        }
        for ( int i = 1; i < count; i++ )
        {
            this.agents[i].delay++;
        }
    }

    /**
     * Living agents plus spawns still due. targetCount 5, activeCount 3 and 2 living agents give
     * 4.
     */
    public int remainingSlots()
    {
        return this.countActive() + this.targetCount - this.activeCount;
    }
}
