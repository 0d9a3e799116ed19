// Stand-in for a Facebook Graph response: a JSON object, or an error.
package com.facebook;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GraphResponse {

    private final JSONObject object;
    private final FacebookRequestError error;

    GraphResponse(JSONObject object, FacebookRequestError error) {
        this.object = object;
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }

    public JSONObject getJSONObject() {
        return object;
    }

    public JSONArray getJSONArray() {
        return null;
    }
}
