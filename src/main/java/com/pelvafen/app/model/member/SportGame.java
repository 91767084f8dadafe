/*
 * Plain record of one match: name, status, home and away teams, description, time and a finished
 * flag.
 */
package com.pelvafen.app.model.member;

import com.pelvafen.app.model.base.Model;

import java.util.Calendar;

public class SportGame extends Model {
	private static final long serialVersionUID = 5248692229009282180L;
	public String name;
	public String status;
	public Team teamHome;
	public Team teamAway;
	public String description;
	public Calendar dateTime;
	public boolean isGameFinished;

}
