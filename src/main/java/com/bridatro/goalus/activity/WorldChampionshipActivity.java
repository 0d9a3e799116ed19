/*
 * Shows the standings list for one competition, whose id arrives as the "compid" intent extra,
 * with a banner above it. On each resume the screen registers a local broadcast receiver and asks
 * LoadManager for a URL built from the default session id and the competition id. If LoadManager
 * returns data straight away it is parsed at once; if it returns null, the loading view stays up
 * until a "loadmanagerloadeddata" broadcast for the same URL arrives. Parsing either fills the
 * list from the "current" array or shows the server's description in an alert. Tapping a row
 * stores that team in FiTState and opens the team summary screen.
 */
package com.bridatro.goalus.activity;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.FiTState;
import com.bridatro.goalus.LoadManager;
import com.bridatro.goalus.LoadingView;
import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.adapter.WorldChampionshipCurrentAdapter;
import com.bridatro.goalus.bannermanager.BannerManager;
import com.bridatro.goalus.bannermanager.BannerManagerConstants;
import com.bridatro.goalus.bannermanager.BannerModel;
import com.bridatro.goalus.model.WorldChampionshipModel;
import com.bridatro.goalus.webClient.SessionManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorldChampionshipActivity extends ListActivity implements BannerManager.BannerManagerDelegate {

    private static final String TAG = WorldChampionshipActivity.class.getCanonicalName();
    /**
     * Id that BannerManager returned for this screen's banner request; bannerLoaded ignores
     * callbacks carrying any other id, and onDestroy passes it back to remove the banner.
     */
    private int bannerId;

    private Context mContext;
    private LinearLayout bannerLayout;

    /**
     * Holds the URL built by the latest getActivityData call, so the receiver can drop broadcasts
     * meant for other requests.
     */
    private String requestUrl = "";
    private String compId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_world_championship);

        mContext = this;

        // Overwrites the empty default, and becomes null if the extra is missing.
        compId = getIntent().getStringExtra("compid");

        bannerLayout = (LinearLayout) findViewById(R.id.bannerManagerView);

        BannerModel bannerModel = new BannerModel(null, null, "Standings", BannerManagerConstants.BannerSizes.EBanner53);
        // The returned id is kept because the banner arrives later through bannerLoaded and must
        // be released in onDestroy.
        bannerId = BannerManager.getInstance().requestBannerWithDetails(bannerModel, this, mContext);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only while resumed, so load broadcasts sent while paused are
        // not seen, and the data is asked for again here. It must stay paired with the unregister
        // in onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("loadmanagerloadeddata"));
        getActivityData(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        BannerManager.getInstance().removeBanner(bannerId);
    }

    @Override
    public void bannerLoaded(int bannerModelId, View banner) {
        // A callback for another id or with a null view leaves the current banner untouched.
        // Otherwise any old view is removed first, so the layout holds at most one banner.
        if(bannerModelId == bannerId) {
            if(banner != null) {
                if(bannerLayout.getChildCount() > 0) {
                    bannerLayout.removeAllViews();
                }
                bannerLayout.addView(banner);
                bannerLayout.invalidate();
            }
        }
    }

    @Override
    public void bannerError(int bannerModelId) {
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        WorldChampionshipModel item = (WorldChampionshipModel) l.getAdapter().getItem(position);
        if (item != null) {
            // The team is handed over through static FiTState fields, not intent extras, and only
            // "hideHome" travels in the intent. parseInt throws if the user team id is not
            // numeric.
            FiTState.ID_TEAM_SELECTED = Integer.parseInt(item.getUserteamid());
            FiTState.IS_OTHER_TEAM_FROM_WORLDCHAMPIONSHIP = true;
            startActivity(new Intent(this, ITeamSummaryPlayersTransfersH2HActivity.class).putExtra("hideHome", true));
        }
    }

    private void getActivityData(boolean forceRefresh) {

        // Shown before every request; it is dismissed below when data comes back directly, or by
        // the receiver when it arrives by broadcast.
        LoadingView.showLoading(this, true);
        requestUrl = String.format(FiTConfig.g_getstandings_url, SessionManager.getInstance().getDefaultSessionID(), compId);
        // The third argument is 10 * 60 * 1000 = 600,000 ms, i.e. ten minutes. A null result means
        // the data is not available yet and will come by broadcast.
        String responseData = LoadManager.getInstance().dataForURLString(requestUrl, forceRefresh, 10 * 60 * 1000);
        if (responseData != null) {
            LoadingView.dismissLoading();
            try {
                dataLoaded(responseData);
            } catch (JSONException e) {
                Log.v(TAG, "JSON error when parsing server response for WorldChampionship: " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dismissed for every broadcast, including ones for other URLs that are then ignored.
            LoadingView.dismissLoading();
            if (intent.getStringExtra("url").equals(requestUrl)) {
                String data = intent.getStringExtra("data");
                if (data != null) {
                    try {
                        dataLoaded(data);
                    } catch (JSONException e) {
                        Log.v(TAG, "Couldn't parse data: " + e.getLocalizedMessage());
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * responsecode is read as a string and parsed, and 0 means success. An empty "current" array
     * gives an empty list. Missing keys throw JSONException, which both callers catch and log. Any
     * other code shows the "description" text instead.
     */
    private void dataLoaded(String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        int responseCode = Integer.parseInt(json.getString("responsecode"));
        if (responseCode == 0) {
            JSONArray current = json.getJSONObject("data").getJSONArray("current");
            ArrayList<WorldChampionshipModel> worldChampionshipModels = new ArrayList<WorldChampionshipModel>();
            for (int i = 0; i < current.length(); i++) {
                worldChampionshipModels.add(new WorldChampionshipModel(current.getJSONObject(i)));
            }


            // Each successful load replaces the adapter with a new one instead of updating the old
            // one.
            setListAdapter(new WorldChampionshipCurrentAdapter(this, worldChampionshipModels));
        } else {
            Utils.simpleAlert(mContext, json.getString("description"));
        }
    }
}
