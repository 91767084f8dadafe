/*
 * Record of awarded points with event, club and user ids, a timestamp, an action code and a
 * description. The getters carry ViewEvent ids for the desc, points and date views. The date
 * getter formats the timestamp, and points sort by datetime, oldest first.
 */
package com.pelvafen.app.model.member;

import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.adapters.ViewEvent;
import com.pelvafen.app.model.base.Model;
import com.pelvafen.app.utils.DateUtils;

import java.util.Calendar;

/**
 * 
 * Класс представляет собой начисленные Point
 * 
 * 
 */
public class Point extends Model implements Comparable<Point> {
	private static final long serialVersionUID = -8648190369518178832L;
	public long event_id;
	public long club_id;
	public long user_id;
	public long datetime;
	public String description;
	public int action;
	public int points;

	@ViewEvent(id = R.id.desc)
	public String getDescription() {
		return this.description;
	}

	@ViewEvent(id = R.id.points)
	public int getPoints() {
		return this.points;
	}

	@ViewEvent(id = R.id.date)
	public String getDatetime() {
		Calendar dt = Calendar.getInstance();
		// datetime holds seconds, so it is scaled to milliseconds; 60 becomes 60000 ms before it
		// is formatted.
		dt.setTimeInMillis(datetime * 1000);
		return DateUtils.longDateTimeFormat.format(dt.getTime());
	}

	@Override
	public int compareTo(Point point) {
		// Boxing avoids overflow from subtracting longs; a smaller datetime sorts first.
		return Long.valueOf(this.datetime).compareTo(point.datetime);
	}
}
