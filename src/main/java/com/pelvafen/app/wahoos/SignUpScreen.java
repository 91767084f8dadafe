/*
 * Collects first name, last name, birth date, zip code and gender for a new account, taking the
 * email, password and register mode from the calling intent. onCreate wires up the views, a date
 * picker bounded to the last hundred years, a gender spinner and a FormValidator holding one
 * FieldValidator per rule. The sign-up button runs the validator and then the gender check, and
 * only when both pass does it start SignUpTask with this screen. Both back paths return to
 * LoginScreen, and goToMainScreen opens MainScreen with a target page title and its parameters.
 */
package com.pelvafen.app.wahoos;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvafen.app.ui.view.DateRangePickerDialog;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.DateUtils;
import com.pelvafen.app.utils.validator.FieldValidator;
import com.pelvafen.app.utils.validator.FormValidator;
import com.pelvafen.app.utils.validator.rules.LengthRule;
import com.pelvafen.app.utils.validator.rules.NotEmptyRule;

import java.util.Calendar;

/**
 * <p>
 * Sign up screen.<br> UI contains fields:<br> first name<br> last name<br> birth date<br>
 * zip code<br> gender<br>
 * </p>
 * 
 * @see android.support.v4.app.FragmentActivity
 * 
 */
public class SignUpScreen extends FragmentActivity {

    EditText firstNameField;
    EditText lastNameField;
    EditText zipCodeField;
    TextView birthDateView;
    Spinner genderSpinner;
    /**
     * Holds the chosen birth date. It starts at the current moment, so the picker first opens on
     * today's date.
     */
    Calendar calendar = Calendar.getInstance();
    Calendar minDate = Calendar.getInstance();
    /**
     * Captured when the screen is created and not changed afterwards, so it caps the picker at
     * that day.
     */
    Calendar maxDate = Calendar.getInstance();
    private Button signUpButton;
    /**
     * Set by isGenderSelected, where position 0 counts as no choice.
     */
    int genderPosition = 0;

    FormValidator validator;

    ProgressDialog progressDialog = null;

    private InputMethodManager inputMethodManager;

    String email;
    String password;
    private Handler handler;
    private boolean registerMode;

    /**
     * Copies the picked date into calendar, so the picker reopens on it, and shows the date in
     * slash format in the view that the birth date validator checks.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            birthDateView.setText(DateUtils.fullSlashDateFormat.format(calendar.getTime()));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_up_screen);

        // The handler is created on the main thread, so showMessage can be called from any thread
        // and the toast still runs on the main thread.
        handler = new Handler();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            email = extras.getString("EMAIL");
            password = extras.getString("PWD_STR");
            // Without extras, email and password stay null and registerMode stays false.
            registerMode = extras.getBoolean("REGISTER_MODE");
        }

        validator = new FormValidator(this);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Both of these look up views by id, so they need the layout set above.
        setupBackButton();
        setupTopBar();

        firstNameField = (EditText) findViewById(R.id.first_name);
        lastNameField = (EditText) findViewById(R.id.last_name);
        birthDateView = (TextView) findViewById(R.id.birthDate);
        zipCodeField = (EditText) findViewById(R.id.zipCode);
        genderSpinner = (Spinner) findViewById(R.id.gender);

        signUpButton = (Button) findViewById(R.id.sign_up_btn);

        signUpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AppUtils.hideKeyboard(SignUpScreen.this, zipCodeField);
                AppUtils.hideKeyboard(SignUpScreen.this, firstNameField);
                AppUtils.hideKeyboard(SignUpScreen.this, lastNameField);

                // The && short-circuits, so the gender check, with its prompt and toast, runs only
                // after every field rule has passed.
                if (validator.validate() && isGenderSelected()) {
                    new SignUpTask(SignUpScreen.this).execute();
                }
            }
        });

        birthDateView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int mYear = calendar.get(Calendar.YEAR);
                int mMonth = calendar.get(Calendar.MONTH);
                int mDay = calendar.get(Calendar.DAY_OF_MONTH);

                // Only the year is moved back, to 100 years before the current one, while the
                // month and day stay as they were at screen creation. Because this runs on every
                // open, it always gives the same value.
                minDate.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR) - 100);

                DateRangePickerDialog dialog =
                        new DateRangePickerDialog(SignUpScreen.this, dateSetListener, mYear, mMonth, mDay, minDate, maxDate);
                dialog.show();
            }
        });

        ArrayAdapter<CharSequence> adapterGender = ArrayAdapter.createFromResource(this,
                R.array.gender, R.layout.spinner_view);
        adapterGender.setDropDownViewResource(R.layout.spinner_dropdown_item);
        genderSpinner.setAdapter(adapterGender);

        FieldValidator firstNameValidator = new FieldValidator(firstNameField);
        firstNameValidator.addRule(new NotEmptyRule(this));
        FieldValidator lastNameValidator = new FieldValidator(lastNameField);
        lastNameValidator.addRule(new NotEmptyRule(this));
        FieldValidator birthDateValidator = new FieldValidator(birthDateView);
        birthDateValidator.addRule(new NotEmptyRule(this));

        FieldValidator zipCodeValidator = new FieldValidator(zipCodeField);
        // The zip code gets two validators on the same field, one for emptiness and one with a
        // LengthRule built with 5, and the form validator runs both.
        zipCodeValidator.addRule(new NotEmptyRule(this));
        FieldValidator zipCodeLengthValidator = new FieldValidator(zipCodeField);
        zipCodeLengthValidator.addRule(new LengthRule(this, 5));

        validator.addRule(firstNameValidator);
        validator.addRule(lastNameValidator);
        validator.addRule(birthDateValidator);

        validator.addRule(zipCodeValidator);
        validator.addRule(zipCodeLengthValidator);

    }

    public boolean isGenderSelected() {
        genderPosition = genderSpinner.getSelectedItemPosition();
        // Position 0 counts as no selection. In that case the spinner is opened and a toast asks
        // for a gender.
        boolean res = genderPosition > 0;

        if (!res) {
            genderSpinner.performClick();
            showMessage("Gender must be selected");
        }

        return res;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(SignUpScreen.this, LoginScreen.class);
        // Sends back the email and register mode but not the password, unlike the on-screen back
        // button.
        intent.setFlags(4194304);
        intent.putExtra("EMAIL", email);
        intent.putExtra("REGISTER_MODE", registerMode);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Dismisses any progress dialog that is still open when the screen stops.
        AppUtils.dismissProgressDialog(progressDialog);
    }

    protected void setupBackButton() {
        View backBtn = findViewById(R.id.back_btn_left);

        if (backBtn != null) {
            backBtn.setVisibility(View.VISIBLE);
            backBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The on-screen back button sends the email and password but not the register
                    // mode.
                    Intent intent = new Intent(SignUpScreen.this, LoginScreen.class);
                    intent.setFlags(4194304);
                    intent.putExtra("EMAIL", email);
                    intent.putExtra("PWD_STR", password);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    protected void setupTopBar() {
        TextView textView = (TextView) findViewById(R.id.top_bar_title);
        textView.setVisibility(View.GONE);
        findViewById(R.id.top_bar_logo).setVisibility(View.VISIBLE);
    }

    public void showMessage(String message) {
        handler.post(new SignUpToastRunnable(this, message, Toast.LENGTH_SHORT));
    }

    final void goToMainScreen(String screenTitle, Bundle extras) {
        Intent intent = new Intent(this, MainScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("GOTO_PAGE_TITLE", screenTitle);
        intent.putExtra("GOTO_PAGE_PARAMS", extras);
        startActivity(intent);
        // Finishing takes sign-up off the back stack once the main screen has been started.
        finish();
    }
}
