/*
 * Exercises the settings, store, help, promo code and otherwise unreached screens through their
 * activities, then checks results on the server through the manager, team and user lookups keyed
 * by the session id in preferences. Store tests switch PaidBilling on to let a purchase complete,
 * and the @After hook switches it off again. dialog finds the most recent shown dialog whose
 * message starts with a given text, so tests can wait for one particular answer among several
 * dialogs. The pitches, credits and offer wall tests reach the store through openStore, which
 * signs in a new manager with a team and follows a store link.
 */
package com.bridatro.goalus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.bridatro.goalus.activity.AboutThisAppActivity;
import com.bridatro.goalus.activity.BadgeActivity;
import com.bridatro.goalus.activity.ChooseBadgeActivity;
import com.bridatro.goalus.activity.CreateMiniLeagueActivity;
import com.bridatro.goalus.activity.FiTBetWebview;
import com.bridatro.goalus.activity.FiTHelpOverlayActivity;
import com.bridatro.goalus.activity.FiTHomeScreen;
import com.bridatro.goalus.activity.HelpV2;
import com.bridatro.goalus.activity.HelpV2Faq;
import com.bridatro.goalus.activity.HelpV2Pager;
import com.bridatro.goalus.activity.HelpV2SpecialFeatures;
import com.bridatro.goalus.activity.HelpV2Web;
import com.bridatro.goalus.activity.LandingPageActivity;
import com.bridatro.goalus.activity.ManagerOfTheMonthActivity;
import com.bridatro.goalus.activity.MiniLeagueFirstRunActivity;
import com.bridatro.goalus.activity.MiniLeaguesActivity;
import com.bridatro.goalus.activity.PromocodeActivity;
import com.bridatro.goalus.activity.SettingsActivity;
import com.bridatro.goalus.activity.SharePromoActivity;
import com.bridatro.goalus.activity.Share_ML_Activity;
import com.bridatro.goalus.activity.SplashActivity;
import com.bridatro.goalus.activity.StoreCreditsActivity;
import com.bridatro.goalus.activity.StoreHomeActivity;
import com.bridatro.goalus.activity.StorePitchesActivity;
import com.bridatro.goalus.activity.TeamSupportedActivity;
import com.bridatro.goalus.activity.ViewMiniLeaguesActivity;
import com.bridatro.goalus.manager.LinkManager;
import com.bridatro.goalus.manager.PurchaseManager;
import com.bridatro.goalus.purchasing.PaidBilling;
import com.facebook.share.widget.ShareDialog;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Issue 15: settings (S1), the store ($1-$6), help (Hp1) and the screens nothing else starts. */
public class SettingsStoreHelpJobsTest extends AppTest {

    /**
     * Resets billing after every test, so a test that enabled paid purchases cannot affect the
     * next one.
     */
    @After
    public void unpaid() {
        PaidBilling.set(false);
    }

    @Test
    public void settingsAreSavedOnTheServerAndShownAgain() throws Exception {
        FiTHomeScreen home = signIn(newTeam("Lee United"));
        SettingsActivity settings = openSettings(home);
        // The e-mail shown on the screen is kept so the new password can later be checked against
        // the server.
        String email = text(settings, R.id.edit_settings_email_address);
        fill(settings, R.id.edit_settings_first_name, "Bea");
        fill(settings, R.id.edit_settings_team_name, "Bea Rovers");
        // The current password must be given for the new one to be accepted.
        fill(settings, R.id.edit_settings_password_old, PASSWORD);
        fill(settings, R.id.edit_settings_password_new, "secret2");
        click(settings, "E-mail alerts");
        // The lambda needs an effectively final variable, and settings is reassigned further down.
        SettingsActivity photographed = settings;
        takePhoto(settings, () -> {
            photographed.editProfilePicture(null);
            photographed.takePhoto(null);
        });
        assertTrue(settings.profileImg != null);
        click(settings, "Save");
        waitFor("the settings to be saved", settings::isFinishing);

        settings = openSettings(home);
        assertEquals("Bea", text(settings, R.id.edit_settings_first_name));
        assertEquals("Bea Rovers", text(settings, R.id.edit_settings_team_name));
        // The alerts toggle's background resource shows that e-mail alerts were saved as on.
        assertEquals(R.drawable.cell_pt_check_on, shadowOf(settings.findViewById(R.id.text_settings_email_alerts).getBackground()).getCreatedFromResId());
        // A responsecode of 0 from setLogin with the new password confirms that the password
        // change reached the server.
        assertEquals(0, new JSONObject(server("setLogin", "email", email, "password", "secret2")).getInt("responsecode"));
    }

    @Test
    public void badgeAndSupportedClubArePickedOnTheirScreensAndSaved() throws Exception {
        FiTHomeScreen home = signIn(newTeam("Lee United"));
        SettingsActivity settings = openSettings(home);
        settings.editTeamBadge(null);
        BadgeActivity badges = next(BadgeActivity.class);
        AdapterView<?> grid = badges.findViewById(R.id.badgesgridview);
        waitFor("the badges", () -> grid.getAdapter() != null);
        // Picking grid position 7 closes the badge screen, and the server later stores badgeid
        // "7".
        grid.performItemClick(grid.getAdapter().getView(7, null, grid), 7, 0);
        assertTrue(badges.isFinishing());
        handBack(settings, badges);

        click(settings, "Supports");
        TeamSupportedActivity clubs = next(TeamSupportedActivity.class);
        ListView list = clubs.findViewById(R.id.teamSupportedList);
        waitFor("the leagues", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The league adapter is kept so the next wait can tell when the list switches to the clubs
        // adapter.
        Object league = list.getAdapter();
        // The first tap picks a league, and the second, on the refreshed list, picks a club and
        // closes the screen.
        list.performItemClick(null, 0, 0);
        waitFor("the clubs", () -> list.getAdapter() != league && list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        assertTrue(clubs.isFinishing());
        handBack(settings, clubs);
        // The club name is read from the settings field once the result is handed back, and is
        // compared after reopening.
        String club = text(settings, R.id.edit_settings_supports);
        click(settings, "Save");
        waitFor("the settings to be saved", settings::isFinishing);

        settings = openSettings(home);
        assertEquals(club, text(settings, R.id.edit_settings_supports));
        JSONObject user = user(prefs().getString("sessionid", ""));
        assertEquals("7", user.getString("badgeid"));
    }

    @Test
    public void invalidEmailIsRefusedBeforeAnythingIsSent() throws Exception {
        SettingsActivity settings = openSettings(signIn(newTeam("Lee United")));
        fill(settings, R.id.edit_settings_first_name, "Bea");
        fill(settings, R.id.edit_settings_email_address, "not-an-address");
        click(settings, "Save");
        // The alert appears at once, before any server call.
        assertEquals(settings.getString(R.string.emailaddressappearstobeinvalid), alertMessage());
        assertFalse(settings.isFinishing());
        // The server still holds the earlier first name, so the typed "Bea" was never sent.
        assertEquals("Ann", user(prefs().getString("sessionid", "")).getString("firstname"));
    }

    @Test
    public void wrongOldPasswordKeepsTheScreenOpenWithAnAlert() throws Exception {
        SettingsActivity settings = openSettings(signIn(newTeam("Lee United")));
        fill(settings, R.id.edit_settings_password_old, "wrong12");
        fill(settings, R.id.edit_settings_password_new, "secret2");
        click(settings, "Save");
        // The refusal comes from the server, which is why this waits rather than asserting at
        // once.
        waitFor("the refusal", () -> alertMessage().equals(settings.getString(R.string.updateSettingsFailed)));
        assertFalse(settings.isFinishing());
    }

    @Test
    public void facebookIsDisconnectedFromSettings() {
        // The splash screen is given coarse location permission before it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        next(LandingPageActivity.class).onFacebookSignin(null);
        // A one-element array lets the wait lambda keep the intent it found.
        Intent[] started = new Intent[1];
        // A new Facebook manager is also sent on to make a team: home is the one this test follows.
        waitFor("home", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && FiTHomeScreen.class.getName().equals(started[0].getComponent().getClassName()));
        FiTHomeScreen home = launch(FiTHomeScreen.class, started[0]);
        // Earlier starts are cleared so that later next calls only see screens started from
        // settings.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        SettingsActivity settings = openSettings(home);
        View facebook = settings.findViewById(R.id.fb_status_container);
        assertEquals(View.VISIBLE, facebook.getVisibility());
        click(settings, "Disconnect Facebook");
        assertEquals(View.GONE, facebook.getVisibility());
        assertFalse(FacebookController.getInstance(settings).isFacebookLoggedIn());
    }

    // $1 and $2

    @Test
    public void unpaidPurchaseAddsNoCreditsAndShowsNoAlert() throws Exception {
        StoreCreditsActivity store = openCreditsStore();
        buy(store, 0);
        // An unpaid purchase leaves the progress dialog as the latest alert, with no result alert
        // after it.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        // The balance stays at the new manager's 250 credits.
        assertEquals("250", manager("credits"));
    }

    @Test
    public void paidPurchaseAddsTheCreditsOnTheServerAndTheBalanceShowsThem() throws Exception {
        StoreCreditsActivity store = openCreditsStore();
        PaidBilling.set(true);
        buy(store, 0);
        // Row 0 is the 100-credit bundle: 250 + 100 = 350.
        waitFor("the server's answer", () -> alertMessage().equals("100 credits were added: you have 350"));
        // The app also stores the new balance in preferences.
        waitFor("the new balance", () -> "350".equals(prefs().getString("creditbalance", "")));
    }

    @Test
    public void earningFreeCreditsOpensTheOfferWallWhenTheServerAllowsIt() throws Exception {
        StoreHomeActivity store = openStore();
        waitFor("the server's flags", () -> PurchaseManager.getInstance().isTapjoyEnabled());
        // The current dialog is kept so the wait below only accepts a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        click(store, "Earn free credits");
        // The offer wall is taken as answered once a new progress dialog has appeared and closed.
        waitFor("the offer wall's answer", () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
    }

    // $3

    @Test
    public void pitchIsBoughtThenSetAndAnotherNeedsMoreCredits() throws Exception {
        StorePitchesActivity pitches = openPitches();
        // Pitch 1 costs 199 credits, which the 250-credit balance can cover.
        assertEquals("199 credits", ((TextView) tagged(pitches, R.id.pitch_credits, 1)).getText().toString());
        pitches.onBuyPitch(tagged(pitches, R.id.btn_buy_this_pitch, 1));
        click(dialog("Would you like to buy this pitch"), "OK");
        // The answer first empties the rows, then the reloaded pitches fill them again.
        waitFor("the purchase", () -> ((ViewGroup) pitches.findViewById(R.id.pitches_container)).getChildCount() == 11
                && tagged(pitches, R.id.btn_set_as_pitch, 1).getVisibility() == View.VISIBLE);
        // 250 - 199 = 51 credits left, with pitch 1 now set as the team's pitch.
        assertEquals("51", manager("credits"));
        assertEquals("1", team("pitchid"));

        // Switching back to pitch 0 costs nothing, and the balance stays at 51.
        pitches.onSetAsPitch(tagged(pitches, R.id.btn_set_as_pitch, 0));
        // The app's answer reloads the rows: the next tap waits for them.
        waitFor("the change", () -> dialog("Your pitch has been changed") != null
                && ((ViewGroup) pitches.findViewById(R.id.pitches_container)).getChildCount() > 0);
        assertEquals("0", team("pitchid"));
        assertEquals("51", manager("credits"));

        // Pitch 2 also costs 199, more than the 51 left, so the app offers to buy credits.
        pitches.onBuyPitch(tagged(pitches, R.id.btn_buy_this_pitch, 2));
        click(dialog("Would you like to buy this pitch"), "OK");
        waitFor("the refusal", () -> dialog("This pitch costs 199 credits") != null);
        click(dialog("This pitch costs 199 credits"), "OK");
        StoreCreditsActivity store = next(StoreCreditsActivity.class);
        // The credits store is opened with the AddCredits action.
        assertEquals("AddCredits", store.getIntent().getAction());
        waitFor("the store's prices", () -> store.priceForProduct(store.PURCHASE_500_CREDITS).length() > 0);
        PaidBilling.set(true);
        // Row 1 is the 500-credit bundle, which is why its price is awaited first.
        buy(store, 1);
        waitFor("the credits", () -> alertMessage().startsWith("500 credits were added"));
        store.finish();
        handBack(pitches, store);
        // The pitch purchase goes through on return from the store: 51 + 500 - 199 = 352.
        waitFor("the purchase after the store", () -> "2".equals(team("pitchid")));
        assertEquals("352", manager("credits"));
    }

    // $4

    @Test
    public void goldBadgeIsBoughtAndSetOnTheTeam() throws Exception {
        signIn(newTeam("Lee United"));
        // The second gold badge is stored as badgeid "1002" and costs 149: 250 - 149 = 101.
        goldBadges().findViewById(R.id.image_g2).performClick();
        click(dialog("Would you like to buy this badge"), "OK");
        waitFor("the purchase", () -> dialog("The badge is yours") != null);
        assertEquals("1002", user(prefs().getString("sessionid", "")).getString("badgeid"));
        assertEquals("101", manager("credits"));
    }

    @Test
    public void goldBadgeBeyondTheBalancePromptsForCredits() throws Exception {
        String email = newEmail();
        String session = newUser(email);
        giveTeam(session, "Lee United");
        // Buying pitch 1 through the server leaves 51 credits, below the 149 the badge needs.
        server("setUserPitch", "sessionid", session, "pitchid", "1");
        signIn(email);
        goldBadges().findViewById(R.id.image_g1).performClick();
        click(dialog("Would you like to buy this badge"), "OK");
        waitFor("the refusal", () -> dialog("This badge costs 149 credits and you have 51") != null);
        click(dialog("This badge costs"), "OK");
        // Confirming the refusal opens the credits store in AddCredits mode.
        assertEquals("AddCredits", next(StoreCreditsActivity.class).getIntent().getAction());
    }

    // $5

    @Test
    public void promoCodeGivesCreditsAndLeadsToTheMiniLeagueFirstRun() throws Exception {
        signIn(newTeam("Lee United"));
        // The code adds 50 to the starting 250, giving 300.
        Intent firstRun = redeem("kickoff50");
        assertEquals("300", manager("credits"));
        click(launch(MiniLeagueFirstRunActivity.class, firstRun), "Create a mini-league");
        CreateMiniLeagueActivity create = next(CreateMiniLeagueActivity.class);
        String name = "Promo League " + System.nanoTime();
        fill(create, R.id.edit_create_mini_league_name, name);
        click(create, "Confirm");
        waitFor("the new league", () -> dialog("Your mini-league has been created.") != null);
        click(dialog("Your mini-league has been created."), "OK");
        // Creating a league leads to the share screen, which shows the league's name.
        assertEquals(name, text(next(Share_ML_Activity.class), R.id.share_ml_name));
        // The same first run intent is launched again to test the Skip path, which leads home.
        click(launch(MiniLeagueFirstRunActivity.class, firstRun), "Skip");
        next(FiTHomeScreen.class);
    }

    @Test
    public void afterJoiningFromThePromoCodesFirstRunRefusedCodesKeepTheUserOnTheScreen() throws Exception {
        String name = "Promo Joiners " + System.nanoTime();
        String chairman = newUser(newEmail());
        giveTeam(chairman, "Pip's XI");
        // A different manager creates a public league with a unique name for the tester to find.
        server("addMinileague", "sessionid", chairman, "name", name, "publiclist", "1");
        signIn(newTeam("Lee United"));
        // Here the code is typed in upper case and in the other test in lower case; redeem waits
        // for the same upper-case message in both.
        click(launch(MiniLeagueFirstRunActivity.class, redeem("KICKOFF50")), "Join a mini-league");
        EditText search = next(ViewMiniLeaguesActivity.class).findViewById(R.id.edit_view_mini_leagues);
        search.setText(name);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        MiniLeaguesActivity found = next(MiniLeaguesActivity.class);
        // The unique name means the search must return exactly one league.
        waitFor("the league", () -> found.getListAdapter().getCount() == 1);
        found.getListAdapter().getView(0, null, found.getListView()).findViewById(R.id.btn_mini_leagues_join).performClick();
        waitFor("the join", () -> dialog("You have joined the mini-league " + name) != null);
        click(dialog("You have joined the mini-league " + name), "OK");
        // Home is started beneath the share screen; the latest start comes first.
        assertEquals(name, text(next(Share_ML_Activity.class), R.id.share_ml_name));
        started(FiTHomeScreen.class);
        PromocodeActivity promo = launch(PromocodeActivity.class, new Intent());
        // Submitting an empty field is refused with the no-code message.
        click(promo, "Submit");
        assertTrue(dialog(promo.getString(R.string.nopromocodeprovided)).isShowing());
        click(dialog(promo.getString(R.string.nopromocodeprovided)), "OK");
        // An unknown code and an already used code are each refused, and the promo screen stays
        // open after each one.
        for (String[] refusal : new String[][] {{"NOSUCHCODE", "NOSUCHCODE is not a promo code"}, {"KICKOFF50", "You have already used KICKOFF50"}}) {
            fill(promo, R.id.promocode_text, refusal[0]);
            click(promo, "Submit");
            waitFor("the refusal", () -> dialog(refusal[1]) != null);
            click(dialog(refusal[1]), "OK");
            assertFalse(promo.isFinishing());
        }
        // The refused codes add nothing, so only the first redemption counts.
        assertEquals("300", manager("credits"));
    }

    // $6

    @Test
    public void promoCodeIsSharedBySmsAndEmail() {
        SharePromoActivity share = launch(SharePromoActivity.class, new Intent().putExtra("promocode", "KICKOFF50"));
        assertEquals("Your promo code: KICKOFF50", text(share, R.id.promocode_value));
        click(share, "SMS");
        Intent sms = shadowOf(share).getNextStartedActivity();
        // The SMS intent uses a bare "sms:" URI with the text in the sms_body extra.
        assertEquals("sms:", sms.getDataString());
        assertEquals("Join me on Goal with promo code KICKOFF50", sms.getStringExtra("sms_body"));
        click(share, "E-mail");
        // The e-mail intent is the EXTRA_INTENT inside the started chooser intent.
        Intent email = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join me on Goal with promo code KICKOFF50", email.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", email.getType());
        click(share, "Facebook");
        // The Facebook share uses the configured share link, with the code as a hashtag.
        assertEquals(FiTConfig.kShareLink(), ShareDialog.lastShown().getContentUrl().toString());
        assertEquals("#KICKOFF50", ShareDialog.lastShown().getShareHashtag().getHashtag());
    }

    // Hp1

    @Test
    public void helpOpensItsPagesAndEmailsSupport() throws Exception {
        signIn(newTeam("Lee United")).help(null);
        HelpV2 help = next(HelpV2.class);
        ListView topics = help.getListView();
        // List positions follow the HelpTopics order, so an enum's ordinal is its row.
        topics.performItemClick(null, HelpV2.HelpTopics.eScoringPointsTopic.ordinal(), 0);
        assertEquals(HelpV2.HelpTopics.eScoringPointsTopic, next(HelpV2Pager.class).topic);
        topics.performItemClick(null, HelpV2.HelpTopics.eTermsConditionsTopic.ordinal(), 0);
        assertEquals(FiTConfig.kTermsLink, shadowOf((WebView) next(HelpV2Web.class).findViewById(R.id.helpWebview)).getLastLoadedUrl());
        topics.performItemClick(null, HelpV2.HelpTopics.ePrivacyPolicyTopic.ordinal(), 0);
        assertEquals(FiTConfig.kPrivacyLink, shadowOf((WebView) next(HelpV2Web.class).findViewById(R.id.helpWebview)).getLastLoadedUrl());
        topics.performItemClick(null, HelpV2.HelpTopics.eSpecialFeaturesTopic.ordinal(), 0);
        HelpV2SpecialFeatures features = next(HelpV2SpecialFeatures.class);
        // The credits section of special features is hidden.
        assertEquals(View.GONE, features.findViewById(R.id.help_sf_credits_header).getVisibility());
        topics.performItemClick(null, HelpV2.HelpTopics.eContactUsTopic.ordinal(), 0);
        // Contact us starts a chooser whose inner intent is addressed to the help e-mail.
        Intent mail = shadowOf(help).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(help.getString(R.string.help_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void faqSectionsOpenAndCloseAndTheCreditsQuestionIsHidden() {
        HelpV2Faq faq = launch(HelpV2Faq.class, new Intent());
        View transfers = faq.findViewById(R.id.help_faq_transfers);
        // The credits question stays hidden whether or not any section is opened.
        assertEquals(View.GONE, faq.findViewById(R.id.help_faq_credits_q).getVisibility());
        // Each tap on Transfers toggles its section between VISIBLE and GONE.
        click(faq, "Transfers");
        assertEquals(View.VISIBLE, transfers.getVisibility());
        click(faq, "Transfers");
        assertEquals(View.GONE, transfers.getVisibility());
    }

    // Screens nothing else starts: their manifest entries join them.

    @Test
    public void webPagesOpenAtTheirAddresses() {
        AboutThisAppActivity about = launch(AboutThisAppActivity.class, new Intent());
        assertTrue(shadowOf((WebView) about.findViewById(R.id.web_help_about)).getLastLoadedUrl().endsWith("help_article_about.html"));
        FiTBetWebview bet = launch(FiTBetWebview.class, new Intent().putExtra("bannerurl", "http://offers.example/"));
        // The bet page loads an address that does not depend on the bannerurl extra passed in.
        assertTrue(shadowOf((WebView) bet.findViewById(R.id.fitwebview)).getLastLoadedUrl().startsWith("http://activewin"));
        ManagerOfTheMonthActivity month = launch(ManagerOfTheMonthActivity.class, new Intent().putExtra(ManagerOfTheMonthActivity.URL_KEY, "http://month.example/"));
        // The month page's WebView is added as the first child of its container.
        WebView page = (WebView) ((ViewGroup) month.findViewById(R.id.browser_webview_container)).getChildAt(0);
        assertEquals("http://month.example/", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, month.findViewById(R.id.btn_title_home).getVisibility());
    }

    @Test
    public void helpOverlaysShowTheirPagesAndLeadOnToScheduledTransfers() {
        // overlayType 1 leads on through Show me more to the scheduled transfers overlay, and
        // overlayType 0 is the pick-team overlay.
        FiTHelpOverlayActivity overlay = launch(FiTHelpOverlayActivity.class, new Intent().putExtra("overlayType", 1));
        click(overlay, "Show me more");
        FiTHelpOverlayActivity scheduled = next(FiTHelpOverlayActivity.class);
        assertTrue(scheduled.findViewById(R.id.scheduledHelpCloseBtn) != null);
        FiTHelpOverlayActivity pick = launch(FiTHelpOverlayActivity.class, new Intent().putExtra("overlayType", 0));
        pick.findViewById(R.id.pickiteamHelpCloseBtn).performClick();
        assertTrue(pick.isFinishing());
        // Without an overlayType extra the overlay finishes at once.
        assertTrue(launch(FiTHelpOverlayActivity.class, new Intent()).isFinishing());
    }

    // Helpers

    /** Redeems the seeded 50-credit code on the promo code screen; answers the mini-league first run that it starts. */
    private static Intent redeem(String code) {
        PromocodeActivity promo = launch(PromocodeActivity.class, new Intent());
        fill(promo, R.id.promocode_text, code);
        click(promo, "Submit");
        // The answer dialog has to be dismissed before the first run screen starts.
        waitFor("the server's answer", () -> dialog("KICKOFF50 gave you 50 credits") != null);
        click(dialog("KICKOFF50 gave you 50 credits"), "OK");
        // started returns the first run intent so that callers can launch it as often as they
        // need.
        return started(MiniLeagueFirstRunActivity.class);
    }

    /** The latest dialog shown whose message starts with this text, or null. */
    private static Dialog dialog(String start) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog back to the oldest and skips dialogs without the app's
        // general text view.
        for (int i = shown.size() - 1; i >= 0; i--) {
            TextView message = shown.get(i).findViewById(R.id.general_dialog_text);
            if (message != null && message.getText().toString().startsWith(start)) return shown.get(i);
        }
        return null;
    }

    private static SettingsActivity openSettings(FiTHomeScreen home) {
        home.settings(null);
        SettingsActivity settings = next(SettingsActivity.class);
        // A filled e-mail field shows that the user's settings have loaded from the server.
        waitFor("the user's settings", () -> text(settings, R.id.edit_settings_email_address).length() > 0);
        return settings;
    }

    /** Signs a new manager with a team in and opens the store the way a store link does. */
    private static StoreHomeActivity openStore() throws Exception {
        signIn(newTeam("Lee United"));
        // openLink returns true when it handles the store link.
        assertTrue(LinkManager.getInstance().openLink("goalus://0_ST", false, false, false));
        return next(StoreHomeActivity.class);
    }

    private static StoreCreditsActivity openCreditsStore() throws Exception {
        click(openStore(), "Credits");
        StoreCreditsActivity store = next(StoreCreditsActivity.class);
        // The 100-credit price must be loaded before any row can be bought.
        waitFor("the store's prices", () -> store.priceForProduct(store.PURCHASE_100_CREDITS).length() > 0);
        return store;
    }

    /** Taps the store's row of a bundle of credits. */
    private static void buy(StoreCreditsActivity store, int row) {
        ListView list = store.findViewById(R.id.store_list);
        // Clicking uses a freshly bound row view at the same position.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        // Idling the main looper runs the work that the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static StorePitchesActivity openPitches() throws Exception {
        click(openStore(), "Pitches");
        StorePitchesActivity pitches = next(StorePitchesActivity.class);
        // The store lists 11 pitches, and the row count marks the end of loading.
        waitFor("the pitches", () -> ((ViewGroup) pitches.findViewById(R.id.pitches_container)).getChildCount() == 11);
        return pitches;
    }

    /** The first row of the gold badges screen (the store's "GoldBadges" mode). */
    private static View goldBadges() {
        // The "GoldBadges" action opens the badge chooser in its gold badges mode.
        ChooseBadgeActivity badges = launch(ChooseBadgeActivity.class, new Intent("GoldBadges"));
        Gallery gallery = badges.findViewById(R.id.gallery_budge);
        waitFor("the badges", () -> gallery.getAdapter() != null);
        return gallery.getAdapter().getView(0, null, gallery);
    }

    /** The button of the pitches screen with this id and pitch number. */
    private static View tagged(Activity activity, int id, int pitch) {
        // Child index equals pitch number, so pitch 0 is the first row.
        return ((ViewGroup) activity.findViewById(R.id.pitches_container)).getChildAt(pitch).findViewById(id);
    }

    /** A field of the signed-in manager's profile, as the server answers it. */
    private static String manager(String key) {
        // Checked exceptions are wrapped so that the call can be used inside wait lambdas.
        try {
            return new JSONObject(server("getManagerDetails", "sessionid", prefs().getString("sessionid", ""), "managerid", "")).getString(key);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A field of the signed-in manager's active team, as the server answers it. */
    private static String team(String key) {
        // Reads the active team through getUserTeam, wrapping failures like manager does.
        try {
            return new JSONObject(server("getUserTeam", "sessionid", prefs().getString("sessionid", ""))).getString(key);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
