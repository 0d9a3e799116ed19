// Stand-in for a Gigya session: a token and a secret.
package com.gigya.socialize.android;

public class GSSession {

    private final String token;
    private final String secret;

    public GSSession(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }

    public boolean isValid() {
        return token != null && token.length() > 0 && secret != null && secret.length() > 0;
    }
}
