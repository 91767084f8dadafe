/*
 * Shows store locations either as a list or as markers on a map, and either reports one chosen
 * location to a caller-supplied listener or lets the user join the clubs of selected stores. The
 * arguments set the mode and a state filter, and saved state restores the loaded locations, the
 * search text, the mode and the state filter. onResume starts LoadMerchantsTask when no locations
 * are held; otherwise it, like that task on completion, builds the list or the map. Both paths go
 * through initLocationAdapter, so they share filteredLocations. The map child fragment is attached
 * in onActivityCreated, and its view must exist by the time onResume toggles it.
 */
package com.pelvafen.app.ui.fragments;

import android.annotation.SuppressLint;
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
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelvafen.app.adapters.LocationAdapter2;
import com.pelvafen.app.adapters.MapInfoWindowAdapter;
import com.pelvafen.app.model.Location;
import com.pelvafen.app.model.LocationGoogleAPI;
import com.pelvafen.app.model.member.Club;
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

public class ChooseOrderLocation  extends BaseFragment {

    /**
     * Bundle keys. IS_MAP_MODE_KEY and STATE_FILTER_KEY are used both in the arguments and in the
     * saved state, so the restored values overwrite the argument values in onCreateView.
     */
    private static final String LOCATIONS_LIST_KEY = "LOCATIONS_LIST_KEY";
    private static final String SEARCH_FILTER_KEY = "SEARCH_FILTER_KEY";
    private static final String IS_MAP_MODE_KEY = "IS_MAP_MODE_KEY";
    private static final String STATE_FILTER_KEY = "STATE_FILTER_KEY";

    private static final String IS_SEEARCH_MODE_KEY = "IS_SEEARCH_MODE_KEY";

	private View view;
    private ListView list;
	LocationAdapter2 locationAdapter;
	/**
	 * Search text from the edit dialog; null means no text filter is applied in
	 * initLocationAdapter.
	 */
	String filter = null;
	GoogleMap mMap;
	SupportMapFragment mMapFragment;
    private MapInfoWindowAdapter InfoWindowAdapter;

	private FrameLayout map_panel_container;
	/**
	 * Full list from the server. It is null until loaded or restored, and onResume treats null as
	 * the signal to start LoadMerchantsTask.
	 */
	ArrayList<Location> allLocations;
	/**
	 * The subset drawn on the map and used for the camera bounds. It is set by LoadMerchantsTask
	 * to the menu-available locations, then replaced by the state or text filter results when
	 * those filters are set.
	 */
	List<Location> filteredLocations;
	
	/**
	 * When non-null, the fragment works in selection mode: the join panel is hidden and list taps
	 * or info-window clicks are passed here instead of opening other screens. It must be set
	 * before onCreateView for the panel visibility there to match.
	 */
	LocationSelectedListener locationSelectedListener = null;
	boolean isMapMode = false;
    private boolean isShowCheckBox = true;

    /**
     * Passed along to every adapter filter call made here.
     */
    boolean isShowOpenedLocationsOnly = false;
    private View warning_panel;

    /**
     * The warning panel is made visible only in list mode and only while this is true.
     */
    private boolean isShowWarning = false;

    private Button join_btn;
    private FrameLayout join_panel;
    private String statesFilter = null;

    /**
     * Packs the mode and state into the fragment arguments so they survive recreation; a null
     * state leaves the state filter off.
     */
    public static ChooseOrderLocation getInstance(boolean isMapMode, String state) {

        ChooseOrderLocation instance = new ChooseOrderLocation();

        Bundle args = new Bundle();
        args.putBoolean(IS_MAP_MODE_KEY, isMapMode);
        args.putString(STATE_FILTER_KEY, state);

        instance.setArguments(args);
        return instance;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            isMapMode = args.getBoolean(IS_MAP_MODE_KEY);
            statesFilter = args.getString(STATE_FILTER_KEY);
        }

		if (savedInstanceState != null) {
            // Unchecked cast of the saved list; if nothing was saved under the key this is null,
            // and onResume then reloads from the server.
            allLocations = (ArrayList<Location>) savedInstanceState.getSerializable(LOCATIONS_LIST_KEY);
			filter = savedInstanceState.getString(SEARCH_FILTER_KEY);
			isMapMode = savedInstanceState.getBoolean(IS_MAP_MODE_KEY);
            statesFilter = savedInstanceState.getString(STATE_FILTER_KEY);
		}

		parentActivity.resetHeaderButtons();
        parentActivity.getHeaderPanel().setVisibility(View.VISIBLE);

		view = inflater.inflate(R.layout.order_locations, container, false);

        initTitlePanel(view, "Wahoo's Locations");

        join_panel = (FrameLayout) findById(view, R.id.black_panel);
        // The panel is only for browse mode, where the user can join the clubs of the selected
        // stores.
        if (locationSelectedListener != null) {
            join_panel.setVisibility(View.GONE);
        } else {
            join_panel.setVisibility(View.VISIBLE);
        }

        join_btn  = (Button) findById(view, R.id.join_btn);
        join_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // locationAdapter exists only after initLocationAdapter has run. A null or empty
                // selection shows a prompt and sends no request.
                List<Location> clubsToJoin = locationAdapter.getSelectedLocations();
                if (clubsToJoin!=null && clubsToJoin.size()>0) {
                    new JoinClubsTask(clubsToJoin).execute();
                } else {
                    showToast("Please select at least one store to join.");
                }
            }
        });

		list = (ListView)findById(view, R.id.main_panel_list);
        list.setDivider(new ColorDrawable(Color.GRAY));
        list.setDividerHeight(1);
        list.setBackgroundResource(R.drawable.white);
		map_panel_container = (FrameLayout)findById(view, R.id.map_panel_container);
        warning_panel = (View)findById(view, R.id.warning_panel);
		return view;
	}

    /**
     * Looks for an existing child map fragment first, so a recreated fragment reuses the one the
     * child manager restored instead of adding a second map.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentManager fm = getChildFragmentManager();
        mMapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map_panel_container);

        if (mMapFragment == null) {
            mMapFragment = SupportMapFragment.newInstance();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.map_panel_container, mMapFragment).commit();
        }
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        // The loaded list is saved so that recreation skips the network load in onResume.
        outState.putSerializable(LOCATIONS_LIST_KEY, allLocations);
		outState.putString(SEARCH_FILTER_KEY, filter);
		outState.putBoolean(IS_MAP_MODE_KEY, isMapMode);
        outState.putString(STATE_FILTER_KEY, statesFilter);

	}

    /**
     * Toggles list, map, join and warning panels for the current mode. mMapFragment.getView() must
     * already be non-null, which relies on the child transaction from onActivityCreated having
     * produced the map view.
     */
    private void refreshMapOrListUIMode() {
	    if (isMapMode) {
          list.setVisibility(View.GONE);
          join_panel.setVisibility(View.GONE);
          map_panel_container.setVisibility(View.VISIBLE);
	      warning_panel.setVisibility(View.GONE);
          mMapFragment.getView().setVisibility(View.VISIBLE);
        } else {
          list.setVisibility(View.VISIBLE);
            // The warning panel is only ever made visible here; it is not hidden in list mode when
            // isShowWarning is false.
            if (isShowWarning) {
                warning_panel.setVisibility(View.VISIBLE);
            }
          map_panel_container.setVisibility(View.GONE);
            if (locationSelectedListener != null) {
                join_panel.setVisibility(View.GONE);
            } else {
                join_panel.setVisibility(View.VISIBLE);
            }
          mMapFragment.getView().setVisibility(View.GONE);
        }
    }

	/**
	 * Opens the search dialog; on finish it stores the text and refilters the adapter. If the
	 * adapter is not built yet, the text is not stored at all.
	 */
	private void showEditFieldDialog() {
		FragmentManager fm = parentActivity.getSupportFragmentManager();
        EditFieldDialog editFieldDialog = new EditFieldDialog();
		editFieldDialog.setOnFinishListener(new EditDialogListener() {

			@Override
			public void onFinishEditDialog(String inputText) {
	            if (locationAdapter != null) {
	                filter = inputText;
	                filteredLocations = locationAdapter.filterLocations(inputText, isShowOpenedLocationsOnly);
	            }
			}
		});
		editFieldDialog.show(fm, "fragment_edit_name");
	}

	/**
	 * Switches the window to resize mode for the visible screen; onPause switches back to pan
	 * mode.
	 */
	@Override
	public void onResume() {
		super.onResume();
		AppUtils.setAdjustResize(parentActivity);
        refreshMapOrListUIMode();
		// With nothing loaded, the task's onPostExecute builds the list or map instead, so this
		// method returns without building anything itself.
		if (allLocations == null) {
            new LoadMerchantsTask().execute();
            return;
        }
		if (isMapMode) {
            setUpMap();
		}
		else initLocationsList();
	}

	
	/**
	 * First visible row, saved on pause and reapplied in initLocationsList so returning to the
	 * screen keeps the scroll position. It is not saved in the Bundle, so it starts at 0 after
	 * recreation.
	 */
	private int listPos = 0;
	@Override
	public void onPause() {
		super.onPause();
		AppUtils.setAdjustPan((Activity) parentActivity);
		if (list!=null) {
		    listPos = list.getFirstVisiblePosition();
        }
	}

  /**
   * Copies only the locations with isMenuAvailable set, keeping their order; a null input gives an
   * empty list. Example: [A menu, B no menu, C menu] gives [A, C].
   */
  final ArrayList<Location> getLocationsWithMenu(ArrayList<Location> locations) {
      ArrayList<Location> filtered = new ArrayList<Location>();
      if (locations!=null) {
        for (Location l : locations) {
            if (l.isMenuAvailable) {
                filtered.add(l);
            }
        }
      }
      return filtered;
  }

    private void initLocationAdapter() {
        // The adapter is built over allLocations once per load; later calls only reapply the state
        // and text filters.
        if (locationAdapter == null) {
                locationAdapter = new LocationAdapter2(parentActivity, allLocations);
                locationAdapter.setAutoSelectFirst(false);
                locationAdapter.setShowHeaders(true);
                locationAdapter.setShowCheckboxes(false);
                locationAdapter.setShowDistance(false);
                locationAdapter.setShowJoinButton(true);
            }
        // The state filter is applied inside the adapter, and filteredLocations then takes
        // whatever list the adapter currently holds.
        if (statesFilter!=null) {
            locationAdapter.setFilter(statesFilter, isShowOpenedLocationsOnly);
            filteredLocations = locationAdapter.getLocations();
        }
        // Applied after the state filter; when set, its result replaces filteredLocations. With
        // neither filter set, filteredLocations keeps the menu-only list from the load task.
        if (filter != null) {
                filteredLocations = locationAdapter.filterLocations(filter, isShowOpenedLocationsOnly);
        }
    }

	/**
	 * Builds the list from the shared adapter. Row taps are wired one of two ways, depending on
	 * whether a selection listener was supplied.
	 */
	final void initLocationsList() {
        initLocationAdapter();

            if (locationSelectedListener != null) {
              locationAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Location l = (Location) locationAdapter.getItem(position);
                    locationSelectedListener.onLocationSelected(l);
                }
              });
          } else {
              locationAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Location l = (Location) locationAdapter.getItem(position);
                    // Browse mode: a location with a club opens the club screen, offering the join
                    // button only when the user is not already a member. A location without a club
                    // opens its details.
                    Club club = l.club;
                    if (club != null) {
                        ScreenNavigator.showClubWithJoinButton(parentActivity, (int) club.id, !club.isMember);
                    } else {
                        ScreenNavigator.showLocationDetails(parentActivity, l);
                    }
                  }
              });
          }
        // setSelection must follow setAdapter; restoring the position before rows exist would have
        // no effect.
        list.setAdapter(locationAdapter);
        list.setSelection(listPos);
	}

    public LocationSelectedListener getLocationSelectedListener() {
		return locationSelectedListener;
	}

	public void setLocationSelectedListener(LocationSelectedListener locationSelectedListener) {
		this.locationSelectedListener = locationSelectedListener;
	}

	/**
	 * Callback receiving the location the user picked in selection mode.
	 */
	public static interface LocationSelectedListener {
		public void onLocationSelected(Location location);
	}
	
	/**
	 * Builds a geo: URI with the coordinates and title, then targets the Maps app activity by
	 * class name. For lat 33.1, lng -117.2 and title Store, the URI begins
	 * "geo:33.1,-117.2(Store)". If that app is missing, the error is logged and a toast shown; a
	 * null location does nothing.
	 */
	private void showGoogleMapsPoint(LocationGoogleAPI location, String markerTitle) {
		if (location!=null) {
			Intent intent;
            try {
                intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("geo:" + location.latitude + "," + location.longitude + "(" + markerTitle + ")?q=" + location.latitude + "," + location.longitude + "(Bar)"));
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                showToast("Google Maps Application not found");
            }
		}
	}

	
	/**
	 * Obtains the map once and caches it in mMap. getMap can return null before the map is ready;
	 * then listeners and markers are skipped, but the adapter is still refreshed.
	 */
	final void setUpMap() {
        initLocationAdapter();

	     if (isMapMode) {
            if (mMap == null) {
                mMap = mMapFragment.getMap();
                if (mMap != null) {
                        mMap.getUiSettings().setZoomControlsEnabled(true);
                        mMap.getUiSettings().setCompassEnabled(true);

                        // The my-location layer is turned on only when the stored GPS preference
                        // equals 1.
                        mMap.setMyLocationEnabled(AppPrefs.getAllowUseGpsPos(parentActivity)==1);
                }
            }
            if (filteredLocations!=null) {
                // The info window adapter is rebuilt on every call so it reads the current
                // filteredLocations.
                InfoWindowAdapter = new MapInfoWindowAdapter(parentActivity, filteredLocations);
                InfoWindowAdapter.setShowJoinButton(false);
                if (mMap != null) {
                        mMap.setInfoWindowAdapter(InfoWindowAdapter);
                        // Returning false keeps the map's default marker behaviour of centring on
                        // the marker and opening its info window.
                        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                            @Override
                            public boolean onMarkerClick(Marker marker) {
                                return false;
                            }
                        });

                        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                            @Override
                            public void onInfoWindowClick(Marker marker) {
                                // the marker snippet holds the location id
                                long id = -1;
                                if(null != marker.getSnippet()){
                                    // addMarkersToMap stores Long.toString(l.id) in the snippet,
                                    // so parsing it recovers the id; a missing snippet leaves -1
                                    // for the lookup.
                                    id = Integer.parseInt(marker.getSnippet());
                                }
                                Location selectedLocation = findLocationById(id);

                                if(null != selectedLocation){
                                    if(locationSelectedListener != null){
                                        // The info window is closed before the selection is handed
                                        // to the listener.
                                        if(marker.isInfoWindowShown()){
                                            marker.hideInfoWindow();
                                        }
                                        locationSelectedListener.onLocationSelected(selectedLocation);
                                    } else {
                                        Club club = selectedLocation.club;
                                        // When the user belongs to the club, the location's club
                                        // is swapped for the user's own copy before the club
                                        // screen opens; this changes the shared Location object in
                                        // allLocations.
                                        Club locationClub = getClubIfMember(club);
                                        if (locationClub != null) {
                                            selectedLocation.club = locationClub;
                                            ScreenNavigator.showClubById((FragmentActivity)parentActivity, (int) selectedLocation.club.id);
                                        } else {
                                            ScreenNavigator.showLocationDetails(parentActivity, selectedLocation);
                                        }
                                    }
                                }
                            }
                        });
                    }
                if (filteredLocations!=null) {
                        // Markers are cleared and re-added on each call, so repeated setUpMap
                        // calls do not stack duplicates.
                        addMarkersToMap(filteredLocations);
                }
                updateCameraBounds();
            }
	     }
	}

  /**
   * Example: with the GPS preference at 1 and a last known fix, the camera zooms to level 8 on the
   * user. Otherwise it fits all of filteredLocations.
   */
  private void updateCameraBounds() {
      android.location.Location currentLocation = LocationUtils.getBestLastKnownLocation(parentActivity);
      if (AppPrefs.getAllowUseGpsPos(parentActivity)==1 && currentLocation!=null) {
          updateMapCameraBoundsToLocation(currentLocation);
      } else {
          updateMapCameraBoundsToLocations(filteredLocations);
      }
  }

  /**
   * Linear scan over the full list, not the filtered one; the first id match wins and no match
   * gives null.
   */
  final Location findLocationById(long locationId) {
	  for(Location l : allLocations){
		  if(l.id == locationId)
			  return l;
	  }
      return null;
  }

  /**
   * Defers the camera move to a global layout callback, because a bounds update needs the map view
   * to have a size; before layout the Maps library throws IllegalStateException, which is caught
   * and logged below.
   */
  @SuppressLint("NewApi")
  private void updateMapCameraBoundsToLocations(final List<Location> locations) {
	if (mMapFragment!=null && mMapFragment.getView()!=null && mMapFragment.getView().getViewTreeObserver()!=null) {
		if (mMapFragment.getView().getViewTreeObserver().isAlive() && locations !=null && mMap!=null) {
			mMapFragment.getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				// In this way I detect if the map has already been rendered.
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
                    try {
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        int points = 0;
                        for (Location l : locations) {

                            builder.include(new LatLng(l.latitude, l.longitude));

                            points++;
                        }

                        // LatLngBounds.Builder cannot build from zero points, so the listener is
                        // removed and the camera moved only when at least one location was
                        // included. The 50 is the padding in pixels around the bounds.
                        if (points > 0) {
                            LatLngBounds bounds = builder.build();
                            if (Build.VERSION.SDK_INT < 16) {
                                mMapFragment.getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                mMapFragment.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                        }
                    } catch (IllegalStateException e) {
                        Logger.logException(e);
                    }
				}
			});
		}
	}
  }

  @SuppressLint("NewApi")
  private void updateMapCameraBoundsToLocation(final android.location.Location currentLocation) {
  if (mMapFragment!=null && mMapFragment.getView()!=null && mMapFragment.getView().getViewTreeObserver()!=null) {
      if (mMapFragment.getView().getViewTreeObserver().isAlive() && currentLocation !=null && mMap!=null) {
          mMapFragment.getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

              // In this way I detect if the map has already been rendered.
              @SuppressWarnings("deprecation")
              @Override
              public void onGlobalLayout() {
                try {
                    if (Build.VERSION.SDK_INT < 16) {
                        mMapFragment.getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mMapFragment.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentLocation.getLatitude(),
                            currentLocation.getLongitude()), 8));
                } catch ( IllegalStateException e) {
                    Logger.logException(e);
                }
              }
          });
      }
  }
  }

  /**
   * Clears everything on the map, then adds one marker per location with its name as title and its
   * id as snippet; the info-window click handler reads that snippet back.
   */
  private void addMarkersToMap(List<Location> locations) {
	if (locations!=null && mMap!=null) {
    mMap.clear();
    for (int i=0; i < locations.size();i++) {
      Location l = locations.get(i);
      mMap.addMarker(new MarkerOptions().position(new LatLng(l.latitude, l.longitude))
        .title(l.name).snippet(Long.toString(l.id)));
    }
	}
  }


  // Returns the user's own club entry matching the given club, if the user is a member
  final Club getClubIfMember(Club clubLocation) {
    if (clubLocation !=null) {
        ArrayList<Club> clubs = ((App) parentActivity.getApplication()).getClubs();
        if (clubs!=null) {
            for (Club c : clubs) {
                // Compares the user's club id, cast to int, with the location club's id. It
                // returns the user's own Club instance, and null when there is no club, no club
                // list or no match.
                if ((int)c.id==clubLocation.id) {
                    return c;
                }
            }
        }
    }
    return null;
  }

    public boolean isShowCheckBox() {
        return isShowCheckBox;
    }

    public void setShowCheckBox(boolean isShowCheckBox) {
        this.isShowCheckBox = isShowCheckBox;
    }

    /**
     * Filled by LoadMerchantsTask from the server.
     */
    ArrayList<Club> clubs;

    public boolean isShowWarning() {
        return isShowWarning;
    }

    public void setShowWarning(boolean isShowWarning) {
        this.isShowWarning = isShowWarning;
    }

    /**
     * Joins the clubs of the selected locations off the main thread. Each location fetches a
     * token, joins its club only if the club id is positive, reloads the current user and then
     * reloads the club list into the App. A failure records its message and moves on to the next
     * location. The last failing message is returned, and a later success does not clear it.
     */
    class JoinClubsTask extends AsyncTask<Void, Void, String> {

      private List<Location> clubsToJoin;

      JoinClubsTask(List<Location> clubsToJoin) {
          this.clubsToJoin = clubsToJoin;
      }

      @Override
      protected String doInBackground(Void... params) {
        String errMsg = null;
        if (clubsToJoin!=null && clubsToJoin.size()>0) {
          for (Location l: clubsToJoin) {
              try {
                  String accessToken = APIServicesHelper.getAccessToken(parentActivity);
                  if (l.club!=null && l.club.id >0) {
                      APIServicesHelper.addClubMember(parentActivity, l.club.id, accessToken);
                      User currentUser = APIServicesHelper.getCurrentUser(parentActivity, accessToken);
                      ((App)parentActivity.getApplication()).setCurrentUser(currentUser);
                  }
                  ArrayList<Club> clubs = APIServicesHelper.getClubs(parentActivity, accessToken);
                  ((App)parentActivity.getApplication()).setClubs(clubs);
              } catch (APIError e) {
                  errMsg = e.getMessage();
              }
          }
        }
        return errMsg;
      }

        @Override
        protected void onPostExecute(String result) {
            // Any error shows the message and stays on this screen. Full success reloads the
            // session data, confirms, and steps back out of the fragment.
            if (result!=null) {
                showToast(result);
            } else {
                parentActivity.getUserSession().loadData();
                showToast("Success");
                stepBackFragment();
              }
        }
    }

    /**
     * Loads the locations, the menu-only subset and the clubs in the background behind a progress
     * dialog. The fields are written on the worker thread and read in onPostExecute on the main
     * thread.
     */
    final class LoadMerchantsTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected String doInBackground(Void... params) {
            String errMsg = null;
            try {
                String accessToken = APIServicesHelper.getAccessToken(parentActivity);
                allLocations = APIServicesHelper.getLocations(parentActivity, accessToken);
                filteredLocations = getLocationsWithMenu(allLocations);
                clubs = APIServicesHelper.getClubs(parentActivity, accessToken);
            } catch (APIError e) {
                Logger.logException(e);
                errMsg = e.getMessage();
            }
            return errMsg;
        }

        @Override
        protected void onPostExecute(String result) {
            closeProgressDialog();
            // Even after an error the list or map is built with whatever loaded, which may be
            // null. The adapter is rebuilt over the newly loaded list.
            locationAdapter = null;
            if (result!=null) {
                showToast(result);
            }
            // Builds the same view onResume would have built once data was present.
            if (isMapMode) {
                setUpMap();
            }
            else initLocationsList();
        }
    }
}
