/*
 * Sells the two credit bundles through Google Play in-app billing and reports each purchase to the
 * game server. onCreate fills the list with two product IDs from string resources and starts the
 * billing helper; once setup succeeds, getProductDetails queries Play, and the inventory listener
 * stores the returned SkuDetails, refreshes the adapter and consumes any bundle still owned. A
 * list click launches the purchase flow with a payload derived from the session; a verified
 * purchase goes to handlePaymentSuccess, which posts it to the add-credits URL and, on success,
 * consumes it and reloads account data. Async callbacks check mHelper for null because onDestroy
 * disposes and clears it.
 */
package com.bridatro.goalus.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.LoadManager;
import com.bridatro.goalus.LoadingView;
import com.bridatro.goalus.R;
import com.bridatro.goalus.RequestManager;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.adapter.StoreListAdapter;
import com.bridatro.goalus.manager.PurchaseManager;
import com.bridatro.goalus.model.StoreItem;
import com.bridatro.goalus.purchasing.IabHelper;
import com.bridatro.goalus.purchasing.IabResult;
import com.bridatro.goalus.purchasing.Inventory;
import com.bridatro.goalus.purchasing.Purchase;
import com.bridatro.goalus.purchasing.SkuDetails;
import com.bridatro.goalus.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreCreditsActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Used for alerts and loading views, including from async billing and HTTP callbacks; onCreate
     * sets it and onResume sets it again.
     */
    private Context mContext;

    private String TAG = StoreCreditsActivity.class.getCanonicalName();
    /**
     * A purchase accepted by Play but not yet confirmed by the server. It stays set when the post
     * fails or there is no connection, and while it is set every list click resends it instead of
     * starting a new purchase; only a successful server response clears it.
     */
    private Purchase currentPurchase = null;
    private IabHelper mHelper;
    /**
     * Rows shown in the list, in the fixed order 100 bundle then 500 bundle; onItemClick maps a
     * click position to a product ID through this list.
     */
    private ArrayList<StoreItem> listObjects = new ArrayList<>();
    /**
     * Play details for the bundles, filled by the inventory listener; every reader skips null
     * entries. It is empty until the query finishes, which onItemClick treats as purchases being
     * unavailable.
     */
    private ArrayList<SkuDetails> skuObjects = new ArrayList<>();
    private StoreListAdapter listAdapter;
    private ListView mList;

    /**
     * Product IDs read from string resources in onCreate; they are null before that, so every
     * method that compares against them relies on onCreate having run.
     */
    public String PURCHASE_100_CREDITS;
    public String PURCHASE_500_CREDITS;

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs after the query started by getProductDetails; on failure nothing is added, so
        // skuObjects stays empty and clicks show the purchases-disabled alert.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            LoadingView.dismissLoading();

            if (result.isFailure()) {
                Log.v(TAG, "Failed to get inventory" + result.getMessage());
                return;
            }

            SkuDetails inventory1 = inventory.getSkuDetails(PURCHASE_100_CREDITS);
            SkuDetails inventory2 = inventory.getSkuDetails(PURCHASE_500_CREDITS);

            // Appended without null checks, in the same order as listObjects; another query result
            // would append again rather than replace.
            skuObjects.add(inventory1);
            skuObjects.add(inventory2);
            listAdapter.notifyDataSetChanged();

            // Consume any bundles that are still owned
            Purchase premiumPurchase = inventory.getPurchase(PURCHASE_100_CREDITS); /* hundred credit bundle */
            // Only owned bundles whose payload matches the current session are consumed here; a
            // purchase made under another session ID stays owned.
            if (premiumPurchase != null  && verifyDeveloperPayload(premiumPurchase)) {
                consumePurchase(premiumPurchase);
            }

            premiumPurchase = inventory.getPurchase(PURCHASE_500_CREDITS); /* five hundred credit bundle */
            if (premiumPurchase !=null && verifyDeveloperPayload(premiumPurchase)) {
                consumePurchase(premiumPurchase);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set the content view to the layout file
        setContentView(R.layout.l_store_credits);

        // set the context
        mContext = this;

        TextView saleTextView = (TextView) findViewById(R.id.saleTextView);
        // The sale banner keeps its layout visibility unless discount mode is on, in which case
        // the format string receives the percent discount.
        if (PurchaseManager.getInstance().getDiscountMode() == true) {
            saleTextView.setVisibility(View.VISIBLE);
            saleTextView.setText(String.format(Locale.getDefault(), getString(R.string.tvc_storecreditssection_txt_saleonformat), PurchaseManager.getInstance().getPercentDiscount()));
        }

        TextView expiringMsg = (TextView) findViewById(R.id.creditsExpiringMsg);
        if (PurchaseManager.getInstance().isCreditsExpiring() == true) {
            expiringMsg.setVisibility(View.VISIBLE);
        }

        PURCHASE_100_CREDITS = getString(R.string.PURCHASE_100_CREDITS);
        PURCHASE_500_CREDITS = getString(R.string.PURCHASE_500_CREDITS);

        listObjects.add(new StoreItem(PURCHASE_100_CREDITS));
        listObjects.add(new StoreItem(PURCHASE_500_CREDITS));

        mList = (ListView) findViewById(R.id.store_list);
        listAdapter = new StoreListAdapter(this, listObjects, this);
        mList.setAdapter(listAdapter);
        mList.setOnItemClickListener(this);

        // The billing public key is the concatenation of seven string resources in the order A
        // through G; IabHelper uses it to check purchase signatures.
        String base64EncodedPublicKey = getString(R.string.lKeyA) + getString(R.string.lKeyB) + getString(R.string.lKeyC) + getString(R.string.lKeyD) + getString(R.string.lKeyE) + getString(R.string.lKeyF) + getString(R.string.lKeyG);

        /* Create the helper, passing it our context and the public key to verify signatures with */
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {

                // On setup failure the user is alerted and no query runs, so skuObjects stays
                // empty.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Utils.simpleAlert(mContext, mContext.getString(R.string.purchasesDisabled));
                    Log.d(TAG, "Problem setting up In-app Billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // now we can query the products!
                getProductDetails();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // dispose can throw while an async billing operation is running; the exception is only
        // logged and mHelper is cleared anyway, which is what the callbacks' null checks look for.
        if (mHelper != null) {
            try {
                mHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            } finally {
                Log.v(TAG, "On destroy finally reached");
            }
        }
        mHelper = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        mContext = this;
    }

    // returns the number of credits we get for any productId
    public int numberOfCreditsForProduct(String productId) {

        if (productId.equalsIgnoreCase(PURCHASE_100_CREDITS)) {
            return PurchaseManager.getInstance().getBundle1Cost();
        }

        if (productId.equalsIgnoreCase(PURCHASE_500_CREDITS)) {
            return PurchaseManager.getInstance().getBundle2Cost();
        }

        return 0;
    }

    // returns the price per credit string for a given productId
    public String pricePerCreditForProduct(String productId) {

        // Looks for the SkuDetails whose SKU matches exactly and whose micros price is non-zero;
        // returns an empty string if none qualifies.
        for (SkuDetails value : skuObjects) {

            if (value != null) {

                if (value.getSku() != null && value.getSku().equals(productId))  {

                    if (value.getPriceMicros() != 0) {

                        try {
                            // The micros price divided by the credit count, e.g. 990000 micros
                            // over 100 credits gives 9900, formatted with up to four decimals and
                            // wrapped as "(9900 <per-credit title>)".
                            double cost = (value.getPriceMicros() / numberOfCreditsForProduct(productId));
                            DecimalFormat decimalFormat = new DecimalFormat("#.####");
                            String formattedString = decimalFormat.format(cost);
                            return "(" + formattedString + " " + getString(R.string.perCreditTitle) + ")";
                        } catch (NumberFormatException e) {
                            Log.v(TAG, "Number format error: " + e.getLocalizedMessage());
                        }
                    }
                }
            }
        }

        return "";
    }

    // gets the price for a productId
    public String priceForProduct(String productId) {

        // Unlike pricePerCreditForProduct, this match ignores case; it returns the Play-formatted
        // price, or an empty string until details arrive.
        for (SkuDetails value : skuObjects) {

            if (value != null) {

                if (value.getSku() != null && value.getSku().equalsIgnoreCase(productId) )  {
                    return value.getPrice();
                }
            }
        }

        return "";
    }

    // queries google play for product details
    private void getProductDetails() {

        // This loading view stays up until the inventory listener dismisses it.
        LoadingView.showLoading(mContext, false);
        List<String> mySkus = new ArrayList<>();
        mySkus.add(PURCHASE_100_CREDITS);
        mySkus.add(PURCHASE_500_CREDITS);

        try {
            // Passing true asks Play for item details on the listed SKUs, which is what fills
            // skuObjects; if another async operation is running, the exception is only logged.
            mHelper.queryInventoryAsync(true, mySkus, null, mQueryFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Disabled so repeated taps can't start overlapping purchases or resends.
        mList.setEnabled(false);

        // resend a purchase that hasn't been delivered to the server yet
        if (currentPurchase != null) {
            // The resend path returns before the finally below, so the list stays disabled until
            // the server post succeeds.
            handlePaymentSuccess(currentPurchase);
            return;
        }

        if (skuObjects.size() == 0) {
            Utils.simpleAlert(mContext, mContext.getString(R.string.purchasesDisabled));
            mList.setEnabled(true);
            return;
        }

        // Creates an object filtered from the content list
        String selectedProductId = listObjects.get(position).getProductId();
        SkuDetails selectedInventory = null;

        for (SkuDetails item : skuObjects) {
            if (item != null) {
                if (item.getSku().equals(selectedProductId)) {
                    selectedInventory = item;
                    break;
                }
            }
        }

        if (selectedInventory == null) {
            Utils.simpleAlert(mContext, mContext.getString(R.string.purchasesDisabled));
            mList.setEnabled(true);
            return;
        }

        LoadingView.showLoading(mContext, false);
        // The payload is the MD5 of the session ID, "|" and the SKU; verifyDeveloperPayload
        // recomputes the same string, so launch and verification must happen under the same
        // session.
        String payload = Utils.md5(SessionManager.getInstance().getDefaultSessionID() + "|" + selectedInventory.getSku());
        final String sku_final = selectedInventory.getSku();

        try {

            // 10001 is the request code for this flow; its result returns through
            // onActivityResult, which hands it to mHelper.
            mHelper.launchPurchaseFlow(
                    this,
                    sku_final,
                    10001,
                    new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

                            LoadingView.dismissLoading();

                            // Have we been disposed of in the meantime? If so, quit.
                            if (mHelper == null)
                                return;

                            if (result.isFailure()) {

                                // The code treats response -1005 as the user cancelling: it is
                                // logged with no alert.
                                if (result.getResponse() == -1005) {
                                    Log.v(TAG, "User cancelled");
                                } else {
                                    Utils.simpleAlert(mContext, result.getMessage());
                                }

                                // Oh no, there was a problem.
                                Log.d(TAG, "Error purchasing: " + result);
                                return;
                            }

                            if (!verifyDeveloperPayload(purchase)) {
                                Utils.simpleAlert(mContext, mContext.getString(R.string.purchaseVerificationFailure));
                            } else {
                                // The purchase must be for the SKU this click launched; any other
                                // SKU only shows an alert.
                                if (purchase.getSku().equals(sku_final)) {
                                    handlePaymentSuccess(purchase);
                                } else {
                                    Utils.simpleAlert(mContext, mContext.getString(R.string.somethingwentwrongwiththispurchase));
                                }
                            }
                        }
                    },
                    payload);

        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        } finally {
            // Runs as soon as launchPurchaseFlow returns, so the list is re-enabled while the Play
            // purchase screen is still open.
            mList.setEnabled(true);
        }
    }

    /**
     * Verifies the developer payload of a purchase.
     */
    boolean verifyDeveloperPayload(Purchase p) {

        if (p != null) {
            // For example, session "abc" and SKU "x" require the payload to equal md5("abc|x"); a
            // null purchase fails.
            return p.getDeveloperPayload().equals(Utils.md5(SessionManager.getInstance().getDefaultSessionID() + "|" + p.getSku()));
        } else {
            return false;
        }
    }

    // handle a successful purchase by sending the receipt up to the server
    private void handlePaymentSuccess(Purchase purchaseItem) {

        // Stored before the connection check so a skipped or failed post leaves it for the next
        // click to resend.
        currentPurchase = purchaseItem;

        if (Utils.dataConnection(mContext)) {

            LoadingView.showLoading(mContext, false);
            RequestParams params = new RequestParams();

            // The server receives the order ID as receipt, the credit count from
            // numberOfCreditsForProduct, the raw purchase JSON and its signature, plus the device
            // ANDROID_ID as gid.
            params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            params.put("receipt", purchaseItem.getOrderId());
            params.put("credits", Integer.toString(numberOfCreditsForProduct(purchaseItem.getSku())));
            params.put("platform", "android");
            params.put("json", purchaseItem.getOriginalJson());
            params.put("signature", purchaseItem.getSignature());
            String gid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            params.put("gid", gid);

            RequestManager.post(FiTConfig.g_addcredits_url, params, new AsyncHttpResponseHandler() {

                // handle a success
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {

                    LoadingView.dismissLoading();

                    // Finds the SkuDetails for the purchased SKU, ignoring case, so
                    // PurchaseManager can record the purchase; a null entry throws
                    // NullPointerException, which is caught so the loop moves on.
                    for (SkuDetails sku_item : skuObjects) {
                        try {

                            if (sku_item.getSku().equalsIgnoreCase(currentPurchase.getSku())) {
                                PurchaseManager.getInstance().trackPurchase(currentPurchase, sku_item);
                                break;
                            }

                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }

                    // Consumption and clearing happen before the body is parsed, so even an
                    // unparseable response consumes the purchase.
                    consumePurchase(currentPurchase);
                    currentPurchase = null;

                    try {

                        String responseString = new String(responseBytes);
                        final JSONObject result = new JSONObject(responseString);
                        // getString throws if "description" is missing, which skips
                        // handleCreditsRequestSent; the list is re-enabled either way.
                        Log.v(TAG, "Server response: " + result.getString("description"));
                        handleCreditsRequestSent(result);

                    } catch (JSONException e) {
                        Log.v(TAG, "Response couldn't be parsed: " + e.getLocalizedMessage());
                        e.printStackTrace();
                    } finally {
                        mList.setEnabled(true);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LoadingView.dismissLoading();
                    try {
                        // A null object makes handleCreditsRequestSent show the add-credits
                        // failure alert; currentPurchase stays set for a resend.
                        handleCreditsRequestSent(null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {
            Utils.simpleAlert(mContext, mContext.getString(R.string.lostConnection));
        }
    }

    // process the credits request if all conditions were met
    private void handleCreditsRequestSent(JSONObject object) throws JSONException {

        // The server's description is shown for any parsed response; only responsecode 0 counts as
        // success, and optInt also returns 0 when the key is absent.
        if (object != null) {

            int responseCode = object.optInt("responsecode");

            Utils.simpleAlert(mContext, object.optString("description"));

            if (responseCode == 0) {
                // the pitch and badge screens that sent the user here retry their purchase on it
                setResult(RESULT_OK);

                // reload the manager, team and matchup data so the new balance shows up
                String sessionId = SessionManager.getInstance().getDefaultSessionID();
                // The manager URL format gets the session ID and an empty second argument; each
                // load passes true and 0 to LoadManager.
                if (sessionId != null) {

                    // get the full load so the balance can update.
                    LoadManager.getInstance().dataForURLString(
                            String.format(FiTConfig.g_getmanager_url, sessionId, ""),
                            true,
                            0
                    );

                    // Load active team
                    LoadManager.getInstance().dataForURLString(
                            String.format(FiTConfig.g_getactiveuserteam_url, sessionId),
                            true,
                            0
                    );

                    // Load matchups
                    LoadManager.getInstance().dataForURLString(
                            String.format(FiTConfig.g_getheadtoheadcurrents_url, sessionId),
                            true,
                            0
                    );

                } else {
                    Log.v(TAG, "Session Id was null, we can't reload any data!");
                }
            }

        } else {
            Utils.simpleAlert(mContext, mContext.getString(R.string.addCreditsFailure));
        }
    }

    // consume a google play purchase (allow it to be purchased again)
    private void consumePurchase(final Purchase item) {
        // Consuming lets the same bundle be bought again, and the outcome is only logged. If
        // another async operation is running, the exception is logged and the purchase stays owned
        // until the inventory listener consumes it on a later load, provided its payload still
        // matches.
        try {
            // finalize the purchase so it's able to be purchased again.
            mHelper.consumeAsync(
                    item,
                    new IabHelper.OnConsumeFinishedListener() {

                        @Override
                        public void onConsumeFinished(Purchase purchase, IabResult result) {

                            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

                            // if we've been disposed of in the meantime, quit.
                            if (mHelper == null) return;

                            if (result.isSuccess()) {
                                Log.v(TAG, "Purchase successfully consumed: " + result);
                            } else {
                                Log.v(TAG, "Error while consuming: " + result);
                            }
                        }
                    }
            );

        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    /**
     * The purchase flow's result arrives here; results the helper does not claim go to the default
     * handling.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // if the helper has been disposed of, quit.
        if (mHelper == null) return;

        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }
}
