/*
 * Orders clubs by name, ignoring case, for sorting the join list; a null club compares equal to
 * any club, and two non-null clubs need non-null names.
 */
package com.pelvafen.app.adapters;

import com.pelvafen.app.model.member.Club;

import java.util.Comparator;

class ClubNameComparator implements Comparator {

	final ClubJoinAdapter adapter;
	
	ClubNameComparator(ClubJoinAdapter sca) {
		this.adapter = sca;
	}
	
	@Override
	public int compare(Object arg0, Object arg1) {
		return compareClubNames((Club)arg0, (Club)arg1);
	}
	
	public int compareClubNames(Club c1, Club c2) {
		return c1 == null || c2 == null ? 0 : c1.name.toLowerCase().compareTo(c2.name.toLowerCase());
	}
	
}
