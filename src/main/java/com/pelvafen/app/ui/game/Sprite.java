/*
 * Wraps one decoded drawable bitmap and resizes it by replacing the bitmap with a scaled copy and
 * recycling the original. scaleToWidth and scaleToHeight derive the other side from the aspect
 * ratio and both go through resize.
 */
package com.pelvafen.app.ui.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Sprite {
	protected boolean visible = true;

	protected int resourceId;
	protected Bitmap bitmap;


	public Sprite(Context context, int resourceId) {
		this.resourceId = resourceId;
		this.visible = true;
		this.bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
	}

	
	public void scaleToWidth(int width) {
		
		int bitmapWidth = bitmap.getWidth();
		if( width == bitmapWidth )
			return;
		
		// Keeps the aspect ratio. A 200x100 bitmap has a ratio of 2, so scaling it to width 400
		// makes it 400x200.
		float aratio = (float)bitmapWidth / bitmap.getHeight(); 
		
		resize(width, (int)(width / aratio) );
	}

	public void scaleToHeight(int height) {
		
		int bitmapHeight = bitmap.getHeight();
		if( height == bitmapHeight )
			return;
		
		float aratio = (float)bitmap.getWidth() / bitmapHeight; 
		
		resize( (int) ( height * aratio ), height );
	}

	public void resize(int width, int height) {
		
		// only resize when both dimensions differ from the current bitmap
		if( width == bitmap.getWidth() || height == bitmap.getHeight() )
			return;
		
		// A zero or negative size keeps that side, so resize(1080, 0) on a 300x100 bitmap gives
		// 1080x100. Because of the check above, resize(500, 100) on a 400x100 bitmap changes
		// nothing.
		height = height <= 0 ? bitmap.getHeight() : height; 
		width = width <= 0 ? bitmap.getWidth() : width;
		
		Bitmap resized = Bitmap.createScaledBitmap(bitmap, width, height, true);

		// The old bitmap is recycled, so a Bitmap obtained earlier from getBitmap can no longer be
		// drawn.
		bitmap.recycle();
		bitmap = resized;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Once bitmap is null or recycled, later calls return without doing anything.
	 */
	public void recycleBitmap() {
		if( bitmap == null || bitmap.isRecycled() ) return;
		bitmap.recycle();
		bitmap = null;
	}

}
