/*
 * Click handler that reads the dialog's left action at click time and runs it.
 */
package com.pelvafen.app.ui.dialog;

import android.view.View;

class LeftClickListener implements View.OnClickListener {
	final TwoButtonsDialog2 dialog;

	LeftClickListener(TwoButtonsDialog2 dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		this.dialog.leftAction.run();
	}
}
