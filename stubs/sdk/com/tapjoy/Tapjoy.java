// Stand-in for the Tapjoy SDK: there is no Tapjoy service here. connect succeeds at once (the listener
// hears it on the main thread); purchases tracked are dropped.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

public final class Tapjoy {

    private static boolean connected;

    private Tapjoy() {
    }

    public static void connect(Context context, String sdkKey, Hashtable<String, Object> flags, final TJConnectListener listener) {
        connected = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onConnectSuccess();
            }
        });
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void setUserID(String userId) {
    }

    public static void trackPurchase(String productId, String purchaseData, String signature, String campaignId) {
    }
}
