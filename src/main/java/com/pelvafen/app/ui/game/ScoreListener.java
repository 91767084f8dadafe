package com.pelvafen.app.ui.game;

/**
 * Gets the running score after each point.
 */
public interface ScoreListener {
	void onScoreChanged(int score);
}
