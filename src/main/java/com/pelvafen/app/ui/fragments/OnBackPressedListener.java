package com.pelvafen.app.ui.fragments;

/** Callback invoked when the user taps the back button. */
public interface OnBackPressedListener {
	/**
	 * Called on a back press. The implementer decides how to handle it.
	 */
	void onBackPressed();
}
