/*
 * Shows the stores returned by the server either as a list or as markers on a Google map, with a
 * search box that filters both. In pick mode, when a MerchantSelectedListener is set, tapping a
 * store reports it as a Merchant and leaves the screen; otherwise the user can tick stores and
 * join their clubs. onCreateView wires the views and onActivityCreated attaches the child map
 * fragment. onResume then either starts LoadMerchantsTask or redraws the list or map from the
 * stored data. allLocations, filteredLocations, filter, isMapMode, locationAdapter and mMap are
 * shared by the listeners, the map helpers and both background tasks.
 */
package com.pelvafen.app.ui.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelvafen.app.adapters.LocationAdapter;
import com.pelvafen.app.adapters.MapInfoWindowAdapter;
import com.pelvafen.app.model.Location;
import com.pelvafen.app.model.LocationGoogleAPI;
import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.model.member.Merchant;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.ui.dialog.EditDialogListener;
import com.pelvafen.app.ui.dialog.EditFieldDialog;
import com.pelvafen.app.utils.AppPrefs;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.LocationUtils;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment that lists or maps stores and switches between a pick mode and a join mode.
 */
@SuppressWarnings({"deprecation"})
public class MerchantsFragment extends BaseFragment {

	// Every store from the server, or from the saved state after recreation; null means nothing is
	// loaded yet, which makes onResume start LoadMerchantsTask.
	ArrayList<Location> allLocations;
	ArrayList<Club> clubs;
	// The stores currently shown, as returned by the adapter's last filter or search call; markers
	// and info windows are built from this list.
	List<Location> filteredLocations;

	// Current search text; it is saved with the state and applied again by initLocationAdapter
	// each time the list or map is rebuilt.
	String filter = null;
	private static final String SEARCH_FILTER_KEY = "SEARCH_FILTER_KEY";
	private static final String LOCATIONS_LIST_KEY = "LOCATIONS_LIST_KEY";
	private static final String IS_SEEARCH_MODE_KEY = "IS_SEEARCH_MODE_KEY";
	private static final String IS_MAP_MODE_KEY = "IS_MAP_MODE_KEY";

	private boolean isSearchMode = false;
	private FrameLayout join_panel;
	private Button join_btn;
	private View view;
	private ListView list;
	private FrameLayout map_panel_container;
	EditText search_field;
	ImageView search_cancel;
	private Button mode_btn;

	LocationAdapter locationAdapter;
	private MapInfoWindowAdapter InfoWindowAdapter;

	// When non-null the fragment is in pick mode: the join panel stays hidden and a tapped store
	// is reported to this listener.
	MerchantSelectedListener merchantSelectedListener = null;

	GoogleMap mMap;
	SupportMapFragment mMapFragment;

	boolean isMapMode = false;
	private boolean isShowCheckBox = true;

	// State filter given to the adapter on every initLocationAdapter call, before the text search.
	private String statesFilter = null;
	// First visible row, stored in onPause and restored by initLocationsList so returning to the
	// screen keeps the scroll position.
	private int listPos = 0;

	// No-argument constructor used when the framework recreates the fragment; only isMapMode comes
	// back from the saved state, while statesFilter and isShowCheckBox keep their defaults.
	public MerchantsFragment() {
	}

	public MerchantsFragment(boolean isMapMode) {
		this.isMapMode = isMapMode;
	}

	public MerchantsFragment(boolean isMapMode, String statesFilter) {
		this.isMapMode = isMapMode;
		this.statesFilter = statesFilter;
	}

	public MerchantsFragment(boolean isMapMode, boolean isShowCheckBox) {
		this.isMapMode = isMapMode;
		this.isShowCheckBox = isShowCheckBox;
	}

	@Override
	@SuppressLint("InlinedApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On recreation the whole list is restored and filteredLocations starts as all of it; the
		// saved filter is applied again later, in initLocationAdapter.
		if (savedInstanceState != null) {
			allLocations = (ArrayList<Location>) savedInstanceState.getSerializable(LOCATIONS_LIST_KEY);
			filteredLocations = allLocations;
			filter = savedInstanceState.getString(SEARCH_FILTER_KEY);
			isSearchMode = savedInstanceState.getBoolean(IS_SEEARCH_MODE_KEY);
			isMapMode = savedInstanceState.getBoolean(IS_MAP_MODE_KEY);
		}
		parentActivity.resetHeaderButtons();
		parentActivity.getBottomBar().setVisibility(View.VISIBLE);

		view = inflater.inflate(R.layout.merchants_list, container, false);
		initTitlePanel(view, "Select Store");

		search_field = (EditText) findById(view, R.id.search_field);
		search_field.setOnEditorActionListener(searchOnActionListener);
		search_field.addTextChangedListener(searchTextChangeListener);

		join_panel = (FrameLayout) findById(view, R.id.black_panel);
		// The join panel holding the join button appears only in join mode.
		if (merchantSelectedListener != null) {
			join_panel.setVisibility(View.GONE);
		} else {
			join_panel.setVisibility(View.VISIBLE);
		}

		join_btn = (Button) findById(view, R.id.join_btn);
		join_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard(search_field);

				// The stores ticked in the adapter's check panels; an empty or null selection
				// shows a hint instead of starting a join.
				List<Location> clubsToJoin = locationAdapter.getSelectedLocations();
				if (clubsToJoin != null && clubsToJoin.size() > 0) {
					JoinClubsTask task = new JoinClubsTask(clubsToJoin);
					task.execute();
				} else {
					showToast("Please select at least one store to join.");
				}
			}
		});

		list = (ListView) findById(view, R.id.main_panel_list);
		list.setDivider(new ColorDrawable(Color.GRAY));
		list.setDividerHeight(1);
		list.setBackgroundResource(R.drawable.white);
		search_cancel = (ImageView) findById(view, R.id.search_cancel);
		search_cancel.setOnClickListener(cancelSearchButtonClickListener);

		map_panel_container = (FrameLayout) findById(view, R.id.map_panel_container);
		mode_btn = (Button) findById(view, R.id.mode_btn);
		mode_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the mode, swaps the visible views, then fills whichever view is now
				// shown.
				isMapMode = !isMapMode;
				refreshMapOrListUIMode();
				if (isMapMode) {
					setUpMap();
				} else {
					initLocationsList();
				}
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// *** prepare MAP
		FragmentManager fm = getChildFragmentManager();
		// After recreation the child manager may already hold the map fragment, so it is reused
		// rather than added a second time.
		mMapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map_panel_container);
		if (mMapFragment == null) {
			mMapFragment = SupportMapFragment.newInstance();
			fm.beginTransaction().replace(R.id.map_panel_container, mMapFragment).commit();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// allLocations may still be null if loading has not finished; onResume then loads it
		// again.
		outState.putSerializable(LOCATIONS_LIST_KEY, allLocations);
		outState.putString(SEARCH_FILTER_KEY, filter);
		outState.putBoolean(IS_SEEARCH_MODE_KEY, isSearchMode);
		outState.putBoolean(IS_MAP_MODE_KEY, isMapMode);
	}

	@SuppressWarnings("deprecation")
	final void refreshMapOrListUIMode() {
		hideKeyboard(search_field);
		if (isMapMode) {
			mode_btn.setText("List");
			list.setVisibility(View.GONE);
			join_panel.setVisibility(View.GONE);
			map_panel_container.setVisibility(View.VISIBLE);
			mMapFragment.getView().setVisibility(View.VISIBLE);
		} else {
			mode_btn.setText("Map");
			list.setVisibility(View.VISIBLE);
			map_panel_container.setVisibility(View.GONE);
			if (merchantSelectedListener != null) {
				join_panel.setVisibility(View.GONE);
			} else {
				join_panel.setVisibility(View.VISIBLE);
			}
			mMapFragment.getView().setVisibility(View.GONE);
		}
	}

	private void showEditFieldDialog() {
		// Create an instance of the dialog fragment and show it
		FragmentManager fm = parentActivity.getSupportFragmentManager();
		EditFieldDialog editDialog = new EditFieldDialog();
		editDialog.setOnFinishListener(new EditDialogListener() {
			@Override
			public void onFinishEditDialog(String inputText) {
				// The dialog's text becomes the filter and is searched, but neither the list nor
				// the map is redrawn here.
				if (locationAdapter != null) {
					filter = inputText;
					filteredLocations = locationAdapter.search(inputText, false);
				}
			}
		});
		editDialog.show(fm, "fragment_edit_name");
	}

	@Override
	public void onResume() {
		super.onResume();
		AppUtils.getDeviceUuid(parentActivity);

		refreshMapOrListUIMode();

		// Loads from the server only the first time; later resumes reuse the stored list and just
		// rebuild the current view.
		if (allLocations == null) {
			LoadMerchantsTask task = new LoadMerchantsTask();
			task.execute();
		} else {
			if (isMapMode) {
				setUpMap();
			} else {
				initLocationsList();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		AppUtils.setAdjustPan((Activity) parentActivity);
		if (list != null) {
			// Saved here so initLocationsList can scroll back to the same row.
			listPos = list.getFirstVisiblePosition();
		}
	}

	// The adapter is created once over allLocations; a GPS preference value of 1 turns on section
	// headers and sorting by distance. The state filter and then the text search are applied again
	// on every call, so when both are set, filteredLocations ends up holding the search result.
	private void initLocationAdapter() {
		if (locationAdapter == null) {
			locationAdapter = new LocationAdapter(parentActivity, allLocations);
			locationAdapter.setAutoSelectFirst(false);
			locationAdapter.setShowHeaders(AppPrefs.getAllowUseGpsPos(parentActivity) == 1);
			locationAdapter.setShowCheckPanel(isShowCheckBox);
			locationAdapter.setSortByDistance(AppPrefs.getAllowUseGpsPos(parentActivity) == 1);
		}
		if (statesFilter != null) {
			locationAdapter.setFilter(statesFilter, false);
			filteredLocations = locationAdapter.getLocations();
		}
		if (filter != null) {
			filteredLocations = locationAdapter.search(filter, false);
		}
	}

	final void initLocationsList() {
		initLocationAdapter();

		// In pick mode the click goes to the ListView, which reports the store and steps back; in
		// join mode the click listener is handed to the adapter instead.
		if (merchantSelectedListener != null) {
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					hideKeyboard(search_field);

					Location loc = (Location) locationAdapter.getItem(position);
					Merchant selected = new Merchant();
					selected.id = loc.id;
					selected.name = loc.name;
					merchantSelectedListener.onMerchantSelected(selected);
					stepBackFragment();
				}
			});
		} else {
			locationAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					hideKeyboard(search_field);

					Location loc = (Location) locationAdapter.getItem(position);
					Club club = loc.club;
					if (club != null) {
						// A store with a club opens the club screen, with its join button shown
						// only when the user is not yet a member; other stores open their details.
						ScreenNavigator.showClubWithJoinButton(parentActivity, (int) club.id, !club.isMember);
					} else {
						ScreenNavigator.showLocationDetails(parentActivity, loc);
					}
				}
			});
		}

		list.setAdapter(locationAdapter);
		// Restores the row saved in onPause, or row 0 the first time.
		list.setSelection(listPos);
	}

	public MerchantSelectedListener getMerchantSelectedListener() {
		return merchantSelectedListener;
	}

	public void setMerchantSelectedListener(MerchantSelectedListener merchantSelectedListener) {
		this.merchantSelectedListener = merchantSelectedListener;
	}

	// Cancel search
	private final View.OnClickListener cancelSearchButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clearing the text fires the TextWatcher, which sets filter to the empty string; the
			// search below then runs with that empty filter before redrawing the current view.
			search_field.setText("");
			if (locationAdapter != null) {
				filteredLocations = locationAdapter.search(filter, false);
				if (isMapMode) {
					setUpMap();
				} else {
					initLocationsList();
				}
			}
		}
	};

	// Search
	private final TextView.OnEditorActionListener searchOnActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Search, Done and Next all apply the typed text; returning false leaves the event
			// unconsumed, so the default editor action still runs.
			if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
				filter = search_field.getText().toString();
				if (locationAdapter != null) {
					filteredLocations = locationAdapter.search(filter, false);
					addMarkersToMap(filteredLocations);
				}
				hideKeyboard(search_field);
			}
			return false;
		}
	};

	private final TextWatcher searchTextChangeListener = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String search = s.toString();
			// INVISIBLE rather than GONE keeps the cancel icon's space in the layout while the
			// field is empty.
			if (search.length() > 0) {
				search_cancel.setVisibility(View.VISIBLE);
			} else {
				search_cancel.setVisibility(View.INVISIBLE);
			}

			// Every keystroke becomes the filter, so the view is refiltered while the user types.
			filter = search;

			if (locationAdapter != null) {
				filteredLocations = locationAdapter.search(search, false);
			}

			// In map mode the markers are replaced and the camera refitted to the matches; in list
			// mode the list is bound again.
			if (isMapMode) {
				addMarkersToMap(filteredLocations);
				updateMapCameraBoundsToLocations(filteredLocations);
			} else {
				initLocationsList();
			}
		}
	};

	// Opens the Google Maps app at the point through a geo URI with the title as label; a null
	// point does nothing, and a missing app is caught and reported with a toast.
	private void showGoogleMapsPoint(LocationGoogleAPI loc, String title) {
		if (loc != null) {
			try {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:" + loc.latitude + "," + loc.longitude + "(" + title + ")?q="
						+ loc.latitude + "," + loc.longitude + "(Bar)"));
				intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				showToast("Google Maps Application not found");
			}
		}
	}

	// ********************************************************************
	// ********************************************************************
	// ***************************** MAP Support **************************
	final void setUpMap() {
		// Runs first so filteredLocations reflects the state filter and search before markers are
		// drawn.
		initLocationAdapter();
		if (isMapMode) {
			if (mMap == null) {
				// getMap can return null before the map is ready; mMap then stays null and the
				// next call tries again, while marker and camera steps skip a null map.
				mMap = mMapFragment.getMap();
				if (mMap != null) {
					mMap.getUiSettings().setZoomControlsEnabled(true);
					mMap.getUiSettings().setCompassEnabled(true);
					mMap.setMyLocationEnabled(AppPrefs.getAllowUseGpsPos(parentActivity) == 1);
				}
			}

			if (filteredLocations != null) {
				// A new info window adapter is built on every call so it matches the current
				// filteredLocations.
				InfoWindowAdapter = new MapInfoWindowAdapter(parentActivity, filteredLocations);
				if (mMap != null) {
					mMap.setInfoWindowAdapter(InfoWindowAdapter);
					mMap.setOnMarkerClickListener(new OnMarkerClickListener() {
						@Override
						public boolean onMarkerClick(Marker marker) {
							hideKeyboard(search_field);
							// Returning false keeps the map's default marker handling, which shows
							// the info window.
							return false;
						}
					});
					mMap.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {
						@Override
						public void onInfoWindowClick(Marker marker) {
							// The snippet holds the store id as decimal text, written by
							// addMarkersToMap; for example id 42 is stored as "42" and parsed back
							// to 42, and a missing snippet gives -1. The id is looked up in
							// allLocations, not in the filtered list.
							int score = (marker.getSnippet() != null) ? Integer.parseInt(marker.getSnippet()) : -1;
							Location loc = findLocationById(score);
							hideKeyboard(search_field);
							if (loc != null) {
								if (merchantSelectedListener != null) {
									Merchant selected = new Merchant();
									selected.id = loc.id;
									selected.name = loc.name;
									if (marker.isInfoWindowShown()) {
										marker.hideInfoWindow();
									}
									merchantSelectedListener.onMerchantSelected(selected);
									// The picked store ends the screen here by popping the back
									// stack.
									getFragmentManager().popBackStack();
								} else {
									// *** show the club screen for a joined club,
									// otherwise the location details
									Club club = getClubIfMember(loc.club);
									if (club != null) {
										loc.club = club;
										ScreenNavigator.showClubById((FragmentActivity) parentActivity, (int) loc.club.id);
									} else {
										ScreenNavigator.showLocationDetails(parentActivity, loc);
									}
								}
							}
						}
					});
				}
				if (filteredLocations != null) {
					addMarkersToMap(filteredLocations);
				}

				// *** Update Map camera
				android.location.Location lastKnownLoc = LocationUtils.getBestLastKnownLocation(parentActivity);
				// With GPS use allowed, a known last fix and an empty search box, the camera zooms
				// to the user; otherwise it fits all shown stores.
				if (AppPrefs.getAllowUseGpsPos(parentActivity) == 1 && lastKnownLoc != null && search_field.getText().length() == 0) {
					updateMapCameraBoundsToLocation(lastKnownLoc);
				} else {
					updateMapCameraBoundsToLocations(filteredLocations);
				}
			}
		}
	}

	// Linear scan over allLocations, which must be non-null; returns null when no id matches.
	final Location findLocationById(long locId) {
		for (Location loc : allLocations) {
			if (loc.id == locId) {
				return loc;
			}
		}
		return null;
	}

	// The camera move waits for a global layout pass, because newLatLngBounds needs the map view
	// to have a size; nothing is scheduled if the map, its view or the list is missing.
	final void updateMapCameraBoundsToLocations(final List<Location> locations) {
		if (mMapFragment != null && mMapFragment.getView() != null && //
				mMapFragment.getView().getViewTreeObserver() != null && //
				mMapFragment.getView().getViewTreeObserver().isAlive() && locations != null && mMap != null) {
			// *** prepare map camera
			mMapFragment.getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation")
				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {
					LatLngBounds.Builder builder = new LatLngBounds.Builder();
					int i = 0;
					for (Location rec : locations) {
						builder.include(new LatLng(rec.latitude, rec.longitude));
						i++;
					}
					// LatLngBounds.Builder.build throws when no point was included, so an empty
					// list moves no camera.
					if (i > 0) {
						LatLngBounds bounds = builder.build();

						// removeGlobalOnLayoutListener is the name before API 16; removing the
						// listener keeps later layouts from moving the camera again.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							mMapFragment.getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
						} else {
							mMapFragment.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}

						// Fits every point with 50 pixels of padding on each side.
						mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
					}
				}
			});
		}
	}

	private void updateMapCameraBoundsToLocation(final android.location.Location location) {
		if (mMapFragment != null && mMapFragment.getView() != null && //
				mMapFragment.getView().getViewTreeObserver() != null && //
				mMapFragment.getView().getViewTreeObserver().isAlive() && location != null && mMap != null) {
			// *** prepare map camera
			mMapFragment.getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation")
				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						mMapFragment.getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						mMapFragment.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}

					// Animates to the user's position at zoom level 8, after the listener has
					// removed itself.
					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 8f));
				}
			});
		}
	}

	// Clears the map first, so each call replaces the markers instead of adding to them; each
	// snippet carries the store id for the info window click.
	final void addMarkersToMap(List<Location> locations) {
		if (locations != null && mMap != null) {
			mMap.clear();
			for (int i = 0; i < locations.size(); i++) {
				Location point = locations.get(i);
				mMap.addMarker(new MarkerOptions().position(new LatLng(point.latitude, point.longitude)).title(point.name)
						.snippet(Long.toString(point.id)));
			}
		}
	}

	final Club getClubIfMember(Club club) {
		if (club != null) {
			ArrayList<Club> clubs = ((App) parentActivity.getApplication()).getClubs();
			if (clubs != null) {
				for (Club item : clubs) {
					// The club id is cast to int before comparing, so ids are matched on their low
					// 32 bits.
					if ((int) item.id == club.id) {
						return item;
					}
				}
			}
		}
		return null;
	}

	// ***************************** MAP Support
	// **************************
	// ********************************************************************
	// ********************************************************************

	final class LoadMerchantsTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			showProgressDialog(getStringFromActivityContext(R.string.loading));
		}

		@Override
		protected String doInBackground(Void... arg0) {

			// Returns null on success or the API error message; the loaded lists are written to
			// the fragment's fields from the background thread and used in onPostExecute.
			String error = null;
			try {
				String accessToken = APIServicesHelper.getAccessToken(parentActivity);
				allLocations = APIServicesHelper.getLocations(parentActivity, accessToken);
				filteredLocations = allLocations;
				clubs = APIServicesHelper.getClubs(parentActivity, accessToken);
			} catch (APIError e) {
				Logger.logException(e);
				error = e.getMessage();
			}
			return error;
		}

		@Override
		protected void onPostExecute(String error) {
			closeProgressDialog();
			if (error != null) {
				showToast(error);
			}

			// Runs even after an error, so the view is built from whatever was loaded, which may
			// be nothing.
			if (isMapMode) {
				setUpMap();
			} else {
				initLocationsList();
			}
		}
	}

	class JoinClubsTask extends AsyncTask<Void, Void, String> {

		private List<Location> clubsToJoin;

		JoinClubsTask(List<Location> clubsToJoin) {
			this.clubsToJoin = clubsToJoin;
		}

		@Override
		protected String doInBackground(Void... nothing) {
			String error = null;
			// Each ticked store is handled in turn with a fresh token; only a club with a positive
			// id is joined, after which the current user and the app's club list are refreshed. An
			// error is caught per store, so the loop goes on and the last message is returned.
			if (clubsToJoin != null && clubsToJoin.size() > 0) {
				for (Location club : clubsToJoin) {
					try {
						String accessToken = APIServicesHelper.getAccessToken(parentActivity);
						if (club.club != null && club.club.id > 0) {
							APIServicesHelper.addClubMember(parentActivity, club.club.id, accessToken);
							// *** After joining the club refresh the current user
							User currentUser = APIServicesHelper.getCurrentUser(parentActivity, accessToken);
							((App) parentActivity.getApplication()).setCurrentUser(currentUser);
						}
						((App) parentActivity.getApplication()).setClubs(APIServicesHelper.getClubs(parentActivity, accessToken));
					} catch (APIError e) {
						error = e.getMessage();
					}
				}
			}
			return error;
		}

		@Override
		protected void onPostExecute(String error) {
			if (error != null) {
				showToast(error);
			} else {
				// After a full success the session data is reloaded and the screen steps back; any
				// error leaves the user on this screen.
				parentActivity.getUserSession().loadData();
				showToast("Success");
				stepBackFragment();
			}
		}
	}

	public boolean isShowCheckBox() {
		return isShowCheckBox;
	}

	public void setShowCheckBox(boolean isShowCheckBox) {
		this.isShowCheckBox = isShowCheckBox;
	}

	// Callback for pick mode, given a Merchant holding only the store's id and name.
	public interface MerchantSelectedListener {
		void onMerchantSelected(Merchant merchant);
	}

}
