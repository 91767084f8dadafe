package com.pelvafen.app.adapters;

import android.view.View;

/**
 * Receives item events from an {@link ItemContainer}.
 *
 * @param <T> type of items handled by this action listener.
 */
public interface ItemActionListener<T> {
	/**
	 * Called when an item view gets pressed.
	 *
	 * @param container the originating {@link ItemContainer}.
	 * @param parent the parent view.
	 * @param v The View that was clicked.
	 * @param item The Item.
	 * @param position The position of the item.
	 */
	public void onItemAction(ItemContainer<T> container, View parent,
			View v, T item, int position);
}
