package com.pelvafen.app.model;

import com.pelvafen.app.model.base.Model;

/**
 * A surf or ski report. Dates are in seconds since the epoch.
 */
public class Report extends Model {
	private static final long serialVersionUID = 1859204617350032946L;
	public String type;
	public String state;
	public String location;
	public String source;
	public long report_source_id;
	public String guid;
	public String title;
	public String message;
	public long publish_date;
	public String link;
	public String image;
	public String lower_snow_depth;
	public String upper_snow_depth;
	/**
	 * report_date and last_snow_date are seconds like publish_date; snow depths stay as the
	 * server's strings.
	 */
	public long report_date;
	public long last_snow_date;
}
