/*
 * Shows a toast with the stored message and duration, centred on the screen with zero offsets,
 * each time run is called, using SignUpScreen as context.
 */
package com.pelvafen.app.wahoos;

import android.view.Gravity;
import android.widget.Toast;

public class SignUpToastRunnable implements Runnable {

	final SignUpScreen screen;
	String message;
	int duration;

	public SignUpToastRunnable(SignUpScreen signUpScreen, String message, int duration) {
		this.screen = signUpScreen;
		this.message = message;
		this.duration = duration;
	}

	@Override
	public void run() {
		Toast toast = Toast.makeText(screen, message, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
