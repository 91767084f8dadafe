package com.pelvafen.app.wahoos;

import android.view.Gravity;
import android.widget.Toast;

/**
 * 
 * <p>Shows a message as a centered toast on the login screen.</p>
 *
 * @see java.lang.Runnable
 * 
 */
public class ToastRunnable implements Runnable {
	final LoginScreen screen;

	int duration;
	String message;

	public ToastRunnable(LoginScreen screen, String message, int duration) {
		this.screen = screen;
		this.message = message;
		this.duration = duration;
	}

	/**
	 * Shows the message centred on screen with no offset, using the duration passed in.
	 */
	public void run() {
		Toast toast = Toast.makeText(screen, message, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);

		toast.show();
	}
}
