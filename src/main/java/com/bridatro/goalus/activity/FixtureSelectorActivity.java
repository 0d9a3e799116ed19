/*
 * Shows scheduled fixtures grouped under time headers, and starts a transfer for the fixture the
 * user taps. onCreate reads the incoming or outgoing player from the intent and binds the adapter
 * to mFixtureArray. Each onResume registers the broadcast receiver and calls getActivityData,
 * which asks LoadManager for data for the scheduled-times URL. If data comes back, it is parsed at
 * once; if not, the receiver parses the data from a later broadcast whose url matches requestUrl.
 * dataLoaded rebuilds the shared list, and fixtureSelected finds the tapped fixture and hands its
 * date, teams and players to FiTGameEngine.
 */
package com.bridatro.goalus.activity;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.LoadManager;
import com.bridatro.goalus.LoadingView;
import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.adapter.ScheduleTransferFixtureAdapter;
import com.bridatro.goalus.gameengine.FiTGameEngine;
import com.bridatro.goalus.model.BaseFixtureModel;
import com.bridatro.goalus.model.EmptyFixtureListModel;
import com.bridatro.goalus.model.FixtureHeaderModel;
import com.bridatro.goalus.model.PlayerModel;
import com.bridatro.goalus.model.ScheduledFixtureModel;
import com.bridatro.goalus.webClient.SessionManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FixtureSelectorActivity extends ListActivity{	
	private String TAG = FixtureSelectorActivity.class.getCanonicalName();
	
	/**
	 * Shared by getActivityData and the receiver, so broadcasts for any other URL are ignored; it
	 * stays empty until the first getActivityData call.
	 */
	private String requestUrl = "";
	
	private Context mContext;
	
	private ScheduleTransferFixtureAdapter mFixturesAdapter;
	/**
	 * This is the same list object the adapter holds, so each change must be followed by
	 * notifyDataSetChanged for the list view to match it.
	 */
	private ArrayList<BaseFixtureModel>mFixtureArray =  new ArrayList<BaseFixtureModel>();
	private PlayerModel pIn;
	private PlayerModel pOut;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_fixtureselector);
		
		mContext = this;
		
		// Only one player is read: if "inPlayer" is present, any "outPlayer" extra is ignored, and
		// the field not set stays null when it is passed to startNewTransfer.
		if(getIntent().hasExtra("inPlayer")){
			pIn = (PlayerModel)getIntent().getSerializableExtra("inPlayer");
		}else if(getIntent().hasExtra("outPlayer")){
			pOut = (PlayerModel) getIntent().getSerializableExtra("outPlayer");
		}
		
		getListView().setDivider(null);
		getListView().setDividerHeight(0);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout headerView = (LinearLayout) inflater.inflate(R.layout.l_fixturelist_header, null);
		
		// The header is added before setListAdapter, which ListView requires on older platform
		// versions; passing false makes the header row not selectable.
		getListView().addHeaderView(headerView, null, false);

		mFixturesAdapter = new ScheduleTransferFixtureAdapter(FixtureSelectorActivity.this, R.layout.item_of_newfeed, mFixtureArray,this);
		setListAdapter(mFixturesAdapter);

		
	}
	
    @Override
    protected void onResume() {
        super.onResume();	
        Log.v(TAG, "On resume");
    	// Registering here and unregistering in onPause means results arrive only while the screen
    	// is in front; a result missed while paused is requested again by the next onResume.
    	LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,new IntentFilter("loadmanagerloadeddata"));
    	
 		getActivityData(false);

    }

//---------------------------------------------------------------------------------------------------------------------	
    
    @Override
    protected void onPause() {
        super.onPause();
        Log.v(TAG, "On pause");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

//---------------------------------------------------------------------------------------------------------------------	
    
    /**
     * Private helper method to load the scheduled fixture data and update the views with it.
     * @see "dataLoaded(String)"
     */
	private void getActivityData(boolean forceRefresh) {

    	// The loading cover is dismissed either just below, when data is already available, or in
    	// the receiver when a broadcast arrives.
    	LoadingView.showLoading(this, true);  
    	requestUrl = String.format(FiTConfig.g_getscheduledtimes_url, 
    			SessionManager.getInstance().getDefaultSessionID());  	
 	
		// A null result means nothing is parsed here and the loading cover stays up until the
		// receiver runs.
		String data = LoadManager.getInstance().dataForURLString(requestUrl, forceRefresh, 300000);
		
		// if the data is available for the requested URL string, that means that this data
		// has not expired yet, so we can just get it and display to the user, otherwise,
		// we have to make a request to the server, in order to get the most updated data.
		//
		if (data != null){
			LoadingView.dismissLoading();
			try {
				dataLoaded(data);
			} catch (JSONException e) {
				Log.v(TAG, "JSON error when parsing server response for scheduled fixture blocks: "+ e.getLocalizedMessage());
				e.printStackTrace();
			}
		}
	}
    
//---------------------------------------------------------------------------------------------------------------------	
    
    private void dataLoaded(String data) throws JSONException {        
    	// If data is null, the only effect is the failure alert in the else branch.
    	if(data !=null ) {
			// The list is cleared and the adapter told at once, so no stale rows are left showing
			// if parsing throws partway through.
			mFixtureArray.clear();
			mFixturesAdapter.notifyDataSetChanged();
			JSONObject dataDict = new JSONObject(data);

			// The response code arrives as a string and is converted before it is compared with 0.
			int responseCode =Integer.valueOf(dataDict.optString("responsecode"));
			/* This value should be 0, as the responseCode come from the server.
			 * If something other then 0, it means that the server returned an error.
			 */
			if(responseCode == 0) {
				JSONArray fixture_days = dataDict.optJSONArray("data");
				// A missing or empty "data" array gives a single empty-list row, so the list never
				// ends up blank after a successful response.
				if(fixture_days ==null || fixture_days.length() ==0) {
					EmptyFixtureListModel eflm = new EmptyFixtureListModel();
					mFixtureArray.add(eflm);
				}
				else {

					// Each block adds a header row followed by its fixtures; for example, one
					// block with time "15:00" and two fixtures gives three rows: header, fixture,
					// fixture. Each fixture is also given its block's time.
					for(int index = 0;index < fixture_days.length();index++) {
						JSONObject day_block = fixture_days.optJSONObject(index);
						String time = day_block.optString("time");
						FixtureHeaderModel fixtureHeader =  new FixtureHeaderModel(time);
						mFixtureArray.add(fixtureHeader);

						JSONArray fixture_time_block = day_block.optJSONArray("fixtures");
						// A block with no "fixtures" array still adds its header row.
						if(fixture_time_block !=null) {
							for(int a = 0;a < fixture_time_block.length();a++) {
								JSONObject block_entry = fixture_time_block.optJSONObject(a);
								ScheduledFixtureModel pm =  new ScheduledFixtureModel(block_entry, time);
								mFixtureArray.add(pm);
							}
						}
					}

				}
				mFixturesAdapter.notifyDataSetChanged();		
			}
			else {
				//failed to load fixtures
				Utils.simpleAlert(this, mContext.getString(R.string.failedtoloadfixtures));
			}
    	}
    	else	{
    		//failed to load fixtures
    		Utils.simpleAlert(this, mContext.getString(R.string.failedtoloadfixtures));
    	}
    }
    
//---------------------------------------------------------------------------------------------------------------------	

    public void fixtureSelected(View fixTag) 
    {
    	// The tapped view's tag is expected to be the fixture id string; headers are skipped, the
    	// id match ignores case, and the first match starts the transfer and returns.
    	String fixtureID = (String) fixTag.getTag();
    	
    	for(BaseFixtureModel bfm: mFixtureArray) {
    		if(bfm.isFixtureHeader())
    			continue;
    		ScheduledFixtureModel fixture = (ScheduledFixtureModel) bfm;
    		if(fixture.getFixtureId().equalsIgnoreCase(fixtureID)) {
    			// Team ids go in home-then-away order.
    			JSONArray teams = new JSONArray();
    			teams.put(fixture.getHometeamId());
    			teams.put(fixture.getAwayteamId());
    			
    			String date = fixture.getFixtureDate();
    		    FiTGameEngine.getInstance(mContext).startNewTransfer(date, pIn, pOut, teams, FiTGameEngine.GameEngineViews.ETransfersView);
    			return;
    		}
    	}
    }
 
	
//---------------------------------------------------------------------------------------------------------------------	

	
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		// The loading cover is dismissed for every broadcast, including those for other URLs.
		@Override
		public void onReceive(Context context, Intent intent) {
			// We need to dismiss the loading cover if there is any displayed.
			//
			LoadingView.dismissLoading();

			// Only a broadcast for the URL this screen asked for is parsed.
			String url = intent.getStringExtra("url");
			if(url.equals(requestUrl)){
				String data = intent.getStringExtra("data");
				try {
					dataLoaded(data);
				} catch (JSONException e) {
					Log.v(TAG, "Couldn't parse data: "+ e.getLocalizedMessage());
					e.printStackTrace();
				}
			}
	    
	    }
	};		

}
