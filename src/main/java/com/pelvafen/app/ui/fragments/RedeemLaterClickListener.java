/*
 * Handles Close by opening the Home menu item through the activity's drawer.
 */
package com.pelvafen.app.ui.fragments;

import android.view.View;

class RedeemLaterClickListener implements View.OnClickListener {
	final ClaimRewardDialog dialog;

	RedeemLaterClickListener(ClaimRewardDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		this.dialog.parentActivity.getDrawer().onMenuSelected("Home");
	}
}
