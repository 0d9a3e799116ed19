// Part of the stand-in game server: head-to-heads (a challenge between two iTeams for a fixture
// week, with a money wager from the bank and a credits wager), the lobby of open challenges, the
// bonus head-to-head the server pairs each week, and the part of the mini-leagues that the
// challenge screen picks its opponents from. Seeded from headtohead.json beside seed.json.
package com.bridatro.goalus.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.bridatro.goalus.stubserver.State.Fixture;
import com.bridatro.goalus.stubserver.State.Headtohead;
import com.bridatro.goalus.stubserver.State.MiniLeague;
import com.bridatro.goalus.stubserver.State.Team;
import com.bridatro.goalus.stubserver.State.User;
import com.bridatro.goalus.stubserver.State.Week;

public class HeadToHeadMethods {

    /** The money wagers (millions from the bank) and the credits wagers that may be staked. */
    private static final List<String> WAGERS = Arrays.asList("0.0", "0.1", "0.2", "0.4", "0.6", "0.8", "1.0");
    private static final List<Integer> CREDITS = Arrays.asList(0, 50, 100, 500);

    static void register() {
        GameServer.register("getHeadtoheadCurrents", HeadToHeadMethods::getHeadtoheadCurrents);
        GameServer.register("getHeadtoheadResults", HeadToHeadMethods::getHeadtoheadResults);
        GameServer.register("getHeadtoheadAvailable", HeadToHeadMethods::getHeadtoheadAvailable);
        GameServer.register("getHeadtoheadOptions", HeadToHeadMethods::getHeadtoheadOptions);
        GameServer.register("addHeadtoheadRequest", HeadToHeadMethods::addHeadtoheadRequest);
        GameServer.register("setHeadtoheadRequest", HeadToHeadMethods::setHeadtoheadRequest);
        GameServer.register("setHeadtoheadReminder", HeadToHeadMethods::setHeadtoheadReminder);
        GameServer.register("getHeadtoheadLobby", HeadToHeadMethods::getHeadtoheadLobby);
        GameServer.register("addHeadtoheadLobbyRequest", HeadToHeadMethods::addHeadtoheadLobbyRequest);
        GameServer.register("setHeadtoheadLobbyRequest", HeadToHeadMethods::setHeadtoheadLobbyRequest);
        GameServer.register("getHeadtoheadBonus", HeadToHeadMethods::getHeadtoheadBonus);
        GameServer.register("getMinileague", HeadToHeadMethods::getMinileague);
    }

    /**
     * A team's figures, its head-to-heads being played and to come, and the challenges sent to it
     * and by it. Without teamid, the user's active team.
     */
    static JsonElement getHeadtoheadCurrents(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        Team team = request.team(user);
        if (team == null) {
            return GameServer.error(State.NOT_FOUND, "No such iTeam");
        }
        settle(state);
        User owner = state.user(team.user);
        JsonObject o = figures(state, team, GameServer.ok(team.name));
        o.addProperty("credits", String.valueOf(owner == user ? owner.credits : 0));
        o.addProperty("creditsescrow", String.valueOf(owner == user ? owner.escrow : 0));
        JsonArray current = new JsonArray();
        JsonArray upcoming = new JsonArray();
        JsonArray requests = new JsonArray();
        JsonArray own = new JsonArray();
        for (Headtohead h : of(state, team, false)) {
            Week week = state.week(h.week);
            if ("a".equals(h.status) && !state.weekOver(week)) {
                (state.weekStarted(week) ? current : upcoming).add(row(state, h, team, "headtoheadid"));
            } else if ("r".equals(h.status)) {
                (h.opponent == team.id ? requests : own).add(row(state, h, team, "headtoheadrequestid"));
            }
        }
        o.add("currentchallenges", current);
        o.add("upcomingchallenges", upcoming);
        o.add("challengerequests", requests);
        o.add("ownchallengerequests", own);
        return o;
    }

    /** A team's head-to-heads whose week is over, with their results. Without teamid, the active team. */
    static JsonElement getHeadtoheadResults(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        Team team = request.team(user);
        if (team == null) {
            return GameServer.error(State.NOT_FOUND, "No such iTeam");
        }
        settle(state);
        JsonArray results = new JsonArray();
        for (Headtohead h : of(state, team, false)) {
            if ("a".equals(h.status) && state.weekOver(state.week(h.week))) {
                results.add(row(state, h, team, "headtoheadid"));
            }
        }
        return results;
    }

    /** Whether the user's team may challenge the other: how often they have met, and the weeks already taken. */
    static JsonElement getHeadtoheadAvailable(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        settle(state);
        Team team = state.team(request.number("challengerteamid", 0));
        Team opponent = state.team(request.number("opponentteamid", 0));
        JsonObject refused = pairing(user, team, opponent);
        if (refused != null) {
            return refused;
        }
        int meets = 0;
        for (Headtohead h : of(state, team, false)) {
            if ((h.challenger == opponent.id || h.opponent == opponent.id) && "a".equals(h.status) && state.weekOver(state.week(h.week))) {
                meets++;
            }
        }
        JsonArray busy = new JsonArray();
        for (int week : busyWeeks(state, team, opponent)) {
            busy.add(String.valueOf(week));
        }
        JsonObject reply = GameServer.ok(opponent.name);
        reply.addProperty("meets", String.valueOf(meets));
        reply.add("busyweeks", busy);
        return reply;
    }

    /** The weeks of the user's competition still open to challenges, and the wagers on offer. */
    static JsonElement getHeadtoheadOptions(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        JsonArray weeks = new JsonArray();
        for (Week w : state.weeksOf(user.currentApp)) {
            if (!state.weekStarted(w)) {
                JsonObject o = new JsonObject();
                o.addProperty("fixtureweekid", String.valueOf(w.id));
                o.addProperty("startday", State.time(state.weekStart(w)));
                o.addProperty("endday", State.time(state.weekEnd(w)));
                o.addProperty("display", State.time(state.weekStart(w)).substring(0, 10) + " - " + State.time(state.weekEnd(w)).substring(0, 10));
                weeks.add(o);
            }
        }
        JsonArray wagers = new JsonArray();
        for (String w : WAGERS) {
            JsonObject o = new JsonObject();
            o.addProperty("wager", w);
            o.addProperty("display", "\u00a3" + w + "m");
            wagers.add(o);
        }
        JsonArray credits = new JsonArray();
        for (int c : CREDITS) {
            JsonObject o = new JsonObject();
            o.addProperty("creditswager", String.valueOf(c));
            o.addProperty("display", c + " credits");
            credits.add(o);
        }
        JsonObject reply = GameServer.ok(weeks.size() + " gameweeks");
        reply.add("gameweeks", weeks);
        reply.add("wagers", wagers);
        reply.add("creditswagers", credits);
        return reply;
    }

    /** Challenges another team for a week; the wagers are held until it is answered or played. */
    static JsonElement addHeadtoheadRequest(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        settle(state);
        Team team = state.team(request.number("challengerteamid", 0));
        Team opponent = state.team(request.number("opponentteamid", 0));
        Week week = state.week(request.number("fixtureweekid", 0));
        JsonObject refused = pairing(user, team, opponent);
        if (refused == null) {
            refused = refusal(state, team, week, request.text("wager"), request.number("creditswager", -1));
        }
        if (refused == null) {
            refused = clash(state, team, opponent, week.id);
        }
        if (refused != null) {
            return refused;
        }
        Headtohead h = stake(state, team, week, request.text("wager"), request.number("creditswager", -1));
        h.opponent = opponent.id;
        h.status = "r";
        return GameServer.ok("Your challenge was sent to " + opponent.name);
    }

    /** The challenged team accepts (a) or declines (d) a challenge; its challenger withdraws it (w). */
    static JsonElement setHeadtoheadRequest(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        settle(state);
        Headtohead h = find(state, request.number("headtoheadrequestid", 0), "r");
        if (h == null) {
            return GameServer.error(State.NOT_FOUND, "That challenge is no longer open");
        }
        Team challenger = state.team(h.challenger);
        Team opponent = state.team(h.opponent);
        String action = request.text("action");
        if ("w".equals(action)) {
            if (challenger.user != user.id) {
                return GameServer.error(State.PERMISSION_DENIED, "Only " + challenger.name + " can withdraw this challenge");
            }
            refund(state, h);
            return GameServer.ok("Your challenge to " + opponent.name + " was withdrawn");
        }
        if (opponent.user != user.id) {
            return GameServer.error(State.PERMISSION_DENIED, "Only " + opponent.name + " can answer this challenge");
        }
        if ("d".equals(action)) {
            refund(state, h);
            return GameServer.ok("You declined the challenge from " + challenger.name);
        }
        if (!"a".equals(action)) {
            return GameServer.error(State.MISSING_PARAMETER, "Accept, decline or withdraw?");
        }
        Week week = state.week(h.week);
        JsonObject refused = refusal(state, opponent, week, h.wager, h.credits);
        if (refused != null) {
            return refused;
        }
        hold(state, opponent, h.credits);
        h.status = "a";
        return GameServer.ok("You accepted the challenge from " + challenger.name + " for gameweek " + week.id);
    }

    /** The challenger reminds the challenged manager, once a challenge. */
    static JsonElement setHeadtoheadReminder(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        settle(state);
        Headtohead h = find(state, request.number("headtoheadrequestid", 0), "r");
        if (h == null) {
            return GameServer.error(State.NOT_FOUND, "That challenge is no longer open");
        }
        User manager = state.user(state.team(h.opponent).user);
        if (state.team(h.challenger).user != user.id) {
            return GameServer.error(State.PERMISSION_DENIED, "Only the challenger can send a reminder");
        }
        if (h.reminded) {
            return GameServer.error(State.GENERAL, "You have already reminded " + manager.firstname + " " + manager.lastname);
        }
        h.reminded = true;
        return GameServer.ok("A reminder was sent to " + manager.firstname + " " + manager.lastname);
    }

    /** The open challenges of the user's competition that anybody may take. */
    static JsonElement getHeadtoheadLobby(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        settle(state);
        JsonArray lobby = new JsonArray();
        for (Headtohead h : state.headtoheads) {
            Team team = state.team(h.challenger);
            if ("l".equals(h.status) && team.app == user.currentApp) {
                JsonObject o = challenge(state, h, team, "headtoheadlobbyid");
                o.addProperty("mgruserid", String.valueOf(team.user));
                lobby.add(o);
            }
        }
        return lobby;
    }

    /** Posts an open challenge of the user's active team to the lobby. */
    static JsonElement addHeadtoheadLobbyRequest(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        settle(state);
        Team team = state.activeTeam(user);
        if (team == null) {
            return GameServer.noTeam();
        }
        Week week = state.week(request.number("fixtureweekid", 0));
        JsonObject refused = refusal(state, team, week, request.text("wager"), request.number("creditswager", -1));
        if (refused != null) {
            return refused;
        }
        stake(state, team, week, request.text("wager"), request.number("creditswager", -1)).status = "l";
        return GameServer.ok("Your challenge for gameweek " + week.id + " is in the lobby");
    }

    /** Takes (a) a lobby challenge with the user's active team, or withdraws (w) one's own. */
    static JsonElement setHeadtoheadLobbyRequest(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        settle(state);
        Headtohead h = find(state, request.number("lobbyrequestid", 0), "l");
        if (h == null) {
            return GameServer.error(State.NOT_FOUND, "That challenge has already been taken or withdrawn");
        }
        Team poster = state.team(h.challenger);
        if ("w".equals(request.text("action"))) {
            if (poster.user != user.id) {
                return GameServer.error(State.PERMISSION_DENIED, "Only " + poster.name + " can withdraw this challenge");
            }
            refund(state, h);
            return GameServer.ok("Your lobby challenge for gameweek " + h.week + " was withdrawn");
        }
        Team team = state.activeTeam(user);
        JsonObject refused = pairing(user, team, poster);
        if (refused == null) {
            refused = clash(state, team, poster, h.week);
        }
        if (refused == null) {
            refused = refusal(state, team, state.week(h.week), h.wager, h.credits);
        }
        if (refused != null) {
            return refused;
        }
        hold(state, team, h.credits);
        h.opponent = team.id;
        h.status = "a";
        return GameServer.ok("You took the challenge from " + poster.name + " for gameweek " + h.week);
    }

    /**
     * The active team's bonus head-to-heads. For the week being played the server pairs the team,
     * when it has no bonus opponent yet, with the unpaired team of its competition nearest to it
     * in points.
     */
    static JsonElement getHeadtoheadBonus(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        Team team = state.activeTeam(user);
        if (team == null) {
            return GameServer.noTeam();
        }
        settle(state);
        Week week = state.currentWeek(team.app);
        if (week != null && state.weekStarted(week) && !state.weekOver(week) && bonusOf(state, team, week) == null) {
            Team nearest = null;
            for (Team t : state.teams) {
                if (t.app == team.app && t.id != team.id && bonusOf(state, t, week) == null
                        && (nearest == null || Math.abs(t.points - team.points) < Math.abs(nearest.points - team.points))) {
                    nearest = t;
                }
            }
            if (nearest != null) {
                Headtohead h = stake(state, team, week, "0.0", 0);
                h.opponent = nearest.id;
                h.bonus = true;
            }
        }
        JsonArray current = new JsonArray();
        JsonArray past = new JsonArray();
        for (Headtohead h : of(state, team, true)) {
            Week w = state.week(h.week);
            if (state.weekOver(w)) {
                past.add(row(state, h, team, "headtoheadbonusid"));
            } else if (state.weekStarted(w)) {
                current.add(row(state, h, team, "headtoheadbonusid"));
            }
        }
        JsonObject reply = GameServer.ok(team.name);
        reply.add("team", figures(state, team, new JsonObject()));
        reply.add("currentfixtures", current);
        reply.add("pastfixtures", past);
        return reply;
    }

    // The teams of one mini-league (or, without an id, of all the leagues the user's active team
    // plays in), as the challenge screen reads them.

    static JsonElement getMinileague(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        List<MiniLeague> leagues = new ArrayList<MiniLeague>();
        Team active = state.activeTeam(user);
        for (MiniLeague m : state.minileagues) {
            if (request.text("minileagueid").isEmpty() ? active != null && m.teams.contains(active.id) : m.id == request.number("minileagueid", 0)) {
                leagues.add(m);
            }
        }
        if (leagues.isEmpty() && !request.text("minileagueid").isEmpty()) {
            return GameServer.error(State.NOT_FOUND, "No such mini-league");
        }
        JsonObject reply = GameServer.ok(leagues.size() == 1 ? leagues.get(0).name : "");
        List<Integer> listed = new ArrayList<Integer>();
        JsonArray teams = new JsonArray();
        for (MiniLeague m : leagues) {
            LeagueMethods.chairman(state, m, reply);
            for (int id : m.teams) {
                if (!listed.contains(id)) {
                    listed.add(id);
                    Team team = state.team(id);
                    JsonObject o = LeagueMethods.leagueTeam(state, team, m.id + "-" + team.id, escrow(state, team));
                    teams.add(TeamMethods.addSquadTotals(state, team, o));
                }
            }
        }
        reply.add("teams", teams);
        return reply;
    }

    // Rules shared by the methods above

    /** Why the user's team may not play the other, or null when it may. */
    private static JsonObject pairing(User user, Team team, Team opponent) {
        if (team == null || opponent == null) {
            return GameServer.error(State.NOT_FOUND, "No such iTeam");
        }
        if (team.user != user.id) {
            return GameServer.error(State.PERMISSION_DENIED, team.name + " is not your iTeam");
        }
        if (opponent.user == user.id) {
            return GameServer.error(State.VALIDATION, "You can't challenge your own iTeam");
        }
        if (opponent.app != team.app) {
            return GameServer.error(State.VALIDATION, opponent.name + " plays in another competition");
        }
        return null;
    }

    /** Why the team can't stake these wagers on this week, or null when it can. */
    private static JsonObject refusal(State state, Team team, Week week, String wager, int credits) {
        if (week == null || week.app != team.app) {
            return GameServer.error(State.NOT_FOUND, "No such gameweek");
        }
        if (state.weekStarted(week)) {
            return GameServer.error(State.VALIDATION, "Gameweek " + week.id + " has already started");
        }
        if (!WAGERS.contains(wager) || !CREDITS.contains(credits)) {
            return GameServer.error(State.VALIDATION, "Choose one of the wagers offered");
        }
        User owner = state.user(team.user);
        if (owner.credits < credits) {
            return GameServer.error(State.NOT_ENOUGH_CREDITS, "This wager needs " + credits + " credits and you have " + owner.credits + ". Buy more credits?");
        }
        if (team.bank - escrow(state, team) < Double.parseDouble(wager) - 0.001) {
            return GameServer.error(State.GENERAL, "Your bank can't cover a wager of \u00a3" + wager + "m");
        }
        return null;
    }

    /** Why the two teams can't meet in the week: they already have a challenge in it; or null when they can. */
    private static JsonObject clash(State state, Team team, Team other, int week) {
        return busyWeeks(state, team, other).contains(week)
                ? GameServer.error(State.VALIDATION, "You already have a challenge with " + other.name + " in gameweek " + week) : null;
    }

    /** A new head-to-head of the team, its credits wager held from the owner's balance. */
    private static Headtohead stake(State state, Team team, Week week, String wager, int credits) {
        Headtohead h = new Headtohead();
        h.id = state.newId();
        h.week = week.id;
        h.challenger = team.id;
        h.wager = wager;
        h.credits = credits;
        hold(state, team, credits);
        state.headtoheads.add(h);
        return h;
    }

    private static void hold(State state, Team team, int credits) {
        User owner = state.user(team.user);
        owner.credits -= credits;
        owner.escrow += credits;
    }

    /** Drops a challenge that was not played and gives its challenger's credits back. */
    private static void refund(State state, Headtohead h) {
        User owner = state.user(state.team(h.challenger).user);
        owner.credits += h.credits;
        owner.escrow -= h.credits;
        state.headtoheads.remove(h);
    }

    /**
     * Pays out the head-to-heads whose week is over: the winner takes the loser's wager into his
     * bank and both credits wagers; a draw gives each his credits back. A challenge nobody
     * accepted before its week started lapses.
     */
    static void settle(State state) {
        for (Headtohead h : new ArrayList<Headtohead>(state.headtoheads)) {
            Week week = state.week(h.week);
            if (!"a".equals(h.status) && state.weekStarted(week)) {
                refund(state, h);
            } else if (!h.settled && state.weekOver(week)) {
                h.settled = true;
                Team challenger = state.team(h.challenger);
                Team opponent = state.team(h.opponent);
                int lead = points(state, challenger, week) - points(state, opponent, week);
                state.user(challenger.user).escrow -= h.credits;
                state.user(opponent.user).escrow -= h.credits;
                if (lead == 0) {
                    state.user(challenger.user).credits += h.credits;
                    state.user(opponent.user).credits += h.credits;
                } else {
                    Team winner = lead > 0 ? challenger : opponent;
                    Team loser = lead > 0 ? opponent : challenger;
                    winner.bank += Double.parseDouble(h.wager);
                    loser.bank -= Double.parseDouble(h.wager);
                    state.user(winner.user).credits += 2 * h.credits;
                }
            }
        }
    }

    /** A team's points in a fixture week, from its players' matches played so far. */
    static int points(State state, Team team, Week week) {
        int points = 0;
        for (Fixture f : state.fixturesOf(week)) {
            for (int id : team.players) {
                State.Player p = state.player(id);
                if (state.played(f) && (p.club == f.home || p.club == f.away)) {
                    points += GameMethods.fixturePoints(p, f);
                }
            }
        }
        return points;
    }

    /** Money the team has staked on head-to-heads not yet settled, in millions. */
    private static double escrow(State state, Team team) {
        double held = 0;
        for (Headtohead h : of(state, team, false)) {
            if (!h.settled && (h.challenger == team.id || "a".equals(h.status))) {
                held += Double.parseDouble(h.wager);
            }
        }
        return held;
    }

    /** The weeks in which the two teams already have a challenge open or being played. */
    private static List<Integer> busyWeeks(State state, Team team, Team other) {
        List<Integer> weeks = new ArrayList<Integer>();
        for (Headtohead h : of(state, team, false)) {
            if (!h.settled && (h.challenger == other.id || h.opponent == other.id)) {
                weeks.add(h.week);
            }
        }
        return weeks;
    }

    /** The team's head-to-heads (or bonus ones) in week order. */
    private static List<Headtohead> of(State state, Team team, boolean bonus) {
        List<Headtohead> list = new ArrayList<Headtohead>();
        for (Headtohead h : state.headtoheads) {
            if (h.bonus == bonus && (h.challenger == team.id || h.opponent == team.id)) {
                list.add(h);
            }
        }
        list.sort((a, b) -> a.week != b.week ? Integer.compare(a.week, b.week) : Integer.compare(a.id, b.id));
        return list;
    }

    private static Headtohead bonusOf(State state, Team team, Week week) {
        return State.first(of(state, team, true), h -> h.week == week.id);
    }

    private static Headtohead find(State state, int id, String status) {
        return State.first(state.headtoheads, h -> h.id == id && status.equals(h.status));
    }

    /** The team's figures above its head-to-heads: its id, name, badge, points, value, bank and money staked. */
    private static JsonObject figures(State state, Team team, JsonObject o) {
        o.addProperty("teamid", String.valueOf(team.id));
        o.addProperty("name", team.name);
        o.addProperty("badgeid", String.valueOf(team.badge));
        o.addProperty("points", String.valueOf(team.points));
        o.addProperty("value", State.decimal(state.value(team)));
        o.addProperty("bank", State.decimal(team.bank));
        o.addProperty("escrow", State.decimal(escrow(state, team)));
        return o;
    }

    /** A head-to-head under the id key given: its week, one of its teams and that team's manager, the wagers. */
    private static JsonObject challenge(State state, Headtohead h, Team team, String idKey) {
        User manager = state.user(team.user);
        JsonObject o = new JsonObject();
        o.addProperty(idKey, String.valueOf(h.id));
        o.addProperty("fixtureweekid", String.valueOf(h.week));
        o.addProperty("teamid", String.valueOf(team.id));
        o.addProperty("badgeid", String.valueOf(team.badge));
        o.addProperty("name", team.name);
        o.addProperty("mgrfirstname", manager.firstname);
        o.addProperty("mgrlastname", manager.lastname);
        o.addProperty("wager", h.wager);
        o.addProperty("creditswager", String.valueOf(h.credits));
        return o;
    }

    /**
     * A head-to-head as the app's lists read it, seen from one of its teams: the other team and its
     * manager, the wagers, this team's points then the other's, and the result once it is over.
     */
    private static JsonObject row(State state, Headtohead h, Team me, String idKey) {
        Team other = state.team(h.challenger == me.id ? h.opponent : h.challenger);
        Week week = state.week(h.week);
        int mine = points(state, me, week);
        int theirs = points(state, other, week);
        JsonObject o = challenge(state, h, other, idKey);
        o.addProperty("challengerpoints", String.valueOf(mine));
        o.addProperty("opponentpoints", String.valueOf(theirs));
        if (state.weekOver(week)) {
            o.addProperty("result", mine > theirs ? "won" : mine < theirs ? "lost" : "draw");
        }
        return o;
    }
}
