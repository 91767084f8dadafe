/*
 * Orders resorts by their resort name, ignoring case; both resorts and their names must be
 * non-null.
 */
package com.pelvafen.app.adapters;

import com.pelvafen.app.model.Resort;

import java.util.Comparator;

public class ResortNameComparator implements Comparator {

	@Override
	public int compare(Object arg0, Object arg1) {
		return compareResortNames((Resort)arg0, (Resort)arg1);
	}
	
	public int compareResortNames(Resort r0, Resort r1) {
		return r0.resort.toLowerCase().compareTo(r1.resort.toLowerCase());
	}

}
