/*
 * Shows a list of events, either every event or only those of one club, with a toggle between
 * current and previous ones. When the view resumes, LoadEventsTask fetches events on a background
 * thread, stores them in eventList and calls updateUI to rebuild the adapter. The two toggle
 * buttons keep isPrevMode and the adapter's mode in step. The header plus button starts event
 * creation, but only for users who belong to at least one private club. The parent club, the mode
 * and the checked tab survive recreation through the instance-state bundle.
 */
package com.pelvafen.app.ui.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.pelvafen.app.adapters.EventListAdapter;
import com.pelvafen.app.adapters.ItemClickListener;
import com.pelvafen.app.model.Event;
import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.ui.dialog.ClubSelectListener;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.List;

public class EventsFragment extends BaseFragment {

    /**
     * Written by LoadEventsTask and read by updateUI; while it is non-null and no forced update is
     * pending, onResume reuses it instead of loading again.
     */
    List<Event> eventList;
    EventListAdapter eventsAdapter;
    boolean isPrevMode = false;
    /**
     * Position of the last tapped item, restored as the list selection each time updateUI builds a
     * new adapter.
     */
    int currentListPos = 0;

    private ListView list;
    /**
     * Radio button id read back from saved state; 0 means none was restored, so updateUI leaves
     * the toggle as it is.
     */
    private int checkedTabId = 0;
    /**
     * When null, events for all clubs are requested (club id -1) and the menu button shows;
     * otherwise only this club's events load and a back button shows.
     */
    Club parentClub;

    public EventsFragment() {

    }

    /**
     * Only the no-argument constructor runs when the system recreates the fragment, so parentClub
     * then comes back through the saved bundle instead.
     */
    public EventsFragment(Club parentClub) {
        this.parentClub = parentClub;
    }



    private static final String PARENT_CLUB_KEY = "PARENT_CLUB_KEY";
    private static final String IS_PREV_MODE_KEY = "IS_PREV_MODE_KEY";
    private static final String CHECKED_TAB = "CHECKED_TAB";



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Restored before the header setup because parentClub decides which header buttons appear.
        if (savedInstanceState != null) {
            parentClub = (Club) savedInstanceState.getSerializable(PARENT_CLUB_KEY);
            isPrevMode = savedInstanceState.getBoolean(IS_PREV_MODE_KEY);
            checkedTabId = savedInstanceState.getInt(CHECKED_TAB);
        }

        parentActivity.resetHeaderButtons();
        if (parentClub != null) {
            parentActivity.getBackButtonLeft().setVisibility(View.VISIBLE);
        } else {
            parentActivity.showMenuButton();
        }

        // The plus button stays hidden after the reset for a club whose privateFlag is not 1.
        if (parentClub == null || parentClub.privateFlag == 1) {
            parentActivity.getPlusButton().setVisibility(View.VISIBLE);
        }

        View view = inflater.inflate(R.layout.activity_panel, container, false);

        initTitlePanel(view, getStringFromActivityContext(R.string.events_label));
        initTogglePanel(view, getStringFromActivityContext(R.string.current_challenges), getStringFromActivityContext(R.string.previous_challenges));
        list = (ListView) findById(view, R.id.main_panel_list);


        if (leftButton != null) {
            leftButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The adapter is only switched when it exists, but isPrevMode is always set to
                    // !b afterwards, so a toggle before loading still takes effect when updateUI
                    // builds the adapter. Example: left checked, b true, gives isPrevMode false.
                    if (b) {
                        if (eventsAdapter != null) {
                            isPrevMode = false;
                            eventsAdapter.setShowPrevious(isPrevMode);
                        }
                    }

                    isPrevMode = !b;
                }
            });
        }

        if (rightButton != null) {
            rightButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Mirrors the left button: right checked, b true, gives isPrevMode true and
                    // shows previous events.
                    if (b) {
                        if (eventsAdapter != null) {
                            isPrevMode = true;
                            eventsAdapter.setShowPrevious(isPrevMode);
                        }
                    }

                    isPrevMode = b;
                }
            });
        }


        parentActivity.getPlusButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no private clubs, a dialog offers to create one. On the all-clubs screen
                // the user first picks a club. Inside a club, the editor opens directly for that
                // club.
                if (getPrivateClubsCount() > 0) {
                    if (parentClub == null) {
                        showClubSelectDialog(new ClubSelectListener() {
                            @Override
                            public void onClubSelected(Club selectedClub) {
                                closeClubSelectDialog();
                                ScreenNavigator.showEditEvent(parentActivity, null, selectedClub, null);
                            }
                        });
                    } else {
                        closeClubSelectDialog();
                        ScreenNavigator.showEditEvent(parentActivity, null, parentClub, null);
                    }
                } else {
                    showNoPrivateClubsDialog();
                }
            }
        });


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A refresh requested through isForceUpdate goes to the else branch and loads again even
        // when a list is cached.
        if (eventList != null && !isForceUpdate) {
            updateUI();
        } else {
            LoadEventsTask task = new LoadEventsTask(this);
            task.execute();
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Every refresh event starts a new load, whether or not a list is already held.
        setRefreshListener(new RefreshListener() {
            @Override
            public void onRefreshEvent() {
                LoadEventsTask task = new LoadEventsTask(EventsFragment.this);
                task.execute();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // Read back at the start of onCreateView under the same keys.
        bundle.putSerializable(PARENT_CLUB_KEY, parentClub);
        bundle.putBoolean(IS_PREV_MODE_KEY, isPrevMode);
        if (toggle_panel_group != null) {
            bundle.putInt(CHECKED_TAB, toggle_panel_group.getCheckedRadioButtonId());
        }
    }

    final void updateUI() {
        if (parentClub == null || parentClub.privateFlag == 1) {
            parentActivity.getPlusButton().setVisibility(View.VISIBLE);
        }
        // A new adapter is built on every call, so the click listener, the mode and the selection
        // are applied again after each load or resume.
        eventsAdapter = new EventListAdapter(parentActivity, eventList, isPrevMode);
        eventsAdapter.setListener(new ItemClickListener() {
            @Override
            public void onItemClickEvent(int itemPos) {
                currentListPos = itemPos;
            }
        });
        list.setAdapter(eventsAdapter);
        list.setSelection(currentListPos);

        // Checking the restored tab fires the toggle listeners above, which set isPrevMode and the
        // adapter's mode to match.
        if (toggle_panel_group != null && checkedTabId > 0) {
            toggle_panel_group.check(checkedTabId);
        }
    }


    /**
     * The tag "Club Select dialog" is shared with closeClubSelectDialog, which looks the dialog up
     * by it to remove it.
     */
    public void showClubSelectDialog(ClubSelectListener listener) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("Club Select dialog");
        if (prev != null) {
            ft.remove(prev);
        }

        ClubSelectDialog dialog = new ClubSelectDialog();
        dialog.setListener(listener);
        dialog.show(getFragmentManager(), "Club Select dialog");
    }

    public void closeClubSelectDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment
                prev = getFragmentManager().findFragmentByTag("Club Select dialog");
        if (prev != null) {
            ft.remove(prev);
            ft.commit();
        }
    }



    /**
     * Counts clubs whose privateFlag is 1 in the App's club list. Example: flags 1, 0 and 1 give
     * 2. Any exception during the lookup or the loop leaves the count at whatever it had reached,
     * 0 if it failed before the loop.
     */
    final int getPrivateClubsCount() {

        int result = 0;
        try {
            List<Club> clubs = ((App) parentActivity.getApplication()).getClubs();
            for (Club club : clubs) {

                if (club.privateFlag == 1) {
                    result++;
                }

            }

        } catch (Exception e) {
            // no club list available: treat as no private clubs
        }

        return result;
    }

    final void showNoPrivateClubsDialog() {


        // The left button dismisses the dialog and opens club creation; the right button only
        // dismisses it.
        final TwoButtonsDialog dialog = TwoButtonsDialog.newInstance("To create an event you must be in private club.", "Create club", "Nevermind");
        dialog.show(parentActivity.getSupportFragmentManager(), "TwoButtonsPopup");
        dialog.setOnLeftButtonClickEvent(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                }

                ScreenNavigator.showCreateSocialClub(parentActivity);
            }
        });

        dialog.setOnRightButtonClickEvent(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                }

            }
        });

    }




    /**
     * Static, so it holds the fragment only through the explicit field below. onPreExecute shows
     * progress, doInBackground writes eventList directly, and onPostExecute closes progress, shows
     * any error and calls updateUI even after a failure, with whatever eventList then holds.
     */
    public static class LoadEventsTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {

            eventsFragment.showProgressDialog(eventsFragment.getStringFromActivityContext(R.string.loading));
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                String token = APIServicesHelper.getAccessToken(eventsFragment.parentActivity);
                if (eventsFragment.parentClub == null) {
                    // -1 stands for no club filter when there is no parent club.
                    eventsFragment.eventList = APIServicesHelper.getEvents(eventsFragment.parentActivity, -1, token);

                } else {
                    eventsFragment.eventList = APIServicesHelper.getEvents(eventsFragment.parentActivity, (int) eventsFragment.parentClub.id, token);

                }
            } catch (APIError e) {
                Logger.logException(e);
                // The error message becomes the task result; a null result means the load
                // succeeded.
                return e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String error) {
            eventsFragment.closeProgressDialog();

            if (error != null) {
                eventsFragment.showToast(error);
            }
            eventsFragment.updateUI();

        }

        public LoadEventsTask(EventsFragment fragment) {
            super();
            eventsFragment = fragment;
        }

        final EventsFragment eventsFragment;
    }


}
