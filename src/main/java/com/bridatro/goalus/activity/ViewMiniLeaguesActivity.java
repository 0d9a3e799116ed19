/*
 * Shows mini leagues that the user's Facebook friends belong to and, when joining a league, last
 * season's leagues, with a search box that hands off to MiniLeaguesActivity. onCreate binds the
 * Facebook adapter to the shared jsonObjects list and calls getFriends, whose result comes back as
 * a "facebookfriends" local broadcast. mFacebookReceiver turns that broadcast into an array of
 * friend ids, posts it to the server, and refills jsonObjects from the reply. Last-season data
 * comes either straight from the LoadManager cache or later through a "loadmanagerloadeddata"
 * broadcast matched against requestUrl. Both receivers are registered only between onResume and
 * onPause, and global FiTState flags choose the title and the back navigation.
 */
package com.bridatro.goalus.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookRequestError;
import com.bridatro.goalus.FacebookController;
import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.FiTState;
import com.bridatro.goalus.LoadManager;
import com.bridatro.goalus.LoadingView;
import com.bridatro.goalus.R;
import com.bridatro.goalus.RequestManager;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.adapter.FacebookMinileaguesAdapter;
import com.bridatro.goalus.adapter.MiniLeaguesAdapter;
import com.bridatro.goalus.model.MiniLeagueModel;
import com.bridatro.goalus.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewMiniLeaguesActivity extends Activity {
    private final static String TAG = ViewMiniLeaguesActivity.class.getCanonicalName();
    /**
     * Backing list for the Facebook adapter; it is cleared and refilled in place, never replaced,
     * so notifyDataSetChanged is enough for the adapter to show new rows.
     */
    private ArrayList<JSONObject> jsonObjects = new ArrayList<>();
    private ListView mFBList, lastSeasonListView;
    private LinearLayout mViewLoginToFacebook;

    private Context mContext;
    /**
     * Holds the last URL requested for last-season leagues, so mMessageReceiver can ignore
     * LoadManager broadcasts meant for other requests.
     */
    private String requestUrl = "";
    private FacebookMinileaguesAdapter mFBListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_view_mini_leagues);
        mContext = this;
        mViewLoginToFacebook = (LinearLayout) findViewById(R.id.login_to_facebook);
        lastSeasonListView = (ListView) findViewById(R.id.last_season_leagues_list);
        mFBList = (ListView) findViewById(R.id.facebook_leagues_list);
        mFBListAdapter = new FacebookMinileaguesAdapter(this, jsonObjects);
        mFBList.setAdapter(mFBListAdapter);
        // The friends request starts here, but its broadcast is handled only if it arrives after
        // onResume has registered mFacebookReceiver.
        getFriends();
        // For backInStack if mini league search
        FiTState.IS_SEARCH = false;
        FiTState.SEARCH_VALUE = "";
        // In join mode the title changes and the last-season section becomes visible; its data is
        // loaded in onResume, not here.
        if (FiTState.IS_JOIN_TO_MINILEAGUE) {
            TextView title = (TextView) findViewById(R.id.navtitle_viewminileagues);
            title.setText(getString(R.string.joinMiniLeagueTitle));
            findViewById(R.id.text_ls_ml).setVisibility(View.VISIBLE);
            findViewById(R.id.last_season_leagues_list).setVisibility(View.VISIBLE);
        }
        final EditText searchField = (EditText) this.findViewById(R.id.edit_view_mini_leagues);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action is consumed; with empty text it returns true
                // without navigating, so the screen stays open.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!searchField.getText().toString().equals("")) {
                        // Finishing first keeps this screen out of the back stack once the search
                        // results screen opens.
                        finish();
                        startActivity(new Intent(ViewMiniLeaguesActivity.this,
                                MiniLeaguesActivity.class).putExtra("search", searchField
                                .getText().toString()));
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration here is paired with unregistration in onPause, so broadcasts sent while the
        // activity is paused are not received.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("loadmanagerloadeddata"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mFacebookReceiver, new IntentFilter("facebookfriends"));
        // Last-season leagues are refetched on every resume in join mode, with refresh false so a
        // cached response can be used.
        if (FiTState.IS_JOIN_TO_MINILEAGUE)
            getActivityData(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFacebookReceiver);
    }

    private void getActivityData(boolean refresh) {
        // The spinner stays up if LoadManager has no data yet; mMessageReceiver dismisses it when
        // the broadcast arrives.
        LoadingView.showLoading(this, true);
        // The session id is formatted into the URL, and the result is stored in requestUrl for the
        // receiver's match.
        requestUrl = String.format(FiTConfig.g_getlastseasonleagues_url, SessionManager.getInstance().getDefaultSessionID());
        String responseBody = LoadManager.getInstance().dataForURLString(requestUrl, refresh, 900000);
        // A non-null body is parsed at once; null means the data arrives later through
        // mMessageReceiver.
        if (responseBody != null) {
            LoadingView.dismissLoading();
            try {
                dataLoaded(responseBody);
            } catch (JSONException e) {
                Log.v(TAG, "JSON error when parsing server response for Last seasons mini leagues: " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Expects an object with a "data" array and builds one MiniLeagueModel per element behind a
     * new adapter; for example {"data":[]} gives an empty list and shows the no-items view. A
     * missing "data" key throws JSONException, which both callers log.
     */
    private void dataLoaded(String data) throws JSONException {
        if (data != null) {
            JSONArray array = new JSONObject(data).getJSONArray("data");
            ArrayList<MiniLeagueModel> mls = new ArrayList<>();
            for (int i = 0; i < array.length(); i++)
                mls.add(new MiniLeagueModel(array.getJSONObject(i)));
            lastSeasonListView.setAdapter(new MiniLeaguesAdapter(this, mls));
            if (array.length() > 0)
                findViewById(R.id.ml_lastseason_noitems).setVisibility(View.GONE);
            else
                findViewById(R.id.ml_lastseason_noitems).setVisibility(View.VISIBLE);

        } else
            Utils.simpleAlert(this, getString(R.string.failedToGetMl));
    }

    private void getFriends() {
        boolean facebookLoggedIn = FacebookController.getInstance(mContext).isFacebookLoggedIn();
        // When logged in, the list is shown and the login prompt hidden before requesting friends;
        // otherwise only the login prompt shows.
        if (facebookLoggedIn) {
            LoadingView.showLoading(mContext, true);
            mFBList.setVisibility(View.VISIBLE);
            mViewLoginToFacebook.setVisibility(View.GONE);
            FacebookController.getInstance(mContext).getAppFriends();
        } else {
            mViewLoginToFacebook = (LinearLayout) findViewById(R.id.login_to_facebook);
            mViewLoginToFacebook.setVisibility(View.VISIBLE);
            mFBList.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware search and enter keys behave like the keyboard search action and are always
        // consumed, even when the field is empty.
        if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) {
            final EditText s = (EditText) findViewById(R.id.edit_view_mini_leagues);
            if (!s.getText().toString().equals("")) {
                finish();
                startActivity(new Intent(this, MiniLeaguesActivity.class)
                        .putExtra("search", s.getText().toString()));
            }
            return true;
        } else
            return super.onKeyUp(keyCode, event);
    }

    //mini league search
    public void viewPublicMiniLeagues(View view) {
        // Opens the search screen with an empty "search" extra, which the search box itself never
        // sends.
        finish();
        startActivity(new Intent(this, MiniLeaguesActivity.class).putExtra("search", ""));
    }

    public void onLoginToFB(View v) {
        Utils.logout(mContext, true);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; the H2H flag is checked before the
        // competition flag, and if neither is set, nothing new is started.
        super.onBackPressed();
        finish();
        if (FiTState.IS_MINI_LEAGUE_H2H_CHALLENGES) {
            startActivity(new Intent(this, H2HChallengesActivity.class));
        } else if (FiTState.IS_ACTIVITY_FROM_COMPETITION) {
            startActivity(new Intent(this, CompetitionActivity.class));
        }

        // Search state is reset so the next screen does not inherit the last query.
        FiTState.IS_SEARCH = false;
        FiTState.SEARCH_VALUE = "";
    }

    // Broadcast receiver that listens for load manager notifications

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The spinner is dismissed before the URL check, so a broadcast for any URL hides it.
            LoadingView.dismissLoading();
            String URLString = intent.getStringExtra("url");
            // Only the response for this screen's own request is parsed.
            if (!URLString.equals(requestUrl))
                return;
            String responseBody = intent.getStringExtra("data");
            try {
                dataLoaded(responseBody);
            } catch (JSONException e) {
                Log.v(TAG, "Couldn't parse data: " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver mFacebookReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoadingView.dismissLoading();
            String action = intent.getAction();
            if (action.equals("facebookfriends")) {
                LoadingView.dismissLoading();
                // An error extra from the Facebook request is shown as an alert, and the friend
                // list is not processed.
                FacebookRequestError error = intent
                        .getParcelableExtra("error");
                if (error != null)
                    Utils.simpleAlert(mContext, error.getErrorMessage());
                else {
                    if (intent.hasExtra("object")) {
                        try {
                            // Collects friend ids into a JSON array string; for example
                            // {"data":[{"id":"1"},{"id":"2"}]} becomes ["1","2"].
                            JSONObject object = new JSONObject(intent.getStringExtra("object"));
                            JSONArray array = object.getJSONArray("data");
                            JSONArray friends = new JSONArray();
                            for (int i = 0; i < array.length(); i++)
                                friends.put(array.getJSONObject(i).getString("id"));

                            // With no friends, no server request is made, so the list keeps its
                            // current contents.
                            if (friends.length() > 0)
                                getFacebookMiniLeagues(friends.toString());

                        } catch (JSONException e) {
                            Log.v(TAG, e.getLocalizedMessage());
                            e.printStackTrace();
                        }

                    }
                }
            }
        }
    };

    /**
     * Sends the friend-id JSON string and the session id to the server; when offline, it only
     * shows an alert.
     */
    private void getFacebookMiniLeagues(String friends) throws JSONException {
        if (Utils.isConnectedToNetwork(this)) {
            LoadingView.showLoading(mContext, true);
            RequestParams params = new RequestParams();
            params.put("friends", friends);
            params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            RequestManager.post(FiTConfig.URL_FACEBOOK_MINILEAUGES, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    LoadingView.dismissLoading();
                    // The list is cleared before parsing; if parsing fails partway, the rows read
                    // so far remain and the adapter is still notified.
                    jsonObjects.clear();
                    try {
                        // The reply must be a top-level JSON array, each element passed unchanged
                        // to the Facebook adapter.
                        JSONArray array = new JSONArray(new String(bytes));
                        for (int l = 0; l < array.length(); l++) {
                            JSONObject object = array.getJSONObject(l);
                            jsonObjects.add(object);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mFBListAdapter.notifyDataSetChanged();
                }
                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    // On failure the spinner is dismissed and an alert shown, and jsonObjects
                    // keeps its previous rows.
                    LoadingView.dismissLoading();
                    Utils.simpleAlert(mContext, mContext.getString(R.string.failedtogetfacebookfriends));
                }
            });
        } else
            Utils.simpleAlert(mContext, mContext.getString(R.string.offlineerror));
    }
}
