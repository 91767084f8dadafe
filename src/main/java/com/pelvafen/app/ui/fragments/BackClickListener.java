package com.pelvafen.app.ui.fragments;

import android.view.View;

class BackClickListener implements View.OnClickListener {
	final BaseFragment fragment;
	/** Set for the PDF viewer, which is closed by stepping back to the previous fragment. */
	private final boolean stepBack;

	BackClickListener(BaseFragment fragment) {
		this.fragment = fragment;
		this.stepBack = false;
	}

	/**
	 * Closes the viewer by stepping back to the previous fragment.
	 */
	BackClickListener (PDFViewFragment PDFViewFragment) {
		fragment = PDFViewFragment;
		stepBack = true;
	}

	/**
	 * Uses closeFragmentAndUpdatePrev so the screen below refreshes after the pop.
	 */
	public void onClick(View v) {
		if (stepBack) {
			fragment.stepBackFragment();
			return;
		}
		this.fragment.closeFragmentAndUpdatePrev();
	}
}
