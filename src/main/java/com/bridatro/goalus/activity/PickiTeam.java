/*
 * Drives the screen where a user builds an eleven-player team: it fetches the player list from the
 * server, shows it filtered by position and sorted by a stored preference, and adds or removes
 * players through the game engine singleton. The engine's teamSelection is the shared state. Each
 * add or remove here calls the engine first, then refreshes the pitch header (four per-position
 * rows of shirt views), the status and budget labels and the list adapter from that state. Player
 * data arrives either from the direct HTTP request or from a local broadcast whose url matches
 * requestUrl, and both paths go through dataLoaded. Confirming either opens the team details
 * screen or, when the launching intent carried updatingTeam, posts the selection to the server.
 */
package com.bridatro.goalus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.FiTState;
import com.bridatro.goalus.LoadManager;
import com.bridatro.goalus.LoadingView;
import com.bridatro.goalus.R;
import com.bridatro.goalus.RequestManager;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.adapter.PickiTeamListAdapter;
import com.bridatro.goalus.gameengine.FiTGameEngine;
import com.bridatro.goalus.model.PlayerModel;
import com.bridatro.goalus.model.TeamManager;
import com.bridatro.goalus.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PickiTeam extends Activity implements DialogInterface.OnClickListener
{
	/**
	 * Dialog ID handled by onCreateDialog; sortBtnPressed passes the literal 0, which equals this
	 * value.
	 */
	private static final int SORTALERT = 0;

	private StickyListHeadersListView list;
	private PickiTeamListAdapter listAdapter;

	private Dialog sortDialog;
	private View alertView;

	private LinearLayout keeperView, defendersView, midfieldersView, forwardsView;

	/**
	 * Full parsed response, never filtered; each position change rebuilds visiblePlayersList from
	 * it.
	 */
	private ArrayList<PlayerModel>playersList = new ArrayList<PlayerModel>();
	/**
	 * Passed to the adapter at creation and only ever cleared and refilled in place, never
	 * reassigned, before notifyDataSetChanged is called.
	 */
	private ArrayList<PlayerModel>visiblePlayersList = new ArrayList<PlayerModel>();
	/**
	 * Either "ALL" or a position code compared case-insensitively with each player's position; set
	 * in onCreate and by pressedPosition.
	 */
	public String currentPosition;
	/**
	 * False until reloadListView first runs: the first reload scrolls to position 0 (the pitch
	 * header) and later reloads scroll to position 1.
	 */
	private boolean firstLoadSeen;
	/**
	 * Set when the launching intent has any updatingTeam extra, whatever its value; it makes
	 * confirm post the team instead of opening team details.
	 */
	private boolean updatingTeam;
	private TextView mBudgetLbl;
	private TextView mTeamStatusLbl;

	/**
	 * URL of the last players request; the broadcast receiver only takes data whose url extra
	 * equals it.
	 */
	private String requestUrl = "";
	private Context mContext;
	private static final String TAG = PickiTeam.class.getCanonicalName();
	private LinearLayout mConfirmBtnLayout;
	private LinearLayout mUnlimitedChangesLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.l_pickiteam_activity);
		mContext = this;
		if(getIntent().hasExtra("updatingTeam"))
		{
			updatingTeam = true;
		}

		// Picking mode is started before any view reads teamSelection, because updateBankHeader
		// and checkPitch below both use it.
		FiTGameEngine.getInstance(mContext).startPickingNewTeam(null);
		mBudgetLbl = (TextView) findViewById(R.id.pickiteamBudgetLbl);
		mTeamStatusLbl = (TextView) findViewById(R.id.pickiteamPlayersLbl);
		list = (StickyListHeadersListView) findViewById(R.id.list);
		mConfirmBtnLayout = (LinearLayout) findViewById(R.id.confirmBtnLayout);
		mUnlimitedChangesLayout = (LinearLayout) findViewById(R.id.unlimitedChangesLayout);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE );
		// Because a non-null root is given, inflate attaches the layout to that new LinearLayout
		// and returns it, so headerLayout is the wrapper; findViewById still reaches the four
		// holders inside it.
		LinearLayout headerLayout = (LinearLayout) inflater.inflate( R.layout.l_pickiteam_pitchheader, new LinearLayout(mContext));

		keeperView = (LinearLayout) headerLayout.findViewById(R.id.keeperHolder);
		defendersView = (LinearLayout) headerLayout.findViewById(R.id.defendersHolder);
		midfieldersView = (LinearLayout) headerLayout.findViewById(R.id.midfieldersHolder);
		forwardsView = (LinearLayout) headerLayout.findViewById(R.id.forwardsHolder);

		// Added as a non-selectable header, so list position 0 is the pitch and position 1 is the
		// first player row.
		list.addHeaderView(headerLayout,null,false);

		// Assign adapter to ListView
		listAdapter = new PickiTeamListAdapter(this, visiblePlayersList);
		list.setAdapter(listAdapter);

		// Built once and reused each time the sort dialog is created; its tick images are set
		// before it is first shown.
		alertView = LayoutInflater.from(this).inflate(R.layout.dialog_alertbox_base_5options,  new LinearLayout(mContext));
		setSortAlertTick();

		// Set before the asynchronous request can complete, because sortPlayersForPosition calls
		// equalsIgnoreCase on it.
		currentPosition = "ALL";

		updateBankHeader();
		getActivityData();

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Registered here and removed in onPause, so broadcasts are only handled while the screen
		// is in front.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("loadmanagerloadeddata"));

		JSONObject obj = LoadManager.getInstance().app();
		// When the app config is null, the banner keeps whatever visibility it already had.
		if(obj != null)
		{
			boolean preseason = obj.optBoolean("preseason", false);
			if(preseason)
			{
				TextView preseasonMsg  = (TextView) mUnlimitedChangesLayout.findViewById(R.id.unlimitedChangesMsg);

				// The fallback, an upper-cased not-available string, is still passed through
				// convertStringLocalTime and the formatter.
				String seasonStart = obj.optString("seasonstart", mContext.getString(R.string.na).toUpperCase());
				// Pattern gives the full weekday, two-digit day, full month name and year, then
				// 12-hour time with an AM/PM marker, in the device locale.
				SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd MMMM yyyy - h:mma", Locale.getDefault());
				seasonStart = sdf.format(Utils.convertStringLocalTime(seasonStart));

				String msg = mContext.getString(R.string.youcanmakeunlimitedchangestoyourstartinglineupuntil);
				String formattedMsg = String.format(msg, seasonStart);
				preseasonMsg.setText(formattedMsg);

				mUnlimitedChangesLayout.setVisibility(View.VISIBLE);
				Log.v(TAG, "Show preseason");
			}
			else
			{
				Log.v(TAG, "Hide preseason");
				mUnlimitedChangesLayout.setVisibility(View.GONE);
			}
		}

		// Rebuilds every shirt from teamSelection on each resume, so the pitch matches engine
		// state whatever happened while paused.
		checkPitch(true);

		updateBankHeader();
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The Menu key opens the selection dialog for removing players; the braced block after the
		// if is a plain block, so every other key goes to super.
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			presentTeamSelection(null);
			return true;
		}
		{	// Fall-through on any other key events
			return super.onKeyDown(keyCode, event);
		}
	}

	public void closePreseasonMsgPressed(View view)
	{
		// Hidden only until the next onResume recomputes the preseason state.
		mUnlimitedChangesLayout.setVisibility(View.GONE);
	}

	private void checkPitch(boolean all)
	{
		// With all true, the four rows are cleared and one shirt is added per selected player.
		// With all false, child counts are compared with the selection and only rows whose counts
		// differ are rebuilt; for example, after selling one of four defenders the defender row
		// has 4 shirts against 3 players, so only that row is cleared and refilled.
		if(all)
		{
			keeperView.removeAllViews();
			defendersView.removeAllViews();
			midfieldersView.removeAllViews();
			forwardsView.removeAllViews();

			for (PlayerModel player : FiTGameEngine.getInstance(mContext).teamSelection)
			{
				updatePitchView(player, true);
			}
		}
		else
		{
			int numKeepers = keeperView.getChildCount();
			int numDefenders = defendersView.getChildCount();
			int numMidfielders = midfieldersView.getChildCount();
			int numForwards = forwardsView.getChildCount();

			int numPitch = numKeepers + numDefenders + numMidfielders + numForwards;

			// Equal totals are taken to mean the pitch is already in step, so nothing is rebuilt.
			if(numPitch == FiTGameEngine.getInstance(mContext).teamSelection.size())
			{
				return;
			}

			ArrayList<PlayerModel>keepers = new ArrayList<PlayerModel>();
			ArrayList<PlayerModel>defenders = new ArrayList<PlayerModel>();
			ArrayList<PlayerModel>midfielders = new ArrayList<PlayerModel>();
			ArrayList<PlayerModel>forwards = new ArrayList<PlayerModel>();

			for (PlayerModel player : FiTGameEngine.getInstance(mContext).teamSelection)
			{
				// Any position other than GK, DEF or MID goes to forwards, the same mapping
				// updatePitchView uses.
				String pos = player.getPosition();
				if(pos.equalsIgnoreCase("GK"))
				{
					keepers.add(player);
				}
				else if(pos.equalsIgnoreCase("DEF"))
				{
					defenders.add(player);
				}
				else if(pos.equalsIgnoreCase("MID"))
				{
					midfielders.add(player);
				}
				else
				{
					forwards.add(player);
				}
			}

			if(keepers.size() != numKeepers)
			{
				// For keepers, fewer players than shirts clears the whole row, and more players
				// than shirts appends only the first keeper in the selection.
				if(keepers.size() < numKeepers)
				{
					keeperView.removeAllViews();
				}
				else
				{
					updatePitchView(keepers.get(0), true);
				}
			}

			if (defenders.size() != numDefenders)
			{
				defendersView.removeAllViews();
				for (PlayerModel player : defenders) {
					updatePitchView(player, true);
				}
			}

			if(midfielders.size() != numMidfielders)
			{
				midfieldersView.removeAllViews();
				for (PlayerModel player : midfielders) {
					updatePitchView(player, true);
				}
			}

			if(forwards.size() != numForwards)
			{
				forwardsView.removeAllViews();
				for (PlayerModel player : forwards) {
					updatePitchView(player, true);
				}
			}
		}
	}

	private void getActivityData()
	{
		LoadingView.showLoading(this, true);
		// The config URL is a format string that takes the session ID; the result is kept so the
		// receiver can match it.
		requestUrl = String.format(FiTConfig.g_getplayers_url, SessionManager.getInstance().getDefaultSessionID());

		RequestManager.get(requestUrl, null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				LoadingView.dismissLoading();

				// Bytes are decoded with the platform default charset.
				String responseString = new String(responseBody);
				try 
				{		
                    dataLoaded(responseString);	                
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					// A parse failure alerts and closes the screen, while an HTTP failure below
					// only alerts and leaves the screen open with an empty list.
					Utils.simpleAlert(mContext, mContext.getString(R.string.therewasaproblemloadingplayers));
					finish();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
				LoadingView.dismissLoading();
				Utils.simpleAlert(mContext, mContext.getString(R.string.couldntgetplayers));
			}
		});
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The loading view is dismissed for any broadcast, even one for another URL.
			LoadingView.dismissLoading();
			// Each broadcast must carry a url extra, since equals is called on it.
			if(intent.getStringExtra("url").equals(requestUrl))
			{
				String data = intent.getStringExtra("data");
				try
				{
					dataLoaded(data);
				}
				catch (JSONException e)
				{
					Log.v(TAG, "Couldn't parse data: " + e.getLocalizedMessage());
					e.printStackTrace();
				}
			}
		}
	};

	private void dataLoaded(String data) throws JSONException
	{
		// Null data only raises an alert and leaves the current lists as they are. Non-null data
		// replaces both lists, then re-applies the current position filter and the stored sort.
		if(data != null)
		{
            playersList.clear();
            visiblePlayersList.clear();

            final JSONArray jsonArray = new JSONArray(data);

            for (int loop = 0; loop < jsonArray.length(); loop++)
            {
                // getJSONObject throws JSONException if an element is not an object; the exception
                // goes up to the caller, which handles it.
                PlayerModel playerModel = new PlayerModel(jsonArray.getJSONObject(loop));
                playersList.add(playerModel);
            }

            sortPlayersForPosition();
		}
		else
		{
			Utils.simpleAlert(this, mContext.getString(R.string.failedtogetplayers));
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Ends picking with false, the same as the cancel button; only confirm passes true.
		FiTGameEngine.getInstance(mContext).endPickingNewTeam(false);
		finish();
	}

	/******************************************************************************************/
	/*																						  */
	/* Button press methods																	  */
	/*																						  */
	/******************************************************************************************/

	public void pickiteamCancelBtnPressed(View view)
	{
		// Leaves without saving by ending picking with false before closing.
		FiTGameEngine.getInstance(mContext).endPickingNewTeam(false);
		finish();
	}

	public void pickiteamHelpBtnPressed(View view)
	{
		Intent intent = new Intent(this, HelpV2Pager.class);
        // The help topic is passed as the enum's ordinal.
        intent.putExtra("topic", HelpV2.HelpTopics.eChoosingTeamTopic.ordinal());
		startActivity(intent);
	}

	
	public void sortBtnPressed(View view)
	{
		// Activity.showDialog calls onCreateDialog only the first time for an ID and reuses that
		// dialog afterwards.
		showDialog(0);
	}
	
	public void pitchBtnPressed(View view)
	{
		// Position 0 is the pitch header.
		list.smoothScrollToPosition(0);
	}

	/******************************************************************************************/
	/*																					      */
	/* Sorting alert methods									  							  */
	/*																						  */
	/******************************************************************************************/
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// A dialog is created for any ID, but only SORTALERT gets content. It is kept in
		// sortDialog so sortOptionSelected can dismiss it.
		sortDialog = new Dialog(this, R.style.NewDialog);
		
		switch(id)
		{
		case SORTALERT:
		sortDialog.setContentView(alertView);
			break;
		}
		
		return sortDialog;
	}

	public void sortOptionSelected(View view)
	{
		// The option's tag is the sort key. It is stored through Utils and must equal one of the
		// localized strings that setSortAlertTick and sortVisiblePlayers compare against.
		String selectedSort = (String) view.getTag();
		Utils.setPlayerSort(mContext, selectedSort);
		
		setSortAlertTick();
		sortVisiblePlayers();
		
		sortDialog.dismiss();
	}
	
	private void setSortAlertTick()
	{
		//set the ticks on the current preference
		ImageView alphabet, club, points, value, form;
		alphabet = (ImageView) alertView.findViewById(R.id.img_alphabetical);
		club = (ImageView) alertView.findViewById(R.id.img_club);
		points = (ImageView) alertView.findViewById(R.id.img_points);
		value = (ImageView) alertView.findViewById(R.id.img_value);
		form = (ImageView) alertView.findViewById(R.id.img_form);
		
		// The stored key is compared with localized string resources, so at most one tick shows,
		// and none if the key matches no option.
		String selectedSort = Utils.getPlayerSort(mContext);
		
		alphabet.setVisibility(selectedSort.equalsIgnoreCase(mContext.getString(R.string.alphabetical)) ? View.VISIBLE : View.GONE);
		club.setVisibility(selectedSort.equalsIgnoreCase(mContext.getString(R.string.club)) ? View.VISIBLE : View.GONE);
		points.setVisibility(selectedSort.equalsIgnoreCase(mContext.getString(R.string.points)) ? View.VISIBLE : View.GONE);
		value.setVisibility(selectedSort.equalsIgnoreCase(mContext.getString(R.string.value)) ? View.VISIBLE : View.GONE);
		form.setVisibility(selectedSort.equalsIgnoreCase(mContext.getString(R.string.form)) ? View.VISIBLE : View.GONE);
	}
	
	private void sortVisiblePlayers()
	{
		// Any key that is not alphabetical, club, value or points falls through to form, unknown
		// values included.
		String selectedSort = Utils.getPlayerSort(mContext);

		if(selectedSort.equalsIgnoreCase(mContext.getString(R.string.alphabetical)))
		{
			Collections.sort(visiblePlayersList, new sortAlphabetical());
		}
		else if(selectedSort.equalsIgnoreCase(mContext.getString(R.string.club)))
		{
			// Collections.sort is stable, so sorting by position and then by club gives club order
			// with position order kept inside each club; for two players of one club, a GK stays
			// before a MID.
			Collections.sort(visiblePlayersList, new sortPosition());
			Collections.sort(visiblePlayersList, new sortClub());
		}
		else if(selectedSort.equalsIgnoreCase(mContext.getString(R.string.value)))
		{
			Collections.sort(visiblePlayersList, new sortValue());
		}
		else if(selectedSort.equalsIgnoreCase(mContext.getString(R.string.points)))
		{
			Collections.sort(visiblePlayersList, new sortPoints());
		}
		else
		{
			Collections.sort(visiblePlayersList, new sortForm());
		}

		reloadListView();
	}

	private void reloadListView()
	{
		listAdapter.notifyDataSetChanged();

		//scroll to the item below the header
		list.smoothScrollToPosition((firstLoadSeen) ? 1 : 0);

		if(!firstLoadSeen)
		{
			firstLoadSeen = true;
		}
	}

	public void pressedPosition(View view)
	{
		// The tag is "ALL" or a position code such as GK.
		currentPosition = (String) view.getTag();
		sortPlayersForPosition();
	}

	private void sortPlayersForPosition()
	{
		visiblePlayersList.clear();
		
		// The comparison ignores case, so any capitalisation of ALL shows every player.
		if(!currentPosition.equalsIgnoreCase("ALL"))
		{
			for (PlayerModel player : playersList)
			{
				if(player.getPosition().equalsIgnoreCase(currentPosition))
				{
					visiblePlayersList.add(player);
				}
			}
		}
		else
		{
			visiblePlayersList.addAll(playersList);
		}

		sortVisiblePlayers();
	}

	public void buySellPressed(Integer playerIndex)
	{
		// The index is into visiblePlayersList, the adapter's filtered and sorted rows, not into
		// playersList.
		PlayerModel selectedPlayer = visiblePlayersList.get(playerIndex);

		// If the engine reports the player as already picked, it is sold and its shirt removed.
		// Otherwise a buy is tried, and a shirt is added only when buyPlayer returns true. The
		// labels and list refresh either way, so a refused buy still updates the status.
		if (FiTGameEngine.getInstance(mContext).purchaseStateForPlayer(selectedPlayer) == FiTGameEngine.PurchaseState.ESellPlayer)
		{
			FiTGameEngine.getInstance(mContext).sellPlayer(selectedPlayer);
			updatePitchView(selectedPlayer, false);
		}
		else if(FiTGameEngine.getInstance(mContext).buyPlayer(selectedPlayer))
		{
			updatePitchView(selectedPlayer, true);
		}

		updateBankHeader();
		listAdapter.notifyDataSetChanged();
	}

	public void playerNamePressed(Integer playerIndex)
	{
		// Indices past the end of the visible list are ignored.
		if(playerIndex < visiblePlayersList.size())
		{
			Intent intent = new Intent(this, ITeamPlayerPageActivity.class);
			intent.putExtra("player", visiblePlayersList.get(playerIndex));
			// The team ID extra is a fixed value, not taken from the player.
			intent.putExtra("teamid", "premierleague");
			startActivity(intent);
		}
	}
	
	/******************************************************************************************/
	/*																						  */
	/* Bank methods																			  */
	/*																						  */
	/******************************************************************************************/


	private void updateBankHeader()
	{
		// 11 is the squad size this screen fills.
		int color;

		FiTGameEngine engine = FiTGameEngine.getInstance(mContext);
		// For example, 8 selected gives 3 remaining and the "need more players" message with the
		// plural suffix, while 1 remaining uses an empty suffix. At exactly 11, validateTeam sets
		// the message and the confirm button.
		int playersRemaining = 11 - engine.teamSelection.size();

		if(playersRemaining == 0)
		{
			validateTeam();
		}
		else
		{
			// The club-limit message takes priority over the remaining-count message while the
			// team is incomplete.
			if(!engine.validNumberOfPlayersFromEachTeam(engine.teamSelection))
			{
				mTeamStatusLbl.setText(mContext.getString(R.string.toomanyplayersfromsameclub));
				color = ContextCompat.getColor(mContext, R.color.kTertiaryColourOFF);
				mTeamStatusLbl.setTextColor(color);
			}
			else
			{
				String plural = (playersRemaining == 1) ? "" : mContext.getString(R.string.plural);

				String msg = mContext.getString(R.string.youneedmoreplayersformat);
				String formattedMsg = String.format(msg, playersRemaining, plural);
				mTeamStatusLbl.setText(formattedMsg);
				color = ContextCompat.getColor(mContext, R.color.kOctonaryColourOFF);
				mTeamStatusLbl.setTextColor(color);
			}

			mConfirmBtnLayout.setVisibility(View.GONE);
		}

		// A budget of exactly zero counts as fine; only a negative budget takes the tertiary
		// colour, which validateTeam also uses for errors.
		boolean amountIsOverZero = !(engine.remainingTeamBuildingBudget() < 0);

		color = ContextCompat.getColor(mContext, R.color.kTertiaryColourOFF);
		int color2 = ContextCompat.getColor(mContext, R.color.kSecondaryColourOFF);
		mBudgetLbl.setTextColor(amountIsOverZero ? color2 : color);

		String msg = mContext.getString(R.string.budgetleftformat);
		mBudgetLbl.setText(String.format(msg,engine.remainingTeamBuildingBudget()));
	}

	private void updatePitchView(PlayerModel player, boolean add)
	{
		// Same position-to-row mapping as checkPitch: unknown positions go to forwards.
		LinearLayout pitchView = (player.getPosition().equalsIgnoreCase("GK")) ? keeperView :
			(player.getPosition().equalsIgnoreCase("DEF")) ? defendersView :
				(player.getPosition().equalsIgnoreCase("MID")) ? midfieldersView : forwardsView;


		// Removal matches the shirt's tag (the player ID set in createShirtView) ignoring case and
		// removes only the first match. Adding does not check for an existing shirt; checkPitch is
		// what clears rows.
		if(!add)
		{
			for (int i = 0; i < pitchView.getChildCount(); i++)
			{
				View childView = pitchView.getChildAt(i);
				if(((String)childView.getTag()).equalsIgnoreCase(player.getPlayerId()))
				{
					pitchView.removeView(childView);
					return;
				}
			}
		}
		else
		{
			View view = createShirtView(player);
			pitchView.addView(view);
		}
	}

	private View createShirtView(PlayerModel player)
	{
		View shirtViewLayout = View.inflate(mContext, R.layout.l_shirtview, null);
		// updatePitchView reads this tag to find the shirt for removal, and delPlayerPressed reads
		// the matching tag set on the delete button below.
		shirtViewLayout.setTag(player.getPlayerId());

		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// A weight of 1 makes the shirts in a row share its width equally.
		lParams.weight = 1;
		shirtViewLayout.setLayoutParams(lParams);

		ImageView imageView = (ImageView) shirtViewLayout.findViewById(R.id.shirtView);
		RelativeLayout nameHolder = (RelativeLayout) shirtViewLayout.findViewById(R.id.img_player_position);
		TextView nameView = (TextView) shirtViewLayout.findViewById(R.id.playerNameLbl);
		TextView pointsView = (TextView) shirtViewLayout.findViewById(R.id.playerPtsLbl);
		ImageButton deletePlayerBtn = (ImageButton) shirtViewLayout.findViewById(R.id.playerDelBtn);
		deletePlayerBtn.setTag(player.getPlayerId());

		nameView.setText(player.getSurname());
		// Points are a String here, so setText shows them as text rather than treating them as a
		// resource ID.
		pointsView.setText(player.getPoints());

		setNameHolderBg(player.getPosition(), nameHolder);

		String webURL = "https://cdn.example/teamshirtimages/iPhone_v2/%s.png";
		 
		String logoID;
		// Keepers share one shirt image name whatever their club; other players use their team ID.
		if(player.getPosition().equalsIgnoreCase("GK"))
		{
			logoID = "goalkeeper";
		}
		else
		{
			String teamId = player.getTeamId();
			logoID = teamId;
		}
		
		String url = String.format(Locale.getDefault(),webURL, logoID);
		
        // The 51 by 50 size is converted by Utils for the current display before resizing.
        int width = Utils.convertToDisplayMetrics(51, this);
        int height = Utils.convertToDisplayMetrics(50, this);
        
        // Picasso loads the image asynchronously, showing the blank shirt drawable until it
        // arrives.
        Picasso
        .with(this)
        .load(url)
        .placeholder(Utils.getResId("pitchview_playershirt_blank"))
        .resize(width, height)
        .into(imageView);

		return shirtViewLayout;
	}

		private void setNameHolderBg(String position, RelativeLayout nameHolder)
		{
			// Uses the same four-way mapping as the pitch rows, with any unknown position treated
			// as a forward.
			if(position.equalsIgnoreCase("GK"))
			{
				nameHolder.setBackgroundResource(R.drawable.pitchview_playernamepoints_goalkeeper);
			}
			else if(position.equalsIgnoreCase("DEF"))
			{
				nameHolder.setBackgroundResource(R.drawable.pitchview_playernamepoints_defender);
			}
			else if(position.equalsIgnoreCase("MID"))
			{
				nameHolder.setBackgroundResource(R.drawable.pitchview_playernamepoints_midfielder);
			}
			else
			{
				nameHolder.setBackgroundResource(R.drawable.pitchview_playernamepoints_forward);
			}
		}

	/******************************************************************************************/
	/*																						  */
	/* Confirm team methods																	  */
	/*																						  */
	/******************************************************************************************/

	private void validateTeam()
	{
		// Called from updateBankHeader only once 11 players are selected. Checks run in the order
		// budget, formation, club limit, and each failure overwrites the label, so when several
		// fail the club-limit message wins, then formation, then budget.
		boolean isValid = true;

		FiTGameEngine engine = FiTGameEngine.getInstance(mContext);

        int color;
		if(engine.remainingTeamBuildingBudget() < 0)
		{
			isValid = false;
			
			mTeamStatusLbl.setText(mContext.getString(R.string.youdonothaveenoughmoney));
            color = ContextCompat.getColor(mContext, R.color.kTertiaryColourOFF);
            mTeamStatusLbl.setTextColor(color);
		}
		
		if(!engine.validTeamFormation(engine.teamSelection))
		{
			isValid = false;

			mTeamStatusLbl.setText(mContext.getString(R.string.invalidteamformation));
            color = ContextCompat.getColor(mContext, R.color.kTertiaryColourOFF);
            mTeamStatusLbl.setTextColor(color);
		}
		
		if(!engine.validNumberOfPlayersFromEachTeam(engine.teamSelection))
		{
			isValid = false;
			
			mTeamStatusLbl.setText(mContext.getString(R.string.toomanyplayersfromsameclub));
            color = ContextCompat.getColor(mContext, R.color.kTertiaryColourOFF);
            mTeamStatusLbl.setTextColor(color);
		}
		
		if(isValid)
		{
			mTeamStatusLbl.setText(mContext.getString(R.string.youhavepicked11players));

            color = ContextCompat.getColor(mContext, R.color.kOctonaryColourOFF);
            mTeamStatusLbl.setTextColor(color);
			mConfirmBtnLayout.setVisibility(View.VISIBLE);
			// On success the list scrolls back to the pitch header.
			list.smoothScrollToPosition(0);
		}
		else
		{
			mConfirmBtnLayout.setVisibility(View.GONE);
		}
	}
	
	public void pickTeamConfirmPressed(View view)
	{
		// Picking is ended with true before either branch runs.
		FiTGameEngine.getInstance(mContext).endPickingNewTeam(true);

		if(updatingTeam)
		{
			try
			{
				sendUpdatedPlayers();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// This screen is finished before team details starts, and the shared flag is reset
			// first.
			finish();
			Intent intent = new Intent(this, ITeamDetailsActivity.class);
			FiTState.IS_PLAYER_LIST_FROM_PICK_ITEAM = false;
			startActivity(intent);
		}
	}

	private void sendUpdatedPlayers() throws JSONException
	{
		// Offline, only an alert is shown and no request is sent.
		if(Utils.dataConnection(mContext))
		{
			LoadingView.showLoading(mContext, true);

			FiTGameEngine.getInstance(mContext).endPickingNewTeam(true);

			// The body is a JSON array of objects holding "playerid", in teamSelection order. It
			// is sent as the string param "array" next to sessionid.
			JSONArray teamArray = new JSONArray();
			for (PlayerModel player : FiTGameEngine.getInstance(mContext).teamSelection) {
				JSONObject playerObject = new JSONObject();
				playerObject.put("playerid", player.getPlayerId());
				teamArray.put(playerObject);
			}

            RequestParams params = new RequestParams();
            params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            params.put("array", teamArray.toString());

			RequestManager.post(FiTConfig.g_update_user_team_url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
				{
					LoadingView.dismissLoading();
					String responseString = new String(responseBody);
					JSONObject responseObject = null;
					try
					{
						responseObject = new JSONObject(responseString);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}

					if(responseObject != null)
					{
						// responsecode 0 means success; optInt also returns 0 when the key is
						// absent.
						int responseCode = responseObject.optInt("responsecode");
						String description = responseObject.optString("description");

						if(responseCode == 0)
						{
							// On success the team is activated and team data refreshed. CLEAR_TOP
							// then returns to an existing home screen, closing the activities
							// above it.
							FiTGameEngine.getInstance(mContext).selectedTeamActivated();
							LoadManager.getInstance().refreshActiveTeamSpecificData();
							TeamManager.getInstance().resetNormal();

							Intent intent = new Intent(mContext, FiTHomeScreen.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
						else
						{
							Utils.simpleAlert(mContext, description);
							// When the server rejects the team, its description is shown and
							// picking mode is re-entered so the user can keep editing.
							FiTGameEngine.getInstance(mContext).startPickingNewTeam(null);
						}
					}
					else
					{
						// Reached when the body could not be parsed as a JSON object.
						Utils.simpleAlert(mContext, mContext.getString(R.string.iteamupdatefailed));
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
				{
					LoadingView.dismissLoading();
					Utils.simpleAlert(mContext, mContext.getString(R.string.iteamupdatefailed));
				}
			});
		}
		else
		{
			Utils.simpleAlert(mContext, mContext.getString(R.string.offlineerror));
		}
	}

	private class sortAlphabetical implements Comparator<PlayerModel>
	{
		public int compare(PlayerModel playerA, PlayerModel playerB)
		{
			// Ascending by surname, ignoring case.
			return playerA.getSurname().compareToIgnoreCase(playerB.getSurname());
		}
	}
	
	private class sortClub implements Comparator<PlayerModel>
	{
		public int compare(PlayerModel playerA, PlayerModel playerB)
		{
			// Ascending by team abbreviation, ignoring case; sortVisiblePlayers runs it after
			// sortPosition.
			return playerA.getTeamAbbr().compareToIgnoreCase(playerB.getTeamAbbr());
		}
	}
	
	private class sortPosition implements Comparator<PlayerModel>
	{
		public int compare(PlayerModel playerA, PlayerModel playerB)
		{
			// Order is GK, DEF, MID, then any other position, each matched ignoring case.
			int posA = getSortIndexForPosition(playerA.getPosition());
			int posB = getSortIndexForPosition(playerB.getPosition());
			
			if (posA < posB)
				return -1;
			else if (posA > posB)
				return 1;
			
			return 0;
		}
		
		private int getSortIndexForPosition(String pos)
		{
			if(pos.equalsIgnoreCase("gk"))
			{
				return 0;
			}
			if(pos.equalsIgnoreCase("def"))
			{
				return 1;
			}
			if(pos.equalsIgnoreCase("mid"))
			{
				return 2;
			}
			return 3;
		}
	}
	
	public class sortValue implements Comparator<PlayerModel>
	{
		@Override 
		public int compare(PlayerModel playerA, PlayerModel playerB)
		{ 
			String dataOne = playerA.getValue(); 
			String dataTwo = playerB.getValue(); 

			// The literal text "null" counts as 0. Any other non-numeric value makes parseFloat
			// throw NumberFormatException.
			if(playerA.getValue().equalsIgnoreCase("null"))
			{
				dataOne = "0";
			}
			if(playerB.getValue().equalsIgnoreCase("null"))
			{
				dataTwo = "0"; 
			}
			
			// Descending: a value of 7.5 returns -1 against 5.0, so it sorts first; equal values
			// keep their order because the sort is stable.
			if (Float.parseFloat(dataOne) > Float.parseFloat(dataTwo))
			{
				return -1; 
			} 
			else if (Float.parseFloat(dataOne) == Float.parseFloat(dataTwo))
			{
				return 0; 
			} 
			else
			{
				return 1; 
			} 
		}
	}
	
	public class sortPoints implements Comparator<PlayerModel>
	{
		@Override 
		public int compare(PlayerModel playerA, PlayerModel playerB)
		{ 
			String dataOne = playerA.getPoints(); 
			String dataTwo = playerB.getPoints();

			// Same rule as sortValue, applied to points: the literal text "null" is 0 and the
			// order is descending.
			if(playerA.getPoints().equalsIgnoreCase("null"))
			{
				dataOne = "0";
			}
			if(playerB.getPoints().equalsIgnoreCase("null"))
			{
				dataTwo = "0"; 
			}
			
			if (Float.parseFloat(dataOne) > Float.parseFloat(dataTwo))
			{
				return -1; 
			} 
			else if (Float.parseFloat(dataOne) == Float.parseFloat(dataTwo))
			{
				return 0; 
			} 
			else
			{
				return 1; 
			} 
		}
	}
	
	public class sortForm implements Comparator<PlayerModel>
	{
		@Override 
		public int compare(PlayerModel playerA, PlayerModel playerB)
		{ 
			String dataOne = playerA.getForm(); 
			String dataTwo = playerB.getForm();

			// Same rule as sortValue, applied to form; this is also the fallback for unknown sort
			// keys.
			if(playerA.getForm().equalsIgnoreCase("null"))
			{
				dataOne = "0";
			}
			if(playerB.getForm().equalsIgnoreCase("null"))
			{
				dataTwo = "0"; 
			}
			
			if (Float.parseFloat(dataOne) > Float.parseFloat(dataTwo))
			{
				return -1; 
			} 
			else if (Float.parseFloat(dataOne) == Float.parseFloat(dataTwo))
			{
				return 0; 
			} 
			else
			{
				return 1; 
			} 
		}	
	}

	/******************************************************************************************/
	/*																						  */
	/* Show team selection																	  */
	/*																						  */
	/******************************************************************************************/

	public void presentTeamSelection(View view)
	{
		// With no players selected, no dialog is shown.
		if(FiTGameEngine.getInstance(mContext).teamSelection.size() == 0)
		{
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setTitle(mContext.getString(R.string.currentiteamselectiontapplayertoremove));

		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
				android.R.layout.select_dialog_singlechoice);

        // Rows follow teamSelection order, so the dialog's which index maps straight onto
        // teamSelection in onClick.
        for (PlayerModel model : FiTGameEngine.getInstance(mContext).teamSelection) {
            arrayAdapter.add(model.getSurname());
        }
        
		builder.setNegativeButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener()
        {
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		// The activity is the row listener, while the OK button has its own listener and never
		// reaches onClick.
		builder.setAdapter(arrayAdapter, this);

		builder.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		FiTGameEngine engine = FiTGameEngine.getInstance(mContext);

		// The which index goes straight into teamSelection, so the selection must not have changed
		// since the dialog was built.
		PlayerModel player = engine.teamSelection.get(which);
		engine.sellPlayer(player);

		// Incremental refresh: only rows whose shirt count no longer matches the selection are
		// rebuilt.
		checkPitch(false);
		updateBankHeader();
		listAdapter.notifyDataSetChanged();
	}

	public void delPlayerPressed(View view)
	{
		// The tag is the player ID that createShirtView set on the delete button.
		String playerId = (String) view.getTag();

		FiTGameEngine engine = FiTGameEngine.getInstance(mContext);
		for(PlayerModel player : engine.teamSelection)
		{
			if (playerId.equalsIgnoreCase(player.getPlayerId()))
			{
				engine.sellPlayer(player);
				// The loop stops after the first match, so it does not continue over teamSelection
				// once sellPlayer has acted on it.
				break;
			}
		}

		// A tag matching no selected player sells nothing, but the pitch, labels and list still
		// refresh.
		checkPitch(false);
		updateBankHeader();
		listAdapter.notifyDataSetChanged();
	}
}
