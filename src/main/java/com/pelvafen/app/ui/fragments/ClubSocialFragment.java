/*
 * Shows a club's information screen, built from a Club, a Location or a bare club id passed in
 * through fragment arguments. onCreateView reads those arguments, or saved instance state that
 * overrides them, inflates the layout and wires each row to a ScreenNavigator screen that reads
 * currentClub at click time. onResume then either starts LoadClubTask to fetch the club by id or
 * calls updateClubInfo directly. updateClubInfo fills in the name, description, icon and
 * owner-only edit row. onSaveInstanceState writes the three state fields back to the bundle.
 */
package com.pelvafen.app.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvafen.app.model.Chat;
import com.pelvafen.app.model.Location;
import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.model.member.Companion;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.wahoos.R;

public class ClubSocialFragment extends BaseFragment {

	/**
	 * Bundle keys shared by the factory methods, onCreateView and onSaveInstanceState.
	 */
	private static final String PARENT_CLUB_KEY = "PARENT_CLUB_KEY";
	private static final String PARENT_LOCATION_KEY = "PARENT_LOCATION_KEY";
	private static final String PARENT_CLUB_ID_KEY = "PARENT_CLUB_ID_KEY";
	private static final String IS_GLOBAL_KEY = "IS_GLOBAL_KEY";

	/**
	 * Set from arguments or saved state; when no club is known, updateClubInfo takes the club from
	 * location.club.
	 */
	private Location location = null;
	/**
	 * Package-visible so LoadClubTask and JoinClubTask can read it, and LoadClubTask can replace
	 * it with the club it fetches in the background.
	 */
	Club currentClub = null;
	/**
	 * -1 means no id is known; only values above 0 make onResume fetch the club.
	 */
	int currentClubId = -1;

	/**
	 * Each factory stores only one argument, so onCreateView sees null for the other serializables
	 * and -1 for the id.
	 */
	public static ClubSocialFragment getInstance(Location l) {
		ClubSocialFragment f = new ClubSocialFragment();

		Bundle args = new Bundle();
		args.putSerializable(PARENT_LOCATION_KEY, l);
		f.setArguments(args);

		return f;
	}

	public static ClubSocialFragment getInstance(Club c) {
		ClubSocialFragment f = new ClubSocialFragment();

		Bundle args = new Bundle();
		args.putSerializable(PARENT_CLUB_KEY, c);
		f.setArguments(args);

		return f;
	}

	public static ClubSocialFragment getInstance(int clubId) {
		ClubSocialFragment f = new ClubSocialFragment();

		Bundle args = new Bundle();
		args.putInt(PARENT_CLUB_ID_KEY, clubId);
		f.setArguments(args);

		return f;
	}

	private View view;
	private ImageView club_icon;
	private TextView club_desc;
	private View club_icon_border;
	private TextView club_name;
	private Button invite_friends;
	private View club_info_edit_club;
	private View club_settings;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle args = getArguments();
		if (args != null) {
			currentClub = (Club) args.getSerializable(PARENT_CLUB_KEY);
			location = (Location) args.getSerializable(PARENT_LOCATION_KEY);
			// An absent id key yields the default -1.
			currentClubId = args.getInt(PARENT_CLUB_ID_KEY, -1);

			// Derives the id from the location's club when none was passed. For example, a
			// location whose club.id is 42 makes onResume load club 42. The long id is narrowed to
			// int.
			if (location != null && currentClubId == -1
					&& location.club != null) {
				currentClubId = (int) location.club.id;
			}
		}

		// Saved state is read after the arguments, so values saved in onSaveInstanceState, such as
		// a club fetched by LoadClubTask, replace the originals when the fragment is recreated.
		if (savedInstanceState != null) {
			currentClub = (Club) savedInstanceState
					.getSerializable(PARENT_CLUB_KEY);
			location = (Location) savedInstanceState
					.getSerializable(PARENT_LOCATION_KEY);
			currentClubId = savedInstanceState.getInt(PARENT_CLUB_ID_KEY, -1);
		}

		parentActivity.resetHeaderButtons();
		parentActivity.getHeaderPanel().setVisibility(View.VISIBLE);

		view = inflater.inflate(R.layout.club_information_social, container,
				false);
		initTopBarTitle(view, parentActivity.getString(R.string.wahoos_location));

		// currentClub may still be null here when only an id or a location was given;
		// updateClubInfo sets the title later.
		if (currentClub != null) {
			initTitlePanel(view, currentClub.name);
		}

		club_icon = (ImageView) findById(view, R.id.club_icon);
		club_icon_border = (View) findById(view, R.id.club_icon_border);

		club_name = (TextView) findById(view, R.id.club_name);
		club_desc = (TextView) findById(view, R.id.club_desc);

		invite_friends = (Button) findById(view, R.id.invite_friends);
		// The listener reads currentClub at click time, so it sees a club loaded after the view
		// was built.
		invite_friends.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ScreenNavigator.showInviteFriends(
						parentActivity,
						"Invite Your Friends", currentClub);
			}

		});

		if (currentClub != null) {
			club_name.setText(currentClub.name);
			// A null or empty description hides the view instead of leaving a blank gap.
			if (currentClub.description != null
					&& currentClub.description.length() > 0) {
				club_desc.setVisibility(View.VISIBLE);
				club_desc.setText(currentClub.description);
			} else {
				club_desc.setVisibility(View.GONE);
			}
		} else if (location != null) {
			club_name.setText(location.name);
		}

		View club_info_members = (View) findById(view, R.id.club_info_members);
		club_info_members.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ScreenNavigator.showClubUsers(parentActivity,
						getStringFromActivityContext(R.string.club_members_label), 
						currentClub, new UsersFragment.UserSelectedListener() {
							
							@Override
							public void onUserSelected(User user) {
								ScreenNavigator.showProfile(parentActivity, user, "ClubUserProfile");
							}
						});
			}

		});

		View club_info_events = (View) findById(view, R.id.club_info_events);
		club_info_events.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ScreenNavigator.showEvents(parentActivity, currentClub);
			}

		});

		club_settings = (View) findById(view, R.id.club_settings);
		club_settings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ScreenNavigator.showClubEdit(parentActivity, currentClub);
			}

		});

		club_info_edit_club = (View) findById(view, R.id.club_info_edit_club);
		// The edit entry is shown only to the owner. updateClubInfo repeats this check once the
		// club is loaded.
		if (currentClub != null && currentClub.isOwner) {
			club_info_edit_club.setVisibility(View.VISIBLE);

			club_info_edit_club.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ScreenNavigator.showCreateSocialClubFor(parentActivity,
							currentClub);
				}
			});
		} else {
			club_info_edit_club.setVisibility(View.GONE);
		}

		View club_info_message_board = (View) findById(view,
				R.id.club_info_message_board);

		club_info_message_board.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The message board needs a Companion. When the chat has none, one is built from
				// the club's id, type 1, and the chat id narrowed to int.
				if (currentClub != null && currentClub.chat.companion == null) {
					currentClub.chat.companion = new Companion();
					currentClub.chat.companion.id = currentClub.id;
					currentClub.chat.companion.type = 1;
					currentClub.chat.companion.chat_id = (int) currentClub.chat.id;
				}

				if (currentClub != null && currentClub.chat != null)
					ScreenNavigator.showMessageBoard(parentActivity,
							currentClub.name, currentClub.chat.companion);
			}
		});

		return view;
	}

	/**
	 * Runs on the UI thread from onResume or LoadClubTask.onPostExecute, and must come after
	 * onCreateView because it writes to the views found there. An already-set club takes
	 * precedence over location.club.
	 */
	final void updateClubInfo() {
		if (location != null && currentClub == null)
			currentClub = location.club;

		if (currentClub != null) {
			initTitlePanel(view, currentClub.name);
			club_name.setText(currentClub.name);

			if (currentClub.description != null
					&& currentClub.description.length() > 0) {
				club_desc.setVisibility(View.VISIBLE);
				club_desc.setText(currentClub.description);
			} else {
				club_desc.setVisibility(View.GONE);
			}

			// Makes sure a Chat exists for the message board. A new one gets chatType 1, and
			// parentId is reset to the club id on every call.
			if (currentClub.chat == null) {
				currentClub.chat = new Chat();
				currentClub.chat.chatType = 1;
			}
			currentClub.chat.parentId = (int) currentClub.id;

			if (currentClub != null && currentClub.isOwner) {
				club_info_edit_club.setVisibility(View.VISIBLE);

				club_info_edit_club.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ScreenNavigator.showCreateSocialClubFor(parentActivity,
								currentClub);
					}
				});
			} else {
				club_info_edit_club.setVisibility(View.GONE);
			}
		}

		// Nothing more to show when the club could not be resolved or loaded
		if (currentClub == null)
			return;

		// A non-empty image URL is loaded through imageLoader, and loader exceptions are printed
		// and ignored so the rest still runs. Otherwise the default icon is shown with a
		// transparent border.
		if (currentClub.image != null && currentClub.image.length() > 0) {
			try {
				imageLoader.displayImage(currentClub.image, club_icon);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			club_icon_border.setBackgroundResource(R.color.transparent);
			club_icon.setImageResource(R.drawable.default_club_icon);
		}

		club_name.setText(currentClub.name);

		// This pass also makes the icon clickable to open the full image. With no image, the icon
		// gets no listener here.
		if (currentClub.image != null && currentClub.image.length() > 0) {
			try {
				imageLoader.displayImage(currentClub.image, club_icon);
				club_icon.setClickable(true);
				club_icon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ScreenNavigator.showImageView(parentActivity, currentClub.image);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			club_icon_border.setBackgroundResource(R.color.transparent);
			club_icon.setImageResource(R.drawable.default_club_icon);
		}
	}

	private AsyncTask task;

	@Override
	public void onResume() {
		super.onResume();

		// An id above 0 means the club is fetched fresh. Otherwise the club from arguments, saved
		// state or location is shown as is.
		if (currentClubId > 0)
			new LoadClubTask(this).execute();
		else
			updateClubInfo();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels a pending task when the fragment stops; cancel(true) allows the background
		// thread to be interrupted.
		if (task != null && !task.isCancelled())
			task.cancel(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the current club, possibly the one loaded by LoadClubTask, so onCreateView can
		// restore it.
		outState.putSerializable(PARENT_CLUB_KEY, currentClub);
		outState.putSerializable(PARENT_LOCATION_KEY, location);
		outState.putInt(PARENT_CLUB_ID_KEY, currentClubId);
	}
}
