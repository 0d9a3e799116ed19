/*
 * Drives the app's head-to-head screens under Robolectric against a live server, one test per user
 * job. Each test makes fresh users with teams through server calls and seeds challenges or lobby
 * requests directly on the server. It then signs in through the app's screens, taps through them
 * and checks both what they show and what the server reports afterwards, mostly through
 * getHeadtoheadCurrents. The helpers chain as home, then hub, then the challenges or lobby screen.
 * The static maps filled by userWithTeam are what name, email and home read, so every session id
 * passed to them must come from userWithTeam.
 */
package com.bridatro.goalus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatro.goalus.activity.BonusH2HActivity;
import com.bridatro.goalus.activity.ChallengeITeamActivity;
import com.bridatro.goalus.activity.ChallengeITeamH2HActivity;
import com.bridatro.goalus.activity.FiTHomeScreen;
import com.bridatro.goalus.activity.H2HActivity;
import com.bridatro.goalus.activity.H2HChallengesActivity;
import com.bridatro.goalus.activity.H2HFilterActivity;
import com.bridatro.goalus.activity.H2HLobbyActivity;
import com.bridatro.goalus.activity.ITeamSummaryPlayersTransfersH2HActivity;
import com.bridatro.goalus.activity.StoreCreditsActivity;
import com.bridatro.goalus.model.H2HLobbyChallenge;
import com.bridatro.goalus.model.MiniLeaguesTeams;
import com.bridatro.goalus.model.TeamManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Head-to-heads (H1-H5): the challenges screen, challenging a mini-league team, the lobby, the bonus and another team's page. */
public class HeadToHeadJobsTest extends AppTest {

    @Test
    public void myChallengesAcceptRemindAndWithdraw() throws Exception {
        // b challenges a for gameweek 4 and a challenges c for gameweek 5, so a's screen holds one
        // incoming challenge (Accept) and one outgoing one (Remind, Withdraw).
        String a = userWithTeam("Acorns"), b = userWithTeam("Badgers"), c = userWithTeam("Comets");
        challenge(b, a, "4", "0.2", "0");
        challenge(a, c, "5", "0.1", "0");
        H2HChallengesActivity screen = challenges(home(a));
        assertTrue(shows(screen, name(b)) && shows(screen, name(c)));
        click(screen, "Remind");
        waitFor("the reminder", () -> alertMessage().equals("A reminder was sent to Ann Lee"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        click(screen, "Accept");
        // a has only one incoming request, so once it is accepted no Accept button may remain and
        // the challenge is listed under upcoming ones.
        waitFor("the accepted challenge", () -> shows(screen, "Upcoming challenges") && !shows(screen, "Accept"));
        assertTrue(shows(screen, name(b)));
        click(screen, "Withdraw");
        waitFor("the withdrawn challenge", () -> !shows(screen, name(c)));
        // Checks from c's side that the withdrawal reached the server, not only the screen.
        assertEquals(0, new JSONObject(server("getHeadtoheadCurrents", "sessionid", c)).getJSONArray("challengerequests").length());
    }

    @Test
    public void declineGivesTheChallengersCreditsBack() throws Exception {
        String a = userWithTeam("Aspens"), b = userWithTeam("Birches");
        // b stakes 50 credits on top of the money wager.
        challenge(b, a, "4", "0.2", "50");
        // A new user starts with 250 credits (see the store prompt below), so 200 here shows the
        // stake is taken when the challenge is sent.
        assertEquals("200", new JSONObject(server("getHeadtoheadCurrents", "sessionid", b)).getString("credits"));
        H2HChallengesActivity screen = challenges(home(a));
        click(screen, "Decline");
        waitFor("no challenges", () -> shows(screen, "No challenges yet."));
        JSONObject currents = new JSONObject(server("getHeadtoheadCurrents", "sessionid", b));
        // 200 held plus the 50 returned on decline gives 250.
        assertEquals("250", currents.getString("credits"));
        assertEquals(0, currents.getJSONArray("ownchallengerequests").length());
    }

    @Test
    public void aSecondReminderIsRefusedWithTheServersReason() throws Exception {
        String a = userWithTeam("Alders"), b = userWithTeam("Beeches");
        // Here b is the challenger and reminds a from b's own screen.
        challenge(b, a, "5", "0.0", "0");
        H2HChallengesActivity screen = challenges(home(b));
        click(screen, "Remind");
        waitFor("the reminder", () -> alertMessage().startsWith("A reminder was sent"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        click(screen, "Remind");
        // The second reminder is expected to show the server's exact refusal text rather than a
        // generic error.
        waitFor("the refusal", () -> alertMessage().equals("You have already reminded Ann Lee"));
    }

    @Test
    public void resultsTabAndTheOpponentsRecord() throws Exception {
        // Sam's seeded history supplies two played head-to-heads against the same opponent.
        H2HChallengesActivity screen = challenges(signInSam());
        assertTrue(shows(screen, "Current challenges") && shows(screen, "Reid All About It"));
        screen.onResultsClick(null);
        // GW1 is a 33-34 loss and GW2 a 39-30 win.
        assertTrue(shows(screen, "GW1") && shows(screen, "LOST") && shows(screen, "33 - 34"));
        assertTrue(shows(screen, "GW2") && shows(screen, "WON") && shows(screen, "39 - 30"));
        tapRow(screen, "GW1");
        ITeamSummaryPlayersTransfersH2HActivity alex = next(ITeamSummaryPlayersTransfersH2HActivity.class);
        waitFor("Alex's team", () -> shows(alex, "Reid All About It"));
        alex.pressedH2H(null);
        // The played count exists only once the head-to-head tab has been drawn, so the null check
        // must come before the text is read.
        waitFor("the record", () -> alex.findViewById(R.id.text_played) != null && text(alex, R.id.text_played).equals("2"));
        // The record follows from the two results: 2 played, 1 won, 1 lost.
        assertEquals("1", text(alex, R.id.text_won));
        assertEquals("1", text(alex, R.id.text_lost));
        assertTrue(shows(alex, "WON") && shows(alex, "LOST"));
    }

    @Test
    public void anotherTeamsPlayersTransfersAndHeadToHeads() throws Exception {
        String a = userWithTeam("Ashes"), b = userWithTeam("Bays");
        // The transfer is made before the challenge so that a's page has a changed squad and a
        // transfer to list.
        String bought = transfer(a);
        challenge(b, a, "4", "0.6", "0");
        H2HChallengesActivity screen = challenges(home(b));
        tapRow(screen, name(a));
        ITeamSummaryPlayersTransfersH2HActivity team = next(ITeamSummaryPlayersTransfersH2HActivity.class);
        waitFor("the team", () -> shows(team, name(a)));
        assertTrue(shows(team, bought));
        team.pressedTransfers(null);
        // The list view is checked for null first because it exists only after the transfers tab
        // has been drawn.
        waitFor("its transfers", () -> team.findViewById(R.id.iteamTransfersListView) != null
                && ((ListView) team.findViewById(R.id.iteamTransfersListView)).getAdapter().getCount() == 2);
        team.pressedH2H(null);
        waitFor("its head-to-heads", () -> shows(team, name(b)));
        // The gameweek-4 challenge counts toward no played matches, yet it is still listed as GW4.
        assertEquals("0", text(team, R.id.text_played));
        assertTrue(shows(team, "GW4"));
    }

    @Test
    public void challengeATeamOfMyMiniLeague() throws Exception {
        String a = userWithTeam("Arrows"), b = userWithTeam("Bolts");
        ChallengeITeamActivity screen = challengeScreen(a, b);
        tapRow(screen, "Gameweek 4");
        // The wager rows read as pounds in millions, so this row sends the wager "0.4" checked
        // below.
        tapRow(screen, "\u00a30.4m");
        tapRow(screen, "50 credits");
        click(screen, "Confirm");
        waitFor("the answer", () -> dialogText().equals("Your challenge was sent to " + name(b)));
        click(screen, "Confirm");
        // The second confirm with the same opponent and gameweek is refused by the server, and OK
        // must leave the challenge screen open.
        waitFor("the refusal", () -> dialogText().equals("You already have a challenge with " + name(b) + " in gameweek 4"));
        tapRow(ShadowDialog.getLatestDialog(), "OK");
        assertFalse(screen.isFinishing());
        // Exactly one request must exist on b's side, with the options tapped above.
        assertEquals(1, new JSONObject(server("getHeadtoheadCurrents", "sessionid", b)).getJSONArray("challengerequests").length());
        JSONObject request = new JSONObject(server("getHeadtoheadCurrents", "sessionid", b)).getJSONArray("challengerequests").getJSONObject(0);
        assertEquals(name(a), request.getString("name"));
        assertEquals("4", request.getString("fixtureweekid"));
        assertEquals("0.4", request.getString("wager"));
        assertEquals("50", request.getString("creditswager"));
    }

    @Test
    public void challengeNeedsAGameweekAndCreditsBeyondTheBalanceOfferTheStore() throws Exception {
        String a = userWithTeam("Anchors"), b = userWithTeam("Buoys");
        ChallengeITeamActivity screen = challengeScreen(a, b);
        click(screen, "Confirm");
        // Read straight after the tap with no wait, so the missing gameweek must be caught without
        // a server round trip.
        assertEquals("Please select a gameweek.", dialogText());
        tapRow(screen, "Gameweek 5");
        tapRow(screen, "\u00a30.1m");
        tapRow(screen, "500 credits");
        click(screen, "Confirm");
        // 500 credits against the starting 250 gives the store prompt, whose OK opens the credits
        // store.
        waitFor("the store prompt", () -> dialogText().equals("This wager needs 500 credits and you have 250. Buy more credits?"));
        tapRow(ShadowDialog.getLatestDialog(), "OK");
        next(StoreCreditsActivity.class);
        // Nothing may have been sent to b after the refused wager.
        assertEquals(0, new JSONObject(server("getHeadtoheadCurrents", "sessionid", b)).getJSONArray("challengerequests").length());
    }

    @Test
    public void postToTheLobbyAndWithdraw() throws Exception {
        String a = userWithTeam("Antlers");
        H2HLobbyActivity lobby = lobby(home(a));
        // Posting to the lobby reuses the filter screen as the form for a new challenge.
        lobby.onAddChallengeClicked(null);
        H2HFilterActivity add = next(H2HFilterActivity.class);
        waitFor("the options", () -> shows(add, "Gameweek 5"));
        tapRow(add, "Gameweek 5");
        tapRow(add, "\u00a30.4m");
        // Selects the "0" credits row, so no credits are staked.
        tapRow(add, "0");
        click(add, "CONFIRM");
        handBack(lobby, add);
        // The confirmation dialog is awaited only after handBack has given the form's answer to
        // the lobby.
        waitFor("the answer", () -> dialogText().equals("Your challenge for gameweek 5 is in the lobby"));
        tapRow(ShadowDialog.getLatestDialog(), "OK");
        waitFor("the lobby with it", () -> row(lobby, name(a)) != null);
        View withdraw = row(lobby, name(a)).findViewById(R.id.h2h_lobby_action_button);
        // A user's own lobby row offers Withdraw, while other users' rows offer Take.
        assertEquals("Withdraw", ((TextView) withdraw).getText().toString());
        withdraw.performClick();
        waitFor("the answer", () -> dialogText().equals("Your lobby challenge for gameweek 5 was withdrawn"));
        tapRow(ShadowDialog.getLatestDialog(), "OK");
        waitFor("the lobby without it", () -> row(lobby, name(a)) == null);
    }

    @Test
    public void lobbySortFilterAndTake() throws Exception {
        String a = userWithTeam("Apples"), b = userWithTeam("Berries");
        // b posts two lobby requests straight to the server, for gameweeks 4 and 5.
        server("addHeadtoheadLobbyRequest", "sessionid", b, "fixtureweekid", "4", "wager", "0.2", "creditswager", "0");
        server("addHeadtoheadLobbyRequest", "sessionid", b, "fixtureweekid", "5", "wager", "0.8", "creditswager", "0");
        H2HLobbyActivity lobby = lobby(home(a));
        waitFor("the lobby", () -> weeksOf(lobby, name(b)).size() == 2);
        // The default order lists gameweek 5 before 4; sorting by gameweek turns it into 4 then 5.
        assertEquals(List.of("5", "4"), weeksOf(lobby, name(b)));
        lobby.onSortClicked(null);
        tapRow(ShadowDialog.getLatestDialog(), "Gameweek");
        assertEquals(List.of("4", "5"), weeksOf(lobby, name(b)));
        lobby.onFilterClicked(null);
        H2HFilterActivity filter = next(H2HFilterActivity.class);
        waitFor("the options", () -> shows(filter, "Gameweek 4"));
        tapRow(filter, "Gameweek 4");
        click(filter, "Done");
        handBack(lobby, filter);
        // After filtering to gameweek 4 only b's week-4 request is left, and the loop checks that
        // every remaining item, whoever posted it, is for week 4.
        assertEquals(List.of("4"), weeksOf(lobby, name(b)));
        for (H2HLobbyChallenge item : items(lobby)) assertEquals("4", item.getH2HFixtureWeekId());
        View take = row(lobby, name(b)).findViewById(R.id.h2h_lobby_action_button);
        assertEquals("Take", ((TextView) take).getText().toString());
        take.performClick();
        waitFor("the answer", () -> dialogText().equals("You took the challenge from " + name(b) + " for gameweek 4"));
        // Taking a lobby challenge must create an upcoming challenge for the taker against the
        // poster.
        JSONObject upcoming = new JSONObject(server("getHeadtoheadCurrents", "sessionid", a)).getJSONArray("upcomingchallenges").getJSONObject(0);
        assertEquals(name(b), upcoming.getString("name"));
    }

    @Test
    public void lobbyRefusesATakenChallengeAndOffersTheStoreForCredits() throws Exception {
        String a = userWithTeam("Acres"), b = userWithTeam("Brooks"), c = userWithTeam("Coves");
        server("addHeadtoheadLobbyRequest", "sessionid", b, "fixtureweekid", "4", "wager", "0.1", "creditswager", "0");
        H2HLobbyActivity lobby = lobby(home(a));
        waitFor("the lobby", () -> row(lobby, name(b)) != null);
        // The lobby id comes from a's already loaded list, so c can take the request on the server
        // while a's screen still shows it.
        String id = items(lobby).get(indexOf(lobby, name(b))).getH2HLobbyId();
        // Action "a" is what c sends to take the request; a's later tap then meets a request that
        // is no longer open.
        server("setHeadtoheadLobbyRequest", "sessionid", c, "lobbyrequestid", id, "action", "a");
        row(lobby, name(b)).findViewById(R.id.h2h_lobby_action_button).performClick();
        waitFor("the refusal", () -> dialogText().equals("That challenge has already been taken or withdrawn"));
        tapRow(ShadowDialog.getLatestDialog(), "OK");
        lobby.onAddChallengeClicked(null);
        H2HFilterActivity add = next(H2HFilterActivity.class);
        // Waits for the 500-credit option, which this flow needs in order to exceed the 250
        // balance.
        waitFor("the options", () -> shows(add, "500"));
        tapRow(add, "Gameweek 4");
        tapRow(add, "\u00a30.1m");
        tapRow(add, "500");
        click(add, "CONFIRM");
        handBack(lobby, add);
        waitFor("the store prompt", () -> dialogText().startsWith("This wager needs 500 credits"));
        tapRow(ShadowDialog.getLatestDialog(), "OK");
        next(StoreCreditsActivity.class);
    }

    @Test
    public void bonusHeadToHead() throws Exception {
        H2HActivity hub = hub(signInSam());
        hub.bonusH2H(null);
        BonusH2HActivity bonus = next(BonusH2HActivity.class);
        // Sam's seeded bonus opponent has a played record of 2, 1 won and 1 lost, and a current
        // fixture against Reid All About It.
        waitFor("the bonus", () -> text(bonus, R.id.text_bonus_h2h_team_name).equals("Porter's Pride"));
        assertEquals("2", text(bonus, R.id.text_bonus_h2h_team_played));
        assertEquals("1", text(bonus, R.id.text_bonus_h2h_team_won));
        assertEquals("1", text(bonus, R.id.text_bonus_h2h_team_lost));
        assertTrue(shows(bonus, "GW1") && shows(bonus, "GW2") && shows(bonus, "WON") && shows(bonus, "LOST"));
        View current = bonus.findViewById(R.id.layout_bonus_h2h_current_fixture);
        assertEquals(View.VISIBLE, current.getVisibility());
        assertEquals("Reid All About It", text(current, R.id.text_bonus_h2h_cf_team_name));
    }

    // Helpers

    /** The e-mail and the team name of each user made here, by session id. */
    private static final Map<String, String> emails = new HashMap<>(), names = new HashMap<>();

    /** A new user with a team; a tag from the session keeps its name apart from other tests' on the long-lived server. */
    private static String userWithTeam(String name) throws Exception {
        // newUser turns the fresh e-mail into a session id, which keys both maps.
        String email = newEmail(), sid = newUser(email);
        emails.put(sid, email);
        // Needs a session id of at least six characters, or substring throws. With sid
        // "abcdef123", "Acorns" becomes "Acorns abcdef".
        names.put(sid, name + " " + sid.substring(0, 6));
        giveTeam(sid, names.get(sid));
        return sid;
    }

    /**
     * Gives null for any session id not made by userWithTeam.
     */
    private static String email(String sid) {
        return emails.get(sid);
    }

    private static String name(String sid) {
        return names.get(sid);
    }

    /**
     * Asks the server each time, so it always reflects the team currently held by that session.
     */
    private static String teamId(String sid) throws Exception {
        return new JSONObject(server("getUserTeam", "sessionid", sid)).getString("userteamid");
    }

    /**
     * week is the fixture week id, wager is in millions and credits is the credits stake, all sent
     * as strings.
     */
    private static void challenge(String from, String to, String week, String wager, String credits) throws Exception {
        JSONObject reply = new JSONObject(server("addHeadtoheadRequest", "sessionid", from, "fixtureweekid", week,
                "challengerteamid", teamId(from), "opponentteamid", teamId(to), "wager", wager, "creditswager", credits));
        // On a non-zero response code the whole reply becomes the failure message.
        assertEquals(reply.toString(), 0, reply.getInt("responsecode"));
    }

    /** Makes a transfer now: a squad player for another of his club and position; answers the surname bought. */
    private static String transfer(String sid) throws Exception {
        JSONArray squad = new JSONObject(server("getUserTeam", "sessionid", sid)).getJSONArray("players");
        JSONArray all = new JSONArray(server("getPlayers", "sessionid", sid));
        List<String> ids = new ArrayList<>();
        // The squad's ids are collected first so that the incoming player is never one already in
        // the squad.
        for (int i = 0; i < squad.length(); i++) ids.add(squad.getJSONObject(i).getString("playerid"));
        // Takes the first pair found in squad order: a squad player, then the first outside player
        // with the same position and the same club.
        for (int i = 0; i < squad.length(); i++) {
            JSONObject out = squad.getJSONObject(i);
            for (int j = 0; j < all.length(); j++) {
                JSONObject in = all.getJSONObject(j);
                if (!ids.contains(in.getString("playerid")) && in.getString("position").equals(out.getString("position"))
                        && in.getString("teamid").equals(out.getString("teamid"))) {
                    // One transfer as a one-element array, such as [{"in":12,"out":7,"time":""}],
                    // with player ids as numbers and an empty time.
                    String move = new JSONArray().put(new JSONObject().put("in", in.getInt("playerid")).put("out", out.getInt("playerid")).put("time", "")).toString();
                    assertEquals(0, new JSONObject(server("addTransfers", "sessionid", sid, "transfers", move)).getInt("responsecode"));
                    return in.getString("surname");
                }
            }
        }
        // Reached only when no squad player has a same-club, same-position replacement.
        throw new AssertionError("no transfer to make");
    }

    /** Signs the user in through the app's screens. */
    private static FiTHomeScreen home(String sid) {
        // Relies on the e-mail stored by userWithTeam.
        return signIn(email(sid));
    }

    /** Signs in the seeded manager Sam, whose password is his own, through the same screens. */
    private static FiTHomeScreen signInSam() {
        return signIn("sam.porter@example.com", "kickoff1");
    }

    /** Scrolls the home screen's buttons to the head-to-head one, as a user does, and taps it. */
    private static H2HActivity hub(FiTHomeScreen home) {
        RecyclerView buttons = home.findViewById(R.id.homeBtnsRecyclerView);
        // A RecyclerView creates views only for items on screen, so the list is scrolled to its
        // last item before the button can be found.
        buttons.scrollToPosition(buttons.getAdapter().getItemCount() - 1);
        // The tap also waits for TeamManager to hold the user's team, so the hub opens with a
        // loaded team.
        waitFor("the button and the team", () -> shows(home, "Head to head") && TeamManager.getInstance().getCurrentUserTeam() != null);
        click(home, "Head to head");
        return next(H2HActivity.class);
    }

    private static H2HChallengesActivity challenges(FiTHomeScreen home) {
        hub(home).H2HChallenge(null);
        H2HChallengesActivity screen = next(H2HChallengesActivity.class);
        // Loading is finished when the scroll content has rows or the empty message shows.
        waitFor("the challenges", () -> ((ViewGroup) screen.findViewById(R.id.h2h_challenge_scroll_content)).getChildCount() > 0
                || shows(screen, "No challenges yet."));
        return screen;
    }

    private static H2HLobbyActivity lobby(FiTHomeScreen home) {
        hub(home).onH2HLobbyClicked(null);
        return next(H2HLobbyActivity.class);
    }

    /** From the challenges screen through the mini-league's teams and the opponent's page to the challenge screen. */
    private static ChallengeITeamActivity challengeScreen(String a, String b) throws Exception {
        // The reply's description field serves as the league id that b's join request uses.
        String league = new JSONObject(server("addMinileague", "sessionid", a, "name", name(a), "publiclist", "1")).getString("description");
        server("addMinileagueJoinRequest", "sessionid", b, "minileagueid", league);
        H2HChallengesActivity screen = challenges(home(a));
        click(screen, "Challenge an iTeam");
        ChallengeITeamH2HActivity teams = next(ChallengeITeamH2HActivity.class);
        waitFor("the league's teams", () -> teams.getListAdapter() != null);
        ListAdapter adapter = teams.getListAdapter();
        // a's own team is not listed, so b's team must be the only entry.
        assertEquals(1, adapter.getCount());
        assertEquals(name(b), ((MiniLeaguesTeams) adapter.getItem(0)).teamName);
        // Clicks the first list item without a view, as a tap on b's row would.
        teams.getListView().performItemClick(null, 0, 0);
        ITeamSummaryPlayersTransfersH2HActivity team = next(ITeamSummaryPlayersTransfersH2HActivity.class);
        waitFor("the opponent's team", () -> shows(team, name(b)));
        team.challenge(null);
        ChallengeITeamActivity challenge = next(ChallengeITeamActivity.class);
        waitFor("the options", () -> shows(challenge, "Gameweek 4"));
        assertEquals(name(b), text(challenge, R.id.text_challenge_name_iteam));
        // The challenge screen opens with no past meetings between these new teams.
        assertEquals("You have played this iTeam 0 times.", text(challenge, R.id.text_challenge_iteam_you_have_played));
        return challenge;
    }

    private static List<H2HLobbyChallenge> items(H2HLobbyActivity lobby) {
        ListAdapter adapter = ((ListView) lobby.findViewById(R.id.h2h_lobby_list)).getAdapter();
        List<H2HLobbyChallenge> items = new ArrayList<>();
        // Reads the challenge items straight from the adapter, including any rows scrolled off
        // screen.
        for (int i = 0; i < adapter.getCount(); i++) items.add((H2HLobbyChallenge) adapter.getItem(i));
        return items;
    }

    /** The fixture weeks of a team's lobby challenges, in the order the list shows them. */
    private static List<String> weeksOf(H2HLobbyActivity lobby, String team) {
        List<String> weeks = new ArrayList<>();
        for (H2HLobbyChallenge item : items(lobby)) if (item.getName().equals(team)) weeks.add(item.getH2HFixtureWeekId());
        return weeks;
    }

    private static int indexOf(H2HLobbyActivity lobby, String team) {
        List<H2HLobbyChallenge> items = items(lobby);
        for (int i = 0; i < items.size(); i++) if (items.get(i).getName().equals(team)) return i;
        // -1 means the team has no row in the list.
        return -1;
    }

    /** The lobby's row for a team, as its adapter draws it, or null. */
    private static View row(H2HLobbyActivity lobby, String team) {
        int at = indexOf(lobby, team);
        ListView list = lobby.findViewById(R.id.h2h_lobby_list);
        // Asks the adapter for a fresh row view, so clicks on it go through the listeners the
        // adapter sets, even for a row not laid out on screen.
        return at < 0 ? null : list.getAdapter().getView(at, null, list);
    }

    /** Taps the nearest clickable view around this text, as a finger on the text does. */
    private static void tapRow(Activity activity, String text) {
        tapRow(activity.getWindow().getDecorView(), text);
    }

    private static void tapRow(Dialog dialog, String text) {
        tapRow(dialog.getWindow().getDecorView(), text);
    }

    private static void tapRow(View root, String text) {
        List<View> found = showing(root, text);
        // Fails unless exactly one view shows the text, so that the tap is never ambiguous.
        assertEquals("views showing " + text, 1, found.size());
        View view = found.get(0);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        // Runs the work the click posted to the main thread before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
