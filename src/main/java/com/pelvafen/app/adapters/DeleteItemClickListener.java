/*
 * Click handler for a row's delete button; it keeps the position bound in getView and asks the
 * adapter to confirm the deletion.
 */
package com.pelvafen.app.adapters;

import android.view.View;

class DeleteItemClickListener implements View.OnClickListener {
	final OrderSummaryAdapter owner;
	final int position;
	
	DeleteItemClickListener(OrderSummaryAdapter owner, int position) {
		this.owner = owner;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) {
		owner.confirmDelete(position);
	}
}
