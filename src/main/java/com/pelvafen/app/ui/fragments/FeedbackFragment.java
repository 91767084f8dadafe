/*
 * Builds a feedback form. The user picks an area, writes a message and, for the first three areas,
 * links the feedback to a visit. The visit is either one of the latest activities fetched from the
 * API or, through the last visit-spinner entry, a location and date-time the user picks. The area
 * spinner sets feedbackAreaMode, and updateUIMode turns that mode into panel visibility, starting
 * a one-off background load of activities when first needed. The title bar's send button runs
 * SendFeedbackTask, which posts the area, text, location id and a time in seconds, then steps
 * back.
 */
package com.pelvafen.app.ui.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.TimePicker;

import com.pelvafen.app.adapters.ActivityListAdapter;
import com.pelvafen.app.model.LatestActivity;
import com.pelvafen.app.model.Location;
import com.pelvafen.app.ui.dialog.LocationSelectListener;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.DateUtils;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FeedbackFragment extends BaseFragment {

    /**
     * Bundle keys that carry the chosen area position and the draft message across recreation:
     * onSaveInstanceState writes them and onCreateView reads them back.
     */
    private static final String FEEDBACK_AREA_KEY = "FEEDBACK_AREA_KEY";
    private static final String FEEDBACK_TEXT_KEY = "FEEDBACK_TEXT_KEY";

    View mainView;

    Spinner feedback_areas_list;
    EditText feedback_msg;
    private View feedback_panel;

    private ArrayAdapter<String> spinnerAreasAdapter;
    private String[] areas;
    /**
     * Restored area position; only values above 0 are reapplied to the spinner.
     */
    private int areaSelected = 0;
    private String feedbackText = "";

    /**
     * 0 hides both panels, 1 (area positions 0 to 2) shows the visit and message panels, and 2
     * (any later area) shows only the message panel.
     */
    int feedbackAreaMode = 0;
    /**
     * Set to 1 when the last visit-spinner entry is chosen, otherwise 0.
     */
    private int feedbackVisitMode = 0;

    private View visit_panel;
    Spinner feedback_visit;
    private View feedback_date;
    private View feedback_location;

    TextView selected_date;
    TextView selected_location;

    /**
     * selectedDate mirrors the chosen activity's time, while otherSelectedDate holds the manual
     * pick, so switching visits does not overwrite the manual choice.
     */
    Calendar selectedDate = null;
    Calendar otherSelectedDate = null;
    Location parentLocation = null;

    /**
     * Stays null until LoadLastActivityTask succeeds; updateUIMode treats null as the signal to
     * fetch.
     */
    List<LatestActivity> latestActivities = null;
    ActivityListAdapter lastActivityAdapter = null;

    /**
     * -1 until a location comes from an activity or from the location dialog; it is sent as is
     * when nothing was chosen.
     */
    int selectedLocationId = -1;

    private long selected11Date = -1;
    /**
     * The picker currently open; both picker callbacks check that it is still showing before they
     * dismiss it and go on.
     */
    DialogFragment dateTimeDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before the views exist, so the values can be applied once the spinner adapter and
        // text field are set up.
        if (savedInstanceState != null){
            this.areaSelected =  savedInstanceState.getInt(FEEDBACK_AREA_KEY);
            this.feedbackText = savedInstanceState.getString(FEEDBACK_TEXT_KEY);
        }
        parentActivity.resetHeaderButtons();
        parentActivity.resetHeaderButtons();

        mainView = inflater.inflate(R.layout.feedback, container, false);
        initTitlePanel(mainView, getStringFromActivityContext(R.string.feedback_label));
        feedback_areas_list = (Spinner) findById(mainView, R.id.feedback_areas_list);

        visit_panel = findById(mainView, R.id.visit_panel);
        feedback_panel = findById(mainView, R.id.feedback_panel);

        feedback_visit = (Spinner) findById(mainView, R.id.feedback_visit);
        feedback_location = findById(mainView, R.id.feedback_location);
        feedback_location.setOnClickListener(selectLocationListener);

        feedback_date = findById(mainView, R.id.feedback_date);
        feedback_date.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });

        selected_date = (TextView) findById(mainView, R.id.selected_date);
        selected_location = (TextView) findById(mainView, R.id.selected_location);

        feedback_msg = (EditText) findById(mainView, R.id.feedback_msg);
        areas = getResources().getStringArray(R.array.feedback_areas);
        spinnerAreasAdapter = new ArrayAdapter<String>(parentActivity, R.layout.spinner_view, areas);
        spinnerAreasAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        feedback_areas_list.setAdapter(spinnerAreasAdapter);

        feedback_areas_list.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0, 1 and 2 need visit details, so they select mode 1. For example,
                // position 3 gives mode 2.
                if (position >= 0 && position < 3) {
                    feedbackAreaMode = 1;
                } else {
                    feedbackAreaMode = 2;
                }
                updateUIMode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                feedbackAreaMode = 0;
                updateUIMode();
            }
        });

        //set titlebar button to send
        parentActivity.getSubmitButtonRight().setVisibility(View.VISIBLE);
        parentActivity.getSubmitButtonRight().setText(getStringFromActivityContext(R.string.send_label));
        parentActivity.getSubmitButtonRight().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });


        // Bundle.getString returns null when the key is absent, so the text is only set when a
        // value came back.
        if (feedbackText != null){
            feedback_msg.setText(feedbackText);
        }

        // Setting the selection triggers onItemSelected above, which sets the mode and the panels.
        if (areaSelected > 0) {
            feedback_areas_list.setSelection(areaSelected);
        }
        // latestActivities may still be null here; updateLocationSpinner fills the adapter after
        // loading.
        lastActivityAdapter = new ActivityListAdapter(parentActivity, latestActivities);
        feedback_visit.setAdapter(lastActivityAdapter);

        feedback_visit.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Visit changes are ignored until an area has been chosen, so the panels stay
                // hidden in mode 0.
                if (feedbackAreaMode != 0) {
                    updateVisitMode();
                    updatePanelsVisibility();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return mainView;
    }

    /**
     * Mode 2 only toggles panels. Mode 1 also needs the activity list: after the load,
     * onPostExecute refreshes the panels and the adapter, and the visit fields then update through
     * the visit spinner listener.
     */
    final void updateUIMode() {
        if (feedbackAreaMode != 1) {
            //two other possible modes, only the panels need updating
            updatePanelsVisibility();
        } else {
            // Only null starts a fetch. A failed fetch leaves the list null, so the next mode 1
            // selection retries, while an empty list is kept and not fetched again.
            if (latestActivities == null)  {
                (new LoadLastActivityTask()).execute();
            } else {
                updatePanelsVisibility();
                updateLocationSpinner();
                updateVisitPanelsVisibility();
            }
        }
    }

    final void updateVisitMode() {
        // The adapter's last entry stands for "other visit". With a count of 4, position 3 gives
        // mode 1 and positions 0 to 2 give mode 0.
        if (feedback_visit.getSelectedItemPosition() != lastActivityAdapter.getCount() - 1) {
            feedbackVisitMode = 0;
        } else {
            feedbackVisitMode = 1;
        }
        updateVisitPanelsVisibility();
    }

    private void updateVisitPanelsVisibility() {
        int selectedPos = feedback_visit.getSelectedItemPosition();
        // The same last-entry test: a listed activity supplies its own date and location, and the
        // manual pickers are hidden.
        if (selectedPos != lastActivityAdapter.getCount() - 1) {
            LatestActivity activity = (LatestActivity) lastActivityAdapter.getItem(selectedPos);

            // created_at is in seconds and only values above 0 replace the date. The long literal
            // keeps the multiplication in long: 1,000 seconds becomes 1,000,000 ms.
            if (activity.created_at > 0) {
                if (selectedDate == null) {
                    selectedDate = Calendar.getInstance();
                }
                selectedDate.setTime(new Date(1000l * activity.created_at));
                selected_date.setText(DateUtils.shortDateTimeFormat.format(selectedDate.getTime()));
            }
            // The activity's location id is copied even when its location name is null, so the
            // label can keep older text.
            selectedLocationId = activity.location_id;

            if (activity.location != null) {
                selected_location.setText(activity.location);
            }
            feedback_date.setVisibility(View.GONE);
            feedback_location.setVisibility(View.GONE);
        } else {
            // The manual choice shows the earlier picks, or blanks when none were made, and makes
            // the picker rows clickable.
            if (otherSelectedDate == null) {
                selected_date.setText("");
            } else {
                selected_date.setText(DateUtils.shortDateTimeFormat.format(otherSelectedDate.getTime()));
            }

            if (parentLocation != null && parentLocation.name != null) {
                selected_location.setText(parentLocation.name);
            } else {
                selected_location.setText("");
            }
            feedback_date.setVisibility(View.VISIBLE);
            feedback_location.setVisibility(View.VISIBLE);
        }
    }

    final void updatePanelsVisibility() {
        if (feedbackAreaMode == 0) {
            visit_panel.setVisibility(View.GONE);
            feedback_panel.setVisibility(View.GONE);
        } else if (feedbackAreaMode == 1) {
            visit_panel.setVisibility(View.VISIBLE);
            feedback_panel.setVisibility(View.VISIBLE);
        } else if (feedbackAreaMode == 2) {
            //if other category
            visit_panel.setVisibility(View.GONE);

            // The picker rows sit outside visit_panel and can be left visible from mode 1, so they
            // are hidden explicitly here.
            feedback_date.setVisibility(View.GONE);
            feedback_location.setVisibility(View.GONE);

            feedback_panel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the latest activities off the main thread and returns the API error message, or null
     * on success.
     */
    public class LoadLastActivityTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            showTitlePanelProgressIndicator(mainView);
        }

        @Override
        protected String doInBackground(Void... params) {
            String errorMessage = null;
            try {
                String accessToken = APIServicesHelper.getAccessToken(parentActivity);
                // The field is written on the background thread and read only after onPostExecute
                // runs on the UI thread.
                latestActivities = APIServicesHelper.getLatestActivity(parentActivity, accessToken);
            } catch (APIError ex) {
                Logger.logException(ex);
                errorMessage = ex.getMessage();
            }
            return errorMessage;
        }

        @Override
        protected void onPostExecute(String result) {
            hideTitlePanelProgressIndicator(mainView);
            if (result != null) {
                showToast(result);
            }

            // Runs on error too, so the visit panel still appears with whatever list the adapter
            // holds.
            updatePanelsVisibility();
            updateLocationSpinner();
        }
    }

    final class SendFeedbackTask extends AsyncTask<Void, Void, String> {

        String area;
        String text;

        @Override
        protected void onPreExecute() {
            // Captures the area and text on the UI thread before the background work starts.
            area = (String) feedback_areas_list.getSelectedItem();
            text = feedback_msg.getText().toString();
            showProgressDialog(getStringFromActivityContext(R.string.sending));
        }

        @Override
        protected String doInBackground(Void... params) {
            String errorMessage = null;
            try {
                String accessToken = APIServicesHelper.getAccessToken(parentActivity);

                // The manual choice sends otherSelectedDate and a listed activity sends
                // selectedDate, each as whole seconds, or 0 when unset. For example, 90,500 ms is
                // sent as 90.
                if (feedback_visit.getSelectedItemPosition() == lastActivityAdapter.getCount() - 1) {
                    APIServicesHelper.sendFeedback(parentActivity, area, text, selectedLocationId, otherSelectedDate != null ? (int) (otherSelectedDate.getTimeInMillis() / 1000) : 0, accessToken);
                } else {
                    APIServicesHelper.sendFeedback(parentActivity, area, text, selectedLocationId, selectedDate != null ? (int) (selectedDate.getTimeInMillis() / 1000) : 0, accessToken);
                }
            } catch (APIError ex) {
                Logger.logException(ex);
                errorMessage = ex.getMessage();
            }
            return errorMessage;
        }

        @Override
        protected void onPostExecute(String result) {
            closeProgressDialog();
            if (result != null) {
                showToast(result);
            }

            // Steps back even after an error, so the draft is not kept on screen.
            stepBackFragment();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The window resizes for the keyboard while this form is visible and goes back to pan mode
        // in onPause.
        AppUtils.setAdjustResize(parentActivity);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.setAdjustPan((Activity) parentActivity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.feedback_areas_list != null) {
            // Guarded because the views are null if the state is saved before onCreateView has
            // run.
            outState.putInt(FEEDBACK_AREA_KEY, feedback_areas_list.getSelectedItemPosition());
        }
        if (this.feedback_msg != null){
            outState.putString(FEEDBACK_TEXT_KEY, feedback_msg.getText().toString());
        }
    }

    protected void sendFeedback() {
        hideKeyboard();
        // Only the message is required, and trimming rejects a message made only of whitespace.
        if (feedback_msg.getText().toString().trim().length() > 0) {
            (new SendFeedbackTask()).execute();
        } else {
            showToast("Please complete all fields to submit your feedback");
        }
    }

    protected void hideKeyboard() {
        if (feedback_msg != null) {
            InputMethodManager inputManager = (InputMethodManager) parentActivity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(feedback_msg.getWindowToken(), 0);
            inputManager.hideSoftInputFromInputMethod(feedback_msg.getWindowToken(), 0);
        }
    }

    //----------------------------------------------------------------------------------------------

    private final OnEditorActionListener searchOnActionListener = new OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int keyCode, KeyEvent keyEvent) {
            if (keyCode == EditorInfo.IME_ACTION_SEARCH || keyCode == EditorInfo.IME_ACTION_DONE
                    || keyCode == EditorInfo.IME_ACTION_NEXT) {
                sendFeedback();
            }
            return false;
        }
    };

    /**
     * Opens the location dialog; its callback stores the picked location, its club id and the
     * label.
     */
    private final OnClickListener selectLocationListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            LocationSelectDialog locationDialog = new LocationSelectDialog();
            locationDialog.setListener(new LocationSelectListener() {
                @Override
                public void onLocationSelected(Location curLocation) {
                    parentLocation = curLocation;
                    if (parentLocation != null) {
                        // A location without a club leaves selectedLocationId at its previous
                        // value, such as one copied from an activity.
                        if (parentLocation.club != null) {
                            selectedLocationId = (int) parentLocation.club.id;
                        }
                        selected_location.setText(parentLocation.name);
                    }
                }
            });
            locationDialog.show(getFragmentManager(), "Club Location dialog");
        }
    };

    /**
     * Pushes the loaded list, possibly null, into the visit spinner's adapter.
     */
    public void updateLocationSpinner() {
        lastActivityAdapter.setActivities(latestActivities);
    }

    public void showDatePickerDialog() {
        // Created lazily at the current time so the picker opens at now. The callbacks below then
        // change this same object in place.
        if (otherSelectedDate == null) {
            otherSelectedDate = Calendar.getInstance();
        }
        dateTimeDialog = DatePickerFragment.getInstance(otherSelectedDate, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Only the date fields change here; hour and minute keep their earlier values
                // until the time picker sets them.
                otherSelectedDate.set(Calendar.YEAR, year);
                otherSelectedDate.set(Calendar.MONTH, month);
                otherSelectedDate.set(Calendar.DAY_OF_MONTH, day);

                selected_date.setText(DateUtils.shortDateTimeFormat.format(otherSelectedDate.getTime()));

                // Moves on to the time picker only while the date dialog is still on screen.
                if (view.isShown() && dateTimeDialog != null && dateTimeDialog.getDialog() != null &&
                        dateTimeDialog.getDialog().isShowing()) {
                    dateTimeDialog.dismiss();
                    showTimePickerDialog();
                }
            }
        });
        dateTimeDialog.show(this.parentActivity.getSupportFragmentManager(), "datePicker");
    }

    public void showTimePickerDialog() {
        dateTimeDialog = TimePickerFragment.getInstance(otherSelectedDate, new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hour, int min) {
                // Guards against a null date, since this callback can run without the date picker
                // having set one.
                if (otherSelectedDate == null) {
                    otherSelectedDate = Calendar.getInstance();
                }
                otherSelectedDate.set(Calendar.HOUR_OF_DAY, hour);
                otherSelectedDate.set(Calendar.MINUTE, min);
                // Seconds are zeroed so the time sent matches the minute shown.
                otherSelectedDate.set(Calendar.SECOND, 0);

                selected_date.setText(DateUtils.shortDateTimeFormat.format(otherSelectedDate.getTime()));

                if (dateTimeDialog != null && dateTimeDialog.getDialog() != null &&
                        dateTimeDialog.getDialog().isShowing()) {
                    dateTimeDialog.dismiss();
                    // A time later than now is replaced with now. For example, picking an hour
                    // ahead resets the date and shows a toast.
                    if (otherSelectedDate.getTimeInMillis() > Calendar.getInstance().getTimeInMillis()) {
                        otherSelectedDate = Calendar.getInstance();
                        selected_date.setText(DateUtils.shortDateTimeFormat.format(otherSelectedDate.getTime()));

                        showToast("Feedback Date can't be in future. Date was reset to present");
                    }
                }
            }
        });
        dateTimeDialog.show(this.parentActivity.getSupportFragmentManager(), "timePicker");
    }
}
