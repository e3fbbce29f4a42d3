package app.sprite;

/**
 * Plain per-cell record; every field starts at zero or false.
 */
class CellState
{
   public int startX;
   public int startY;
   public int subX;
   public int subY;
   public int direction;
   public int waitTicks;
   public int targetTile;
   public int row;
   public int mode;
   public int state;
   public int timer;
   public int lives;
   public int count = 0;
   public boolean paused;
   public boolean isFinal;
   public boolean isSolid;

}
