/*
 * Builds a mini-league summary from a JSON object, leniently. A missing key, or the literal text
 * "null", falls back to 0, an empty string or false. The name has a short backslash sequence
 * removed. A second path builds the summary from a MiniLeagueDetails parsed from raw data, copying
 * its fields and keeping the details. updateDetails can replace the details later, while the
 * summary fields stay final.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.webClient.FiTWrongServerResponce;

import org.json.JSONException;
import org.json.JSONObject;

public class MiniLeague {

    public final int miniLeagueId;
    public final int userId;
    public final String firstName;
    public final String lastName;
    public final String miniLeagueName;
    public final boolean official;

    /**
     * Null when built from the JSON constructor until updateDetails is called.
     */
    public MiniLeagueDetails details;

    public MiniLeague(JSONObject jsonObject) throws FiTWrongServerResponce {

        try {

            // When present, the id must be numeric text; anything else reaches the
            // NumberFormatException handler.
            if (jsonObject.has("minileagueid")) {
                miniLeagueId = Integer.parseInt(jsonObject.getString("minileagueid"));
            } else {
                miniLeagueId = 0;
            }

            if (jsonObject.has("userid")) {
                // The literal "null" is turned into "0" before parsing, so such a user id becomes
                // 0.
                userId = Integer.parseInt(
                        (isNull(jsonObject.getString("userid"))) ? "0" : jsonObject.getString(
                                "userid"));
            } else {
                userId = 0;
            }

            if (jsonObject.has("firstname")) {
                firstName = (isNull(jsonObject.getString("firstname"))) ? ""
                        : jsonObject.getString("firstname");
            } else {
                firstName = "";
            }

            if (jsonObject.has("lastname")) {
                lastName = (isNull(jsonObject.getString("lastname"))) ? "" : jsonObject.getString(
                        "lastname");
            } else {
                lastName = "";
            }

            String name;

            if (jsonObject.has("name")) {
                name = (isNull(jsonObject.getString("name"))) ? "" : jsonObject.getString("name");
            } else {
                name = "";
            }

            // drop up to five characters starting at the first backslash
            int index = name.indexOf("\\");
            if (index != -1) {
                miniLeagueName = name.substring(0, index) + name.substring(
                        Math.min(index + 5, name.length()), name.length());
            } else {
                miniLeagueName = name;
            }

            if (jsonObject.has("official")) {
                // Only "1" makes the league official; "true" or "yes" give false.
                official = jsonObject.getString("official")
                        .equalsIgnoreCase("1");
            } else {
                official = false;

            }

        } catch (JSONException e) {
            throw new FiTWrongServerResponce(
                    "PlayerInTeam.PlayerInTeam() wrong Player json object format", e);
        } catch (NumberFormatException e) {
            throw new FiTWrongServerResponce(
                    "PlayerInTeam.PlayerInTeam() wrong Player json object format", e);
        }
    }

    /**
     * True for the literal text "null".
     */
    private boolean isNull(String value) {
        return value.equals("null") || value
                == null;
    }

    /**
     * Copies the summary fields from already parsed details, so both construction paths fill the
     * same fields.
     */
    private MiniLeague(MiniLeagueDetails details) {
        this.miniLeagueId = details.miniLeagueId;
        this.userId = details.userId;
        this.firstName = details.firstName;
        this.lastName = details.lastName;
        this.miniLeagueName = details.miniLeagueName;
        this.official = details.official;
        this.details = details;
    }

    public static MiniLeague initWithDetails(String rawData) throws FiTWrongServerResponce {

        // Parsing errors from MiniLeagueDetails propagate before any MiniLeague is created.
        MiniLeagueDetails details = new MiniLeagueDetails(rawData);
        return new MiniLeague(details);
    }

    public void updateDetails(String data) throws FiTWrongServerResponce {
        // Only the details are replaced; the final summary fields keep the values from
        // construction.
        details = new MiniLeagueDetails(data);

    }
}
