// Billing stand-in (no Google Play billing here), in the place of the in-app billing helper that the
// app names. It answers unpaid: setup succeeds, the inventory lists the products asked for with a
// price and no purchase, and a purchase flow ends unpaid (cancelled). Only code among the tests may set
// it to paid, through the package-private flag below. Listeners run on the main thread, and none runs
// once the helper is disposed.
package com.bridatro.goalus.purchasing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IabHelper {

    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELLED = -1005;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    private static final String CURRENCY = "EUR";
    private static final long DEFAULT_PRICE_MICROS = 990000L;

    /** Set by tests alone (from a test class in this package); no main code sets it. */
    static boolean paid = false;

    // Bought and not yet consumed, by product; stays empty while unpaid.
    private static final Map<String, Purchase> owned = new HashMap<>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context context;
    private boolean disposed;

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(RESULT_OK, "Setup successful"));
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        final Inventory inventory = new Inventory();
        if (querySkuDetails && moreItemSkus != null) {
            for (String sku : moreItemSkus)
                inventory.skuDetails.put(sku, new SkuDetails(sku, priceMicros(sku), CURRENCY));
        }
        synchronized (owned) {
            inventory.purchases.putAll(owned);
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(RESULT_OK, "Inventory refresh successful"), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String developerPayload)
            throws IabAsyncInProgressException {
        final IabResult result;
        final Purchase purchase;
        if (paid) {
            purchase = newPurchase(sku, developerPayload);
            synchronized (owned) {
                owned.put(sku, purchase);
            }
            result = new IabResult(RESULT_OK, "Purchase successful");
        } else {
            purchase = null;
            result = new IabResult(RESULT_USER_CANCELLED, "Purchase not paid");
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(result, purchase);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        final boolean wasOwned;
        synchronized (owned) {
            wasOwned = owned.remove(purchase.getSku()) != null;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, wasOwned
                        ? new IabResult(RESULT_OK, "Consumed " + purchase.getSku())
                        : new IabResult(RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
            }
        });
    }

    /** The stand-in starts no billing activity, so no activity result is its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() throws IabAsyncInProgressException {
        disposed = true;
    }

    /** A product named with a number (such as a bundle of 100 credits) costs that many cents. */
    private static long priceMicros(String sku) {
        Matcher digits = Pattern.compile("\\d+").matcher(sku);
        return digits.find() ? Long.parseLong(digits.group()) * 10000L : DEFAULT_PRICE_MICROS;
    }

    private Purchase newPurchase(String sku, String developerPayload) {
        String orderId = "local." + UUID.randomUUID();
        try {
            String json = new JSONObject()
                    .put("orderId", orderId)
                    .put("packageName", context.getPackageName())
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", developerPayload)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .toString();
            return new Purchase(sku, orderId, developerPayload, json, "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void post(final Runnable callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!disposed)
                    callback.run();
            }
        });
    }
}
