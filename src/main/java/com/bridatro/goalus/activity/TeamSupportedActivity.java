/*
 * A two-level picker: the first list shows competitions, a tap on one loads its teams, and a tap
 * on a team closes the activity with that team as the "favTeam" result. Data comes from
 * LoadManager.dataForURLString. A non-null string is parsed at once; otherwise the loading view
 * stays up and the data is taken from a "loadmanagerloadeddata" local broadcast, which carries the
 * url and data. That receiver is registered only between onResume and onPause. currentState
 * chooses which list and title are shown, and each data handler refreshes the screen only when the
 * state still matches its list.
 */
package com.bridatro.goalus.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.LoadManager;
import com.bridatro.goalus.LoadingView;
import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.adapter.TeamSupportedAdapter;
import com.bridatro.goalus.model.TeamSupportedModel;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamSupportedActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Order matters: an ordinal above 0 shows the back button, and backBtnPressed steps to the
     * previous ordinal.
     */
    private enum TeamSupportedStates {
        eCompetitionsState,
        eTeamsState
    }

    private ListView            listView;
    private ImageButton         backBtn;
    private TextView            titleLbl;
    private Context mContext;
    /**
     * Copied from the "favTeamId" extra when it is present; otherwise it stays "".
     */
    public String favTeamId = "";

    /**
     * Starts in the competitions state, matching the first request sent in onCreate.
     */
    private TeamSupportedStates currentState = TeamSupportedStates.eCompetitionsState;
    private ArrayList<TeamSupportedModel> competitions = new ArrayList<>();
    private ArrayList<TeamSupportedModel> teams = new ArrayList<>();
    /**
     * Set by getTeamsForComp; the receiver compares each broadcast url with it to route team data.
     * It stays "" until a competition is chosen.
     */
    private String teamsRequestUrl = "";
    /**
     * Shown as the title in the teams state; set from the tapped competition.
     */
    private String currentCompName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_supported);

        if (getIntent().hasExtra("favTeamId")) {
            favTeamId = getIntent().getStringExtra("favTeamId");
        }

        mContext = this;
        listView = (ListView)findViewById(R.id.teamSupportedList);
        backBtn = (ImageButton)findViewById(R.id.teamSupportedBackBtn);
        titleLbl = (TextView)findViewById(R.id.teamSupportedTitleLbl);

        // reload list
        LoadingView.showLoading(mContext, true);

        // get data
        String useCacheResults = LoadManager.getInstance().dataForURLString(FiTConfig.g_getsupportedleagues_url, false, 3600000);
        if (useCacheResults != null) {
            LoadingView.dismissLoading();
            handleCompetitionData(useCacheResults);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The receiver is registered only while resumed, so a broadcast sent while paused is not
        // handled here.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("loadmanagerloadeddata"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering in onPause pairs with the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    // handle load manager update
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("loadmanagerloadeddata")) {
                LoadingView.dismissLoading();

                String url = intent.getStringExtra("url");
                // The url is matched case-insensitively against the competitions URL first, then
                // against the last teams request.
                if (url.equalsIgnoreCase(FiTConfig.g_getsupportedleagues_url)) {
                    String data = intent.getStringExtra("data");
                    handleCompetitionData(data);

                } else if (url.equalsIgnoreCase(teamsRequestUrl)) {
                    String data = intent.getStringExtra("data");
                    handleTeamsData(data);
                }
            }
        }
    };

    /**
     * Parses the leagues into a new competitions list and redraws only in the competitions state,
     * so late data does not replace a team list already on screen. A null payload or a parse error
     * shows the failed-competitions alert; a non-zero code shows the server's description.
     */
    private void handleCompetitionData(String data) {
        // got data, else show error
        if (data != null) {
            try {
                JSONObject responseObject = new JSONObject(data);
                // A missing responsecode defaults to 5, so it is treated as a failure, the same as
                // any non-zero code.
                if (responseObject.optInt("responsecode", 5) == 0) {
                    competitions = new ArrayList<>();

                    JSONArray compArray =  responseObject.getJSONObject("data").getJSONArray("leagues");
                    for (int i = 0; i < compArray.length(); i++) {
                        JSONObject compObject = compArray.getJSONObject(i);

                        TeamSupportedModel competition = new TeamSupportedModel(compObject);
                        competitions.add(competition);
                    }

                    if (currentState == TeamSupportedStates.eCompetitionsState) {
                        updateUiForCurrentState();
                    }

                } else {
                    String simpleAlertMsg = responseObject.optString("description", "");
                    Utils.simpleAlert(mContext, simpleAlertMsg);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Utils.simpleAlert(mContext, getString(R.string.vc_teamsupported_msg_failedtogetcompetitions));
            }

        } else {
            Utils.simpleAlert(mContext, getString(R.string.vc_teamsupported_msg_failedtogetcompetitions));
        }
    }

    /**
     * Works like handleCompetitionData, but each model is flagged as a team. Any failure (non-zero
     * code, parse error or null payload) shows an alert and, if the teams state is showing,
     * switches back to the competitions list.
     */
    private void handleTeamsData(String data) {
        if (data != null) {
            try {
                JSONObject responseObject = new JSONObject(data);
                if (responseObject.optInt("responsecode", 5) == 0) {
                    teams = new ArrayList<>();

                    JSONArray teamArray =  responseObject.getJSONObject("data").getJSONArray("teams");
                    for (int i = 0; i < teamArray.length(); i++) {
                        JSONObject teamObject = teamArray.getJSONObject(i);

                        TeamSupportedModel team = new TeamSupportedModel(teamObject);
                        team.setTeam(true);

                        teams.add(team);
                    }

                    if (currentState == TeamSupportedStates.eTeamsState) {
                        updateUiForCurrentState();
                    }

                } else {
                    String simpleAlertMsg = responseObject.optString("description", "");
                    Utils.simpleAlert(mContext, simpleAlertMsg);

                    // goback
                    if (currentState == TeamSupportedStates.eTeamsState) {
                        currentState = TeamSupportedStates.eCompetitionsState;
                        updateUiForCurrentState();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Utils.simpleAlert(mContext, getString(R.string.vc_teamsupported_msg_failedtogetteams));

                if (currentState == TeamSupportedStates.eTeamsState) {
                    currentState = TeamSupportedStates.eCompetitionsState;
                    updateUiForCurrentState();
                }
            }

        } else {
            // A null payload shows an alert and goes back to the competitions.
            Utils.simpleAlert(mContext, getString(R.string.vc_teamsupported_msg_failedtogetteams));

            if (currentState == TeamSupportedStates.eTeamsState) {
                currentState = TeamSupportedStates.eCompetitionsState;
                updateUiForCurrentState();
            }
        }
    }

    /**
     * The teams URL is formatted with the competition id and stored before loading, so the
     * receiver can recognise the matching broadcast.
     */
    private void getTeamsForComp(String compId) {
        LoadingView.showLoading(mContext, true);

        // get data
        teamsRequestUrl = String.format(Locale.getDefault(), FiTConfig.g_getsupportedteams_url, compId);
        String useCacheResults = LoadManager.getInstance().dataForURLString(teamsRequestUrl, false, 3600000);
        if (useCacheResults != null) {
            LoadingView.dismissLoading();
            handleTeamsData(useCacheResults);
        }
    }

    /**
     * The back button shows only for ordinals above 0, that is in the teams state. A new adapter
     * is built on every call, and the click listener is attached only once a data set is chosen.
     */
    private void updateUiForCurrentState() {
        // update navigation
        backBtn.setVisibility(currentState.ordinal() > 0 ? View.VISIBLE : View.INVISIBLE);
        titleLbl.setText(titleForCurrentState());

        // update list
        ArrayList<TeamSupportedModel> currentDataSet = null;
        switch (currentState) {
            case eCompetitionsState:
                currentDataSet = competitions;
                break;

            case eTeamsState:
                currentDataSet = teams;
                break;
        }

        // set the data
        if (currentDataSet != null) {
            listView.setOnItemClickListener(this);
            listView.setAdapter(new TeamSupportedAdapter(this, currentDataSet));
        }
    }

    private String titleForCurrentState() {
        String title = "";

        switch (currentState) {
            case eCompetitionsState:
                title = getString(R.string.xib_teamsupported_tle_exploreteams);
                break;

            case eTeamsState:
                title = currentCompName;
                break;
        }

        return title;
    }

    public void closeBtnPressed(View view) {
        finish();
    }

    /**
     * Precondition: the activity is not in the first state. The button is invisible there, so in
     * practice this steps from teams back to competitions and redraws the cached list.
     */
    public void backBtnPressed(View view) {
        currentState = TeamSupportedStates.values()[currentState.ordinal() - 1];
        updateUiForCurrentState();
    }

    /**
     * The position is checked against the current list size before use.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (currentState == TeamSupportedStates.eCompetitionsState) {
            if (competitions.size() > position) {
                // The state switches before the request, so the teams data, cached or broadcast,
                // passes the state check in handleTeamsData and is drawn.
                currentState = TeamSupportedStates.eTeamsState;
                currentCompName = competitions.get(position).getName();
                getTeamsForComp(competitions.get(position).getUuid());
            }

        } else if (currentState == TeamSupportedStates.eTeamsState) {
            if (teams.size() > position) {
                // return and send back Intent with selected team
                Intent returnIntent = new Intent();
                // putExtra only accepts TeamSupportedModel here if it is Parcelable or
                // Serializable.
                returnIntent.putExtra("favTeam",teams.get(position));
                setResult(RESULT_OK,returnIntent);
                finish();
            }
        }
    }
}
