// Stand-in for the Gigya sign-in SDK: there is no Gigya service here. login signs in one local
// identity named after the provider asked for (and makes the Facebook token current for "facebook"),
// so the app's social sign-in goes on to the game server; the accounts calls the app makes succeed,
// and logout ends the session. That standing identity is a registered account with a whole profile
// (names, date of birth, country). A test may make the next login a new identity whose registration
// is pending (Gigya's error 206001): its account has the provider's names only, until the app sends
// the missing details (accounts.setAccountInfo, kept in its profile) and finalizes it. The account
// answers its profile's fields beside its id. Callbacks run on the main thread, as the app's handlers
// touch views.
package com.gigya.socialize.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.gigya.socialize.GSKeyNotFoundException;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.android.event.GSAccountsEventListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class GSAPI {

    private static final int ERROR_NOT_SIGNED_IN = 403;
    private static final int ERROR_BAD_REQUEST = 400;
    private static final int ERROR_PENDING_REGISTRATION = 206001;

    private static boolean pendingRegistration;

    private static GSAPI instance;

    private GSAccountsEventListener accountsListener;
    private GSSession session;
    // The provider of the signed-in identity; "site" for a session that the game server handed over.
    private String provider = "site";
    // The name of the signed-in identity: its provider's, or a new one's.
    private String identity = provider;
    // The signed-in identity's profile.
    private Map<String, String> profile = new HashMap<>();

    public static synchronized GSAPI getInstance() {
        if (instance == null)
            instance = new GSAPI();
        return instance;
    }

    public void initialize(Context context, String apiKey, String dataCentre) {
    }

    /** The stand-in asks for no permissions, so it handles no permission result. */
    public boolean handleAndroidPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        return false;
    }

    public void setAccountsEventListener(GSAccountsEventListener listener) {
        accountsListener = listener;
    }

    public static void setPendingRegistration(boolean pending) {
        pendingRegistration = pending;
    }

    public GSSession getSession() {
        return session;
    }

    public void setSession(GSSession session) {
        this.session = session;
    }

    public void login(Activity activity, GSObject params, final GSResponseListener listener, boolean option, final Object context) {
        try {
            provider = params.getString("provider");
        } catch (GSKeyNotFoundException e) {
            answer("socialize.login", new GSResponse(ERROR_BAD_REQUEST, e.getMessage(), null), listener, context);
            return;
        }
        identity = provider;
        profile = profile(provider, !pendingRegistration);
        if (pendingRegistration) {
            pendingRegistration = false;
            identity = provider + "-" + UUID.randomUUID().toString().substring(0, 8);
            GSObject pending = new GSObject();
            pending.put("regToken", UUID.randomUUID().toString());
            pending.put("email", identity + "@example.com");
            answer("socialize.login", new GSResponse(ERROR_PENDING_REGISTRATION, "Account Pending Registration", pending), listener, context);
            return;
        }
        session = new GSSession(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        AccessToken.setCurrentAccessToken("facebook".equalsIgnoreCase(provider) ? new AccessToken() : null);
        answer("socialize.login", new GSResponse(0, "OK", account()), listener, context);
        signedIn(context);
    }

    public void logout() {
        session = null;
        provider = "site";
        identity = provider;
        profile = new HashMap<>();
        AccessToken.setCurrentAccessToken(null);
        post(new Runnable() {
            @Override
            public void run() {
                if (accountsListener != null)
                    accountsListener.onLogout(null);
            }
        });
    }

    public void sendRequest(String method, GSObject params, GSResponseListener listener, Object context) {
        switch (method) {
            case "socialize.getUserInfo":
                if (session != null && session.isValid())
                    answer(method, new GSResponse(0, "OK", account()), listener, context);
                else
                    answer(method, new GSResponse(ERROR_NOT_SIGNED_IN, "Not signed in", null), listener, context);
                break;
            case "accounts.setAccountInfo":
                try {
                    if (params.containsKey("profile")) {
                        JSONObject details = new JSONObject(params.getString("profile"));
                        for (Iterator<String> keys = details.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            profile.put(key, details.get(key).toString());
                        }
                    }
                } catch (JSONException | GSKeyNotFoundException e) {
                    answer(method, new GSResponse(ERROR_BAD_REQUEST, e.getMessage(), null), listener, context);
                    break;
                }
                answer(method, new GSResponse(0, "OK", null), listener, context);
                break;
            case "accounts.resendVerificationCode":
                answer(method, new GSResponse(0, "OK", null), listener, context);
                break;
            case "accounts.finalizeRegistration":
            case "accounts.linkAccounts":
                // The pending account is completed and signed in, which the accounts listener hears.
                if (session == null || !session.isValid())
                    session = new GSSession(UUID.randomUUID().toString(), UUID.randomUUID().toString());
                answer(method, new GSResponse(0, "OK", null), listener, context);
                signedIn(context);
                break;
            default:
                answer(method, new GSResponse(ERROR_BAD_REQUEST, "Unknown method " + method, null), listener, context);
        }
    }

    /** The local identity, named after its provider (or, when new, after it and a number), with its profile. */
    private GSObject account() {
        GSObject account = new GSObject();
        account.put("UID", "local-" + identity);
        account.put("loginProvider", provider);
        account.put("nickname", identity);
        account.put("email", identity + "@example.com");
        for (Map.Entry<String, String> field : profile.entrySet())
            account.put(field.getKey(), field.getValue());
        return account;
    }

    /** A provider's names; a registered account's profile also has a date of birth and a country. */
    private static Map<String, String> profile(String provider, boolean registered) {
        Map<String, String> profile = new HashMap<>();
        profile.put("firstName", provider.substring(0, 1).toUpperCase() + provider.substring(1).toLowerCase());
        profile.put("lastName", "User");
        if (registered) {
            profile.put("birthDay", "15");
            profile.put("birthMonth", "6");
            profile.put("birthYear", "1990");
            profile.put("country", "GB");
        }
        return profile;
    }

    private void signedIn(final Object context) {
        final GSObject account = account();
        post(new Runnable() {
            @Override
            public void run() {
                if (accountsListener != null)
                    accountsListener.onLogin(account, context);
            }
        });
    }

    private void answer(final String method, final GSResponse response, final GSResponseListener listener, final Object context) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onGSResponse(method, response, context);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
