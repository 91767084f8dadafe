/*
 * An alert dialog with a message, two buttons and an optional avatar, built from one of two
 * layouts. Button actions can be set before or after the view exists. Before onCreate they are
 * only stored, and onCreate attaches listeners for them. After onCreate a setter attaches its
 * listener at once. show() starts a LoadAvatarTask for positive user ids, and that task fills
 * avatarImage once the user is loaded.
 */
package com.pelvafen.app.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvafen.app.wahoos.R;

public class TwoButtonsDialog2 extends AlertDialog {
	Activity activity;
	private String message;
	private String leftText;
	private String rightText;
	Runnable leftAction;
	Runnable rightAction;
	private Button leftButton;
	private Button rightButton;
	/**
	 * A value of 0 picks the light layout and any other value picks the dark one.
	 */
	private int darkTheme; // 0 - notDark
	private TextView messageText;
	ImageView avatarImage;
	/**
	 * Stays at -1 unless the constructor sets it; only values above 0 trigger an avatar load.
	 */
	private int userId = -1;

	public TwoButtonsDialog2(Activity activity, int userId, String message, String leftText, String rightText, int theme) {
		super(activity);
		this.activity = activity;
		this.userId = userId;
		this.message = message;
		this.darkTheme = theme;
		this.leftText = leftText;
		this.rightText = rightText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(darkTheme == 0) {
			setContentView(R.layout.two_buttons_dialog);
		} else {
			setContentView(R.layout.two_buttons_dialog_dark);
		}
		leftButton = (Button) findViewById(R.id.left_button);
		rightButton = (Button) findViewById(R.id.right_button);
		messageText = (TextView) findViewById(R.id.dialog_message);
		avatarImage = (ImageView) findViewById(R.id.avatar);
		
		// A null text keeps the label the layout defines.
		if(leftText != null) {
			leftButton.setText(leftText);
		}
		if(rightText != null) {
			rightButton.setText(rightText);
		}
		if(message != null) {
			messageText.setText(message);
		}
		// Actions set before onCreate are wired here, because the setters skip wiring while the
		// buttons are still null.
		if(leftAction != null) {
			leftButton.setOnClickListener(new LeftClickListener(this));
		}
		if(rightAction != null) {
			rightButton.setOnClickListener(new RightClickListener(this));
		}
	}

	@Override
	public void show() {
		super.show();
		// super.show() runs onCreate on the first show, so avatarImage is bound before the task
		// reads it.
		if(userId > 0) {
			loadAvatar(userId);
		}
	}

	public void setLeftAction(Runnable leftAction) {
		// Once the view exists, a null action is ignored and the previous action stays. Before
		// that, null clears the stored action.
		if(leftAction == null && this.leftButton != null) {
			return;
		}
		this.leftAction = leftAction;
		if(this.leftButton != null && this.leftAction != null) {
			this.leftButton.setOnClickListener(new LeftActionSetListener(this));
		}
	}

	public void setRightAction(Runnable rightAction) {
		// Same rule as setLeftAction: after creation a null is ignored, before creation it clears
		// the stored action.
		if(rightAction == null && this.rightButton != null) {
			return;
		}
		this.rightAction = rightAction;
		if(this.rightButton != null && this.rightAction != null) {
			this.rightButton.setOnClickListener(new RightActionSetListener(this));
		}
	}
	
	private void loadAvatar(int userId) {
		new LoadAvatarTask(this, userId).execute();
	}
}
