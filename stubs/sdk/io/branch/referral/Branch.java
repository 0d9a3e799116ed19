// Stand-in for the Branch attribution SDK: there is no Branch service here. A session starts with no
// referring link (empty parameters, no error, on the main thread); completed actions are dropped.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public final class Branch {

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    private static Branch instance;

    private Branch() {
    }

    public static synchronized Branch getAutoInstance(Context context) {
        return getInstance();
    }

    public static synchronized Branch getInstance() {
        if (instance == null)
            instance = new Branch();
        return instance;
    }

    public void initSession(final BranchReferralInitListener listener, Uri data, Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onInitFinished(new JSONObject(), null);
            }
        });
    }

    public void userCompletedAction(String action) {
    }

    public void userCompletedAction(String action, JSONObject metadata) {
    }
}
