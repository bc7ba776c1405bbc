// Stand-in for the Facebook SDK's GraphRequest: no network. Each request is answered from the one
// local test identity (system properties standin.signin.id, default "10001", and
// standin.signin.name, default "Test User"): "me" gives {id, name, email}, a friends path gives
// {"data": [that identity with a picture]}. As with the real SDK, the callback runs on the main
// looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final String graphPath;
    private final Callback callback;

    private GraphRequest(String graphPath, Callback callback) {
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest("me", new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest("me/friends", new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject().optJSONArray("data"), response);
            }
        });
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(graphPath, callback);
    }

    /** The stand-in answers with all the fields it has, whatever fields or limit are asked for. */
    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(new GraphResponse(graphPath, answer()));
            }
        });
    }

    private JSONObject answer() {
        String id = System.getProperty("standin.signin.id", "10001");
        String name = System.getProperty("standin.signin.name", "Test User");
        try {
            JSONObject me = new JSONObject().put("id", id).put("name", name);
            if (!graphPath.endsWith("friends")) {
                return me.put("email", id + "@example.com");
            }
            me.put("picture", new JSONObject().put("data", new JSONObject().put("url", "http://127.0.0.1/" + id + "/picture")));
            return new JSONObject().put("data", new JSONArray().put(me));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }
}
