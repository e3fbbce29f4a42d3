package app.sprite;

import app.game.Board;
import app.game3.GameMidlet;
import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;

/**
 * The score, the extra lives it earns and the score bar.
 */

public class GameTimer
{
	GameMidlet renderer;
	Board game;
	int score = 0, step = 15000, nextLife = 0;
	String scoreText = new String(), scratch = new String();

	public GameTimer(GameMidlet r, Board b)
	{
		renderer = r;
		game = b;
	}

	//adds points to the score
	void addPoints(int points)
	{
		// score reaches nextLife at most once per call, and nextLife moves forward by only one step
		// of 15000. reset puts the first threshold at 15000. nextLife starts at 0, so the first
		// call always reaches it.
		score += points;

		//// ---- check for new life ----
		if (score >= nextLife)
		{
			//new life
			if (game.lives < 5)
			{
				game.addLife();
				game.levelUp = true;
			}

			nextLife += step;
		}

		// The board advances three times on every call, whatever the points, including update.
		game.advanceBoard();
		game.advanceBoard();
		game.advanceBoard();
		return;
	}

	public int getScore() { return score; }

  public void paintScore(Graphics g, DirectGraphics dg)
  {
    game.grid.paintText(g, "@@@@@@@@", 88, 2, 0);

    if (!game.player.getActive())
    {
      scratch = String.valueOf(score);
      scoreText = "";

      // Pads to seven digits, so 1234 becomes "0001234". Longer values are left unpadded.
      for (int i = 0; i < 7-scratch.length(); i++)
      {
        scoreText += "0";
      }

      scoreText += scratch;
      game.grid.paintText(g, scoreText, 88, 2, 1);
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
  public void scoreBonus()
  {
    addPoints(1000);
  }

  public void scoreGold()
  {
    addPoints(500);
  }

  public void scoreShot()
  {
	addPoints(250);
  }

  public void scoreCrush()
  {
	addPoints(250);
  }

  public void scoreEmerald()
  {
    addPoints(25);
  }

  public void update()
  {
	addPoints(0);
	return;
  }

  public void scoreEaten()
  {
    // finished=1 adds 200 and leaves 2, so the next call adds 400.
    addPoints(game.player.finished*200);
    game.player.finished <<= 1;
  }

  public void reset()
  {
	score = 0;
    nextLife = step;
  }
}
