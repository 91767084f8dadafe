/*
 * Lists contests in two tabs, current and previous challenges, switched by a pair of toggle
 * buttons. Each tab's list is fetched by LoadContestsTask and cached in its own field, so
 * switching tabs rebinds the cached list unless it is still null. isShowPrev picks the tab for
 * loading, binding and saving, and it survives recreation through the saved state along with the
 * parent club. Contests are requested for parentClub's id when a club is given and for -1
 * otherwise, and a refresh listener reloads the tab in view.
 */
package com.pelvafen.app.ui.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.pelvafen.app.adapters.ContestsListAdapter;
import com.pelvafen.app.adapters.ItemClickListener;
import com.pelvafen.app.model.game.GameContest;
import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.List;

public class ContestsFragment extends BaseFragment {

    private static final String PARENT_CLUB_KEY = "PARENT_CLUB_KEY";
    private static final String IS_SHOW_PREV_KEY = "IS_SHOW_PREV_KEY";
    /**
     * Null when opened without a club, which also decides whether the header shows a back button
     * or the menu button.
     */
    Club parentClub;
    /**
     * Last clicked row, shared by both tabs and restored with setSelection after each rebind.
     */
    int currentListPos = 0;

    private ListView list;
    boolean isShowPrev = false;
    List<GameContest> currentContestsList;
    List<GameContest> prevContestsList;
    private ContestsListAdapter contestsAdapter;

    public ContestsFragment() {

    }

    public ContestsFragment(Club parentClub) {
        this.parentClub = parentClub;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            parentClub = (Club) savedInstanceState.getSerializable(PARENT_CLUB_KEY);
            isShowPrev = savedInstanceState.getBoolean(IS_SHOW_PREV_KEY);
        }

        parentActivity.resetHeaderButtons();
        if (parentClub != null) {
            parentActivity.getBackButtonLeft().setVisibility(View.VISIBLE);
        } else {
            parentActivity.showMenuButton();
        }
        View view = inflater.inflate(R.layout.activity_panel, container, false);
        initTitlePanel(view, getStringFromActivityContext(R.string.contests_label));
        initTogglePanel(view, getStringFromActivityContext(R.string.current_challenges), getStringFromActivityContext(R.string.previous_challenges));

        list = (ListView) findById(view, R.id.main_panel_list);

        // Acts only when the button becomes checked while the previous tab was in view, so
        // checking the tab already shown neither reloads nor rebinds.
        if (leftButton != null) {
            leftButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    if (isChecked && isShowPrev) {
                        isShowPrev = false;
                        // A null list means this tab has never loaded; a loaded list, even an
                        // empty one, is reused.
                        if (currentContestsList == null) {
                            new LoadContestsTask(ContestsFragment.this, isShowPrev).execute();
                        } else {
                            updateUI(isShowPrev);
                        }
                    }
                }
            });
        }

        // Mirror of the left button for previous contests, loading them the first time the tab is
        // shown.
        if (rightButton != null) {
            rightButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    if (isChecked && !isShowPrev) {
                        isShowPrev = true;
                        if (prevContestsList == null) {
                            new LoadContestsTask(ContestsFragment.this, isShowPrev).execute();
                        } else {
                            updateUI(isShowPrev);
                        }
                    }
                }
            });
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A load runs for the tab named by isShowPrev when prevContestsList is still null or
        // isForceUpdate is set; otherwise the cached list for that tab is rebound.
        if (prevContestsList == null || isForceUpdate) {
            new LoadContestsTask(ContestsFragment.this, isShowPrev).execute();
        } else {
            updateUI(isShowPrev);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Refresh events always refetch the tab in view, bypassing the cache.
        setRefreshListener(new RefreshListener() {
            @Override
            public void onRefreshEvent() {
                new LoadContestsTask(ContestsFragment.this, isShowPrev).execute();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable(PARENT_CLUB_KEY, parentClub);
        savedInstanceState.putBoolean(IS_SHOW_PREV_KEY, isShowPrev);
    }

    /**
     * Takes the flag as a parameter so the task can bind the tab it loaded; a new adapter is built
     * on each call, and its click listener only records the position.
     */
    final void updateUI(boolean isShowPrev) {
        if (isShowPrev) {
            contestsAdapter = new ContestsListAdapter(parentActivity, prevContestsList, isShowPrev, true);
        } else {
            contestsAdapter = new ContestsListAdapter(parentActivity, currentContestsList, isShowPrev, true);
        }
        contestsAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClickEvent(int position) {
                currentListPos = position;
            }
        });
        list.setAdapter(contestsAdapter);
        list.setSelection(currentListPos);
    }

    public static class LoadContestsTask extends AsyncTask<Void, Void, String> {

        final ContestsFragment fragment;
        /**
         * Fixed at creation, so the task fills and binds the tab chosen when it started, even if
         * the user switches tabs before it finishes.
         */
        private boolean isLoadPrevGames;

        public LoadContestsTask(ContestsFragment fragment, boolean isLoadPrevGames) {
            this.fragment = fragment;
            this.isLoadPrevGames = isLoadPrevGames;
        }

        @Override
        protected void onPreExecute() {
            fragment.showProgressDialog(fragment.getStringFromActivityContext(R.string.loading));
        }

        @Override
        protected String doInBackground(Void... params) {
            String errorMsg = null;
            try {
                String token = APIServicesHelper.getAccessToken(fragment.parentActivity);
                // Without a club the id argument is -1; with one, the club id is narrowed to int
                // for the call.
                if (fragment.parentClub == null) {
                    if (isLoadPrevGames) {
                        // Each branch writes only the list for the requested tab and leaves the
                        // other cache alone.
                        fragment.prevContestsList = APIServicesHelper.getContests(fragment.parentActivity, isLoadPrevGames, -1, token);
                    } else {
                        fragment.currentContestsList = APIServicesHelper.getContests(fragment.parentActivity, isLoadPrevGames, -1, token);
                    }
                } else {
                    if (isLoadPrevGames) {
                        fragment.prevContestsList = APIServicesHelper.getContests(fragment.parentActivity, isLoadPrevGames, (int) fragment.parentClub.id, token);
                    } else {
                        fragment.currentContestsList = APIServicesHelper.getContests(fragment.parentActivity, isLoadPrevGames, (int) fragment.parentClub.id, token);
                    }
                }
            } catch (APIError e) {
                Logger.logException(e);
                // On failure the target list keeps its earlier value.
                errorMsg = e.getMessage();
            }
            return errorMsg;
        }

        @Override
        protected void onPostExecute(final String errorMsg) {
            fragment.closeProgressDialog();
            if (errorMsg != null) {
                fragment.showToast(errorMsg);
            }
            // Binding happens even after an error, so the tab shows whatever its list held before
            // the failed call.
            fragment.updateUI(isLoadPrevGames);
            // Cleared after every load, whether or not it succeeded.
            fragment.isRefreshSilent = false;
        }

    }
}
