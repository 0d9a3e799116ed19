// Stand-in for Facebook's access token: one is current while the local Facebook identity is signed in
// (set by the Gigya stand-in's login with provider "facebook", dropped by either logout).
package com.facebook;

public final class AccessToken {

    private static AccessToken current;

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
