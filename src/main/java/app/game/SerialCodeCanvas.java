/*
 * Runs the trial registration screen: it shows a request code from the record store, lets the
 * player enter an eight-character serial code, and checks that code through the record store. Each
 * slot holds an index into alphabet, changed either by multi-tap number keys or by UP/DOWN, while
 * LEFT/RIGHT move the cursor. Submitting sets either invalid, which shows an error box until
 * dismissed, or valid, which saves the name and waits for confirmation before leaving to high
 * scores or the menu.
 */
package app.game;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import app.game3.GameMidlet;

public class SerialCodeCanvas extends FullCanvas{
	
	GameMidlet host = null;
	
	private static final int darkColor = 0x0f0f0f;
	private static final int whiteColor = 0xffffff;
	private static final int blankColor = 0xffffff;
	
	/**
	 * Each entry is an index into alphabet, from 0 to 37. Only the first eight entries are drawn,
	 * edited and checked.
	 */
	int[] codeIndices = new int[9];
	
	/**
	 * Index 0 is '.', 1 is a space, 2 to 27 are A to Z, 28 to 36 are the digits 1 to 9, and 37 is
	 * 0.
	 */
	private static final String alphabet = new String(". ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890");
	
	private String serialCode = new String();
	
	private boolean invalid = false;
	private boolean valid = false;
	
	private String requestCode = null;
	
	private int cursor = 0;

	public SerialCodeCanvas(GameMidlet host)
	{
		this.host = host;
		
		for(int i = 0; i < 8; i++)
			codeIndices[i] = 0;
		
		invalid = false;
		valid = false;
		
		requestCode = new String(host.recordStore.generateCode());
	}
	
	protected void paint(Graphics g) {
		
		g.drawImage(host.gameModel.getBgImage(), 88, 104, Graphics.VCENTER |  Graphics.HCENTER);
		
		host.gameModel.drawText(g, "TRIAL VERSION", 10, 9, 1);
		
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		
		g.setColor(whiteColor);
		g.drawString("For registering of trial version", 88, 35, Graphics.TOP | Graphics.HCENTER);
		g.drawString("enter the serial code", 88, 50, Graphics.TOP | Graphics.HCENTER);
		
		g.drawString("Request code:", 88, 67, Graphics.TOP | Graphics.HCENTER);
		g.drawString("Serial code:", 88, 115, Graphics.TOP | Graphics.HCENTER);
		
		g.setColor(darkColor);
		g.fillRoundRect(28, 84, 120, 25, 10, 10);
		g.fillRoundRect(28, 133, 120, 25, 10, 10);
		
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.setColor(whiteColor);
		g.drawString("www.studio.example", 88, 172, Graphics.TOP | Graphics.HCENTER);
		
		// Centres the request code on the 176-pixel-wide screen at 12 pixels per character, so an
		// 8-character code starts at x 40.
		host.gameModel.drawText(g, requestCode, (176-requestCode.length()*12)/2 , 90, 0);
		
		for(int i = 0; i < 8; i++)
			host.gameModel.drawText(g, ""+alphabet.charAt(codeIndices[i]), 40+i*12, 139, cursor == i ? 1 : 0);
		
		host.gameModel.drawArrowTip(g, 40+cursor*12, 160);
		
		g.setClip(0, 0, getWidth(), getHeight());
		
		// The error and success boxes are drawn last so that they cover the request code and entry
		// slots. The soft-key labels change with the state.
		if(invalid)
		{
			g.setColor(darkColor);
			g.fillRoundRect(13, 69, 150, 70, 10, 10);
			host.gameModel.drawText(g, "INVALID", 45, 90, 1);
			host.gameModel.drawText(g, "SERIAL CODE", 22, 110, 1);
			host.gameModel.drawText(g, "BACK", 118, 188, 1);
		}
		else
			if(valid)
			{
				g.setColor(darkColor);
				g.fillRoundRect(13, 69, 150, 70, 10, 10);
				host.gameModel.drawText(g, "SERIAL CODE", 22, 90, 1);
				host.gameModel.drawText(g, "IS VALID", 38, 110, 1);
				host.gameModel.drawText(g, "OK", 143, 188, 1);
			}
			else
			{
				host.gameModel.drawText(g, "SUBMIT", 10, 188, 1);
				host.gameModel.drawText(g, "LATER", 107, 188, 1);
			}
	}
	
	protected void keyPressed(int keyCode) {
		
		// While the error box is up, only -7 or FIRE is handled, and only to close the box; every
		// other key is swallowed.
		if(invalid)
		{
			if(keyCode == -7 || this.getGameAction(keyCode) == Canvas.FIRE)
			{
				synchronized(this){invalid = false;}
				this.repaint();
				this.serviceRepaints();
			}
			
			return;
		}
		
		if(valid && (keyCode == -7 || this.getGameAction(keyCode) == Canvas.FIRE) )
		{
			// Leaving from a trial session clears the trial flag and opens high scores with
			// argument 5; otherwise the menu is shown. The -7 case below takes the same route.
			if(host.gameEngine.isTrial())
			{
				host.gameEngine.setTrial(false);
				host.showHighScores(5);
			}
			else
				host.showMenu();
			
			return;
		}
		
		// Number keys cycle through their letters and digit, like multi-tap text entry
		switch (keyCode) {
		
			case -7:
				
				if(host.gameEngine.isTrial())
				{
					host.gameEngine.setTrial(false);
					host.showHighScores(5);
				}
				else
					host.showMenu();				
				
				return;
				
			// Submitting checks the entered code through checkSerial, and saveName is called only
			// when the check succeeds.
			case -6:
				
				if(checkSerial() == true)
				{
					valid = true;
					host.recordStore.saveName();
				}
				else
					invalid = true;
				
				this.repaint();
				this.serviceRepaints();
				
				return;
			
			case Canvas.KEY_NUM0:
				
				// KEY_NUM0 toggles between a space (1) and the digit 0 (37).
				if(codeIndices[cursor] == 1)
					codeIndices[cursor] = 37;
				else
					codeIndices[cursor] = 1;
				
				this.repaint();
				this.serviceRepaints();
				
				return;
				
			case Canvas.KEY_NUM1:
				
				// KEY_NUM1 toggles between '.' (0) and the digit 1 (28).
				if(codeIndices[cursor] == 0)
					codeIndices[cursor] = 28;
				else
					codeIndices[cursor] = 0;
				
				this.repaint();
				this.serviceRepaints();

				return;
				
			case Canvas.KEY_NUM2:
				
				// Cycles through A, B, C (2 to 4), then the digit 2 (29), then back to A; from any
				// other character the first press gives A. Keys 3 to 9 follow the same pattern
				// with their own letters and digit.
				if((codeIndices[cursor] >= 2 && codeIndices[cursor] <= 4) || codeIndices[cursor] == 29)
				{
					if(codeIndices[cursor] < 4)
						codeIndices[cursor]++;
					else 
						if(codeIndices[cursor] == 4)
							codeIndices[cursor] = 29;
						else
							codeIndices[cursor] = 2;
				}
				else
					codeIndices[cursor] = 2;
					
				this.repaint();
				this.serviceRepaints();
				
				return;
				
			case Canvas.KEY_NUM3:
				
				if((codeIndices[cursor] >= 5 && codeIndices[cursor] <= 7) || codeIndices[cursor] == 30)
				{
					if(codeIndices[cursor] < 7)
						codeIndices[cursor]++;
					else 
						if(codeIndices[cursor] == 7)
							codeIndices[cursor] = 30;
						else
							codeIndices[cursor] = 5;
				}
				else
					codeIndices[cursor] = 5;
					
				this.repaint();
				this.serviceRepaints();
				
				return;
				
			case Canvas.KEY_NUM4:
				
				if((codeIndices[cursor] >= 8 && codeIndices[cursor] <= 10) || codeIndices[cursor] == 31)
				{
					if(codeIndices[cursor] < 10)
						codeIndices[cursor]++;
					else 
						if(codeIndices[cursor] == 10)
							codeIndices[cursor] = 31;
						else
							codeIndices[cursor] = 8;
				}
				else
					codeIndices[cursor] = 8;
					
				this.repaint();
				this.serviceRepaints();
				
				return;
				
			case Canvas.KEY_NUM5:
				
				if((codeIndices[cursor] >= 11 && codeIndices[cursor] <= 13) || codeIndices[cursor] == 32)
				{
					if(codeIndices[cursor] < 13)
						codeIndices[cursor]++;
					else 
						if(codeIndices[cursor] == 13)
							codeIndices[cursor] = 32;
						else
							codeIndices[cursor] = 11;
				}
				else
					codeIndices[cursor] = 11;
					
				this.repaint();
				this.serviceRepaints();
				
				return;
				
			case Canvas.KEY_NUM6:
				
				if((codeIndices[cursor] >= 14 && codeIndices[cursor] <= 16) || codeIndices[cursor] == 33)
				{
					if(codeIndices[cursor] < 16)
						codeIndices[cursor]++;
					else 
						if(codeIndices[cursor] == 16)
							codeIndices[cursor] = 33;
						else
							codeIndices[cursor] = 14;
				}
				else
					codeIndices[cursor] = 14;
					
				this.repaint();
				this.serviceRepaints();
				
				return;
				
			case Canvas.KEY_NUM7:
				
				// Key 7 covers four letters, P to S (17 to 20), before its digit 7 (34). Key 9
				// likewise covers W to Z.
				if((codeIndices[cursor] >= 17 && codeIndices[cursor] <= 20) || codeIndices[cursor] == 34)
				{
					if(codeIndices[cursor] < 20)
						codeIndices[cursor]++;
					else 
						if(codeIndices[cursor] == 20)
							codeIndices[cursor] = 34;
						else
							codeIndices[cursor] = 17;
				}
				else
					codeIndices[cursor] = 17;
					
				this.repaint();
				this.serviceRepaints();
				
				return;
				
			case Canvas.KEY_NUM8:
				
				if((codeIndices[cursor] >= 21 && codeIndices[cursor] <= 23) || codeIndices[cursor] == 35)
				{
					if(codeIndices[cursor] < 23)
						codeIndices[cursor]++;
					else 
						if(codeIndices[cursor] == 23)
							codeIndices[cursor] = 35;
						else
							codeIndices[cursor] = 21;
				}
				else
					codeIndices[cursor] = 21;
					
				this.repaint();
				this.serviceRepaints();
								
				return;
				
			case Canvas.KEY_NUM9:
				
				if((codeIndices[cursor] >= 24 && codeIndices[cursor] <= 27) || codeIndices[cursor] == 36)
				{
					if(codeIndices[cursor] < 27)
						codeIndices[cursor]++;
					else 
						if(codeIndices[cursor] == 27)
							codeIndices[cursor] = 36;
						else
							codeIndices[cursor] = 24;
				}
				else
					codeIndices[cursor] = 24;
					
				this.repaint();
				this.serviceRepaints();
								
				return;
				
		}
		
		// Game actions are checked only after the number-key switch, so a number key that the
		// device also maps to a game action still enters a character.
		int code = this.getGameAction(keyCode);
		
		switch (code) {
		
			case Canvas.UP:
				
				// UP steps forward through all 38 characters, wrapping from 37 back to 0. DOWN
				// steps back, wrapping from 0 to 37.
				if(codeIndices[cursor] < 37)
					codeIndices[cursor]++;
				else
					codeIndices[cursor] = 0;
				
				this.repaint();
				this.serviceRepaints();
				
				return;
				
			case Canvas.DOWN:
				
				if(codeIndices[cursor] > 0)
					codeIndices[cursor]--;
				else
					codeIndices[cursor] = 37;
				
				this.repaint();
				this.serviceRepaints();
				
				return;
				
			case Canvas.LEFT:
				
				if(cursor > 0)
					cursor--;
				
				this.repaint();
				this.serviceRepaints();
				
				return;
				
			case Canvas.RIGHT:
				
				// The cursor stays within the eight slots, 0 to 7, and does not wrap.
				if(cursor < 7)
					cursor++;
				
				this.repaint();
				this.serviceRepaints();
				
				return;
		}
	 }
	
	private boolean checkSerial()
	{
		// Builds the code from the eight slots and drops '.' and space (indices 0 and 1), so
		// entering 'AB C' yields 'ABC'. The result is passed to setPlayerName, and verifyCode
		// decides whether it is valid.
		serialCode = "";
		
		for(int i = 0; i < 8; i++)
			if(codeIndices[i] > 1)
				serialCode = serialCode + alphabet.charAt(codeIndices[i]);
		
		host.recordStore.setPlayerName(serialCode);
		
		return host.recordStore.verifyCode();
	}
}
