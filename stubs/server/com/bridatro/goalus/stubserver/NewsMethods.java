// Part of the stand-in game server: the news feed (the editors' articles and matchday tweets, the
// forum's topics and polls, league topics, polls and statements), the team header above it, the
// comments on any item, and the moderation of items and comments.
package com.bridatro.goalus.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.bridatro.goalus.stubserver.State.Answer;
import com.bridatro.goalus.stubserver.State.App;
import com.bridatro.goalus.stubserver.State.Comment;
import com.bridatro.goalus.stubserver.State.Item;
import com.bridatro.goalus.stubserver.State.MiniLeague;
import com.bridatro.goalus.stubserver.State.Team;
import com.bridatro.goalus.stubserver.State.User;

public class NewsMethods {

    // Item types, as the app numbers them (NewsItem.NewsItemType).
    static final int STATEMENT = 4;
    static final int TOPIC = 6;
    static final int POLL = 7;
    static final int TWEET = 8;
    static final int ML_TOPIC = 9;
    static final int ML_POLL = 10;

    /** Items on one page of the news and matchday tabs. */
    private static final int PAGE = 5;

    static void register() {
        GameServer.register("getTeamHeader", NewsMethods::getTeamHeader);
        GameServer.register("getNewsfeed", NewsMethods::getNewsfeed);
        GameServer.register("getMatchdayNews", NewsMethods::getMatchdayNews);
        GameServer.register("getForumNews", NewsMethods::getForumNews);
        GameServer.register("getUserTeamNews", NewsMethods::getUserTeamNews);
        GameServer.register("getNewsItem", NewsMethods::getNewsItem);
        GameServer.register("getComments", NewsMethods::getComments);
        GameServer.register("addCommentStatement", NewsMethods::addCommentStatement);
        GameServer.register("updateCommentStatement", NewsMethods::updateCommentStatement);
        GameServer.register("deleteNewsItem", NewsMethods::deleteNewsItem);
        GameServer.register("addReportNewsItem", NewsMethods::addReportNewsItem);
        GameServer.register("addNewsTopic", NewsMethods::addNewsTopic);
        GameServer.register("editNewsTopic", NewsMethods::editNewsTopic);
        GameServer.register("addNewsPoll", NewsMethods::addNewsPoll);
        GameServer.register("editNewsPoll", NewsMethods::editNewsPoll);
        GameServer.register("addNewsPollVote", NewsMethods::addNewsPollVote);
    }

    /** The feed's header: the active team (code 0), or code 2 with the competition's season start. */
    static JsonElement getTeamHeader(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        Team team = state.activeTeam(user);
        App app = state.app(user.currentApp);
        JsonObject data = new JsonObject();
        JsonObject reply;
        if (team != null) {
            reply = GameServer.ok(team.name);
            data.addProperty("teamname", team.name);
            data.addProperty("points", team.points);
        } else {
            reply = GameServer.error(State.NOT_FOUND, "You have no iTeam in " + app.name);
            data.addProperty("preseason", app.preseason);
            data.addProperty("seasonstart", State.time(state.weekStart(state.weeksOf(app.appid).get(0))));
        }
        reply.add("data", data);
        return reply;
    }

    /** The editors' articles for the brand asked for, newest first, a page at a time. */
    static JsonElement getNewsfeed(Request request, State state) {
        if (request.user() == null) {
            return GameServer.noSession();
        }
        List<Item> list = new ArrayList<Item>();
        for (Item i : newest(state)) {
            if (i.user == 0 && i.type != TWEET && (i.brand == null || i.brand.equals(request.text("brand")))) {
                list.add(i);
            }
        }
        return page(state, list, request);
    }

    /** The matchday tweets, newest first, a page at a time. */
    static JsonElement getMatchdayNews(Request request, State state) {
        if (request.user() == null) {
            return GameServer.noSession();
        }
        List<Item> list = new ArrayList<Item>();
        for (Item i : newest(state)) {
            if (i.user == 0 && i.type == TWEET) {
                list.add(i);
            }
        }
        return page(state, list, request);
    }

    /** The forum's topics and polls, newest first. */
    static JsonElement getForumNews(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        JsonArray list = new JsonArray();
        for (Item i : newest(state)) {
            if (i.type == TOPIC || i.type == POLL) {
                list.add(itemJson(state, i, user));
            }
        }
        return list;
    }

    /** The whole feed at once, with the user's coach and moderator flags. */
    static JsonElement getUserTeamNews(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        JsonArray news = new JsonArray();
        JsonArray twitter = new JsonArray();
        JsonArray topics = new JsonArray();
        for (Item i : newest(state)) {
            if (i.user == 0 && i.brand == null) {
                (i.type == TWEET ? twitter : news).add(itemJson(state, i, user));
            } else if (i.type == TOPIC || i.type == POLL) {
                topics.add(itemJson(state, i, user));
            }
        }
        JsonObject reply = GameServer.ok("News");
        reply.add("news", news);
        reply.add("twitter", twitter);
        reply.add("topicnews", topics);
        reply.addProperty("coach", user.coach ? "1" : "0");
        reply.addProperty("admin", user.admin ? "1" : "0");
        return reply;
    }

    /** One item (articleid) in full: a poll with its answers, their votes and whether the user voted. */
    static JsonElement getNewsItem(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        Item item = item(state, request, "articleid");
        if (item == null) {
            return GameServer.error(State.NOT_FOUND, "This item has been removed");
        }
        JsonObject reply = GameServer.ok(item.title);
        for (Map.Entry<String, JsonElement> e : itemJson(state, item, user).entrySet()) {
            reply.add(e.getKey(), e.getValue());
        }
        return reply;
    }

    /** An item's comments (newsitemid or articleid), oldest first, or newest first for sortorder desc. */
    static JsonElement getComments(Request request, State state) {
        if (request.user() == null) {
            return GameServer.noSession();
        }
        Item item = item(state, request, "newsitemid", "articleid");
        if (item == null) {
            return GameServer.error(State.NOT_FOUND, "This item has been removed");
        }
        List<Comment> comments = new ArrayList<Comment>();
        for (Comment c : state.comments) {
            if (c.item == item.id) {
                comments.add(c);
            }
        }
        if ("desc".equalsIgnoreCase(request.text("sortorder"))) {
            Collections.reverse(comments);
        }
        JsonArray list = new JsonArray();
        for (Comment c : comments) {
            list.add(commentJson(state, c));
        }
        return list;
    }

    /**
     * Comments on an item (newsitemid, or articleID with typeID). Without an item it is a
     * statement of the user's own, which his leagues' banter shows.
     */
    static JsonElement addCommentStatement(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        String text = request.text("comment").trim();
        if (text.isEmpty()) {
            return GameServer.error(State.MISSING_PARAMETER, "Write something first");
        }
        if (request.param("newsitemid") == null && request.param("articleID") == null) {
            Item statement = new Item();
            statement.type = STATEMENT;
            statement.body = text;
            post(state, statement, user);
            return GameServer.ok("Your statement has been posted");
        }
        Item item = item(state, request, "newsitemid", "articleID");
        if (item == null) {
            return GameServer.error(State.NOT_FOUND, "This item has been removed");
        }
        Comment comment = new Comment();
        comment.id = state.newId();
        comment.item = item.id;
        comment.user = user.id;
        comment.text = text;
        comment.time = state.now();
        state.comments.add(comment);
        return GameServer.ok("Your comment has been added");
    }

    /** Changes the user's own comment (newscommentid or commentid) or statement (statementid). */
    static JsonElement updateCommentStatement(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        String text = request.text("comment").trim();
        if (text.isEmpty()) {
            return GameServer.error(State.MISSING_PARAMETER, "Write something first");
        }
        if (request.param("statementid") != null) {
            Item statement = item(state, request, "statementid");
            if (statement == null) {
                return GameServer.error(State.NOT_FOUND, "This statement has been removed");
            }
            if (statement.user != user.id) {
                return GameServer.error(State.PERMISSION_DENIED, "You can only edit your own statements");
            }
            statement.body = text;
            return GameServer.ok("Your statement has been updated");
        }
        Comment comment = comment(state, id(request, "newscommentid", "commentid"));
        if (comment == null) {
            return GameServer.error(State.NOT_FOUND, "This comment has been removed");
        }
        if (comment.user != user.id) {
            return GameServer.error(State.PERMISSION_DENIED, "You can only edit your own comments");
        }
        comment.text = text;
        return GameServer.ok("Your comment has been updated");
    }

    /**
     * Deletes a comment (newscommentid or commentid) or an item with its comments (articleid):
     * the author's own, or anyone's for a moderator.
     */
    static JsonElement deleteNewsItem(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        if (request.param("newscommentid") != null || request.param("commentid") != null) {
            Comment comment = comment(state, id(request, "newscommentid", "commentid"));
            if (comment == null) {
                return GameServer.error(State.NOT_FOUND, "This comment has been removed");
            }
            if (comment.user != user.id && !user.admin) {
                return GameServer.error(State.PERMISSION_DENIED, "You can only delete your own comments");
            }
            state.comments.remove(comment);
            return GameServer.ok("The comment has been deleted");
        }
        Item item = item(state, request, "articleid");
        if (item == null) {
            return GameServer.error(State.NOT_FOUND, "This item has been removed");
        }
        if (item.user != user.id && !user.admin) {
            return GameServer.error(State.PERMISSION_DENIED, "You can only delete your own posts");
        }
        state.news.remove(item);
        state.comments.removeIf(c -> c.item == item.id);
        return GameServer.ok("\"" + item.title + "\" has been deleted");
    }

    /** Reports a comment (newscommentid or commentid) or an item (articleid) to the moderators, once a user. */
    static JsonElement addReportNewsItem(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        Set<Integer> reports;
        if (request.param("newscommentid") != null || request.param("commentid") != null) {
            Comment comment = comment(state, id(request, "newscommentid", "commentid"));
            reports = comment == null ? null : comment.reports;
        } else {
            Item item = item(state, request, "articleid");
            reports = item == null ? null : item.reports;
        }
        if (reports == null) {
            return GameServer.error(State.NOT_FOUND, "This has been removed");
        }
        return GameServer.ok(reports.add(user.id) ? "Thank you: a moderator will look at it" : "You have already reported this");
    }

    /** Starts a forum topic (typeid 6) or a league topic (9). */
    static JsonElement addNewsTopic(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        int type = request.number("typeid", 0);
        if (type != TOPIC && type != ML_TOPIC) {
            return GameServer.error(State.VALIDATION, "typeid must be " + TOPIC + " or " + ML_TOPIC);
        }
        Item topic = new Item();
        topic.type = type;
        retitle(topic, request);
        if (topic.title.isEmpty() || topic.body.isEmpty()) {
            return GameServer.error(State.MISSING_PARAMETER, "A topic needs a title and a message");
        }
        post(state, topic, user);
        return GameServer.ok("Your topic \"" + topic.title + "\" has been posted");
    }

    /** Changes the title and message of the user's own topic (topicid). */
    static JsonElement editNewsTopic(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        Item topic = item(state, request, "topicid");
        if (topic == null || (topic.type != TOPIC && topic.type != ML_TOPIC)) {
            return GameServer.error(State.NOT_FOUND, "This topic has been removed");
        }
        if (topic.user != user.id) {
            return GameServer.error(State.PERMISSION_DENIED, "You can only edit your own topics");
        }
        retitle(topic, request);
        return GameServer.ok("Your topic has been updated");
    }

    /** Creates a forum poll (typeid 7) or a league poll (10) with its options, a JSON array of texts. */
    static JsonElement addNewsPoll(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        int type = request.number("typeid", 0);
        if (type != POLL && type != ML_POLL) {
            return GameServer.error(State.VALIDATION, "typeid must be " + POLL + " or " + ML_POLL);
        }
        Item poll = new Item();
        poll.type = type;
        retitle(poll, request);
        if (poll.title.isEmpty() || poll.body.isEmpty()) {
            return GameServer.error(State.MISSING_PARAMETER, "A poll needs a title and a description");
        }
        for (JsonElement option : options(request)) {
            if (!option.getAsString().trim().isEmpty()) {
                Answer answer = new Answer();
                answer.id = state.newId();
                answer.text = option.getAsString().trim();
                poll.answers.add(answer);
            }
        }
        if (poll.answers.size() < 2) {
            return GameServer.error(State.VALIDATION, "A poll needs at least two options");
        }
        post(state, poll, user);
        return GameServer.ok("Your poll \"" + poll.title + "\" has been created");
    }

    /**
     * Changes the user's own poll (newspollid): title, description and options, each
     * {answerid, answertext, status}: id 0 a new one, status d one removed with its votes.
     */
    static JsonElement editNewsPoll(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        Item poll = item(state, request, "newspollid");
        if (poll == null || (poll.type != POLL && poll.type != ML_POLL)) {
            return GameServer.error(State.NOT_FOUND, "This poll has been removed");
        }
        if (poll.user != user.id) {
            return GameServer.error(State.PERMISSION_DENIED, "You can only edit your own polls");
        }
        List<Answer> answers = new ArrayList<Answer>(poll.answers);
        List<Integer> removed = new ArrayList<Integer>();
        for (JsonElement e : options(request)) {
            JsonObject option = e.getAsJsonObject();
            int id = option.get("answerid").getAsInt();
            String text = option.get("answertext").getAsString().trim();
            Answer answer = State.first(answers, a -> a.id == id);
            if ("d".equals(option.get("status").getAsString())) {
                answers.remove(answer);
                removed.add(id);
            } else if (answer == null) {
                answer = new Answer();
                answer.id = state.newId();
                answers.add(answer);
            }
            if (answer != null) {
                answer.text = text;
            }
        }
        if (answers.size() < 2) {
            return GameServer.error(State.VALIDATION, "A poll needs at least two options");
        }
        poll.answers = answers;
        poll.votes.values().removeAll(removed);
        retitle(poll, request);
        return GameServer.ok("Your poll has been updated");
    }

    /** The user's vote (answerid) in a poll (newspollid): one a user. */
    static JsonElement addNewsPollVote(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        Item poll = item(state, request, "newspollid");
        if (poll == null || (poll.type != POLL && poll.type != ML_POLL)) {
            return GameServer.error(State.NOT_FOUND, "This poll has been removed");
        }
        int answer = request.number("answerid", 0);
        if (poll.answers.stream().noneMatch(a -> a.id == answer)) {
            return GameServer.error(State.VALIDATION, "That is not an answer of this poll");
        }
        if (poll.votes.containsKey(user.id)) {
            return GameServer.error(State.GENERAL, "You have already voted in this poll");
        }
        poll.votes.put(user.id, answer);
        return GameServer.ok("Thanks for voting");
    }

    /** An item as the feed's lists, the item screens and NewsItem read it. */
    static JsonObject itemJson(State state, Item item, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("type", String.valueOf(item.type));
        o.addProperty("articleid", String.valueOf(item.id));
        o.addProperty("newsitemid", String.valueOf(item.id));
        o.addProperty("title", item.title);
        o.addProperty("body", item.body);
        o.addProperty("source", item.source);
        o.addProperty("image", item.image);
        o.addProperty("link", item.link);
        o.addProperty("external", item.external);
        o.addProperty("created", State.time(item.time));
        o.addProperty("articledate", State.utc("E dd MMM yyyy").format(new Date(item.time)));
        o.addProperty("comments", String.valueOf(state.comments.stream().filter(c -> c.item == item.id).count()));
        User author = state.user(item.user);
        if (author != null) {
            o.addProperty("userid", author.id);
            o.addProperty("mgrfirstname", author.firstname);
            o.addProperty("mgrlastname", author.lastname);
            o.addProperty("mgrimage", "");
            Team team = state.activeTeam(author);
            if (team != null) {
                o.addProperty("userteamid", String.valueOf(team.id));
                o.addProperty("teamname", team.name);
                o.addProperty("badgeid", team.badge);
            }
        }
        if (item.type == STATEMENT) {
            o.addProperty("comment", item.body);
        }
        if (item.type == POLL || item.type == ML_POLL) {
            JsonArray answers = new JsonArray();
            for (Answer a : item.answers) {
                JsonObject answer = new JsonObject();
                answer.addProperty("answerid", String.valueOf(a.id));
                answer.addProperty("answertext", a.text);
                answer.addProperty("votes", String.valueOf(Collections.frequency(item.votes.values(), a.id)));
                answers.add(answer);
            }
            o.add("answers", answers);
            o.addProperty("hasvoted", String.valueOf(item.votes.containsKey(viewer.id)));
        }
        return o;
    }

    private static JsonObject commentJson(State state, Comment c) {
        User author = state.user(c.user);
        Team team = state.activeTeam(author);
        JsonObject o = new JsonObject();
        o.addProperty("commentid", String.valueOf(c.id));
        o.addProperty("comment", c.text);
        o.addProperty("teamid", String.valueOf(team == null ? 0 : team.id));
        o.addProperty("userid", String.valueOf(author.id));
        o.addProperty("mgrfirstname", author.firstname);
        o.addProperty("mgrlastname", author.lastname);
        o.addProperty("mgrimage", "");
        o.addProperty("created", State.time(c.time));
        return o;
    }

    static void post(State state, Item item, User author) {
        item.id = state.newId();
        item.user = author.id;
        item.time = state.now();
        if (item.type == STATEMENT || item.type == ML_TOPIC || item.type == ML_POLL) {
            Team team = state.activeTeam(author);
            MiniLeague league = team == null ? null : LeagueMethods.leagueOf(state, team);
            item.league = league == null ? 0 : league.id;
        }
        state.news.add(item);
    }

    private static List<Item> newest(State state) {
        List<Item> list = new ArrayList<Item>(state.news);
        list.sort((a, b) -> Long.compare(b.time, a.time));
        return list;
    }

    /** The page (page, from 1) of the list; an empty one past its end. */
    private static JsonArray page(State state, List<Item> list, Request request) {
        JsonArray page = new JsonArray();
        for (Item i : State.page(list, request.number("page", 1), PAGE)) {
            page.add(itemJson(state, i, request.user()));
        }
        return page;
    }

    /**
     * The item whose id the first of the named parameters that was sent holds; null when there is
     * none, or when the request names a type (typeid, or typeID) and the item is of another.
     */
    private static Item item(State state, Request request, String... names) {
        int id = id(request, names);
        Item item = State.first(state.news, i -> i.id == id);
        String type = request.param("typeid") != null ? request.param("typeid") : request.param("typeID");
        return item == null || type == null || type.equals(String.valueOf(item.type)) ? item : null;
    }

    private static Comment comment(State state, int id) {
        return State.first(state.comments, c -> c.id == id);
    }

    /** The first of the named parameters that was sent, as a number (0 when none was). */
    private static int id(Request request, String... names) {
        for (String name : names) {
            if (request.param(name) != null) {
                return request.number(name, 0);
            }
        }
        return 0;
    }

    /** The title and body sent, trimmed, put in the item where they are not empty. */
    private static void retitle(Item item, Request request) {
        if (!request.text("title").trim().isEmpty()) {
            item.title = request.text("title").trim();
        }
        if (!request.text("body").trim().isEmpty()) {
            item.body = request.text("body").trim();
        }
    }

    private static JsonArray options(Request request) {
        try {
            return request.array("options");
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }
}
