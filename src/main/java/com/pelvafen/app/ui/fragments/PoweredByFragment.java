/*
 * Builds a static page under a menu-button header. Its only changing content is one line with the
 * app's name followed by its version name, which is read from the package manager.
 */
package com.pelvafen.app.ui.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;

/**
 * A plain page that names the platform the app runs on, with the app's name and version.
 */
public class PoweredByFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentActivity.resetHeaderButtons();
		parentActivity.showMenuButton();

		View view = inflater.inflate(R.layout.powered_by, container, false);
		initTitlePanel(view, "Powered by CircleShout");

		// Stays empty when the package lookup fails, so the line then shows the name alone. For an
		// app named Foo with version name 2.1 the line reads "Foo 2.1"; with no version it reads
		// "Foo".
		String version = "";
		try {
			version = parentActivity.getPackageManager().getPackageInfo(parentActivity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.logException(e);
		}
		TextView versionText = findById(view, R.id.powered_by_version);
		versionText.setText(getStringFromActivityContext(R.string.app_name) + (version != null && version.length() > 0 ? " " + version : ""));
		return view;
	}
}
