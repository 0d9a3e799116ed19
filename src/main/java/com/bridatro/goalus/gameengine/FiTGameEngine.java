/*
 * Keeps one shared copy of the user's team as JSON, the list of transfers not yet sent, and the
 * state of a fresh squad pick, and answers the screens' questions about them. Team JSON comes from
 * LoadManager's cache when the instance is built and later from "loadmanagerloadeddata"
 * broadcasts. Each load rebuilds pendingTransfers from the team's uncompleted "subs", but only
 * while no transfer is active. Screens choose an active transfer and fill its in and out players
 * through buyPlayer and sellPlayer. validateCurrentTransfers then replays every pending transfer
 * on a copy of the squad and bank to check budget, squad size, formation and club limits, and
 * changes are announced as local broadcasts tagged kGameEngineEvent.
 */
package com.bridatro.goalus.gameengine;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.FiTGATracker;
import com.bridatro.goalus.LoadManager;
import com.bridatro.goalus.LoadingView;
import com.bridatro.goalus.R;
import com.bridatro.goalus.RequestManager;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.activity.PlayerListActivity;
import com.bridatro.goalus.activity.ScheduledTransfersActivity;
import com.bridatro.goalus.activity.StoreCreditsActivity;
import com.bridatro.goalus.manager.PurchaseManager;
import com.bridatro.goalus.model.PlayerModel;
import com.bridatro.goalus.model.TransferModel;
import com.bridatro.goalus.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FiTGameEngine {

	/**
	 * Action of every local broadcast this class sends; the "event" extra carries one of the kGE
	 * values.
	 */
	public static final String kGameEngineEvent = "gamengineevent";
	private static String kGETransferAdded = "getransferadded"; 
	private static String kGEPlayerSold = "geplayersold";
	private static String kGEPlayerBought = "geplayerbought";
	private static String kBuy = "buy";
	private static String kSell = "sell";
	/**
	 * Value of activeTransfer when no pending transfer is being edited.
	 */
	private static final int kInvalid = -1;
	/**
	 * Time given to a transfer that startNewTransfer receives without one.
	 */
	public static String kDefaultTime = "0000-00-00 00:00:00";
	
	public static enum GameEngineViews {
		ETransfersView, EPlayersView, ENoView
	}
	
	public static enum TransferCreditsState {
		EFree, EPurchase, EOut
	}
	
	public static enum PurchaseState {
		EBuyPlayer, ESellPlayer, ENoOption
	}

	public static enum TransfersState {
		EValid, ENot11Players, EOverBudget, ENotEnoughCredits, EInvalidFormation, EInvalidFromSameTeam, EIncompleteTransfers, EDuplicatePlayers
	}

	public JSONObject currentTeam;
	public ArrayList<TransferModel> pendingTransfers;

	private static Context mContext;
	private static FiTGameEngine instance;
	private final static String TAG = FiTGameEngine.class.getCanonicalName();
	/**
	 * Index into pendingTransfers of the transfer being edited, or kInvalid. It must follow its
	 * transfer whenever the list is sorted or shrinks, as startNewTransfer and
	 * deleteTransferAtIndex do. Java starts it at 0, and configureTransfers treats 0 as an active
	 * transfer until transfersCommited sets kInvalid.
	 */
	public int activeTransfer;
	/**
	 * Transfer held while the user decides whether to buy an extra credit; handleTransfersBought
	 * adds it to pendingTransfers only when the purchase succeeds.
	 */
	public TransferModel tempTransfer = null;
	public int transferCredits;
	public int transfersUsed;

	public float transfersBudget;
	public int activeTeamTransferCredits;
	public float activeTeamBudget;
	public int activeTeamTransfersUsed;

	private String requestUrl;

	public ArrayList<PlayerModel> teamSelection;
	public float budget;
	public float teamBuildingBudget;
	public boolean isSelectingTeam;

	public ArrayList<PlayerModel> transferPlayers;
	/**
	 * Parallel to transferPlayers: the entry at the same index is "buy" or "sell" for that player.
	 */
	public ArrayList<String> transferStates;

	public boolean isPreSeason;
	public boolean weekStarted;
	/**
	 * Scratch bank balance for one validateCurrentTransfers run: addTransferToTeam moves player
	 * values in and out of it, and validatePlayers checks it.
	 */
	private float runningBank;

	public boolean canBuyTransfers;

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The loading view is dismissed for every loaded-data broadcast, even those for other
			// URLs.
			LoadingView.dismissLoading();

			// Get extra data included in the Intent
			String contentUrl = intent.getStringExtra("url");
			String urlKey = String.format(FiTConfig.g_getactiveuserteam_url,
					SessionManager.getInstance().getDefaultSessionID());

			// Only the active-team URL for the current session id is parsed; other loads are
			// ignored here.
			if (contentUrl.equals(urlKey)) {

				String data = intent.getStringExtra("data");
				if (data != null) {
					try {
						teamDataReceived(data);
					} catch (JSONException e) {
						Log.v(TAG,
								"Couldn't parse data: "
										+ e.getLocalizedMessage());
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Replaces the static context on every call, so later dialogs and activity starts use the
	 * latest caller's context. The receiver is registered only once, with the context of the first
	 * call.
	 */
	public static synchronized FiTGameEngine getInstance(Context context) {
		mContext = context;

		if (instance == null) {
			initInstance();
		}

		return instance;
	}

	private static void initInstance() {
		if (instance == null) {
			instance = new FiTGameEngine();
		}
	}

	/**
	 * Relies on getInstance having set mContext first. teamSelection is still empty when
	 * updateTeamBudget runs, so teamBuildingBudget starts at 75.
	 */
	private FiTGameEngine() {

		currentTeam = new JSONObject();
		pendingTransfers = new ArrayList<TransferModel>();
		teamSelection = new ArrayList<PlayerModel>();

		LocalBroadcastManager.getInstance(mContext).registerReceiver(
				mMessageReceiver, new IntentFilter("loadmanagerloadeddata"));

		requestUrl = String.format(FiTConfig.g_getactiveuserteam_url,
				SessionManager.getInstance().getDefaultSessionID());
		// Any team JSON LoadManager already holds for this URL is applied at once; otherwise the
		// data arrives later through mMessageReceiver.
		String teamJSON = LoadManager.getInstance().dataForURLString(requestUrl,
				false, 2 * 60 * 1000);
		if (teamJSON != null) {
			try {
				teamDataReceived(teamJSON);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		updateTeamBudget();
		Log.v(TAG, "GameEngine running!");
	}

	private void teamDataReceived(String team) throws JSONException {
		JSONObject originalTeam = new JSONObject(team);
		// If a new team is returned, kill all transfers received from the
		// previous one
		if (currentTeam != null
				&& !originalTeam.optString("userteamid").equalsIgnoreCase(
						currentTeam.optString("userteamid"))) {
			transfersCommited(false);
		}
		currentTeam = originalTeam;

		isPreSeason = currentTeam.optBoolean("preseason");
		weekStarted = currentTeam.optBoolean("weekstarted");
		configureTransfers();
	}

	private void notifyObservers(String event) {
		Intent intent = new Intent(kGameEngineEvent);
		intent.putExtra("event", event);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	/**
	 * While a squad is being picked, the result is budget minus each selected player's value;
	 * otherwise it is 0. Results within 0.01 of zero snap to 0 so float rounding leaves no tiny
	 * remainder, e.g. 75 minus values totalling 74.995 gives 0.
	 */
	public Float remainingTeamBuildingBudget() {
		Float remaining = 0.0f;

		if (isSelectingTeam) {
			remaining = budget;

			if (teamSelection == null) {
				return remaining;
			}

			for (PlayerModel player : teamSelection) {
				remaining -= Float.valueOf(player.getValue());
			}
		}

		if (remaining > -0.01 && remaining < 0.01) {
			remaining = 0.0f;
		}

		return remaining;
	}

	public void selectedTeamActivated() {
		teamSelection.clear();
		teamSelection = new ArrayList<PlayerModel>();
	}

	/**
	 * Builds a JSON array string of {time, in, out} with player ids, in pendingTransfers order.
	 * Both getIn and getOut are dereferenced, so every pending transfer must have both players
	 * set.
	 */
	public String getFormattedTransfers() {
		JSONArray transfers = new JSONArray();
		for (TransferModel transfer : pendingTransfers) {
			JSONObject transferObj = new JSONObject();
			try {
				transferObj.putOpt("time", transfer.getTime());
				transferObj.putOpt("in", transfer.getIn().getPlayerId());
				transferObj.putOpt("out", transfer.getOut().getPlayerId());

				transfers.put(transferObj);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.v(TAG, e.getLocalizedMessage());
			}
		}

		return transfers.toString();
	}

	@SuppressLint("DefaultLocale")
	public void startNewTransfer(String timeCommitted, PlayerModel playerIn,
			PlayerModel playerOut, JSONArray teamIds, GameEngineViews nextView) {

		// Starts as EOut, so a JSON failure in canAddTransfer ends in the "all transfers used"
		// alert.
		TransferCreditsState creditsState = TransferCreditsState.EOut;

		try {
			creditsState = this.canAddTransfer();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// EFree adds the transfer at once; EPurchase parks it in tempTransfer and asks whether to
		// buy an extra credit first.
		if (creditsState == TransferCreditsState.EFree
				|| creditsState == TransferCreditsState.EPurchase) {

			TransferModel transfer = new TransferModel(null, null, null, null,
					false, null);
			transfer.setTime(timeCommitted == null ? kDefaultTime
					: timeCommitted);
			if (playerIn != null) {
				transfer.setIn(playerIn);
			}
			if (playerOut != null) {
				transfer.setOut(playerOut);
			}

			if (teamIds != null) {
				ArrayList<String> teams = new ArrayList<String>();
				for (int i = 0; i < teamIds.length(); i++) {
					teams.add(teamIds.optString(i));
				}

				transfer.setTeamids(teams);
			}

			transfer.setNextview(nextView);

			if (creditsState == TransferCreditsState.EFree) {

				pendingTransfers.add(transfer);
				sortPendingTransfers();
				// Sorting may move the new transfer, so its index is looked up only after the
				// sort.
				activeTransfer = pendingTransfers.indexOf(transfer);

				if (nextView == GameEngineViews.ETransfersView) {
					Intent intent = new Intent(mContext,
							ScheduledTransfersActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("hideHome", true);
					mContext.startActivity(intent);
				} else if (nextView == GameEngineViews.EPlayersView) {

					ArrayList<String> iDs = new ArrayList<String>();
					// teamIds is read here without a null check, so callers asking for
					// EPlayersView must pass it.
					for (int i = 0; i < teamIds.length(); i++) {
						iDs.add(teamIds.optString(i));
					}

					Intent intent = new Intent(mContext, PlayerListActivity.class);
					intent.putExtra("fromTransfers", true);
					intent.putExtra("teamids", iDs);

					mContext.startActivity(intent);

				} else {
					notifyObservers(kGETransferAdded);
				}

			} else {

				tempTransfer = transfer;
				String message = mContext
						.getString(R.string.wouldyouliketobuyanextratransfercredit);
				
				// The localized message expects one format argument, the extra-transfer cost from
				// PurchaseManager.
				message = String.format(message, PurchaseManager.getInstance().getEtCost());
				
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				// Add the buttons
				builder.setMessage(message);
				builder.setPositiveButton(mContext.getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								buyTransferCredit();

							}
						}).setNegativeButton(mContext.getString(R.string.no),
						null);

				builder.show();
			}

		} else {
			Utils.simpleAlert(mContext,
					mContext.getString(R.string.alltransfersusedforthecurrentgameweek));
		}
	}

	/**
	 * Posts the session id to the emergency-transfer URL. Success and failure both end in
	 * handleTransfersBought, where null stands for a failed request or an unparsable body.
	 */
	private void buyTransferCredit() {

		if (Utils.dataConnection(mContext)) {

			LoadingView.showLoading(mContext, false);

			RequestParams params = new RequestParams();
			params.put("sessionid", SessionManager.getInstance()
					.getDefaultSessionID());

			RequestManager.post(FiTConfig.g_emergencytransfer_url, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseData) {

							LoadingView.dismissLoading();
							String log = new String(responseData);

							JSONObject response = null;
							try {
								response = new JSONObject(log);
							} catch (JSONException e) {
								e.printStackTrace();
								Log.v(TAG, e.getLocalizedMessage());

							}

							handleTransfersBought(response);

						}

						@Override
						public void onFailure(int responseCode,
								Header[] headers, byte[] errorResponse,
								Throwable e) {
							LoadingView.dismissLoading();
							handleTransfersBought(null);
						}
					});

		} else {
			Utils.simpleAlert(mContext,
					mContext.getString(R.string.offlineerror));
		}
	}

	/**
	 * Response code 0 adds tempTransfer and moves on as startNewTransfer would for a free credit.
	 * Code 6 offers the credits store. Any other code shows the server's description, and a null
	 * response shows a generic failure alert.
	 */
	private void handleTransfersBought(JSONObject response) {

		if (response != null) {
			int responseCode = response.optInt("responsecode");

			if (responseCode == 0) {

				if (response.optJSONObject("data") != null) {
					FiTGATracker.trackEvent(
							FiTGATracker.kGAEmergencyTransferSpend,
							FiTGATracker.kGAParamSpend, "100");
				}

				Utils.simpleAlert(mContext,
						response.optString("description"));

				// Asks LoadManager for fresh manager and active-team data. activeTransfer is set
				// to the new transfer's index just below, and configureTransfers rebuilds only
				// while activeTransfer is kInvalid, so a later reload of the same team keeps
				// pendingTransfers.
				String urlKey = String.format(FiTConfig.g_getmanager_url,
						SessionManager.getInstance().getDefaultSessionID(), "");
				LoadManager.getInstance().dataForURLString(urlKey, true, 0);

				urlKey = String.format(FiTConfig.g_getactiveuserteam_url,
						SessionManager.getInstance().getDefaultSessionID());
				LoadManager.getInstance().dataForURLString(urlKey, true, 0);

				pendingTransfers.add(tempTransfer);
				sortPendingTransfers();
				activeTransfer = pendingTransfers.indexOf(tempTransfer);

				GameEngineViews nextView = tempTransfer.getNextview();

				if (nextView == GameEngineViews.ETransfersView) {
					Intent intent = new Intent(mContext,
							ScheduledTransfersActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("hideHome", true);
					mContext.startActivity(intent);
				}

				else if (nextView == GameEngineViews.EPlayersView) {
					Intent intent = new Intent(mContext, PlayerListActivity.class);
					intent.putExtra("fromTransfers", true);
					intent.putExtra("teamids", tempTransfer.getTeamids());

					mContext.startActivity(intent);

				} else {
					notifyObservers(kGETransferAdded);
				}

			} else if (responseCode == 6) {
				String message = response.optString("description");
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				// Add the buttons
				builder.setMessage(message);
				builder.setPositiveButton(mContext.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								Intent intent = new Intent(mContext, StoreCreditsActivity.class);
								mContext.startActivity(intent);
							}
						}).setNegativeButton(mContext.getString(R.string.cancel), null);

				builder.show();

			} else {
				Utils.simpleAlert(mContext, response.optString("description")
						);

			}

		} else {
			Utils.simpleAlert(mContext,
					mContext.getString(R.string.failedtoaddadditionaltransfer));
		}
	}

	/**
	 * Ignored while a pick is already under way. The budget starts at 75. With a non-empty squad
	 * it becomes the team's "value" and the selection starts as a copy of those players. A null
	 * list returns after setting the flag and budget, leaving teamSelection as it was.
	 */
	public void startPickingNewTeam(ArrayList<PlayerModel> currentTeamPlayers) {
		if (!isSelectingTeam) {
			isSelectingTeam = true;
			budget = 75.0f;

			if (currentTeamPlayers == null) {
				return;
			}
			if (currentTeamPlayers.size() > 0) {
				budget = Float.valueOf(currentTeam.optString("value", "0.0"));
				teamSelection = new ArrayList<PlayerModel>();
				teamSelection.addAll(currentTeamPlayers);
			}

		}
	}

	/**
	 * Cancelling discards the selection and resets teamBuildingBudget to 75; confirming keeps
	 * teamSelection until selectedTeamActivated clears it.
	 */
	public void endPickingNewTeam(boolean teamPicked) {

		if (!teamPicked) {
			teamSelection.clear();
			teamBuildingBudget = 75.0f;
		}

		isSelectingTeam = false;
	}

	/**
	 * While picking, membership in teamSelection decides the answer. Otherwise ownership in the
	 * saved squad gives the starting answer, and transfers up to the active one adjust it. Without
	 * a valid active transfer, only ownership counts.
	 */
	public PurchaseState purchaseStateForPlayer(PlayerModel player) {

		if (isSelectingTeam) {
			if (playerExistsInArray(teamSelection, player.getPlayerId()) != null) {
				return PurchaseState.ESellPlayer;
			} else {
				return PurchaseState.EBuyPlayer;
			}

		} else {
			JSONArray currentTeamPlayers = null;
			ArrayList<PlayerModel> currentTeam = new ArrayList<PlayerModel>();
			try {
				currentTeamPlayers = (JSONArray) this.currentTeam.get("players");
			} catch (JSONException e) {
				Log.v(TAG, "Couldn't get current team players");
				e.printStackTrace();
			}

			if (currentTeamPlayers == null) {
				return PurchaseState.ENoOption;
			}

			for (int i = 0; i < currentTeamPlayers.length(); i++) {
				try {
					currentTeam.add(new PlayerModel(currentTeamPlayers
							.getJSONObject(i)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			PlayerModel existingPlayer = playerExistsInArray(currentTeam,
					player.getPlayerId());

			PurchaseState state;

			if (existingPlayer != null) {
				state = PurchaseState.ESellPlayer;
			} else {
				state = PurchaseState.EBuyPlayer;
			}

			if (activeTransfer == kInvalid || activeTransfer >= pendingTransfers.size()) {
				return state;
			}

			String activeTime = pendingTransfers.get(activeTransfer).getTime();

			ArrayList<TransferModel> transfers = transfersPriorToAndIncCurrent();

			// Transfers are visited in list order, so the last match wins. A match at the active
			// transfer's time gives ENoOption, and an earlier match gives ESellPlayer. The out
			// player is examined only when a transfer has no in player.
			for (TransferModel transfer : transfers) {
				boolean sameTime = transfer.getTime().equalsIgnoreCase(
						activeTime);
				PlayerModel in = transfer.getIn();
				PlayerModel out = transfer.getOut();

				if (in != null) {
					if (player.getPlayerId().equalsIgnoreCase(in.getPlayerId())) {
						state = sameTime ? PurchaseState.ENoOption
								: PurchaseState.ESellPlayer;
					}
				} else if (out != null) {
					if (player.getPlayerId()
							.equalsIgnoreCase(out.getPlayerId())) {
						state = sameTime ? PurchaseState.ENoOption
								: PurchaseState.ESellPlayer;
					}
				}
			}

			return state;
		}

	}

	/**
	 * Matches ids case-insensitively and returns the first match, or null.
	 */
	PlayerModel playerExistsInArray(ArrayList<PlayerModel> players,
			String playerID) {
		for (PlayerModel player : players) {
			if (player.getPlayerId().equalsIgnoreCase(playerID)) {
				return player;
			}
		}

		return null;
	}

	/**
	 * While picking, position limits are checked, the player is inserted in position order and
	 * kGEPlayerBought is broadcast with the player. In transfer mode, choosing the active
	 * transfer's out player cancels that half instead of also bringing him in. Returns false when
	 * limits fail or no valid transfer is active.
	 */
	public boolean buyPlayer(PlayerModel player) {
		if (isSelectingTeam) {
			if (!canAddPlayerToTeamOfType(player.getPosition())) {
				return false;
			}
			addInPositionOrderPlayer(player, teamSelection);
			Intent intent = new Intent(kGameEngineEvent);
			intent.putExtra("event", kGEPlayerBought);
			intent.putExtra("player", player);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			
		} else {
			if (activeTransfer == kInvalid || activeTransfer >= pendingTransfers.size()) {
				return false;
			}

			String playerId = player.getPlayerId();
			TransferModel transfer = pendingTransfers.get(activeTransfer);
			PlayerModel transferOut = transfer.getOut();
			if (transferOut != null && transferOut.getPlayerId().equalsIgnoreCase(playerId)) {
				transfer.removeOutPlayer();
			} else {
				transfer.setIn(player);
			}
		}
		return true;
	}

	/**
	 * Mirrors buyPlayer. While picking, an owned player is broadcast as kGEPlayerSold and then
	 * removed. In transfer mode, selling the active transfer's in player clears that half; any
	 * other player becomes its out player.
	 */
	public void sellPlayer(PlayerModel player) {
		String playerId = player.getPlayerId();
		if (isSelectingTeam) {
			PlayerModel existingPlayer = playerExistsInArray(teamSelection,
					player.getPlayerId());
			if (existingPlayer != null) {
				Intent intent = new Intent(kGameEngineEvent);
				intent.putExtra("event", kGEPlayerSold);
				intent.putExtra("player", player);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				teamSelection.remove(existingPlayer);
			}
		} else {

			if (activeTransfer == kInvalid || activeTransfer >= pendingTransfers.size()) {
				return;
			}

			TransferModel foundTransfer = pendingTransfers.get(activeTransfer);

			if (foundTransfer != null) {
				PlayerModel transferIn = foundTransfer.getIn();

				if (transferIn != null && transferIn.getPlayerId().equalsIgnoreCase(playerId)) {
					foundTransfer.removeInPlayer();
				} else {
					foundTransfer.setOut(player);
				}
			}
		}
	}

	/**
	 * Finds the player by id in transferPlayers and reads the same index of transferStates. Both
	 * lists must be set and of equal length.
	 */
	public boolean isPlayerBeingSold(PlayerModel player) {
		PlayerModel foundFormerPlayer = null;

		for (PlayerModel formerPlayer : transferPlayers) {
			if (formerPlayer.getPlayerId().equalsIgnoreCase(
					player.getPlayerId())) {
				foundFormerPlayer = formerPlayer;
				break;
			}
		}

		if (foundFormerPlayer != null) {
			return (transferStates.get(
					transferPlayers.indexOf(foundFormerPlayer))
					.equalsIgnoreCase(kSell));
		}
		return false;
	}

	public boolean isPlayerBeingBought(PlayerModel player) {
		PlayerModel foundFormerPlayer = null;

		for (PlayerModel formerPlayer : transferPlayers) {
			if (formerPlayer.getPlayerId().equalsIgnoreCase(
					player.getPlayerId())) {
				foundFormerPlayer = formerPlayer;
				break;
			}
		}

		if (foundFormerPlayer != null) {
			return (transferStates.get(
					transferPlayers.indexOf(foundFormerPlayer))
					.equalsIgnoreCase(kBuy));
		}

		return false;
	}

	/**
	 * Keeps activeTransfer on the same transfer: deleting that transfer gives kInvalid, and
	 * deleting an earlier one shifts the index down, e.g. active 3, delete 1 gives 2.
	 */
	public void deleteTransferAtIndex(Integer index) {
		if (index < pendingTransfers.size()) {
			pendingTransfers.remove(pendingTransfers.get(index));

			if (activeTransfer == index) {
				activeTransfer = kInvalid;
			} else if (activeTransfer > index) {
				activeTransfer--;
			}
		}
	}

	/**
	 * Checks run in order: first any incomplete transfer, then negative credits, then a replay of
	 * the transfers on the saved squad and bank.
	 */
	public TransfersState validateCurrentTransfers() {
		for (TransferModel transfer : pendingTransfers) {
			if (transfer.getTime() == null || transfer.getIn() == null
					|| transfer.getOut() == null) {
				return TransfersState.EIncompleteTransfers;
			}
		}

		if (getTransferCredits() < 0) {
			return TransfersState.ENotEnoughCredits;
		}

		runningBank = Float.valueOf(currentTeam.optString("bank", "0.0"));

		ArrayList<PlayerModel> runningTeam = new ArrayList<PlayerModel>();

		JSONArray players = currentTeam.optJSONArray("players");

		if (players != null) {
			for (int i = 0; i < players.length(); i++) {
				runningTeam.add(new PlayerModel(players.optJSONObject(i)));
			}
		}

		// Relies on pendingTransfers being sorted by time. The squad is checked at each boundary
		// between time groups and once at the end, so within a group it may pass through states
		// such as 10 players. Example: with times A, A, B, both A transfers are applied, the squad
		// is checked when B is reached, then B is applied and checked last. equalsIgnoreCase(null)
		// is false, so the first transfer only records lastTime.
		String lastTime = null;

		for (TransferModel subs : pendingTransfers) {
			String time = subs.getTime();
			if (!time.equalsIgnoreCase(lastTime)) {
				if (lastTime != null) {
					TransfersState state = validatePlayers(runningTeam);
					if (state != TransfersState.EValid) {
						return state;
					}
				}

				lastTime = time;
			}

			TransfersState addingState = addTransferToTeam(subs, runningTeam,
					true);

			if (addingState != TransfersState.EValid) {
				return addingState;
			}
		}

		TransfersState state = validatePlayers(runningTeam);
		if (state != TransfersState.EValid) {
			return state;
		}

		return TransfersState.EValid;
	}

	/**
	 * The result is bank minus in values plus out values, over all pending transfers or only those
	 * up to the active time. Example: bank 2.0, out 6.5 and in 8.0 gives 0.5. With
	 * integrateTransfer and no active transfer the list is empty, so the result is the bank
	 * itself.
	 */
	public float remainingTransferBudget(boolean integrateTransfer) {
		float budget = 0.0f;

		if (!isSelectingTeam) {

			budget = (float) currentTeam.optDouble("bank");
			ArrayList<TransferModel> prevTransfers = integrateTransfer ? transfersPriorToAndIncCurrent()
					: pendingTransfers;

			if (prevTransfers != null) {
				for (TransferModel transfer : prevTransfers) {
					PlayerModel checkIn = transfer.getIn();
					PlayerModel checkOut = transfer.getOut();

					if (checkIn != null) {
						budget -= Float.valueOf(transfer.getIn().getValue());

					}

					if (checkOut != null) {
						budget += Float.valueOf(transfer.getOut().getValue());

					}
				}
			}

		}

		if (budget > -0.01 && budget < 0.01) {
			budget = 0.0f;
		}

		return budget;
	}

	public void setActiveTransfer(int index) {
		if (index >= 0 && index < pendingTransfers.size()) {
			activeTransfer = index;
		}
	}

	/**
	 * Clearing the active and held transfers lets configureTransfers rebuild pendingTransfers from
	 * currentTeam's uncompleted subs, which drops local edits.
	 */
	public void transfersCommited(boolean UpdateTeam) {
		activeTransfer = kInvalid;
		tempTransfer = null;
		try {
			configureTransfers();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Counts down from "maxtransfers" by each completed sub, e.g. 5 with 2 completed gives 3;
	 * without "subs" the raw value is returned.
	 */
	public int getMaxAvailabeTransfers() {
		int maxTransfers = currentTeam.optInt("maxtransfers");
		JSONArray subs = (JSONArray) currentTeam.opt("subs");
		int used = 0;
		if (subs != null) {
			for (int i = 0; i < subs.length(); i++) {
				JSONObject sub = subs.optJSONObject(i);
				if (sub.optBoolean("completed") == true) {
					used++;
				}
			}

			maxTransfers -= used;
		}

		return maxTransfers;
	}

	public int getUsedTransfers() {
		int used = 0;
		JSONArray subs = currentTeam.optJSONArray("subs");
		if (subs != null) {
			for (int i = 0; i < subs.length(); i++) {
				JSONObject sub = subs.optJSONObject(i);
				if (sub.optBoolean("completed") == true) {
					used++;
				}
			}
		}

		return used;
	}

	public ArrayList<PlayerModel> teamWithTransfersIncluded() {
		ArrayList<PlayerModel> usersTeam = new ArrayList<PlayerModel>();

		if (currentTeam != null) {
			JSONArray players = currentTeam.optJSONArray("players");

			if (players != null) {
				for (int i = 0; i < players.length(); i++) {
					usersTeam.add(new PlayerModel(players.optJSONObject(i)));
				}
			}

			for (TransferModel transfer : transfersPriorToAndIncCurrent()) {
				addTransferToTeam(transfer, usersTeam, false);
			}
		}

		return usersTeam;
	}

	/**
	 * More than zero credits means free; otherwise a purchase is allowed only while
	 * "transfersbought" is below "extratransfers".
	 */
	private TransferCreditsState canAddTransfer() throws JSONException {

		int creditsState = getTransferCredits();

		if (creditsState > 0) {
			return TransferCreditsState.EFree;
		}

		else {
			int etsBought = currentTeam.optInt("transfersbought");
			int extraTransfers = currentTeam.optInt("extratransfers");

			if (etsBought < extraTransfers) {
				return TransferCreditsState.EPurchase;
			} else {
				return TransferCreditsState.EOut;
			}
		}

	}

	/**
	 * Collects every pending transfer dated before or equal to the active one, in list order, so
	 * transfers sharing its time are included. The list is empty when no valid transfer is active.
	 */
	private ArrayList<TransferModel> transfersPriorToAndIncCurrent() {

		ArrayList<TransferModel> previousAndCurrentTransfers = new ArrayList<TransferModel>();
		if (activeTransfer != kInvalid && activeTransfer < pendingTransfers.size()) {
			TransferModel currentTransfer = pendingTransfers.get(activeTransfer);

			Date currentTime = currentTransfer.getDateObj();

			for (TransferModel transfer : pendingTransfers) {

				Date transferTime = transfer.getDateObj();

				if (transferTime.before(currentTime)) {
					Log.v(TAG, "Pending transfer was before active transfer");
					previousAndCurrentTransfers.add(transfer);

				} else if (transferTime.equals(currentTime)) {
					Log.v(TAG,
							"Pending transfer was at the same time as active transfer");
					previousAndCurrentTransfers.add(transfer);
				}
			}

		}

		return previousAndCurrentTransfers;
	}

	/**
	 * The out player is removed before the in player is added, so a swap within one transfer
	 * works. EDuplicatePlayers means the out player was not in the squad or the in player already
	 * was. The squad may have lost the out player before the in step fails. With updateBank false,
	 * runningBank is left untouched.
	 */
	public TransfersState addTransferToTeam(TransferModel transfer,
			ArrayList<PlayerModel> runningTeam, boolean updateBank) {

		if (transfer.getOut() != null) {
			String playerID = transfer.getOut().getPlayerId();
			if (playerID != null) {
				PlayerModel playerOut = playerExistsInArray(runningTeam,
						playerID);

				if (playerOut != null) {

					if (updateBank) {
						runningBank += Float.valueOf(playerOut.getValue());
					}
					runningTeam.remove(playerOut);
				} else {
					return TransfersState.EDuplicatePlayers;
				}
			}
		}

		if (transfer.getIn() != null) {
			String playerID = transfer.getIn().getPlayerId();
			if (playerID != null) {
				if (playerExistsInArray(runningTeam, playerID) == null) {
					if (updateBank) {
						runningBank -= Float.valueOf(transfer.getIn()
								.getValue());
					}
					runningTeam.add(transfer.getIn());
				} else {
					return TransfersState.EDuplicatePlayers;
				}
			}
		}

		return TransfersState.EValid;
	}

	/**
	 * Checks run in order: bank below zero after snapping near-zero values, squad size other than
	 * 11, formation, then club limit.
	 */
	private TransfersState validatePlayers(
			ArrayList<PlayerModel> approvedTransfers) {
		if (runningBank > -0.01 && runningBank < 0.01) {
			runningBank = 0.0f;
		}

		if (runningBank < 0) {
			return TransfersState.EOverBudget;
		}

		if (approvedTransfers.size() != 11) {
			return TransfersState.ENot11Players;
		}

		if (!validTeamFormation(approvedTransfers)) {
			return TransfersState.EInvalidFormation;
		}

		if (!validNumberOfPlayersFromEachTeam(approvedTransfers)) {
			return TransfersState.EInvalidFromSameTeam;
		}

		return TransfersState.EValid;
	}

	/**
	 * The result is "transfercredits" plus each uncompleted sub, minus the pending count.
	 * configureTransfers loads uncompleted subs into pendingTransfers, so they cancel out.
	 * Example: 1 credit, 2 loaded subs and 1 new transfer give 1+2−3 = 0, so canAddTransfer no
	 * longer answers EFree.
	 */
	public int getTransferCredits() {
		int et = currentTeam.optInt("transfercredits");
		JSONArray subs = (JSONArray) currentTeam.opt("subs");
		if (subs != null) {
			for (int i = 0; i < subs.length(); i++) {
				JSONObject sub = subs.optJSONObject(i);
				if (sub.optBoolean("completed") == false) {
					et++;
				}
			}
		}

		return et - pendingTransfers.size();
	}

	/**
	 * Inserts before the first player whose position number is greater, so ascending position
	 * order holds and a player joins after others of the same position.
	 */
	private void addInPositionOrderPlayer(PlayerModel player,
			ArrayList<PlayerModel> teamArray) {
		Integer playerNumeric = Utils
				.numericForPosition(player.getPosition());
		Integer index = 0;

		while (index < teamArray.size()) {
			PlayerModel compare = teamSelection.get(index);

			Integer compareNumeric = Utils.numericForPosition(compare
					.getPosition());

			if (compareNumeric > playerNumeric) {
				break;
			}
			index++;
		}

		teamArray.add(index, player);

	}

	private void updateTeamBudget() {
		teamBuildingBudget = 75.0f;
		for (PlayerModel player : teamSelection) {
			teamBuildingBudget -= Float.valueOf(player.getValue());
		}

		if (teamBuildingBudget > -0.01 && teamBuildingBudget < 0.01) {
			teamBuildingBudget = 0.0f;
		}
	}

	/**
	 * Shows an alert and refuses at 11 players. The count starts at 1 to include the candidate,
	 * e.g. a DEF with 5 already chosen gives 6 > 5 and is rejected. An unknown position has a
	 * maximum of 0, so it is always rejected.
	 */
	private boolean canAddPlayerToTeamOfType(String position) {

		if (teamSelection.size() >= 11) {
			Utils.simpleAlert(mContext,
					mContext.getString(R.string.youhavealreadyselected11players));
			return false;
		}

		Integer playersOfSameType = 1;
		for (PlayerModel player : teamSelection) {
			if (player.getPosition().equalsIgnoreCase(position)) {
				++playersOfSameType;
			}
		}

		if (playersOfSameType > maxPlayersForType(position)) {
			Utils.simpleAlert(mContext,
					mContext.getString(R.string.youhaveselectedtoomanyplayersinthisposition));
			return false;
		}

		return true;

	}

	private int maxPlayersForType(String position) {
		if (position.equalsIgnoreCase("GK")) {
			return 1;
		} else if (position.equalsIgnoreCase("DEF")) {
			return 5;
		} else if (position.equalsIgnoreCase("MID")) {
			return 5;
		} else if (position.equalsIgnoreCase("FOR")) {
			return 3;
		}

		return 0;
	}

	/**
	 * Needs exactly one GK plus one of seven outfield splits, each totalling 10. Positions other
	 * than the four known ones are not counted.
	 */
	public boolean validTeamFormation(ArrayList<PlayerModel> teamArray) {

		int gks = 0, def = 0, mid = 0, fow = 0;

		for (PlayerModel player : teamArray) {
			String position = player.getPosition();

			if (position.equalsIgnoreCase("GK")) {
				++gks;
			} else if (position.equalsIgnoreCase("DEF")) {
				++def;
			} else if (position.equalsIgnoreCase("MID")) {
				++mid;
			} else if (position.equalsIgnoreCase("FOR")) {
				++fow;
			}
		}

		if (gks != 1) {
			return false;
		}

		if (def == 4 && mid == 4 && fow == 2) {
			return true;
		} else if (def == 4 && mid == 3 && fow == 3) {
			return true;
		} else if (def == 4 && mid == 5 && fow == 1) {
			return true;
		} else if (def == 5 && mid == 4 && fow == 1) {
			return true;
		} else if (def == 5 && mid == 3 && fow == 2) {
			return true;
		} else if (def == 3 && mid == 5 && fow == 2) {
			return true;
		} else if (def == 3 && mid == 4 && fow == 3) {
			return true;
		}

		else
			return false;

	}

	public boolean validNumberOfPlayersFromEachTeam(
			ArrayList<PlayerModel> teamArray) {
		// An empty squad passes; otherwise the limit is 4 unless the app config gives "sameteam".
		if (teamArray.size() == 0) {
			return true;
		}

		JSONObject app = LoadManager.getInstance().app();
		int maxSameTeam = 4;
		if (app != null) {
			maxSameTeam = Integer.valueOf(app.optString("sameteam"));
		}

		String currentTeamId;
		// Each player's club is counted across the whole squad, and the method returns false as
		// soon as any count exceeds the limit.
		for (PlayerModel player1 : teamArray) {
			currentTeamId = player1.getTeamId();

			int foundMatches = 0;

			for (PlayerModel player2 : teamArray) {
				if (currentTeamId.equalsIgnoreCase(player2.getTeamId())) {
					++foundMatches;
				}

				if (foundMatches > maxSameTeam) {
					return false;
				}
			}
		}

		return true;

	}

	/**
	 * Does nothing while a transfer is active. Otherwise each uncompleted sub becomes a
	 * TransferModel with ENoView, true as its fifth argument and the in player's team id, and the
	 * list is sorted by time.
	 */
	private void configureTransfers() throws JSONException {
		if (activeTransfer == kInvalid) {
			pendingTransfers.clear();

			JSONArray transfers = currentTeam.optJSONArray("subs");

			if (transfers != null) {
				for (int k = 0; k < transfers.length(); k++) {
					JSONObject transfer = transfers.getJSONObject(k);

					boolean completed = transfer.optBoolean("completed");

					if (!completed) {
						PlayerModel currentPlayerIn = new PlayerModel(
								transfer.optJSONObject("in"));
						PlayerModel currentPlayerOut = new PlayerModel(
								transfer.optJSONObject("out"));
						String timeCommited = transfer.optString("time");

						ArrayList<String> teamIDs = new ArrayList<String>();
						if (currentPlayerIn != null) {
							teamIDs.add(currentPlayerIn.getTeamId());
						}
						TransferModel newTransfer = new TransferModel(
								currentPlayerIn, currentPlayerOut,
								GameEngineViews.ENoView, timeCommited, true,
								teamIDs);
						pendingTransfers.add(newTransfer);
					}

				}
			}
			sortPendingTransfers();
		}
	}

	/**
	 * Orders by getDateObj; a transfer without a date compares equal to any other.
	 */
	private void sortPendingTransfers() {
		Collections.sort(pendingTransfers, new Comparator<TransferModel>() {
			@Override
			public int compare(TransferModel t1, TransferModel t2) {

				Date date1 = t1.getDateObj();
				Date date2 = t2.getDateObj();
				if (date1 == null || date2 == null) {
					return 0;
				} else {
					return date1.compareTo(date2);
				}
			}
		});
	}
}
