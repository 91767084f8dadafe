package com.pelvafen.app.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvafen.app.model.Location;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.ui.dialog.LocationSelectListener;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.validator.FieldValidator;
import com.pelvafen.app.utils.validator.FormValidator;
import com.pelvafen.app.utils.validator.rules.NotEmptyRule;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;

import java.util.ArrayList;

/**
 * Edit screen for the optional profile fields of the signed-in user. Six text fields must be
 * non-empty before saving; the three dining spinners and the club location are not checked here.
 */
public class ProfileCompleteFragment extends BaseFragment {

  private static final String PARENT_USER_KEY = "PARENT_USER_KEY";
  private static final String PARENT_EDIT_KEY = "PARENT_EDIT_KEY";
  User currentUser;
  private View hobbies_area;
  EditText hobbies;
  private View fav_wahoo_item_area;
  EditText fav_wahoo_item;
  private View fav_sport_team_area;
  EditText fav_sport_team;
  private View fav_wahoo_location_area;
  TextView fav_wahoo_location;
  Spinner typical_dine;
  private View typical_dine_warning;
  private View typical_dine_area;
  Spinner typical_in_out;
  private View typical_in_out_warning;
  private View typical_in_out_area;
  Spinner typical_dine_time;
  private View typical_dine_time_warning;
  private View typical_dine_time_area;
  private View dietary_restrictions_area;
  EditText dietary_restrictions;
  private View organization_association_area;
  EditText organization_association;
  private View fav_drink_area;
  EditText fav_drink;
  FormValidator mForm;
  InputMethodManager imm;
  private Button save_btn;
  Location selectedLocation = null;
  /**
   * Opens the location picker. The choice is only kept in selectedLocation and shown as its name;
   * the user's favorite_location is set from it when saving.
   */
  private final View.OnClickListener selectMerchantListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      LocationSelectDialog selectLocationDialog = new LocationSelectDialog();
      selectLocationDialog.setListener(new LocationSelectListener() {
        @Override
        public void onLocationSelected(Location location) {
          selectedLocation = location;
          fav_wahoo_location.setText(selectedLocation.name);
        }
      });

      selectLocationDialog.show(getFragmentManager(), "Club Location dialog");
    }
  };

  public ProfileCompleteFragment() {
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // currentUser may be null here, but the field setup below reads it without a check, so the
    // view is only built correctly for a signed-in user.
    currentUser = ((App) parentActivity.getApplication()).getCurrentUser();
    parentActivity.showMenuButton();
    if (currentUser != null) {
      parentActivity.getMenuButton().setVisibility(View.VISIBLE);
    } else {
      parentActivity.hideMenuButton();
    }
    View view = inflater.inflate(R.layout.profile_complete_edit, container, false);
    initTitlePanel(view, getStringFromActivityContext(R.string.profile_complete_edit_label));
    imm =
        (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    hobbies_area = findById(view, R.id.hobbies_area);
    hobbies = findById(view, R.id.hobbies);
    hobbies.setText(currentUser.interests);
    // Tapping anywhere in the row focuses its text field and asks for the soft keyboard, so the
    // whole row acts as the input target.
    hobbies_area.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(final View v) {
        hobbies.requestFocus();
        imm.showSoftInput(hobbies, InputMethodManager.SHOW_IMPLICIT);
      }
    });
    fav_wahoo_item_area = findById(view, R.id.fav_wahoo_item_area);
    fav_wahoo_item = findById(view, R.id.fav_wahoo_item);
    fav_wahoo_item.setText(currentUser.favorite_item);
    fav_wahoo_item_area.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(final View v) {
        fav_wahoo_item.requestFocus();
        imm.showSoftInput(fav_wahoo_item, InputMethodManager.SHOW_IMPLICIT);
      }
    });
    fav_sport_team_area = findById(view, R.id.fav_sport_team_area);
    fav_sport_team = findById(view, R.id.fav_sport_team);
    fav_sport_team.setText(currentUser.favorite_team);
    fav_sport_team_area.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(final View v) {
        fav_sport_team.requestFocus();
        imm.showSoftInput(fav_sport_team, InputMethodManager.SHOW_IMPLICIT);
      }
    });

    fav_wahoo_location_area = findById(view, R.id.fav_wahoo_location_area);
    fav_wahoo_location = findById(view, R.id.fav_wahoo_location);
    // Shows the stored location id as a name, falling back to the raw id text when the name is not
    // found.
    fav_wahoo_location.setText(getLocationNameById(currentUser.favorite_location));
    fav_wahoo_location_area.setOnClickListener(selectMerchantListener);

    typical_dine = findById(view, R.id.typical_dine);
    typical_dine_warning = findById(view, R.id.typical_dine_warning);
    typical_dine_area = findById(view, R.id.typical_dine_area);
    typical_dine_area.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Forwards taps on the row to the spinner so the dropdown opens from anywhere in the row.
        typical_dine.performClick();
      }
    });
    String[] companySection = getResources().getStringArray(R.array.dine_company);
    ArrayAdapter<String> companySectionAdapter = new ArrayAdapter<String>(parentActivity,
        android.R.layout.simple_spinner_item,
        companySection);
    companySectionAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
    typical_dine.setAdapter(companySectionAdapter);
    // Despite its name, this flag is true when the stored value is missing or empty; in that case
    // position 0 is selected.
    boolean filledDineCompany =
        currentUser.typical_dine == null || currentUser.typical_dine.length() == 0;
    if (!filledDineCompany)
      typical_dine.setSelection(findIndexInArray(companySection, currentUser.typical_dine));
    else
      typical_dine.setSelection(0);

    typical_in_out = findById(view, R.id.typical_in_out);
    typical_in_out_warning = findById(view, R.id.typical_in_out_warning);
    typical_in_out_area = findById(view, R.id.typical_in_out_area);
    typical_in_out_area.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        typical_in_out.performClick();
      }
    });
    String[] dineInOut = getResources().getStringArray(R.array.dine_in_out);
    final ArrayAdapter<String> dineInOutAdapter = new ArrayAdapter<String>(parentActivity,
        android.R.layout.simple_spinner_item,
        dineInOut);
    dineInOutAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
    typical_in_out.setAdapter(dineInOutAdapter);
    boolean filledDineInOut =
        currentUser.dine_in_out == null || currentUser.dine_in_out.length() == 0;
    if (!filledDineInOut)
      typical_in_out.setSelection(findIndexInArray(dineInOut, currentUser.dine_in_out));
    else
      typical_in_out.setSelection(0);

    typical_dine_time = findById(view, R.id.typical_dine_time);
    typical_dine_time_warning = findById(view, R.id.typical_dine_time_warning);
    typical_dine_time_area = findById(view, R.id.typical_dine_time_area);
    typical_dine_time_area.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        typical_dine_time.performClick();
      }
    });
    String[] dineTime = getResources().getStringArray(R.array.dine_time);
    final ArrayAdapter<String> dineTimeAdapter = new ArrayAdapter<String>(parentActivity,
        android.R.layout.simple_spinner_item,
        dineTime);
    dineTimeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
    typical_dine_time.setAdapter(dineTimeAdapter);
    boolean filledDineTime =
        currentUser.dine_time == null || currentUser.dine_time.length() == 0;
    if (!filledDineTime)
      typical_dine_time.setSelection(findIndexInArray(dineTime, currentUser.dine_time));
    else
      typical_dine_time.setSelection(0);

    dietary_restrictions_area = findById(view, R.id.dietary_restrictions_area);
    dietary_restrictions = findById(view, R.id.dietary_restrictions);
    dietary_restrictions.setText(currentUser.diet_restrictions);
    dietary_restrictions_area.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(final View v) {
        dietary_restrictions.requestFocus();
        imm.showSoftInput(dietary_restrictions, InputMethodManager.SHOW_IMPLICIT);
      }
    });
    organization_association_area = findById(view, R.id.organization_association_area);
    organization_association = findById(view, R.id.organization_association);
    organization_association.setText(currentUser.organization);
    organization_association_area.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(final View v) {
        organization_association.requestFocus();
        imm.showSoftInput(organization_association, InputMethodManager.SHOW_IMPLICIT);
      }
    });
    fav_drink_area = findById(view, R.id.fav_drink_area);
    fav_drink = findById(view, R.id.fav_drink);
    fav_drink.setText(currentUser.favorite_drink);
    fav_drink_area.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(final View v) {
        fav_drink.requestFocus();
        imm.showSoftInput(fav_drink, InputMethodManager.SHOW_IMPLICIT);
      }
    });

    // Each text field gets a NotEmptyRule; the save button calls validate() and only starts the
    // update task when every field passes.
    mForm = new FormValidator(parentActivity);
    FieldValidator hobbies_validator = new FieldValidator(hobbies);
    hobbies_validator.addRule(new NotEmptyRule(parentActivity));

    FieldValidator sport_team_validator = new FieldValidator(fav_sport_team);
    sport_team_validator.addRule(new NotEmptyRule(parentActivity));
    FieldValidator wahoo_item_validator = new FieldValidator(fav_wahoo_item);
    wahoo_item_validator.addRule(new NotEmptyRule(parentActivity));

    FieldValidator restrictions_validator = new FieldValidator(dietary_restrictions);
    restrictions_validator.addRule(new NotEmptyRule(parentActivity));

    FieldValidator clubs_validaor = new FieldValidator(organization_association);
    clubs_validaor.addRule(new NotEmptyRule(parentActivity));

    FieldValidator drink_validator = new FieldValidator(fav_drink);
    drink_validator.addRule(new NotEmptyRule(parentActivity));

    mForm.addRule(hobbies_validator);
    mForm.addRule(sport_team_validator);
    mForm.addRule(wahoo_item_validator);
    mForm.addRule(restrictions_validator);
    mForm.addRule(clubs_validaor);
    mForm.addRule(drink_validator);

    save_btn = findById(view, R.id.save_btn);
    save_btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        boolean validInput = mForm.validate();
        if (validInput) {
          (new UpdateProfileTask(ProfileCompleteFragment.this)).execute();
        }
      }
    });
    return view;
  }

  @Override public void onResume() {
    super.onResume();
    // Resize mode while this screen is visible keeps the lower fields reachable above the
    // keyboard; onPause switches back to pan mode for other screens.
    AppUtils.setAdjustResize(parentActivity);
  }

  @Override public void onPause() {
    super.onPause();
    AppUtils.setAdjustPan((Activity) parentActivity);
  }

  /**
   * validate a Spinner against empty selection, if empty value is selected then reveal the warning view and
   * display an error toast,
   *
   * @return false if the first (empty) item is selected, true otherwise.
   */
  private boolean validateSpinner(final Spinner spinnerToTest, final View spinnerWarningIndicator, String dialogTitle) {
    boolean validSelection = false;
    if (spinnerToTest != null && spinnerWarningIndicator != null) {
      // Position 0 counts as "nothing chosen", so each spinner array must start with a placeholder
      // entry.
      if (spinnerToTest.getSelectedItemPosition() == 0) {
        spinnerWarningIndicator.setVisibility(View.VISIBLE);
        showToast("Please complete field: '" + dialogTitle + "'");
      } else {
        spinnerWarningIndicator.setVisibility(View.GONE);
        validSelection = true;
      }
    } else {
      // If the spinner or its warning view is missing, the check passes instead of blocking the
      // form.
      validSelection = true;
    }
    return validSelection;
  }

  /**
   * Turns a numeric id string into a location name. It returns "" for null, empty, unparsable or
   * non-positive ids. For an unknown positive id it returns the id text itself, so "12" with no
   * matching location gives "12".
   */
  private String getLocationNameById(String idStr) {
    String result = "";
    if (idStr != null && idStr.length() > 0) {
      int id = 0;
      try {
        id = Integer.parseInt(idStr);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      if (id > 0) {
        result = idStr;
        ArrayList<Location> locations = ((App) parentActivity.getApplication()).getLocations();
        if (locations != null) {
          for (Location item : locations) {
            // Location ids are cast to int before comparing, so only ids within int range can
            // match.
            if (((int) item.id) == id) {
              result = item.name;
              break;
            }
          }
        }
      }
    }

    return result;
  }

  /**
   * Returns the first index where the text matches exactly (case-sensitive), or -1 when nothing
   * matches. A null item never matches, and any null entry in arr would throw.
   */
  private int findIndexInArray(String[] arr, String item) {
    int pos = -1;
    for (int i = 0; i < arr.length; i++) {
      if (arr[i].equals(item)) {
        pos = i;
        break;
      }
    }
    return pos;
  }
}
