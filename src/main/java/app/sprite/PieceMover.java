/*
 * Drives one player-controlled sprite on a grid of 20-by-18-pixel cells whose origin is at pixel
 * (10,23). Each tick() first advances a fired probe (or its end animation), then either steps the
 * sprite from input or, once setTarget has cleared ready, runs a scripted sequence in updateState,
 * and finally counts down a timed active mode that spawnPiece starts. Position is kept in pixels
 * (posX, posY), and column, row and the in-cell offsets are derived from it. Board's grid,
 * tileMap, items and game objects receive the drawing, pushing and scoring calls.
 */
package app.sprite;

import com.nokia.mid.ui.DirectGraphics;

import app.game.Board;

import javax.microedition.lcdui.Graphics;

public class PieceMover {
	Board board;
	private int column=0;
	private int row=0;
	private int offsetX=0;
	private int offsetY=0;
	private int direction=0;
	private int lastDirection=0;
	private int delayTimer=0;
	private int collisionFlag=0;
	private int probeX=0;
	private int probeY=0;
	private int probeDirection=0;
	private int phase=0;
	private int state=0;
	private int targetColumn=0;
	private int step=0;
	private int waitTicks=0;
	private int lockCountdown=0;
	private int fallCountdown=0;
	private int blinkCountdown=0;
	public int posX=0;
	public int posY=0;
	public int pendingMoves=0;
	public int finished=0;
	public boolean idle=true;
	public boolean active=false;
	public boolean pendingSound=false;
	public boolean canSlide=false;
	public boolean ready=false;
	private boolean running=false;
	private int drawMode=0;
	private int animFrame=0;
	/**
	 * Seven vertical lifts subtracted from posY by state 5, indexed by step 0 to 6.
	 */
	private int[] shakeOffsets=new int[]{3,5,6,6,5,3,0};
	/**
	 * Start cell {column,row} per level, indexed by level-1, so the level must be 1 to 30.
	 */
	private int[][] pieceTable=new int[][]{{4,9},{4,9},{4,9},{4,9},{4,9},{4,9},{4,9},{4,9},{4,9},{4,9},{7,9},{0,9},{0,9},{4,9},{0,4},{4,9},{1,0},{1,8},{7,9},{4,6},{3,5},{2,0},{4,8},{4,8},{4,7},{4,9},{5,9},{7,9},{7,9},{5,8}};
	private int[] pixelBuffer=new int[11];

	public PieceMover(Board board) {
		this.board=board;
	}

	/**
	 * Puts the sprite on the level's start cell, for example level 1 gives column 4, row 9, so
	 * posX=4*20+10=90 and posY=9*18+23=185.
	 */
	public void reset() {
		direction=4;
		row=pieceTable[board.getLevel()-1][1];
		column=pieceTable[board.getLevel()-1][0];
		lastDirection=0;
		offsetX=0;
		offsetY=0;
		pendingMoves=0;
		ready=true;
		state=1;
		running=true;
		posX=column*20+10;
		posY=row*18+23;
		idle=true;
		blinkCountdown=0;
		active=false;
		pendingSound=false;
		board.input.fireLatched=false;
		phase=0;
		delayTimer=0;
		board.grid.startCellAnim(0,posX,posY,1);
	}

	public boolean getActive() {
		return active;
	}

	public int getAnimFrame() {
		return animFrame;
	}

	public int getFallCountdown() {
		return fallCountdown;
	}

	/**
	 * Order each tick: probe, then movement or scripted state while running, then the active-mode
	 * countdown, then the blink countdown.
	 */
	public void tick() {
		if(phase!=0)
			advancePhase();
		else
			updateProbe();
		if(running) {
			if(ready) {
				// Each horizontal push queued by advancePiece costs one tick spent redrawing in
				// place instead of moving.
				if(pendingMoves!=0) {
					board.grid.placeOnRow(direction,posX,posY,idle&&delayTimer==0,true);
					board.refreshSprites();
					--pendingMoves;
				} else {
					advancePiece();
				}
			} else {
				updateState();
			}
		}
		if(active&&ready){
			if(fallCountdown!=0){
				fallCountdown-=1;
				// blink during the last ticks or while the lock countdown runs
				if(lockCountdown!=0||fallCountdown<60){
					lockCountdown-=1;
					// 300/70 is integer 4, so animFrame flips every 4 ticks, for example
					// fallCountdown 59 gives 59/4=14, even, so frame 1.
					if ((fallCountdown/(300/70) & 1) != 0){
						animFrame=0;
					}else {
						animFrame=1;
					}
					// Twenty ticks after spawnPiece, lockCountdown reaches zero and raises the
					// alert again.
					if(lockCountdown==0){
							board.setAlert(1);
							animFrame=1;
					}
				}
			}else{
				deactivate();
			}
		}
		// Active mode ends at once when setTarget hands control to updateState.
		if (active && !ready){
			deactivate();
		}
		if(blinkCountdown>0){
			--blinkCountdown;
		}
	}

	private void deactivate(){
		active=false;
		board.setAlert(0);
		animFrame=0;
	}

	/**
	 * A turn onto the vertical axis is accepted only when offsetX is 0, and a turn onto the
	 * horizontal axis only when offsetY is 0, so the sprite stays on cell lines.
	 */
	private void advancePiece() {
		boolean ok=false;
		int cellType=board.input.getDirection();
		int dir=cellType!=0&&cellType!=2&&cellType!=4&&cellType!=6?-1:cellType;
		if(offsetX==0&&(dir==2||dir==6)) {
			direction=dir;
			lastDirection=dir;
		}
		if(offsetY==0&&(dir==4||dir==0)) {
			direction=dir;
			lastDirection=dir;
		}
		// Input -1 stops the sprite, and any other input keeps it moving along lastDirection.
		if(cellType==-1) {
			direction=-1;
		} else {
			direction=lastDirection;
		}
		// Stops at the pixel limits: right 150, left 12, bottom 184, top 23.
		if(posX>=150&&direction==0||posX<=12&&direction==4||posY>=184&&direction==6||posY<=23&&direction==2) {
			direction=-1;
		}
		int savedX=posX;
		int savedY=posY;
		if(direction!=-1)
			board.recordMove(savedX,savedY,direction,0);
		// Steps are 4 pixels horizontally and 3 vertically, so 5 steps cross a 20-pixel cell and 6
		// steps cross an 18-pixel cell, bringing the offset back to 0.
		switch(direction) {
			case 0:
				board.grid.startUnit(0,102,posX+16,posY-1);
				posX+=4;
				break;
			case 2:
				board.grid.startUnit(0,103,posX-4,posY-6);
				posY-=3;
				break;
			case 4:
				board.grid.startUnit(0,104,posX-8,posY-1);
				posX-=4;
				break;
			case 6:
				board.grid.startUnit(0,105,posX-4,posY+15);
				posY+=3;
				break;
			default:
				break;
		}
		// Passes cell and in-cell offset, for example posX=94 and posY=185 give column 4, offset
		// 4, row 9, offset 0.
		if(board.enterCell(0,(posX-10)/20,(posY-23)/18,(posX-10)%20,(posY-23)%18,direction)) {
			board.game.scoreEmerald();
			blinkCountdown=9;
		}
		int hit=board.grid.placeOnRow(lastDirection,posX,posY,idle&&delayTimer==0,true);
		board.refreshSprites();
		// Against a tileMap mask, a horizontal move pushes and queues one pendingMoves tick, and a
		// vertical move halts it; if that fails, the position is restored and the sprite turns
		// back.
		if((board.tileMap.activeMask()&hit)!=0) {
			if(direction==0||direction==4) {
				ok=board.tileMap.moveAll(direction,hit);
				++pendingMoves;
			} else {
				ok=board.tileMap.haltMask(hit);
			}
			if(!ok) {
				posX=savedX;
				posY=savedY;
				board.grid.placeOnRow(direction,posX,posY,idle&&delayTimer==0,false);
				board.refreshSprites();
				lastDirection=board.reverseDirection(direction);
			}
		}
		// Bits 8 to 13 of the hit mask are item bits, scored once per applied item only while
		// active.
		if((hit&16128)!=0&&active) {
			int count=board.items.applyMask(hit);
			while(count!=0) {
				board.game.scoreEaten();
				--count;
			}
		}
		// Bit 14 scores a bonus and starts active mode.
		if((hit&16384)!=0) {
			board.game.scoreBonus();
			spawnPiece();
		}
		column=(posX-10)/20;
		offsetX=(posX-10)%20;
		row=(posY-23)/18;
		offsetY=(posY-23)%18;
	}

	/**
	 * Draw modes 1 to 4 shift the block 4 pixels horizontally or 3 vertically, and mode 0 draws
	 * nothing.
	 */
	public void draw(DirectGraphics directGraphics) {
		switch(drawMode) {
			case 0:
			default:
				break;
			case 1:
				board.grid.drawBlockB(directGraphics,posX-4,posY);
				return;
			case 2:
				board.grid.drawBlockA(directGraphics,posX+4,posY);
				return;
			case 3:
				board.grid.drawBlockD(directGraphics,posX,posY+3);
				return;
			case 4:
				board.grid.drawBlockC(directGraphics,posX,posY-3);
				return;
		}
	}

	public void hide() {
		board.grid.clearCell(0);
		running=false;
	}

	/**
	 * While moving vertically the sprite can overlap its row and the row below it, so both count.
	 */
	public boolean coversCell(int col,int rowIndex) {
		return (direction==2||direction==6)&&(posX-10)/20==col&&((posY-23)/18==rowIndex||(posY-23)/18+1==rowIndex);
	}

	/**
	 * Ignored while state is 2, 3 or 4, so a running frame sequence or final wait is not
	 * interrupted.
	 */
	public void setTarget(int target,int column) {
		if(state<2||state>4) {
			ready=false;
			state=target;
			targetColumn=column;
		}
	}

	private void updateState() {
		int attr;
		switch(state) {
			case 1:
				// posY only ever increases here, following the tileMap height plus 6 for
				// targetColumn.
				if(board.tileMap.getY(targetColumn)+6>posY)
					posY=board.tileMap.getY(targetColumn)+6;
				board.grid.placeOnRow(15,posX,posY,false,true);
				board.refreshSprites();
				// A return of -1 from getDirection ends the climb and starts the frame sequence.
				if(board.tileMap.getDirection(targetColumn)+1==0) {
					waitTicks=5;
					state=2;
					step=0;
					posY-=6;
				}
				break;
			case 2:
				if(waitTicks!=0) {
					--waitTicks;
				} else {
					// Steps 0 to 4 draw frames 14 down to 10, two ticks apart; then state 4 waits
					// 60 ticks before setting levelFinished.
					attr=board.grid.placeOnRow(14-step,posX,posY,false,true);
					board.refreshSprites();
					// Item bits are applied only on the first frame.
					if(step==0&&(attr&16128)!=0)
						board.items.applyMask(attr);
					if(step<4) {
						++step;
						waitTicks=2;
					} else {
						state=4;
						waitTicks=60;
					}
				}
				break;
			case 3:
				state=5;
				step=0;
				waitTicks=0;
				break;
			case 4:
				if(waitTicks!=0) {
					--waitTicks;
				} else {
					Board.levelFinished=true;
				}
				break;
			case 5:
				if(step>=0&&step<=6) {
					board.grid.placeOnRow(15,posX,posY-shakeOffsets[step],false,true);
					board.refreshSprites();
					++step;
					if(step==7) {
						waitTicks=5;
						step=0;
						state=2;
					}
				}
				break;
		}
	}

	/**
	 * After the probe stops, frames 1 to 3 play at its last position on successive ticks, and then
	 * it is cleared.
	 */
	private void advancePhase() {
		switch(phase) {
			case 1:
			case 2:
			case 3:
				board.grid.placeSpecial(probeX,probeY,phase);
				board.refreshSprites();
				++phase;
				break;
			default:
				cancelProbe();
				phase=0;
		}
	}

	public void clearPendingSound() {
		if(pendingSound) {
			pendingSound=false;
			board.grid.clearCell(14);
		}
	}

	public void cancelProbe() {
		if(!idle) {
			phase=0;
			idle=true;
			board.grid.clearCell(15);
		}
	}

	/**
	 * While idle, a shot needs ready and an expired 70-tick delayTimer; the probe starts beside
	 * the sprite on its facing side and moves 8 pixels per tick.
	 */
	private void updateProbe() {
		if(idle) {
			if(delayTimer!=0) {
				--delayTimer;
			} else if(board.input.isFirePressed()&&ready) {
				delayTimer=70;
				switch(lastDirection) {
					case 0:
						probeX=posX+8;
						probeY=posY+4;
						break;
					case 2:
						probeX=posX+4;
						probeY=posY;
						break;
					case 4:
						probeX=posX;
						probeY=posY+4;
						break;
					case 6:
						probeX=posX+4;
						probeY=posY+8;
						break;
				}
				probeDirection=lastDirection;
				board.grid.resetCell(15);
				board.grid.startCellAnim(15,probeX,probeY,82);
				switch(lastDirection) {
					case 0:
						probeX+=8;
						break;
					case 2:
						probeY-=8;
						break;
					case 4:
						probeX-=8;
						break;
					case 6:
						probeY+=8;
						break;
				}
				idle=false;
			}
		} else {
			int attr=board.grid.placeSpecial(probeX,probeY,0);
			board.refreshSprites();
			// Bits 8 to 13 each name one item index 0 to 5, and each one hit is moved and scored.
			if((attr&16128)!=0) {
				int i=0;
				for(int mask=256;i<6;mask<<=1) {
					if((attr&mask)!=0) {
						board.items.applyMove(i);
						board.game.scoreShot();
						phase=1;
					}
					++i;
				}
			}
			// Bits 1 to 7 or bit 14 stop the probe.
			if((attr&16638)!=0) {
				phase=1;
			}
			switch(probeDirection) {
				case 0:
					if(probeX>=150) {
						phase=1;
						break;
					}
					// collisionFlag comes from sampleCollision on an earlier frame; drawn pixels
					// with no sprite attribute pull the probe back one step and stop it.
					if(collisionFlag!=0&&attr==0) {
						canSlide=false;
						phase=1;
						probeX-=8;
						board.grid.placeSpecial(probeX,probeY,0);
					}
					break;
				case 2:
					if(probeY<=23) {
						phase=1;
						break;
					}
					if(collisionFlag!=0&&attr==0) {
						phase=1;
						probeY+=7;
						board.grid.placeSpecial(probeX,probeY,0);
					}
					break;
				case 4:
					if(probeX<=10) {
						phase=1;
						break;
					}
					if(collisionFlag!=0&&attr==0) {
						phase=1;
						probeX+=8;
						board.grid.placeSpecial(probeX,probeY,0);
					}
					break;
				case 6:
					if(probeY>=191) {
						phase=1;
						break;
					}
					if(collisionFlag!=0&&attr==0) {
						phase=1;
						probeY-=7;
						board.grid.placeSpecial(probeX,probeY,0);
					}
			}
			if(phase==0) {
				switch(probeDirection) {
					case 0:
						probeX+=8;
						break;
					case 2:
						probeY-=8;
						break;
					case 4:
						probeX-=8;
						break;
					case 6:
						probeY+=8;
						break;
				}
			}
		}
	}

	/**
	 * Reads 8 pixels across the probe, a row at probeY+4 or a column at probeX+4; any pixel with a
	 * bit under 0xF0F0F0 set sets the flag, so alpha and faint colours are ignored.
	 */
	public void sampleCollision(DirectGraphics directGraphics,Graphics graphics) {
		collisionFlag=0;
		if(probeDirection==0||probeDirection==4) {
			directGraphics.getPixels(pixelBuffer,0,8,probeX,probeY+4,8,1,DirectGraphics.TYPE_INT_8888_ARGB);
			for(int i=0;i<8;++i)
				if((pixelBuffer[i]&15790320)!=0)
					collisionFlag=1;
		}
		if(probeDirection==2||probeDirection==6) {
			directGraphics.getPixels(pixelBuffer,0,1,probeX+4,probeY,1,8,DirectGraphics.TYPE_INT_8888_ARGB);
			for(int i=0;i<8;++i)
				if((pixelBuffer[i]&15790320)!=0)
					collisionFlag=1;
		}
	}

	private void spawnPiece(){
		active=true;
		clearPendingSound();
		board.setAlert(1);
		animFrame=1;
		// Lasts 220-speed*6 ticks, for example speed 5 gives 190.
		fallCountdown=220-Board.getSpeed()*6;
		lockCountdown=20;
		finished=1;
	}
}
