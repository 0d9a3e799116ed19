// Stand-in for Gigya's response callback (called on the main thread).
package com.gigya.socialize;

public interface GSResponseListener {
    void onGSResponse(String method, GSResponse response, Object context);
}
