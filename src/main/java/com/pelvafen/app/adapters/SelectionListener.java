package com.pelvafen.app.adapters;

/**
 * Listener to catch when user changes members selection in the adapter
 */
public interface SelectionListener {
    /**
     * Receives the number of selected users after each change.
     */
    void onUserSelectionChanged(int selectedNum);
}
