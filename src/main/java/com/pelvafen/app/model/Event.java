package com.pelvafen.app.model;

import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.model.member.User;

import java.util.ArrayList;

/**
 * A club event with its RSVP lists. Times are in seconds since the epoch.
 */
public class Event extends Activity {
	private static final long serialVersionUID = 6150823542519183458L;
	public User createdBy;
	public long starttime;
	/**
	 * 0 when unset; EventListAdapter then goes by starttime alone.
	 */
	public long finishtime;
	public int status;
	public int promotion;
	public String you;
	public String barName;
	public boolean isAllDay;
	/**
	 * Set by the server; EventListAdapter also treats an event as previous once its time has
	 * passed.
	 */
	public boolean isPrevious;
	public String locationName;
	public String photo_url;
	public String event_code;
	/**
	 * The store picked for the event, if any.
	 */
	public Location location;
	public int yes_attended;
	public ArrayList<User> yesList = new ArrayList<User>();
	public ArrayList<User> noList = new ArrayList<User>();
	public ArrayList<User> maybeList = new ArrayList<User>();

	public Club getParentClub() {
		return parentClub;
	}

	/**
	 * A promotion event carries a promotion code instead of an event code.
	 */
	public boolean isPromotion() {
		// Only exactly 1 marks a promotion.
		return promotion == 1;
	}
}
