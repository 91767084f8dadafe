/*
 * Marks chat notifications as read on the server for the given id, using the stored access token.
 * Failures are logged and their message returned, but no onPostExecute acts on it.
 */
package com.pelvafen.app.wahoos;

import android.content.Context;
import android.os.AsyncTask;

import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

public class MarkItemReadTask extends AsyncTask<Void, Void, String> {
    Context context;
    long id;

    public MarkItemReadTask(Context context, long id) {
        this.context = context;
        this.id = id;
    }

    @Override
    protected String doInBackground(Void... params) {
        String error = null;
        try {
            String token = APIServicesHelper.getAccessToken(context);
            APIServicesHelper.markChatNotificationsAsRead(context, id, token);
        } catch (APIError aex) {
            Logger.logException(aex);
            error = aex.getMessage();
        }
        return error;
    }
}
