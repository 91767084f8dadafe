/*
 * Lists the conferences of one league so the user can pick one, and passes the choice to a
 * listener set by the caller. The league comes from the constructor or, after recreation, from
 * saved state; it falls back to "NCAAF" when neither supplies one, and onSaveInstanceState saves
 * it again.
 */
package com.pelvafen.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelvafen.app.adapters.ConferenceAdapter;
import com.pelvafen.app.adapters.ConferenceSelectListener;
import com.pelvafen.app.wahoos.R;

public class ConferenceSelectFragment extends BaseFragment {

    private static final String GAME_LEAGUE = "GAME_LEAGUE";


    private ListView mainList;
    private ConferenceAdapter conferenceAdapter;
    private ConferenceSelectListener conferenceSelectedListener;

    private String league;


    public ConferenceSelectFragment() {

    }

    /**
     * Only this instance keeps the league; a fragment that the system recreates goes through the
     * empty constructor and relies on saved state.
     */
    public ConferenceSelectFragment(String league)  {
        this.league = league;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            league = savedInstanceState.getString(GAME_LEAGUE);
        }
        if(league == null) {
            league = "NCAAF";
        }
        View v = inflater.inflate(R.layout.conference_select, container, false);
        initTopBarTitle(v, getStringFromActivityContext(R.string.select_conference));
        initBackBtn(v);

        mainList = findById(v, R.id.main_panel_list);
        conferenceAdapter = new ConferenceAdapter(parentActivity, league);
        // The listener may be set before the view exists, so it is handed to the adapter here once
        // the adapter is built.
        conferenceAdapter.setConferenceListener(conferenceSelectedListener);
        mainList.setAdapter(conferenceAdapter);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(GAME_LEAGUE, league);
    }


    public ConferenceSelectListener getConferenceSelectedListener() {
        return conferenceSelectedListener;
    }

    public void setConferenceSelectedListener(ConferenceSelectListener conferenceSelectedListener) {
        this.conferenceSelectedListener = conferenceSelectedListener;
        // Called after onCreateView, this updates the adapter directly; called before it, only the
        // field is set and onCreateView passes it on.
        if(conferenceAdapter != null) {
            conferenceAdapter.setConferenceListener(conferenceSelectedListener);
        }
    }
}
