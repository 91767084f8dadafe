/*
 * Callback that receives the number of selected keys whenever the adapter's selection changes.
 */
package com.pelvafen.app.adapters;

public interface UserSelectionListener {
	void onUserSelectionChanged(int countSelected);
}
