/*
 * Told about every event type passed through GameLoopThread.onGameEvent.
 */
package com.pelvafen.app.ui.game;

public interface GameExternalEventListener {
	void OnGameExternalEvent(GameLocalEventType type);
}
