package com.bridatro.goalus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import com.bridatro.goalus.stubserver.GameServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    /** Waits, idling the main looper, until the condition holds; fails after ten seconds. */
    protected static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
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

    /** Waits for the next activity the app starts, checks its class, and creates it. */
    protected static <T extends Activity> T next(Class<T> type) {
        Intent[] started = new Intent[1];
        waitFor("an activity to start", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return launch(type, started[0]);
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

    /** The app's singletons outlive a test under Robolectric: drop them so the next test starts anew. */
    @After
    public void dropSingletons() throws Exception {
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
