/*
 * A Game subtype with no extra state; only its class sets it apart.
 */
package com.pelvafen.app.model.game;

public class GameGrid extends Game {

	private static final long serialVersionUID = -7784830985707213113L;

	public GameGrid() {
	}
}
