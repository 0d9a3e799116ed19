package com.bridatro.goalus;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.bridatro.goalus.webClient.SessionManager;
import com.gigya.socialize.android.GSAPI;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.branch.referral.Branch;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The app's Application subclass, this will persist the entire lifetime of the app, and so is
 * used for "global" initalisation, such as starting the data load.
 */
public class FiTApplication extends Application {

    private ArrayList<Object> singletones;
    private static Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();

        setDefaultFonts();
        registerActivityLifecycleCallbacks(new FiTLifecycleCallbacks());

        // 20 is only the initial capacity; registerSingleton throws if called before this line.
        singletones = new ArrayList<Object>(20);
        new SingletonHolder(this);

        // This and SingletonHolder run before ApplicationContext.init, so ApplicationContext.get()
        // still returns null while they are built. The DataStore and load steps below depend on
        // the init.
        FiTState.getInstance();

        // Store the application context for app-wide use
        ApplicationContext.getInstance().init(getApplicationContext());

        // Clear caches
        DataStore.getInstance().clearCaches();

        // Start loading the app data
        LoadManager.getInstance().beginDataLoad(SessionManager.getInstance().getDefaultSessionID());

        Branch.getAutoInstance(this);
        // Initialize the Facebook SDK
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        // Initialize Gigya
        GSAPI.getInstance().initialize(this, FiTConfig.kGigyaApiKey(), FiTConfig.kGigyaDataCentre());

        // Initalise Google Analytics
        sAnalytics = GoogleAnalytics.getInstance(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext, ahead of onCreate, so classes in the secondary dex files
        // can be loaded once onCreate runs.
        MultiDex.install(this);
    }

    public void registerSingleton(Object singleton) {
        this.singletones.add(singleton);
    }

    // region Google Analytics helpers
    private static GoogleAnalytics sAnalytics;
    /**
     * The tracker is created once and then shared. sAnalytics is assigned only in onCreate, so
     * this must not run before onCreate.
     */
    synchronized public static Tracker getDefaultTracker(Context context) {
        if (mTracker == null) {
            GoogleAnalytics.getInstance(context);
            mTracker = sAnalytics.newTracker(R.xml.global_tracker);
            mTracker.enableAdvertisingIdCollection(true);
        }
        return mTracker;
    }
    //endregion

    /**
     * Replaces the system default typefaces with the fonts bundled in the app's assets.
     */
    private void setDefaultFonts() {
        // Replaces the static Typeface fields by reflection. Any failure is printed, and whatever
        // fields were already replaced stay replaced.
        try {
            Typeface boldItal = Typeface.createFromAsset(getAssets(), "fonts/Bold.ttf");
            Typeface ital = Typeface.createFromAsset(getAssets(), "fonts/Italic.ttf");
            Typeface boldItalBold = Typeface.createFromAsset(getAssets(), "fonts/BoldItalic.ttf");
            Typeface normal = Typeface.createFromAsset(getAssets(), "fonts/Regular.ttf");

            // replace default typeface
            Field field = Typeface.class.getDeclaredField("DEFAULT");
            field.setAccessible(true);
            field.set(null, normal);

            // replace default bold typeface
            field = Typeface.class.getDeclaredField("DEFAULT_BOLD");
            field.setAccessible(true);
            field.set(null, boldItal);

            // replace all other default font family typefaces
            field = Typeface.class.getDeclaredField("sDefaults");
            field.setAccessible(true);
            // The order normal, bold, italic, bold-italic matches the Typeface style constants 0
            // to 3.
            field.set(null, new Typeface[]{normal, boldItal,
                    ital, boldItalBold});
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /** Application-specific implementation of the ActivityLifecycleCallbacks interface, which applies some custom lifecycle behavior to all activities */
    private static final class FiTLifecycleCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // A failure to lock the orientation is printed so that activity creation still
            // continues.
            try {
                // Force all activities (including fragments that extends Activity like DialogFragment) orientation to stay or locked to portrait
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Sends one screen view per resume, named by the activity's canonical class name, with
            // the app language in the dimension given by kGALangIdx.
            mTracker = getDefaultTracker(activity);
            mTracker.setScreenName(activity.getClass().getCanonicalName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(FiTConfig.kGALangIdx(), Utils.getAppLanguage(activity)).build());
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
