/*
 * Timer that calls showProgress on the fragment's activity when its span ends; cancelling it first
 * prevents that.
 */
package com.pelvafen.app.ui.fragments;

import android.os.CountDownTimer;

class ProgressTimer extends CountDownTimer {
	
	final BaseFragment fragment;

	public ProgressTimer(BaseFragment fragment, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.fragment = fragment;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		
	}

	@Override
	public void onFinish() {
		this.fragment.parentActivity.showProgress();
	}
}
