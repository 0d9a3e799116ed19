/*
 * Shows the current session's message inbox as a list, with a banner slot, pull-to-refresh and
 * long-press deletion. Each time the activity resumes, it registers a local broadcast receiver and
 * asks LoadManager for the inbox URL. When LoadManager returns a string, the list is filled at
 * once. Otherwise the receiver handles a later "loadmanagerloadeddata" broadcast whose "url" extra
 * matches requestUrl. Both paths end in dataLoaded, which refills the list that the adapter was
 * built with. Tapping a row opens MessageActivity with the item held in FiTState. Deleting a row
 * posts to the server and then reloads, skipping the cache.
 */
package com.bridatro.goalus.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.FiTState;
import com.bridatro.goalus.LoadManager;
import com.bridatro.goalus.LoadingView;
import com.bridatro.goalus.R;
import com.bridatro.goalus.RequestManager;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.adapter.InboxAdapter;
import com.bridatro.goalus.bannermanager.BannerManager;
import com.bridatro.goalus.bannermanager.BannerManagerConstants;
import com.bridatro.goalus.bannermanager.BannerModel;
import com.bridatro.goalus.model.MessageInboxItem;
import com.bridatro.goalus.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

public class InboxActivity extends Activity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener, BannerManager.BannerManagerDelegate {

    private static final String TAG = InboxActivity.class.getCanonicalName();


    private InboxAdapter mInboxAdapter;
    /**
     * The adapter is built on this exact list instance, so dataLoaded clears and refills it in
     * place instead of assigning a new list.
     */
    private ArrayList<MessageInboxItem> inboxItems = new ArrayList<MessageInboxItem>();

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Holds the URL of the latest inbox request and starts empty. The receiver parses only
     * broadcasts whose "url" extra equals this value.
     */
    private String requestUrl = "";

    private Context mContext;

    /**
     * Id returned by BannerManager for this screen's banner. bannerLoaded matches against it and
     * onDestroy releases it.
     */
    private int bannerId;
    private LinearLayout bannerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.l_inbox);


        // Kept so the anonymous handlers below can reach the activity, since inside them this is
        // the handler object.
        mContext = this;

        mInboxAdapter = new InboxAdapter(this, inboxItems);

        final ListView mListView = (ListView) findViewById(R.id.inboxListView);
        mListView.setAdapter(mInboxAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.inboxRefreshLayout);

        mSwipeRefreshLayout.setOnRefreshListener(this);

        // The refresh spinner cycles through these four colours in order.
        mSwipeRefreshLayout.setColorSchemeResources(R.color.kSecondaryColourOFF,
                R.color.kOctonaryColourOFF,
                R.color.kSecondaryColourOFF,
                R.color.kOctonaryColourOFF);

        bannerLayout = (LinearLayout) findViewById(R.id.bannerManagerView);
        // Asks for an "Inbox" banner of size EBanner53. The view arrives later through
        // bannerLoaded, and bannerError ignores failures.
        BannerModel bannerModel = new BannerModel(null, null, "Inbox", BannerManagerConstants.BannerSizes.EBanner53);
        bannerId = BannerManager.getInstance().requestBannerWithDetails(bannerModel, this, mContext);

    }


    @Override
    protected void onResume() {
        super.onResume();


        // The receiver is registered before the request is made, so a broadcast answering this
        // request is not missed. Because it is unregistered in onPause, broadcasts are only
        // handled while the activity is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("loadmanagerloadeddata"));

        // Passing false lets cached data be used; only pull-to-refresh and post-delete reloads
        // pass true.
        getActivityData(false);
    }



    @Override
    protected void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void bannerError(int bannerID) {

    }

    @Override
    public void bannerLoaded(int bannerID, View bannerView) {
        // Callbacks for any other banner id are ignored, and a null view leaves the current banner
        // in place.
        if (bannerID == bannerId) {
            if (bannerView != null) {
                // Any earlier banner is removed first, so a repeated load replaces the banner
                // instead of stacking a second one.
                if (bannerLayout.getChildCount() > 0) {
                    bannerLayout.removeAllViews();
                }

                bannerLayout.addView(bannerView);
                bannerLayout.invalidate();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        BannerManager.getInstance().removeBanner(bannerId);
    }

    /**
     * manages network request for data
     *
     * @param pIgnoreCache - set to true when need fresh data
     */
    private void getActivityData(boolean pIgnoreCache) {
        // The inbox URL is the configured format string with the default session id substituted
        // in.
        requestUrl = String.format(FiTConfig.g_getinbox_url, SessionManager.getInstance().getDefaultSessionID());

        LoadingView.showLoading(this, false);

        // 300000 ms is the five-minute cache age. When pIgnoreCache is true the cache is bypassed.
        String savedString = LoadManager.getInstance().dataForURLString(requestUrl, pIgnoreCache, 300000);

        // A null result means no data is ready yet. The loading view then stays up until the
        // receiver dismisses it.
        if (savedString != null) {
            LoadingView.dismissLoading();
            if(mSwipeRefreshLayout.isRefreshing()) mSwipeRefreshLayout.setRefreshing(false);
            try {
                dataLoaded(savedString);
            } catch (JSONException e) {
                Log.v(TAG, "JSON error when parsing server response for Newsfeed article: " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Dismisses the loading view and the refresh spinner for every broadcast of this action, but
     * parses the data only when its URL matches requestUrl.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            LoadingView.dismissLoading();
            if(mSwipeRefreshLayout.isRefreshing()) mSwipeRefreshLayout.setRefreshing(false);

            // Get extra data included in the Intent
            String url = intent.getStringExtra("url");

            if (url.equals(requestUrl)) {
                // If the "data" extra is missing, response is null and dataLoaded shows the
                // failure alert.
                String response = intent.getStringExtra("data");

                try {
                    dataLoaded(response);
                } catch (JSONException e) {
                    Log.v(TAG, "Couldn't parse data: " + e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * Expects a JSON array of message objects, and each element becomes one row in order. For
     * example, "[{...},{...}]" gives two rows. If parsing throws partway, the list may already be
     * cleared or partly filled, but the adapter is not notified.
     */
    private void dataLoaded(String savedString) throws JSONException {
        if (savedString != null)  // Check that the response is not null
        {
            inboxItems.clear();
            JSONArray mJArray = new JSONArray(savedString);
            for (int i = 0; i < mJArray.length(); i++) {
                MessageInboxItem item = new MessageInboxItem(mJArray.getJSONObject(i));

                inboxItems.add(item);
            }

            mInboxAdapter.notifyDataSetChanged();
        } else //the response is null
        {
            //show failure message
            Utils.simpleAlert(this, mContext.getString(R.string.failedtogetyourinbox));
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item is read through the adapter at the clicked position.
            MessageInboxItem item = (MessageInboxItem) parent.getAdapter().getItem(position);


            // The chosen item is handed over through the static FiTState field, because the intent
            // below carries no extras.
            FiTState.messageInboxItem = item;

            Intent openMessageOpen = new Intent(this, MessageActivity.class);
            startActivity(openMessageOpen);
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // The first visible child's top is 0 when the list sits at its very top and negative once
        // scrolled. An empty list counts as 0.
        int topRowVerticalPosition =
                (view == null || view.getChildCount() == 0) ?
                        0 : view.getChildAt(0).getTop();
        // Refresh is enabled only at the top. For example, a top of -12 disables it, so dragging
        // down mid-list scrolls instead of refreshing.
        mSwipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onRefresh() {
        // Forced past the 5-minute cache, so a pull always fetches the inbox again.
        getActivityData(true);
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // Taken now, so a reload while the prompt is open cannot change which conversation goes.
        final MessageInboxItem item = inboxItems.get(position);

        DialogInterface.OnClickListener mConfirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button deletes; any other choice leaves the conversation
                // alone.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    deleteConversation(item);
                }
            }
        };

        Utils.yesNoAlert(this, getString(R.string.deleteConvoTitle), mConfirmListener);


        // Returning true consumes the long press, so onItemClick does not also fire and open the
        // message.
        return true;
    }

    private void deleteConversation(MessageInboxItem item) {
        // When offline, only an alert is shown and nothing is sent.
        if (Utils.dataConnection(this)) {
            LoadingView.showLoading(this, false);

            RequestParams params = new RequestParams();
            params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            params.put("conversationid", String.valueOf(item.getConversationid()));

            RequestManager.post(FiTConfig.g_deletemessage_url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    LoadingView.dismissLoading();
                    // The status code and body are not inspected. Any success reloads the inbox
                    // bypassing the cache, so the deleted conversation drops out.
                    getActivityData(true);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                    LoadingView.dismissLoading();
                    // On failure the list is left as it was.
                    Utils.simpleAlert(mContext, mContext.getString(R.string.deleteConvoFail));
                }
            });


        } else {
            Utils.simpleAlert(this, getString(R.string.offlineerror));
        }
    }

}
