/*
 * Shows the store's entry screen: a sale banner driven by PurchaseManager's discount mode, buttons
 * that open the credits and pitches stores, and a free-credits button that opens a Tapjoy offer
 * placement. The free-credits path starts the placement directly when Tapjoy is connected, or
 * shows a loading view and connects first, in which case onConnectSuccess starts the placement and
 * onConnectFailure only clears the loading view. Before each placement request the device
 * ANDROID_ID is posted to the server together with the session ID.
 */
package com.bridatro.goalus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.LoadingView;
import com.bridatro.goalus.R;
import com.bridatro.goalus.RequestManager;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.manager.PurchaseManager;
import com.bridatro.goalus.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.util.Locale;

import org.apache.http.Header;

public class StoreHomeActivity extends Activity implements TJConnectListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set the content view to the layout file
        setContentView(R.layout.l_store_home);

        // The "hidehome" extra hides the home button with INVISIBLE, so the button keeps its space
        // in the layout.
        if (getIntent().getBooleanExtra("hidehome", false) == true) {
            findViewById(R.id.btn_title_home).setVisibility(View.INVISIBLE);
        }

        TextView saleTextView = (TextView) findViewById(R.id.btn_store_credits_sale);

        // With discount mode on, the banner shows the formatted percent discount; otherwise GONE
        // removes it from the layout.
        if (PurchaseManager.getInstance().getDiscountMode() == true) {
            saleTextView.setVisibility(View.VISIBLE);
            saleTextView.setText(String.format(Locale.getDefault(), getString(R.string.tvc_storecreditssection_txt_saleonformat), PurchaseManager.getInstance().getPercentDiscount()));
        } else {
            saleTextView.setVisibility(View.GONE);
        }
    }

    // Starts the credits purchase store activity
    public void onFitCreditsClick(View v) {
        Intent intent = new Intent(this, StoreCreditsActivity.class);
        startActivity(intent);
    }

    // Tell the user how they can get credits for free
    public void earnFreeCreditsPressed(View v) {
        // Show the Tapjoy placement, connecting first if needed
        if (PurchaseManager.getInstance().isTapjoyEnabled() == true) {

            if (Tapjoy.isConnected()) {
                startTapjoyWall();
            } else {
                // The loading view shown here is dismissed by onConnectSuccess or
                // onConnectFailure.
                LoadingView.showLoading(this, true);
                Utils.connectTapjoy(this);
            }
        }
    }

    private void startTapjoyWall() {

        sendGID();
        LoadingView.showLoading(this, false);
        // The Tapjoy user ID is set from Utils.getCurrentUserId before the placement is requested.
        Tapjoy.setUserID(Utils.getCurrentUserId(this));

        // The loading view is dismissed on request success or failure and again when content is
        // ready, at which point the content is shown at once; the other callbacks do nothing.
        TJPlacement tjPlacement = new TJPlacement(this, FiTConfig.kTapJoyPlacement(), new TJPlacementListener() {
            @Override
            public void onRequestSuccess(TJPlacement placement) {
                LoadingView.dismissLoading();
            }

            @Override
            public void onRequestFailure(TJPlacement placement, TJError error) {
                LoadingView.dismissLoading();
            }

            @Override
            public void onContentReady(TJPlacement placement) {
                LoadingView.dismissLoading();
                placement.showContent();
            }

            @Override
            public void onContentShow(TJPlacement placement) {

            }

            @Override
            public void onContentDismiss(TJPlacement placement) {

            }

            @Override
            public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {

            }

            @Override
            public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {

            }
        });

        tjPlacement.requestContent();
    }

    // Starts the pitch store activity
    public void onStorePitchesClick(View v) {
        Intent intent = new Intent(this, StorePitchesActivity.class);
        startActivity(intent);
    }

    // Go home
    public void home(View v) {
        finish();
    }

    private void sendGID() {

        // Skipped when there is no session; both response callbacks are empty, so the outcome of
        // the post is ignored.
        if (SessionManager.getInstance().getDefaultSessionID() != null) {

            String gid = Settings.Secure.getString(this.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            RequestParams params = new RequestParams();
            params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            params.put("gid", gid);

            RequestManager.post(FiTConfig.g_setexistinguserinfo_url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }
            });
        }
    }

    @Override
    public void onConnectSuccess() {
        LoadingView.dismissLoading();
        startTapjoyWall();
    }

    @Override
    public void onConnectFailure() {
        LoadingView.dismissLoading();
    }
}
