/*
 * Lists the teams the user can challenge head-to-head. onCreate clears
 * IS_CHALLENGE_ITEAM_FROM_CHALLENGE_ITEAM and, when a data connection exists, fetches mini-league
 * data through RequestManager. dataLoaded turns the "teams" array into MiniLeaguesTeams entries,
 * leaves out the user's own team and binds the list to a ChallengeITeamH2HAdapter. Tapping a row
 * stores that team's id in FiTState.ID_TEAM_SELECTED and opens the team summary screen with
 * "hideHome" set.
 */
package com.bridatro.goalus.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.FiTState;
import com.bridatro.goalus.LoadingView;
import com.bridatro.goalus.R;
import com.bridatro.goalus.RequestManager;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.adapter.ChallengeITeamH2HAdapter;
import com.bridatro.goalus.model.MiniLeaguesTeams;
import com.bridatro.goalus.model.TeamManager;
import com.bridatro.goalus.webClient.FiTWrongServerResponce;
import com.bridatro.goalus.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeITeamH2HActivity extends ListActivity {

    private Context mContext;

    /**
     * Backs the adapter, so a list position is also an index into this list; it is cleared and
     * refilled on each load.
     */
    private ArrayList<MiniLeaguesTeams> listChallengeITeam = new ArrayList<MiniLeaguesTeams>();

    // **********************************************************************************************
    // Life cycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_challenge_iteam_h2h);
        mContext = this;

        // Cleared on entry; ChallengeITeamActivity reads it together with
        // IS_ACTIVITY_FROM_COMPETITION to decide where its back button leads.
        FiTState.IS_CHALLENGE_ITEAM_FROM_CHALLENGE_ITEAM = false;

        getActivityData();
    }

    // **********************************************************************************************
    // Request

    private void getActivityData() {
        // When offline, an alert is shown and no request is made, so the list stays empty.
        if (!Utils.dataConnection(mContext)) {
            Utils.simpleAlert(mContext, mContext.getString(R.string.offlineerror));
            return;
        }

        LoadingView.showLoading(this, true);

        // The session id fills the first placeholder of the URL template and an empty string fills
        // the second.
        String url = String.format(FiTConfig.g_getminileague_url, SessionManager.getInstance().getDefaultSessionID(), "");
        RequestManager.get(url, null, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                LoadingView.dismissLoading();
                // The body is decoded with the platform's default charset.
                String responce = new String(responseBody);
                try {
                    // A parse error dismisses the loading view and shows an alert in place of the
                    // list.
                    dataLoaded(responce);
                } catch (JSONException e) {
                    e.printStackTrace();
                    LoadingView.dismissLoading();
                    Utils.simpleAlert(mContext, mContext.getString(R.string.therewasaproblemloadingh2hchallengeteams));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LoadingView.dismissLoading();
                Utils.simpleAlert(mContext, mContext.getString(R.string.couldntgeth2hchallengeteams));
            }
        });
    }

    private void dataLoaded(String data) throws JSONException {
        if (data != null) {
            // processa os dados
            LoadingView.showLoading(mContext, true);
            JSONObject responseObject = new JSONObject(data);

            int selTeamId = TeamManager.getInstance().getCurrentUserTeamId();
            if (responseObject.has("teams")) {
                JSONArray temas = responseObject.getJSONArray("teams");
                if (temas == null) {
                    return;
                }
                listChallengeITeam.clear();

                for (int i = 0; i < temas.length(); i++) {
                    JSONObject minis = temas.getJSONObject(i);
                    try {
                        MiniLeaguesTeams miniteam = new MiniLeaguesTeams(minis);
                        // The user's own team is left out so it cannot be challenged.
                        if (miniteam.teamId != selTeamId) {
                            listChallengeITeam.add(miniteam);
                        }

                    } catch (FiTWrongServerResponce e) {
                        e.printStackTrace();
                    }
                }

                ListAdapter myListAdapter = new ChallengeITeamH2HAdapter(ChallengeITeamH2HActivity.this, listChallengeITeam);
                setListAdapter(myListAdapter);
            }

            LoadingView.dismissLoading();
        } else {
            // Mostra alerta de erro.
            Utils.simpleAlert(mContext, mContext.getString(R.string.couldntgeth2hchallengeteams));
        }
    }

    // **********************************************************************************************
    // Actions

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Rows beyond the list's size do nothing.
        if (position < listChallengeITeam.size()) {
            FiTState.ID_TEAM_SELECTED = listChallengeITeam.get(position).teamId;

            Intent intent = new Intent(this, ITeamSummaryPlayersTransfersH2HActivity.class);
            intent.putExtra("hideHome", true);
            startActivity(intent);
        }
    }

}
