package com.pelvafen.app.ui.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Simple sprite for single frame bitmap.
 */
public class BitmapSprite extends Sprite {

	/**
	 * Keeps the resource id and marks the sprite visible before the bitmap is decoded from that
	 * same id.
	 */
	public BitmapSprite(Context context, int id) {
		super(context, id);
		
		resourceId = id;
		visible = true;
		
		// the options are prepared but not passed to the decoder
		BitmapFactory.Options options = new BitmapFactory.Options (); 
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		bitmap = BitmapFactory.decodeResource(context.getResources(), id);

	}
}
