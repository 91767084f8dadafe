/*
 * Shows a first-run welcome screen that offers three actions: close it, create a club, or invite
 * friends. Each action first steps back out of this fragment, and the two buttons then open the
 * next screen through ScreenNavigator. While building its view, the fragment also writes the
 * first-welcome flag to AppPrefs.
 */
package com.pelvafen.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.AppPrefs;
import com.pelvafen.app.wahoos.R;

public class FirstRunWelcomeDialog extends BaseFragment {

	Button createClub, findFriends;
	ImageView close;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.first_run_dialog, container, false);
		
		close = (ImageView) findById(view, R.id.close);
		close.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				stepBackFragment();
			}
		} );
		
		createClub = (Button) findById(view, R.id.create_club);
		createClub.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is stepped out of first, and the create-club screen is then opened
				// with parentActivity as the navigation context.
				stepBackFragment();
				ScreenNavigator.showCreateClub( parentActivity );				
			}
		} );		
		
		findFriends = (Button) findById(view, R.id.find_friends);
		findFriends.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				stepBackFragment();
				// No club is passed here; the cast gives the null argument the Club type for the
				// call.
				ScreenNavigator.showInviteFriends( parentActivity, getStringFromActivityContext(R.string.invite_friend), (Club) null );				
			}
		} );
		
		//don't show after first time
		AppPrefs.setFirstWelcomeShown( parentActivity, false );
		
		return view;
	}
	
}
