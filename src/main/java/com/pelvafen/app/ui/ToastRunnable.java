/*
 * Builds and shows a centred toast from the app's custom toast layout, with the given text and
 * duration. ClubScreen posts instances to its Handler, so inflation and display run on that
 * Handler's thread.
 */
package com.pelvafen.app.ui;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvafen.app.wahoos.R;

class ToastRunnable implements Runnable {
	final ClubScreen screen;
	
	private String message;
	private int duration;
	
	public ToastRunnable(ClubScreen screen, String message, int duration) {
		this.screen = screen;
		this.message = message;
		this.duration = duration;
	}
	
	@Override
	public void run() {
		LayoutInflater inflater = screen.getLayoutInflater();
		// The layout is inflated with no parent because the toast takes ownership of the view
		// through setView.
		View layout = inflater.inflate(R.layout.toast_layout, null);

		TextView text = (TextView) layout.findViewById(R.id.toast_message);
		text.setText(message);

		Toast toast = new Toast(screen.getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();
	}
}
