/*
 * Orders locations alphabetically by name, ignoring case, for the adapter's sort when distances
 * are not shown; a null on either side compares as equal.
 */
package com.pelvafen.app.adapters;

import com.pelvafen.app.model.Location;

import java.util.Comparator;

class LocationNameComparator2 implements Comparator {
	
	final LocationAdapter2 adapter;

    LocationNameComparator2(LocationAdapter2 locationAdapter) {  
    	adapter = locationAdapter;  
    }

	@Override
	public int compare( Object objLocation1, Object objLocation2 ) {
		return compareByName( ( Location )( objLocation1 ), ( Location )( objLocation2) );
	}
	
	public int compareByName( Location location1, Location location2 ) {		
		// Lowercasing both names first makes "b" and "B" compare equal.
		return ( ( location1 != null ) && ( location2 != null ) ) ? location1.name.toLowerCase().compareTo( location2.name.toLowerCase() ) : 0;
	}
    
}
