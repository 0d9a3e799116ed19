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
import com.bridatro.goalus.FiTState;
import com.bridatro.goalus.LoadManager;
import com.bridatro.goalus.LoadingView;
import com.bridatro.goalus.R;
import com.bridatro.goalus.RequestManager;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.adapter.CreateITeamAdapter;
import com.bridatro.goalus.model.AppModel;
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
 * Lists the apps the user can switch to; choosing an available one switches the session to it and
 * restarts team picking.
 */
public class CreateNewiTeamActivity extends ListActivity {
	private static final String		TAG = CreateNewiTeamActivity.class.getCanonicalName();
	//holds url of the request
	private String					requestUrl			= "";
	
	private Context mContext;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.l_create_new_iteam);
		mContext = this;
	}
	
	//########################################################
	// Life cycle
	//########################################################	
	
	@Override
    protected void onResume() {
        // The receiver is registered here and unregistered in onPause, so load broadcasts are only
        // handled while this screen is in front.
        super.onResume();
        //register for loading notifications
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
      	      new IntentFilter("loadmanagerloadeddata"));
      	//and fetch data
        getActivityData(false);
    }

	@Override
    protected void onPause() {
        super.onPause();
        //unregister from loading notifications
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
	}
	
	
	//########################################################
	// Private methods
	//########################################################
	
	/**
	 * Gets the new list of Apps from server
	 */
	private void getActivityData(boolean force_reload){
		
		//show loading view
		LoadingView.showLoading(this,true);
		
      	//form url string
  		requestUrl = String.format(FiTConfig.g_getapps_url,SessionManager.getInstance().getDefaultSessionID());
  		
  		//request data taking into account we may have data in a cache
  		String data = LoadManager.getInstance().dataForURLString(requestUrl, force_reload, 300000);
  		
  		//check if we've got data – if so lets parse it
  		if (data != null){
  			//dismiss loading dialog
  			LoadingView.dismissLoading();

  			// When data is null the loading view stays up and the result arrives later through
  			// mMessageReceiver, which matches it against requestUrl.
  			try{
  				dataLoaded(data);
  			}catch(JSONException e){
  				Log.v(TAG, "JSON error when parsing server response for Apps: " + e.getLocalizedMessage());
  				e.printStackTrace();
  			}

  		}
		
	}
	
	//#######################################################
	// Parse JSON response from server to get Apps details
	//#######################################################
	private void dataLoaded (String data) throws JSONException{
		if (data != null){
			//get json object from server response
	        JSONObject json = new JSONObject(data);
			//check response code
	        if (Integer.parseInt(json.getString("responsecode")) == 0){
	        	//initialise ArrayList of AppModels
	        	ArrayList<AppModel> apps = new ArrayList<AppModel>();
	        	//get JSONObject with our Apps
	        	JSONArray appsJSON = (json.getJSONObject("data")).getJSONArray("availableapps");
	        	// An empty availableapps array gives an empty list rather than an error.
	        	for (int i = 0; i < appsJSON.length(); i++){
	        		JSONObject thisApp = appsJSON.getJSONObject(i);
	        		// Apps with status "a" or "p" (any case) are listed, but onListItemClick acts
	        		// only on "a", so the others show yet ignore taps.
	        		AppModel thisAppModel = new AppModel(thisApp);
	        		//only add Apps with statuses which should be available to the AppModel
	        		if (thisAppModel.getStatus().equalsIgnoreCase("a")||thisAppModel.getStatus().equalsIgnoreCase("p")){
	        			apps.add(thisAppModel);
	        		}
	        	}
	        	//finally assign to the adapter
	        	setListAdapter(new CreateITeamAdapter(this,apps));
	        }else{//something went wrong, lets get message from server
	        	//show dialog
	    		Utils.simpleAlert(this,json.getString("description"));	//make an alert with sorry message
	        }
		}
	}
	
	//########################################################
	// OnClick Methods
	//########################################################
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		//cast to AppModel
		final AppModel appModel = (AppModel)l.getItemAtPosition(position);
		//and check its status
		if (appModel.getStatus().equalsIgnoreCase("a")){
			//lets check if we are online
			if (Utils.dataConnection(this)){
				//ok, online, lets set this App
				//show loading
				LoadingView.showLoading(this,true);
				
				//prepare parameters for request
				RequestParams params = new RequestParams();
				params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
				params.put("appid", appModel.getAppid());
				
				RequestManager.post(FiTConfig.g_setapp_url, params,
				    new AsyncHttpResponseHandler() {
					    @Override
					    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					    	//dismiss loading
					        LoadingView.dismissLoading();
					        //check response code (0 = everything went fine)
					        try{
					        	// new String(byte[]) decodes with the platform default charset.
					        	JSONObject json = new JSONObject(new String(responseBody));
					        	// A non-zero responsecode leaves this screen open with no alert;
					        	// the loading view is already dismissed.
					        	if(json.getInt("responsecode") == 0){
					        		//flush caches
					        		ModelReseter.reset();
		        					//restart fit State
		        					FiTConfig.MAX_PLAYERS_FROM_ONE_CLUB = Integer.parseInt(appModel.getSameteam());
		        					// MAX_PLAYERS_FROM_ONE_CLUB is set from the chosen app just
		        					// above, before team picking restarts.
		        					FiTState.getInstance().startPickITeam(75000L);
		        					FiTState.IS_NEED_HOME = true;
		        					
		        					//clear data caches
		        					DataStore.getInstance().clearCaches();

		        					//update Load Manager
		        					LoadManager.getInstance().beginDataLoad(SessionManager.getInstance().getDefaultSessionID());
		        					// finish() only schedules closing, so starting PickiTeam
		        					// afterwards still works, and this screen is dropped from the
		        					// back stack.
		        					finish();
		        		        	// switch to Team Selection
		        		        	startActivity(new Intent(mContext, PickiTeam.class).putExtra("isNeadShowDialog", ""));
					        	}
					        }catch(JSONException e){
					        	// Malformed JSON gets the same alert as a network failure.
					        	e.printStackTrace();
					        	Utils.simpleAlert(mContext, mContext.getString(R.string.setAppFailed));
					        }
					    }
					    @Override
					    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					    	//dismiss loading
					        LoadingView.dismissLoading();
					        
					        //show dialog
					        Utils.simpleAlert(mContext, mContext.getString(R.string.setAppFailed));
					    }
				});
			}else{
				//offline, show dialog
				Utils.simpleAlert(this, getString(R.string.offlineerror));
			}
								
		}
	}


	//########################################################
	// NOTIFICATION OBSERVER
	//########################################################

	// Our handler for received Intents. This will be called whenever an Intent with the action "loadmanagerloadeddata" is broadcasted.
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		// The loading view is dismissed on any "loadmanagerloadeddata" broadcast, even one for
		// another URL.
		@Override
		public void onReceive(Context context, Intent intent) {
			//dismiss loading dialog
			LoadingView.dismissLoading();
			
			//lets check whether this was notification for us
			if (intent.getStringExtra("url").equals(requestUrl)){
				//got data, now dispatch to data loaded
				String data = intent.getStringExtra("data");
				// Null data leaves the current list unchanged.
				if (data != null){
					try{
						dataLoaded(data);
					}catch (JSONException e){
						Log.v(TAG, "Couldn't parse data: " + e.getLocalizedMessage());
						e.printStackTrace();
					}
				}
			}
		}
	};

}
