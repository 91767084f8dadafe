/*
 * Endless horizontal strip made of two copies of one bitmap drawn side by side. Both move left by
 * GameLoopThread.columnGap pixels on every update, whatever the game events. reset only aligns the
 * strip to the bottom edge.
 */
package com.pelvafen.app.ui.game.sprites;

import android.graphics.Canvas;

import com.pelvafen.app.ui.game.GameLocalEventType;
import com.pelvafen.app.ui.game.GameLoopThread;
import com.pelvafen.app.ui.game.Sprite;

public class ScrollingBackgroundSprite extends BaseSprite {
	private float scrollSpeed = GameLoopThread.columnGap;
	
	private float secondX = 0;
	
	public ScrollingBackgroundSprite(Sprite Sprite) {
		super(Sprite);
		
		
		posX = 0;
		secondX = width;
	}


	@Override
	public void reset() {
		posY = screenHeight - height;
	}


	@Override
	public void draw(Canvas canvas) {
		
		if(frame == null || frame.getBitmap() == null)
			return;
		
		canvas.drawBitmap( frame.getBitmap(), posX, posY, paint);
		canvas.drawBitmap( frame.getBitmap(), secondX, posY, paint);
		
		if(GameLoopThread.debugEnabled) {
			canvas.drawRect(secondX, posY, secondX + width, posY + height, debugPaint);
		}
		
	}

	@Override
	public void update(long gameTime) {
		
		float scrollLeftSpeed = scrollSpeed;
		// With width 1000 and a step of 5, posX reaches -1000 after 200 updates and jumps to 1000.
		// By then secondX has reached 0, so the copies swap places edge to edge.
		posX -= scrollLeftSpeed;
		secondX -= scrollLeftSpeed;
		
		// two copies of the image take turns so the strip scrolls without a gap
		if(posX <= -width)
			posX = width ;
		
		if(secondX <= -width)
			secondX = width ;
	}


	@Override
	public void onLocalEvent(GameLocalEventType eventType) {
		
	}

}
