/*
 * Backs a list of state names that can be narrowed by a typed prefix. The constructor sorts the
 * given list in place with StateComparator and shows all of it. applyFilter switches shownStates
 * between the full list and a freshly built subset, then refreshes the view.
 */
package com.pelvafen.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvafen.app.utils.StateComparator;
import com.pelvafen.app.wahoos.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StateListAdapter extends BaseAdapter {

	private List<String> allStates;
	
	private List<String> shownStates;
	
	private LayoutInflater inflater;

	public StateListAdapter(Context context, List<String> states) {
		allStates = states;
		shownStates = allStates;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (allStates != null) {
			// Sorts the caller's list object itself, so the caller sees the new order too.
			Collections.sort(allStates, new StateComparator());
		}
		applyFilter(null);
	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
		return shownStates != null ? shownStates.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return shownStates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = null;
		if (convertView == null) {
			view = (TextView)inflater.inflate(R.layout.state_item, null);
		} else {
			view = (TextView)convertView;
		}

		String state = shownStates.get(position);
		view.setText(state);
		return view;
	}

	public void applyFilter(String filter) {
		if (filter == null || filter.length() == 0) {
			// The full list is reused as it is, with no copy.
			shownStates = allStates;
		} else {
			shownStates = new ArrayList<String>();
			for (String state : allStates) {
				// This is a case-insensitive prefix match: filter "ne" keeps "Nevada" and "New
				// York" but drops "Maine".
				if (state.toLowerCase().startsWith(filter.toLowerCase())) {
					shownStates.add(state);
				}
			}
		}
		notifyDataSetChanged();
	}
	
}
