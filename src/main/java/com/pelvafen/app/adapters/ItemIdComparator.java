/*
 * Orders menu items by ascending id; OrderSummaryAdapter wraps it in Collections.reverseOrder, so
 * ids run from high to low and the id -1 totals row falls after every non-negative id.
 */
package com.pelvafen.app.adapters;

import com.pelvafen.app.model.menu.MenuItem;

import java.util.Comparator;

class ItemIdComparator<T extends MenuItem> implements Comparator<T> {
	final OrderSummaryAdapter owner;
	
	ItemIdComparator(OrderSummaryAdapter owner) {
		this.owner = owner;
	}
	
	@Override
	public int compare(T lhs, T rhs) {
		return compareById(lhs, rhs);
	}
	
	public int compareById(MenuItem lhs, MenuItem rhs) {
		// Ids 3 and 7 give a negative result, so 3 sorts first.
		return Long.valueOf(lhs.id).compareTo(rhs.id);
	}
}
