// Stand-in for the Facebook SDK's GraphResponse (sign-in service, not served by any registry here):
// the reply to a GraphRequest, built from the current Profile.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    /**
     * Only the object is kept, with no error or connection, unlike the SDK's GraphResponse.
     */
    private final JSONObject object;

    GraphResponse(JSONObject object) {
        this.object = object;
    }

    @Override
    public String toString() {
        return "GraphResponse{" + object + "}";
    }
}
