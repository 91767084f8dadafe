/*
 * Lists the conferences of one league, taken from the App's full conference list, and reports the
 * name of a tapped conference to a listener. The constructor filters by league name without regard
 * to case and sorts the result by Conference's natural order, and rows are read only from that
 * filtered copy.
 */
package com.pelvafen.app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvafen.app.model.Conference;
import com.pelvafen.app.ui.ClubScreen;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;

import java.util.ArrayList;
import java.util.Collections;

public class ConferenceAdapter extends BaseAdapter {

    private ClubScreen screen;
    private LayoutInflater inflater;
    private ArrayList<Conference> allConferences;
    private ArrayList<Conference> shownConferences;
    /**
     * The default is always replaced by the constructor argument before filtering runs.
     */
    private String leagueName = "NCAAF";
    ConferenceSelectListener listener;

    public ConferenceAdapter(ClubScreen screen, String leagueName) {
        this.screen = screen;
        this.leagueName = leagueName;
        App app = (App) screen.getApplication();
        allConferences = app.getConferences();
        inflater = (LayoutInflater) screen.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        filterByLeague();
    }

    @Override
    public int getCount() {
        return shownConferences.size();
    }

    @Override
    public Object getItem(int position) {
        return shownConferences.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.conference_item, null);
        }

        final Conference conference = shownConferences.get(position);

        TextView name = (TextView) convertView.findViewById(R.id.name);
        name.setText(conference.name);

        // Set again on every bind so a recycled row reports its current conference; taps before
        // setConferenceListener is called do nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConferenceSelected(conference.name);
                }
            }
        });

        return convertView;
    }
    
    public void setConferenceListener(ConferenceSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Builds a new list instead of filtering in place, so the App's list is left as it is.
     * Collections.sort requires Conference to be Comparable.
     */
    private void filterByLeague() {
        shownConferences = new ArrayList<Conference>();
        for (Conference c : allConferences) {
            if (c.league_name.equalsIgnoreCase(leagueName)) {
                shownConferences.add(c);
            }
        }
        Collections.sort(shownConferences);
        notifyDataSetChanged();
    }
}
