/*
 * A dialog with one text field, an optional title and a submit button that hands the entered text
 * to a listener. Input type, hint and email checking are set before showing, and the setters also
 * update the field if the view already exists. Submitting by button, or by the keyboard's Done or
 * Next action, runs the same check. With email checking off any text passes; with it on the text
 * must match EMAIL_PATTERN, and failing text gets an error on the field and keeps the dialog open.
 * The show overrides swallow IllegalStateException, so showing at a bad moment does nothing.
 */
package com.pelvafen.app.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.wahoos.R;

import java.util.regex.Pattern;

public class EditFieldDialog extends DialogFragment implements TextView.OnEditorActionListener {

    public static final Pattern EMAIL_PATTERN = Pattern.compile(
            "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
                    "\\@" +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                    "(" +
                    "\\." +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
                    ")+"
    );

    EditText input;
    private Button submitButton;
    private String title = null;
    private int inputType = InputType.TYPE_CLASS_TEXT;
    private String hint = "";
    /**
     * False by default, so the dialog accepts any text unless setValidateEmail(true) is called.
     */
    private boolean validateEmail;

    private TextView titleView;

    EditDialogListener listener;

    public EditFieldDialog() {
        this.title =  null;
    }

    public EditFieldDialog(String title) {
        this.title = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_dialog, container);

        input = (EditText) view.findViewById(R.id.txt_your_name);
        input.setInputType(inputType);
        input.setHint(hint);
        submitButton = (Button) view.findViewById(R.id.submit_btn);
        titleView = (TextView)view.findViewById(R.id.dialog_title_message);
        // Only a non-null title is written and made visible; with null the title view keeps its
        // layout visibility.
        if(title != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        getDialog().setTitle(null);

        input.requestFocus();
        // Focusing the field and asking for a visible soft-input state opens the keyboard together
        // with the dialog.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        input.setOnEditorActionListener(this);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isValidInput(input.getText().toString())) {

                    try {
                        // Any failure while hiding the keyboard, such as there being no parent
                        // fragment, is ignored, so the text is still delivered and the dialog
                        // still closed.
                        AppUtils.hideKeyboard(getParentFragment().getActivity(), input);
                    } catch (Exception e) {

                    }

                    if (listener != null) {
                        // The listener gets the text before dismiss; with no listener the text is
                        // dropped, but the dialog still closes.
                        listener.onFinishEditDialog(input.getText().toString());
                    }

                    dismiss();
                } else {
                    input.setError("Email not valid");
                }
            }
        });

        return view;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        if (EditorInfo.IME_ACTION_DONE == actionId ||
                EditorInfo.IME_ACTION_NEXT == actionId) {
            if (isValidInput(input.getText().toString())) {
                if (listener != null) {
                    listener.onFinishEditDialog(input.getText().toString());
                }


                dismiss();
            } else {
                input.setError("Email not valid");
            }
            // Done and Next are consumed even when the text fails the check, so the keyboard
            // doesn't move on; other actions return false and get default handling.
            return true;
        }
        return false;
    }

    public void setOnFinishListener(EditDialogListener listener) {
        this.listener = listener;
    }

    public void setValidateEmail(boolean validateEmail) {
        this.validateEmail = validateEmail;
    }

    public void setHint(String hint) {
        this.hint = hint;
        if (input != null) {
            input.setHint(hint);
        }
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
        if (input != null) {
            input.setInputType(inputType);
        }
    }

    public boolean isValidInput(String input) {
        if (!validateEmail) {
            return true;
        }

        return EMAIL_PATTERN.matcher(input).matches();
    }

    @Override
    public int show(FragmentTransaction transaction, String tag){
        int returnValue = -1;
        try{
            // Returns -1 when the commit throws IllegalStateException, as it does after the
            // activity has saved its state.
            returnValue = super.show(transaction, tag);
        }catch(IllegalStateException ignored)
        {}
        return returnValue;
    }

    @Override
    public void show(FragmentManager manager, String tag){
        try{
            super.show(manager, tag);
        }catch (IllegalStateException ignored)
        {}
    }


}
