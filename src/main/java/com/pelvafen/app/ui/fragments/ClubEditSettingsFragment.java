/*
 * Shows a settings screen for one club, taken from the fragment arguments: its name, optional
 * description, icon, a push-notification checkbox and a leave button. Toggling the checkbox or
 * tapping the button starts an AsyncTask. The task shows a progress dialog, calls
 * APIServicesHelper with an access token on a background thread, and reports any exception message
 * as a toast. currentClub is the shared state that the listeners hand to both tasks.
 */
package com.pelvafen.app.ui.fragments;

import java.util.List;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.ui.ClubScreen;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIServicesHelper;

/**
 * Club Edit Fragment
 */
public class ClubEditSettingsFragment extends BaseFragment {

	/**
	 * getInstance stores the club under this key, and onCreateView reads it back from there.
	 */
	private static final String PARENT_CLUB_KEY = "PARENT_CLUB_KEY";

	Club currentClub;

	private CheckBox receive_notifications;

	private Button leave_club, invite_friends;

	private ImageView club_icon;
	private View club_icon_border;
	private TextView club_name, club_desc;

	/**
	 * While true, the checkbox listener ignores changes, so a value set by code does not send a
	 * request.
	 */
	boolean isAutoCheck = false;

	public static ClubEditSettingsFragment getInstance(Club currentClub) {
		ClubEditSettingsFragment fragment = new ClubEditSettingsFragment();
		Bundle arguments = new Bundle();
		arguments.putSerializable(PARENT_CLUB_KEY, currentClub);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
			Bundle savedInstanceState) {
		Bundle arguments = getArguments();
		if (arguments != null) {
			// Without arguments, currentClub stays null, so only the header and title are set up
			// and no listeners are attached.
			currentClub = (Club) arguments.getSerializable(PARENT_CLUB_KEY);
		}
		parentActivity.resetHeaderButtons();
		parentActivity.getBackButtonLeft().setVisibility(View.VISIBLE);
		View v = inflater.inflate(R.layout.club_settings_edit, viewGroup, false);
		initTitlePanel(v, "Club Settings");

		receive_notifications = (CheckBox) findById(v, R.id.receive_notifications);

		leave_club = (Button) findById(v, R.id.leave_club);

		club_icon = (ImageView) findById(v, R.id.club_icon);
		club_icon_border = (View) findById(v, R.id.club_icon_border);
		club_name = (TextView) findById(v, R.id.club_name);
		club_desc = (TextView) findById(v, R.id.club_desc);

		if (currentClub != null) {
			club_name.setText(currentClub.name);

			// A null or empty description hides the field with GONE, so it takes no layout space.
			if (currentClub.description != null
					&& currentClub.description.length() > 0) {
				club_desc.setVisibility(View.VISIBLE);
				club_desc.setText(currentClub.description);
			} else {
				club_desc.setVisibility(View.GONE);
			}

			// Set Club Push ON/OFF without triggering the listener
			isAutoCheck = true;
			receive_notifications.setChecked(currentClub.push);
			isAutoCheck = false;
			// The listener is attached after the initial setChecked, so showing the stored state
			// never starts a task; each later toggle sends the new state.
			receive_notifications
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (!isAutoCheck)
								new SubscribeClubNotificationsTask(parentActivity,
										currentClub, isChecked).execute();

						}
					});
			// Leave Club
			leave_club.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new LeaveClubTask(parentActivity, currentClub).execute();

				}
			});

			// A non-empty image URL goes to imageLoader, and any exception is printed while the
			// icon is left unchanged.
			if (currentClub.image != null && currentClub.image.length() > 0) {
				try {
					imageLoader.displayImage(currentClub.image, club_icon);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// With no image, the border background is cleared and the bundled default icon is
				// shown.
				club_icon_border.setBackgroundResource(R.color.transparent);
				club_icon.setImageResource(R.drawable.default_club_icon);
			}
		}
		return v;
	}

	/**
	 * Edit Club Task
	 */
	public class SubscribeClubNotificationsTask extends
			AsyncTask<Void, Void, String> {

		private ClubScreen targetScreen;
		private Club club;
		/**
		 * The push state to send, which is the checkbox value at the moment of the toggle.
		 */
		private boolean isEnabledPush;

		public SubscribeClubNotificationsTask(ClubScreen targetScreen,
				Club club, boolean isEnabledPush) {
			super();
			this.targetScreen = targetScreen;
			this.club = club;
			this.isEnabledPush = isEnabledPush;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog(getStringFromActivityContext(R.string.saving));
		}

		@Override
		protected String doInBackground(Void... params) {
			String errorMessage = null;
			try {
				// A club id of 0 or less skips the request but still returns null, so the user
				// sees "Settings updated" with no network call.
				if (club.id > 0) {

					String access_token = APIServicesHelper
							.getAccessToken(targetScreen);

					// The local Club is updated before the request, so it keeps the new value even
					// if the call below throws.
					club.push = isEnabledPush;

					APIServicesHelper.editClubNotifications(targetScreen, club,
							isEnabledPush, access_token);

				}
			} catch (Exception ex) {
				Logger.logException(ex);
				// An exception with no message gives null here, and onPostExecute handles that the
				// same way as success.
				errorMessage = ex.getMessage();
			}
			return errorMessage;
		}

		@Override
		protected void onPostExecute(String errorMessage) {

			closeProgressDialog();
			// Errors use the activity's toast, while success uses the fragment's own showToast.
			if (errorMessage != null) {
				targetScreen.showToast(errorMessage);
			} else {
				showToast("Settings updated");
			}
		}

	}

	/**
	 * Leave Club Task
	 */
	public class LeaveClubTask extends AsyncTask<Void, Void, String> {

		private ClubScreen targetScreen;
		private Club club;

		public LeaveClubTask(ClubScreen targetScreen, Club club) {
			super();
			this.targetScreen = targetScreen;
			this.club = club;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog(getStringFromActivityContext(R.string.saving));
		}

		@Override
		protected String doInBackground(Void... params) {
			String errorMessage = null;
			try {
				// As in the notification task, an id of 0 or less skips both the leave request and
				// the refresh.
				if (club.id > 0) {

					String access_token = APIServicesHelper
							.getAccessToken(targetScreen);

					APIServicesHelper.leaveClub(targetScreen, club.id,
							access_token);

					// After leaving, the club list is fetched again and stored in App, so the
					// app's cached list matches the server.
					java.util.ArrayList<Club> clubs = APIServicesHelper.getClubs(
							targetScreen, access_token);

					((App) targetScreen.getApplication()).setClubs(clubs);

				}
			} catch (Exception ex) {
				Logger.logException(ex);
				errorMessage = ex.getMessage();
			}
			return errorMessage;
		}

		@Override
		protected void onPostExecute(String errorMessage) {
			closeProgressDialog();
			if (errorMessage != null) {
				targetScreen.showToast(errorMessage);
			}

			// This runs even after an error: session data is reloaded and the drawer switches to
			// its "Home" entry.
			targetScreen.getUserSession().loadData();
			parentActivity.getDrawer().onMenuSelected("Home");
		}

	}
}
