/*
 * Shows a searchable list of Location rows, each with name, address, phone and optional distance,
 * and opens the related club when a row is tapped. The caller's list is kept by reference as the
 * source, while filter rebuilds a separate filtered list that every adapter method reads from.
 * After each filter the filtered list is sorted either by distance, recomputed from the device
 * location, or by name with the user's member clubs first through LocationComparator. The
 * constructor loads the clubs from the App and runs an empty filter, so the adapter is populated
 * from the start.
 */
package com.pelvafen.app.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvafen.app.model.Location;
import com.pelvafen.app.model.LocationGoogleAPI;
import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.LocationUtils;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocationListAdapter extends BaseAdapter {
    
    private LayoutInflater inflater;
    /**
     * Read at click time: true opens the club overlay, false opens the full club screen by id.
     */
    boolean selectMode;
    private List<Location> locations;
    private List<Location> filtered;
    private boolean clickable = true;
    private boolean sortByDistance = false;
    FragmentActivity activity;
    private List<Club> clubs;
    
	public LocationListAdapter(FragmentActivity act, List<Location> locations){
		this.activity = act;
		this.locations = locations;
		inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.clubs = ((App)act.getApplication()).getClubs();
		filter("");
	}

	@Override
	public int getCount() {
		return filtered != null ? filtered.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return filtered != null ? filtered.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return filtered != null ? filtered.get(position).id : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
        if (convertView == null) {
           view = inflater.inflate(R.layout.bar_item, null);
        }
        
        final Location location = filtered.get(position);

		LinearLayout descriptionRootView = (LinearLayout)view.findViewById(R.id.bar_description_panel);

		TextView name = (TextView)view.findViewById(R.id.bar_name);
		TextView street = (TextView)view.findViewById(R.id.bar_street);
		TextView city = (TextView)view.findViewById(R.id.bar_city);
		TextView phone = (TextView)view.findViewById(R.id.bar_phone);
	

		String distStrFmt = "";
		// The suffix appears only in distance mode and for a positive distance, giving the name
		// followed by the formatted distance in parentheses.
		if(location.distance > 0 && sortByDistance){
			String distanceStr = LocationUtils.formatDistance(location.distance);
			distStrFmt = " (" + distanceStr + ")";
		}
		name.setText(location.name + distStrFmt);

		// The literal text "null" is treated the same as a missing street.
		if((location.street1 != null)&& !location.street1.equals("null")){
			street.setText(location.street1);
		} else street.setText("");

		String stateZip = location.state +  " " + location.zip;;
		if((location.state != null)&& (location.zip != null)){
			stateZip = location.state +  " " + location.zip;
		}
		if((location.city != null)&& !location.city.equals("null")){
			city.setText(location.city + ", " + stateZip);
		}else {    	      
			city.setText(", " + stateZip);
		}
		
		if(location.phone != null && location.phone.length() > 0){
			phone.setVisibility(View.VISIBLE);
			phone.setText(location.phone);
		}else {
			phone.setVisibility(View.GONE);
		}
		
		if(clickable){
			view.setClickable(true);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Locations without a club ignore taps.
					if(location.club != null){
					    if(selectMode){
					        ScreenNavigator.showClubOverlay((FragmentActivity)activity, location.club);
					    }else {
					        ScreenNavigator.showClubById((FragmentActivity)activity, (int)location.club.id);
					    }
					}
				}
			});
		}
        
		return view;
	}
	
	public List<Location> filter(String key){
		filtered = new ArrayList<Location>();
		
		// A null or blank key keeps every location; otherwise a location matches when its name,
		// city or first street line starts with the key, ignoring case.
		if(key == null || key.trim().length() == 0){
			filtered.addAll(locations);
		}else {
			for(Location location : locations) {
				if(((location.name != null) && location.name.toLowerCase().startsWith(key.toLowerCase())) ||
						((location.name != null) && location.name.toLowerCase().startsWith(key.toLowerCase())) ||
						((location.city != null) && location.city.toLowerCase().startsWith(key.toLowerCase()))  ||
						((location.street1 != null) && location.street1.toLowerCase().startsWith(key.toLowerCase()))){
					filtered.add(location);
				}
			}
		}
		
		if(sortByDistance){
			resort();
		}else {
		    sortByName();
		}
		
		notifyDataSetChanged();
		// Returns the adapter's live filtered list, not a copy.
		return filtered;
	}
	
	private void sortByName(){
	    Collections.sort(filtered, new LocationComparator(this, clubs));
	}
	
	private void resort(){
		if(filtered != null) {
			if(sortByDistance){
				LocationUtils.getBestLastKnownLocation(activity);
				LocationGoogleAPI otherLoc = new LocationGoogleAPI();
				for(Location l : filtered){
					otherLoc.latitude = l.latitude;
					otherLoc.longitude = l.longitude;
					// One LocationGoogleAPI instance is reused, its coordinates overwritten before
					// each distance call; the sort below then uses Location's own natural
					// ordering.
					l.distance = LocationUtils.distanceTo(otherLoc);
				}
				Collections.sort(filtered);
			}else {
				sortByName();
			}
		}
		
		notifyDataSetChanged();
	}
	
	boolean isMemberClub(Location loc){
		if((loc != null) && (clubs != null) && (clubs.size() > 0)){
			for(Club club: clubs){
				// Membership is matched by club id, so a location with no club is never a member.
				if(loc.club != null && club.id == loc.club.id){
					return true;
				}
			}
		}
		return false;
	}
	
	public void setClickable(boolean clickable){
		this.clickable = clickable;
	}
	
	public void setSortByDistance(boolean sortByDistance){
		this.sortByDistance = sortByDistance;
		// Rerunning filter with an empty key re-sorts in the new mode and also drops any search
		// key, showing all locations again.
		filter("");
	}

}
