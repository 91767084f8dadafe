/*
 * Builds the screen for inviting people by email to a club, or to a game or event that may carry
 * its own club. The target comes from the factory arguments, then from saved state, and is held in
 * parentClub and parentGame, which SendFriendInvitesTask reads and may change. The form is
 * prefilled with an address and a generated message. The send button starts SendFriendInvitesTask
 * with the text of both fields, but only after validation passes.
 */
package com.pelvafen.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.pelvafen.app.model.Activity;
import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.utils.validator.FieldValidator;
import com.pelvafen.app.utils.validator.FormValidator;
import com.pelvafen.app.utils.validator.rules.EmailPatternRule;
import com.pelvafen.app.utils.validator.rules.NotEmptyRule;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;

public class InviteViaMailFragment extends BaseFragment {

	private static final String PARENT_CLUB_KEY = "PARENT_CLUB_KEY";
	private static final String PARENT_GAME_KEY = "PARENT_GAME_KEY";
	private static final String EMAIL_STR_KEY = "EMAIL_STR_KEY";

	/**
	 * Each factory stores only the club key or only the game key, so onCreateView can tell a club
	 * invite from a game or event invite by which value comes back non-null.
	 */
	public static InviteViaMailFragment getInstance(Club parentClub,
			String emailStr) {
		InviteViaMailFragment result = new InviteViaMailFragment();
		Bundle args = new Bundle();
		args.putString(EMAIL_STR_KEY, emailStr);
		args.putSerializable(PARENT_CLUB_KEY, parentClub);
		result.setArguments(args);
		return result;
	}

	public static InviteViaMailFragment getInstance(Activity parentGame,
			String emailStr) {
		InviteViaMailFragment result = new InviteViaMailFragment();
		Bundle args = new Bundle();
		args.putString(EMAIL_STR_KEY, emailStr);
		args.putSerializable(PARENT_GAME_KEY, parentGame);
		result.setArguments(args);
		return result;
	}

	private String emailStr;
	Club parentClub;
	Activity parentGame;
	FormValidator mForm;
	EditText email_feild;
	EditText message_feild;
	private Button send_email_invites;

	// ~~ Life Cycle

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// ~~ initialize model

		Bundle args = getArguments();
		// When a game or event is given, its parentClub replaces any club read from the arguments,
		// so the invite names the club taken from the game.
		if (args != null) {
			emailStr = args.getString(EMAIL_STR_KEY);
			parentClub = (Club) args.getSerializable(PARENT_CLUB_KEY);
			//parent Game or Event
			parentGame = (Activity) args.getSerializable(PARENT_GAME_KEY);
			if(parentGame!=null){
				//if exists then load parent club from game
				parentClub = parentGame.parentClub;//can be null!
			}
		}
		// Saved state is read after the arguments and overwrites all three values, so a recreated
		// fragment uses what onSaveInstanceState stored.
		if (savedInstanceState != null) {
			emailStr = savedInstanceState.getString(EMAIL_STR_KEY);
			parentClub = (Club) savedInstanceState
					.getSerializable(PARENT_CLUB_KEY);
			parentGame = (Activity) savedInstanceState
					.getSerializable(PARENT_GAME_KEY);
			if(parentGame!=null){
				//if exists then load parent club from game
				parentClub = parentGame.parentClub;//can be null!
			}
		}

		// ~~ made view

		View view = inflater
				.inflate(R.layout.invite_via_mail, container, false);
		initTopBarTitle(view, getStringFromActivityContext(R.string.invite_by_email));
		initBackBtn(view);

		// ~~ email feild

		mForm = new FormValidator(parentActivity);
		email_feild = (EditText) findById(view, R.id.email_feild);
		if (emailStr != null) {
			email_feild.setText(emailStr);
		}
		FieldValidator emailNotEmptyRule = new FieldValidator(email_feild);
		emailNotEmptyRule.addRule(new NotEmptyRule(parentActivity));
		FieldValidator emailPatternRule = new FieldValidator(email_feild);
		emailPatternRule.addRule(new EmailPatternRule(parentActivity));
		mForm.addRule(emailNotEmptyRule);
		mForm.addRule(emailPatternRule);

		// ~~ build email body

		message_feild = (EditText) findById(view, R.id.message_feild);
		// The body uses the resolved parentClub, so a null club or a club id of -1 leaves out the
		// join line.
		message_feild.setText(buildEmailBody(parentActivity, parentClub));

		// ~~ initialize email-button

		send_email_invites = (Button) findById(view, R.id.send_email_invites);
		send_email_invites.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The task is created only when the form validates, and it receives the current
				// field text, which may differ from the prefilled emailStr.
				if (mForm.validate()) {
					new SendFriendInvitesTask(InviteViaMailFragment.this,
							email_feild.getText().toString(), message_feild.getText().toString()).execute();
				}
			}
		});

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(PARENT_CLUB_KEY, parentClub);
		outState.putSerializable(PARENT_GAME_KEY, parentGame);
		outState.putString(EMAIL_STR_KEY, emailStr);

	}

	// ~~ Utils

	/*
	 * Replace line breaks with html break tags and put links to app stores as href.
	 */
	public static String editTextToHtml(String text) {
		// Newlines are converted first and each store name is wrapped in a link afterwards, so
		// "App Store\n" ends as the link followed by its own <br> and then <br/>.
		return text
				.replaceAll("\n", "<br/>")
				.replace(
						"App Store",
						"<a href=\"https://itunes.apple.com/us/app/harbor-grill/idYOUR_APP_STORE_ID?mt=8\">App Store</a><br>")
				.replace(
						"Play Market",
						"<a href=\"https://play.google.com/store/apps/details?id=YOUR_PACKAGE_NAME\">Play Market</a>");
	}

	/**
	 * Builds plain text with \n breaks for editTextToHtml to convert; a club with id 5 named Surf
	 * adds the line Please join my "Surf" Club!, while a null club or id -1 adds nothing there.
	 */
	public static String buildEmailBody(android.app.Activity activity, Club parentClub) {
		StringBuilder msg = new StringBuilder();
		msg.append("Hey,\n");
		msg.append("\n");
		if (parentClub != null && parentClub.id != -1) {
			msg.append("Please join my \"").append(parentClub.name)
					.append("\" Club!");
		}
		msg.append("\n\nDownload the Harbor Grill app and connect with me to earn points and receive rewards such as a free taco, free burrito, or even a free surfboard.");
		msg.append("\n");
		msg.append("Who doesn’t love free stuff? There are tons of other awesome features too.");
		msg.append("\n");
		msg.append("\n");
		msg.append("Install on iPhone: App Store\n");
		msg.append("Install on Android: Play Market");
		msg.append("\n");
		msg.append("\n");
		msg.append("Cheers");
		// Requires the activity's application to be App with a current user; the sign-off gets a
		// comma and the first name only when that name is non-null and non-empty, otherwise the
		// text ends at Cheers.
		String firstName = ((App) activity.getApplication()).getCurrentUser().first_name;
		if (!(firstName == null || firstName.length() <= 0)) {
			msg.append(",\n");
			msg.append(firstName);
		}
		return msg.toString();
	}
}
