package com.pelvafen.app.ui.game.sprites;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.pelvafen.app.ui.game.GameEventHandler;
import com.pelvafen.app.ui.game.LocalEventListener;
import com.pelvafen.app.ui.game.Sprite;

/**
 * Base for the simple graphical items of the game. Each one keeps its own
 * position and state and draws itself on a passed canvas.
 */

public abstract class BaseSprite implements LocalEventListener {
		
	protected Paint paint = new Paint();
	protected Paint debugPaint = new Paint();
	protected Sprite frame; // holds the relevant image frame
	
	
	protected Paint textPaint = new Paint();
	
	protected float velocity;
	protected float speed;
	
	protected float posX;
	protected float posY;
	
	protected int width, height;
	
	/**
	 * Tint has alpha 0x64 so debug rectangles stay translucent.
	 */
	protected int tint = 0x6400ff00;
	
	protected boolean paused = false;
	protected boolean stopped = false; // if true then game is ended.
	protected boolean started = false;
	
	protected int screenWidth, screenHeight;

	/**
	 * receives the game events raised by this sprite
	 */
	protected GameEventHandler listener = null;

	protected RectF bounds = new RectF();
	protected RectF tmpRect = new RectF();
	
	
	public BaseSprite(Sprite frame) {

		setFrame(frame);

		debugPaint.setColor(Color.RED);
		debugPaint.setStrokeWidth(1);
		debugPaint.setStyle(Paint.Style.STROKE);
		
		debugPaint.setTextSize(20);
		debugPaint.setTextAlign(Paint.Align.LEFT);
	    

	}
	
	public void tick() {
		//recycle previous frame resources
		if(frame != null)
			frame.recycleBitmap();
	}
	
	
	public abstract void draw(Canvas canvas);

	public abstract void update(long gameTime);

	public RectF getBounds() {
		// Reuses a single rectangle, so callers that keep the result see it change on the next
		// call.
		bounds.set(posX, posY, posX + width, posY + height);
		return bounds;
	}
	
	public float getX() { 
		return posX;
	}
	
	public float getY() { 
		return posY;
	}
	
	public int getWidth2() { 
		return width;
	}
	
	public int getHeight2() { 
		return height;
	}
	
	
	public void setScreenWidth(int scr) {
		screenWidth = scr;
	}
	
	public void setScreenHeight(int scr) {
		screenHeight = scr;
	}
	
	
	public void setListener(GameEventHandler listener) {
		this.listener = listener;
	}
	
	public boolean isPaused() {
		return this.paused;
	}

	public Paint getDebugPaint() {
		return debugPaint;
	}
	
	/**
	 * This method needs to initialize sprite to starting position.
	 */
	public void reset() {
		posX = 0;
		velocity = 0;
		speed = 0;
	}
	
	
	public void start() {
		
	}
	
	/**
	 * Size is updated only when the new frame has a bitmap; otherwise the previous size stays.
	 */
	public void setFrame(Sprite frame) {
		this.frame = frame;
		
		if(frame != null && frame.getBitmap() != null) {
			width = frame.getBitmap().getWidth();
			height = frame.getBitmap().getHeight();
		}
		
	}

}
