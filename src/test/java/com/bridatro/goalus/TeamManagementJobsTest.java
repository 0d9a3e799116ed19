/*
 * Drives the team summary, captain and transfer screens through simulated taps under Robolectric,
 * and checks what they show and what the server stores. Most tests set up a user and team on the
 * server with name-and-value calls to server(...), then sign in, walk from the home screen and
 * assert on view texts, visibility or the server's stored team. The private helpers chain screens:
 * sell and buy leave a ScheduledTransfersActivity, pass through a list and a player page, and come
 * back to a new ScheduledTransfersActivity, so callers must use the instance they return. tap, row
 * and pick idle the main looper after clicking, so that work the click posted has run before the
 * next check.
 */
package com.bridatro.goalus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatro.goalus.activity.CaptainActivity;
import com.bridatro.goalus.activity.CurrentTeamActivity;
import com.bridatro.goalus.activity.FiTHomeScreen;
import com.bridatro.goalus.activity.FixtureSelectorActivity;
import com.bridatro.goalus.activity.ITeamPlayerPageActivity;
import com.bridatro.goalus.activity.ITeamSummaryPlayersTransfersActivity;
import com.bridatro.goalus.activity.PlayerListActivity;
import com.bridatro.goalus.activity.ScheduledTransfersActivity;
import com.bridatro.goalus.activity.StoreCreditsActivity;
import com.bridatro.goalus.model.PlayerModel;
import com.bridatro.goalus.model.TeamManager;
import com.bridatro.goalus.model.TransferModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Team management: the summary, the e-mail banner, the captain, transfers now, at a kick-off, and bought. */
public class TeamManagementJobsTest extends AppTest {

    @Test
    public void summaryShowsTheTeamFromTheServer() throws Exception {
        // The string that newTeam returns is the e-mail that summary signs in with; summary then
        // waits until the summary screen shows the team's name before the asserts read it.
        ITeamSummaryPlayersTransfersActivity summary = summary(newTeam("Reds"), "Reds");
        assertEquals("Mgr: Ann Lee", text(summary, R.id.text_mgr_name));
        assertEquals("4", text(summary, R.id.text_iteam_trans_used));
        assertEquals("£10.0m", text(summary, R.id.text_bank));
        assertEquals("Please choose a captain for this gameweek", text(summary, R.id.text_captain_status_summary_players));
        assertEquals(11, ((ViewGroup) summary.findViewById(R.id.linear_players_list)).getChildCount());
        assertEquals(2, ((ViewGroup) summary.findViewById(R.id.forwardsHolder)).getChildCount());
        assertTrue(shows(summary.findViewById(R.id.linear_players_list), "Ashdown"));
    }

    @Test
    public void bannerResendsTheVerificationAndChangesTheEmail() throws Exception {
        String email = newTeam("Reds");
        ITeamSummaryPlayersTransfersActivity summary = summary(email, "Reds");
        assertEquals(View.VISIBLE, summary.findViewById(R.id.verificationBanner).getVisibility());
        String changed = newEmail();
        changeEmail(summary, email, changed);
        alert("Your details have been updated");
        // The address is read back from the user record for the session id kept in the app's
        // preferences, so the check reaches the stored value and not only the dialog.
        assertEquals(changed, user(prefs().getString("sessionid", "")).getString("email"));
    }

    @Test
    public void changedEmailMustBeValidAndUnused() throws Exception {
        String email = newTeam("Reds");
        ITeamSummaryPlayersTransfersActivity summary = summary(email, "Reds");
        changeEmail(summary, email, "not-an-address");
        // The invalid address ends with a dialog closed by its neutral button; the second address
        // belongs to another account, and the final assertion proves the stored address stayed
        // unchanged after both attempts.
        press(alert("The email address does not appear valid."), DialogInterface.BUTTON_NEUTRAL);
        changeEmail(summary, email, "sam.porter@example.com");
        alert("An account with sam.porter@example.com already exists");
        assertEquals(email, user(prefs().getString("sessionid", "")).getString("email"));
    }

    @Test
    public void chosenCaptainShowsOnTheSummary() throws Exception {
        ITeamSummaryPlayersTransfersActivity summary = summary(newTeam("Reds"), "Reds");
        chooseCaptain(summary, "Ashdown");
        // The captain's name appears on the summary only after CaptainActivity hands back, so it
        // is polled rather than read at once.
        waitFor("the summary to show the captain", () -> text(summary, R.id.text_captain_name_summary_players).equals("Dan Ashdown"));
        assertEquals("Edit", text(summary, R.id.btn_captain_summary_players));
    }

    @Test
    public void captainMayBeAPlayerComingInWithAPendingTransfer() throws Exception {
        String email = newEmail();
        String sid = newUser(email);
        giveTeam(sid, "Reds");
        // Queues a transfer with player id 68 in and 27 out at the first upcoming kick-off, so the
        // summary opens with a pending transfer whose incoming player can be made captain.
        server("addTransfers", "sessionid", sid, "transfers", "[" + transfer(kickOff(sid, 0), 68, 27) + "]");
        ITeamSummaryPlayersTransfersActivity summary = summary(email, "Reds");
        chooseCaptain(summary, "Wadsworth");
        waitFor("the summary to show the captain", () -> text(summary, R.id.text_captain_name_summary_players).equals("Ross Wadsworth"));
        assertEquals("BUY", text(summary, R.id.text_captain_gameweek));
    }

    @Test
    public void transferSellsFromTheTeamAndBuysFromThePlayerList() throws Exception {
        String email = newTeam("Reds");
        ScheduledTransfersActivity transfers = transfers(home(email, "Reds"));
        row(transfers, 0, R.id.transfersNowBtn);
        // sell and buy each come back to a new ScheduledTransfersActivity, so the variable is
        // reassigned and the later checks read the screen that holds the chosen players.
        transfers = sell(transfers, 0, "Ashdown");
        transfers = buy(transfers, 0, "Marwood");
        assertEquals("These transfers are valid", text(transfers, R.id.transfersMsgLbl));
        click(transfers, "Confirm");
        FiTHomeScreen home = next(FiTHomeScreen.class);
        // A new team's bank is £10.0m, as the first test shows; after selling Ashdown and buying
        // Marwood it reads £8.0m, so this swap costs a net £2.0m.
        waitFor("the home screen's new bank", () -> text(home, R.id.text_bank).equals("£8.0m"));
        click(home, "Team");
        ITeamSummaryPlayersTransfersActivity summary = next(ITeamSummaryPlayersTransfersActivity.class);
        waitFor("the summary", () -> text(summary, R.id.text_iteam_name).equals("Reds"));
        assertTrue(shows(summary.findViewById(R.id.linear_players_list), "Marwood"));
        assertFalse(shows(summary.findViewById(R.id.linear_players_list), "Ashdown"));
    }

    @Test
    public void transferScheduledAtAKickOffWaitsOnTheSummary() throws Exception {
        ITeamSummaryPlayersTransfersActivity summary = summary(newTeam("Reds"), "Reds");
        tap(slot(summary, 0).findViewById(R.id.transfersScheduledBtn));
        FixtureSelectorActivity fixtures = next(FixtureSelectorActivity.class);
        // Row 1 is the kick-off chosen below, so the list must hold at least two rows before any
        // row is read.
        waitFor("the kick-off times", () -> fixtures.getListAdapter().getCount() > 1);
        assertEquals("Fairhaven Albion", ((TextView) fixtures.getListAdapter().getView(1, null, null).findViewById(R.id.homeTeamLbl)).getText().toString());
        row(fixtures, 1, R.id.fixtureSelectBtn);
        ScheduledTransfersActivity transfers = next(ScheduledTransfersActivity.class);
        transfers = sell(transfers, 0, "Lumley");
        transfers = buy(transfers, 0, "Wadsworth");
        click(transfers, "Confirm");
        FiTHomeScreen home = next(FiTHomeScreen.class);
        // A transfer at a kick-off is pending rather than made, so the home screen is only used
        // once the reloaded team lists it among its subs.
        waitFor("the reloaded team", () -> TeamManager.getInstance().getCurrentUserTeam() != null
                && !TeamManager.getInstance().getCurrentUserTeam().getTeamSubs().isEmpty());
        click(home, "Team");
        ITeamSummaryPlayersTransfersActivity after = next(ITeamSummaryPlayersTransfersActivity.class);
        waitFor("the summary", () -> text(after, R.id.text_iteam_name).equals("Reds"));
        // Lumley stays in the players list while slot 0 shows Wadsworth coming in with a cancel
        // button, because the swap waits for its kick-off.
        assertEquals("Wadsworth", ((TextView) slot(after, 0).findViewById(R.id.inPlayerName)).getText().toString());
        assertEquals(View.VISIBLE, slot(after, 0).findViewById(R.id.transferCancelBtn).getVisibility());
        assertTrue(shows(after.findViewById(R.id.linear_players_list), "Lumley"));
    }

    @Test
    public void pendingTransferIsCancelledFromTheSummary() throws Exception {
        String email = newEmail();
        String sid = newUser(email);
        giveTeam(sid, "Reds");
        server("addTransfers", "sessionid", sid, "transfers", "[" + transfer(kickOff(sid, 0), 68, 27) + "]");
        ITeamSummaryPlayersTransfersActivity summary = summary(email, "Reds");
        tap(slot(summary, 0).findViewById(R.id.transferCancelBtn));
        press(alert("Cancel this transfer?"), DialogInterface.BUTTON_POSITIVE);
        // Once the pending transfer is gone, slot 0 is redrawn with its transfersNowBtn; the
        // server's subs array must then be empty.
        waitFor("the cancelled transfer to go", () -> slot(summary, 0).findViewById(R.id.transfersNowBtn) != null);
        assertEquals("[]", new JSONObject(server("getUserTeam", "sessionid", sid)).getJSONArray("subs").toString());
    }

    @Test
    public void cancelThatBreaksALaterTransferIsRefusedAndOpensTheTransfers() throws Exception {
        String email = newEmail();
        String sid = newUser(email);
        giveTeam(sid, "Reds");
        // Two chained transfers: 28 in for 27 at the first kick-off, then 68 in for 28 at the
        // second, so the later one sells the player the first buys. Cancelling the first would
        // leave the second selling a player not in the team, so the cancel is refused, the
        // transfers screen opens, and both transfers stay on the server.
        server("addTransfers", "sessionid", sid, "transfers", "[" + transfer(kickOff(sid, 0), 28, 27) + "," + transfer(kickOff(sid, 1), 68, 28) + "]");
        ITeamSummaryPlayersTransfersActivity summary = summary(email, "Reds");
        tap(slot(summary, 0).findViewById(R.id.transferCancelBtn));
        press(alert("Cancel this transfer?"), DialogInterface.BUTTON_POSITIVE);
        alert("The transfer could not be cancelled.");
        next(ScheduledTransfersActivity.class);
        assertEquals(2, new JSONObject(server("getUserTeam", "sessionid", sid)).getJSONArray("subs").length());
    }

    @Test
    public void engineRefusesTransfersOverBudgetOutOfFormationOrOverTheClubLimit() throws Exception {
        String email = newEmail();
        String sid = newUser(email);
        JSONArray squad = new JSONArray();
        // The squad is built from these player ids and stored directly through addUserTeam; each
        // refusal message below depends on these players' prices, clubs and positions on the
        // server.
        for (int id : new int[] {11, 12, 13, 24, 34, 16, 35, 55, 65, 47, 67}) squad.put(new JSONObject().put("playerid", id));
        server("addUserTeam", "sessionid", sid, "teamname", "Ash", "badgeid", "3", "array", squad.toString());
        ScheduledTransfersActivity transfers = transfers(home(email, "Ash"));
        row(transfers, 0, R.id.transfersNowBtn);
        assertEquals("You have an incomplete transfer", text(transfers, R.id.transfersMsgLbl));
        // The order matters: selling Uttley and buying Brackley goes over budget, buying Ashdown
        // into the same slot instead breaks the club limit, and selling Harlow instead of Uttley
        // breaks the formation; the confirm button stays disabled throughout.
        transfers = buy(sell(transfers, 0, "Uttley"), 0, "Brackley");
        assertEquals("You do not have enough money", text(transfers, R.id.transfersMsgLbl));
        assertFalse(transfers.findViewById(R.id.transfersConfirmBtn).isEnabled());
        transfers = buy(transfers, 0, "Ashdown");
        assertEquals("Too many players from the same club", text(transfers, R.id.transfersMsgLbl));
        transfers = sell(transfers, 0, "Harlow");
        assertEquals("These changes result in an invalid formation", text(transfers, R.id.transfersMsgLbl));
        assertFalse(transfers.findViewById(R.id.transfersConfirmBtn).isEnabled());
    }

    @Test
    public void extraTransferIsBoughtWithCredits() throws Exception {
        String email = newEmail();
        String sid = twoTransfersMade(email, false);
        ScheduledTransfersActivity transfers = transfers(home(email, "Reds"));
        row(transfers, 0, R.id.transfersNowBtn);
        // Both free transfers are used, so opening another transfer first offers to buy one for
        // 100 credits.
        press(alert("Would you like to buy an extra transfer for 100 credits?"), DialogInterface.BUTTON_POSITIVE);
        // The user starts with 250 credits, so 250 - 100 leaves 150, and the server then records 1
        // transfer credit.
        alert("You have bought an extra transfer: 150 credits are left");
        assertTrue(transfers.getListAdapter().getItem(0) instanceof TransferModel);
        assertEquals("1", new JSONObject(server("getUserTeam", "sessionid", sid)).getString("transfercredits"));
    }

    @Test
    public void extraTransferWithTooFewCreditsOffersTheStore() throws Exception {
        String email = newEmail();
        twoTransfersMade(email, true);
        ScheduledTransfersActivity transfers = transfers(home(email, "Blues"));
        row(transfers, 0, R.id.transfersNowBtn);
        press(alert("Would you like to buy an extra transfer for 100 credits?"), DialogInterface.BUTTON_POSITIVE);
        // With a second team bought for 220 of the 250 credits, only 30 are left, fewer than the
        // 100 needed, so confirming leads to the credit store.
        press(alert("An extra transfer costs 100 credits and you have 30"), DialogInterface.BUTTON_POSITIVE);
        next(StoreCreditsActivity.class);
    }

    // Helpers

    /**
     * A new user whose team has used this week's two free transfers; with a second team (which
     * costs 220 of the 250 starting credits) it plays with that one, named Blues. Answers the session.
     */
    private static String twoTransfersMade(String email, boolean secondTeam) throws Exception {
        String sid = newUser(email);
        giveTeam(sid, "Reds");
        if (secondTeam) giveTeam(sid, "Blues");
        // Both transfers carry NOW as their time instead of a kick-off from kickOff, so the team
        // has already used both free transfers.
        server("addTransfers", "sessionid", sid, "transfers", "[" + transfer(NOW, 28, 17) + "," + transfer(NOW, 68, 27) + "]");
        return sid;
    }

    private static final String NOW = "0000-00-00 00:00:00";

    /** The i-th kick-off time to come this week, as the server lists them for scheduling. */
    private static String kickOff(String sid, int i) throws Exception {
        // Throws JSONException when fewer than i + 1 kick-offs are listed, since getJSONObject(i)
        // fails outside the array.
        return new JSONObject(server("getScheduledTimes", "sessionid", sid)).getJSONArray("data").getJSONObject(i).getString("time");
    }

    private static String transfer(String time, int in, int out) throws Exception {
        // Callers join several of these objects with commas inside brackets to build the JSON
        // array that addTransfers takes.
        return new JSONObject().put("time", time).put("in", in).put("out", out).toString();
    }

    /** From the summary's banner: resend the verification, then change the address in the alert that follows. */
    private static void changeEmail(Activity summary, String email, String changed) {
        summary.findViewById(R.id.verificationBanner).performClick();
        // The negative button of the resend alert leads on to the change dialog, which is then
        // taken as the latest alert; its view is cast to EditText, so any other view throws
        // ClassCastException.
        press(alert("A verification e-mail has been sent to " + email), DialogInterface.BUTTON_NEGATIVE);
        AlertDialog change = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(change).getView()).setText(changed);
        press(change, DialogInterface.BUTTON_NEUTRAL);
    }

    /** Selects the captain from the summary, as the app returns from CaptainActivity to it. */
    private static void chooseCaptain(ITeamSummaryPlayersTransfersActivity summary, String surname) {
        click(summary, "Select");
        CaptainActivity captain = next(CaptainActivity.class);
        pick(captain.getListView(), surname);
        click(captain, "Done");
        // Waiting until CaptainActivity is finishing ensures Done has run through before handBack
        // returns control to the summary.
        waitFor("the captain to be saved", captain::isFinishing);
        handBack(summary, captain);
    }

    /** Row i of the summary's transfers. */
    private static View slot(Activity summary, int i) {
        // getChildAt gives null for a missing row, so a caller's findViewById on it throws
        // NullPointerException.
        return ((ViewGroup) summary.findViewById(R.id.transfersList)).getChildAt(i);
    }

    private static FiTHomeScreen home(String email, String team) {
        FiTHomeScreen home = signIn(email);
        // Sign-in completes asynchronously; waiting for the expected team name also confirms which
        // team a user with two teams is playing with.
        waitFor("the home screen's team", () -> text(home, R.id.text_iteam_name).equals(team));
        return home;
    }

    private static ITeamSummaryPlayersTransfersActivity summary(String email, String team) {
        click(home(email, team), "Team");
        ITeamSummaryPlayersTransfersActivity summary = next(ITeamSummaryPlayersTransfersActivity.class);
        waitFor("the summary", () -> text(summary, R.id.text_iteam_name).equals(team));
        return summary;
    }

    /** Sells the player from slot i of the transfers screen: the current team, then the player page. */
    private static ScheduledTransfersActivity sell(ScheduledTransfersActivity transfers, int i, String surname) {
        row(transfers, i, R.id.transferRowPlayerOutLayout);
        CurrentTeamActivity team = next(CurrentTeamActivity.class);
        pick(team.getListView(), surname);
        click(next(ITeamPlayerPageActivity.class), "SELL");
        return next(ScheduledTransfersActivity.class);
    }

    private static ScheduledTransfersActivity buy(ScheduledTransfersActivity transfers, int i, String surname) {
        row(transfers, i, R.id.transferRowPlayerInLayout);
        PlayerListActivity players = next(PlayerListActivity.class);
        ListView list = players.findViewById(R.id.playersListView);
        // The player list fills asynchronously; calling pick on an empty list would fail with "is
        // not listed".
        waitFor("the players", () -> list.getAdapter().getCount() > 0);
        pick(list, surname);
        click(next(ITeamPlayerPageActivity.class), "BUY");
        return next(ScheduledTransfersActivity.class);
    }

    private static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view of row i of a list screen, as its adapter draws it. */
    private static void row(ListActivity activity, int i, int id) {
        // A null convertView makes the adapter build a fresh row with its click handlers bound, so
        // this works without the ListView having laid its rows out.
        activity.getListAdapter().getView(i, null, activity.getListView()).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the list's row of the player with this surname. */
    private static void pick(ListView list, String surname) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items that are not PlayerModel are skipped, the surname must match exactly, and the
            // first matching row is the one tapped.
            if (adapter.getItem(i) instanceof PlayerModel && ((PlayerModel) adapter.getItem(i)).getSurname().equals(surname)) {
                // The item click carries no view and id 0, so the app's listener can rely only on
                // the position.
                list.performItemClick(null, i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(surname + " is not listed");
    }
}
