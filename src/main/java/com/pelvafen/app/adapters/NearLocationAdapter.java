/*
 * Lists clubs with name, address and phone, lets the user tick clubs with checkboxes, and filters
 * the list by a text query. filterClubs rebuilds filteredClubs from allClubs, and getView binds
 * from that list. Ticked clubs live in selectedClubs, which is kept apart from the filter, so a
 * choice survives when the query changes and each checkbox is restored from it on bind. The
 * suppressCheckEvents flag keeps that restore from counting as a user tick.
 */
package com.pelvafen.app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.ui.ClubScreen;
import com.pelvafen.app.wahoos.R;

import java.util.ArrayList;
import java.util.List;

public class NearLocationAdapter extends BaseAdapter {

    private ClubScreen screen;
    private LayoutInflater inflater;
    private ArrayList<Club> allClubs;
    private List<Club> filteredClubs;
    List<Club> selectedClubs;
    // set while the checkbox state is restored, so the listener ignores it
    boolean suppressCheckEvents;
    private boolean showNearHeader = false;
    private boolean showCheckboxes = true;

    public NearLocationAdapter(ClubScreen screen, ArrayList<Club> clubs) {
        this.screen = screen;
        this.allClubs = clubs;
        inflater = (LayoutInflater) screen.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        selectedClubs = new ArrayList<>();
        filterClubs("");
    }

    @Override
    public int getCount() {
        return filteredClubs != null ? filteredClubs.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return filteredClubs != null ? filteredClubs.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return filteredClubs != null ? filteredClubs.get(position).id : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.near_location_item, null);
        }

        final Club club = filteredClubs.get(position);

        final View topBar = convertView.findViewById(R.id.top_bar);
        final View hiderView = convertView.findViewById(R.id.hider);
        final View arrow = convertView.findViewById(R.id.gray_arrow);
        arrow.setVisibility(View.GONE);

        TextView header = (TextView) convertView.findViewById(R.id.top_bar_title);
        // With the header flag on, the first row is titled near me and the second all additional
        // locations; every other row hides the bar, which recycled rows need.
        if (showNearHeader && (position == 0 || position == 1)) {
            topBar.setVisibility(View.VISIBLE);
            if (position == 0) {
                header.setText(screen.getString(R.string.near_me));
            } else {
                header.setText(screen.getString(R.string.all_additional_locations));
            }
        } else {
            topBar.setVisibility(View.GONE);
        }

        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checked);
        if (showCheckboxes) {
            checkBox.setVisibility(View.VISIBLE);
            // setChecked fires whatever listener is still attached from this row's previous bind,
            // which belongs to a different club; the flag makes that call return early so it does
            // not add or remove the wrong club.
            suppressCheckEvents = true;
            checkBox.setChecked(selectedClubs.contains(club));
            suppressCheckEvents = false;

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (suppressCheckEvents) {
                        return;
                    }
                    if (isChecked) {
                        // The contains check keeps a club from appearing twice in the selection.
                        if (!selectedClubs.contains(club)) {
                            selectedClubs.add(club);
                        }
                    } else {
                        selectedClubs.remove(club);
                    }
                }
            });
        } else {
            checkBox.setVisibility(View.GONE);
        }

        final TextView name = (TextView) convertView.findViewById(R.id.bar_name);
        final TextView street = (TextView) convertView.findViewById(R.id.bar_street);
        final TextView city = (TextView) convertView.findViewById(R.id.bar_city);
        final TextView phone = (TextView) convertView.findViewById(R.id.bar_phone);

        name.setText(club.name);

        // A street holding the literal text null is treated as missing, as are null and empty
        // values.
        if (club.street1 != null && club.street1.length() > 0 && !club.street1.equals("null")) {
            street.setText(club.street1);
            street.setVisibility(View.VISIBLE);
        } else {
            street.setVisibility(View.GONE);
        }

        String stateZip = "";
        // stateZip is built when either part is set and is shown after a comma only when the city
        // itself is present; with no city the whole line is hidden.
        if (club.state != null || club.zip != null) {
            stateZip = club.state + " " + club.zip;
        }

        if (club.city != null && club.city.length() > 0) {
            city.setVisibility(View.VISIBLE);
            if (stateZip.length() > 0) {
                city.setText(club.city + ", " + stateZip);
            } else {
                city.setText(club.city);
            }
        } else {
            city.setVisibility(View.GONE);
        }

        if (club.phone != null && club.phone.length() > 0) {
            phone.setText(club.phone);
            phone.setVisibility(View.VISIBLE);
        } else {
            phone.setVisibility(View.GONE);
        }

        return convertView;
    }

    public List<Club> filterClubs(String query) {
        filteredClubs = new ArrayList<>();
        // A null, empty or blank query shows every club with no privateFlag check. Any other query
        // keeps only clubs whose privateFlag is 1 and whose name, city or location starts with the
        // query, ignoring case; for example, the query sp keeps a club in Springfield. The method
        // does not call notifyDataSetChanged, so the caller refreshes the view.
        if (query == null || query.trim().length() <= 0) {
            filteredClubs.addAll(allClubs);
        } else {
            for (Club c : allClubs) {
                // c.name is checked for null before it is dereferenced.
                if (c.privateFlag == 1
                        && ((c.name != null && c.name.toLowerCase().startsWith(query.toLowerCase()))
                        || (c.name != null && c.name.toLowerCase().startsWith(query.toLowerCase()))
                        || (c.city != null && c.city.toLowerCase().startsWith(query.toLowerCase()))
                        || (c.location != null && c.location.toLowerCase().startsWith(query.toLowerCase())))) {
                            filteredClubs.add(c);
                }
            }
        }
        return filteredClubs;
    }

    /**
     * Returns the adapter's own list, so the caller sees later ticks and any change it makes
     * alters which boxes show as checked.
     */
    public List<Club> getSelectedClubs() {
        return selectedClubs;
    }
}
