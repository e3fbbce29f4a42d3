package app.sprite;

import app.game.Board;

/**
 * The game keys: the direction held or last pressed, fire, and the key that leaves for the menu.
 */
public class KeyState
{
	Board board;

	private boolean key = false;
	private boolean state = false;
	private boolean data = false;
	private boolean menuRequested = false;
	private boolean lock = false;
	private boolean fireHeld = false;

	public boolean fireLatched = false;

	private int direction = 0;

	private int heldDirection = -1;
	private int pressedDirection = -1;

	private boolean firePressed = false;

	public KeyState(Board b)
	{
		board = b;
	}

	public void reset()
	{
		key = false;
		state = false;
		data = false;
		lock = false;
		fireLatched = false;
		fireHeld = false;
		menuRequested = false;
		firePressed = false;
		heldDirection = -1;
		pressedDirection = -1;
	}

	public int getDirection()
	{
		// A held key's value stays in heldDirection until its release, so repeated calls keep
		// returning it. pressedDirection is cleared on every call.
		if (heldDirection != -1) direction = heldDirection;
		else direction = pressedDirection;

		//reset pressedDirection
		pressedDirection = -1;

		//manually clear dirty flag
		if (!fireHeld && !fireLatched)
		{
			// firePressed becomes fireHeld || fireLatched. fireHeld stays set until code 187, so
			// isFirePressed can stay true across several calls.
			firePressed = false;
		}
		else firePressed = true;

		fireLatched = false;
		return direction;
	}

	private void pressDown()
	{
		lock = true;
		pressedDirection = 6; //down arrow
		heldDirection = 6;
	}

	private void releaseDown()
	{
		lock = false;
		// A release clears heldDirection only if it still holds that key's value, so it never
		// cancels a key pressed later.
		if (heldDirection == 6) heldDirection = -1;
	}

	private void pressLeft()
	{
		key = true;
		state = false;
		lock = false;

		pressedDirection = 4; //left arrow
		heldDirection = 4;
	}

	private void releaseLeft()
	{
		key = false;
		if (heldDirection == 4) heldDirection = -1;
	}

	private void pressRight()
	{
		data = true;
		pressedDirection = 0; //right arrow
		heldDirection = 0;
	}

	private void releaseRight()
	{
		data = false;
		if (heldDirection == 0) heldDirection = -1;
	}

	private void pressUp()
	{
		state = true;
		pressedDirection = 2; //up
		heldDirection = 2;
	}

	private void releaseUp()
	{
		state = false;
		if (heldDirection == 2) heldDirection = -1;
	}

	private void pressFire()
	{
		fireLatched = true;
		fireHeld = true;
	}

	private void releaseFire()
	{
		fireHeld = false;
	}

	void requestMenu()
	{
		key = false;
		data = false;
		state = false;
		lock = false;
		fireLatched = false;
		fireHeld = false;
		menuRequested = true;
	}

	public boolean isMenuRequested()
	{
		return menuRequested;
	}

	//receive dpad input
	public void handleCode(int c)
	{
		// A code above 128 is a release. 203 & 127 gives 75, so the press/release pairs are
		// 75/203, 77/205, 72/200, 80/208 and 59/187.
		switch (c)
		{
			case 60:
			case 61: requestMenu(); break;
			case 75: pressLeft(); break;
			case 203: releaseLeft(); break;
			case 77: pressRight(); break;
			case 205: releaseRight(); break;
			case 72: pressUp(); break;
			case 200: releaseUp(); break;
			case 80: pressDown(); break;
			case 208: releaseDown(); break;
			case 59: pressFire(); break;
			case 187: releaseFire(); break;
		}
	}

	public boolean isFirePressed()
	{
		return firePressed;
	}
}
