/*
 * Lists the pending join requests of the mini league held in MiniLeagueManager's summary data,
 * above which it shows the league's name, chairman and id. The accept and reject handlers take the
 * request from the clicked view's tag and pass it to sendRequestResponse, which posts the
 * decision. When the server answers "ok", the request is removed from the shared summary data and
 * fillList rebuilds the adapter from that data. The summary data is therefore the only source of
 * the rows shown.
 */
package com.bridatro.goalus.activity;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.LoadingView;
import com.bridatro.goalus.R;
import com.bridatro.goalus.RequestManager;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.adapter.JoinRequestAdapter;
import com.bridatro.goalus.model.MiniLeagueManager;
import com.bridatro.goalus.model.MinileagueJoinRequest;
import com.bridatro.goalus.model.MinileagueSummaryData;
import com.bridatro.goalus.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinRequestActivity extends ListActivity {


    private Context mContext;
    /**
     * Inflated once and reused, so the same view instance that was added can later be passed to
     * removeHeaderView.
     */
    private ViewGroup mNoRequestsHeader = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.l_mini_league_join_request);

        mContext = this;

        TextView leagueName = (TextView) findViewById(R.id.text_mini_league_name);
        TextView leagueChairman = (TextView) findViewById(R.id.text_mini_league_chairman_name);
        TextView leaguePinValue = (TextView) findViewById(R.id.text_mini_league_pin_value);

        // If a view or summary field is missing, the NullPointerException is only logged and the
        // list is still filled below.
        try {
            MinileagueSummaryData summaryData = MiniLeagueManager.getInsatnce().getMinileagueSummaryData();
            if (summaryData != null) {
                MinileagueSummaryData.MLBrief mlBrief = summaryData.minileague;
                if (mlBrief != null) {
                    leagueName.setText(mlBrief.name);
                    // The chairman line fills the mgrNameFormat string with the first name and
                    // then the last name.
                    leagueChairman.setText( String.format(Locale.getDefault(),
                            getString(R.string.mgrNameFormat),
                            mlBrief.chairmanFirstname, mlBrief.chairmanLastname));

                    // The pin field shows the mini league's id.
                    leaguePinValue.setText(String.valueOf(mlBrief.minileagueId));
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        fillList();
    }

    private void fillList() {
        MinileagueSummaryData summaryData = MiniLeagueManager.getInsatnce().getMinileagueSummaryData();
        // With no summary data the list is empty, which shows the no-requests header.
        List<MinileagueJoinRequest> requests = summaryData != null
                ? summaryData.getJoinRequests() : new ArrayList<MinileagueJoinRequest>();
        try {
            // An empty list gets the non-selectable "no requests" header. A non-empty list has any
            // earlier header removed.
            if(requests.size() == 0) {
                if (mNoRequestsHeader == null) {
                    mNoRequestsHeader = (ViewGroup) getLayoutInflater().inflate(R.layout.l_nomlrequests_header, getListView(), false);
                }
                // On older platform versions addHeaderView throws IllegalStateException once an
                // adapter is set. The catch stops that from aborting the update.
                getListView().addHeaderView(mNoRequestsHeader, null, false);
            } else {
                if(mNoRequestsHeader != null) {
                    getListView().removeHeaderView(mNoRequestsHeader);
                }
            }
        } catch (IllegalStateException illegalStateException) {
            illegalStateException.printStackTrace();
        } finally {
            // Runs in finally, so a fresh adapter over the current requests is set even when the
            // header change threw.
            setListAdapter(new JoinRequestAdapter(this, requests));
        }
    }


    /**
     * A view whose tag is null makes sendRequestResponse do nothing.
     */
    public void onAcceptClick(View view) {
        MinileagueJoinRequest mljr = (MinileagueJoinRequest) view.getTag();
        sendRequestResponse(mljr, true);
    }

    public void onRejectClick(View view) {
        MinileagueJoinRequest mljr = (MinileagueJoinRequest) view.getTag();
        sendRequestResponse(mljr, false);
    }

    private void sendRequestResponse(final MinileagueJoinRequest mljr, final boolean accept) {
       //minileaguerequestid
        //status (a or d)


        if(mljr != null) {
            if (Utils.dataConnection(this)) {
                LoadingView.showLoading(this, true);

                RequestParams parameters = new RequestParams();
                // Sends the session id and the request id as strings together with the decision
                // code.
                parameters.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
                parameters.put("minileaguerequestid", String.valueOf(mljr.requestId));
                parameters.put("status", accept ? "a" : "d");


                RequestManager.post(FiTConfig.g_setminileaguejoin_url, parameters, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        LoadingView.dismissLoading();

                        try {
                            JSONObject resultObject = new JSONObject(new String(response));
                            // A "response" field equal to "ok" in any letter case counts as
                            // success. Otherwise the server's "description" is shown. A missing
                            // field throws JSONException, which shows the parse-error alert.
                            if (resultObject.getString("response").equalsIgnoreCase("ok")) {
                                // Removing the request from the shared summary and re-running
                                // fillList drops its row. When it was the last request, this also
                                // brings up the empty header.
                                MiniLeagueManager.getInsatnce().getMinileagueSummaryData().removeJoinRequest(mljr.requestId);
                                fillList();

                            } else {
                                Utils.simpleAlert(mContext, resultObject.getString("description"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utils.simpleAlert(mContext, mContext.getString(R.string.couldntparseserverresponse));
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        LoadingView.dismissLoading();

                        // On a network failure the request stays in the list, so the user can try
                        // again.
                        Utils.simpleAlert(mContext, mContext.getString(R.string.mlRequestUpdateFailed));
                    }
                });
            } else {
                Utils.simpleAlert(this, getString(R.string.offlineerror));
            }
        }
    }
}
