/*
 * Keeps a filtered copy of an event list for a list view, holding only the events whose past
 * status matches the current mode. refilter rebuilds that copy from the full list when the adapter
 * is built and on each setShowPrevious call, which then tells the view to redraw. getView fills a
 * recycled or new feed_item row with the name, a place line and a start time. A row's click first
 * reports the position to the listener and then opens the event screen.
 */
package com.pelvafen.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvafen.app.model.Event;
import com.pelvafen.app.ui.ClubScreen;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.DateUtils;
import com.pelvafen.app.wahoos.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists either the upcoming or the previous events: name, club and place, and start time. A tap
 * tells the listener the row and opens the event.
 */
public class EventListAdapter extends BaseAdapter {

    private final ClubScreen screen;
    private final LayoutInflater inflater;
    /**
     * Held as passed and may be null; changes made to it show only after the next setShowPrevious
     * call runs refilter.
     */
    private final List<Event> allEvents;
    /**
     * The filtered events; every position given to the adapter indexes this list, not allEvents.
     */
    private final List<Event> items = new ArrayList<Event>();
    private boolean showPrevious;
    private ItemClickListener listener;

    public EventListAdapter(ClubScreen screen, List<Event> events, boolean showPrevious) {
        this.screen = screen;
        this.inflater = (LayoutInflater) screen.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.allEvents = events;
        this.showPrevious = showPrevious;
        refilter();
    }

    public void setShowPrevious(boolean showPrevious) {
        this.showPrevious = showPrevious;
        refilter();
        // Without this the list keeps drawing the old count and rows after the filter changes.
        notifyDataSetChanged();
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * An event is previous when the server lists it so, or when it has ended (or, with no finish
     * time, started) before now.
     */
    static boolean isPast(Event event) {
        if (event.isPrevious) {
            return true;
        }
        // With no finish time the start time decides. For example, finishtime 0 and starttime 1000
        // give end 1000 seconds, that is 1,000,000 ms, so the event counts as past. If both times
        // are 0 the event is never past by time.
        long end = event.finishtime > 0 ? event.finishtime : event.starttime;
        // Times are in seconds, so they are scaled to milliseconds before comparing with the
        // clock.
        return end > 0 && end * 1000L < System.currentTimeMillis();
    }

    private void refilter() {
        items.clear();
        if (allEvents != null) {
            for (Event event : allEvents) {
                // Past events are kept in previous mode and the others in upcoming mode, so each
                // event shows in exactly one mode.
                if (isPast(event) == showPrevious) {
                    items.add(event);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Rows are reused, so every view below is set again on each bind, including visibility.
        if (view == null) {
            view = inflater.inflate(R.layout.feed_item, parent, false);
        }
        final Event event = items.get(position);

        TextView name = (TextView) view.findViewById(R.id.name);
        TextView desc = (TextView) view.findViewById(R.id.desc);
        TextView added = (TextView) view.findViewById(R.id.added);

        name.setText(event.name);

        // Joins the club and the location with ", ": club "Wahoos" and location "Pier" give
        // "Wahoos, Pier"; with only one of them the separator is left out, and with neither the
        // text is empty.
        StringBuilder place = new StringBuilder();
        if (event.parentClub != null && event.parentClub.name != null) {
            place.append(event.parentClub.name);
        }
        if (event.locationName != null && event.locationName.length() > 0) {
            if (place.length() > 0) {
                place.append(", ");
            }
            place.append(event.locationName);
        }
        desc.setText(place.toString());

        if (event.starttime > 0) {
            added.setText(event.isAllDay ? DateUtils.formatMediumDate(event.starttime)
                    : DateUtils.formatMediumDateTime(event.starttime));
            // Set explicitly because a reused row may have been hidden by an event with no start
            // time.
            added.setVisibility(View.VISIBLE);
        } else {
            added.setVisibility(View.GONE);
        }

        // A new listener replaces the reused row's old one, so the click uses this row's position
        // and event.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClickEvent(position);
                }
                ScreenNavigator.showEventById(screen, (int) event.id);
            }
        });
        return view;
    }
}
