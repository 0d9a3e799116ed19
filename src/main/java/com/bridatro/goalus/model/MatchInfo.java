/*
 * Extends the fixture parsed by Fixture with the player lists for both sides of a match. The
 * superclass constructor reads the shared fixture fields first. Then each entry of "homeplayers"
 * and "awayplayers" becomes a FixturePlayer. JSON and cast errors in this step are rethrown as
 * FiTWrongServerResponce.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.webClient.FiTWrongServerResponce;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchInfo extends Fixture {

    public final List<FixturePlayer> homeplayers;
    public final List<FixturePlayer> awayplayers;

    /**
     * Package-private, so only code in this package can build one from a match object; both arrays
     * are required and an empty array gives an empty list.
     */
    MatchInfo(JSONObject match) throws FiTWrongServerResponce {
        super(match);

        try {

            JSONArray homeplayersData = match.getJSONArray("homeplayers");
            final int nHome = homeplayersData.length();
            // Lists are sized to the array length, and the final fields are set only after their
            // key is found.
            homeplayers = new ArrayList<FixturePlayer>(nHome);

            for (int i = 0; i < nHome; ++i) {
                JSONObject homePlayer = homeplayersData.getJSONObject(i);
                homeplayers.add(new FixturePlayer(homePlayer));
            }

            JSONArray awayplayersData = match.getJSONArray("awayplayers");
            final int nAway = awayplayersData.length();
            awayplayers = new ArrayList<FixturePlayer>(nAway);

            for (int i = 0; i < nAway; ++i) {
                JSONObject awayPlayer = awayplayersData.getJSONObject(i);
                awayplayers.add(new FixturePlayer(awayPlayer));
            }
        } catch (JSONException e) {
            throw new FiTWrongServerResponce("MatchInfo.MatchInfo() " +
                    "get json data in wrong format", e);
        } catch (ClassCastException e) {
            throw new FiTWrongServerResponce("MatchInfo.MatchInfo() " +
                    "get json data in wrong format", e);
        }
    }

}
