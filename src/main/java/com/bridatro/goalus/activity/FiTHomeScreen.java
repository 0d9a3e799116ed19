/*
 * Home screen that shows a summary of the user's active team above a three-column grid of
 * navigation buttons. onClick dispatches each HomeBtns value to a method that starts another
 * activity. Team data comes through LoadManager: getActivityData uses a returned copy at once,
 * otherwise the result arrives as a "loadmanagerloadeddata" local broadcast, and both paths end in
 * dataLoaded. The receiver is registered in onResume and removed in onPause, so broadcasts are
 * handled only while the screen is in front. onCreate also loads an interstitial ad and asks for
 * coarse location permission, and onResume runs a GDPR check that gates the update check.
 */
package com.bridatro.goalus.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.goalus.ApplicationContext;
import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.FiTGdprAlert;
import com.bridatro.goalus.FiTState;
import com.bridatro.goalus.LoadManager;
import com.bridatro.goalus.LoadingView;
import com.bridatro.goalus.R;
import com.bridatro.goalus.RequestManager;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.adapter.HomeBtnAdapter;
import com.bridatro.goalus.manager.FiTLocationManager;
import com.bridatro.goalus.manager.LinkManager;
import com.bridatro.goalus.manager.ShortlistManager;
import com.bridatro.goalus.manager.UpdateChecker;
import com.bridatro.goalus.model.Team;
import com.bridatro.goalus.model.TeamManager;
import com.bridatro.goalus.webClient.FiTWrongServerResponce;
import com.bridatro.goalus.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FiTHomeScreen extends Activity implements View.OnClickListener, MoPubInterstitial.InterstitialAdListener{
    private static final String TAG = FiTHomeScreen.class.getCanonicalName();

    private String requestUrl = "";
    private Context mContext;

    private ImageView slice, iTeamBadge;
    private TextView mCompName, iTeamName, mgrName, totalPoints, pointsThisWeek, transUsed, bank;
    private Team team;

    private RecyclerView.Adapter mAdapter;

    /**
     * Request code that ties the permission request in onCreate to its result in
     * onRequestPermissionsResult.
     */
    private final int kLocationRequest = 9999;

    private MoPubInterstitial mInterstitial;

    /**
     * Declaration order matters here. getHomeBtns walks ordinals up to EMaxStandardButtons, and
     * dataLoaded uses EManagerButton's ordinal as its adapter position.
     */
    public enum HomeBtns {
        ETeamButton,
        ENewsfeedButton,
        EMinileagueButton,
        ECompsButton,
        EMatchCentreButton,
        EPlayersButton,
        EManagerButton,
        EVoetbalzoneButton,
        EStoreButton,
        EH2HButton,
        ETransfersButton,
        EHelpButton,
        ESettingsButton,
        EMaxStandardButtons,
    }

    /**
     * Becomes non-null once the GDPR alert is shown. From then on, later resumes of this activity
     * run neither the GDPR check nor the update check.
     */
    private FiTGdprAlert gdprAlert;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == kLocationRequest) {
            // The location manager is obtained only when the first result is granted and a fresh
            // permission check agrees.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    FiTLocationManager.getInstance();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_home_screen);

        // ApplicationContext is initialised before any of the managers used below.
        ApplicationContext.getInstance().init(this.getApplicationContext());
        mContext = this;

        RecyclerView rvHomeBtns = (RecyclerView) findViewById(R.id.homeBtnsRecyclerView);
        mCompName = (TextView)findViewById(R.id.compName);
        slice = (ImageView)findViewById(R.id.img_slice);

        iTeamBadge = (ImageView)findViewById(R.id.img_iteam_badge);
        iTeamName = (TextView)findViewById(R.id.text_iteam_name);
        mgrName = (TextView)findViewById(R.id.text_mgr_name);
        totalPoints = (TextView)findViewById(R.id.text_total_points);
        pointsThisWeek = (TextView)findViewById(R.id.text_points_this_week);
        transUsed = (TextView)findViewById(R.id.text_iteam_trans_used);
        bank = (TextView)findViewById(R.id.text_bank);

        rvHomeBtns.setHasFixedSize(true);
        // With three columns, the 12 buttons fill four rows, or the 11 buttons fill four rows with
        // one gap.
        GridLayoutManager glm = new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false);
        rvHomeBtns.setLayoutManager(glm);
        mAdapter = new HomeBtnAdapter(FiTHomeScreen.this, getHomeBtns());
        rvHomeBtns.setAdapter(mAdapter);

        // Starts loading for the current default session; getActivityData in onResume then reads
        // from the same LoadManager.
        LoadManager.getInstance().beginDataLoad(SessionManager.getInstance().getDefaultSessionID());

        mInterstitial = new MoPubInterstitial(this, FiTConfig.kMoPubHomeAdUnitId());
        mInterstitial.setInterstitialAdListener(this);
        mInterstitial.load();

        if(!Utils.checkLocationPermission(mContext)){
            // When the system says a rationale is due, a dialog explains first, and its OK button
            // makes the same request as the else branch.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                        .setTitle(mContext.getString(R.string.location))
                        .setMessage(mContext.getString(R.string.locationexp))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions((Activity)mContext, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, kLocationRequest);
                                return;
                            }
                        })
                        .create();
                alertDialog.show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, kLocationRequest);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A missing session is restored from storage before getActivityData formats the session id
        // into the request URL.
        if (SessionManager.getInstance().getDefaultSessionID() == null) {
            SessionManager.getInstance().openDefaultSession(Utils.RestoreCurrentSessionId(this));
        }

        // One receiver serves all three registered actions and tells them apart in onReceive by
        // the action string.
        LocalBroadcastManager.getInstance(this).registerReceiver((mMessageReceiver), new IntentFilter("loadmanagerloadeddata"));
        LocalBroadcastManager.getInstance(this).registerReceiver((mMessageReceiver), new IntentFilter("appchanged"));
        LocalBroadcastManager.getInstance(this).registerReceiver((mMessageReceiver), new IntentFilter("purchasemanagerupdated"));

        showAppIdentifier(true);
        getActivityData(true);

        // Either the GDPR check runs or, if no GDPR alert exists yet, the update check runs. When
        // checkGdpr runs, the update check follows only a server reply saying the notice was seen.
        if (shouldCheckGdpr())
            checkGdpr();
        else if (gdprAlert == null)
            UpdateChecker.getInstance().checkForUpdates(this);
    }

    private boolean shouldCheckGdpr() {
        // Comparing these two constant strings always yields true, so the result depends only on
        // the stored flag and on gdprAlert.
        boolean onSports = "goal".equalsIgnoreCase("goal");
        boolean seenGdpr = Utils.getStoredBooleanKey(this, FiTConfig.kGdprChecked);

        return  onSports && !seenGdpr && gdprAlert == null;

    }

    private void checkGdpr() {
        String sessionId = SessionManager.getInstance().getDefaultSessionID();
        // With no session the request is skipped, and the update check does not run on this resume
        // either.
        if (sessionId != null) {
            LoadingView.showLoading(mContext, true);
            final String url = String.format(Locale.ENGLISH, FiTConfig.g_getgdprstatus_url, sessionId);

            RequestManager.get(url, null, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    LoadingView.dismissLoading();

                    try {
                        String result = new String(response);
                        JSONObject resJson = new JSONObject(result);
                        JSONObject data = resJson.optJSONObject("data");
                        // A reply without a "data" object changes nothing, so the next resume
                        // checks again.
                        if (data != null) {
                            // A missing or false "gdprseen" shows the alert, which blocks later
                            // checks. A true value stores kGdprChecked, so shouldCheckGdpr returns
                            // false from then on, and then runs the update check.
                            if (!data.optBoolean("gdprseen", false)) {
                                gdprAlert = new FiTGdprAlert(mContext);
                                gdprAlert.show();
                            } else {
                                Utils.setStoredBooleanKey(FiTConfig.kGdprChecked, true, mContext);
                                UpdateChecker.getInstance().checkForUpdates(((Activity) mContext));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    // A failed request only hides the indicator; kGdprChecked stays unset, so the
                    // next onResume asks again.
                    LoadingView.dismissLoading();
                }

            });

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes all three registrations made in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The interstitial is released together with the activity.
        mInterstitial.destroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // System.exit(0) ends the whole process after the activity finishes, not just this screen.
        System.exit(0);
    }

    @Override
    public void onClick(View v) {
        // Views without a tag are ignored; any tag that is present is cast to HomeBtns.
        if (v.getTag()  != null) {
            HomeBtns homeBtn = (HomeBtns)v.getTag();

            switch(homeBtn) {
                case ETeamButton:
                    iTeam(v);
                    break;
                case ENewsfeedButton:
                    newsfeed(v);
                    break;
                case EMinileagueButton:
                    minileague(v);
                    break;
                case ECompsButton:
                    comps(v);
                    break;
                case EMatchCentreButton:
                    matchCentre(v);
                    break;
                case EPlayersButton:
                    players(v);
                    break;
                case EManagerButton:
                    manager(v);
                    break;
                case EStoreButton:
                    store(v);
                    break;
                case EH2HButton:
                    h2h(v);
                    break;
                case ETransfersButton:
                    transfers(v);
                    break;
                case EHelpButton:
                    help(v);
                    break;
                case ESettingsButton:
                    settings(v);
                    break;
                case EVoetbalzoneButton:
                    voetbalzone(v);
                    break;
            }
        }
    }

    private void getActivityData(boolean forceDataCheck) {
        LoadingView.showLoading(this, true);
        // requestUrl is kept in a field because the receiver compares each broadcast's "url" extra
        // with it.
        requestUrl = String.format(FiTConfig.g_getactiveuserteam_url, SessionManager.getInstance().getDefaultSessionID());
        // A non-null result is parsed right away. Otherwise the indicator stays up, and dataLoaded
        // runs only from mMessageReceiver when a broadcast carries this requestUrl.
        String activeUserTeamData = LoadManager.getInstance().dataForURLString(requestUrl, forceDataCheck, 120000);
        if (activeUserTeamData != null) {
            LoadingView.dismissLoading();
            try {
                dataLoaded(activeUserTeamData);
            } catch (JSONException e) {
                Log.v(TAG, "JSON error when parsing server response for Active User Team: " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
    }

    private void dataLoaded(String response) throws JSONException {
        if (response != null) {
            JSONObject jsonObject = new JSONObject(response);
            // A reply without "userteamid" means there is no team: the field is cleared and
            // placeholders are shown.
            if (!jsonObject.has("userteamid")) {
                team = null;
                displayNoTeamInformation();
                return;
            }
            try {
                // Parse response for current page
                int teamId = TeamManager.getInstance().updateUserTeam(response);
                // The parsed id is made current and then read back, so teamId ends up as whatever
                // TeamManager now holds.
                TeamManager.getInstance().setCurrentUserTeamId(teamId);
                teamId = TeamManager.getInstance().getCurrentUserTeamId();

                // After a new team has just been created, the temporary shortlist is moved to this
                // team's id.
                if(FiTState.JUST_CREATED_NEW_ITEAM) {
                    ShortlistManager.getInstance().migrateTempShortlist(String.valueOf(teamId));
                }

                team = TeamManager.getInstance().getTeamForId(teamId);

            } catch (FiTWrongServerResponce exc) {
                exc.printStackTrace();
                // If parsing fails but an earlier team is still held, the screen is redrawn from
                // that previous team.
                if (team == null) {
                    displayNoTeamInformation();
                    return;
                }
            }

            Picasso.with(this).load(Utils.getResId(Utils.generateBadgeName(team.badgeId, FiTConfig.Badge_Size.kSmall))).into(iTeamBadge);
            iTeamName.setText(team.teamName);
            mgrName.setText(String.format(Locale.getDefault(), getString(R.string.mgrNameFormat), team.managerFirstName, team.managerLastName));
            totalPoints.setText(String.valueOf(team.points));
            pointsThisWeek.setText(String.valueOf(team.pointsThisWeek));
            // Shows the transfers left; for example, maxTransfers 5 and transfersUsed 2 give "3".
            transUsed.setText(String.format(Locale.getDefault(), "%d", team.maxTransfers - team.transfersUsed));
            // The bank is printed with one decimal between two string resources; for example,
            // 95.46 gives "95.5".
            bank.setText(String.format(Locale.getDefault(), "%s%.1f%s", getString(R.string.pound), team.bank, getString(R.string.value_sufix)));

            // Ordinal 6 matches the adapter position because the only buttons getHomeBtns can
            // skip, Voetbalzone and Store, come after EManagerButton.
            mAdapter.notifyItemChanged(HomeBtns.EManagerButton.ordinal());

        } else {
            // Alert not parse data

            String reason = getString(R.string.failedToGetActiveTeam);

            Utils.simpleAlert(this, reason);

        }
    }

    private ArrayList<HomeBtns> getHomeBtns() {
        ArrayList<HomeBtns> list = new ArrayList<>();

        // Covers ordinals 0 to 12, every value before the sentinel.
        for (int x = 0; x < HomeBtns.EMaxStandardButtons.ordinal(); x++) {
            HomeBtns btn = HomeBtns.values()[x];

            if (btn == HomeBtns.EStoreButton) {
                if (FiTConfig.kCreditsDisabled()) continue;
            }
            if (btn == HomeBtns.EVoetbalzoneButton) {
                // These constant strings never match, so the Voetbalzone button is always left
                // out. If credits are also disabled, Store is dropped too, leaving 11 buttons
                // instead of 12.
                if (!"goal".equalsIgnoreCase("voetbalzone")) continue;
            }

            list.add(btn);
        }

        return list;
    }

    private void displayNoTeamInformation() {
        // The placeholder text depends on promo mode; the other fields are blanked and total
        // points are set to "0".
        if (LoadManager.getInstance().isPromoMode())  {
            iTeamName.setText(getString(R.string.squads_not_announced));
        }
        else {
            iTeamName.setText(getString(R.string.pickYourTeam));
        }

        totalPoints.setText("0");

        mgrName.setText("");
        transUsed.setText("");
        bank.setText("");

        iTeamBadge.setImageDrawable(null);
        pointsThisWeek.setText("");
    }

    private void showAppIdentifier(boolean showAppId) {
        refreshAppIdentifier();
        // refreshAppIdentifier shows the name when one exists, and this line then applies the flag
        // regardless.
        mCompName.setVisibility(showAppId ? View.VISIBLE : View.INVISIBLE);
    }

    private void refreshAppIdentifier() {
        JSONObject curApp = LoadManager.getInstance().app();

        if (curApp != null) {

            String compName = curApp.optString("name", "");
            // An empty or missing name leaves the label and the colour slice as they were.
            if (compName.length() > 0) {
                mCompName.setVisibility(View.VISIBLE);
                mCompName.setText(compName);


                slice.setImageDrawable(null); // reset drawable data
                // "apptype" is read as a string and parsed to an int to choose the colour slice.
                slice.setImageResource(Utils.getColourSliceForComp(Integer.parseInt(curApp.optString("apptype"))));
            }
        }
    }

    // Change ITeam
    public void changeITeam(View view) {
        Intent activity = new Intent(this, ChangeTeamActivity.class);
        startActivity(activity);
    }

    // Actions for each available button on home screen
    public void iTeam(View view) {
        Intent activity;

        // Team is not valid, lets build one
        if (team == null) {
            activity = new Intent(this, CreateNewiTeamActivity.class);
        }
        else { // Lets take a peek @ our team
            activity = new Intent(this, ITeamSummaryPlayersTransfersActivity.class);
        }

        startActivity(activity);
    }

    public void newsfeed(View view) {
        Intent activity = new Intent(this, NewsfeedActivity.class);
        startActivity(activity);
    }

    public void players(View view) {
        // Like comps, h2h and transfers, this opens only when TeamManager holds a current team id
        // other than -1; the other buttons open unconditionally.
        if (TeamManager.getInstance().getCurrentUserTeamId() != -1) {
            // The player list state is passed through global FiTState fields rather than intent
            // extras.
            FiTState.PLAYER_LIST_STATE = 1;
            FiTState.IS_PLAYER_LIST_FROM_ITEAM_SUMMARY = false;

            Intent activity = new Intent(this, PlayerListActivity.class);
            startActivity(activity);
        }
    }

    public void comps(View view) {
        if (TeamManager.getInstance().getCurrentUserTeamId() != -1) {
            Intent activity = new Intent(this, CompetitionActivity.class);
            startActivity(activity);
        }
    }

    public void matchCentre(View view) {
        Intent activity = new Intent(this, MatchCentreActivity.class);
        startActivity(activity);
    }

    public void manager(View view) {
        Intent activity = new Intent(this, ManagerActivity.class);
        startActivity(activity);
    }

    public void store(View view) {
        Intent activity = new Intent(this, StoreHomeActivity.class);
        startActivity(activity);
    }

    public void h2h(View view) {
        if (TeamManager.getInstance().getCurrentUserTeamId() != -1) {
            Intent activity = new Intent(this, H2HActivity.class);
            startActivity(activity);
        }
    }

    public void minileague(View view) {
        Intent activity = new Intent(this, MinileagueSummaryActivity.class);
        startActivity(activity);
    }

    public void settings(View view) {
        Intent activity = new Intent(this, SettingsActivity.class);
        startActivity(activity);
    }

    public void transfers(View view) {
        if (TeamManager.getInstance().getCurrentUserTeamId() != -1) {
            Intent activity = new Intent(this, ScheduledTransfersActivity.class);
            startActivity(activity);
        }
    }

    public void help(View view) {
        Intent activity = new Intent(this, HelpV2.class);
        startActivity(activity);
    }

    public void voetbalzone(View view) {
        // The link is opened with the first flag true, unlike the app-scheme links in the web view
        // screen.
        LinkManager.getInstance().openLink("http://www.voetbalzone.nl/", true, false, false);
    }


    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("loadmanagerloadeddata")) {
                // The indicator is dismissed for every loaded-data broadcast, even those for other
                // URLs.
                LoadingView.dismissLoading();
                // Only the broadcast for this screen's requestUrl is parsed.
                if (intent.getStringExtra("url").equals(requestUrl)){
                    String data = intent.getStringExtra("data");
                    try {
                        dataLoaded(data);
                    } catch (JSONException e) {
                        Log.v(TAG, "Couldn't parse data: " + e.getLocalizedMessage());
                        e.printStackTrace();
                    }
                }
            } else if (intent.getAction().equals("appchanged")) {
                // An app change refreshes only the competition name and colour slice; team data is
                // not reloaded here.
                refreshAppIdentifier();
            }
        }
    };

    @Override
    public void onInterstitialLoaded(MoPubInterstitial mopubInterstitial) {
        // The ad is shown as soon as it loads, with no other condition.
        mopubInterstitial.show();
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial mopubInterstitial, MoPubErrorCode errorCode) {

    }

    @Override
    public void onInterstitialShown(MoPubInterstitial mopubInterstitial) {

    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial mopubInterstitial) {

    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial mopubInterstitial) {

    }
}
