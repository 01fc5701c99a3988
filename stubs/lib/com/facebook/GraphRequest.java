// Stand-in for the Facebook SDK's GraphRequest: answers the signed-in user's own node ("me" or its id) from the test identity.
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken mToken;
    private final String mPath;
    private final Callback mCallback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        mToken = accessToken;
        mPath = graphPath;
        mCallback = callback;
    }

    public void executeAsync() {
        JSONObject me = FacebookSdk.getTestUserNode();
        GraphResponse response;
        // Ignores parameters and calls back synchronously, whereas the SDK queries the Graph API
        // and calls back later.
        if (mToken != null && me != null && ("me".equals(mPath) || me.optString("id").equals(mPath))) {
            response = new GraphResponse(me, me.toString());
        } else {
            response = new GraphResponse(null, "{\"error\":{\"message\":\"An active access token must be used\"}}");
        }
        if (mCallback != null) {
            mCallback.onCompleted(response);
        }
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
