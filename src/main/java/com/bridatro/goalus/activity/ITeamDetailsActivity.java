/*
 * Lets the user name a new team and choose a badge, either from a picker activity or at random,
 * then submits the name, the badge and the player selection held by the game engine to the server.
 * sendTeam posts the request and hands the parsed reply, or null on failure, to handleTeamSent,
 * which chooses the next screen from the response code. badgeId is the shared state: it stays -1
 * until a badge is chosen, and onActivateClick refuses to submit while it does. Cancelling or
 * pressing back tells the engine that team picking has ended.
 */
package com.bridatro.goalus.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.FiTGATracker;
import com.bridatro.goalus.FiTState;
import com.bridatro.goalus.LoadManager;
import com.bridatro.goalus.LoadingView;
import com.bridatro.goalus.R;
import com.bridatro.goalus.RequestManager;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.gameengine.FiTGameEngine;
import com.bridatro.goalus.model.PlayerModel;
import com.bridatro.goalus.model.TeamManager;
import com.bridatro.goalus.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import io.branch.referral.Branch;

import java.util.Locale;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ITeamDetailsActivity extends Activity implements View.OnClickListener {
    public String TAG = ITeamDetailsActivity.class.getCanonicalName();
    /**
     * Request code for the badge picker; onActivityResult matches on it to read the chosen id.
     */
    private static final int RESULT_BUDGE = 0;
    /**
     * onActivityResult only logs a message when a result comes back under this request code.
     */
    private static final int NEW_ITEAM = 2;
    private Context mContext;
    private ImageView badgeImg;
    private EditText iTeamNameEdit;
    /**
     * -1 means no badge chosen yet. Values above 1000 mark gold badges, and the id is uploaded
     * with that offset kept.
     */
    private int badgeId = -1;
    /**
     * Inflated on first use and reused on later calls to showJoinCreateAlert.
     */
    private View joinCreateAlertView = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_iteam_details);
        mContext = this;
        badgeImg = (ImageView) findViewById(R.id.img_iteam_details);
        iTeamNameEdit = (EditText) findViewById(R.id.edit_iteam_name);
    }

    /**
     * The chosen id comes back through onActivityResult under RESULT_BUDGE.
     */
    public void pickBadge(View v) {
        Intent intent = new Intent(this, BadgeActivity.class);
        startActivityForResult(intent, RESULT_BUDGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_BUDGE) {
                Drawable badgeDrawable = null;
                try {
                    // The picker returns the id as a string. A parse failure or missing data is
                    // caught below and leaves both badgeId and the image unchanged. A failed
                    // drawable lookup keeps the new badgeId while the image stays as it was.
                    badgeId = Integer.parseInt(data.getStringExtra("returnId"));
                    // For example, 1005 gives goldId 5 and resource "teambadge_gold_5_large",
                    // while 12 gives "teambadge_12_105px".
                    if (badgeId > 1000) {
                        int goldId = badgeId - 1000;
                        badgeDrawable = getResources().getDrawable(Utils.getResId(String.format(Locale.getDefault(),
                                "teambadge_gold_%d_large", goldId)));
                    } else {
                        badgeDrawable = getResources().getDrawable(Utils.getResId(String.format(Locale.getDefault(),
                                "teambadge_%d_105px", badgeId)));
                    }

                } catch (RuntimeException exception) {
                    Log.v(TAG, exception.getLocalizedMessage());
                }
                if (badgeDrawable != null) {
                    badgeImg.setImageDrawable(badgeDrawable);
                }
            }
            if (requestCode == NEW_ITEAM) {
                Log.d(TAG, "returned from store");
            }
        }

    }

    public void luckyDip(View v) {
        try {
            Random xRand = new Random();
            // Yields 0 to 71, so a random pick never lands on a gold id above 1000.
            badgeId = xRand.nextInt(72);

            int ResID = Utils.getResId(Utils.generateBadgeName(badgeId, FiTConfig.Badge_Size.kLarge));
            Picasso.with(mContext).load(ResID).into(badgeImg);
        } catch (Exception e) {
            Log.v(TAG, e.getLocalizedMessage());
            // Resetting to 0 rather than -1 lets activation still pass the badge check after a
            // failed load.
            badgeId = 0;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; onCancelClick still runs so the
        // engine is told that picking has ended.
        super.onBackPressed();
        onCancelClick(null);
    }

    public void onCancelClick(View unused) {

        FiTGameEngine.getInstance(mContext).endPickingNewTeam(false);
        this.finish();

    }

    public void onActivateClick(View unused) {

        // Only an exactly empty name is rejected; a name made only of spaces passes.
        if (iTeamNameEdit.getText().toString().equals("")) {
            Utils.simpleAlert(mContext, mContext.getString(R.string.pleaseenteranameforyouriteam));
            return;
        }

        if (badgeId == -1) {
            Utils.simpleAlert(mContext, mContext.getString(R.string.pleaseselectabadgeforyouriteam));
            return;
        }

        //Activate
        sendTeam();
    }

    private void sendTeam() {
        // send player values

        if (Utils.dataConnection(this)) {
            // Both the success and the failure handler dismiss this loading view.
            LoadingView.showLoading(mContext, false);
            JSONArray jsonArray = new JSONArray();
            // Each selected player becomes {valueid, playerid}; a JSONException drops only that
            // player from the array.
            for (PlayerModel fitObj : FiTGameEngine.getInstance(mContext).teamSelection) {

                try {
                    JSONObject valObj = new JSONObject();
                    valObj.put("valueid", fitObj.getValueId());
                    valObj.put("playerid", fitObj.getPlayerId());
                    jsonArray.put(valObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            final RequestParams objUDparams = new RequestParams();
            objUDparams.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            objUDparams.put("teamname", iTeamNameEdit.getText().toString());
            // Sent as a decimal string, with the gold offset intact (for example "1005").
            objUDparams.put("badgeid", String.format(Locale.getDefault(), "%d", badgeId));
            objUDparams.put("array", jsonArray.toString());
            // The device's ANDROID_ID is sent as gid alongside the session id.
            String device_uuid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            objUDparams.put("gid", device_uuid);

            RequestManager.post(FiTConfig.g_add_user_team_url, objUDparams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    LoadingView.dismissLoading();
                    // The body is decoded with the platform default charset. If it is not JSON,
                    // the error is only logged, so the user stays on this screen with no alert.
                    String str = new String(response);
                    try {
                        JSONObject jsonResponse = new JSONObject(str);
                        handleTeamSent(jsonResponse);
                    } catch (JSONException e1) {
                        Log.v(TAG, e1.getLocalizedMessage());
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    LoadingView.dismissLoading();
                    // Passing null makes handleTeamSent show the generic activation-failed alert.
                    handleTeamSent(null);
                }
            });

        } else {
            Utils.simpleAlert(mContext, mContext.getString(R.string.offlineerror));


        }
    }

    private void showJoinCreateAlert() {
        // The buttons are wired to this activity's onClick, which tells them apart by view id.
        if (null == joinCreateAlertView) {
            joinCreateAlertView = View.inflate(this, R.layout.joincreate_alert, null);
            joinCreateAlertView.findViewById(R.id.joinMlBtn).setOnClickListener(this);
            joinCreateAlertView.findViewById(R.id.createMlBtn).setOnClickListener(this);
        }
        // Adds the overlay on top of the existing layout at full size; onClick removes it from the
        // content root before navigating away.
        addContentView(joinCreateAlertView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void moveToNextScreen(JSONArray jsonArray) {
        // A non-empty minileagues array is passed on as a JSON string; a null or empty one shows
        // the join/create overlay instead.
        if (jsonArray != null && jsonArray.length() > 0) {
            Intent newIntent = new Intent(this, MinileaguesLastSeasonActivity.class);
            newIntent.putExtra("json", jsonArray.toString());
            startActivity(newIntent);
            finish();
        } else {
            showJoinCreateAlert();
        }
    }

    private void handleTeamSent(final JSONObject response) {
        if (null != response) {
            // optInt returns 0 when the key is missing, so a reply without a responsecode takes
            // the success branch.
            int responseCode = response.optInt("responsecode");
            final String alerText = response.optString("description");

            if (responseCode == 0) {

                Branch.getInstance().userCompletedAction("Team_Created");

                FiTGATracker.trackEvent(FiTGATracker.kGAConfirmedTeam, FiTGATracker.kGAParamConfirm, "");
                FiTGameEngine.getInstance(mContext).selectedTeamActivated();

                // An existing current team id (not -1) triggers a refresh of active-team data and
                // a reset. Otherwise a full data load starts for the default session.
                if (TeamManager.getInstance().getCurrentUserTeamId() != -1) {
                    LoadManager.getInstance().refreshActiveTeamSpecificData();
                    TeamManager.getInstance().resetNormal();
                } else {
                    LoadManager.getInstance().beginDataLoad(SessionManager.getInstance().getDefaultSessionID());
                }


                // When the server reports a purchase, the spend is tracked and the description is
                // shown. The next screen is only chosen once OK is pressed, or straight away if
                // showing the alert throws.
                if (response.optBoolean("purchased", false)) {

                    //Analytics
                    FiTGATracker.trackEvent(FiTGATracker.kGAExtraTeamSpend, FiTGATracker.kGAParamSpend, "220");

                    try {
                        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                JSONArray jsonArray = response.optJSONArray("minileagues");
                                moveToNextScreen(jsonArray);
                            }
                        };
                        Utils.customAlert(mContext, alerText, mContext.getString(R.string.ok), null, listener);
                    } catch (Exception e) {
                        e.printStackTrace();
                        JSONArray jsonArray = response.optJSONArray("minileagues");
                        moveToNextScreen(jsonArray);
                    }
                } else {
                    JSONArray jsonArray = response.optJSONArray("minileagues");
                    moveToNextScreen(jsonArray);
                }

            } else if (responseCode == 6) {
                // Code 6 offers the credits store. The positive button opens StoreCreditsActivity,
                // the negative one does nothing, and this screen stays open in both cases. If the
                // alert cannot be shown, the store opens directly.
                try {
                    final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {

                                case DialogInterface.BUTTON_POSITIVE://Yes
                                    mContext.startActivity(new Intent(mContext, StoreCreditsActivity.class));
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE://No
                                    break;
                            }
                        }
                    };
                    Utils.customAlert(mContext, alerText, mContext.getString(R.string.ok), mContext.getString(R.string.cancel), listener);
                } catch (Exception e) {
                    e.printStackTrace();
                    mContext.startActivity(new Intent(mContext, StoreCreditsActivity.class));
                }
            } else {
                //Show alert that activation failed with message from server and then return to pick iteam players
                Utils.simpleAlert(mContext, alerText);
                // Any other code shows the server's description, restarts picking with a null
                // argument, and returns the user to PickiTeam.
                FiTGameEngine.getInstance(mContext).startPickingNewTeam(null);
                Intent intent = new Intent(this, PickiTeam.class);
                startActivity(intent);
                this.finish();
            }
        } else {
            // Reached when the request failed, so no server message is available.
            Utils.simpleAlert(mContext, mContext.getString(R.string.iteamactivationfailed));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.joinMlBtn) {
            ((ViewGroup) findViewById(android.R.id.content)).removeView(joinCreateAlertView);
            // The global flag is set before ViewMiniLeaguesActivity opens; the create path below
            // leaves it untouched.
            FiTState.IS_JOIN_TO_MINILEAGUE = true;
            Intent intent = new Intent(mContext, ViewMiniLeaguesActivity.class);
            mContext.startActivity(intent);
            finish();
        } else if (v.getId() == R.id.createMlBtn) {
            ((ViewGroup) findViewById(android.R.id.content)).removeView(joinCreateAlertView);
            Intent intent = new Intent(mContext, CreateMiniLeagueActivity.class);
            mContext.startActivity(intent);
            finish();
        }
    }
}
