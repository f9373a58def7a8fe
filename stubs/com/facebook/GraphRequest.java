/*
 * Stand-in for the Facebook SDK's GraphRequest (a social service, not rebuilt): the /me request
 * answers the token's user id and the name in the system property "facebook.user.name" (default
 * "Facebook User"), on the main looper.
 */
package com.facebook;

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

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void executeAsync() {
        final JSONObject me = new JSONObject();
        try {
            me.put("id", accessToken.getUserId());
            me.put("name", System.getProperty("facebook.user.name", "Facebook User"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }
}
