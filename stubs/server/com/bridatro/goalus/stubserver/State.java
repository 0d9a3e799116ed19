// Part of the stand-in game server: everything it knows, kept in memory. It starts from seed.json
// (competitions, clubs, players, fixture weeks and fixtures, a few managers with their teams) and the
// area files beside it (news.json, headtohead.json, creditcomps.json), and changes only through what
// the app posts. Methods are called one at a time (GameServer locks it).
package com.bridatro.goalus.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Predicate;

public class State {

    // Response codes, as the app's callers test them (FiTConfig.kResponseOK ... kErrorIncorrectPassword).
    public static final int OK = 0;
    public static final int NO_SESSION = 1;
    public static final int NOT_FOUND = 2;
    public static final int MISSING_PARAMETER = 3;
    public static final int PERMISSION_DENIED = 4;
    public static final int GENERAL = 5;
    public static final int NOT_ENOUGH_CREDITS = 6;
    public static final int VALIDATION = 7;
    public static final int EMAIL_EXISTS = 8;
    public static final int WRONG_PASSWORD = 9;

    /** The budget of a new team, in millions. */
    public static final double BUDGET = 75.0;
    public static final long HOUR = 3600000L;

    private static final String SEED = "seed.json";
    /** The news area's own data: the editors' articles and tweets, the forum's first posts, its moderator. */
    private static final String NEWS = "news.json";
    private static final String HEAD_TO_HEADS = "headtohead.json";
    private static final String CREDIT_COMPS = "creditcomps.json";

    public static class League {
        public String uuid;
        public String name;
    }

    /** A competition (the app calls it an app): status a active, p promo (coming soon), c, h. */
    public static class App {
        public int appid;
        public int apptype;
        public int sameteam;
        public int freetransfers;
        public int extratransfers;
        public String name;
        public String status;
        public String prizes;
        public String description;
        public boolean preseason;
        public List<Integer> clubs = new ArrayList<Integer>();
    }

    public static class Club {
        public int id;
        public String name;
        public String abbr;
        public String league;
    }

    public static class Player {
        public int id;
        public int club;
        public String pos;
        public String forename;
        public String surname;
        public String status = "a";
        public double value;
        public int points;
        public int goals;
        public int assists;
    }

    public static class Week {
        public int id;
        public int app;
    }

    public static class Fixture {
        public int id;
        public int week;
        public int home;
        public int away;
        /** Kick-off in hours from the server's start, as the seed gives it. */
        public double kickoff;
        /** Home and away goals, for fixtures already played; null otherwise. */
        public int[] score;
        /** Kick-off in epoch milliseconds. */
        public transient long time;

        /** The other club of the fixture. */
        public int opponent(int club) {
            return club == home ? away : home;
        }

        public int scored(int club) {
            return club == home ? score[0] : score[1];
        }

        public int conceded(int club) {
            return club == home ? score[1] : score[0];
        }
    }

    /** The version the app-update check compares against, with the alert that it shows. */
    public static class Update {
        public int id;
        public String version;
        public String title;
        public String body;
        public String link;
    }

    public static class User {
        public int id;
        public String email;
        public String password;
        public String firstname = "";
        public String lastname = "";
        /** Date of birth as the app writes it, d/m/yyyy. */
        public String dob = "";
        public String supportsid = "";
        public String twitter = "";
        public String mobile = "";
        /** The social sign-in identity (provider UID), or null for an e-mail account. */
        public String socialUid;
        public boolean sendemail;
        public boolean sendpush = true;
        public boolean verified;
        public int credits;
        /** Credits held back for open wagers. */
        public int escrow;
        public int unread;
        public int pitch;
        /** The GDPR opt-in answer; null until the user has answered. */
        public Boolean gdprOptin;
        public int currentApp;
        public long joined;
        /** The team the user plays with in each competition: app id to team id. */
        public final Map<Integer, Integer> activeTeams = new HashMap<Integer, Integer>();
        /** Gold badges bought, as the app names them (1000 + number). */
        public final List<String> badges = new ArrayList<String>();
        /** Pitches bought (the plain pitch 0 is everyone's) and promo codes used. */
        public final List<String> pitches = new ArrayList<String>();
        public final Set<String> promocodes = new HashSet<String>();
        /** Managers this user has blocked. */
        public final Set<Integer> blocked = new HashSet<Integer>();
        /** A moderator: may delete anyone's news items and comments. */
        public boolean admin;
        /** May start forum topics and polls. */
        public boolean coach;
    }

    public static class Team {
        public int id;
        public int user;
        public int app;
        public int badge;
        /** The captain's player id, 0 for none. */
        public int captain;
        public String name;
        public List<Integer> players = new ArrayList<Integer>();
        public double bank;
        public int points;
        public int weekpoints;
        public int monthpoints;
        /** Extra transfers bought, by fixture week id. */
        public final Map<Integer, Integer> bought = new HashMap<Integer, Integer>();
        public final List<Transfer> transfers = new ArrayList<Transfer>();
    }

    /** One player out and one in. Scheduled ones wait until their time and are then carried out. */
    public static class Transfer {
        public int id;
        public int in;
        public int out;
        public long time;
        public boolean completed;
        /** The fixture week whose transfer allowance it uses. */
        public int week;
    }

    /**
     * A head-to-head between two teams for one fixture week. Status r: a challenge waiting for its
     * opponent; l: posted in the lobby, no opponent yet (0); a: accepted. Bonus ones are paired by
     * the server, with no stake. Settled once its week is over and the stakes are paid.
     */
    public static class Headtohead {
        public int id;
        public int week;
        public int challenger;
        public int opponent;
        public String wager = "0.0";
        public int credits;
        public String status = "a";
        public boolean bonus;
        public boolean reminded;
        public boolean settled;
    }

    /**
     * A mini-league of one competition, known by its id (its PIN). A league of last season that
     * nobody has resumed yet is "past": it has no teams, only the managers who played in it.
     */
    public static class MiniLeague {
        public int id;
        /** The chairman. */
        public int user;
        public int app;
        public String name;
        public boolean publiclist;
        public boolean official;
        public boolean past;
        public List<Integer> pastUsers = new ArrayList<Integer>();
        /** Team ids, in the order they joined. */
        public List<Integer> teams = new ArrayList<Integer>();
        /** Join requests waiting for the chairman: request id to team id. */
        public Map<Integer, Integer> requests = new LinkedHashMap<Integer, Integer>();
    }

    /**
     * A news feed item. The editors' (user 0) are articles, or matchday tweets (type 8); managers
     * post forum topics (6) and polls (7), league topics (9) and polls (10) and statements (4).
     */
    public static class Item {
        public int id;
        public int type;
        public int user;
        /** The only brand whose feed shows it; null for all. */
        public String brand;
        /** The mini-league whose banter holds it (statements, league topics and polls); 0 for none. */
        public int league;
        public String title = "";
        public String body = "";
        public String source = "";
        public String image = "";
        public String link = "";
        public boolean external;
        /** Posted at, in hours from the server's start, as the seed gives it. */
        public double hours;
        public transient long time;
        public List<Answer> answers = new ArrayList<Answer>();
        /** Poll votes: the voter's user id to the answer's id. */
        public Map<Integer, Integer> votes = new HashMap<Integer, Integer>();
        public Set<Integer> reports = new HashSet<Integer>();
    }

    /** One answer of a poll. */
    public static class Answer {
        public int id;
        public String text;
    }

    /** A comment on a news item. */
    public static class Comment {
        public int id;
        public int item;
        public int user;
        public String text;
        public long time;
        public Set<Integer> reports = new HashSet<Integer>();
    }

    /**
     * A credit competition (creditcomps.json): entered with credits before its first fixture
     * week, played over its weeks; its pot is shared out by place in percent (prizes).
     */
    public static class CreditComp {
        public int id;
        public int app;
        /** w weekly, m monthly. */
        public String type;
        public String name;
        public int entry;
        public int maxteams;
        public int minpot;
        public List<Integer> weeks = new ArrayList<Integer>();
        public List<Integer> prizes = new ArrayList<Integer>();
        public List<Integer> teams = new ArrayList<Integer>();
    }

    /** A private message; the two managers' messages make one conversation. */
    public static class Message {
        public int id;
        public int conversation;
        public int from;
        public int to;
        public String text;
        public long time;
        /** Managers who have deleted it from their own view. */
        public final Set<Integer> deletedBy = new HashSet<Integer>();
    }

    public JsonObject prices;
    public int newusercredits;
    public Update update;
    /** Promo codes and the credits each gives; store receipts already added. */
    public Map<String, Integer> promocodes = new HashMap<String, Integer>();
    public final transient Set<String> receipts = new HashSet<String>();
    public List<League> leagues = new ArrayList<League>();
    public List<App> apps = new ArrayList<App>();
    public List<Club> clubs = new ArrayList<Club>();
    public List<Player> players = new ArrayList<Player>();
    public List<Week> weeks = new ArrayList<Week>();
    public List<Fixture> fixtures = new ArrayList<Fixture>();
    public List<User> users = new ArrayList<User>();
    public List<Team> teams = new ArrayList<Team>();
    public List<Headtohead> headtoheads = new ArrayList<Headtohead>();
    public List<MiniLeague> minileagues = new ArrayList<MiniLeague>();
    public List<Item> news = new ArrayList<Item>();
    public List<Comment> comments = new ArrayList<Comment>();
    public List<CreditComp> creditcomps = new ArrayList<CreditComp>();
    public List<Message> messages = new ArrayList<Message>();
    private final transient Map<String, Integer> sessions = new HashMap<String, Integer>();
    private transient int nextId;

    /** Reads the seed files. The head-to-heads get their ids last, after every id that the seeds give. */
    static State load() {
        State state = read(SEED, State.class);
        State news = read(NEWS, State.class);
        state.news = news.news;
        state.users.addAll(news.users);
        state.teams.addAll(news.teams);
        state.creditcomps = read(CREDIT_COMPS, new TypeToken<List<CreditComp>>() { }.getType());
        state.prepare(state.now() / HOUR * HOUR);
        State seeded = read(HEAD_TO_HEADS, State.class);
        for (Headtohead h : seeded.headtoheads) {
            h.id = state.newId();
            state.headtoheads.add(h);
        }
        return state;
    }

    /** Reads a seed file from the class path (tests) or, failing that, from stubs/server (main). */
    private static <T> T read(String name, Type type) {
        InputStream seed = State.class.getResourceAsStream(name);
        try (InputStream in = seed != null ? seed : new FileInputStream("stubs/server/com/bridatro/goalus/stubserver/" + name)) {
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), type);
        } catch (IOException e) {
            throw new IllegalStateException("The stand-in game server could not read " + name, e);
        }
    }

    /**
     * Turns the seed's kick-offs, given in hours from the start (the hour the server started in),
     * into times, and sets up the seeded managers' teams.
     */
    private void prepare(long start) {
        for (Fixture f : fixtures) {
            f.time = start + (long) (f.kickoff * HOUR);
            nextId = Math.max(nextId, f.id);
        }
        for (User u : users) {
            u.joined = start;
            nextId = Math.max(nextId, u.id);
        }
        for (Team t : teams) {
            t.bank = BUDGET - squadCost(t.players);
            User owner = user(t.user);
            owner.activeTeams.put(t.app, t.id);
            owner.currentApp = t.app;
            nextId = Math.max(nextId, t.id);
        }
        for (Item i : news) {
            i.time = start + (long) (i.hours * HOUR);
            nextId = Math.max(nextId, i.id);
            for (Answer a : i.answers) {
                nextId = Math.max(nextId, a.id);
            }
        }
        nextId++;
    }

    /** A fresh id, unique among everything the server creates. */
    public int newId() {
        return nextId++;
    }

    /**
     * Wall-clock time, as the app's own new Date() sees it. Not System.currentTimeMillis():
     * Robolectric redirects that call, in classes it loads, to its paused test clock.
     */
    public long now() {
        return new Date().getTime();
    }

    /** A time as the app reads it: UTC, "yyyy-MM-dd HH:mm:ss". */
    public static String time(long millis) {
        return utc("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** A date format of the pattern in UTC, with English names. */
    public static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** Money in millions (and other tenths: form, averages) as the app reads it: "12.5". */
    public static String decimal(double value) {
        return String.format(Locale.US, "%.1f", value);
    }

    /** The first element that passes the test, or null when none does. */
    public static <T> T first(List<T> list, Predicate<? super T> test) {
        for (T t : list) {
            if (test.test(t)) {
                return t;
            }
        }
        return null;
    }

    /** One page (from 1) of a list, size long; empty before the first page and past the last. */
    public static <T> List<T> page(List<T> all, int page, int size) {
        int from = (page - 1) * size;
        return all.subList(Math.min(Math.max(from, 0), all.size()), Math.min(Math.max(from + size, 0), all.size()));
    }

    public int price(String name) {
        return prices.get(name).getAsInt();
    }

    // Users and sessions

    public User userForSession(String sessionId) {
        Integer id = sessionId == null ? null : sessions.get(sessionId);
        return id == null ? null : user(id);
    }

    public String openSession(User user) {
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionId, user.id);
        return sessionId;
    }

    public void closeSession(String sessionId) {
        sessions.remove(sessionId);
    }

    public User user(int id) {
        return first(users, u -> u.id == id);
    }

    public User userByEmail(String email) {
        for (User u : users) {
            if (u.email != null && u.email.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    /** Adds a new manager with the starting credits, playing in the first active competition. */
    public User addUser(User user) {
        user.id = newId();
        user.joined = now();
        user.credits = newusercredits;
        for (App app : apps) {
            if ("a".equals(app.status)) {
                user.currentApp = app.appid;
                break;
            }
        }
        users.add(user);
        return user;
    }

    // Competitions, clubs, players, weeks and fixtures

    public App app(int id) {
        return first(apps, a -> a.appid == id);
    }

    public Club club(int id) {
        return first(clubs, c -> c.id == id);
    }

    public Player player(int id) {
        return first(players, p -> p.id == id);
    }

    public List<Player> playersOf(App app) {
        List<Player> list = new ArrayList<Player>();
        for (Player p : players) {
            if (app.clubs.contains(p.club)) {
                list.add(p);
            }
        }
        return list;
    }

    public double squadCost(List<Integer> playerIds) {
        double cost = 0;
        for (int id : playerIds) {
            cost += player(id).value;
        }
        return cost;
    }

    public Week week(int id) {
        return first(weeks, w -> w.id == id);
    }

    /** The competition's fixture weeks in order. */
    public List<Week> weeksOf(int appId) {
        List<Week> list = new ArrayList<Week>();
        for (Week w : weeks) {
            if (w.app == appId) {
                list.add(w);
            }
        }
        list.sort((a, b) -> Integer.compare(a.id, b.id));
        return list;
    }

    /** The week's fixtures in kick-off order. */
    public List<Fixture> fixturesOf(Week week) {
        List<Fixture> list = new ArrayList<Fixture>();
        for (Fixture f : fixtures) {
            if (f.week == week.id) {
                list.add(f);
            }
        }
        list.sort((a, b) -> Long.compare(a.time, b.time));
        return list;
    }

    public long weekStart(Week week) {
        List<Fixture> list = fixturesOf(week);
        return list.get(0).time;
    }

    public long weekEnd(Week week) {
        List<Fixture> list = fixturesOf(week);
        return list.get(list.size() - 1).time;
    }

    /** A week has started at its first kick-off. */
    public boolean weekStarted(Week week) {
        return now() >= weekStart(week);
    }

    /** A week is over two hours after its last kick-off, when its last match has ended. */
    public boolean weekOver(Week week) {
        return weekEnd(week) + 2 * HOUR <= now();
    }

    /** A fixture with a score whose kick-off has come. */
    public boolean played(Fixture f) {
        return f.score != null && f.time <= now();
    }

    /**
     * The week being played or next to be played: the first that is not over. After the season it
     * stays on the last week.
     */
    public Week currentWeek(int appId) {
        Week last = null;
        for (Week w : weeksOf(appId)) {
            last = w;
            if (!weekOver(w)) {
                return w;
            }
        }
        return last;
    }

    // Teams and transfers

    public Team team(int id) {
        Team team = first(teams, t -> t.id == id);
        if (team != null) {
            settle(team);
        }
        return team;
    }

    /** The teams of the ids, in their order. */
    public List<Team> teams(List<Integer> ids) {
        List<Team> list = new ArrayList<Team>();
        for (int id : ids) {
            list.add(team(id));
        }
        return list;
    }

    public List<Team> teamsOf(User user) {
        List<Team> list = new ArrayList<Team>();
        for (Team t : teams) {
            if (t.user == user.id) {
                settle(t);
                list.add(t);
            }
        }
        return list;
    }

    /** The team the user plays with in the competition chosen last, or null when none. */
    public Team activeTeam(User user) {
        Integer id = user.activeTeams.get(user.currentApp);
        return id == null ? null : team(id);
    }

    public Team addTeam(Team team) {
        team.id = newId();
        team.bank = BUDGET - squadCost(team.players);
        teams.add(team);
        return team;
    }

    /** Team value: the players' prices plus the money in the bank. */
    public double value(Team team) {
        return squadCost(team.players) + team.bank;
    }

    /**
     * Carries out the scheduled transfers whose time has come. One that can no longer be made
     * (the player out has gone, the player in is already there, or the bank is short) is dropped.
     */
    public void settle(Team team) {
        List<Transfer> due = new ArrayList<Transfer>();
        for (Transfer t : team.transfers) {
            if (!t.completed && t.time <= now()) {
                due.add(t);
            }
        }
        due.sort((a, b) -> Long.compare(a.time, b.time));
        for (Transfer t : due) {
            if (!carryOut(team, t)) {
                team.transfers.remove(t);
            }
        }
    }

    /** Swaps the players and moves the money; false, changing nothing, when it can't be made. */
    private boolean carryOut(Team team, Transfer transfer) {
        Player in = player(transfer.in);
        Player out = player(transfer.out);
        if (!team.players.contains(transfer.out) || team.players.contains(transfer.in)
                || team.bank + out.value - in.value < -0.001) {
            return false;
        }
        team.players.set(team.players.indexOf(transfer.out), transfer.in);
        team.bank += out.value - in.value;
        if (team.captain == transfer.out) {
            team.captain = 0;
        }
        transfer.completed = true;
        return true;
    }
}
