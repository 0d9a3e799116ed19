/*
 * Holds the app's price list and feature switches in a lazily created singleton, and reports
 * completed purchases to analytics services. The constructor seeds built-in prices and flags.
 * updatePrices replaces all of them from the server's "description" object, then sends a local
 * "purchasemanagerupdated" broadcast so listeners can read the getters again. trackPurchase does
 * not touch the price state: it forwards a purchase and its SKU details to Branch, Facebook and
 * Tapjoy, then stores a time-derived value. Values read before the first successful update are the
 * constructor defaults.
 */
package com.bridatro.goalus.manager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.bridatro.goalus.ApplicationContext;
import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.RequestManager;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.purchasing.Purchase;
import com.bridatro.goalus.purchasing.SkuDetails;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tapjoy.Tapjoy;

import io.branch.referral.Branch;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseManager {
    private static final String TAG = PurchaseManager.class.getCanonicalName();

    /**
     * Created on the first getInstance call and kept for the life of the process, so every caller
     * sees the values from the last successful update.
     */
    private static PurchaseManager instance;

    /**
     * Costs are whole numbers, set first by the constructor and then by updatePrices; this class
     * does not define their unit.
     */
    private int bundle1Cost;
    private int bundle2Cost;
    private int bundle3Cost;
    private int bundle4Cost;
    private int etCost;
    private int teamCost;
    private int pitchCost;
    private int badgeCost;
    /**
     * Whole-number percent, 0 until the server sends one; this class stores it but applies it to
     * none of the costs.
     */
    private int percentDiscount;

    private boolean discountMode;
    private boolean quizIsNew;
    private boolean disableNewsfeedLinks;
    private boolean restrictLanding;
    private boolean recruitEnabled;
    private boolean tapjoyEnabled;
    private boolean creditsExpiring;

    /**
     * Synchronized so two threads calling at the same time cannot both see null and build two
     * instances; initInstance repeats the null check but relies on this lock.
     */
    public static synchronized PurchaseManager getInstance() {
        if (instance == null) {
            initInstance();
        }

        return instance;
    }

    private static void initInstance() {
        if (instance == null) {
            instance = new PurchaseManager();
        }
    }

    /**
     * These fallback values hold until updatePrices succeeds; for example getBadgeCost returns 149
     * before any response arrives. Newsfeed links start disabled and landing starts restricted.
     */
    private PurchaseManager() {
        setBundle1Cost(100);
        setBundle2Cost(500);
        setBundle3Cost(1500);
        setBundle4Cost(3800);
        setEtCost(100);
        setTeamCost(220);
        setPitchCost(199);
        setBadgeCost(149);

        setDiscountMode(false);
        setQuizIsNew(false);
        setPercentDiscount(0);
        setDisableNewsfeedLinks(true);
        setRestrictLanding(true);
        setTapjoyEnabled(false);
        setRecruitEnabled(false);
        setCreditsExpiring(false);
    }

    public void updatePrices() {
        // With no data connection no request is made, so the current values stay and no broadcast
        // is sent.
        if (Utils.dataConnection(ApplicationContext.get())) {
            // The handler runs when the response arrives, after this method has returned, so
            // callers should wait for the broadcast instead of reading getters straight after the
            // call.
            RequestManager.get(FiTConfig.g_getpriceinformation_url, null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        String responseString = new String(response);
                        JSONObject jObject = new JSONObject(responseString);
                        // A response without a "description" object throws JSONException, which is
                        // caught below, so no field changes and no broadcast is sent.
                        JSONObject pObject = jObject.getJSONObject("description");

                        // optInt and optBoolean return 0 or false for keys that are absent or
                        // cannot be converted, so a key left out of the response overwrites the
                        // built-in default. For example, a response without "badgecost" makes
                        // getBadgeCost return 0, and one without "restrictlanding" lifts the
                        // restriction.
                        setBundle1Cost(pObject.optInt("bundle1"));
                        setBundle2Cost(pObject.optInt("bundle2"));
                        setBundle3Cost(pObject.optInt("bundle3"));
                        setBundle4Cost(pObject.optInt("bundle4"));
                        setEtCost(pObject.optInt("etcost"));
                        setTeamCost(pObject.optInt("teamcost"));
                        setPitchCost(pObject.optInt("pitchcost"));
                        setBadgeCost(pObject.optInt("badgecost"));
                        setPercentDiscount(pObject.optInt("percentdiscount"));
                        setDiscountMode((pObject.optBoolean("discountmode")));
                        setQuizIsNew((pObject.optBoolean("quizisnew")));
                        setDisableNewsfeedLinks((pObject.optBoolean("disablenewsfeedlinks")));
                        setRestrictLanding((pObject.optBoolean("restrictlanding")));
                        setTapjoyEnabled(pObject.optBoolean("tapjoyenabled"));
                        setRecruitEnabled(pObject.optBoolean("recruitenabled"));
                        setCreditsExpiring((pObject.optBoolean("creditsexpiring")));

                        Log.v(TAG, "Price manager updated!");

                        // Sent only after every field has been assigned, so listeners read one
                        // complete update.
                        notifyObservers();

                    } catch (JSONException e) {
                        Log.v(TAG, "Response couldn't be parsed: " + e.getLocalizedMessage());
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                    Log.v(TAG, "Failed to get prices!");
                }
            });
        }
    }

    /**
     * Reports one purchase to three analytics services in order, then stores a timestamp value. An
     * exception during reporting skips the services that have not yet been called, but never the
     * timestamp step after the catch.
     */
    public void trackPurchase(Purchase purchase, SkuDetails details) {

        try {
            // Branch
            Map<String, String> referralProperties = new HashMap<>();
            // Locale.ENGLISH keeps the decimal separator a dot whatever the device locale is.
            referralProperties.put("amount", String.format(Locale.ENGLISH,"%f", details.getPriceMicros()));
            referralProperties.put("currency", details.getPriceCurrencyCode());
            JSONObject refProps = new JSONObject(referralProperties);
            Branch.getInstance().userCompletedAction("Purchase", refProps);

            //facebook
            Bundle bundle = new Bundle();
            bundle.putInt("fb_num_items", 1);
            bundle.putString("fb_content_type", "Credits");
            bundle.putString("fb_content_id", purchase.getSku());
            bundle.putString("fb_currency",details.getPriceCurrencyCode());
            AppEventsLogger logger = AppEventsLogger.newLogger(ApplicationContext.get());

            // Currency.getInstance throws IllegalArgumentException for a code that is not a valid
            // ISO 4217 code; that lands in the catch below, after Branch has already been told and
            // before Tapjoy is called.
            logger.logPurchase(BigDecimal.valueOf(details.getPriceAmountMicros()), Currency.getInstance(details.getPriceCurrencyCode()), bundle);

            Tapjoy.trackPurchase(purchase.getSku(), purchase.getOriginalJson(), purchase.getSignature(), null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Seconds since the epoch, taken modulo 60, so the stored value is always between 0 and
        // 59; for example, 1000000000 seconds stores 40.
        Utils.setStoredIntegerKey("lastpurchasetime", ((int) (System.currentTimeMillis() / 1000)) % 60, ApplicationContext.get());
    }

    /**
     * A local broadcast reaches only receivers registered in this app process for the action
     * "purchasemanagerupdated"; the intent carries no data, so receivers must read the new values
     * from the getters.
     */
    private void notifyObservers() {
        // Broadcast the fact that purchasemanager has been updated
        Intent intent = new Intent("purchasemanagerupdated");
        LocalBroadcastManager.getInstance(ApplicationContext.get()).sendBroadcast(intent);
    }


    // Getters & Setters

    public int getBundle1Cost() {
        return bundle1Cost;
    }

    private void setBundle1Cost(int bundle1Cost) {
        this.bundle1Cost = bundle1Cost;
    }

    public int getBundle2Cost() {
        return bundle2Cost;
    }

    private void setBundle2Cost(int bundle2Cost) {
        this.bundle2Cost = bundle2Cost;
    }

    public int getBundle3Cost() {
        return bundle3Cost;
    }

    private void setBundle3Cost(int bundle3Cost) {
        this.bundle3Cost = bundle3Cost;
    }

    public int getBundle4Cost() {
        return bundle4Cost;
    }

    private void setBundle4Cost(int bundle4Cost) {
        this.bundle4Cost = bundle4Cost;
    }

    public int getEtCost() {
        return etCost;
    }

    private void setEtCost(int etCost) {
        this.etCost = etCost;
    }

    public int getTeamCost() {
        return teamCost;
    }

    private void setTeamCost(int teamCost) {
        this.teamCost = teamCost;
    }

    public int getPitchCost() {
        return pitchCost;
    }

    private void setPitchCost(int pitchCost) {
        this.pitchCost = pitchCost;
    }

    public int getBadgeCost() {
        return badgeCost;
    }

    private void setBadgeCost(int badgeCost) {
        this.badgeCost = badgeCost;
    }

    public int getPercentDiscount() {
        return percentDiscount;
    }

    private void setPercentDiscount(int percentDiscount) {
        this.percentDiscount = percentDiscount;
    }

    public boolean getDiscountMode() {
        return discountMode;
    }

    private void setDiscountMode(boolean discountMode) {
        this.discountMode = discountMode;
    }

    public boolean getQuizIsNew() {
        return quizIsNew;
    }

    private void setQuizIsNew(boolean quizIsNew) {
        this.quizIsNew = quizIsNew;
    }

    public boolean isDisableNewsfeedLinks() {
        return disableNewsfeedLinks;
    }

    public void setDisableNewsfeedLinks(boolean disableNewsfeedLinks) {
        this.disableNewsfeedLinks = disableNewsfeedLinks;
    }

    public boolean isRestrictLanding() {
        return restrictLanding;
    }

    public void setRestrictLanding(boolean restrictLanding) {
        this.restrictLanding = restrictLanding;
    }

    public boolean isRecruitEnabled() {
        return recruitEnabled;
    }

    public void setRecruitEnabled(boolean recruitEnabled) {
        this.recruitEnabled = recruitEnabled;
    }

    public boolean isTapjoyEnabled() {
        return tapjoyEnabled;
    }

    public void setTapjoyEnabled(boolean tapjoyEnabled) {
        this.tapjoyEnabled = tapjoyEnabled;
    }

    public boolean isCreditsExpiring() {
        return creditsExpiring;
    }

    public void setCreditsExpiring(boolean creditsExpiring) {
        this.creditsExpiring = creditsExpiring;
    }
}
