/*
 * A User with a list of bets and two integer tallies, sum and winner, which both start at 0.
 */
package com.pelvafen.app.model.game;

import com.pelvafen.app.model.member.User;

import java.util.ArrayList;

public class Leader extends User {
	private static final long serialVersionUID = 4042685850563770268L;
	public ArrayList<Bet> bets;
	public int sum = 0;
	public int winner = 0;

}
