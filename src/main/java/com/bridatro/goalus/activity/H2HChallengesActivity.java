package com.bridatro.goalus.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.FiTGATracker;
import com.bridatro.goalus.FiTState;
import com.bridatro.goalus.LoadingView;
import com.bridatro.goalus.R;
import com.bridatro.goalus.RequestManager;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.model.HeadToHeadManager;
import com.bridatro.goalus.model.HeadtoheadCurrents;
import com.bridatro.goalus.model.HeadtoheadCurrents.ChallengeRequests;
import com.bridatro.goalus.model.HeadtoheadCurrents.CurrentChallenges;
import com.bridatro.goalus.model.HeadtoheadCurrents.UpcomingChallenges;
import com.bridatro.goalus.model.HeadtoheadResult;
import com.bridatro.goalus.model.HeadtoheadResults;
import com.bridatro.goalus.model.TeamManager;
import com.bridatro.goalus.webClient.ClientError;
import com.bridatro.goalus.webClient.ClientOperation;
import com.bridatro.goalus.webClient.FiTConnectionExeption;
import com.bridatro.goalus.webClient.FiTWrongServerResponce;
import com.bridatro.goalus.webClient.SessionManager;
import com.bridatro.goalus.webClient.Wager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for the current user's head-to-head challenges, with two tabs sharing one scroll
 * container: fixtures (current, upcoming, incoming requests, own requests) and results.
 */
public class H2HChallengesActivity extends Activity {

	private Button mFixturesBtn, mResultsBtn;

	private Context mContext;
	private int currentTeamId;

	/**
	 * Starts true to match the fixtures button selected in onCreate. The tab handlers act only
	 * when switching away from the other tab.
	 */
	private boolean isFixtures = true;

	private Dialog dialogLoading;

	private H2HActions action;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_h2h_challenges);
		
		if (FiTConfig.kCreditsDisabled()) {
			findViewById(R.id.h2hCreditDetails).setVisibility(View.GONE);
			findViewById(R.id.h2hCreditsDivLine).setVisibility(View.GONE);
		}

		mFixturesBtn = (Button) findViewById(R.id.btn_h2h_challenges_fixtures);
		mFixturesBtn.setSelected(true);

		mResultsBtn = (Button) findViewById(R.id.btn_h2h_challenges_results);
		mContext = this;

		currentTeamId = TeamManager.getInstance().getCurrentUserTeamId();

		// Reset on every creation. onITeamClick sets the first flag back to true before leaving.
		FiTState.IS_OTHER_TEAM_FROM_HEAD2HEAD_CHALLENGE = false;
		FiTState.IS_MINI_LEAGUE_H2H_CHALLENGES = false;

		findViewById(R.id.subtitle_h2hchallengesfixtures).setVisibility(View.VISIBLE);
		// One task fetches both currents and results. The results tab later draws from that cached
		// data without a new request.
		new GetHeadtoheadCurrentsTask().execute();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Dismissing here keeps the dialog from outliving the paused window. Nulling it makes the
		// task's onPostExecute skip the dismiss.
		if ((dialogLoading != null) && dialogLoading.isShowing()) {
			dialogLoading.dismiss();
		}
		dialogLoading = null;
	}

	public void onBackPressed() {
		super.onBackPressed();

		finish();

		// After finishing, the newsfeed is reopened only when this screen was entered from it. The
		// flag is cleared so this happens once.
		if (FiTState.IS_ACTIVITY_FROM_NEWSFEED) {
			startActivity(new Intent(this, NewsfeedActivity.class));
			FiTState.IS_ACTIVITY_FROM_NEWSFEED = false;
		}
	}

	public void onFixturesClick(View view) {
		// The fetch runs only when switching from results. Repeated taps on the fixtures tab do
		// nothing.
		if (isFixtures == false) {
			new GetHeadtoheadCurrentsTask().execute();
			findViewById(R.id.subtitle_h2hchallengesfixtures).setVisibility(View.VISIBLE);
            findViewById(R.id.subtitle_h2hchallengesresults).setVisibility(View.GONE);
			mFixturesBtn.setSelected(true);
			mResultsBtn.setSelected(false);

			isFixtures = true;
		}
	}

	public void onResultsClick(View view) {
		if (isFixtures) {
            findViewById(R.id.subtitle_h2hchallengesfixtures).setVisibility(View.GONE);
            findViewById(R.id.subtitle_h2hchallengesresults).setVisibility(View.VISIBLE);
			mFixturesBtn.setSelected(false);
			mResultsBtn.setSelected(true);

			isFixtures = false;

			// updateResults reads cached data only. An exception is printed rather than crashing,
			// and the tab stays switched even if drawing stopped partway.
			try {
				updateResults();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onChallengeAnITeamClick(View view) {
		startActivity(new Intent(this, ChallengeITeamH2HActivity.class));
	}

	public void onAcceptClick(View view) {
		if (Utils.dataConnection(this)) {
			LoadingView.showLoading(this, true);

			RequestParams params = new RequestParams();
			params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
			// The cast holds because updateFixtures stores String.valueOf(h2hRequestId) as this
			// button's tag.
			params.put("headtoheadrequestid", (String) view.getTag());
			// Accept, reject and withdraw all post to the same URL and differ only in the action
			// code: "a", "d" or "w".
			params.put("action", "a");

			RequestManager.post(FiTConfig.g_setheadtoheadrequest_url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// The event is tracked on any HTTP success, before the body is checked for
					// "ok".
					FiTGATracker.trackEvent(FiTGATracker.kGAH2HChallengeAccepted, FiTGATracker.kGAParamH2H, "");

					LoadingView.dismissLoading();

					try {
						JSONObject object = new JSONObject(new String(responseBody));

						// "response" is compared case-insensitively with "ok". Otherwise the
						// server's "description" is shown. A missing key or non-JSON body throws
						// JSONException and shows the generic parse alert.
						if (object.getString("response").equalsIgnoreCase("ok")) {
							// Setting isFixtures to false forces onFixturesClick to refetch and
							// redraw, even though the fixtures tab is already showing. Without it
							// the accepted request would stay on screen.
							isFixtures = false;
							// The view argument is not read by onFixturesClick, so null is
							// acceptable here.
							onFixturesClick(null);

						} else {
							Utils.simpleAlert(mContext, object.getString("description"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Utils.simpleAlert(mContext, mContext.getString(R.string.couldntparseserverresponse));
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
					LoadingView.dismissLoading();
					Utils.simpleAlert(mContext, mContext.getString(R.string.failedToAcceptH2hChallenge));
				}
			});

		} else {
			Utils.simpleAlert(this, getString(R.string.offlineerror));
		}
	}

	public void onRejectClick(View view) {
		action = H2HActions.EDeclined;

		if (Utils.dataConnection(this)) {
			LoadingView.showLoading(this, true);

			RequestParams params = new RequestParams();
			params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
			params.put("headtoheadrequestid", String.valueOf(view.getTag()));
			params.put("action", "d");

			RequestManager.post(FiTConfig.g_setheadtoheadrequest_url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					LoadingView.dismissLoading();

					try {
						JSONObject object = new JSONObject(new String(responseBody));

						if (object.getString("response").equalsIgnoreCase("ok")) {
							// Forces a fixtures reload; see the accept handler.
							isFixtures = false;
							onFixturesClick(null);

						} else {
							Utils.simpleAlert(mContext, object.getString("description"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Utils.simpleAlert(mContext, mContext.getString(R.string.couldntparseserverresponse));
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
					LoadingView.dismissLoading();
					Utils.simpleAlert(mContext, mContext.getString(R.string.failedToRejectH2hChallenge));
				}
			});

		} else {
			Utils.simpleAlert(this, getString(R.string.offlineerror));
		}
	}

	public void onReminderClick(View view) {
		action = H2HActions.EReminder;

		if (Utils.dataConnection(this)) {
			LoadingView.showLoading(this, true);

			RequestParams params = new RequestParams();
			params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
			// The reminder uses its own URL and sends no action code.
			params.put("headtoheadrequestid", (String) view.getTag());

			RequestManager.post(FiTConfig.g_setheadtoheadreminder_url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					LoadingView.dismissLoading();

					try {
						JSONObject object = new JSONObject(new String(responseBody));
						// The description is shown whatever "response" says. The list is not
						// reloaded because a reminder does not change it.
						Utils.simpleAlert(mContext, object.getString("description"));

					} catch (JSONException e) {
						e.printStackTrace();
						Utils.simpleAlert(mContext, mContext.getString(R.string.couldntparseserverresponse));
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
					LoadingView.dismissLoading();
					Utils.simpleAlert(mContext, mContext.getString(R.string.failedToSendH2hReminder));
				}
			});

		} else {
			Utils.simpleAlert(this, getString(R.string.offlineerror));
		}
	}

	public void onWithdrawClick(View view) {
		action = H2HActions.EWithdrawn;

		if (Utils.dataConnection(this)) {
			LoadingView.showLoading(this, true);

			RequestParams params = new RequestParams();
			params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
			params.put("headtoheadrequestid", (String) view.getTag());
			params.put("action", "w");

			RequestManager.post(FiTConfig.g_setheadtoheadrequest_url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					LoadingView.dismissLoading();

					try {
						JSONObject object = new JSONObject(new String(responseBody));

						if (object.getString("response").equalsIgnoreCase("ok")) {
							// Forces a fixtures reload; see the accept handler.
							isFixtures = false;
							onFixturesClick(null);

						} else {
							Utils.simpleAlert(mContext, object.getString("description"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Utils.simpleAlert(mContext, mContext.getString(R.string.couldntparseserverresponse));
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
					LoadingView.dismissLoading();
					Utils.simpleAlert(mContext, mContext.getString(R.string.failedToSendH2hWithdrawl));
				}
			});

		} else {
			Utils.simpleAlert(this, getString(R.string.offlineerror));
		}
	}

	/**
	 * Draws the fixtures tab from data cached by GetHeadtoheadCurrentsTask for currentTeamId. It
	 * must run only after that task ends with NO_ERROR.
	 */
	private void updateFixtures() {
		HeadToHeadManager headToHeadManager = HeadToHeadManager.getInsatnce();

		HeadtoheadCurrents currents = headToHeadManager.getHeadtoheadCurrents(currentTeamId);
		HeadtoheadResults results = headToHeadManager.getHeadtoheadResults(currentTeamId);

		TextView teamPoints = (TextView) findViewById(R.id.text_h2h_challenges_team_points);
		TextView teamName = (TextView) findViewById(R.id.text_h2h_challenges_team_name);
		ImageView teamBadge = (ImageView) findViewById(R.id.img_h2h_challenges);
		TextView teamValue = (TextView) findViewById(R.id.text_h2h_challenges_team_value);
		TextView teamBank = (TextView) findViewById(R.id.text_h2h_challenges_team_bank);
		TextView teamAllocated = (TextView) findViewById(R.id.text_h2h_challenges_team_allocated);

		TextView teamPlayed = (TextView) findViewById(R.id.text_h2h_challenges_team_played);
		TextView teamWon = (TextView) findViewById(R.id.text_h2h_challenges_team_won);
		TextView teamDrawn = (TextView) findViewById(R.id.text_h2h_challenges_team_drawn);
		TextView teamLost = (TextView) findViewById(R.id.text_h2h_challenges_team_lost);

		TextView fitCreditsView = (TextView) findViewById(R.id.text_h2h_fitcredits);
		TextView fitCreditsAllocatedView = (TextView) findViewById(R.id.text_h2h_fitcredits_allocated);

		// The played, won, drawn and lost counts come from the results fetch, not the currents
		// one.
		teamPlayed.setText(String.format(Locale.getDefault(), "%d", results.played));
		teamWon.setText(String.format(Locale.getDefault(), "%d", results.won));
		teamDrawn.setText(String.format(Locale.getDefault(), "%d", results.draw));
		teamLost.setText(String.format(Locale.getDefault(), "%d", results.lost));

		teamPoints.setText(String.format(Locale.getDefault(), "%d", currents.points));
		teamName.setText(currents.teamName);
		teamValue.setText("" + getString(R.string.pound) + String.valueOf(currents.value) + getString(R.string.value_sufix));
		teamBank.setText("" + getString(R.string.pound) + String.valueOf(currents.bank) + getString(R.string.value_sufix));
		teamAllocated.setText("" + getString(R.string.pound) + currents.escrow + getString(R.string.value_sufix));

		fitCreditsView.setText(currents.fitCredits + " " + getString(R.string.fitcredit_label));
		fitCreditsAllocatedView.setText(currents.fitCreditsAllocated + " " + getString(R.string.fitcredit_label));

		String imageName = Utils.generateBadgeName(currents.badgeId, FiTConfig.Badge_Size.kMedium);

		// The badge drawable is looked up by reflection on an R.drawable field named by
		// generateBadgeName. An unknown name throws NoSuchFieldException, which is only logged,
		// and the view keeps its layout image.
		try {
			Class<?> res = R.drawable.class;
			Field field = res.getField(imageName);
			int drawableId = field.getInt(null);

			teamBadge.setImageDrawable(getResources().getDrawable(drawableId));

		} catch (Exception e) {
			Log.e("H2HChallengesActivity", "Loading budge error! " + e.toString());
		}

		/* Main layout with challenges, current and upcoming and requests */
		LinearLayout scrollLayout = (LinearLayout) findViewById(R.id.h2h_challenge_scroll_content);
		// Cleared first so a reload replaces the rows instead of appending a second copy.
		scrollLayout.removeAllViews();

		LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		// The results empty-state view shares this container, so it is hidden when fixtures are
		// drawn.
		findViewById(R.id.h2h_challenges_no_results).setVisibility(View.GONE);

		boolean noData = false;
		// The no-fixtures view appears only when all four lists are empty. One item in any list
		// shows the list instead.
		if (currents.currentChallenges.size() == 0 && currents.otherChallengeRequests.size() == 0 && currents.ownChallengeRequests.size() == 0 && currents.upcomingChallenges.size() == 0) {
			noData = true;
			findViewById(R.id.h2h_challenges_no_fixtures).setVisibility(View.VISIBLE);

		} else {
			findViewById(R.id.h2h_challenges_no_fixtures).setVisibility(View.GONE);
		}

		if (!noData) {

			/* Layout with current challenges */
			List<CurrentChallenges> listCurrentChallenges = currents.currentChallenges;

			if (listCurrentChallenges.size() > 0) {
				// Every row layout carries its own hidden section title. Only the first row of
				// each section shows it.
				boolean first = true;

				for (CurrentChallenges challange : listCurrentChallenges) {
					LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.item_of_h2h_challenge_fixtures_current, scrollLayout, false);

					// added for only one time title CURRENT CHALLANGE
					if (first) {
						layout.findViewById(R.id.challenge_current_title).setVisibility(View.VISIBLE);
						TextView title = (TextView) layout.findViewById(R.id.item_h2h_challenge_type_title);
						title.setText(getString(R.string.text_h2h_challenges_challenge_current));
						first = false;
					}

					ImageView teamBadgeImg = (ImageView) layout.findViewById(R.id.img_bonus_h2h_cf_team_budge);
					// The team id tag is read back by onITeamClick, which parses its string form
					// as an int, so it must be numeric.
					layout.findViewById(R.id.linear_h2h_challenges_fixtures).setTag(challange.teamId);

					String badgeResName = Utils.generateBadgeName(challange.badgeId, FiTConfig.Badge_Size.kMedium);

					try {
						Class<?> drawableRes = R.drawable.class;
						Field field = drawableRes.getField(badgeResName);
						int drawableId = field.getInt(null);

						Drawable drawable = getResources().getDrawable(drawableId);
						teamBadgeImg.setImageDrawable(drawable);

					} catch (Exception e) {
						e.printStackTrace();
					}

					((TextView) layout.findViewById(R.id.text_bonus_h2h_cf_team_name)).setText(challange.opponentTeam);

					TextView textResult = (TextView) layout.findViewById(R.id.text_bonus_h2h_team_mach_result);
					// Current challenges show the score as challenger points, then opponent
					// points, e.g. "45 - 38".
					textResult.setText(challange.challengerPoints + " - " + challange.opponentPoints);

					TextView textManager = (TextView) layout.findViewById(R.id.text_bonus_h2h_cf_team_mgr_name);
					textManager.setText("" + challange.managerFirstname + " " + challange.managerLastname);

					TextView wager = (TextView) layout.findViewById(R.id.text_bonus_h2h_cf_team_wager);

					// With credits disabled only the money part is shown. Otherwise " + 5 " and
					// the credit label are appended for a credit wager of 5.
					if (FiTConfig.kCreditsDisabled()) {
						wager.setText("" + getString(R.string.pound) + Wager.toString(challange.wager) + getString(R.string.value_sufix));
					} else {
						wager.setText("" + getString(R.string.pound) + Wager.toString(challange.wager) + getString(R.string.value_sufix) + " + " + challange.fitCreditsWager + " "
								+ getString(R.string.fitcredit_label));
					}

					TextView status = (TextView) layout.findViewById(R.id.img_bonus_h2h_cf_status_present);
					status.setVisibility(View.VISIBLE);
					// The status colour is the only visual difference between current and upcoming
					// rows, which share one layout.
					status.setTextColor(mContext.getResources().getColor(R.color.kTertiaryColourOFF));

					scrollLayout.addView(layout);
				}
			}

			/* Layout with upcoming challenges */
			List<UpcomingChallenges> listUpcomingChallange = currents.upcomingChallenges;

			if (listUpcomingChallange.size() > 0) {
				boolean first = true;

				for (UpcomingChallenges challange : listUpcomingChallange) {
					LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.item_of_h2h_challenge_fixtures_current, scrollLayout, false);

					// added for only one time title UPCOMING CHALLANGE
					if (first) {
						layout.findViewById(R.id.challenge_current_title).setVisibility(View.VISIBLE);
						TextView title = (TextView) layout.findViewById(R.id.item_h2h_challenge_type_title);
						title.setText(getString(R.string.text_h2h_challenges_challenge_upcoming));
						first = false;
					}

					ImageView teamBadgeImg = (ImageView) layout.findViewById(R.id.img_bonus_h2h_cf_team_budge);
					layout.findViewById(R.id.linear_h2h_challenges_fixtures).setTag(challange.teamId);

					String badgeResName = Utils.generateBadgeName(challange.badgeId, FiTConfig.Badge_Size.kMedium);

					try {
						Class<?> drawableRes = R.drawable.class;
						Field field = drawableRes.getField(badgeResName);
						int drawableId = field.getInt(null);

						Drawable drawable = getResources().getDrawable(drawableId);
						teamBadgeImg.setImageDrawable(drawable);

					} catch (Exception e) {
						e.printStackTrace();
					}

					((TextView) layout.findViewById(R.id.text_bonus_h2h_cf_team_name)).setText(challange.opponentTeam);

					TextView textResult = (TextView) layout.findViewById(R.id.text_bonus_h2h_team_mach_result);
					// Upcoming rows show the gameweek instead of a score: the gw string followed
					// by the week number, e.g. 12.
					textResult.setText(String.format(Locale.getDefault(), "%s%d", getString(R.string.gw), challange.fixtureWeekId));

					TextView textManager = (TextView) layout.findViewById(R.id.text_bonus_h2h_cf_team_mgr_name);
					textManager.setText("" + challange.managerFirstname + " " + challange.managerLastname);

					TextView wager = (TextView) layout.findViewById(R.id.text_bonus_h2h_cf_team_wager);

					if (FiTConfig.kCreditsDisabled()) {
						wager.setText("" + getString(R.string.pound) + Wager.toString(challange.wager) + getString(R.string.value_sufix));
					} else {
						wager.setText("" + getString(R.string.pound) + Wager.toString(challange.wager) + getString(R.string.value_sufix) + " + " + challange.fitCreditsWager + " "
								+ getString(R.string.fitcredit_label));
					}

					TextView status = (TextView) layout.findViewById(R.id.img_bonus_h2h_cf_status_present);
					status.setVisibility(View.VISIBLE);
					// Upcoming rows use a different status colour from current rows.
					status.setTextColor(mContext.getResources().getColor(R.color.kQuinaryColourOFF));

					scrollLayout.addView(layout);
				}
			}

			/* Layout with other challenge requests */
			List<ChallengeRequests> listChallengeRequest = currents.otherChallengeRequests;

			// Incoming requests get accept and reject buttons. Own requests use the same layout
			// with reminder and withdraw buttons instead.
			boolean is_first_request = true;

			for (ChallengeRequests request : listChallengeRequest) {
				LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.item_of_h2h_challenge_fixtures_request, scrollLayout, false);

				// added for only one time title CHALLANGE REQUESTS
				if (is_first_request) {
					layout.findViewById(R.id.challenge_request_title).setVisibility(View.VISIBLE);
					is_first_request = false;
				}

				layout.findViewById(R.id.linear_h2h_challenges_fixtures_request).setTag(request.teamId);

				TextView requestTeamName = (TextView) layout.findViewById(R.id.text_h2h_challenges_fix_team_name);
				TextView managerName = (TextView) layout.findViewById(R.id.text_h2h_challenges_fix_team_mgr_name);
				TextView gw = (TextView) layout.findViewById(R.id.text_h2h_challenges_fix_team_gw);
				TextView wager = (TextView) layout.findViewById(R.id.text_h2h_challenges_fix_team_wager);
				ImageView teamBadge1 = (ImageView) layout.findViewById(R.id.img_h2h_challenges_fix_team_budge);

				requestTeamName.setText(request.opponentTeam);
				managerName.setText(request.managerFirstname + " " + request.managerLastname);
				gw.setText(String.format(Locale.getDefault(), "%s%d", getString(R.string.gw), request.fixtureWeekId));

				if (FiTConfig.kCreditsDisabled()) {
					wager.setText("" + getString(R.string.pound) + Wager.toString(request.wager) + getString(R.string.value_sufix));
				} else {
					wager.setText("" + getString(R.string.pound) + Wager.toString(request.wager) + getString(R.string.value_sufix) + " + " + request.fitCreditsWager + " "
							+ getString(R.string.fitcredit_label));
				}

				String imageNamee = Utils.generateBadgeName(request.badgeId, FiTConfig.Badge_Size.kMedium);

				try {
					Class<?> res1 = R.drawable.class;
					Field field1 = res1.getField(imageNamee);
					int drawableId1 = field1.getInt(null);

					teamBadge1.setImageDrawable(getResources().getDrawable(drawableId1));

				} catch (Exception e) {
					Log.e("H2HChallengesActivity", "Loading budge error! " + e.toString());
				}

				layout.findViewById(R.id.alien_request_buttons).setVisibility(View.VISIBLE);

				// Stored as a String because the accept, reminder and withdraw handlers cast
				// getTag() straight to String.
				layout.findViewById(R.id.btn_h2h_challenges_fix_accept).setTag(String.valueOf(request.h2hRequestId));
				layout.findViewById(R.id.btn_h2h_challenges_fix_reject).setTag(String.valueOf(request.h2hRequestId));

				scrollLayout.addView(layout);
			}

			/* Layout with own challenge requests */
			List<ChallengeRequests> listOwnChallengeRequest = currents.ownChallengeRequests;

			// Own requests reuse the request title view, so this list shows the title again on its
			// own first row.
			boolean is_first_my_request = true;
			for (ChallengeRequests request : listOwnChallengeRequest) {
				LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.item_of_h2h_challenge_fixtures_request, scrollLayout, false);

				// added for only one time title CHALLANGE REQUESTS
				if (is_first_my_request) {
					layout.findViewById(R.id.challenge_request_title).setVisibility(View.VISIBLE);
					is_first_my_request = false;
				}

				layout.findViewById(R.id.linear_h2h_challenges_fixtures_request).setTag(request.teamId);

				TextView requestTeamName = (TextView) layout.findViewById(R.id.text_h2h_challenges_fix_team_name);
				TextView managerName = (TextView) layout.findViewById(R.id.text_h2h_challenges_fix_team_mgr_name);
				TextView gw = (TextView) layout.findViewById(R.id.text_h2h_challenges_fix_team_gw);
				TextView wager = (TextView) layout.findViewById(R.id.text_h2h_challenges_fix_team_wager);
				ImageView teamBadge2 = (ImageView) layout.findViewById(R.id.img_h2h_challenges_fix_team_budge);

				requestTeamName.setText(request.opponentTeam);
				managerName.setText(request.managerFirstname + " " + request.managerLastname);
				gw.setText(String.format(Locale.getDefault(), "%s%d", getString(R.string.gw), request.fixtureWeekId));

				if (FiTConfig.kCreditsDisabled()) {
					wager.setText("" + getString(R.string.pound) + Wager.toString(request.wager) + getString(R.string.value_sufix));
				} else {
					wager.setText("" + getString(R.string.pound) + Wager.toString(request.wager) + getString(R.string.value_sufix) + " + " + request.fitCreditsWager + " "
							+ getString(R.string.fitcredit_label));
				}

				String imageName1 = Utils.generateBadgeName(request.badgeId, FiTConfig.Badge_Size.kMedium);

				try {
					Class<?> res2 = R.drawable.class;
					Field field2 = res2.getField(imageName1);
					int drawableId2 = field2.getInt(null);

					teamBadge2.setImageDrawable(getResources().getDrawable(drawableId2));

				} catch (Exception e) {
					Log.e("H2HChallengesActivity", "Loading budge error! " + e.toString());
				}

				// Only the own-request buttons are shown, so a row never offers both button pairs.
				layout.findViewById(R.id.own_request_buttons).setVisibility(View.VISIBLE);

				layout.findViewById(R.id.btn_h2h_challenges_fix_reminder).setTag(String.valueOf(request.h2hRequestId));
				layout.findViewById(R.id.btn_h2h_challenges_fix_withdraw).setTag(String.valueOf(request.h2hRequestId));

				scrollLayout.addView(layout);
			}
		}
	}

	/**
	 * finish() does not stop this method. The team id is still stored and the next screen still
	 * starts. A non-numeric tag throws NumberFormatException before either happens.
	 */
	public void onITeamClick(View view) {
		FiTState.IS_OTHER_TEAM_FROM_HEAD2HEAD_CHALLENGE = true;
		finish();
		FiTState.ID_TEAM_SELECTED = Integer.parseInt(view.getTag().toString());
		startActivity(new Intent(this, ITeamSummaryPlayersTransfersH2HActivity.class));
	}

	/**
	 * Helper method to update h2h results data in this activity
	 */
	private void updateResults() throws Exception {
		// Both empty-state views share this container with the fixtures tab, so both are hidden
		// before drawing.
		findViewById(R.id.h2h_challenges_no_results).setVisibility(View.GONE);
		findViewById(R.id.h2h_challenges_no_fixtures).setVisibility(View.GONE);

		LinearLayout scrollLayout = (LinearLayout) findViewById(R.id.h2h_challenge_scroll_content);
		scrollLayout.removeAllViews();

		// Uses results cached by the last GetHeadtoheadCurrentsTask. No request is made on this
		// tab.
		HeadtoheadResults results = HeadToHeadManager.getInsatnce().getHeadtoheadResults(currentTeamId);

		if (results.headtoheadResults.size() > 0) {
			LayoutInflater inflater = getLayoutInflater();

			for (HeadtoheadResult result : results.headtoheadResults) {
				View layout = inflater.inflate(R.layout.item_of_bonus_h2h_result, scrollLayout, false);

				// The row tag holds the opponent's team id, the same kind of tag the fixture rows
				// carry.
				layout.setTag(result.teamId);

				TextView tvStatus = (TextView) layout.findViewById(R.id.text_bonus_h2h_res_status);

				tvStatus.setText(String.format(Locale.getDefault(), "%s%d", getString(R.string.gw), result.fixtureWeekId));

				ImageView teamBadgeImg = (ImageView) layout.findViewById(R.id.img_bonus_h2h_res_team_budge);

				String badgeResName = Utils.generateBadgeName(result.badgeId, FiTConfig.Badge_Size.kMedium);

				try {
					Class<?> drawableRes = R.drawable.class;
					Field field = drawableRes.getField(badgeResName);
					int drawableId = field.getInt(null);

					Drawable drawable = getResources().getDrawable(drawableId);
					teamBadgeImg.setImageDrawable(drawable);

				} catch (Exception e) {
					e.printStackTrace();
				}

				((TextView) layout.findViewById(R.id.text_bonus_h2h_res_team_name)).setText(result.opponentTeamName);

				TextView wager = (TextView) layout.findViewById(R.id.text_bonus_h2h_result_team_wager);

				if (FiTConfig.kCreditsDisabled()) {
					wager.setText("" + getString(R.string.pound) + Wager.toString(result.wager) + getString(R.string.value_sufix));
				} else {
					wager.setText("" + getString(R.string.pound) + Wager.toString(result.wager) + getString(R.string.value_sufix) + " + " + result.fitCreditsWager + " "
							+ getString(R.string.fitcredit_label));
				}

				TextView tvResult = (TextView) layout.findViewById(R.id.text_bonus_h2h_res_team_mach_result);

				String matchResultText = "";

				// Only DRAW, LOSE and WIN produce text, and any other value leaves the label
				// empty. A null result throws NullPointerException, which reaches the catch in
				// onResultsClick.
				switch (result.result) {
					case DRAW:
						matchResultText += mContext.getString(R.string.draw).toUpperCase();
						break;
					case LOSE:
						matchResultText += mContext.getString(R.string.lost).toUpperCase();
						break;
					case WIN:
						matchResultText += mContext.getString(R.string.won).toUpperCase();
						break;
				}

				tvResult.setText(matchResultText);
				TextView tvManagerName = (TextView) layout.findViewById(R.id.text_bonus_h2h_res_team_mgr_name);
				// The format string receives the first name, then the last name.
				tvManagerName.setText(String.format(Locale.getDefault(), getString(R.string.mgrNameFormat), result.managerFirstname, result.managerLastname));

				((TextView) layout.findViewById(R.id.text_bonus_h2h_res_team_result)).setText(result.challengerPoints + " - " + result.opponentPoints);

				scrollLayout.addView(layout);
			}

		} else {
			findViewById(R.id.h2h_challenges_no_results).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Both fetches must succeed for NO_ERROR. If the first throws, the second is skipped and err
	 * records the first failure.
	 */
	private class GetHeadtoheadCurrentsTask extends AsyncTask<Void, Void, Void> {

		ClientError err;

		@Override
		protected void onPreExecute() {
			dialogLoading = new Dialog(H2HChallengesActivity.this, R.style.NewDialog);
			View dialogView = LayoutInflater.from(H2HChallengesActivity.this).inflate(R.layout.dialog_alertbox_loading, null);

			dialogLoading.setContentView(dialogView);
			// Cancelling the loading dialog cancels the task without interrupting it, and closes
			// the screen. With cancel(false), AsyncTask skips onPostExecute, so nothing is drawn
			// onto a finishing activity.
			dialogLoading.setCancelable(true);
			dialogLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(false);
					finish();
				}
			});

			dialogLoading.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The second call runs only if the first did not throw.
				ClientOperation.getInstance().getHeadtoheadCurrents(-1);
				ClientOperation.getInstance().getHeadtoheadResults(-1);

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
			// onPause may already have dismissed and nulled dialogLoading. The try block also
			// absorbs a dismiss on a window that is gone.
			try {
				if ((dialogLoading != null) && dialogLoading.isShowing()) {
					dialogLoading.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Fixtures are redrawn only on NO_ERROR. On an error the old rows are cleared and a
			// dialog describes the failure.
			if (err != ClientError.NO_ERROR) {
				((LinearLayout) findViewById(R.id.h2h_challenge_scroll_content)).removeAllViews();
				findViewById(R.id.h2h_challenges_no_results).setVisibility(View.GONE);
			}
			switch (err) {
				case CONNECTION_ERROR:
					showDialog(getString(R.string.dialog_internet_connection_error_message));
					break;
				case WRONG_SERVER_RESPONCE:
					showDialog(getString(R.string.couldntparseserverresponse));
					break;
				case NO_ERROR:
					updateFixtures();
					break;
			}
		}
	}

	/**
	 * A one-button dialog for error text. Failures are printed rather than thrown, e.g. when the
	 * window is already gone.
	 */
	public void showDialog(String errText) {

		try {
			final Dialog dialogInvalid = new Dialog(H2HChallengesActivity.this, R.style.NewDialog);

			View dialogView = LayoutInflater.from(H2HChallengesActivity.this).inflate(R.layout.dialog_general, null);
			((TextView) dialogView.findViewById(R.id.general_dialog_text)).setText(errText);

			((Button) dialogView.findViewById(R.id.btn_dialog_alertbox_base_ok)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogInvalid.dismiss();
				}
			});

			dialogInvalid.setContentView(dialogView);
			dialogInvalid.setCancelable(true);
			dialogInvalid.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private enum H2HActions {
		EAccepted, EDeclined, EWithdrawn, EReminder
	}
}
