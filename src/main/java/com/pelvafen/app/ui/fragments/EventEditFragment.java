/*
 * Runs one screen in two modes chosen in onCreateView: a create/edit form when isCreateEvent is
 * set and no event id was passed, and a read-only event view otherwise. onResume starts
 * LoadMembersTask or LoadEventTask, or calls fillUIFields directly, and both tasks end in
 * fillUIFields, which copies currentEvent and the Calendars into the views. The numbered listener
 * classes read and write this fragment's package-private fields. Form input reaches currentEvent
 * only through saveEventFields, which is called on pause, on submit and on a location pick, before
 * EditEventTask sends it.
 */
package com.pelvafen.app.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;
import com.pelvafen.app.model.Event;
import com.pelvafen.app.model.Location;
import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.model.member.GameSchedule;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.DateUtils;
import com.pelvafen.app.wahoos.R;

import java.util.ArrayList;
import java.util.Calendar;

public class EventEditFragment extends BaseFragment {
    /**
     * Bundle keys used both for the factory arguments and for onSaveInstanceState, so onCreateView
     * reads either source the same way.
     */
    private static final String PARENT_EVENT_ID_KEY = "PARENT_EVENT_ID_KEY";
    private static final String PARENT_EVENT_KEY = "PARENT_EVENT_KEY";
    private static final String PARENT_CLUB_KEY = "PARENT_CLUB_KEY";
    private static final String IS_CREATE_EVENT_KEY = "IS_CREATE_EVENT_KEY";

    /**
     * 8 * 60 * 60 * 1000 = 28,800,000 milliseconds.
     */
    public static final long EIGHT_HOURS_MILLIS = 8 * 60 * 60 * 1000;

    /**
     * Invitees for each source: club members, local friends, address-book contacts and Facebook
     * friends. Null means nothing has been picked yet and shows as 0; EditEventTask joins all four
     * into one invite call.
     */
    ArrayList<User> clubSelectedUsers;
    ArrayList<User> localSelectedUsers;
    ArrayList<User> contactsSelectedUsers;
    ArrayList<User> fbSelectedUsers;

    /**
     * In create mode, saveEventFields builds or updates it, and the server's copy replaces it
     * after a save; in display mode, it is the event loaded by id.
     */
    Event currentEvent;
    Club parentClub;
    /**
     * -1 when no id was given; any other value forces display mode in onCreateView.
     */
    int currentEventId;
    boolean isCreateEvent;
    /**
     * The signed-in user, read in onCreateView; LoadMembersTask removes it from the preselected
     * club invitees.
     */
    User me;
    /**
     * Start and end in local time with millisecond precision; saveEventFields stores them as whole
     * seconds. Null until a picker opens or an event is loaded.
     */
    Calendar selectedStartDate = null;
    Calendar selectedEndDate = null;
    /**
     * Set only by the location dialog's listener.
     */
    Location selectedLocation = null;
    /**
     * Local URI of a camera or gallery photo set in onActivityResult. When set, it takes
     * precedence over the event's stored photo in the preview, and EditEventTask uploads it.
     */
    String photo_url;

    //for create event
    LinearLayout black_panel;
    private LinearLayout start_date_panel, end_date_panel, upload_photo_panel;
    private Button cancel_photo, take_photo, select_photo;
    private EditText event_title;
    TextView start_date_field;
    TextView end_date_field;
    EditText location_name;
    private ImageView select_bar;
    private ImageView event_photo;
    private TextView location_label;
    private EditText event_description_edit;
    private TextView club_members_invited;
    private TextView local_friends_invited;
    private TextView contacts_invited;
    private TextView fb_invited;
    private TextView invite_club_members_label;
    private ImageView end_date_field_warning;

    private View invite_club_members;
    private View invite_local_friends;
    private View invite_contacts;
    private View invite_from_facebook;
    private int invitedCount = 0;
    /**
     * Name passed to the camera request; it is replaced by the value startCameraForResult returns,
     * which onActivityResult then passes to getCameraPhotoPath.
     */
    String camera_photo_name = "camera_photo.jpg";

    //for display event
    private TextView activity_title;
    private TextView activity_desc;
    private TextView activity_added;
    private TextView event_street;
    private TextView event_city_zip;
    private TextView event_description;
    private TextView yes_count;
    private View event_whos_going;
    private Button change_button;
    private Button event_code_btn;
    private LinearLayout vote_panel;

    private View mainView;
    /**
     * Receives Facebook login results; onActivityResult forwards every result to it before
     * handling its own request codes.
     */
    private CallbackManager callbackManager;
    /**
     * Limits the edit-warning toast to once per fragment instance, although fillUIFields runs on
     * every resume.
     */
    private boolean isEditWarningShown = false;
    /**
     * The save task in progress; onPause cancels it.
     */
    EventEditFragment$EditEventTask editTask = null;
    /**
     * Whether the start and end fields should display the Calendars. A Calendar can exist without
     * having been chosen, for example one created as a picker default.
     */
    boolean isStartDateSelected = false;
    boolean isEndDateSelected = false;
    private ScrollView scroll_view;
    /**
     * The picker dialog currently open; the date and time listeners check that it is still showing
     * before they dismiss it and move to the next step.
     */
    DialogFragment dateTimeDialog = null;

    /**
     * A single listener instance shared by the location label and the select bar.
     */
    private final View.OnClickListener selectMerchantListener = new EventEditFragment$23(this);

    /**
     * Builds a display-mode fragment: only the id is stored, so IS_CREATE_EVENT_KEY reads false
     * and LoadEventTask fetches the event on resume.
     */
    public static EventEditFragment getInstance(int eventId) {
        EventEditFragment fragment = new EventEditFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(PARENT_EVENT_ID_KEY, eventId);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Builds a fragment from an event and a club. No id is stored, so currentEventId reads -1 and
     * createEvent alone picks the mode; a null event with createEvent true gives the Create Event
     * form.
     */
    public static EventEditFragment getInstance(Event event, Club club, GameSchedule gameSchedule, boolean createEvent) {
        EventEditFragment fragment = new EventEditFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(PARENT_EVENT_KEY, event);
        bundle.putSerializable(PARENT_CLUB_KEY, club);
        bundle.putBoolean(IS_CREATE_EVENT_KEY, createEvent);
        fragment.setArguments(bundle);

        return fragment;
    }

    public EventEditFragment() {
    }

    /**
     * Arguments are read first and saved state then overrides them. The mode is fixed here, and
     * the view fields of the other layout are not assigned in this method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();

        if (bundle != null) {
            currentEventId = bundle.getInt(PARENT_EVENT_ID_KEY, -1);
            currentEvent = (Event) bundle.getSerializable(PARENT_EVENT_KEY);
            parentClub = (Club) bundle.getSerializable(PARENT_CLUB_KEY);
            isCreateEvent = bundle.getBoolean(IS_CREATE_EVENT_KEY);
        }

        // Created each time the view is created; onActivityResult relies on it being non-null.
        callbackManager = CallbackManager.Factory.create();

        // take parameters from previous screen or from previous start
        if (savedInstanceState != null) {
            currentEventId = savedInstanceState.getInt(PARENT_EVENT_ID_KEY, -1);
            currentEvent = (Event) savedInstanceState.getSerializable(PARENT_EVENT_KEY);
            parentClub = (Club) savedInstanceState.getSerializable(PARENT_CLUB_KEY);
            isCreateEvent = savedInstanceState.getBoolean(IS_CREATE_EVENT_KEY);
            isStartDateSelected = currentEvent == null ? false : true;
        }

        // An explicit id always wins: for example, getInstance(42) gives display mode even if a
        // saved flag said create.
        if (currentEventId != -1) {
            isCreateEvent = false;
        }

        me = getCurrentUser();

        if (isCreateEvent) {
            mainView = inflater.inflate(R.layout.create_event, container, false);
            // The same form layout serves new and existing events; only the title text differs.
            if (currentEvent != null) {
                initTopBarTitle(mainView, "Edit Event");
            } else {
                initTopBarTitle(mainView, "Create Event");
            }
            initBackBtn(mainView);

            scroll_view = (ScrollView) findById(mainView, R.id.scroll_view);
            event_title = (EditText) findById(mainView, R.id.event_title);
            invite_club_members_label = (TextView) findById(mainView, R.id.invite_club_members_label);
            start_date_panel = (LinearLayout) findById(mainView, R.id.start_date_panel);
            end_date_panel = (LinearLayout) findById(mainView, R.id.end_date_panel);
            start_date_field = (TextView) findById(mainView, R.id.start_date_field);
            start_date_panel.setOnClickListener(new EventEditFragment$1(this));

            black_panel = (LinearLayout) findById(mainView, R.id.take_photo_panel);
            take_photo = (Button) findById(mainView, R.id.take_photo);
            select_photo = (Button) findById(mainView, R.id.select_photo);
            cancel_photo = (Button) findById(mainView, R.id.cancel_photo);
            upload_photo_panel = (LinearLayout) findById(mainView, R.id.upload_photo_panel);
            // Tapping the photo area toggles black_panel, which holds the take, select and cancel
            // photo buttons.
            upload_photo_panel.setOnClickListener(new EventEditFragment$2(this));
            event_photo = (ImageView) findById(mainView, R.id.event_photo);

            end_date_field = (TextView) findById(mainView, R.id.end_date_field);
            end_date_field_warning = (ImageView) findById(mainView, R.id.end_date_field_warning);
            end_date_panel.setOnClickListener(new EventEditFragment$3(this));

            event_description_edit = (EditText) findById(mainView, R.id.event_description);
            location_name = (EditText) findById(mainView, R.id.location_name);
            // With a club, the location defaults to the club's name; fillUIFields later overwrites
            // it from an existing event.
            if (parentClub != null) {
                location_name.setText(parentClub.name);
                invite_club_members_label.setText(parentClub.name + " " + getStringFromActivityContext(R.string.club_members_label));
            }

            location_label = (TextView) findById(mainView, R.id.location_label);
            select_bar = (ImageView) findById(mainView, R.id.select_bar);

            // getSubmitBtn may return null, so the submit button is configured only when it
            // exists.
            if (getSubmitBtn(mainView) != null) {
                getSubmitBtn(mainView).setVisibility(View.VISIBLE);
                getSubmitBtn(mainView).setText(getStringFromActivityContext(R.string.submit_label));
                getSubmitBtn(mainView).setOnClickListener(new EventEditFragment$4(this));
            }

            location_label.setOnClickListener(selectMerchantListener);
            select_bar.setOnClickListener(selectMerchantListener);

            take_photo.setOnClickListener(new EventEditFragment$5(this));

            select_photo.setOnClickListener(new EventEditFragment$6(this));

            cancel_photo.setOnClickListener(new EventEditFragment$7(this));

            invite_club_members = (View) findById(mainView, R.id.invite_club_members);
            invite_local_friends = (View) findById(mainView, R.id.invite_local_friends);
            invite_contacts = (View) findById(mainView, R.id.invite_contacts);
            invite_from_facebook = (View) findById(mainView, R.id.invite_from_facebook);

            club_members_invited = (TextView) findById(mainView, R.id.club_members_invited);
            local_friends_invited = (TextView) findById(mainView, R.id.local_friends_invited);
            contacts_invited = (TextView) findById(mainView, R.id.contacts_invited);
            fb_invited = (TextView) findById(mainView, R.id.fb_invited);

            // Each invite row opens its own picker, and each picker's listener stores its list on
            // this fragment and calls updateTotalInvitedNumbers.
            invite_club_members.setOnClickListener(new EventEditFragment$8(this));

            invite_contacts.setOnClickListener(new EventEditFragment$9(this));

            invite_local_friends.setOnClickListener(new EventEditFragment$10(this));

            invite_from_facebook.setOnClickListener(new EventEditFragment$11(this));

        } else {
            // Display mode uses the activity's header buttons, so they are reset before the back
            // button is shown and wired.
            parentActivity.resetHeaderButtons();
            mainView = inflater.inflate(R.layout.event_info, container, false);
            initTitlePanel(mainView, getStringFromActivityContext(R.string.event_label));
            parentActivity.getBackButtonLeft().setVisibility(View.VISIBLE);
            parentActivity.getBackButtonLeft().setOnClickListener(new EventEditFragment$12(this));

            event_code_btn = (Button) findById(mainView, R.id.event_code_btn);
            event_photo = (ImageView) findById(mainView, R.id.event_photo);
            activity_title = (TextView) findById(mainView, R.id.activity_title);
            activity_desc = (TextView) findById(mainView, R.id.activity_desc);
            activity_added = (TextView) findById(mainView, R.id.activity_added);
            event_street = (TextView) findById(mainView, R.id.event_street);
            event_city_zip = (TextView) findById(mainView, R.id.event_city_zip);
            event_description = (TextView) findById(mainView, R.id.event_description);
            yes_count = (TextView) findById(mainView, R.id.yes_count);
            event_whos_going = (View) findById(mainView, R.id.event_whos_going);
            vote_panel = (LinearLayout) findById(mainView, R.id.vote_panel);
            change_button = (Button) findById(mainView, R.id.challenge_answer_correct);
        }

        return mainView;
    }

    // FacebookCallback<LoginResult>
    private final FacebookCallback<LoginResult> fbStatusCallback = new EventEditFragment$26(this);

    /**
     * Run after FacebookHelper.syncFriends completes in the login callback; it opens the Facebook
     * friend picker.
     */
    final Runnable onFriendsLoadedAction = new EventEditFragment$27(this);

    /**
     * Opens the Facebook friend list with the current Facebook picks preselected;
     * EventEditFragment$13 stores only non-empty selections.
     */
    final void showFBUsersList() {
        FBFriendsListFragment fragment = ScreenNavigator.showFacebookFriends(parentActivity, fbSelectedUsers);
        fragment.setShowJoinPanel(false);
        fragment.setUsersSelectedListener(new EventEditFragment$13(this));
    }

    /**
     * Writes state into the views for the current mode. It is called from the load tasks'
     * onPostExecute and from onResume, so it must handle a null currentEvent.
     */
    final void fillUIFields() {
        if (isCreateEvent) {
            if (currentEvent != null) {
                initTopBarTitle(mainView, "Edit Event");
            } else {
                initTopBarTitle(mainView, "Create Event");
            }
            // The counters are refreshed first, so they appear even for a brand-new event.
            updateTotalInvitedNumbers();

            if (currentEvent != null) {
                // A positive id means the event already exists on the server, so the edit warning
                // applies.
                if (currentEvent.id > 0 && !isEditWarningShown) {
                    showToast(parentActivity.getString(R.string.event_edit_warning));
                    isEditWarningShown = true;
                }

                // The event's own club replaces parentClub; if that club is null, saveEventFields
                // leaves the event's club untouched.
                parentClub = currentEvent.parentClub;

                selectedStartDate = Calendar.getInstance();
                selectedEndDate = Calendar.getInstance();
                // Zero means unset: for example, finishtime 0 leaves isEndDateSelected false, so
                // the end field keeps its current text even though the Calendar holds time 0.
                isStartDateSelected = currentEvent.starttime > 0 ? true : false;
                isEndDateSelected = currentEvent.finishtime > 0 ? true : false;
                // Event times are in seconds and Calendar takes milliseconds: 1,700,000,000 s
                // becomes 1,700,000,000,000 ms.
                selectedStartDate.setTimeInMillis(currentEvent.starttime * 1000);
                selectedEndDate.setTimeInMillis(currentEvent.finishtime * 1000);

                event_title.setText(currentEvent.name);
                event_description_edit.setText(currentEvent.description);

                String locationName = null;
                if (currentEvent.location != null) {
                    locationName = currentEvent.location.name;
                }

                // The chosen Location's name is used first; the free-text locationName is the
                // fallback.
                location_name.setText(locationName == null ? currentEvent.locationName : locationName);
            }

            if (selectedStartDate != null && isStartDateSelected) {
                String startDate = DateUtils.mediumDateTimeFormat.format(selectedStartDate.getTime());
                start_date_field.setText(startDate);
            }

            if (selectedEndDate != null && isEndDateSelected) {
                String endDate = DateUtils.mediumDateTimeFormat.format(selectedEndDate.getTime());
                end_date_field.setText(endDate);
            }

            // A new local photo takes precedence over the event's stored photo URL.
            if (photo_url != null) {
                updateImagePreview();
            } else {
                if (currentEvent != null && currentEvent.photo_url != null) {
                    imageLoader.displayImage(currentEvent.photo_url, event_photo);
                }
            }
        } else {
            // set Event data to the UI
            if (currentEvent != null) {
                initTopBarTitle(mainView, "Event " + currentEvent.name);

                // The date range and the vote panel change only when a start time exists; with
                // starttime 0 they keep their layout defaults.
                if (currentEvent.starttime > 0) {
                    // Events with status 2 get no vote panel and, further down, no Edit button.
                    if (currentEvent.status != 2) {
                        vote_panel.setVisibility(View.VISIBLE);
                    } else {
                        vote_panel.setVisibility(View.GONE);
                    }

                    Calendar startDate = Calendar.getInstance();
                    startDate.setTimeInMillis(currentEvent.starttime * 1000);

                    Calendar finishDate = Calendar.getInstance();
                    finishDate.setTimeInMillis(currentEvent.finishtime * 1000);
                    String startDateText = DateUtils.mediumDateTimeFormat.format(startDate.getTime());
                    String finishDateText = DateUtils.mediumDateTimeFormat.format(finishDate.getTime());

                    activity_added.setText(startDateText + " - " + finishDateText);
                }

                // The Edit header button appears only for the user's own events (isMy) that are
                // not in status 2.
                if (parentActivity.getSubmitButtonRight() != null) {
                    if (currentEvent.isMy && currentEvent.status != 2) {
                        parentActivity.getSubmitButtonRight().setVisibility(View.VISIBLE);
                        parentActivity.getSubmitButtonRight().setText("Edit");
                        parentActivity.getSubmitButtonRight().setOnClickListener(new EventEditFragment$14(this));
                    } else {
                        parentActivity.getSubmitButtonRight().setVisibility(View.GONE);
                    }
                }

                // A null, empty or whitespace-only URL hides the photo; otherwise the photo loads
                // through the activity's web client and opens full size when tapped.
                if (currentEvent.photo_url != null && currentEvent.photo_url.trim().length() > 0) {
                    event_photo.setVisibility(View.VISIBLE);
                    parentActivity.getWebClient().displayImage(currentEvent.photo_url, event_photo);

                    event_photo.setClickable(true);
                    event_photo.setOnClickListener(new EventEditFragment$15(this));
                } else {
                    event_photo.setVisibility(View.GONE);
                }

                if (currentEvent.name != null) {
                    activity_title.setVisibility(View.VISIBLE);
                    activity_title.setText(currentEvent.name);
                }

                if (parentClub != null) {
                    activity_desc.setVisibility(View.VISIBLE);
                    activity_desc.setText(parentClub.name);
                }

                if (currentEvent.locationName != null) {
                    event_street.setText(currentEvent.locationName);
                    event_street.setVisibility(View.VISIBLE);
                } else {
                    event_street.setVisibility(View.GONE);
                }

                // The city/zip line is always hidden; only locationName is shown, on the street
                // line.
                event_city_zip.setVisibility(View.GONE);

                if (currentEvent.description != null) {
                    event_description.setVisibility(View.VISIBLE);
                    event_description.setText(currentEvent.description);
                } else {
                    event_description.setVisibility(View.GONE);
                }

                event_whos_going.setOnClickListener(new EventEditFragment$16(this));

                // For example, yes_attended 5 shows "5 Yes".
                yes_count.setText(currentEvent.yes_attended + " Yes");

                // With the literal on the left, a null value in you gets the change label instead
                // of failing.
                if ("0".equals(currentEvent.you)) {
                    change_button.setText(R.string.rsvp_label);
                } else {
                    change_button.setText(R.string.rsvp_change_label);
                }
                change_button.setOnClickListener(new EventEditFragment$17(this));

                // The code button appears only when event_code is non-empty.
                if (currentEvent.event_code != null && currentEvent.event_code.length() > 0) {
                    event_code_btn.setVisibility(View.VISIBLE);
                    event_code_btn.setOnClickListener(new EventEditFragment$18(this));
                } else {
                    event_code_btn.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Reloads on every resume, including returns from the pickers and the camera. Create mode
     * loads club members only when the club picks or the member list are missing, and display mode
     * always fetches the event again.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (isCreateEvent) {
            // When clubSelectedUsers is non-null, parentClub must be non-null here, because its
            // members list is read.
            if (clubSelectedUsers == null || parentClub.members == null) {
                new EventEditFragment$LoadMembersTask(this).execute();
            } else {
                fillUIFields();
            }
        } else {
            new EventEditFragment$LoadEventTask(this).execute();
        }
    }

    /**
     * Handles photo results from the camera (request code 70, set in EventEditFragment$5) and the
     * gallery (request code 50, set in showGalleryAppPhotoChooser); -1 is Activity.RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook login results also arrive here, so every result is forwarded to the callback
        // manager before the request-code switch.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 70:
                if (resultCode == -1) {
                    photo_url = imageLoader.getCameraPhotoPath(data, camera_photo_name);
                }
                break;
            case 50:
                if (resultCode == -1) {
                    // If the gallery path cannot be resolved, photo_url stays unchanged and the
                    // exception message is shown.
                    try {
                        photo_url = imageLoader.getGalleryPhotoPath(data);
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
                break;
        }

        // Runs for any request code and result, including a cancelled capture, so the preview
        // always matches photo_url and the photo panel closes.
        updateImagePreview();

        black_panel.setVisibility(View.GONE);
    }

    /**
     * A null or empty photo_url shows the add-photo placeholder.
     */
    private void updateImagePreview() {
        if (photo_url != null && photo_url.length() > 0) {
            imageLoader.displayImage(photo_url, event_photo);
        } else {
            event_photo.setImageResource(R.drawable.add_club_photo);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // cancel(false) lets a running doInBackground finish but skips its onPostExecute, so a
        // save that completes while the fragment is paused neither closes the form nor opens
        // follow-up screens.
        if (editTask != null && !editTask.isCancelled()) {
            editTask.cancel(false);
        }

        // Copies typed input into currentEvent so that onSaveInstanceState and the next
        // fillUIFields see it; the copy happens only in create mode.
        saveEventFields();
        updateImagePreview();
    }

    @Override
    public void onStop() {
        super.onStop();
        AppUtils.hideKeyboard(parentActivity, event_title);
        AppUtils.hideKeyboard(parentActivity, event_description_edit);
        AppUtils.hideKeyboard(parentActivity, location_name);
    }

    /**
     * Copies the form views into currentEvent and creates the event if needed; in display mode it
     * does nothing, and there the form views are unset.
     */
    final void saveEventFields() {
        if (isCreateEvent) {
            if (currentEvent == null) {
                currentEvent = new Event();
            }

            currentEvent.name = event_title.getText().toString();
            // Milliseconds become seconds by truncation: 1,700,000,000,999 ms becomes
            // 1,700,000,000 s.
            if (selectedStartDate != null) {
                currentEvent.starttime = selectedStartDate.getTimeInMillis() / 1000;
            }
            if (selectedEndDate != null) {
                currentEvent.finishtime = selectedEndDate.getTimeInMillis() / 1000;
            }
            currentEvent.locationName = location_name.getText().toString();
            currentEvent.description = event_description_edit.getText().toString();
            // A location picked in this session replaces the previous one; otherwise the stored
            // location is kept.
            if (selectedLocation != null) {
                currentEvent.location = selectedLocation;
            }

            //hang parent
            if (parentClub != null) {
                currentEvent.parentClub = parentClub;
            }
        }
    }

    /**
     * Shows each list's size, or 0 when the list is null; these views are assigned only in create
     * mode.
     */
    final void updateTotalInvitedNumbers() {
        club_members_invited.setText("" + (clubSelectedUsers == null ? "0" : clubSelectedUsers.size()));
        local_friends_invited.setText("" + (localSelectedUsers == null ? "0" : localSelectedUsers.size()));
        contacts_invited.setText("" + (contactsSelectedUsers == null ? "0" : contactsSelectedUsers.size()));
        fb_invited.setText("" + (fbSelectedUsers == null ? "0" : fbSelectedUsers.size()));
    }

    /**
     * Saves under the argument keys. The invite lists, photo_url and the Calendars are not saved
     * here, so a recreated fragment starts without them.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(PARENT_EVENT_ID_KEY, currentEventId);
        outState.putSerializable(PARENT_EVENT_KEY, currentEvent);
        outState.putSerializable(PARENT_CLUB_KEY, parentClub);
        outState.putBoolean(IS_CREATE_EVENT_KEY, isCreateEvent);
    }

    /**
     * Makes sure a Calendar exists, defaulting to now, and opens a date picker that edits it in
     * place through EventEditFragment$19, which then opens the time picker.
     */
    public void showStartDatePickerDialog() {
        if (selectedStartDate == null) {
            selectedStartDate = Calendar.getInstance();
        }

        dateTimeDialog = DatePickerFragment.getInstance(selectedStartDate, new EventEditFragment$19(this));

        dateTimeDialog.show(parentActivity.getSupportFragmentManager(), "datePicker");
    }

    /**
     * Same flow for the end Calendar, through EventEditFragment$20 and then the end time picker.
     */
    public void showEndDatePickerDialog() {
        if (selectedEndDate == null) {
            selectedEndDate = Calendar.getInstance();
        }

        dateTimeDialog = DatePickerFragment.getInstance(selectedEndDate, new EventEditFragment$20(this));

        dateTimeDialog.show(parentActivity.getSupportFragmentManager(), "datePicker");
    }

    /**
     * Opens the start time picker; EventEditFragment$21 sets the time and marks the start as
     * chosen.
     */
    public void showStartTimePickerDialog() {
        if (selectedStartDate == null) {
            selectedStartDate = Calendar.getInstance();
        }

        dateTimeDialog = TimePickerFragment.getInstance(selectedStartDate, new EventEditFragment$21(this));

        dateTimeDialog.show(parentActivity.getSupportFragmentManager(), "timePicker");
    }

    /**
     * Opens the end time picker; EventEditFragment$22 sets the time and then checks the range.
     */
    public void showEndTimePickerDialog() {
        if (selectedEndDate == null) {
            selectedEndDate = Calendar.getInstance();
        }

        dateTimeDialog = TimePickerFragment.getInstance(selectedEndDate, new EventEditFragment$22(this));

        dateTimeDialog.show(parentActivity.getSupportFragmentManager(), "timePicker");
    }

    /**
     * Returns true only when an end exists and is strictly after the start; otherwise it shows the
     * warning icon and a toast with the reason. Equal times fail: a start and end both at 10:00
     * give false. A null start also gives false, because Calendar.after returns false for an
     * argument that is not a Calendar.
     */
    final boolean isStartEndDatesCorrect() {
        boolean result = false;
        if (selectedEndDate == null) {
            showToast("Event End Date can't be empty");
            end_date_field_warning.setVisibility(View.VISIBLE);
        } else {
            result = selectedEndDate.after(selectedStartDate);
            if (result) {
                end_date_field_warning.setVisibility(View.GONE);
            } else {
                end_date_field_warning.setVisibility(View.VISIBLE);
                showToast("Event End Date can't be before Start Date");
            }
        }
        return result;
    }

    /**
     * Hides the keyboard for the three form fields, then calls setRetainInstance(true) so the
     * fragment instance is kept across configuration changes.
     */
    final void hideKeyboard() {
        hideKeyboard(parentActivity, event_title);
        hideKeyboard(parentActivity, event_description_edit);
        hideKeyboard(parentActivity, location_name);
        this.setRetainInstance(true);
    }

    private void hideKeyboard(Context context, EditText input) {
        // Null inputs are skipped, which covers display mode, where the form fields are unset.
        if (input != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            imm.hideSoftInputFromInputMethod(input.getWindowToken(), 0);
        }
    }

    public void showGalleryAppPhotoChooser() {
        try {
            // Request code 50 is the gallery case in onActivityResult; when no app can handle the
            // pick, a toast is shown instead.
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                    50);
        } catch (ActivityNotFoundException e) {
            showToast(getString(R.string.gallery_not_found));
        }
    }

    /**
     * Asks whether to publish the new event to Facebook. Both buttons close the dialog: skip opens
     * the invite-more screen at once, and publish opens it from the publish call's completion
     * callback.
     */
    final void showPostEventOnFBDialogConfirmation() {
        final TwoButtonsDialog fbConfirmationDlg = TwoButtonsDialog.newInstance(
                "Tell your friends on Facebook that you are attending " + currentEvent.name + ".",
                getStringFromActivityContext(R.string.publish_label),
                getStringFromActivityContext(R.string.skip_label));

        fbConfirmationDlg.show(parentActivity.getSupportFragmentManager(), "TwoButtonsPopup");
        fbConfirmationDlg.setOnLeftButtonClickEvent(new EventEditFragment$24(this, fbConfirmationDlg));

        fbConfirmationDlg.setOnRightButtonClickEvent(new EventEditFragment$25(this, fbConfirmationDlg));
    }
}
