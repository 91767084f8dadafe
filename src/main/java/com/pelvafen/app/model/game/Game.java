/*
 * Shared state for the game activities: week, deadline, league, winner and status. Week, deadline
 * and winner_id start at -1 as unset values, and sport starts as Football.
 */
package com.pelvafen.app.model.game;

import com.pelvafen.app.model.Activity;

import java.util.ArrayList;

public class Game extends Activity {

	private static final long serialVersionUID = 5725979588168164516L;
	public int week = -1;
	public int members;
	public long deadline = -1;
	public String type;
	public String week_text;
	public String league;
	public String sport = "Football";
	public int winner_id = -1;
	public int status = 0;
	public ArrayList<Integer> winnersList;
	public String conference;
	public boolean newgame;
}
