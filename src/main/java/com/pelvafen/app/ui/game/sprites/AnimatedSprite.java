package com.pelvafen.app.ui.game.sprites;

import android.graphics.Canvas;

import com.pelvafen.app.ui.game.Sprite;

import java.util.List;

/**
 * Sprite that cycles through a list of image frames.
 */

public abstract class AnimatedSprite extends BaseSprite {
	
	protected List<Sprite> frames; // the list that holds the images
	protected int frameCount = 0; // the number of frames in the animation
	protected int frameIndex = 0; // the current frame
	protected long frameDuration = 100; // how long each frame should be displayed

	protected long lastFrameTime = System.currentTimeMillis();

		
	public AnimatedSprite(List<Sprite> frames) {
		super(null);
		setFrames(frames);
	}

	/**
	 * Releases every frame's bitmap, not only the current one.
	 */
	@Override
	public void tick() {
		//recycle resources of every frame
		if(frames != null && frames.size()>0) {
			for(Sprite s : frames) {
				s.recycleBitmap();
			}
		}
		
	}
	
	@Override
	public void draw(Canvas canvas) {
		
		// The index advances at most once per draw whatever the elapsed time, and the image is
		// drawn at the origin.
		if((System.currentTimeMillis() - lastFrameTime) > frameDuration) {
			frameIndex++;
			
			// The index wraps to zero at frameCount, so frame lists must not be empty.
			if(frameIndex >= frameCount) frameIndex = 0;
			
			lastFrameTime = System.currentTimeMillis();
		}
		
		//there is no scaling
		canvas.drawBitmap(frames.get(frameIndex).getBitmap(), 0, 0, paint);
	}
	
	public void setFrames(List<Sprite> frames) {
		this.frames = frames;
		// A null list counts as zero frames and leaves the current frame unchanged.
		frameCount = frames == null ? 0 : frames.size();
		if(frameCount > 0) {
			setFrame(frames.get(0));
		}
	}
	
}
