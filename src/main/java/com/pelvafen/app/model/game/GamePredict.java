/*
 * A Game subtype with no extra state; its constructor only calls Game's constructor.
 */
package com.pelvafen.app.model.game;

public class GamePredict extends Game {

	private static final long serialVersionUID = -5729699631993316689L;

	public GamePredict() {
		super();

	}
}
