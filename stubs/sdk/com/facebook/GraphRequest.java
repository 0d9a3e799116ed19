// Stand-in for a Facebook Graph request. There is no Graph service here: "me/friends" answers
// {"data": [...]} with the friends a test has given through setTestFriends (none otherwise); a request
// with no access token, or for another path, answers an error. The callback runs on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private static JSONArray testFriends = new JSONArray();

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    /** For tests: the friends that "me/friends" answers with (objects with "id", "name", ...). */
    public static void setTestFriends(JSONArray friends) {
        testFriends = (friends != null) ? friends : new JSONArray();
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onCompleted(response);
            }
        });
    }

    private GraphResponse execute() {
        if (accessToken == null)
            return new GraphResponse(null, new FacebookRequestError("No Facebook user is signed in"));
        if (!"me/friends".equals(graphPath))
            return new GraphResponse(null, new FacebookRequestError("Unknown graph path " + graphPath));
        try {
            int limit = Integer.parseInt(parameters.getString("limit", "1000"));
            JSONArray data = new JSONArray();
            for (int i = 0; i < testFriends.length() && i < limit; i++)
                data.put(testFriends.get(i));
            return new GraphResponse(new JSONObject().put("data", data), null);
        } catch (JSONException | NumberFormatException e) {
            return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        }
    }
}
