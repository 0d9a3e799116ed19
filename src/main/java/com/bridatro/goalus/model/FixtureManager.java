/*
 * Lazily created, process-wide store for competition fixture data, registered with
 * SingletonHolder. updateFixtureWeeks parses the week list and derives the current, minimum and
 * maximum gameweeks and two year strings. updateMatchInfo and updateFixtures parse JSON and cache
 * the result by fixture id or week id, and their getters read those caches back. Until
 * updateFixtureWeeks succeeds, the getters return defaults and the stage lookups return 1.
 * resetNormal clears everything and drops the singleton, so the next getInsatnce call builds a
 * fresh instance.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.SingletonHolder;
import com.bridatro.goalus.webClient.FiTWrongServerResponce;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FixtureManager implements Resetable {
    /**
     * Declared volatile so the double-checked locking in getInsatnce sees a fully constructed
     * instance.
     */
    private static volatile FixtureManager self = null;

    private ArrayList<FixtureWeek> fixtureWeeks;
    private int currentGameweek = -1;
    private int minGameweek = 0;
    private int maxGameweek = 0;
    private int compType = 1;

    private String firstYear;
    private String secondYear;

    private HashMap<Integer, MatchInfo> matchInfoMap = new HashMap<Integer, MatchInfo>();
    private HashMap<Integer, Fixtures> fixtures = new HashMap<Integer, Fixtures>();

    //////////////////////////////////////////////

    private FixtureManager() {
        // Every new instance registers itself, including the one created after resetNormal clears
        // the previous instance.
        SingletonHolder.getInsatnce().registerSingleton(this);
    }

    //////////////////////////////////////////////

    public static FixtureManager getInsatnce() {
        if (self == null) {
            synchronized (FixtureManager.class) {
                if (self == null)
                    self = new FixtureManager();
            }
        }
        return self;
    }

    //////////////////////////////////////////////

    public void updateFixtureWeeks(String json) throws FiTWrongServerResponce {
        JSONTokener jsonParser = new JSONTokener(json);
        try {
            // A top-level value that is not an object causes a ClassCastException, which is
            // wrapped below the same way as JSON errors.
            JSONObject jsonObj = (JSONObject) jsonParser.nextValue();

            JSONArray weeksArray = jsonObj.getJSONArray("weeks");
            compType = Integer.parseInt(jsonObj.getString("type"));

            int weeksArraySize = weeksArray.length();
            fixtureWeeks = new ArrayList<FixtureWeek>(weeksArraySize);

            for (int i = 0; i < weeksArraySize; ++i) {
                JSONObject week = weeksArray.getJSONObject(i);
                FixtureWeek fixtureWeek = new FixtureWeek(week);
                fixtureWeeks.add(fixtureWeek);
            }

            // For an empty weeks array, the current, minimum and maximum gameweeks and the years
            // keep whatever values they already had.
            if (fixtureWeeks.size() > 0) {

                // Defaults to week 1 when no entry is flagged as current. If several are flagged,
                // the first in list order wins. For example, ids 5, 6, 7 with 6 flagged give 6.
                currentGameweek = 1;
                for (FixtureWeek fixtureWeek : fixtureWeeks) {
                    if (fixtureWeek.isCurrentWeek) {
                        currentGameweek = fixtureWeek.fixtureWeekId;
                        break;
                    }
                }

                // The minimum and maximum come from list positions, not from comparing ids, so
                // they depend on the order the server sends the weeks in.
                minGameweek = fixtureWeeks.get(0).fixtureWeekId;
                // year is the first four characters of startDay
                firstYear = fixtureWeeks.get(0).startDay.substring(0, 4);

                maxGameweek = fixtureWeeks.get(fixtureWeeks.size() - 1).fixtureWeekId;
                // year is the first four characters of startDay
                secondYear = fixtureWeeks.get(fixtureWeeks.size() - 1).startDay.substring(0, 4);
            }
        } catch (JSONException e) {
            throw new FiTWrongServerResponce("FixtureManager.updateFixtureWeeks() get json data " +
                                             "in wrong format", e);
        } catch (ClassCastException e) {
            throw new FiTWrongServerResponce("FixtureManager.updateFixtureWeeks() get json data " +
                                             "in wrong format", e);
        }
    }

    public List<FixtureWeek> getFixtureWeeks() {
        return fixtureWeeks;
    }

    //////////////////////////////////////////////

    public void updateMatchInfo(String json, int fixtureid) throws FiTWrongServerResponce {
        if (fixtureid < 0) {
            throw new IllegalArgumentException("FixtureManager.updateMatchInfo() get wrong" +
                                               " fixtureId: fixtureId = " + fixtureid);
        }

        JSONTokener jsonParser = new JSONTokener(json);
        try {
            JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
            // The object is parsed before the map is touched, so a parse failure leaves any
            // earlier entry for this fixture cached.
            MatchInfo info = new MatchInfo(jsonObj);

            if (matchInfoMap.containsKey(fixtureid)) {
                matchInfoMap.remove(fixtureid);
            }
            matchInfoMap.put(fixtureid, info);
        } catch (JSONException e) {
            throw new FiTWrongServerResponce("FixtureManager.updateMatchInfo() get json data " +
                                             "in wrong format", e);
        } catch (ClassCastException e) {
            throw new FiTWrongServerResponce("FixtureManager.updateMatchInfo() get json data " +
                                             "in wrong format", e);
        }
    }

    public MatchInfo getMatchInfo(int fixtureid) {
        if (fixtureid < 0) {
            throw new IllegalArgumentException("FixtureManager.getMatchInfo() get wrong" +
                                               " fixtureId: fixtureId = " + fixtureid);
        }
        // Returns null for a fixture that has never been updated.
        return matchInfoMap.get(fixtureid);
    }

    //////////////////////////////////////////////

    public void updateFixtures(String json, int fixtureWeekId) throws FiTWrongServerResponce {
        if (fixtureWeekId < 0) {
            throw new IllegalArgumentException("FixtureManager.updateFixtures() get wrong " +
                                               "fixtureWeekId: fixtureWeekId = " + fixtureWeekId);
        }

        // Parsing happens first, so a FiTWrongServerResponce leaves the week's previously cached
        // Fixtures in place.
        Fixtures fixturesCurrent = new Fixtures(json);
        if (fixtures.containsKey(fixtureWeekId)) {
            fixtures.remove(fixtureWeekId);
        }
        fixtures.put(fixtureWeekId, fixturesCurrent);
    }

    public Fixtures getFixtures(int fixtureWeekId) {
        if (fixtureWeekId < 0) {
            throw new IllegalArgumentException("FixtureManager.getFixtures() get wrong" +
                                               " fixtureWeekId: fixtureWeekId = " +
                                               fixtureWeekId);
        }
        // Returns null for a week that has never been updated.
        return fixtures.get(fixtureWeekId);
    }

    //////////////////////////////////////////////

    public int getCompType() {
        return compType;
    }

    //////////////////////////////////////////////

    public int getMinGameweek() {
        return minGameweek;
    }

    public int getMaxGameweek() {
        return maxGameweek;
    }

    public int getCurrentGameweek() {
        return currentGameweek;
    }

    //////////////////////////////////////////////

    public String getFirstYear() {
        return firstYear;
    }

    public String getSecondYear() {
        return secondYear;
    }

    // get first gameweek id in given match stage

    public int firstGameweekInStage(int stage) {
        if (fixtureWeeks == null) {
            return 1;
        }
        for (FixtureWeek week : fixtureWeeks) {
            if (week.stage == stage) {
                return week.fixtureWeekId;
            }
        }

        return 1;
    }

    // get match stage for given gameweek id

    public int stageForGameweek(int gameweek) {
        if (fixtureWeeks == null) {
            return 1;
        }
        for (FixtureWeek week : fixtureWeeks) {
            if (week.fixtureWeekId == gameweek) {
                return week.stage;
            }
        }
        return 1;
    }

    //////////////////////////////////////////////

    @Override
    public void resetNormal() {
        // Clears all state on this instance. Setting self to null then makes the next getInsatnce
        // call create and register a new manager with fresh maps.
        fixtureWeeks = null;

        matchInfoMap = null;
        fixtures = null;

        currentGameweek = -1;
        minGameweek = 0;
        maxGameweek = 0;
        compType = 1;

        firstYear = "";
        secondYear = "";

        self = null;

        // System.gc only asks the runtime to collect garbage. It does not force a collection.
        System.gc();
    }
}
