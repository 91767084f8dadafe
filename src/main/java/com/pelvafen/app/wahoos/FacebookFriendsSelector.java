package com.pelvafen.app.wahoos;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.facebook.FacebookException;
import com.pelvafen.app.ui.ClubScreen;
import com.pelvafen.app.ui.fragments.fb.FriendPickerFragment;
import com.pelvafen.app.ui.fragments.fb.PickerFragment;

import java.util.List;

import org.json.JSONObject;

/**
 * Hosts a friend picker fragment and returns RESULT_OK, with no data, when the picker's Done
 * button is pressed.
 */
public class FacebookFriendsSelector extends ClubScreen {

	// The picker fragment, giving us access to the selected users.
	FriendPickerFragment friendPicker;
	
	// Puts the picker's settings into the intent that starts this activity.
	public static void putPickerExtras(Intent intent, 
			String userId, 
			boolean multiSelect, 
			boolean showTitleBar) {
		// These extra keys must match the ones FriendPickerFragment.setSettingsFromBundle reads,
		// or the settings are ignored.
		intent.putExtra("com.facebook.scrumptious.widget.FriendPickerFragment.UserId", userId);
		intent.putExtra("com.facebook.scrumptious.widget.FriendPickerFragment.MultiSelect", multiSelect);
		intent.putExtra("com.facebook.scrumptious.widget.PickerFragment.ShowTitleBar", showTitleBar);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_screen);

		FragmentManager fm = getSupportFragmentManager();
		// After re-creation the fragment manager restores the picker itself, so adding a new one
		// here would place a second picker in the container.
		if (savedInstanceState == null) {
			// First time, create the picker and pass it our arguments.
			Bundle args = getIntent().getExtras();
			friendPicker = new FriendPickerFragment();
			friendPicker.setSettingsFromBundle(args);
			fm.beginTransaction()
			    .add(R.id.global_panel_container, friendPicker)
			    .commit();
		} else {
			// Subsequent times, find the fragment that was added before.
			friendPicker = (FriendPickerFragment) fm.findFragmentById(R.id.global_panel_container);
		}
		
		// Listeners are set again on every create, since a restored fragment does not keep the
		// anonymous listeners of the previous activity.
		friendPicker.setOnErrorListener(new PickerFragment.OnErrorListener() {
			@Override
			public void onError(PickerFragment fragment, FacebookException error) {			
				showToast(error.getMessage());
			} 
		});

		friendPicker.setOnDoneButtonClickedListener(new PickerFragment.OnDoneButtonClickedListener() {
			@Override
			public void onDoneButtonClicked(PickerFragment fragment) {
				// Picker done, set the activity result accordingly and finish.
				setResult(RESULT_OK, null);
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Any failure while loading is shown as a toast instead of closing the screen.
		try {
			App app = (App)getApplication();
			List<JSONObject> selections = app.getSelectedFriends();
			// Earlier selections held by App are applied before loading, so they show as checked;
			// null or empty leaves the picker's own selection.
			if(selections != null && !selections.isEmpty()) {
				friendPicker.setSelection(selections);
			}
			friendPicker.loadData(false);
		} catch(Exception e) {
			showToast(e.getMessage());
		}		
	}
}
