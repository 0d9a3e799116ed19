/*
 * Launch screen that decides which screen comes next. onCreate restores "fbuserid" and "sessionid"
 * from the "SHARED_PREFERENCES" store. With a stored session it opens that session, clears caches,
 * starts a data load, moves to FiTHomeScreen and passes on a deep link that uses the app's URL
 * scheme. Without one, a background thread waits about two seconds and then opens
 * LandingPageActivity. Both paths report the stored session to the server and connect Tapjoy.
 * onStart starts a Branch session from the intent's data. onResume syncs the user, sets a default
 * value and begins a data load on every resume. setResponse maps the ClientError in err to the
 * next screen.
 */
package com.bridatro.goalus.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.bridatro.goalus.ApplicationContext;
import com.bridatro.goalus.DataStore;
import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.LoadManager;
import com.bridatro.goalus.R;
import com.bridatro.goalus.RequestManager;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.manager.LinkManager;
import com.bridatro.goalus.manager.RegistrationManager;
import com.bridatro.goalus.model.UserSettingsManager;
import com.bridatro.goalus.webClient.AQueryResponseListener;
import com.bridatro.goalus.webClient.ClientError;
import com.bridatro.goalus.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tapjoy.TJConnectListener;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends Activity implements AQueryResponseListener, TJConnectListener{

	/**
	 * The wait threads loop in 100 ms steps while _active is true and waited is below _splashTime.
	 * With 2000, that is 20 sleeps before they navigate.
	 */
	private boolean _active=true; 
    private int _splashTime=2000;
    private Dialog dialogLoading;
    public static final String SHOULD_START_KEY = "SHOULD_START_KEY";
    public static final int SHOULD_START_SIGN_IN_ACTIVITY = 1;
    public static final int SHOULD_START_MANAGER_DETAILS_ACTIVITY = 2;

    private String TAG = SplashActivity.class.getCanonicalName();

    /**
     * Runs on every resume, not only the first, so user sync and data loading restart each time
     * the activity comes back to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        RegistrationManager.getInstance(null).syncUser();
        setInitialDefaults();
        LoadManager.getInstance().beginDataLoad( SessionManager.getInstance().getDefaultSessionID() );
        Utils.setGATrackerUserID(this);
    }

    final AQueryResponseListener callbackAct = this;

    /**
     * The Branch session is started with the current intent's data URI; the referring parameters
     * are only logged, and only when no error is reported.
     */
    @Override
    public void onStart() {
        super.onStart();
        Branch branch = Branch.getInstance();
        branch.initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    Log.i("Goal", "deep link data: " + referringParams.toString());
                }
            }
        }, this.getIntent().getData(), this);
    }

    /**
     * Replacing the stored intent lets later getIntent() calls, such as the one in onStart, see
     * the newest link data.
     */
    @Override
    public void onNewIntent(Intent intent) {
        this.setIntent(intent);
    }

    /**
     * Writes only when "lastpurchasetime" reads 0, meaning it is missing or was stored as 0. The
     * cast to int binds before % 60, so the value is the truncated seconds count modulo 60; for
     * 1000000007 seconds that stores 7.
     */
    private void setInitialDefaults () {
        SharedPreferences settings = getSharedPreferences("SHARED_PREFERENCES", MODE_PRIVATE);
        int createdTime = settings.getInt("lastpurchasetime", 0);
        if (createdTime == 0) {
            long unixTime = System.currentTimeMillis() / 1000L;
            Utils.setStoredIntegerKey("lastpurchasetime", (int)unixTime % 60, ApplicationContext.get());
        }
    }

    /**
     * Skipped when there is no default session. Both response callbacks are empty, so the server's
     * answer does not affect this screen.
     */
    private void checkIdentifiers () {
        String sessionId = SessionManager.getInstance().getDefaultSessionID();
        if (sessionId != null) {
            RequestParams params = new RequestParams();
            params.put("sessionid", sessionId);
            RequestManager.post(FiTConfig.URL_SET_EXISTING_USER, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        }
    }
	
	@SuppressLint("Assert")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.l_splash);
		
        // Initialized before the session, cache and load managers below are used.
        ApplicationContext.getInstance().init(this.getApplicationContext());
		
		//If already logged in
		SharedPreferences prefs = getSharedPreferences("SHARED_PREFERENCES", MODE_PRIVATE);
		String fbuserid = prefs.getString("fbuserid", "");
		String sessionid = prefs.getString("sessionid", "");
		
		// The stored defaults are empty strings, so only non-empty values are copied into the
		// managers.
		if(fbuserid.length() > 0)
			UserSettingsManager.getInstance().fbuserId = fbuserid;
		if(sessionid.length() > 0){
			// Caches are cleared before a new data load starts for the stored session, which is
			// opened here so that a deep link below can be followed.
			SessionManager.getInstance().openDefaultSession(sessionid);
			DataStore.getInstance().clearCaches();
			LoadManager.getInstance().beginDataLoad(sessionid);

			// finish() removes the splash from the back stack, so Back from the home screen does
			// not return here.
			finish();
			startActivity(new Intent(this, FiTHomeScreen.class));

            // SEE IF WE HAVE A DEEP LINK HERE FIRST UP
            if (this.getIntent() != null) {
                String dataStr = this.getIntent().getDataString();
                // Only data strings that start with the url_scheme resource go to LinkManager;
                // other intent data is ignored on this path.
                if (dataStr != null && dataStr.startsWith(getString(R.string.url_scheme))) {
                    LinkManager.getInstance().openLink(dataStr, false, false, false);
                }
            }
		}
		else{

			// The finally block makes the move to LandingPageActivity happen even if the sleep is
			// interrupted.
			Thread splashTread = new Thread() {
	            @Override
	            public void run() {
	                try {
	                    int waited = 0;
	                    while(_active && (waited < _splashTime)) {
	                        sleep(100);
	                        if(_active) {
	                            waited += 100;
	                        }
	                    }
	                } catch(InterruptedException e) {
	                    e.printStackTrace();
	                } finally {
	                    finish();
	                    startActivity(new Intent(SplashActivity.this, LandingPageActivity.class));
	                }
	            }
	        };
	        splashTread.start();
		}

        // Report the stored session to the server
        checkIdentifiers();

        Utils.connectTapjoy(this);
		
	}


    /**
     * Read by setResponse to choose the next screen.
     */
    ClientError err;

	/**
	 * CONNECTION_ERROR, WRONG_SERVER_RESPONCE and NO_CONNECTION each go straight to
	 * LandingPageActivity. NO_ERROR with a response Utils accepts stores the user state and goes
	 * home after the same two-second wait. NO_ERROR with a rejected response goes to the landing
	 * page at once, and any other value does nothing.
	 */
	@Override
	public void setResponse(JSONObject result, FiTConfig.REQUEST_ID requestID) {
		Log.d(TAG, "splash: result:" + result);

            dialogLoading.dismiss();

            switch (err){
                case CONNECTION_ERROR:
                    finish();
                    startActivity(new Intent(this, LandingPageActivity.class));
                    break;
                case WRONG_SERVER_RESPONCE:
                    finish();
                    startActivity(new Intent(this, LandingPageActivity.class));
                    break;
                case NO_ERROR:

                    if (Utils.isAQueryResponseOk(result)) {
                        Utils.setUserState(this, result);

                        Thread splashTread = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    int waited = 0;
                                    while(_active && (waited < _splashTime)) {
                                        sleep(100);
                                        if(_active) {
                                            waited += 100;
                                        }
                                    }
                                } catch(InterruptedException e) {
                                    e.printStackTrace();
                                } finally {
                                    finish();
                                    startActivity(new Intent(SplashActivity.this, FiTHomeScreen.class));
                                }
                            }
                        };
                        splashTread.start();
                    }else{
                        finish();
                        startActivity(new Intent(this, LandingPageActivity.class));
                    }

                    break;
                case NO_CONNECTION:
                    finish();
                    startActivity(new Intent(this, LandingPageActivity.class));
                    break;
                default:
                    break;
            }
	}

	/**
	 * Array responses are ignored.
	 */
	@Override
	public void setResponse(JSONArray result, FiTConfig.REQUEST_ID requestID) {
	}


    /**
     * Both Tapjoy connect callbacks only log; navigation does not depend on whether Tapjoy
     * connects.
     */
    @Override
    public void onConnectSuccess() {
        Log.v(TAG, "Tapjoy connected");
    }

    @Override
    public void onConnectFailure() {
        Log.v(TAG, "Tapjoy failed to connect");
    }
}
