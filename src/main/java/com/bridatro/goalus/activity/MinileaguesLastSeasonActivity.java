/*
 * Lists last season's mini-leagues, built from a JSON array string passed in the "json" extra and
 * shown through LastSeasonMinileagueAdapter. If any entry fails to parse, a full-screen overlay
 * offers joining or creating a league instead. Resuming a league posts its id with the session id,
 * and a response code of zero opens Share_ML_Activity with that league's name and id.
 */
package com.bridatro.goalus.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.FiTState;
import com.bridatro.goalus.LoadingView;
import com.bridatro.goalus.R;
import com.bridatro.goalus.adapter.LastSeasonMinileagueAdapter;
import com.bridatro.goalus.model.LastSeasonMinileague;
import com.bridatro.goalus.webClient.AQueryResponseListener;
import com.bridatro.goalus.webClient.ClientOperation;
import com.bridatro.goalus.webClient.FiTWrongServerResponce;
import com.bridatro.goalus.webClient.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MinileaguesLastSeasonActivity extends ListActivity implements
        AQueryResponseListener
{
    /**
     * Activity reference used by the overlay button listeners to start the next screen.
     */
    private Context mContext;
    /**
     * Set in onResumeClick and read in setResponse to fill the share screen, so only the most
     * recent resume tap is tracked.
     */
    private LastSeasonMinileague selectedLeague;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_last_season_mini_leagues);
        mContext = this;
        Bundle extras = getIntent().getExtras();
        // With no extras the list stays empty and no overlay is shown.
        if (extras != null) {
            try {
                JSONArray json = new JSONArray(extras.getString("json"));
                int n = json.length();
                ArrayList<LastSeasonMinileague> minileagues = new ArrayList<LastSeasonMinileague>(
                        n);
                for (int x = 0; x < n; x++) {
                    JSONObject playerObj = json.getJSONObject(x);
                    LastSeasonMinileague player = new LastSeasonMinileague(
                            playerObj);
                    minileagues.add(player);
                }
                setListAdapter(new LastSeasonMinileagueAdapter(this,
                        minileagues));
            } catch (JSONException e) {
                // Any parse failure, in the array or in a single entry, shows the join/create
                // overlay instead of a partial list.
                skip(null);
            } catch (FiTWrongServerResponce e) {
                skip(null);
            }
        }
    }
    
    
    /**
     * Inflates joincreate_alert and adds it over the current content at full size. Each button
     * removes the overlay, opens its screen and finishes this activity.
     */
    public void skip(View view){


final View joinCreateAlertView = View.inflate(this,
		/*
		 * This is the layout that
		 * will be used inside the
		 * alertView.
		 */		R.layout.joincreate_alert,
		/*
		 * We pass null because we
		 * are not interested in
		 * using this view coming
		 * from some parent when
		 * inflating the view
		 */		null);

joinCreateAlertView.findViewById(R.id.joinMlBtn).
	  setOnClickListener(new View.OnClickListener() {
		  
		  @Override
		  public void onClick(final View arg0) {
		  		((ViewGroup)findViewById(android.R.id.content)).removeView(joinCreateAlertView);
		  		// Only the join path sets the shared flag; the create path leaves FiTState
		  		// untouched.
		  		FiTState.IS_JOIN_TO_MINILEAGUE=true;
		  		Intent intent = new Intent(mContext, ViewMiniLeaguesActivity.class);
              	mContext.startActivity(intent);
               	finish();
		  }
});

joinCreateAlertView.findViewById(R.id.createMlBtn).
				  setOnClickListener(new View.OnClickListener() {
					  
					  @Override
					  public void onClick(final View arg0) {
					  		((ViewGroup)findViewById(android.R.id.content)).removeView(joinCreateAlertView);

						      Intent intent = new Intent(mContext, CreateMiniLeagueActivity.class);
			                  mContext.startActivity(intent);
			                  finish();

					  }
		});

addContentView(joinCreateAlertView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
}
        
    
    
    
    
    
    public void onResumeClick(View v)
    {
        // The tapped view's tag is read as the league to resume and kept for the reply.
        selectedLeague = (LastSeasonMinileague) v.getTag();
        // ask the server to resume the selected minileague
        LoadingView.showLoading(this, true);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("sessionid",
                SessionManager.getInstance().getDefaultSessionID());
        map.put("minileagueid", selectedLeague.minileagueId);
        ClientOperation.getInstance().AQueryPostRequestForJSONObject(this,
                this, FiTConfig.URL_RESUME_MINILEAGUE, map,
                FiTConfig.REQUEST_ID.kResumeMinileague);
    }
    
    @Override
    public void setResponse(JSONObject newItemData, FiTConfig.REQUEST_ID requestId)
    {
        LoadingView.dismissLoading();
        if (newItemData != null) {
            int responseCode;
            try {
                // A missing responsecode throws and is printed. A non-zero code does nothing
                // beyond the dismissed loading view.
                responseCode = newItemData.getInt("responsecode");
                if (responseCode == 0) {
                    Intent intent = new Intent(mContext, Share_ML_Activity.class);
                    intent.putExtra("mlname", selectedLeague.name);
                    intent.putExtra("mlpin", selectedLeague.minileagueId);
                    finish();
                    startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public void setResponse(JSONArray newItemData, FiTConfig.REQUEST_ID requestId)
    {
        // Array replies are not used here, apart from dismissing the loading view.
        LoadingView.dismissLoading();
    }
}
