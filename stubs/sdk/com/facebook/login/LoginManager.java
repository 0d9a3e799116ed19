// Stand-in for Facebook's login manager: logging out drops the current access token.
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginManager {

    private static final LoginManager instance = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
