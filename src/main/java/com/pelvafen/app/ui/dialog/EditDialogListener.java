/*
 * Single-method callback interface that hands a String result to its implementer.
 */
package com.pelvafen.app.ui.dialog;

public interface EditDialogListener {

    public void onFinishEditDialog(String text);
}
