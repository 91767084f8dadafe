/*
 * Confirms a completed join by showing the name, street, city line and phone of a club or
 * location. Callers build it through a getInstance factory, which stores the object in the
 * fragment arguments for onCreateView to read back; the close button only closes the fragment.
 */
package com.pelvafen.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelvafen.app.model.Location;
import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.wahoos.R;

public class ClubJoinSuccessDialog  extends BaseFragment {

    private TextView club_name;
    private TextView club_street;
    private TextView club_city_zip;
    private TextView club_phone;
    private Button close_btn;
    private Club parentClub;
    private Location location;

    private static final String CLUB_OBJ = "CLUB_OBJ";
    private static final String LOCATION_OBJ = "LOCATION_OBJ";
    
    public ClubJoinSuccessDialog() {
    
    }
    
    /**
     * Only CLUB_OBJ is set, so onCreateView reads a null location and falls back to the club.
     */
    public static ClubJoinSuccessDialog getInstance(Club club) {
    	ClubJoinSuccessDialog dialog = new ClubJoinSuccessDialog();
    	Bundle bundle = new Bundle();
    	bundle.putSerializable(CLUB_OBJ, club);
    	dialog.setArguments(bundle);
    	return dialog;
    }
    
    public static ClubJoinSuccessDialog getInstance(Location location) {
    	ClubJoinSuccessDialog dialog = new ClubJoinSuccessDialog();
    	Bundle bundle = new Bundle();
    	bundle.putSerializable(LOCATION_OBJ, location);
    	dialog.setArguments(bundle);
    	return dialog;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	// Arguments are Bundle data kept across fragment recreation; with no arguments both
    	// objects stay null and the views keep their layout text.
    	Bundle bundle = getArguments();
    	if(bundle!=null) {
    		parentClub = (Club) bundle.getSerializable(CLUB_OBJ);
    		location = (Location) bundle.getSerializable(LOCATION_OBJ);
    	}
    	
        View rootView = inflater.inflate(R.layout.club_join_success, container, false);

        club_name = (TextView) findById(rootView, R.id.club_name);
        club_street = (TextView) findById(rootView, R.id.club_street);
        club_city_zip = (TextView) findById(rootView, R.id.club_city_zip);
        club_phone = (TextView) findById(rootView, R.id.club_phone);

        close_btn = (Button) findById(rootView, R.id.close_btn);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				closeFragment();
            }
        });

        // A location wins when both are present. Parts are joined without skipping empty ones:
        // city "Irvine", state "CA", zip "92618" shows "Irvine, CA 92618".
        if (location != null) {
            club_name.setText(location.name);
            club_street.setText(location.street1);
            club_city_zip.setText(location.city + ", " + location.state + " " + location.zip);
            club_phone.setText(location.phone);
        } else if(parentClub != null) {
        	club_name.setText(parentClub.name);
            // For a club, the location field holds the street line.
            club_street.setText(parentClub.location);
            club_city_zip.setText(parentClub.city + ", " + parentClub.state + " " + parentClub.zip);
            club_phone.setText(parentClub.phone);
        }

        return rootView;
    }


}
