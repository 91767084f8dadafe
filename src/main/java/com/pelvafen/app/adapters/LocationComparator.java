/*
 * Compares Location objects for Collections.sort by case-insensitive name, prefixing "!" to member
 * clubs through the adapter's membership test.
 */
package com.pelvafen.app.adapters;

import com.pelvafen.app.model.Location;
import com.pelvafen.app.model.member.Club;

import java.util.Comparator;
import java.util.List;

//sorts locations by name, with the user's member clubs first
class LocationComparator implements Comparator {
	
	final LocationListAdapter adapter;
	private List<Club> clubs = null;

	public int compare(Object a, Object b) {
		return compareNames((Location) a, (Location) b);
	}

	LocationComparator(LocationListAdapter adapter,List clubs) {
		this.adapter = adapter;
		this.clubs = clubs;
	}

	public int compareNames(Location a, Location b) {  
		String aFmt = "";
		String bFmt = "";
		
		if((clubs != null) && (clubs.size() > 0)){
			// '!' sorts before letters and digits, so member "zeta" becomes "!zeta" and sorts
			// before "alpha"; with no clubs no prefix is added.
			aFmt = adapter.isMemberClub(a) ? "!" : "";
			bFmt = adapter.isMemberClub(b) ? "!" : "";
		}

		if((a != null) && (b != null)){
			aFmt = aFmt + a.name.toLowerCase();
			bFmt = bFmt + b.name.toLowerCase();
			return aFmt.compareTo(bFmt);
		}
		return 0;
	}  

}
