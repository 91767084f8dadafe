package com.pelvafen.app.adapters;

/**
 * Listener registered with the menu option adapter, notified whenever its data set changes
 *
 */
public interface OnCheckedItemsChangedListener {
	
	/**
	 * Called after every notifyDataSetChanged of the adapter.
	 */
	void onCheckedItemsChanged();

}
