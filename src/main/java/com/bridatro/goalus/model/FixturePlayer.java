/*
 * A Player with two extra values for one fixture: points and a start-or-substitute selection. The
 * Player constructor reads the shared fields first. Errors in the extra fields are rethrown as
 * FiTWrongServerResponce with the original exception as the cause.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.webClient.FiTWrongServerResponce;

import org.json.JSONException;
import org.json.JSONObject;

public class FixturePlayer extends Player {
    public static enum Selection {
        START,
        SUB
    }

    public final int fixturePoints;
    public final Selection selection;

    FixturePlayer(JSONObject obj) throws FiTWrongServerResponce {
        super(obj);
        try {
            // isNull is true both when the key is absent and when its value is JSON null. In
            // either case points default to 0 rather than failing.
            if (!obj.isNull("fixturepoints")) {
                fixturePoints = Integer.parseInt(obj.getString("fixturepoints"));
            } else {
                fixturePoints = 0;
            }

            // Only "start" and "sub" are accepted, matched exactly. Any other value rejects the
            // player.
            String selectionString = obj.getString("selection");
            if ("start".equals(selectionString)) {
                selection = Selection.START;
            } else if ("sub".equals(selectionString)) {
                selection = Selection.SUB;
            } else {
                throw new FiTWrongServerResponce("FixturePlayer.FixturePlayer() wrong Player " +
                                                 "json object format : \"selection\" value wrong");
            }
        } catch (JSONException e) {
            throw new FiTWrongServerResponce("FixturePlayer.FixturePlayer() wrong Player json "
                                             + "object format", e);
        } catch (NumberFormatException e) {
            throw new FiTWrongServerResponce("FixturePlayer.FixturePlayer() wrong Player json object" +
                                             " format", e);
        }
    }
}
