/*
 * Receives a game event with an optional payload; GameLoopThread handles these for its sprites.
 */
package com.pelvafen.app.ui.game;

public interface GameEventHandler {
	void onGameEvent(GameLocalEventType type, Object params);
}
