/*
 * Callback that receives the order list's row count, totals row included, after each
 * recalculation.
 */
package com.pelvafen.app.adapters;

public interface OnItemsListChangedListener {
	public void onItemsListChanged(int size);
}
