/*
 * Shows the guests of an event and opens a user's profile when one is tapped. newInstance puts
 * either the event or its id into the fragment arguments, and onCreateView reads both back.
 * onActivityCreated then starts LoadEventTask, which fetches the event from the server by
 * whichever id is known. Once loading ends, an EventGuestsAdapter built from the event is set on
 * the list view, but only when the event has a yes list.
 */
package com.pelvafen.app.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelvafen.app.adapters.EventGuestsAdapter;
import com.pelvafen.app.model.Event;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

public class EventWhosGoingFragment extends BaseFragment {

    /**
     * Argument keys; only one of the two is set, depending on which newInstance overload was used.
     */
    private static final String EVENT_KEY = "EVENT_KEY";
    private static final String EVENT_ID_KEY = "EVENT_ID_KEY";

    EventGuestsAdapter usersAdapter;
    ListView usersListView;

    Event parentEvent;
    int parentEventId;


    /**
     * The event travels in the arguments rather than in constructor fields, so it is still there
     * when the framework recreates the fragment.
     */
    public static EventWhosGoingFragment newInstance(Event event) {
        EventWhosGoingFragment f = new EventWhosGoingFragment();
        Bundle args = new Bundle();
        args.putSerializable(EVENT_KEY, event);
        f.setArguments(args);
        return f;
    }

    public static EventWhosGoingFragment newInstance(int eventId) {
        EventWhosGoingFragment f = new EventWhosGoingFragment();
        Bundle args = new Bundle();
        args.putInt(EVENT_ID_KEY, eventId);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // -1 means no id was passed, which is the case when the fragment was built from an Event.
        parentEventId = getArguments().getInt(EVENT_ID_KEY, -1);
        parentEvent = (Event) getArguments().getSerializable(EVENT_KEY);

        parentActivity.resetHeaderButtons();
        parentActivity.getHeaderPanel().setVisibility(View.VISIBLE);

        View v = inflater.inflate(R.layout.members_list, container, false);

        initTitlePanel(v, getStringFromActivityContext(R.string.whos_going));

        usersListView = (ListView) findById(v, R.id.main_panel_list);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With neither an event nor an id there is nothing to load, and the list stays empty.
        if (parentEvent != null || parentEventId != -1)
            new LoadEventTask(this).execute();
    }

    public static class LoadEventTask extends AsyncTask<Void, Void, String> {

        final EventWhosGoingFragment fragment;

        public LoadEventTask(EventWhosGoingFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected String doInBackground(Void... params) {

            try {
                String token = APIServicesHelper.getAccessToken(fragment.parentActivity);

                // A passed-in event is also fetched again, using its own id, so the list shows
                // what the server returns rather than only the copy from the arguments.
                if (fragment.parentEvent == null && fragment.parentEventId != -1)
                    fragment.parentEvent = APIServicesHelper.getEvent(fragment.parentActivity, fragment.parentEventId, token);
                else
                    fragment.parentEvent = APIServicesHelper.getEvent(fragment.parentActivity, (int) fragment.parentEvent.id, token);

            } catch (APIError e) {
                Logger.logException(e);
                return e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String errMsg) {

            // After an error the list is still built if parentEvent came from the arguments,
            // because the failed call leaves that copy in place.
            if (errMsg != null)
                fragment.showToast(errMsg);

            // No adapter is set when the event has no yes list, which leaves the list view empty.
            if (fragment.parentEvent != null && fragment.parentEvent.yesList != null) {

                fragment.usersAdapter = new EventGuestsAdapter(fragment.parentActivity, fragment.parentEvent);
                fragment.usersAdapter.setUserSelectedListener(new UsersFragment.UserSelectedListener() {
                    @Override
                    public void onUserSelected(User user) {
                        // The adapter reports taps on guest rows through this listener, which
                        // opens that user's profile.
                        ScreenNavigator.showProfile(fragment.parentActivity, user, "UserProfile");
                    }
                });

                fragment.usersListView.setAdapter(fragment.usersAdapter);
            }
        }

    }

}
