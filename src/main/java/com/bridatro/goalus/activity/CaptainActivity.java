/*
 * Lists the current user's team players, then, when scheduled transfers are enabled, the incoming
 * players of transfers not yet completed, each group under a header row. The initial captain is
 * taken from the player flags, and taps toggle the chosen id in captainPlayerId. done posts that
 * id with the session id. On an "OK" reply it reloads the active team through LoadManager, resets
 * TeamManager and returns RESULT_OK; other replies and failures show an alert and keep the screen
 * open.
 */
package com.bridatro.goalus.activity;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.LoadManager;
import com.bridatro.goalus.LoadingView;
import com.bridatro.goalus.R;
import com.bridatro.goalus.RequestManager;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.adapter.CaptainAdapter;
import com.bridatro.goalus.model.BaseHeaderModel;
import com.bridatro.goalus.model.BaseListModel;
import com.bridatro.goalus.model.PlayerModel;
import com.bridatro.goalus.model.Team;
import com.bridatro.goalus.model.TeamManager;
import com.bridatro.goalus.model.TransferModel;
import com.bridatro.goalus.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CaptainActivity extends ListActivity {
	
	private static String TAG = CaptainActivity.class.getCanonicalName();
	
	private ArrayList<BaseListModel> list;
	private Context mContext;
	private CaptainAdapter adapter;
	
	/**
	 * Holds "0" when no listed player has captain flag 1 or after the current captain is tapped
	 * again; done sends this value as is.
	 */
	public String captainPlayerId = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.l_captain);
        mContext = this;
        
        Team curTeam = TeamManager.getInstance().getCurrentUserTeam();
        // Without a current team no list or adapter is created, so the screen stays empty.
        if (curTeam != null)
        { 
        	list = new ArrayList<BaseListModel>();
        		
        	list.add((new BaseHeaderModel(getString(R.string.currentPlayers))));
			
			for (PlayerModel player : curTeam.getTeamPlayers()) {
				// The captain flag is parsed as an integer and 1 marks the captain. If several
				// players are flagged, the last one scanned wins, and incoming players are scanned
				// after current ones.
				if (Integer.valueOf(player.getCaptain()) == 1)
					captainPlayerId = player.getPlayerId();

				list.add(player);
			}
			
			if (FiTConfig.kScheduledEnabled())
			{
				list.add(new BaseHeaderModel(getString(R.string.futurePlayers)));
				
				for (TransferModel transfer : curTeam.getTeamSubs()) {
					// Only pending transfers count, and only their incoming player is listed.
					if(!transfer.isCompleted()) {
						
						PlayerModel futurePlayer = transfer.getIn();
						if (Integer.valueOf(futurePlayer.getCaptain()) == 1)
							captainPlayerId = futurePlayer.getPlayerId();
						
						list.add(futurePlayer);
					}
				}
				
			}
			
			adapter = new CaptainAdapter(this, list);
			setListAdapter(adapter);
        }
	}
	
	
	@Override
	protected void onListItemClick(ListView l, View v, final int position, long id) {
		// Header rows are not selectable.
		if (list.get(position).isHeader())
			return;
		
		String newCaptainId = ((PlayerModel)list.get(position)).getPlayerId();
		// Tapping the current captain clears the choice, tapping anyone else selects them; e.g.
		// with captain "12", tapping "12" gives "0" and tapping "15" gives "15".
		if (newCaptainId.equalsIgnoreCase(captainPlayerId))
		{
			captainPlayerId = "0";
		}
		else 
		{
			captainPlayerId = newCaptainId;
		}
		// Refreshes the rows after the selection changes.
		adapter.notifyDataSetChanged();
	}
	
	
	 public void done(View view_clicked)
	 {
		 // Without a data connection nothing is sent and only the offline alert is shown.
		 if(Utils.dataConnection(mContext)){
			 LoadingView.showLoading(this, false);
			 RequestParams params = new RequestParams();
			 params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
			 params.put("playerid", captainPlayerId);
			 RequestManager.post(FiTConfig.g_setcaptain_url, params,new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						LoadingView.dismissLoading();
						JSONObject jsonResultObject = null;
						// An unparsable body is only logged; jsonResultObject stays null and no
						// alert follows.
						try {
							jsonResultObject = new JSONObject(new String(responseBody));
						} catch (JSONException e) {
							Log.v(TAG, e.getLocalizedMessage());
							e.printStackTrace();
						}
						
						if (jsonResultObject != null){
							String responseStatus = jsonResultObject.optString("response");
							// The status check ignores case; success reloads the active team for
							// this session before resetting TeamManager and returning RESULT_OK.
							if(responseStatus.equalsIgnoreCase("OK")){
								LoadManager.getInstance().dataForURLString(
										String.format(FiTConfig.g_getactiveuserteam_url, SessionManager.getInstance().getDefaultSessionID()),true, 0);
								TeamManager.getInstance().resetNormal();
								setResult(RESULT_OK);
								finish();
							} else {
								// Any other status shows the server description, or an empty
								// message when none is given.
								String error = jsonResultObject.optString("description", "");
								Utils.simpleAlert(mContext, error);
							}
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// A failed request keeps the screen open so the choice can be sent again.
						LoadingView.dismissLoading();
						Utils.simpleAlert(mContext, mContext.getString(R.string.failedToSetCaptain));
					}
				});
		 } else {
			 Utils.simpleAlert(mContext, mContext.getString(R.string.offlineerror));
		 }
	 }

}
