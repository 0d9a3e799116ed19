package com.bridatro.goalus.activity;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.bridatro.goalus.DataStore;
import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.LoadManager;
import com.bridatro.goalus.LoadingView;
import com.bridatro.goalus.R;
import com.bridatro.goalus.RequestManager;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.adapter.ChangeITeamAdapter;
import com.bridatro.goalus.adapter.SeparatedListAdapter;
import com.bridatro.goalus.model.CompetitionModel;
import com.bridatro.goalus.model.CompetitionTeamModel;
import com.bridatro.goalus.model.ModelReseter;
import com.bridatro.goalus.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity responsible for allowing users to change team
 *
 */
public class ChangeTeamActivity extends ListActivity {
	
	/**
	 * Used for logging
	 */	
	private static final String TAG = ChangeTeamActivity.class.getCanonicalName();
	/** Keeps track of the latest request URL */
	private String requestUrl = "";
	/** Stores a list of comps that the user plays of type Comp */
	private ArrayList<CompetitionModel> comps;
	private Context mContext;
	
	/**
	 * Override onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// call super method
		super.onCreate(savedInstanceState);
		// inflate layout
		setContentView(R.layout.l_change_team);
		// cache context locally
		mContext = this;
	}
	
	/**
	 * Override onResume
	 */
	@Override
	protected void onResume() {
		// The receiver is registered before getActivityData runs, so a broadcast triggered by that
		// load cannot arrive before anyone is listening.
		super.onResume();
		
		// add this activity as an observer of messages
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("loadmanagerloadeddata"));
        
        // load activity data from server
        getActivityData(false);		
	}
	
	/**
	 * Override onPause
	 */
	@Override
	protected void onPause() {
		// Unregistering here pairs with registering in onResume, so the receiver is registered
		// only while the screen is in the foreground and never twice.
		super.onPause();
		
		// remove this activity from observers messages list
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
	}
	
	/**
	 * Receives new data from load manager
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
	  @Override
	  
	  /**
	   * Called when new data received from Broadcaster
	   */
	  public void onReceive(Context context, Intent intent) {
		  
		  // data received, hide progress indicator widget
		  LoadingView.dismissLoading();
		  
		  String tag = intent.getStringExtra("url");
		  // The load manager broadcasts results for every URL, so only a response whose "url"
		  // extra equals the latest request is rendered. Responses for other URLs are ignored,
		  // though the progress indicator is still dismissed above.
		  if (tag.equals(requestUrl)) {
			  
			  // load Jsonarray data
			  String jsonString = intent.getStringExtra("data");
				if (jsonString != null)
				{
					// parse data
					try {
						dataLoaded(jsonString);
					} catch (JSONException e) {
						Log.v(TAG, "Couldn't parse data: " + e.getLocalizedMessage());
						e.printStackTrace();
					}
				}
		  }
	  }};
	 
	/**
	 * Access server to bring activity/class data
	 * @param force - Flag to force a refresh from server
	 */
	private void getActivityData(boolean force) {
		// show progress indicator
		LoadingView.showLoading(this, true);
		
		// reset request URL string
		this.requestUrl = String.format(FiTConfig.g_getuserteams_url, SessionManager.getInstance().getDefaultSessionID());
		// load data
		String data = LoadManager.getInstance().dataForURLString(this.requestUrl, force, 120000);
		
		// When no data comes back here, rendering waits for the matching broadcast, which also
		// dismisses the progress indicator.
		if (data != null) {
			// hide progress indicator
			LoadingView.dismissLoading();
			
			try {
				// parse data
				this.dataLoaded(data);
			} catch (JSONException e) {
				Log.v(TAG,"JSON error when parsing server response for UserTeams: " + e.getLocalizedMessage());
				e.printStackTrace();
			}			
		}		
	}
	
	/**
	 * Once data loaded, render it to UI
	 * @param data
	 * @throws JSONException
	 */
	private void dataLoaded(String data) throws JSONException {
		if (data != null) {
			SeparatedListAdapter adapter = new SeparatedListAdapter(this);
			JSONArray jsonArray = new JSONArray(data);
			// comps is rebuilt on every load, in the same order as the adapter sections.
			// findCompIdForTeam relies on this to map a clicked team back to the competition that
			// listed it.
			comps = new ArrayList<CompetitionModel>();
			for(int i = 0; i<jsonArray.length(); i++)
			{
				CompetitionModel model = new CompetitionModel(jsonArray.getJSONObject(i));
				comps.add(model);
				// Each competition becomes one titled section, so list positions include section
				// headers and are resolved by the adapter.
				adapter.addSection(model.getCompname(), new ChangeITeamAdapter(this, model.getTeams(), model.getComptypeid()));
			}		
			setListAdapter(adapter);
		}
	}	
	
	/**
	 * Called when an item in the list is selected
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		// check we have valid position
		if (position < l.getCount()) {
			CompetitionTeamModel team = (CompetitionTeamModel) (l.getItemAtPosition(position));
			
			// change team
			this.changeTeam(team);
		}				
	}
	
	/**
	 * Change team
	 * @param team - Team to be changed to
	 */
	private void changeTeam(CompetitionTeamModel team) {
		// When no loaded competition contains the team, nothing is sent and no alert is shown.
		String compId = this.findCompIdForTeam(team);
		// check for null, A player must always be in 1 or more comps
		if (compId != null) {
			// check we have a viable connection
			if (Utils.dataConnection(this)) {
				// show prog indicator
				LoadingView.showLoading(this, true);
				
				// construct params
				RequestParams params = new RequestParams();
				params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
				params.put("teamid", team.getTeamid());
				params.put("compid", compId);
				
				// go to server
				RequestManager.post(FiTConfig.g_setuserteam_url, params, new AsyncHttpResponseHandler() {

				    @Override
				    /**
				     * Called in response to a successful request
				     */
				    public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
				        // hide progress indicator
				    	LoadingView.dismissLoading();
				        
				        try
				        {
				            JSONObject jsonResponse = new JSONObject(new String(responseBody));
				            // check of status code OK
				            if (jsonResponse.getString("response").equalsIgnoreCase("ok"))
				            {
				                // reset cached data in data store
				            	ModelReseter.reset();
				            	// After a confirmed change, models and caches are cleared and a
				            	// fresh load starts for the session, so screens opened afterwards
				            	// show the new team.
				            	DataStore.getInstance().clearCaches();
				            	LoadManager.getInstance().beginDataLoad(SessionManager.getInstance().getDefaultSessionID());
				            	
				                // go back to previous activity
				                ChangeTeamActivity.this.finish();
				            }
				            else
				            {
				                // Any "response" value other than "ok" (compared
				                // case-insensitively) is treated as a failed change.
				                Utils.simpleAlert(mContext, mContext.getString(R.string.failedToChangeTeam));
				            }

				        }
				        catch (JSONException e)
				        {
				            Utils.simpleAlert(mContext, mContext.getString(R.string.couldntparseserverresponse));
				            e.printStackTrace();
				        }
				    }

				    @Override
				    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				        LoadingView.dismissLoading();
				        Utils.simpleAlert(mContext, mContext.getString(R.string.failedToChangeTeam));
				    }
				});				
			}
			else {
				Utils.simpleAlert(this, this.getString(R.string.offlineerror));
			}
		}	
	}
	
	/**
	 * Finds the comp ID for the comp which contains the passed in team
	 * @param team
	 * @return Comp ID of the comp containing the passed in team
	 */
	private String findCompIdForTeam(CompetitionTeamModel team) {
		// Returns the first competition whose team list contains the team, as decided by the
		// model's equals.
		for (CompetitionModel model : this.comps) {
			if (model.getTeams().contains(team)) {
				return model.getCompid();
			}
		}
		
		return null;
	}
	
	/**
	 * 'Sign Out' button clicked, log out of server
	 * @param v
	 */
	public void signOut(View v) {
		//log out from server
		Utils.logout(this, false);
	}
	
	/**
	 * Called when 'Create New iTeam' is pressed
	 * @param v
	 */
	public void createNewITeam(View v) {
		// get new ITeam creation activity and start it
		Intent intent = new Intent(ChangeTeamActivity.this, CreateNewiTeamActivity.class);	    
    	startActivity(intent);
	}
	
}
