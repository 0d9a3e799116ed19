package com.bridatro.goalus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import android.widget.EditText;
import android.widget.TextView;

import com.bridatro.goalus.activity.CommentActivity;
import com.bridatro.goalus.activity.CreateNewiTeamActivity;
import com.bridatro.goalus.activity.FiTHomeScreen;
import com.bridatro.goalus.activity.LandingPageActivity;
import com.bridatro.goalus.activity.ScheduledTransfersActivity;
import com.bridatro.goalus.activity.SignInActivity;
import com.bridatro.goalus.activity.SplashActivity;
import com.bridatro.goalus.activity.TutorialActivity;
import com.bridatro.goalus.gameengine.FiTGameEngine;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import com.androidquery.callback.AbstractAjaxCallback;
import com.bridatro.goalus.stubserver.GameServer;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.loopj.android.http.AsyncHttpClient;

import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the app's tests: the app as the manifest joins it (FiTApplication), pointed at the
 * stand-in game server on 127.0.0.1; helpers to idle the main looper until the app's asynchronous
 * work has arrived and to follow the activities it starts.
 */
@RunWith(AppTest.Runner.class)
public abstract class AppTest {

    /** Starts the stand-in server before the app (and FiTConfig, whose URLs read the setting once) loads. */
    public static class Runner extends RobolectricTestRunner {
        static {
            System.setProperty("goalus.server", GameServer.start());
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    /** The app's own preferences file, where it keeps the session. */
    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SHARED_PREFERENCES", 0);
    }

    /** An e-mail address no other test has used against the long-lived stand-in server. */
    protected static String newEmail() {
        return "user" + System.nanoTime() + "@example.com";
    }

    protected static final String PASSWORD = "secret1";

    /** Sets up a test through the stand-in server, with a form POST as the app sends; answers its JSON. */
    protected static String server(String method, String... namesAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=').append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("goalus.server") + method).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Registers a new user on the server (password PASSWORD) and answers its session id. */
    protected static String newUser(String email) throws Exception {
        return new JSONObject(server("addUser", "email", email, "password", PASSWORD, "firstname", "Ann", "lastname", "Lee",
                "dob", "1990-01-02", "country", "GB")).getJSONObject("data").getString("sessionid");
    }

    /** Gives the session's user a legal iTeam in its competition: the cheapest 1-4-4-2, at most 2 a club. */
    protected static void giveTeam(String sessionid, String teamname) throws Exception {
        JSONArray players = new JSONArray(server("getPlayers", "sessionid", sessionid));
        List<JSONObject> cheapest = new ArrayList<>();
        for (int i = 0; i < players.length(); i++) cheapest.add(players.getJSONObject(i));
        cheapest.sort(Comparator.comparingDouble(o -> o.optDouble("value")));
        Map<String, Integer> wanted = new HashMap<>(Map.of("GK", 1, "DEF", 4, "MID", 4, "FOR", 2));
        Map<String, Integer> clubs = new HashMap<>();
        JSONArray squad = new JSONArray();
        for (JSONObject player : cheapest) {
            String position = player.getString("position");
            if (wanted.getOrDefault(position, 0) > 0 && clubs.getOrDefault(player.getString("teamid"), 0) < 2) {
                wanted.merge(position, -1, Integer::sum);
                clubs.merge(player.getString("teamid"), 1, Integer::sum);
                squad.put(new JSONObject().put("playerid", player.getString("playerid")));
            }
        }
        JSONObject reply = new JSONObject(server("addUserTeam", "sessionid", sessionid, "teamname", teamname, "badgeid", "3", "array", squad.toString()));
        assertEquals(reply.toString(), 0, reply.getInt("responsecode"));
    }

    /** A new user with the cheapest legal team of this name; answers the e-mail address. */
    protected static String newTeam(String name) throws Exception {
        String email = newEmail();
        giveTeam(newUser(email), name);
        return email;
    }

    /** The session's user, as the server answers it. */
    protected static JSONObject user(String sessionid) throws Exception {
        return new JSONObject(server("getUser", "sessionid", sessionid));
    }

    /** Signs in through the app's own screens: the launcher, the landing screen, the sign-in screen, then home. */
    protected static FiTHomeScreen signIn(String email) {
        return signIn(email, PASSWORD);
    }

    protected static FiTHomeScreen signIn(String email, String password) {
        // Granted as a user grants it, so that home's location prompt starts nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        type(signInScreen(), email, password);
        return next(FiTHomeScreen.class);
    }

    /** Signs in a manager with no iTeam: over home the app opens the new-iTeam screen and the tutorial, left aside here. */
    protected static FiTHomeScreen signInWithoutTeam(String email) {
        type(signInScreen(), email, PASSWORD);
        started(TutorialActivity.class);
        started(CreateNewiTeamActivity.class);
        return next(FiTHomeScreen.class);
    }

    /** Opens the sign-in screen as a user does: the launcher, then Sign in on the landing screen. */
    protected static SignInActivity signInScreen() {
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        click(next(LandingPageActivity.class), "Sign in");
        return next(SignInActivity.class);
    }

    /** Types the e-mail address and password into the sign-in screen and taps Sign in. */
    protected static void type(SignInActivity screen, String email, String password) {
        fill(screen, R.id.edit_email, email);
        fill(screen, R.id.edit_password, password);
        click(screen, "Sign in");
    }

    /** Types the text into the activity's field with this id. */
    protected static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the view of the activity that shows this text. */
    protected static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    /** Taps the view of the dialog that shows this text. */
    protected static void click(Dialog dialog, String text) {
        click(dialog.getWindow().getDecorView(), text);
    }

    private static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(view -> !((TextView) view).getText().toString().equals(text));
        assertEquals("views showing " + text, 1, found.size());
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the activity, or the view, shows a view with exactly this text. */
    protected static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    protected static boolean shows(View root, String text) {
        return !showing(root, text).isEmpty();
    }

    /** The views under the root that are shown with exactly this text. */
    protected static List<View> showing(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(view -> !((TextView) view).getText().toString().equals(text) || !view.isShown());
        return found;
    }

    /** The text of the activity's, or the view's, TextView with this id. */
    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for the alert that shows this message (the app's simple alerts) and answers it. */
    protected static AlertDialog alert(String message) {
        waitFor("an alert saying " + message, () -> message.equals(alertMessage()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The message of the latest alert, "" when none shows. */
    protected static String alertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == null || !alert.isShowing() ? "" : String.valueOf(shadowOf(alert).getMessage());
    }

    /** The text of the latest of the app's own dialogs (dialog_general), "" when none shows. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.general_dialog_text);
        return text == null ? "" : text.getText().toString();
    }

    /** Presses the alert's button (AlertDialog.BUTTON_POSITIVE and the others). */
    protected static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits, idling the main looper, until the condition holds; fails after thirty seconds. */
    protected static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Waits for the next activity the app starts and checks its class, without creating it. System
     * requests (a permission prompt, which the landing and home screens start) are passed over.
     */
    protected static Intent started(Class<?> type) {
        Intent[] started = new Intent[1];
        waitFor("a " + type.getSimpleName() + " to start", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && started[0].getComponent() != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Waits for the next activity the app starts, checks its class, and creates it. */
    protected static <T extends Activity> T next(Class<T> type) {
        return launch(type, started(type));
    }

    /**
     * Opens the transfers from home. The screen lists what the game engine holds, and its first
     * opening makes the engine, which loads the team when none is cached: the screen is opened
     * again once the engine has it.
     */
    protected static ScheduledTransfersActivity transfers(FiTHomeScreen home) {
        home.transfers(null);
        ScheduledTransfersActivity first = next(ScheduledTransfersActivity.class);
        FiTGameEngine engine = FiTGameEngine.getInstance(first);
        waitFor("the engine's team", () -> engine.currentTeam.has("userteamid"));
        first.finish();
        home.transfers(null);
        return next(ScheduledTransfersActivity.class);
    }

    /** Hands a finished activity's result back to the activity that started it for one. */
    protected static void handBack(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /**
     * Gives the device a camera, runs the press that takes a photo on the screen, and answers as a
     * camera app does that writes a 40x30 picture where the capture asks and hands back no data.
     */
    protected static void takePhoto(Activity screen, Runnable press) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(screen.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        press.run();
        Intent capture;
        do {
            capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction()));
        try (OutputStream out = screen.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** Types the comment on the comment screen, taps Done, and hands the result back to the caller. */
    protected static void comment(Activity caller, CommentActivity comment, String text) {
        fill(comment, R.id.comment_edit, text);
        click(comment, "Done");
        handBack(caller, comment);
    }

    /** Writes a PNG of the activity's window, laid out at a phone's size. */
    protected static void screenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * loopj runs the app's requests side by side with one HttpContext, where HttpClient 4.5 keeps
     * the connection of the request under way: a request that reads another's connection, already
     * released, fails with "Connection has been shut down", and the job it serves stops. Here each
     * request thread keeps its own attributes, as one request alone would.
     */
    @Before
    public void eachRequestThreadItsOwnContext() throws Exception {
        ThreadLocal<HttpContext> own = ThreadLocal.withInitial(BasicHttpContext::new);
        Field contextField = AsyncHttpClient.class.getDeclaredField("httpContext");
        contextField.setAccessible(true);
        contextField.set(client(), new HttpContext() {
            public Object getAttribute(String id) { return own.get().getAttribute(id); }
            public void setAttribute(String id, Object value) { own.get().setAttribute(id, value); }
            public Object removeAttribute(String id) { return own.get().removeAttribute(id); }
        });
    }

    private static AsyncHttpClient client() throws Exception {
        Field clientField = RequestManager.class.getDeclaredField("client");
        clientField.setAccessible(true);
        return (AsyncHttpClient) clientField.get(null);
    }

    /** The app's singletons outlive a test under Robolectric: drop them so the next test starts anew. */
    @After
    public void dropSingletons() throws Exception {
        // The Facebook stand-in's token and test friends outlive a test too.
        AccessToken.setCurrentAccessToken(null);
        GraphRequest.setTestFriends(null);
        // Replies still on their way belong to this test: they end with it, and none reaches the next one.
        AsyncHttpClient client = client();
        client.cancelAllRequests(true);
        client.getThreadPool().shutdown();
        client.getThreadPool().awaitTermination(20, TimeUnit.SECONDS);
        client.setThreadPool(Executors.newCachedThreadPool());
        AbstractAjaxCallback.cancel();
        String[] names = {"ApplicationContext", "SingletonHolder", "FiTState", "DataStore", "LoadManager", "FacebookController",
                "webClient.SessionManager", "webClient.ClientOperation", "bannermanager.BannerManager", "gameengine.FiTGameEngine",
                "manager.ShortlistManager", "manager.RegistrationManager", "manager.LinkManager", "manager.PurchaseManager",
                "manager.UpdateChecker", "manager.FiTLocationManager", "model.CompetitionManager", "model.LiveScoresManager",
                "model.TeamManager", "model.FixtureManager", "model.AppManager", "model.MessageInboxManager", "model.HeadToHeadManager",
                "model.PlayerShirtManager", "model.ManagerDataManager", "model.MiniLeagueManager", "model.MessageManager",
                "model.UserSettingsManager", "model.PlayerManager", "model.HelpImageManager", "model.NewsfeedManager"};
        for (String name : names) {
            Class<?> type = Class.forName("com.bridatro.goalus." + name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        Field lbm = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        lbm.setAccessible(true);
        lbm.set(null, null);
    }
}
