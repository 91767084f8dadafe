/*
 * Adds the current user to one club in the background, then refreshes the cached user and club
 * list held by the App so other screens see the new membership. joinClub returns null for success
 * or the APIError message. showResult runs on the UI thread to toast the outcome, reload the
 * session and rebind the list.
 */
package com.pelvafen.app.adapters;

import android.os.AsyncTask;

import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

/**
* AsyncTask to join a club
*/
class JoinClubTask2 extends AsyncTask<Void, Void, String> {

	final ClubJoinAdapter adapter;
	private Club club = null;

	JoinClubTask2(final ClubJoinAdapter adapter, final Club club) {
		this.adapter = adapter;
		this.club = club;
	}

	@Override
	protected String doInBackground(Void... unused) {
		return joinClub(unused);
	}

	protected String joinClub(Void... unused) {
		String errorMessage = null;
		// A null club or an id of 0 or below sends nothing and returns null, which showResult
		// handles the same as a success.
		if (club != null && club.id > 0) {
			try {
				String accessToken = APIServicesHelper.getAccessToken(adapter.clubScreen);
				APIServicesHelper.addClubMember(adapter.clubScreen, club.id, accessToken);

				// update current user info
				User user = APIServicesHelper.getCurrentUser(adapter.clubScreen, accessToken);
				((App)adapter.clubScreen.getApplication()).setCurrentUser(user);
				((App)adapter.clubScreen.getApplication()).setClubs(
						APIServicesHelper.getClubs(adapter.clubScreen, accessToken));

			} catch (APIError e) {
				errorMessage = e.getMessage();
			}
		}
		return errorMessage;
	}

	@Override
	protected void onPostExecute(String result) {
		showResult(result);
	}

	protected void showResult(String result) {
		if (result != null) {
			adapter.clubScreen.showToast(result);
		} else {
			adapter.clubScreen.getUserSession().loadData();
			adapter.clubScreen.showToast("Success");
			adapter.notifyDataSetChanged();
		}
	}
}
