package com.pelvafen.app.model;

import com.pelvafen.app.model.base.Model;

/**
 * One entry of the user's recent activity feed.
 */
public class LatestActivity extends Model {
	private static final long serialVersionUID = -6211375629370745932L;
	public int action;
	public String activity;
	public int location_id;
	public String location;
	/**
	 * date and time are kept as the server's text, not parsed.
	 */
	public String date;
	public String time;
}
