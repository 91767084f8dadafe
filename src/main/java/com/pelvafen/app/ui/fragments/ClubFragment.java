/*
 * Shows a club's detail screen (name, address, phone, description, member count, image,
 * directions, menus) and links to its members, contests, events, message board and edit screens.
 * The fragment is built from one of four argument sets: a Location, a Club, a Club plus a global
 * flag, or a bare club id. onCreateView restores that state, inflates one of two layouts and wires
 * the fixed click listeners. onResume then either loads the club by id in LoadClubTask and calls
 * updateClubInfo when it finishes, or calls updateClubInfo straight away with the data already
 * held. JoinClubTask adds the user to the club, refreshes the user and club list kept in App, and
 * steps back.
 */
package com.pelvafen.app.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvafen.app.model.Chat;
import com.pelvafen.app.model.Location;
import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.model.member.Companion;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.ui.ClubMenuLoader;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.DateUtils;
import com.pelvafen.app.utils.DownloadCallback;
import com.pelvafen.app.utils.LocationUtils;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

import java.io.File;
import java.util.Arrays;

public class ClubFragment extends BaseFragment {

	/**
	 * Used as parallel arrays: an index found in catering_states or catering_states_short picks
	 * the entry in catering_menus that is downloaded and opened as a PDF.
	 */
	java.lang.String[] catering_menus;
    private java.lang.String[] catering_states;
    private java.lang.String[] catering_states_short;
	Location location = null;
	Club currentClub = null;
	/**
	 * -1 means no id. Only a value above zero makes onResume load the club from the server.
	 */
	int currentClubId = -1;
	private static final String PARENT_LOCATION_KEY = "PARENT_LOCATION_KEY";
	private static final String PARENT_CLUB_KEY = "PARENT_CLUB_KEY";
	private static final String PARENT_CLUB_ID_KEY = "PARENT_CLUB_ID_KEY";
	private static final String IS_GLOBAL_KEY = "IS_GLOBAL_KEY";
	private View view;
	private View join_panel;
	private View invite_panel;
	private ImageView club_icon;
	private View club_icon_border;
	private TextView club_name;
	private TextView club_desc;
	private TextView club_addr_city;
	private TextView club_addr_zip;
	private TextView club_phone;
	private TextView club_members;
	private TextView club_created;
	private View club_directions;
	private View club_menu;
	private View catering_menu;
	private View call_menu;
	private Button join_btn;
	private Button invite_friends;
	private AsyncTask task;
	private boolean isGlobal = false;
    /**
     * Read only in onCreateView and updateClubInfo and not put into any Bundle, so it takes effect
     * only if set through the setter before the view is created.
     */
    private boolean isShowJoinButton = false;
    /**
     * -1 means no catering menu matched. Otherwise it indexes catering_menus and stays valid for
     * the click listener set in updateClubInfo.
     */
    int cateringIndex = -1;
	
	/**
	 * Opens the screen for a Location. onCreateView takes the club id from the location's club, if
	 * it has one.
	 */
	public static ClubFragment getInstance(Location loc) {
		ClubFragment fragment = new ClubFragment();
		Bundle args = new Bundle();
		args.putSerializable(PARENT_LOCATION_KEY, loc);
		fragment.setArguments(args);
		return fragment;
	}

	public static ClubFragment getInstance(Club club) {
		ClubFragment fragment = new ClubFragment();
		Bundle args = new Bundle();
		args.putSerializable(PARENT_CLUB_KEY, club);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * isGlobal picks the global layout, which gets a back button in place of the club title panel.
	 */
	public static ClubFragment getInstance(Club club, boolean isGlobal) {
		ClubFragment fragment = new ClubFragment();
		Bundle args = new Bundle();
		args.putSerializable(PARENT_CLUB_KEY, club);
		args.putBoolean(IS_GLOBAL_KEY, isGlobal);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Only the id is passed, so the club is fetched by LoadClubTask on each resume.
	 */
	public static ClubFragment getInstance(int clubId) {
		ClubFragment fragment = new ClubFragment();
		Bundle args = new Bundle();
		args.putInt(PARENT_CLUB_ID_KEY, clubId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Arguments come first and saved state second, so after recreation the saved club,
		// location and id replace the ones the fragment was built with.
		Bundle args = getArguments();
		if (args != null) {
			currentClub = (Club) args.getSerializable(PARENT_CLUB_KEY);
			location = (Location) args.getSerializable(PARENT_LOCATION_KEY);
			currentClubId = args.getInt(PARENT_CLUB_ID_KEY, -1);
			isGlobal = args.getBoolean(IS_GLOBAL_KEY, false);
			// An explicit id wins over one derived from the location. For example, a location
			// whose club id is 42 and no id argument gives currentClubId 42, so onResume loads
			// club 42 from the server.
			if (location != null && currentClubId == -1) {
				if (location.club != null) {
					currentClubId = (int) location.club.id;
				}
			}
		}
		// isGlobal is not saved here; it keeps its value from the arguments, which the framework
		// keeps with the fragment.
		if (savedInstanceState != null) {
			currentClub = (Club) savedInstanceState.getSerializable(PARENT_CLUB_KEY);
			location = (Location) savedInstanceState.getSerializable(PARENT_LOCATION_KEY);
			currentClubId = savedInstanceState.getInt(PARENT_CLUB_ID_KEY, -1);
		}
		parentActivity.resetHeaderButtons();
		parentActivity.resetHeaderButtons();

		// Both branches use the same title string, but only the non-global layout shows the club
		// name in the title panel, and only when a Club object was passed.
		if(isGlobal){
			view = inflater.inflate(R.layout.club_information_global, container,
					false);
			initTopBarTitle(view, parentActivity.getString(R.string.wahoos_location));
			initBackBtn(view);
		}else{
			view = inflater.inflate(R.layout.club_information, container,
					false);
			initTopBarTitle(view, parentActivity.getString(R.string.wahoos_location));
			if (currentClub != null) {
				initTitlePanel(view, currentClub.name);
			}
		}
		catering_menus = getResources().getStringArray(R.array.catering_menus);
		catering_states = getResources().getStringArray(R.array.catering_states);
		catering_states_short = getResources().getStringArray(R.array.catering_states_short);
		club_directions = AppUtils.findView(view, R.id.club_directions);
		club_menu = AppUtils.findView(view, R.id.club_menu);
		catering_menu = AppUtils.findView(view, R.id.catering_menu);
		call_menu = AppUtils.findView(view, R.id.call_menu);
		invite_panel = findById(view, R.id.invite_panel);
		join_panel = findById(view, R.id.join_panel);
		// The join panel and the invite panel are never both visible at this point. updateClubInfo
		// later changes the invite panel only when the join panel is hidden.
		if (isShowJoinButton) {
			join_panel.setVisibility(View.VISIBLE);
			invite_panel.setVisibility(View.GONE);
		} else {
			join_panel.setVisibility(View.GONE);
			invite_panel.setVisibility(View.VISIBLE);
		}
		join_btn = (Button) findById(view, R.id.join_btn);
		join_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Runs without a progress dialog. The result is shown as a toast in
				// JoinClubTask.onPostExecute.
				new JoinClubTask(ClubFragment.this).execute();
			}
		});
		invite_friends = (Button) findById(view, R.id.invite_friends);
		invite_friends.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ScreenNavigator.showInviteFriends(parentActivity, "Invite Your Friends", currentClub);
			}
		});
		club_icon = (ImageView) findById(view, R.id.club_icon);
		club_icon_border = findById(view, R.id.club_icon_border);
		club_name = (TextView) findById(view, R.id.club_name);
		if (currentClub != null) {
			club_name.setText(currentClub.name);
		} else if (location != null) {
			club_name.setText(location.name);
		}
		club_desc = (TextView) findById(view, R.id.club_desc);
		club_addr_city = (TextView) findById(view, R.id.club_addr_city);
		club_addr_zip = (TextView) findById(view, R.id.club_addr_zip);
		club_phone = (TextView) findById(view, R.id.club_phone);
		club_members = (TextView) findById(view, R.id.club_members);
		club_created = (TextView) findById(view, R.id.club_created);
		// This listener stays only while no Location is held. updateClubInfo replaces it with one
		// that opens the location's menu page.
		club_menu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                if(currentClub != null){
                    new ClubMenuLoader(parentActivity, currentClub).execute();
                }
			}
		});
		View club_info_members = findById(view, R.id.club_info_members);
		club_info_members.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ScreenNavigator.showClubUsers(parentActivity, getStringFromActivityContext(R.string.club_members_label), currentClub, new UsersFragment.UserSelectedListener() {
					
					@Override
					public void onUserSelected(User user) {
						ScreenNavigator.showProfile(parentActivity, user, "ClubUserProfile");
					}
				});
			}
		});

		View club_info_contests = findById(view, R.id.club_info_contests);
		club_info_contests.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ScreenNavigator.showContests(parentActivity, currentClub);
			}
		});

		View club_info_events = findById(view, R.id.club_info_events);
		club_info_events.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ScreenNavigator.showEvents(parentActivity, currentClub);
			}
		});

		View club_info_edit_club = findById(view, R.id.club_info_edit_club);
		club_info_edit_club.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ScreenNavigator.showEditClub(parentActivity, currentClub);
			}
		});

		View club_info_message_board = findById(view, R.id.club_info_message_board);
		club_info_message_board.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A missing companion is built from the club itself, so the chat screen can open a
				// club chat that the server never attached a companion to. Nothing opens before a
				// club is loaded.
				if (currentClub != null) {
					// chat is read without a null check. updateClubInfo creates a Chat for a held
					// club that has none, so this relies on it having run for the current club.
					if (currentClub.chat.companion == null) {
						currentClub.chat.companion = new Companion();
						currentClub.chat.companion.id = currentClub.id;
						currentClub.chat.companion.type = 1;
						currentClub.chat.companion.chat_id = (int) currentClub.chat.id;
					}
					ScreenNavigator.showMessageBoard(parentActivity, currentClub.name, currentClub.chat.companion);
				}
			}
		});

		return view;
	}

    /**
     * Fills the views in two passes. Location fields are written first; if a club is held, its
     * fields then overwrite the address and phone rows. After that come directions, the menu row,
     * catering, name, description and image, which need a club. It is called on the main thread
     * from onResume or LoadClubTask.onPostExecute, after onCreateView has bound every view field
     * it uses.
     */
    final void updateClubInfo() {
        // When opened with a Location, the club attached to it becomes the current club, unless a
        // club was passed or loaded.
        if (location != null && currentClub == null) {
            currentClub = location.club;
        }
        if (location != null) {
            if (location.street1 != null && location.street1.length() > 0) {
                club_addr_city.setVisibility(View.VISIBLE);
                club_addr_city.setText(location.street1);
            } else {
                club_addr_city.setVisibility(View.GONE);
            }
            // The second address line needs both state and zip; city is optional. For example,
            // city "Austin", state "TX", zip "78701" gives "Austin, TX, 78701", and a null city
            // gives "TX, 78701".
            if (location.state != null && location.zip != null) {
                club_addr_zip.setVisibility(View.VISIBLE);
                String city = "";
                if (location.city != null) {
                    city = location.city + ", ";
                }
                club_addr_zip.setText(city + location.state + ", " + location.zip);
            } else {
                club_addr_zip.setVisibility(View.GONE);
            }

            // A phone made only of spaces counts as missing. The dial and call rows share one
            // listener; ACTION_DIAL opens the dialer with the number filled in, and a device with
            // no app for it gets a toast.
            if (location.phone != null && location.phone.trim().length() > 0) {
                call_menu.setVisibility(View.VISIBLE);
                club_phone.setVisibility(View.VISIBLE);
                club_phone.setText(location.phone);
                View.OnClickListener phone_listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + location.phone));
                            ClubFragment.this.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            showToast("No Caller app found");
                        }
                    }
                };
                club_phone.setOnClickListener(phone_listener);
                call_menu.setOnClickListener(phone_listener);
            } else {
                call_menu.setVisibility(View.GONE);
                club_phone.setVisibility(View.GONE);
            }
            // Shown here unconditionally, but the privateFlag check further down can hide it again
            // once a club is known.
            club_menu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ScreenNavigator.showMenuPage(parentActivity, location);
                }
            });
            club_menu.setVisibility(View.VISIBLE);
        }
        if (currentClub != null) {
            initTitlePanel(view, currentClub.name);
            club_name.setText(currentClub.name);
            // A Chat of type 1 is created for a club that has none, and its parentId is reset to
            // the club id on every call. The message board listener depends on chat being
            // non-null.
            if (currentClub.chat == null) {
                currentClub.chat = new Chat();
                currentClub.chat.chatType = 1;
            }
            currentClub.chat.parentId = (int) currentClub.id;
            // With the invite panel in use, it is shown only to members of the club.
            if (!isShowJoinButton) {
                if (currentClub.isMember) {
                    invite_panel.setVisibility(View.VISIBLE);
                } else {
                    invite_panel.setVisibility(View.GONE);
                }
            }
            // The right header button becomes an Edit button for the club owner and is hidden for
            // everyone else.
            if(parentActivity.getSubmitButtonRight() != null) {
                if (currentClub.isOwner) {
                    parentActivity.getSubmitButtonRight().setVisibility(View.VISIBLE);
                    parentActivity.getSubmitButtonRight().setText(parentActivity.getString(R.string.edit_label));
                    parentActivity.getSubmitButtonRight().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ScreenNavigator.showClubEdit(parentActivity, currentClub);
                        }
                    });
                } else {
                    parentActivity.getSubmitButtonRight().setVisibility(View.GONE);
                }

            }
            // The club's phone replaces the location's. A club with a blank phone hides the phone
            // rows even if the location had a number.
            if (currentClub.phone != null && currentClub.phone.trim().length() > 0) {
                club_phone.setVisibility(View.VISIBLE);
                call_menu.setVisibility(View.VISIBLE);
                club_phone.setText(currentClub.phone);
                View.OnClickListener phone_listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + currentClub.phone));
                            ClubFragment.this.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            showToast("No Caller app found");
                        }
                    }
                };
                club_phone.setOnClickListener(phone_listener);
                call_menu.setOnClickListener(phone_listener);
            } else {
                call_menu.setVisibility(View.GONE);
                club_phone.setVisibility(View.GONE);
            }

            // The same replacement applies to the address. A club without street1 hides a street
            // the location pass just filled in.
            if (currentClub.street1 != null && currentClub.street1.length() > 0) {
                club_addr_city.setVisibility(View.VISIBLE);
                club_addr_city.setText(currentClub.street1);
            } else {
                club_addr_city.setVisibility(View.GONE);
            }
            if (currentClub.state != null && currentClub.zip != null) {
                club_addr_zip.setVisibility(View.VISIBLE);
                String city = "";
                if (currentClub.city != null) {
                    city = currentClub.city + ", ";
                }
                club_addr_zip.setText(city + currentClub.state + ", " + currentClub.zip);
            } else {
                club_addr_zip.setVisibility(View.GONE);
            }
            if (currentClub.description != null && currentClub.description.length() > 0) {
                club_desc.setVisibility(View.VISIBLE);
                club_desc.setText(currentClub.description);
            } else {
                club_desc.setVisibility(View.GONE);
            }
            // A quantity of 0 or 1 takes the singular label and anything above 1 takes the plural.
            // For example, 1 gives "1 " plus member_label, and 5 gives "5 " plus members_label.
            club_members.setText("" + currentClub.quantity + " " + (currentClub.quantity > 1 ?
                    getStringFromActivityContext(R.string.members_label)
                    : getStringFromActivityContext(R.string.member_label)));
            club_created.setText(getStringFromActivityContext(R.string.club_active_since) + " "
                    + DateUtils.formatMediumDate(currentClub.created_at));
            // Without an image URL, the default icon is shown and the border made transparent. The
            // same image step runs again near the end of this method, where a click listener is
            // also added.
            if (currentClub.image != null && currentClub.image.length() > 0) {
                try {
                    imageLoader.displayImage(currentClub.image, club_icon);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                club_icon_border.setBackgroundResource(R.color.transparent);
                club_icon.setImageResource(R.drawable.default_club_icon);
            }
        }
        // Directions go to the location when one is held, otherwise to the club. Nothing happens
        // if the device has no last known position.
        club_directions.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                android.location.Location my_location = LocationUtils
                        .getBestLastKnownLocation(parentActivity);
                if (my_location != null && location != null) {
                    AppUtils.openMapsDirections(parentActivity, my_location,
                            location);
                } else if (my_location != null && currentClub != null) {
                    AppUtils.openMapsDirectionsToClub(parentActivity, my_location,
                            currentClub);
                }
            }
        });
        // A latitude or longitude of exactly 0 is treated as missing, so the directions row shows
        // only when both values are non-zero for the location or the club.
        if (location != null && location.latitude != 0
                && location.longitude != 0) {
            club_directions.setVisibility(View.VISIBLE);
        } else if (currentClub != null && currentClub.latitude != 0
                && currentClub.longitude != 0) {
            club_directions.setVisibility(View.VISIBLE);
        } else {
            club_directions.setVisibility(View.GONE);
        }
        // The rest of this method needs a Club either passed in, loaded by id, or attached to the
        // Location; without one it stops here.
        if (currentClub == null) {
            return;
        }
        // Private clubs (any non-zero privateFlag) hide the menu row.
        if (currentClub.privateFlag == 0) {
            club_menu.setVisibility(View.VISIBLE);
        } else {
            club_menu.setVisibility(View.GONE);
        }
        // A non-empty state on the location takes priority over the club's state.
        String state;
        if (location != null && location.state != null && location.state.length() > 0) {
            state = location.state;
        } else {
            state = currentClub.state;
        }
        // Match the state by full name first, then by its upper-case abbreviation
        if (state != null) {
            // When state is null, cateringIndex keeps its earlier value, which is -1 on the first
            // run. A state held as a lower-case abbreviation finds no full-name match and is
            // upper-cased before the second lookup.
            cateringIndex = Arrays.asList(catering_states).indexOf(state);
            if (cateringIndex < 0) {
                cateringIndex = Arrays.asList(catering_states_short).indexOf(state.toUpperCase());
            }
        }
        if (cateringIndex >= 0) {
            catering_menu.setVisibility(View.VISIBLE);
            catering_menu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The PDF is downloaded to a local file and opened in a PDF viewer. If there
                    // is no viewer, or the download setup or opening throws, the same URL is
                    // opened through the web viewer fallback instead.
                    if (AppUtils.isPdfViewerAvailable(parentActivity)) {
                        try {
                            AppUtils.downloadFile(parentActivity, catering_menus[cateringIndex], new DownloadCallback() {

                                @Override
                                public void onDownloadComplete(File file) {
                                    // The callback gets null or a file that does not exist when
                                    // the download failed; only then is the network toast shown
                                    // and no fallback tried.
                                    if (file != null && file.exists()) {
                                        try {
                                            AppUtils.openPdfUri(parentActivity, Uri.fromFile(file));
                                        } catch (Exception e) {
                                            showToast(
                                                    "PDF viewer not found. using Web viewer. Please install Adobe Reader from Play Store.",
                                                    Toast.LENGTH_SHORT);
                                            AppUtils.openPdfViaGoogleDocs(parentActivity,
                                                    catering_menus[cateringIndex]);
                                        }

                                    } else {
                                        ClubFragment.this.showToast(
                                                "Can't download file. Possible network or site problems",
                                                Toast.LENGTH_SHORT);

                                    }
                                }
                            });
                        } catch (Exception e) {
                            showToast(
                                    "PDF viewer not found. using Web viewer. Please install Adobe Reader from Play Store.",
                                    Toast.LENGTH_SHORT);
                            AppUtils.openPdfViaGoogleDocs(parentActivity,
                                    catering_menus[cateringIndex]);
                        }

                    } else {
                        showToast(
                                "PDF viewer not found. using Web viewer. Please install Adobe Reader from Play Store.",
                                Toast.LENGTH_SHORT);
                        AppUtils.openPdfViaGoogleDocs(parentActivity,
                                catering_menus[cateringIndex]);
                    }
                }
            });
        } else {
            catering_menu.setVisibility(View.GONE);
        }
        // Name and description are written again here, so they are set even when this method is
        // reached through the location pass.
        club_name.setText(currentClub.name);
        if (currentClub.description != null && currentClub.description.length() > 0) {
            club_desc.setVisibility(View.VISIBLE);
            club_desc.setText(currentClub.description);
        } else {
            club_desc.setVisibility(View.GONE);
        }

        // Only a club with an image gets a clickable icon that opens the full image; the default
        // icon gets no click listener here.
        if (currentClub.image != null && currentClub.image.length() > 0) {
            try {
                imageLoader.displayImage(currentClub.image, club_icon);
                club_icon.setClickable(true);
                club_icon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        ScreenNavigator.showImageView(parentActivity, currentClub.image);
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            club_icon_border.setBackgroundResource(R.color.transparent);
            club_icon.setImageResource(R.drawable.default_club_icon);
        }
        if (currentClub.privateFlag == 0) {
            club_menu.setVisibility(View.VISIBLE);
        } else {
            club_menu.setVisibility(View.GONE);
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		// A positive id makes the club reload from the server on every resume, so changes made on
		// screens opened from here show on return. Without an id, the view is refreshed from the
		// data already held.
		if (currentClubId > 0) {
			new LoadClubTask(this).execute();
		} else {
			updateClubInfo();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (task != null && !task.isCancelled()) {
			task.cancel(true);
		}
	}

	/**
	 * These three keys are the ones onCreateView reads back from savedInstanceState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(PARENT_CLUB_KEY, currentClub);
		outState.putSerializable(PARENT_LOCATION_KEY, location);
		outState.putInt(PARENT_CLUB_ID_KEY, currentClubId);
	}

	/**
	 * Declared as an inner class, so onPostExecute can call updateClubInfo on the enclosing
	 * fragment while other fields go through clubFragment.
	 */
	public class LoadClubTask extends AsyncTask<Void, Void, String> {
		final ClubFragment clubFragment;

		private String error = null;

		public LoadClubTask(ClubFragment clubFragment) {
			this.clubFragment = clubFragment;
		}

		@Override
		protected void onPreExecute() {
			// The progress dialog opened here is closed in onPostExecute on both success and
			// failure.
			this.clubFragment.showProgressDialog(parentActivity.getString(R.string.loading));
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// The loaded club replaces currentClub from the background thread. The views read it
			// only in onPostExecute, which runs on the main thread after this returns.
			if (clubFragment.currentClubId > 0) {
				try {
					String token = APIServicesHelper.getAccessToken(clubFragment.parentActivity);
					clubFragment.currentClub = APIServicesHelper.getClub(clubFragment.parentActivity, clubFragment.currentClubId, token);
				} catch (Exception e) {
					Logger.logException(e);
					// On failure the error text is kept; onPostExecute shows it and refreshes
					// the view with whatever club is held.
					error = e.getMessage();
				}
			}
			// null means success or that there was no id to load.
			return error;
		}

		@Override
		protected void onPostExecute(String result) {
			this.clubFragment.closeProgressDialog();
			if (result != null) {
				this.clubFragment.showToast(result);
			}
			// Called even after an error, so the view shows whatever club was held before the
			// load.
			updateClubInfo();
		}
	}

	public boolean isShowJoinButton() {
		return isShowJoinButton;
	}

	public void setShowJoinButton(boolean isShowJoinButton) {
		this.isShowJoinButton = isShowJoinButton;
	}

	/**
	 * The null-check on currentClub and its id guard every server call. A null result, including
	 * when no club was held and nothing ran, is treated as success in onPostExecute.
	 */
	class JoinClubTask extends AsyncTask<Void, Void, String> {
		final ClubFragment clubFragment;

		JoinClubTask(ClubFragment fragment) {
			clubFragment = fragment;
		}

		@Override
		protected String doInBackground(Void... arg0) {
			if (clubFragment.currentClub != null && clubFragment.currentClub.id > 0) {
				try {
					String token = APIServicesHelper.getAccessToken(clubFragment.parentActivity);
					// Membership is added first, then the current user and the club list are
					// fetched again and stored in App, so the rest of the app sees the new
					// membership.
					APIServicesHelper.addClubMember(clubFragment.parentActivity, clubFragment.currentClub.id, token);
					User currentUser = APIServicesHelper.getCurrentUser(clubFragment.parentActivity, token);
					((App) clubFragment.parentActivity.getApplication())
							.setClubs(APIServicesHelper.getClubs(clubFragment.parentActivity, token));
					((App) clubFragment.parentActivity.getApplication()).setCurrentUser(currentUser);
				} catch (APIError e) {
					// Only APIError is caught here; its message becomes the toast text.
					return e.getMessage();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String error) {
			if (error != null) {
				clubFragment.showToast(error);
			} else {
                clubFragment.showToast("Done", Toast.LENGTH_SHORT);
                // The user session data is reloaded after a successful join, before the fragment
                // steps back.
                clubFragment.parentActivity.getUserSession().loadData();
				// On success the side menu is refreshed and the fragment steps back, so this
				// screen is not shown again with the old state. A user who already left is not moved.
				if (clubFragment.isAdded()) clubFragment.stepBackFragment();
			}
		}

	}

}
