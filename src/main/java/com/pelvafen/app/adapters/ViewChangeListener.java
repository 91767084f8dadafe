/*
 * Callback that receives the position of the contest row the user just checked.
 */
package com.pelvafen.app.adapters;

public interface ViewChangeListener {
    public abstract void onViewChanged(int position);
}
