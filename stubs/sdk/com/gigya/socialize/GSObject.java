// Stand-in for Gigya's key/value object, kept as a JSON object.
package com.gigya.socialize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes only string values, unlike Gigya's GSObject, whose put also takes numbers, booleans and
 * nested objects.
 */
public class GSObject {

    private final JSONObject json;

    public GSObject() {
        this(new JSONObject());
    }

    private GSObject(JSONObject json) {
        this.json = json;
    }

    public void put(String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public boolean containsKey(String key) {
        return json.has(key);
    }

    public String getString(String key) throws GSKeyNotFoundException {
        if (!json.has(key) || json.isNull(key))
            throw new GSKeyNotFoundException(key);
        return json.optString(key);
    }

    public GSObject getObject(String key) throws GSKeyNotFoundException {
        JSONObject value = json.optJSONObject(key);
        if (value == null)
            throw new GSKeyNotFoundException(key);
        return new GSObject(value);
    }

    public String toJsonString() {
        return json.toString();
    }
}
