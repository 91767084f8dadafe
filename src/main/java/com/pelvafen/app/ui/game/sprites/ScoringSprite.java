/*
 * Upper block of an obstacle column. It scrolls left at the game's horizontal speed, wraps to the
 * right with a new random gap height, signals a score when it first passes the player and crashes
 * the player on contact. ItemSprite reads its x and gap height each update to build the lower
 * block. reset creates the rectangles update writes to, so it must run first, after the screen
 * size is set.
 */
package com.pelvafen.app.ui.game.sprites;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.pelvafen.app.ui.game.GameLocalEventType;
import com.pelvafen.app.ui.game.GameLoopThread;
import com.pelvafen.app.ui.game.Sprite;
import com.pelvafen.app.utils.AppUtils;

public class ScoringSprite extends BaseSprite {
	private int spacing = 300;
	private float speed3 = GameLoopThread.horizontalSpeed;
	private float margin = 200;

	private PlayerSprite player = null;
	private int slot = 0;
	private boolean scored = false;
	private boolean passed = false;
	protected Paint paint5 = new Paint();

	private float inset = 0;
	private RectF hitBox, innerRect;
	private int gapHeight, column = 0;

	public ScoringSprite(Sprite Sprite, PlayerSprite player) {
		super(Sprite);
		
		this.player = player;
	}
	
	
	
	@Override
	public void reset() {
		// Columns are half a screen apart: screenWidth 1080 and width 200 put column 1 at
		// 1080+540+200=1820.
		spacing = screenWidth / 2;
		posX = screenWidth + (column * spacing) + (column>0 ? width : 0);
		margin = screenHeight * 0.35f;
		
		inset = width * 0.1f;
		
		passed = false;
		
		// The gap height is drawn between 10% of the screen height and the bitmap height. posY =
		// gapHeight - height puts the bitmap's bottom edge at y = gapHeight; height 600 and gap
		// 200 give posY -400.
		gapHeight = AppUtils.randomInt( (int)(screenHeight * 0.1f), height);
		posY = 0-height + gapHeight;
		
		hitBox = new RectF();
		innerRect = new RectF();
		hitBox.set( posX , posY , posX + width , (posY + gapHeight));
		
		updateInnerRect();
		
		paint5.setColor(tint);
		paint5.setStrokeWidth(1);
		paint5.setStyle(Paint.Style.FILL);
	}

	@Override
	public void draw(Canvas canvas) {
		if(frame != null) {
			canvas.drawBitmap(frame.getBitmap(), hitBox.left, hitBox.top, paint);
			
			//debug only
			if(GameLoopThread.debugEnabled) {
				canvas.drawRect(innerRect, paint5);
			}
			
		}
	}


	private void updateInnerRect() {
		
		if(hitBox != null) {
			innerRect.set(hitBox);
			innerRect.left += inset;
			innerRect.right -= inset;
			
			// The inner rectangle runs from the screen top down to two insets above gapHeight, so
			// contact anywhere above the opening counts.
			innerRect.top = 0;
			innerRect.bottom = gapHeight - inset - inset;
		}
		
			
		
	}

	@Override
	public void update(long gameTime) {
		
		if (stopped) return;
		
		if(started) {
			speed = speed3;
			posX -= speed;
			if(posX <= -width) {
				posX = screenWidth + width;
				passed = false;
				
				gapHeight = AppUtils.randomInt( (int)(screenHeight * 0.1f), height);
				posY = 0-height+ gapHeight;
			}
			
			hitBox.set( posX , posY , posX + width , (posY + gapHeight));
			
			updateInnerRect();
			
			if(checkPassed()) {
				if(listener != null) 
					listener.onGameEvent(GameLocalEventType.EVENT_GAME_SCORE_CHANGED, null);
				
			}
			
			
			checkCollision();
		}
	}


	public boolean checkPassed() {
		
		if((player == null) || (player.isCrashed())) {
			passed = false;
			return false;
		}
			
		// passed makes the score fire once per trip across the screen. It is cleared on wrap, and
		// a crashed player both blocks scoring and clears it.
		if(posX < player.getBounds().left && !passed) {
			passed = true;
			return true;
		}
			
		
		return false;
	}


	public void checkCollision() {
		if ((innerRect == null) || (player == null))
			return;
		
		RectF box = player.getBounds();
		if (innerRect.intersect(box)) {
			player.crashFromCollision();
		}
		
	}

	@Override
	public void onLocalEvent(GameLocalEventType eventType) {
		switch (eventType) {
		  case EVENT_GAME_PAUSE:
		   paused = true;
		   break;

		  case EVENT_GAME_RESUME:
		   paused = false;
		   break;
		   
		  case EVENT_GAME_RESTART:
		   stopped = false;
		   started = false; 
		   break;

		  case EVENT_GAME_STOP:
		   stopped = true;
		   started = false; 
		   break;
		   
		  case EVENT_GAME_START:
		   started = true;
		   break;

		}
	}

	@Override
	public void start() {
		scored = false;
	}
	
	public void setColumn(int c) {
		this.column = c;
		
	}
	
	public int getGapHeight() {
		return gapHeight;
		
	}
}
