/*
 * Shows the standings of one mini league, paging team rows into a list as the user scrolls, and
 * lets the user switch between overall, month and week views, join, share or leave the league,
 * remove other teams, and open a team's detail screen. Standings requests go through LoadManager,
 * keyed by a URL built in getActivityData. The result comes back as a local broadcast whose "url"
 * extra must equal requestUrl, and it is then parsed on the main thread by dataLoaded, which fills
 * the header and the rows. Which league is shown, and which league the user's team is in, come
 * from shared static FiTState and MiniLeagueManager values read in onCreate. The receiver is
 * registered only between onResume and onPause, so broadcasts sent while paused do not reach this
 * screen.
 */
package com.bridatro.goalus.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.FiTState;
import com.bridatro.goalus.LoadManager;
import com.bridatro.goalus.LoadingView;
import com.bridatro.goalus.R;
import com.bridatro.goalus.RequestManager;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.adapter.MiniLeagueStandingsAdapter;
import com.bridatro.goalus.bannermanager.BannerManager;
import com.bridatro.goalus.bannermanager.BannerManagerConstants;
import com.bridatro.goalus.bannermanager.BannerModel;
import com.bridatro.goalus.model.MiniLeagueManager;
import com.bridatro.goalus.model.MiniLeaguesTeams;
import com.bridatro.goalus.model.TeamManager;
import com.bridatro.goalus.webClient.ClientError;
import com.bridatro.goalus.webClient.ClientOperation;
import com.bridatro.goalus.webClient.FiTConnectionExeption;
import com.bridatro.goalus.webClient.FiTWrongServerResponce;
import com.bridatro.goalus.webClient.SessionManager;
import com.bridatro.goalus.webClient.SimpleResponse;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own list scroll, click and long-click listener and as the banner delegate; the
 * long-click listener is attached only in loadView, when the league's owner is the logged-in user.
 */
public class MiniLeagueActivity extends Activity implements AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		BannerManager.BannerManagerDelegate{
	
	private Button joinBtn;
	private Button leaveBtn;
	private Button shareBtn;
	private ListView mListView;
	private TextView sortTextView;
	private ImageView overallTick, monthTick, weekTick;
	private View sortOptionsView;
	private Dialog sortAlert;
	/**
	 * Holds the localized label text (overall, month or week string), not a code;
	 * getShortTypeForSort maps it back to "s", "m" or "w" by case-insensitive comparison.
	 */
	public String sortValue;
	/**
	 * URL of the latest standings request; broadcasts for any other URL are ignored, so changing
	 * the sort or the page makes replies to earlier requests stale.
	 */
	private String requestUrl = "";
	/**
	 * One-based page of the next request; onScroll increments it and a reset puts it back to 1.
	 */
	private int currentPage = 1;
	/**
	 * Set to the page whose reply held no teams.
	 */
	private int maxPage = Integer.MAX_VALUE;
	private MiniLeagueStandingsAdapter adapter;
	private List<MiniLeaguesTeams> list = new ArrayList<MiniLeaguesTeams>();
	/**
	 * True while a standings request is outstanding, which stops onScroll from asking for another
	 * page.
	 */
	private boolean reloading;
	/**
	 * Set once a page comes back with no teams and stays set until a reset, which stops further
	 * paging.
	 */
	private boolean allLoaded = false;
	private Context mContext;
	private SimpleResponse response;
	/**
	 * League being shown, taken from FiTState.ID_MINILEAGUE.
	 */
	private int miniLeaguesId;
	/**
	 * League the user's team is in, from the MiniLeagueManager summary, or -1 when none is known
	 * or on first run; comparing it with miniLeaguesId decides the buttons and the click target.
	 */
	private int currentMiniLeaguesId;
	private boolean isCurrentMiniLeague;
	/**
	 * Last parsed standings reply; null until the first page arrives, so join and share do nothing
	 * before then.
	 */
	private JSONObject miniLeague;
	
	private TextView miniLeagueName;
	private TextView miniLeagueMGR;
	private TextView miniLeaguePIN;

	private LinearLayout bannerLayout;
	private int bannerId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_mini_league_league);
		
		mListView = (ListView) findViewById(R.id.miniLeagueStandingsListView);
		sortTextView = (TextView) findViewById(R.id.edit_mini_league_view);
		
		miniLeagueName = (TextView) findViewById(R.id.text_mini_league_name);
		miniLeagueMGR = (TextView) findViewById(R.id.text_mini_league_chairman_name);
		miniLeaguePIN = (TextView) findViewById(R.id.text_mini_league_pin_value);
		
		joinBtn = (Button) findViewById(R.id.btn_mini_league_join);
		shareBtn = (Button) findViewById(R.id.btn_mini_league_share);
		leaveBtn = (Button) findViewById(R.id.btn_mini_league_leave);
		
		mContext = this;
		// Cleared here and set again in onItemClick just before a team screen is opened.
		FiTState.IS_OTHER_TEAM_FROM_MINI_LEAGUE = false;
		
		miniLeaguesId = FiTState.ID_MINILEAGUE;
		
		currentMiniLeaguesId = -1;
		// The two ifs have no braces, so the inner one runs only when it is not the first run and
		// summary data exists; otherwise currentMiniLeaguesId stays -1 and Join is shown.
		if((!FiTState.IS_MINI_LEAGUE_FIRST_RUN)&&(MiniLeagueManager.getInsatnce().getMinileagueSummaryData()!=null))
		if (MiniLeagueManager.getInsatnce().getMinileagueSummaryData().minileague != null) {
			currentMiniLeaguesId = MiniLeagueManager.getInsatnce()
					.getMinileagueSummaryData().minileague.minileagueId;
		}
		if((getIntent()!=null)&&(getIntent().getExtras()!=null))
		if (getIntent().getExtras().containsKey("isCurrentMiniLeague")) {
			isCurrentMiniLeague = getIntent().getExtras().getBoolean(
					"isCurrentMiniLeague", false);
		}

		// The "initialview" extra picks the first sort: "m" gives month, "w" gives week, and
		// anything else or no extra gives overall ("s").
		String initialView = "s";
		if((getIntent()!=null)&&(getIntent().getExtras()!=null))
		if(getIntent().getExtras().containsKey("initialview"))
		{
			initialView = getIntent().getExtras().getString("initialview","s");
		}
		switch (initialView) {
	    case "m":
	    	sortValue = getString(R.string.month);
	        break;
	    case "w":
	    	sortValue = getString(R.string.week);
	        break;
	    default:
	    	sortValue = getString(R.string.overall);
	    	break;
		}
		sortTextView.setText(sortValue);
		
		// The sort options view is inflated once so the three tick images can be kept in step with
		// sortValue; the dialog around it is built later, in viewMini.
		sortOptionsView = View.inflate(this, R.layout.dialog_alertbox_base_3options, null);
		overallTick = (ImageView) sortOptionsView.findViewById(R.id.img_overall);
		monthTick = (ImageView) sortOptionsView.findViewById(R.id.img_month);
		weekTick = (ImageView) sortOptionsView.findViewById(R.id.img_week);
		overallTick.setVisibility(sortValue.equalsIgnoreCase(getString(R.string.overall))?View.VISIBLE:View.GONE);
		monthTick.setVisibility(sortValue.equalsIgnoreCase(getString(R.string.month))?View.VISIBLE:View.GONE);
		weekTick.setVisibility(sortValue.equalsIgnoreCase(getString(R.string.week))?View.VISIBLE:View.GONE);
		
		// Join shows when the user has no league or a different one; Share and Leave show only
		// when this is the user's own league. loadView repeats the same rule.
		if (currentMiniLeaguesId == -1) {
			joinBtn.setVisibility(View.VISIBLE);
			shareBtn.setVisibility(View.GONE);
			leaveBtn.setVisibility(View.GONE);
		} else if (currentMiniLeaguesId != miniLeaguesId){
			joinBtn.setVisibility(View.VISIBLE);
			shareBtn.setVisibility(View.GONE);
			leaveBtn.setVisibility(View.GONE);
		} else{
			joinBtn.setVisibility(View.GONE);
			shareBtn.setVisibility(View.VISIBLE);
			leaveBtn.setVisibility(View.VISIBLE);
		}
		
		// The adapter wraps the same list that dataLoaded fills, so every change to the list must
		// be followed by notifyDataSetChanged.
		adapter = new MiniLeagueStandingsAdapter(this, list);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(adapter);
		
		bannerLayout = (LinearLayout) findViewById(R.id.bannerManagerView);
		// The returned id is used to match bannerLoaded callbacks and to remove the banner in
		// onDestroy.
		BannerModel bannerModel = new BannerModel(null, null, "Standings", BannerManagerConstants.BannerSizes.EBanner53);
		bannerId = BannerManager.getInstance().requestBannerWithDetails(
				bannerModel, this, mContext);
		
		// First page, with paging state reset.
		getActivityData(true);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the unregister in onPause; a broadcast sent while paused is not delivered
		// here.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
			      new IntentFilter("loadmanagerloadeddata"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		BannerManager.getInstance().removeBanner(bannerId);
	}

	// XXX: banner manager delegate section
	@Override
	public void bannerLoaded(int bannerId, View banner) {
		// Callbacks for other banner ids are ignored; old views are removed first so only one
		// banner is shown.
		if (bannerId == this.bannerId) {
			if (banner != null) {
				if (bannerLayout.getChildCount() > 0) {
					bannerLayout.removeAllViews();
				}
				bannerLayout.addView(banner);
				bannerLayout.invalidate();
			}
		}
	}

	@Override
	public void bannerError(int bannerId) {

	}

	/**
	 * Reverse of the initialview switch in onCreate: month gives "m", week gives "w", and any
	 * other label gives "s".
	 */
	private String getShortTypeForSort()
	{
		if(sortValue.equalsIgnoreCase(getString(R.string.month))) return "m";
		if(sortValue.equalsIgnoreCase(getString(R.string.week))) return "w";
		return "s";
	}
	
	/**
	 * With reset true it starts again from page 1 and clears the paging flags; with false it keeps
	 * currentPage, which onScroll has already incremented. The format fills session id, league id,
	 * sort code and page in that order, e.g. league 42, month, page 3 gives "42", "m", "3".
	 */
	private void getActivityData(boolean reset) {
		currentPage = reset ? 1 : currentPage;
		maxPage = reset ? Integer.MAX_VALUE : maxPage;
		allLoaded = reset ? false : allLoaded;
		reloading = true;
		requestUrl = String.format(FiTConfig.g_minileaguestandings_url, SessionManager.getInstance().getDefaultSessionID(), String.valueOf(miniLeaguesId), getShortTypeForSort(), String.valueOf(currentPage));
		LoadManager.getInstance().dataForURLString(requestUrl, reset, 0);
	}
	
	/**
	 * reloading is cleared before parsing, so a reply that fails to parse still lets onScroll
	 * request again. A missing "teams" array throws JSONException to the caller after loadView has
	 * already refreshed the header.
	 */
	private void dataLoaded(String data) throws JSONException
	{
		reloading = false;
		miniLeague = new JSONObject(data);
		loadView();
		JSONArray news = miniLeague.getJSONArray("teams");
		// An empty page marks the end: e.g. if page 4 has no teams, maxPage becomes 4 and paging
		// stops.
		if (news.length() == 0) {
			maxPage = currentPage;
			allLoaded = true;
		} else {
			// Page 1 replaces the rows, so a sort change or reload does not keep old teams; later
			// pages append.
			if (currentPage == 1)
				list.clear();

			for(int i = 0; i < news.length(); i++)
			{
				// Each row is parsed on its own, so one bad entry is skipped while the others are
				// still added.
				try {
					JSONObject obj = news.getJSONObject(i);
					list.add(new MiniLeaguesTeams(obj));
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (FiTWrongServerResponce e) {
					e.printStackTrace();
				}
			}
		}
		adapter.notifyDataSetChanged();

	}
	
	// Handles data delivered by LoadManager for the current standings request
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Only the reply to the latest request is used; replies for an earlier page or sort
			// are ignored.
			if(intent.getStringExtra("url").equals(requestUrl))
			{
				final String data = intent.getStringExtra("data");
				if(data!=null)
				{
					// dataLoaded touches views and the adapter's list, so it is posted to the main
					// looper.
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							try {
								dataLoaded(data);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		}
	};
	
	/**
	 * Consumes every long click. The user's own team cannot be removed; for any other team, the OK
	 * button of a confirmation alert calls removeTeamFromMiniLeague.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
	{
		final MiniLeaguesTeams team = (MiniLeaguesTeams) parent.getItemAtPosition(position);
		
		if(team.teamId==TeamManager.getInstance().getCurrentUserTeamId()) return true;
		try {
			Utils.customAlert(this, getString(R.string.areyousureyouwanttodeletethisteamfromyourminileague), getString(R.string.ok), getString(R.string.cancel),   new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) 
						removeTeamFromMiniLeague(team.miniLeagueTeamId);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Posts status "0" for the team, with the league id taken from the last standings reply. A
	 * null or empty id does nothing, and being offline only shows an alert. The server's
	 * description is always shown, and a response of "OK" reloads from page 1 so the removed team
	 * disappears.
	 */
	private void removeTeamFromMiniLeague(String miniLeagueTeamId) 
	{
		if(miniLeagueTeamId==null||miniLeagueTeamId.length()<=0) return;
		if (Utils.dataConnection(this)) 
		{
			LoadingView.showLoading(this, true);
			RequestParams params = new RequestParams();
			params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
			params.put("minileagueid", miniLeague.optString("minileagueid"));
			params.put("minileagueteamid", miniLeagueTeamId);
			params.put("status", "0");
			RequestManager.post(FiTConfig.g_setminileagueteam_url, params, new AsyncHttpResponseHandler()
			{

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte [] responseBody)
				{
					LoadingView.dismissLoading();
					try
					{
						String str = new String(responseBody);
						JSONObject obj = new JSONObject(str);
						
						Utils.simpleAlert(mContext, obj.optString("description"));
						if(obj.optString("response").equalsIgnoreCase("OK"))
							getActivityData(true);
					}
					catch(JSONException e)
					{
						e.printStackTrace();
						// A body that is not JSON gets a parse-error alert, and the list is not
						// reloaded.
						Utils.simpleAlert(mContext, mContext.getString(R.string.couldntparseserverresponse));
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte [] responseBody, Throwable error)
				{
					LoadingView.dismissLoading();
					Utils.simpleAlert(mContext, mContext.getString(R.string.failedtoremoveiteamfromminileague));
				}
			});
		} 
		else
			Utils.simpleAlert(this, getString(R.string.offlineerror));
	}

	/**
	 * Refreshes the header and buttons from the latest reply each time a page arrives. A missing
	 * "userid" is read as -1, which gives no long-click unless the current user id is also -1;
	 * once attached, the listener is not removed here.
	 */
	private void loadView()
	{
		if(Integer.parseInt(miniLeague.optString("userid", "-1"))==Integer.parseInt(Utils.getCurrentUserId(this))){
			mListView.setOnItemLongClickListener(this);
		}
		
		if (currentMiniLeaguesId == -1) {
			joinBtn.setVisibility(View.VISIBLE);
			shareBtn.setVisibility(View.GONE);
			leaveBtn.setVisibility(View.GONE);
		} else if (currentMiniLeaguesId != miniLeaguesId){
			joinBtn.setVisibility(View.VISIBLE);
			shareBtn.setVisibility(View.GONE);
			leaveBtn.setVisibility(View.GONE);
		} else{
			joinBtn.setVisibility(View.GONE);
			shareBtn.setVisibility(View.VISIBLE);
			leaveBtn.setVisibility(View.VISIBLE);
		}
		
		miniLeagueName.setText(miniLeague.optString("name"));
		// Manager line built from the owner's first and last name through the mgrNameFormat
		// string.
		miniLeagueMGR.setText(String.format(Locale.getDefault(), getString(R.string.mgrNameFormat), miniLeague.optString("firstname"), miniLeague.optString("lastname")));
		// The PIN shown is the league's "minileagueid".
		miniLeaguePIN.setText(miniLeague.optString("minileagueid"));
	}
	
	/**
	 * Each select method needs sortAlert to exist, which it does once viewMini has shown the
	 * dialog. It updates the label and ticks, then reloads from page 1 with the new sort.
	 */
	public void selectOverall(View view)
	{
		sortAlert.dismiss();
		sortValue = getString(R.string.overall);
		sortTextView.setText(sortValue);
		overallTick.setVisibility(View.VISIBLE);
		monthTick.setVisibility(View.GONE);
		weekTick.setVisibility(View.GONE);
		getActivityData(true);
	}
	
	public void selectMonth(View view)
	{
		sortAlert.dismiss();
		sortValue = getString(R.string.month);
		sortTextView.setText(sortValue);
		overallTick.setVisibility(View.GONE);
		monthTick.setVisibility(View.VISIBLE);
		weekTick.setVisibility(View.GONE);
		getActivityData(true);
	}
	
	public void selectWeek(View view)
	{
		sortAlert.dismiss();
		sortValue = getString(R.string.week);
		sortTextView.setText(sortValue);
		overallTick.setVisibility(View.GONE);
		monthTick.setVisibility(View.GONE);
		weekTick.setVisibility(View.VISIBLE);
		getActivityData(true);
	}
	
	/**
	 * Builds the untitled, transparent-backed dialog around sortOptionsView on first use and shows
	 * the same instance every later time.
	 */
	public void viewMini(View view)
	{
		if(sortAlert==null)
		{
			sortAlert = new Dialog(this);
			sortAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
			sortAlert.setContentView(sortOptionsView);
			sortAlert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			sortAlert.show();
		}
		else sortAlert.show();
	}
	
	/**
	 * Does nothing until a reply has loaded; an empty name or id is left out of the share intent
	 * rather than sent blank.
	 */
	public void miniLeagueShare(View view) {
		if (miniLeague != null) {
			String miniLeagueName = miniLeague.optString("name", "");
			String miniLeagueID = miniLeague.optString("minileagueid", "");

			Intent shareIntent = new Intent(this, Share_ML_Activity.class);

			if (miniLeagueName.length() > 0)
				shareIntent.putExtra("mlname", miniLeagueName);
			if (miniLeagueID.length() > 0)
				shareIntent.putExtra("mlpin", miniLeagueID);

			startActivity(shareIntent);
		}
	}
	
	public void miniLeagueLeave(View view) {
		showDialogLeaveMinileague();
	}

	/**
	 * A missing "minileagueid" gives -1 and no request; a non-numeric one throws in parseInt and
	 * is caught below.
	 */
	public void miniLeagueJoin(View view) {
		if (miniLeague != null) {
			try {
				int miniLeagueID = Integer.parseInt(miniLeague.optString(
						"minileagueid", "-1"));
				if (miniLeagueID != -1) {
					new JoinToMiniLeagueAsyncTask().execute(miniLeagueID);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}

	/**
	 * loadMore is true when the last visible row reaches the end, e.g. first 10 plus 8 visible is
	 * 18, which is >= 18 total. reloading is set before currentPage is incremented, so repeated
	 * scroll callbacks do not request the same page twice.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
		if(loadMore && !reloading && !allLoaded)
		{
			reloading = true;
			currentPage++;
			getActivityData(false);
		}
	}

	/**
	 * Always finishes this screen. When the user has a league and the tapped row is their own
	 * team, it opens their team summary; any other case stores the team in
	 * FiTState.ID_TEAM_SELECTED and opens the head-to-head screen.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FiTState.IS_OTHER_TEAM_FROM_MINI_LEAGUE = true;
		MiniLeaguesTeams mlt = (MiniLeaguesTeams) parent.getItemAtPosition(position);

		if (currentMiniLeaguesId != -1) {
			// current user's team in mini league
			if (TeamManager.getInstance().getCurrentUserTeamId() == mlt.teamId) {
				finish();
				Intent iTeamSummary = new Intent(this, ITeamSummaryPlayersTransfersActivity.class);
				iTeamSummary.putExtra("hideHome", true);
				startActivity(iTeamSummary);
			} else {
				// another team in mini league
				finish();
				FiTState.ID_TEAM_SELECTED = mlt.teamId;
				Intent iTeamH2H = new Intent(this, ITeamSummaryPlayersTransfersH2HActivity.class);
				iTeamH2H.putExtra("hideHome", true);
				startActivity(iTeamH2H);
			}
		} else {
			finish();
			FiTState.ID_TEAM_SELECTED = mlt.teamId;
			Intent iTeamH2H = new Intent(this, ITeamSummaryPlayersTransfersH2HActivity.class);
			iTeamH2H.putExtra("hideHome", true);
			startActivity(iTeamH2H);
		}
	}
	
	/**
	 * The result is written to the outer response field and err is set in the background;
	 * onPostExecute reads err to pick the dialog. A successful join shows showDialogJoin, and a
	 * refused one shows the server's description.
	 */
	private class JoinToMiniLeagueAsyncTask extends AsyncTask<Integer, Object, SimpleResponse> {

		private ClientError err;
		private Dialog dialogLoading;

		@Override
		protected void onPreExecute() {
			dialogLoading = new Dialog(MiniLeagueActivity.this, R.style.NewDialog);
			View dialogLayout = LayoutInflater.from(MiniLeagueActivity.this).inflate(R.layout.dialog_alertbox_loading, null);
			dialogLoading.setContentView(dialogLayout);
			dialogLoading.setCancelable(false);
			dialogLoading.show();
		}
		
		@Override
		protected SimpleResponse doInBackground(Integer... params) {
			try {
				response = ClientOperation.getInstance().addMinileagueJoinRequest(params[0]);
				err = ClientError.NO_ERROR;
			} catch (FiTConnectionExeption e) {
				err = ClientError.CONNECTION_ERROR;
			} catch (FiTWrongServerResponce e) {
				err = ClientError.WRONG_SERVER_RESPONCE;
			}
			return response;
		}

		@Override
		protected void onPostExecute(SimpleResponse simpleResponce) {
			if (dialogLoading != null && dialogLoading.isShowing())
				dialogLoading.dismiss();
			switch (err) {
			case NO_ERROR:
				if(simpleResponce.isOperationSuccess)
				showDialogJoin(String.format(getString(R.string.dialog_join_to_mini_league),miniLeague.optString("name")));
				else showOkDialog(simpleResponce.description);
				break;
			case CONNECTION_ERROR:
			case WRONG_SERVER_RESPONCE:
				showOkDialog(getString(R.string.dialog_internet_connection_error_message));
				if (dialogLoading != null)
					dialogLoading.dismiss();
				break;
			}
		}
	}
	
	/**
	 * Skipped if the screen is finishing. OK closes this screen and opens the share screen with
	 * the league name and PIN.
	 */
	public void showDialogJoin(String str) {
		if(isFinishing()) return;

		final Dialog dialogInvalid = new Dialog(this, R.style.NewDialog);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View dialogLayout = layoutInflater.inflate(R.layout.dialog_general, null);
		((TextView) dialogLayout.findViewById(R.id.general_dialog_text)).setText(str);
		dialogLayout.findViewById(R.id.btn_dialog_alertbox_base_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialogInvalid.dismiss();
				finish();
				Intent shareIntent = new Intent(mContext, Share_ML_Activity.class);
				shareIntent.putExtra("mlname", miniLeague.optString("name"));
				shareIntent.putExtra("mlpin", miniLeague.optString("minileagueid"));
				mContext.startActivity(shareIntent);
			}
		});
		dialogInvalid.setContentView(dialogLayout);
		dialogInvalid.setCancelable(true);
		dialogInvalid.show();
	}
	
	/**
	 * Confirmation dialog: OK starts LeaveMiniLeagueAsyncTask, and Cancel only closes the dialog.
	 */
	public void showDialogLeaveMinileague() {
		final Dialog dialogLeave = new Dialog(MiniLeagueActivity.this, R.style.NewDialog);
		LayoutInflater layoutInflater = LayoutInflater.from(MiniLeagueActivity.this);
		View dialogLayout = layoutInflater.inflate(R.layout.dialog_general_cancel_ok, null);
		((TextView) dialogLayout.findViewById(R.id.general_dialog_text)).setText(getString(R.string.dialog_leave_minileague));
		Button okBtn = (Button) dialogLayout.findViewById(R.id.btn_dialog_alertbox_base_ok);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialogLeave.dismiss();
				new LeaveMiniLeagueAsyncTask().execute();
			}
		});
		Button cancelBtn = (Button) dialogLayout.findViewById(R.id.btn_dialog_alertbox_base_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialogLeave.dismiss();
			}
		});
		dialogLeave.setContentView(dialogLayout);
		dialogLeave.setCancelable(true);
		dialogLeave.show();
	}

	/**
	 * Sends setMinileagueTeam for the shown league; on success the server's description appears in
	 * a dialog that closes this screen. The loading dialog is dismissed after the switch in every
	 * case.
	 */
	private class LeaveMiniLeagueAsyncTask extends AsyncTask<String, Object, SimpleResponse> {
		private Dialog dialogLoading;
		ClientError err;
		@Override
		protected void onPreExecute() {
			dialogLoading = new Dialog(MiniLeagueActivity.this, R.style.NewDialog);
			View dialogLayout = LayoutInflater.from(MiniLeagueActivity.this).inflate(R.layout.dialog_alertbox_loading, null);
			dialogLoading.setContentView(dialogLayout);
			dialogLoading.setCancelable(false);
			dialogLoading.show();
		}

		@Override
		protected SimpleResponse doInBackground(String... params) {
			try {
				response = ClientOperation.getInstance().setMinileagueTeam(miniLeaguesId);
				err = ClientError.NO_ERROR;
			} catch (FiTConnectionExeption e) {
				err = ClientError.CONNECTION_ERROR;
			} catch (FiTWrongServerResponce e) {
				err = ClientError.WRONG_SERVER_RESPONCE;
			}
			return response;
		}

		@Override
		protected void onPostExecute(SimpleResponse response) {
			switch (err) {
			case NO_ERROR:
				showDialogLeave(response.description);
				break;
			case CONNECTION_ERROR:
			case WRONG_SERVER_RESPONCE:
				showOkDialog(getString(R.string.dialog_internet_connection_error_message));
				if (dialogLoading != null)
					dialogLoading.dismiss();
				break;
			}
			dialogLoading.dismiss();
		}
	}

	/**
	 * Used after leaving; its OK button also finishes this screen.
	 */
	public void showDialogLeave(String str) {

		final Dialog dialogInvalid = new Dialog(MiniLeagueActivity.this,
				R.style.NewDialog);
		LayoutInflater layoutInflater = LayoutInflater
				.from(MiniLeagueActivity.this);
		View dialogLayout = layoutInflater.inflate(R.layout.dialog_general,
				null);
		((TextView) dialogLayout.findViewById(R.id.general_dialog_text))
				.setText(str);
		dialogLayout.findViewById(R.id.btn_dialog_alertbox_base_ok)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						dialogInvalid.dismiss();

						finish();
					}
				});
		dialogInvalid.setContentView(dialogLayout);
		dialogInvalid.setCancelable(true);
		dialogInvalid.show();
	}

	/**
	 * Plain message dialog whose OK button only closes it.
	 */
	private void showOkDialog(String str) {

		final Dialog dialogInvalid = new Dialog(MiniLeagueActivity.this,
				R.style.NewDialog);
		LayoutInflater layoutInflater = LayoutInflater
				.from(MiniLeagueActivity.this);
		View dialogLayout = layoutInflater.inflate(R.layout.dialog_general,
				null);
		((TextView) dialogLayout.findViewById(R.id.general_dialog_text))
				.setText(str);
		dialogLayout.findViewById(R.id.btn_dialog_alertbox_base_ok)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						dialogInvalid.dismiss();

					}
				});
		dialogInvalid.setContentView(dialogLayout);
		dialogInvalid.setCancelable(true);
		dialogInvalid.show();
	}
	
	/**
	 * If FiTState.JUST_GO_BACK is set, it is cleared and the screen just closes. Otherwise the
	 * first origin flag that is set picks the screen to reopen and is cleared; if no flag is set
	 * and this is not the current league, the mini leagues view opens. The shared league and
	 * head-to-head ids are then reset to 0.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (FiTState.JUST_GO_BACK) {
			FiTState.JUST_GO_BACK = false;
			this.finish();
		} else {
			finish();

			if (FiTState.IS_ACTIVITY_FROM_MINILEAGUES_LIST) {
				startActivity(new Intent(this, MiniLeaguesActivity.class)
						.putExtra("search", ""));
				FiTState.IS_ACTIVITY_FROM_MINILEAGUES_LIST = false;
			} else if (FiTState.IS_ACTIVITY_FROM_COMPETITION) {
				startActivity(new Intent(this, CompetitionActivity.class));
				FiTState.IS_ACTIVITY_FROM_COMPETITION = false;
			} else if (FiTState.IS_ACTIVITY_FROM_NEWSFEED) {
				startActivity(new Intent(this, NewsfeedActivity.class));
				FiTState.IS_ACTIVITY_FROM_NEWSFEED = false;
			} else if (!isCurrentMiniLeague) {
				startActivity(new Intent(this, ViewMiniLeaguesActivity.class));
			}
			FiTState.ID_MINILEAGUE = 0;
			FiTState.ID_H2H = 0;
		}
	}
}
