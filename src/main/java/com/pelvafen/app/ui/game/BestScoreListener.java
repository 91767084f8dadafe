/*
 * Callback with no arguments, fired after a higher best score is stored.
 */
package com.pelvafen.app.ui.game;

public interface BestScoreListener {
    void onBestScoreChanged();
}
