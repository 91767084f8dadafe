/*
 * Hosts a GameSurfaceView and mirrors its score and state on stroke-outlined text labels.
 * onCreateView turns on hardware acceleration for the window, scales the stroke width to the
 * screen, registers this fragment as the view's score, best-score and external-event listener, and
 * seeds the best score from the current user. Every callback posts its work through a Handler made
 * in onCreateView, so label changes run on that thread. Pause and resume are forwarded to the game
 * view.
 */
package com.pelvafen.app.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.pelvafen.app.ui.game.BestScoreListener;
import com.pelvafen.app.ui.game.GameExternalEventListener;
import com.pelvafen.app.ui.game.GameLocalEventType;
import com.pelvafen.app.ui.game.GameSurfaceView;
import com.pelvafen.app.ui.game.ScoreListener;
import com.pelvafen.app.ui.view.StrokeTextView;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;

public class GameFragment extends BaseFragment implements BestScoreListener,
		GameExternalEventListener, ScoreListener {

	private View mainView;
	private boolean isDebugMode = false;
	private GameSurfaceView game_view;
	private Handler handler;

	private StrokeTextView bestLabel;
	StrokeTextView gameScore;
	StrokeTextView bestScore;
	StrokeTextView tapToStartMessage;

	

	private float strokeWidth = 5;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The retained instance survives configuration changes, but onCreateView still runs again
		// for each new view.
		setRetainInstance(true);
		// --- checking for arguments
		if (getArguments() != null) {
		}

		parentActivity.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		// The stroke is 1.5% of the screen width in dp, so a 360 dp wide screen gives 5.4 in place
		// of the default 5.
		strokeWidth = AppUtils.getScreenWidthDp(parentActivity) * 0.015F;

		// Created on the thread running onCreateView, so the runnables the listener callbacks post
		// all execute there.
		handler = new Handler();

		mainView = inflater.inflate(R.layout.game_view, container, false);

		tapToStartMessage = (StrokeTextView) AppUtils.findView(mainView,
				R.id.tapToStartMessage);
		game_view = (GameSurfaceView) AppUtils.findView(mainView, R.id.game_view);
		game_view.setOnScoreChangedListener(this);
		game_view.setOnBestScoreChangedListener(this);
		game_view.setOnGameExternalEventListener(this);
		// The game view gets the tap-to-start label so it can manage that label as well.
		game_view.setTapToStartMessage(tapToStartMessage);
		bestLabel = (StrokeTextView) AppUtils.findView(mainView, R.id.bestLabel);
		gameScore = (StrokeTextView) AppUtils.findView(mainView, R.id.gameScore);
		bestScore = (StrokeTextView) AppUtils.findView(mainView, R.id.bestScore);

		bestLabel.setStrokeWidth(strokeWidth);
		gameScore.setStrokeWidth(strokeWidth);
		bestScore.setStrokeWidth(strokeWidth);
		tapToStartMessage.setStrokeWidth(strokeWidth);

		initTopBarLogo(mainView);
		initBackBtn(mainView);
		
		// Empty-string concatenation turns the current user's stored best score into display text.
		bestScore.setText("" + (( App )parentActivity.getApplication()).getCurrentUser().best_score );

		return mainView;

	}

	@Override
	public void onPause() {
		super.onPause();
		// This pause pairs with the resume call in onResume.
		game_view.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		game_view.resume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onScoreChanged(final int score) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				gameScore.setText("" + score);
			}
		});
	}

	@Override
	public void onBestScoreChanged() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The callback carries no value, so the label re-reads the best score from the
				// current user.
				bestScore.setText("" + (( App ) parentActivity.getApplication()).getCurrentUser().best_score );
			}
		});
	}

	@Override
	public void OnGameExternalEvent(final GameLocalEventType eventType) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				switch (eventType) {
				case EVENT_GAME_STOP:
					tapToStartMessage.setVisibility(View.VISIBLE);
					break;
				case EVENT_GAME_START:
					tapToStartMessage.setVisibility(View.GONE);
					// Starting a game resets the shown score to 0. Because onScoreChanged posts
					// another runnable, that reset runs after this one finishes.
					onScoreChanged(0);
					break;
				// Any other event type leaves the labels unchanged.
				default:

					break;

				}
			}
		});
	}

}
