/*
 * One gameweek entry parsed from the weeks array that FixtureManager reads. The id and stage must
 * be numeric and currentweek must be exactly "1" or "0". Any other value is rethrown as
 * FiTWrongServerResponce.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.webClient.FiTWrongServerResponce;

import org.json.JSONException;
import org.json.JSONObject;

public class FixtureWeek {
    public final int fixtureWeekId;
    public final int stage;
    public final String startDay;
    public final String endDay;
    public final boolean isCurrentWeek;

    FixtureWeek(JSONObject obj) throws FiTWrongServerResponce {
        try {
            fixtureWeekId = Integer.parseInt(obj.getString("fixtureweekid"));
            stage = Integer.parseInt(obj.getString("stage"));
            // Both days are kept as raw text. FixtureManager takes the first four characters of
            // startDay as a year.
            startDay = obj.getString("startday");
            endDay = obj.getString("endday");

            String currentWeekString = obj.getString("currentweek");
            // Only the strings "1" and "0" are valid. Values such as "true" or "" are rejected
            // rather than read as false.
            if ("1".equals(currentWeekString)) {
                isCurrentWeek = true;
            } else if ("0".equals(currentWeekString)) {
                isCurrentWeek = false;
            } else {
                throw new FiTWrongServerResponce("FixtureWeek.FixtureWeek() wrong json object" +
                                                 " format: currentweek = " + currentWeekString);
            }
        } catch (JSONException e) {
            throw new FiTWrongServerResponce("FixtureWeek.FixtureWeek() wrong json object format", e);
        } catch (NumberFormatException e) {
            throw new FiTWrongServerResponce("FixtureWeek.FixtureWeek() wrong json object format", e);
        }
    }
}
