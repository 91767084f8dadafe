package com.pelvafen.app.ui.game;

/**
 * Fan-out of game events from GameLoopThread to the sprites.
 */
public interface LocalEventListener {
	void onLocalEvent(GameLocalEventType type);
}
