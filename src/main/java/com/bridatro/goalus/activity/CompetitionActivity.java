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
import com.bridatro.goalus.model.CompetitionsModel;
import com.bridatro.goalus.webClient.SessionManager;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity responsible for showing and controlling the competition screen
 *
 */
public class CompetitionActivity extends Activity  implements BannerManager.BannerManagerDelegate {
	
	/**
	 * Used for logging
	 */
	private static final String TAG = "CompetitionActivity";
	/** Keeps track of the latest request URL */
	private String requestUrl = "";
	
	// banner UI management properties 

	/** ID for banner */
	private int bannerId;
	/** Banner container UI element */
	private LinearLayout bannerLayout;
	
	// layout UI manipulation data properties
	
	private ImageView slice;
	private ImageView iTeamBadge;
	private TextView iTeamName;
	private TextView mgrName;
	private TextView totalPoints;
	private TextView pointsThisWeek;
	private TextView transUsed;
	private TextView bank;
	private LinearLayout compsList;
	private Context mContext;

	/**
	 * Override onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// call super method
		super.onCreate(savedInstanceState);
		// inflate layout
		setContentView(R.layout.l_competitions);
		// cache context locally
		mContext = this;

		// cache objects
		slice = (ImageView) findViewById(R.id.img_slice);
		iTeamBadge = (ImageView) findViewById(R.id.img_iteam_badge);
		iTeamName = (TextView) findViewById(R.id.text_iteam_name);
		mgrName = (TextView) findViewById(R.id.text_mgr_name);
		totalPoints = (TextView) findViewById(R.id.text_total_points);
		pointsThisWeek = (TextView) findViewById(R.id.text_points_this_week);
		transUsed = (TextView) findViewById(R.id.text_iteam_trans_used);
		bank = (TextView) findViewById(R.id.text_bank);
		compsList = (LinearLayout) findViewById(R.id.linear_competitions);
		// cache banner manager layout object
		this.bannerLayout = (LinearLayout) findViewById(R.id.bannerManagerView);
		
		// request banner from manager
		BannerModel bannerModel = new BannerModel(null, null, "Competitions", BannerManagerConstants.BannerSizes.EBanner53);
		// bannerId is kept so bannerLoaded ignores callbacks for other banners and onDestroy
		// removes this one.
		this.bannerId = BannerManager.getInstance().requestBannerWithDetails(bannerModel, this, mContext);
	}
	
	/**
	 * Override onResume
	 */
	@Override
	protected void onResume() {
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
		super.onPause();
		
		// remove this activity from observers messages list
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing the banner here pairs with the request in onCreate.
		BannerManager.getInstance().removeBanner(this.bannerId);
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
		  // Only the response matching the latest request URL is rendered; other load manager
		  // broadcasts are ignored.
		  if (tag.equals(requestUrl)) {
			  
			  // load JSON data
			  String jsonString = intent.getStringExtra("data");
				// parse data
				try {
					dataLoaded(jsonString);
				} catch (JSONException e) {
					Log.v(TAG, "Couldn't parse data: " + e.getLocalizedMessage());
					e.printStackTrace();
				}
		  }
	  }};

	/**
	 * Banner loaded event listener
	 */
	@Override
	public void bannerLoaded(int bannerId, View v) {
		// check banner IDs are matching
		if (bannerId == this.bannerId) {
			
			// check banner view is valid
			if (v != null) {
				
				 // check if banner layout contains any children view
				 if (this.bannerLayout.getChildCount() > 0) {
					 
					 // remove all children views before inserting new banner
					 this.bannerLayout.removeAllViews();
				 }
				 
				 // add banner as child
				 this.bannerLayout.addView(v);
				 this.bannerLayout.invalidate();
			 }
		}
	}	
	
	/**
	 * Error case callback
	 */
	@Override
	public void bannerError(int bannerId) {
		
	}	
 
	/**
	 * Access server to bring activity/class data
	 * @param force - Flag to force a refresh from server
	 */
	private void getActivityData(boolean force) {
		// Without a session id, nothing loads and no progress indicator is shown.
		if (SessionManager.getInstance().getDefaultSessionID() != null)
		{
			// show progress indicator
			LoadingView.showLoading(this, true);
			
			// reset request URL string
			this.requestUrl = String.format(FiTConfig.g_getcompetitions_url, SessionManager.getInstance().getDefaultSessionID());
			// load data
			String data = LoadManager.getInstance().dataForURLString(this.requestUrl, force, 0);
			
			if (data != null) {
				// hide progress indicator
				LoadingView.dismissLoading();
				
				try {
					// parse data
					this.dataLoaded(data);
				} catch (JSONException e) {
					Log.v(TAG,"JSON error when parsing server response for Competitions: " + e.getLocalizedMessage());
					e.printStackTrace();
					Utils.simpleAlert(this, mContext.getString(R.string.failedToLoadCompetitions));
				}			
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
			CompetitionsModel model = new CompetitionsModel(new JSONObject(data));
			
			// resolve comp colour slice and ITeam badge.
			try
			{
				// set comp colour slice
				int typeID = Integer.parseInt(model.getApptype());
				// The slice and the badge share one try block, so a non-numeric app type also
				// skips the badge. Failures are only logged, and the text fields below are still
				// filled.
				this.slice.setImageResource(Utils.getColourSliceForComp(typeID));
				// generate ITeam badge name
				String badgeName = String.format("teambadge_%s_30px", model.getTeam().getBadgeid());
				// set ITeam badge
				this.iTeamBadge.setImageDrawable(this.getResources().getDrawable(Utils.getResId(badgeName)));
			}
			catch (Exception e)
			{
				Log.v(TAG, e.getLocalizedMessage());
			}
			
			this.iTeamName.setText(model.getTeam().getName());
			this.mgrName.setText(String.format(
						Locale.getDefault(), 
						getString(R.string.mgrNameFormat),
						model.getTeam().getMgrfirstname(),
						model.getTeam().getMgrlastname()
					));
			this.totalPoints.setText(model.getTeam().getPoints());
			this.pointsThisWeek.setText(model.getTeam().getPointsthisweek());
			// Shows transfers remaining: for example, maxtransfers "5" and transfersused "2"
			// display "3". Both values must parse as integers.
			this.transUsed.setText(String.format(
						Locale.getDefault(), 
						"%d", 
						Integer.parseInt(model.getTeam().getMaxtransfers()) - Integer.parseInt(model.getTeam().getTransfersused())
					));
			this.bank.setText(String.format(
						Locale.getDefault(), 
						getString(R.string.bankFormat), 
						getString(R.string.pound),
						model.getTeam().getBank(),
						getString(R.string.value_sufix)
					));	
			
			// Promo mode overwrites the team name set above.
			if (Utils.IsInPromoMode(this)) {
				this.iTeamName.setText(getResources().getString(R.string.squads_not_announced));
			}
			
			// Cleared before redrawing, because every resume and matching broadcast renders again
			// and would otherwise duplicate rows.
			this.compsList.removeAllViews();
			// draw seasonal competitions info
			if (model.getSeasonal().getComps() != null) {
				this.drawComps(model.getSeasonal(),"seasonal", model.getApptype());
			}
			// draw monthly competitions info
			if (model.getMonthly().getComps() != null) {
				this.drawComps(model.getMonthly(),"monthly", model.getApptype());
			}
			// draw weekly competitions info
			if (model.getWeekly().getComps() != null) {
				this.drawComps(model.getWeekly(),"weekly", model.getApptype());
			}				
		}
		else {
			Utils.simpleAlert(this, mContext.getString(R.string.failedToLoadCompetitions));
		}
	}
	
	/**
	 * Draws the competition information to the UI
	 * @param comp
	 * @param compType
	 * @param compAppType
	 */
	private void drawComps(CompetitionsModel.CompetitionsModelComp comp, String compType, String compAppType) {
		
		// Any type other than "seasonal" or "monthly" gets the weekly title.
		String title = "";
		// assemble title subtitle
		if (compType.equalsIgnoreCase("seasonal")) {
			title = getString(R.string.seasonalTitle);
		}
		else if (compType.equalsIgnoreCase("monthly")) {
			title = getString(R.string.monthlyTitle);
		}
		else {
			title = getString(R.string.weeklyTitle);
		}
		
		// inflate title/subtitle view
		View v = getLayoutInflater().inflate(R.layout.item_of_subtitle, null, true);
		// draw title to UI
		TextView subtitle = (TextView) v.findViewById(R.id.subtitle_title);
		subtitle.setText(title);
		this.compsList.addView(v);
		
		// iterate through comp data
		for (CompetitionsModel.CompetitionsModelComps value : comp.getComps()) {
			View viewV = getLayoutInflater().inflate(R.layout.l_item_of_standings, null, true);
			ImageView trophy = (ImageView) viewV.findViewById(R.id.img_standing_trophy);
			TextView name = (TextView) viewV.findViewById(R.id.text_standing_name);
			TextView position = (TextView) viewV.findViewById(R.id.text_standing_position);
			
			String trophyName = Utils.generateTrophyName(value.getTrophytype(), FiTConfig.Trophy_Size.kMedium, compAppType);
			trophy.setImageResource(Utils.getResId(trophyName));
			name.setText(value.getName());
			position.setText(value.getPosition());
			
			// The tag carries the competition model that selectStanding reads back.
			viewV.setTag(value);
			this.compsList.addView(viewV);
		}
		
		// A ccs value of "1" adds a credit competitions row, tagged with the localised section
		// title.
		if (comp.getCcs().equalsIgnoreCase("1")) {
			View view = getLayoutInflater().inflate(R.layout.item_of_creditcomps, null, true);
			TextView compTypeName = (TextView) view.findViewById(R.id.text_credit_comp_type_name);
			compTypeName.setText(String.format(mContext.getString(R.string.creditcompetitionsformat),title));
			view.setTag(title);
			this.compsList.addView(view);
		}
	}
	
	/**
	 * Event handler for selecting a competition/standing
	 * @param v
	 */
	public void selectStanding(View v) {
		// get tag and cast it to expected type
		CompetitionsModel.CompetitionsModelComps tag = (CompetitionsModel.CompetitionsModelComps) v.getTag();
		
		// launch world championship activity
		startActivity(new Intent(this,WorldChampionshipActivity.class).putExtra("compid", tag.getCompid()));
	}
	
	/**
	 * Listener for credit competition type selection
	 * @param v
	 */
	public void selectCreditCompType(View v) {
		// get tag and cast it to expected type
		String tag = (String) v.getTag();
		// The "type" extra is the localised section title taken from the row's tag.
		startActivity(new Intent(this,CreditCompetitionsActivity.class).putExtra("type", tag));
	}
	
	
	/**
	 * Listener for Facebook standings selection
	 * @param v
	 */
	public void facebookStandingsSelected(View v) {
		// start Facebook standings activity
		startActivity(new Intent(this,FacebookStandingsActivity.class));
	}
	
	/**
	 * Listener for Twitter standings selection
	 * @param v
	 */
	public void twitterStandingsSelected(View v) {
	}
	
	/**
	 * Listener for Home page return button selection
	 * @param v
	 */
	public void home(View v) {
		// return to home page
		this.onBackPressed();
	}
	
	/**
	 * Listener for change ITeam button selection
	 * @param v
	 */
	public void changeITeam(View v) {
		this.startActivity(new Intent(this,ChangeTeamActivity.class));
	}
}
