/*
 * Hosts the game on a SurfaceView. Surface callbacks create, resize and stop a GameLoopThread, and
 * clicks become taps or restarts. Listeners are stored here and copied onto each new thread in
 * surfaceCreated, so they must be set before the surface exists to take effect. Each created
 * surface gets a fresh thread, which is halted, joined and released when the surface is destroyed.
 */
package com.pelvafen.app.ui.game;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback, View.OnClickListener {

    private GameLoopThread gameThread;
    private ScoreListener scoreChangedListener = null;
    private BestScoreListener bestScoreChangedListener = null;
    private GameExternalEventListener gameExternalEventListener = null;
    private View tapToStartMessage = null;

    public GameSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        getHolder().addCallback(this);
    }

    public GameSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        getHolder().addCallback(this);
    }

    public GameSurfaceView(Context context) {
        super(context);

        getHolder().addCallback(this);
    }

    /**
     * The new thread pauses after its first frame until surfaceChanged, which Android calls after
     * creation, supplies the size and resumes it.
     */
    public void surfaceCreated(SurfaceHolder holder) {

        setOnClickListener(this);

        gameThread = new GameLoopThread(getHolder(), getContext());

        gameThread.setScoreListener(scoreChangedListener);
        gameThread.setBestScoreListener(bestScoreChangedListener);
        gameThread.setExternalEventListener(gameExternalEventListener);

        gameThread.start();

        if (tapToStartMessage != null)
            tapToStartMessage.setVisibility(View.VISIBLE);
    }

    public void pause() {
        if (gameThread != null)
            gameThread.pause();
    }

    public void resume() {
        if (gameThread != null)
            gameThread.resumeGame();
    }

    /**
     * halt wakes the loop, and join is retried after every interruption until the thread has
     * finished. release therefore runs only once no frame is being drawn.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        boolean retry = true;
        gameThread.halt();
        while (retry) {
            try {
                gameThread.join();
                retry = false;
            } catch (InterruptedException e) {
                Log.d(GameSurfaceView.class.toString(), "onSurfaceDestroyed error", e);
            }
        }

        gameThread.release();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        gameThread.onSizeChanged(width, height);
    }

    /**
     * While a round is running, a click is a tap. Once the game is over, a click restarts and taps
     * in the same step, so the next round starts at once.
     */
    public void onClick(View v) {
        if (!gameThread.isGameOver()) {

            gameThread.onTap();
        } else {
            gameThread.restart();
            gameThread.onTap();
        }
    }

    public ScoreListener getOnScoreChangedListener() {
        return scoreChangedListener;
    }

    public void setOnScoreChangedListener(ScoreListener listener) {
        this.scoreChangedListener = listener;
    }

    public BestScoreListener getOnBestScoreChangedListener() {
        return bestScoreChangedListener;
    }

    public void setOnBestScoreChangedListener(BestScoreListener listener) {
        this.bestScoreChangedListener = listener;
    }

    public View getTapToStartMessage() {
        return tapToStartMessage;
    }

    public void setTapToStartMessage(View tapToStartMessage) {
        this.tapToStartMessage = tapToStartMessage;
    }

    public GameExternalEventListener getOnGameExternalEventListener() {
        return gameExternalEventListener;
    }

    public void setOnGameExternalEventListener(GameExternalEventListener listener) {
        this.gameExternalEventListener = listener;
    }
}
