/*
 * Shows the settings screen: the user's name, the app version, a logout button, a submit button in
 * the activity header and nine checkboxes, each bound to a field of one Settings object.
 * onCreateView first takes settings cached in the App. Each onResume then reloads them through
 * LoadSettingsTask, which calls updateUI to copy the fields into the checkboxes. Each checkbox
 * listener writes its state back into that object, submit starts SaveSettingsTask to send it, and
 * logout starts LogOutTask.
 */
package com.pelvafen.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelvafen.app.model.Settings;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.utils.AppPrefs;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;

import java.util.ArrayList;

public class SettingsFragment extends BaseFragment {

	/**
	 * Shared with the tasks: LoadSettingsTask replaces it, SaveSettingsTask sends it, and the
	 * checkbox listeners edit it in place. While it is null, the listeners drop every change.
	 */
	Settings settings;

	private CheckBox	promotions;
	private CheckBox	messages;
	private CheckBox	private_message_boards;
	private CheckBox	public_message_boards;
	private CheckBox	events;
	private CheckBox	rewards;
	private CheckBox	show_my_location;
	private CheckBox	show_my_clubs;
	private CheckBox	post_events_on_facebook;
	private Button		logout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentActivity.resetHeaderButtons();
		parentActivity.resetHeaderButtons();
		// The App's cached copy gives the listeners an object to edit before the server reload
		// started in onResume finishes.
		settings = ((App) parentActivity.getApplication()).getSettings();

		View view = inflater.inflate(R.layout.settings, container, false);
		initTitlePanel(view, getStringFromActivityContext(R.string.settings_label));

		parentActivity.getSubmitButtonRight().setVisibility(View.VISIBLE);
		parentActivity.getSubmitButtonRight().setText(getStringFromActivityContext(R.string.submit_label));
		// Each tap sends whatever the listeners have written into settings so far.
		parentActivity.getSubmitButtonRight().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new SaveSettingsTask(SettingsFragment.this).execute();
			}
		});

		TextView user_name = (TextView) findById(view, R.id.user_name);
		User curr_user = ((App) parentActivity.getApplication()).getCurrentUser();
		// With no current user, the name field keeps whatever text the layout gave it.
		if (curr_user != null) {
			user_name.setText(curr_user.getFullName());
		}
		TextView version_number = (TextView) findById(view, R.id.version_number);
		TextView version_date = (TextView) findById(view, R.id.version_date);

		String versionNumber = AppUtils.getVersionName(parentActivity);
		version_number.setText(versionNumber);
		version_date.setText("3/7/2016");
		logout = (Button) findById(view, R.id.logout);
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new LogOutTask(SettingsFragment.this).execute();
			}
		});

		promotions = (CheckBox) findById(view, R.id.promotions);
		messages = (CheckBox) findById(view, R.id.messages);
		private_message_boards = (CheckBox) findById(view, R.id.private_message_boards);
		public_message_boards = (CheckBox) findById(view, R.id.public_message_boards);
		events = (CheckBox) findById(view, R.id.events);
		rewards = (CheckBox) findById(view, R.id.rewards);
		show_my_location = (CheckBox) findById(view, R.id.show_my_location);
		show_my_clubs = (CheckBox) findById(view, R.id.show_my_clubs);
		post_events_on_facebook = (CheckBox) findById(view, R.id.post_events_on_facebook);

		// The listeners are attached before updateUI runs, so its setChecked calls also fire them.
		// They only write back the values just read, which leaves settings unchanged.
		promotions.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (settings != null) {
					settings.push_promos = isChecked;
				}
			}
		});

		messages.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (settings != null) {
					settings.push_messages = isChecked;
				}
			}
		});

		private_message_boards.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (settings != null) {
					settings.push_private_messages = isChecked;
				}
			}
		});

		public_message_boards.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (settings != null) {
					settings.push_public_messages = isChecked;
				}
			}
		});

		events.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (settings != null) {
					settings.events = isChecked;
				}
			}
		});
		show_my_location.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (settings != null) {
					settings.show_location = isChecked;
					// Besides the server field, this stores 1 or 0 in local preferences at once,
					// before any save.
					AppPrefs.setAllowUseGpsPos(parentActivity, isChecked ? 1 : 0);
				}
			}
		});
		show_my_clubs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (settings != null) {
					settings.show_clubs = isChecked;
				}
			}
		});
		post_events_on_facebook.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (settings != null) {
					settings.post_to_facebook = isChecked;
				}
			}
		});
		rewards.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (settings != null) {
					settings.push_rewards = isChecked;
				}
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, not only on creation, so returning to the screen replaces
		// unsaved checkbox changes with the server's copy.
		new LoadSettingsTask(this).execute();
	}

	final void updateUI() {
		if (settings != null) {
			promotions.setChecked(settings.push_promos);
			messages.setChecked(settings.push_messages);
			private_message_boards.setChecked(settings.push_private_messages);
			public_message_boards.setChecked(settings.push_public_messages);
			events.setChecked(settings.events);
			show_my_location.setChecked(settings.show_location);
			show_my_clubs.setChecked(settings.show_clubs);
			rewards.setChecked(settings.push_rewards);
			post_events_on_facebook.setChecked(settings.post_to_facebook);
		}
	}

	/**
	 * Returns the entries of old_list that are missing from new_list, in old_list order. If either
	 * list is null, the result is empty. Example: old [a,b,c] and new [b,d] give [a,c].
	 */
	private ArrayList<String> getRemovedChannels(ArrayList<String> old_list, ArrayList<String> new_list) {
		ArrayList<String> result = new ArrayList<String>();

		if (old_list != null && new_list != null) {
			for (String str : old_list) {
				if (!new_list.contains(str)) {
					result.add(str);
				}
			}
		}

		return result;
	}

	/**
	 * Mirror of getRemovedChannels, returning the entries of new_list that are missing from
	 * old_list. Example: old [a,b,c] and new [b,d] give [d]. A repeated new entry is added once
	 * per occurrence.
	 */
	private ArrayList<String> getAddedChannels(ArrayList<String> old_list, ArrayList<String> new_list) {
		ArrayList<String> result = new ArrayList<String>();

		if (old_list != null && new_list != null) {
			for (String str : new_list) {
				if (!old_list.contains(str)) {
					result.add(str);
				}
			}
		}

		return result;
	}
}
