package com.pelvafen.app.ui;

import android.view.View;

/**
 * The main screen's side menu: a panel shown over the left of the screen and opened with the menu
 * button. While disabled it stays closed.
 */
public class SideMenu {

	private final View menuView;
	private boolean enabled = true;
	private boolean slidingEnabled = true;
	private boolean backGestureEnabled = true;

	public SideMenu(View menuView) {
		this.menuView = menuView;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (!enabled) {
			// Closing here keeps the rule that a disabled menu is never shown, even if it was open
			// when disabled.
			setMenuOpen(false);
		}
	}

	public void setSlidingEnabled(boolean slidingEnabled) {
		this.slidingEnabled = slidingEnabled;
	}

	public void setBackGestureEnabled(boolean backGestureEnabled) {
		this.backGestureEnabled = backGestureEnabled;
	}

	public boolean isBackGestureEnabled() {
		return backGestureEnabled;
	}

	public boolean isMenuOpen() {
		return menuView.getVisibility() == View.VISIBLE;
	}

	public void setMenuOpen(boolean open) {
		// Visibility is the open state, and isMenuOpen reads it back, so a disabled menu always
		// reads as closed.
		menuView.setVisibility(open && enabled ? View.VISIBLE : View.GONE);
	}

	/** The menu button opens the menu only while it may slide open. */
	public void toggle() {
		setMenuOpen(!isMenuOpen() && slidingEnabled);
	}
}
