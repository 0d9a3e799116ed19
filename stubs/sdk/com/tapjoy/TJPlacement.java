// Stand-in for a Tapjoy placement (the offer wall): there is no Tapjoy service here, so a request
// succeeds with no content, and no content is ever ready to show.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TJPlacement {

    private final TJPlacementListener listener;

    public TJPlacement(Context context, String placementName, TJPlacementListener listener) {
        this.listener = listener;
    }

    public void requestContent() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onRequestSuccess(TJPlacement.this);
            }
        });
    }

    /** There is never content to show. */
    public void showContent() {
    }
}
