/*
 * A GameContest subtype with no extra state; only its class sets it apart.
 */
package com.pelvafen.app.model.game;

public class GameContestJackass extends GameContest {
	private static final long serialVersionUID = 1130792223876421976L;

	public GameContestJackass() {
	}
}
