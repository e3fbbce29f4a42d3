package app.sprite;

/**
 * The state of one bag; every field starts at zero or false.
 */
class CellState
{
   public int startX;
   public int startY;
   public int subX;
   public int subY;
   public int offsetX;
   public int offsetY;
   public int direction;
   public int wobbleTicks;
   public int mode;
   public int state;
   public int eraseX;
   public int eraseY;
   public int eraseMode = 0;
   public boolean wobbling;
   public boolean neverFell;
   public boolean isSolid;

}
