/*
 * Callback contract that hands an int id to whoever handles an item click.
 */
package com.pelvafen.app.adapters;

public interface ItemClickListener {
    public void onItemClickEvent(int id);
}
