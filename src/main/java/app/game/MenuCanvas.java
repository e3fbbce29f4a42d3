/*
 * Draws the main menu and turns key presses into calls on the midlet. selection runs 0 to 4
 * (resume, new game, high scores, help, quit), and 0 can be reached only while resumeAvailable is
 * set. The quit soft key is ignored until menuReady is set by a timer 700 ms after the first paint
 * that follows reset.
 */
package app.game;

import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import app.game2.Sprites;
import app.game3.GameMidlet;

public class MenuCanvas extends FullCanvas{
	
	private GameMidlet listener = null;
	private Sprites renderer = null;
	private int selection = 0;
	
	public boolean resumeAvailable = false;
	
	boolean menuReady = false;
	private Timer readyTimer = null;

	public MenuCanvas(GameMidlet listener, Sprites renderer)
	{
		this.listener = listener;
		this.renderer = renderer;
	}
	
	/**
	 * Call this before showing the menu again. Clearing readyTimer lets the next paint schedule a
	 * fresh 700 ms delay, and when there is no resume entry the cursor starts on GAME.
	 */
	public void reset()
	{
		menuReady = false;
		readyTimer = null;
		selection = 0;
		if(resumeAvailable == false)
			selection = 1;
	}
	
	private void drawMenu(Graphics g)
	{
		if(resumeAvailable)
			renderer.drawText(g, "RESUME", 55, 80, selection == 0 ? 1 : 0);
		
		renderer.drawText(g, "GAME", 68, 100, selection == 1 ? 1 : 0);
		renderer.drawText(g, "HISORES", 50, 120, selection == 2 ? 1 : 0);
		renderer.drawText(g, "HELP", 68, 140, selection == 3 ? 1 : 0);
		renderer.drawText(g, "QUIT", 68, 160, selection == 4 ? 1 : 0);
	}
	
	protected void paint(Graphics g) {
		
		g.drawImage(renderer.getMenuBgImage(), 0, 0, 0);
		
		drawMenu(g);
		
		g.setColor(0xffff00);
		g.setClip(0, 0, getWidth(), getHeight());
		// Items sit 20 pixels apart, starting from GAME at y 100. Selection 0 gives a box at y 77
		// around RESUME, and selection 4 gives y 157 around QUIT.
		g.drawRoundRect(45, 97+(selection-1)*20, 93, 17, 10, 10);
		
		renderer.drawText(g, "SELECT", 10, 188, 1);
		renderer.drawText(g, "QUIT", 120, 188, 1);

		if(!menuReady && readyTimer == null)
			scheduleMenuReady();
		
	}
	
	private void scheduleMenuReady()
	{
		final Timer timer = new Timer();
		readyTimer = timer;
		 
		TimerTask myTask = new TimerTask() {
			@Override
			public void run() {
				menuReady = true;
				timer.cancel();
			}
		};

		timer.schedule(myTask, 700);
	}
	
	protected void keyPressed(int keyCode) 
	{
		int code = this.getGameAction(keyCode);
		
		if(keyCode == KEY_SOFTKEY2 && menuReady)
		{
			selection = 4;
			code = Canvas.FIRE;
			menuReady = false;
		}
		
		// The left soft key acts as select on the current item, whether or not the menu is ready.
		if(keyCode == KEY_SOFTKEY1)
			code = Canvas.FIRE;
		
		switch (code) {
			
			case Canvas.UP:
				
				// UP wraps around: from GAME it goes to RESUME if that entry is offered, otherwise
				// to QUIT. From RESUME (0) it also goes to QUIT.
				if(selection > 1)
					selection --;
				else
				{
					if(resumeAvailable && selection == 1)
						selection = 0;
					else
						selection = 4;
				}
				
				this.repaint();
				
				break;
				
			case Canvas.DOWN:
				
				if(selection < 4)
					selection ++;
				else 
				{
					if(!resumeAvailable)
						selection = 1;
					else
						selection = 0;
				}
					
				this.repaint();
				
				break;
				
			case Canvas.FIRE:
				 switch(selection)
				 {
				 	case 0:
				 		listener.restartGame(true);
				 		break;
				 	
				 	case 1:
				 		listener.restartGame(false);
				 		break;
				 		
				 	case 2:
				 		listener.showHighScores();
				 		break;
				 		
				 	case 3:
				 		listener.showHelp();
				 		break;
				 		
				 	case 4:
				 		
				 		listener.quit();
				 		menuReady = false;
				 		break;
				 }

		}
	 }
}
