/*
 * Records one pick'em choice: the game id, both team names and the id of the chosen winner.
 */
package com.pelvafen.app.model.game;

import com.pelvafen.app.model.base.Model;

public class PickemBet extends Model {
	private static final long serialVersionUID = 7428184744928014219L;
	public int gameId;
	public String homeTeam;
	public String awayTeam;
	public int winnerTeamId;
}
