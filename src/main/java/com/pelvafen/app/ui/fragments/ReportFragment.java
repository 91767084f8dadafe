/*
 * Displays a single Report handed in through getInstance, which stores it in the arguments bundle.
 * onCreateView reads the report back and sets up the header, then fills the title, location,
 * publish time, message and optional photo in one pass.
 */
package com.pelvafen.app.ui.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvafen.app.model.Report;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.DateUtils;
import com.pelvafen.app.wahoos.R;

import java.util.Calendar;

public class ReportFragment extends BaseFragment {

	public static final String PARENT_REPORT_KEY = "PARENT_REPORT_KEY";
	private TextView report_title;
	private TextView report_desc;
	private TextView report_hint;
	private TextView report_added;
	private TextView report_details;
	private ImageView report_photo;

	private Report parentReport;

	public ReportFragment() {
		super();
	}

	/**
	 * Keeping the report in the arguments lets it survive fragment recreation without a separate
	 * saved state.
	 */
	public static ReportFragment getInstance(Report report) {
		ReportFragment fragmentObj = new ReportFragment();
		Bundle args = new Bundle();
		args.putSerializable(PARENT_REPORT_KEY, report);
		fragmentObj.setArguments(args);
		return fragmentObj;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle args = getArguments();

		if (args != null) {
			parentReport = (Report) args.getSerializable(PARENT_REPORT_KEY);
		}
		parentActivity.resetHeaderButtons();
		View rootView = inflater.inflate(R.layout.report_page, container,
				false);
		parentActivity.showBackButton();


		// The arguments must hold a report, since parentReport is dereferenced here without a null
		// check.
		initTitlePanel(rootView, parentReport.title);

		report_title = (TextView) findById(rootView, R.id.report_title);
		// The same message is rendered as HTML in the title view and as plain text in the details
		// view.
		report_title.setText(Html.fromHtml(parentReport.message));


		report_desc = (TextView) findById(rootView, R.id.report_desc);
		report_desc.setText(parentReport.location+ ", "+parentReport.state);



		report_hint = (TextView) findById(rootView, R.id.report_hint);
		report_hint.setVisibility(View.GONE);

		report_added = (TextView) findById(rootView, R.id.report_added);
		// publish_date is in seconds and is converted to milliseconds; 0 or less leaves the
		// layout's text.
		if (parentReport.publish_date > 0) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(parentReport.publish_date * 1000);
			report_added.setText(DateUtils.mediumDateTimeFormat.format(cal
					.getTime()));
		}

		report_details = (TextView) findById(rootView, R.id.report_details);
		report_details.setText(parentReport.message);


		report_photo = (ImageView) findById(rootView, R.id.report_photo);

		// The photo is shown only for a non-empty image URL and is loaded at the screen width in
		// dp.
		if (parentReport.image!= null && parentReport.image.length() != 0) {
			report_photo.setVisibility(View.VISIBLE);
			imageLoader.displayImage(parentReport.image, report_photo,
					AppUtils.getScreenWidthDp(parentActivity));
		} else {
			report_photo.setVisibility(View.GONE);
		}
		

		return rootView;
	}

	/**
	 * Returning true after loadUrl keeps every followed link inside the same WebView rather than
	 * handing it to another app.
	 */
	class CustomWebViewClient extends WebViewClient {
		private CustomWebViewClient() {
			super();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
