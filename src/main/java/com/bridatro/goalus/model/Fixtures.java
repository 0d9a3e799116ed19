/*
 * Builds the fixture list for one week, either from raw JSON text or from an already parsed array.
 * Every element becomes a Fixture. The first element that fails aborts the whole build with
 * FiTWrongServerResponce.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.webClient.FiTWrongServerResponce;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Fixtures {
    public final List<Fixture> fixtures;

    Fixtures(String json) throws FiTWrongServerResponce {
        JSONTokener jsonParser = new JSONTokener(json);
        try {
            Object obj = jsonParser.nextValue();
            // A top-level JSON null produces an empty list instead of an error.
            if (!obj.equals(JSONObject.NULL)) {
                // Any other top-level value must be an array. An object causes a
                // ClassCastException, which is wrapped below.
                JSONArray arr = (JSONArray) obj;
                int size = arr.length();
                fixtures = new ArrayList<Fixture>(size);
                for (int i = 0; i < size; ++i) {
                    JSONObject fItem = arr.getJSONObject(i);
                    fixtures.add(new Fixture(fItem));
                }
            } else {
                fixtures = new ArrayList<Fixture>();
            }
        } catch (JSONException e) {
            throw new FiTWrongServerResponce("Fixtures.Fixtures() get json data in wrong " +
                                             "format", e);
        } catch (ClassCastException e) {
            throw new FiTWrongServerResponce("Fixtures.Fixtures() get json data in wrong " +
                                             "format", e);
        }
    }

    /**
     * Takes an array that is already parsed, so there is no null check here. Each element must
     * still be an object that Fixture accepts.
     */
    Fixtures(JSONArray arr) throws FiTWrongServerResponce {
        try {
            int size = arr.length();
            fixtures = new ArrayList<Fixture>(size);
            for (int i = 0; i < size; ++i) {
                JSONObject fItem = arr.getJSONObject(i);
                fixtures.add(new Fixture(fItem));
            }
        } catch (JSONException e) {
            throw new FiTWrongServerResponce("Fixtures.Fixtures() get json data in wrong " +
                                             "format", e);
        } catch (ClassCastException e) {
            throw new FiTWrongServerResponce("Fixtures.Fixtures() get json data in wrong " +
                                             "format", e);
        }
    }
}
