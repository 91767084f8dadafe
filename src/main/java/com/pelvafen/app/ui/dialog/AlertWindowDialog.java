/*
 * Shows a message in a dialog with one submit button, turning the support email address in the
 * text into a tappable mailto link. It runs an optional callback after the dialog closes. The
 * message and callback are set before showing and are applied when the view is built. Both show
 * overrides add the dialog through their own transaction and catch commit failures, so a failed
 * show leaves no dialog and raises no exception.
 */
package com.pelvafen.app.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;

public class AlertWindowDialog extends BaseDialogFragment {
    private TextView messageView;
    private Button submitButton;

    private String message;

    Runnable onSubmit;

    public void setMessage(String message){
        this.message = message;
    }

    public void setOnSubmit(Runnable onSubmit){
        this.onSubmit = onSubmit;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.alert_dialog, container);

        messageView = findById(view, R.id.message);
        // message must be set before the view is created; the text is parsed as HTML so the
        // inserted anchor renders as a link, and the link movement method makes it tappable.
        messageView.setText(Html.fromHtml(message.replace("support@helpdesk.example", "<a href=\"mailto:support@helpdesk.example\">support@helpdesk.example</a>")));
        messageView.setMovementMethod(LinkMovementMethod.getInstance());

        submitButton = findById(view, R.id.submit_btn);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss runs first, so the callback runs after the dialog is closed.
                dismiss();
                if(onSubmit != null){
                    onSubmit.run();
                }
            }
        });

        return view;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag){
        int returnValue = -1;
        try{
            // Uses a normal commit and returns its value, or -1 when committing throws.
            returnValue = commitTransaction(transaction, tag, false);
        }catch (IllegalStateException ignored){}
        return returnValue;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (manager != null) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            try{
                // Allowing state loss lets the commit go through even after the activity has saved
                // its state; any failure is logged rather than thrown.
                ft.commitAllowingStateLoss();
            }catch (Exception e){
                Logger.logException(e);
            }
        }
    }

    public int commitTransaction(FragmentTransaction transaction, String tag, boolean allowStateLoss) {
        int returnValue = -1;
        transaction.add(this, tag);
        try{
            if (allowStateLoss) {
                returnValue = transaction.commitAllowingStateLoss();
            } else {
                returnValue = transaction.commit();
            }
        }catch (Exception e){
            Logger.logException(e);
        }
        return returnValue;
    }
}
