/*
 * Callback that receives the total menu item quantity after each counter change.
 */
package com.pelvafen.app.adapters;

public interface OnItemsCountChangedListener {
	void onItemsCountChanged(int itemsCount);
}
