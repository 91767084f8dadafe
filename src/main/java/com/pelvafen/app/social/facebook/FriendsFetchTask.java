/*
 * Downloads a user's Graph API friend list on a background thread and hands the raw reply text to
 * a FriendsSyncFlow on the UI thread. doInBackground makes the blocking request, and onPostExecute
 * passes on the body, or null if the request threw.
 */
package com.pelvafen.app.social.facebook;

import android.os.AsyncTask;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.web.APIServicesHelper;

public class FriendsFetchTask extends AsyncTask<Void, Void, String> {

    private FriendsSyncFlow callback;
    private String token;
    private String userId;

    public FriendsFetchTask(String userId, String token, FriendsSyncFlow callback) {
        this.userId = userId;
        this.token = token;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... params) {
        return fetchFriendsJson(params);
    }

    /**
     * Builds the friends URL for API version 2.3, asking for name, id, picture and installed. For
     * user 42 and token t it ends in
     * /v2.3/42/friends?fields=name,id,picture,installed&access_token=t. The body is read whatever
     * the HTTP status, so error replies also reach the flow as text.
     */
    protected String fetchFriendsJson(Void... params) {
        String responseBody = null;
        String fbAPIVersion = "2.3";

        try {
            OkHttpClient client = new OkHttpClient();
            // The token goes in the query string, so the full URL holds a credential.
            // The server setting (app.server.url) points the Graph API at <server>/graph as well.
            String graph = System.getProperty("app.server.url") == null ? "https://graph.facebook.com" : APIServicesHelper.server() + "/graph";
            String friendsURL = graph + "/v" + fbAPIVersion + "/" + userId + "/friends?" + "fields=name,id,picture,installed" + "&access_token=" + token;

            Request request = new Request.Builder()
                    .url(friendsURL)
                    .get()
                    .build();

            Response response = client.newCall(request).execute();
            responseBody = response.body().string();
        } catch (Exception ex) {
            // Any failure is only logged, and responseBody stays null.
            Logger.logException(ex);
        }

        return responseBody;
    }

    @Override
    protected void onPostExecute(String result) {
        handleResult(result);
    }

    /**
     * Exceptions thrown while the flow parses the reply or starts the next task are logged, so
     * they do not escape onPostExecute.
     */
    protected void handleResult(String result) {
        if(callback != null){
            try{
                callback.handleFriendsResponse(result);
            } catch(Exception ex){
                Logger.logException(ex);
            }
        }


    }

}
