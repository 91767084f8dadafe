/*
 * Dialog fragment showing a title and message with two buttons: close only dismisses, while call
 * dismisses and then runs an optional callAction through the activity. Title, message and activity
 * come in through the constructor and are bound to the inflated layout in onCreateView. Both show
 * overloads swallow IllegalStateException from the fragment transaction, so a failed show ends
 * quietly instead of crashing.
 */
package com.pelvafen.app.ui.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelvafen.app.wahoos.R;

public class ErrorCallDialog extends DialogFragment {

    private String title;
    private String message;

    Runnable callAction;
    Activity activity;
    private TextView titleView;
    private TextView messageView;
    private Button closeButton;
    private Button callButton;

    /**
     * Public no-argument constructor lets the fragment framework re-create the fragment; it leaves
     * title, message and activity unset.
     */
    public ErrorCallDialog() {
    }

    public ErrorCallDialog(Activity activity, String title, String message) {
        this.activity = activity;
        this.title = title;
        this.message = message;
    }

    public void setCallAction(Runnable r) {
        this.callAction = r;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.call_error_dialog, container);
        titleView = (TextView) v.findViewById(R.id.dialogTitle);
        titleView.setText(title);
        messageView = (TextView) v.findViewById(R.id.dialogMessage);
        messageView.setText(message);
        closeButton = (Button) v.findViewById(R.id.closeBtn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        callButton = (Button) v.findViewById(R.id.callBtn);
        getDialog().setTitle(null);
        // Zero alpha makes the window background transparent, so only the layout's own drawing
        // shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click arrives on the UI thread, so runOnUiThread runs the action at once,
                // after dismiss has been requested.
                dismiss();
                if (callAction != null) {
                    activity.runOnUiThread(callAction);
                }
            }
        });

        return v;
    }

    @Override
    public int show(FragmentTransaction ft, String tag) {
        // Stays -1 when super.show throws; otherwise it holds the commit identifier of the
        // transaction.
        int ret = -1;
        try {
            ret = super.show(ft, tag);
        } catch (IllegalStateException ignored) {

        }
        return ret;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException ignored) {

        }
    }
}
