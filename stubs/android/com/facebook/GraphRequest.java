// Stand-in for the Facebook SDK's GraphRequest (sign-in service, not served by any registry here):
// the "me" request answers on the main thread from the current Profile, with the asked "fields"
// only; with no token or no profile the callback gets a null object.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = answerMe();
                if (callback != null) {
                    callback.onCompleted(me, new GraphResponse(me));
                }
            }
        });
    }

    /**
     * Unlike the Facebook SDK, which fetches /me from the Graph API over the network, this stub
     * builds the answer from Profile.getCurrentProfile and never contacts Facebook.
     */
    private JSONObject answerMe() {
        Profile profile = Profile.getCurrentProfile();
        if (accessToken == null || profile == null) {
            return null;
        }
        JSONObject all = new JSONObject();
        try {
            all.put("id", profile.getId());
            all.put("name", profile.getName());
            all.put("first_name", profile.getFirstName());
            all.put("last_name", profile.getLastName());
            String fields = parameters.getString("fields");
            if (fields == null || fields.trim().length() == 0) {
                return all;
            }
            JSONObject asked = new JSONObject();
            for (String field : fields.split(",")) {
                String key = field.trim();
                if (all.has(key)) {
                    asked.put(key, all.get(key));
                }
            }
            return asked;
        } catch (JSONException e) {
            return null;
        }
    }
}
