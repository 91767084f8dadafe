/*
 * Joins the club of one location off the UI thread and then reports back through the adapter's
 * screen. The background step adds the member, then refetches the current user and the club list
 * into App. The UI step either shows the API error text, or on success reloads the user session,
 * shows a toast and redraws the adapter, whose membership checks read the refreshed club list.
 */
package com.pelvafen.app.adapters;

import android.os.AsyncTask;

import com.pelvafen.app.model.Location;
import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.ArrayList;

class JoinClubTask extends AsyncTask<Void, Void, String>
{	
	final LocationAdapter2 adapter;    
	private Location location = null;
	
	JoinClubTask( LocationAdapter2 adapter, Location location ) {
		this.adapter = adapter;	
		this.location = location;		
	}

	@Override
	protected String doInBackground( Void... params )
	{
		return joinClub( params );
	}

	@Override
	protected void onPostExecute( String result )
	{
		showResult( result );
	}	
		
	/**
	 * Null is returned both after a successful join and when the location has no club with a
	 * positive id; any other result is an API error message.
	 */
	protected String joinClub( Void... params ) {
				
        String errorMessage = null;
        
		if( ( location != null ) && ( location.club != null ) && ( location.club.id > 0 ) ) {
		    try {				
                String accessToken = APIServicesHelper.getAccessToken( adapter.screen );					    
                // Membership is added before the user and clubs are refetched, so the refreshed
                // data can include the new club; if a later call throws, the earlier calls have
                // already taken effect.
                APIServicesHelper.addClubMember( adapter.screen, location.club.id, accessToken );
                // Update current user
                User currentUser = APIServicesHelper.getCurrentUser( adapter.screen, accessToken );
                ( ( App ) adapter.screen.getApplication() ).setCurrentUser( currentUser );
                // Update clubs
                ArrayList<Club> clubs = APIServicesHelper.getClubs( adapter.screen, accessToken );
                ( ( App ) adapter.screen.getApplication() ).setClubs( clubs );
                
            } catch( APIError apiError ) {
                errorMessage = apiError.getMessage();
            }
		}
			
		return errorMessage;
	}
		
	protected void showResult( String errorMessage ) {
		if( errorMessage != null ) {
		    adapter.screen.showToast( errorMessage );
		} else {
            adapter.screen.getUserSession().loadData();
            adapter.screen.showToast( "Success" );
            adapter.notifyDataSetChanged();
		}
	}
	
}
