// Part of the stand-in game server: competitions (a competition's standings overall, this month
// and this week, and among Facebook friends), credit competitions (seeded from creditcomps.json,
// entered with credits, the pot shared out by place), and the match centre's fixtures and match
// info.
package com.bridatro.goalus.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.bridatro.goalus.stubserver.State.App;
import com.bridatro.goalus.stubserver.State.CreditComp;
import com.bridatro.goalus.stubserver.State.Fixture;
import com.bridatro.goalus.stubserver.State.Player;
import com.bridatro.goalus.stubserver.State.Team;
import com.bridatro.goalus.stubserver.State.User;
import com.bridatro.goalus.stubserver.State.Week;

public class CompetitionMethods {

    /** A competition's standings have the id appid * 10 + period: 1 overall, 2 monthly, 3 weekly. */
    private static final String[] PERIODS = {"", "seasonal", "monthly", "weekly"};
    private static final String[] TROPHIES = {"", "lge", "mini_mon", "mini_wk"};

    static void register() {
        GameServer.register("getCompetitions", CompetitionMethods::getCompetitions);
        GameServer.register("getStandings", CompetitionMethods::getStandings);
        GameServer.register("getFacebookStandings", CompetitionMethods::getFacebookStandings);
        GameServer.register("getCreditComps", CompetitionMethods::getCreditComps);
        GameServer.register("getCreditComp", CompetitionMethods::getCreditComp);
        GameServer.register("addCreditCompTeam", CompetitionMethods::addCreditCompTeam);
        GameServer.register("getFixtures", CompetitionMethods::getFixtures);
        GameServer.register("getFixture", CompetitionMethods::getFixture);
    }

    /** The active team's competition: its header and, for each period, the team's place. */
    static JsonElement getCompetitions(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        Team team = state.activeTeam(user);
        if (team == null) {
            return GameServer.error(State.NOT_FOUND, "You have no iTeam in " + state.app(user.currentApp).name);
        }
        App app = state.app(team.app);
        Week week = state.currentWeek(app.appid);
        String[] names = {"", "Overall", "This month", week == null ? "This week" : "Gameweek " + week.id};
        JsonObject reply = GameServer.ok(app.name);
        reply.addProperty("apptype", String.valueOf(app.apptype));
        reply.add("team", header(state, team, user));
        for (int period = 1; period <= 3; period++) {
            JsonObject c = new JsonObject();
            c.addProperty("compid", String.valueOf(app.appid * 10 + period));
            c.addProperty("name", names[period]);
            c.addProperty("trophytype", TROPHIES[period]);
            // The seed has no competition images or links.
            c.addProperty("bannerimage", "");
            c.addProperty("fullimage", "");
            c.addProperty("link", "");
            c.addProperty("values", String.valueOf(points(team, period)));
            c.addProperty("position", String.valueOf(standings(state, app.appid, period).indexOf(team) + 1));
            JsonArray comps = new JsonArray();
            comps.add(c);
            JsonObject section = new JsonObject();
            section.addProperty("ccs", period > 1 && !creditComps(state, app.appid, period == 2 ? "m" : "w").isEmpty() ? "1" : "0");
            section.add("comps", comps);
            reply.add(PERIODS[period], section);
        }
        return reply;
    }

    static JsonElement getStandings(Request request, State state) {
        if (request.user() == null) {
            return GameServer.noSession();
        }
        int id = request.number("competitionid", 0);
        App app = state.app(id / 10);
        int period = id % 10;
        if (app == null || period < 1 || period > 3) {
            return GameServer.error(State.NOT_FOUND, "No such competition");
        }
        JsonArray current = new JsonArray();
        for (Team t : standings(state, app.appid, period)) {
            current.add(TeamMethods.teamRow(state, t, points(t, period)));
        }
        JsonObject data = new JsonObject();
        data.add("current", current);
        return GameServer.ok(app.name, data);
    }

    /**
     * The overall standings of the user and the friends sent ("friends", a JSON array of Facebook
     * ids, matched against the managers' social sign-in ids) in the user's competition.
     */
    static JsonElement getFacebookStandings(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        Set<String> friends = request.texts("friends");
        if (friends == null) {
            return GameServer.error(State.MISSING_PARAMETER, "No friends were sent");
        }
        JsonArray rows = new JsonArray();
        for (Team t : standings(state, user.currentApp, 1)) {
            User owner = state.user(t.user);
            if (owner == user || friends.contains(owner.socialUid)) {
                JsonObject o = TeamMethods.teamRow(state, t, t.points);
                o.addProperty("fbuserid", owner.socialUid == null ? "" : owner.socialUid);
                rows.add(o);
            }
        }
        return rows;
    }

    /** The credit competitions of one type (w or m) in the user's competition, by phase. */
    static JsonElement getCreditComps(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        JsonObject data = new JsonObject();
        Team team = state.activeTeam(user);
        if (team != null) {
            data.add("team", header(state, team, user));
        }
        for (String phase : new String[] {"current", "upcoming", "previous"}) {
            data.add(phase, new JsonArray());
        }
        for (CreditComp c : creditComps(state, user.currentApp, request.text("type"))) {
            List<Team> standings = creditStandings(state, c);
            Team mine = null;
            for (Team t : standings) {
                mine = t.user == user.id ? t : mine;
            }
            String phase = phase(state, c);
            JsonObject o = new JsonObject();
            o.addProperty("creditcompid", String.valueOf(c.id));
            o.addProperty("name", c.name);
            o.addProperty("entry", String.valueOf(c.entry));
            o.addProperty("maxteams", String.valueOf(c.maxteams));
            o.addProperty("numteams", String.valueOf(c.teams.size()));
            o.addProperty("ismember", mine != null);
            o.addProperty("closed", !phase.equals("upcoming") || c.teams.size() >= c.maxteams);
            o.addProperty("pot", String.valueOf(c.entry * c.teams.size()));
            o.addProperty("minpot", String.valueOf(c.minpot));
            o.addProperty("maxpot", String.valueOf(Math.max(c.entry * c.maxteams, c.minpot)));
            o.addProperty("status", phase);
            o.addProperty("deadline", State.time(state.weekStart(state.week(c.weeks.get(0)))));
            o.addProperty("position", String.valueOf(standings.indexOf(mine) + 1));
            o.addProperty("prizeplaces", String.valueOf(prizePlaces(c)));
            data.getAsJsonArray(phase).add(o);
        }
        return GameServer.ok("Credit competitions", data);
    }

    /** One credit competition: its pot and prizes, and its teams best first. */
    static JsonElement getCreditComp(Request request, State state) {
        if (request.user() == null) {
            return GameServer.noSession();
        }
        CreditComp c = creditComp(state, request.number("creditcompid", 0));
        if (c == null) {
            return GameServer.error(State.NOT_FOUND, "No such credit competition");
        }
        JsonArray prizes = new JsonArray();
        for (int i = 0; i < c.prizes.size(); i++) {
            JsonObject p = new JsonObject();
            p.addProperty("position", String.valueOf(i + 1));
            p.addProperty("prize", String.valueOf(prize(c, i)));
            prizes.add(p);
        }
        JsonObject comp = new JsonObject();
        comp.addProperty("name", c.name);
        comp.addProperty("pot", String.valueOf(pot(c)));
        comp.add("prizes", prizes);
        JsonArray teams = new JsonArray();
        for (Team t : creditStandings(state, c)) {
            JsonObject o = TeamMethods.addSquadTotals(state, t, TeamMethods.teamRow(state, t, points(t, period(c))));
            o.addProperty("value", State.decimal(state.value(t)));
            teams.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("comp", comp);
        data.add("teams", teams);
        return GameServer.ok(c.name, data);
    }

    /**
     * Enters the active team in an upcoming credit competition of its competition, taking the
     * entry fee from the user's credits (code 6 when they fall short).
     */
    static JsonElement addCreditCompTeam(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        CreditComp c = creditComp(state, request.number("creditcompid", 0));
        if (c == null) {
            return GameServer.error(State.NOT_FOUND, "No such credit competition");
        }
        Team team = state.activeTeam(user);
        if (team == null || team.app != c.app) {
            return GameServer.error(State.PERMISSION_DENIED, "You need an iTeam in " + state.app(c.app).name + " to enter " + c.name);
        }
        if (!phase(state, c).equals("upcoming") || c.teams.size() >= c.maxteams) {
            return GameServer.error(State.PERMISSION_DENIED, c.name + " is closed for entries");
        }
        for (Team t : creditStandings(state, c)) {
            if (t.user == user.id) {
                return GameServer.error(State.VALIDATION, "You have already entered " + c.name);
            }
        }
        if (user.credits < c.entry) {
            return GameServer.shortOfCredits(c.name, c.entry, user.credits);
        }
        user.credits -= c.entry;
        // The team id is added to the competition with no record of when it entered.
        c.teams.add(team.id);
        JsonObject data = new JsonObject();
        data.addProperty("credits", String.valueOf(user.credits));
        return GameServer.ok(team.name + " has entered " + c.name + ": " + user.credits + " credits are left", data);
    }

    /** A fixture week's fixtures in kick-off order. */
    static JsonElement getFixtures(Request request, State state) {
        if (request.user() == null) {
            return GameServer.noSession();
        }
        Week week = state.week(request.number("fixtureweekid", 0));
        if (week == null) {
            return GameServer.error(State.NOT_FOUND, "No such fixture week");
        }
        JsonArray list = new JsonArray();
        for (Fixture f : state.fixturesOf(week)) {
            list.add(fixtureJson(state, f));
        }
        return list;
    }

    /** One fixture with both clubs' players and each one's points from it. */
    static JsonElement getFixture(Request request, State state) {
        if (request.user() == null) {
            return GameServer.noSession();
        }
        int id = request.number("fixtureid", 0);
        Fixture f = State.first(state.fixtures, x -> x.id == id);
        if (f == null) {
            return GameServer.error(State.NOT_FOUND, "No such fixture");
        }
        JsonObject o = fixtureJson(state, f);
        o.add("homeplayers", lineup(state, f, f.home));
        o.add("awayplayers", lineup(state, f, f.away));
        return o;
    }

    private static JsonObject fixtureJson(State state, Fixture f) {
        boolean played = state.played(f);
        JsonObject o = GameMethods.fixtureClubs(state, f);
        o.addProperty("fixtureblocktime", State.time(f.time));
        o.addProperty("status", played ? "ft" : "ns");
        o.addProperty("hometeamscore", played ? String.valueOf(f.score[0]) : "");
        o.addProperty("awayteamscore", played ? String.valueOf(f.score[1]) : "");
        // Every fixture is sent with teamset "0".
        o.addProperty("teamset", "0");
        return o;
    }

    private static JsonArray lineup(State state, Fixture f, int club) {
        JsonArray list = new JsonArray();
        for (Player p : state.players) {
            if (p.club == club) {
                // Every player of the club is listed, not just those who took part in the match.
                JsonObject o = GameMethods.playerJson(state, p, state.app(state.week(f.week).app), null);
                // Each listed player is marked as a starter, whether or not the fixture has been
                // played.
                o.addProperty("selection", "start");
                // An unplayed fixture gives 0 points for every player.
                o.addProperty("fixturepoints", String.valueOf(state.played(f) ? GameMethods.fixturePoints(p, f) : 0));
                list.add(o);
            }
        }
        return list;
    }

    /** The active team as the competition screens' headers read it. */
    private static JsonObject header(State state, Team team, User user) {
        JsonObject full = TeamMethods.teamJson(state, team, user);
        JsonObject o = new JsonObject();
        for (String key : new String[] {"badgeid", "points", "pointsthisweek", "mgrfirstname", "mgrlastname", "maxtransfers", "transfersused", "bank"}) {
            o.add(key, full.get(key));
        }
        o.addProperty("name", team.name);
        return o;
    }

    private static int points(Team t, int period) {
        return period == 1 ? t.points : period == 2 ? t.monthpoints : t.weekpoints;
    }

    /** Sorts the teams best first by the period's points (1 overall, 2 month, 3 week); equals keep their order. */
    static List<Team> ranked(List<Team> teams, int period) {
        teams.sort((a, b) -> Integer.compare(points(b, period), points(a, period)));
        return teams;
    }

    /** The competition's teams, best first by the period's points. */
    static List<Team> standings(State state, int appId, int period) {
        List<Team> list = new ArrayList<Team>();
        for (Team t : state.teams) {
            if (t.app == appId) {
                list.add(t);
            }
        }
        return ranked(list, period);
    }

    private static List<CreditComp> creditComps(State state, int appId, String type) {
        List<CreditComp> list = new ArrayList<CreditComp>();
        for (CreditComp c : state.creditcomps) {
            if (c.app == appId && c.type.equals(type)) {
                list.add(c);
            }
        }
        return list;
    }

    private static CreditComp creditComp(State state, int id) {
        return State.first(state.creditcomps, c -> c.id == id);
    }

    /** Upcoming until its first week has started; current until its last week is over. */
    static String phase(State state, CreditComp c) {
        if (!state.weekStarted(state.week(c.weeks.get(0)))) {
            return "upcoming";
        }
        return state.weekOver(state.week(c.weeks.get(c.weeks.size() - 1))) ? "previous" : "current";
    }

    /** A credit competition's teams, best first by their weekly or monthly points. */
    static List<Team> creditStandings(State state, CreditComp c) {
        return ranked(state.teams(c.teams), period(c));
    }

    private static int period(CreditComp c) {
        return c.type.equals("m") ? 2 : 3;
    }

    static int prizePlaces(CreditComp c) {
        return Math.min(c.prizes.size(), c.teams.size());
    }

    private static int pot(CreditComp c) {
        return Math.max(c.entry * c.teams.size(), c.minpot);
    }

    static int prize(CreditComp c, int place) {
        return pot(c) * c.prizes.get(place) / 100;
    }
}
