package com.pelvafen.app.model;

import com.pelvafen.app.model.base.Model;
import com.pelvafen.app.model.member.Club;

import java.util.Calendar;

/**
 * A store of the chain. Locations sort by distance from the device, nearest first.
 */
public class Location extends Model implements Comparable<Location> {
	private static final long serialVersionUID = -2408196452862014386L;
	public String name;
	public String state;
	public String city;
	public String street1;
	public String street2;
	public String zip;
	public String phone;
	public String email;
	public double latitude;
	public double longitude;
	/**
	 * In meters; -1 while unknown.
	 */
	public float distance = -1;
	public boolean isMenuAvailable;
	public boolean isOpened;
	public String manager;
	public String manager_email;
	public int store_number;
	/**
	 * Opening hours as "<open> - <close>", split into minWorkingTime and maxWorkingTime.
	 */
	public String hours;
	public Calendar minWorkingTime;
	public Calendar maxWorkingTime;
	public String menu_hours;
	public String pickup_time;
	public String latest_pickup_time;
	public double taxRate;
	public Club club;

	/**
	 * The street lines, city, state and zip joined with ", ", skipping empty parts. For example
	 * "1 Main St, San Diego, CA, 92101".
	 */
	public String getLocationAddress() {
		StringBuilder builder = new StringBuilder();
		for (String part : new String[]{street1, street2, city, state, zip}) {
			// Blank parts are skipped and every part is trimmed; with no parts the result is
			// empty.
			if (part != null && part.trim().length() > 0) {
				if (builder.length() > 0)
					builder.append(", ");
				builder.append(part.trim());
			}
		}
		return builder.toString();
	}

	@Override
	public int compareTo(Location l) {
		// Float.compare orders NaN after every number and never throws.
		return Float.compare(distance, l.distance);
	}
}
