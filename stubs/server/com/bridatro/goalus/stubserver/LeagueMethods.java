// Part of the stand-in game server: mini-leagues. A team plays in one mini-league at a time. Anyone
// may join a public league at once; a private one takes the chairman's approval. The chairman may
// remove teams and broadcast; members read and post banter. Last season's leagues come back when
// one of their managers resumes them.
package com.bridatro.goalus.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.bridatro.goalus.stubserver.State.App;
import com.bridatro.goalus.stubserver.State.MiniLeague;
import com.bridatro.goalus.stubserver.State.Item;
import com.bridatro.goalus.stubserver.State.Player;
import com.bridatro.goalus.stubserver.State.Team;
import com.bridatro.goalus.stubserver.State.User;

public class LeagueMethods {

    /** Leagues or teams in one page of a list. */
    static final int PAGE = 10;

    static void register() {
        GameServer.register("getMinileagueSummary", LeagueMethods::getMinileagueSummary);
        GameServer.register("getMinileagueStandings", LeagueMethods::getMinileagueStandings);
        GameServer.register("getMinileagues", LeagueMethods::getMinileagues);
        GameServer.register("getLastSeasonsMinileagues", LeagueMethods::getLastSeasonsMinileagues);
        GameServer.register("getFacebookLeagues", LeagueMethods::getFacebookLeagues);
        GameServer.register("addMinileague", LeagueMethods::addMinileague);
        GameServer.register("addMinileagueJoinRequest", LeagueMethods::addMinileagueJoinRequest);
        GameServer.register("setMinileagueJoinRequest", LeagueMethods::setMinileagueJoinRequest);
        GameServer.register("setMinileagueTeam", LeagueMethods::setMinileagueTeam);
        GameServer.register("setMinileagueResumed", LeagueMethods::setMinileagueResumed);
        GameServer.register("addBroadcastMessage", LeagueMethods::addBroadcastMessage);
        GameServer.register("getMinileagueBanter", LeagueMethods::getMinileagueBanter);
    }

    /** The user's team and, when it plays in one, its league: the chairman also gets the join requests. */
    static JsonElement getMinileagueSummary(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        JsonObject data = new JsonObject();
        data.addProperty("type", String.valueOf(state.app(user.currentApp).apptype));
        Team team = state.activeTeam(user);
        if (team != null) {
            App app = state.app(team.app);
            JsonObject t = new JsonObject();
            t.addProperty("userteamid", String.valueOf(team.id));
            t.addProperty("badgeid", String.valueOf(team.badge));
            t.addProperty("name", team.name);
            t.addProperty("points", String.valueOf(team.points));
            t.addProperty("pointsthisweek", String.valueOf(team.weekpoints));
            t.addProperty("transfersused", String.valueOf(TeamMethods.completed(team, state.currentWeek(team.app))));
            t.addProperty("maxtransfers", String.valueOf(app.freetransfers + app.extratransfers));
            t.addProperty("bank", State.decimal(team.bank));
            t.addProperty("mgrfirstname", user.firstname);
            t.addProperty("mgrlastname", user.lastname);
            data.add("team", t);
            MiniLeague league = leagueOf(state, team);
            if (league != null) {
                data.add("minileague", brief(state, league, new JsonObject()));
                if (league.user == user.id) {
                    JsonArray requests = new JsonArray();
                    for (Map.Entry<Integer, Integer> r : league.requests.entrySet()) {
                        Team asking = state.team(r.getValue());
                        User manager = state.user(asking.user);
                        JsonObject o = new JsonObject();
                        o.addProperty("minileaguerequestid", String.valueOf(r.getKey()));
                        o.addProperty("userteamid", String.valueOf(asking.id));
                        o.addProperty("name", asking.name);
                        o.addProperty("badge", String.valueOf(asking.badge));
                        o.addProperty("firstname", manager.firstname);
                        o.addProperty("lastname", manager.lastname);
                        o.addProperty("email", manager.email);
                        o.addProperty("points", String.valueOf(asking.points));
                        requests.add(o);
                    }
                    data.add("requests", requests);
                }
                JsonArray standings = new JsonArray();
                String[] names = {"Overall", "Month", "Week"};
                for (int i = 0; i < 3; i++) {
                    String type = "smw".substring(i, i + 1);
                    JsonObject s = new JsonObject();
                    s.addProperty("type", type);
                    s.addProperty("name", names[i]);
                    s.addProperty("position", String.valueOf(ranked(state, league, type).indexOf(team) + 1));
                    standings.add(s);
                }
                data.add("standings", standings);
            }
        }
        return GameServer.ok(team == null ? "You have no iTeam" : team.name, data);
    }

    /** One page of a league's teams, ranked by overall (s), month (m) or week (w) points. */
    static JsonElement getMinileagueStandings(Request request, State state) {
        if (request.user() == null) {
            return GameServer.noSession();
        }
        MiniLeague league = league(state, request.number("minileagueid", 0));
        if (league == null) {
            return GameServer.error(State.NOT_FOUND, "No such mini-league");
        }
        JsonObject reply = brief(state, league, GameServer.ok(league.name));
        JsonArray teams = new JsonArray();
        for (Team t : page(ranked(state, league, request.text("type")), request)) {
            int goals = 0;
            int assists = 0;
            for (int id : t.players) {
                Player p = state.player(id);
                goals += p.goals;
                assists += p.assists;
            }
            JsonObject o = leagueTeam(state, t, String.valueOf(t.id), 0);
            o.addProperty("goals", String.valueOf(goals));
            o.addProperty("assists", String.valueOf(assists));
            o.addProperty("cleansheets", "0");
            o.addProperty("concedes", "0");
            teams.add(o);
        }
        reply.add("teams", teams);
        return reply;
    }

    /**
     * A page of the public leagues of the user's competition, newest first; or, with "search",
     * the public ones whose name holds it and any one whose PIN it is.
     */
    static JsonElement getMinileagues(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        String search = request.param("search");
        List<MiniLeague> found = new ArrayList<MiniLeague>();
        for (int i = state.minileagues.size() - 1; i >= 0; i--) {
            MiniLeague l = state.minileagues.get(i);
            if (!l.past && l.app == user.currentApp && (search == null ? l.publiclist
                    : search.trim().equals(String.valueOf(l.id)) || l.publiclist && l.name.toLowerCase().contains(search.trim().toLowerCase()))) {
                found.add(l);
            }
        }
        JsonArray leagues = new JsonArray();
        for (MiniLeague l : search == null ? page(found, request) : found) {
            leagues.add(brief(state, l, new JsonObject()));
        }
        return leagues;
    }

    static JsonElement getLastSeasonsMinileagues(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        return GameServer.ok("Your mini-leagues of last season", lastSeason(state, user));
    }

    /** The leagues in which the user's team played last season, in his current competition. */
    static JsonArray lastSeason(State state, User user) {
        JsonArray leagues = new JsonArray();
        for (MiniLeague l : state.minileagues) {
            if (l.app == user.currentApp && l.pastUsers.contains(user.id)) {
                leagues.add(brief(state, l, new JsonObject()));
            }
        }
        return leagues;
    }

    /** The leagues of the user's competition with teams of the Facebook friends posted ("friends", their ids). */
    static JsonElement getFacebookLeagues(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        Set<String> friends = request.texts("friends");
        if (friends == null) {
            return GameServer.error(State.MISSING_PARAMETER, "The friends could not be read");
        }
        JsonArray leagues = new JsonArray();
        for (MiniLeague l : state.minileagues) {
            JsonArray fbusers = new JsonArray();
            for (int id : l.teams) {
                String uid = state.user(state.team(id).user).socialUid;
                if (friends.contains(uid)) {
                    fbusers.add(uid);
                }
            }
            if (l.app == user.currentApp && fbusers.size() > 0) {
                JsonObject o = brief(state, l, new JsonObject());
                o.add("fbusers", fbusers);
                leagues.add(o);
            }
        }
        return leagues;
    }

    /**
     * Starts a league ("name", "publiclist" 1 or 0) with the user's active team, under a name
     * unique in the competition. The reply's description is the new league's PIN.
     */
    static JsonElement addMinileague(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        Team team = state.activeTeam(user);
        String name = request.text("name").trim();
        JsonObject refused = team == null ? GameServer.error(State.NOT_FOUND, "You need an iTeam to start a mini-league") : isFree(state, team);
        if (refused != null) {
            return refused;
        }
        if (name.isEmpty()) {
            return GameServer.error(State.MISSING_PARAMETER, "Your mini-league needs a name");
        }
        for (MiniLeague l : state.minileagues) {
            if (l.app == team.app && l.name.equalsIgnoreCase(name)) {
                return GameServer.error(State.VALIDATION, "A mini-league called " + l.name + " already exists");
            }
        }
        MiniLeague league = new MiniLeague();
        league.id = state.newId();
        league.user = user.id;
        league.app = team.app;
        league.name = name;
        league.publiclist = "1".equals(request.param("publiclist"));
        league.teams.add(team.id);
        state.minileagues.add(league);
        return GameServer.ok(String.valueOf(league.id));
    }

    /** The active team joins a public league at once, or asks the chairman of a private one. */
    static JsonElement addMinileagueJoinRequest(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        MiniLeague league = league(state, request.number("minileagueid", 0));
        Team team = state.activeTeam(user);
        if (league == null || league.past) {
            return GameServer.error(State.NOT_FOUND, "No such mini-league this season");
        }
        JsonObject refused = team == null || team.app != league.app
                ? GameServer.error(State.NOT_FOUND, "You need an iTeam in " + state.app(league.app).name + " to join " + league.name)
                : isFree(state, team);
        if (refused != null) {
            return refused;
        }
        if (league.publiclist) {
            league.teams.add(team.id);
            return GameServer.ok("You have joined " + league.name);
        }
        if (league.requests.containsValue(team.id)) {
            return GameServer.error(State.GENERAL, "You have already asked to join " + league.name);
        }
        league.requests.put(state.newId(), team.id);
        return GameServer.ok("Your request to join " + league.name + " has been sent to its chairman");
    }

    /** The chairman approves (status a) or declines (d) a join request. */
    static JsonElement setMinileagueJoinRequest(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        int id = request.number("minileaguerequestid", 0);
        for (MiniLeague league : state.minileagues) {
            if (league.requests.containsKey(id)) {
                if (league.user != user.id) {
                    return GameServer.error(State.PERMISSION_DENIED, "Only the chairman of " + league.name + " answers its join requests");
                }
                Team team = state.team(league.requests.remove(id));
                if (!"a".equals(request.param("status"))) {
                    return GameServer.ok(team.name + " has been declined");
                }
                JsonObject refused = isFree(state, team);
                if (refused != null) {
                    return GameServer.error(State.GENERAL, team.name + " has joined another mini-league");
                }
                league.teams.add(team.id);
                return GameServer.ok(team.name + " has joined " + league.name);
            }
        }
        return GameServer.error(State.NOT_FOUND, "No such join request");
    }

    /**
     * Takes a team out of a league: the user's own, or with "minileagueteamid" one the chairman
     * removes. When the chairman's team leaves, the chair passes to the first team left; a league
     * with no team left is gone.
     */
    static JsonElement setMinileagueTeam(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        MiniLeague league = league(state, request.number("minileagueid", 0));
        if (league == null) {
            return GameServer.error(State.NOT_FOUND, "No such mini-league");
        }
        Team team = null;
        for (int id : league.teams) {
            Team t = state.team(id);
            if (request.param("minileagueteamid") == null ? t.user == user.id : t.id == request.number("minileagueteamid", 0)) {
                team = t;
            }
        }
        if (team == null) {
            return GameServer.error(State.NOT_FOUND, "That iTeam is not in " + league.name);
        }
        if (team.user != user.id && league.user != user.id) {
            return GameServer.error(State.PERMISSION_DENIED, "Only the chairman of " + league.name + " removes iTeams");
        }
        league.teams.remove(Integer.valueOf(team.id));
        if (league.teams.isEmpty()) {
            state.minileagues.remove(league);
        } else if (team.user == league.user) {
            league.user = state.team(league.teams.get(0)).user;
        }
        return GameServer.ok(team.user == user.id ? "You have left " + league.name : team.name + " has been removed from " + league.name);
    }

    /** Brings one of the user's leagues of last season into this one, with his active team. */
    static JsonElement setMinileagueResumed(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        MiniLeague league = league(state, request.number("minileagueid", 0));
        Team team = state.activeTeam(user);
        if (league == null || !league.pastUsers.contains(user.id) || team == null || team.app != league.app) {
            return GameServer.error(State.NOT_FOUND, "You played in no such mini-league last season");
        }
        JsonObject refused = isFree(state, team);
        if (refused != null) {
            return refused;
        }
        league.past = false;
        league.teams.add(team.id);
        return GameServer.ok(league.name + " is back for the new season");
    }

    /** The chairman's message ("message") to his league, which its members read in the banter. */
    static JsonElement addBroadcastMessage(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        Team team = state.activeTeam(user);
        MiniLeague league = team == null ? null : leagueOf(state, team);
        if (league == null || league.user != user.id) {
            return GameServer.error(State.PERMISSION_DENIED, "Only the chairman of a mini-league can broadcast to it");
        }
        if (request.text("message").trim().isEmpty()) {
            return GameServer.error(State.MISSING_PARAMETER, "Write a message first");
        }
        Item statement = new Item();
        statement.type = NewsMethods.STATEMENT;
        statement.body = request.text("message").trim();
        NewsMethods.post(state, statement, user);
        return GameServer.ok("Your message has been sent to the " + league.teams.size() + " iTeams of " + league.name);
    }

    /** The banter of the user's league, newest first, and whether he is its chairman. */
    static JsonElement getMinileagueBanter(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        Team team = state.activeTeam(user);
        MiniLeague league = team == null ? null : leagueOf(state, team);
        if (league == null) {
            return GameServer.error(State.NOT_FOUND, "You are not in a mini-league");
        }
        // Statements, league topics and polls are news items (posted through the news methods)
        // that name the league.
        JsonArray news = new JsonArray();
        for (int i = state.news.size() - 1; i >= 0; i--) {
            if (state.news.get(i).league == league.id) {
                news.add(NewsMethods.itemJson(state, state.news.get(i), user));
            }
        }
        JsonObject data = new JsonObject();
        data.add("news", news);
        data.addProperty("chairman", league.user == user.id ? "1" : "0");
        data.addProperty("admin", "0");
        return GameServer.ok(league.name, data);
    }

    /** Null when the team is in no league; otherwise the refusal to put it in another. */
    private static JsonObject isFree(State state, Team team) {
        MiniLeague current = leagueOf(state, team);
        return current == null ? null
                : GameServer.error(State.PERMISSION_DENIED, team.name + " is already in " + current.name + ": leave it first");
    }

    static MiniLeague league(State state, int id) {
        return State.first(state.minileagues, l -> l.id == id);
    }

    static MiniLeague leagueOf(State state, Team team) {
        return State.first(state.minileagues, l -> l.teams.contains(team.id));
    }

    /** The league's teams, best first by overall (s), month (m) or week (w) points. */
    private static List<Team> ranked(State state, MiniLeague league, String type) {
        return CompetitionMethods.ranked(state.teams(league.teams), "m".equals(type) ? 2 : "w".equals(type) ? 3 : 1);
    }

    /** The page of the list that the request names (page, from 1; the first before it). */
    private static <T> List<T> page(List<T> all, Request request) {
        return State.page(all, Math.max(request.number("page", 1), 1), PAGE);
    }

    /** A team of a league as its lists read it: its figures and manager, under the id given for it in the league. */
    static JsonObject leagueTeam(State state, Team t, String leagueTeamId, double escrow) {
        JsonObject o = TeamMethods.teamRow(state, t, t.points);
        o.addProperty("minileagueteamid", leagueTeamId);
        o.addProperty("pointsthisweek", String.valueOf(t.weekpoints));
        o.addProperty("pointsthismonth", String.valueOf(t.monthpoints));
        o.addProperty("value", State.decimal(state.value(t)));
        o.addProperty("bank", State.decimal(t.bank));
        o.addProperty("escrow", State.decimal(escrow));
        o.addProperty("userid", String.valueOf(t.user));
        return o;
    }

    /** Adds the league's id and name and its chairman to the object. */
    static JsonObject chairman(State state, MiniLeague league, JsonObject o) {
        User chairman = state.user(league.user);
        o.addProperty("minileagueid", String.valueOf(league.id));
        o.addProperty("name", league.name);
        o.addProperty("userid", String.valueOf(chairman.id));
        o.addProperty("firstname", chairman.firstname);
        o.addProperty("lastname", chairman.lastname);
        return o;
    }

    /** Adds the league's id, name, chairman, size and whether it is official to the object. */
    private static JsonObject brief(State state, MiniLeague league, JsonObject o) {
        chairman(state, league, o);
        o.addProperty("numteams", String.valueOf(league.teams.size()));
        o.addProperty("official", league.official ? "1" : "0");
        return o;
    }
}
