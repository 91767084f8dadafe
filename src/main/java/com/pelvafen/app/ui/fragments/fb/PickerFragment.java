/*
 * Inflates the shared picker layout, hides its title bar when the settings say so, and passes Done
 * clicks and errors to listeners set by the host. Subclasses call super.onCreateView first and
 * then look up their own widgets in the view it returns. setSettingsFromBundle has to run before
 * onCreateView, because showTitleBar is read only while the view is being inflated.
 */
package com.pelvafen.app.ui.fragments.fb;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.FacebookException;
import com.pelvafen.app.wahoos.R;

/**
 * Base of the Facebook pickers: a list under a title bar with a Done button, the picker's
 * listeners, and the settings it reads from a Bundle.
 */
public abstract class PickerFragment extends Fragment {

	public static final String SHOW_TITLE_BAR_BUNDLE_KEY = "com.facebook.scrumptious.widget.PickerFragment.ShowTitleBar";

	public interface OnErrorListener {
		void onError(PickerFragment fragment, FacebookException error);
	}

	public interface OnDoneButtonClickedListener {
		void onDoneButtonClicked(PickerFragment fragment);
	}

	private OnErrorListener onErrorListener;
	private OnDoneButtonClickedListener onDoneButtonClickedListener;
	/**
	 * Shown by default; a later change does not touch a view that already exists.
	 */
	private boolean showTitleBar = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fb_friend_picker, container, false);
		view.findViewById(R.id.fb_picker_title_bar).setVisibility(showTitleBar ? View.VISIBLE : View.GONE);
		Button doneBtn = (Button) view.findViewById(R.id.fb_picker_done_btn);
		doneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, a Done click does nothing.
				if (onDoneButtonClickedListener != null) {
					onDoneButtonClickedListener.onDoneButtonClicked(PickerFragment.this);
				}
			}
		});
		return view;
	}

	/**
	 * A null bundle keeps the current settings.
	 */
	public void setSettingsFromBundle(Bundle settings) {
		if (settings != null) {
			showTitleBar = settings.getBoolean(SHOW_TITLE_BAR_BUNDLE_KEY, showTitleBar);
		}
	}

	public void setOnErrorListener(OnErrorListener onErrorListener) {
		this.onErrorListener = onErrorListener;
	}

	public void setOnDoneButtonClickedListener(OnDoneButtonClickedListener onDoneButtonClickedListener) {
		this.onDoneButtonClickedListener = onDoneButtonClickedListener;
	}

	/**
	 * Subclasses report failures here; with no listener set, the error is dropped.
	 */
	protected void reportError(FacebookException error) {
		if (onErrorListener != null) {
			onErrorListener.onError(this, error);
		}
	}
}
