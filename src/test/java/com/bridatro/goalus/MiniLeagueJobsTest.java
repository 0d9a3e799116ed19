/*
 * Drives the app's mini-league screens end to end under Robolectric. Each test seeds accounts,
 * iTeams and leagues with direct server calls, signs in from the home screen, and then moves
 * through the activities. It does this by calling their click handlers and taking each next
 * started activity. Results that load in the background are polled with waitFor. Dialogs are
 * matched by their text and dismissed through ok, and some results are checked a second time by
 * reading the server's own answers for another member's session.
 */
package com.bridatro.goalus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatro.goalus.activity.CommentActivity;
import com.bridatro.goalus.activity.CreateMiniLeagueActivity;
import com.bridatro.goalus.activity.FiTHomeScreen;
import com.bridatro.goalus.activity.ITeamDetailsActivity;
import com.bridatro.goalus.activity.ITeamSummaryPlayersTransfersH2HActivity;
import com.bridatro.goalus.activity.JoinRequestActivity;
import com.bridatro.goalus.activity.MiniLeagueActivity;
import com.bridatro.goalus.activity.MiniLeaguesActivity;
import com.bridatro.goalus.activity.MinileagueBanterActivity;
import com.bridatro.goalus.activity.MinileagueSummaryActivity;
import com.bridatro.goalus.activity.MinileaguesLastSeasonActivity;
import com.bridatro.goalus.activity.NewForumPollActivity;
import com.bridatro.goalus.activity.NewForumTopicActivity;
import com.bridatro.goalus.activity.Share_ML_Activity;
import com.bridatro.goalus.activity.ViewMiniLeaguesActivity;
import com.bridatro.goalus.gameengine.FiTGameEngine;
import com.bridatro.goalus.model.MiniLeagueModel;
import com.bridatro.goalus.model.MiniLeaguesTeams;
import com.bridatro.goalus.model.NewsItem;
import com.bridatro.goalus.model.PlayerModel;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The mini-league jobs (T5, M1-M10), from the home screen against the stand-in server. */
public class MiniLeagueJobsTest extends AppTest {

    @Test
    public void afterActivatingATeamResumesLastSeasonsLeague() throws Exception {
        // The account has no current iTeam, but the server holds a league from last season for it.
        // Activating a newly picked team therefore opens the list of last season's leagues.
        FiTHomeScreen home = signInWithoutTeam("jamie.kerr@example.com");
        MinileaguesLastSeasonActivity lastSeason = activate(home);
        View row = row(lastSeason.getListView(), 0);
        assertEquals("Kerr's Kickers", text(row, R.id.text_lsml_minileague_name));
        // Resuming skips any join dialog and goes straight to the share screen, which carries the
        // league's name and PIN.
        lastSeason.onResumeClick(row.findViewById(R.id.btn_lsml_resume));
        Share_ML_Activity share = next(Share_ML_Activity.class);
        assertEquals("Kerr's Kickers", text(share, R.id.share_ml_name));
        assertEquals("PIN: 41", text(share, R.id.share_ml_pin));
        MinileagueSummaryActivity summary = summary(home);
        // The summary loads its data in the background, so the league name is polled rather than
        // read at once.
        waitFor("the resumed league", () -> "Kerr's Kickers".equals(text(summary, R.id.text_ml_name)));
    }

    @Test
    public void afterActivatingAFirstTeamOffersToJoinOrCreate() throws Exception {
        String email = newEmail();
        newUser(email);
        ITeamDetailsActivity details = pickTeam(signInWithoutTeam(email));
        // With no leagues from last season, activation keeps the details screen open and adds the
        // join or create offer to it.
        details.onActivateClick(null);
        // The create button exists only after activation has finished, so the test waits until
        // findViewById can find it.
        waitFor("the join or create offer", () -> details.findViewById(R.id.createMlBtn) != null);
        details.findViewById(R.id.createMlBtn).performClick();
        next(CreateMiniLeagueActivity.class);
    }

    // M1, M2, M10

    @Test
    public void summaryShowsTheTeamItsLeagueAndItsPositions() throws Exception {
        String chairman = manager(newEmail(), "Cal");
        String email = newEmail();
        String member = manager(email, "Mo");
        String pin = league(chairman, unique("Summary"), true);
        // The league is public, so the request puts the member straight into it, and the member's
        // summary shows it.
        server("addMinileagueJoinRequest", "sessionid", member, "minileagueid", pin);
        MinileagueSummaryActivity summary = summary(signIn(email));
        waitFor("the league", () -> text(summary, R.id.text_ml_name).startsWith("Summary"));
        assertEquals("Mo's XI", text(summary, R.id.text_iteam_name));
        assertEquals("4", text(summary, R.id.text_iteam_trans_used));
        assertEquals("Cal Lee", text(summary, R.id.text_ml_chairman));
        ViewGroup standings = summary.findViewById(R.id.linear_ml_standings);
        // With the chairman and the member in the league, the container holds three children, and
        // the last one shows position 2.
        assertEquals(3, standings.getChildCount());
        assertEquals("2", text(standings.getChildAt(2), R.id.text_standing_position));
        // The signed-in manager is not the chairman, so the chairman-only buttons stay hidden.
        assertEquals(View.GONE, summary.findViewById(R.id.ml_chairman_buttons).getVisibility());
        summary.selectStanding(standings.getChildAt(2));
        MiniLeagueActivity league = next(MiniLeagueActivity.class);
        assertEquals("Week", text(league, R.id.edit_mini_league_view));
    }

    @Test
    public void createsALeagueFromTheSummaryAndSharesItsNameAndPin() throws Exception {
        String email = newTeam("Ann's Aces");
        FiTHomeScreen home = signIn(email);
        MinileagueSummaryActivity summary = summary(home);
        // A fresh iTeam has no league, so the summary offers to join or create one instead of
        // showing standings.
        waitFor("the offer to join or create", () -> summary.findViewById(R.id.createJoinMinileagueLayout).getVisibility() == View.VISIBLE);
        summary.createMinileague(null);
        CreateMiniLeagueActivity create = next(CreateMiniLeagueActivity.class);
        String name = unique("Sunday");
        fill(create, R.id.edit_create_mini_league_name, name);
        click(create, "Confirm");
        ok("Your mini-league has been created.");
        Share_ML_Activity share = next(Share_ML_Activity.class);
        assertEquals(name, text(share, R.id.share_ml_name));
        // The PIN is the label without its prefix; for example "PIN: 57" gives "57".
        String pin = text(share, R.id.share_ml_pin).substring("PIN: ".length());

        // A new summary is opened from home, so it reloads and shows the league that was just
        // created.
        MinileagueSummaryActivity mine = summary(home);
        waitFor("the league", () -> name.equals(text(mine, R.id.text_ml_name)));
        mine.viewMinileague(null);
        MiniLeagueActivity league = next(MiniLeagueActivity.class);
        waitFor("its PIN", () -> pin.equals(text(league, R.id.text_mini_league_pin_value)));
        league.miniLeagueShare(null);
        Share_ML_Activity again = next(Share_ML_Activity.class);
        again.onShare(null);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // onShare starts a chooser, and the text to share sits in the EXTRA_TEXT of the intent
        // wrapped as the chooser's EXTRA_INTENT.
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is also the failure message, so a failed run shows what was sent.
        assertTrue(shared, shared.contains(name) && shared.contains(pin));
    }

    @Test
    public void createRefusesAnInvalidNameAndOneAlreadyTaken() throws Exception {
        String taken = unique("Taken");
        league(manager(newEmail(), "Tia"), taken, true);
        String email = newTeam("Ann's Aces");
        MinileagueSummaryActivity summary = summary(signIn(email));
        waitFor("the summary", () -> summary.findViewById(R.id.createJoinMinileagueLayout).getVisibility() == View.VISIBLE);
        summary.createMinileague(null);
        CreateMiniLeagueActivity create = next(CreateMiniLeagueActivity.class);
        EditText name = create.findViewById(R.id.edit_create_mini_league_name);
        // Both names must bring the same validation dialog, and ok dismisses it before the next
        // attempt.
        for (String invalid : new String[] {"Short", "123456 7"}) {
            name.setText(invalid);
            click(create, "Confirm");
            ok("Please enter a valid mini-league name.");
        }
        // The lowercase form of a taken name is refused as well, so the server's check does not
        // depend on case.
        name.setText(taken.toLowerCase());
        click(create, "Confirm");
        ok("The mini-league could not be created.");
        // After the refusal, the create screen stays open so the name can be edited.
        assertTrue(!create.isFinishing());
    }

    @Test
    public void findsALeagueByNameAndJoinsIt() throws Exception {
        String name = unique("Open");
        league(manager(newEmail(), "Oli"), name, true);
        String email = newTeam("Ann's Aces");
        // Because of its lettered suffix the name matches only this league, even when the search
        // is in lowercase.
        MiniLeaguesActivity found = search(signIn(email), name.toLowerCase());
        waitFor("the league", () -> found.getListAdapter().getCount() == 1);
        row(found.getListView(), 0).findViewById(R.id.btn_mini_leagues_join).performClick();
        ok("You have joined the mini-league " + name + ".");
        assertEquals(name, text(next(Share_ML_Activity.class), R.id.share_ml_name));
    }

    @Test
    public void aPrivateLeagueIsFoundByItsPinOnlyAndJoinedByRequest() throws Exception {
        String name = unique("Closed");
        String chairman = manager(newEmail(), "Pat");
        String pin = league(chairman, name, false);
        // A public league whose name starts with the private league's name lets the name search
        // show whether the private one is hidden.
        league(manager(newEmail(), "Pam"), name + " too", true);
        String email = newTeam("Ann's Aces");
        FiTHomeScreen home = signIn(email);
        MiniLeaguesActivity byName = search(home, name);
        // The test waits for any result before asserting exactly one, so the private league's
        // absence is checked after the list has loaded.
        waitFor("the public one", () -> byName.getListAdapter().getCount() > 0);
        assertEquals(1, byName.getListAdapter().getCount());
        MiniLeaguesActivity byPin = search(home, pin);
        waitFor("the league", () -> byPin.getListAdapter().getCount() == 1);
        row(byPin.getListView(), 0).findViewById(R.id.btn_mini_leagues_view).performClick();
        MiniLeagueActivity league = next(MiniLeagueActivity.class);
        waitFor("the standings", () -> name.equals(text(league, R.id.text_mini_league_name)));
        // The league is private, so joining only files a request even though the dialog reports a
        // join; the chairman's summary below shows it as pending.
        league.miniLeagueJoin(null);
        ok("You have joined the mini-league " + name + ".");
        JSONObject summary = new JSONObject(server("getMinileagueSummary", "sessionid", chairman)).getJSONObject("data");
        assertEquals("Ann's Aces", summary.getJSONArray("requests").getJSONObject(0).getString("name"));
    }

    @Test
    public void publicLeaguesComeInPages() throws Exception {
        List<String> names = new ArrayList<>();
        // Eleven leagues are one more than fits on a first page, so the second page has to load
        // before the count can pass 10.
        for (int i = 0; i < 11; i++) {
            names.add(unique("Page"));
            league(manager(newEmail(), "Pip"), names.get(i), true);
        }
        String email = newTeam("Ann's Aces");
        MinileagueSummaryActivity summary = summary(signIn(email));
        summary.viewAllMinileagues(null);
        next(ViewMiniLeaguesActivity.class).viewPublicMiniLeagues(null);
        MiniLeaguesActivity leagues = next(MiniLeaguesActivity.class);
        ListView list = leagues.getListView();
        waitFor("the second page", () -> {
            // Reporting a scroll that shows the whole list asks the activity for its next page;
            // the call is repeated on each poll until the page arrives.
            leagues.onScroll(list, 0, list.getCount(), list.getCount());
            return leagues.getListAdapter().getCount() > 10;
        });
        // The list runs from newest to oldest: item 0 is the eleventh league created and item 10
        // is the first.
        for (int i = 0; i < 11; i++) {
            assertEquals(names.get(10 - i), ((MiniLeagueModel) leagues.getListAdapter().getItem(i)).getName());
        }
    }

    @Test
    public void joiningIsRefusedToATeamAlreadyInALeague() throws Exception {
        String name = unique("Second");
        league(manager(newEmail(), "Sid"), name, true);
        String email = newEmail();
        String me = manager(email, "Mia");
        // The manager already belongs to the league created here, so the next join attempt must be
        // refused.
        league(me, unique("First"), true);
        MiniLeaguesActivity found = search(signIn(email), name);
        waitFor("the league", () -> found.getListAdapter().getCount() == 1);
        row(found.getListView(), 0).findViewById(R.id.btn_mini_leagues_join).performClick();
        // ok matches by prefix, so the lettered suffix after "First" does not need to be known.
        ok("Mia's XI is already in First");
    }

    @Test
    public void listsTheLeaguesOfFacebookFriendsNoneWithoutFriendsAndAsksToLogIn() throws Exception {
        // The nanoTime suffix gives every run its own social login id, which the fake friends list
        // then refers to.
        String uid = "fb-" + System.nanoTime();
        String friend = new JSONObject(server("setSocialLogin", "user", new JSONObject().put("UID", uid).put("firstName", "Fay")
                .put("lastName", "Bell").toString())).getJSONObject("data").getString("sessionid");
        giveTeam(friend, "Fay's Flyers");
        String name = unique("Friends");
        league(friend, name, true);
        String email = newTeam("Ann's Aces");
        FiTHomeScreen home = signIn(email);
        // A current access token counts as logged in to Facebook for the screen.
        AccessToken.setCurrentAccessToken(new AccessToken());
        // The friends list holds one friend whose id matches the social login that owns the
        // league.
        GraphRequest.setTestFriends(new JSONArray().put(new JSONObject().put("id", uid).put("name", "Fay Bell")));
        ViewMiniLeaguesActivity view = join(home);
        ListView friends = view.findViewById(R.id.facebook_leagues_list);
        waitFor("the friends' league", () -> friends.getAdapter().getCount() == 1);
        row(friends, 0).findViewById(R.id.join_ml).performClick();
        assertEquals(name, text(next(Share_ML_Activity.class), R.id.share_ml_name));

        GraphRequest.setTestFriends(null);
        ViewMiniLeaguesActivity none = join(home);
        // No condition can be polled for an empty list, so the main looper is idled to let pending
        // loads finish before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ListView) none.findViewById(R.id.facebook_leagues_list)).getAdapter().getCount());
        // While a token is still present, having no friends does not bring back the login prompt.
        assertEquals(View.GONE, none.findViewById(R.id.login_to_facebook).getVisibility());
        AccessToken.setCurrentAccessToken(null);
        // Clearing the token makes the screen show the Facebook login prompt.
        assertEquals(View.VISIBLE, join(home).findViewById(R.id.login_to_facebook).getVisibility());
    }

    // M5, M6

    @Test
    public void standingsRankByOverallMonthAndWeekAndOpenATeam() throws Exception {
        String email = newTeam("Ann's Aces");
        // The search text matches exactly one league among the seeded data; the names from unique
        // hold no digits, so they cannot match it.
        MiniLeaguesActivity found = search(signIn(email), "40");
        waitFor("the seeded league", () -> found.getListAdapter().getCount() == 1);
        row(found.getListView(), 0).findViewById(R.id.btn_mini_leagues_view).performClick();
        MiniLeagueActivity league = next(MiniLeagueActivity.class);
        ListView list = league.findViewById(R.id.miniLeagueStandingsListView);
        waitFor("the standings", () -> list.getAdapter().getCount() == 2);
        assertEquals("Porter's Pride", team(list, 0).teamName);
        assertEquals("412", ((TextView) row(list, 0).findViewById(R.id.text_mini_leagues_team_ponts)).getText().toString());
        // viewMini opens the period picker, and selectWeek re-ranks the list, so a different team
        // leads for the week.
        league.viewMini(null);
        league.selectWeek(null);
        waitFor("the week's standings", () -> "Reid All About It".equals(team(list, 0).teamName));
        assertEquals("11", ((TextView) row(list, 0).findViewById(R.id.text_mini_leagues_team_ponts)).getText().toString());
        league.viewMini(null);
        league.selectMonth(null);
        waitFor("the month's standings", () -> "Porter's Pride".equals(team(list, 0).teamName));
        // Clicking a row opens that team's summary screen and records the team's id in the shared
        // FiTState.
        list.performItemClick(row(list, 1), 1, 1);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ITeamSummaryPlayersTransfersH2HActivity.class.getName(), opened.getComponent().getClassName());
        // The second row's team is expected to carry id 2 in the seeded data.
        assertEquals(2, FiTState.ID_TEAM_SELECTED);
    }

    @Test
    public void aMemberLeavesAndTheChairPassesWhenTheChairmanLeaves() throws Exception {
        String chairmanEmail = newEmail();
        String chairman = manager(chairmanEmail, "Cid");
        String name = unique("Leave");
        String pin = league(chairman, name, true);
        String member = manager(newEmail(), "Max");
        // The member joins the public league, so the chairman has someone to hand the chair to.
        server("addMinileagueJoinRequest", "sessionid", member, "minileagueid", pin);
        FiTHomeScreen home = signIn(chairmanEmail);
        MiniLeagueActivity league = myLeague(home, name);
        league.miniLeagueLeave(null);
        // Leaving takes two dialogs: a confirmation, then the result.
        ok("Are you sure you want to leave this mini-league?");
        ok("You have left " + name);
        MinileagueSummaryActivity summary = summary(home);
        waitFor("the offer to join or create", () -> summary.findViewById(R.id.createJoinMinileagueLayout).getVisibility() == View.VISIBLE);
        JSONObject left = new JSONObject(server("getMinileagueSummary", "sessionid", member)).getJSONObject("data").getJSONObject("minileague");
        // After the chairman leaves, the member's summary names the member as chairman.
        assertEquals("Max", left.getString("firstname"));
    }

    // M7, M8

    @Test
    public void theChairmanAnswersJoinRequestsAndRemovesATeam() throws Exception {
        String email = newEmail();
        String name = unique("Chair");
        // The league is private, so the two managers below stay as pending requests until the
        // chairman answers them.
        String pin = league(manager(email, "Che"), name, false);
        for (String who : new String[] {"Ada", "Bea"}) {
            server("addMinileagueJoinRequest", "sessionid", manager(newEmail(), who), "minileagueid", pin);
        }
        FiTHomeScreen home = signIn(email);
        MinileagueSummaryActivity summary = summary(home);
        waitFor("the chairman's buttons", () -> summary.findViewById(R.id.ml_chairman_buttons).getVisibility() == View.VISIBLE);
        summary.viewRequests(null);
        JoinRequestActivity requests = next(JoinRequestActivity.class);
        assertEquals(2, requests.getListAdapter().getCount());
        // Accepting removes the request from the list, so the second request moves to row 0, where
        // it is rejected.
        requests.onAcceptClick(row(requests.getListView(), 0).findViewById(R.id.btn_join_requests_accept));
        waitFor("the accepted request to go", () -> requests.getListAdapter().getCount() == 1);
        requests.onRejectClick(row(requests.getListView(), 0).findViewById(R.id.btn_join_requests_reject));
        waitFor("the declined request to go", () -> requests.getListAdapter().getCount() == 0);

        MiniLeagueActivity league = myLeague(home, name);
        ListView list = league.findViewById(R.id.miniLeagueStandingsListView);
        waitFor("the standings", () -> list.getAdapter().getCount() == 2);
        // Only the accepted manager joined, so the standings hold the chairman and that one team,
        // the latter at index 1.
        assertEquals("Ada's XI", team(list, 1).teamName);
        // A long press on a team is the chairman's way to remove it, and it asks for confirmation
        // first.
        league.onItemLongClick(list, row(list, 1), 1, 1);
        ok("Are you sure you want to delete this team from your mini-league?");
        ok("Ada's XI has been removed from " + name);
        waitFor("the standings without Ada", () -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void theChairmanBroadcastsToTheLeague() throws Exception {
        String email = newEmail();
        String name = unique("Cast");
        String pin = league(manager(email, "Bo"), name, true);
        String member = manager(newEmail(), "Mel");
        server("addMinileagueJoinRequest", "sessionid", member, "minileagueid", pin);
        MinileagueSummaryActivity summary = summary(signIn(email));
        waitFor("the chairman's buttons", () -> summary.findViewById(R.id.ml_chairman_buttons).getVisibility() == View.VISIBLE);
        summary.broadcast(null);
        // comment is given the summary, the comment screen and the text, and the text is sent as
        // the broadcast.
        comment(summary, next(CommentActivity.class), "Kick-off at eight");
        // The count covers every iTeam in the league, the chairman's included.
        ok("Your message has been sent to the 2 iTeams of " + name);
        // The broadcast is read back through the member's session, and it is the newest news item
        // there.
        JSONObject banter = new JSONObject(server("getMinileagueBanter", "sessionid", member)).getJSONObject("data");
        assertEquals("Kick-off at eight", banter.getJSONArray("news").getJSONObject(0).getString("comment"));
    }

    @Test
    public void membersReadAndPostBanterTopicsAndPolls() throws Exception {
        String email = newEmail();
        league(manager(email, "Ben"), unique("Banter"), true);
        MinileagueSummaryActivity summary = summary(signIn(email));
        waitFor("the league", () -> text(summary, R.id.text_ml_name).startsWith("Banter"));
        summary.viewBanter(null);
        MinileagueBanterActivity banter = next(MinileagueBanterActivity.class);
        ListView list = banter.findViewById(R.id.listview);
        // An empty banter list shows one header view, and it appears only once the adapter has
        // been set.
        waitFor("no banter yet", () -> list.getAdapter() != null && list.getHeaderViewsCount() == 1);

        banter.onAddBanterClick(null);
        banter.onCreateStatement(null);
        comment(banter, next(CommentActivity.class), "We are top");
        ok("Your statement has been posted");

        banter.onAddBanterClick(null);
        banter.onCreateMinileagueTopic(null);
        NewForumTopicActivity topic = next(NewForumTopicActivity.class);
        fill(topic, R.id.topic_title, "Cup draw");
        fill(topic, R.id.topic_content, "Who do we want?");
        topic.done(null);
        // handBack delivers the topic screen's result to the banter screen, which then confirms
        // the post.
        handBack(banter, topic);
        ok("Your topic \"Cup draw\" has been posted");

        banter.onAddBanterClick(null);
        banter.onCreateMinileaguePoll(null);
        NewForumPollActivity poll = next(NewForumPollActivity.class);
        fill(poll, R.id.poll_title, "Best kit");
        fill(poll, R.id.poll_body, "Vote now");
        ViewGroup options = poll.findViewById(R.id.poll_options_container);
        ((EditText) options.getChildAt(0).findViewById(R.id.poll_option_text)).setText("Home");
        ((EditText) options.getChildAt(1).findViewById(R.id.poll_option_text)).setText("Away");
        poll.done(null);
        // The poll's confirmation belongs to the poll screen and is closed with onMsgDialogOk, so
        // it is waited for with shown instead of ok.
        waitFor("the poll to be posted", () -> shown().startsWith("Your poll"));
        poll.onMsgDialogOk(null);
        handBack(banter, poll);
        // Once items exist the header is removed, and the three posts are listed newest first:
        // poll, topic, statement.
        waitFor("three items", () -> list.getAdapter().getCount() == 3);
        assertEquals(0, list.getHeaderViewsCount());
        NewsItem newest = (NewsItem) list.getAdapter().getItem(0);
        assertEquals(NewsItem.NewsItemType.ML_POLL_ITEM, newest.type);
        assertEquals(2, newest.answers.size());
        assertEquals("Cup draw", ((NewsItem) list.getAdapter().getItem(1)).title);
        assertEquals("We are top", ((NewsItem) list.getAdapter().getItem(2)).comment);
    }

    // Helpers

    /** A league name no other test uses, in letters: a search for a PIN also finds the names that hold its digits. */
    private static String unique(String word) {
        // Each digit of nanoTime becomes a letter from 'a' for 0 to 'j' for 9; for example 1203
        // gives "bcad".
        StringBuilder name = new StringBuilder(word).append(' ');
        for (char digit : Long.toString(System.nanoTime()).toCharArray()) name.append((char) ('a' + digit - '0'));
        return name.toString();
    }

    /** A new manager with an iTeam named after him; answers his server session. */
    private static String manager(String email, String firstname) throws Exception {
        // Every manager gets the last name "Lee", so a chairman shows as the first name plus
        // "Lee"; the session id is read from the response's data object.
        String sessionid = new JSONObject(server("addUser", "email", email, "password", PASSWORD, "firstname", firstname, "lastname", "Lee",
                "dob", "1990-01-02", "country", "GB")).getJSONObject("data").getString("sessionid");
        // Each manager's iTeam is named after them, such as "Mo's XI", and the tests assert that
        // name.
        giveTeam(sessionid, firstname + "'s XI");
        return sessionid;
    }

    /** Starts a league with the session's team through the server; answers its PIN. */
    private static String league(String sessionid, String name, boolean open) throws Exception {
        // publiclist is "1" for a public league and "0" for a private one, and the PIN is read
        // from the top-level description field of the response.
        return new JSONObject(server("addMinileague", "sessionid", sessionid, "name", name, "publiclist", open ? "1" : "0")).getString("description");
    }

    /** Opens the summary from the home screen's button. */
    private static MinileagueSummaryActivity summary(FiTHomeScreen home) {
        // The home screen button is found by its label and clicked.
        click(home, "Mini-leagues");
        return next(MinileagueSummaryActivity.class);
    }

    /** The summary's "join" path: the list of leagues to join. */
    private static ViewMiniLeaguesActivity join(FiTHomeScreen home) {
        summary(home).joinMinileague(null);
        return next(ViewMiniLeaguesActivity.class);
    }

    /** Searches for leagues from the summary's "join" path. */
    private static MiniLeaguesActivity search(FiTHomeScreen home, String text) {
        ViewMiniLeaguesActivity view = join(home);
        EditText field = view.findViewById(R.id.edit_view_mini_leagues);
        field.setText(text);
        // Sending the search editor action acts like the keyboard's search key, which opens the
        // results screen.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return next(MiniLeaguesActivity.class);
    }

    /** The user's own league, opened from the summary. */
    private static MiniLeagueActivity myLeague(FiTHomeScreen home, String name) {
        MinileagueSummaryActivity summary = summary(home);
        // The summary loads in the background, so the test waits for this league's name before
        // opening it.
        waitFor("the league", () -> name.equals(text(summary, R.id.text_ml_name)));
        summary.viewMinileague(null);
        return next(MiniLeagueActivity.class);
    }

    /** Picks the cheapest legal squad with the game engine, as the pick screen does, and opens the details screen. */
    private static ITeamDetailsActivity pickTeam(FiTHomeScreen home) throws Exception {
        // The player list is requested with the stored session id, or "" when none is stored.
        JSONArray players = new JSONArray(server("getPlayers", "sessionid", prefs().getString("sessionid", "")));
        FiTGameEngine engine = FiTGameEngine.getInstance(home);
        engine.startPickingNewTeam(null);
        List<JSONObject> cheapest = new ArrayList<>();
        for (int i = 0; i < players.length(); i++) cheapest.add(players.getJSONObject(i));
        // Players are sorted by ascending value, and optDouble gives NaN for a missing value,
        // which Double.compare puts last.
        cheapest.sort(Comparator.comparingDouble(o -> o.optDouble("value")));
        // The quotas are 1 GK, 4 DEF, 4 MID and 2 FOR, eleven in all; Map.of cannot be changed, so
        // it is copied into a HashMap for merge.
        Map<String, Integer> wanted = new HashMap<>(Map.of("GK", 1, "DEF", 4, "MID", 4, "FOR", 2));
        Map<String, Integer> clubs = new HashMap<>();
        for (JSONObject player : cheapest) {
            // A player is bought only while his position still has room and his club has fewer
            // than two picks; for example, if the three cheapest are defenders from one club, the
            // third is skipped.
            if (wanted.getOrDefault(player.getString("position"), 0) > 0 && clubs.getOrDefault(player.getString("teamid"), 0) < 2) {
                wanted.merge(player.getString("position"), -1, Integer::sum);
                clubs.merge(player.getString("teamid"), 1, Integer::sum);
                engine.buyPlayer(new PlayerModel(player));
            }
        }
        engine.endPickingNewTeam(true);
        // The details screen is launched with an empty intent, and it is named before luckyDip is
        // called on it.
        ITeamDetailsActivity details = launch(ITeamDetailsActivity.class, new Intent());
        fill(details, R.id.edit_iteam_name, "New XI");
        details.luckyDip(null);
        return details;
    }

    /** Activates a picked team; the app then offers last season's leagues. */
    private static MinileaguesLastSeasonActivity activate(FiTHomeScreen home) throws Exception {
        pickTeam(home).onActivateClick(null);
        return next(MinileaguesLastSeasonActivity.class);
    }

    private static MiniLeaguesTeams team(ListView list, int position) {
        return (MiniLeaguesTeams) list.getAdapter().getItem(position);
    }

    /** The view of the list's row at this position, as its adapter makes it. */
    private static View row(ListView list, int position) {
        // Passing null as the recycled view makes the adapter build a new row each call, bound to
        // that position's item, and the clicks go through its listeners.
        return list.getAdapter().getView(position, null, list);
    }

    /** The dialog shown last that is still showing, loading dialogs aside. */
    private static Dialog dialog() {
        Dialog found = null;
        // Dialogs are kept in the order they were shown, so the last one that is still showing and
        // is not a progress dialog wins; the result is null when none is showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && !(dialog instanceof ProgressDialog)) found = dialog;
        }
        return found;
    }

    /** The text of that dialog: an alert's message or the app's own dialog_general text. */
    private static String shown() {
        Dialog dialog = dialog();
        // String.valueOf turns a missing alert message into "null" rather than throwing.
        if (dialog instanceof AlertDialog) return String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
        TextView text = dialog == null ? null : dialog.findViewById(R.id.general_dialog_text);
        // With no dialog, or a dialog without that text view, the result is "", so a prefix check
        // keeps polling.
        return text == null ? "" : text.getText().toString();
    }

    /** Waits for a dialog that says this and presses its OK button. */
    private static void ok(String message) {
        try {
            waitFor("a dialog saying " + message, () -> shown().startsWith(message));
        } catch (AssertionError e) {
            // The failure is rethrown with the text currently shown, so a wrong dialog is visible
            // in the report.
            throw new AssertionError(e.getMessage() + "; shown: " + shown());
        }
        Dialog dialog = dialog();
        if (dialog instanceof AlertDialog) {
            Button button = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
            (button.getVisibility() == View.VISIBLE ? button : ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL)).performClick();
        } else {
            // The app's own dialog has no AlertDialog buttons, so its OK view is clicked directly.
            dialog.findViewById(R.id.btn_dialog_alertbox_base_ok).performClick();
        }
        // Idling the main looper runs the work posted by the click before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
