/*
 * Parses one manager profile, sent by the server as a JSON object string, into public fields. The
 * profile holds a list of competitions, each with its teams, and a list of trophies. The
 * constructor fills everything in one pass. Any JSON, cast or number error is rethrown as
 * FiTWrongServerResponce with the original exception as cause, so callers only handle that one
 * type. The profile then stays as built, except credits, creditsescrow and dob, which are not
 * final. Trophie is static and Parcelable so trophy lists can be passed through a Parcel without
 * the rest of the profile.
 */
package com.bridatro.goalus.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bridatro.goalus.webClient.FiTWrongServerResponce;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ManagerData {

    public final String firstName;
    public final String lastName;
    public final String image;
    public final ArrayList<Comp> comps;
    public final int level;
    public final int euroLevel;
    public final int interLevel;
    /**
     * Becomes 0 when the server omits "credits"; creditsescrow below follows the same rule.
     */
    public int credits;
    public int creditsescrow;
    public final boolean isCoach;
    public final boolean isChairman;
    public final boolean isMine;
    public final boolean isBlocked;
    public final int unread;
    public final ArrayList<Trophie> trophies;
    /**
     * Stays null when the response has no "dob" key.
     */
    public Calendar dob;
    public final String supports;
    public final String joined;

    public ManagerData(String data) throws FiTWrongServerResponce {
        JSONTokener tokener = new JSONTokener(data);
        try {
            // A top-level JSON array, or any non-object value, fails this cast; the
            // ClassCastException is caught at the end and rethrown.
            JSONObject obj = (JSONObject) tokener.nextValue();
            firstName = obj.getString("firstname");
            lastName = obj.getString("lastname");
            image = obj.getString("image");

            JSONArray array = obj.getJSONArray("comps");
            final int n = array.length();
            comps = new ArrayList<Comp>(n);
            for (int i = 0; i < n; ++i) {
                JSONObject comp = array.getJSONObject(i);
                comps.add(new Comp(comp));
            }

            // These three keys are required and are read as text and parsed; a missing key throws
            // JSONException and non-digit text throws NumberFormatException.
            level = Integer.parseInt(obj.getString("level"));
            euroLevel = Integer.parseInt(obj.getString("eurolevel"));
            interLevel = Integer.parseInt(obj.getString("interlevel"));
            // The "0" default only covers a missing key; a value that is present but not numeric
            // still throws NumberFormatException.
            credits = Integer.parseInt(obj.optString("credits", "0"));
            creditsescrow = Integer.parseInt(obj.optString("creditsescrow", "0"));
            String strCoach = obj.getString("coach");
            // Only 0 and 1 are accepted, so "2" throws FiTWrongServerResponce here, while "true"
            // fails in parseInt and reaches the NumberFormatException handler.
            switch (Integer.parseInt(strCoach)) {
                case 0:
                    isCoach = false;
                    break;
                case 1:
                    isCoach = true;
                    break;
                default:
                    throw new FiTWrongServerResponce(
                            "ManagerData.ManagerData(): wrong value of \"isCoach\" tag - " + strCoach);
            }

            // Unlike coach, ismine and isblocked, this flag is optional, and a missing key means
            // not chairman.
            String strChai = obj.optString("ischairman", "0");
            switch (Integer.parseInt(strChai)) {
                case 0:
                    isChairman = false;
                    break;
                case 1:
                    isChairman = true;
                    break;
                default:
                    throw new FiTWrongServerResponce(
                            "ManagerData.ManagerData(): wrong value of \"isCoach\" tag - " + strChai);
            }

            String strMine = obj.getString("ismine");
            switch (Integer.parseInt(strMine)) {
                case 0:
                    isMine = false;
                    break;
                case 1:
                    isMine = true;
                    break;
                default:
                    throw new FiTWrongServerResponce(
                            "ManagerData.ManagerData(): wrong value of \"ismine\" tag - " + strMine);
            }

            String strBlocked = obj.getString("isblocked");
            switch (Integer.parseInt(strBlocked)) {
                case 0:
                    isBlocked = false;
                    break;
                case 1:
                    isBlocked = true;
                    break;
                default:
                    throw new FiTWrongServerResponce(
                            "ManagerData.ManagerData(): wrong value of \"ismine\" tag - " + strBlocked);
            }

            // optInt gives 0 when the key is missing or cannot be converted, so unread never makes
            // the parse fail.
            unread = obj.optInt("unread");

            JSONArray trphArray = obj.getJSONArray("trophies");
            final int m = trphArray.length();
            trophies = new ArrayList<Trophie>(m);
            for (int i = 0; i < m; ++i) {
                JSONObject trphyObj = trphArray.getJSONObject(i);
                trophies.add(new Trophie(trphyObj));
            }

            // The optional dob is expected as day/month/year separated by slashes.
            if (obj.has("dob")) {
                String strDob = obj.getString("dob");
                Pattern pattern = Pattern.compile("/");
                // Pattern.split drops trailing empty strings, so text ending in a slash, such as
                // "1/2/", gives two pieces and is rejected by the check below.
                String[] dobPieces = pattern.split(strDob);
                if (dobPieces.length != 3) {
                    throw new FiTWrongServerResponce(
                            "UserSettingsManager.updateData() : wrong \"dob\" value. dob = " + strDob
                                    + ".");
                }

                try {
                    // A non-numeric piece throws NumberFormatException, which this inner handler
                    // does not catch; the outer handler wraps it instead.
                    int day = Integer.parseInt(dobPieces[0]);
                    int month = Integer.parseInt(dobPieces[1]);
                    int year = Integer.parseInt(dobPieces[2]);

                    // Calendar months are zero-based, so the month piece "12" becomes 11,
                    // December; GregorianCalendar is lenient by default, so an out-of-range day
                    // rolls into the next month instead of failing.
                    dob = new GregorianCalendar(year, month - 1, day);
                } catch (NullPointerException e) {
                    dob = null;
                    throw new FiTWrongServerResponce(
                            "UserSettingsManager.updateData() : wrong \"dob\" value. dob = " + strDob
                                    + ".",
                            e);
                }
            }

            supports = obj.getString("supports");
            joined = obj.getString("joined");
        } catch (org.json.JSONException e) {
            throw new FiTWrongServerResponce("ManagerData.ManagerData() " +
                    "get json data in wrong format", e);
        } catch (java.lang.ClassCastException e) {
            throw new FiTWrongServerResponce("ManagerData.ManagerData() " +
                    "get json data in wrong format", e);
        } catch (NumberFormatException e) {
            throw new FiTWrongServerResponce("ManagerData.ManagerData() " +
                    "get json data in wrong format", e);
        }


    }

    /**
     * One competition the manager takes part in, with its teams. It is an inner, non-static class,
     * so each instance is created through an enclosing ManagerData, here only from its
     * constructor.
     */
    public class Comp {

        public int compid;
        public final String name;
        public int type;
        public final boolean active;
        public final ArrayList<Team> teams;

        Comp(JSONObject comp) throws FiTWrongServerResponce {
            try {
                name = comp.getString("comp");
                active = comp.getBoolean("active");
                // -1 marks a competition whose "compid" is absent.
                compid = comp.optInt("compid", -1);
                // The type id arrives as text; Integer.valueOf throws NumberFormatException for
                // non-digits, and the result is unboxed into the int field.
                type = Integer.valueOf(comp.getString("comptypeid"));

                JSONArray array = comp.getJSONArray("teams");
                final int n = array.length();
                teams = new ArrayList<Team>(n);
                for (int i = 0; i < n; ++i) {
                    JSONObject team = array.getJSONObject(i);
                    teams.add(new Team(team));
                }
            } catch (org.json.JSONException e) {
                throw new FiTWrongServerResponce("Comp.Comp(): wrong Comp object format");
            } catch (NumberFormatException e) {
                throw new FiTWrongServerResponce("Comp.Comp(): wrong Comp object format");
            }
        }
    }

    /**
     * One team inside a competition. The id, badge id and points all arrive as strings and are
     * parsed, so any non-numeric value makes the whole profile parse fail.
     */
    public class Team {

        public final int teamId;
        public final String name;
        public final int badgeId;
        public final int points;

        Team(JSONObject team) throws FiTWrongServerResponce {
            try {
                teamId = Integer.valueOf(team.getString("teamid"));
                name = team.getString("teamname");
                badgeId = Integer.valueOf(team.getString("badgeid"));
                points = Integer.valueOf(team.getString("points"));

            } catch (org.json.JSONException e) {
                throw new FiTWrongServerResponce("Team.Team(): wrong Team object format");
            } catch (NumberFormatException e) {
                throw new FiTWrongServerResponce("Team.Team(): wrong Team object format");
            }
        }
    }

    /**
     * One trophy entry held as six strings, all required when read from JSON.
     */
    public static class Trophie implements Parcelable {

        public final String type;
        public final String competition;
        public final String result;
        public final String teamName;
        public final String season;
        public final String appType;

        Trophie(JSONObject trophie) throws FiTWrongServerResponce {
            try {
                type = trophie.getString("type");
                competition = trophie.getString("competition");
                result = trophie.getString("result");
                teamName = trophie.getString("teamname");
                season = trophie.getString("season");
                appType = trophie.getString("apptype");
            } catch (org.json.JSONException e) {
                throw new FiTWrongServerResponce("Trophie.Trophie(): wrong Team object format");
            }
        }

        public Trophie(Parcel in) {
            // Sized to six to match the six strings written by writeToParcel.
            String[] data = new String[6];

            in.readStringArray(data);
            // the order needs to be the same as in writeToParcel() method
            type = data[0];
            competition = data[1];
            result = data[2];
            teamName = data[3];
            season = data[4];
            appType = data[5];
        }

        @Override
        public int describeContents() {
            // 0 because the object carries no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeStringArray(new String[] {
                    type, competition, result, teamName, season, appType
            });
        }

        /**
         * Android uses this creator to rebuild Trophie objects and arrays read from a Parcel.
         */
        public static final Parcelable.Creator<Trophie> CREATOR = new Parcelable.Creator<Trophie>() {
            @Override
            public Trophie createFromParcel(Parcel in) {
                return new Trophie(in);
            }

            @Override
            public Trophie[] newArray(int size) {
                return new Trophie[size];
            }
        };
    }
}
