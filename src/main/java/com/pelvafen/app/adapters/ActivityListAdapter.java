/*
 * Feeds a list of LatestActivity records into Android list and drop-down widgets, always appending
 * a fixed "Other/Not Listed" choice. setActivities copies the caller's list and adds that extra
 * entry, so getCount, getItem and getItemId all see one more row than the caller supplied. getView
 * fills the compact row with the name and date. getDropDownView fills the fuller row with name,
 * location, date and time. Both take their date and time text from created_at, while the date and
 * time fields only decide visibility.
 */
package com.pelvafen.app.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvafen.app.model.LatestActivity;
import com.pelvafen.app.utils.DateUtils;
import com.pelvafen.app.wahoos.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ActivityListAdapter extends BaseAdapter {
    
    private LayoutInflater inflater;
    private FragmentActivity activity;
    private List<LatestActivity> activities;

	public ActivityListAdapter(FragmentActivity act, List<LatestActivity> activities) {
		this.activity = act;
		inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setActivities(activities);
	}
	
	@Override
	public int getCount() {
		return activities != null ? activities.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return activities != null ? activities.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Uses location_id as the row id, so the appended Other row reports -1.
		return activities != null && activities.size() > 0 ? activities.get(position).location_id : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
        // Rows are recycled, so each visibility and text below is set on both branches to clear a
        // reused view's previous item.
        if (convertView == null) {
           view = inflater.inflate(R.layout.feedback_visit_item_simple, null);   
        }
        
        final LatestActivity activity = activities.get(position);

		Calendar timeCal = Calendar.getInstance();
		// created_at is in seconds; the long multiply gives milliseconds, e.g. 1500000000 becomes
		// 1500000000000.
		timeCal.setTime(new Date(activity.created_at*1000L));
		TextView name = (TextView)view.findViewById(R.id.visit_name);
		TextView date = (TextView)view.findViewById(R.id.visit_date);
		
		name.setText(activity.activity);
		
		if(activity.date != null){
			date.setVisibility(View.VISIBLE);
			date.setText(DateUtils.shortDateFormat.format(timeCal.getTime()));
		}else {
			date.setVisibility(View.GONE);
		}
        
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
        if (convertView == null) {
           view = inflater.inflate(R.layout.feedback_visit_item, null);   
        }
        
        final LatestActivity activity = activities.get(position);

		Calendar timeCal = Calendar.getInstance();
		timeCal.setTime(new Date(activity.created_at*1000L));
		TextView name = (TextView)view.findViewById(R.id.visit_name);
		TextView location = (TextView)view.findViewById(R.id.visit_location);
		TextView date = (TextView)view.findViewById(R.id.visit_date);
		TextView time = (TextView)view.findViewById(R.id.visit_time);
		
		name.setText(activity.activity);
		
		if(activity.location != null){
			location.setVisibility(View.VISIBLE);
			// Only the last row skips the "Location: " label, so the appended Other entry's
			// instruction shows as is; with three supplied items, positions 0 to 2 get the label
			// and position 3 does not.
			if(position < (getCount()-1)){
			    location.setText("Location: " + activity.location);
			}else {
				location.setText(activity.location);
			}
		}else {
			location.setVisibility(View.GONE);
		}
		
		if(activity.date != null){
			date.setVisibility(View.VISIBLE);
			date.setText("Date: " + DateUtils.shortDateFormat.format(timeCal.getTime()));
		}else {
			date.setVisibility(View.GONE);
		}
		
		if(activity.time != null){
			time.setVisibility(View.VISIBLE);
			time.setText("Time: " + DateUtils.compactTimeFormat.format(timeCal.getTime()));
		}else {
			time.setVisibility(View.GONE);
		}
		
        
		return view;
	}
	
	public void setActivities(List<LatestActivity> activities){
		// The caller's list is copied, so later changes to it do not reach the adapter; a null
		// argument leaves the list empty, with no Other row and no change notification.
		this.activities = new ArrayList<LatestActivity>();
		
		if(activities != null) {
			this.activities.addAll(activities);
			
			//add "Other" option
			final LatestActivity otherActivity = new LatestActivity();
			otherActivity.location_id = -1;
			otherActivity.activity = "Other/Not Listed";
			otherActivity.location = "Please add additional details \nin the feedback box.";
			this.activities.add(otherActivity);
			
			notifyDataSetChanged();
		}
	}

}
