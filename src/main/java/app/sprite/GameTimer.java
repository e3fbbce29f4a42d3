package app.sprite;

import app.game.Board;
import app.game3.GameMidlet;
import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;

/**
 * Level timer/display helper.
 */

public class GameTimer
{
	GameMidlet renderer;
	Board game;
	int elapsed = 0, step = 15000, sec = 0;
	String timeTxt = new String(), scratch = new String();

	public GameTimer(GameMidlet r, Board b)
	{
		renderer = r;
		game = b;
	}

	//general timer helper
	void advance(int tick)
	{
		// elapsed reaches sec at most once per call, and sec moves forward by only one step of
		// 15000. reset puts the first threshold at 15000. Before reset, sec is 0, so the first
		// call always reaches it.
		elapsed += tick;
		int con = 0 ;
		if (elapsed > 9999999) con++;

		//// ---- check for new life ----
		if (elapsed >= sec)
		{
			//new life and reset lines for level
			if (game.lives < 5)
			{
				game.resetLevel();
				game.levelUp = true;
			}

			sec += step;
		}

		// The board advances three times on every call, whatever the tick, including tickNone.
		game.advanceBoard();
		game.advanceBoard();
		game.advanceBoard();
		return;
	}

	public int getElapsed() { return elapsed; }

  public void paintTimer(Graphics g, DirectGraphics dg)
  {
    game.grid.paintText(g, "@@@@@@@@", 88, 2, 0);

    if (!game.player.getActive())
    {
      scratch = String.valueOf(elapsed);
      timeTxt = "";

      // Pads to seven digits, so 1234 becomes "0001234". Longer values are left unpadded.
      for (int i = 0; i < 7-scratch.length(); i++)
      {
        timeTxt += "0";
      }

      timeTxt += scratch;
      game.grid.paintText(g, timeTxt, 88, 2, 1);
    }

    else
    {
      renderer.gameModel.drawFrame(dg, 113, 156, 0);

      //fall timer
      int tmr = game.player.getFallCountdown();
      // 1000/70 is 14 in integer division, so 700 shows "0:50" and 5 shows "0:00".
      scratch = String.valueOf(tmr/(1000/70));
      if (scratch.length() < 2) scratch = "0" + scratch; //fmt scratch
      game.grid.paintText(g, "0:" + scratch, 105, 2, game.player.getAnimFrame());
    }
  }

  //tick methods
  public void tickSecond()
  {
    advance(1000);
  }

  public void tickHalfSecond()
  {
    advance(500);
  }

  public void tickQuarter()
  {
	advance(250);
  }

  public void tickQuarterAlt()
  {
	advance(250);
  }

  public void tickTiny()
  {
    advance(25);
  }

  public void tickNone()
  {
	advance(0);
	return;
  }

  public void tickDoubling()
  {
    // finished=1 adds 200 and leaves 2, so the next call adds 400.
    advance(game.player.finished*200);
    game.player.finished <<= 1;
  }

  public void reset()
  {
	elapsed = 0;
    sec = step;
  }
}
