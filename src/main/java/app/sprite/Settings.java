package app.sprite;

/**
 * Sprite layout values.
 */

class Settings {
	/**
	 * Holds values only. With no constructor, every field starts at zero or false.
	 */
	int sideA, sideB, offsetX, offsetY, sizeX, sizeY;
	int rowCount, colCount, startRow, startCol, endRow, endCol;
	int hitCount, missCount;
	boolean isLocked, isSolid, isHidden;
}
