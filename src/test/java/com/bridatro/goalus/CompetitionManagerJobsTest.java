/*
 * Drives the competition, match-centre and manager screens the way a user would, against the
 * GameServer that AppTest's runner starts. Each test first sets up users, teams and messages
 * directly through server(). It then signs in through the app's screens and moves between
 * activities with tap, click and next. It checks what the screens show through screen(), which
 * joins every visible text into one string with "|" after each text. Each tap must come before the
 * next() that waits for the activity it starts. Every reply the app loads asynchronously is
 * awaited with waitFor before anything is checked.
 */
package com.bridatro.goalus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.bridatro.goalus.activity.CommentActivity;
import com.bridatro.goalus.activity.CompetitionActivity;
import com.bridatro.goalus.activity.CreditCompStandingsActivity;
import com.bridatro.goalus.activity.CreditCompetitionsActivity;
import com.bridatro.goalus.activity.FacebookStandingsActivity;
import com.bridatro.goalus.activity.FiTHomeScreen;
import com.bridatro.goalus.activity.InboxActivity;
import com.bridatro.goalus.activity.LandingPageActivity;
import com.bridatro.goalus.activity.ManagerActivity;
import com.bridatro.goalus.activity.ManagerSearchActivity;
import com.bridatro.goalus.activity.MatchCentreActivity;
import com.bridatro.goalus.activity.MatchInfoActivity;
import com.bridatro.goalus.activity.MessageActivity;
import com.bridatro.goalus.activity.SplashActivity;
import com.bridatro.goalus.activity.StoreCreditsActivity;
import com.bridatro.goalus.activity.TrophyListActivity;
import com.bridatro.goalus.activity.WeeklySummaryActivity;
import com.bridatro.goalus.activity.WorldChampionshipActivity;
import com.bridatro.goalus.model.TeamManager;
import com.bridatro.goalus.stubserver.GameServer;
import com.bridatro.goalus.webClient.SessionManager;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;

import java.lang.reflect.Field;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Competitions (C1-C4), the match centre (X1) and managers (P1-P5), run as a user runs them: signed
 * in through the app's screens against the stand-in server, from the screens the app opens.
 */
public class CompetitionManagerJobsTest extends AppTest {

    // C1-C4 competitions

    @Test
    public void competitionsShowTheTeamAndItsPlacesOverallThisMonthAndThisWeek() throws Exception {
        CompetitionActivity comps = competitions(teamManager("Cole", "Cup"));
        // Because each text ends with "|", a check such as "Cole Cup FC|Mgr: Cole Cup|" asserts
        // whole texts, and that they appear in this order as the views are walked.
        String shown = screen(comps);
        assertTrue(shown, shown.contains("Cole Cup FC|Mgr: Cole Cup|"));
        // The bar after each label keeps "Weekly|" from matching inside "Weekly credit
        // competitions|".
        for (String row : new String[] {"Season|", "Overall|", "Monthly|", "This month|", "Weekly|", "Gameweek 3|",
                "Monthly credit competitions|", "Weekly credit competitions|"}) {
            assertTrue(row, shown.contains(row));
        }
    }

    @Test
    public void standingsRankTheCompetitionsTeamsByThePeriodsPoints() throws Exception {
        CompetitionActivity comps = competitions(teamManager("Stan", "Dings"));
        // tap finds the view that takes the tap, either by walking up to a clickable parent or by
        // clicking the list row; the standings then load asynchronously.
        tap(comps, "Overall");
        WorldChampionshipActivity overall = next(WorldChampionshipActivity.class);
        waitFor("the overall standings", () -> screen(overall).contains("Porter's Pride|"));
        // The expected run is rank, team, manager and points, row after row: Porter's Pride on 412
        // leads Reid All About It on 388.
        assertTrue(screen(overall), screen(overall).contains("1|Porter's Pride|Mgr: Sam Porter|412|2|Reid All About It|Mgr: Alex Reid|388|"));
        // The competitions screen was never finished, so it can still be tapped after the
        // standings screen has been created.
        tap(comps, "Gameweek 3");
        WorldChampionshipActivity week = next(WorldChampionshipActivity.class);
        waitFor("the weekly standings", () -> screen(week).contains("Porter's Pride|"));
        // For the week the order flips, Reid 11 against Porter 6, so the ranking follows the
        // chosen period's points and not the overall total.
        assertTrue(screen(week), screen(week).contains("1|Reid All About It|Mgr: Alex Reid|11|2|Porter's Pride|Mgr: Sam Porter|6|"));
    }

    @Test
    public void facebookStandingsListTheUserAndTheFriendsWhoPlay() throws Exception {
        // The nanoTime suffix makes the social UID fresh, because the server lives for the whole
        // test run.
        String uid = "fb" + System.nanoTime();
        // setSocialLogin registers the friend as a Facebook-style user; the reply's data carries
        // that user's sessionid.
        String friend = new JSONObject(server("setSocialLogin", "user", new JSONObject().put("UID", uid)
                .put("email", newEmail()).put("firstName", "Fay").put("lastName", "Friend").toString())).getJSONObject("data").getString("sessionid");
        giveTeam(friend, "Fay's Friendlies");
        // This list is what the app's Graph request gets back as the user's friends.
        // AppTest.dropSingletons clears it after each test.
        GraphRequest.setTestFriends(new JSONArray().put(new JSONObject().put("id", uid).put("name", "Fay Friend")));
        CompetitionActivity comps = competitions(teamManager("Phil", "Book"));
        // The token is set after sign-in, so that only the standings screen finds a Facebook
        // session.
        AccessToken.setCurrentAccessToken(new AccessToken());
        tap(comps, "Facebook friends");
        FacebookStandingsActivity standings = next(FacebookStandingsActivity.class);
        waitFor("the friends' standings", () -> screen(standings).contains("Fay's Friendlies|"));
        assertTrue(screen(standings).contains("Phil Book FC|"));
        // Porter's Pride appears in the overall standings but is not a friend, so its absence
        // shows that the list is limited to the user and the friends who play.
        assertFalse(screen(standings).contains("Porter's Pride|"));
    }

    @Test
    public void facebookStandingsWithoutFacebookSignOutToSignInWithFacebook() throws Exception {
        // No access token is set here, so the standings screen has no Facebook session to work
        // with.
        CompetitionActivity comps = competitions(teamManager("Nora", "Token"));
        tap(comps, "Facebook friends");
        FacebookStandingsActivity standings = next(FacebookStandingsActivity.class);
        tap(standings, "Facebook friends");
        Intent landing = started(LandingPageActivity.class);
        // The landing screen is asked to start Facebook sign-in, and the stored sessionid is now
        // empty, which means the user was signed out.
        assertTrue(landing.getBooleanExtra("launchFB", false));
        assertEquals("", prefs().getString("sessionid", ""));
    }

    @Test
    public void creditCompetitionEntryTakesTheFeeAndShowsItsStandingsAndPrizes() throws Exception {
        CreditCompetitionsActivity credit = creditCompetitions(teamManager("Cree", "Ditt"));
        assertTrue(screen(credit).contains("Gameweek 3 Cup|"));
        // Previous lists the finished cups and Upcoming lists the cups still open for entry.
        tap(credit, "Previous");
        assertTrue(screen(credit).contains("Gameweek 2 Cup|"));
        tap(credit, "Upcoming");
        tap(credit, "Gameweek 4 Cup");
        // Tapping an upcoming cup opens an entry dialog, which is found as the latest dialog
        // shown.
        Dialog entry = ShadowDialog.getLatestDialog();
        assertTrue(screen(entry.getWindow().getDecorView()).contains("100 credits|"));
        tap(entry.getWindow().getDecorView(), "Enter now");
        CreditCompStandingsActivity standings = next(CreditCompStandingsActivity.class);
        waitFor("the standings", () -> screen(standings).contains("Cree Ditt FC|"));
        // The entry fee is taken: a 100-credit fee leaves 150 credits here, which matches the 250
        // credits the next test reports.
        assertTrue(dialogShows("150 credits are left"));
        assertTrue(screen(standings).contains("Gameweek 4 Cup|") && screen(standings).contains("Porter's Pride|"));
        click(standings, "Prizes");
        // Prize rows read place, then credits, in order.
        assertTrue(screen(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("1st place|250 credits|2nd place|150 credits|"));

        // Back on the list, the entered cup now shows a position, so the next tap on it goes
        // straight to its standings.
        waitFor("the entry in the list", () -> screen(credit).contains("Position |"));
        tap(credit, "Gameweek 4 Cup");
        next(CreditCompStandingsActivity.class);
    }

    @Test
    public void creditCompetitionFeeBeyondTheCreditsOffersTheStoreAndClosedOnesTakeNoEntry() throws Exception {
        CreditCompetitionsActivity credit = creditCompetitions(teamManager("Rolf", "Short"));
        Dialog before = ShadowDialog.getLatestDialog();
        tap(credit, "Gameweek 3 Cup");
        // Gameweek 3 Cup is the current week's cup and takes no entry, so tapping it leaves the
        // latest dialog unchanged.
        assertEquals(before, ShadowDialog.getLatestDialog());
        tap(credit, "Upcoming");
        tap(credit, "Gameweek 4 High Rollers");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Enter now");
        // The refusal compares the fee with the balance: 300 against 250.
        waitFor("the refusal", () -> dialogShows("costs 300 credits and you have 250"));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        // Confirming the refusal opens the store with the AddCredits action.
        assertEquals("AddCredits", started(StoreCreditsActivity.class).getAction());
    }

    // X1 match centre

    @Test
    public void matchCentreShowsEachGameweeksFixturesAndResultsAndAMatchsInfo() throws Exception {
        FiTHomeScreen home = signIn(teamManager("Mat", "Centre"));
        click(home, "Match centre");
        MatchCentreActivity centre = next(MatchCentreActivity.class);
        // A played fixture reads home, score, FT, score, away; an unplayed one reads home, vs,
        // away.
        waitFor("this week's fixtures", () -> screen(centre).contains("Ashford Athletic|3|FT|1|Dunmore City|Match info|"));
        assertTrue(screen(centre).contains("Gameweek 3|"));
        assertTrue(screen(centre).contains("Fairhaven Albion|vs|Brookvale United|"));
        // Prev reloads the centre with the previous gameweek's results.
        click(centre, "Prev");
        waitFor("last week's results", () -> screen(centre).contains("Castlegate Rovers|1|FT|1|Ashford Athletic|"));
        // The match-info screen is only started here, not yet created, so that the test can
        // control when it is created and paused.
        tap(centre, "Match info");
        Intent open = started(MatchInfoActivity.class);
        // The server was started from the runner, outside Robolectric's sandbox class loader. The
        // field is therefore looked up on the system class loader's copy of the class, which is
        // the one holding the running server's state.
        Field state = ClassLoader.getSystemClassLoader().loadClass(GameServer.class.getName()).getDeclaredField("state");
        state.setAccessible(true);
        ActivityController<MatchInfoActivity> left;
        // While the test holds this lock, the server cannot answer, so the fixture request sent
        // while the screen is created arrives only once the screen is already paused.
        synchronized (state.get(null)) { // the server answers once the screen is paused
            left = Robolectric.buildActivity(MatchInfoActivity.class, open).setup().pause();
        }
        // The URL is built exactly as the app builds it, from FiTConfig's format, the default
        // sessionid and the fixture's id, so that the cache can be checked under that key.
        String fixture = String.format(FiTConfig.g_getfixture_url, SessionManager.getInstance().getDefaultSessionID(), new JSONObject(open.getStringExtra("fixtureInfo")).getString("fixtureid"));
        // The reply is cached by DataStore while the screen is still paused.
        waitFor("the match fetched while the screen is paused", () -> DataStore.getInstance().retrieveCachedJSON(fixture) != null);
        // Once resumed, the screen has to show the line-ups from the reply that came in during the
        // pause.
        MatchInfoActivity info = left.resume().get();
        waitFor("the line-ups", () -> screen(info).contains("Norbury|2|"));
        // The home side shows first; Harlow belongs to the away line-up, which is not yet shown.
        assertTrue(screen(info).contains("Castlegate Rovers|") && !screen(info).contains("Harlow|"));
        // The away-team handler is called directly with a null view, as a button press would call
        // it.
        info.awayTeam(null);
        assertTrue(screen(info).contains("Harlow|2|"));
    }

    // P1-P5 managers

    @Test
    public void ownProfileShowsTheManagersAgeTeamsAndPoints() throws Exception {
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.DAY_OF_MONTH, -20);
        birthday.add(Calendar.YEAR, -30);
        String email = newEmail();
        // The birthday is 30 years and 20 days ago, so this year's birthday has passed and the age
        // shows 30. Calendar counts months from 0, so the month is written as MONTH + 1, making
        // January 1.
        JSONObject data = manager(email, "Owen", "Profile", birthday.get(Calendar.DAY_OF_MONTH) + "/" + (birthday.get(Calendar.MONTH) + 1) + "/" + birthday.get(Calendar.YEAR));
        giveTeam(data.getString("sessionid"), "Owen's Eleven");
        ManagerActivity profile = manager(signIn(email));
        String shown = screen(profile);
        assertTrue(shown, shown.contains("Owen Profile|"));
        assertTrue(shown, shown.contains("Age|30|"));
        // A new team has 0 points; the team's row ends with its Weekly summary link.
        assertTrue(shown, shown.contains("Owen's Eleven|0|Weekly summary|"));
    }

    @Test
    public void searchListsTheManagersNamedAndOpensTheProfileOfOne() throws Exception {
        // The unique last name makes the search find only this one manager.
        String last = "Seeker" + System.nanoTime();
        JSONObject found = manager(newEmail(), "Sue", last, "1/2/1990");
        giveTeam(found.getString("sessionid"), "Sue's Searchers");
        ManagerActivity other = search(manager(signIn(teamManager("Ian", "Quiry"))), last, "Sue " + last);
        waitFor("the other manager's profile", () -> screen(other).contains("Sue's Searchers|"));
        // Another manager's profile offers Message and Block but no Inbox, which only the user's
        // own profile shows.
        assertTrue(screen(other).contains("Message|Block this user|"));
        assertFalse(screen(other).contains("Inbox|"));
    }

    @Test
    public void searchOfFewerThanTwoLettersAsksForMoreInsteadOfSearching() throws Exception {
        ManagerActivity profile = manager(signIn(teamManager("Tess", "Short")));
        EditText field = profile.findViewById(R.id.managerSearchEt);
        field.setText("R");
        // Running the search action on the field itself is what a keyboard's search key does.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A single letter brings up this alert in place of a search.
        assertEquals("Enter 2 characters or more to search.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void anotherManagersTrophiesShowInTheCabinetAndTheirList() throws Exception {
        // Alex Reid is a manager who already exists on the server, with trophies.
        ManagerActivity reid = search(manager(signIn(teamManager("Tom", "Trophy"))), "Alex Reid", "Alex Reid");
        waitFor("the trophies", () -> screen(reid).contains("Reid All About It|"));
        View rosette = reid.findViewById(R.id.rosette_layout_1);
        // The first rosette is tagged "fc"; selectRosette is called directly with it.
        assertEquals("fc", rosette.getTag());
        reid.selectRosette(rosette);
        TrophyListActivity trophies = next(TrophyListActivity.class);
        assertTrue(screen(trophies), screen(trophies).contains("Reid All About It|Gameweek 2 Cup|1st: 100 credits|"));
        reid.selectTrophy(reid.findViewById(R.id.img_trophy_mgr_holder_1));
        // The trophy dialog shows the trophy's level.
        assertTrue(screen(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Level 4"));
    }

    @Test
    public void messagesArriveInTheInboxAndAConversationTakesRepliesAndDeletions() throws Exception {
        String email = newEmail();
        JSONObject me = manager(email, "Mia", "Inbox", "1/2/1990");
        giveTeam(me.getString("sessionid"), "Mia's Mail");
        JSONObject sender = manager(newEmail(), "Sid", "Sender", "1/2/1990");
        // The message is sent as Sid, addressed by the user's userid, before the user signs in.
        server("addUserMessage", "sessionid", sender.getString("sessionid"), "recipient", me.getString("userid"), "message", "Fancy a game?");
        ManagerActivity profile = manager(signIn(email));
        click(profile, "Inbox");
        InboxActivity inbox = next(InboxActivity.class);
        waitFor("the inbox", () -> screen(inbox).contains("Sid Sender|") && screen(inbox).contains("Fancy a game?|"));
        tap(inbox, "Fancy a game?");
        MessageActivity conversation = next(MessageActivity.class);
        waitFor("the conversation", () -> screen(conversation).contains("Fancy a game?|"));
        click(conversation, "Reply");
        comment(conversation, next(CommentActivity.class), "Any time");
        waitFor("the reply", () -> screen(conversation).contains("Any time|"));
        // The long press is called directly on row 0, the first message, and the confirmation is
        // accepted.
        conversation.onItemLongClick(conversation.findViewById(R.id.conversationList), null, 0, 0);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor("the deletion", () -> !screen(conversation).contains("Fancy a game?|"));
        assertTrue(screen(conversation).contains("Any time|"));
        // The sender still sees both messages, so the deletion removed the message only from the
        // user's side of the conversation.
        assertTrue(new JSONObject(server("getUserMessage", "sessionid", sender.getString("sessionid"), "conversationid",
                new JSONArray(server("getUserMessageInbox", "sessionid", sender.getString("sessionid"))).getJSONObject(0).getString("conversationid")))
                .getJSONArray("messages").length() == 2);
        server("addUserMessage", "sessionid", sender.getString("sessionid"), "recipient", me.getString("userid"), "message", "Great");
        // A pull-to-refresh fetches the conversation again and shows the new message.
        conversation.onRefresh();
        waitFor("the conversation pulled again", () -> screen(conversation).contains("Great|"));

        JSONObject later = manager(newEmail(), "Rae", "Later", "1/2/1990");
        server("addUserMessage", "sessionid", later.getString("sessionid"), "recipient", me.getString("userid"), "message", "Still on?");
        inbox.onRefresh();
        waitFor("the inbox pulled again", () -> screen(inbox).contains("Rae Later|"));
        // Row 1 is Sid Sender's conversation, the one the wait below expects to disappear.
        inbox.onItemLongClick(inbox.findViewById(R.id.inboxListView), null, 1, 0);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // A new message and a refresh reload the inbox while the prompt stays open, which moves
        // the rows around.
        JSONObject third = manager(newEmail(), "Tia", "Third", "1/2/1990");
        server("addUserMessage", "sessionid", third.getString("sessionid"), "recipient", me.getString("userid"), "message", "Me too");
        inbox.onRefresh();
        waitFor("a reload under the prompt", () -> screen(inbox).contains("Tia Third|"));
        // Confirming must delete the conversation that was long-pressed, not whichever one now
        // sits at row 1: Rae and Tia both stay.
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        waitFor("the pressed conversation gone", () -> !screen(inbox).contains("Sid Sender|"));
        assertTrue(screen(inbox).contains("Rae Later|") && screen(inbox).contains("Tia Third|"));
    }

    @Test
    public void blockingAManagerFromTheProfileStopsHisMessagesUntilUnblocked() throws Exception {
        String last = "Blocked" + System.nanoTime();
        String blocked = manager(newEmail(), "Bo", last, "1/2/1990").getString("sessionid");
        ManagerActivity other = search(manager(signIn(teamManager("Bea", "Blocker"))), last, "Bo " + last);
        String me = prefs().getString("userid", "");
        waitFor("the profile", () -> screen(other).contains("Block this user|"));
        click(other, "Block this user");
        waitFor("the block", () -> screen(other).contains("Unblock this user|"));
        // While the block holds, the server refuses Bo's message with responsecode 4, and after
        // the unblock it takes it with 0.
        assertEquals(4, new JSONObject(server("addUserMessage", "sessionid", blocked, "recipient", me, "message", "Hi")).getInt("responsecode"));
        click(other, "Unblock this user");
        // The leading bar keeps "Unblock this user|" from matching.
        waitFor("the unblock", () -> screen(other).contains("|Block this user|"));
        assertEquals(0, new JSONObject(server("addUserMessage", "sessionid", blocked, "recipient", me, "message", "Hi")).getInt("responsecode"));
    }

    @Test
    public void aManagerWhoBlockedTheUserRefusesTheUsersMessage() throws Exception {
        String last = "Closed" + System.nanoTime();
        JSONObject other = manager(newEmail(), "Cy", last, "1/2/1990");
        String email = teamManager("Dan", "Denied");
        ManagerActivity profile = search(manager(signIn(email)), last, "Cy " + last);
        // Cy blocks the user after the profile has been opened, so the screen cannot know about it
        // yet.
        server("setBlockedStatus", "sessionid", other.getString("sessionid"), "blockuserid", prefs().getString("userid", ""), "status", "b");
        waitFor("the profile", () -> screen(profile).contains("Message|"));
        click(profile, "Message");
        comment(profile, next(CommentActivity.class), "Let me in");
        waitFor("the refusal", () -> dialogShows("does not take messages from you"));
        // The refused message never reached Cy, whose inbox stays empty.
        assertEquals(0, new JSONArray(server("getUserMessageInbox", "sessionid", other.getString("sessionid"))).length());
    }

    @Test
    public void weeklySummaryFromTheProfileShowsTheTeamsWeek() throws Exception {
        ManagerActivity profile = manager(signIn(teamManager("Wes", "Summers")));
        tap(profile, "Weekly summary");
        WeeklySummaryActivity summary = next(WeeklySummaryActivity.class);
        waitFor("the summary", () -> screen(summary).contains("Wes Summers FC|"));
        assertTrue(screen(summary), screen(summary).contains("Gameweek 2 summary|"));
        // ws_toppointsthisweek shows the week's top score.
        assertEquals("11", text(summary, R.id.ws_toppointsthisweek));
    }

    @Test
    public void aNewWeekOpensTheWeeklySummaryAtStart() throws Exception {
        // The stored week is set behind the server's gameweek 3, so starting the app counts as a
        // new week.
        prefs().edit().putInt("comp_1_current_week", 2).commit();
        signIn(teamManager("Nell", "Newweek"));
        // open passes over home, which also starts, and creates the summary.
        WeeklySummaryActivity summary = open(WeeklySummaryActivity.class);
        waitFor("the summary", () -> screen(summary).contains("Nell Newweek FC|"));
        // The stored week has been moved up to the current one.
        assertEquals(3, prefs().getInt("comp_1_current_week", 0));
    }

    @Test
    public void weeklySummaryAtResumeWithoutATeamInTheCurrentCompetitionShowsNoData() throws Exception {
        // The user signs in on the server only, and the current app is switched to 2, a
        // competition this user has no team in.
        JSONObject data = new JSONObject(server("setLogin", "email", teamManager("Cal", "Cupless"), "password", PASSWORD)).getJSONObject("data");
        server("setCurrentApp", "sessionid", data.getString("sessionid"), "appid", "2");
        // The session is put into preferences so that the launcher starts from it without the
        // sign-in screens.
        prefs().edit().putString("sessionid", data.getString("sessionid")).putString("userid", data.getString("userid")).putInt("comp_2_current_week", 5).commit();
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        WeeklySummaryActivity summary = open(WeeklySummaryActivity.class);
        // With no team in the current competition, the summary shows its no-data label.
        waitFor("the answer", () -> summary.findViewById(R.id.wsNoDataLbl).getVisibility() == View.VISIBLE);
    }

    // helpers

    /** Registers a manager (password PASSWORD, date of birth d/m/yyyy); answers its sessionid and userid. */
    private static JSONObject manager(String email, String first, String last, String dob) throws Exception {
        // The reply's data object holds the new manager's sessionid and userid.
        return new JSONObject(server("addUser", "email", email, "password", PASSWORD, "firstname", first, "lastname", last,
                "dob", dob, "country", "GB")).getJSONObject("data");
    }

    /** A new manager with an iTeam named "<first> <last> FC"; answers the e-mail address. */
    private static String teamManager(String first, String last) throws Exception {
        String email = newEmail();
        giveTeam(manager(email, first, last, "1/2/1990").getString("sessionid"), first + " " + last + " FC");
        return email;
    }

    private static CompetitionActivity competitions(String email) {
        FiTHomeScreen home = signIn(email);
        // The app must know the active team before Competitions is opened; -1 means it has not
        // been loaded yet.
        waitFor("the active team", () -> TeamManager.getInstance().getCurrentUserTeamId() != -1);
        click(home, "Competitions");
        CompetitionActivity comps = next(CompetitionActivity.class);
        waitFor("the competitions", () -> screen(comps).contains("Overall|"));
        return comps;
    }

    private static CreditCompetitionsActivity creditCompetitions(String email) {
        tap(competitions(email), "Weekly credit competitions");
        CreditCompetitionsActivity credit = next(CreditCompetitionsActivity.class);
        // The list adapter is set only once the credit competitions have loaded.
        waitFor("the credit competitions", () -> credit.getListAdapter() != null);
        return credit;
    }

    private static ManagerActivity manager(FiTHomeScreen home) {
        tap(home, "Manager");
        ManagerActivity profile = next(ManagerActivity.class);
        // A non-empty manager name shows that the profile has loaded.
        waitFor("the profile", () -> ((TextView) profile.findViewById(R.id.text_manager_name)).length() > 0);
        return profile;
    }

    /** Searches from the user's own profile and opens the profile of the manager found by this name. */
    private static ManagerActivity search(ManagerActivity profile, String term, String name) {
        EditText field = profile.findViewById(R.id.managerSearchEt);
        field.setText(term);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ManagerSearchActivity results = next(ManagerSearchActivity.class);
        // Each result row reads the name and then View; the test taps the first View.
        assertTrue(screen(results), screen(results).contains(name + "|View|"));
        tap(results, "View");
        return next(ManagerActivity.class);
    }

    /** Creates the next activity of this class that the app starts, passing over the others it starts meanwhile (home, at start). */
    private static <T extends Activity> T open(Class<T> type) {
        Intent[] intent = new Intent[1];
        // Unlike started(), any started intent of another class is taken and dropped, not failed
        // on.
        waitFor("a " + type.getSimpleName() + " to start", () -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && intent[0].getComponent() != null && intent[0].getComponent().getClassName().equals(type.getName()));
        return launch(type, intent[0]);
    }

    private static boolean dialogShows(String text) {
        // All dialogs shown so far are checked, not only the latest, so a dialog opened afterwards
        // cannot hide the one looked for.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (screen(dialog.getWindow().getDecorView()).contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static String screen(Activity activity) {
        return screen(activity.getWindow().getDecorView());
    }

    /** The texts shown under the view, each followed by "|", laid out tall enough for every list row. */
    private static String screen(View root) {
        // A list creates rows only for the height it is given; 4000 pixels lays out every row,
        // where a phone-sized 800 would leave some out.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 4000);
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // Hidden or gone views are skipped along with everything under them; the rest are visited
        // depth first, in child order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so the string never contains "||".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Taps the first view showing this text as a user would: the nearest view around it that takes taps, or its list row. */
    private static void tap(View root, String text) {
        // The view tree is laid out first so that list rows exist before the search.
        screen(root);
        View view = find(root, text);
        assertNotNull("a view showing " + text, view);
        // The walk goes up from the matching view to the root and stops at the first view that
        // takes a tap.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            // A row without its own click listener is clicked through its list, at the row's
            // position, as a touch on the row would be.
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                list.performItemClick(v, list.getPositionForView(v), 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("nothing takes a tap on " + text);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only an exact text match counts, so "Match info" never matches inside a longer text; the
        // first visible match found depth first wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
