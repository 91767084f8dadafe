package com.pelvafen.app.ui.fragments;

import android.view.View;

class BackClickListener implements View.OnClickListener {
	final BaseFragment fragment;

	BackClickListener(BaseFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Uses closeFragmentAndUpdatePrev so the screen below refreshes after the pop.
	 */
	public void onClick(View v) {
		this.fragment.closeFragmentAndUpdatePrev();
	}
}
