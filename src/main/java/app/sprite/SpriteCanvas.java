/*
 * Keeps one sprite frame on a DirectGraphics surface by saving the background under it into a
 * 16-bit RGB 565 buffer and writing that background back when the sprite moves or hides. Each pass
 * restores (pushPixels), saves (fetchPixels) and then draws (paint), and render() does all three
 * in that order. Restoring first keeps the old frame out of the saved pixels, and saving before
 * drawing keeps the new frame out of them. Setters only raise the needsCopy, needsDraw and redraw
 * flags, and the drawing calls act on those flags and clear them. The buffered flag records that
 * the buffer holds pixels not yet written back.
 */
package app.sprite;

import app.game.Board;
import app.game2.Sprites;
import com.nokia.mid.ui.DirectGraphics;

public class SpriteCanvas
{
    private Board engine = null;
    private Sprites layout = null;
    public int clipX;
    public int clipY;
    /**
     * Where the saved background came from; a restore writes it back here.
     */
    public int lastX = 0;
    public int lastY = 0;
    public int width;
    public int height;
    /**
     * Animation frame added to the tile in setOffsetPosition; animate keeps it between 0 and
     * maxOffset - 1.
     */
    public int offset;
    private int maxOffset;
    private int tileIndex;
    /**
     * Direction of animate's sweep, +1 or -1.
     */
    private int step = 1;
    private short[] pixels;
    public boolean redraw = false;
    private boolean needsCopy = false;
    private boolean needsDraw = false;
    public boolean visible = false;
    /**
     * Set by setPosition and cleared by a draw; while it is set, setOffsetPosition does not
     * request a restore.
     */
    private boolean forced = false;
    private boolean buffered = false;

    public SpriteCanvas( Board engine, Sprites layout )
    {
        this.engine = engine;
        this.layout = layout;
    }

    /**
     * Sizes the buffer to the tile's frame, width * height shorts. With alloc false, the old
     * buffer stays, possibly null, and pushPixels and fetchPixels then skip the copy.
     */
    public void allocateBuffer( int tile, int maxOffset, boolean alloc )
    {
        this.width = this.layout.getFrameWidth( tile );
        this.height = this.layout.getFrameHeight( tile );
        if ( alloc )
        {
            this.pixels = new short[this.width * this.height];
        }
        this.maxOffset = maxOffset;
    }

    /**
     * Shows a fixed frame: maxOffset 1 keeps animate at offset 0, and needsCopy stays false, so
     * the first draw saves no background.
     */
    public void setTile( int tile, int clipX, int clipY )
    {
        this.width = this.layout.getFrameWidth( tile );
        this.height = this.layout.getFrameHeight( tile );
        this.tileIndex = tile;
        this.maxOffset = 1;
        this.offset = 0;
        this.needsDraw = true;
        this.visible = true;
        this.needsCopy = false;
        this.redraw = false;
        this.clipX = clipX;
        this.clipY = clipY;
    }

    /**
     * While a saved background is held, lastX and lastY keep pointing at the old area, so that
     * area is the one written back.
     */
    public void setPosition( int clipX, int clipY, int tile )
    {
        if ( !this.buffered )
        {
            this.lastX = clipX;
            this.lastY = clipY;
        }
        this.clipX = clipX;
        this.clipY = clipY;
        this.tileIndex = tile;
        this.needsDraw = true;
        this.needsCopy = true;
        this.forced = true;
        this.visible = true;
    }

    public void clearBuffered()
    {
        this.buffered = false;
    }

    public synchronized void setOffsetPosition( int clipX, int clipY, int tile )
    {
        this.clipX = clipX;
        this.clipY = clipY;
        this.tileIndex = tile + this.offset;
        this.needsDraw = true;
        this.needsCopy = true;
        if ( !this.forced )
        {
            this.redraw = true;
        }
    }

    public synchronized void markDirty()
    {
        this.needsDraw = true;
        this.needsCopy = true;
        this.redraw = true;
    }

    /**
     * redraw stays set so the next pass writes the saved background back, while visible false
     * stops any new save or draw.
     */
    public synchronized void hide()
    {
        this.needsDraw = false;
        this.needsCopy = false;
        this.redraw = true;
        this.visible = false;
    }

    /**
     * Also drops buffered, so the saved background is never written back.
     */
    public synchronized void reset()
    {
        this.needsDraw = false;
        this.needsCopy = false;
        this.redraw = false;
        this.visible = false;
        this.buffered = false;
    }

    /**
     * Sweeps offset back and forth; with maxOffset 4, successive calls give 1, 2, 3, 2, 1, 0, 1.
     */
    public void animate()
    {
        this.offset += this.step;
        if ( this.offset >= this.maxOffset - 1 )
        {
            this.offset = this.maxOffset - 1;
            this.step = -1;
        }
        if ( this.offset <= 0 )
        {
            this.offset = 0;
            this.step = 1;
        }

    }

    /**
     * True while there is a frame to show or a background still to write back.
     */
    public boolean needsUpdate()
    {
        return this.visible || this.redraw;
    }

    public boolean isDirty()
    {
        return this.redraw;
    }

    public boolean isVisible()
    {
        return this.visible;
    }

    public int getClipX()
    {
        return this.clipX;
    }

    public int getClipY()
    {
        return this.clipY;
    }

    public int getLastX()
    {
        return this.lastX;
    }

    public int getLastY()
    {
        return this.lastY;
    }

    public int getWidth()
    {
        return this.width;
    }

    public int getHeight()
    {
        return this.height;
    }

    public void setOffset( int offset )
    {
        this.offset = offset;
    }

    public void pushPixels( DirectGraphics g )
    {
        // Both flags are cleared even without a buffer, so a restore request is used up either
        // way.
        if ( this.redraw && this.buffered )
        {
            if ( this.pixels != null )
            {
                g.drawPixels( this.pixels, false, 0, this.width, this.lastX, this.lastY, this.width, this.height, 0, DirectGraphics.TYPE_USHORT_565_RGB );
            }
            this.redraw = false;
            this.buffered = false;
        }
    }

    public void fetchPixels( DirectGraphics g )
    {
        if ( this.visible && this.needsCopy )
        {
            if ( this.pixels != null )
            {
                g.getPixels( this.pixels, 0, this.width, this.clipX, this.clipY, this.width, this.height, DirectGraphics.TYPE_USHORT_565_RGB );
            }
            this.needsCopy = false;
            this.buffered = true;
            // lastX and lastY follow the save, so the next restore goes to this spot even after
            // the sprite moves.
            this.lastX = this.clipX;
            this.lastY = this.clipY;
        }
    }

    public void paint( DirectGraphics g )
    {
        if ( this.visible && this.needsDraw )
        {
            this.layout.drawFrame( g, this.tileIndex, this.clipX, this.clipY );
            this.needsDraw = false;
            this.forced = false;
        }
    }

    public void render( DirectGraphics g )
    {
        if ( this.redraw && this.buffered )
        {
            g.drawPixels( this.pixels, false, 0, this.width, this.lastX, this.lastY, this.width, this.height, 0, DirectGraphics.TYPE_USHORT_565_RGB );
            this.redraw = false;
            this.buffered = false;
        }
        if ( this.visible && this.needsCopy )
        {
            g.getPixels( this.pixels, 0, this.width, this.clipX, this.clipY, this.width, this.height, DirectGraphics.TYPE_USHORT_565_RGB );
            this.needsCopy = false;
            this.buffered = true;
            this.lastX = this.clipX;
            this.lastY = this.clipY;
        }
        if ( this.visible && this.needsDraw )
        {
            this.layout.drawFrame( g, this.tileIndex, this.clipX, this.clipY );
            this.needsDraw = false;
            this.forced = false;
        }
    }

    /**
     * Draws straight onto the screen without saving the background, then marks the sprite
     * invisible so later passes neither save nor draw it; a pending restore is left as it is.
     */
    public void forceRender( DirectGraphics g )
    {
        this.layout.drawFrame( g, this.tileIndex, this.clipX, this.clipY );
        this.needsDraw = false;
        this.visible = false;
        this.forced = false;
    }

    /**
     * Passes the whole buffer, width * height values, to the board under tile.
     */
    public void cacheTile( int tile )
    {
        this.engine.storePixels( this.pixels, this.width * this.height, tile );
    }
}
