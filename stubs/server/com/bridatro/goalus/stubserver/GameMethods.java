// Part of the stand-in game server: the game's own data as the app loads it at start-up and on its
// player and fixture screens (competitions, prices, players, fixture weeks, kick-off times,
// supported clubs, banners).
package com.bridatro.goalus.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import com.bridatro.goalus.stubserver.State.App;
import com.bridatro.goalus.stubserver.State.Club;
import com.bridatro.goalus.stubserver.State.Fixture;
import com.bridatro.goalus.stubserver.State.Player;
import com.bridatro.goalus.stubserver.State.Team;
import com.bridatro.goalus.stubserver.State.User;
import com.bridatro.goalus.stubserver.State.Week;

/**
 * Serves the game's competition, player, fixture-week, kick-off and supported-club data as JSON
 * built with Gson from the shared State, with most values written as text. register() binds each
 * handler to its server method name in GameServer, which calls it when it starts and before any
 * request is handled. Every handler here except the price, support-league, support-team and banner
 * ones returns the no-session error when the request has no user. Player points come from
 * fixturePoints over the played fixtures that played() collects, latest first, from clubFixtures'
 * time-sorted list; HeadToHeadMethods also calls fixturePoints to total a team's week.
 */
public class GameMethods {

    static void register() {
        GameServer.register("getApps", GameMethods::getApps);
        GameServer.register("setCurrentApp", GameMethods::setCurrentApp);
        GameServer.register("getPriceInformation", GameMethods::getPriceInformation);
        GameServer.register("getPlayers", GameMethods::getPlayers);
        GameServer.register("getPlayerForm", GameMethods::getPlayerForm);
        GameServer.register("getFixtureWeeks", GameMethods::getFixtureWeeks);
        GameServer.register("getScheduledTimes", GameMethods::getScheduledTimes);
        GameServer.register("getSupportLeagues", GameMethods::getSupportLeagues);
        GameServer.register("getSupportTeams", GameMethods::getSupportTeams);
        GameServer.register("getBanner", GameMethods::getBanner);
    }

    /** The competitions that are not hidden, and the one the user plays in now. */
    static JsonElement getApps(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        JsonArray apps = new JsonArray();
        for (App app : state.apps) {
            if (!"h".equals(app.status)) {
                JsonObject a = new JsonObject();
                a.addProperty("appid", String.valueOf(app.appid));
                a.addProperty("apptype", String.valueOf(app.apptype));
                a.addProperty("name", app.name);
                a.addProperty("status", app.status);
                a.addProperty("sameteam", String.valueOf(app.sameteam));
                a.addProperty("prizes", app.prizes);
                a.addProperty("description", app.description);
                a.addProperty("preseason", app.preseason);
                List<Week> weeks = state.weeksOf(app.appid);
                if (!weeks.isEmpty()) {
                    a.addProperty("seasonstart", State.time(state.weekStart(weeks.get(0))));
                }
                apps.add(a);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("currentappid", String.valueOf(user.currentApp));
        data.add("availableapps", apps);
        return GameServer.ok(apps.size() + " competitions", data);
    }

    /** Makes another active competition the user's current one. */
    static JsonElement setCurrentApp(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        App app = state.app(request.number("appid", 0));
        if (app == null) {
            return GameServer.error(State.NOT_FOUND, "No such competition");
        }
        if (!"a".equals(app.status)) {
            return GameServer.error(State.PERMISSION_DENIED, app.name + " is not open yet");
        }
        user.currentApp = app.appid;
        return GameServer.ok("You are now playing " + app.name);
    }

    /** The store's prices and switches; the app reads them from "description". */
    static JsonElement getPriceInformation(Request request, State state) {
        JsonObject reply = GameServer.ok("");
        reply.add("description", state.prices.deepCopy());
        return reply;
    }

    /** Every player of the current competition's clubs. */
    static JsonElement getPlayers(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        App app = state.app(user.currentApp);
        JsonArray players = new JsonArray();
        for (Player p : state.playersOf(app)) {
            players.add(playerJson(state, p, app, null));
        }
        return players;
    }

    /** The player's last five results with his points, and his club's next five fixtures. */
    static JsonElement getPlayerForm(Request request, State state) {
        if (request.user() == null) {
            return GameServer.noSession();
        }
        Player player = state.player(request.number("playerid", 0));
        if (player == null) {
            return GameServer.error(State.NOT_FOUND, "No such player");
        }
        JsonArray form = new JsonArray();
        for (Fixture f : played(state, player.club, 5)) {
            int scored = f.scored(player.club);
            int conceded = f.conceded(player.club);
            JsonObject o = new JsonObject();
            o.addProperty("date", day(f.time));
            o.addProperty("opposition", state.club(f.opponent(player.club)).name);
            o.addProperty("result", scored > conceded ? "W" : scored < conceded ? "L" : "D");
            o.addProperty("homescore", String.valueOf(f.score[0]));
            o.addProperty("awayscore", String.valueOf(f.score[1]));
            o.addProperty("points", String.valueOf(fixturePoints(player, f)));
            form.add(o);
        }
        JsonArray upcoming = new JsonArray();
        for (Fixture f : clubFixtures(state, player.club)) {
            if (f.score == null && f.time > state.now() && upcoming.size() < 5) {
                JsonObject o = new JsonObject();
                o.addProperty("date", day(f.time));
                o.addProperty("opposition", state.club(f.opponent(player.club)).name);
                o.addProperty("location", f.home == player.club ? "Home" : "Away");
                upcoming.add(o);
            }
        }
        JsonObject reply = GameServer.ok(player.forename + " " + player.surname);
        reply.add("form", form);
        reply.add("upcoming", upcoming);
        return reply;
    }

    /** The current competition's fixture weeks, with the current one marked. */
    static JsonElement getFixtureWeeks(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        App app = state.app(user.currentApp);
        Week current = state.currentWeek(app.appid);
        JsonArray weeks = new JsonArray();
        for (Week w : state.weeksOf(app.appid)) {
            long start = state.weekStart(w);
            JsonObject o = new JsonObject();
            o.addProperty("fixtureweekid", String.valueOf(w.id));
            o.addProperty("stage", String.valueOf(stage(start)));
            o.addProperty("startday", State.time(start));
            o.addProperty("endday", State.time(state.weekEnd(w)));
            o.addProperty("currentweek", w == current ? "1" : "0");
            weeks.add(o);
        }
        JsonObject reply = GameServer.ok(app.name);
        reply.addProperty("appid", app.appid);
        reply.addProperty("type", String.valueOf(app.apptype));
        reply.addProperty("currentweekid", current == null ? 0 : current.id);
        reply.add("weeks", weeks);
        return reply;
    }

    /** The current week's kick-off times still to come, each with its fixtures. */
    static JsonElement getScheduledTimes(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        Week current = state.currentWeek(user.currentApp);
        Map<Long, JsonArray> blocks = new LinkedHashMap<Long, JsonArray>();
        if (current != null) {
            for (Fixture f : state.fixturesOf(current)) {
                if (f.time > state.now()) {
                    blocks.computeIfAbsent(f.time, t -> new JsonArray()).add(fixtureClubs(state, f));
                }
            }
        }
        JsonArray data = new JsonArray();
        for (Map.Entry<Long, JsonArray> block : blocks.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("time", State.time(block.getKey()));
            o.add("fixtures", block.getValue());
            data.add(o);
        }
        return GameServer.ok(data.size() + " kick-off times", data);
    }

    /** The leagues whose clubs a manager can say he supports. */
    static JsonElement getSupportLeagues(Request request, State state) {
        JsonArray leagues = new JsonArray();
        for (State.League league : state.leagues) {
            JsonObject o = new JsonObject();
            o.addProperty("uuid", league.uuid);
            o.addProperty("name", league.name);
            leagues.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("leagues", leagues);
        return GameServer.ok(leagues.size() + " leagues", data);
    }

    /** The clubs of one league (uuid = the league's uuid); a club's uuid is its id. */
    static JsonElement getSupportTeams(Request request, State state) {
        JsonArray teams = new JsonArray();
        for (Club club : state.clubs) {
            if (club.league.equals(request.text("uuid"))) {
                JsonObject o = new JsonObject();
                o.addProperty("uuid", String.valueOf(club.id));
                o.addProperty("name", club.name);
                teams.add(o);
            }
        }
        if (teams.size() == 0) {
            return GameServer.error(State.NOT_FOUND, "No clubs found for that league");
        }
        JsonObject data = new JsonObject();
        data.add("teams", teams);
        return GameServer.ok(teams.size() + " clubs", data);
    }

    /** The stand-in has no banners: the reply names no banner type, so the app shows none. */
    static JsonElement getBanner(Request request, State state) {
        return GameServer.ok("No banner for page " + request.text("pageid"));
    }

    /**
     * One player as the app's player models read him, all values as text. With a team, "captain"
     * marks its captain.
     */
    static JsonObject playerJson(State state, Player p, App app, Team team) {
        Club club = state.club(p.club);
        List<Fixture> played = played(state, p.club, Integer.MAX_VALUE);
        int concedes = 0;
        int cleansheets = 0;
        for (Fixture f : played) {
            int conceded = f.conceded(p.club);
            concedes += conceded;
            cleansheets += conceded == 0 ? 1 : 0;
        }
        int weekpoints = 0;
        Week current = state.currentWeek(app.appid);
        for (Fixture f : played) {
            if (current != null && f.week == current.id) {
                weekpoints += fixturePoints(p, f);
            }
        }
        double form = 0;
        List<Fixture> recent = played.subList(0, Math.min(5, played.size()));
        for (Fixture f : recent) {
            form += fixturePoints(p, f);
        }
        String value = State.decimal(p.value);
        JsonObject o = new JsonObject();
        o.addProperty("playerid", String.valueOf(p.id));
        o.addProperty("forename", p.forename);
        o.addProperty("surname", p.surname);
        o.addProperty("position", p.pos);
        o.addProperty("teamid", String.valueOf(club.id));
        o.addProperty("teamname", club.name);
        o.addProperty("teamabbr", club.abbr);
        o.addProperty("points", String.valueOf(p.points));
        o.addProperty("weekpoints", String.valueOf(weekpoints));
        o.addProperty("value", value);
        o.addProperty("valueid", String.valueOf(p.id));
        o.addProperty("valuechangeamount", "0.0");
        o.addProperty("valuechangepercentage", "0.0");
        o.addProperty("valuechangedirection", "nc");
        o.addProperty("highestvalue", value);
        o.addProperty("lowestvalue", value);
        o.addProperty("status", p.status);
        o.addProperty("unavailable", String.valueOf("m".equals(p.status)));
        o.addProperty("starts", String.valueOf(played.size()));
        o.addProperty("goals", String.valueOf(p.goals));
        o.addProperty("assists", String.valueOf(p.assists));
        o.addProperty("concedes", String.valueOf(concedes));
        o.addProperty("cleansheets", String.valueOf(cleansheets));
        o.addProperty("form", recent.isEmpty() ? "0.0" : State.decimal(form / recent.size()));
        if (team != null) {
            o.addProperty("captain", team.captain == p.id ? "1" : "0");
        }
        return o;
    }

    /**
     * A player's points from one played fixture: 2 for playing, 1 for a win, a clean sheet 4 for
     * a goalkeeper or defender and 1 for a midfielder, and a goalkeeper or defender loses 1 for
     * every 2 goals conceded.
     */
    static int fixturePoints(Player p, Fixture f) {
        int scored = f.scored(p.club);
        int conceded = f.conceded(p.club);
        boolean back = "GK".equals(p.pos) || "DEF".equals(p.pos);
        int points = 2;
        if (scored > conceded) {
            points++;
        }
        if (conceded == 0) {
            points += back ? 4 : "MID".equals(p.pos) ? 1 : 0;
        }
        if (back) {
            points -= conceded / 2;
        }
        return points;
    }

    private static List<Fixture> clubFixtures(State state, int club) {
        List<Fixture> list = new ArrayList<Fixture>();
        for (Fixture f : state.fixtures) {
            if (f.home == club || f.away == club) {
                list.add(f);
            }
        }
        list.sort((a, b) -> Long.compare(a.time, b.time));
        return list;
    }

    /** The club's played fixtures, latest first, at most max of them. */
    private static List<Fixture> played(State state, int club, int max) {
        List<Fixture> list = new ArrayList<Fixture>();
        List<Fixture> all = clubFixtures(state, club);
        for (int i = all.size() - 1; i >= 0 && list.size() < max; i--) {
            Fixture f = all.get(i);
            if (state.played(f)) {
                list.add(f);
            }
        }
        return list;
    }

    /** The match centre's tab for a date: August is 1 and May is 10. */
    private static int stage(long time) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(time);
        int stage = (c.get(Calendar.MONTH) - Calendar.AUGUST + 12) % 12 + 1;
        return Math.min(stage, 10);
    }

    private static String day(long time) {
        return State.utc("dd MMM").format(new Date(time));
    }

    /** A fixture's id and its two clubs, as the kick-off times and the match centre read them. */
    static JsonObject fixtureClubs(State state, Fixture f) {
        JsonObject o = new JsonObject();
        o.addProperty("fixtureid", String.valueOf(f.id));
        o.addProperty("hometeamid", String.valueOf(f.home));
        o.addProperty("hometeamname", state.club(f.home).name);
        o.addProperty("awayteamid", String.valueOf(f.away));
        o.addProperty("awayteamname", state.club(f.away).name);
        return o;
    }
}
