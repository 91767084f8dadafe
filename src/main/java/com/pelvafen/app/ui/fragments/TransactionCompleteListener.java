/*
 * Callback receiving an error text when a transaction finishes.
 */
package com.pelvafen.app.ui.fragments;

public interface TransactionCompleteListener {
	public void onTransactionComplete(String error);
}
