/*
 * Game lifecycle and scoring events exchanged among the loop, its sprites and listeners.
 */
package com.pelvafen.app.ui.game;

public enum GameLocalEventType {
	EVENT_GAME_START, EVENT_GAME_STOP, EVENT_GAME_PAUSE, EVENT_GAME_RESUME, EVENT_GAME_RESTART, EVENT_GAME_SCORE_CHANGED, EVENT_GAME_FINISHED,
}
