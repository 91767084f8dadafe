/*
 * Lists reports as feed rows showing the title, the location and state joined by a comma, and the
 * publish date when one is set. Rows are inflated once and then reused through convertView.
 */
package com.pelvafen.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvafen.app.model.Report;
import com.pelvafen.app.utils.DateUtils;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.ImageLoader;

import java.util.Calendar;
import java.util.List;

public class ReportAdapter extends BaseAdapter {

	Activity activity;
	LayoutInflater inflater;
	ImageLoader webHelper;
	List<Report> reports;

	public ReportAdapter(Activity activity, List<Report> reportList) {
		this.activity = activity;
		this.reports = reportList;
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		webHelper = ImageLoader.getInstance(activity);
	}
	
	@Override
	public int getCount() {
		return reports != null ? reports.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		// A null list gives a count of 0, so the list view does not ask for items in that case.
		return reports.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return reports.get(arg0).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null)
			view = inflater.inflate(R.layout.feed_item, null);
		Report report = reports.get(position);
		TextView name = (TextView) findView(view, R.id.name);
		TextView desc = (TextView) findView(view, R.id.desc);
		TextView added = (TextView) findView(view, R.id.added);
		name.setText(report.title);
		desc.setText(report.location + ", " + report.state);
		// A publish_date of 0 or less hides the date row; a positive value is read as seconds
		// since the epoch.
		if(report.publish_date > 0){
			Calendar date = Calendar.getInstance();
			// The 1000L makes the product a long; for example, 3,000,000 s becomes 3,000,000,000
			// ms, which is past the int maximum.
			date.setTimeInMillis(report.publish_date * 1000L);
			added.setText(DateUtils.mediumDateTimeFormat.format(date.getTime()));
			added.setVisibility(View.VISIBLE);
		}else{
			added.setVisibility(View.GONE);
		}
		
		return view;
	}

	/**
	 * Helper function to simplify component findViews code.
	 * Uses generics so that return type casts automatically determined by code.
	 * 
	 * @param view Root of view
	 * @param id Id of the child view
	 * @return The child view with the given id
	 */
	public final <T> T findView(View view, int id) { 
		// The cast is unchecked, so a wrong target type fails with ClassCastException at the
		// caller's assignment, not here.
		return ((T) view.findViewById(id));
	}

}
