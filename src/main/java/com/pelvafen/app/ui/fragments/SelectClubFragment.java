/*
 * Shows a list of clubs fetched from the API and hands the clubs the user ticks to a listener when
 * the button is pressed. onCreateView inflates the layout and caches the list view, the button and
 * the default button title. onResume then either starts LoadClubsTask, when no clubs are held yet,
 * or rebuilds the list from the clubs already loaded. LoadClubsTask fetches an access token and
 * the clubs in the background and stores them on the fragment and in the App object. When it
 * finishes, it closes the progress dialog, toasts any error and calls updateUI, which wires the
 * button, builds a fresh adapter and applies the title.
 */
package com.pelvafen.app.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.pelvafen.app.adapters.NearLocationAdapter;
import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectClubFragment extends BaseFragment {

    private ListView main_panel_list;
    private Button join_btn;
    private String joinBtnTitle;
    NearLocationAdapter clubsAdapter;
    /**
     * Stays null until a fetch succeeds. If getClubs throws, the field is never assigned, so the
     * next onResume tries the load again.
     */
    ArrayList<Club> clubsList;
    /**
     * May be null, in which case pressing the button does nothing.
     */
    OnClubsSelectedListener onClubsSelected;

    public interface OnClubsSelectedListener {
        void onClubsSelected(List<Club> selectedClubs);
    }

    public SelectClubFragment() {
    }

    /**
     * When the system recreates a fragment it uses the no-argument constructor, so the listener
     * would then have to be supplied through setOnClubsSelected.
     */
    public SelectClubFragment(OnClubsSelectedListener onClubsSelected) {
        this.onClubsSelected = onClubsSelected;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.select_store, container, false);
        initBackBtn(rootView);
        initTopBarLogo(rootView);

        main_panel_list = (ListView) findById(rootView, R.id.main_panel_list);
        join_btn = (Button) findById(rootView, R.id.join_btn);
        // Runs on every view creation, so it replaces any title passed to setJoinBtnTitle before
        // this point.
        joinBtnTitle = getString(R.string.send_invite);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (clubsList == null) {
            new LoadClubsTask().execute();
        } else {
            updateUI();
        }
    }

    /**
     * Builds a new adapter on each call, so any selection held by the previous adapter is lost
     * when the list is rebuilt.
     */
    final void updateUI() {
        join_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener reads the clubsAdapter field at click time, so it always sees the
                // adapter built last below.
                if (onClubsSelected != null && clubsAdapter != null) {
                    List<Club> selectedClubs = clubsAdapter.getSelectedClubs();
                    onClubsSelected.onClubsSelected(selectedClubs);
                }
            }
        });

        clubsAdapter = new NearLocationAdapter(
                parentActivity,
                clubsList);
        main_panel_list.setAdapter(clubsAdapter);

        join_btn.setText(joinBtnTitle);
    }

    // AsyncTask to load clubs.
    public class LoadClubsTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            showProgressDialog(getStringFromActivityContext(R.string.saving));
        }

        @Override
        protected String doInBackground(Void... arg0) {
            // A null result means success, and onPostExecute shows no toast then.
            String errorMessage = null;

            try {
                String authToken = APIServicesHelper.getAccessToken(parentActivity);
                clubsList = APIServicesHelper.getClubs(parentActivity, authToken);

                App app = (App)parentActivity.getApplication();
                // Shares the same list object with the application, so other screens see these
                // clubs without another fetch.
                app.setClubs(clubsList);

            } catch(Exception e) {
                Logger.logException(e);
                // If the exception has no message, this stays null and the failure is only logged,
                // with no toast.
                errorMessage = e.getMessage();
            }

            return errorMessage;
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            // Close loader banner.
            closeProgressDialog();

            // Show error message.
            if(errorMessage != null) {
                showToast(errorMessage);
            }

            // Runs after an error too, so the list is rebuilt from whatever clubsList holds at
            // that moment.
            updateUI();
        }
    }

    public OnClubsSelectedListener getOnClubsSelected() {
        return onClubsSelected;
    }

    public void setOnClubsSelected(OnClubsSelectedListener onClubsSelected) {
        this.onClubsSelected = onClubsSelected;
    }

    public String getJoinBtnTitle() {
        return joinBtnTitle;
    }

    /**
     * Takes effect at the next updateUI, as long as that happens after onCreateView has set the
     * default title.
     */
    public void setJoinBtnTitle(String joinBtnTitle) {
        this.joinBtnTitle = joinBtnTitle;
    }
}
