/*
 * Shows a weekly summary for one team. It builds a request URL from the session, team and app ids,
 * and uses cached data from LoadManager at once when there is any. Otherwise it waits for a local
 * broadcast carrying data for that same URL. dataLoaded parses the response and stores the data
 * object and the ids it names, then populateView fills the team figures, change arrows,
 * achievements, credits and reputation block bar. The left and right buttons carry neighbouring
 * team ids as view tags, and pressing one fetches again for that team.
 */
package com.bridatro.goalus.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.LoadManager;
import com.bridatro.goalus.LoadingView;
import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.webClient.SessionManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeeklySummaryActivity extends Activity {

    /** Downloaded data and intent tag variables */
    private JSONObject weeklySummaryData;
    /**
     * Team and app ids sent in each request. They start from the intent extras and are replaced by
     * the ids in every successful response; teamId is also replaced by the navigation buttons.
     */
    private String teamId;
    private String appId;

    /** Request tags */
    private String requestUrl;

    /** UI Component variables */
    private TextView wsNoData, wsTitle, wsTeamName, wsPtsThisWk, wsValueThisWk, wsTopPtsThisWk, wsAveragePtsThisWk, wsWkPos, wsOverallPos;
    private TextView wsH2HWinnings, wsCreditWinnings, wsAchievementsTitle, wsAchievementsValue, wsCreditsTitle, wsCreditsValue, wsManagerRepLevel;
    private ImageView wsTeamBadge, wsOverallPosChange, wsWkPosChange, wsWkPtsChange, wsWkValueChange, wsRepLevelChange, wsAchievementBg1, wsAchievementBg2, wsAchievementBg3, wsAchievementBg4, wsAchievementBg5;
    private Button wsFooterBtn;
    private ScrollView wsScroller;
    private RelativeLayout wsSpecialOneLayout;
    private LinearLayout wsAchievementsBg, wsCreditsBg, wsManagerRepLayout, wsChallengeBonusLayout, wsIndividualAchievementsLayout, wsOverallPosLayout;
    /**
     * Their tags hold the previous and next team id from the team list, or null at either end.
     * changeTeamBtnPressed reads the tag.
     */
    private ImageButton wsLeftBtn, wsRightBtn;

    /** Array of view elements for the manager reputation block bar
     * The images are in the array in the following order starting from the left:
     * 1stBlock - 2ndBlock - 3rd - 4th - 5th - 6th - 7th - 8th - 9th - 10th
     */
    private ArrayList<ImageView> blockArray = new ArrayList<ImageView>();

    /** View state variables */
    private boolean expanded;

    /** Management Reputation block bar levels/sub levels */
    private static final int kNumberOfSublevelsEL = 3;
    /**
     * The sublevel counts split a raw level into a level and a sublevel. populateView picks one
     * pair of counts and maxima by apptypeid, and the bar has ten blocks, matching the largest
     * count.
     */
    private static final int kNumberOfSublevelsIL = 2;
    private static final int kNumberOfSublevelsDL = 10;

    /**
     * A level at or above the chosen maximum leaves the block bar untouched and shows the special
     * layout instead.
     */
    private static final int kMaxPlayerLevelEL = 27;
    private static final int kMaxPlayerLevelIL = 18;
    private static final int kMaxPlayerLevelDL = 90;

    // ----------------------------------------------------------------------------------
    // UI Lifecycle
    // ----------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later method uses the view fields looked up below, so they must be found after
        // setContentView and before onResume starts the first load.
        setContentView(R.layout.activity_weekly_summary);

        /** Instantiate UI components */
        wsNoData = (TextView) findViewById(R.id.wsNoDataLbl);
        wsScroller = (ScrollView) findViewById(R.id.weeklySummaryScroller);

        wsTitle = (TextView) findViewById(R.id.weekly_summary_title);
        wsTeamBadge = (ImageView) findViewById(R.id.ws_team_badge);
        wsTeamName = (TextView) findViewById(R.id.ws_team_name);
        wsPtsThisWk = (TextView) findViewById(R.id.ws_pointsthisweek);
        wsValueThisWk = (TextView) findViewById(R.id.ws_valuethisweek);
        wsWkPtsChange = (ImageView) findViewById(R.id.ws_pointsthisweekchange);
        wsWkValueChange = (ImageView) findViewById(R.id.ws_valuethisweekchange);
        wsTopPtsThisWk = (TextView) findViewById(R.id.ws_toppointsthisweek);
        wsAveragePtsThisWk = (TextView) findViewById(R.id.ws_averagepointsthisweek);
        wsWkPos = (TextView) findViewById(R.id.ws_wkpos);
        wsWkPosChange = (ImageView) findViewById(R.id.ws_wkposchange);

        wsAchievementsBg = (LinearLayout) findViewById(R.id.ws_achievementsbg);
        wsAchievementsValue = (TextView) findViewById(R.id.ws_achievementsValue);
        wsAchievementsTitle = (TextView) findViewById(R.id.ws_achievementsTitle);

        wsCreditsBg = (LinearLayout) findViewById(R.id.ws_creditsbg);
        wsCreditsValue = (TextView) findViewById(R.id.ws_creditsValue);
        wsCreditsTitle = (TextView) findViewById(R.id.ws_creditsTitle);

        wsFooterBtn = (Button) findViewById(R.id.footerBtn);
        wsManagerRepLayout = (LinearLayout) findViewById(R.id.ws_managerreplayout);
        wsRepLevelChange = (ImageView) findViewById(R.id.ws_replevelchange);
        wsManagerRepLevel = (TextView) findViewById(R.id.ws_replevel);

        ImageView repBlock1 = (ImageView) findViewById(R.id.ws_rep1);
        ImageView repBlock2 = (ImageView) findViewById(R.id.ws_rep2);
        ImageView repBlock3 = (ImageView) findViewById(R.id.ws_rep3);
        ImageView repBlock4 = (ImageView) findViewById(R.id.ws_rep4);
        ImageView repBlock5 = (ImageView) findViewById(R.id.ws_rep5);
        ImageView repBlock6 = (ImageView) findViewById(R.id.ws_rep6);
        ImageView repBlock7 = (ImageView) findViewById(R.id.ws_rep7);
        ImageView repBlock8 = (ImageView) findViewById(R.id.ws_rep8);
        ImageView repBlock9 = (ImageView) findViewById(R.id.ws_rep9);
        ImageView repBlock10 = (ImageView) findViewById(R.id.ws_rep10);

        // Order matters: index 0 is the leftmost block, and populateView fills blocks from index 0
        // up to the sublevel.
        blockArray.add(repBlock1);
        blockArray.add(repBlock2);
        blockArray.add(repBlock3);
        blockArray.add(repBlock4);
        blockArray.add(repBlock5);
        blockArray.add(repBlock6);
        blockArray.add(repBlock7);
        blockArray.add(repBlock8);
        blockArray.add(repBlock9);
        blockArray.add(repBlock10);

        wsSpecialOneLayout = (RelativeLayout) findViewById(R.id.ws_specialonelayout);
        wsChallengeBonusLayout = (LinearLayout) findViewById(R.id.ws_challengebonuseslayout);
        wsH2HWinnings = (TextView) findViewById(R.id.ws_h2hwinnings);
        wsCreditWinnings = (TextView) findViewById(R.id.ws_creditwinnings);
        wsIndividualAchievementsLayout = (LinearLayout) findViewById(R.id.ws_individualAchievementsLayout);
        wsAchievementBg1 = (ImageView) findViewById(R.id.ws_achievementbg1);
        wsAchievementBg2 = (ImageView) findViewById(R.id.ws_achievementbg2);
        wsAchievementBg3 = (ImageView) findViewById(R.id.ws_achievementbg3);
        wsAchievementBg4 = (ImageView) findViewById(R.id.ws_achievementbg4);
        wsAchievementBg5 = (ImageView) findViewById(R.id.ws_achievementbg5);
        wsOverallPosLayout = (LinearLayout) findViewById(R.id.ws_overallposlayout);
        wsOverallPos = (TextView) findViewById(R.id.ws_overallpos);
        wsOverallPosChange = (ImageView) findViewById(R.id.ws_overallposchange);
        wsLeftBtn = (ImageButton) findViewById(R.id.ws_changeteam_leftbtn);
        wsRightBtn = (ImageButton) findViewById(R.id.ws_changeteam_rightbtn);

        // With credits disabled both credit rows leave the layout, though populateView still
        // writes their text.
        if (FiTConfig.kCreditsDisabled()) {
            findViewById(R.id.creditsEarnedLayout).setVisibility(View.GONE);
            findViewById(R.id.creditWinningsLayout).setVisibility(View.GONE);
        }

        // A caller can open the screen already expanded. Otherwise it stays collapsed until the
        // footer button is pressed.
        if (getIntent().getBooleanExtra("expanded", false)) {
            expanded = true;
            setExpandedState();
        }
        /** Fetch Intent extras */
        teamId = getIntent().getStringExtra("teamid");
        // Either extra may be missing; getDataForCurrentTeam puts an empty string in the URL for a
        // null id.
        appId = getIntent().getStringExtra("appid");
    }

    /** Broadcast Receiver for LoadManager */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The loading view is dismissed for every broadcast on this action, even one carrying
            // another URL.
            LoadingView.dismissLoading();

            // Only the reply to the latest request is used, because requestUrl is reset on every
            // fetch. A late reply for a team the user has already left is ignored. A null data
            // extra is dropped, leaving the view as it was.
            if (intent.getStringExtra("url").equals(requestUrl)) {
                String jsonData = intent.getStringExtra("data");
                if (jsonData != null)
                    dataLoaded(jsonData);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only while resumed. A result broadcast while the activity is
        // paused is not received here, so the data is asked for again.
        LocalBroadcastManager.getInstance(this).registerReceiver((mMessageReceiver), new IntentFilter("loadmanagerloadeddata"));
        getDataForCurrentTeam();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    // ----------------------------------------------
    // Data
    // ----------------------------------------------
    private void getDataForCurrentTeam() {
        LoadingView.showLoading(this, false);
        // Null ids become empty strings so the format always gets three strings. requestUrl must
        // be set before the cache lookup, because the receiver compares against it.
        requestUrl = String.format(Locale.getDefault(), FiTConfig.g_getweeklysummary_url, SessionManager.getInstance().getDefaultSessionID(), teamId != null ? teamId : "", appId != null ? appId : "");

        // Cached data is shown at once. With null the loading view stays up until a broadcast for
        // this URL reaches mMessageReceiver.
        String savedData = LoadManager.getInstance().dataForURLString(requestUrl, false, 300000);
        if (savedData != null) {
            LoadingView.dismissLoading();
            dataLoaded(savedData);
        }
    }

    private void dataLoaded(String data) {
        try {
            /** if responseCode == 0 {show data} else {show error message} */
            JSONObject jsonData = new JSONObject(data);
            // A missing responsecode becomes -1, so such a response is handled like any error and
            // shows the no-data label.
            int responseCode = jsonData.optInt("responsecode", -1);

            if (responseCode == 0) {
                wsNoData.setVisibility(View.GONE);
                wsScroller.setVisibility(View.VISIBLE);

                weeklySummaryData = jsonData.getJSONObject("data");
                // getJSONObject and getString throw when a key is missing, which lands in the
                // catch block and shows the no-data label. On success the response's ids replace
                // the current ones for later refreshes.
                teamId = weeklySummaryData.getJSONObject("team").getString("userteamid");
                appId = weeklySummaryData.getString("appid");

                populateView();
            }
            else {
                wsNoData.setVisibility(View.VISIBLE);
                wsScroller.setVisibility(View.GONE);
            }
        }
        catch (JSONException ex) {
            ex.printStackTrace();

            wsNoData.setVisibility(View.VISIBLE);
            wsScroller.setVisibility(View.GONE);
        }
    }

    /** changeImage is the imageView to change
     * changeString is the string value retrieved form the downloaded API data
     * This is used to set the arrows showing a value movement
     */
    private void setChangeImage(ImageView changeImage, String changeString) {
        // A null string or view leaves the arrow as it was. "nc" hides it but keeps its space; "d"
        // in any case gives the red arrow, and any other value, even an empty one, gives the green
        // arrow.
        if (changeString != null && changeImage != null) {
            if (!changeString.equalsIgnoreCase("nc")) {
                int changeInt;
                if (changeString.equalsIgnoreCase("d")) {
                    changeInt = R.drawable.weeklysummary_arrow_red;
                } else {
                    changeInt = R.drawable.weeklysummary_arrow_green;
                }
                Picasso.with(this).load(changeInt).into(changeImage);
                changeImage.setVisibility(View.VISIBLE);
            } else {
                changeImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void populateView() throws JSONException {
        if (weeklySummaryData != null) {
            /** Setup titles and data */
            int pastWeek = weeklySummaryData.optInt("past", 0);
            // A missing past key gives a week number of 0 in the title.
            wsTitle.setText(String.format(Locale.getDefault(), getString(R.string.xib_weeklysummary_tle_gwSummary), pastWeek));

            String nextTeamId = null, previousTeamId = null;
            JSONArray teamList = weeklySummaryData.optJSONArray("teamlist");
            if (teamList != null) {
                // Finds the current team by case-insensitive match. With teamlist ["a","b","c"]
                // and teamId "b", index is 1, so previous is "a" and next is "c"; with teamId "a"
                // only next is set. If the team is not listed, both stay null.
                for (int index = 0; index < teamList.length(); index++) {
                    if (teamList.getString(index).equalsIgnoreCase(teamId)) {
                        if (index > 0)
                            previousTeamId = teamList.getString(index - 1);
                        if (teamList.length() - 1 > index)
                            nextTeamId = teamList.getString(index + 1);
                        break;
                    }
                }
            }

            // INVISIBLE keeps each button's space, and the null tag stored with it makes
            // changeTeamBtnPressed do nothing.
            wsLeftBtn.setVisibility(previousTeamId != null ? View.VISIBLE : View.INVISIBLE);
            wsLeftBtn.setTag(previousTeamId);
            wsRightBtn.setVisibility(nextTeamId != null ? View.VISIBLE : View.INVISIBLE);
            wsRightBtn.setTag(nextTeamId);

            JSONObject jsonTeam = weeklySummaryData.optJSONObject("team");
            if (jsonTeam != null) {
                // A missing badgeid falls back to 0 and is passed to Utils.generateBadgeName
                // unchanged.
                int badgeId = jsonTeam.optInt("badgeid", 0);
                String badgeName = Utils.generateBadgeName(badgeId, FiTConfig.Badge_Size.kMedium);
                Picasso.with(this).load(Utils.getResId(badgeName)).into(wsTeamBadge);

                wsTeamName.setText(jsonTeam.optString("name", ""));
                wsPtsThisWk.setText(jsonTeam.optString("points", "-"));
                // The value is inserted as text between the currency sign and "m", so it appears
                // exactly as the server sends it.
                wsValueThisWk.setText(String.format(Locale.getDefault(), "£%sm", jsonTeam.optString("value", "-")));
                wsWkPos.setText(jsonTeam.optString("weekpos", "-"));
                wsOverallPos.setText(jsonTeam.optString("overallpos", "-"));

                // A missing change key defaults to "nc", which hides that arrow.
                setChangeImage(wsWkPtsChange, jsonTeam.optString("pointschange", "nc"));
                setChangeImage(wsWkValueChange, jsonTeam.optString("valuechange", "nc"));
                setChangeImage(wsWkPosChange, jsonTeam.optString("weekposchange", "nc"));
                setChangeImage(wsOverallPosChange, jsonTeam.optString("overallposchange", "nc"));
            }

            // opt returns JSONObject.NULL for an explicit JSON null, which optString would not
            // replace with the fallback. This check therefore shows a dash for an explicit null,
            // while a missing key gets the dash through the fallback.
            if (!JSONObject.NULL.equals(weeklySummaryData.opt("toppoints")))
                wsTopPtsThisWk.setText(weeklySummaryData.optString("toppoints", "-"));
            else
                wsTopPtsThisWk.setText("-");
            if (!JSONObject.NULL.equals(weeklySummaryData.opt("averagepoints")))
                wsAveragePtsThisWk.setText(weeklySummaryData.optString("averagepoints", "-"));
            else
                wsAveragePtsThisWk.setText("-");

            // Any value other than "-" has to parse as an integer for the credits format. A
            // missing key shows the dash unchanged.
            String creditWinString = weeklySummaryData.optString("creditswon", "-");
            if (!creditWinString.equalsIgnoreCase("-"))
                wsCreditWinnings.setText(String.format(Locale.getDefault(), getString(R.string.tvc_weeklysummary_txt_creditsFormat), Integer.valueOf(creditWinString)));
            else
                wsCreditWinnings.setText(creditWinString);

            String wonString = weeklySummaryData.optString("winnings", "-");
            if (!wonString.equalsIgnoreCase("-")) {
                // The leading %s receives an empty string, so the text is the currency sign plus
                // the amount rounded to one decimal. For example, "12.36" gives "£12.4m" in a
                // locale that uses a decimal point.
                wsH2HWinnings.setText(String.format(Locale.getDefault(), "%s£%.1fm", "", Float.valueOf(wonString)));
            } else {
                wsH2HWinnings.setText(wonString);
            }

            JSONArray achievements = weeklySummaryData.optJSONArray("achievements");

            // This block runs only when achievements is an array. Otherwise the achievement and
            // credit views keep whatever they showed before, such as another team's data.
            if (achievements != null) {
                // creditsearned drives both the on and off backgrounds and the dimming. A missing
                // key counts as 0, which fades both panels to half opacity and shows zero credits.
                int credits = Integer.parseInt(weeklySummaryData.optString("creditsearned", "0"));
                boolean creditsEarned = credits > 0;

                wsAchievementsBg.setBackground(ContextCompat.getDrawable(this, creditsEarned ? R.drawable.weeklysummary_achievements_background_on : R.drawable.weeklysummary_achievements_background_off));
                wsCreditsBg.setBackground(ContextCompat.getDrawable(this, creditsEarned ? R.drawable.weeklysummary_credits_background : R.drawable.weeklysummary_credits_faded_background));

                // The count is the array length shown against a fixed five; for example, two
                // entries give "2/5".
                wsAchievementsValue.setText(String.format(Locale.getDefault(), "%d/5", achievements.length()));

                if (!creditsEarned) {
                    wsCreditsValue.setText(String.format(Locale.getDefault(), getString(R.string.global_credits_int), 0));

                    wsAchievementsTitle.setAlpha(0.5f);
                    wsAchievementsValue.setAlpha(0.5f);

                    wsCreditsTitle.setAlpha(0.5f);
                    wsCreditsValue.setAlpha(0.5f);
                }
                else {
                    wsCreditsValue.setText(String.format(Locale.getDefault(), getString(R.string.tvc_weeklysummary_txt_creditsFormat), credits));

                    wsAchievementsTitle.setAlpha(1);
                    wsAchievementsValue.setAlpha(1);

                    wsCreditsTitle.setAlpha(1);
                    wsCreditsValue.setAlpha(1);
                }

                // Entries are compared as strings, so ids "1" to "5" light the five badges in
                // order whatever their position in the array. A numeric entry such as 3 becomes
                // "3" through optString.
                ArrayList<String> achievementsList = new ArrayList<String>();
                for (int index = 0; index < achievements.length(); index++) {
                    achievementsList.add(achievements.optString(index, ""));
                }

                Drawable achievementON = ContextCompat.getDrawable(this, R.drawable.weeklysummary_achievement_on);
                Drawable achievementOFF = ContextCompat.getDrawable(this, R.drawable.weeklysummary_achievement_off);

                wsAchievementBg1.setBackground(achievementsList.contains("1") ? achievementON : achievementOFF);
                wsAchievementBg2.setBackground(achievementsList.contains("2") ? achievementON : achievementOFF);
                wsAchievementBg3.setBackground(achievementsList.contains("3") ? achievementON : achievementOFF);
                wsAchievementBg4.setBackground(achievementsList.contains("4") ? achievementON : achievementOFF);
                wsAchievementBg5.setBackground(achievementsList.contains("5") ? achievementON : achievementOFF);
            }

            /** Setup Manager Reputation */
            int level = weeklySummaryData.optInt("level", 0);
            int levelChange = weeklySummaryData.optInt("levelchange", 0);
            // apptypeid is read as a string and parsed. A missing key gives -1, which, like any
            // value other than 2, 3 or 4, takes the last branch.
            int appTypeId = Integer.valueOf(weeklySummaryData.optString("apptypeid", "-1"));
            int numberOfSublevels;
            int maxPlayerLevel;
            if (appTypeId == 2) {
                numberOfSublevels = kNumberOfSublevelsEL;
                maxPlayerLevel = kMaxPlayerLevelEL;
            } else if (appTypeId == 4 || appTypeId == 3) {
                numberOfSublevels = kNumberOfSublevelsIL;
                maxPlayerLevel = kMaxPlayerLevelIL;
            } else {
                numberOfSublevels = kNumberOfSublevelsDL;
                maxPlayerLevel = kMaxPlayerLevelDL;
            }

            // These defaults are kept when level is -1. A subLevel of -1 means the loop below
            // fills no block.
            int currentLevel = 0, subLevel = -1;
            if (level == -1) {
                wsManagerRepLevel.setText(getString(R.string.tvc_wsreputation_txt_na));
            } else {
                // The raw level is split by the sublevel count. Level 14 with ten sublevels gives
                // currentLevel 1 and subLevel 4, shown as "Level 2.4". Level 7 with three
                // sublevels gives currentLevel 2 and subLevel 1, shown as "Level 3.1".
                currentLevel = level / numberOfSublevels;
                subLevel = level % numberOfSublevels;

                String highlightedWord = String.format(Locale.getDefault(), "Level %d.%d", currentLevel + 1, subLevel);
                // The level change follows in brackets. Only the "Level x.y" part is coloured,
                // using the colour Utils picks for currentLevel.
                String stringRepresentation = String.format(Locale.getDefault(), "%s    (%d)", highlightedWord, levelChange);

                ArrayList<String> strings = new ArrayList<String>(Collections.singletonList(highlightedWord));
                wsManagerRepLevel.setText(Utils.stringWithColouredWords(this, stringRepresentation, strings, Utils.colorForLevel(currentLevel)));
            }

            // Below the maximum the bar is redrawn, and a level of -1 also takes this branch. At
            // or above the maximum only the special layout changes, and the blocks keep their
            // previous images.
            if (level < maxPlayerLevel) {
                
                wsSpecialOneLayout.setVisibility(View.GONE);
                int specialLevel = Utils.getDomesticLevelIndicator(currentLevel + 1);
                // All ten blocks are visited, and each falls into one of three cases. Blocks up to
                // subLevel get the image for level currentLevel + 1, sized 6 by 20 through
                // Utils.convertToDisplayMetrics. Blocks from there up to the sublevel count are
                // emptied, and blocks beyond the count are emptied and made transparent. With
                // three sublevels and subLevel 1, blocks 0 and 1 are filled, block 2 is emptied,
                // and blocks 3 to 9 are cleared.
                for (int index = 0; index < kNumberOfSublevelsDL; index++) {
                    if (index <= subLevel) {
                        int width = Utils.convertToDisplayMetrics(6, this);
                        int height = Utils.convertToDisplayMetrics(20, this);
                        Picasso.with(this).load(specialLevel).resize(width, height).into(blockArray.get(index));
                    } else if (index >= numberOfSublevels) {
                        blockArray.get(index).setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
                        blockArray.get(index).setImageDrawable(null);
                    } else {
                        blockArray.get(index).setImageDrawable(null);
                    }
                }

            } else {
                wsSpecialOneLayout.setVisibility(View.VISIBLE);
            }

            // The arrow follows the sign of levelchange: red when negative, green when positive,
            // and hidden but still taking its space at zero.
            if (levelChange < 0) {
                wsRepLevelChange.setVisibility(View.VISIBLE);
                Picasso.with(this).load(R.drawable.weeklysummary_arrow_red).into(wsRepLevelChange);
            }

            else if (levelChange > 0) {
                wsRepLevelChange.setVisibility(View.VISIBLE);
                Picasso.with(this).load(R.drawable.weeklysummary_arrow_green).into(wsRepLevelChange);
            }

            else {
                wsRepLevelChange.setVisibility(View.INVISIBLE);
            }
        }
    }

    // ----------------------------------------------
    // View States
    // ----------------------------------------------
    private void setExpandedState() {
        // Reveals the sections the collapsed view leaves out. The footer button is hidden here
        // while its text is changed to the share label.
        wsFooterBtn.setVisibility(View.GONE);
        wsFooterBtn.setText(getString(R.string.tvc_weeklysummary_txt_share));

        wsOverallPosLayout.setVisibility(View.VISIBLE);
        wsIndividualAchievementsLayout.setVisibility(View.VISIBLE);
        wsChallengeBonusLayout.setVisibility(View.VISIBLE);
        wsManagerRepLayout.setVisibility(View.VISIBLE);
    }

    // ----------------------------------------------------------------------------------
    // Button presses
    // ----------------------------------------------------------------------------------
    public void weeklySummaryCloseBtnPressed(View view) {
        finish();
    }

    public void footerBtnPressed(View view) {
        // The first press only expands the screen. Once expanded, a press only writes a verbose
        // log entry.
        if (expanded) {
            // TODO share button pressed code
            Log.v(WeeklySummaryActivity.class.getCanonicalName(), "SHARE BUTTON PRESSED");
        } else {
            expanded = true;
            setExpandedState();
        }
    }

    public void changeTeamBtnPressed(View view) {
        // A null tag means there is no team on that side. Otherwise the tag becomes teamId and the
        // data is fetched again, which shows the loading view and rebuilds the URL.
        if (view.getTag() != null) {
            teamId = (String) view.getTag();
            getDataForCurrentTeam();
        }
    }

}
