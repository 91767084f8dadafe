package com.pelvafen.app.model;

import java.io.Serializable;

/**
 * A sports conference and the league it belongs to. Conferences sort by name, ignoring case.
 */
public class Conference implements Serializable, Comparable<Conference> {
	private static final long serialVersionUID = 4975130512230786183L;
	public String name;
	public String league_name;

	@Override
	public int compareTo(Conference c) {
		// Null names count as empty, so they sort first and never throw.
		String n1 = name != null ? name : "";
		String n2 = c.name != null ? c.name : "";
		return n1.compareToIgnoreCase(n2);
	}
}
