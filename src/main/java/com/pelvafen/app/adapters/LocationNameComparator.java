/*
 * Orders locations by name, ignoring case, for the adapter's name sort. A null location compares
 * equal to anything, and the stored adapter is never read when comparing.
 */
package com.pelvafen.app.adapters;

import com.pelvafen.app.model.Location;

import java.util.Comparator;

class LocationNameComparator implements Comparator {
	final LocationAdapter adapter;

	LocationNameComparator(LocationAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public int compare(Object obj1, Object obj2) {
		return compareByName((Location) obj1, (Location) obj2);
	}

	public int compareByName(Location obj1, Location obj2) {
		return (obj1 == null || obj2 == null) ? 0 : obj1.name.toLowerCase()
				.compareTo(obj2.name.toLowerCase());
	}
}
