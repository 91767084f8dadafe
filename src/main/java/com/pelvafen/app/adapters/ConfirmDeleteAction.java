/*
 * Left-button handler for the delete confirmation: it dismisses the dialog, removes the row at the
 * captured position, refreshes the totals and saves the remaining items for the club.
 */
package com.pelvafen.app.adapters;

import com.pelvafen.app.ui.fragments.TwoButtonsDialog;
import com.pelvafen.app.utils.AppPrefs;

class ConfirmDeleteAction implements Runnable {
	final OrderSummaryAdapter owner;
	final TwoButtonsDialog dialog;
	final int position;
	
	ConfirmDeleteAction(OrderSummaryAdapter owner, TwoButtonsDialog dialog, int position) {
		this.owner = owner;
		this.dialog = dialog;
		this.position = position;
	}
	
	@Override
	public void run() {
		if (dialog != null)
			dialog.dismiss();
		if (owner.items != null && owner.items.size() > 0) {
			owner.items.remove(position);
			// only the placeholder remains
			if (owner.items.size() == 1)
				owner.items.clear();
			// Refreshes the list and notifies the listener before the trimmed list is persisted.
			owner.recalculateTotals();
			AppPrefs.saveMenuOrderItems(owner.activity, owner.items, owner.clubId);
		}
	}
}
