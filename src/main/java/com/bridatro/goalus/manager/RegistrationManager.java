/*
 * Coordinates sign-in and registration between the Gigya accounts SDK and the app's own server,
 * then opens the home screen once the server returns a session. Each public entry point first
 * clears per-attempt state with reset; if a Gigya session is still valid, it stores the request
 * and logs out, and onLogout replays it. Provider login goes Gigya login, then onLogin,
 * requestUserInfo, signInWithGigyaUser, a server post, handleGigyaSignInComplete and
 * moveToNextScreen. Native login and registration post to the server, and a "gigyaerror" object in
 * the reply is routed to handleGigyaError, which may finalize the registration, ask for more
 * details, link accounts or resend verification. Every step shares one instance and the static
 * context used for dialogs, loading views and activity starts.
 */
package com.bridatro.goalus.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.bridatro.goalus.ApplicationContext;
import com.bridatro.goalus.DataStore;
import com.bridatro.goalus.FiTApplication;
import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.FiTGATracker;
import com.bridatro.goalus.LoadManager;
import com.bridatro.goalus.LoadingView;
import com.bridatro.goalus.R;
import com.bridatro.goalus.RequestManager;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.activity.AdditionalDetailsActivity;
import com.bridatro.goalus.activity.CreateNewiTeamActivity;
import com.bridatro.goalus.activity.FiTHomeScreen;
import com.bridatro.goalus.activity.TutorialActivity;
import com.bridatro.goalus.webClient.SessionManager;
import com.gigya.socialize.GSKeyNotFoundException;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.android.GSAPI;
import com.gigya.socialize.android.GSSession;
import com.gigya.socialize.android.event.GSAccountsEventListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import io.branch.referral.Branch;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationManager implements GSAccountsEventListener
{
    /**
     * Gigya error codes that handleGigyaError compares against either the SDK response's error
     * code or the "errorCode" of a server-sent gigyaerror object; any other code falls through to
     * a plain alert.
     */
    private static final int kGSErrorAccountPendingRegistration = 206001;
    private static final int kGSErrorPendingVerification = 206002;
    private static final int kGSErrorLoginIDExists = 403043;

    /**
     * Lazily created single instance; because the constructor registers it as the accounts
     * listener, it must stay the only one.
     */
    private static RegistrationManager instance;
    private static String TAG = RegistrationManager.class.getCanonicalName();

    /**
     * Replaced by every getInstance call with a non-null argument, so dialogs, loading views and
     * startActivity all use the most recently passed context. doLoginWithProvider and
     * handleGigyaSignInComplete cast it to Activity, so a non-Activity context there throws
     * ClassCastException.
     */
    private static Context context;

    /**
     * Set only when a provider login has to wait for a Gigya logout; onLogout replays it and then
     * clears it.
     */
    private String loginProvider;
    /**
     * Kept so a native login can be repeated: by onLogout after a deferred logout, by
     * requestUserInfo, and with an extra password by resendLoginRequestWithPassword.
     */
    private String email;
    private String password;
    /**
     * Registration token taken from the latest Gigya error; finalizeRegistration, addPendingData,
     * linkAccounts and resendVerification all send it, so they only make sense after
     * handleGigyaError has stored one.
     */
    private String regToken;
    /**
     * Existing login ID reported with kGSErrorLoginIDExists; shown as the link dialog's title and
     * sent by linkAccounts.
     */
    private String gigyaLoginID;

    /**
     * Registration details held while a deferred logout runs; onLogout passes them to
     * doNativeRegistration and then clears them.
     */
    private HashMap<String, String> aUserDetails;
    /**
     * Details from the additional-details screen; signInWithGigyaUser adds their supportsid,
     * twitter and mobile values to the server request.
     */
    private HashMap<String, String> additionalDetails;
    /**
     * Marks a native login deferred behind a Gigya logout; onLogout clears it after replaying.
     */
    private boolean nativeLogin;

    /**
     * Decides in requestUserInfo whether to sign in with the Gigya profile (true) or repeat a
     * native login (false).
     */
    private boolean isSocial;
    /**
     * Gigya profile from socialize.getUserInfo; reused for a password retry and as the reminder
     * email source.
     */
    private GSObject gigyaUser;

    /**
     * A null argument keeps the earlier context, so callers without a context still reach the same
     * instance. The method is synchronized, which makes the lazy creation happen once.
     */
    public static synchronized RegistrationManager getInstance(Context thecontext) {
        if (thecontext != null) {
            context = thecontext;
        }

        if (instance == null) {
            initInstance();
        }

        return instance;
    }

    /**
     * Only reached from the synchronized getInstance, so the null check here and the one there see
     * the same value.
     */
    private static void initInstance() {
        if (instance == null) {
            instance = new RegistrationManager();
        }
    }

    /**
     * Registers this object with Gigya so onLogin and onLogout drive the flow after each SDK login
     * or logout.
     */
    private RegistrationManager()
    {
        super();
        GSAPI.getInstance().setAccountsEventListener(this);
    }

    /**
     * With no valid session the Gigya login starts at once and any exception is printed and
     * dropped. Otherwise the provider is stored and Gigya logs out; onLogout then calls this
     * method again with that provider. reset does not touch loginProvider, nativeLogin or
     * aUserDetails, so a stored replay survives it.
     */
    public void loginWithProvider(String theProvider)
    {
        reset();

        isSocial = true;

        GSSession session = GSAPI.getInstance().getSession();
        if(session == null || !session.isValid())
        {
            try {
                doLoginWithProvider(theProvider);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else
        {
            loginProvider = theProvider;
            GSAPI.getInstance().logout();
        }
    }

    /**
     * Credentials are stored before the session check, because the deferred path relies on
     * onLogout reading them back from the fields.
     */
    public void nativeLogin(String the_email, String the_password)
    {
        reset();

        email = the_email;
        password = the_password;

        GSSession session = GSAPI.getInstance().getSession();
        if(session == null || !session.isValid())
            doNativeLogin(email, password, null);
        else
        {
            // Read by onLogout, which calls doNativeLogin with the stored email and password.
            nativeLogin = true;
            GSAPI.getInstance().logout();
        }
    }

    /**
     * The details are stored only on the deferred path; the direct path passes them straight to
     * doNativeRegistration.
     */
    public void nativeRegistration(HashMap<String, String> theUserDetails)
    {
        reset();

        GSSession session = GSAPI.getInstance().getSession();
        if(session == null || !session.isValid())
            doNativeRegistration(theUserDetails);
        else {
            aUserDetails = theUserDetails;
            GSAPI.getInstance().logout();
        }
    }

    /**
     * Sends the open app session ID to the server; nothing is posted when no default session
     * exists. Success and failure are only logged.
     */
    public void syncUser()
    {
        if(SessionManager.getInstance().getDefaultSessionID() != null)
        {
            RequestParams params = new RequestParams();
            params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());

            RequestManager.post(FiTConfig.g_setexistinguserinfo_url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes)
                {
                    Log.v(TAG, "GIGYA - syncUser success");
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    Log.v(TAG, "GIGYA - syncUser failure");
                }
            });
        }
    }

    /**
     * Stores the details for a later social sign-in, then pushes them to the pending Gigya
     * account; this relies on regToken from the earlier pending-registration error.
     */
    public void additionalDetailsEntered(HashMap<String, String> theDetails)
    {
        additionalDetails = theDetails;

        addPendingData(theDetails);
    }

    /**
     * Clears only per-attempt data; the three fields that mark a deferred request are left alone.
     * Setting isSocial to false makes native handling the default until loginWithProvider sets it
     * again.
     */
    private void reset()
    {
        regToken = null;
        gigyaLoginID = null;
        email = null;
        password = null;
        additionalDetails = null;
        gigyaUser = null;
        isSocial = false;
    }

    /**
     * Shows the loading view, starts the Gigya provider login, and dismisses the view in the
     * callback. Success is only logged, since the flow continues through onLogin; errors go to
     * handleGigyaError without a server object.
     */
    private void doLoginWithProvider(String theProvider) throws Exception
    {
        Log.v(TAG, "GIGYA - attempting doLoginWithProvider");
        LoadingView.showLoading(context, false);

        GSObject params = new GSObject();
        params.put("provider", theProvider);
        params.put("regSource", FiTConfig.kRegSource());

        GSAPI.getInstance().login((Activity)context, params, new GSResponseListener() {
            @Override
            public void onGSResponse(String method, GSResponse response, Object context) {
                LoadingView.dismissLoading();

                if (response.getErrorCode() == 0)
                    Log.v(TAG, "GIGYA - doLoginWithProvider success");
                else
                    handleGigyaError(response, null);

            }
        }, false, null);
    }

    /**
     * The extra "fitpassword" is sent only when it is non-null, as on a retry from the link
     * prompt. Device details and brand are always added. Both outcomes go to handleLoginComplete,
     * and a failure passes null, which leads to the generic sign-in-failed alert.
     */
    private void doNativeLogin(String the_email, String the_password, String the_fitpassword)
    {
        RequestParams params = new RequestParams();
        params.put("email", the_email);
        params.put("password", the_password);
        if(the_fitpassword != null) {
            params.put("fitpassword", the_fitpassword);
        }
        params.put("brand", FiTConfig.kBrandId());

        // standardExtraDetails builds a new map on each call, so these device values are read
        // fresh for every request.
        for(Map.Entry<String, Object> paramEntry : standardExtraDetails().entrySet()) {
            params.put(paramEntry.getKey(), paramEntry.getValue());
        }

        LoadingView.showLoading(context, false);

        RequestManager.post(FiTConfig.g_login_url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes)
            {
                Log.v(TAG, "GIGYA - doNativeLogin success");
                handleLoginComplete(bytes);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Log.v(TAG, "GIGYA - doNativeLogin failure");
                handleLoginComplete(null);
            }
        });
    }

    /**
     * Posts the caller's form fields together with the device details and the brand. Both outcomes
     * go to handleRegistrationComplete, and a failure passes null, which leads to the
     * registration-failed alert.
     */
    private void doNativeRegistration(HashMap<String, String> theUserDetails)
    {
        RequestParams params = new RequestParams();

        for(Map.Entry<String, String> paramEntry : theUserDetails.entrySet()) {
            params.put(paramEntry.getKey(), (Object) paramEntry.getValue());
        }

        for(Map.Entry<String, Object> paramEntry : standardExtraDetails().entrySet()) {
            params.put(paramEntry.getKey(), paramEntry.getValue());
        }

        params.put("brand", FiTConfig.kBrandId());

        LoadingView.showLoading(context, false);

        RequestManager.post(FiTConfig.g_add_user_url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes)
            {
                Log.v(TAG, "GIGYA - doNativeRegistration success");
                handleRegistrationComplete(bytes);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Log.v(TAG, "GIGYA - doNativeRegistration failure");
                handleRegistrationComplete(null);
            }
        });
    }

    /**
     * Handles Gigya errors from two sources: an SDK response, or a server JSON object relayed by
     * handleLoginComplete or handleRegistrationComplete. The server object wins for both regToken
     * and errorCode. JSON, missing-key and null-pointer exceptions are printed and swallowed, so
     * no alert appears in those cases.
     */
    private void handleGigyaError(GSResponse response, JSONObject serverError)
    {
        try {
            if (serverError != null && serverError.has("regToken"))
                regToken = serverError.getString("regToken");
            else if (response != null && response.getData().containsKey("regToken"))
                regToken = response.getData().getString("regToken");

            // When serverError has no "errorCode", the code is read from response; if response is
            // also null, the NullPointerException is caught below and nothing is shown.
            int errorCode = 0;
            if (serverError != null && serverError.has("errorCode")) {
                errorCode = serverError.getInt("errorCode");
            } else {
                errorCode = response.getErrorCode();
            }

            // Gathers an email from the top-level "email" or "profile.email" of the SDK data, and
            // notes whether "data.terms" exists.
            if (errorCode == kGSErrorAccountPendingRegistration) {
                GSObject errorObject;
                String email1 = null;
                String email2 = null;
                boolean hasTerms = false;

                // Emails and terms are read only from an SDK response. With a server error and a
                // null response, hasTerms stays false, so the details screen opens with
                // emailRequired false.
                if (response != null && (errorObject = response.getData()) != null) {

                    if (errorObject.containsKey("email"))
                        email1 = errorObject.getString("email");

                    if (errorObject.containsKey("profile")) {
                        GSObject profileData = errorObject.getObject("profile");
                        if (profileData.containsKey("email"))
                            email2 = profileData.getString("email");
                    }

                    if (errorObject.containsKey("data")) {
                        GSObject dataObject = errorObject.getObject("data");
                        if (dataObject.containsKey("terms"))
                            hasTerms = true;
                    }
                }

                // Finalize straight away only when both an email and the terms are known
                if ((serverError != null || email1 != null || email2 != null) && hasTerms)
                    finalizeRegistration();
                else {
                    // The additional-details screen collects what is missing and returns it
                    // through additionalDetailsEntered, which continues with the stored regToken.
                    Intent intent = new Intent(context, AdditionalDetailsActivity.class);
                    intent.putExtra("facebookReg", true);
                    // True only when no email source exists; for example, an SDK response with
                    // neither "email" nor "profile.email" and no server error gives emailRequired
                    // true.
                    intent.putExtra("emailRequired", (serverError != null || email1 != null || email2 != null) == false);

                    context.startActivity(intent);
                }
            } else if (errorCode == kGSErrorLoginIDExists) {
                // The server reports the clashing ID as "existingLoginID"; for an SDK response the
                // "loginID" key is preferred and "existingLoginID" is the fallback.
                if (serverError != null) {
                    if (serverError.has("existingLoginID"))
                        gigyaLoginID = serverError.getString("existingLoginID");
                } else {
                    // The "" default lets the length check choose: an empty or missing loginID
                    // switches to existingLoginID, which may still be null.
                    if (response.getString("loginID", "").length() > 0)
                        gigyaLoginID = response.getString("loginID", null);
                    else
                        gigyaLoginID = response.getString("existingLoginID", null);
                }

                // Without a login ID there is no dialog, and the error ends silently.
                if (gigyaLoginID != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(gigyaLoginID);
                    builder.setMessage(context.getString(R.string.link));

                    final EditText edittext = new EditText(context);
                    edittext.setHintTextColor(ContextCompat.getColor(context,R.color.kOctonaryColourON));
                    edittext.setHint(context.getString(R.string.password));
                    edittext.setSingleLine(true);
                    edittext.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    builder.setView(edittext);

                    builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String pass = edittext.getText().toString();

                            // An empty entry only shows the message built with kMinPasswordLength;
                            // any non-empty text goes to linkAccounts.
                            if (pass.length() > 0) {
                                linkAccounts(pass);
                            } else {
                                String mess = String.format(Locale.getDefault(), context.getString(R.string.passwordmustbeatleast), FiTConfig.kMinPasswordLength());
                                Utils.simpleAlert(context, mess);
                            }
                        }
                    });

                    builder.setNegativeButton(context.getString(R.string.cancelTitle), null);
                    builder.show();
                }
            } else if (errorCode == kGSErrorPendingVerification) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.app_name));
                builder.setMessage(context.getString(R.string.resendverification));

                final EditText edittext = new EditText(context);
                edittext.setHintTextColor(ContextCompat.getColor(context,R.color.kOctonaryColourON));
                edittext.setHint(context.getString(R.string.emailaddress));
                edittext.setSingleLine(true);
                edittext.setImeOptions(EditorInfo.IME_ACTION_DONE);
                edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                builder.setView(edittext);

                builder.setPositiveButton(context.getString(R.string.submitTitle), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String email = edittext.getText().toString();

                        resendVerification(email);
                    }
                });

                builder.setNegativeButton(context.getString(R.string.cancelTitle), null);
                builder.show();
            } else {
                // Any other code shows the server's "errorDetails" or the SDK's error message as a
                // plain alert.
                String errorString;

                if (serverError != null)
                    errorString = serverError.getString("errorDetails");
                else
                {
                    errorString = response.getErrorMessage();
                    Log.v(TAG, errorString);
                }

                Utils.simpleAlert(context, errorString);
            }
        }
        catch (JSONException | GSKeyNotFoundException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Completes the pending Gigya registration identified by regToken. Success is only logged, so
     * any next step has to come from the accounts listener callbacks; an error goes back to
     * handleGigyaError.
     */
    private void finalizeRegistration()
    {
        LoadingView.showLoading(context, false);

        GSObject params = new GSObject();
        params.put("regToken", regToken);

        GSAPI.getInstance().sendRequest("accounts.finalizeRegistration", params, new GSResponseListener() {
            @Override
            public void onGSResponse(String method, GSResponse response, Object context) {
                LoadingView.dismissLoading();

                try {
                    if (response.getErrorCode() == 0) {
                        Log.v(TAG, String.format(Locale.getDefault(), "Success %s waiting for delegate callback", response.getResponseText()));
                    } else {
                        handleGigyaError(response, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }

    /**
     * Writes the extra details to the pending account via accounts.setAccountInfo. "profile" is
     * added only when buildJSONGigyaProfile found fields; success then calls finalizeRegistration.
     */
    private void addPendingData(HashMap<String, String> theDetails)
    {
        LoadingView.showLoading(context, false);

        GSObject params = new GSObject();
        params.put("regToken", regToken);
        params.put("data", buildJSONGigyaData(theDetails));

        String profile = buildJSONGigyaProfile(theDetails);
        if(profile != null) {
            params.put("profile", profile);
        }

        GSAPI.getInstance().sendRequest("accounts.setAccountInfo", params, new GSResponseListener() {
            @Override
            public void onGSResponse(String method, GSResponse response, Object context) {
                LoadingView.dismissLoading();

                try {
                    if (response.getErrorCode() == 0)
                        finalizeRegistration();
                    else
                        handleGigyaError(response, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }

    /**
     * Called from onLogin. It acts only while no app session is open, so a login that already
     * produced a server session does nothing more. Social logins keep the Gigya profile and sign
     * in with it; native logins repeat doNativeLogin when both credentials are stored.
     */
    private void requestUserInfo(String uid)
    {
        Log.v(TAG, "GIGYA - attempting requestUserInfo");

        LoadingView.showLoading(context, false);

        GSObject params = new GSObject();
        params.put("UID", uid);

        GSAPI.getInstance().sendRequest("socialize.getUserInfo", params, new GSResponseListener()
        {
            @Override
            public void onGSResponse(String method, GSResponse response, Object context) {
                LoadingView.dismissLoading();

                try {
                    if (response.getErrorCode() == 0) {
                        Log.v(TAG, "GIGYA - requestUserInfo success");

                        if (SessionManager.getInstance().getDefaultSessionID() == null) {
                            if (isSocial) {
                                gigyaUser = response.getData();
                                signInWithGigyaUser(gigyaUser, null);
                            } else if (email != null && password != null) {
                                doNativeLogin(email, password, null);
                            }
                        }
                    } else {
                        Log.v(TAG, "GIGYA - requestUserInfo failure");
                        handleGigyaError(response, null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }

    /**
     * Links the pending social account to the existing login ID using the password the user typed.
     * Success is silent here; errors re-enter handleGigyaError.
     */
    private void linkAccounts(String fitPassword)
    {
        LoadingView.showLoading(context, false);

        GSObject params = new GSObject();
        params.put("regToken", regToken);
        params.put("password", fitPassword);
        params.put("loginID", gigyaLoginID);

        GSAPI.getInstance().sendRequest("accounts.linkAccounts", params, new GSResponseListener() {
            @Override
            public void onGSResponse(String method, GSResponse response, Object context) {
                LoadingView.dismissLoading();

                try {
                    if (response.getErrorCode() != 0) {
                        handleGigyaError(response, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }

    /**
     * Sends regToken, plus the email only when non-empty, to accounts.resendVerificationCode and
     * shows a confirmation alert on success.
     */
    private void resendVerification(String theEmail)
    {
        LoadingView.showLoading(context, false);

        GSObject params = new GSObject();
        params.put("regToken", regToken);

        if(theEmail != null && theEmail.length() > 0)
            params.put("email", theEmail);

        GSAPI.getInstance().sendRequest("accounts.resendVerificationCode", params, new GSResponseListener() {
            @Override
            public void onGSResponse(String method, GSResponse response, Object userContext) {
                LoadingView.dismissLoading();

                try {
                    if (response.getErrorCode() == 0) {
                        Utils.simpleAlert(context, context.getString(R.string.verificationsent));
                    } else {
                        handleGigyaError(response, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }

    /**
     * Maps form keys to Gigya data fields. A value becomes true only when it is exactly "1", so
     * {"terms":"1","sendemail":"0"} gives {"terms":true,"subscribe":false}. Keys that are absent
     * are left out.
     */
    private String buildJSONGigyaData(HashMap<String, String> theDetails)
    {
        HashMap<String, Object> dataEntries = new HashMap<>();

        if(theDetails.containsKey("terms")) {
            dataEntries.put("terms", theDetails.get("terms").equals("1"));
        }

        if(theDetails.containsKey("sendemail")) {
            dataEntries.put("subscribe", theDetails.get("sendemail").equals("1"));
        }

        if(theDetails.containsKey("betfredcontact")) {
            dataEntries.put("comms3rdparty", theDetails.get("betfredcontact").equals("1"));
        }

        if(theDetails.containsKey("sendpush")) {
            dataEntries.put("pushNotifications", theDetails.get("sendpush").equals("1"));
        }

        if("goal".equalsIgnoreCase("dailymail"))
        {
            if(theDetails.containsKey("optin1")) {
                dataEntries.put("optIn1", theDetails.get("optin1").equals("1"));
            }

            if(theDetails.containsKey("optin2")) {
                dataEntries.put("optIn2", theDetails.get("optin2").equals("1"));
            }

            if(theDetails.containsKey("optin3")) {
                dataEntries.put("optIn3", theDetails.get("optin3").equals("1"));
            }

            if(theDetails.containsKey("optin4")) {
                dataEntries.put("optIn4", theDetails.get("optin4").equals("1"));
            }
        }

        // Returns null rather than "{}" when no flag was supplied.
        if(dataEntries.size() == 0)
            return null;

        Gson gson = new Gson();
        String json = gson.toJson(dataEntries);

        return json;
    }

    /**
     * Builds the Gigya profile JSON from email, date of birth, mobile and country; returns null
     * when none of them is usable.
     */
    private String buildJSONGigyaProfile(HashMap<String, String> theDetails)
    {
        HashMap<String, Object> profileEntries = new HashMap<>();

        if(theDetails.containsKey("email")) {
            profileEntries.put("email", theDetails.get("email"));
        }

        if(theDetails.containsKey("dob")) {
            String dob = theDetails.get("dob");
            // The date is split on "/" into day, month and year in that order; "a/b/c" gives
            // birthDay a, birthMonth b and birthYear c, while any other number of parts adds no
            // birth fields.
            String[] components = dob.split("/");
            if(components.length == 3) {
                profileEntries.put("birthDay", components[0]);
                profileEntries.put("birthMonth", components[1]);
                profileEntries.put("birthYear", components[2]);
            }
        }

        if(theDetails.containsKey("mobile")) {
            String mobile = theDetails.get("mobile");
            // An empty mobile is skipped. A non-empty one becomes a single "phones" object holding
            // type and number.
            if(mobile.length() > 0) {
                HashMap<String, Object> mobileEntries = new HashMap<>();
                mobileEntries.put("type", "mobile");
                mobileEntries.put("number", mobile);
                profileEntries.put("phones", mobileEntries);
            }
        }

        if(theDetails.containsKey("country")) {
            profileEntries.put("country", theDetails.get("country"));
        }

        if(profileEntries.size() == 0)
            return null;

        Gson gson = new Gson();
        String json = gson.toJson(profileEntries);

        return json;
    }

    /**
     * Checks connectivity first and shows the offline alert without posting. Otherwise it sends
     * the whole Gigya profile as a JSON string, the retry password if given, device details, the
     * supportsid, twitter and mobile values from additionalDetails when present, and the brand.
     */
    private void signInWithGigyaUser(GSObject socialProfile, String fitPassword)
    {
        Log.v(TAG, "GIGYA - attempting signInWithGigyaUser");

        if (!Utils.dataConnection(context)) {
            Utils.simpleAlert(context, context.getString(R.string.offlineerror));
            return;
        }

        RequestParams params = new RequestParams();
        params.put("user", socialProfile.toJsonString());
        if (fitPassword != null)
            params.put("password", fitPassword);

        for(Map.Entry<String, Object> paramEntry : standardExtraDetails().entrySet()) {
            params.put(paramEntry.getKey(), paramEntry.getValue());
        }

        if (additionalDetails != null) {
            params.put("supportsid", additionalDetails.get("supportsid"));
            params.put("twitter", additionalDetails.get("twitter"));
            params.put("mobile", additionalDetails.get("mobile"));
        }

        params.put("brand", FiTConfig.kBrandId());

        LoadingView.showLoading(context, false);

        RequestManager.post(FiTConfig.g_social_login_url, params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Log.v(TAG, "GIGYA - Sign in with Gigya user success");
                handleGigyaSignInComplete(bytes);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Log.v(TAG, "GIGYA - Sign in with Gigya user failure");
                handleGigyaSignInComplete(null);
            }
        });
    }

    /**
     * Installs a Gigya session from server-issued credentials only when both parts are present;
     * otherwise the SDK session is left as it was.
     */
    private void createGigyaSession(String token, String secret)
    {
        if(token != null && secret != null)
        {
            GSSession session = new GSSession(token, secret);
            GSAPI.getInstance().setSession(session);
        }
    }

    /**
     * Device fields added to every server login and registration request: "model" holds the
     * manufacturer, "deviceversion" the model, and "gid" the platform's ANDROID_ID.
     */
    private HashMap<String, Object> standardExtraDetails()
    {
        HashMap<String, Object> params = new HashMap<>();
        params.put("model", Build.MANUFACTURER);
        params.put("deviceos", "Android");
        params.put("deviceversion", Build.MODEL);
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        params.put("gid", android_id);

        return params;
    }

    /**
     * Parses the social sign-in reply. Code 0 opens and stores the session, stores user data,
     * refreshes caches and navigates. Codes 8 and 9 get dedicated prompts, and anything else shows
     * the server's description.
     */
    private void handleGigyaSignInComplete(byte[] bytes)
    {
        Log.v(TAG, "GIGYA - handleGigyaSignInComplete");

        LoadingView.dismissLoading();

        if (bytes != null) {
            try {
                JSONObject json = new JSONObject(new String(bytes));
                int responseCode = json.getInt("responsecode");
                String description = json.getString("description");

                if (responseCode == 0) {
                    JSONObject data = json.getJSONObject("data");
                    String session = data.optString("sessionid");

                    SessionManager.getInstance().openDefaultSession(session);

                    Utils.StoreCurrentSessionId(context, session);

                    Utils.StoreCurrentUserId(context, data.optString("userid"));

                    // "age" is read with getString, so a missing key throws JSONException and ends
                    // in the sign-in-failed alert after the session was already opened above.
                    Utils.setStoredIntegerKey("age", Integer.parseInt(data.getString("age")), context);

                    Utils.setStoredStringKey("supportsteamid", data.optString("supportsid"), ApplicationContext.get());

                    Utils.updatePushToken(context);

                    // Caches are cleared before loading starts, so the new session does not see
                    // data from an earlier user.
                    DataStore.getInstance().clearCaches();
                    LoadManager.getInstance().beginDataLoad(session);

                    // Registration analytics for the Facebook, Google Analytics and Branch
                    // libraries are sent only when the server flags a new user.
                    boolean newUser = data.optBoolean("newuser", false);
                    if (newUser) {
                        Bundle parameters = new Bundle();
                        parameters.putString("Facebook", "fb_registration_method");
                        AppEventsLogger.newLogger(context).logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, parameters);

                        Activity activity = (Activity) context;
                        FiTApplication application = (FiTApplication) activity.getApplication();
                        Tracker tracker = FiTApplication.getDefaultTracker(context);
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Registration")
                                .setAction("Facebook")
                                .setLabel("")
                                .setValue(1)
                                .build());

                        final Branch branch = Branch.getInstance();
                        branch.userCompletedAction("Registration");
                    }

                    moveToNextScreen(data.optBoolean("createteam", false));

                } else {
                    // Code 9 asks for the app account password and retries through
                    // resendLoginRequestWithPassword.
                    if (responseCode == 8) {
                        Utils.simpleAlert(context, context.getString(R.string.alreadyMember));
                    } else if (responseCode == 9) {
                        showLinkFiTAccountAlert();
                    } else {
                        Utils.simpleAlert(context, description);
                    }
                }
            } catch (JSONException e) {
                Log.v(TAG, e.getLocalizedMessage());
                e.printStackTrace();
                Utils.simpleAlert(context, context.getString(R.string.signInFailed));
            }
        } else
            Utils.simpleAlert(context, context.getString(R.string.signInFailed));
    }

    /**
     * A "gigyaerror" in the data takes priority over responsecode and goes to handleGigyaError. On
     * code 0 the same session setup as social sign-in runs; age is stored only when present, and a
     * Gigya session is created from the returned token and secret.
     */
    private void handleLoginComplete(byte[] bytes)
    {
        LoadingView.dismissLoading();

        if (bytes != null) {
            try {
                JSONObject json = new JSONObject(new String(bytes));
                int responseCode = json.getInt("responsecode");
                JSONObject data = json.optJSONObject("data");

                if (data != null && data.has("gigyaerror") && !data.isNull("gigyaerror")) {
                    JSONObject gigyaError = data.getJSONObject("gigyaerror");
                    handleGigyaError(null, gigyaError);
                } else if (responseCode == 0) {
                    String session = data.optString("sessionid", "");
                    SessionManager.getInstance().openDefaultSession(session);

                    Utils.StoreCurrentSessionId(context, session);

                    Utils.StoreCurrentUserId(context, data.optString("userid", ""));

                    if (data.has("age"))
                        Utils.setStoredIntegerKey("age", Integer.parseInt(data.optString("age", "")), context);

                    Utils.setStoredStringKey("supportsteamid", data.optString("supportsid"), ApplicationContext.get());

                    Utils.updatePushToken(context);

                    createGigyaSession(data.optString("gigyatoken", null), data.optString("gigyasecret", null));

                    DataStore.getInstance().clearCaches();
                    LoadManager.getInstance().beginDataLoad(session);

                    moveToNextScreen(data.optBoolean("createteam", false));
                } else if (responseCode == 9) {
                    showLinkFiTAccountAlert();
                } else {
                    Utils.simpleAlert(context, json.getString("description"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Utils.simpleAlert(context, context.getString(R.string.signInFailed));
            }
        } else
            Utils.simpleAlert(context, context.getString(R.string.signInFailed));
    }

    /**
     * Same structure as handleLoginComplete, but registration analytics are sent before the
     * session is opened, and a missing age is stored as 18 from the "18" default.
     */
    private void handleRegistrationComplete(byte[] bytes)
    {
        LoadingView.dismissLoading();

        if (bytes != null) {
            try {
                JSONObject json = new JSONObject(new String(bytes));
                int responseCode = json.getInt("responsecode");
                JSONObject data = json.optJSONObject("data");

                if (data != null && data.has("gigyaerror") && !data.isNull("gigyaerror")) {
                    JSONObject gigyaError = data.getJSONObject("gigyaerror");
                    handleGigyaError(null, gigyaError);
                } else if (responseCode == 0) {
                    Bundle parameters = new Bundle();
                    parameters.putString("Email", "fb_registration_method");
                    AppEventsLogger.newLogger(context).logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, parameters);

                    final Branch branch = Branch.getInstance();
                    branch.userCompletedAction("Registration");

                    String session = data.optString("sessionid");
                    SessionManager.getInstance().openDefaultSession(session);

                    Utils.StoreCurrentSessionId(context, session);

                    Utils.StoreCurrentUserId(context, data.optString("userid"));

                    Utils.setStoredIntegerKey("age", Integer.parseInt(data.optString("age", "18")), context);

                    Utils.updatePushToken(context);

                    createGigyaSession(data.optString("gigyatoken", null), data.optString("gigyasecret", null));

                    FiTGATracker.trackEvent(FiTGATracker.kGARegistration, FiTGATracker.kGAParamEmail, "0");

                    DataStore.getInstance().clearCaches();
                    LoadManager.getInstance().beginDataLoad(session);

                    moveToNextScreen(data.optBoolean("createteam", false));
                } else if (responseCode == 9) {
                    showLinkFiTAccountAlert();
                } else {
                    Utils.simpleAlert(context, json.getString("description"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Utils.simpleAlert(context, context.getString(R.string.registrationfailed));
            }
        } else
            Utils.simpleAlert(context, context.getString(R.string.registrationfailed));
    }

    /**
     * Shows the server's description whatever the response code; an unparsable body or a failed
     * request shows the reminder-failed alert.
     */
    private void handleReminderRequested(byte[] bytes) {
        LoadingView.dismissLoading();

        if (bytes != null) {
            try {
                JSONObject json = new JSONObject(new String(bytes));
                Utils.simpleAlert(context, json.optString("description"));
            } catch (JSONException e) {
                e.printStackTrace();
                Utils.simpleAlert(context, context.getString(R.string.passwordrequestfailed));
            }
        } else
            Utils.simpleAlert(context, context.getString(R.string.passwordrequestfailed));
    }

    /**
     * A null or empty email returns without any message. An invalid address or no connection each
     * get their own alert, and only then is the reminder request posted.
     */
    private void requestFiTPasswordReminder(String theEmail)
    {
        if (theEmail != null && theEmail.length() > 0) {
            if (Utils.isEmailValid(theEmail)) {
                if(Utils.dataConnection(context)) {
                    RequestParams params = new RequestParams();
                    params.put("email", theEmail);
                    params.put("usefit", "1");
                    params.put("brand", FiTConfig.kBrandId());

                    LoadingView.showLoading(context, false);

                    RequestManager.post(FiTConfig.g_passwordreminder_url, params, new AsyncHttpResponseHandler()
                    {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            Log.v(TAG, "GIGYA - requestFiTPasswordReminder success");
                            handleReminderRequested(bytes);
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            Log.v(TAG, "GIGYA - requestFiTPasswordReminder failure");
                            handleReminderRequested(null);
                        }
                    });
                } else
                    Utils.simpleAlert(context, context.getString(R.string.offlineerror));
            }
            else
                Utils.simpleAlert(context, context.getString(R.string.emailaddressappearstobeinvalid));
        }
    }

    /**
     * Native credentials take priority over a stored Gigya profile; if neither exists, nothing is
     * sent.
     */
    private void resendLoginRequestWithPassword(String thePassword)
    {
        if(email != null && password != null)
            doNativeLogin(email, password, thePassword);
        else if(gigyaUser != null)
            signInWithGigyaUser(gigyaUser, thePassword);
    }

    /**
     * Asks for the existing app account password. Submit retries the last login with it; the
     * second button asks for a password reminder instead of cancelling.
     */
    private void showLinkFiTAccountAlert()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle( context.getString(R.string.app_name));
        builder.setMessage(context.getString(R.string.goallink));

        final EditText edittext = new EditText(context);
        edittext.setHintTextColor(ContextCompat.getColor(context,R.color.kOctonaryColourON));
        edittext.setHint(context.getString(R.string.password));
        edittext.setSingleLine(true);
        edittext.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        builder.setView(edittext);

        builder.setPositiveButton( context.getString(R.string.submitTitle), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                String pass = edittext.getText().toString();

                if(pass.length() > 0)
                {
                    resendLoginRequestWithPassword(pass);
                }
                else
                {
                    String mess = String.format(Locale.getDefault(), context.getString(R.string.passwordmustbeatleast), FiTConfig.kMinPasswordLength());
                    Utils.simpleAlert(context, mess);
                }
            }});

        builder.setNegativeButton( context.getString(R.string.reminderTitle), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    // The reminder email comes from the native login or the Gigya profile. A
                    // profile without "email" throws GSKeyNotFoundException, which shows the
                    // invalid-email alert; with neither source, null makes
                    // requestFiTPasswordReminder do nothing.
                    requestFiTPasswordReminder((email != null) ? email : (gigyaUser != null) ? gigyaUser.getString("email") : null);
                } catch (GSKeyNotFoundException e) {
                    e.printStackTrace();
                    Utils.simpleAlert(context,context.getString(R.string.emailaddressappearstobeinvalid));
                }
            }
        });

        builder.show();
    }

    /**
     * Gigya callback after any SDK login; the UID feeds requestUserInfo, and a missing UID is only
     * logged.
     */
    @Override
    public void onLogin(GSObject gsObject, Object context) {
        Log.v(TAG, "GIGYA - accountDidLogin");

        try {
            requestUserInfo(gsObject.getString("UID"));
        } catch (GSKeyNotFoundException e) {
            e.printStackTrace();
            Log.v(TAG, "GIGYA - requestUserInfo failed - key not found exception");
        }
    }

    /**
     * Replays at most one deferred request per logout, checking provider login, then native login,
     * then registration. loginProvider is cleared only after loginWithProvider returns, since
     * reset inside that call leaves it untouched.
     */
    @Override
    public void onLogout(Object o) {
        Log.v(TAG, "GIGYA - accountDidLogout successful");

        if(loginProvider != null) {
            loginWithProvider(loginProvider);
            loginProvider = null;
        }
        else if(nativeLogin) {
            doNativeLogin(email, password, null);
            nativeLogin = false;
        }
        else if(aUserDetails != null) {
            doNativeRegistration(aUserDetails);
            aUserDetails = null;
        }
    }

    /**
     * The home screen starts with CLEAR_TASK and NEW_TASK, which replaces the current task's back
     * stack. When createTeam is true, team creation and then the tutorial are started after it,
     * each above the one started before.
     */
    private void moveToNextScreen(boolean createTeam)
    {
        Log.v(TAG, "GIGYA - moveToNextScreen");

        Intent intent = new Intent(context, FiTHomeScreen.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        if (createTeam) {
            Log.v(TAG, "GIGYA - create team is true");

            intent = new Intent(context, CreateNewiTeamActivity.class);
            context.startActivity(intent);

            intent = new Intent(context, TutorialActivity.class);
            context.startActivity(intent);
        }
    }
}
