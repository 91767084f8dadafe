/*
 * Draws one bitmap at a fixed spot and never moves it, because update and onLocalEvent do nothing.
 * reset puts it flush with the bottom edge, so screenHeight must be set before reset runs.
 */
package com.pelvafen.app.ui.game.sprites;

import android.graphics.Canvas;

import com.pelvafen.app.ui.game.GameLocalEventType;
import com.pelvafen.app.ui.game.Sprite;

// static ground image drawn along the bottom of the screen
public class GroundSprite extends BaseSprite {
	
	public GroundSprite(Sprite frame) {
		super(frame);
	}

	@Override
	public void reset() {
		posX = 0;
		posY = screenHeight - height;
	}

	@Override
	public void update(long gameTime) {
		
	}

	@Override
	public void draw(Canvas canvas) {
		if(frame != null && frame.getBitmap() != null)
			canvas.drawBitmap( frame.getBitmap(), posX, posY, paint);
	}

	@Override
	public void onLocalEvent(GameLocalEventType eventType) {
	}

}
