/*
 * Right-button handler for the delete confirmation dialog that OrderSummaryAdapter.confirmDelete
 * opens; it only dismisses the dialog and leaves the order list untouched.
 */
package com.pelvafen.app.adapters;

import com.pelvafen.app.ui.fragments.TwoButtonsDialog;

class CancelDeleteAction implements Runnable {
	final OrderSummaryAdapter owner;
	final TwoButtonsDialog dialog;

	CancelDeleteAction(OrderSummaryAdapter owner, TwoButtonsDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void run() {
		if (dialog != null)
			dialog.dismiss();
	}
}
