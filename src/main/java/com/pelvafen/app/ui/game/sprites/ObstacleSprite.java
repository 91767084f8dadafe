/*
 * Decorative drifter with no collision test. It moves left by a whole-pixel step on every update,
 * ignoring the time argument and all game events. reset parks it two screen widths to the right at
 * 15% of the screen height.
 */
package com.pelvafen.app.ui.game.sprites;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.pelvafen.app.ui.game.GameLocalEventType;
import com.pelvafen.app.ui.game.Sprite;
import com.pelvafen.app.utils.AppUtils;

/*
 * Drifts from right to left. Once it has left the screen it respawns
 * further right at a random height and with a random speed.
 */
public class ObstacleSprite extends BaseSprite {

	private static int textSize = 40;
	private Paint paint2 = new Paint();
	private int speed2 = 2;
	private int counter = 0;
	
	public ObstacleSprite(Sprite Sprite) {
		super(Sprite);
		initPaint();
	}
	
	private void initPaint() {
		paint2 = new Paint();
		paint2.setColor(Color.BLUE);
		paint2.setTextAlign(Paint.Align.LEFT);
		paint2.setTextSize(textSize);
		paint2.setStrokeWidth(1);
		paint2.setStyle(Paint.Style.FILL);
	}



	@Override
	public void reset() {
		posX = screenWidth * 2;
		posY = screenHeight * 0.15f;
		
	}

	@Override
	public void draw(Canvas canvas) {
		
		if(frame != null && frame.getBitmap() != null)
			canvas.drawBitmap( frame.getBitmap(), posX, posY, paint);
		
		
	}

	@Override
	public void update(long delta) {

		
		posX -= speed2;
		

		// The test passes only once the sprite is fully past the left edge. With screenWidth 1080
		// and randomInt returning 2, it reappears at x 2160 with a new step from randomInt(2, 5).
		if(posX < -width) {
			posX = screenWidth * (AppUtils.randomInt(1,3));
			posY = screenHeight * AppUtils.randomFloat(0.1f, 0.35f);
			speed2 = AppUtils.randomInt(2, 5);
		}
		
	}

	@Override
	public void onLocalEvent(GameLocalEventType eventType) {
		
	}
}
