/*
 * Marks one notification as read on the server, then clears the locally stored notifications.
 */
package com.pelvafen.app.wahoos;

import android.os.AsyncTask;

import com.pelvafen.app.utils.AppPrefs;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

public class MarkNotificationTask extends AsyncTask<Void, Void, String> {
    long id;

    final MainScreen mainScreen;

    MarkNotificationTask(MainScreen mainScreen, long id) {
        this.mainScreen = mainScreen;
        this.id = id;
    }

    @Override
    protected String doInBackground(Void... params) {
        String error = null;
        try {
            String token = APIServicesHelper.getAccessToken(mainScreen);
            APIServicesHelper.markNotificationAsRead(mainScreen, id, token);
            // Runs only after the server call succeeds; an APIError skips it, leaving local
            // notifications in place, and is only logged.
            AppPrefs.clearNotifications(mainScreen);
        } catch (APIError aex) {
            Logger.logException(aex);
            error = aex.getMessage();
        }
        return error;
    }
}
