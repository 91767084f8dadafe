/*
 * Base for the app's dialog fragments. It builds a title-less dialog with a transparent background
 * that closes on back or an outside tap, gives subclasses a typed view lookup, and posts toasts
 * through a handler created on attach. The toast methods need onAttach to have run first, since
 * the handler is null before that.
 */
package com.pelvafen.app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

public class BaseDialogFragment extends DialogFragment {

    protected Handler handler;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs on the main thread, so this handler posts toast runnables there.
        handler = new Handler();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature must be requested before the dialog gets its content.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @SuppressWarnings("unchecked")
    public final <T> T findById(View view, int id) {
        return (T) view.findViewById(id);
    }

    public void showToast(String text) {
        if (text != null) {
            handler.post(new ToastRunnable(this, text, Toast.LENGTH_SHORT));
        }
    }

    public void showToast(String text, int duration) {
        if (text != null) {
            handler.post(new ToastRunnable(this, text, duration));
        }
    }

    public void showCustomToast(String message) {
        if(message != null){
            handler.post(new ToastRunnable(this, message, Toast.LENGTH_SHORT));
        }
    }
}
