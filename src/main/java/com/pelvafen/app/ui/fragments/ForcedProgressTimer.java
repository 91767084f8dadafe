/*
 * Timer that calls showProgress on the host activity once its span ends; it does nothing on ticks.
 */
package com.pelvafen.app.ui.fragments;

import android.os.CountDownTimer;

class ForcedProgressTimer extends CountDownTimer {
	
	final BaseFragment fragment;

	public ForcedProgressTimer(BaseFragment fragment, long millisInFuture, long countDownInterval) {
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
