/*
 * Shows the credit competitions of one kind (monthly, or weekly for any other "type" extra) in
 * three tabs (current, upcoming and previous), under a header for the user's team. Every onResume
 * starts LoadDataAsyncTask, which fetches the page off the UI thread, stores it in data, then
 * fills the header and the active tab's list. Tapping a competition the user belongs to opens its
 * standings, and tapping an open one shows an entry dialog. enterCreditComp posts the join
 * request, and its reply arrives in setResponse. Response code 6 leads to the credit store and a
 * retry on RESULT_OK, while code 0 reloads with refresh set and opens the standings.
 */
package com.bridatro.goalus.activity;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.FiTGATracker;
import com.bridatro.goalus.LoadManager;
import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.adapter.CreditCompsAdapter;
import com.bridatro.goalus.model.CompetitionManager;
import com.bridatro.goalus.model.CreditCompsPageData;
import com.bridatro.goalus.webClient.AQueryResponseListener;
import com.bridatro.goalus.webClient.ClientError;
import com.bridatro.goalus.webClient.ClientOperation;
import com.bridatro.goalus.webClient.FiTConnectionExeption;
import com.bridatro.goalus.webClient.FiTWrongServerResponce;
import com.bridatro.goalus.webClient.SessionManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditCompetitionsActivity extends ListActivity implements
		AQueryResponseListener {

	/**
	 * Request code for the store screen; onActivityResult matches it before retrying the entry.
	 */
	private static final int ADD_CREDITS = 2;
	// data
	private CreditCompsPageData data;
	/**
	 * When true, the next load passes it to getCreditComps. It is set only after a successful
	 * entry and cleared at the end of every load's onPostExecute.
	 */
	private boolean refresh = false;

	// ui
	private Button mCurrentBtn;
	private Button mUpcomingBtn;
	private Button mPreviousBtn;
	/**
	 * Stays null when the intent has no "type" extra, and is then passed as null to both loading
	 * calls.
	 */
	private String type;
	private ActiveScreen state;
	private Dialog mLoadingDialog;
	private Dialog mQueryDialog;
	private Dialog mMsgDialog;

	/**
	 * Set only by response code 6 and consumed by onDialogOk, so the query dialog's OK opens the
	 * store only in that case.
	 */
	private boolean needMoreCredits;

	/**
	 * Kept so the retry after buying credits and the standings screen after joining use the same
	 * competition id.
	 */
	private int enteredCompId;

	/**
	 * Fee sent with the spend tracking event. It keeps its previous value when the id is not found
	 * in data.upcoming.
	 */
	private String selectedEntryFee = "";

	private enum ActiveScreen {
		CURRENT, UPCOMING, PREVIOUS,
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_credit_comps);

		mCurrentBtn = (Button) findViewById(R.id.btn_tab_current);
		mCurrentBtn.setSelected(true);
		mUpcomingBtn = (Button) findViewById(R.id.btn_tab_upcoming);
		mPreviousBtn = (Button) findViewById(R.id.btn_tab_previous);

		TextView subtitle = (TextView) findViewById(R.id.subtitle_creditcompsweeklymonthly);

		state = ActiveScreen.CURRENT;

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("type")) {
				String t = bundle.getString("type");
				// Only the exact string "Monthly" selects "m"; for example, "monthly" or "Weekly"
				// both give "w".
				if (t.equals("Monthly")) {
					type = "m";
					subtitle.setText(getString(R.string.monthlyTitle));
				} else {
					type = "w";
					subtitle.setText(getString(R.string.weeklyTitle));
				}
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on each resume, so coming back from standings or the store shows fresh data.
		// Once data exists, the reload shows no blocking dialog.
		new LoadDataAsyncTask().execute();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		CreditCompsPageData.CreditCompSummary cc = (CreditCompsPageData.CreditCompSummary) getListView()
				.getItemAtPosition(position);
		// Members go to standings, and non-members can only enter open competitions. Closed rows
		// of non-members do nothing.
		if (cc.isMember) {
			Intent standingsIntent = new Intent(this,
					CreditCompStandingsActivity.class);
			standingsIntent.putExtra("compid", cc.creditCompId);
			startActivity(standingsIntent);

		} else if (!cc.isClosed) {
			CreditCompEntryDialog entryDialog = new CreditCompEntryDialog(this,
					cc);
			entryDialog.show();
		}
	}

	/**
	 * Searches only data.upcoming for the fee, so data must already be loaded. It then shows the
	 * loading dialog and posts the session id and competition id. The reply comes to setResponse,
	 * which dismisses mLoadingDialog.
	 */
	public void enterCreditComp(int creditId) {

		enteredCompId = creditId;

		// get entry fee

		for (CreditCompsPageData.CreditCompSummary cc : data.upcoming) {
			if (creditId == cc.creditCompId) {
				// For example, an entry of 5 gives "5".
				selectedEntryFee = String.format(Locale.getDefault(), "%d",
						cc.entry);

				break;
			}
		}

		// Kept in a field because setResponse, not this method, dismisses it.
		mLoadingDialog = Utils.ShowLoadingDialog(this);

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("sessionid", SessionManager.getInstance()
				.getDefaultSessionID());
		params.put("creditcompid", String.valueOf(creditId));

		ClientOperation.getInstance().AQueryPostRequestForJSONObject(this,
				this, FiTConfig.URL_ADD_CREDIT_COMP_TEAM, params,
				FiTConfig.REQUEST_ID.kAddCreditCompTeam);
	}

	/**
	 * Shows a blocking dialog only on the first load, while data is still null, and dismisses it
	 * when done.
	 */
	private class LoadDataAsyncTask extends AsyncTask<Void, Void, Void> {

		ClientError err;
		private Dialog dialogLoading;

		@Override
		protected void onPreExecute() {

			if (data == null) {
				dialogLoading = new Dialog(CreditCompetitionsActivity.this,
						R.style.NewDialog);
				LayoutInflater inflater = LayoutInflater
						.from(CreditCompetitionsActivity.this);
				View v = inflater.inflate(R.layout.dialog_alertbox_loading,
						null);
				dialogLoading.setContentView(v);
				dialogLoading.setCancelable(false);
				dialogLoading.show();
			} else {
				dialogLoading = null;
			}

		}

		@Override
		protected Void doInBackground(Void... nothing) {
			try {
				// The fetch must finish before the page data for the same type is read from
				// CompetitionManager.
				ClientOperation.getInstance().getCreditComps(type, refresh);
				data = CompetitionManager.getInsatnce().getCreditCompPageData(
						type);
				err = ClientError.NO_ERROR;

			} catch (FiTConnectionExeption e) {
				err = ClientError.CONNECTION_ERROR;
			} catch (FiTWrongServerResponce e) {
				err = ClientError.WRONG_SERVER_RESPONCE;
			} catch (NullPointerException e) {
				e.printStackTrace();
				err = ClientError.WRONG_SERVER_RESPONCE;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void arg0) {
			// WRONG_SERVER_RESPONCE has no case, so it shows no message and leaves the list
			// unchanged; only the loading dialog is closed.
			switch (err) {
			case NO_ERROR:
				updateDisplay();
				updateList();
				break;
			case CONNECTION_ERROR:
				showDialog(getString(R.string.dialog_internet_connection_error_message));
				if (dialogLoading != null) {
					dialogLoading.dismiss();
				}
				break;
			}
			if (dialogLoading != null) {
				dialogLoading.dismiss();
			}

			// Cleared whatever the outcome, so later resumes do not force a refresh.
			refresh = false;
		}
	}

	/**
	 * Fills the header only when data.team is present.
	 */
	private void updateDisplay() {
		if (data.team != null) {
			String badgeName = Utils.generateBadgeName(data.team.badgeId,
					FiTConfig.Badge_Size.kMedium);
			// The badge is resolved by reflection as a field of R.drawable. An unknown name
			// throws, is only printed, and leaves the old image in place.
			try {
				((ImageView) findViewById(R.id.img_iteam_badge))
						.setImageDrawable(getResources().getDrawable(
								R.drawable.class.getField(badgeName).getInt(
										null)));
			} catch (Exception e) {
				e.printStackTrace();
			}

			((TextView) findViewById(R.id.text_iteam_name))
					.setText(data.team.teamName);
			((TextView) findViewById(R.id.text_mgr_name))
					.setText(data.team.managerFirstName + " "
							+ data.team.managerLastName);
			((TextView) findViewById(R.id.text_total_points))
					.setText(String.valueOf(data.team.points));
			((TextView) findViewById(R.id.text_points_this_week))
					.setText(String.valueOf(data.team.pointsThisWeek));
			((TextView) findViewById(R.id.text_iteam_trans_used))
					.setText(data.team.transfersUsed);
			((TextView) findViewById(R.id.text_bank))
					.setText(
	                        getString(R.string.pound) +
									String.valueOf(data.team.bank) + getString(R.string.value_sufix)

					);

			// the app object may not be loaded yet
			JSONObject a = LoadManager.getInstance().app();
			if (a != null) {
				// A missing "apptype" defaults to "-1", so no slice image is loaded.
				int appType = Integer.valueOf(a.optString("apptype", "-1"));
				if (appType != -1) {
	                Picasso.with(this).load(Utils.getColourSliceForComp(appType)).into((ImageView) findViewById(R.id.img_slice));
				}
			}
		}

	}

	/**
	 * Builds a new adapter from the active tab's list on each call and shows cc_noitems when that
	 * list is empty.
	 */
	private void updateList() {
		switch (state) {
		case CURRENT:
			ArrayList<CreditCompsPageData.CreditCompSummary> current = data.current;
			setListAdapter(new CreditCompsAdapter(this, current));
			break;
		case UPCOMING:
			ArrayList<CreditCompsPageData.CreditCompSummary> upcoming = data.upcoming;
			setListAdapter(new CreditCompsAdapter(this, upcoming));
			break;
		case PREVIOUS:
			ArrayList<CreditCompsPageData.CreditCompSummary> previous = data.previous;
			setListAdapter(new CreditCompsAdapter(this, previous));
			break;
		}
		if (getListAdapter().getCount() == 0) {
			findViewById(R.id.cc_noitems).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.cc_noitems).setVisibility(View.GONE);
		}
	}

	public void onCurrentTabClick(View v) {
		// Clicking the tab already shown does nothing; otherwise all three selection flags are set
		// so only one tab is selected.
		if (state != ActiveScreen.CURRENT) {
			mCurrentBtn.setSelected(true);
			mUpcomingBtn.setSelected(false);
			mPreviousBtn.setSelected(false);

			state = ActiveScreen.CURRENT;
			updateList();
		}
	}

	public void onUpcomingTabClick(View v) {
		if (state != ActiveScreen.UPCOMING) {
			mCurrentBtn.setSelected(false);
			mUpcomingBtn.setSelected(true);
			mPreviousBtn.setSelected(false);

			state = ActiveScreen.UPCOMING;
			updateList();
		}
	}

	public void onPreviousTabClick(View v) {
		if (state != ActiveScreen.PREVIOUS) {
			mCurrentBtn.setSelected(false);
			mUpcomingBtn.setSelected(false);
			mPreviousBtn.setSelected(true);

			state = ActiveScreen.PREVIOUS;
			updateList();
		}
	}

	/**
	 * Shows a cancelable dialog with the given message and one OK button that closes it.
	 */
	public void showDialog(String message) {

		// custom dialog
		final Dialog dialog = new Dialog(this, R.style.NewDialog);
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.dialog_general, null);
		TextView text = (TextView) v.findViewById(R.id.general_dialog_text);
		text.setText(message);

		Button makeQueryBtn = (Button) v
				.findViewById(R.id.btn_dialog_alertbox_base_ok);
		makeQueryBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(v);
		dialog.setCancelable(true);
		dialog.show();
	}

	public void onDialogCancel(View source) {
		// Relies on mQueryDialog, which is set by setResponse for code 6.
		mQueryDialog.dismiss();
	}

	public void onDialogOk(View source) {
		mQueryDialog.dismiss();

		// The flag is cleared first so that a later query dialog's OK does not open the store
		// again.
		if (needMoreCredits) {
			needMoreCredits = false;
			Intent buyCreditsInetnt = new Intent(this,
					StoreCreditsActivity.class);
			buyCreditsInetnt.setAction("AddCredits");
			startActivityForResult(buyCreditsInetnt, ADD_CREDITS);

		}
	}

	public void onMsgDialogOk(View source) {
		mMsgDialog.dismiss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any other result, such as backing out of the store, leaves the competition unentered.
		if (RESULT_OK == resultCode && requestCode == ADD_CREDITS) {
			enterCreditComp(enteredCompId);

		}
	}

	@Override
	public void setResponse(JSONObject result, FiTConfig.REQUEST_ID reqID) {
		// Dismissed before anything else, even when result is null.
		mLoadingDialog.dismiss();

		if (result != null) {

			try {

				int responseCode = result.getInt("responsecode");

				// Code 6 is the only case that sets needMoreCredits; every other code shows the
				// description as a plain message.
				if (responseCode == 6) {
					needMoreCredits = true;
					mQueryDialog = Utils.showQueryDialog(this,
							result.getString("description"));
				} else {

					mMsgDialog = Utils.showMesageDialog(this,
							result.getString("description"));

					// On code 0 the page reloads with refresh so membership changes appear, and
					// the standings of enteredCompId open.
					if (responseCode == 0) {
						refresh = true;
						new LoadDataAsyncTask().execute();

						Intent standingsIntent = new Intent(this,
								CreditCompStandingsActivity.class);
						standingsIntent.putExtra("compid", enteredCompId);
						startActivity(standingsIntent);

						// The spend is tracked only when the reply carries a "data" object.
						if (result.optJSONObject("data") != null) {
							FiTGATracker.trackEvent(
									FiTGATracker.kGACreditCompSpend,
									FiTGATracker.kGAParamSpend,
									selectedEntryFee);
						}
					}

				}
			} catch (JSONException e) {
				// A malformed reply is only printed; the loading dialog is already gone.
				e.printStackTrace();
			}
		}

	}

	/**
	 * Array replies are ignored, because the join request asks for a JSON object.
	 */
	@Override
	public void setResponse(JSONArray result, FiTConfig.REQUEST_ID reqID) {

	}

}
