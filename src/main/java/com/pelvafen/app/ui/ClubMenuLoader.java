/*
 * Checks on a background thread whether the current user may go on to ordering, then on the UI
 * thread routes to the order flow, a club's menu, the email-verification screen or an error toast.
 * doInBackground fetches a token and a status code into the shared menuStatus field. onPostExecute
 * reads that field after the task ends, so the status travels through the instance rather than
 * through the return value. The return value carries only an API error message, or null when no
 * error was thrown.
 */
package com.pelvafen.app.ui;

import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;

import com.pelvafen.app.model.Location;
import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

public class ClubMenuLoader extends AsyncTask<Void, Void, String> {
    private ClubScreen screen;
    private int menuStatus = 0;
    private Club club = null;

    public ClubMenuLoader(ClubScreen screen, Club club) {
        this.screen = screen;
        this.club = club;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(Void... voids) {
        return fetchMenuStatus(voids);
    }

    @Override
    protected void onPostExecute(String result) {
        handleResult(result);
    }

    protected String fetchMenuStatus(Void... voids) {
        User user = ((App) screen.getApplication()).getCurrentUser();

        // With no signed-in user nothing is fetched, null is returned and menuStatus stays 0, so
        // handleResult falls through to the email-verification screen.
        if(user != null) {
            try {
                String token = APIServicesHelper.getAccessToken(screen);
                menuStatus = APIServicesHelper.isEmailVerified(screen, token);
            } catch (APIError e) {
                // The error's message becomes the result, and handleResult shows it as a toast
                // instead of navigating.
                return e.getMessage();
            }
        }

        return null;
    }

    protected void handleResult(String result) {
        if(result != null) {
            screen.showToast(result);
        } else if (menuStatus == 2) {
            FragmentManager manager = screen.getSupportFragmentManager();
            if(club == null) {
                ScreenNavigator.popBackStackSafely(manager);
                ScreenNavigator.startOrderFlow(screen);
            } else {
                // For example, club.id 5 picks the first loaded location whose club has id 5; with
                // no match the result is null and the toast below is shown.
                Location location = MenuNavigator.findLocationForClub(screen, club.id);
                if(location != null) {
                    ScreenNavigator.startMobileOrderWithMenu(screen, location);
                } else {
                    screen.showToast("Menu is not available at this store right now");
                }
            }
        } else {

            ScreenNavigator.showEmailVerify(screen);
        }
    }
}
