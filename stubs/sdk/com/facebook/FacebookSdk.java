// Stand-in for the Facebook SDK's entry point: there is no Facebook service here, so start-up does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
