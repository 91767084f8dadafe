/*
 * Shows a confirmation after the user joins a club. onCreateView reads the Club passed through
 * getInstance, puts its name in the title and loads its image. The close button closes the
 * fragment.
 */
package com.pelvafen.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.wahoos.R;

public class ClubSocialJoinSuccessDialog extends BaseFragment{
	private static final String CLUB_OBJ = "CLUB_OBJ";

	private Club parentClub;
	private TextView title;
	private ImageView clubImage;
	private Button close_btn;
	
	/**
	 * The club goes into the arguments so it can be read back in onCreateView.
	 */
	public static ClubSocialJoinSuccessDialog getInstance(Club club) {
		ClubSocialJoinSuccessDialog fragment = new ClubSocialJoinSuccessDialog();
		Bundle bundle = new Bundle();
		bundle.putSerializable(CLUB_OBJ, club);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		Bundle args = getArguments();
		if(args != null) {
			parentClub = (Club) args.getSerializable(CLUB_OBJ);
		}

		View view = inflater.inflate(R.layout.club_social_join_success, container, false);
		title = (TextView)findById(view,R.id.title);
		clubImage = (ImageView)findById(view,R.id.clubImage);
		
		// Without a club, the title and image keep the layout's own content.
		if(parentClub != null) {
			title.setText("You've successfully joined the " + parentClub.name + " Club!");
			imageLoader.displayImage(parentClub.image, clubImage);
		}
		
		close_btn = (Button)findById(view,R.id.close_btn);
		
		close_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeFragment();
			}
		});
		
		return view;
	}
}
