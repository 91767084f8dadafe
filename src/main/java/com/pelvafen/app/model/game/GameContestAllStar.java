/*
 * A GameContest subtype with no extra state; only its class sets it apart.
 */
package com.pelvafen.app.model.game;

public class GameContestAllStar extends GameContest {
	private static final long serialVersionUID = -8078921766774506659L;

	public GameContestAllStar() {
	}
}
