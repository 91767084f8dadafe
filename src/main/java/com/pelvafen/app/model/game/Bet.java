/*
 * Holds one bet on a match: the chosen team, both sides, and a result code that starts at -1.
 */
package com.pelvafen.app.model.game;

import com.pelvafen.app.model.base.Model;

public class Bet extends Model {

	private static final long serialVersionUID = 2078117949036295771L;
	public String team;
	public String hometeam;
	public String awayteam;
	public int result = -1;
}
