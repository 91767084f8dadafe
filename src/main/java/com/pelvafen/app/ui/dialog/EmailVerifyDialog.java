/*
 * A fragment screen that shows the current user's payment email and lets them send or resend a
 * verification email, or change the address first. Send starts an EmailResendTask for this
 * fragment. Change opens an EditFieldDialog with email checking on, and its accepted text starts
 * an EmailSendTask with the new address. A FormValidator is built with an email rule on the shown
 * address. The current user is read once, when the view is built, and must not be null.
 */
package com.pelvafen.app.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelvafen.app.model.member.User;
import com.pelvafen.app.ui.fragments.BaseFragment;
import com.pelvafen.app.utils.validator.FieldValidator;
import com.pelvafen.app.utils.validator.FormValidator;
import com.pelvafen.app.utils.validator.rules.EmailRule;
import com.pelvafen.app.wahoos.R;

public class EmailVerifyDialog extends BaseFragment {
    private TextView emailView;
    private Button sendEmailButton;
    private Button changeEmailButton;
    private FormValidator formValidator;
    private ImageButton closeButton;

    User user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.email_verify_dialog, container, false);

        formValidator = new FormValidator(parentActivity);

        user = getCurrentUser();

        emailView = findById(view, R.id.email);
        emailView.setText(user.payment_email);

        changeEmailButton = findById(view, R.id.change_email_btn);

        changeEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEmailEditor();
            }
        });

        sendEmailButton = findById(view, R.id.send_email_btn);
        // A user whose email_verified is 0 sees "Send Email!"; any other value shows "Resend
        // Email".
        sendEmailButton.setText(user.email_verified == 0 ? "Send Email!" : "Resend Email");

        sendEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new EmailResendTask(EmailVerifyDialog.this).execute();
            }
        });

        closeButton = findById(view, R.id.close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFragment();
            }
        });

        // validate the email field
        FieldValidator emailField = new FieldValidator(emailView);
        emailField.addRule(new EmailRule(parentActivity));
        formValidator.addRule(emailField);

        return view;
    }

    final void showEmailEditor() {
        final FragmentManager fm = parentActivity.getSupportFragmentManager();
        EditFieldDialog editFieldDialog = new EditFieldDialog(getString(R.string.enter_email_address));
        // The email input type and validateEmail are both set before show, so the keyboard suits
        // an address and submitting only passes text matching EMAIL_PATTERN.
        editFieldDialog.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        editFieldDialog.setHint("Email");
        editFieldDialog.setValidateEmail(true);
        editFieldDialog.setOnFinishListener(new EditDialogListener() {
            @Override
            public void onFinishEditDialog(String emailNew) {
                // Only text that passed the dialog's email check reaches this listener.
                new EmailSendTask(EmailVerifyDialog.this, emailNew).execute();
            }
        });
        editFieldDialog.show(fm, "fragment_edit_email");
    }
}
