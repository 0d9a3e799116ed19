/*
 * Queues JSON GET requests by URL, runs at most three at a time, caches valid responses in
 * DataStore and broadcasts every result through LocalBroadcastManager. Startup runs in two stages:
 * beginDataLoad queues the apps request, and handling that response queues the players, fixture
 * weeks and active team requests. Each URL has at most one LoadItem in itemLookup, and its
 * currentQueue field records whether it waits in loadQueue, runs in activeQueue or is detached.
 * Responses for the three known URLs are parsed for side effects, such as stored keys, app
 * switches and the weekly summary screen, before they are cached.
 */
package com.bridatro.goalus;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.bridatro.goalus.activity.WeeklySummaryActivity;
import com.bridatro.goalus.manager.PurchaseManager;
import com.bridatro.goalus.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadManager {

    //NOTIFICATIONS
    public final static String kLoadManagerUpdated = "loadmanagerloadeddata";
    public final static String kAppChanged = "appchanged";

    //CONFIG
    private final int kMaxConcurrentRequests = 3;

    //URL REQUESTS
    private String activeTeamRequestUrl;
    private String fixtureWeeksRequestUrl;
    private String appsUrl;

    //CURRENT STATES
    public String currentApp;
    public JSONArray availableApps;

    //MANAGER OBJECT
    private static LoadManager instance;

    //LOAD QUEUES
    private int currentConcurrent = 0;
    private ArrayList<LoadItem> loadQueue;
    private ArrayList<LoadItem> activeQueue;
    private Map<String, LoadItem> itemLookup;

    private LoadManager() {
        loadQueue = new ArrayList<LoadItem>();
        activeQueue = new ArrayList<LoadItem>();
        itemLookup = new HashMap<String, LoadItem>();

        currentApp = "";
    }

    public static void initInstance() {
        if (instance == null) {
            // Create the instance
            instance = new LoadManager();
        }
    }

    public static LoadManager getInstance() {
        // Return the instance
        if (instance == null) {
            initInstance();
        }
        return instance;
    }

    /**
     * Needs a data connection. A null session id falls back to the stored one, and without any id
     * nothing is queued. Price updates run in every case, even offline.
     */
    public void beginDataLoad(String sessionId) {
        if (Utils.dataConnection(ApplicationContext.get())) {
            if (sessionId == null) {
                sessionId = Utils.RestoreCurrentSessionId(ApplicationContext.get());
            }

            if (sessionId != null) {
                appsUrl = String.format(FiTConfig.g_getapps_url, sessionId);

                addUrl(appsUrl);
                initLoad();
            }
        }

        PurchaseManager.getInstance().updatePrices();
    }

    /**
     * Returns cached data at once, possibly stale or null. It queues a front-of-line refresh when
     * there is no cache, forceRefresh is set, or the cache is older than maxAge milliseconds.
     * Example: data cached 600000 ms ago with maxAge 300000 queues a reload but still returns the
     * old string. With no cache and no connection, nothing is queued and null is returned.
     */
    public String dataForURLString(String url, boolean forceRefresh, int maxAge) {
        String data = DataStore.getInstance().retrieveCachedJSON(url);
        Date lastUpdate = DataStore.getInstance().lastUpdateForCachedJSON(url);
        Date now = new Date();

        if (data != null || Utils.dataConnection(ApplicationContext.get())) {
            if (data == null || forceRefresh) {
                pushToFront(url);
            } else if (now.getTime() - lastUpdate.getTime() > maxAge) {
                pushToFront(url);
            }
        }

        return data;
    }

    /**
     * Both the success and failure callbacks end here. The slot is freed and the item detached
     * first, so doNextLoad can start one more request. Observers get the data even when it is null
     * or failed validation, but only valid data is cached.
     */
    public void dataLoaded(String url, String data) {
        currentConcurrent--;
        removeFromActive(url);

        if (data != null) {
            if (validDataForUrl(url, data)) {
                DataStore.getInstance().storeCachedJSON(data, url);
            }
        }

        notifyObservers(url, data);
        // Dropping the lookup entry lets a later addUrl or pushToFront for the same URL create a
        // fresh LoadItem.
        itemLookup.remove(url);

        if (loadQueue.size() > 0) {
            doNextLoad();
        }

        if (activeQueue.size() == 0 && loadQueue.size() == 0) {
        }
    }

    /**
     * Only the three known URLs are parsed; any other non-null response is accepted as is. A
     * JSONException counts as invalid, so that response is not cached.
     */
    private boolean validDataForUrl(String url, String data) {
        if (data == null) {
            return false;
        }

        if (url.equalsIgnoreCase(activeTeamRequestUrl)) {
            try {
                return handleTeamDataReceived(data);
            } catch (JSONException e) {
                Log.v("LOADMANAGER", e.getLocalizedMessage());
                e.printStackTrace();
                return false;
            }
        } else if (url.equalsIgnoreCase(appsUrl)) {
            try {
                return handleStartupDataReceived(data);
            } catch (JSONException e) {
                Log.v("LOADMANAGER", e.getLocalizedMessage());
                e.printStackTrace();
                return false;
            }
        } else if (url.equalsIgnoreCase(fixtureWeeksRequestUrl)) {
            try {
                return handleFixtureWeeksDataReceived(data);
            } catch (JSONException e) {
                Log.v("LOADMANAGER", e.getLocalizedMessage());
                e.printStackTrace();
                return false;
            }

        } else {
            return true;
        }
    }

    /**
     * Returns false, so nothing is cached, when the session is reported missing or when userteamid
     * is absent; in the second case the stored active team id is also removed. Boolean.valueOf
     * gives true only for the text "true" in any case, so any other value stores false.
     */
    private boolean handleTeamDataReceived(String data) throws JSONException {
        JSONObject userTeamData = new JSONObject(data);
        if (userTeamData.optString("description").equalsIgnoreCase("No such session found") || userTeamData.optInt("responsecode") == 1) {
            handleSessionExpired();
            return false;
        } else {
            if (userTeamData.isNull("userteamid")) {
                Utils.removeStoredKey("activeteamid", ApplicationContext.get());
                return false;
            } else {
                Utils.setStoredStringKey("activeteamid", userTeamData.optString("userteamid"), ApplicationContext.get());
            }

            Utils.setStoredBooleanKey("iscoach", Boolean.valueOf(userTeamData.optString("coach")), ApplicationContext.get());
            Utils.setStoredBooleanKey("isadmin", Boolean.valueOf(userTeamData.optString("admin")), ApplicationContext.get());
            Utils.setStoredStringKey("creditbalance", userTeamData.optString("credits"), ApplicationContext.get());
            Utils.setStoredStringKey("minileagueid", userTeamData.optString("minileagueid"), ApplicationContext.get());

            Utils.setStoredStringKey("supportsteamid", userTeamData.optString("supportsid"), ApplicationContext.get());
            return true;
        }
    }

    /**
     * Acts only when responsecode is 0, but always returns true, so the response is cached
     * whatever its code.
     */
    private boolean handleStartupDataReceived(String data) throws JSONException {
        String sessionId = SessionManager.getInstance().getDefaultSessionID();

        JSONObject userData = new JSONObject(data);
        if (userData.optInt("responsecode") == 0) {
            JSONObject details = userData.optJSONObject("data");

            // On a first load (no app and no list), or with no default session, the server's
            // current app and list are adopted outright and announced. Otherwise caches are
            // cleared only if the app id differs.
            if (((currentApp == null || currentApp.length() == 0) && availableApps == null) || sessionId == null)
            {
                currentApp = details.optString("currentappid");
                availableApps = details.optJSONArray("availableapps");

                LocalBroadcastManager.getInstance(ApplicationContext.get()).sendBroadcast(new Intent(kAppChanged));
            }
            else {
                String newApp = details.optString("currentappid");
                if (currentApp.equalsIgnoreCase(newApp) == false) {
                    DataStore.getInstance().clearCaches();
                    currentApp = newApp;
                    LocalBroadcastManager.getInstance(ApplicationContext.get()).sendBroadcast(new Intent(kAppChanged));
                }
                // Each app now marked "a" is checked against the previous list, so an app moving
                // from "p" to "a" triggers the notice. This comparison needs availableApps to be
                // replaced only after the loop.
                JSONArray apps = details.optJSONArray("availableapps");
                if (apps != null) {
                    for (int i = 0; i < apps.length(); i++) {
                        JSONObject app = apps.optJSONObject(i);
                        if (app != null && app.optString("status").equalsIgnoreCase("a")) {
                            if (appNewlyActive(app.optString("appid"))) {
                                String alertMsg = String.format(ApplicationContext.get().getString(R.string.squadsarenowavailable), app.opt("name"));
                                try {
                                    Utils.customAlert(ApplicationContext.get(), ApplicationContext.get().getString(R.string.importantnotice) + " " + alertMsg,
                                            ApplicationContext.get().getString(R.string.pickiteam), ApplicationContext.get().getString(R.string.notnow), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    availableApps = apps;
                }
            }
            // Chains the second loading stage once startup data is accepted.
            doDataLoad();
        }
        return true;
    }

    /**
     * Stores the current week per app under comp_<appid>_current_week. Example: with appid 3, a
     * stored 11 and currentweekid 12, it opens WeeklySummaryActivity and stores 12; a stored 0 or
     * an unchanged week only stores the value. A missing appid throws JSONException, which makes
     * the response invalid.
     */
    private boolean handleFixtureWeeksDataReceived(String data) throws JSONException {
        JSONObject userData = new JSONObject(data);

        JSONArray weeks = userData.optJSONArray("weeks");

        if (weeks != null) {
            int appId = userData.getInt("appid");
            int currentWeekId = userData.optInt("currentweekid",0);

            if (currentWeekId != 0) {
                String key = String.format(Locale.getDefault(), "comp_%d_current_week", appId);
                int existingWeekId = Utils.getStoredInt(ApplicationContext.get(), key);

                if (existingWeekId != 0 && existingWeekId < currentWeekId) {
                    // need to show weekly summaries

                    LoadingView.dismissLoading();

                    Intent intent = new Intent(ApplicationContext.get(),WeeklySummaryActivity.class);
                    // NEW_TASK is needed because the activity is started from the application
                    // context rather than from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    ApplicationContext.get().startActivity(intent);
                }

                Utils.setStoredIntegerKey(key, currentWeekId, ApplicationContext.get());
            }
        }

        return true;
    }

    /**
     * True only when appId appears in the previous list with status "p".
     */
    private boolean appNewlyActive(String appId) {

        if (availableApps == null) {
            return false;
        }

        for (int i = 0; i < availableApps.length(); i++) {
            JSONObject possApp = availableApps.optJSONObject(i);
            if (appId.equalsIgnoreCase(possApp.optString("appid"))) {
                if (possApp.optString("status").equalsIgnoreCase("p")) {
                    return true;
                }
            }
        }

        return false;
    }

    private void removeFromActive(String url) {
        LoadItem loadItem = itemLookup.get(url);
        loadItem.currentQueue = null;
        activeQueue.remove(loadItem);
    }

    /**
     * Moves a URL to the head of the waiting queue unless it is already running. Inserting first
     * shifts the old entry right by one, hence index + 1: [A,B,C] with B at index 1 becomes
     * [B,A,B,C], then [B,A,C]. A new or detached item goes straight to the head, and loading
     * starts at once.
     */
    private void pushToFront(String url) {
        LoadItem item = itemLookup.get(url);

        if (item != null && item.currentQueue == activeQueue) {
            return;
        }

        if (item != null && item.currentQueue == loadQueue) {
            int index = loadQueue.indexOf(item);
            if (index != 0) {
                loadQueue.add(0, item);
                loadQueue.remove(index + 1);
            }
        } else {
            if (item == null) {
                item = new LoadItem(url, loadQueue, this);
            } else {
                item.currentQueue = loadQueue;
            }

            loadQueue.add(0, item);
            itemLookup.put(url, item);
        }

        initLoad();
    }

    /**
     * Queues the players, fixture weeks and active team requests in that order; the last two URLs
     * are saved for validDataForUrl.
     */
    private void doDataLoad() {
        Log.v("LOADMANAGER", "BEGIN DATA LOAD");

        String sessionId = SessionManager.getInstance().getDefaultSessionID();

        if (sessionId == null) {
            sessionId = Utils.RestoreCurrentSessionId(ApplicationContext.get());
        }

        if (sessionId != null) {
            addUrl(String.format(FiTConfig.g_getplayers_url, sessionId));
            fixtureWeeksRequestUrl = String.format(Locale.getDefault(), FiTConfig.g_getfixtureweeks_url, sessionId);
            addUrl(fixtureWeeksRequestUrl);
            activeTeamRequestUrl = String.format(Locale.getDefault(), FiTConfig.g_getactiveuserteam_url, sessionId);
            addUrl(activeTeamRequestUrl);

            initLoad();
        }
    }

    /**
     * Stands for one pending URL; currentQueue points to loadQueue, activeQueue or null, and
     * requesting stays true once a request has been sent.
     */
    private class LoadItem {

        public boolean requesting;
        public ArrayList<LoadItem> currentQueue;
        private String urlString;
        private LoadManager parent;

        public LoadItem(String urlString, ArrayList<LoadItem> queue, LoadManager parentManager) {
            this.urlString = urlString;
            this.currentQueue = queue;
            this.parent = parentManager;
        }

        public void makeRequest() {
            requesting = true;

            RequestManager.get(urlString, null, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    // called before request is started
                    Log.v("LOADMANAGER", "onStart");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // called when the request succeeds
                    Log.v("LOADMANAGER", "onSuccess");

                    // The bytes are decoded with the platform default charset.
                    String data = new String(response);
                    parent.dataLoaded(urlString, data);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    // called when the request fails
                    Log.v("LOADMANAGER", "onFailure");

                    // A failure is reported as null data, so observers still hear about the URL
                    // and the slot is released.
                    parent.dataLoaded(urlString, null);
                }

                @Override
                public void onRetry(int retryNo) {
                    // called when request is retried
                    Log.v("LOADMANAGER", "onRetry");
                }

                @Override
                public void onFinish() {
                    // called either when request has ended in OK or Error
                    Log.v("LOADMANAGER", "onFinish");
                }
            });
        }
    }

    private void notifyObservers(String url, String data) {
        Intent intent = new Intent(kLoadManagerUpdated);
        intent.putExtra("url", url);
        intent.putExtra("data", data);
        LocalBroadcastManager.getInstance(ApplicationContext.get()).sendBroadcast(intent);
    }

    /**
     * Appends at the back without starting loads, so callers run initLoad afterwards. A URL
     * already waiting or running is not added twice, while a detached item is queued again.
     */
    private void addUrl(String url) {
        LoadItem item = itemLookup.get(url);

        if (item == null) {
            LoadItem newItem = new LoadItem(url, loadQueue, this);
            itemLookup.put(url, newItem);
            loadQueue.add(newItem);
        } else if (item.currentQueue == null) {
            loadQueue.add(item);
            item.currentQueue = loadQueue;
        }
    }

    /**
     * Example: with five queued and none running, three start and the other two wait for
     * dataLoaded.
     */
    private void initLoad() {
        while (loadQueue.size() > 0 && currentConcurrent < kMaxConcurrentRequests) {
            doNextLoad();
        }
    }

    /**
     * Always removes the head; an item already requesting is detached instead of being sent a
     * second time.
     */
    private void doNextLoad() {
        LoadItem loadItem = loadQueue.get(0);
        if (!loadItem.requesting) {
            loadItem.makeRequest();
            activeQueue.add(loadItem);
            loadItem.currentQueue = activeQueue;
            currentConcurrent++;
        } else {
            loadItem.currentQueue = null;
        }

        loadQueue.remove(0);
    }

    private void handleSessionExpired() {
    }

    /**
     * Clears every cache and restarts from the startup request.
     */
    public void refreshActiveTeamSpecificData() {
        DataStore.getInstance().clearCaches();
        beginDataLoad(SessionManager.getInstance().getDefaultSessionID());
    }

    /**
     * True when no list is known, when the current app is missing from the list, or when its
     * status is "p".
     */
    public boolean isPromoMode() {
        if (availableApps == null) {
            return true;
        }

        for (int i = 0; i < availableApps.length(); i++) {
            JSONObject possApp = availableApps.optJSONObject(i);
            if (currentApp.equalsIgnoreCase(possApp.optString("appid"))) {
                return possApp.optString("status").equalsIgnoreCase("p");
            }
        }
        return true;
    }

    /**
     * After this, the next startup response takes the first-load branch in
     * handleStartupDataReceived.
     */
    public void reset() {
        availableApps = null;
        currentApp = "";

        LocalBroadcastManager.getInstance(ApplicationContext.get()).sendBroadcast(new Intent(kAppChanged));
    }

    /**
     * Returns the list entry whose appid matches currentApp ignoring case, or null.
     */
    public JSONObject app() {
        if (availableApps == null) {
            return null;
        }
        for (int i = 0; i < availableApps.length(); i++) {
            JSONObject possApp = availableApps.optJSONObject(i);
            if (currentApp.equalsIgnoreCase(possApp.optString("appid"))) {
                return possApp;
            }
        }
        return null;
    }
}
