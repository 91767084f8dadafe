/*
 * Runs the dialog's current left action on each click, reading the field at click time.
 */
package com.pelvafen.app.ui.dialog;

import android.view.View;

class LeftActionSetListener implements View.OnClickListener {
	final  TwoButtonsDialog2 dialog;

	LeftActionSetListener(TwoButtonsDialog2 dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		this.dialog.leftAction.run();
	}
}
