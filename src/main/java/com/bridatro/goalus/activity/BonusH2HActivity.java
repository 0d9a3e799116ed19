/*
 * Loads head-to-head bonus data on a background AsyncTask, shows a cancellable loading dialog
 * meanwhile, and on success fills team stats plus lists of current and past fixtures. The task
 * writes h2hBonus in doInBackground, and updateUI reads it on the main thread only when err is
 * NO_ERROR. Each fixture row is tagged with its team id. onITeamClick reads that tag, records it
 * in FiTState and opens the team summary screen. Back can reopen the newsfeed, depending on a
 * shared FiTState flag.
 */
package com.bridatro.goalus.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.FiTState;
import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.model.CompetitionResult;
import com.bridatro.goalus.model.HeadToHeadBonus;
import com.bridatro.goalus.model.HeadToHeadBonus.Fixtures;
import com.bridatro.goalus.model.HeadToHeadManager;
import com.bridatro.goalus.webClient.ClientError;
import com.bridatro.goalus.webClient.ClientOperation;
import com.bridatro.goalus.webClient.FiTConnectionExeption;
import com.bridatro.goalus.webClient.FiTWrongServerResponce;
import com.bridatro.goalus.webClient.Wager;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

public class BonusH2HActivity extends Activity {

	private Context mContext;
	private HeadToHeadBonus h2hBonus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_bonus_h2h);
		mContext = this;

		// Cleared on every creation; onITeamClick sets it to true before opening another team.
		FiTState.IS_OTHER_TEAM_FROM_BONUS_H2H = false;

		(new GetDataAsyncTask()).execute();
	}
	

	/**
	 * Runs the network request off the main thread and reports its outcome through err for
	 * onPostExecute.
	 */
	private class GetDataAsyncTask extends AsyncTask<String, Void, Void> {

		private Dialog dialogLoading;
		/**
		 * Written in doInBackground and read in onPostExecute to choose between filling the UI and
		 * showing an error.
		 */
		private ClientError err;

		@Override
		protected void onPreExecute() {
			dialogLoading = new Dialog(BonusH2HActivity.this, R.style.NewDialog);
			View dialogLoadingView = LayoutInflater.from(BonusH2HActivity.this).inflate(R.layout.dialog_alertbox_loading, null);
			dialogLoading.setContentView(dialogLoadingView);
			dialogLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// cancel(true) means onPostExecute is skipped, so updateUI never runs for the
					// finished activity.
					GetDataAsyncTask.this.cancel(true);
					finish();
				}
			});
			dialogLoading.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// h2hBonus is read from HeadToHeadManager only after this request returns without
				// throwing; either exception skips that read and records the error type instead.
				ClientOperation.getInstance().getHeadtoheadBonus();
				h2hBonus = HeadToHeadManager.getInsatnce().getHeadToHeadBonus();
				err = ClientError.NO_ERROR;
			} catch (FiTConnectionExeption e) {
				err = ClientError.CONNECTION_ERROR;
			} catch (FiTWrongServerResponce e) {
				err = ClientError.WRONG_SERVER_RESPONCE;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The dialog may already be gone, for example after being cancelled, so it is
			// dismissed only while still showing.
			if(dialogLoading != null && dialogLoading.isShowing()){
				dialogLoading.dismiss();
			}
			// Only NO_ERROR fills the UI. WRONG_SERVER_RESPONCE shows the same error message as
			// CONNECTION_ERROR.
			switch (err) {
			case NO_ERROR:
				updateUI();
				break;
			case CONNECTION_ERROR:
			case WRONG_SERVER_RESPONCE:
				showDialog(getString(R.string.dialog_internet_connection_error_message));
				break;
			default:
				break;
			}
		}
	}

	private void updateUI() {
		ImageView headerBadgeView = (ImageView) findViewById(R.id.img_bonus_h2h);
		// The badge resource name is built from the badge id, e.g. badgeId 7 gives
		// "teambadge_7_30px", which Utils.getResId turns into a resource id for Picasso.
		Picasso.with(this).load(Utils.getResId(String.format(Locale.getDefault(), "teambadge_%d_30px", h2hBonus.badgeId))).into(headerBadgeView);
		((TextView) findViewById(R.id.text_bonus_h2h_team_name)).setText(h2hBonus.teamName);
		((TextView) findViewById(R.id.text_bonus_h2h_team_points)).setText(String.valueOf(h2hBonus.points));
		((TextView) findViewById(R.id.text_bonus_h2h_team_value)).setText(getString(R.string.pound) + String.valueOf(h2hBonus.value)
				+ getString(R.string.value_sufix));
		((TextView) findViewById(R.id.text_bonus_h2h_team_bank)).setText(getString(R.string.pound) + String.valueOf(h2hBonus.bank)
				+ getString(R.string.value_sufix));
		((TextView) findViewById(R.id.text_bonus_h2h_team_allocated)).setText(getString(R.string.pound) + h2hBonus.escrow
				+ getString(R.string.value_sufix));
		((TextView) findViewById(R.id.text_bonus_h2h_team_played)).setText(String.valueOf(h2hBonus.played));
		((TextView) findViewById(R.id.text_bonus_h2h_team_won)).setText(String.valueOf(h2hBonus.won));
		((TextView) findViewById(R.id.text_bonus_h2h_team_drawn)).setText(String.valueOf(h2hBonus.draw));
		((TextView) findViewById(R.id.text_bonus_h2h_team_lost)).setText(String.valueOf(h2hBonus.lost));
		List<Fixtures> curFixtures = h2hBonus.curFixtures;
		List<Fixtures> pastFixtures = h2hBonus.pastFixtures;
		// A non-empty list shows the container with one inflated row per fixture; an empty list
		// shows a separate placeholder text instead.
		if (curFixtures.size() > 0) {
			LinearLayout container = (LinearLayout) findViewById(R.id.layout_bonus_h2h_current_fixture);
			container.setVisibility(View.VISIBLE);
			for (Fixtures fixture : curFixtures) {
				// With a null root the attach flag has no effect, so the row is added to the
				// container explicitly below.
				View fixtureView = getLayoutInflater().inflate(R.layout.item_of_bonus_h2h_current, null, true);
				// The team id tag is what onITeamClick later parses to know which team was tapped.
				fixtureView.setTag(fixture.teamId);
				ImageView badgeView = (ImageView) fixtureView.findViewById(R.id.img_bonus_h2h_cf_team_budge);
				Picasso.with(this).load(Utils.getResId(String.format(Locale.getDefault(), "teambadge_%d_30px", fixture.badgeId)))
						.into(badgeView);
				((TextView) fixtureView.findViewById(R.id.text_bonus_h2h_cf_team_name)).setText(fixture.opponentName);
				((TextView) fixtureView.findViewById(R.id.text_bonus_h2h_team_mach_result)).setText(fixture.challengerPoints + " - "
						+ fixture.opponentPoints);
				((TextView) fixtureView.findViewById(R.id.text_bonus_h2h_cf_team_mgr_name)).setText(fixture.managerFirstname + " " + fixture.managerLastname);
				TextView wagerView = (TextView)  fixtureView.findViewById(R.id.text_bonus_h2h_cf_team_wager);
				// With credits disabled only the money wager is shown; otherwise the credits wager
				// is appended, e.g. a creditsWager of 5 adds " + 5 " and the credit label.
				if(FiTConfig.kCreditsDisabled()){
					wagerView.setText(getString(R.string.pound) + Wager.toString(fixture.wager) + getString(R.string.value_sufix));
				}else {
					wagerView.setText(getString(R.string.pound) + Wager.toString(fixture.wager) + getString(R.string.value_sufix) + " + "
							+ fixture.creditsWager + " " + getString(R.string.fitcredit_label));
				}
				container.addView(fixtureView);
			}
		} else {
			findViewById(R.id.text_bonus_h2h_current_fixture).setVisibility(View.VISIBLE);
		}
		if (pastFixtures.size() > 0) {
			LinearLayout container = (LinearLayout) findViewById(R.id.layout_bonus_h2h_result);
			container.setVisibility(View.VISIBLE);
			for (Fixtures fixture : pastFixtures) {
				View fixtureView = getLayoutInflater().inflate(R.layout.item_of_bonus_h2h_result, null, true);
				fixtureView.setTag(fixture.teamId);
				((TextView) fixtureView.findViewById(R.id.text_bonus_h2h_res_status)).setText(mContext.getString(R.string.gw) + fixture.fixtureWeekId);
				ImageView badgeView = (ImageView) fixtureView.findViewById(R.id.img_bonus_h2h_res_team_budge);
				Picasso.with(this).load(Utils.getResId(String.format(Locale.getDefault(), "teambadge_%d_30px", fixture.badgeId)))
						.into(badgeView);
				((TextView) fixtureView.findViewById(R.id.text_bonus_h2h_res_team_name)).setText(fixture.opponentName);
				TextView matchResult = (TextView) fixtureView.findViewById(R.id.text_bonus_h2h_res_team_mach_result);
				// Stays empty when the result is null or not WIN, LOSE or DRAW, so the result
				// field is blank.
				String result = "";
				if (fixture.result != null) {
					switch (fixture.result) {
						case WIN:
							result += mContext.getString(R.string.won).toUpperCase();
							break;
						case LOSE:
							result += mContext.getString(R.string.lost).toUpperCase();
							break;
						case DRAW:
							result += mContext.getString(R.string.draw).toUpperCase();
							break;
						default:
							break;
					}
				}
				matchResult.setText(result);
				((TextView) fixtureView.findViewById(R.id.text_bonus_h2h_res_team_mgr_name)).setText(fixture.managerFirstname + " " + fixture.managerLastname);
				((TextView) fixtureView.findViewById(R.id.text_bonus_h2h_res_team_result)).setText(fixture.challengerPoints + " - "
						+ fixture.opponentPoints);
				TextView wagerView = (TextView)  fixtureView.findViewById(R.id.text_bonus_h2h_result_team_wager);
				if(FiTConfig.kCreditsDisabled()){
					wagerView.setText(getString(R.string.pound) + Wager.toString(fixture.wager) + getString(R.string.value_sufix));
				}else {
					// Past fixtures use a different credit label string from current fixtures.
					wagerView.setText(getString(R.string.pound) + Wager.toString(fixture.wager) + getString(R.string.value_sufix) + " + "
							+ fixture.creditsWager + " " + getString(R.string.global_credits_tle));
				}
				container.addView(fixtureView);
			}
		} else {
			// Shown in place of the results list when there are no past fixtures.
			findViewById(R.id.text_bonus_h2h_result).setVisibility(View.VISIBLE);
		}
	}

	public void onITeamClick(View view) {
		FiTState.IS_OTHER_TEAM_FROM_BONUS_H2H = true;
		// The clicked view must carry a numeric tag, as the fixture rows built in updateUI do; a
		// missing or non-numeric tag throws here.
		FiTState.ID_TEAM_SELECTED = Integer.parseInt(view.getTag().toString());
		// The "hideHome" extra is passed to the opened screen.
		Intent i = new Intent(this, ITeamSummaryPlayersTransfersH2HActivity.class).putExtra("hideHome", true);
		startActivity(i);
	}

	/**
	 * Shows a cancellable message dialog that its OK button dismisses; used here for load errors.
	 */
	public void showDialog(String message) {
		final Dialog dialogInvalid = new Dialog(this, R.style.NewDialog);
		View dialogInvalidView = LayoutInflater.from(this).inflate(R.layout.dialog_general, null);
		TextView titleTextView = (TextView) dialogInvalidView.findViewById(R.id.general_dialog_text);
		titleTextView.setText(message);
		final Button btnOkbox = (Button) dialogInvalidView.findViewById(R.id.btn_dialog_alertbox_base_ok);
		btnOkbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogInvalid.dismiss();
			}
		});
		dialogInvalid.setContentView(dialogInvalidView);
		dialogInvalid.setCancelable(true);
		dialogInvalid.show();
	}


	@Override
	public void onBackPressed() {
		// After closing, the newsfeed is reopened only when the shared flag is set, and the flag
		// is cleared so this happens once.
		finish();
		if (FiTState.IS_ACTIVITY_FROM_NEWSFEED) {
			Intent newsfeedActivity = new Intent(this, NewsfeedActivity.class);
			startActivity(newsfeedActivity);
			FiTState.IS_ACTIVITY_FROM_NEWSFEED = false;
		}
	}

	

}
