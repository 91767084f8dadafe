/*
 * Closes the reward fragment and, when the voucher is not yet redeemed, shows its number as a QR
 * code dialog.
 */
package com.pelvafen.app.ui.fragments;

import android.view.View;

import com.pelvafen.app.ui.ScreenNavigator;

class RedeemNowClickListener implements View.OnClickListener {
	
	final ClaimRewardDialog dialog;

	RedeemNowClickListener(ClaimRewardDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The fragment is popped first, but its fields stay readable, so the voucher data is used
		// afterwards.
		this.dialog.closeFragment();
		if (!this.dialog.parentReward.isRedeemed)
			ScreenNavigator.showQRCodeDialogWithOption(this.dialog.parentActivity, "You've got a " + dialog.parentReward.description, "Scan with Seabreeze's employee to receive reward", dialog.parentReward.voucher_number, true);
	}
}
