/*
 * Lets the signed-in user answer an event invitation with yes, no or maybe, a guest count and a
 * comment, and posts that answer to the server. The event comes either as an object or as an id.
 * When only the id is known, onResume starts LoadEventTask, which fetches the event off the main
 * thread and then calls updateUI to preselect the user's current answer and prefill their earlier
 * comment and guests. The send button starts PostAttendTask, which reads the form on the main
 * thread before posting and then steps back to the previous screen. Both tasks write straight into
 * the fragment's fields.
 */
package com.pelvafen.app.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.pelvafen.app.model.Event;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.ArrayList;

public class EventRSVPFragment extends BaseFragment {

    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreateView, so the event
     * outlives the fragment being recreated.
     */
    private static final String PARENT_EVENT_KEY = "PARENT_EVENT_KEY";
    private static final String PARENT_EVENT_ID_KEY = "PARENT_EVENT_ID_KEY";

    RadioGroup answer_group;
    EditText guests_num;
    EditText comment_field;

    /**
     * Set by a constructor, restored from state or filled by LoadEventTask; while it is null the
     * send button does nothing.
     */
    Event currentEvent;
    int currentEventId;
    /**
     * Written by PostAttendTask.onPreExecute from the comment field and read again in its
     * doInBackground.
     */
    String comment;

    private Button send;

    public EventRSVPFragment() {}

    /**
     * Keeps the id as well, so onSaveInstanceState stores both the event and its id.
     */
    public EventRSVPFragment(Event event) {
        this.currentEvent = event;
        this.currentEventId = (int) currentEvent.id;
    }

    /**
     * Leaves currentEvent null so that onResume fetches the event; an id of zero or less never
     * starts that fetch.
     */
    public EventRSVPFragment(int eventId) {
        this.currentEventId = eventId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Restored values replace whatever a constructor set, since a recreated fragment comes
        // back through the empty constructor.
        if (savedInstanceState != null) {
            currentEvent = (Event) savedInstanceState.getSerializable(PARENT_EVENT_KEY);
            currentEventId = savedInstanceState.getInt(PARENT_EVENT_ID_KEY);
        }

        parentActivity.resetHeaderButtons();
        parentActivity.getHeaderPanel().setVisibility(View.VISIBLE);

        View v = inflater.inflate(R.layout.rsvp, container, false);

        initTitlePanel(v, getStringFromActivityContext(R.string.rsvp_label));

        send = (Button) findById(v, R.id.send_request);
        send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps are ignored until an event is present, for example while LoadEventTask is
                // still running or after it failed.
                if (currentEvent != null)
                    new PostAttendTask(EventRSVPFragment.this).execute();
            }
        });

        answer_group = (RadioGroup) findById(v, R.id.answer_group);
        guests_num = (EditText) findById(v, R.id.guests_num);
        comment_field = (EditText) findById(v, R.id.comment_field);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetches only when the event is missing and a positive id is known; otherwise the form is
        // filled at once from the event in hand.
        if (currentEvent == null && currentEventId > 0)
            new LoadEventTask(this).execute();
        else
            updateUI();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved as a Serializable, so the restore in onCreateView gets the event back without
        // another network call.
        outState.putSerializable(PARENT_EVENT_KEY, currentEvent);
        outState.putInt(PARENT_EVENT_ID_KEY, currentEventId);
    }


    /**
     * Reads currentEvent.you: "0" gives the first-time label and any other value the change label.
     * Then "no" and "yes" check their buttons and search the matching list, while every other
     * value, "0" included, checks maybe and searches maybeList. The fields are prefilled only if
     * the user is found; e.g. you="yes" with the user in yesList at 2 guests shows "2".
     */
    final void updateUI() {

        if ("0".equals(currentEvent.you))
            send.setText(R.string.rsvp_label);
        else
            send.setText(R.string.rsvp_change_label);

        if ("no".equals(currentEvent.you)) {
            answer_group.check(R.id.no_check);
            User you = findUserById(currentEvent.noList, getCurrentUser().id);
            if (you != null) {
                comment_field.setText(you.comment);
                guests_num.setText("" + you.guests);
            }
        } else if ("yes".equals(currentEvent.you)) {
            answer_group.check(R.id.yes_check);
            User you = findUserById(currentEvent.yesList, getCurrentUser().id);
            if (you != null) {
                comment_field.setText(you.comment);
                guests_num.setText("" + you.guests);
            }
        } else {
            answer_group.check(R.id.maybe_check);
            User you = findUserById(currentEvent.maybeList, getCurrentUser().id);
            if (you != null) {
                comment_field.setText(you.comment);
                guests_num.setText("" + you.guests);
            }
        }
    }

    /**
     * Linear search by id that returns null both for a null list and for no match, so callers
     * leave the fields untouched in either case.
     */
    private User findUserById(ArrayList<User> list, long id) {
        if (list != null) {
            for (User u : list)
                if (u.id == id)
                    return u;
            return null;
        }
        return null;
    }

    /**
     * Fetches the event by currentEventId under a progress dialog and assigns it to currentEvent
     * from the background thread, then runs updateUI on the main thread.
     */
    public static class LoadEventTask extends AsyncTask<Void, Void, String> {

        final EventRSVPFragment fragment;

        public LoadEventTask(EventRSVPFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected void onPreExecute() {
            fragment.showProgressDialog(fragment.getStringFromActivityContext(R.string.loading));
        }

        @Override
        protected String doInBackground(Void... params) {

            try {

                String token = APIServicesHelper.getAccessToken(fragment.parentActivity);

                fragment.currentEvent = APIServicesHelper.getEvent(fragment.parentActivity, fragment.currentEventId, token);

                return null;

            } catch (APIError e) {
                Logger.logException(e);
                // The error message doubles as the task result; null means success.
                return e.getMessage();
            }

        }

        @Override
        protected void onPostExecute(String errMsg) {

            // Closes the dialog opened in onPreExecute whether or not the fetch worked.
            fragment.closeProgressDialog();

            // On failure currentEvent stays null, so the form stays unfilled and send stays inert.
            if (errMsg != null)
                fragment.showToast(errMsg);
            else {
                fragment.updateUI();
            }
        }

    }

    public static class PostAttendTask extends AsyncTask<Void, Void, String> {

        final EventRSVPFragment fragment;

        String answer;
        int guests = 0;

        public PostAttendTask(EventRSVPFragment activity) {
            this.fragment = activity;
        }

        @Override
        protected void onPreExecute() {

            // The views are read here on the main thread, before the post starts; with no button
            // checked, answer stays null.
            switch (fragment.answer_group.getCheckedRadioButtonId()) {
                case R.id.yes_check:
                    answer = "Yes";
                    break;
                case R.id.no_check:
                    answer = "No";
                    break;
                case R.id.maybe_check:
                    answer = "Maybe";
                    break;
            }

            // An empty field means zero guests; text that fails to parse, such as "abc", also
            // leaves guests at 0, because the catch only prints the trace.
            String g = fragment.guests_num.getText().toString();

            try {
                guests = g.length() == 0 ? 0 : Integer.parseInt(g);
            } catch (Exception e) {
                e.printStackTrace();
            }

            fragment.comment = fragment.comment_field.getText().toString();
        }

        @Override
        protected String doInBackground(Void... params) {

            try {

                String token = APIServicesHelper.getAccessToken(fragment.parentActivity);

                // The answer sent is capitalised ("Yes", "No", "Maybe"), unlike the lowercase
                // values that updateUI compares against currentEvent.you.
                APIServicesHelper.postEventAttend(fragment.parentActivity, (int) fragment.currentEvent.id, answer, guests, fragment.comment, token);

                return null;

            } catch (APIError e) {
                Logger.logException(e);
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String errMsg) {
            if (errMsg != null)
                fragment.showToast(errMsg);

            // Returns to the previous screen even after a failed post, so the toast is the only
            // sign of the error.
            fragment.stepBackFragment();
        }
    }

}
