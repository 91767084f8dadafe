/*
 * Opens the Home menu item through the drawer; it does nothing when the activity or drawer is
 * null.
 */
package com.pelvafen.app.ui.fragments;

import android.view.View;

class HomeClickListener implements View.OnClickListener {
	final BaseFragment fragment;

	HomeClickListener(BaseFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(View v) {
		if ((this.fragment.parentActivity == null) || (this.fragment.parentActivity.getDrawer() == null))
			return;
		this.fragment.parentActivity.getDrawer().onMenuSelected("Home");
	}
}
