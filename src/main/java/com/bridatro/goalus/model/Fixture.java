/*
 * Turns one match object from the server's JSON into an immutable Fixture. It parses numeric
 * fields that arrive as strings, maps short status codes onto Status, and reformats the block time
 * through Utils.convertStringLocalTime and a shared formatter. It also builds separate Goal lists
 * for the home and away sides. Goal is an inner class, so each Goal belongs to the Fixture whose
 * constructor creates it. A missing or malformed required field becomes FiTWrongServerResponce,
 * while a broken goal list is only logged and replaced with an empty list, so the fixture itself
 * still loads.
 */
package com.bridatro.goalus.model;

import android.util.Log;

import com.bridatro.goalus.Utils;
import com.bridatro.goalus.webClient.FiTWrongServerResponce;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fixture {
    private static final String TAG = Fixture.class.getCanonicalName();

    /**
     * One scoring event read from an entry of a fixture's homegoals or awaygoals array. Unknown
     * type codes and non-numeric times are rejected, not defaulted.
     */
    public class Goal {
        public final int fixtureTime; // goal time
        public final int parentfixtureplayerpointid; // Integer.MIN_VALUE if there is no parent
        public final String surname;
        public final EventType type;

        Goal(JSONObject obj) throws FiTWrongServerResponce {
            try {
                fixtureTime = Integer.parseInt(obj.getString("fixturetime"));

                // Only the exact text "null" selects the Integer.MIN_VALUE sentinel. Any other
                // non-numeric text throws NumberFormatException, which is rethrown below as
                // FiTWrongServerResponce.
                String parentAsString = obj.getString("parentfixtureplayerpointid");
                if (!parentAsString.equals("null"))
                    parentfixtureplayerpointid = Integer.parseInt(parentAsString);
                else
                    parentfixtureplayerpointid = Integer.MIN_VALUE;

                // The stored surname always carries one trailing space, so "Kane" is kept as "Kane
                // ".
                surname = obj.getString("surname") + " ";

                String typeString = obj.getString("type");
                // Only "g", "a" and "og" are accepted. Any other code, including different letter
                // case, throws instead of getting a default type.
                if ("g".equals(typeString)) {
                    type = EventType.GOAL;
                } else if ("a".equals(typeString)) {
                    type = EventType.ASSIST;
                } else if ("og".equals(typeString)) {
                    type = EventType.OWNGOAL;
                } else {
                    throw new FiTWrongServerResponce("Fixture.Goal.Goal() wrong json object" +
                                                     " format: type=" + typeString);
                }

            } catch (JSONException e) {
                // JSONException and NumberFormatException are both wrapped with the same message
                // and keep the original as the cause.
                throw new FiTWrongServerResponce("Fixture.Goal.Goal() wrong json object " +
                                                 "format", e);
            } catch (NumberFormatException e) {
                throw new FiTWrongServerResponce("Fixture.Goal.Goal() wrong json object " +
                                                 "format", e);
            }
        }
    }

    public static enum Status {
        STARTED,
        FULLTIME,
        NOT_STARTED,
        POSTPONED
    }

    public static enum EventType {
        GOAL,
        ASSIST,
        OWNGOAL
    }

    /**
     * One formatter is shared by every Fixture. Its locale is read once when the class loads. "hh"
     * gives a zero-padded 12-hour hour and "a" adds the AM/PM marker.
     */
    private static volatile SimpleDateFormat dateFormatter =
        new SimpleDateFormat("EEEE, dd MMMM yyyy hh:mm a", Locale.getDefault());

    public final int fixtureId; // fixtureId in IDB
    public final int homeTeamId; // homeTeamId in IDB
    public final String homeTeamName; // 'name' - not nickname, fullname name (i.e. 'Tottenham
    // Hotspur')
    public final String homeTeamAbbr; // example: SPH
    public final int awayTeamId; // awayTeamId in IDB
    public final String awayTeamName; // 'name' - not nickname, fullname name (i.e. 'Manchester
    // City')
    public final String awayTeamAbbr; // example: MNC
    public final int homeTeamScore; // homeTeamScore to int
    public final int awayTeamScore; // awayTeamScore to int
    public final boolean
        teamset; // IDB teamset to boolean 'true' if can click header for see match info, else -
    // false
    public final Status status; // IDB status
    public final String fixtureBlockTime; // formatted as 'EEEE, dd MMMM yyyy hh:mm a'
    public final int fixtureBlockId; // IDB fixtureBlockId
    public final int fixtureWeekId; // IDB fixtureWeekId
    public final String betUrl;

    /**
     * These two lists are not final, so they can be replaced after construction. The constructor
     * always leaves each one non-null.
     */
    public List<Goal> homeGoals;
    public List<Goal> awayGoals;

    Fixture(JSONObject obj) throws FiTWrongServerResponce {
        try {
            fixtureId = Integer.parseInt(obj.getString("fixtureid"));
            homeTeamId = Integer.parseInt(obj.getString("hometeamid"));
            homeTeamName = obj.getString("hometeamname");
            homeTeamAbbr = obj.getString("hometeamabbr");
            awayTeamId = Integer.parseInt(obj.getString("awayteamid"));
            awayTeamName = obj.getString("awayteamname");
            awayTeamAbbr = obj.getString("awayteamabbr");
            homeTeamScore = Integer.parseInt(obj.getString("hometeamscore"));
            awayTeamScore = Integer.parseInt(obj.getString("awayteamscore"));
            // Only the text "1" gives true. "0", "true" or any other value gives false.
            teamset = obj.getString("teamset").equalsIgnoreCase("1");

            String statusString = obj.getString("status");
            // Status codes are matched exactly: "s", "ns", "ft" and "p". Anything else throws, so
            // no fixture can have a null status.
            if ("s".equals(statusString))
                status = Status.STARTED;
            else if ("ns".equals(statusString))
                status = Status.NOT_STARTED;
            else if ("ft".equals(statusString))
                status = Status.FULLTIME;
            else if ("p".equals(statusString))
                status = Status.POSTPONED;
            else {
                throw new FiTWrongServerResponce("Fixture.Fixture() wrong json object format - " +
                                                 "status = " + statusString);
            }

            String timeString = obj.getString("fixtureblocktime");
            // A null result from the converter counts as an unreadable time and fails the whole
            // fixture, so fixtureBlockTime is never built from a missing date.
            Date date = Utils.convertStringLocalTime(timeString);
            if (date == null) {
                throw new FiTWrongServerResponce("Fixture.Fixture() wrong json object" +
                                                 " format: wrong time format - fixtureblocktime = " +
                                                 timeString);
            }
            fixtureBlockTime = dateFormatter.format(date);

            // When the key is absent the id falls back to -1. When it is present but not numeric,
            // parsing fails and the fixture is rejected.
            if (obj.has("fixtureblockid"))
                fixtureBlockId = Integer.parseInt(obj.getString("fixtureblockid"));
            else
                fixtureBlockId = -1;

            if (obj.has("fixtureweekid"))
                fixtureWeekId = Integer.parseInt(obj.getString("fixtureweekid"));
            else
                fixtureWeekId = -1;

            // beturl is required. If it is missing, getString throws and the fixture is rejected.
            betUrl = obj.getString("beturl");

            // The catch covers every Exception, including FiTWrongServerResponce thrown by Goal.
            // One bad entry therefore discards the whole home list, not just that goal. For
            // example, three goals with the second having type "x" give an empty list.
            if (obj.has("homegoals")) {
                try {
                    JSONArray homeGoalsJsonArray = obj.getJSONArray("homegoals");
                    int homeGoalsJsonArraySize = homeGoalsJsonArray.length();
                    homeGoals = new ArrayList<Goal>(homeGoalsJsonArraySize);

                    for (int i = 0; i < homeGoalsJsonArraySize; ++i) {
                        JSONObject goalJson = homeGoalsJsonArray.getJSONObject(i);
                        Goal goal = new Goal(goalJson);
                        homeGoals.add(goal);
                    }
                } catch (Exception e) {
                    Log.v(TAG, e.getLocalizedMessage());
                    e.printStackTrace();
                    // Any goals added before the failure are dropped along with the partial list.
                    homeGoals = new ArrayList<Goal>();
                }
            } else
                homeGoals = new ArrayList<Goal>();


            // The away side follows the same rules as the home side: a missing key or any failing
            // entry leaves an empty list.
            if (obj.has("awaygoals")) {
                try {
                    JSONArray awayGoalsJsonArray = obj.getJSONArray("awaygoals");
                    int awayGoalsJsonArraySize = awayGoalsJsonArray.length();
                    awayGoals = new ArrayList<Goal>(awayGoalsJsonArraySize);

                    for (int i = 0; i < awayGoalsJsonArraySize; ++i) {
                        JSONObject goalJson = awayGoalsJsonArray.getJSONObject(i);
                        Goal goal = new Goal(goalJson);
                        awayGoals.add(goal);
                    }
                } catch (Exception e) {
                    Log.v(TAG, e.getLocalizedMessage());
                    e.printStackTrace();
                    awayGoals = new ArrayList<Goal>();
                }
            } else
                awayGoals = new ArrayList<Goal>();

        } catch (JSONException e) {
            // Failures from the required fields above reach here, not the goal-list catch blocks,
            // because those blocks cover only the goal parsing.
            throw new FiTWrongServerResponce("Fixture.Fixture() wrong json object format", e);
        } catch (NumberFormatException e) {
            throw new FiTWrongServerResponce("Fixture.Fixture() wrong json object format", e);
        }
    }
}
