package app.sprite;

/**
 * The state of one monster.
 */

class Settings {
	/**
	 * Holds values only. With no constructor, every field starts at zero or false.
	 */
	int x, y, col, row, offsetX, offsetY;
	int direction, facing, delay, modeTicks, deathState, bag;
	int deathTicks, holdMoves;
	boolean isAlive, isNobbin, isChasing;
}
