/*
 * Runs the dialog's current right action on each click, reading the field at click time.
 */
package com.pelvafen.app.ui.dialog;

import android.view.View;

class RightActionSetListener implements View.OnClickListener {
	final TwoButtonsDialog2 dialog;

	RightActionSetListener(TwoButtonsDialog2 dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		this.dialog.rightAction.run();
	}
}
