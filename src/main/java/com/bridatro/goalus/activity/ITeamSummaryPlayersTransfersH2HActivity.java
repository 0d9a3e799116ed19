/*
 * Shows one fantasy team's summary across three tabs: a pitch and player list, the team's transfer
 * history, and its head-to-head challenges and results. onCreate copies the selected team id from
 * FiTState and starts GetSelectedTeamPlayersAsyncTask, whose result fills the team field that the
 * players tab draws from. Each tab switch calls setContentView with its own layout and rebuilds
 * every view, so view references are looked up again each time. The isPlayers, isTransfers and
 * isH2H flags record which tab is shown. Transfers arrive either at once from LoadManager or later
 * through a local broadcast, and head-to-head data is fetched on a worker thread before its tab is
 * drawn.
 */
package com.bridatro.goalus.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.FiTState;
import com.bridatro.goalus.LoadManager;
import com.bridatro.goalus.LoadingView;
import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.adapter.TeamTransfersAdapter;
import com.bridatro.goalus.model.CompetitionResult;
import com.bridatro.goalus.model.HeadToHeadBonus;
import com.bridatro.goalus.model.HeadToHeadManager;
import com.bridatro.goalus.model.HeadtoheadCurrents;
import com.bridatro.goalus.model.HeadtoheadResult;
import com.bridatro.goalus.model.HeadtoheadResults;
import com.bridatro.goalus.model.PlayerInTeam;
import com.bridatro.goalus.model.PlayerModel;
import com.bridatro.goalus.model.Team;
import com.bridatro.goalus.model.TeamManager;
import com.bridatro.goalus.model.TeamTransferModel;
import com.bridatro.goalus.model.TransferModel;
import com.bridatro.goalus.sort.SortPeakITeamPlayerList;
import com.bridatro.goalus.webClient.AvailableHeadtoheadResponce;
import com.bridatro.goalus.webClient.ClientError;
import com.bridatro.goalus.webClient.ClientOperation;
import com.bridatro.goalus.webClient.FiTConnectionExeption;
import com.bridatro.goalus.webClient.FiTWrongServerResponce;
import com.bridatro.goalus.webClient.SessionManager;
import com.bridatro.goalus.webClient.Wager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ITeamSummaryPlayersTransfersH2HActivity extends Activity {
	/**
	 * Log tag used for the parse and badge errors logged below.
	 */
	private String TAG = ITeamSummaryPlayersTransfersH2HActivity.class.getCanonicalName();
	private TextView captainName;
	private TextView captainStatus;
	/**
	 * Set in onCreate when the launching intent carries a hideHome extra; the transfers and
	 * head-to-head tabs read it to hide the home button again after inflating their own layout.
	 */
	private boolean hideHome;
	/**
	 * Null until GetSelectedTeamPlayersAsyncTask succeeds and TeamManager returns a team for
	 * teamId; the drawing helpers check for null before reading its players.
	 */
	private Team team;
	private Context mContext;
	/**
	 * Request code passed to startActivityForResult in selectCaptan and matched again in
	 * onActivityResult.
	 */
	private static final int RESULT_CAPITAN = 0;
	private int currentUserTeamId;
	/**
	 * Copy of FiTState.ID_TEAM_SELECTED taken in onCreate, so later changes to that global do not
	 * affect this screen; onITeamClick therefore opens a new instance rather than reusing this
	 * one.
	 */
	private int teamId;
	/**
	 * Same list object as team.players, sorted in place with SortPeakITeamPlayerList after each
	 * successful load; pressedPlayers uses whether it is non-null to decide if a fetch is needed.
	 */
	private List<PlayerInTeam> players;
	private GetSelectedTeamPlayersAsyncTask playersTask;
	private List<HeadToHeadBonus> h2h;
	/**
	 * Written by GetSelectedTeamH2HAsyncTask on its worker thread and read by updateUIH2H, which
	 * dereferences it and h2hResults without a null check, so updateUIH2H should only run after
	 * that task reports NO_ERROR.
	 */
	private HeadtoheadCurrents h2hCurrent;
	private HeadtoheadResults h2hResults;
	/**
	 * After any pressed handler runs, exactly one of these three flags is true; the players tab
	 * starts selected because onCreate inflates the players layout.
	 */
	private boolean isPlayers = true;
	private boolean isTransfers = false;
	private boolean isH2H = false;
    
    // Transfers tab
    private TeamTransfersAdapter mTransfersAdapter;
    /**
     * Single list shared with every TeamTransfersAdapter built in updateUITransfers;
     * transferDataLoaded clears and refills this same object and then notifies the adapter, so the
     * list must not be replaced by a new one.
     */
    private ArrayList <TeamTransferModel> mTransfers = new ArrayList<TeamTransferModel>();
    
    /**
     * URL of the latest transfers request; the receiver ignores broadcasts whose url extra differs
     * from it.
     */
    private String teamTransfersUrl;
    
    // Receives the team transfers data once LoadManager has loaded the requested URL
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Dismissed for every broadcast, including ones for other URLs, so the loading view
			// left up by getTransfersData closes here.
			LoadingView.dismissLoading();
			if (intent.getStringExtra("url").equals(teamTransfersUrl)) {
				String data = intent.getStringExtra("data");
				// A broadcast with no data leaves the transfers list as it was and shows no alert.
				if (data != null) {
					try {
						// Only a failure to parse the whole array reaches this catch and shows the
						// alert; a single bad entry is skipped inside transferDataLoaded instead.
						transferDataLoaded(data);
					} catch (JSONException e) {
						Log.v(TAG, "Couldn't parse data: " + e.getLocalizedMessage());
						Utils.simpleAlert(ITeamSummaryPlayersTransfersH2HActivity.this, mContext.getString(R.string.failedToGetTeamTransfers));
						e.printStackTrace();
					}
				}
			}
		}
	};
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The players layout is shown empty straight away; once the team arrives, updateUIPlayers
		// inflates it again and fills it.
		setContentView(R.layout.l_iteam_summary_players_3_0);
		// Credits rows are hidden when the config disables credits; updateUIPlayers repeats this
		// because each setContentView brings them back.
		if (FiTConfig.kCreditsDisabled()) {
			findViewById(R.id.subtitle_iteamsummaryplayers30credits).setVisibility(View.GONE);
			findViewById(R.id.creditsLayout).setVisibility(View.GONE);
		}
		((Button)findViewById(R.id.btn_tab_players)).setSelected(true);
		if(this.getIntent().hasExtra("hideHome") == true) {
			hideHome = true;
			((ImageView)(findViewById(R.id.btn_title_home))).setVisibility(View.GONE);
		}
		mContext = this;
		teamId = FiTState.ID_TEAM_SELECTED;
        playersTask = new GetSelectedTeamPlayersAsyncTask();
        playersTask.execute();
	}
	
	@Override
	protected void onResume() {
		// Registering here and unregistering in onPause means transfer broadcasts are only handled
		// while the screen is in front; a load that finishes while paused is not seen by this
		// receiver.
		super.onResume();
		// loadmanager has loaded to local device the requested URL
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("loadmanagerloadeddata"));
	}
	@Override
	protected void onPause() {
		super.onPause();
		// loadmanager has loaded to local device the requested URL
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
	}
    
	/**
	 * Picks the pitch background from a numeric id string; for example "3" parses to 3 and gives
	 * the gym drawable. Ids outside 0 to 10 leave the current background unchanged, and a
	 * non-numeric string throws NumberFormatException out to the caller.
	 */
	private void setPitch(String pitchId, LinearLayout pitchColorLayout){
		int k = Integer.parseInt(pitchId);
		switch (k) {
		case 0:
			pitchColorLayout.setBackgroundResource(R.drawable.pitchview_thepitch_horizontal);
			break;
		case 1:
			pitchColorLayout.setBackgroundResource(R.drawable.pitchview_asphalt);
			break;
		case 2:
			pitchColorLayout.setBackgroundResource(R.drawable.pitchview_beach);
			break;
		case 3:
			pitchColorLayout.setBackgroundResource(R.drawable.pitchview_gym);
			break;
		case 4:
			pitchColorLayout.setBackgroundResource(R.drawable.pitchview_thepitch_checked);
			break;
		case 5:
			pitchColorLayout.setBackgroundResource(R.drawable.pitchview_thepitch_checkeddiagonal);
			break;
		case 6:
			pitchColorLayout.setBackgroundResource(R.drawable.pitchview_thepitch_circular);
			break;
		case 7:
			pitchColorLayout.setBackgroundResource(R.drawable.pitchview_thepitch_vertical);
			break;
		case 8:
			pitchColorLayout.setBackgroundResource(R.drawable.pitchview_thepitch_new_2);
			break;
		case 9:
			pitchColorLayout.setBackgroundResource(R.drawable.pitchview_thepitch_new_3);
			break;
		case 10:
			pitchColorLayout.setBackgroundResource(R.drawable.pitchview_thepitch_new_4);
			break;

		default:
			break;
		}
    }
    
    /**
     * Adds one shirt view per team player to the row for its position. Matching ignores case, and
     * any position other than GK, DEF or MID, including an unexpected value, lands in the forwards
     * row. Rows are appended to and never cleared, so this relies on updateUIPlayers having just
     * inflated fresh, empty rows.
     */
    private void drawPlayersOnPitch(    LinearLayout keeperLL,
    									LinearLayout defL,
    									LinearLayout midL,
    									LinearLayout forL) {
    	if(team == null)
    		return;
    	if(team.getTeamPlayers() == null)
    		return;
    	for (PlayerModel player : team.getTeamPlayers()) {
			LinearLayout holder;
			if (player.getPosition().equalsIgnoreCase("GK")) {
				holder= keeperLL;
			} else if (player.getPosition().equalsIgnoreCase("DEF")) {
				holder= defL;
			} else if (player.getPosition().equalsIgnoreCase("MID")) {
				holder= midL;
			} else {
				holder = forL;
			}
			holder.addView(createShirtView(player));
		}
    }
    
    /**
     * Click target that forwards to playerPressed; both accept any view whose tag is a player id.
     */
    public void clickPlayerItem(View v){
    	playerPressed(v);
    }
    
    /**
	 * Player shirt view clicked
	 * @param v
	 */
	 public void playerPressed(View v) {
		 // Finds the first player whose id matches the view's tag, ignoring case, and opens
		 // ITeamPlayerPageActivity with that player plus the team's id, name and badge id, the ids
		 // sent as strings. A tag that matches no player does nothing.
		 if(team == null)
		    return;
		 if(team.getTeamPlayers() == null)
			return;
	    // The tag is the player id set in createShirtView or drawPlayerList; a view whose tag is
	    // not a String would fail this cast.
	    String p = (String)v.getTag();
	    for (PlayerModel player : team.getTeamPlayers()) {
			if(player.getPlayerId().equalsIgnoreCase(p))
			{
	        		Intent intent = new Intent(ITeamSummaryPlayersTransfersH2HActivity.this, ITeamPlayerPageActivity.class);
	        		intent.putExtra("player", player);
	        		intent.putExtra("teamid", String.valueOf(team.teamId));
	        		intent.putExtra("team", team.teamName);
	        		intent.putExtra("badgeid", String.valueOf(team.badgeId));
	        		startActivity(intent);
	        		break;
			}
		}
	 }
	 
    /**
     * Builds one pitch shirt with a status dot, surname, week points, a position-coloured name
     * plate and a shirt image loaded by Picasso. The tag holds the player id so playerPressed can
     * find the player again, and weight 1 gives every shirt an equal share of its row's width.
     */
    private View createShirtView(@NonNull final PlayerModel player){
    	View vv = View.inflate(mContext, R.layout.l_shirtview_iteam, null);
    	vv.setTag(player.getPlayerId());
    	LinearLayout.LayoutParams rrr = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	rrr.weight = 1;
    	vv.setLayoutParams(rrr);
	    ImageView img = (ImageView)vv.findViewById(R.id.shirtView);
	    ImageView statusdot = (ImageView)vv.findViewById(R.id.playerStatusDot);
	    RelativeLayout npLayout = (RelativeLayout)vv.findViewById(R.id.img_player_position);
	    TextView name = (TextView)vv.findViewById(R.id.playerNameLbl);
	    TextView points = (TextView)vv.findViewById(R.id.playerPtsLbl);
	    // update player status color
    	statusdot.setVisibility(View.VISIBLE);
    	// Utils returns -1 when the status has no dedicated image; in that case a coloured oval is
    	// drawn instead.
    	int statusBgResId = Utils.getImageForStatus(player.getStatus());
			
			if (statusBgResId != -1) {
				statusdot.setBackgroundResource(statusBgResId);
				// The return value is ignored because the params object is changed in place; the
				// view is newly inflated and not yet attached, so the wrap sizes apply when it is
				// first laid out.
				updateLayoutParamsToWrap(statusdot.getLayoutParams());
			} else {
				int fillColourRes = Utils.getColourForStatus(player.getStatus());
				int strokeColourRes = R.color.kPrimaryColourOFF;
				
				// This status colour means no dot should show: both the fill and the ring become
				// transparent, while the view itself stays visible and keeps its space.
				if(fillColourRes == R.color.kOctonaryColourOFF) {
					fillColourRes = android.R.color.transparent;
					strokeColourRes = android.R.color.transparent;
				}
				
				GradientDrawable shape = new GradientDrawable();
				shape.setColor(getResources().getColor(fillColourRes));
				shape.setShape(GradientDrawable.OVAL);
				// The ring width of 2 is in raw pixels, not density-scaled units.
				shape.setStroke(2, getResources().getColor(strokeColourRes));
				
				statusdot.setBackground(shape);
			}
	    name.setText(player.getSurname());
	    points.setText(player.getWeekPoints());
	    // The position plate is set before the captain check so that the captain plate below can
	    // replace it.
	    setNameHolderBg(player.getPosition(), npLayout);
	    if (player.getCaptain().equalsIgnoreCase("1")){
	    	name.setTextColor(Color.DKGRAY);
	    	npLayout.setBackgroundResource(R.drawable.pitchview_playernamepoints_captain);
	    }
	    {
	    	// Goalkeepers share one fixed shirt image name; every other player uses their club's
	    	// team id, so the image follows the team id rather than the abbreviation.
	    	String shirtTeamAbbr = player.getPosition().equalsIgnoreCase("GK")?"goalkeeper":player.getTeamId();
	    	String url = String.format(Locale.getDefault(), "https://s3-eu-west-1.amazonaws.com/content.goal.bridatro.com/teamshirtimages/iPhone_v2/%s.png", shirtTeamAbbr);
			// Shows the blank shirt drawable until the download completes, and resizes the image
			// to 51 by 50 after Utils.convertToDisplayMetrics converts those numbers for this
			// screen.
			Picasso
				.with(this)
				.load(url).placeholder(Utils.getResId("pitchview_playershirt_blank"))
				.resize(Utils.convertToDisplayMetrics(51, this), Utils.convertToDisplayMetrics(50, this))
				.into(img);
	    }
    	return vv;
    }
    
    /**
     * Same case-insensitive GK, DEF, MID mapping as drawPlayersOnPitch, with every other position
     * falling back to the forward plate.
     */
    private void setNameHolderBg(String position, RelativeLayout npLayout) {
		if(position.equalsIgnoreCase("GK"))
			npLayout.setBackgroundResource(R.drawable.pitchview_playernamepoints_goalkeeper);
		else if (position.equalsIgnoreCase("DEF"))
			npLayout.setBackgroundResource(R.drawable.pitchview_playernamepoints_defender);
		else if (position.equalsIgnoreCase("MID"))
			npLayout.setBackgroundResource(R.drawable.pitchview_playernamepoints_midfielder);
		else 
			npLayout.setBackgroundResource(R.drawable.pitchview_playernamepoints_forward);
    }

	/**
	 * Appends one row per team player with a position icon and label, a status marker, surname,
	 * club abbreviation, value and total points. Each row carries the player id tag, like the
	 * shirt views.
	 */
	private void drawPlayerList(LinearLayout layout_players_list) {
		if(team == null)
		    return;
		if(team.getTeamPlayers() == null)
			return;
		for (PlayerModel pModel : team.getTeamPlayers()){
			View v = View.inflate(mContext, R.layout.item_of_player_list_iteam_summary, null);
			v.setTag(pModel.getPlayerId());
			ImageView img_players_pos_iteam_summary = (ImageView)v.findViewById(R.id.img_players_pos_iteam_summary);
			ImageView img_players_pos_status_iteam_summary = (ImageView) v.findViewById(R.id.img_players_pos_status_iteam_summary);
			TextView text_players_name_iteam_summary = (TextView)v.findViewById(R.id.text_players_name_iteam_summary);
			TextView text_players_club_iteam_summary = (TextView)v.findViewById(R.id.text_players_club_iteam_summary);
			TextView text_players_v_iteam_summary = (TextView)v.findViewById(R.id.text_players_v_iteam_summary);
			TextView text_players_points_iteam_summary = (TextView)v.findViewById(R.id.text_players_points_iteam_summary);
			TextView txt_players_pos_iteam_summary = (TextView)v.findViewById(R.id.txt_players_pos_iteam_summary);
			
			int playerPos = Utils.getPositionImg(pModel.getPosition());
			img_players_pos_iteam_summary.setImageResource(playerPos);
			
			txt_players_pos_iteam_summary.setText(Utils.getPlayerPosTxt(mContext, pModel.getPosition(), Utils.PlayerPosImgSizes.eMediumPlayerPos));
			
			// player status
			updatePlayerStatus(pModel.getStatus(), img_players_pos_status_iteam_summary);
			
			text_players_name_iteam_summary.setText(pModel.getSurname());
			text_players_club_iteam_summary.setText(pModel.getTeamAbbr());
			text_players_v_iteam_summary.setText(pModel.getValue());
			String valueChangeAmount = pModel.getValueChangeAmount();
			// The value colour changes only when the change amount is a real number string; an
			// empty string or the literal text "null" keeps the layout's default colour. For
			// example "0.2" is parsed to 0.2f and passed with the change direction to
			// Utils.getValueColour.
			if (!valueChangeAmount.equalsIgnoreCase("") && !valueChangeAmount.equalsIgnoreCase("null")) {
				text_players_v_iteam_summary.setTextColor(Utils.getValueColour(Float.parseFloat(valueChangeAmount), pModel.getValueChangeDirection(), mContext));
			}
			
			// Total points here, while the shirt views on the pitch show week points.
			text_players_points_iteam_summary.setText(pModel.getPoints());
			layout_players_list.addView(v);
		}
	}
    
    /**
     * Set the layout params of a view to wrap content
     * @param vlp ViewGroup.LayoutParams of the view
     * @return ViewGroup.LayoutParams of the view with the new wrap content layout params
     */
    private ViewGroup.LayoutParams updateLayoutParamsToWrap(ViewGroup.LayoutParams vlp) {
		// Mutates the object it is given, so the returned reference is that same instance.
		vlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		vlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		
		return vlp;
    }
    
    /**
     * Draws completed transfers into the given list, and hides both label and list only when the
     * transfers list is empty. When transfers exist but none is completed, the label and an empty
     * list stay visible.
     */
    private void drawTransfers(ArrayList <TransferModel> transfers, TextView label, LinearLayout layout){
    	boolean hasAnyTransfers = transfers.size() > 0;
    	if (hasAnyTransfers){
    		label.setVisibility(View.VISIBLE);
    		layout.setVisibility(View.VISIBLE);
    		// Cleared first so repeat calls do not stack duplicate rows.
    		layout.removeAllViews();
    		for (TransferModel tModel : transfers){
    			// Only completed transfers get a row, but the number shown is the transfer's index
    			// in the whole list plus one, so numbering can skip: for a list of one pending and
    			// then one completed transfer, the only row reads 2.
    			if(tModel.isCompleted() == true) {
	    			// With attachToRoot true, inflate returns the new throwaway LinearLayout that
	    			// wraps the row, so transfer is that wrapper; findViewById below still reaches
	    			// the row's views, and the wrapper is what gets added to the list.
	    			View transfer = getLayoutInflater().inflate(R.layout.l_scheduledtransfer_row, new LinearLayout(this), true);
	    			transfer.findViewById(R.id.transferRowPlayerOutLayout).setVisibility(View.GONE);
	    			transfer.findViewById(R.id.transferRowPlayerInLayout).setVisibility(View.GONE);
	    			((TextView)transfer.findViewById(R.id.transferNumberLbl)).setText(String.format(Locale.getDefault(), "%d", transfers.indexOf(tModel) + 1));
	    			((TextView)transfer.findViewById(R.id.transferTimeLbl)).setText(tModel.getDate());
	    			((Button)transfer.findViewById(R.id.transferCancelBtn)).setVisibility(View.GONE);
	    			((ImageView)transfer.findViewById(R.id.transferConfirmedTick)).setVisibility(View.VISIBLE);
	    			// player out
	    			((ImageView)transfer.findViewById(R.id.outPosImg)).setImageResource(Utils.getPositionImg(tModel.getOut().getPosition()));
	    			((TextView)transfer.findViewById(R.id.outPosTxt)).setText(Utils.getPlayerPosTxt(mContext, tModel.getOut().getPosition(), Utils.PlayerPosImgSizes.eMediumPlayerPos));
	    			((TextView) transfer.findViewById(R.id.outPlayerName)).setText(tModel.getOut().getSurname());
	    			((TextView) transfer.findViewById(R.id.transfersOutClub)).setText(tModel.getOut().getTeamAbbr());
	    			((TextView) transfer.findViewById(R.id.transfersOutValue)).setText(tModel.getOut().getPoints());
	    			// player in
	    			((ImageView)transfer.findViewById(R.id.inPosImg)).setImageResource(Utils.getPositionImg(tModel.getIn().getPosition()));
	    			((TextView)transfer.findViewById(R.id.inPosTxt)).setText(Utils.getPlayerPosTxt(mContext, tModel.getIn().getPosition(), Utils.PlayerPosImgSizes.eMediumPlayerPos));
	    			((TextView) transfer.findViewById(R.id.inPlayerName)).setText(tModel.getIn().getSurname());
	    			((TextView) transfer.findViewById(R.id.transfersInClub)).setText(tModel.getIn().getTeamAbbr());
	    			((TextView) transfer.findViewById(R.id.transfersInValue)).setText(tModel.getIn().getPoints());

	    			layout.addView(transfer);
    			}
    		}
    	}
    	else
    	{
    		label.setVisibility(View.GONE);
    		layout.setVisibility(View.GONE);
    	}
    }

	/**
	 * Rebuilds the players tab from the team field: header stats, the value and credits panel, the
	 * captain line, pitch background, completed transfers, shirts on the pitch and the player
	 * list. Because setContentView replaces the whole view tree, the credits hiding and tab
	 * selection from onCreate are repeated, and the captainStatus and captainName fields are
	 * pointed at the new views for onActivityResult. Exceptions are left to the callers, which
	 * print them.
	 */
	private void updateUIPlayers() throws Exception {
		setContentView(R.layout.l_iteam_summary_players_3_0);
		if (FiTConfig.kCreditsDisabled()) {
			findViewById(R.id.subtitle_iteamsummaryplayers30credits).setVisibility(View.GONE);
			findViewById(R.id.creditsLayout).setVisibility(View.GONE);
		}
		((Button)findViewById(R.id.btn_tab_players)).setSelected(true);
		TextView teamNameTv = (TextView) findViewById(R.id.text_iteam_name);
		TextView managerNameTv= (TextView) findViewById(R.id.text_mgr_name);
		TextView totalTv= (TextView) findViewById(R.id.text_total_points);
		TextView pointsThisWeekTv= (TextView) findViewById(R.id.text_points_this_week);
		TextView transfersUsedTv = (TextView) findViewById(R.id.text_iteam_trans_used);
		TextView bankTv = (TextView) findViewById(R.id.text_bank);
		ImageView teamBadgeIV = (ImageView) findViewById(R.id.img_iteam_badge);
		ImageView teamFlagIV = (ImageView) findViewById(R.id.img_slice);
		
		teamNameTv.setText(team.teamName);
		// The bank is shown to one decimal in the default locale: a bank of 12.34 becomes the
		// pound string, "12.3" and the value suffix, and a locale with decimal commas shows
		// "12,3".
		bankTv.setText(String.format(Locale.getDefault(), "%s%.1f%s", getString(R.string.pound), Float.valueOf(team.bank), getString(R.string.value_sufix)));
		managerNameTv.setText(String.format(Locale.getDefault(), getString(R.string.mgrNameFormat), team.managerFirstName, team.managerLastName));
		totalTv.setText(String.valueOf(team.points));
		pointsThisWeekTv.setText(String.valueOf(team.pointsThisWeek));
		// Shows transfers remaining, not transfers used: maxTransfers 5 with transfersUsed 2 shows
		// 3.
		transfersUsedTv.setText(String.valueOf(team.maxTransfers - team.transfersUsed));
		// Both images are resolved by Utils, from the competition type and the badge id, and
		// loaded asynchronously into the header.
		Picasso.with(mContext).load(Utils.getColourSliceForComp(team.appType)).into(teamFlagIV);
		Picasso.with(mContext).load(Utils.getResId(Utils.generateBadgeName(team.badgeId, FiTConfig.Badge_Size.kLarge))).into(teamBadgeIV);
		
		LinearLayout pitchColorLayout = (LinearLayout)findViewById(R.id.pickiteamPitchLayout);
		LinearLayout keeperHolder = (LinearLayout)pitchColorLayout.findViewById(R.id.keeperHolder);
		LinearLayout defendersHolder = (LinearLayout)pitchColorLayout.findViewById(R.id.defendersHolder);
		LinearLayout midfieldersHolder = (LinearLayout)pitchColorLayout.findViewById(R.id.midfieldersHolder);
		LinearLayout forwardsHolder = (LinearLayout)pitchColorLayout.findViewById(R.id.forwardsHolder);
		
		captainStatus = (TextView) findViewById(R.id.text_captain_status_summary_players);
		TextView captainGw = (TextView) findViewById(R.id.text_captain_gameweek);
		captainName = (TextView) findViewById(R.id.text_captain_name_summary_players);
		TextView label = (TextView) findViewById(R.id.subtitle_iteamsummaryplayers30transfers);
		LinearLayout layout = (LinearLayout) findViewById(R.id.transfersList);
		TextView text_iteam_value_current_iteam_summary = (TextView)findViewById(R.id.text_iteam_value_current_iteam_summary);
		TextView text_iteam_value_change_iteam_summary =(TextView)findViewById(R.id.text_iteam_value_change_iteam_summary);
		TextView text_iteam_value_high_iteam_summary = (TextView)findViewById(R.id.text_iteam_value_high_iteam_summary);
		TextView text_iteam_value_low_iteam_summary = (TextView)findViewById(R.id.text_iteam_value_low_iteam_summary);
		TextView text_iteam_value_bank_account_iteam_summary = (TextView)findViewById(R.id.text_iteam_value_bank_account_iteam_summary);
		TextView text_iteam_value_allocated_for_h2h_iteam_summary = (TextView)findViewById(R.id.text_iteam_value_allocated_for_h2h_iteam_summary);
		TextView text_iteam_value_fitcredits_balance_iteam_summary = (TextView)findViewById(R.id.text_iteam_value_fitcredits_balance_iteam_summary);
		TextView text_iteam_fitcredits_allocated_for_h2h_iteam_summary = (TextView)findViewById(R.id.text_iteam_fitcredits_allocated_for_h2h_iteam_summary);
		LinearLayout layout_players_list = (LinearLayout)findViewById(R.id.linear_players_list);
		
		if(team != null)
		{
			// Current Value of iTeam
			text_iteam_value_current_iteam_summary.setText(String.valueOf(team.value) + getString(R.string.value_sufix));
			// Value of iTeam % change
			text_iteam_value_change_iteam_summary.setText(String.valueOf(team.percentageChange) + "%");
			// Only positive changes get an explicit plus; zero and negative values keep the text
			// set just above, a negative value already carrying its minus sign from
			// String.valueOf.
			if (team.percentageChange > 0) {
				text_iteam_value_change_iteam_summary.setText("+" + String.valueOf(team.percentageChange) + "%");
			}
			text_iteam_value_change_iteam_summary.setTextColor(Utils.getColourForValueChange(team.percentageChange, mContext));
			// Current Highest Value
			text_iteam_value_high_iteam_summary.setText(String.valueOf(team.highestValue) + "m");
			// Current Lowest Value
			text_iteam_value_low_iteam_summary.setText(String.valueOf(team.lowestValue) + "m");
			// Bank account
			text_iteam_value_bank_account_iteam_summary.setText(String.format(Locale.getDefault(), "%s%.1f%s", getString(R.string.pound), Float.valueOf(team.bank), getString(R.string.value_sufix)));
			// H2H Escrow
			text_iteam_value_allocated_for_h2h_iteam_summary.setText(getString(R.string.pound)+String.valueOf(team.escrow)+"m");
			// FiT Credits Balance
			text_iteam_value_fitcredits_balance_iteam_summary.setText(team.fitCredits + " " + getString(R.string.fitcredit_label));
			//FiT Credits Escrow
			text_iteam_fitcredits_allocated_for_h2h_iteam_summary.setText(team.fitCreditsEscrow + " " + getString(R.string.fitcredit_label));
			// Each call writes only to views found above; drawTransfers is handed the team's subs
			// list, the same list findCaptain scans for a captain among transfers.
			setPitch(team.pitchId, pitchColorLayout);
			setCaptainDetails(captainStatus, captainGw, captainName);
			drawTransfers(team.getTeamSubs(), label, layout);
			drawPlayersOnPitch(keeperHolder, defendersHolder, midfieldersHolder, forwardsHolder);
			drawPlayerList(layout_players_list);
		}
	}
	
	/**
	 * Fills the captain line from findCaptain. A found captain shows the full name and a coloured
	 * status such as the game week, BUY or SOLD; otherwise both are cleared and the no-captain
	 * message appears in the status view. A JSONException from findCaptain is printed and treated
	 * as no captain.
	 */
	private void setCaptainDetails(TextView captainStatus, TextView captainGw, TextView captainName) {
		if(team != null) {
			JSONObject captainJson = null;
			try {
				captainJson = findCaptain();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if(captainJson != null) {
				captainGw.setText(captainJson.optString("status"));
				// The colour was stored as a resolved colour int, not a resource id, so it goes
				// straight to setTextColor.
				captainGw.setTextColor(captainJson.optInt("colour"));
				captainStatus.setText("");
				captainName.setText(String.format("%s %s", captainJson.optString("forename"), captainJson.optString("surname")));
				captainName.setTextColor(getResources().getColor(R.color.kBodyTextColour));
			}
			else
			{
				captainGw.setText("");
				captainName.setText("");
				captainStatus.setText(mContext.getString(R.string.nocaptainsetforthisgameweek));
				captainStatus.setTextColor(getResources().getColor(R.color.kNonaryOFF));
			}
		}
	}
	
	/**
	 * Looks for the captain and returns a small JSON object with forename, surname, status text
	 * and colour, or null when no one is flagged. The current squad is checked first, and its
	 * first player whose captain value parses to 1 wins; only if none is found are the transfers
	 * scanned.
	 */
	private JSONObject findCaptain() throws JSONException {
		JSONObject captainJson = new JSONObject();
		boolean isCaptainSet = false;
        for (PlayerModel player : team.getTeamPlayers()) {
            if (Integer.valueOf(player.getCaptain()) == 1) {
                captainJson.put("forename", player.getForename());
                captainJson.put("surname", player.getSurname());
                captainJson.put("status", String.format(mContext.getString(R.string.gameweekformat), team.fixtureWeekId));
                int statusColour = getResources().getColor(R.color.kSecondaryColourOFF);
                captainJson.put("colour", statusColour);
                
                isCaptainSet = true;
                break;
            }
        }
        
        if(isCaptainSet == false) {
        	// Check transfers
	        for (TransferModel transfer : team.getTeamSubs()) {
	           PlayerModel playerIn = transfer.getIn();
	           if(playerIn != null) {
		           if(Integer.valueOf(playerIn.getCaptain()) == 1) {
		                captainJson.put("forename", playerIn.getForename());
		                captainJson.put("surname", playerIn.getSurname());
		                // The buy status passes the default locale to toUpperCase and the sold
		                // status uses the no-argument form, which also uses the default locale.
		                captainJson.put("status", mContext.getString(R.string.buy).toUpperCase(Locale.getDefault()));
		                int statusColour = getResources().getColor(R.color.kSecondaryColourOFF);
		                captainJson.put("colour", statusColour);
		                
		                isCaptainSet = true;
		            }
	           }
	           
	           PlayerModel playerOut= transfer.getOut();
	           if(playerOut != null) {
		           if(Integer.valueOf(playerOut.getCaptain()) == 1) {
		                captainJson.put("forename", playerOut.getForename());
		                captainJson.put("surname", playerOut.getSurname());
		                captainJson.put("status", mContext.getString(R.string.sold).toUpperCase());
		                // Sold captains get the tertiary colour, while squad and bought captains
		                // get the secondary one.
		                int statusColour = getResources().getColor(R.color.kTertiaryColourOFF);
		                captainJson.put("colour", statusColour);
		                
		                isCaptainSet = true;
		            }
	           }
	        }
        }
        
        // An empty object becomes null so that setCaptainDetails takes its no-captain branch.
        if(isCaptainSet == false)
        	captainJson = null;

		return captainJson;
	}
	
	/**
	 * Marks a player's status in the list: a dedicated image when Utils has one, otherwise the
	 * circle drawable tinted with the status colour. Margins are raw pixels, 30 below in both
	 * cases and 15 to the right only for the tinted circle.
	 */
	private void updatePlayerStatus(String status, ImageView imageView) {
		int statusBgResId = Utils.getImageForStatus(status);
		
		if (statusBgResId != -1) {
			imageView.setBackgroundResource(statusBgResId);
			ViewGroup.MarginLayoutParams vlp = ((ViewGroup.MarginLayoutParams) imageView.getLayoutParams());
			vlp.bottomMargin = 30;
			imageView.setLayoutParams(vlp);
		} else {
			imageView.setBackgroundResource(R.drawable.circle);
			int statusColour = Utils.getColourForStatus(status);
			((GradientDrawable)imageView.getBackground().mutate()).setColor(getResources().getColor(statusColour));
			ViewGroup.MarginLayoutParams vlp = ((ViewGroup.MarginLayoutParams) imageView.getLayoutParams());
			vlp.rightMargin = 15;
			vlp.bottomMargin = 30;
			imageView.setLayoutParams(vlp);
		}
	}
	
	/**
	 * Rebuilds the transfers tab from header values, a new adapter over the shared mTransfers
	 * list, and a request for transfer data that does not force a reload. Rows from an earlier
	 * load show at once because the list still holds them, until getTransfersData refreshes it.
	 */
	private void updateUITransfers() throws Exception {
		setContentView(R.layout.l_iteam_summary_transfers_3_0);
		TextView teamNameTv= (TextView) findViewById(R.id.text_iteam_name);
		TextView managerNameTv= (TextView) findViewById(R.id.text_mgr_name);
		TextView totalTv= (TextView) findViewById(R.id.text_total_points);
		TextView bankTv= (TextView) findViewById(R.id.text_bank);
		TextView pointsTv= (TextView) findViewById(R.id.text_value);
		TextView escrowTv= (TextView) findViewById(R.id.text_allocated);
		ImageView teamBadgeIV = (ImageView) findViewById(R.id.img_iteam_badge);
		ImageView teamFlagIV = (ImageView) findViewById(R.id.img_slice);

		teamNameTv.setText(team.teamName);
		// The bank is shown here as the plain number with an "m" suffix, unlike the one-decimal
		// format on the players tab.
		bankTv.setText(getString(R.string.pound)+String.valueOf(team.bank)+"m");
		managerNameTv.setText(String.format(Locale.getDefault(), getString(R.string.mgrNameFormat), team.managerFirstName, team.managerLastName));
		totalTv.setText(String.valueOf(team.points));
		pointsTv.setText(getString(R.string.pound)+String.valueOf(team.value)+getString(R.string.value_sufix));
		escrowTv.setText(getString(R.string.pound)+String.valueOf(team.escrow)+getString(R.string.value_sufix));
		Picasso.with(mContext).load(Utils.getColourSliceForComp(team.appType)).into(teamFlagIV);
		Picasso.with(mContext).load(Utils.getResId(Utils.generateBadgeName(team.badgeId, FiTConfig.Badge_Size.kLarge))).into(teamBadgeIV);
		mTransfersAdapter = new TeamTransfersAdapter(this, mTransfers);
		ListView mTransfersList = (ListView) findViewById(R.id.iteamTransfersListView);
		mTransfersList.setAdapter(mTransfersAdapter);
		((Button)findViewById(R.id.btn_tab_transfers)).setSelected(true);
        if (hideHome == true){
            findViewById(R.id.btn_title_home).setVisibility(View.GONE);
        }
        getTransfersData(false);
	}
	
	/**
	 * Shows the loading view, builds the transfers URL from the session id and team id, and asks
	 * LoadManager for it with forcesLoad and 900000 as passed. When data comes back at once it is
	 * parsed here. When null comes back the loading view stays up, and only mMessageReceiver
	 * dismisses it and fills the list, on a broadcast whose url extra equals teamTransfersUrl.
	 */
	private void getTransfersData(boolean forcesLoad) {
		LoadingView.showLoading(this, true);
		// Stored in the field before the request so that a broadcast for this URL is recognised.
		teamTransfersUrl = String.format(FiTConfig.g_getteamtransfers_url, SessionManager.getInstance().getDefaultSessionID(), team.teamId);
		String data = LoadManager.getInstance().dataForURLString(teamTransfersUrl,forcesLoad,900000);
		if(data != null){
			LoadingView.dismissLoading();
			try {
				transferDataLoaded(data);
			} catch (JSONException e) {
				Log.v(TAG, "JSON error when parsing server response for Team transfers: " + e.getLocalizedMessage());
				Utils.simpleAlert(this, mContext.getString(R.string.failedToGetTeamTransfers));
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Parses the data as a JSON array of transfer objects into mTransfers and refreshes the
	 * adapter. A malformed array throws to the caller, while a malformed element is logged and
	 * skipped and the others are kept. Requires mTransfersAdapter, which updateUITransfers
	 * creates.
	 */
	private void transferDataLoaded(String data) throws JSONException{
		if(data != null){
			JSONArray transfers = new JSONArray(data);
			mTransfers.clear(); // Clear before filling the list 
			for (int i = 0; i < transfers.length(); i++) {
				try {
					// The local name team hides the field of the same name; only a
					// TeamTransferModel is built here, and the team field is untouched.
					TeamTransferModel team = new TeamTransferModel(transfers.getJSONObject(i));
					mTransfers.add(team);
				} catch (JSONException e) {
					Log.v(TAG, "Couln't parse team transfer model: " + e.getLocalizedMessage());
					e.printStackTrace();
				}
			}
			// Notified once after the loop, so a single refresh covers the whole refilled list.
			mTransfersAdapter.notifyDataSetChanged();
		} else {
			Utils.simpleAlert(this, mContext.getString(R.string.failedToGetTeamTransfers));
		}
	}

	/**
	 * Rebuilds the head-to-head tab from h2hCurrent and h2hResults: header values, a played, won,
	 * drawn and lost summary, four fixture sections (current, upcoming, requests from others,
	 * requests this team sent) and then past results. Each section shows its title only above its
	 * first row, using the first flag that is reset before every section.
	 */
	private void updateUIH2H() throws Exception {
		setContentView(R.layout.l_iteam_summary_h2h_3_0);
		TextView teamNameTv= (TextView) findViewById(R.id.text_iteam_name);
		TextView managerNameTv= (TextView) findViewById(R.id.text_mgr_name);
		TextView totalTv= (TextView) findViewById(R.id.text_total_points);
		TextView bankTv= (TextView) findViewById(R.id.text_bank);
		TextView pointsTv= (TextView) findViewById(R.id.text_value);
		TextView escrowTv= (TextView) findViewById(R.id.text_allocated);
		
		TextView playedTv= (TextView) findViewById(R.id.text_played);
		TextView wonTv= (TextView) findViewById(R.id.text_won);
		TextView drawnTv= (TextView) findViewById(R.id.text_drawn);
		TextView lostTv= (TextView) findViewById(R.id.text_lost);

		ImageView teamBadgeIV = (ImageView) findViewById(R.id.img_iteam_badge);
		ImageView teamFlagIV = (ImageView) findViewById(R.id.img_slice);

		teamNameTv.setText(team.teamName);
		bankTv.setText(getString(R.string.pound)+String.valueOf(team.bank)+"m");
		managerNameTv.setText(String.format(Locale.getDefault(), getString(R.string.mgrNameFormat), team.managerFirstName, team.managerLastName));
		totalTv.setText(String.valueOf(team.points));
		pointsTv.setText(getString(R.string.pound)+String.valueOf(team.value)+getString(R.string.value_sufix));
		escrowTv.setText(getString(R.string.pound)+String.valueOf(team.escrow)+getString(R.string.value_sufix));
		
		playedTv.setText(String.valueOf(h2hResults.played));
		wonTv.setText(String.valueOf(h2hResults.won));
		drawnTv.setText(String.valueOf(h2hResults.draw));
		lostTv.setText(String.valueOf(h2hResults.lost));
		
		Picasso.with(mContext).load(Utils.getColourSliceForComp(team.appType)).into(teamFlagIV);
		try {
			// The badge is loaded synchronously here, unlike the Picasso loads on the other tabs;
			// an IllegalStateException is logged and the badge is left empty.
			teamBadgeIV.setImageDrawable(mContext.getResources().getDrawable(Utils.getResId(Utils.generateBadgeName(team.badgeId, FiTConfig.Badge_Size.kLarge))));
		} catch (IllegalStateException e) {
			Log.v(TAG, e.getLocalizedMessage());
		}
		((Button)findViewById(R.id.btn_tab_h2h)).setSelected(true);
        if (hideHome == true)
            findViewById(R.id.btn_title_home).setVisibility(View.GONE);
        
        LayoutInflater mInflater;
        LinearLayout mScrollContent;
        mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mScrollContent = (LinearLayout) findViewById(R.id.h2h_challenge_scroll_content);
        mScrollContent.removeAllViews();
        View child_fix_current;
        TextView status_current;
        ImageView img_team_budge_current;
        TextView text_team_name_current;
        TextView text_team_mach_result;
        TextView text_team_mgr_name_current;
        TextView text_team_wager_current;
        
        View child_fix_rec;
        TextView text_team_name_rec;
        TextView text_team_mgr_name_rec;
        TextView text_team_gw_rec;
        TextView text_team_wager_rec;
        ImageView img_team_budge_rec;
        
        LinearLayout v;
        // The no-results view starts hidden; the no-fixtures view is shown only when all four
        // lists are empty, and each of them must be non-null for these size checks.
        findViewById(R.id.h2h_challenges_no_results).setVisibility(View.GONE);
        if(h2hCurrent.currentChallenges.size() == 0 && h2hCurrent.otherChallengeRequests.size() == 0 && h2hCurrent.ownChallengeRequests.size() == 0 && h2hCurrent.upcomingChallenges.size() == 0)
        	findViewById(R.id.h2h_challenges_no_fixtures).setVisibility(View.VISIBLE);
        else
        {
        	findViewById(R.id.h2h_challenges_no_fixtures).setVisibility(View.GONE);
        	boolean first = true;
        	List<HeadtoheadCurrents.CurrentChallenges> cc = h2hCurrent.currentChallenges;
			if (cc.size() > 0) {
				for (HeadtoheadCurrents.CurrentChallenges currentChallenge : cc) {
					v = (LinearLayout) mInflater.inflate(
							R.layout.item_of_h2h_challenge_fixtures_current,
							mScrollContent, false);
					if(first == true){
						v.findViewById(R.id.challenge_current_title).setVisibility(View.VISIBLE);
						((TextView)v.findViewById(R.id.item_h2h_challenge_type_title)).setText(getString(R.string.text_h2h_challenges_challenge_current));
						first = false;
					}
					child_fix_current = v
							.findViewById(R.id.linear_h2h_challenges_fixtures);
					status_current = (TextView) v
							.findViewById(R.id.img_bonus_h2h_cf_status_present);
					img_team_budge_current = (ImageView) v
							.findViewById(R.id.img_bonus_h2h_cf_team_budge);
					text_team_name_current = (TextView) v
							.findViewById(R.id.text_bonus_h2h_cf_team_name);
					text_team_mach_result = (TextView) v
							.findViewById(R.id.text_bonus_h2h_team_mach_result);
					text_team_mgr_name_current = (TextView) v
							.findViewById(R.id.text_bonus_h2h_cf_team_mgr_name);
					text_team_wager_current = (TextView) v
							.findViewById(R.id.text_bonus_h2h_cf_team_wager);
					status_current.setVisibility(View.VISIBLE);
					img_team_budge_current
							.setImageDrawable(mContext
									.getResources()
									.getDrawable(
											Utils.getResId(Utils
													.generateBadgeName(
															currentChallenge.badgeId,
															FiTConfig.Badge_Size.kMedium))));
					// The tag holds the opponent team id, in the form onITeamClick turns back into
					// an int with Integer.parseInt on its toString.
					child_fix_current.setTag(currentChallenge.teamId);
					status_current.setTextColor(mContext.getResources()
							.getColor(R.color.kTertiaryColourOFF));
					text_team_name_current
							.setText(currentChallenge.opponentTeam);
					
					// Current fixtures show the live score as challenger points, a dash and
					// opponent points, for example "54 - 48".
					text_team_mach_result.setText(currentChallenge.challengerPoints + " - " + currentChallenge.opponentPoints);
					text_team_mgr_name_current
							.setText(currentChallenge.managerFirstname + " "
									+ currentChallenge.managerLastname);
					// Joins the pound string, the money wager from Wager.toString, the value
					// suffix, " + ", the credits wager and the credits label; a credits wager of
					// 10 contributes " + 10 " before the label.
					text_team_wager_current.setText(
							getString(R.string.pound) +
									Wager.toString(currentChallenge.wager) + 
									getString(R.string.value_sufix) + 
									" + " + 
									currentChallenge.fitCreditsWager +
									" " +
									getString(R.string.fitcredit_label)
							);
					mScrollContent.addView(v);
				}
			}
			
			// Reset so the upcoming section shows its own title on its first row.
			first = true;
			List<HeadtoheadCurrents.UpcomingChallenges> uc = h2hCurrent.upcomingChallenges;
			if (uc.size() > 0) {
				for (HeadtoheadCurrents.UpcomingChallenges upcomingChallenges : uc) {
					v = (LinearLayout) mInflater.inflate(
							R.layout.item_of_h2h_challenge_fixtures_current,
							mScrollContent, false);
					if(first == true){
						v.findViewById(R.id.challenge_current_title).setVisibility(View.VISIBLE);
						((TextView)v.findViewById(R.id.item_h2h_challenge_type_title)).setText(getString(R.string.text_h2h_challenges_challenge_upcoming));
						first = false;
					}
					child_fix_current = v
							.findViewById(R.id.linear_h2h_challenges_fixtures);
					status_current = (TextView) v
							.findViewById(R.id.img_bonus_h2h_cf_status_present);
					img_team_budge_current = (ImageView) v
							.findViewById(R.id.img_bonus_h2h_cf_team_budge);
					text_team_name_current = (TextView) v
							.findViewById(R.id.text_bonus_h2h_cf_team_name);
					text_team_mach_result = (TextView) v
							.findViewById(R.id.text_bonus_h2h_team_mach_result);
					text_team_mgr_name_current = (TextView) v
							.findViewById(R.id.text_bonus_h2h_cf_team_mgr_name);
					text_team_wager_current = (TextView) v
							.findViewById(R.id.text_bonus_h2h_cf_team_wager);
					// Upcoming rows reuse the current-fixture layout and differ only in title,
					// status colour, and a game week label where current rows show the score.
					status_current.setVisibility(View.VISIBLE);
					img_team_budge_current
							.setImageDrawable(mContext
									.getResources()
									.getDrawable(
											Utils.getResId(Utils
													.generateBadgeName(
															upcomingChallenges.badgeId,
															FiTConfig.Badge_Size.kMedium))));
					child_fix_current.setTag(upcomingChallenges.teamId);
					status_current.setTextColor(mContext.getResources()
							.getColor(R.color.kQuinaryColourOFF));
					text_team_name_current
							.setText(upcomingChallenges.opponentTeam);
					
					// The gw string followed by the fixture week id, so week 12 is appended as 12.
					text_team_mach_result.setText(getString(R.string.gw)+upcomingChallenges.fixtureWeekId);
					text_team_mgr_name_current
							.setText(upcomingChallenges.managerFirstname + " "
									+ upcomingChallenges.managerLastname);
					text_team_wager_current.setText(
							getString(R.string.pound) +
									Wager.toString(upcomingChallenges.wager) + 
									getString(R.string.value_sufix) + 
									" + " + 
									upcomingChallenges.fitCreditsWager +
									" " +
									getString(R.string.fitcredit_label)
							);
					mScrollContent.addView(v);
				}
			}
        	// Requests from other teams use the request row layout, whose title view is only made
        	// visible, its text coming from the layout.
        	first = true;
        	// Add the list of challenge requests to the layout, from other players
			List<HeadtoheadCurrents.ChallengeRequests> cr = h2hCurrent.otherChallengeRequests;
			for (HeadtoheadCurrents.ChallengeRequests challengeRequest : cr) {
				v = (LinearLayout) mInflater.inflate(
						R.layout.item_of_h2h_challenge_fixtures_request,
						mScrollContent, false);

				child_fix_rec = v
						.findViewById(R.id.linear_h2h_challenges_fixtures_request);
				if(first == true){
					v.findViewById(R.id.challenge_request_title).setVisibility(View.VISIBLE);
					first = false;
				}				

				text_team_name_rec = (TextView) v
						.findViewById(R.id.text_h2h_challenges_fix_team_name);
				text_team_mgr_name_rec = (TextView) v
						.findViewById(R.id.text_h2h_challenges_fix_team_mgr_name);
				text_team_gw_rec = (TextView) v
						.findViewById(R.id.text_h2h_challenges_fix_team_gw);
				text_team_wager_rec = (TextView) v
						.findViewById(R.id.text_h2h_challenges_fix_team_wager);
				
				img_team_budge_rec = (ImageView) v
						.findViewById(R.id.img_h2h_challenges_fix_team_budge);

				// Same opponent team id tag as the fixture rows, read by onITeamClick.
				child_fix_rec.setTag(challengeRequest.teamId);

				text_team_name_rec.setText(challengeRequest.opponentTeam);
				text_team_mgr_name_rec
						.setText(challengeRequest.managerFirstname + " "
								+ challengeRequest.managerLastname);
				text_team_gw_rec.setText(getString(R.string.gw)+Integer.toString(challengeRequest.fixtureWeekId));
				text_team_wager_rec.setText(
						getString(R.string.pound) +
								Wager.toString(challengeRequest.wager) + 
								getString(R.string.value_sufix) + 
								" + " + 
								challengeRequest.fitCreditsWager +
								" " +
								getString(R.string.fitcredit_label)
						);
				img_team_budge_rec.setImageDrawable((mContext
						.getResources().getDrawable(Utils.getResId(Utils
								.generateBadgeName(challengeRequest.badgeId,
										FiTConfig.Badge_Size.kMedium)))));

				mScrollContent.addView(v);

			}

			// Send list of challenge requests Initiated, from own team
			cr = h2hCurrent.ownChallengeRequests;
			// Reset so the requests this team sent get their own title, shown through the same
			// title view id as the other requests section.
			first = true;
			for (HeadtoheadCurrents.ChallengeRequests challengeRequest : cr) {

				v = (LinearLayout) mInflater.inflate(
						R.layout.item_of_h2h_challenge_fixtures_request,
						mScrollContent, false);

				child_fix_rec = v
						.findViewById(R.id.linear_h2h_challenges_fixtures_request);
				if(first == true){
					v.findViewById(R.id.challenge_request_title).setVisibility(View.VISIBLE);
					first = false;
				}
				
				text_team_name_rec = (TextView) v
						.findViewById(R.id.text_h2h_challenges_fix_team_name);
				text_team_mgr_name_rec = (TextView) v
						.findViewById(R.id.text_h2h_challenges_fix_team_mgr_name);
				text_team_gw_rec = (TextView) v
						.findViewById(R.id.text_h2h_challenges_fix_team_gw);
				text_team_wager_rec = (TextView) v
						.findViewById(R.id.text_h2h_challenges_fix_team_wager);
				
				img_team_budge_rec = (ImageView) v
						.findViewById(R.id.img_h2h_challenges_fix_team_budge);

				child_fix_rec.setTag(challengeRequest.teamId);

				text_team_name_rec.setText(challengeRequest.opponentTeam);
				text_team_mgr_name_rec
						.setText(challengeRequest.managerFirstname + " "
								+ challengeRequest.managerLastname);
				text_team_gw_rec.setText(getString(R.string.gw)+Integer.toString(challengeRequest.fixtureWeekId));
				text_team_wager_rec.setText(
						getString(R.string.pound) +
								Wager.toString(challengeRequest.wager) + 
								getString(R.string.value_sufix) + 
								" + " + 
								challengeRequest.fitCreditsWager +
								" " +
								getString(R.string.fitcredit_label)
						);
				img_team_budge_rec.setImageDrawable((mContext
						.getResources().getDrawable(Utils.getResId(Utils
								.generateBadgeName(challengeRequest.badgeId,
										FiTConfig.Badge_Size.kMedium)))));

				mScrollContent.addView(v);
			}
        }
        
        // Results go into a separate container outside mScrollContent; when the results list is
        // empty, only the no-results message is shown.
        List<HeadtoheadResult> h2hr = h2hResults.headtoheadResults;
        if (h2hr.size() > 0) {
        	LinearLayout linear_bonus_h2h_result = (LinearLayout) findViewById(R.id.layout_bonus_h2h_result);
            ImageView img_bonus_h2h_res_team_budge;
            TextView text_bonus_h2h_res_status;
            TextView text_bonus_h2h_res_team_name_res;
            TextView text_bonus_h2h_res_team_mgr_name_res;
            TextView text_bonus_h2h_res_team_mach_result;
            TextView text_bonus_h2h_result_team_res;
            TextView text_bonus_h2h_result_team_wager;
            linear_bonus_h2h_result.setVisibility(View.VISIBLE);
            for (HeadtoheadResult headToHeadResult : h2hr) {
                // With a null root the attachToRoot argument has no effect, so the row is returned
                // unattached, its root's layout attributes from XML are not applied, and it takes
                // default params when added.
                View v2 = getLayoutInflater().inflate(R.layout.item_of_bonus_h2h_result, null, true);
                v2.setTag(headToHeadResult.teamId);
                // get fields
                text_bonus_h2h_res_status = (TextView) v2
                        .findViewById(R.id.text_bonus_h2h_res_status);
                img_bonus_h2h_res_team_budge = (ImageView) v2
                        .findViewById(R.id.img_bonus_h2h_res_team_budge);
                text_bonus_h2h_res_team_name_res = (TextView) v2
                        .findViewById(R.id.text_bonus_h2h_res_team_name);
                text_bonus_h2h_res_team_mach_result = (TextView) v2
                        .findViewById(R.id.text_bonus_h2h_res_team_mach_result);
                text_bonus_h2h_res_team_mgr_name_res = (TextView) v2
                        .findViewById(R.id.text_bonus_h2h_res_team_mgr_name);
                text_bonus_h2h_result_team_res = (TextView) v2
                        .findViewById(R.id.text_bonus_h2h_res_team_result);
                text_bonus_h2h_result_team_wager = (TextView) v2
                        .findViewById(R.id.text_bonus_h2h_result_team_wager);

                // set values
                text_bonus_h2h_res_status.setText(
                		String.format(mContext.getString(R.string.gameweekformat), headToHeadResult.fixtureWeekId));
                img_bonus_h2h_res_team_budge
                        .setImageDrawable((mContext
                                .getResources()
                                .getDrawable(
                                        Utils.getResId(Utils
                                                .generateBadgeName(
                                                        headToHeadResult.badgeId,
                                                        FiTConfig.Badge_Size.kMedium)))));
                text_bonus_h2h_res_team_name_res
                        .setText(headToHeadResult.opponentTeamName);
                
                // Only WIN, DRAW and LOSE get a label; any other result leaves the text empty.
                String finalResultTxt = "";
                CompetitionResult koko = headToHeadResult.result;
                switch (koko) {
				case DRAW:
					finalResultTxt += mContext.getString(R.string.draw).toUpperCase(Locale.getDefault());
					break;
				case LOSE:
					finalResultTxt += mContext.getString(R.string.lost).toUpperCase(Locale.getDefault());
					break;
				case WIN:
					finalResultTxt += mContext.getString(R.string.won).toUpperCase(Locale.getDefault());
					break;
	
				default:
					break;
				}
                text_bonus_h2h_res_team_mach_result.setText(finalResultTxt);
                
                text_bonus_h2h_res_team_mgr_name_res
                        .setText(headToHeadResult.managerFirstname + " " + headToHeadResult.managerLastname);
                // Final score, in the same challenger then opponent order as current fixtures.
                text_bonus_h2h_result_team_res.setText(
                		headToHeadResult.challengerPoints +
                		" - " +
                		headToHeadResult.opponentPoints
                );
                text_bonus_h2h_result_team_wager.setText(
                		getString(R.string.pound) +
                				Wager.toString(headToHeadResult.wager) + 
                				getString(R.string.value_sufix) + 
                				" + " + 
                				headToHeadResult.fitCreditsWager +
                				" " +
                				getString(R.string.fitcredit_label)
                		);

                linear_bonus_h2h_result.addView(v2);
            }
        }
        else
        	findViewById(R.id.text_bonus_h2h_result).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Opens CaptainActivity for the current user's team, read fresh from TeamManager, and waits
	 * for a result under RESULT_CAPITAN.
	 */
	public void selectCaptan(View view){
		 currentUserTeamId = TeamManager.getInstance().getCurrentUserTeamId();
		 Intent intent = new Intent(this, CaptainActivity.class);
		 intent.putExtra("currentUserTeamId", currentUserTeamId);
		 startActivityForResult(intent, RESULT_CAPITAN);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		// Cancelled results are ignored. On success the captain line is refreshed from
		// team.captain into the views last found by updateUIPlayers, showing only the status and
		// surname.
		if (resultCode == Activity.RESULT_OK) {
			switch(requestCode) {
			case RESULT_CAPITAN:
				if(team.captain != null)
				{
					captainStatus.setText(team.captain.status);
					captainName.setText(team.captain.surname);
				}
				break;
			default:
				break;
			}
		}
	}
	
	public void home(View v) {
		 finish();
	}
	/**
	 * Starts the challenge check; this screen closes only if the server allows the challenge.
	 */
	public void challenge(View v) {
		 new ChallengeAsyncTask().execute();
	}
	
	// show a custom dialog
	public void showDialog(String msg) {
		 // Any exception while building or showing the dialog is printed and ignored, so showing a
		 // message never crashes the caller; the dialog closes on OK or, being cancelable, on
		 // back.
		 try{
			 	final Dialog dialogInvalid = new Dialog(this, R.style.NewDialog);
			    View view = LayoutInflater.from(this).inflate(R.layout.dialog_general, null);
			    ((TextView)view.findViewById(R.id.general_dialog_text)).setText(msg);
				view.findViewById(R.id.btn_dialog_alertbox_base_ok).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialogInvalid.dismiss();
					}
				});
				dialogInvalid.setContentView(view);
				dialogInvalid.setCancelable(true);
				dialogInvalid.show();
		 }catch(Exception err){err.printStackTrace();}
		
	}
	
	/**
	 * Does nothing when the players tab is already shown. With players already loaded the tab is
	 * redrawn at once; otherwise a new load starts, and its onPostExecute draws the tab only if
	 * isPlayers is still true by then, which the assignment below ensures unless the user switches
	 * away.
	 */
	public void pressedPlayers(View v) {
		if(isPlayers == false) {
			if(players != null) {
                try {
					updateUIPlayers();
				} catch (Exception e) {
					e.printStackTrace();
				}
            } else {
                playersTask = new GetSelectedTeamPlayersAsyncTask();
                playersTask.execute();
            }
			
			isPlayers = true;
			isTransfers = false;
			isH2H = false;
		}
	}
	
	/**
	 * Always rebuilds the transfers tab and requests its data when switching to it; unlike the
	 * other two tabs there is no branch for already-loaded data.
	 */
	public void pressedTransfers(View v) {
		if(isTransfers == false) {
			try {
				updateUITransfers();
			} catch (Exception e) {
				e.printStackTrace();
			}
			isPlayers = false;
			isTransfers = true;
			isH2H = false;
		}
	}
	
	/**
	 * Does nothing when this tab is already shown. When h2h is set the tab is drawn at once;
	 * otherwise GetSelectedTeamH2HAsyncTask fetches the data and draws the tab itself on success.
	 * The flags change immediately, before any fetch finishes.
	 */
	public void pressedH2H(View v) {
		if(isH2H == false) {
			if(h2h != null) {
                try {
					updateUIH2H();
				} catch (Exception e) {
					e.printStackTrace();
				}
            } else {
                new GetSelectedTeamH2HAsyncTask().execute();
            }
			isPlayers = false;
			isTransfers = false;
			isH2H = true;
		}
	}
	
	/**
	 * Opens the team whose id is the tapped view's tag in a fresh instance of this screen, keeping
	 * the previous id in ID_TEAM_SELECTED_OLD. ID_TEAM_SELECTED must be set before startActivity
	 * because the new instance reads it in onCreate; finish only marks this instance to close, so
	 * the lines after it still run.
	 */
	public void onITeamClick(View v) {
	    FiTState.IS_OTHER_TEAM_FROM_ITEAM_SUMMARY = true;
	    finish();
	    FiTState.ID_TEAM_SELECTED_OLD = FiTState.ID_TEAM_SELECTED;
        // The tag must parse as an integer, such as the team ids set on the head-to-head rows;
        // anything else throws NumberFormatException.
        FiTState.ID_TEAM_SELECTED = Integer.parseInt(v.getTag().toString());
        Intent i = new Intent(this, ITeamSummaryPlayersTransfersH2HActivity.class);
        startActivity(i);
	}
	
	public void goToManagerPage(View v)
	{
		// Needs a loaded team, so a tap before the players load finishes does nothing.
		if(team != null)
		{
			Intent manager = new Intent(this, ManagerActivity.class);
			FiTState.IS_MANAGER_FROM_ITEAM_SUMMARY = true;
			manager.putExtra("otherManagerId", team.userId);
			startActivity(manager);
		}
	}
	
	/**
	 * Fetches current challenges and results for teamId off the UI thread, then draws the
	 * head-to-head tab on the UI thread. The two ClientOperation calls run first, and the data is
	 * then read back from HeadToHeadManager rather than from their return values. A connection
	 * failure shows a dialog, while a wrong server response only closes the loading view.
	 */
	private class GetSelectedTeamH2HAsyncTask extends AsyncTask<Void, Void, Void> {
        ClientError err;
		@Override
		protected void onPreExecute() {
			LoadingView.showLoading(mContext, false);
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			 try {
				ClientOperation.getInstance().getHeadtoheadCurrents(teamId);
				ClientOperation.getInstance().getHeadtoheadResults(teamId);
				// These fields are written on the worker thread; AsyncTask makes writes in
				// doInBackground visible to onPostExecute, which is where updateUIH2H reads them.
				h2hCurrent = HeadToHeadManager.getInsatnce().getHeadtoheadCurrents(teamId);
				h2hResults = HeadToHeadManager.getInsatnce().getHeadtoheadResults(teamId);
				err = ClientError.NO_ERROR;
			} catch (FiTConnectionExeption e) {err = ClientError.CONNECTION_ERROR;
			} catch (FiTWrongServerResponce e) {e.printStackTrace();err = ClientError.WRONG_SERVER_RESPONCE;}
			return null;
		}
		
        @Override
        protected void onPostExecute(Void ok) {
        	LoadingView.dismissLoading();
			switch (err) {
			case CONNECTION_ERROR:
				showDialog(getString(R.string.dialog_internet_connection_error_message));
				break;
			case WRONG_SERVER_RESPONCE:
	            break;
			case NO_ERROR:
				try {
					updateUIH2H();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	}
	
    /**
     * Loads the team for teamId in the background, then on the UI thread takes it from
     * TeamManager, sorts its players and draws the players tab if that tab is still selected. Any
     * exception other than a connection error is mapped to WRONG_SERVER_RESPONCE, which closes the
     * loading view with no message.
     */
    private class GetSelectedTeamPlayersAsyncTask extends AsyncTask<Void, Void, Void> {
    	ClientError err;
		@Override
		protected void onPreExecute() {
			LoadingView.showLoading(mContext, false);
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			 try {
				ClientOperation.getInstance().getUserTeam(teamId);
				err = ClientError.NO_ERROR;
			} catch (FiTConnectionExeption e) {err = ClientError.CONNECTION_ERROR;
			} catch (FiTWrongServerResponce e) {err = ClientError.WRONG_SERVER_RESPONCE;
			} catch (Exception e) {err = ClientError.WRONG_SERVER_RESPONCE;}
			return null;
		}
		
        @Override
        protected void onPostExecute(Void ok) {
        	LoadingView.dismissLoading();
			switch (err) {
			case CONNECTION_ERROR:
				showDialog(getString(R.string.dialog_internet_connection_error_message));
				break;
			case WRONG_SERVER_RESPONCE:
	            break;
			case NO_ERROR:
				// Read from TeamManager rather than from getUserTeam's return value; a null team
				// leaves the screen as it was.
				team = TeamManager.getInstance().getTeamForId(teamId);
				if(team != null)
				{
					// Sorting this list also orders team.players, since both names refer to the
					// same list object.
					players = team.players;
					Collections.sort(players, new SortPeakITeamPlayerList());
					try {
						// Skips drawing when the user has moved to another tab in the meantime, so
						// the loaded team is kept without replacing that tab's layout.
						if (isPlayers)
							updateUIPlayers();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	}
    
    /**
     * Asks the server whether the current user's team may challenge teamId and, in the same
     * background run, fetches fixture weeks, storing the response in FiTState. On success it sets
     * the selected team, clears the mini league id, sets the competition flag, closes this screen
     * and opens ChallengeITeamActivity; otherwise the server's description is shown.
     */
    private class ChallengeAsyncTask extends AsyncTask<Void, Void, AvailableHeadtoheadResponce> {
    	ClientError err;

		@Override
		protected void onPreExecute() {
			LoadingView.showLoading(mContext, false);
		}

		@Override
		protected AvailableHeadtoheadResponce doInBackground(Void... v) {
			AvailableHeadtoheadResponce responce = null;
			try 
            {
				responce = ClientOperation.getInstance().getHeadtoheadAvailable(TeamManager.getInstance().getCurrentUserTeamId(),teamId);
				// Stored before the fixture weeks call, so it stays in FiTState even if that call
				// then fails and err reports an error.
				FiTState.getInstance().setAvailableHeadtoheadResponce(responce);
				ClientOperation.getInstance().getFixtureWeeks();
	        	err = ClientError.NO_ERROR;
            }catch (FiTConnectionExeption err){ 
            	// The catch parameters are named err and hide the field, so the field is reached
            	// through ChallengeAsyncTask.this.
            	ChallengeAsyncTask.this.err = ClientError.CONNECTION_ERROR; 
            }catch (FiTWrongServerResponce err){ 
            	ChallengeAsyncTask.this.err = ClientError.WRONG_SERVER_RESPONCE;
            }
			
			return responce;
		}

		@Override
		protected void onPostExecute(AvailableHeadtoheadResponce responce) {
			LoadingView.dismissLoading();
			switch (err) {
			case CONNECTION_ERROR:
				showDialog(getString(R.string.dialog_internet_connection_error_message));
				break;
			case WRONG_SERVER_RESPONCE:
	            break;
			case NO_ERROR:
				if (responce.isOperationSuccess) {
		            FiTState.ID_TEAM_SELECTED = teamId;
		            FiTState.ID_MINILEAGUE = 0;
		            FiTState.IS_ACTIVITY_FROM_COMPETITION = true;
		            finish();
		            startActivity(new Intent(ITeamSummaryPlayersTransfersH2HActivity.this, ChallengeITeamActivity.class));
			     } 
			     else {
			        showDialog(responce.description);
			     }
				break;

			default:
				break;
			}
            
        }
    }
}
