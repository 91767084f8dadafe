/*
 * A Game that holds the week's scheduled matches, in a list that starts empty rather than null.
 */
package com.pelvafen.app.model.game;

import com.pelvafen.app.model.member.GameSchedule;

import java.util.ArrayList;

public class GamePickEm extends Game {

	private static final long serialVersionUID = -9157381239484197596L;

	public ArrayList<GameSchedule> weekGamesList = new ArrayList<GameSchedule>();

	public GamePickEm() {

	}
}
