/*
 * Shows a filterable, sortable list of locations with an optional checkbox per row for picking
 * locations tied to a club. The full list passed in is kept in allLocations, and every search or
 * state filter rebuilds the visible list from it, re-sorts it by distance or by name, and
 * refreshes the view. Selections live in selectedIds as decimal id strings, so they survive
 * filtering and view recycling. The row checkbox listeners write to that list, and
 * getSelectedLocations reads it back for the visible rows. The constructor selects the first
 * sorted location, because autoSelectFirst starts true.
 */
package com.pelvafen.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvafen.app.model.Location;
import com.pelvafen.app.model.LocationGoogleAPI;
import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.ui.ClubScreen;
import com.pelvafen.app.utils.LocationUtils;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocationAdapter extends BaseAdapter {
	/**
	 * Visible rows after state, open-only and keyword filtering; search and setFilter replace this
	 * list rather than editing it.
	 */
	private List<Location> locations;
	/**
	 * Source list from the constructor; filtering never adds or removes its entries, though
	 * sorting writes a distance into each shared Location.
	 */
	private List<Location> allLocations;
	private LayoutInflater inflater;
	/**
	 * Remembered state filter that every later search applies; empty or blank means all states.
	 */
	private String stateFilter = "";
	private boolean showHeaders = true;
	private boolean sortByDistance = true;
	private boolean showCheckPanel = true;
	private boolean autoSelectFirst = true;
	AdapterView.OnItemClickListener itemClickListener = null;
	private ClubScreen activity;

	public LocationAdapter(ClubScreen activity, List<Location> locations) {
		this.activity = activity;
		this.allLocations = locations;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		selectedIds = new ArrayList<String>();
		// Builds the initial visible list: an empty keyword, onlyOpen false and the empty state
		// filter together keep every location.
		search("", false);
		sortLocations();

		// autoSelectFirst still holds its initial true here, so the first location after sorting
		// starts selected; setAutoSelectFirst can change that afterwards.
		if (autoSelectFirst) {
			if (this.locations != null && this.locations.size() > 0) {
				selectedIds.add("" + this.locations.get(0).id);
			}
		} else {
			selectedIds.clear();
		}

	}

	@Override
	public int getCount() {
		return locations != null ? locations.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return locations != null ? locations.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return locations != null ? locations.get(position).id : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null)
			vi = inflater.inflate(R.layout.near_location_item, null);

		final Location location = locations.get(position);

		View topBar = vi.findViewById(R.id.top_bar);
		View alreadyMember = vi.findViewById(R.id.already_member);
		TextView topBarTitle = (TextView) vi.findViewById(R.id.top_bar_title);
		// Rows 0 and 1 carry section headers: the first row sits under the near-me title and the
		// second starts the additional-locations section. A view recycled to any other row must
		// hide the bar again.
		if (showHeaders && (position == 0 || position == 1)) {
			topBar.setVisibility(View.VISIBLE);
			if (position == 0) {
				topBarTitle.setText(activity.getText(R.string.near_me));
			} else {
				topBarTitle.setText(activity
						.getText(R.string.all_additional_locations));
			}
		} else {
			topBar.setVisibility(View.GONE);
		}

		final CheckBox checked = (CheckBox) vi.findViewById(R.id.checked);
		LinearLayout checkPanel = (LinearLayout) vi
				.findViewById(R.id.check_panel);
		View grayArrow = vi.findViewById(R.id.gray_arrow);

		if (showCheckPanel) {
			checkPanel.setVisibility(View.VISIBLE);
			long club_id = location.club != null ? location.club.id : -1;
			// A location without a club cannot be selected; the listener is detached first so one
			// left by a recycled row cannot fire for this location.
			if (club_id == -1) {
				checked.setOnCheckedChangeListener(null);
				checked.setVisibility(View.INVISIBLE);
				alreadyMember.setVisibility(View.GONE);
			} else {
				checked.setVisibility(View.VISIBLE);
				checked.setVisibility(View.VISIBLE);

				// check if selected
				suppressListener = true;
				// suppressListener is raised around this call because the recycled checkbox may
				// still hold the previous row's listener, which would otherwise add or remove that
				// row's id. A row counts as checked when its id is selected or the user already
				// belongs to its club.
				checked.setChecked(selectedIds.contains("" + location.id)
						|| isClubMember((int) club_id));
				suppressListener = false;

				// Clubs the user already belongs to show checked and locked, yet their ids are not
				// added to selectedIds, so getSelectedLocations returns them only if they were
				// selected separately.
				if (isClubMember((int) club_id)) {
					alreadyMember.setVisibility(View.VISIBLE);
					checked.setButtonDrawable(R.drawable.check_box_disabled);
					checked.setEnabled(false);
				} else {
					alreadyMember.setVisibility(View.GONE);
					checked.setButtonDrawable(R.drawable.check_box_bg);
					checked.setEnabled(true);
				}

				// A fresh listener on each bind captures this row's location; checking adds the id
				// once and unchecking removes it.
				checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (!suppressListener) {
							if (isChecked) {
								if (!selectedIds.contains("" + location.id)) {
									selectedIds.add("" + location.id);
								}
							} else {
								selectedIds.remove("" + location.id);
							}
						}
					}
				});
			}

			grayArrow.setVisibility(View.GONE);
		} else {
			checkPanel.setVisibility(View.GONE);
			grayArrow.setVisibility(View.VISIBLE);
		}

		TextView barName = (TextView) vi.findViewById(R.id.bar_name);
		TextView barStreet = (TextView) vi.findViewById(R.id.bar_street);
		TextView barCity = (TextView) vi.findViewById(R.id.bar_city);
		TextView barPhone = (TextView) vi.findViewById(R.id.bar_phone);

		TextView hoursLabel = (TextView) vi.findViewById(R.id.hours_label);
		TextView hours = (TextView) vi.findViewById(R.id.hours);
		if (location.hours != null && location.hours.length() > 0) {
			hours.setText(location.hours);
			hours.setVisibility(View.VISIBLE);
			hoursLabel.setVisibility(View.VISIBLE);
		} else {
			hours.setVisibility(View.GONE);
			hoursLabel.setVisibility(View.GONE);
		}

		TextView openStatus = (TextView) vi.findViewById(R.id.open_status);
		openStatus.setText(location.isOpened ? "OPEN" : "CLOSED");
		if (location.isOpened)
			openStatus.setTextColor(Color.GREEN);
		else
			openStatus.setTextColor(Color.BLACK);

		String dist = "";
		// The distance suffix appears only in distance mode and only for positive distances, so a
		// distance of 0 shows the bare name.
		if (sortByDistance && location.distance > 0)
			dist = " (" + LocationUtils.formatDistance(location.distance) + ")";
		barName.setText(location.name + dist);

		// The literal text "null" is treated like a missing street and shown blank.
		if (location.street1 != null && !location.street1.equals("null"))
			barStreet.setText(location.street1);
		else
			barStreet.setText("");

		String address = location.state + " " + location.zip;
		if (location.state != null && location.zip != null)
			address = location.state + " " + location.zip;

		// A missing city leaves the line starting with ", " before state and zip.
		if (location.city != null && !location.city.equals("null"))
			barCity.setText(location.city + ", " + address);
		else
			barCity.setText(", " + address);

		if (location.phone != null && location.phone.trim().length() > 0) {
			barPhone.setVisibility(View.VISIBLE);
			barPhone.setText(location.phone);
		} else {
			barPhone.setVisibility(View.GONE);
		}

		// With an outside listener, a row tap reports a null parent view, this row's position and
		// the location id. Without one, a tap toggles the checkbox, which changes the selection
		// only when a checkbox listener was attached above.
		if (itemClickListener != null) {
			vi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemClickListener.onItemClick(null, v, position,
							location.id);
				}
			});
		} else {
			vi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checked.toggle();
				}
			});
		}

		return vi;
	}

	/**
	 * Looks up membership in the club list held by the App application object. Ids are compared
	 * after narrowing to int, and a null club list means not a member.
	 */
	private boolean isClubMember(int clubId) {
		ArrayList<Club> clubs = ((App) activity.getApplication()).getClubs();
		if (clubs != null) {
			for (Club club : clubs) {
				if ((int) club.id == clubId)
					return true;
			}
		}

		return false;
	}

	/**
	 * Rebuilds the visible list: loadByState first refills it from allLocations using the stored
	 * state filter, then rows are kept whose name, city or street starts with the keyword,
	 * ignoring case. For keyword "sp", a location named "Spring Hill" or one in the city "Sparks"
	 * matches, while "Aspen" does not. A null or blank keyword keeps every row. The returned list
	 * is the same object the adapter now displays.
	 */
	public List<Location> search(String keyword, boolean onlyOpen) {
		locations = new ArrayList<Location>();
		List<Location> result = new ArrayList<Location>();

		loadByState(stateFilter, onlyOpen);

		if (keyword != null && keyword.trim().length() > 0) {
			for (Location location : locations) {
				// Locations with a null name can still match on city or street.
				if ((location.name != null && location.name.toLowerCase().startsWith(
						keyword.toLowerCase()))
						|| (location.name != null && location.name
								.toLowerCase().startsWith(keyword.toLowerCase()))
						|| (location.city != null && location.city
								.toLowerCase().startsWith(keyword.toLowerCase()))
						|| (location.street1 != null && location.street1
								.toLowerCase().startsWith(keyword.toLowerCase()))) {
					if (onlyOpen && location.isOpened || !onlyOpen)
						result.add(location);
				}
			}
		} else {
			for (Location location : locations) {
				if (onlyOpen && location.isOpened || !onlyOpen)
					result.add(location);
			}
		}

		// Sorting the kept rows recomputes their distances and notifies the view again.
		locations = result;
		sortLocations();
		return locations;
	}

	public List<Location> getLocations() {
		return locations;
	}

	/**
	 * Stores the state filter for later searches and rebuilds the visible list from allLocations
	 * with no keyword; loadByState sorts and notifies the view.
	 */
	public void setFilter(String stateFilter, boolean onlyOpen) {
		this.stateFilter = stateFilter;
		locations = new ArrayList<Location>();
		loadByState(stateFilter, onlyOpen);
	}

	/**
	 * Appends matches to locations rather than replacing it, so each caller first sets locations
	 * to a new empty list; without that, rows would repeat. A null or blank state filter skips the
	 * state test, and a null allLocations leaves the list empty.
	 */
	private void loadByState(String stateFilter, boolean onlyOpen) {
		if (allLocations != null) {
			if (stateFilter != null && stateFilter.trim().length() > 0) {
				for (Location location : allLocations) {
					// A location with a null state never matches a set state filter.
					if (stateFilter.equalsIgnoreCase(location.state)
							&& (onlyOpen && location.isOpened || !onlyOpen))
						locations.add(location);
				}
			} else {
				for (Location location : allLocations) {
					if (onlyOpen && location.isOpened || !onlyOpen)
						locations.add(location);
				}
			}

		}
		
		sortLocations();
	}

	/**
	 * In distance mode, each visible Location gets its distance recomputed from its latitude and
	 * longitude, using one reused LocationGoogleAPI object as the query point. The list is then
	 * sorted by Location's natural ordering; otherwise it is sorted by name, ignoring case. The
	 * view is notified even when the list is null.
	 */
	private void sortLocations() {
		if (locations != null) {
			if (sortByDistance) {
				LocationUtils.getBestLastKnownLocation(activity);
				LocationGoogleAPI googleLocation = new LocationGoogleAPI();
				for (Location location : locations) {
					googleLocation.latitude = location.latitude;
					googleLocation.longitude = location.longitude;
					location.distance = LocationUtils.distanceTo(googleLocation);
				}

				Collections.sort(locations);
			} else {
				Collections.sort(locations, new LocationNameComparator(this));
			}
		}

		notifyDataSetChanged();
	}

	private boolean multiSelect;
	/**
	 * Selected location ids as decimal strings, e.g. "42" for id 42; the list also holds ids of
	 * rows that filters currently hide.
	 */
	List<String> selectedIds;
	/**
	 * True while getView sets a checkbox state from code, so the checkbox listeners ignore that
	 * change.
	 */
	boolean suppressListener;

	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	/**
	 * Returns selected locations in display order, and only those currently visible. Selected ids
	 * filtered out by a search stay in selectedIds but are not returned.
	 */
	public List<Location> getSelectedLocations() {
		List<Location> result = new ArrayList<Location>();
		for (Location location : locations) {
			if (selectedIds.contains("" + location.id)) {
				result.add(location);
			}
		}

		return result;
	}

	/**
	 * Redraws at once, unlike the sort and check-panel setters, whose values apply at the next
	 * sort or row bind.
	 */
	public void setShowHeaders(boolean showHeaders) {
		this.showHeaders = showHeaders;
		notifyDataSetChanged();
	}

	public void setSortByDistance(boolean sortByDistance) {
		this.sortByDistance = sortByDistance;
	}

	public void setShowCheckPanel(boolean showCheckPanel) {
		this.showCheckPanel = showCheckPanel;
	}

	public void setOnItemClickListener(
			AdapterView.OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * Turning it on adds the first visible location's id; turning it off clears every selection,
	 * not just the first.
	 */
	public void setAutoSelectFirst(boolean autoSelectFirst) {
		this.autoSelectFirst = autoSelectFirst;
		if (autoSelectFirst) {
			if (this.locations != null && this.locations.size() > 0) {
				selectedIds.add("" + this.locations.get(0).id);
			}
		} else {
			selectedIds.clear();
		}
	}
}
