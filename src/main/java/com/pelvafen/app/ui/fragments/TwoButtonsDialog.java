/*
 * Wraps a TwoButtonsDialog2 in a DialogFragment, passing a title, two button labels, an optional
 * user id and an optional style through the fragment arguments. The three newInstance factories
 * differ only in which of these values they store. onCreateDialog reads them back, builds and
 * shows the inner dialog, and attaches any left and right actions set earlier. Actions set before
 * onCreateDialog are held in fields, and those set afterwards go straight to the inner dialog. A
 * back-key release cancels the dialog and runs the optional cancel callback. Both show overloads
 * swallow IllegalStateException.
 */
package com.pelvafen.app.ui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.pelvafen.app.ui.dialog.TwoButtonsDialog2;

public class TwoButtonsDialog extends DialogFragment {

    private static final String USER_ID_KEY = "USER_ID_KEY";
    private static final String TITLE_KEY = "TITLE_KEY";
    private static final String LEFT_BTN_NAME_KEY = "LEFT_BTN_NAME_KEY";
    private static final String RIGHT_BTN_NAME_KEY = "RIGHT_BTN_NAME_KEY";
    private static final String STYLE_KEY = "STYLE_KEY";
    /**
     * Runs after a back-key release cancels the dialog. It is read when the key arrives, so it can
     * be set at any time.
     */
    Runnable onDialogCancelEvent;
    private int userId = -1;

    private String title;
	private String leftButtonTitle;
	private String rightButtonTitle;
    private Runnable onLeftButtonClickEvent;
    private Runnable onRightButtonClickEvent;
	private int style;
	
	/**
	 * Null until onCreateDialog runs. The setters use it to decide whether to apply an action now
	 * or store it.
	 */
	private TwoButtonsDialog2 dialog;
	
	public static TwoButtonsDialog newInstance(String title, String leftButtonTitle, String rightButtonTitle)
	{
		TwoButtonsDialog dialog = new TwoButtonsDialog();
		
		Bundle args = new Bundle();
		args.putString(TITLE_KEY, title);
		args.putString(LEFT_BTN_NAME_KEY, leftButtonTitle);
		args.putString(RIGHT_BTN_NAME_KEY, rightButtonTitle);
		dialog.setArguments(args);
		
		return dialog;
	}

    public static TwoButtonsDialog newInstance(String title, int userId, String leftButtonTitle, String rightButtonTitle)
    {
        TwoButtonsDialog dialog = new TwoButtonsDialog();

        Bundle args = new Bundle();
        args.putString(TITLE_KEY, title);
        args.putInt(USER_ID_KEY, userId);
        args.putString(LEFT_BTN_NAME_KEY, leftButtonTitle);
        args.putString(RIGHT_BTN_NAME_KEY, rightButtonTitle);
        dialog.setArguments(args);

        return dialog;
    }
	
	public static TwoButtonsDialog newInstance(String title, String leftButtonTitle, String rightButtonTitle, int style)
	{
		TwoButtonsDialog dialog = new TwoButtonsDialog();
		
		Bundle args = new Bundle();
		args.putString(TITLE_KEY, title);
		args.putString(LEFT_BTN_NAME_KEY, leftButtonTitle);
		args.putString(RIGHT_BTN_NAME_KEY, rightButtonTitle);
		args.putInt(STYLE_KEY, style);
		dialog.setArguments(args);
		
		return dialog;
	}


	

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getInt returns 0 when no user id was stored. Two of the three factories therefore yield
        // userId 0, not the field's -1 default.
        userId = getArguments().getInt(USER_ID_KEY);
        title = getArguments().getString(TITLE_KEY);
        leftButtonTitle = getArguments().getString(LEFT_BTN_NAME_KEY);
        rightButtonTitle = getArguments().getString(RIGHT_BTN_NAME_KEY);
        // Falls back to 0 when the factory stored no style.
        style = getArguments().getInt(STYLE_KEY, 0);
        
        dialog = new TwoButtonsDialog2(getActivity(), userId, title, leftButtonTitle, rightButtonTitle, style);
        dialog.setCancelable(true);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean retValue = true;

                // Only the key-up of a back press that was not canceled is handled here. The
                // key-down and all other keys return false, so the dialog's default handling runs
                // for them.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                        && !event.isCanceled()) {
                    dialog.cancel();
                    if(onDialogCancelEvent!=null){
                        onDialogCancelEvent.run();
                    }
                }
                else
                   retValue = false;

                return retValue;
            }
        });
        
        // The inner dialog is shown here, before the stored actions below are attached.
        dialog.show();
        
        // Applies the actions that were set on the fragment before the inner dialog existed.
        if (onLeftButtonClickEvent != null)
            dialog.setLeftAction(onLeftButtonClickEvent);
        if (onRightButtonClickEvent != null)
            dialog.setRightAction(onRightButtonClickEvent);
        
        return dialog;
    }

    public void setOnLeftButtonClickEvent(Runnable onLeftButtonClickEvent) {
        // Once the inner dialog exists, the action goes to it and the field stays unchanged. A
        // later onCreateDialog would then attach the older stored action.
        if (dialog != null)
        	dialog.setLeftAction(onLeftButtonClickEvent);
        else
        	this.onLeftButtonClickEvent = onLeftButtonClickEvent;
    }
    
    public void setOnRightButtonClickEvent(Runnable onRightButtonClickEvent) {
        if (dialog != null)
        	dialog.setRightAction(onRightButtonClickEvent);
        else
        	this.onRightButtonClickEvent = onRightButtonClickEvent;
    }

    public void setOnDialogCancelEvent(Runnable onDialogCancelEvent) {
       this.onDialogCancelEvent = onDialogCancelEvent;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Stays -1 when the show is refused with IllegalStateException.
        int result = -1;
        try {
            result = super.show(transaction, tag);
        }
        catch (IllegalStateException ex) {} // do nothing

        return result;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        }
        catch (IllegalStateException ex) {} // do nothing
    }
    
}
