/*
 * Marks chat notifications and notifications as read on the server, clears the locally stored
 * notifications, and then asks ClubAppWidget to update. Both server calls pass -1 as the id.
 */
package com.pelvafen.app.wahoos;

import android.os.AsyncTask;

import com.pelvafen.app.utils.AppPrefs;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.widget.ClubAppWidget;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

public class RefreshWidgetTask extends AsyncTask<Void, Void, String> {

    final MainScreen mainScreen;

    public RefreshWidgetTask(MainScreen mainScreen) {
        this.mainScreen = mainScreen;
    }

    @Override
    protected String doInBackground(Void... params) {
        String error = null;
        try {
            String token = APIServicesHelper.getAccessToken(mainScreen);
            APIServicesHelper.markChatNotificationsAsRead(mainScreen, -1, token);
            APIServicesHelper.markNotificationAsRead(mainScreen, -1, token);
            AppPrefs.clearNotifications(mainScreen);
        } catch (APIError aex) {
            Logger.logException(aex);
            error = aex.getMessage();
        }
        return error;
    }

    @Override
    protected void onPostExecute(String error) {
        // The widget update is requested whether or not the server calls failed; the error string
        // is not looked at here.
        ClubAppWidget.requestUpdate(mainScreen);
    }
}
