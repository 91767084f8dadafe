/*
 * Fetches the friends list with the stored access token on a background thread and stores it on
 * the App object. There is no onPostExecute, so an APIError is only logged and its message
 * returned.
 */
package com.pelvafen.app.wahoos;

import android.os.AsyncTask;

import com.pelvafen.app.model.member.User;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.ArrayList;

class FetchSettingsTask extends AsyncTask<Void, Void, String> {

    final MainScreen mainScreen;

    FetchSettingsTask(MainScreen mainScreen) {
        this.mainScreen = mainScreen;
    }

    @Override
    protected String doInBackground(Void... params) {
        String error = null;
        try {
            String token = APIServicesHelper.getAccessToken(mainScreen);
            ArrayList<User> users = APIServicesHelper.getFriends(mainScreen, token);
            ((App) mainScreen.getApplication()).setFriends(users);
        } catch (APIError aex) {
            Logger.logException(aex);
            error = aex.getMessage();
        }
        return error;
    }
}
