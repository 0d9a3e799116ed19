// Stand-in for Tapjoy's connect callback (called on the main thread).
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
