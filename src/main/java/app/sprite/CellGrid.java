/*
 * Keeps 31 SpriteCanvas cells for one screen, each with a role set by its index: 0 to 15 are
 * primary cells, 16 to 22 marker overlays and 23 to 30 message overlays. createCells or setupLevel
 * must run before any paint, update or placement call, because the cells array stays null until
 * then. The place methods move a primary cell and return a bitmask of the primary cells it now
 * overlaps, marking each overlapping cell dirty. The paint passes then visit primary cells in the
 * fixed render order of the order array. The drawGrid, drawTopRow and drawBorderMarks methods draw
 * straight from Board data through the shared Sprites tiles.
 */
package app.sprite;

import app.game.Board;
import app.game2.Sprites;
import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;

/**
 * Contiguous sprite cell grid with offscreen buffering.
 */
public class CellGrid
{
  private Board board = null;
  private Sprites tiles = null;

  /**
   * Null until createCells or setupLevel runs, and null again after releaseCells.
   */
  SpriteCanvas[] cells;
  private int cellCount, width, height; //cell count, canvas size
  /**
   * Holds 0, 1 or 2 and is advanced only by placeSpecial with k equal to 0.
   */
  private int cycle = 0; //special cycle
  /**
   * Set only by setupLevel; createCells leaves it false.
   */
  private boolean started = false;

  //cell render-order indices
  private int[] order = {14,13,7,6,5,4,3,2,1,12,11,10,9,8,15,0};

  public CellGrid(Board b, Sprites s, int width, int height)
  {
	    this.width = width;
	    this.height = height;
    board = b;
    tiles = s;
    cellCount = 0;
    started = false;
  }

  public void fillBackground(DirectGraphics dg)
  {
	    // Fills the whole width by height area with opaque black, given as 0xFF000000 in ARGB
	    // form.
	    dg.fillPolygon(new int[]{0, width, width, 0}, 0, new int[]{0, 0, height, height}, 0, 4, 0xFF000000);
  }

  public void createCells()
  {
	    // Allocates all 31 cells but gives buffers to only six of them, so the remaining cells
	    // keep whatever state SpriteCanvas builds in its constructor.
	    cellCount = 31;
	    cells = new SpriteCanvas[cellCount];

	for (int i = 0; i < cellCount; i++)
	{
		cells[i] = new SpriteCanvas(board, tiles);
	}

	//set non-standard buffers
	cells[0].allocateBuffer(0, 3, true);
	cells[8].allocateBuffer(69, 3, true);
	cells[9].allocateBuffer(77, 3, true);
	cells[1].allocateBuffer(62, 4, true);
	cells[14].allocateBuffer(111, 4, true);
	cells[23].allocateBuffer(62, 4, false);
  }

  /**
   * After this, createCells or setupLevel must run again before any method that indexes cells.
   */
  public void releaseCells()
  {
    for (int i = 0; i < cellCount; i++)
    {
      cells[i] = null;
    }

    cells = null;
  }

  /**
   * Only cells whose needsUpdate is true are redrawn, so clean primary cells keep their earlier
   * pixels. Of the message cells, only cell 23 is drawn here, and it goes last so it lands in
   * front of every primary cell.
   */
  public synchronized void paintCells(DirectGraphics dg)
  {
    //paint dirty cells (render-order)
    for (int i = 0; i < 16; i++)
    {
      int c = order[i];

      if (cells[c] != null)
      {
        if (cells[c].needsUpdate()) cells[c].render(dg);
      }
    }

    //paint message - text etc. in front of all other cells
    if (cells[23] != null)
    {
      if (cells[23].isVisible()) cells[23].forceRender(dg);
    }
  }

  /**
   * Builds the full layout of 31 cells, and it is the only method that sets started. It runs under
   * the same lock as the paint, update and tick passes, so none of them can see the array half
   * built.
   */
  public synchronized void setupLevel()
  {
    cellCount = 31;
    cells = new SpriteCanvas[cellCount];

    for (int i = 0; i < cellCount; i++)
    {
    	cells[i] = new SpriteCanvas(board, tiles);
    }

    cells[0].allocateBuffer(0, 3, true); //right line
    cells[1].allocateBuffer(62, 4, true); //blocks 1
    cells[2].allocateBuffer(62, 4, true); //blocks 2
    cells[3].allocateBuffer(62, 4, true); //blocks 3
    cells[4].allocateBuffer(62, 4, true); //blocks 4
    cells[5].allocateBuffer(62, 4, true); //blocks 5
    cells[6].allocateBuffer(62, 4, true); //blocks 6
    cells[7].allocateBuffer(62, 4, true); //blocks 7
    cells[8].allocateBuffer(69, 3, true); //row 0 ops
    cells[9].allocateBuffer(69, 3, true); //row 1 ops
    cells[10].allocateBuffer(69, 3, true); //row 2 ops
    cells[11].allocateBuffer(69, 3, true); //row 3 ops
    cells[12].allocateBuffer(69, 3, true); //row 4 ops
    cells[13].allocateBuffer(69, 3, true); //row 5 ops
    cells[14].allocateBuffer(111, 4, true); //top line
    cells[15].allocateBuffer(82, 3, true); //special

    //markers overlay
    cells[16].allocateBuffer(102, 1, false); //x-Marks 1
    cells[17].allocateBuffer(102, 1, false); //x-Marks 2
    cells[18].allocateBuffer(102, 1, false); //x-Marks 3
    cells[19].allocateBuffer(102, 1, false); //x-Marks 4
    cells[20].allocateBuffer(102, 1, false); //x-Marks 5
    cells[21].allocateBuffer(102, 1, false); //x-Marks 6
    cells[22].allocateBuffer(102, 1, false); //x-Marks 7

    //message overlay
    cells[23].allocateBuffer(62, 2, false); //message text 1
    cells[24].allocateBuffer(62, 2, false); //message text 2
    cells[25].allocateBuffer(62, 2, false); //message text 3
    cells[26].allocateBuffer(62, 2, false); //message text 4
    cells[27].allocateBuffer(62, 2, false); //message text 5
    cells[28].allocateBuffer(62, 2, false); //message text 6
    cells[29].allocateBuffer(62, 2, false); //message text 7
    cells[30].allocateBuffer(62, 2, false); //message text 8

    started = true;
  }

  public boolean isStarted()
  {
  	return started;
  }

  /**
   * Runs the passes in a fixed order: markers 16 to 22, then messages 23 to 30, then fetchPixels
   * for every visible primary cell, then paint. Because of this order, every fetch happens before
   * the first paint in this pass.
   */
  public synchronized void paintOverlay(DirectGraphics dg)
  {
    //clear cells
    for (int i = 16; i < 23; i++)
    {
      if (cells[i] != null)
      {
        if (cells[i].isVisible()) cells[i].forceRender(dg);
      }
    }

    //clear message
    for (int i = 23; i < 31; i++)
    {
      if (cells[i] != null)
      {
        if (cells[i].isVisible()) cells[i].forceRender(dg);
      }
    }

    //fetch background pixels
    for (int i = 0; i < 16; i++)
    {
      int k = order[i]; //render-order

      if (cells[k] != null)
      {
        if (cells[k].isVisible()) cells[k].fetchPixels(dg);
      }
    }

    //paint cells (z-order)
    for (int i = 0; i < 16; i++)
    {
      int k = order[i]; //render-order

      if (cells[k] != null)
      {
        if (cells[k].isVisible()) cells[k].paint(dg);
      }
    }
  }

  /**
   * The masks from overlapMask are thrown away here. What counts is the dirty marking done inside
   * collidesPrimary, which then decides which cells pushPixels runs for. Cells 0 to 22 are read
   * without a null check, so setupLevel must have run first.
   */
  public synchronized void updateCells(DirectGraphics dg)
  {
    //check visible cells for overlap
    for (int i = 0; i < 23; i++)
    {
      if (cells[i].isVisible()) overlapMask(i);
    }

    //push visible cells apart
    for (int i = 0; i < 23; i++)
    {
      if (cells[i].isVisible()) pushApart(i);
    }

    //render cells
    for (int i = 0; i < 16; i++)
    {
      int k = order[i];

      if (cells[k] != null)
      {
        if (cells[k].isDirty()) cells[k].pushPixels(dg);
      }
    }
  }

  public synchronized void tickCells()
  {
    for (int i = 0; i < cellCount; i++)
    {
      if (cells[i] != null) cells[i].reset();
    }
  }

  public void startCellAnim(int i, int x, int y, int delay)
  {
    cells[i].setPosition(x, y, delay);
  }

  public void showCellFrame(int i, int x, int y, int rect)
  {
    cells[i].setOffsetPosition(x, y, rect);
  }

  public void resetCell(int i)
  {
  	// The marking is done inside collidesPrimary and collidesSecondary, not returned as a value.
  	cells[i].clearBuffered();
  }

  public void clearCell(int i)
  {
    cells[i].hide();
    // Recomputed after hide so that the cells the hidden one overlapped get marked dirty for a
    // repaint.
    overlapMask(i);
  }

  public void startUnit(int i, int x, int y, int rect)
  {
    // An index i from 0 to 6 maps to marker cells 16 to 22.
    cells[i+16].setTile(x, y, rect);
  }

  public void pulseCell(int i)
  {
    cells[i].markDirty();
  }

  /**
   * An index i from 0 to 5 maps to row cells 8 to 13. Frame 69 is used for front, and otherwise 73
   * for clrU 0 or 77 for clrU 4. Any other clrU leaves the position unchanged, but the mask is
   * still recomputed.
   */
  public int placeUnit(int i, boolean front, int clrU, int col1, int col2, boolean hold) //operators
  {
  	int mask = 0;

    if (hold) cells[i+8].animate();

    //frontal?
    if (front)
    {
      cells[i+8].setOffsetPosition(col1, col2, 69);
    }

    else
    {
      switch (clrU)
      {
        case 0: cells[i+8].setOffsetPosition(col1, col2, 73); break; //add
        case 4: cells[i+8].setOffsetPosition(col1, col2, 77); break; //mul
      }
    }

    //update overlap bitmask
    mask = overlapMask(i+8);
    return mask;
  }

  /**
   * Works like placeUnit but first resets the offset to 0, and each frame is 3 higher: 72, 76 and
   * 80.
   */
  public int placeUnitAlt(int i, boolean front, int clrU, int col1, int col2) //operators alt.
  {
  	int mask = 0;

    //reset frame
    cells[i+8].setOffset(0);

    //frontal?
    if (front)
    {
      cells[i+8].setOffsetPosition(col1, col2, 72);
    }

    else
    {
      switch (clrU)
      {
        case 0: cells[i+8].setOffsetPosition(col1, col2, 76); break; //add
        case 4: cells[i+8].setOffsetPosition(col1, col2, 80); break; //mul
      }
    }

    //update overlap bitmask
    mask =  overlapMask(i+8);
    return mask;
  }

  /**
   * For an even r from 0 to 6, the frame is (r plus 1 if not last) times 3 plus 1. For example, r
   * equal to 2 with last false gives 3 times 3 plus 1, which is 10. For r from 10 to 15 the frame
   * is 40 minus r, so 30 down to 25. Any other r changes nothing and returns 0.
   */
  public int placeOnRow(int r, int col1, int col2, boolean last, boolean hold) //right line
  {
  	int mask = 0;

    if (r >= 0 && r <= 6 && (r%2) == 0)
    {
      if (hold) cells[0].animate();

      //update overlap bitmask
      cells[0].setOffsetPosition(col1, col2, (r+(last ? 0 : 1))*3+1);
      mask = overlapMask(0);
    }

    else if (r >= 10 && r <= 15)
    {
      //update overlap bitmask
      cells[0].setOffset(0);
      cells[0].setOffsetPosition(col1, col2, 40-r);
      mask = overlapMask(0);
    }

    return mask;
  }

  public int placeAt(int i, int k, int col1, int col2)
  {
  	int mask = 0;
    // Frames start at 62, so k equal to 0 uses frame 62, the same frame the block buffers are
    // allocated with.
    cells[i].setOffsetPosition(col1, col2, k+62);

    //update overlap bitmask
    mask = overlapMask(i);
    return mask;
  }

  public void showMarker(int k, int col1, int col2) //marker
  {
    // An index k from 0 to 7 maps to the message cells 23 to 30, using frame 108, which
    // drawBorderMarks also uses for limit indicators.
    cells[k+23].setTile(108, col1, col2);
  }

  public void showAltMarker(int k, int col1, int col2) //marker
  {
    cells[k+23].setTile(109, col1, col2);
  }

  public void setLastCell(int col1, int col2) //cell
  {
    cells[14].setPosition(col1, col2, 111);
  }

  public int placeSpecial(int col1, int col2, int k) //special
  {
  	int mask = 0;

    // When k is 0, cycle advances before it is used, so successive calls show frames 83, 84, 82
    // and then repeat. Any other k uses frame 84 plus k, so k equal to 1 gives 85.
    if (k == 0)
    {
      cycle = (cycle + 1) % 3;
      cells[15].setOffsetPosition(col1, col2, 82+cycle);
    }

    else cells[15].setOffsetPosition(col1, col2, 84+k);

    //update overlap bitmask
    mask = overlapMask(15);
    return mask;
  }

  public void setDirection(int k)
  {
    // Covers only the block cells 1 to 7.
    for (int i = 1; i < 8; i++)
    {
      cells[i].cacheTile(k);
    }
  }

  //check for overlap between primary cells
  private boolean collidesPrimary(int o1, int o2)
  {
  	//check x-axis
  	if (cells[o1].getClipX() >= cells[o2].getClipX())
  	{
  		// Each axis uses inclusive spans, which is why 1 is subtracted from the width. Whichever
  		// cell starts later must start inside the other's span. For example, clip x values 10 and
  		// 25 with width 16 overlap, because 25 is no more than 10 plus 16 minus 1, which is 25.
  		if (cells[o1].getClipX() <= cells[o2].getClipX()+cells[o2].getWidth()-1);
  		else return false;
  	}

  	else if (cells[o2].getClipX() <= cells[o1].getClipX()+cells[o1].getWidth()-1);
  	else return false;

  	//check y-axis
  	if (cells[o1].getClipY() >= cells[o2].getClipY())
  	{
  		if (cells[o1].getClipY() <= cells[o2].getClipY()+cells[o2].getHeight()-1)
  		{
  			//overlapping: mark cell for repaint
  			cells[o1].markDirty();
  			return true;
  		}
  		else return false;
  	}

  	else if (cells[o2].getClipY() <= cells[o1].getClipY()+cells[o1].getHeight()-1)
  	{
  		//overlapping: mark cell for repaint
  		cells[o1].markDirty();
  		return true;
  	}
  	else return false;
  }

  //  check for overlap between secondary cells
  private boolean collidesSecondary(int o1, int o2)
  {
  	//check x-axis
  	if (cells[o1].getLastX() >= cells[o2].getLastX())
  	{
  		if (cells[o1].getLastX() <= cells[o2].getLastX()+cells[o2].getWidth()-1);
  		else return false;
  	}

  	else if (cells[o2].getLastX() <= cells[o1].getLastX()+cells[o1].getWidth()-1);
  	else return false;

  	//check y-axis
  	if (cells[o1].getLastY() >= cells[o2].getLastY())
  	{
  		if (cells[o1].getLastY() <= cells[o2].getLastY()+cells[o2].getHeight()-1)
  		{
  			//overlapping: mark cell for repaint
  			cells[o1].markDirty();
  			return true;
  		}
  		else return false;
  	}

  	else if (cells[o2].getLastY() <= cells[o1].getLastY()+cells[o1].getHeight()-1)
  	{
  		//overlapping: mark cell for repaint
  		cells[o1].markDirty();
  		return true;
  	}
  	else return false;
  }

  //overlapping primary cells
  private int overlapMask(int i)
  {
  	int mask = 0;

    // Here m always equals n, so bit n stands for primary cell n. The mask covers only cells 0 to
    // 15 and never sets the bit for i itself.
    for (int n = 0, m = 0; n < 16; n++)
    {
      if (cells[n].isVisible() && n != i)
      {
      	if (collidesPrimary(n, i)) mask |= (1 << m);
      }

      m++;
    }

    return mask;
  }

  //overlapping secondary cells
  private void pushApart(int i)
  {
    for (int n = 0; n < 16; n++)
    {
      if (cells[n].isVisible() && n != i) collidesSecondary(n, i);
    }
  }

  public void paintText(Graphics g, String s, int x, int y, int anch)
  {
    tiles.drawText(g, s, x, y, anch);
  }

  private void drawTile(DirectGraphics dg, int index, int x, int y)
  {
    tiles.drawFrame(dg, 110+index, x, y);
  }

  //draw remaining lives
  public void drawTopRow(DirectGraphics dg)
  {
    // The four slots are drawn at x equal to 5, 25, 45 and 65. With 3 lives, lock runs 2, 1, 0,
    // -1, so the first two slots get frame 110 and the last two get frame 112.
    int lock = board.lives-1;

    for (int x = 0; x < 4; x++)
    {
      drawTile(dg, lock > 0 ? 0 : 2, 5+x*20, 0+0);
      lock--;
    }
  }

  void drawHintLeft(DirectGraphics dg, int col1, int col2)
  {
  	tiles.drawFrame(dg, 107, col1-4, col2+15);
  }

  void drawHintRight(DirectGraphics dg, int col1, int col2)
  {
  	tiles.drawFrame(dg, 106, col1-4, col2+17);
  }

  //draw blocks
  public void drawBlockA(DirectGraphics dg, int col1, int col2)
  {
    tiles.drawFrame(dg, 102, col1+16, col2-1);
  }

  public void drawBlockB(DirectGraphics dg, int col1, int col2)
  {
    tiles.drawFrame(dg, 104, col1-8, col2-1);
  }

  public void drawBlockC(DirectGraphics dg, int col1, int col2)
  {
    tiles.drawFrame(dg, 103, col1-4, col2-6);
  }

  public void drawBlockD(DirectGraphics dg, int col1, int col2)
  {
    tiles.drawFrame(dg, 105, col1-4, col2+15);
  }

  //draw grid
  public void drawGrid(DirectGraphics dg)
  {
    //draw background
    for (int y = 16; y < height; y+= 4)
    {
      for (int x = 0; x < width; x+= 20)
      {
      	tiles.drawFrame(dg, 93+board.getPhase(), x, y);
      }
    }


	for (int x = 0; x < 8; x++)
    {
	  for (int y = 0; y < 10; y++)
      {
        //skip special cells
    	if ((board.flags[8*y+x] & 0x2000) == 0)
        {
	      int col1 = x*20+10;
	      int col2 = y*18+23;

	      // If any of bits 6 to 11 is clear, all of them are cleared, while bits 0 to 5, 12, 14
	      // and 15 are kept. A column of five D blocks and one C block is then drawn.
	      if ((board.flags[8*y+x] & 0xfc0) != 0xfc0)
	      {
	        board.flags[8*y+x] &= 0xd03f;
	        drawBlockD(dg, col1, col2-15);
	        drawBlockD(dg, col1, col2-12);
	        drawBlockD(dg, col1, col2-9);
	        drawBlockD(dg, col1, col2-6);
	        drawBlockD(dg, col1, col2-3);
	        drawBlockC(dg, col1, col2+3);
	      }

	      // This check runs after the one above and sees its change, but the clearing at 552 does
	      // not touch bits 0 to 4. Here bits 0 to 4 are cleared and a row of four A blocks and one
	      // B block is drawn.
	      if ((board.flags[8*y+x] & 0x1f) != 0x1f)
	      {
	        board.flags[8*y+x] &= 0xdfe0;
	        drawBlockA(dg, col1-16, col2);
	        drawBlockA(dg, col1-12, col2);
	        drawBlockA(dg, col1-8, col2);
	        drawBlockA(dg, col1-4, col2);
	        drawBlockB(dg, col1+4, col2);
	      }

          // The mask 0xfdf is the union of 0xfc0 and 0x1f. The neighbor to the right has not been
          // visited yet in this pass, because x is the outer loop, so its flags are still
          // unchanged. The bound checks keep the index inside the 8 by 10 board.
          if (x < 8-1 && (board.flags[8*y+x+1] & 0xfdf) != 0xfdf)
          {
    		drawBlockA(dg, col1, col2);
          }

          // The neighbor below is visited next by the inner loop, so its flags are also still
          // unchanged when they are read here.
          if (y < 10-1 && (board.flags[8*(y+1)+x] & 0xfdf) != 0xfdf)
          {
            drawBlockD(dg, col1, col2);
          }
        }
      }
    }
  }

  //draw border marks
  public void drawBorderMarks(DirectGraphics dg)
  {
	for (int x = 0; x < 8; x++)
    {
      for (int y = 0; y < 10; y++)
      {
        // A value of 1 draws frame 108 and -1 draws frame 109. Both sit 3 pixels lower than the
        // grid's row origin, which is y times 18 plus 23.
        if (board.marks[8*y+x] == (byte) 1)
      	{
          //draw limit indicator
          tiles.drawFrame(dg, 108, x*20+10, y*18+26);
      	}

      	else if (board.marks[8*y+x] == (byte) -1)
      	{
      		tiles.drawFrame(dg, 109, x*20+10, y*18+26);
      	}
      }
    }
  }
}
