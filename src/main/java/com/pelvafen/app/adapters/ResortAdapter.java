/*
 * Lists ski resorts either as group header names or as resorts filtered by the first letter of
 * their name. The constructor sorts the given list in place by name. Mode -1 then shows the group
 * names from a string array, modes 0 to 2 keep the A-I, J-R or S-Z range, and any other mode shows
 * every resort.
 */
package com.pelvafen.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvafen.app.model.Resort;
import com.pelvafen.app.wahoos.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ResortAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Resort> resorts;
	private List<Resort> visibleResorts;
	private String[] groupNames;
	/**
	 * Fixed at construction; a negative value picks the header layout for every row.
	 */
	private int mode;
	
	public ResortAdapter(Context context, List<Resort> resorts, int mode) {
		this.resorts = resorts;
		this.visibleResorts = resorts;
		this.mode = mode;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		groupNames = context.getResources().getStringArray(R.array.ski_reports_groups);
		if(resorts != null)
			Collections.sort(resorts, new ResortNameComparator());
		switch(mode){
		case -1:
			showGroupHeaders();
			break;
		case 0:
			filterByRange("A-I");
			break;
		case 1:
			filterByRange("J-R");
			break;
		case 2:
			filterByRange("S-Z");
			break;
		default:
			filterByRange(null);
		}
	}

	@Override
	public int getCount() {
		return visibleResorts != null ? visibleResorts.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return visibleResorts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever a filter changes the visible list.
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
	    return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
	    // Every row gets the same type, chosen by mode, so a recycled view always has the layout
	    // the row needs.
	    return mode < 0 ? 0 : 1;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null){
			if(getItemViewType(position) == 0)
				view = inflater.inflate(R.layout.name_desc_item, null);
			else 
				view = inflater.inflate(R.layout.resort_item, null);
		}

		Resort resort = (Resort) visibleResorts.get(position);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView desc = (TextView) view.findViewById(R.id.desc);
		name.setText(resort.resort);
		if(resort.location != null && resort.location.length() > 0){
			desc.setVisibility(View.VISIBLE);
			desc.setText(resort.location);
		}else{
			desc.setVisibility(View.GONE);
		}
		return view;
	}
	
	public void showGroupHeaders(){
		// Each group name is wrapped in a bare Resort so that getView can show it like a resort
		// row.
		visibleResorts = new ArrayList<Resort>();
		for(String group : groupNames){
			Resort resort = new Resort();
			resort.resort = group;
			visibleResorts.add(resort);
		}
		notifyDataSetChanged();
	}
	
	public void filterByRange(String range){
		if(range == null || range.length() == 0){
			visibleResorts = resorts;
		}else{
			visibleResorts = new ArrayList<Resort>();
			// Splits at the dash and compares only first letters, lowercased; for example, "J-R"
			// keeps names starting with j through r, and a range with no dash matches one letter.
			String[] s = range.split("[-]");
			String start = s[0];
			String end = s[s.length - 1];
			for(Resort resort : resorts){
				if(resort.resort.toLowerCase().charAt(0) >= start.toLowerCase().charAt(0) 
						&& resort.resort.toLowerCase().charAt(0) <= end.toLowerCase().charAt(0))
					visibleResorts.add(resort);
			}
		}
		notifyDataSetChanged();
	}
	
}
