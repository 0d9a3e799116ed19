// Part of the stand-in game server: managers' teams (the app calls them iTeams): creating one,
// changing it before the season, switching between them, the captain, transfers now or at a
// kick-off, buying an extra transfer, and the team pages.
package com.bridatro.goalus.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.bridatro.goalus.stubserver.State.App;
import com.bridatro.goalus.stubserver.State.Player;
import com.bridatro.goalus.stubserver.State.Team;
import com.bridatro.goalus.stubserver.State.Transfer;
import com.bridatro.goalus.stubserver.State.User;
import com.bridatro.goalus.stubserver.State.Week;

public class TeamMethods {

    static void register() {
        GameServer.register("getUserTeam", TeamMethods::getUserTeam);
        GameServer.register("getUserTeams", TeamMethods::getUserTeams);
        GameServer.register("addUserTeam", TeamMethods::addUserTeam);
        GameServer.register("updateUserTeam", TeamMethods::updateUserTeam);
        GameServer.register("setUserTeam", TeamMethods::setUserTeam);
        GameServer.register("setCaptain", TeamMethods::setCaptain);
        GameServer.register("addTransfers", TeamMethods::addTransfers);
        GameServer.register("addEmergencyTransfer", TeamMethods::addEmergencyTransfer);
        GameServer.register("getTransfers", TeamMethods::getTransfers);
    }

    /**
     * One team (teamid), or without teamid the user's active team. A user with no team in his
     * current competition gets a reply without "userteamid", which the app reads as "no team yet".
     */
    static JsonElement getUserTeam(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        Team team = request.team(user);
        if (team == null && request.param("teamid") != null) {
            return GameServer.error(State.NOT_FOUND, "No such iTeam");
        }
        if (team == null) {
            return GameServer.ok("You have no iTeam in " + state.app(user.currentApp).name);
        }
        return teamJson(state, team, user);
    }

    /** The user's teams, grouped by competition. */
    static JsonElement getUserTeams(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        JsonArray comps = new JsonArray();
        for (App app : state.apps) {
            JsonArray teams = new JsonArray();
            for (Team t : state.teamsOf(user)) {
                if (t.app == app.appid) {
                    Week week = state.currentWeek(app.appid);
                    JsonObject o = teamEntry(t);
                    o.addProperty("weekpoints", String.valueOf(t.weekpoints));
                    o.addProperty("monthpoints", String.valueOf(t.monthpoints));
                    o.addProperty("transfersused", String.valueOf(completed(t, week)));
                    o.addProperty("maxtransfers", String.valueOf(app.freetransfers + app.extratransfers));
                    teams.add(o);
                }
            }
            if (teams.size() > 0) {
                JsonObject comp = new JsonObject();
                comp.addProperty("comp", app.name);
                comp.addProperty("compid", String.valueOf(app.appid));
                comp.addProperty("comptypeid", String.valueOf(app.apptype));
                comp.addProperty("compstatus", app.status);
                comp.add("teams", teams);
                comps.add(comp);
            }
        }
        return comps;
    }

    /**
     * Creates a team in the user's current competition from the posted squad ("array" of
     * {playerid}). The first team there is free; another costs the store's teamcost in credits
     * (code 6 when the user has fewer), and the reply then says "purchased". It lists the user's
     * mini-leagues of last season, to resume.
     */
    static JsonElement addUserTeam(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        App app = state.app(user.currentApp);
        if (!"a".equals(app.status)) {
            return GameServer.error(State.PERMISSION_DENIED, app.name + " is not open yet");
        }
        String name = request.text("teamname").trim();
        if (name.isEmpty()) {
            return GameServer.error(State.MISSING_PARAMETER, "Your iTeam needs a name");
        }
        List<Integer> squad = playerIds(request);
        String problem = squadProblem(state, app, squad, State.BUDGET);
        if (problem != null) {
            return GameServer.error(State.VALIDATION, problem);
        }
        boolean extra = false;
        for (Team t : state.teamsOf(user)) {
            extra |= t.app == app.appid;
        }
        int cost = state.price("teamcost");
        if (extra && user.credits < cost) {
            return GameServer.shortOfCredits("Another iTeam", cost, user.credits);
        }
        if (extra) {
            user.credits -= cost;
        }
        Team team = new Team();
        team.user = user.id;
        team.app = app.appid;
        team.name = name;
        team.badge = request.number("badgeid", 0);
        team.players = squad;
        state.addTeam(team);
        user.activeTeams.put(app.appid, team.id);
        JsonObject reply = GameServer.ok(extra
                ? name + " is ready: " + cost + " credits were taken, " + user.credits + " are left"
                : name + " is ready");
        reply.addProperty("purchased", extra);
        reply.add("minileagues", LeagueMethods.lastSeason(state, user));
        return reply;
    }

    /**
     * Replaces the active team's squad ("array" of {playerid}) before the season starts, within
     * the team's value. Pending transfers are dropped.
     */
    static JsonElement updateUserTeam(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        Team team = state.activeTeam(user);
        if (team == null) {
            return GameServer.error(State.NOT_FOUND, "You have no iTeam to change");
        }
        App app = state.app(team.app);
        if (!app.preseason) {
            return GameServer.error(State.PERMISSION_DENIED, "Free changes end when the season starts: make transfers instead");
        }
        List<Integer> squad = playerIds(request);
        double value = state.value(team);
        String problem = squadProblem(state, app, squad, value);
        if (problem != null) {
            return GameServer.error(State.VALIDATION, problem);
        }
        team.players = squad;
        team.bank = value - state.squadCost(squad);
        team.transfers.removeIf(t -> !t.completed);
        if (!squad.contains(team.captain)) {
            team.captain = 0;
        }
        return GameServer.ok(team.name + " has been updated");
    }

    /** Makes one of the user's teams his active one, and its competition his current one. */
    static JsonElement setUserTeam(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        Team team = state.team(request.number("teamid", 0));
        if (team == null || team.user != user.id) {
            return GameServer.error(State.NOT_FOUND, "That is not one of your iTeams");
        }
        user.currentApp = team.app;
        user.activeTeams.put(team.app, team.id);
        return GameServer.ok("You are now playing with " + team.name);
    }

    /**
     * Sets the active team's captain, one of his players or one coming in with a pending
     * transfer (the app offers those too); playerid 0 clears him.
     */
    static JsonElement setCaptain(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        Team team = state.activeTeam(user);
        if (team == null) {
            return GameServer.noTeam();
        }
        int playerId = request.number("playerid", -1);
        if (playerId == 0) {
            team.captain = 0;
            return GameServer.ok("Your iTeam has no captain now");
        }
        boolean incoming = false;
        for (Transfer t : team.transfers) {
            incoming |= !t.completed && t.in == playerId;
        }
        if (!team.players.contains(playerId) && !incoming) {
            return GameServer.error(State.VALIDATION, "The captain must be one of your players");
        }
        team.captain = playerId;
        Player captain = state.player(playerId);
        return GameServer.ok(captain.forename + " " + captain.surname + " is your captain");
    }

    /**
     * Saves the active team's transfers ("transfers": [{time, in, out}]), which replace those
     * still pending. One without a time to come (the app sends 0000-00-00 00:00:00 for "now") is
     * made at once; the others wait for their kick-off. They must fit the week's allowance, and
     * after each kick-off time the squad must be a legal one within the team's value.
     */
    static JsonElement addTransfers(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        Team team = state.activeTeam(user);
        if (team == null) {
            return GameServer.noTeam();
        }
        App app = state.app(team.app);
        Week week = state.currentWeek(team.app);
        List<Transfer> posted = new ArrayList<Transfer>();
        try {
            for (JsonElement e : request.array("transfers")) {
                JsonObject o = e.getAsJsonObject();
                Transfer t = new Transfer();
                t.in = o.get("in").getAsInt();
                t.out = o.get("out").getAsInt();
                t.time = Math.max(parseTime(o.get("time").getAsString()), state.now());
                t.week = week.id;
                Player in = state.player(t.in);
                if (in == null || state.player(t.out) == null || !app.clubs.contains(in.club)) {
                    return GameServer.error(State.NOT_FOUND, "A player in these transfers is not in " + app.name);
                }
                posted.add(t);
            }
        } catch (RuntimeException e) {
            return GameServer.error(State.MISSING_PARAMETER, "The transfers could not be read");
        }
        int allowed = app.freetransfers + bought(team, week) - completed(team, week);
        if (posted.size() > allowed) {
            return GameServer.error(State.GENERAL, "Transfers left this week: " + Math.max(allowed, 0));
        }
        posted.sort((a, b) -> Long.compare(a.time, b.time));
        List<Integer> squad = new ArrayList<Integer>(team.players);
        double value = state.value(team);
        for (int i = 0; i < posted.size(); i++) {
            Transfer t = posted.get(i);
            if (!squad.contains(t.out) || squad.contains(t.in)) {
                Player p = state.player(squad.contains(t.in) ? t.in : t.out);
                return GameServer.error(State.VALIDATION, p.forename + " " + p.surname
                        + (squad.contains(t.in) ? " is already in your iTeam" : " is not in your iTeam"));
            }
            squad.set(squad.indexOf(t.out), t.in);
            if (i == posted.size() - 1 || posted.get(i + 1).time != t.time) {
                String problem = squadProblem(state, app, squad, value);
                if (problem != null) {
                    return GameServer.error(State.VALIDATION, problem);
                }
            }
        }
        team.transfers.removeIf(t -> !t.completed);
        for (Transfer t : posted) {
            t.id = state.newId();
            team.transfers.add(t);
        }
        state.settle(team);
        return GameServer.ok(posted.isEmpty() ? "No transfers are pending" : "Your transfers are saved");
    }

    /** Buys one more transfer for this week with the store's etcost in credits. */
    static JsonElement addEmergencyTransfer(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        Team team = state.activeTeam(user);
        if (team == null) {
            return GameServer.noTeam();
        }
        App app = state.app(team.app);
        Week week = state.currentWeek(team.app);
        if (bought(team, week) >= app.extratransfers) {
            return GameServer.error(State.GENERAL, "No more transfers can be bought this week");
        }
        int cost = state.price("etcost");
        if (user.credits < cost) {
            return GameServer.shortOfCredits("An extra transfer", cost, user.credits);
        }
        user.credits -= cost;
        team.bought.merge(week.id, 1, Integer::sum);
        JsonObject data = new JsonObject();
        data.addProperty("credits", String.valueOf(user.credits));
        data.addProperty("transfercredits", String.valueOf(transferCredits(app, team, week)));
        return GameServer.ok("You have bought an extra transfer: " + user.credits + " credits are left", data);
    }

    /** A team's transfers made so far, latest first, as a row for the player out and one in. */
    static JsonElement getTransfers(Request request, State state) {
        if (request.user() == null) {
            return GameServer.noSession();
        }
        Team team = state.team(request.number("teamid", 0));
        if (team == null) {
            return GameServer.error(State.NOT_FOUND, "No such iTeam");
        }
        JsonArray rows = new JsonArray();
        for (int i = team.transfers.size() - 1; i >= 0; i--) {
            Transfer t = team.transfers.get(i);
            if (t.completed) {
                rows.add(transferRow(state, t, state.player(t.out), "out"));
                rows.add(transferRow(state, t, state.player(t.in), "in"));
            }
        }
        return rows;
    }

    private static JsonObject transferRow(State state, Transfer t, Player p, String type) {
        JsonObject o = new JsonObject();
        o.addProperty("userteamplayertransferid", String.valueOf(t.id));
        o.addProperty("playerid", String.valueOf(p.id));
        o.addProperty("forename", p.forename);
        o.addProperty("surname", p.surname);
        o.addProperty("position", p.pos);
        o.addProperty("teamabbr", state.club(p.club).abbr);
        o.addProperty("cost", State.decimal(p.value));
        o.addProperty("transfertype", type);
        o.addProperty("points", String.valueOf(p.points));
        return o;
    }

    /**
     * A team as the team screens, the game engine and LoadManager read it. The owner sees this
     * week's transfers made and those pending ("subs"); others see only those made.
     */
    static JsonObject teamJson(State state, Team team, User viewer) {
        User owner = state.user(team.user);
        App app = state.app(team.app);
        Week week = state.currentWeek(team.app);
        boolean mine = owner == viewer;
        double value = state.value(team);
        JsonObject o = GameServer.ok(team.name);
        o.addProperty("userteamid", String.valueOf(team.id));
        o.addProperty("userteamname", team.name);
        o.addProperty("userid", String.valueOf(owner.id));
        o.addProperty("mgrfirstname", owner.firstname);
        o.addProperty("mgrlastname", owner.lastname);
        o.addProperty("badgeid", String.valueOf(team.badge));
        o.addProperty("pitchid", String.valueOf(owner.pitch));
        o.addProperty("apptype", String.valueOf(app.apptype));
        o.addProperty("sameteam", String.valueOf(app.sameteam));
        o.addProperty("verified", owner.verified ? "1" : "0");
        o.addProperty("coach", owner.coach ? "1" : "0");
        o.addProperty("admin", String.valueOf(owner.admin));
        o.addProperty("supportsid", owner.supportsid);
        o.addProperty("ismine", mine ? "1" : "0");
        o.addProperty("unread", String.valueOf(mine ? owner.unread : 0));
        o.addProperty("credits", String.valueOf(mine ? owner.credits : 0));
        o.addProperty("creditsescrow", String.valueOf(mine ? owner.escrow : 0));
        o.addProperty("points", String.valueOf(team.points));
        o.addProperty("pointsthisweek", String.valueOf(team.weekpoints));
        o.addProperty("pointsthismonth", String.valueOf(team.monthpoints));
        o.addProperty("value", State.decimal(value));
        o.addProperty("bank", State.decimal(team.bank));
        o.addProperty("escrow", "0.0");
        o.addProperty("highestvalue", State.decimal(value));
        o.addProperty("lowestvalue", State.decimal(value));
        o.addProperty("percentagechange", State.decimal((value - State.BUDGET) * 100 / State.BUDGET));
        o.addProperty("preseason", app.preseason);
        if (week == null) {
            o.add("fixtureweekid", JsonNull.INSTANCE);
        } else {
            o.addProperty("fixtureweekid", String.valueOf(week.id));
            o.addProperty("weekstarted", state.weekStarted(week));
            o.addProperty("transfersend", State.time(state.weekStart(week)));
            o.addProperty("transfersstart", State.time(state.weekEnd(week) + 2 * State.HOUR));
            o.addProperty("maxtransfers", app.freetransfers + app.extratransfers);
            o.addProperty("transfercredits", String.valueOf(transferCredits(app, team, week)));
            o.addProperty("transfersused", String.valueOf(completed(team, week)));
            o.addProperty("transfersbought", bought(team, week));
            o.addProperty("extratransfers", app.extratransfers);
            o.addProperty("canbuytransfers", bought(team, week) < app.extratransfers ? "YES" : "NO");
        }
        JsonArray players = new JsonArray();
        for (int id : team.players) {
            players.add(GameMethods.playerJson(state, state.player(id), app, team));
        }
        o.add("players", players);
        if (team.captain != 0) {
            Player captain = state.player(team.captain);
            JsonObject c = new JsonObject();
            c.addProperty("playerid", String.valueOf(captain.id));
            c.addProperty("forename", captain.forename);
            c.addProperty("surname", captain.surname);
            c.addProperty("status", "0");
            o.add("captain", c);
        }
        JsonArray subs = new JsonArray();
        List<Transfer> shown = new ArrayList<Transfer>();
        for (Transfer t : team.transfers) {
            if (week != null && t.week == week.id && (t.completed || mine)) {
                shown.add(t);
            }
        }
        shown.sort((a, b) -> a.completed != b.completed ? (a.completed ? -1 : 1) : Long.compare(a.time, b.time));
        for (Transfer t : shown) {
            JsonObject s = new JsonObject();
            s.add("in", GameMethods.playerJson(state, state.player(t.in), app, team));
            s.add("out", GameMethods.playerJson(state, state.player(t.out), app, team));
            s.addProperty("time", State.time(t.time));
            s.addProperty("completed", t.completed);
            subs.add(s);
        }
        o.add("subs", subs);
        return o;
    }

    /** A team in the lists of a manager's teams: its id, name, badge and points. */
    static JsonObject teamEntry(Team t) {
        JsonObject o = new JsonObject();
        o.addProperty("teamid", String.valueOf(t.id));
        o.addProperty("teamname", t.name);
        o.addProperty("badgeid", String.valueOf(t.badge));
        o.addProperty("points", String.valueOf(t.points));
        return o;
    }

    /** A team in a ranked list of teams: its id, badge, name and manager, and the points given. */
    static JsonObject teamRow(State state, Team t, int points) {
        User owner = state.user(t.user);
        JsonObject o = new JsonObject();
        o.addProperty("userteamid", String.valueOf(t.id));
        o.addProperty("badgeid", String.valueOf(t.badge));
        o.addProperty("name", t.name);
        o.addProperty("firstname", owner.firstname);
        o.addProperty("lastname", owner.lastname);
        o.addProperty("points", String.valueOf(points));
        return o;
    }

    /** Adds the squad's goals, assists, clean sheets and goals conceded, summed as the player lists count them. */
    static JsonObject addSquadTotals(State state, Team team, JsonObject o) {
        int[] totals = new int[4];
        String[] keys = {"goals", "assists", "cleansheets", "concedes"};
        for (int id : team.players) {
            JsonObject p = GameMethods.playerJson(state, state.player(id), state.app(team.app), team);
            for (int k = 0; k < keys.length; k++) {
                totals[k] += p.get(keys[k]).getAsInt();
            }
        }
        for (int k = 0; k < keys.length; k++) {
            o.addProperty(keys[k], String.valueOf(totals[k]));
        }
        return o;
    }

    /**
     * Why a squad is not allowed, or null when it is: 11 different players of the competition's
     * clubs, one goalkeeper, 3-5 defenders, 3-5 midfielders and 1-3 forwards, no more than the
     * competition's limit from one club, and a cost within the budget (in millions).
     */
    static String squadProblem(State state, App app, List<Integer> squad, double budget) {
        if (squad.size() != 11 || new HashSet<Integer>(squad).size() != 11) {
            return "An iTeam needs 11 different players";
        }
        Map<String, Integer> positions = new HashMap<String, Integer>();
        Map<Integer, Integer> clubs = new HashMap<Integer, Integer>();
        for (int id : squad) {
            Player p = state.player(id);
            if (p == null || !app.clubs.contains(p.club)) {
                return "A player chosen does not play in " + app.name;
            }
            positions.merge(p.pos, 1, Integer::sum);
            clubs.merge(p.club, 1, Integer::sum);
        }
        int def = positions.getOrDefault("DEF", 0);
        int mid = positions.getOrDefault("MID", 0);
        int fwd = positions.getOrDefault("FOR", 0);
        if (positions.getOrDefault("GK", 0) != 1 || def < 3 || def > 5 || mid < 3 || mid > 5 || fwd < 1 || fwd > 3) {
            return "That formation is not allowed";
        }
        for (int count : clubs.values()) {
            if (count > app.sameteam) {
                return "No more than " + app.sameteam + " players may come from one club";
            }
        }
        if (state.squadCost(squad) > budget + 0.001) {
            return String.format(Locale.US, "The players cost \u00a3%.1fm, more than the \u00a3%.1fm available", state.squadCost(squad), budget);
        }
        return null;
    }

    /** Transfers still free to make this week: the allowance and those bought, less those made or pending. */
    private static int transferCredits(App app, Team team, Week week) {
        int pending = 0;
        for (Transfer t : team.transfers) {
            pending += t.completed ? 0 : 1;
        }
        return app.freetransfers + bought(team, week) - completed(team, week) - pending;
    }

    static int completed(Team team, Week week) {
        int count = 0;
        for (Transfer t : team.transfers) {
            if (t.completed && week != null && t.week == week.id) {
                count++;
            }
        }
        return count;
    }

    private static int bought(Team team, Week week) {
        return week == null ? 0 : team.bought.getOrDefault(week.id, 0);
    }

    /** The player ids of a posted squad ("array", a JSON array of objects with "playerid"); none when it can't be read. */
    private static List<Integer> playerIds(Request request) {
        List<Integer> ids = new ArrayList<Integer>();
        try {
            for (JsonElement e : request.array("array")) {
                ids.add(e.getAsJsonObject().get("playerid").getAsInt());
            }
        } catch (RuntimeException e) {
            ids.clear();
        }
        return ids;
    }

    /** A posted transfer time in epoch milliseconds; 0 for one that is not a real time ("now"). */
    private static long parseTime(String time) {
        SimpleDateFormat format = State.utc("yyyy-MM-dd HH:mm:ss");
        format.setLenient(false);
        try {
            return format.parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
