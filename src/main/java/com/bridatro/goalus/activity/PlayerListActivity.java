/*
 * Shows a list of players loaded from the players URL, which the user can filter by tab, position
 * and team and can sort. getActivityData asks LoadManager for the data, which may come back at
 * once or later through the local broadcast receiver; either way dataLoaded turns the JSON into
 * playersList. sortPlayersForPosition then builds visiblePlayersList from the tab, the position
 * tag and any teamIds. sortVisiblePlayers orders that list by the saved sort preference and
 * refreshes the adapter, which shares that same list. When opened from transfers, a review button
 * shows position counts and the remaining budget for the team with its transfers included.
 */
package com.bridatro.goalus.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.LoadManager;
import com.bridatro.goalus.LoadingView;
import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.adapter.PlayerListAdapter;
import com.bridatro.goalus.gameengine.FiTGameEngine;
import com.bridatro.goalus.manager.ShortlistManager;
import com.bridatro.goalus.model.PlayerModel;
import com.bridatro.goalus.model.TeamManager;
import com.bridatro.goalus.webClient.SessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Handles the tab button clicks itself and opens a player's page when a list row is tapped; the
 * position, sort and review buttons call the public methods that take a View.
 */
public class PlayerListActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {

	// Enums
	// ================================================================================
	private enum PlayerListStates { eAllPlayers, eShortlistedPlayers }

	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private static final int SORTALERT = 0;
	private static final String TAG = PlayerListActivity.class.getCanonicalName();

	// Attributes
	// ================================================================================

	private Context mContext; //context
	
	/**
	 * Inflated once in onCreate and reused as the sort dialog's content, and as the root searched
	 * for the tick images.
	 */
	private View alertView; //sort dialog

	/**
	 * The selected tab button is also disabled, so tapping the current tab again does nothing.
	 */
	private Button mAllPlayersBtn; //toggle all/shortlisted player
	private Button mShortlistedPlayersBtn;
	/**
	 * Each position button's tag holds the position string that pressedPosition copies into
	 * currentPosition.
	 */
	private Button mAllBtn; //position select
	private Button mKeepersBtn;
	private Button mDefendersBtn;
	private Button mMidfieldersBtn;
	private Button mForwardsBtn;

	private TextView text_player_list_sort; //current sort

	private Dialog dialogSelections;
	/**
	 * Assigned in onCreateDialog and dismissed by sortOptionSelected after a choice is made.
	 */
	private Dialog sortDialog; //sort alert dialog
	
	/**
	 * Decides whether sortPlayersForPosition draws straight from playersList or only takes the
	 * players named in the shortlist.
	 */
	private PlayerListStates currentPlayerListState; //current tab
	/**
	 * "ALL" turns off position filtering; any other value is compared case-insensitively with each
	 * player's position.
	 */
	private String currentPosition; //current position tab

	// Views
	private PlayerListAdapter mPlayersListAdapter; //players list
	
	/**
	 * Cleared and refilled on each successful parse, so it always holds a single response.
	 */
	private ArrayList<PlayerModel> playersList = new ArrayList<PlayerModel>(); //all request players
	/**
	 * This same list object is given to the adapter, so it is only ever cleared and refilled in
	 * place and never reassigned; the adapter picks up changes after notifyDataSetChanged.
	 */
	private ArrayList<PlayerModel> visiblePlayersList = new ArrayList<PlayerModel>(); //players list shown in listview
	/**
	 * Empty means no team filter; it is filled only when the activity is opened from transfers
	 * with a "teamids" extra.
	 */
	private ArrayList<String> teamIds = new ArrayList<String>();

	// Server Requests

	private String requestUrl = "";

	// Callbacks
	// ================================================================================

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.l_player_list);
		mContext = this;

		// Intiialise views.
		mPlayersListAdapter = new PlayerListAdapter(this, visiblePlayersList);
		ListView listView = (ListView) findViewById(R.id.playersListView);
		listView.setAdapter(mPlayersListAdapter);
		listView.setOnItemClickListener(this);

		text_player_list_sort = (TextView) findViewById(R.id.text_player_sort);
		mAllBtn = (Button) findViewById(R.id.btn_player_list_all);
		mKeepersBtn = (Button) findViewById(R.id.btn_player_list_gk);
		mDefendersBtn = (Button) findViewById(R.id.btn_player_list_def);
		mMidfieldersBtn = (Button) findViewById(R.id.btn_player_list_mid);
		mForwardsBtn = (Button) findViewById(R.id.btn_player_list_for);

		// Matches the "ALL" value given to currentPosition below, so the highlighted button and
		// the filter agree from the start.
		mAllBtn.setSelected(true);
		mAllBtn.setTextAppearance(mContext, R.style.switchOn);

		//when opened from transfers, show the review button instead of home
		Intent playerIntent = getIntent();
		boolean getFromTransfers = playerIntent.getBooleanExtra("fromTransfers", false);
		
		if (getFromTransfers) {
			findViewById(R.id.btn_title_home).setVisibility(View.GONE); //hide home button
			findViewById(R.id.reviewBtn).setVisibility(View.VISIBLE); //show review button
			
			if (playerIntent.getExtras().containsKey("teamids")) {
				// Later limits every filter branch to players whose team id is in this list.
				teamIds.addAll(playerIntent.getStringArrayListExtra("teamids"));
			}
		}
		
		//init selection headers/buttons
		mAllPlayersBtn = (Button) findViewById(R.id.btn_tab_allplayers); //tabs
		mShortlistedPlayersBtn = (Button) findViewById(R.id.btn_tab_shortlistedplayers);

		mAllPlayersBtn.setOnClickListener(this);
		mShortlistedPlayersBtn.setOnClickListener(this);

		//button states
		mAllPlayersBtn.setSelected(true);
		mAllPlayersBtn.setEnabled(false);		
		
		currentPlayerListState = PlayerListStates.eAllPlayers;
		
		//sort alert box view intialisation
		//inflate the alert layout file and assign to the correct layout variable
		LayoutInflater alertInflator = LayoutInflater.from(this);
		LinearLayout tempLayout = new LinearLayout(this);
		// With a non-null root, inflate attaches the layout to tempLayout and returns tempLayout,
		// so alertView is that wrapper around the dialog layout.
		alertView = alertInflator.inflate(R.layout.dialog_alertbox_base_5options, tempLayout);

		//set the initial sort tick according to saved prefs
		setSortAlertTick();
		
		// This must be set before getActivityData, because a cached response is parsed on the spot
		// and filtered by position at once.
		currentPosition = "ALL";
		
		// The receiver stays registered until the activity is destroyed, so loads that finish
		// while it is paused are still received.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("loadmanagerloadeddata"));

		// Passing false lets LoadManager fetch from the network when the cache has nothing usable.
		getActivityData(false);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, including the first one after onCreate, so the shortlist and sort
		// preference are read again and the list shows any change made while the activity was
		// away.
		sortPlayersForPosition();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with the registration in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
	}

	/**
	 * Shows the loading view first; if LoadManager returns null, the loading view stays up until
	 * mMessageReceiver dismisses it when the broadcast arrives.
	 */
	private void getActivityData(boolean onlyFromCache) {
		LoadingView.showLoading(this, true);

		// Kept in a field so the receiver can tell which broadcast answers this request; the URL
		// includes the session id.
		requestUrl = String.format(FiTConfig.g_getplayers_url,
				SessionManager.getInstance().getDefaultSessionID());

		// Attempt to read immediately (cached data up to 15 minutes old).
		String urlData = LoadManager.getInstance().dataForURLString(requestUrl, onlyFromCache, 900000);

		// If we have data back now then use it.
		if (urlData != null) {
			LoadingView.dismissLoading();

			try {
				dataLoaded(urlData);
			} catch (JSONException e) {
				// dataLoaded clears playersList before parsing, so a failure at element 3 leaves
				// the first three players in place; refiltering shows what was parsed before the
				// error message appears.
				Log.v(TAG, "JSON error when parsing server response for Players: " + e.getLocalizedMessage());
				e.printStackTrace();
				sortPlayersForPosition();
				Utils.simpleAlert(this, mContext.getString(R.string.failedtogetplayers));
			}
		}
	}

	/**
	 * Replaces both lists with the players parsed from a JSON array; null data shows the failure
	 * alert and leaves the lists untouched.
	 */
	private void dataLoaded(String urlData) throws JSONException {
		if (urlData != null) {
			playersList.clear();
			visiblePlayersList.clear();

			JSONArray jsonPlayers = new JSONArray(urlData);

			for (int i = 0; i < jsonPlayers.length(); i++) {
				// Each array element must be a JSON object, or getJSONObject throws JSONException
				// and stops the loop.
				PlayerModel newPlayer = new PlayerModel(jsonPlayers.getJSONObject(i));
				playersList.add(newPlayer);
			}
			
			sortPlayersForPosition();
		} else {
			Utils.simpleAlert(this, mContext.getString(R.string.failedtogetplayers));
		}
	}

	/**
	 * Rebuilds visiblePlayersList from one of four branches: position or all, crossed with all
	 * players or the shortlist, each one further limited by teamIds when that list is not empty.
	 */
	private void sortPlayersForPosition() {
		visiblePlayersList.clear();

		if (!currentPosition.equalsIgnoreCase("ALL")) {
			if (currentPlayerListState == PlayerListStates.eAllPlayers) {
				for (PlayerModel player: playersList) {
					if (teamIds.size() == 0) {
						if (player.getPosition().equalsIgnoreCase(currentPosition)) {
							visiblePlayersList.add(player);
						}
					} else {
						if (player.getPosition().equalsIgnoreCase(currentPosition) && teamIds.contains(player.getTeamId())) {
							visiblePlayersList.add(player);
						}
					}
					
				}
			} else {	 //loop shorty
				// The shortlist is keyed by the current user's team id as a string; null leaves
				// the visible list empty.
				JSONArray shortlistedIds = ShortlistManager.getInstance().getShortlist(String.valueOf(TeamManager.getInstance().getCurrentUserTeamId()));

				if (shortlistedIds != null) {
					for (int i = 0; i < shortlistedIds.length(); i++) {
						// The shortlist drives the outer loop, so players are added in shortlist
						// order before sorting, and an id listed twice adds that player twice.
						String currId = shortlistedIds.optString(i);
						for (PlayerModel player: playersList) {
							if (teamIds.size() == 0) {
	
								if (player.getPlayerId().equalsIgnoreCase(currId) && player.getPosition().equalsIgnoreCase(currentPosition)) {
									visiblePlayersList.add(player);
								}
							} else {
								if (player.getPlayerId().equalsIgnoreCase(currId) && player.getPosition().equalsIgnoreCase(currentPosition) && teamIds.contains(player.getTeamId())) {
									visiblePlayersList.add(player);
								}
							}
						}
					}
				}
			}
		} else {
			if (currentPlayerListState == PlayerListStates.eAllPlayers) {
				if (teamIds.size() == 0) {
					// With no team filter and no position filter, every loaded player is shown.
					visiblePlayersList.addAll(playersList);
				} else {
					for (PlayerModel player : playersList) {
						if (teamIds.contains(player.getTeamId())) {
							visiblePlayersList.add(player);
						}
					}
				}	
			} else { //loop shorty
				JSONArray shortlistedIds = ShortlistManager.getInstance().getShortlist(String.valueOf(TeamManager.getInstance().getCurrentUserTeamId()));

				if (shortlistedIds != null) {
					for (int i = 0; i < shortlistedIds.length(); i++) {
						String currId = shortlistedIds.optString(i);
						for (PlayerModel player: playersList) {

							if (teamIds.size() == 0) {
								if (player.getPlayerId().equalsIgnoreCase(currId)) {
									visiblePlayersList.add(player);
								}
							} else {
								if (player.getPlayerId().equalsIgnoreCase(currId) && teamIds.contains(player.getTeamId())) {
									visiblePlayersList.add(player);
								}
							}
						}
					}
				}
			}
		}

		// Every branch ends here, so the list is sorted and the adapter refreshed after each
		// change of filter.
		sortVisiblePlayers();
	}
	
	// Navigation
	// ================================================================================

	/**
	 * Navigate back to home screen.
	 */
	public void home(View view) {
		finish();
	}

	/**
	 * Handle clicks
	 */
	@Override
	public void onClick(View v) {
		// Only the two tab buttons register this class as their listener in onCreate.
		switch (v.getId()) {
		case R.id.btn_tab_allplayers:
		case R.id.btn_tab_shortlistedplayers:
			tabSelected(v);
			break;

		case R.id.btn_dialog_alertbox_base_ok:
			dialogSelections.dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * Switch between all player/shortlist tabs
	 * @param button - button selected
	 */
	private void tabSelected(View button) {
		if (button.getId() == R.id.btn_tab_allplayers) {
			currentPlayerListState = PlayerListStates.eAllPlayers;
			mAllPlayersBtn.setSelected(true);
			mAllPlayersBtn.setEnabled(false);
			mShortlistedPlayersBtn.setSelected(false);
			mShortlistedPlayersBtn.setEnabled(true);
		} else {
			currentPlayerListState = PlayerListStates.eShortlistedPlayers;
			mAllPlayersBtn.setSelected(false);
			mAllPlayersBtn.setEnabled(true);
			mShortlistedPlayersBtn.setSelected(true);
			mShortlistedPlayersBtn.setEnabled(false);
		}

		// Switching tab keeps the current position filter and sort.
		sortPlayersForPosition();
	}

	/**
	 * Called when sort button selected
	 * @param button - button selected
	 */
	public void sortBtnPressed(View button) {
		// Activity-managed dialogs call onCreateDialog only on the first showDialog for an id, so
		// one sortDialog is built and then reused.
		showDialog(SORTALERT);
	}

	/**
	 * Show the correct dialog
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Different dialog content depending on id.
		sortDialog = new Dialog(this, R.style.NewDialog);
		// SORTALERT is the only id handled; any other id returns an empty dialog.
		switch (id) {
		case SORTALERT:
			sortDialog.setContentView(alertView);
		}

		return sortDialog;
	}

	/**
	 * Called when user chooses new sorting method
	 * @param button - button selected
	 */
	public void sortOptionSelected(View button) {
		// Save the new sort option
		Utils.setPlayerSort(mContext, (String) button.getTag());
		// The preference is saved first because setSortAlertTick and sortVisiblePlayers both read
		// it back rather than taking the tag directly.
		setSortAlertTick();
		sortVisiblePlayers();

		sortDialog.dismiss();
	}

	/**
	 * Tick the correct sort option on dialog
	 */
	private void setSortAlertTick() {
		// The saved value is compared with localized resource strings, so each option button's tag
		// must equal one of those strings.
		String sortMethod = Utils.getPlayerSort(mContext);

		// Set all option 
		ImageView imgAlphabetical = (ImageView) alertView.findViewById(R.id.img_alphabetical);
		ImageView imgClub = (ImageView) alertView.findViewById(R.id.img_club);
		ImageView imgPoints = (ImageView) alertView.findViewById(R.id.img_points);
		ImageView imgValue = (ImageView) alertView.findViewById(R.id.img_value);
		ImageView imgForm = (ImageView) alertView.findViewById(R.id.img_form);

		// At most one tick is visible; a saved value that matches none of the strings hides all
		// five.
		imgAlphabetical.setVisibility(sortMethod.equalsIgnoreCase(mContext.getString(R.string.alphabetical))? ImageView.VISIBLE : ImageView.GONE);
		imgClub.setVisibility(sortMethod.equalsIgnoreCase(mContext.getString(R.string.club))? ImageView.VISIBLE : ImageView.GONE);
		imgPoints.setVisibility(sortMethod.equalsIgnoreCase(mContext.getString(R.string.points))? ImageView.VISIBLE : ImageView.GONE);
		imgValue.setVisibility(sortMethod.equalsIgnoreCase(mContext.getString(R.string.value))? ImageView.VISIBLE : ImageView.GONE);
		imgForm.setVisibility(sortMethod.equalsIgnoreCase(mContext.getString(R.string.form))? ImageView.VISIBLE : ImageView.GONE);

		text_player_list_sort.setText(sortMethod); //update sort text title
	}

	/** 
	 * Sort comparator classes: allow use to adjust preferred sorting parameters easily
	 */
	// alphabetical
	private class sortAlphabetical implements Comparator<PlayerModel> {
		/**
		 * Ascending by surname, ignoring case.
		 */
		public int compare(PlayerModel m1, PlayerModel m2) {
			int result = m1.getSurname().compareToIgnoreCase(m2.getSurname());
			return result;
		}
	}
	// club
	private class sortClub implements Comparator<PlayerModel> {
		public int compare(PlayerModel m1, PlayerModel m2) {
			// Ascending by team abbreviation, ignoring case.
			int result = m1.getTeamAbbr().compareToIgnoreCase(m2.getTeamAbbr());
			return result;
		}
	}

	// points
	public class sortPoints implements Comparator<PlayerModel> {
		/**
		 * Descending, so higher points come first; the literal text "null" counts as 0, and any
		 * other non-numeric text makes parseFloat throw NumberFormatException.
		 */
		public int compare(PlayerModel m1, PlayerModel m2) {
			String m1Points = m1.getPoints();
			String m2Points = m2.getPoints();

			if (m1.getPoints().equalsIgnoreCase("null")) {
				m1Points = "0";
			}

			if (m2.getPoints().equalsIgnoreCase("null")) {
				m2Points = "0";
			}

			// Example: "12.5" against "null" compares 12.5 with 0 and returns -1, putting the 12.5
			// player first.
			if (Float.parseFloat(m1Points) > Float.parseFloat(m2Points)) return -1;
			if (Float.parseFloat(m1Points) == Float.parseFloat(m2Points)) return 0;
			return 1;
		}
	}

	// form - same as above but points replaced with form
	public class sortForm implements Comparator<PlayerModel> {
		/**
		 * Descending by form, with the same "null" to 0 rule and the same exception on non-numeric
		 * text.
		 */
		public int compare(PlayerModel m1, PlayerModel m2) {
			String m1Form = m1.getForm();
			String m2Form = m2.getForm();

			if (m1.getForm().equalsIgnoreCase("null")) {
				m1Form = "0";
			}

			if (m2.getForm().equalsIgnoreCase("null")) {
				m2Form = "0";
			}

			if (Float.parseFloat(m1Form) > Float.parseFloat(m2Form)) return -1;
			if (Float.parseFloat(m1Form) == Float.parseFloat(m2Form)) return 0;
			return 1;
		}
	}

	// value
	public class sortValue implements Comparator<PlayerModel> {
		/**
		 * Descending by value, with the same "null" to 0 rule.
		 */
		public int compare(PlayerModel m1, PlayerModel m2) {
			String m1Value = m1.getValue();
			String m2Value = m2.getValue();

			if (m1.getValue().equalsIgnoreCase("null")) {
				m1Value = "0";
			}

			if (m2.getValue().equalsIgnoreCase("null")) {
				m2Value = "0";
			}

			if (Float.parseFloat(m1Value) > Float.parseFloat(m2Value)) return -1;
			if (Float.parseFloat(m1Value) == Float.parseFloat(m2Value)) return 0;
			return 1;
		}
	}

	/**
	 * Sort list of players for chosen sort option
	 */
	private void sortVisiblePlayers() {
		// Any preference that matches none of the first four strings falls through to sorting by
		// form.
		String playerSort = Utils.getPlayerSort(mContext);

		if (playerSort.equalsIgnoreCase(mContext.getString(R.string.alphabetical))) {
			Collections.sort(visiblePlayersList, new sortAlphabetical());
		} else if (playerSort.equalsIgnoreCase(mContext.getString(R.string.club))) {
			// Collections.sort is stable, so sorting by position and then by club leaves each
			// club's players in GK, DEF, MID, FWD order; for example ARS MID, CHE GK, ARS GK
			// becomes CHE GK, ARS GK, ARS MID and then ARS GK, ARS MID, CHE GK.
			sortPosition sp = new sortPosition(); 
			Collections.sort(visiblePlayersList, sp);
			
			sortClub sc = new sortClub(); 
			Collections.sort(visiblePlayersList, sc);
			
		} else if (playerSort.equalsIgnoreCase(mContext.getString(R.string.value))) {
			Collections.sort(visiblePlayersList, new sortValue());
		} else if (playerSort.equalsIgnoreCase(mContext.getString(R.string.points))) {
			Collections.sort(visiblePlayersList, new sortPoints());
		} else {
			Collections.sort(visiblePlayersList, new sortForm());
		}

		reloadListView();
	}

	/**
	 * Update views
	 */
	private void reloadListView() {
		// Needed because the list was changed in place without the adapter being told.
		mPlayersListAdapter.notifyDataSetChanged();
	}

	/**
	 * Position sorting
	 * @param button - button pressed
	 */
	public void pressedPosition(View button) {
		//set selected and text appearance
		mAllBtn.setSelected(button == mAllBtn);
		// Only the pressed button is selected and styled as on; the other four get the off style.
		mAllBtn.setTextAppearance(mContext, (button == mAllBtn ? R.style.switchLongOn : R.style.switchLongOffPressed)); //text appearance
		mKeepersBtn.setSelected(button == mKeepersBtn);
		mKeepersBtn.setTextAppearance(mContext, (button == mKeepersBtn ? R.style.switchLongOn : R.style.switchLongOffPressed));
		mDefendersBtn.setSelected(button == mDefendersBtn);
		mDefendersBtn.setTextAppearance(mContext, (button == mDefendersBtn ? R.style.switchLongOn : R.style.switchLongOffPressed));
		mMidfieldersBtn.setSelected(button == mMidfieldersBtn);
		mMidfieldersBtn.setTextAppearance(mContext, (button == mMidfieldersBtn ? R.style.switchLongOn : R.style.switchLongOffPressed));
		mForwardsBtn.setSelected(button == mForwardsBtn);
		mForwardsBtn.setTextAppearance(mContext, (button == mForwardsBtn ? R.style.switchLongOn : R.style.switchLongOffPressed));

		// The tag is the position string, or "ALL" for the all button, and it drives the filter in
		// sortPlayersForPosition.
		currentPosition = (String)button.getTag();
		sortPlayersForPosition();
	}

	/**
	 * Builds a new review dialog on each press, with its own OK button that dismisses it.
	 */
	public void reviewPressed(View view) {
		//load dialog and add click listener to ok button
		final Dialog dialogSelections = new Dialog(this, R.style.NewDialog);
		LayoutInflater alertInflater = LayoutInflater.from(this);
		final View alertView = alertInflater.inflate(R.layout.dialog_alertbox_base_pickiteam_selectionsreview, new LinearLayout(this));

		Button okBtn = (Button) alertView.findViewById(R.id.btn_dialog_alertbox_base_ok);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogSelections.dismiss();
			}
		});
		
		//text views
		TextView gkCount = (TextView) alertView.findViewById(R.id.text_dialog_alertbox_base_pickiteam_selectionsreview_gk);
		TextView defCount = (TextView) alertView.findViewById(R.id.text_dialog_alertbox_base_pickiteam_selectionsreview_def);
		TextView midCount = (TextView) alertView.findViewById(R.id.text_dialog_alertbox_base_pickiteam_selectionsreview_mid);
		TextView forCount = (TextView) alertView.findViewById(R.id.text_dialog_alertbox_base_pickiteam_selectionsreview_for);
		TextView budget = (TextView) alertView.findViewById(R.id.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget);
		
		FiTGameEngine engine = FiTGameEngine.getInstance(mContext);
		// Counts come from the team with pending transfers applied, not from the list shown here.
		ArrayList<PlayerModel> team = engine.teamWithTransfersIncluded();
		Float remaining = engine.remainingTransferBudget(true);
		
		int gkNum = 0, defNum = 0, midNum = 0, forNum = 0;
		for (PlayerModel player : team) {
			// Any position other than GK, DEF or MID, including one it does not recognise, is
			// counted as a forward.
			if (player.getPosition().equalsIgnoreCase("GK")) gkNum++;
			else if (player.getPosition().equalsIgnoreCase("DEF")) defNum++;
			else if (player.getPosition().equalsIgnoreCase("MID")) midNum++;
			else forNum++;
		}
		
		// Counts above 1 keeper, 5 defenders, 5 midfielders or 3 forwards are shown in the
		// highlight colour.
		if (gkNum > 1) gkCount.setTextColor(ContextCompat.getColor(mContext, R.color.kTertiaryColourOFF));
		if (defNum > 5) defCount.setTextColor(ContextCompat.getColor(mContext, R.color.kTertiaryColourOFF));
		if (midNum > 5) midCount.setTextColor(ContextCompat.getColor(mContext, R.color.kTertiaryColourOFF));
		if (forNum > 3) forCount.setTextColor(ContextCompat.getColor(mContext, R.color.kTertiaryColourOFF));

		gkCount.setText(String.format(Locale.getDefault(), "%d", gkNum));
		defCount.setText(String.format(Locale.getDefault(), "%d", defNum));
		midCount.setText(String.format(Locale.getDefault(), "%d", midNum));
		forCount.setText(String.format(Locale.getDefault(), "%d", forNum));
		
		if (remaining < 0) {
			budget.setTextColor(ContextCompat.getColor(mContext, R.color.kTertiaryColourOFF));
		}
		// The sign is added by hand and the absolute value is formatted to one decimal place; for
		// example, -1.5 shows as "-£1.5m" in the highlight colour.
		budget.setText(String.format(Locale.getDefault(), "%s\u00A3%.1fm", (remaining < 0 ? "-" : ""), Math.abs(remaining)));

		dialogSelections.setContentView(alertView);
		dialogSelections.show();
	}
	
	@Override
	public void onBackPressed() {
		//go back home
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {

		// Guards against a tap on a row at or past the end of the visible list.
		if (position < visiblePlayersList.size()) {
			Intent intent = new Intent(PlayerListActivity.this, ITeamPlayerPageActivity.class);
			// Sends the tapped PlayerModel as an extra; the team id extra is always
			// "premierleague".
			intent.putExtra("player", visiblePlayersList.get(position));
			intent.putExtra("teamid", "premierleague");
			startActivity(intent);
		}
	}

	/**
	 * Orders players GK, DEF, MID, then everything else, and is used only as the first pass of the
	 * club sort.
	 */
	private class sortPosition implements Comparator<PlayerModel> {
		public int compare(PlayerModel m1, PlayerModel m2) {
			int result = 0;

			int m1Score = 0;
			int m2Score = 0;

			m1Score = getSortIndexForPosition(m1.getPosition());
			m2Score = getSortIndexForPosition(m2.getPosition());

			if (m1Score < m2Score) {
				result = -1;
			} else if (m1Score > m2Score) {
				result = 1;
			}

			return result;
		}

		/**
		 * Case-insensitive; any unrecognised position gets 3 and sorts with the forwards.
		 */
		private int getSortIndexForPosition(String position) {
			int sortIndex = 0;
			
			if (position.equalsIgnoreCase("gk"))
				sortIndex = 0;
			else if (position.equalsIgnoreCase("def"))
				sortIndex = 1;
			else if (position.equalsIgnoreCase("mid"))
				sortIndex = 2;
			else
				sortIndex = 3;

			return sortIndex;
		}
	}

	/**
	 * Receives data loaded by the LoadManager for this activity's request.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The loading view is dismissed for every broadcast received, even one for another
			// URL.
			LoadingView.dismissLoading();

			String url = intent.getStringExtra("url");

			// Only the broadcast for this activity's current request is parsed; the others are
			// ignored.
			if (url.equals(requestUrl)) {
				String urlData = intent.getStringExtra("data");

				try {
					// Null data here shows the failure alert inside dataLoaded rather than
					// throwing.
					dataLoaded(urlData);
				} catch (JSONException e) {
					Log.v(TAG, "Couldn't parse data: " + e.getLocalizedMessage());
					e.printStackTrace();
					sortPlayersForPosition();
					Utils.simpleAlert(PlayerListActivity.this, mContext.getString(R.string.failedtogetplayers));
				}
			}
		}
	};
}
