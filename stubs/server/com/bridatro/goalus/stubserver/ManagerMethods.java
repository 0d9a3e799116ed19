// Part of the stand-in game server: managers (search, trophies, blocking), private messages
// between managers (inbox, conversation, send, delete, read), and a team's weekly summary.
package com.bridatro.goalus.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.bridatro.goalus.stubserver.State.App;
import com.bridatro.goalus.stubserver.State.CreditComp;
import com.bridatro.goalus.stubserver.State.Message;
import com.bridatro.goalus.stubserver.State.Team;
import com.bridatro.goalus.stubserver.State.User;
import com.bridatro.goalus.stubserver.State.Week;

public class ManagerMethods {

    static void register() {
        GameServer.register("getManagers", ManagerMethods::getManagers);
        GameServer.register("setBlockedStatus", ManagerMethods::setBlockedStatus);
        GameServer.register("getUserMessageInbox", ManagerMethods::getUserMessageInbox);
        GameServer.register("getUserMessage", ManagerMethods::getUserMessage);
        GameServer.register("addUserMessage", ManagerMethods::addUserMessage);
        GameServer.register("deleteUserMessage", ManagerMethods::deleteUserMessage);
        GameServer.register("setUserMessagesRead", ManagerMethods::setUserMessagesRead);
        GameServer.register("getWeeklySummary", ManagerMethods::getWeeklySummary);
    }

    /** Managers whose full name contains the search text (two characters at least), any case. */
    static JsonElement getManagers(Request request, State state) {
        if (request.user() == null) {
            return GameServer.noSession();
        }
        String search = request.text("search").trim().toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        for (User u : state.users) {
            if (search.length() >= 2 && (u.firstname + " " + u.lastname).toLowerCase(Locale.ROOT).contains(search)) {
                JsonObject o = new JsonObject();
                o.addProperty("userid", String.valueOf(u.id));
                o.addProperty("firstname", u.firstname);
                o.addProperty("lastname", u.lastname);
                o.addProperty("image", "");
                list.add(o);
            }
        }
        return list;
    }

    /** Blocks (status b) or unblocks (u) a manager: a blocked manager's messages are refused. */
    static JsonElement setBlockedStatus(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        User other = state.user(request.number("blockuserid", 0));
        String status = request.text("status");
        if (other == null || other == user) {
            return GameServer.error(State.NOT_FOUND, "No such manager to block");
        }
        if (!status.equals("b") && !status.equals("u")) {
            return GameServer.error(State.MISSING_PARAMETER, "status must be b or u");
        }
        if (status.equals("b")) {
            user.blocked.add(other.id);
        } else {
            user.blocked.remove(other.id);
        }
        return GameServer.ok(other.firstname + " " + other.lastname + (status.equals("b") ? " is blocked" : " is unblocked"));
    }

    /** The latest message of each of the user's conversations, newest first. */
    static JsonElement getUserMessageInbox(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        Map<Integer, Message> latest = new LinkedHashMap<Integer, Message>();
        for (Message m : state.messages) {
            if (visible(m, user)) {
                latest.remove(m.conversation);
                latest.put(m.conversation, m);
            }
        }
        List<Message> list = new ArrayList<Message>(latest.values());
        JsonArray rows = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            Message m = list.get(i);
            User other = state.user(m.from == user.id ? m.to : m.from);
            JsonObject o = new JsonObject();
            o.addProperty("conversationid", String.valueOf(m.conversation));
            o.addProperty("recipientid", String.valueOf(other.id));
            o.addProperty("firstname", other.firstname);
            o.addProperty("lastname", other.lastname);
            o.addProperty("message", m.text);
            o.addProperty("added", State.time(m.time));
            rows.add(o);
        }
        return rows;
    }

    /** One conversation's messages that the user has not deleted, oldest first. */
    static JsonElement getUserMessage(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        int conversation = request.number("conversationid", 0);
        int other = 0;
        JsonArray messages = new JsonArray();
        for (Message m : state.messages) {
            if (m.conversation == conversation && between(m, user)) {
                other = m.from == user.id ? m.to : m.from;
                if (visible(m, user)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("messageid", String.valueOf(m.id));
                    o.addProperty("sentbyme", m.from == user.id ? "1" : "0");
                    o.addProperty("message", m.text);
                    o.addProperty("added", State.time(m.time));
                    messages.add(o);
                }
            }
        }
        if (other == 0) {
            return GameServer.error(State.NOT_FOUND, "No such conversation");
        }
        JsonObject reply = GameServer.ok("Conversation");
        reply.addProperty("recipient", String.valueOf(other));
        reply.add("messages", messages);
        return reply;
    }

    /** Sends a message (message) to a manager (recipient), in the conversation the two already have. */
    static JsonElement addUserMessage(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        User to = state.user(request.number("recipient", 0));
        String text = request.text("message").trim();
        if (to == null || to == user) {
            return GameServer.error(State.NOT_FOUND, "No such manager to write to");
        }
        if (text.isEmpty()) {
            return GameServer.error(State.MISSING_PARAMETER, "The message is empty");
        }
        if (to.blocked.contains(user.id)) {
            return GameServer.error(State.PERMISSION_DENIED, to.firstname + " " + to.lastname + " does not take messages from you");
        }
        Message m = new Message();
        m.id = state.newId();
        m.conversation = m.id;
        for (Message old : state.messages) {
            if ((old.from == user.id && old.to == to.id) || (old.from == to.id && old.to == user.id)) {
                m.conversation = old.conversation;
            }
        }
        m.from = user.id;
        m.to = to.id;
        m.text = text;
        m.time = state.now();
        state.messages.add(m);
        to.unread++;
        return GameServer.ok("Your message has been sent to " + to.firstname + " " + to.lastname);
    }

    /** Deletes, from the user's own view, a whole conversation (conversationid) or one message (messageid). */
    static JsonElement deleteUserMessage(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        int conversation = request.number("conversationid", 0);
        int message = request.number("messageid", 0);
        int deleted = 0;
        for (Message m : state.messages) {
            if (between(m, user) && (m.conversation == conversation || m.id == message)) {
                deleted += m.deletedBy.add(user.id) ? 1 : 0;
            }
        }
        return deleted == 0 ? GameServer.error(State.NOT_FOUND, "No such message") : GameServer.ok("Deleted");
    }

    static JsonElement setUserMessagesRead(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        user.unread = 0;
        return GameServer.ok("Your messages are read");
    }

    /**
     * One of the user's teams (teamid; the active one when empty) in the week just played: its
     * points, value and places among its competition's teams, with the user's teams to step to.
     */
    static JsonElement getWeeklySummary(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        Team team = request.text("teamid").isEmpty() ? state.activeTeam(user) : state.team(request.number("teamid", 0));
        if (team == null || team.user != user.id) {
            return GameServer.error(State.NOT_FOUND, "You have no iTeam to sum up");
        }
        App app = state.app(team.app);
        List<Week> weeks = state.weeksOf(app.appid);
        int past = Math.max(weeks.indexOf(state.currentWeek(app.appid)) - 1, 0);
        List<Team> teams = CompetitionMethods.standings(state, app.appid, 3);
        int top = 0;
        int total = 0;
        for (Team t : teams) {
            top = Math.max(top, t.weekpoints);
            total += t.weekpoints;
        }
        JsonObject o = new JsonObject();
        o.addProperty("userteamid", String.valueOf(team.id));
        o.addProperty("badgeid", team.badge);
        o.addProperty("name", team.name);
        o.addProperty("points", String.valueOf(team.weekpoints));
        o.addProperty("value", State.decimal(state.value(team)));
        o.addProperty("weekpos", String.valueOf(teams.indexOf(team) + 1));
        o.addProperty("overallpos", String.valueOf(CompetitionMethods.standings(state, app.appid, 1).indexOf(team) + 1));
        JsonArray teamlist = new JsonArray();
        for (Team t : state.teamsOf(user)) {
            teamlist.add(String.valueOf(t.id));
        }
        JsonObject data = new JsonObject();
        data.addProperty("appid", String.valueOf(app.appid));
        data.addProperty("apptypeid", String.valueOf(app.apptype));
        data.addProperty("past", weeks.get(past).id);
        data.add("teamlist", teamlist);
        data.add("team", o);
        data.addProperty("toppoints", String.valueOf(top));
        data.addProperty("averagepoints", State.decimal((double) total / teams.size()));
        data.addProperty("level", AccountMethods.level(team.points));
        return GameServer.ok(team.name, data);
    }

    /**
     * A manager's trophies: a level trophy for each iTeam past level 1, and one for each prize
     * place in a credit competition that has finished.
     */
    static JsonArray trophies(State state, User user) {
        JsonArray list = new JsonArray();
        for (Team t : state.teamsOf(user)) {
            int level = AccountMethods.level(t.points);
            if (level > 1) {
                list.add(trophy(state, "l" + level, state.app(t.app).name, "Level " + level, t));
            }
        }
        for (CreditComp c : state.creditcomps) {
            if (CompetitionMethods.phase(state, c).equals("previous")) {
                List<Team> standings = CompetitionMethods.creditStandings(state, c);
                for (int i = 0; i < CompetitionMethods.prizePlaces(c); i++) {
                    if (standings.get(i).user == user.id) {
                        String place = (i + 1) + (i == 0 ? "st" : i == 1 ? "nd" : i == 2 ? "rd" : "th");
                        list.add(trophy(state, "fc", c.name, place + ": " + CompetitionMethods.prize(c, i) + " credits", standings.get(i)));
                    }
                }
            }
        }
        return list;
    }

    private static JsonObject trophy(State state, String type, String competition, String result, Team team) {
        App app = state.app(team.app);
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("competition", competition);
        o.addProperty("result", result);
        o.addProperty("teamname", team.name);
        o.addProperty("season", app.name);
        o.addProperty("apptype", String.valueOf(app.apptype));
        return o;
    }

    /** A message the user sent or received. */
    private static boolean between(Message m, User user) {
        return m.from == user.id || m.to == user.id;
    }

    private static boolean visible(Message m, User user) {
        return between(m, user) && !m.deletedBy.contains(user.id);
    }
}
