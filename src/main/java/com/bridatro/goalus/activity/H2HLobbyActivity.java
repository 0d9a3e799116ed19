/*
 * Shows the head-to-head challenge lobby: it fetches open challenges from the server, lists them,
 * and lets the user filter, sort, add, take or withdraw challenges and open a challenger's team.
 * The lobby request goes through AQuery to getLobbyCallback, which parses every entry into
 * allLobbyObjects. filterList narrows that into lobbyObjects, the list the adapter shows, and
 * sortList then reorders it in place. Filter and add-challenge values come back from
 * H2HFilterActivity through onActivityResult. Every result dialog reloads the lobby when
 * dismissed. onCreate must set the inflater and the sort dialog views before the first request,
 * because the loading dialog and the callback use them.
 */
package com.bridatro.goalus.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.FiTGATracker;
import com.bridatro.goalus.FiTState;
import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.adapter.LobbyListAdapter;
import com.bridatro.goalus.model.H2HLobbyChallenge;
import com.bridatro.goalus.model.TeamManager;
import com.bridatro.goalus.webClient.ServerResponseCode;
import com.bridatro.goalus.webClient.SessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H2HLobbyActivity extends Activity {

	//region Fields

	private static final String TAG = H2HLobbyActivity.class.getCanonicalName();
	
	/**
	 * Every challenge parsed from the last lobby response. filterList always starts from this
	 * list, so changing a filter can bring back entries that an earlier filter removed.
	 */
	List<H2HLobbyChallenge> allLobbyObjects = new ArrayList<H2HLobbyChallenge>();
	/**
	 * The list handed to the adapter and reordered by the sort methods. It is changed in place and
	 * then followed by notifyDataSetChanged. onViewClicked indexes it by row position.
	 */
	List<H2HLobbyChallenge> lobbyObjects = new ArrayList<H2HLobbyChallenge>();
	/**
	 * Scratch result of filterList, copied into lobbyObjects afterwards.
	 */
	List<H2HLobbyChallenge> filteredLobbyObjects = new ArrayList<H2HLobbyChallenge>();

	/**
	 * Assigned in onCreate before the first request. The loading dialogs inflate their layout with
	 * it.
	 */
	private LayoutInflater li;
	private Context mContext;
	private Dialog mLoadingDialog;
	private Dialog mQueryDialog;
	/**
	 * Shared by the lobby, take and withdraw requests. Each new request replaces it, and the
	 * matching callback dismisses whichever dialog is current.
	 */
	private Dialog dialogLoading;

	private Dialog sortingDialog;
	private View sortingDialogView;

	private TextView noItemsText;
	private ImageView gwTickbox;
	private ImageView wagerTickbox;
	private ImageView fitWagerTickbox;

	/**
	 * Set only when the add-challenge response reports not enough credits. onDialogOk reads and
	 * clears it, so the store opens once per such response.
	 */
	private boolean isStoreQuery;

	TextView txtActiveSort;

	//region enum SortOptions

	private enum SortOptions {
		WagerSort,
		GameweekSort,
		FitWagerSort
	};

	//endregion

	// Values for filter, the defaults are for no filter
	private String selectedGW = "-1";
	private String selectedWager = "-1";
	private String selectedCreditsWager = "-1";

	/**
	 * The selected* values above only carry the terms of a new challenge to
	 * postAddChallengeRequest. These filterSelected* values hold the active list filter, with "-1"
	 * meaning no filter for that field. They go to H2HFilterActivity and are read back from it.
	 */
	private String filterSelectedGW = "-1";
	private String filterSelectedWager = "-1";
	private String filterSelectedCreditsWager = "-1";

	/**
	 * Starts as WagerSort in onCreate. sortList reapplies it after every reload or filter change.
	 */
	SortOptions sortOption;
	ListView lobbyList;
	LobbyListAdapter lobbyListAdapter;

	//endregion Fields

	//region Website service calls

	private void postGetLobbyRequest(){
		// Not cancelable, so the user cannot act on the lobby until getLobbyCallback dismisses it.
		dialogLoading = new Dialog(this, R.style.NewDialog);
		View view = li.inflate(R.layout.dialog_alertbox_loading, null);
		dialogLoading.setContentView(view);
		dialogLoading.setCancelable(false);
		if (dialogLoading != null) {
			dialogLoading.show();
		}
		AQuery aq = new AQuery(this);
        String url = String.format(FiTConfig.URL_GET_H2H_LOBBY, (Object) SessionManager.getInstance().getDefaultSessionID());

		// AQuery finds getLobbyCallback by name on this activity, so that method must stay public
		// with the parameters (String, JSONArray, AjaxStatus).
		aq.ajax(url, JSONArray.class, this, "getLobbyCallback");
	}
	
	private void postAddChallengeRequest(){
		
		// Dismissed at the start of parseAddChallengeCallback, before anything there can throw.
		mLoadingDialog = Utils.ShowLoadingDialog(this);
		AQuery aq = new AQuery(this);
		String url = FiTConfig.URL_ADD_H2H_LOBBY_REQUEST;
		// Passing a parameter map makes AQuery send the four values as a POST form.
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
		params.put("fixtureweekid", selectedGW);
		params.put("wager", selectedWager);
		params.put("creditswager", selectedCreditsWager);
		
		// A JSONException from parsing the reply is only printed. The loading dialog is already
		// closed by then.
		aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
			
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				try {
					parseAddChallengeCallback(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	
	private void postH2HTakeChallengeRequest(H2HLobbyChallenge challengeToTake){
		dialogLoading = new Dialog(this, R.style.NewDialog);
		View view = li.inflate(R.layout.dialog_alertbox_loading, null);
		dialogLoading.setContentView(view);
		// Back can cancel this dialog, but that only hides it. The request still completes, and
		// its callback still shows the result.
		dialogLoading.setCancelable(true);
		dialogLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialogLoading.dismiss();

			}
		});
		if (dialogLoading != null) {
			dialogLoading.show();
		}
		HashMap<String, Object> params = new HashMap<String, Object>(); 
		params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
		params.put("lobbyrequestid", challengeToTake.getH2HLobbyId());
		// Take and withdraw post to the same URL and differ only in this action value, "a" here
		// and "w" in postH2HWithdrawRequest.
		params.put("action", "a");
		AQuery aq = new AQuery(this);
		aq.ajax(FiTConfig.URL_POST_H2H_LOBBY_WITHDRAW_REQUEST, params, JSONObject.class, this, "getLobbyTakeChallengeCallback");

		
	}
	
	private void postH2HWithdrawRequest(H2HLobbyChallenge challengeToWithdraw){
		dialogLoading = new Dialog(this, R.style.NewDialog);
		View view = li.inflate(R.layout.dialog_alertbox_loading, null);
		dialogLoading.setContentView(view);
		dialogLoading.setCancelable(true);
		dialogLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialogLoading.dismiss();

			}
		});
		if (dialogLoading != null) {
			dialogLoading.show();
		}
		HashMap<String, Object> params = new HashMap<String, Object>(); 
		params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
		params.put("lobbyrequestid", challengeToWithdraw.getH2HLobbyId());
		params.put("action", "w");
		AQuery aq = new AQuery(this);
		aq.ajax(FiTConfig.URL_POST_H2H_LOBBY_WITHDRAW_REQUEST, params, JSONObject.class, this, "getLobbyWithdrawCallback");
	}

	//endregion

	//region Activity overrides

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_h2h_lobby);
		mContext = this;
		//bind screen members
		noItemsText = (TextView) findViewById(R.id.h2h_lobby_noitems);
		lobbyList = (ListView) findViewById(R.id.h2h_lobby_list);
		// The adapter gets lobbyObjects, so any later change to that list needs
		// notifyDataSetChanged.
		lobbyListAdapter = new LobbyListAdapter(this, lobbyObjects);
		lobbyList.setAdapter(lobbyListAdapter);

		li = LayoutInflater.from(this);

		// The sort dialog and its view are built once and reused by onSortClicked. The tickboxes
		// are bound here so the sort methods can toggle them even while the dialog is hidden,
		// which is what sortList relies on.
		sortingDialog = new Dialog(this,R.style.NewDialog);
		// When credits are disabled, a sort layout without credits is used.
		if(FiTConfig.kCreditsDisabled())
		{
			sortingDialogView = li.inflate(R.layout.dialog_h2hlobby_sort_nocredits,null);
		}
		else
		{
			sortingDialogView = li.inflate(R.layout.dialog_h2hlobby_sort,null);
		}
		gwTickbox = (ImageView) sortingDialogView.findViewById(R.id.gameweek_tickbox);
		wagerTickbox = (ImageView) sortingDialogView.findViewById(R.id.wager_tickbox);
		fitWagerTickbox = (ImageView) sortingDialogView.findViewById(R.id.fitwager_tickbox);

		txtActiveSort = (TextView) findViewById(R.id.h2h_sort_display);
		txtActiveSort.setText(mContext.getString(R.string.wager));

		sortOption = SortOptions.WagerSort;


		// Sent last, after li and the sort views exist, because the callback and the sort methods
		// use them.
		postGetLobbyRequest();


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 100 comes from onFilterClicked and 101 from onAddChallengeClicked.
		// resultCode is not checked, and a null Intent, for example after pressing back, changes
		// nothing. The store's request code 0 falls through to default.
		switch (requestCode) {
			case 100:
				Log.d(TAG,"filter lobby");
				if(data != null)
				{
					Bundle bundle = data.getExtras();
					// Example: getting back "5", "-1", "-1" makes filterList keep only gameweek 5,
					// with any wager or credits amount.
					filterSelectedGW = bundle.getString("selectedgameweek");
					filterSelectedWager = bundle.getString("selectedwager");
					filterSelectedCreditsWager = bundle.getString("selectedcreditswager");
					filterList();
				}
				break;
			case 101:
				Log.d(TAG,"add challenge");
				if(data != null)
				{
					Bundle bundle = data.getExtras();
					selectedGW = bundle.getString("selectedgameweek");
					selectedWager = bundle.getString("selectedwager");
					selectedCreditsWager = bundle.getString("selectedcreditswager");
					Log.d(TAG, "gw selected :" +selectedGW);
					Log.d(TAG, "wg selected :" +selectedWager +"K");
					Log.d(TAG, "credits wager selected:" + selectedCreditsWager + " F/c");
					// The challenge is posted at once with the returned terms, without a
					// confirmation step.
					postAddChallengeRequest();
				}
				break;

			default:
				break;
		}
	}

	//endregion Activity overrides
	
	//region Callbacks

	public void getLobbyCallback(String url, JSONArray json, AjaxStatus status) {
		// Dismissed before parsing, so the dialog closes even when the response is null.
		dialogLoading.dismiss();
		allLobbyObjects.clear();
		
		// When json is null, allLobbyObjects ends up empty but lobbyObjects keeps the rows already
		// shown. An entry that getJSONObject cannot read is skipped, and the rest still load.
		if (json != null) {
			int length = json.length();

			for (int i = 0; i < length; i++) {
				try {
					JSONObject firstObject = json.getJSONObject(i);
					H2HLobbyChallenge newObj = newH2HLobbyChallObj(firstObject);
					allLobbyObjects.add(newObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			lobbyObjects.clear();
			lobbyObjects.addAll(allLobbyObjects);
			lobbyListAdapter.notifyDataSetChanged();
			// filterList rebuilds lobbyObjects from allLobbyObjects and sorts again at its end, so
			// the final order comes from that second sort.
			sortList();
			filterList();
		}
	}
	
	public void getLobbyTakeChallengeCallback(String url, JSONObject json, AjaxStatus status) throws JSONException {
		dialogLoading.dismiss();
		if (json != null) {
			// optString with "" avoids an exception when "response" is missing, and the match
			// ignores case. The tracking event fires only on "OK".
			String response = json.optString("response", "");
			if (response.equalsIgnoreCase("OK")) {
				// GA Tracking
				FiTGATracker.trackEvent(FiTGATracker.kGAH2HLobbyChallengeAccept, FiTGATracker.kGAParamH2HLobby, "");
			}
			// getString throws JSONException when "description" is missing. The method declares
			// it, so it is not handled here.
			Log.d(TAG, "des:" + json.getString("description"));
			showDialog(json.getString("description"));
		}
	}
	
	public void getLobbyWithdrawCallback(String url, JSONObject json, AjaxStatus status) throws JSONException {
		dialogLoading.dismiss();
		Log.d(TAG, "withdraw returned");
		if (json != null) {
			Log.d(TAG, "des:" + json.getString("description"));
			showDialog(json.getString("description"));
		}
	}
	
	/**
	 * The dialog cannot be cancelled, so the user must press OK. OK reloads the lobby, which is
	 * how the list refreshes after a take, withdraw or add.
	 */
	private void showDialog(String des){
		final Dialog resDialog = new Dialog(this, R.style.NewDialog);
		LayoutInflater li = LayoutInflater.from(this);
		View view = li.inflate(R.layout.dialog_general, null);
		TextView text = (TextView) view.findViewById(R.id.general_dialog_text);
		text.setText(des);
		resDialog.setContentView(view);
		resDialog.setCancelable(false);
		Button okBtn = (Button) view.findViewById(R.id.btn_dialog_alertbox_base_ok);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resDialog.dismiss();
				postGetLobbyRequest();
			}
		});
		resDialog.show();
	}
	
	private void parseAddChallengeCallback(JSONObject json) throws JSONException{
		mLoadingDialog.dismiss();
		if (json == null) {
			return;
		}
		// The response code is compared with ServerResponseCode ordinals, so the enum order must
		// match the server's numbering. A missing code becomes the E_NORESPONSECODE ordinal.
		int errorcode = json.optInt("responsecode", ServerResponseCode.E_NORESPONSECODE.ordinal());
		// Only the not-enough-credits code opens the query dialog that offers the store. Every
		// other code, error codes included, is tracked as an invite and shown in showDialog.
		if(errorcode == ServerResponseCode.E_NOT_ENOUGH_CREDITS.ordinal())
		{
			Log.d(TAG,"no error");
			mQueryDialog = Utils.showQueryDialog(this, json.optString("description"));
			isStoreQuery = true;
		}
		else
		{
			// GA Tracking
			FiTGATracker.trackEvent(FiTGATracker.kGAH2HLobbyChallengeInvite, FiTGATracker.kGAParamH2HLobby, "");
			showDialog(json.optString("description"));
		}
	}
	
	/**
	 * A public void method taking a View, the form Android uses for android:onClick handlers.
	 * mQueryDialog must already exist from parseAddChallengeCallback.
	 */
	public void onDialogCancel(View view) {
		mQueryDialog.dismiss();
	}

	public void onDialogOk(View view) {
		mQueryDialog.dismiss();
		if(isStoreQuery)
		{
			isStoreQuery = false;
			goToStore();
		}
	}

	/**
	 * The store starts with request code 0, which onActivityResult handles only in its default
	 * branch.
	 */
	private void goToStore(){
		Intent intent = new Intent(this, StoreCreditsActivity.class);
		intent.setAction("AddChallenge");
		startActivityForResult(intent, 0);
	}
	
	//endregion
	
	//region Filter

	private void filterList(){
		filteredLobbyObjects.clear();
		//no filter
		if (filterSelectedGW.equals("-1") && filterSelectedWager.equals("-1") && filterSelectedCreditsWager.equals("-1")) {
			filteredLobbyObjects.addAll(allLobbyObjects);
		}
		else
		{
			for (H2HLobbyChallenge obj : allLobbyObjects) {
				// A challenge is kept only if it passes every active filter. The test is string
				// equality, so "5" and "05" do not match.
				boolean isIgnore = false;
				//gweek filter
				if (hasGamweekFilter() && !filterSelectedGW.equals(obj.getH2HFixtureWeekId())) {
					isIgnore = true;
				}
				//wager filter
				if (hasWagerFilter() && !filterSelectedWager.equals(obj.getWager())) {
					isIgnore = true;
				}
				//fit credits filter
				if (hasCreditsFilter() && !filterSelectedCreditsWager.equals(obj.getFitCreditsWager())) {
					isIgnore = true;
				}
				
				if (!isIgnore) {
					filteredLobbyObjects.add(obj);
				}
			}
		}
		lobbyObjects.clear();
		lobbyObjects.addAll(filteredLobbyObjects);
		lobbyListAdapter.notifyDataSetChanged();
		
		// The empty-list message differs depending on whether any filter is active.
		if (filteredLobbyObjects.size() == 0) {
			noItemsText.setVisibility(View.VISIBLE);
			if (hasGamweekFilter() || hasWagerFilter() || hasCreditsFilter()) {
				noItemsText.setText(getString(R.string.vc_h2hlobby_txt_nolobbyreqfiler));
			} else {
				noItemsText.setText(getString(R.string.vc_h2hlobby_txt_nolobbyreq));
			}
		} else {
			noItemsText.setVisibility(View.GONE);
		}
		// Filtering rebuilds lobbyObjects in server order, so the current sort is applied again.
		sortList();
	}
	
	private boolean hasGamweekFilter() {
		return !filterSelectedGW.equals("-1");
	}
	
	private boolean hasWagerFilter() {
		return !filterSelectedWager.equals("-1");
	}

	private boolean hasCreditsFilter() {
		return !filterSelectedCreditsWager.equals("-1");
	}
	
	//endregion Filter
	
	//region Sort

	private void sortList() {
		// Reapplies the sort through the click handlers with a null view. Those handlers also
		// redraw the ticks, set the label and dismiss the sort dialog, which has no effect when it
		// isn't showing.
		if (sortOption == SortOptions.GameweekSort) {
			onSortGameweekClicked(null);
		} else if (sortOption == SortOptions.WagerSort) {
			onSortWagerClicked(null);
        } else if (sortOption == SortOptions.FitWagerSort) {
            onSortFitWagerClicked(null);
        }
	}

	
	//endregion
	
	//region helpers
	private H2HLobbyChallenge newH2HLobbyChallObj(JSONObject obj) {
		H2HLobbyChallenge h2hlc = null;
		// optString returns "" for any missing key except creditswager, which defaults to "0".
		String h2h_lobbyId = obj.optString("headtoheadlobbyid");
		String h2h_fixtureweekId = obj.optString("fixtureweekid");
		String teamId = obj.optString("teamid");
		String badgeId = obj.optString("badgeid");
		String teamName = obj.optString("name");
		String wager = obj.optString("wager");
		String mgrLastName = obj.optString("mgrlastname");
		String mgrFirstName = obj.optString("mgrfirstname");
		String mgrUserId = obj.optString("mgruserid");
		String creditsWager = obj.optString("creditswager","0");
		h2hlc = new H2HLobbyChallenge(h2h_lobbyId, h2h_fixtureweekId, teamId, badgeId, teamName, wager, mgrLastName, mgrFirstName, mgrUserId, creditsWager);
		return h2hlc;
	}

	public void onLobbyActionBtnClicked(View clickedButton) {
		H2HLobbyChallenge challObjToTake = (H2HLobbyChallenge) clickedButton.getTag();
		// The challenge comes from the button's tag. Utils decides the button type from it and the
		// current user's team, and only 512 (withdraw) and 256 (take) trigger a request. Any other
		// value does nothing.
		int h2hLobbyActionBtnType = Utils.getH2HLobbyActionBtnType(challObjToTake, TeamManager.getInstance().getCurrentUserTeam());
		//if withdraw ref button(invite)
		if (h2hLobbyActionBtnType == 512) {
			postH2HWithdrawRequest(challObjToTake);
		}
		//if is take challenge ref button
		if (h2hLobbyActionBtnType == 256) {
			postH2HTakeChallengeRequest(challObjToTake);
		}
	}
	
	public void onAddChallengeClicked(View view) {
		Intent intent = new Intent(this, H2HFilterActivity.class);
		intent.setAction("addchallengeh2hlobby");
		Bundle bundle = new Bundle();
		// Adding a challenge always starts from "-1" in every field. onFilterClicked instead
		// passes the current filter so the filter screen opens with it.
		bundle.putString("selectedgameweek", "-1");
		bundle.putString("selectedwager", "-1");
		bundle.putString("selectedcreditswager", "-1");
		intent.putExtras(bundle);
		startActivityForResult(intent, 101);
	}

	public void onFilterClicked(View view) {
		Intent intent = new Intent(this, H2HFilterActivity.class);
		intent.setAction("filterh2hlobby");
		Bundle bundle = new Bundle();
		bundle.putString("selectedgameweek", filterSelectedGW);
		bundle.putString("selectedwager", filterSelectedWager);
		bundle.putString("selectedcreditswager", filterSelectedCreditsWager);
		intent.putExtras(bundle);
		startActivityForResult(intent, 100);
	}


    public void onSortClicked(View view)
    {
        // The same view is set each time, so the tickbox references bound in onCreate stay valid.
        sortingDialog.setContentView(sortingDialogView);

        sortingDialog.setCancelable(true);
        sortingDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                sortingDialog.dismiss();
            }
        });

        sortingDialog.show();

        // The ticks are set after show so they mark the current sortOption.
        if (sortOption == SortOptions.WagerSort) {
            wagerTickbox.setVisibility(View.VISIBLE);
            gwTickbox.setVisibility(View.INVISIBLE);
            fitWagerTickbox.setVisibility(View.INVISIBLE);
        } else if (sortOption == SortOptions.GameweekSort) {
            gwTickbox.setVisibility(View.VISIBLE);
            wagerTickbox.setVisibility(View.INVISIBLE);
            fitWagerTickbox.setVisibility(View.INVISIBLE);
        } else if (sortOption == SortOptions.FitWagerSort) {
            fitWagerTickbox.setVisibility(View.VISIBLE);
            gwTickbox.setVisibility(View.INVISIBLE);
            wagerTickbox.setVisibility(View.INVISIBLE);
        }
    }

	public void onSortGameweekClicked(View view) {
		gwTickbox.setVisibility(View.VISIBLE);
		wagerTickbox.setVisibility(View.INVISIBLE);
        fitWagerTickbox.setVisibility(View.INVISIBLE);

		sortOption = SortOptions.GameweekSort;
		txtActiveSort.setText(mContext.getString(R.string.gameweek));
		
		Collections.sort(lobbyObjects, new Comparator<H2HLobbyChallenge>() {
			@Override
			public int compare(H2HLobbyChallenge obj1, H2HLobbyChallenge obj2) {
				// Ascending by gameweek id, compared as strings with String.compareTo.
				return obj1.getH2HFixtureWeekId().compareTo(obj2.getH2HFixtureWeekId());
			}
		});

		sortingDialog.dismiss();
		lobbyListAdapter.notifyDataSetChanged();
	}

	public void onSortWagerClicked(View view) {
		wagerTickbox.setVisibility(View.VISIBLE);
		gwTickbox.setVisibility(View.INVISIBLE);
        fitWagerTickbox.setVisibility(View.INVISIBLE);

		sortOption = SortOptions.WagerSort;
		txtActiveSort.setText(mContext.getString(R.string.wager));
		
		// The wager sort runs from highest to lowest, obj2 before obj1. A longer digit string is
		// the larger amount, so "100" comes before "50".
		Collections.sort(lobbyObjects, new Comparator<H2HLobbyChallenge>() {
			@Override
			public int compare(H2HLobbyChallenge obj1, H2HLobbyChallenge obj2) {
				int byLength = obj2.getWager().length() - obj1.getWager().length();
				return byLength != 0 ? byLength : obj2.getWager().compareTo(obj1.getWager());
			}
		});

		sortingDialog.dismiss();
		lobbyListAdapter.notifyDataSetChanged();
	}

    public void onSortFitWagerClicked(View view) {
        fitWagerTickbox.setVisibility(View.VISIBLE);
        wagerTickbox.setVisibility(View.INVISIBLE);
        gwTickbox.setVisibility(View.INVISIBLE);

        sortOption = SortOptions.FitWagerSort;
        txtActiveSort.setText(mContext.getString(R.string.goalcredits));

        // The credits wager sort is descending and, like the wager sort, puts the longer digit
        // string first. Entries sent without creditswager hold "0".
        Collections.sort(lobbyObjects, new Comparator<H2HLobbyChallenge>() {
            @Override
            public int compare(H2HLobbyChallenge obj1, H2HLobbyChallenge obj2) {
                int byLength = obj2.getFitCreditsWager().length() - obj1.getFitCreditsWager().length();
                return byLength != 0 ? byLength : obj2.getFitCreditsWager().compareTo(obj1.getFitCreditsWager());
            }
        });

        sortingDialog.dismiss();
        lobbyListAdapter.notifyDataSetChanged();
    }

	public void onViewClicked(View clickedButton) {
		// The row position of the clicked view is used as an index into lobbyObjects, the list
		// behind the rows.
		int ind = lobbyList.getPositionForView(clickedButton);
		H2HLobbyChallenge challenge = lobbyObjects.get(ind);

		int teamId = Integer.parseInt(challenge.getTeamId());
        // The team id is stored in the static FiTState field before either summary activity
        // starts.
        FiTState.ID_TEAM_SELECTED = teamId;
        //another manager's team opens the H2H summary, the user's own team the regular one
		Log.d(TAG,"selectedObj:"+challenge);
		Log.d(TAG,"manager id:"+challenge.getMngUserId());
		// The challenge's manager id and the current user id are compared as ints.
		// Integer.parseInt throws NumberFormatException if either is not numeric.
		if((Integer.parseInt(challenge.getMngUserId())!= Integer.parseInt(Utils.getCurrentUserId(this))))
		{
			Intent intent = new Intent(this, ITeamSummaryPlayersTransfersH2HActivity.class);
			intent.putExtra("hideHome",true);
			startActivity(intent);
		}
		else
		{
			Intent intent = new Intent(this, ITeamSummaryPlayersTransfersActivity.class);
			intent.putExtra("hideHome",true);
			startActivity(intent);
		}
	}

	//endregion helpers
}
