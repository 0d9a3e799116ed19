// Stand-in for Gigya's accounts events: a signed-in account, or the end of a session (main thread).
package com.gigya.socialize.android.event;

import com.gigya.socialize.GSObject;

public interface GSAccountsEventListener {
    void onLogin(GSObject account, Object context);

    void onLogout(Object context);
}
