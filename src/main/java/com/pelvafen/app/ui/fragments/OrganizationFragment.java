package com.pelvafen.app.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.model.member.Organization;
import com.pelvafen.app.utils.validator.FieldValidator;
import com.pelvafen.app.utils.validator.FormValidator;
import com.pelvafen.app.utils.validator.rules.EmailRule;
import com.pelvafen.app.utils.validator.rules.PhoneRule;
import com.pelvafen.app.utils.validator.rules.WebsiteRule;
import com.pelvafen.app.wahoos.R;

/**
 * Class OrganizationFragment allows user to edit organization contact information
 */
public class OrganizationFragment extends BaseFragment {
    /** TAG key for parent organization */
    private static final String PARENT_ORGANIZATION_KEY = "PARENT_ORGANIZATION_KEY";
    /** Organization contact website edit box */
    EditText club_site;
    /** Organization email address edit box */
    EditText club_email;
    /** Organization phone number edit box */
    EditText club_phone;
    /** original value of edited phone number */
    String                      phoneOriginal;
    /** listener for org data event */
    OnOrganizationCreatedListener onOrganizationCreatedListener = null;
    /** current organization */
    Organization organization = null;
    /** click area for website edit box*/
    private View club_site_area;
    /** click area for email edit box */
    private View club_email_area;
    /** click area for phone number edit box */
    private View club_phone_area;
    /** current club data */
    private Club currentClub;
    /** UI -> save current Organization data */
    private View save_panel;
    /** UI -> form validator */
    FormValidator           mForm;
    /** UI -> save current Organization button */
    private Button saveBtn;
    /** UI -> input method manager */
    InputMethodManager  imm;
    /** current UI layout */
    private View view;
    /**
     * listener for edit phone number UI
     */
    private final TextView.OnEditorActionListener phoneOnActionListener = new PhoneEditorActionListener(this);

    /**
     * Static constructor for OrganizationFragment
     *
     * @param parentOrganization - Organization object
     * @return OrganizationFragment
     */
    public static OrganizationFragment getInstance(Organization parentOrganization) {
        OrganizationFragment fragment = new OrganizationFragment();

        Bundle args = new Bundle();

        args.putSerializable(PARENT_ORGANIZATION_KEY, parentOrganization);
        fragment.setArguments(args);
        return fragment;
    }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Bundle arg;
    arg = getArguments();
    if(arg != null) {
      // Saved state is read after the arguments, so a value restored after recreation takes
      // precedence over the one passed to getInstance.
      organization = (Organization) arg.getSerializable(PARENT_ORGANIZATION_KEY);
    }
    if (savedInstanceState != null && savedInstanceState.containsKey(PARENT_ORGANIZATION_KEY)) {
      organization = (Organization) savedInstanceState.getSerializable(PARENT_ORGANIZATION_KEY);
    }

    // attachToRoot is false because the returned view is attached by the fragment host.
    view = inflater.inflate(R.layout.organization_edit, container, false);

    initTopBarTitle(view, "Organization Contact");
    initBackBtn(view);

    // imm is shared by the area click listeners to show the keyboard for the tapped field.
    imm = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

    club_site_area  = findById(view, R.id.club_site_area);
    club_site       = findById(view, R.id.club_site);
    club_site_area.setOnClickListener(new SiteAreaClickListener(this));

    club_email_area = findById(view, R.id.club_email_area);
    club_email      = findById(view, R.id.club_email);
    club_email_area.setOnClickListener(new EmailAreaClickListener(this));

    club_phone_area = findById(view, R.id.club_phone_area);
    club_phone      = findById(view, R.id.club_phone);
    // When the user finishes editing, the phone listener strips formatting and shows the number
    // formatted again.
    club_phone.setOnEditorActionListener(phoneOnActionListener);
    club_phone_area.setOnClickListener(new PhoneAreaClickListener(this));

    // With no organization the fields stay empty, and the save listener creates a new
    // Organization.
    if(organization != null) {
      club_site.setText(organization.org_contact_website);
      club_email.setText(organization.org_contact_email);
      club_phone.setText(organization.org_contact_phone);
    }

    save_panel = findById(view, R.id.save_panel);
    saveBtn = findById(view, R.id.saveBtn);
    saveBtn.setOnClickListener(new SaveClickListener(this));

    /* init form */
    mForm = new FormValidator(parentActivity);

    // Each field gets one rule, and mForm validates the fields in the order they are added:
    // website, email, then phone.
    FieldValidator emailField = new FieldValidator(club_email);
    emailField.addRule(new EmailRule(parentActivity));

    FieldValidator webField = new FieldValidator(club_site);
    webField.addRule(new WebsiteRule(parentActivity));

    FieldValidator phoneField = new FieldValidator(club_phone);
    phoneField.addRule(new PhoneRule(parentActivity));

    mForm.addRule(webField);
    mForm.addRule(emailField);
    mForm.addRule(phoneField);

    return view;
  }

    /**
     * Get callback for data events
     *
     * @return OnOrganizationCreatedListener
     */
    public OnOrganizationCreatedListener getOnOrganizationCreatedListener() {
        return onOrganizationCreatedListener;
    }

    /**
     * Set callback for data events
     *
     * @param onOrganizationCreatedListener - OnOrganizationCreatedListener
     */
    public void setOnOrganizationCreatedListener(OnOrganizationCreatedListener onOrganizationCreatedListener) {
        this.onOrganizationCreatedListener = onOrganizationCreatedListener;
    }

    /** Defines interface for call back current Organization to the parent component */
    public interface OnOrganizationCreatedListener {
        void onOrganizationCreated(Organization organization);
    }

}
