/*
 * A Game that also carries a list of teams; the empty constructor leaves that list null.
 */
package com.pelvafen.app.model.game;

import com.pelvafen.app.model.member.Team;

import java.util.ArrayList;

public class Game29 extends Game {
	private static final long serialVersionUID = 4002628064559816031L;
	public ArrayList<Team> teams;

	public Game29() {

	}
}
