/*
 * Shows a splash image with a progress bar while resources load, then hands control to the
 * midlet's intro once two conditions hold: markLoaded has been called and a three-second minimum
 * delay has passed. A timer thread waits for the canvas to be shown, starts the delay, and then
 * repaints every 200 ms until both static flags are true. A key press ends the delay early.
 */
package app.game;

import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

import app.game2.Sprites;
import app.game3.GameMidlet;

public class LoadingCanvas extends FullCanvas {

	GameMidlet loader = null;
	
	private Sprites renderer = null;
	
	/**
	 * Static, so these flags are shared by every instance and keep their values if the canvas is
	 * created again.
	 */
	static boolean loaded = false;
	static boolean delayElapsed = false;

	public LoadingCanvas(GameMidlet loader, Sprites renderer)
	{
		this.loader = loader;
		this.renderer = renderer;
		
		final Timer t = new Timer();
		 
		TimerTask myTask = new TimerTask() {
			 
			@Override
			public void run() {
 
				while(! isShown())
				{
					try {
						Thread.sleep(200);
					} 
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				startMinimumDelay();

				while(!loaded || !delayElapsed)		// Wait until resources are ready and the minimum delay has passed
				{
					try {
						Thread.sleep(200);
						
						repaint();
						serviceRepaints();
					} 
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				loader.showIntro();		// When resources are ready, notify the loader
				t.cancel();
			}
		};

		// Execute the task immediately
        t.schedule(myTask, 0);
	}
	
	public synchronized void markLoaded()
	{
		loaded = true;
	}
	
	final synchronized void startMinimumDelay()
	{ 
		final Timer t = new Timer();
		 
		TimerTask myTask = new TimerTask() {
 	
			@Override
			public void run() 
			{
				delayElapsed = true;
				t.cancel();
			}
		};

        t.schedule(myTask, 3000);
	}
	
	protected void paint(Graphics g) {
		
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		try
		{
			g.drawImage(renderer.getSplashImage(), 0, 0, 0);
			
			g.setColor(0xaaaaaa);
			g.fillRect(19, 175, 138, 6);
			g.setColor(0xff0000);
			// The bar width scales the 0-100 progress to 136 pixels, so a progress of 50 gives a
			// bar 68 pixels wide.
			g.fillRect(20, 176, (loader.getLoadProgress()*136)/100, 4);
		}
		catch(Exception e)
		{}
	}
	
	protected void keyPressed(int keyCode) 
	{
		if(!delayElapsed)
			delayElapsed = true;
	}
}
