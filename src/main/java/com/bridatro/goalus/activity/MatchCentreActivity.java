/*
 * Shows a season's fixtures and results one gameweek at a time. Tab buttons jump to the first
 * gameweek of a stage, and previous/next buttons step one gameweek. Loading runs in two steps:
 * getFixtureWeeks fetches the week list, and its handler sets the current, min and max gameweek,
 * builds the tab labels for the competition type, then calls getFixtureWeek, whose handler
 * rebuilds the fixture list. Each step uses LoadManager data returned at once when present;
 * otherwise the result arrives as a local broadcast that the receiver matches against mWeeksUrl or
 * mSingleWeekUrl. Tab buttons carry Integer stage tags that updateDisplay, tabPressed, switchYear
 * and switchPart read and rewrite, so those tags are shared state.
 */
package com.bridatro.goalus.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.TextViewCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.FiTState;
import com.bridatro.goalus.LoadManager;
import com.bridatro.goalus.LoadingView;
import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.bannermanager.BannerManager;
import com.bridatro.goalus.bannermanager.BannerManagerConstants;
import com.bridatro.goalus.bannermanager.BannerModel;
import com.bridatro.goalus.webClient.SessionManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchCentreActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener, BannerManager.BannerManagerDelegate, MoPubInterstitial.InterstitialAdListener {

    private String TAG = MatchCentreActivity.class.getCanonicalName();

    /**
     * Competition type from the weeks response; handleFixtureWeeksData rebuilds the tabs only when
     * a response carries a type different from this one.
     */
    private String mType = "";
    /**
     * Week entries from the server, read by the find helpers; each entry holds fixtureweekid,
     * stage, startday and currentweek as strings.
     */
    private JSONArray mFixtureWeeks;
    /**
     * mCurrentGameweek is the week shown and the one built into mSingleWeekUrl; min and max bound
     * the previous/next buttons. bannerId is the handle from BannerManager, used to filter banner
     * callbacks and to release the banner.
     */
    private int mCurrentGameweek, mMinGameweek, mMaxGameweek, bannerId;
    /**
     * The years are the first four characters of startday of the first and last weeks, shown on
     * tab six. The two URLs are the latest requested ones, kept so broadcasts can be matched to
     * them.
     */
    private String mFirstYear, mSecondYear, mWeeksUrl, mSingleWeekUrl;
    /**
     * Tag put on tab six when it acts as a toggle; 100 lies outside the stage numbers 1 to 10 the
     * other tabs use, so tabPressed can tell it apart.
     */
    private int kYearTag = 100;

    private TextView mGameweekLabel;
    private LinearLayout mFixtureHolder;
    private Button mTab1, mTab2, mTab3, mTab4, mTab5, mTab6, mPreviousBtn, mNextBtn;
    private ScrollView mResFixScrollview;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Context mContext;
    private LinearLayout bannerLayout;
    private MoPubInterstitial mInterstitial;

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any loader broadcast clears the loading overlay and the pull-to-refresh spinner,
            // even one for another URL.
            LoadingView.dismissLoading();
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            String url = intent.getStringExtra("url");
            // Only the latest requested URLs match, so a late reply for a gameweek the user has
            // since left is dropped, because mSingleWeekUrl was already rebuilt for the new week.
            if (url.equals(mWeeksUrl)) {
                String data = intent.getStringExtra("data");
                // A broadcast without data is ignored, and parse failures are only logged.
                if (data != null) try {
                    handleFixtureWeeksData(data);
                } catch (JSONException e) {
                    Log.v(TAG, "Couldn't parse data: " + e.getLocalizedMessage());
                    e.printStackTrace();
                }
            } else if (url.equalsIgnoreCase(mSingleWeekUrl)) {
                String data = intent.getStringExtra("data");
                if (data != null) try {
                    handleFixturesData(data);
                } catch (JSONException e) {
                    Log.v(TAG, "Couldn't parse data: " + e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is live only between onResume and onPause, so results broadcast while the
        // activity is paused are not handled here.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("loadmanagerloadeddata"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These are static fields, so resetting them here affects any code that reads them
        // afterwards.
        FiTState.IS_MATCH_INFO_FROM_LIVE_SCORE = false;
        FiTState.IS_OTHER_TEAM_FROM_LIVE_SCORES_H2H = false;
        FiTState.IS_MATCH_INFO_FROM_LIVE_SCORE_PREMIER_LEAGUE = false;
        FiTState.IS_MATCH_INFO_FROM_RESULT_AND_FIXTURES = false;

        setContentView(R.layout.l_result_and_fixtures);

        mContext = this;

        // Only the presence of the hideHome extra matters, not its value.
        if (getIntent().hasExtra("hideHome")) {
            findViewById(R.id.btn_title_home).setVisibility(View.GONE);
        }

        mTab1 = (Button) findViewById(R.id.btn_res_fix_tab_one);
        mTab2 = (Button) findViewById(R.id.btn_res_fix_tab_two);
        mTab3 = (Button) findViewById(R.id.btn_res_fix_tab_three);
        mTab4 = (Button) findViewById(R.id.btn_res_fix_tab_four);
        mTab5 = (Button) findViewById(R.id.btn_res_fix_tab_five);
        mTab6 = (Button) findViewById(R.id.btn_res_fix_tab_six);

        mPreviousBtn = (Button) findViewById(R.id.btn_res_fix_prev);
        mNextBtn = (Button) findViewById(R.id.btn_res_fix_next);

        mGameweekLabel = (TextView) findViewById(R.id.text_res_fix_gameweek);
        mResFixScrollview = (ScrollView) findViewById(R.id.res_fixts_container);
        mFixtureHolder = (LinearLayout) findViewById(R.id.linear_res_fix_main);

        // Pull-to-refresh calls onRefresh, which reloads only the current week.
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.matchCentreRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.kSecondaryColourOFF, R.color.kOctonaryColourOFF, R.color.kSecondaryColourOFF, R.color.kOctonaryColourOFF);

        bannerLayout = (LinearLayout) findViewById(R.id.bannerManagerView);

        // The returned id is kept so bannerLoaded can ignore callbacks for other banners and
        // onDestroy can release this one.
        BannerModel bannerModel = new BannerModel(null, null, "MatchCentre", BannerManagerConstants.BannerSizes.EBanner53);
        bannerId = BannerManager.getInstance().requestBannerWithDetails(bannerModel, this, mContext);

        // The interstitial starts loading at once and is shown from onInterstitialLoaded as soon
        // as it is ready.
        mInterstitial = new MoPubInterstitial(this, FiTConfig.kMoPubMatchCentreAdUnitId());
        mInterstitial.setInterstitialAdListener(this);
        mInterstitial.load();

        // Starts the two-step load; the single-week request follows from handleFixtureWeeksData.
        getFixtureWeeks();
    }

    public void bannerLoaded(int bannerID, View bannerView) {
        // BannerManager is a shared instance, so callbacks for banners requested elsewhere are
        // filtered out by id; a null view is ignored.
        if ((bannerID == bannerId) && (bannerView != null)) {
            // Removing earlier children keeps one banner in the container when a new one arrives.
            if (bannerLayout.getChildCount() > 0) {
                bannerLayout.removeAllViews();
            }

            // add view and invalidate the container:
            bannerLayout.addView(bannerView);
            bannerLayout.invalidate();
        }
    }

    /**
     * Errors leave whatever banner is already shown in place.
     */
    public void bannerError(int bannerID) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner id and destroys the interstitial, both created in onCreate.
        BannerManager.getInstance().removeBanner(bannerId);
        mInterstitial.destroy();
    }

    private void getFixtureWeeks() {
        LoadingView.showLoading(mContext, true);

        // The URL embeds the session id and is stored so the receiver can match the reply.
        mWeeksUrl = String.format(FiTConfig.g_getfixtureweeks_url, SessionManager.getInstance().getDefaultSessionID());
        // The third argument is 15 minutes in milliseconds (15 × 60 × 1000 = 900000). When data
        // comes back at once it is handled here; when null, the overlay stays up until the
        // broadcast for mWeeksUrl arrives.
        String oldData = LoadManager.getInstance().dataForURLString(mWeeksUrl, false, 15 * 60 * 1000);
        if (oldData != null) {
            LoadingView.dismissLoading();
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }

            try {
                handleFixtureWeeksData(oldData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads fixtures for mCurrentGameweek, so callers must set that field first. shouldShowLoading
     * is false for pull-to-refresh, where the swipe spinner already shows progress.
     */
    private void getFixtureWeek(boolean shouldShowLoading) {
        if (shouldShowLoading) {
            LoadingView.showLoading(mContext, true);
        }

        // Arguments are the session id, mCurrentGameweek and the fixed string "1"; the default
        // locale formats the number.
        mSingleWeekUrl = String.format(Locale.getDefault(), FiTConfig.g_getfixtures_url, SessionManager.getInstance().getDefaultSessionID(), mCurrentGameweek, "1");
        // Here the age argument is 2 minutes (2 × 60 × 1000 = 120000 ms), shorter than for the
        // week list. The same immediate-or-broadcast handling applies as in getFixtureWeeks.
        String oldData = LoadManager.getInstance().dataForURLString(mSingleWeekUrl, false, 2 * 60 * 1000);
        if (oldData != null) {
            LoadingView.dismissLoading();
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }

            try {
                handleFixturesData(oldData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses the weeks list, sets the gameweek range, rebuilds the tab labels when the type
     * changes, then refreshes the header and requests the current week's fixtures.
     */
    private void handleFixtureWeeksData(String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        mFixtureWeeks = json.optJSONArray("weeks");
        // A missing or empty weeks array leaves the previous gameweek range and years unchanged.
        if (mFixtureWeeks != null && mFixtureWeeks.length() > 0) {
            // Falls back to gameweek 1 when no week has currentweek set to "1".
            mCurrentGameweek = findCurrentGameweek();

            // Min and max come from the first and last entries, so the array is taken to be in
            // ascending order; with weeks 3 to 20, the previous button stops at 3 and the next
            // button at 20.
            JSONObject json2 = mFixtureWeeks.getJSONObject(0);
            mMinGameweek = Integer.valueOf(json2.getString("fixtureweekid"));
            mFirstYear = json2.getString("startday").substring(0, 4);

            JSONObject json3 = mFixtureWeeks.getJSONObject(mFixtureWeeks.length() - 1);
            mMaxGameweek = Integer.valueOf(json3.getString("fixtureweekid"));
            mSecondYear = json3.getString("startday").substring(0, 4);
        }

        String type = json.optString("type", "");

        // Tabs are rebuilt only when the type changes, so a refresh with the same type keeps the
        // current tag set, including a switched half.
        if (!mType.equalsIgnoreCase(type)) {
            mType = json.getString("type");

            // Types 2, 3 and 4 get the constructWCCLVersion tabs, type 6 the constructMLSVersion
            // tabs, and any other value the constructEPLVersion tabs.
            if (mType.equalsIgnoreCase(String.valueOf(3)) || mType.equalsIgnoreCase(String.valueOf(2)) || mType.equalsIgnoreCase(String.valueOf(4))) {
                constructWCCLVersion();
            } else if (mType.equalsIgnoreCase(String.valueOf(6))) {
                constructMLSVersion();
            } else {
                constructEPLVersion();
            }
        }

        // updateDisplay needs the new range and tab tags, so it runs after the construct step; the
        // fixtures request comes last.
        updateDisplay();
        getFixtureWeek(true);
    }

    /**
     * Rebuilds the fixture list for one gameweek from a JSON array of fixtures. It scrolls to the
     * top and clears old rows first, so each call replaces the list rather than appending to it.
     */
    private void handleFixturesData(String data) throws JSONException {
        mResFixScrollview.scrollTo(0, 0);
        mFixtureHolder.removeAllViews();

        JSONArray weeks = new JSONArray(data);
        // Groups fixtures by fixtureblocktime in first-seen order. For times A, B, A the map holds
        // A → [fixture 0, fixture 2] and B → [fixture 1]; the inner scan runs once per new key.
        LinkedHashMap<String, ArrayList<JSONObject>> weekDictionary = new LinkedHashMap<>();

        for (int i = 0; i < weeks.length(); i++) {
            JSONObject fixture = weeks.getJSONObject(i);
            String key = fixture.getString("fixtureblocktime");
            if (!weekDictionary.containsKey(key)) {
                ArrayList<JSONObject> fixturesKeyArray = new ArrayList<>();

                for (int j = 0; j < weeks.length(); j++) {
                    JSONObject dic = weeks.getJSONObject(j);
                    if (key.equalsIgnoreCase(dic.getString("fixtureblocktime"))) {
                        fixturesKeyArray.add(dic);
                    }
                }
                weekDictionary.put(key, fixturesKeyArray);
            }
        }

        LayoutInflater inflater = getLayoutInflater();

        // Header text is the full weekday, two-digit day, full month name, year and 12-hour time
        // with an AM/PM marker, in the device locale.
        SimpleDateFormat myFormat = new SimpleDateFormat("EEEE dd MMMM yyyy - hh:mm a", Locale.getDefault());

        for (Map.Entry<String, ArrayList<JSONObject>> entry : weekDictionary.entrySet()) {
            // With attachToRoot true, inflate returns the new LinearLayout wrapper holding the
            // row, and that wrapper is what gets added to mFixtureHolder; the rows below follow
            // the same pattern.
            View container = inflater.inflate(R.layout.item_of_result_and_fixtures_title, new LinearLayout(mContext), true);
            TextView text = (TextView) container.findViewById(R.id.text_result_and_fixtures_date);
            text.setText(myFormat.format(Utils.convertStringLocalTime(entry.getKey())));
            mFixtureHolder.addView(container);

            Iterator<JSONObject> iterator = entry.getValue().iterator();
            while (iterator.hasNext()) {
                final JSONObject fixture = iterator.next();
                View container2 = inflater.inflate(R.layout.item_of_result_and_fixtures_team, new LinearLayout(mContext), true);

                TextView team1 = (TextView) container2.findViewById(R.id.text_result_and_fixtures_team1_name);
                TextView team2 = (TextView) container2.findViewById(R.id.text_result_and_fixtures_team2_name);

                team1.setText(fixture.getString("hometeamname"));
                team2.setText(fixture.getString("awayteamname"));

                TextView matchStatus = (TextView) container2.findViewById(R.id.match_status);
                // Status ns shows the vs label and keeps the score fields hidden; any other status
                // reveals both scores.
                if (fixture.getString("status").equalsIgnoreCase("ns")) {
                    matchStatus.setText(mContext.getString(R.string.vsTitle));
                    matchStatus.setTextColor(ContextCompat.getColor(mContext, R.color.kSeptenaryColourOFF));
                } else {
                    TextView team1Result = (TextView) container2.findViewById(R.id.text_result_and_fixtures_team1_res);
                    TextView team2Result = (TextView) container2.findViewById(R.id.text_result_and_fixtures_team2_res);

                    team1Result.setVisibility(View.VISIBLE);
                    team2Result.setVisibility(View.VISIBLE);

                    team1Result.setText(fixture.getString("hometeamscore"));
                    team2Result.setText(fixture.getString("awayteamscore"));

                    // s shows the live matchtime (empty if absent), while ft and ht show fixed
                    // labels; any other status leaves the status text as the layout sets it.
                    if (fixture.getString("status").equalsIgnoreCase("s")) {
                        matchStatus.setText(fixture.optString("matchtime", ""));
                        matchStatus.setTextColor(ContextCompat.getColor(mContext, R.color.kTertiaryColourON));
                    } else if (fixture.getString("status").equalsIgnoreCase("ft")) {
                        matchStatus.setText(mContext.getString(R.string.ftTitle));
                        matchStatus.setTextColor(ContextCompat.getColor(mContext, R.color.kSecondaryColourOFF));
                    } else if (fixture.getString("status").equalsIgnoreCase("ht")) {
                        matchStatus.setText(mContext.getString(R.string.htTitle));
                        matchStatus.setTextColor(ContextCompat.getColor(mContext, R.color.kTertiaryColourON));
                    }
                }

                mFixtureHolder.addView(container2);

                // Goal rows are built for each fixture whose status is not ns.
                if (!fixture.getString("status").equalsIgnoreCase("ns")) {
                    JSONArray homeGoals = new JSONArray();
                    JSONArray awayGoals = new JSONArray();
                    JSONArray assists = new JSONArray();

                    // Events of type g or og count as goals for their side. Type a is an assist,
                    // and both sides' assists go into one shared list that is matched later by
                    // goal id. Other event types are dropped.
                    if (fixture.has("homegoals")) {
                        for (int k = 0; k < fixture.getJSONArray("homegoals").length(); k++) {
                            JSONObject event = fixture.getJSONArray("homegoals").getJSONObject(k);
                            if (event.getString("type").equalsIgnoreCase("g") || event.getString("type").equalsIgnoreCase("og")) {
                                homeGoals.put(event);
                            } else if (event.getString("type").equalsIgnoreCase("a")) {
                                assists.put(event);
                            }
                        }
                    }
                    if (fixture.has("awaygoals")) {
                        for (int k = 0; k < fixture.getJSONArray("awaygoals").length(); k++) {
                            JSONObject event = fixture.getJSONArray("awaygoals").getJSONObject(k);
                            if (event.getString("type").equalsIgnoreCase("g") || event.getString("type").equalsIgnoreCase("og")) {
                                awayGoals.put(event);
                            } else if (event.getString("type").equalsIgnoreCase("a")) {
                                assists.put(event);
                            }
                        }
                    }

                    // Goals are paired by index, one row per pair. With two home goals and one
                    // away goal there are two rows, and the second row's away name is not set.
                    int maxGoals = Math.max(homeGoals.length(), awayGoals.length());

                    for (int k = 0; k < maxGoals; k++) {
                        View container3 = inflater.inflate(R.layout.item_of_result_and_fixtures_light_gray, new LinearLayout(mContext), true);
                        String homePlayerId = "";
                        String awayPlayerId = "";

                        if (homeGoals.length() > k) {
                            homePlayerId = homeGoals.getJSONObject(k).getString("fixtureplayerpointid");
                            TextView homePlayer = (TextView) container3.findViewById(R.id.text_res_fix_player_home_name);
                            // Text is the surname, an " (og)" marker for own goals, then
                            // fixturetime in brackets; for surname Smith, type og and time 45 it
                            // reads "Smith (og) (45)".
                            homePlayer.setText(String.format("%s%s (%s)", homeGoals.getJSONObject(k).getString("surname"), (homeGoals.getJSONObject(k).getString("type").equalsIgnoreCase("og")) ? " (og)" : "", homeGoals.getJSONObject(k).getString("fixturetime")));
                        }

                        if (awayGoals.length() > k) {
                            awayPlayerId = awayGoals.getJSONObject(k).getString("fixtureplayerpointid");
                            TextView awayPlayer = (TextView) container3.findViewById(R.id.text_res_fix_player_away_name);
                            awayPlayer.setText(String.format("%s%s (%s)", awayGoals.getJSONObject(k).getString("surname"), (awayGoals.getJSONObject(k).getString("type").equalsIgnoreCase("og")) ? " (og)" : "", awayGoals.getJSONObject(k).getString("fixturetime")));
                        }

                        mFixtureHolder.addView(container3);


                        String homeAssist = "", awayAssist = "";
                        // Each assist is linked to the goal whose fixtureplayerpointid equals its
                        // parentfixtureplayerpointid. A home match is checked first, and if
                        // several assists match one goal, the last one wins.
                        for (int l = 0; l < assists.length(); l++) {
                            JSONObject assist = assists.getJSONObject(l);
                            if (assist.getString("parentfixtureplayerpointid").equalsIgnoreCase(homePlayerId)) {
                                homeAssist = assist.getString("surname");
                            } else if (assist.getString("parentfixtureplayerpointid").equalsIgnoreCase(awayPlayerId)) {
                                awayAssist = assist.getString("surname");
                            }
                        }

                        // The assist row is added directly under its goal row, and only when at
                        // least one side has an assist name.
                        if (homeAssist.length() > 0 || awayAssist.length() > 0) {
                            View container4 = inflater.inflate(R.layout.item_of_result_and_fixtures_gray, new LinearLayout(mContext), true);
                            TextView assist1 = (TextView) container4.findViewById(R.id.text_res_fix_player_home_name);
                            TextView assist2 = (TextView) container4.findViewById(R.id.text_res_fix_player_away_name);

                            assist1.setText(homeAssist);
                            assist2.setText(awayAssist);
                            mFixtureHolder.addView(container4);
                        }
                    }
                }

                // Started (s) and finished (ft) fixtures get a match info button. Not-started
                // fixtures get a line-ups button only when teamset is "1". Half-time fixtures get
                // neither.
                if (fixture.getString("status").equalsIgnoreCase("ft") || fixture.getString("status").equalsIgnoreCase("s")) {
                    View container5 = inflater.inflate(R.layout.item_of_result_and_fixtures_btn, new LinearLayout(mContext), true);
                    View viewMatchInfo = container5.findViewById(R.id.btn_res_fix_view_match_info);
                    viewMatchInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(MatchCentreActivity.this, MatchInfoActivity.class);
                            // The fixture is passed as its JSON text; the final local lets each
                            // listener keep the fixture of its own loop pass.
                            intent.putExtra("fixtureInfo", fixture.toString());
                            startActivity(intent);
                        }
                    });
                    mFixtureHolder.addView(container5);

                    // A divider follows the button only when another fixture remains in this time
                    // block.
                    if (iterator.hasNext()) {
                        ImageView line = new ImageView(mContext);
                        line.setBackgroundResource(R.drawable.dividerline_greychevrons);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.leftMargin = Utils.convertToDisplayMetrics(10, mContext);
                        params.rightMargin = Utils.convertToDisplayMetrics(10, mContext);
                        params.gravity = Gravity.CENTER_HORIZONTAL;
                        line.setLayoutParams(params);
                        mFixtureHolder.addView(line);
                    }
                } else if (fixture.getString("status").equalsIgnoreCase("ns") && fixture.getString("teamset").equalsIgnoreCase("1")) {
                    View container6 = inflater.inflate(R.layout.item_of_view_lineups_btn, new LinearLayout(mContext), true);
                    View viewLineUps = container6.findViewById(R.id.btn_res_fix_view_lineups);
                    viewLineUps.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(MatchCentreActivity.this, MatchInfoActivity.class);
                            intent.putExtra("fixtureInfo", fixture.toString());
                            startActivity(intent);
                        }
                    });
                    mFixtureHolder.addView(container6);
                }
            }
        }
    }

    /**
     * OnClickButtonEvent
     */
    public void home(View v) {
        // Closes this screen.
        finish();
    }

    /**
     * Jumps to the first gameweek of the tapped tab's stage. A view without an Integer tag counts
     * as stage 1.
     */
    public void tabPressed(View v) {
        int buttonTag = 1;

        if (v.getTag() instanceof Integer) {
            buttonTag = (Integer) v.getTag();
        }

        // Tab six with kYearTag toggles halves: if tab one holds stage 1 the target is stage 6,
        // otherwise stage 1. updateDisplay then sees the stage outside tabs one to five and
        // relabels them. From tags 1–5, for example, the first week with stage 6 is loaded and the
        // tabs become 6–10.
        if (buttonTag == kYearTag) {
            int stage = 1;
            try {
                int tab1Tag = (Integer) mTab1.getTag();
                if (tab1Tag == 1)
                    stage = 6;
                mCurrentGameweek = findFirstGameweekInStage(stage);
                updateDisplay();
                getFixtureWeek(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                mCurrentGameweek = findFirstGameweekInStage(buttonTag);
                updateDisplay();
                getFixtureWeek(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Steps to the id one below, bounded by mMinGameweek. updateDisplay runs before the request so
     * the header and buttons change at once.
     */
    public void previousButtonPressed(View v) {
        if (mCurrentGameweek > mMinGameweek) {
            mCurrentGameweek--;
            try {
                updateDisplay();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getFixtureWeek(true);
        }
    }

    /**
     * Mirror of previousButtonPressed, bounded by mMaxGameweek.
     */
    public void nextButtonPressed(View v) {
        if (mCurrentGameweek < mMaxGameweek) {
            mCurrentGameweek++;
            try {
                updateDisplay();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getFixtureWeek(true);
        }
    }

    /**
     * Helper methods
     */
    private int findCurrentGameweek() throws JSONException {
        // Returns the id of the first week whose currentweek is "1", or 1 when the list is null or
        // no week is flagged.
        if (mFixtureWeeks != null) {
            for (int i = 0; i < mFixtureWeeks.length(); i++) {
                JSONObject json = mFixtureWeeks.getJSONObject(i);
                if (json.getString("currentweek").equalsIgnoreCase("1")) {
                    return Integer.valueOf(json.getString("fixtureweekid"));
                }
            }
        }

        return 1;
    }

    private int findFirstGameweekInStage(int stage) throws JSONException {
        // Linear scan for the first week whose stage equals the argument; with weeks in order,
        // this is the stage's earliest week. Returns 1 when none matches.
        if (mFixtureWeeks != null) {
            for (int i = 0; i < mFixtureWeeks.length(); i++) {
                JSONObject json = mFixtureWeeks.getJSONObject(i);
                int jsonStage = Integer.valueOf(json.getString("stage"));
                if (jsonStage == stage) {
                    return Integer.valueOf(json.getString("fixtureweekid"));
                }
            }
        }

        return 1;
    }

    int findStageForCurrentGameweek() throws JSONException {
        // Maps mCurrentGameweek back to its stage, or returns 1 when the id is not in the list.
        if (mFixtureWeeks != null) {
            for (int i = 0; i < mFixtureWeeks.length(); i++) {
                JSONObject json = mFixtureWeeks.getJSONObject(i);
                int jsonGameweek = Integer.valueOf(json.getString("fixtureweekid"));
                if (jsonGameweek == mCurrentGameweek) {
                    return Integer.valueOf(json.getString("stage"));
                }
            }
        }

        return 1;
    }

    /**
     * Refreshes the header, the previous/next state and the tab highlight for mCurrentGameweek. It
     * flips the tab half first when the stage lies outside the tabs' tags.
     */
    private void updateDisplay() throws JSONException {
        // Uses != rather than a range check, so each button is enabled at any id other than its
        // exact bound.
        mPreviousBtn.setEnabled(mCurrentGameweek != mMinGameweek);
        mNextBtn.setEnabled(mCurrentGameweek != mMaxGameweek);
        mGameweekLabel.setText(String.format(Locale.getDefault(), getString(R.string.gameweekFormat), mCurrentGameweek));

        int currentStage = findStageForCurrentGameweek();

        // Types 1, 5 and 7 flip through switchYear, and type 6 through switchPart, when the stage
        // falls outside the tag range of tabs one to five; stage 7 with tags 1–5, for example,
        // flips them to 6–10. Other types never flip.
        if (mType.equalsIgnoreCase(String.valueOf(1)) || mType.equalsIgnoreCase(String.valueOf(5)) || mType.equalsIgnoreCase(String.valueOf(7))) {

            if (currentStage < (Integer) mTab1.getTag() || currentStage > (Integer) mTab5.getTag()) {
                switchYear();
            }
        } else if (mType.equalsIgnoreCase(String.valueOf(6))) {

            if (currentStage < (Integer) mTab1.getTag() || currentStage > (Integer) mTab5.getTag()) {
                switchPart();
            }
        }

        // The tab whose tag equals the stage is selected, styled on and disabled so it cannot be
        // pressed again; the rest are enabled with the off style. If a tag is not an Integer, tab
        // one is marked selected as a fallback.
        try {
            mTab1.setSelected((Integer) mTab1.getTag() == currentStage);
            TextViewCompat.setTextAppearance(mTab1, (Integer) mTab1.getTag() == currentStage ? R.style.switchLongOn : R.style.switchLongOffPressed);
            mTab1.setEnabled((Integer) mTab1.getTag() != currentStage);

            mTab2.setSelected((Integer) mTab2.getTag() == currentStage);
            TextViewCompat.setTextAppearance(mTab2, (Integer) mTab2.getTag() == currentStage ? R.style.switchLongOn : R.style.switchLongOffPressed);
            mTab2.setEnabled((Integer) mTab2.getTag() != currentStage);

            mTab3.setSelected((Integer) mTab3.getTag() == currentStage);
            TextViewCompat.setTextAppearance(mTab3, (Integer) mTab3.getTag() == currentStage ? R.style.switchLongOn : R.style.switchLongOffPressed);
            mTab3.setEnabled((Integer) mTab3.getTag() != currentStage);

            mTab4.setSelected((Integer) mTab4.getTag() == currentStage);
            TextViewCompat.setTextAppearance(mTab4, (Integer) mTab4.getTag() == currentStage ? R.style.switchLongOn : R.style.switchLongOffPressed);
            mTab4.setEnabled((Integer) mTab4.getTag() != currentStage);

            mTab5.setSelected((Integer) mTab5.getTag() == currentStage);
            TextViewCompat.setTextAppearance(mTab5, (Integer) mTab5.getTag() == currentStage ? R.style.switchLongOn : R.style.switchLongOffPressed);
            mTab5.setEnabled((Integer) mTab5.getTag() != currentStage);
        } catch (ClassCastException e) {
            e.printStackTrace();

            mTab1.setSelected(true);
            mTab1.setEnabled(false);
        }
    }

    /**
     * Setups
     */
    private void switchYear() {
        // Flips the tabs between tags 1–5 (augTitle to decTitle, with tab six showing mSecondYear)
        // and tags 6–10 (janTitle to mayTitle, with tab six showing mFirstYear). Tab one's tag
        // decides the direction; any other tag leaves the tabs alone.
        if ((Integer) mTab1.getTag() == 1) {
            mTab1.setText(mContext.getString(R.string.janTitle));
            mTab1.setTag(6);

            mTab2.setText(mContext.getString(R.string.febTitle));
            mTab2.setTag(7);

            mTab3.setText(mContext.getString(R.string.marTitle));
            mTab3.setTag(8);

            mTab4.setText(mContext.getString(R.string.aprTitle));
            mTab4.setTag(9);

            mTab5.setText(mContext.getString(R.string.mayTitle));
            mTab5.setTag(10);

            mTab6.setText(mFirstYear);

        } else if ((Integer) mTab1.getTag() == 6) {
            mTab1.setText(mContext.getString(R.string.augTitle));
            mTab1.setTag(1);

            mTab2.setText(mContext.getString(R.string.sepTitle));
            mTab2.setTag(2);

            mTab3.setText(mContext.getString(R.string.octTitle));
            mTab3.setTag(3);

            mTab4.setText(mContext.getString(R.string.novTitle));
            mTab4.setTag(4);

            mTab5.setText(mContext.getString(R.string.decTitle));
            mTab5.setTag(5);

            mTab6.setText(mSecondYear);
        }
    }

    private void switchPart() {
        // Same flip as switchYear for the type 6 layout, but tags 6–10 get augTitle to decTitle
        // and tags 1–5 get marTitle to julTitle. Tab six's text is cleared because it shows the
        // arrows background set by constructMLSVersion.
        if ((Integer) mTab1.getTag() == 1) {
            mTab1.setText(mContext.getString(R.string.augTitle));
            mTab1.setTag(6);

            mTab2.setText(mContext.getString(R.string.sepTitle));
            mTab2.setTag(7);

            mTab3.setText(mContext.getString(R.string.octTitle));
            mTab3.setTag(8);

            mTab4.setText(mContext.getString(R.string.novTitle));
            mTab4.setTag(9);

            mTab5.setText(mContext.getString(R.string.decTitle));
            mTab5.setTag(10);

            mTab6.setText("");

        } else if ((Integer) mTab1.getTag() == 6) {
            mTab1.setText(mContext.getString(R.string.marTitle));
            mTab1.setTag(1);

            mTab2.setText(mContext.getString(R.string.aprTitle));
            mTab2.setTag(2);

            mTab3.setText(mContext.getString(R.string.mayTitle));
            mTab3.setTag(3);

            mTab4.setText(mContext.getString(R.string.junTitle));
            mTab4.setTag(4);

            mTab5.setText(mContext.getString(R.string.julTitle));
            mTab5.setTag(5);

            mTab6.setText("");
        }
    }

    /**
     * Tab set for the default types: tags 1–5 labelled augTitle to decTitle, and tab six as the
     * kYearTag toggle labelled with mSecondYear, which handleFixtureWeeksData sets before calling
     * this.
     */
    private void constructEPLVersion() {
        mTab1.setText(mContext.getString(R.string.augTitle));
        mTab1.setTag(1);

        mTab2.setText(mContext.getString(R.string.sepTitle));
        mTab2.setTag(2);

        mTab3.setText(mContext.getString(R.string.octTitle));
        mTab3.setTag(3);

        mTab4.setText(mContext.getString(R.string.novTitle));
        mTab4.setTag(4);

        mTab5.setText(mContext.getString(R.string.decTitle));
        mTab5.setTag(5);

        mTab6.setTag(kYearTag);
        mTab6.setText(mSecondYear);
    }

    /**
     * Stage tabs with tags 1–5 and tab six hidden; updateDisplay never flips these tags for types
     * 2, 3 and 4.
     */
    private void constructWCCLVersion() {
        mTab1.setText(mContext.getString(R.string.groupsTitle));
        mTab1.setTag(1);

        mTab2.setText(mContext.getString(R.string.r16Title));
        mTab2.setTag(2);

        mTab3.setText(mContext.getString(R.string.qfinTitle));
        mTab3.setTag(3);

        mTab4.setText(mContext.getString(R.string.semiTitle));
        mTab4.setTag(4);

        mTab5.setText(mContext.getString(R.string.finalTitle));
        mTab5.setTag(5);

        mTab6.setVisibility(View.GONE);
    }

    /**
     * Tags 1–5 labelled marTitle to julTitle. Tab six becomes the kYearTag toggle, drawn with an
     * arrows background and given no year text here.
     */
    private void constructMLSVersion() {
        mTab1.setText(mContext.getString(R.string.marTitle));
        mTab1.setTag(1);

        mTab2.setText(mContext.getString(R.string.aprTitle));
        mTab2.setTag(2);

        mTab3.setText(mContext.getString(R.string.mayTitle));
        mTab3.setTag(3);

        mTab4.setText(mContext.getString(R.string.junTitle));
        mTab4.setTag(4);

        mTab5.setText(mContext.getString(R.string.julTitle));
        mTab5.setTag(5);

        mTab6.setBackgroundResource(R.drawable.switch_pt_arrows);
        mTab6.setTag(kYearTag);
    }

    @Override
    public void onRefresh() {
        // Reloads only the current gameweek, without the loading overlay; the week list is not
        // fetched again.
        getFixtureWeek(false);
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        // Shows the interstitial as soon as it loads; the other listener callbacks take no action.
        interstitial.show();
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
    }
}
