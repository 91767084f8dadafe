/*
 * Shows a toast with the stored message and duration, centred on the screen with zero offsets,
 * each time run is called, using SplashScreen as context.
 */
package com.pelvafen.app.wahoos;

import android.view.Gravity;
import android.widget.Toast;

public class SplashToastRunnable implements Runnable {

	final SplashScreen screen;
	String message;
	int duration;

	public SplashToastRunnable(SplashScreen splashScreen, String message, int duration) {
		this.screen = splashScreen;
		this.message = message;
		this.duration = duration;
	}

	@Override
	public void run () {
		Toast toast = Toast.makeText(screen, message, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
