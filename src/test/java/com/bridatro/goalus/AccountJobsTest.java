/*
 * Runs the app's account and start-up paths under Robolectric and checks what each one leaves
 * behind: the activities started, the alerts shown, the session id in the preferences and the user
 * record that the server returns for that session. startedUpTo drains the started-activity queue
 * until a given screen appears, so tests can assert the whole sequence of screens, in order.
 * registration, pressNext and pickClub drive the multi-step sign-up screens and the two-level club
 * picker. The tests share no fields; each one builds its own user, team and session through the
 * base class before it drives the screens.
 */
package com.bridatro.goalus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bridatro.goalus.activity.*;
import com.bridatro.goalus.manager.LinkManager;
import com.bridatro.goalus.model.PlayerModel;
import com.bridatro.goalus.model.TeamSupportedModel;
import com.bridatro.goalus.regFragments.FiTRegPersonalDetailsFrag;
import com.bridatro.goalus.webClient.SessionManager;
import com.gigya.socialize.android.GSAPI;
import com.google.firebase.messaging.RemoteMessage;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Account and start-up jobs (A1-A12, Hp2): launch, e-mail and social sign-in, password reminder,
 * registration with the supported club, consent, update prompt, sign-out, push and links.
 */
public class AccountJobsTest extends AppTest {

    /**
     * Taps the item of the newest alert dialog whose text equals item exactly, as the country list
     * shows it; the item must be one of the dialog's items.
     */
    private static void chooseItem(String item) {
        ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        list.clickOnItem(Arrays.asList(list.getItems()).indexOf(item));
    }

    /** Waits for the activity to start; answers the activities started so far, oldest first (permission prompts aside). */
    private static List<Intent> startedUpTo(Class<?> last) {
        // Kept outside the condition so that intents drained on earlier checks still count when a
        // later check finds the last screen.
        List<Intent> intents = new ArrayList<>();
        waitFor(last.getSimpleName() + " to start", () -> {
            List<Intent> batch = new ArrayList<>();
            // Robolectric hands back the newest started intent first, so inserting each one at
            // index 0 leaves the batch in start order, as the doc comment promises.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                // Intents with no component, such as permission prompts, are dropped here; names()
                // reads the component of every intent and depends on this filter.
                if (i.getComponent() != null) batch.add(0, i);
            }
            intents.addAll(batch);
            // Met once any intent collected so far, in this poll or an earlier one, names the
            // awaited activity class.
            return names(intents).contains(last.getName());
        });
        return intents;
    }

    /**
     * Turns intents into fully qualified class names so they can be compared with
     * HOME_THEN_NEW_TEAM and with the getName() of the activity classes.
     */
    private static List<String> names(List<Intent> intents) {
        List<String> names = new ArrayList<>();
        for (Intent i : intents) names.add(i.getComponent().getClassName());
        return names;
    }

    /** What a sign-in or registration that still needs a team opens, in order. */
    private static final List<String> HOME_THEN_NEW_TEAM = List.of(FiTHomeScreen.class.getName(),
            CreateNewiTeamActivity.class.getName(), TutorialActivity.class.getName());

    /**
     * Starts from a cold launch, the same way the launcher does, and taps Register on the landing
     * screen to reach the first registration step.
     */
    private static RegistrationActivity registration() {
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        click(next(LandingPageActivity.class), "Register");
        return next(RegistrationActivity.class);
    }

    /**
     * The view argument is unused by the step check, so null is passed; idling the main looper
     * runs the posted step change or alert before the test reads the screen.
     */
    private static void pressNext(RegistrationActivity registration) {
        registration.regNxtConfirmPressed(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the first club of the first league in the screen that the field opens, and hands the choice back. */
    private static TeamSupportedModel pickClub(Activity from, View field) {
        // The picker first lists leagues; tapping a league reloads the same list with that
        // league's clubs, and tapping a club finishes the picker with the choice.
        field.performClick();
        TeamSupportedActivity picker = next(TeamSupportedActivity.class);
        ListView list = picker.findViewById(R.id.teamSupportedList);
        // The league list loads asynchronously, so both the adapter and at least one row must be
        // present before row 0 is read.
        waitFor("the leagues", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        String league = ((TeamSupportedModel) list.getAdapter().getItem(0)).getName();
        list.performItemClick(null, 0, 0);
        // A row count cannot tell the club list from the league list, so the title label switching
        // to the chosen league's name marks the reload.
        waitFor("the clubs", () -> league.equals(text(picker, R.id.teamSupportedTitleLbl)));
        TeamSupportedModel club = (TeamSupportedModel) list.getAdapter().getItem(0);
        list.performItemClick(null, 0, 0);
        // Finishing proves that the tap on a club ended the picker; handBack then delivers its
        // result to the screen that opened it.
        assertTrue(picker.isFinishing());
        handBack(from, picker);
        return club;
    }

    /**
     * With a session id already in the preferences, the splash screen skips sign-in and goes
     * straight to home.
     */
    @Test
    public void launchWithStoredSessionGoesHomeAndLoadsTheStartUpData() throws Exception {
        String sessionid = newUser(newEmail());
        giveTeam(sessionid, "Stored Rovers");
        prefs().edit().putString("sessionid", sessionid).commit();
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        FiTHomeScreen home = next(FiTHomeScreen.class);
        waitFor("the team on home", () -> "Stored Rovers".equals(text(home, R.id.text_iteam_name)));
        // The cache keys are the request URLs formatted with this session id, so the check only
        // passes for data that was loaded for this user.
        waitFor("the start-up load", () -> LoadManager.getInstance().currentApp != null && prefs().contains("activeteamid")
                && DataStore.getInstance().retrieveCachedJSON(String.format(FiTConfig.g_getplayers_url, sessionid)) != null
                && DataStore.getInstance().retrieveCachedJSON(String.format(FiTConfig.g_getfixtureweeks_url, sessionid)) != null);
    }

    /**
     * Client-side checks run first: a malformed address and then a five-character password are
     * each refused with an alert, before any session is stored.
     */
    @Test
    public void signInWithEmailChecksTheFormThenOpensHomeWithTheSessionStored() throws Exception {
        String email = newTeam("Form Town");
        SignInActivity screen = signInScreen();
        type(screen, "not-an-email", PASSWORD);
        alert("The email address appears to be invalid.");
        type(screen, email, "short");
        alert("Your password must be at least 6 characters long.");
        assertEquals("", prefs().getString("sessionid", ""));
        type(screen, email, PASSWORD);
        next(FiTHomeScreen.class);
        String sessionid = prefs().getString("sessionid", "");
        // The stored preference and the SessionManager default must agree, and the user lookup by
        // that session returns this account's first name.
        assertEquals(sessionid, SessionManager.getInstance().getDefaultSessionID());
        assertEquals("Ann", user(sessionid).getString("firstname"));
    }

    /**
     * An unknown address shows the server's refusal; a wrong password for a known address instead
     * offers to link the account.
     */
    @Test
    public void signInRefusalsShowTheServersAnswerAndAWrongPasswordAsksToLinkTheAccount() throws Exception {
        String email = newTeam("Link City");
        SignInActivity screen = signInScreen();
        type(screen, "nobody" + email, PASSWORD);
        alert("No account was found for nobody" + email);
        type(screen, email, "wrong12");
        // Declining the link offer sends a password reminder to the address, as the next alert
        // shows.
        press(alert("Link your Goal account?"), AlertDialog.BUTTON_NEGATIVE);
        alert("A password reminder has been sent to " + email);
        type(screen, email, "wrong12");
        AlertDialog link = alert("Link your Goal account?");
        // None of the refused attempts stored a session; only entering the right password in the
        // link dialog signs in.
        assertEquals("", prefs().getString("sessionid", ""));
        ((EditText) shadowOf(link).getView()).setText(PASSWORD);
        press(link, AlertDialog.BUTTON_POSITIVE);
        next(FiTHomeScreen.class);
        assertFalse(prefs().getString("sessionid", "").isEmpty());
    }

    /**
     * The same Forgot password dialog is used twice: a registered address gets the reminder, an
     * unknown address gets a refusal naming that address.
     */
    @Test
    public void passwordReminderIsSentForAKnownAddressOnly() throws Exception {
        String email = newEmail();
        newUser(email);
        SignInActivity screen = signInScreen();
        click(screen, "Forgot password");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(email);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        alert("A password reminder has been sent to " + email);
        click(screen, "Forgot password");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("nobody" + email);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        alert("No account with a password was found for nobody" + email);
    }

    /**
     * Social sign-in needs no form: home is the first screen started, and the user record carries
     * the e-mail of the Twitter identity.
     */
    @Test
    public void twitterSignInGoesThroughGigyaToTheServersSocialLogin() throws Exception {
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        click(next(LandingPageActivity.class), "Sign in with Twitter");
        waitFor("the session", () -> !prefs().getString("sessionid", "").isEmpty());
        assertEquals(FiTHomeScreen.class.getName(), names(startedUpTo(FiTHomeScreen.class)).get(0));
        assertEquals("twitter@example.com", user(prefs().getString("sessionid", "")).getString("email"));
    }

    /**
     * setPendingRegistration(true) makes the Facebook sign-in need more details, so
     * AdditionalDetailsActivity opens with the e-mail field hidden.
     */
    @Test
    public void aNewSocialIdentityFinishesItsRegistrationWithTheMissingDetails() throws Exception {
        GSAPI.setPendingRegistration(true);
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        click(next(LandingPageActivity.class), "Sign in with Facebook");
        AdditionalDetailsActivity details = next(AdditionalDetailsActivity.class);
        assertEquals(View.GONE, details.emailAddressFld.getVisibility());
        click(details, "Confirm");
        alert("The date of birth is missing.");
        // DatePicker months count from zero, so month 2 is March; the age check at the end uses 5
        // March 1990.
        details.onDateSet(null, 1990, 2, 5);
        click(details, "Confirm");
        alert("The country is missing.");
        details.countryFld.performClick();
        chooseItem("United Kingdom");
        fill(details, R.id.twitterUsernameFld, "@fbuser");
        // Letters O in place of zeros and a space make the number invalid; the cleaned-up number
        // at the next step is stored as typed.
        fill(details, R.id.mobileNumberFld, "07700 9OO123");
        click(details, "Confirm");
        alert("The mobile number is invalid.");
        fill(details, R.id.mobileNumberFld, "07700900123");
        TeamSupportedModel club = pickClub(details, details.teamSupportedFld);
        click(details, "Confirm");
        // Once the details are confirmed, this new user has no team yet, so home, team creation
        // and the tutorial open in that order.
        assertEquals(HOME_THEN_NEW_TEAM, names(startedUpTo(TutorialActivity.class)));
        JSONObject user = user(prefs().getString("sessionid", ""));
        assertEquals("07700900123", user.getString("mobile"));
        assertEquals(club.getUuid(), user.getString("supportsid"));
        // manager(null) on a freshly launched home opens the manager profile of the signed-in
        // user.
        launch(FiTHomeScreen.class, new Intent()).manager(null);
        ManagerActivity profile = next(ManagerActivity.class);
        waitFor("the profile", () -> !text(profile, R.id.text_manager_age).isEmpty());
        assertEquals("Facebook User", text(profile, R.id.text_manager_name));
        // The expected age is the count of whole years from 5 March 1990 to today, so the check
        // holds on any run date.
        assertEquals(String.valueOf(Period.between(LocalDate.of(1990, 3, 5), LocalDate.now()).getYears()),
                text(profile, R.id.text_manager_age));
    }

    /**
     * Step one takes name, date of birth, country and photo; step two takes the e-mail and
     * password, each typed twice; step three takes the supported club and the Twitter handle.
     */
    @Test
    public void registerWithEmailThroughTheThreeStepsWithTheSupportedClub() throws Exception {
        String email = newEmail();
        RegistrationActivity registration = registration();
        fill(registration, R.id.regFirstnameFld, "Ann");
        fill(registration, R.id.regLastnameFld, "Lee");
        ((FiTRegPersonalDetailsFrag) registration.getFragmentManager().findFragmentById(R.id.regFragContainer)).onDateSet(null, 1990, 2, 5);
        registration.findViewById(R.id.regCountryFld).performClick();
        chooseItem("United Kingdom");
        takePhoto(registration, () -> registration.takePhoto(null));
        // Taking a photo must leave a profile image on the activity before the first step is
        // passed.
        assertTrue(registration.profileImg != null);
        pressNext(registration);
        fill(registration, R.id.regEmailAddressFld, email);
        fill(registration, R.id.regConfirmEmailFld, email);
        fill(registration, R.id.regPasswordFld, PASSWORD);
        fill(registration, R.id.regConfirmPasswordFld, PASSWORD);
        pressNext(registration);
        TeamSupportedModel club = pickClub(registration, registration.findViewById(R.id.teamSupportedFld));
        assertEquals(club.getName(), text(registration, R.id.teamSupportedFld));
        fill(registration, R.id.twitterUsernameFld, "@annlee");
        pressNext(registration);
        assertEquals(HOME_THEN_NEW_TEAM, names(startedUpTo(TutorialActivity.class)));
        JSONObject user = user(prefs().getString("sessionid", ""));
        assertEquals(email, user.getString("email"));
        // The zero-based month 2 from onDateSet comes back from the server as day/month/year, that
        // is 5/3/1990.
        assertEquals("5/3/1990", user.getString("dob"));
        assertEquals("@annlee", user.getString("twitter"));
        assertEquals(club.getUuid(), user.getString("supportsid"));
    }

    /**
     * Each step refuses one problem at a time, in this order: first name, date of birth, country,
     * mismatched e-mails, short password, and a handle without @.
     */
    @Test
    public void registrationStepsRefuseMissingOrMismatchedDetails() {
        RegistrationActivity registration = registration();
        pressNext(registration);
        alert("The first name is missing.");
        fill(registration, R.id.regFirstnameFld, "Ann");
        fill(registration, R.id.regLastnameFld, "Lee");
        pressNext(registration);
        alert("The date of birth is missing.");
        ((FiTRegPersonalDetailsFrag) registration.getFragmentManager().findFragmentById(R.id.regFragContainer)).onDateSet(null, 1990, 2, 5);
        pressNext(registration);
        alert("The country is missing.");
        registration.findViewById(R.id.regCountryFld).performClick();
        chooseItem("United Kingdom");
        pressNext(registration);
        fill(registration, R.id.regEmailAddressFld, "ann@example.com");
        fill(registration, R.id.regConfirmEmailFld, "anne@example.com");
        pressNext(registration);
        alert("The email addresses do not match.");
        fill(registration, R.id.regConfirmEmailFld, "ann@example.com");
        fill(registration, R.id.regPasswordFld, "short");
        fill(registration, R.id.regConfirmPasswordFld, "short");
        pressNext(registration);
        alert("Your password must be at least 6 characters long.");
        fill(registration, R.id.regPasswordFld, PASSWORD);
        fill(registration, R.id.regConfirmPasswordFld, PASSWORD);
        pressNext(registration);
        fill(registration, R.id.twitterUsernameFld, "annlee");
        pressNext(registration);
        alert("The Twitter handle must start with @.");
        // Every refusal keeps the flow on the device, so no session is stored at the end.
        assertEquals("", prefs().getString("sessionid", ""));
    }

    /**
     * The consent dialog keeps its confirm button disabled until an answer is ticked; answering No
     * sets the local flag and stores optin "0" on the server.
     */
    @Test
    public void gdprConsentIsAskedOnHomeAndTheAnswerIsStoredOnTheServer() throws Exception {
        String email = newTeam("Consent County");
        signIn(email);
        waitFor("the consent dialog", () -> ShadowDialog.getLatestDialog() instanceof FiTGdprAlert && ShadowDialog.getLatestDialog().isShowing());
        Dialog gdpr = ShadowDialog.getLatestDialog();
        assertFalse(gdpr.findViewById(R.id.gdprConfirmBtn).isEnabled());
        gdpr.findViewById(R.id.gdprNoTick).performClick();
        gdpr.findViewById(R.id.gdprConfirmBtn).performClick();
        // Both checks are needed: the dialog closes at once, while the flag is set only after the
        // answer is saved.
        waitFor("the answer to be stored", () -> !gdpr.isShowing() && prefs().getBoolean(FiTConfig.kGdprChecked, false));
        JSONObject status = new JSONObject(server("getGdprStatus", "sessionid", prefs().getString("sessionid", ""))).getJSONObject("data");
        assertTrue(status.getBoolean("gdprseen"));
        assertEquals("0", status.getString("optin"));
    }

    /**
     * A lower installed versionName makes sign-in raise the update prompt, and its positive button
     * opens the store page for the package.
     */
    @Test
    public void anOlderAppIsOfferedTheUpdateWhichOpensTheStoreLink() throws Exception {
        String email = newEmail();
        String sessionid = newUser(email);
        giveTeam(sessionid, "Update United");
        // Consent is answered on the server first; the consent test shows that it is otherwise
        // asked on home.
        server("setGdprStatus", "sessionid", sessionid, "optin", "1");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.bridatro.goalus").versionName = "4.0.1";
        signIn(email);
        waitFor("the update prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "A new version is out".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.bridatro.goalus", store.getDataString());
        // Pressing the button records the alert's id, "1", in the "seenalerts" preference set.
        assertTrue(prefs().getStringSet("seenalerts", null).contains("1"));
    }

    /**
     * Signing out clears the local session at once and returns to landing; the server ends the
     * session later, so its response code is polled.
     */
    @Test
    public void signOutEndsTheSessionAndReturnsToLanding() throws Exception {
        String email = newTeam("Leaving Town");
        FiTHomeScreen home = signIn(email);
        String sessionid = prefs().getString("sessionid", "");
        home.settings(null);
        SettingsActivity settings = next(SettingsActivity.class);
        settings.signOut(null);
        next(LandingPageActivity.class);
        assertEquals("", prefs().getString("sessionid", ""));
        waitFor("the server to end the session", () -> {
            try {
                return user(sessionid).getInt("responsecode") == 1;
            } catch (Exception e) {
                // The condition lambda cannot throw checked exceptions, so a failed lookup fails
                // the wait as an unchecked one.
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * The log is cleared first so that no success line from an earlier request can satisfy the
     * wait for the token upload.
     */
    @Test
    public void pushTokenGoesToTheServerAndAMessageBecomesANotificationOpeningTheApp() throws Exception {
        String email = newTeam("Push Park");
        signIn(email);
        ShadowLog.clear();
        FiTFirebaseMessagingService service = Robolectric.setupService(FiTFirebaseMessagingService.class);
        service.onNewToken("token-" + email);
        waitFor("the token to be sent", () -> ShadowLog.getLogsForTag(Utils.class.getCanonicalName()).stream().anyMatch(l -> l.msg.equals("Device settings success")));
        // A data message with title and message becomes exactly one notification with that text,
        // and tapping it starts the app from the splash screen.
        service.onMessageReceived(new RemoteMessage(Map.of("title", "Deadline", "message", "Transfers close in an hour")));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        assertEquals(1, all.size());
        assertEquals("Deadline", shadowOf(all.get(0)).getContentTitle());
        assertEquals("Transfers close in an hour", shadowOf(all.get(0)).getContentText());
        assertEquals(SplashActivity.class.getName(), shadowOf(all.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void eachLinkTypeOpensItsScreen() throws Exception {
        String email = newTeam("Linked Rovers");
        FiTHomeScreen home = signIn(email);
        waitFor("the team on home", () -> "Linked Rovers".equals(text(home, R.id.text_iteam_name)));
        Object[][] links = {{"CT", CreateNewiTeamActivity.class}, {"MC", MatchCentreActivity.class}, {"GC", WorldChampionshipActivity.class},
                {"FB", FacebookStandingsActivity.class}, {"MP", ManagerActivity.class}, {"TS", ITeamSummaryPlayersTransfersActivity.class},
                {"HP", HelpV2.class}, {"H2_2024_0", H2HActivity.class}, {"H2_2024_1", H2HChallengesActivity.class},
                {"H2_2024_2", BonusH2HActivity.class}, {"H2_2024_3", H2HLobbyActivity.class}, {"ML", MinileagueSummaryActivity.class},
                {"ST", StoreHomeActivity.class}, {"NW", NewsfeedActivity.class}, {"TR", ScheduledTransfersActivity.class},
                {"CC", CreditCompetitionsActivity.class}};
        for (Object[] link : links) {
            // The link code is the assertion message, so a failure names the link that broke.
            assertTrue((String) link[0], LinkManager.getInstance().openLink("goalus://0_" + link[0], false, false, false));
            assertEquals((String) link[0], ((Class<?>) link[1]).getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
        // The weekly summary link is only tried after the current app has loaded.
        waitFor("the current app", () -> LoadManager.getInstance().currentApp != null);
        LinkManager.getInstance().openLink("goalus://0_WS", false, false, false);
        assertEquals(WeeklySummaryActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // A player link carries JSON after its prefix; the started player page gets a PlayerModel
        // built from it, checked here by surname.
        LinkManager.getInstance().openLink("goalus://0_PP_2024_{\"playerid\":\"12\",\"surname\":\"Stone\"}", false, false, false);
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ITeamPlayerPageActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("Stone", ((PlayerModel) player.getSerializableExtra("player")).getSurname());
        // A web address opens a screen that receives it in the "url" extra; an unmapped code such
        // as "QU" returns false.
        LinkManager.getInstance().openLink("http://example.com/rules", false, false, false);
        assertEquals("http://example.com/rules", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url"));
        assertFalse(LinkManager.getInstance().openLink("goalus://0_QU", false, false, false));
    }

    /**
     * A link in the launch intent on a cold start is kept until home has opened; the match screen
     * then gets the fixture id from the link's last part.
     */
    @Test
    public void aMatchInfoLinkOnAColdStartOpensTheFixtureAfterHome() throws Exception {
        String sessionid = newUser(newEmail());
        giveTeam(sessionid, "Link Athletic");
        prefs().edit().putString("sessionid", sessionid).commit();
        launch(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("goalus://0_MI_2024_1")));
        List<Intent> opened = startedUpTo(MatchInfoActivity.class);
        assertEquals(List.of(FiTHomeScreen.class.getName(), MatchInfoActivity.class.getName()), names(opened));
        assertEquals("1", new JSONObject(opened.get(1).getStringExtra("fixtureInfo")).getString("fixtureid"));
    }

    /**
     * A user with no team is sent from home to team creation and then to the tutorial, which is
     * launched here from its recorded intent, the third one.
     */
    @Test
    public void theTutorialOpensAfterASignInThatNeedsATeamAndLeadsToTeamCreation() throws Exception {
        String email = newEmail();
        newUser(email);
        type(signInScreen(), email, PASSWORD);
        List<Intent> opened = startedUpTo(TutorialActivity.class);
        assertEquals(HOME_THEN_NEW_TEAM, names(opened));
        TutorialActivity tutorial = launch(TutorialActivity.class, opened.get(2));
        // Three Next taps reach the last tutorial page, whose Create your team button finishes the
        // tutorial.
        for (int page = 0; page < 3; page++) click(tutorial, "Next");
        click(tutorial, "Create your team");
        assertTrue(tutorial.isFinishing());
    }
}
