/*
 * Feeds a list of clubs to an Android list view; each row shows the club name and description, an
 * optional section bar and a join button. The constructor sorts the clubs by name and stores the
 * first club's id. search replaces the visible list with a filtered, sorted copy, and getView
 * binds rows from that visible list. The join button shows only when showJoinButton is on and the
 * club is absent from the App object's club list; tapping it starts a JoinClubTask2 for that row's
 * club.
 */
package com.pelvafen.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.ui.ClubScreen;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClubJoinAdapter extends BaseAdapter {

	ClubScreen clubScreen;
	private LayoutInflater inflater;
	private List<Club> allClubs;
	/**
	 * Starts as the same list object as allClubs, so sorting it in the constructor also reorders
	 * the caller's list; search later swaps in a new list.
	 */
	private List<Club> visibleClubs;
	private String searchText = "";
	private boolean showTopBar = true;
	private boolean showHeaders = true;
	private boolean showDivider = true;
	private boolean showJoinButton = false;

	private boolean expandFirst = true;
	/**
	 * Holds club ids as strings; expandFirst adds the first visible club's id, and turning
	 * expandFirst off empties the list.
	 */
	private List<String> joinedIds;

	private int headerPosition = 0;

	AdapterView.OnItemClickListener itemClickListener = null;

	public ClubJoinAdapter(ClubScreen clubScreen, List<Club> clubs) {
		this.clubScreen = clubScreen;
		this.allClubs = clubs;
		this.visibleClubs = allClubs;
		this.inflater = (LayoutInflater) clubScreen
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		joinedIds = new ArrayList<String>();
		// expandFirst is still true here from its initializer, so the branch below always runs
		// after sorting and picks the alphabetically first club.
		sortClubs();
		if (expandFirst) {
			if (visibleClubs != null && visibleClubs.size() > 0)
				joinedIds.add("" + visibleClubs.get(0).id);
		} else {
			joinedIds.clear();
		}
	}

	@Override
	public int getCount() {
		return visibleClubs != null ? visibleClubs.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return visibleClubs != null ? visibleClubs.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return visibleClubs != null ? visibleClubs.get(position).id : 0L;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.social_club_join_intem, null);
		}
		final Club club = (Club) visibleClubs.get(position);

		View topBar = view.findViewById(R.id.top_bar);
		TextView topBarTitle = (TextView) view
				.findViewById(R.id.top_bar_title);

		if (showTopBar && (position == 0 || position == headerPosition)) {
			 topBar.setVisibility(View.VISIBLE);
			 // The available_stores title needs a header row later than row 0; in every other case
			 // the bar reads coming_soon.
			 if (position == 0 && headerPosition > 0)
			 	topBarTitle.setText(clubScreen.getString(R.string.available_stores));
			 else
			 	topBarTitle.setText(clubScreen.getString(R.string.coming_soon));
		} else 
			 topBar.setVisibility(View.GONE);

		TextView barName = (TextView) view.findViewById(R.id.bar_name);
		TextView barStreet1 = (TextView) view.findViewById(R.id.bar_street);
		TextView barCity = (TextView) view.findViewById(R.id.bar_city);
		TextView barPhone = (TextView) view.findViewById(R.id.bar_phone);
		TextView hoursLabel = (TextView) view.findViewById(R.id.hours_label);
		// Recycled rows may carry an earlier row's state, so hours, status, city and phone are
		// hidden again on every bind.
		hoursLabel.setVisibility(View.GONE);
		TextView hours = (TextView) view.findViewById(R.id.hours);
		hours.setVisibility(View.GONE);
		Button joinClubBtn = (Button) view.findViewById(R.id.join_store_club_btn);
		
		// A new listener is set on each bind, so a recycled button starts the join task for this
		// row's club and not for the club it showed before.
		joinClubBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new JoinClubTask2(ClubJoinAdapter.this, club).execute();
			}
		});
		
		// Needs a positive id, showJoinButton on and no App club with the same id; for example, id
		// 12 with showJoinButton false keeps the button hidden.
		if (club.id > 0 && showJoinButton && !isJoined((int)club.id)) {
			joinClubBtn.setVisibility(View.VISIBLE);
		} else {
			joinClubBtn.setVisibility(View.GONE);
		}

		TextView statusView = (TextView) view.findViewById(R.id.open_status);
		statusView.setVisibility(View.GONE);

		barName.setText(club.name);
		// the description may hold the literal text "null"
		if (club.description != null && !club.description.equals("null")) {
			barStreet1.setText(club.description);
		} else {
			barStreet1.setText("");
		}

		barCity.setVisibility(View.GONE);
		barPhone.setVisibility(View.GONE);

		if (itemClickListener != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The parent argument is passed as null, so listeners must rely on the view,
					// position and club id.
					itemClickListener.onItemClick(null, v, position, club.id);
				}
			});
		}

		return view;
	}

	/**
	 * Scans the App's joined clubs and compares ids after narrowing both to int; a null club list
	 * counts as not joined.
	 */
	private boolean isJoined(int id) {
		ArrayList<Club> clubs = ((App) clubScreen.getApplication()).getClubs();
		if (clubs != null) {
			for (Club club : clubs) {
				if ((int)club.id == id)
					return true;
			}
		}
		return false;
	}

	/**
	 * Rebuilds the visible list from clubs matching the stored searchText as a state, then keeps
	 * those whose name, city or street starts with the criteria case-insensitively. With an empty
	 * searchText all clubs are used.
	 */
	public List<Club> search(String criteria) {
		// A fresh list is built here, so after the first search the visible list no longer shares
		// its object with allClubs.
		visibleClubs = new ArrayList<Club>();
		List<Club> finds = new ArrayList<Club>();
		
		// by state first
		filterByState(searchText);
		// searchText keeps its initial empty value in this class, so filterByState adds nothing
		// and every club is copied here before the criteria test.
		if ((searchText == null || searchText.trim().length() == 0) && allClubs != null)
			visibleClubs.addAll(allClubs);
		
		// A null or blank criteria keeps every club; otherwise "ma" keeps, for example, a club
		// whose name, city or first street line starts with "Ma" in any case.
		if (criteria != null && criteria.trim().length() > 0) {
			for (Club club : visibleClubs) {
				if ((club.name != null && club.name.toLowerCase().startsWith(criteria.toLowerCase()))
						|| (club.name != null && club.name.toLowerCase()
								.startsWith(criteria.toLowerCase()))
						|| (club.city != null && club.city.toLowerCase()
								.startsWith(criteria.toLowerCase()))
						|| (club.street1 != null && club.street1.toLowerCase()
								.startsWith(criteria.toLowerCase()))) {
					finds.add(club);
				}
			}
		} else {
			for (Club club : visibleClubs)
				finds.add(club);
		}
		visibleClubs = finds;

		sortClubs();

		return visibleClubs;
	}

	/**
	 * Appends the clubs in allClubs whose state equals the given one, ignoring case; it adds to
	 * visibleClubs rather than replacing it, so callers must reset that list first.
	 */
	private void filterByState(String state) {
		// A club with a null state never matches.
		if (allClubs != null && state != null && state.trim().length() > 0)
			for (Club club : allClubs)
				if (state.equalsIgnoreCase(club.state)) {
					visibleClubs.add(club);
				}
		sortClubs();
	}

	/**
	 * Sorts the visible list in place by case-insensitive name and notifies observers even when
	 * the list is null.
	 */
	private void sortClubs() {
		if (visibleClubs != null)
			Collections.sort(visibleClubs, new ClubNameComparator(this));
		notifyDataSetChanged();
	}

	public void setShowTopBar(boolean show) {
		showTopBar = show;
		notifyDataSetChanged();
	}

	public void setShowHeaders(boolean show) {
		showHeaders = show;
	}

	public void setShowDivider(boolean show) {
		showDivider = show;
	}

	/**
	 * Turning it on adds the first visible club's id on each call; turning it off clears every
	 * stored id.
	 */
	public void setExpandFirst(boolean expand) {
		expandFirst = expand;
		if (expandFirst) {
			if (visibleClubs != null && visibleClubs.size() > 0)
				joinedIds.add("" + visibleClubs.get(0).id);
		} else {
			joinedIds.clear();
		}
	}

	public void setShowJoinButton(boolean show) {
		showJoinButton = show;
	}
}
