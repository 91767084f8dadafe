/*
 * Click handler that reads the dialog's right action at click time and runs it.
 */
package com.pelvafen.app.ui.dialog;

import android.view.View;

class RightClickListener implements View.OnClickListener {
	final TwoButtonsDialog2 dialog;

	RightClickListener(TwoButtonsDialog2 dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		this.dialog.rightAction.run();
	}
}
