/*
 * Shows standings for the Facebook friends that FacebookController returns, together with a
 * banner. onCreate binds an adapter to mStandingsList, requests the banner and, when logged in to
 * Facebook, asks FacebookController for app friends; the answer comes back as a local
 * "facebookfriends" broadcast. The receiver gathers the friend ids and posts them to the standings
 * endpoint. The JSON array it gets back replaces the list contents in place so the adapter sees
 * them. Tapping a row stores that row's team id in FiTState and opens the team summary screen.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.facebook.FacebookRequestError;
import com.bridatro.goalus.FacebookController;
import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.FiTState;
import com.bridatro.goalus.LoadingView;
import com.bridatro.goalus.R;
import com.bridatro.goalus.RequestManager;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.adapter.FacebookStandingsAdapter;
import com.bridatro.goalus.bannermanager.BannerManager;
import com.bridatro.goalus.bannermanager.BannerManagerConstants;
import com.bridatro.goalus.bannermanager.BannerModel;
import com.bridatro.goalus.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookStandingsActivity extends ListActivity implements AdapterView.OnItemClickListener, BannerManager.BannerManagerDelegate
{
    private static final String TAG = FacebookStandingsActivity.class.getCanonicalName();

    private Context mContext;
    /**
     * Shared with the adapter, so it is cleared and refilled in place rather than replaced.
     */
    private ArrayList<JSONObject> mStandingsList = new ArrayList<JSONObject>();
    private FacebookStandingsAdapter mAdapter;
    /**
     * Id that BannerManager returns for this screen's request; bannerLoaded uses it to pick out
     * this banner, and onDestroy uses it to remove the banner.
     */
    private int bannerId;
    private LinearLayout bannerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_facebookstandings);
        mContext = this;

        mAdapter = new FacebookStandingsAdapter(this, mStandingsList);
        setListAdapter(mAdapter);
        getListView().setOnItemClickListener(this);

        bannerLayout = (LinearLayout) findViewById(R.id.bannerManagerView);
        BannerModel bModel = new BannerModel(null, null, "Facebook", BannerManagerConstants.BannerSizes.EBanner53);
        bannerId = BannerManager.getInstance().requestBannerWithDetails(bModel, this, mContext);

        getFacebookFriends();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The receiver is registered only between onResume and onPause, so friend results are
        // handled only while the screen is in front.
        LocalBroadcastManager.getInstance(this).registerReceiver(mFacebookReceiver, new IntentFilter("facebookfriends"));
    }

    @Override
    public void onPause()
    {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFacebookReceiver);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        BannerManager.getInstance().removeBanner(bannerId);
    }

    private void getFacebookFriends()
    {
        // Without a Facebook login nothing is requested and the list stays empty;
        // facebookBannerPressed tries again once logged in.
        if (FacebookController.getInstance(mContext).isFacebookLoggedIn())
        {
            LoadingView.showLoading(mContext, true);
            FacebookController.getInstance(mContext).getAppFriends();
        }
    }

    public void facebookBannerPressed(View v)
    {
        if (!FacebookController.getInstance(mContext).isFacebookLoggedIn())
        {
            Utils.logout(mContext, true);
        }
        else
        {
            getFacebookFriends();
        }
    }

    private BroadcastReceiver mFacebookReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            LoadingView.dismissLoading();
            String action = intent.getAction();

            if (action.equals("facebookfriends"))
            {
                LoadingView.dismissLoading();
                // An error extra takes precedence; friend data is read only when no error is
                // present.
                FacebookRequestError error = intent.getParcelableExtra("error");
                if (error != null)
                {
                    Utils.simpleAlert(mContext, error.getErrorMessage());
                }
                else if (intent.hasExtra("object"))
                {
                    try
                    {
                        // Example: an object extra of {"data":[{"id":"12"},{"id":"34"}]} yields
                        // the friends parameter ["12","34"]; an empty data array sends no request.
                        JSONArray array = new JSONObject(intent.getStringExtra("object")).getJSONArray("data");
                        JSONArray ids = new JSONArray();
                        for (int i = 0; i < array.length(); i++)
                            ids.put(array.getJSONObject(i).getString("id"));
                        if (ids.length() > 0)
                            requestFbFriends(ids.toString());
                    }
                    catch (JSONException e)
                    {
                        Log.v(TAG, e.getLocalizedMessage());
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    private void requestFbFriends(String friends)
    {
        if (Utils.dataConnection(mContext))
        {
            LoadingView.showLoading(mContext, true);
            RequestParams params = new RequestParams();
            params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            params.put("friends", friends);
            RequestManager.post(FiTConfig.g_getfacebookstandings_url, params, new AsyncHttpResponseHandler()
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response)
                {
                    LoadingView.dismissLoading();
                    try
                    {
                        JSONArray array = new JSONArray(new String(response));
                        // A body that is not a JSON array throws and is caught, so the previous
                        // list stays shown.
                        if (array != null)
                        {
                            // Cleared before refilling so that repeated requests replace the rows
                            // instead of appending to them.
                            mStandingsList.clear();
                            for (int x = 0; x < array.length(); x++)
                            {
                                mStandingsList.add(array.getJSONObject(x));
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
                {
                    LoadingView.dismissLoading();
                    Utils.simpleAlert(mContext, mContext.getString(R.string.failedtogetfacebookfriends));
                }
            });
        }
        else
        {
            Utils.simpleAlert(mContext, mContext.getResources().getString(R.string.offlineerror));
        }

    }

    /*
     * Facebook list item click.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Each row must carry a numeric userteamid; the value reaches the next screen through
        // shared FiTState, not through the intent.
        FiTState.ID_TEAM_SELECTED = Integer.parseInt(((JSONObject) parent.getAdapter().getItem(position)).optString("userteamid"));
        FiTState.IS_OTHER_TEAM_FROM_WORLDCHAMPIONSHIP = true;
        Intent i = new Intent(FacebookStandingsActivity.this, ITeamSummaryPlayersTransfersH2HActivity.class);
        i.putExtra("hideHome", true);
        startActivity(i);
    }

    @Override
    public void bannerLoaded(int Id, View banner)
    {
        // BannerManager serves other screens too, so only the banner with this screen's id is
        // shown, and any earlier banner is swapped out.
        if (Id == bannerId && banner != null)
        {
            if (bannerLayout.getChildCount() > 0)
            {
                bannerLayout.removeAllViews();
            }
            bannerLayout.addView(banner);
            bannerLayout.invalidate();
        }
    }

    /**
     * A failed banner leaves the layout as it is.
     */
    @Override
    public void bannerError(int Id)
    {}
}
