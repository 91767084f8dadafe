/*
 * Player driven by taps and per-update physics. start gives an upward impulse and turns on
 * gravity, update moves it and clamps it between the top edge and a floor line, and a crash
 * reports EVENT_GAME_STOP to the listener. Frames are used by index: 0 resting, 1 flapping, 2
 * crashed. Only the current one is drawn, so the parent's timed cycling is not used. The hit box
 * is rebuilt in draw, so other sprites' collision tests see it as of the last draw.
 */
package com.pelvafen.app.ui.game.sprites;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.pelvafen.app.ui.game.GameLocalEventType;
import com.pelvafen.app.ui.game.GameLoopThread;
import com.pelvafen.app.ui.game.Sprite;
import com.pelvafen.app.ui.game.session.GameSession;

import java.util.List;

public class PlayerSprite extends AnimatedSprite {
		
	protected Paint paint4 = new Paint();
	
	private float halfHeight, halfWidth;

	private int hitWidth = 0; 
	private int hitHeight = 0;
	
	private float acceleration = 0;
	private float verticalSpeed = 0;
	
	private boolean startSent = false;
	private boolean crashed = false;

	public PlayerSprite(List<Sprite> frames) {
		super(frames);
	}


	@Override
	public void reset() {

		stopped = false;
		crashed = false;
		startSent = false;
		
		verticalSpeed = 0;
		acceleration = 0;
		
		setFrame(frames.get(0));
		frameIndex = 0;
		
		// Integer halving: a width of 101 gives halfWidth 50, which is also the starting x.
		halfWidth = width/2;
		halfHeight = height/2;
		posX = halfWidth;
		posY = (screenHeight/2) - halfHeight;
		
		paint4.setColor(tint);
		paint4.setStrokeWidth(1);
		paint4.setStyle(Paint.Style.FILL);
		

		hitWidth = (int)(width * 0.6f);
		hitHeight = (int)(height * 0.7f);
		
	}

	@Override
	public void draw(Canvas canvas) {
		
		if(frames != null) {
			float left = posX;
			float top = posY;
			
			float right = posX + width;
			float bottom = posY + height;
			// The hit box covers the right 60% of the width and the top 70% of the height; a
			// 100x80 frame gives a box 60 wide and 56 tall against the right edge.
			float hitLeft = left + width  - hitWidth;
			float hitTop = top;
			float hitRight = right;
			float hitBottom = top + hitHeight;
			
			tmpRect.set(hitLeft, hitTop, hitRight, hitBottom);
			canvas.drawBitmap( frame.getBitmap(), left, top, paint);
			
			if(GameLoopThread.debugEnabled) {
				canvas.drawRect(tmpRect, paint4);
			}
		}
	}
	
	@Override
	public RectF getBounds() {
		return tmpRect;
	}
	
	@Override
	public void update(long gameTime) {

		speed = verticalSpeed;
		// Positive speed moves up because screen y grows downward, so the crash speed of -100
		// drops the player 100 pixels per update until the floor clamp stops it.
		posY -= speed;

		verticalSpeed += acceleration;

		if(posY < 0) {
			posY = 0;
			verticalSpeed = 0;
		}
		
		// The floor sits one and a half heights above the bottom: screenHeight 1000 and height 100
		// give 850.
		if(posY > (screenHeight - height) - halfHeight) {
			posY = (screenHeight - height) - halfHeight;
			crash();
		}
		
		// reset frame
		if(!crashed && verticalSpeed < 0 && frameIndex==1) {
			setFrame(frames.get(0));
			frameIndex = 0;
		}
	}

	@Override
	public void start() {
		
		// EVENT_GAME_START goes out only on the first tap after reset or restart; later taps just
		// jump again.
		if(!stopped) {
			if(!startSent) {
				startSent = true;
				if(listener != null) 
					listener.onGameEvent(GameLocalEventType.EVENT_GAME_START, null);
			}
			
			
			verticalSpeed = GameLoopThread.jumpImpulse;
			acceleration = GameLoopThread.gravity;
			
			if(frameIndex == 0) {
				setFrame(frames.get(1));
				frameIndex = 1;
			}
			
			GameSession.onFlap();
			
			crashed = false;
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
		  case EVENT_GAME_STOP:
		   stopped = true;
		   break;
		  case EVENT_GAME_RESTART:
		   stopped = false;
		   startSent  = false;
		   break;
		  
		}
	}
	
	public void crash() {
		
		// The crashed flag makes each crash report to GameSession and the listener only once,
		// whichever of the two crash methods fires first.
		if(!crashed) {
			verticalSpeed = -100;
			crashed = true;
			
			GameSession.onCrash();
			setFrame(frames.get(2));
			if(listener != null) 
				listener.onGameEvent(GameLocalEventType.EVENT_GAME_STOP, null);
		}
		
	}


	public void crashFromCollision() {
		if(!crashed) {
			verticalSpeed = -100;
			crashed = true;
			
			GameSession.onCollision();
			setFrame(frames.get(2));
			if(listener != null) 
				listener.onGameEvent(GameLocalEventType.EVENT_GAME_STOP, null);
		}
		
	}


	public boolean isCrashed() {
		return crashed;
	}

}
