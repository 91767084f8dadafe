/*
 * Lower collision block paired with a ScoringSprite. While the game runs it copies that sprite's x
 * and sizes itself from its gap height, so the two move together and leave an opening for the
 * player. Each update rebuilds an outer box and a shrunken inner rectangle, then crashes the
 * player if the inner one overlaps the player's bounds. reset creates both rectangles, so it must
 * run after the screen size is set and before the first update.
 */
package com.pelvafen.app.ui.game.sprites;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.pelvafen.app.ui.game.GameLocalEventType;
import com.pelvafen.app.ui.game.GameLoopThread;
import com.pelvafen.app.ui.game.Sprite;

public class ItemSprite extends BaseSprite {
	private int spacing = 300;
	private float speedFactor = GameLoopThread.horizontalSpeed;
	private float bottomMargin = 200;

	private PlayerSprite player = null;
	private ScoringSprite target = null;
	private int slot = 0;
	private boolean scored = false;
	private boolean moving = false;
	protected Paint paint3 = new Paint();

	private float inset = 0;
	private RectF hitBox, innerRect;
	private int top, column = 0;

	public ItemSprite(Sprite Sprite, PlayerSprite player, ScoringSprite target2) {
		super(Sprite);
		
		this.player = player;
		this.target = target2;
		
		
	}
	
	
	
	@Override
	public void reset() {
		// Staggers columns off the right edge: with screenWidth 1080, spacing 300 and width 200,
		// column 0 starts at 1080 and column 1 at 1080+300+200=1580. Once started, update replaces
		// it with the target's x.
		posX = screenWidth + (column * spacing) + (column>0 ? width : 0);
		bottomMargin = screenHeight * 0.25f;
		
		inset = width * 0.1f;
		
		moving = false;
		
		// top is the block's height from posY down to the screen bottom, so posY works out to
		// gapHeight + bottomMargin; screen 1000 high, margin 250 and gap 200 give top 550 and posY
		// 450.
		top = (int) (screenHeight - target.getGapHeight() - bottomMargin);
		posY = 0+screenHeight - top;
		
		hitBox = new RectF();
		innerRect = new RectF();
		hitBox.set( posX , posY , posX + width , screenHeight);
		
		updateInnerRect();
		
		paint3.setColor(tint);
		paint3.setStrokeWidth(1);
		paint3.setStyle(Paint.Style.FILL);
	}

	@Override
	public void draw(Canvas canvas) {
		if(frame != null) {
			canvas.drawBitmap(frame.getBitmap(), hitBox.left, hitBox.top, paint);
			
			//debug only
			if(GameLoopThread.debugEnabled) {
				canvas.drawRect(innerRect, paint3);
			}
			
		}
	}


	private void updateInnerRect() {
		
		if(hitBox != null) {
			innerRect.set(hitBox);
			innerRect.left += inset;
			innerRect.right -= inset;
			
			// The top is pushed down by two insets and the bottom is pinned to the screen edge, so
			// only the sides and top are forgiving.
			innerRect.top = posY + inset + inset;
			innerRect.bottom = screenHeight;
		}
		
		
		
	}

	@Override
	public void update(long gameTime) {
		
		if (stopped) return;
		
		if(started) {
			
			speed = speedFactor;
			// follows the horizontal position of the scoring sprite
			posX = target.getX();
			
			top = (int) (screenHeight - target.getGapHeight() - bottomMargin);
			posY = 0+screenHeight - top;
			
			hitBox.set( posX , posY , posX + width , (posY + top));
			
			updateInnerRect();
			
			checkCollision();
		}
	}


	public void checkCollision() {
		
		if ((innerRect == null) || (player == null))
			return;
		
		RectF box = player.getBounds();
		// RectF.intersect shrinks innerRect to the overlap when it returns true; the next update
		// rebuilds it from hitBox.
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
		   
		  // Restart clears both flags, so update stays idle until EVENT_GAME_START arrives.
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

	public void setColumn(int column) {
		this.column = column;
		
	}

}
