/*
 * Shows a custom toast, centered on screen, with the given message and duration, inflating the
 * toast layout through the fragment's activity. The activity is looked up only when run, so the
 * fragment must still be attached at that moment.
 */
package com.pelvafen.app.ui.dialog;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvafen.app.wahoos.R;

class ToastRunnable implements Runnable {

    private String message;
    private int duration;

    final BaseDialogFragment fragment;

    public ToastRunnable(BaseDialogFragment fragment, String message, int duration) {
        this.fragment = fragment;
        this.message = message;
        this.duration = duration;
    }

    @Override
    public void run() {
        View toastView = fragment.getActivity().getLayoutInflater().inflate(R.layout.toast_layout, null);
        TextView msgView = (TextView) toastView.findViewById(R.id.toast_message);
        msgView.setText(message);


        Toast toast = new Toast(fragment.getActivity().getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.setView(toastView);
        toast.show();
    }
}
