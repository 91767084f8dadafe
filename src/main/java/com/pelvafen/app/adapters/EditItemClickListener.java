/*
 * Click handler for a row's edit button: it opens the options screen for that order item through
 * ScreenNavigator, passing the adapter's club id and whether the item is a meal.
 */
package com.pelvafen.app.adapters;

import android.view.View;

import com.pelvafen.app.model.menu.MenuItem;
import com.pelvafen.app.ui.ScreenNavigator;

class EditItemClickListener implements View.OnClickListener {
	final OrderSummaryAdapter owner;
	final MenuItem item;
	
	EditItemClickListener(OrderSummaryAdapter owner, MenuItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public void onClick(View v) {
		ScreenNavigator.showMenuItemOptionsFor(owner.activity, item, owner.clubId, item.isMeal());
	}
}
