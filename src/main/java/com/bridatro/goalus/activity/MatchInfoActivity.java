/*
 * Shows one fixture: the header with teams, score, date and status, the goal and assist rows,
 * missed penalties, and each team's starters and substitutes, toggled by two buttons, plus a
 * banner. onCreate parses the "fixtureInfo" extra and requests the banner. Each onResume registers
 * the broadcast receiver and calls getActivityData. That method builds the request URL from the
 * session id and fixture id. It then either gets a response at once or waits for a broadcast whose
 * "url" equals requestUrl. dataLoaded turns the response into views and the four player lists, and
 * updateDisplay renders the lists of whichever team button is selected.
 */
package com.bridatro.goalus.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.LoadManager;
import com.bridatro.goalus.LoadingView;
import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.bannermanager.BannerManager;
import com.bridatro.goalus.bannermanager.BannerManagerConstants;
import com.bridatro.goalus.bannermanager.BannerModel;
import com.bridatro.goalus.model.PlayerModel;
import com.bridatro.goalus.webClient.SessionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchInfoActivity extends Activity implements BannerManager.BannerManagerDelegate
{
	private static final String TAG = MatchInfoActivity.class.getCanonicalName();
	/**
	 * The four lists are filled by dataLoaded and read by updateDisplay, which picks the home or
	 * away pair by button state.
	 */
	private final ArrayList<PlayerModel> homeTeamPlayers = new ArrayList<PlayerModel>();
	private final ArrayList<PlayerModel> awayTeamPlayers = new ArrayList<PlayerModel>();
	private final ArrayList<PlayerModel> homeTeamSubs = new ArrayList<PlayerModel>();
	private final ArrayList<PlayerModel> awayTeamSubs = new ArrayList<PlayerModel>();
	private LinearLayout mStartingPlayersLayout;
	private LinearLayout mSubstitutePlayersLayout;
	private LinearLayout mGoalAssistHolder;
	private TextView mHomeTeamLbl;
	private TextView mAwayTeamLbl;
	private TextView mFixtureDateLbl;
	private TextView mFixtureStatusLbl;
	private TextView mHomeTeamScoreLbl;
	private TextView mAwayTeamScoreLbl;
	private Button mHomeBtn;
	private Button mAwayBtn;
	private Context mContext;
	private TextView mPensMissedHolder;


	/**
	 * Parsed from the "fixtureInfo" extra in onCreate; stays null when parsing fails, and then
	 * onResume loads nothing.
	 */
	private JSONObject mFixtureInfo;
	/**
	 * Set by getActivityData; the receiver handles only broadcasts whose "url" equals it, so loads
	 * for other screens are ignored.
	 */
	private String requestUrl = "";
	
	/**
	 * Dismisses the loading view on any load-manager broadcast, even one for another URL.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	LoadingView.dismissLoading();
	    	if (intent.getStringExtra("url").equals(requestUrl)) {
	    		String responseString = intent.getStringExtra("data");
		    	try {
		    		dataLoaded(responseString);
		    	} catch (JSONException e) {
		    		Log.v(TAG, "Couldn't parse data: " + e.getLocalizedMessage());
		    		e.printStackTrace();
		    	}
	    	}
	    }
	};
	
	/**
	 * Id returned by BannerManager; bannerLoaded uses it to ignore other banners, and onDestroy
	 * uses it to release this one.
	 */
	private int bannerId;
	private LinearLayout bannerLayout;
	
	@Override
	protected void onResume() {
		// Registered only while resumed, so the data is asked for again here: a response that
		// arrived while paused now comes from the cache.
		super.onResume();
		// Register to receive the load manager's "loadmanagerloadeddata" broadcasts.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
		      new IntentFilter("loadmanagerloadeddata"));
		// The fixture id needed for the URL comes from mFixtureInfo.
		if (mFixtureInfo != null) {
			// forced is false, so LoadManager may answer from its cache.
			getActivityData(false);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Unregister since the activity is not visible
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		BannerManager.getInstance().removeBanner(bannerId);
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_match_info);
		mContext = this;
		mHomeBtn = (Button)findViewById(R.id.btn_match_info_home_team);
		// Home starts selected, so the first render shows the home team.
		mHomeBtn.setSelected(true);
		mAwayBtn = (Button)findViewById(R.id.btn_match_info_away_team);
		mFixtureDateLbl = (TextView)findViewById(R.id.text_match_info_fixturedate);
		mFixtureStatusLbl = (TextView)findViewById(R.id.text_match_info_status);
		mHomeTeamLbl = (TextView)findViewById(R.id.text_match_info_home_team);     
		mAwayTeamLbl = (TextView)findViewById(R.id.text_match_info_away_team);   
		mHomeTeamScoreLbl = (TextView)findViewById(R.id.text_match_info_home_score);
		mAwayTeamScoreLbl = (TextView)findViewById(R.id.text_match_info_away_team_score);
		mPensMissedHolder = (TextView)findViewById(R.id.match_info_pens_missed);
		
		mStartingPlayersLayout = (LinearLayout)findViewById(R.id.layout_match_info_starting_list);
		mSubstitutePlayersLayout = (LinearLayout)findViewById(R.id.layout_match_info_substitutes_list);
		mGoalAssistHolder = (LinearLayout)this.findViewById(R.id.linear_match_info_goals_assists);
		
		try {
			mFixtureInfo = new JSONObject(getIntent().getStringExtra("fixtureInfo"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		bannerLayout = (LinearLayout) findViewById(R.id.bannerManagerView);
		// Asks for a "MatchInfo" banner of size EBanner53, with this activity as the delegate that
		// receives bannerLoaded and bannerError.
		BannerModel bannerModel = new BannerModel(null, null,
		  "MatchInfo", BannerManagerConstants.BannerSizes.EBanner53);
		bannerId = BannerManager.getInstance().requestBannerWithDetails(bannerModel, this, mContext);
		
	}
	
	public void bannerLoaded(int id, View view) {
		// Only this screen's banner with a real view is shown; it replaces any banner view already
		// in the layout.
		if (id == bannerId && view != null) {
			
			if(bannerLayout.getChildCount() > 0){
				bannerLayout.removeAllViews();
			}
			bannerLayout.addView(view);
			bannerLayout.invalidate();
		}
	}

	/**
	 * Banner errors are ignored; the layout keeps whatever it already shows.
	 */
	public void bannerError(int adId) {
		
	}
	
	private void getActivityData(boolean forced) {
		// The loading view is shown before the request; it is dismissed here when a response is
		// returned at once, otherwise by the receiver.
		LoadingView.showLoading(this, true);
		SessionManager sessManager = SessionManager.getInstance();
		String sessionId = sessManager.getDefaultSessionID();
		// The format string takes the session id first and the fixture id second.
		requestUrl = String.format(FiTConfig.g_getfixture_url, sessionId, mFixtureInfo.optString("fixtureid"));
		LoadManager manager = LoadManager.getInstance();
		String responseString = manager.dataForURLString(requestUrl,forced,120000);
    	// A null return means no data is ready yet; the result then comes through the broadcast
    	// matched against requestUrl.
    	if (responseString != null) {
    		LoadingView.dismissLoading();
    		try {
				dataLoaded(responseString);
			} catch (JSONException e) {
	    		Log.v(TAG, "JSON error when parsing server response for match info: " + e.getLocalizedMessage());
				e.printStackTrace();
			}
    	}
	}
	
	/**
	 * A JSONException from any required field propagates to the caller, which logs it; views
	 * filled before the failure keep their new values.
	 */
	private void dataLoaded(String string) throws JSONException {
		if (string != null) {
			JSONObject fixture = new JSONObject(string);
			
			// An empty string hides the label, so it takes no space.
			String mMissedPensStr = constructMissedPenalties(fixture);
			if (mMissedPensStr.length() > 0) {
				mPensMissedHolder.setVisibility(View.VISIBLE);
				mPensMissedHolder.setText(mMissedPensStr);
			} else {
				mPensMissedHolder.setVisibility(View.GONE);
			}
			
			// The date comes from the passed fixtureInfo's "fixtureblocktime", or from this response
			// when a link passed only the fixture id. The pattern uses a 12-hour clock with an AM/PM
			// marker.
			SimpleDateFormat format = new SimpleDateFormat("EEEE dd MMMM yyyy - hh:mm a", Locale.getDefault());
			mFixtureDateLbl.setText(format.format(Utils.convertStringLocalTime(mFixtureInfo.optString("fixtureblocktime", fixture.optString("fixtureblocktime")))));
			mHomeTeamLbl.setText(fixture.optString("hometeamname",""));
			mAwayTeamLbl.setText(fixture.optString("awayteamname",""));
			mHomeTeamScoreLbl.setText(fixture.optString("hometeamscore",""));
			mAwayTeamScoreLbl.setText(fixture.optString("awayteamscore",""));
			
			// Status codes: "ft", "ns", "ht", and "s", which shows the match time. Any other code
			// leaves the label as it was.
			String status = fixture.optString("status","");
			if (status.equalsIgnoreCase("ft")) {
				mFixtureStatusLbl.setText(mContext.getString(R.string.ftTitle));
				mFixtureStatusLbl.setTextColor(mContext.getResources().getColor(R.color.kSecondaryColourOFF));
			} else if (status.equalsIgnoreCase("ns")) {
				mFixtureStatusLbl.setText(mContext.getString(R.string.vsTitle));
				mFixtureStatusLbl.setTextColor(mContext.getResources().getColor(R.color.kQuinaryColourOFF));
			} else if (status.equalsIgnoreCase("ht")) {
				mFixtureStatusLbl.setText(mContext.getString(R.string.htTitle));
				mFixtureStatusLbl.setTextColor(mContext.getResources().getColor(R.color.kTertiaryColourOFF));
			} else if (status.equalsIgnoreCase("s")){
				mFixtureStatusLbl.setText(fixture.optString("matchtime", ""));
				mFixtureStatusLbl.setTextColor(mContext.getResources().getColor(R.color.kTertiaryColourOFF));
			}
			
			// Goals and assists are skipped for a fixture that has not started ("ns").
			if (!status.equalsIgnoreCase("ns")) {
				// Old rows are removed first, so a reload does not stack duplicates.
				mGoalAssistHolder.removeAllViews();
				JSONArray homeGoals = new JSONArray();
				JSONArray awayGoals = new JSONArray();
				JSONArray assists = new JSONArray();
				
				// Events of type "g" or "og" count as goals for the side whose array holds them,
				// and "a" events go into one shared assist pool. Other types are dropped.
				if (fixture.has("homegoals")) {
					for (int i = 0; i < fixture.getJSONArray("homegoals").length(); i++) {
						
						JSONObject goal = fixture.getJSONArray("homegoals").getJSONObject(i);
						if (goal.getString("type").equalsIgnoreCase("g") || goal.getString("type").equalsIgnoreCase("og")) {
							homeGoals.put(goal);
						} else if (goal.getString("type").equalsIgnoreCase("a")) {
							assists.put(goal);
						}
					}
				}
				
				if (fixture.has("awaygoals")) {
					for (int i = 0; i < fixture.getJSONArray("awaygoals").length(); i++) {
						
						JSONObject goal = fixture.getJSONArray("awaygoals").getJSONObject(i);
						if (goal.getString("type").equalsIgnoreCase("g") || goal.getString("type").equalsIgnoreCase("og")) {
							awayGoals.put(goal);
						} else if (goal.getString("type").equalsIgnoreCase("a")) {
							assists.put(goal);
						}
					}
				}
				
				// One row per goal index; for example, 3 home goals and 1 away goal give 3 rows,
				// and rows 2 and 3 fill only the home side.
				int total = Math.max(homeGoals.length(), awayGoals.length());
				
				for (int i = 0; i < total; i++) {
		        	LinearLayout navLayout = new LinearLayout(mContext);
		        	navLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.item_of_result_and_fixtures_light_gray, navLayout, true);
		        	
		        	// An id stays empty when that side has no goal at this index.
		        	String homeId = "";
		        	String awayId = "";
		        	
		        	if (homeGoals.length() > i) {
		        		TextView homeTv = (TextView)navLayout.findViewById(R.id.text_res_fix_player_home_name);
		        		homeId = homeGoals.getJSONObject(i).getString("fixtureplayerpointid");
		        		// For example, surname "Smith", type "og" and time "34" give "Smith (og)
		        		// (34)"; a normal goal gives "Smith (34)".
		        		homeTv.setText(String.format("%s%s (%s)",
		        				homeGoals.getJSONObject(i).getString("surname"),
		        				homeGoals.getJSONObject(i).getString("type").equalsIgnoreCase("og") ? " (og)":"",
		        				homeGoals.getJSONObject(i).getString("fixturetime")));
		        	}
		        	
		        	if (awayGoals.length() > i) {
		        		TextView awayTv = (TextView)navLayout.findViewById(R.id.text_res_fix_player_away_name);
		        		awayId = awayGoals.getJSONObject(i).getString("fixtureplayerpointid");
		        		awayTv.setText(String.format("%s%s (%s)",
		        				awayGoals.getJSONObject(i).getString("surname"),
		        				awayGoals.getJSONObject(i).getString("type").equalsIgnoreCase("og") ? " (og)":"",
		        				awayGoals.getJSONObject(i).getString("fixturetime")));
		        	}
		        	
		        	mGoalAssistHolder.addView(navLayout);
		        	
		        	// An assist belongs to a goal when its "parentfixtureplayerpointid" equals
		        	// that goal's "fixtureplayerpointid". If several match, the last one wins.
		        	String assists_home = "";
		        	String assists_away = "";
		        	for (int j = 0; j < assists.length(); j++) {
		        		JSONObject player = assists.getJSONObject(j);
		        		if (player.getString("parentfixtureplayerpointid").equalsIgnoreCase(homeId)) {
		        			assists_home = player.getString("surname");
		        		} else if (player.getString("parentfixtureplayerpointid").equalsIgnoreCase(awayId)) {
		        			assists_away = player.getString("surname");
		        		}
		        	}
		        	
		        	// An assist row goes directly under its goal row, and only when at least one
		        	// side has an assist.
		        	if (assists_home.length() > 0 || assists_away.length() > 0){
		        		navLayout = new LinearLayout(mContext);
		            	navLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.item_of_result_and_fixtures_gray, navLayout, true);
		            	
		            	TextView assistHome = (TextView)navLayout.findViewById(R.id.text_res_fix_player_home_name);
		            	TextView assistAway = (TextView)navLayout.findViewById(R.id.text_res_fix_player_away_name);
		            	
		            	assistHome.setText(assists_home);
		            	assistAway.setText(assists_away);
		            	
		            	mGoalAssistHolder.addView(navLayout);
		        	}
		        }
			}
			
			//Create player models
			JSONArray homePlayers = fixture.optJSONArray("homeplayers");
			// optJSONArray returns null for a missing key, and then that side's lists stay as they
			// were.
			if (homePlayers != null) {
				for (int i = 0; i < homePlayers.length(); i++) {
					
					PlayerModel temp = new PlayerModel(homePlayers.optJSONObject(i));
					
					// Only an exact, case-sensitive "start" counts as a starter; every other
					// selection goes to the substitutes.
					if (temp.getSelection().equals("start")) {
						homeTeamPlayers.add(temp);
					} else {
						homeTeamSubs.add(temp);
					}
				}
				
				// Sorted by position order, so each list runs from keepers forward.
				Collections.sort(homeTeamPlayers, new PositionSort());
				Collections.sort(homeTeamSubs, new PositionSort());
			}
			
			JSONArray awayPlayers = fixture.optJSONArray("awayplayers");
			if (awayPlayers != null) {
				for (int i = 0; i < awayPlayers.length(); i++) {
					
					PlayerModel temp = new PlayerModel(awayPlayers.optJSONObject(i));
					
					if (temp.getSelection().equals("start")) {
						awayTeamPlayers.add(temp);
					} else {
						awayTeamSubs.add(temp);
					}
				}
				
				Collections.sort(awayTeamPlayers, new PositionSort());
				Collections.sort(awayTeamSubs, new PositionSort());
			}
			updateDisplay();
		} else {
			Utils.simpleAlert(this, mContext.getString(R.string.failedtogetmatchinfo));
		}
	}
	
	private void updateDisplay() {
		// Both layouts are cleared before the selected team's lists are added again.
		mStartingPlayersLayout.removeAllViews();
		mSubstitutePlayersLayout.removeAllViews();
		ArrayList<PlayerModel> usedPlayers;
		ArrayList<PlayerModel> usedSubs;
		
		if (mHomeBtn.isSelected()) {
			usedPlayers = homeTeamPlayers;
			usedSubs = homeTeamSubs;
		} else {
			usedPlayers = awayTeamPlayers;
			usedSubs = awayTeamSubs;
		}
		
		
		for (PlayerModel player :  usedPlayers) {
			mStartingPlayersLayout.addView(getPlayerView(player));
		}
		
		for (PlayerModel player : usedSubs) {
			mSubstitutePlayersLayout.addView(getPlayerView(player));
		}
	}
	
	private View getPlayerView(final PlayerModel player) {
		// Tapping a row opens ITeamPlayerPageActivity with this player and the fixed team id
		// "premierleague".
		View playerView = getLayoutInflater().inflate(R.layout.item_of_match_info_starting, null, false);
		playerView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, ITeamPlayerPageActivity.class)
				.putExtra("player", player)
				.putExtra("teamid", "premierleague"));
			}
		});
		ImageView iconImage = (ImageView)playerView.findViewById(R.id.img_match_info_player_position);
		TextView iconTxt = (TextView)playerView.findViewById(R.id.txt_match_info_player_position);
		TextView nameTxt = (TextView)playerView.findViewById(R.id.text_match_info_player_name);
		TextView pointsTxt = (TextView)playerView.findViewById(R.id.text_match_info_player_points);
		
		String position = player.getPosition();
		
		// GK, DEF and MID are matched ignoring case; any other position, including an empty or
		// unknown one, gets the forward icon and label.
		if (position.equalsIgnoreCase("GK")) {
			iconImage.setImageResource(R.drawable.playerpostype_gk);
			iconTxt.setText(mContext.getString(R.string.gkTitle));
		} else if (position.equalsIgnoreCase("DEF")) {
			iconImage.setImageResource(R.drawable.playerpostype_def);
			iconTxt.setText(mContext.getString(R.string.defTitle));
		} else if (position.equalsIgnoreCase("MID")) {
			iconImage.setImageResource(R.drawable.playerpostype_mid);
			iconTxt.setText(mContext.getString(R.string.midTitle));
		} else {
			iconImage.setImageResource(R.drawable.playerpostype_for);
			iconTxt.setText(mContext.getString(R.string.forTitle));
		}
		
		nameTxt.setText(player.getSurname());
		pointsTxt.setText(player.getFixturepoints());
		// Points must parse as an integer, or parseInt throws. Players above zero get the body
		// text colour, and the rest keep the layout's colour.
		if (Integer.parseInt(player.getFixturepoints()) > 0) {
			pointsTxt.setTextColor(getResources().getColor(R.color.kBodyTextColour));
		}
		playerView.setTag(player);
		return playerView;
	}
	
	/**
	 * Orders players ascending by Utils.numericForPosition. Equal values return 0, and
	 * Collections.sort is stable, so players in the same position keep the server's order.
	 */
	private class PositionSort implements Comparator<PlayerModel> {
		  public int compare(PlayerModel o1, PlayerModel o2) {
		      int p1 = Utils.numericForPosition(o1.getPosition());
		      int p2 = Utils.numericForPosition(o2.getPosition());
		      
		      if (p1 < p2) {
		    	  return -1;
		      } else if (p1 > p2) {
		    	  return 1;
		      }
		      return 0;
		   }
	}
	
	public void homeTeam(View view) {
		// Does nothing if home is already selected, so the lists are not rebuilt for nothing.
		if (!mHomeBtn.isSelected()) {
			mHomeBtn.setSelected(true);
			mAwayBtn.setSelected(false);
			updateDisplay();
		}
	}
	
	public void awayTeam(View view) {
		// Same guard for away: switching only happens when away is not yet selected.
		if (!mAwayBtn.isSelected()) {
			mHomeBtn.setSelected(false);
			mAwayBtn.setSelected(true);
			updateDisplay();
		}
	}
	
	/**
	 * The first miss uses the localized penaltymissedformat string; each later one is appended as
	 * ", surname (time)". For example, two misses give the formatted first entry followed by ",
	 * Jones (78)". A missing or empty "missedpens" returns an empty string.
	 */
	private String constructMissedPenalties (JSONObject fixture) {
		StringBuilder missedPens = new StringBuilder();
		if (fixture != null) {
			JSONArray penMisses = fixture.optJSONArray("missedpens");
			if (penMisses != null) {
				for (int i = 0; i < penMisses.length(); i++) {
					JSONObject player = penMisses.optJSONObject(i);
					if (i == 0) {
						missedPens.append(String.format(Locale.getDefault(),getString(R.string.obj_utils_txt_penaltymissedformat),
								player.optString("surname", ""),
								player.optString("fixturetime", "")));
					}
					else
						missedPens.append(String.format(Locale.getDefault(),", %s (%s)",
								player.optString("surname", ""),
								player.optString("fixturetime", "")));
				}
			}
		}
		return missedPens.toString();
	}
	
}
