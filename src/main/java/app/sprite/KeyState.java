package app.sprite;

import app.game.Board;

/**
 * Tracks per-key state and timing.
 */
public class KeyState
{
	Board board;

	private boolean key = false;
	private boolean state = false;
	private boolean data = false;
	private boolean enable = false;
	private boolean lock = false;
	private boolean clear = false;

	public boolean changed = false;

	private int val = 0;
	private int releaseCode;
	private int my_val = 0;

	private int delay = -1;
	private int next = -1;

	private boolean num = false;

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
		changed = false;
		clear = false;
		enable = false;
		num = false;
		delay = -1;
		next = -1;
	}

	public int consumeValue()
	{
		// A held key's value stays in delay until its release, so repeated calls keep returning
		// it. next is cleared on every call.
		if (delay != -1) val = delay;
		else val = next;

		//reset delay
		next = -1;

		//manually clear dirty flag
		if (!clear && !changed)
		{
			// num becomes clear || changed. clear stays set until code 187, so isChanged can stay
			// true across several calls.
			num = false;
		}
		else num = true;

		changed = false;
		return val;
	}

	private void startDelay()
	{
		lock = true;
		next = 6; //down arrow
		delay = 6;
	}

	private void cancelDelay()
	{
		lock = false;
		// A release clears delay only if it still holds that key's value, so it never cancels a
		// key pressed later.
		if (delay == 6) delay = -1;
	}

	private void startShortDelay()
	{
		key = true;
		state = false;
		lock = false;

		next = 4; //left arrow
		delay = 4;
	}

	private void clearShortDelay()
	{
		key = false;
		if (delay == 4) delay = -1;
	}

	private void beginHold()
	{
		data = true;
		next = 0; //right arrow
		delay = 0;
	}

	private void endHold()
	{
		data = false;
		if (delay == 0) delay = -1;
	}

	private void beginRepeat()
	{
		state = true;
		next = 2; //up
		delay = 2;
	}

	private void endRepeat()
	{
		state = false;
		if (delay == 2) delay = -1;
	}

	private void markTriggered()
	{
		changed = true;
		clear = true;
	}

	private void clearTrigger()
	{
		clear = false;
	}

	void show()
	{
		key = false;
		data = false;
		state = false;
		lock = false;
		changed = false;
		clear = false;
		enable = true;
	}

	public boolean isVisible()
	{
		return enable;
	}

	//receive dpad input
	public void handleCode(int c)
	{
		// A code above 128 is a release. 203 & 127 gives 75, so the press/release pairs are
		// 75/203, 77/205, 72/200, 80/208 and 59/187.
		my_val = c;

		//codes above 128 carry the release bit
		if (c > 128) releaseCode = (c & 127);

		switch (c)
		{
			case 60:
			case 61: show(); break;
			case 75: startShortDelay(); break;
			case 203: clearShortDelay(); break;
			case 77: beginHold(); break;
			case 205: endHold(); break;
			case 72: beginRepeat(); break;
			case 200: endRepeat(); break;
			case 80: startDelay(); break;
			case 208: cancelDelay(); break;
			case 59: markTriggered(); break;
			case 187: clearTrigger(); break;
		}
	}

	public boolean isChanged()
	{
		return num;
	}
}
