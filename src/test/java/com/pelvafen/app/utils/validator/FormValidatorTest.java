/*
 * Tests use FormValidator as an ordered list of rules, where a FieldValidator ties per-field rules
 * to one EditText and ConfirmPasswordValidator compares two fields. validate returns false at the
 * first failing rule and sets that rule's message as its field's error; later rules are not run.
 * The expected messages are taken from fresh rule instances or from string resources, not from
 * literals.
 */
package com.pelvafen.app.utils.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.pelvafen.app.utils.validator.match.ConfirmPasswordValidator;
import com.pelvafen.app.utils.validator.rules.EmailRule;
import com.pelvafen.app.utils.validator.rules.NotEmptyRule;
import com.pelvafen.app.wahoos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FormValidatorTest {

    /**
     * Robolectric's application context, from which the rules load their messages.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void refusesEmptyAndMalformedEmailAndPassesGoodInput() {
        EditText email = new EditText(context);
        FieldValidator field = new FieldValidator(email);
        field.addRule(new NotEmptyRule(context));
        field.addRule(new EmailRule(context));
        FormValidator form = new FormValidator(context);
        form.addRule(field);

        email.setText("");
        // An empty field fails NotEmptyRule first, so its message is shown even though EmailRule
        // would fail too.
        assertFalse(form.validate());
        assertEquals(new NotEmptyRule(context).getErrorMessage(), email.getError().toString());

        email.setText("anna@example");
        // An address with no dot after the at sign passes the empty check but fails EmailRule.
        assertFalse(form.validate());
        assertEquals(new EmailRule(context).getErrorMessage(), email.getError().toString());

        email.setText("anna@example.com");
        assertTrue(form.validate());
        // A passing validate clears the error left by the earlier failure.
        assertNull(email.getError());
    }

    @Test
    public void stopsAtTheFirstInvalidFieldAndChecksPasswordsMatch() {
        EditText password = new EditText(context);
        EditText confirm = new EditText(context);
        FieldValidator passwordField = new FieldValidator(password);
        passwordField.addRule(new NotEmptyRule(context));
        FormValidator form = new FormValidator(context);
        form.addRule(passwordField);
        form.addRule(new ConfirmPasswordValidator(context, password, confirm));

        confirm.setText("secret");
        // The password is empty, so the form stops at the first rule and the confirm check never
        // runs, which leaves confirm without an error.
        assertFalse(form.validate());
        assertNotNull(password.getError());
        assertNull(confirm.getError());

        password.setText("secret1");
        assertFalse(form.validate());
        // When the two fields differ, the mismatch message is set on the confirm field.
        assertEquals(context.getString(R.string.validator_confirm), confirm.getError().toString());

        confirm.setText("secret1");
        assertTrue(form.validate());
    }
}
