/*
 * Drives the app's team screens end to end under Robolectric, seeding and checking state through
 * server(...), whose replies are parsed as JSON. Each test makes a fresh user, sometimes gives it
 * iTeams on the server, signs in, and walks from screen to screen: next(...) yields the activity a
 * screen started, and waitFor polls until asynchronous loads arrive. pickIn builds PickiTeam by
 * hand only once the competition and its player list are cached, so the picker has data when it is
 * created. squad, tap and row find players by surname in list adapters and buy or sell them
 * through buySellPressed. They read FiTGameEngine's teamSelection to learn the current squad.
 */
package com.bridatro.goalus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bridatro.goalus.activity.BadgeActivity;
import com.bridatro.goalus.activity.ChangeTeamActivity;
import com.bridatro.goalus.activity.CreateNewiTeamActivity;
import com.bridatro.goalus.activity.FiTHomeScreen;
import com.bridatro.goalus.activity.ITeamDetailsActivity;
import com.bridatro.goalus.activity.ITeamPlayerPageActivity;
import com.bridatro.goalus.activity.PickiTeam;
import com.bridatro.goalus.activity.PlayerListActivity;
import com.bridatro.goalus.activity.ScheduledTransfersActivity;
import com.bridatro.goalus.activity.StoreCreditsActivity;
import com.bridatro.goalus.gameengine.FiTGameEngine;
import com.bridatro.goalus.manager.ShortlistManager;
import com.bridatro.goalus.model.AppModel;
import com.bridatro.goalus.model.CompetitionTeamModel;
import com.bridatro.goalus.model.PlayerModel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Team building: the home dashboard, a new iTeam, free changes before the season, switching iTeams, the player list. */
public class TeamJobsTest extends AppTest {

    /** A legal League Cup squad: 1-4-4-2, at most 3 a club, £68.0m. */
    static final String[] CUP_SQUAD = {"Fenwick", "Whitlock", "Yardley", "Oakley", "Pickford", "Radley", "Bramall", "Jessop", "Moorcroft", "Lumley", "Ashdown"};

    /**
     * The expected bank comes from the server's getUserTeam reply rather than a literal, so the
     * check holds for any budget; the screen shows it as U+00A3, the value, then "m".
     */
    @Test
    public void homeShowsTheActiveITeamsPointsTransfersLeftAndBank() throws Exception {
        String email = newEmail();
        String sessionid = newUser(email);
        giveTeam(sessionid, "Lee's Lions");
        String bank = new JSONObject(server("getUserTeam", "sessionid", sessionid)).getString("bank");

        FiTHomeScreen home = signIn(email);
        waitFor("the dashboard", () -> text(home, R.id.text_iteam_name).equals("Lee's Lions"));
        assertEquals("First Division Fantasy", text(home, R.id.compName));
        assertEquals("0", text(home, R.id.text_total_points));
        assertEquals("4", text(home, R.id.text_iteam_trans_used));
        assertEquals("\u00a3" + bank + "m", text(home, R.id.text_bank));
    }

    @Test
    public void newITeamIsPickedNamedGivenABadgeAndShownOnHome() throws Exception {
        String email = newEmail();
        newUser(email);
        FiTHomeScreen home = signInWithoutTeam(email);
        waitFor("the offer to pick an iTeam", () -> text(home, R.id.text_iteam_name).equals("Pick your team"));

        click(home, "Team");
        ActivityController<PickiTeam> pick = pickIn(next(CreateNewiTeamActivity.class), "League Cup Fantasy");
        squad(pick.get(), CUP_SQUAD);
        click(pick.get(), "Confirm");
        // pickIn built the picker directly with Robolectric, so its controller must take it down;
        // next then yields the details screen that Confirm started.
        pick.pause().stop().destroy();

        ITeamDetailsActivity details = next(ITeamDetailsActivity.class);
        fill(details, R.id.edit_iteam_name, "Cup Runners");
        click(details, "Choose badge");
        BadgeActivity badges = next(BadgeActivity.class);
        GridView grid = badges.findViewById(R.id.badgesgridview);
        waitFor("the badges", () -> grid.getAdapter() != null);
        // Clicks position 5 with id 5; the server's badgeid is later expected to be "5", so the
        // grid position and the badge id must agree.
        grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
        handBack(details, badges);
        click(details, "Activate");

        waitFor("home to show the new iTeam", () -> text(home, R.id.text_iteam_name).equals("Cup Runners"));
        assertEquals("League Cup Fantasy", text(home, R.id.compName));
        // The asserted bank follows from buying CUP_SQUAD, which costs £68.0m.
        assertEquals("\u00a37.0m", text(home, R.id.text_bank));
        // The session id is read back from the preferences that sign-in filled, with an empty
        // default.
        String sessionid = prefs().getString("sessionid", "");
        assertEquals("5", new JSONObject(server("getUserTeam", "sessionid", sessionid)).getString("badgeid"));
    }

    @Test
    public void pickingRefusesWhatBreaksEachRuleOfTheGame() throws Exception {
        String email = newEmail();
        newUser(email);
        click(signInWithoutTeam(email), "Team");
        PickiTeam pick = pickIn(next(CreateNewiTeamActivity.class), "League Cup Fantasy").get();

        // The second tap goes over what that position allows, so it is refused with an alert and
        // the engine keeps one player.
        squad(pick, "Fenwick", "Varley");
        assertEquals("You have selected too many players in this position.", alertMessage());
        assertEquals(1, FiTGameEngine.getInstance(pick).teamSelection.size());

        // squad sells whoever is not listed, so each case below starts from the previous
        // selection.
        squad(pick, CUP_SQUAD);
        assertStatus(pick, "You have picked 11 players", View.VISIBLE);
        // With 11 already picked, a twelfth tap is refused by an alert and the status label is not
        // used.
        tap(pick, "Varley");
        assertEquals("You have already selected 11 players.", alertMessage());

        // Dunstan in place of Ashdown breaks the three-a-club limit; in each failing case the
        // Confirm layout is GONE rather than VISIBLE.
        squad(pick, "Fenwick", "Whitlock", "Yardley", "Oakley", "Pickford", "Radley", "Bramall", "Jessop", "Moorcroft", "Lumley", "Dunstan");
        assertStatus(pick, "Too many players from the same club", View.GONE);
        // Ellery and Kettering replace Lumley and Ashdown, keeping 11 players but breaking the
        // formation.
        squad(pick, "Fenwick", "Whitlock", "Yardley", "Oakley", "Pickford", "Ellery", "Radley", "Bramall", "Jessop", "Moorcroft", "Kettering");
        assertStatus(pick, "Invalid team formation", View.GONE);
        // Harlow, Sowerby, Coverdale, Kettering and Marwood replace Fenwick, Radley, Bramall,
        // Jessop and Lumley, which costs more than the budget allows.
        squad(pick, "Harlow", "Whitlock", "Yardley", "Oakley", "Pickford", "Sowerby", "Coverdale", "Kettering", "Moorcroft", "Marwood", "Ashdown");
        assertStatus(pick, "You do not have enough money", View.GONE);
    }

    @Test
    public void activationNeedsANameABadgeAndCreditsForAnotherITeam() throws Exception {
        String email = newEmail();
        String sessionid = newUser(email);
        // Two iTeams exist before the third is made, and the test expects activating the third to
        // be refused for credits.
        giveCupTeam(sessionid, "First");
        giveCupTeam(sessionid, "Second");

        FiTHomeScreen home = signIn(email);
        click(home, "Change");
        click(next(ChangeTeamActivity.class), "New team");
        ActivityController<PickiTeam> pick = pickIn(next(CreateNewiTeamActivity.class), "League Cup Fantasy");
        squad(pick.get(), CUP_SQUAD);
        click(pick.get(), "Confirm");
        pick.pause().stop().destroy();

        ITeamDetailsActivity details = next(ITeamDetailsActivity.class);
        click(details, "Activate");
        assertEquals("Please enter a name for your iTeam.", alertMessage());
        fill(details, R.id.edit_iteam_name, "Third");
        click(details, "Activate");
        assertEquals("Please select a badge for your iTeam.", alertMessage());
        // Lucky dip sets a badge without opening the badge screen, so the next Activate passes the
        // badge check.
        click(details, "Lucky dip");
        click(details, "Activate");
        // The refusal comes back asynchronously, so its alert is polled for rather than read at
        // once.
        waitFor("the refusal", () -> alertMessage().contains("credits"));
        // Accepting the refusal must start the credits store; started fails if that activity was
        // not launched.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        started(StoreCreditsActivity.class);
    }

    @Test
    public void squadChangesFreelyBeforeTheSeason() throws Exception {
        String email = newEmail();
        String sessionid = newUser(email);
        giveCupTeam(sessionid, "Cup Side");

        FiTHomeScreen home = signIn(email);
        waitFor("the dashboard", () -> text(home, R.id.text_iteam_name).equals("Cup Side"));
        ScheduledTransfersActivity transfers = transfers(home);
        // The button handler is called directly with a null view, and the confirmation that
        // follows is accepted.
        transfers.nowTransferPressed(null);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

        // The picker is built from the intent the transfers screen started, and it must open
        // holding the iTeam's full 11.
        ActivityController<PickiTeam> pick = Robolectric.buildActivity(PickiTeam.class, started(PickiTeam.class)).setup();
        assertEquals(11, FiTGameEngine.getInstance(pick.get()).teamSelection.size());
        tap(pick.get(), "Fenwick");
        tap(pick.get(), "Harlow");
        click(pick.get(), "Confirm");
        // The intent to home is captured before the picker is destroyed, and a new home screen is
        // built from it so the bank is read from the screen the picker returned to.
        Intent toHome = started(FiTHomeScreen.class);
        pick.pause().stop().destroy();
        FiTHomeScreen after = Robolectric.buildActivity(FiTHomeScreen.class, toHome).setup().get();
        waitFor("home to show the new bank", () -> text(after, R.id.text_bank).equals("\u00a36.5m"));
    }

    @Test
    public void changeTeamSwitchesTheActiveITeam() throws Exception {
        String email = newEmail();
        String sessionid = newUser(email);
        giveTeam(sessionid, "League Side");
        giveCupTeam(sessionid, "Cup Side");

        FiTHomeScreen home = signIn(email);
        // Cup Side, the iTeam given last, is the one home shows after sign-in.
        waitFor("the dashboard", () -> text(home, R.id.text_iteam_name).equals("Cup Side"));
        click(home, "Change");
        ChangeTeamActivity change = next(ChangeTeamActivity.class);
        ListView list = change.getListView();
        waitFor("the iTeams", () -> list.getAdapter() != null);
        // Rows other than CompetitionTeamModel can sit in this adapter, so the match checks the
        // type before reading the name.
        list.performItemClick(null, row(list.getAdapter(), item -> item instanceof CompetitionTeamModel && ((CompetitionTeamModel) item).getTeamname().equals("League Side")), 0);

        waitFor("home to show the other iTeam", () -> text(home, R.id.text_iteam_name).equals("League Side"));
        assertTrue(change.isFinishing());
        assertEquals("First Division Fantasy", text(home, R.id.compName));
    }

    @Test
    public void playerListSortsByEachOptionAndFiltersByPosition() throws Exception {
        String email = newTeam("Sorters");
        FiTHomeScreen home = signIn(email);
        waitFor("the dashboard", () -> text(home, R.id.text_iteam_name).equals("Sorters"));
        click(home, "Players");
        PlayerListActivity players = next(PlayerListActivity.class);
        ListView list = players.findViewById(R.id.playersListView);
        // Waits until all 48 players are listed, so every sort is checked over the full list.
        waitFor("the players", () -> list.getAdapter().getCount() == 48);

        // The comparators match options by index. Points, value and form are parsed and negated to
        // sort highest first. Club ties fall back to the position's offset in "GK DEF MID FOR": GK
        // 0, DEF 3, MID 7, FOR 11.
        List<Comparator<PlayerModel>> orders = Arrays.asList(
                Comparator.comparing(p -> p.getSurname().toLowerCase()),
                Comparator.comparing(PlayerModel::getTeamAbbr).thenComparing(p -> "GK DEF MID FOR".indexOf(p.getPosition())),
                Comparator.comparing(p -> -Float.parseFloat(p.getPoints())),
                Comparator.comparing(p -> -Float.parseFloat(p.getValue())),
                Comparator.comparing(p -> -Float.parseFloat(p.getForm())));
        String[] options = {"Alphabetical", "Club", "Points", "Value", "Form"};
        // List.sort is stable, so the copy equals the shown list only if the shown order already
        // agrees with the comparator; among equal keys any order passes.
        for (int i = 0; i < options.length; i++) {
            click(players, "Sort");
            View option = dialogView(options[i]);
            ((View) option.getParent()).performClick();
            assertEquals(options[i], text(players, R.id.text_player_sort));
            List<PlayerModel> shown = shown(list.getAdapter());
            List<PlayerModel> sorted = new ArrayList<>(shown);
            sorted.sort(orders.get(i));
            assertEquals(options[i], sorted, shown);
        }

        // The DEF filter must leave exactly 18 players, each with position "DEF".
        players.findViewById(R.id.btn_player_list_def).performClick();
        assertEquals(18, list.getAdapter().getCount());
        for (PlayerModel player : shown(list.getAdapter())) assertEquals("DEF", player.getPosition());
    }

    @Test
    public void shortlistIsKeptOnTheDeviceAndAPlayersPageShowsFormAndFixtures() throws Exception {
        String email = newTeam("Scouts");
        FiTHomeScreen home = signIn(email);
        waitFor("the dashboard", () -> text(home, R.id.text_iteam_name).equals("Scouts"));
        click(home, "Players");
        PlayerListActivity players = next(PlayerListActivity.class);
        ListView list = players.findViewById(R.id.playersListView);
        waitFor("the players", () -> list.getAdapter().getCount() > 0);
        // The player page is opened by clicking Tindall's row, found by surname.
        list.performItemClick(null, row(list.getAdapter(), item -> ((PlayerModel) item).getSurname().equals("Tindall")), 0);

        ITeamPlayerPageActivity page = next(ITeamPlayerPageActivity.class);
        assertEquals("Adam Tindall", text(page, R.id.playerName));
        LinearLayout form = page.findViewById(R.id.current_form);
        LinearLayout upcoming = page.findViewById(R.id.upcoming_fixtures);
        // Form and fixtures load after the page opens; the wait ends once the first form row is
        // added.
        waitFor("the form and fixtures", () -> form.getChildCount() > 0);
        assertEquals(3, form.getChildCount());
        assertEquals("Dunmore City", text(form.getChildAt(0), R.id.text_player_current_opponent));
        assertEquals("W (3-1)", text(form.getChildAt(0), R.id.text_player_current_result));
        assertEquals(5, upcoming.getChildCount());
        assertEquals("Brookvale United", text(upcoming.getChildAt(0), R.id.text_player_upcoming_opponent));
        click(page, "Shortlist");
        assertTrue(page.findViewById(R.id.shortlistBtn).isSelected());

        // Clearing the static instance makes the next shortlist read rebuild from the device's
        // storage, so the assertions show that Tindall was persisted and was not only held in
        // memory.
        Field instance = ShortlistManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        click(players, "Shortlist");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Tindall", ((PlayerModel) list.getAdapter().getItem(0)).getSurname());
        // A second Shortlist tap removes him, and the rebuilt list must then be empty.
        click(page, "Shortlist");
        click(players, "Shortlist");
        assertEquals(0, list.getAdapter().getCount());
    }

    // Helpers

    /**
     * Chooses the competition in the list of CreateNewiTeamActivity, which opens PickiTeam; it is
     * created once the app has loaded the competition (as a device shows it after the tap's reply).
     */
    static ActivityController<PickiTeam> pickIn(CreateNewiTeamActivity comps, String name) {
        // The list's adapter is set once the competitions arrive, so the wait comes before
        // searching its rows.
        ListView list = comps.getListView();
        waitFor("the competitions", () -> list.getAdapter() != null);
        list.performItemClick(null, row(list.getAdapter(), item -> ((AppModel) item).getName().equals(name)), 0);
        Intent intent = started(PickiTeam.class);
        // The player-list URL for this session is the key under which the player data is cached.
        String players = String.format(FiTConfig.g_getplayers_url, prefs().getString("sessionid", ""));
        // Both conditions must hold: the loaded app is the chosen competition, and its players are
        // cached; otherwise PickiTeam would be created without data.
        waitFor("the competition's data", () -> LoadManager.getInstance().app() != null && LoadManager.getInstance().app().optString("name").equals(name)
                && DataStore.getInstance().retrieveCachedJSON(players) != null);
        // setup drives the picker through create, start and resume.
        return Robolectric.buildActivity(PickiTeam.class, intent).setup();
    }

    /** Makes PickiTeam's selection these players: taps the price of the others selected, then of these. */
    static void squad(PickiTeam pick, String... surnames) {
        // Selling comes before buying, so swaps never reach the 11-player alert; the loop runs
        // over the copy from names, so selling does not change the list being iterated.
        for (String surname : names(FiTGameEngine.getInstance(pick).teamSelection)) {
            if (!Arrays.asList(surnames).contains(surname)) tap(pick, surname);
        }
        for (String surname : surnames) {
            // The selection is read again for each surname, and players already in it are not
            // tapped, since a tap would sell them.
            if (!names(FiTGameEngine.getInstance(pick).teamSelection).contains(surname)) tap(pick, surname);
        }
    }

    /** Taps the player's price in PickiTeam's list, which buys or sells him. */
    static void tap(PickiTeam pick, String surname) {
        StickyListHeadersListView list = pick.findViewById(R.id.list);
        // The sticky list fills asynchronously; buySellPressed takes the row position found by
        // surname.
        waitFor("the players", () -> list.getAdapter().getCount() > 0);
        pick.buySellPressed(row(list.getAdapter(), item -> ((PlayerModel) item).getSurname().equals(surname)));
    }

    /** Gives the user CUP_SQUAD in the League Cup, through the server. */
    static void giveCupTeam(String sessionid, String name) throws Exception {
        // The user's current app is set on the server first, and addUserTeam then adds the team to
        // it.
        server("setCurrentApp", "sessionid", sessionid, "appid", "2");
        // Wraps each id as an object, e.g. "[21,42]" becomes [{"playerid":21},{"playerid":42}].
        String squad = "[21,42,43,32,33,35,45,25,15,27,17]".replaceAll("(\\d+)", "{\"playerid\":$1}");
        // A responsecode of 0 is required, so a refused team fails the test at once.
        assertEquals(0, new JSONObject(server("addUserTeam", "sessionid", sessionid, "teamname", name, "badgeid", "3", "array", squad)).getInt("responsecode"));
    }

    /**
     * Returns the surnames in selection order, in a new list that callers may iterate while the
     * selection changes.
     */
    static List<String> names(List<PlayerModel> players) {
        List<String> names = new ArrayList<>();
        for (PlayerModel player : players) names.add(player.getSurname());
        return names;
    }

    /**
     * Checks the picker's status label and the visibility of the Confirm layout together.
     */
    static void assertStatus(PickiTeam pick, String status, int confirm) {
        assertEquals(status, text(pick, R.id.pickiteamPlayersLbl));
        assertEquals(confirm, pick.findViewById(R.id.confirmBtnLayout).getVisibility());
    }

    /**
     * Returns the adapter's items in display order, for comparison with a sorted copy.
     */
    static List<PlayerModel> shown(ListAdapter adapter) {
        List<PlayerModel> players = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) players.add((PlayerModel) adapter.getItem(i));
        return players;
    }

    /** The position of the first row whose item matches. */
    static int row(ListAdapter adapter, Predicate<Object> matches) {
        // Returns the first match only; with duplicates, later rows are never reached.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (matches.test(adapter.getItem(i))) return i;
        }
        throw new AssertionError("no such row");
    }

    static View dialogView(String text) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the newest dialog's whole view tree; a text view matches when its text contains
        // the words, ignoring case, and get(0) throws if nothing matched.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }
}
