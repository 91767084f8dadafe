/*
 * One scheduled match with team names, logos, ids, scores, rotations and timing, plus list view
 * state. Matches sort by dateTime, earliest first.
 */
package com.pelvafen.app.model.member;

import com.pelvafen.app.model.base.Model;

import java.util.Calendar;

public class GameSchedule extends Model implements Comparable<GameSchedule> {

	private static final long serialVersionUID = -2916475562370704813L;
	public String awayTeam;
	public String awayTeamLogo;
	public int awayId;
	public int homeId;
	public int awayScore;
	public int homeScore;
	public String gameTime;
	public String homeTeam;
	public String gameDay;
	public String homeTeamLogo;
	public String gameDate;
	public int weekNum;
	public Calendar dateTime;
	public int gameId;
	public int awayRotation;
	public int homeRotation;
	public String recapAvailable;
	public int neutralSite;

	public boolean isExpanded = false;
	/**
	 * Starts at -1 when no winner has been set.
	 */
	public int winnerTeam = -1;

	@Override
	public int compareTo(GameSchedule g) {
		// Both dateTime values must be set; the comparison follows Calendar time order.
		return dateTime.compareTo(g.dateTime);
	}

}
