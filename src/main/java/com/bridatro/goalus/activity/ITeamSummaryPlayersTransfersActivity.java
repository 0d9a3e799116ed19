/*
 * Shows a team summary screen. onCreate starts a background fetch of the current user's team. When
 * the fetch ends, updateUIPlayers reads the team from TeamManager and redraws the banners, pitch,
 * captain, transfer rows, value figures and player list. Cancelling a transfer row edits the game
 * engine's pending transfers, posts the whole list to the server and refetches the team on
 * success. A Handler runnable ticks a minutes/seconds countdown once a second while a transfer
 * deadline is under an hour away; onPause stops it and onResume restarts it. Ad banner and
 * interstitial are set up in onCreate and released in onDestroy.
 */
package com.bridatro.goalus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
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
import com.bridatro.goalus.bannermanager.BannerManager;
import com.bridatro.goalus.bannermanager.BannerManagerConstants;
import com.bridatro.goalus.bannermanager.BannerModel;
import com.bridatro.goalus.gameengine.FiTGameEngine;
import com.bridatro.goalus.manager.PurchaseManager;
import com.bridatro.goalus.model.PlayerModel;
import com.bridatro.goalus.model.Team;
import com.bridatro.goalus.model.TeamManager;
import com.bridatro.goalus.model.TransferModel;
import com.bridatro.goalus.webClient.ClientError;
import com.bridatro.goalus.webClient.ClientOperation;
import com.bridatro.goalus.webClient.FiTConnectionExeption;
import com.bridatro.goalus.webClient.FiTWrongServerResponce;
import com.bridatro.goalus.webClient.ServerResponseCode;
import com.bridatro.goalus.webClient.SessionManager;
import com.bridatro.goalus.webClient.SimpleResponse;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the banner-manager delegate so bannerLoaded/bannerError arrive here, and the
 * interstitial listener so a loaded interstitial can be shown at once.
 */
public class ITeamSummaryPlayersTransfersActivity extends Activity implements BannerManager.BannerManagerDelegate, MoPubInterstitial.InterstitialAdListener {

	private TextView teamName, teamNameManager, teamPoints, pointsWeek, transAvailable, bank;
	private ImageView teamBadge, compSlice;
	private LinearLayout playersList,verificationBanner;
	/**
	 * Replaced by a fresh task before each refetch, because an AsyncTask instance can only be
	 * executed once.
	 */
	private GetCurrentTeamPlayersAsyncTask getCurrentTeamTask;
	private static final String TAG = ITeamSummaryPlayersTransfersActivity.class.getCanonicalName();

	/**
	 * Request code for the credits store; onActivityResult only logs when it returns OK.
	 */
	private static final int ADD_CREDITS = 2;
	/**
	 * Request code for CaptainActivity; an OK result triggers a team refetch so the captain panel
	 * redraws.
	 */
	private static final int SET_CAPTAIN = 4;
	
	private LinearLayout pitchView, transferLayout;
	private TextView captainName,captainStatus,captainGw;

	private TextView current, change, high, low,bankAccount,allocateForH2H,fitCredits,fitCreditsForH2H;
	/**
	 * The team currently drawn. It is reassigned from TeamManager in updateUIPlayers and
	 * setBanners, and most draw methods return early when it is null.
	 */
	private Team team;
	private Button mCaptainBtn;
	private Dialog mQueryDialog;
	private Context mContext;
	private LinearLayout bannerLayout;
	/**
	 * Id handed back by BannerManager; used to ignore callbacks for other banners and to remove
	 * this one in onDestroy.
	 */
	private int bannerId;
	
	/**
	 * Checked in onDialogOk to start an emergency transfer. Nothing in this class sets it to true.
	 */
	private boolean isEmergTrQuery;
	/**
	 * Set after a not-enough-credits response so the next OK on the query dialog opens the credits
	 * store.
	 */
	public boolean isStoreQuery;
	final Context context = this;
	private MoPubInterstitial mInterstitial;
	public static final String START_FROM_TRANSFER = "START_FROM_TRANSFER";
	private RelativeLayout preseasonView;
	
	private TextView transferWindowStatus,transferWindowMins,transferWindowSecs,transferWindowDeadline;
	private LinearLayout transferCountdownHolder,transferWindowBanner;
	/**
	 * SimpleDateFormat patterns for the deadline text: full weekday name, hour only, or hour and
	 * minutes, each with the AM/PM marker.
	 */
	private String kDteFormatDistant = "EEEE", kDteFormatHour = "ha", kDteFormatHourMinute = "h:mma";
	/**
	 * Target time for the countdown runnable; stays null until setupCountdown decides the deadline
	 * is under an hour away.
	 */
	private Date deadline;
	/**
	 * One hour in seconds, the threshold below which the countdown replaces the date text.
	 */
	private int kHour = 3600;
	private TextView unlimitedTransfersBanner;
	
	//storing refs to diff pos
	private LinearLayout keeperView;
	private LinearLayout defendersView;
	private LinearLayout midfieldersView;
	private LinearLayout forwardsView;
	
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_iteam_summary_players);

		// Callers can pass "hideHome" to remove the home button, e.g. the
		// ScheduledTransfersActivity launch in cancelTransfer passes it.
		if (getIntent().hasExtra("hideHome")) {
			ImageView homeBtn = (ImageView) findViewById(R.id.btn_title_home);
			homeBtn.setVisibility(View.GONE);
		}

		// Kept as a field so anonymous listeners and the async tasks can reach the activity as a
		// Context.
		this.mContext = this;
		
		// When credits are disabled in config, both the credits subtitle and its layout are hidden
		// before anything is drawn.
		if (FiTConfig.kCreditsDisabled()) {
			findViewById(R.id.subtitle_iteamsummaryplayerscredits).setVisibility(View.GONE);
			findViewById(R.id.creditsLayout).setVisibility(View.GONE);
		}

		teamName = (TextView) findViewById(R.id.text_iteam_name);
		teamNameManager = (TextView) findViewById(R.id.text_mgr_name);
		teamPoints = (TextView) findViewById(R.id.text_total_points);
		pointsWeek = (TextView) findViewById(R.id.text_points_this_week);
		transAvailable = (TextView) findViewById(R.id.text_iteam_trans_used);
		bank = (TextView) findViewById(R.id.text_bank);
		teamBadge = (ImageView) findViewById(R.id.img_iteam_badge);
		compSlice = (ImageView) findViewById(R.id.img_slice);
		verificationBanner = (LinearLayout) findViewById(R.id.verificationBanner);
		preseasonView = (RelativeLayout) findViewById(R.id.preseasonBanner);

		// pitch view elements
		pitchView = (LinearLayout) findViewById(R.id.pickiteamPitchLayout);
		// The four position rows are looked up inside the pitch layout; drawPlayersOnPitch clears
		// and refills them on every redraw.
		keeperView = (LinearLayout) pitchView.findViewById(R.id.keeperHolder);
		defendersView = (LinearLayout) pitchView.findViewById(R.id.defendersHolder);
		midfieldersView = (LinearLayout) pitchView.findViewById(R.id.midfieldersHolder);
		forwardsView = (LinearLayout) pitchView.findViewById(R.id.forwardsHolder);
		
		captainStatus = (TextView) findViewById(R.id.text_captain_status_summary_players);
		captainGw = (TextView) findViewById(R.id.text_captain_gameweek);
		captainName = (TextView) findViewById(R.id.text_captain_name_summary_players);
		mCaptainBtn = (Button) findViewById(R.id.btn_captain_summary_players);

		transferLayout = (LinearLayout) findViewById(R.id.transfersList);
		current = (TextView) findViewById(R.id.text_iteam_value_current_iteam_summary);
		change = (TextView) findViewById(R.id.text_iteam_value_change_iteam_summary);
		high = (TextView) findViewById(R.id.text_iteam_value_high_iteam_summary);
		low = (TextView) findViewById(R.id.text_iteam_value_low_iteam_summary);
		bankAccount = (TextView)findViewById(R.id.text_iteam_value_bank_account_iteam_summary);
		allocateForH2H = (TextView)findViewById(R.id.text_iteam_value_allocated_for_h2h_iteam_summary);
		fitCredits = (TextView)findViewById(R.id.text_iteam_value_fitcredits_balance_iteam_summary);
		fitCreditsForH2H = (TextView)findViewById(R.id.text_iteam_fitcredits_allocated_for_h2h_iteam_summary);

		playersList = (LinearLayout) findViewById(R.id.linear_players_list);
		
		unlimitedTransfersBanner = (TextView)findViewById(R.id.unlimitedTransfersBanner);
		transferWindowBanner = (LinearLayout)findViewById(R.id.transferWindowBanner);

		// The fetch starts before the banner and interstitial are requested; its onPostExecute is
		// what fills all the views found above.
		getCurrentTeamTask = new GetCurrentTeamPlayersAsyncTask();
		getCurrentTeamTask.execute();
		
		bannerLayout = (LinearLayout)findViewById(R.id.bannerManagerView);
		BannerModel bannerModel = new BannerModel(null, null, "iTeamSummary", BannerManagerConstants.BannerSizes.EBanner53);
		// The returned id is stored so bannerLoaded can match the callback and onDestroy can
		// release it.
		bannerId = BannerManager.getInstance().requestBannerWithDetails(bannerModel, this, mContext);
		
		this.mInterstitial = new MoPubInterstitial(this, FiTConfig.kMoPubTeamSummaryAdUnitId());
        this.mInterstitial.setInterstitialAdListener(this);
        mInterstitial.load();
		
	}

	@Override
	public void bannerLoaded(int bannerId, View bannerView) {
		// Callbacks for another banner id or with a null view are ignored; any old banner is
		// removed first so at most one is shown.
		if (bannerId == this.bannerId && bannerView != null) {
			if (bannerLayout.getChildCount() > 0){
				bannerLayout.removeAllViews();
			}
			bannerLayout.addView(bannerView);
			bannerLayout.invalidate();
		}
	}
	
	@Override
	public void bannerError(int errorCode) {
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the banner and the interstitial so neither outlives the activity.
		BannerManager.getInstance().removeBanner(bannerId);
		this.mInterstitial.destroy();
	}


	/**
	 * Marks the engine's transfers as not committed, starts picking from the team with pending
	 * transfers applied, then swaps this screen for PickiTeam in update mode. The same steps run
	 * from the preseason alert on each empty transfer row.
	 */
	public void onPreseasonClicked(View view) {
		FiTGameEngine gameEngine = FiTGameEngine.getInstance(mContext);
		gameEngine.transfersCommited(false);
		gameEngine.startPickingNewTeam(gameEngine.teamWithTransfersIncluded());
		finish();
		Intent pickIt = new Intent(mContext, PickiTeam.class);
		pickIt.putExtra("updatingTeam", true);
		mContext.startActivity(pickIt);
	}
	
	public void closePreseasonBtnPressed(View v) {
		if (preseasonView != null)
			preseasonView.setVisibility(View.GONE);
	}
	
	/**
	 * Offline, it shows the offline alert and sends nothing. Online, it posts the session id to
	 * the verify-email endpoint under a loading overlay.
	 */
	public void verificationBannerPressed(View v) {
		
		if (Utils.dataConnection(mContext)) {
			LoadingView.showLoading(mContext, false);
			
			RequestParams params = new RequestParams();
			params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
			
			RequestManager.post(FiTConfig.g_add_verify_email_url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					LoadingView.dismissLoading();
					// The body is parsed as JSON; a parse failure leaves jsonObject null and the
					// success path then does nothing beyond closing the overlay.
					String response = new String(responseBody);
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(response);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					if (jsonObject != null) {
						
						int responseCode = jsonObject.optInt("responsecode");
						String description = jsonObject.optString("description");	
								
						// Only response code 0 shows the server's description; any other code
						// shows nothing.
						if (responseCode == 0) {
							try {
								Utils.customAlert(mContext, description, mContext.getString(R.string.ok), mContext.getString(R.string.changeemail).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										
										// The negative button is the "change email" one, so only
										// it opens the email entry dialog; OK just closes the
										// alert.
										if (which == DialogInterface.BUTTON_NEGATIVE)
											showChangeEmailAlert();
										
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					LoadingView.dismissLoading();
					Utils.simpleAlert(mContext, mContext.getString(R.string.failedtoresendverificationemail));
				}
			});
		}
		else
			Utils.simpleAlert(mContext, mContext.getString(R.string.offlineerror));
	}
	
	/**
	 * Builds an alert with a single-line EditText; its OK button validates the trimmed text and
	 * either warns or sends it to updateEmailAddress.
	 */
	private void showChangeEmailAlert() {
		
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setTitle(mContext.getString(R.string.app_name));
		alert.setMessage(mContext.getString(R.string.changeemail));
		
		final EditText edittext = new EditText(mContext); 
		edittext.setHint(mContext.getString(R.string.emailaddress));
		edittext.setHintTextColor(ContextCompat.getColor(mContext, R.color.kOctonaryColourON));
		edittext.setSingleLine(true);
		edittext.setImeOptions(EditorInfo.IME_ACTION_DONE);
		alert.setView(edittext);

		alert.setNeutralButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
			  
			  
			  String value = edittext.getText().toString().trim();
			   
			  // An empty value is rejected along with any that Utils.isEmailValid refuses; either
			  // way the user sees the same invalid-email alert.
			  if (!Utils.isEmailValid(value) || value.length() < 1)
				  Utils.simpleAlert(mContext, mContext.getString(R.string.emailaddressdoesnotappearvalid));
			  else {
				  updateEmailAddress(value);
			  }
		  }
		});
		alert.show();
	}
	
	/**
	 * Posts the session id and new address to the update-user endpoint and shows whatever
	 * "description" the server returns, or a failure alert on a transport error.
	 */
	private void updateEmailAddress(final String emailAddress) {
		
		if (Utils.dataConnection(mContext)) {
			LoadingView.showLoading(mContext, false);
			
			RequestParams params = new RequestParams();
			params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
			params.put("email", emailAddress);
			
			RequestManager.post(FiTConfig.g_update_user_url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					LoadingView.dismissLoading();
					String response = new String(responseBody);
					JSONObject jsonObject = null;
					
					try {
						jsonObject = new JSONObject(response);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					if (jsonObject != null) {
						 
						String serverDescription = jsonObject.optString("description");		
						Utils.simpleAlert(mContext, serverDescription);
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					LoadingView.dismissLoading();
					Utils.simpleAlert(mContext, mContext.getString(R.string.failedtoupdatemailaddress));
				}
			});
		}
		else
			Utils.simpleAlert(mContext, mContext.getString(R.string.offlineerror));
	}
	
	/**
	 * Chooses between the verification banner and the preseason banner. Unverified teams always
	 * get the verification banner. Verified teams get the preseason banner only when scheduled
	 * transfers are enabled and the team is in preseason; otherwise both are hidden.
	 */
	private void setBanners() {
		
		// Re-reads the team from TeamManager so it can be called on its own; returns with banners
		// untouched when there is none.
		team = TeamManager.getInstance().getCurrentUserTeam();
		
		if (team == null) {
			return;
		}
				
		if (team.verified) {
			
			if (FiTConfig.kScheduledEnabled()) {
				verificationBanner.setVisibility(View.GONE);
				
				if (team.preseason) {
					preseasonView.setVisibility(View.VISIBLE);
				}
				else {
					preseasonView.setVisibility(View.GONE);
				}
			}
			else {
				verificationBanner.setVisibility(View.GONE);
				preseasonView.setVisibility(View.GONE);
			}
		}
		else {
			verificationBanner.setVisibility(View.VISIBLE);
			preseasonView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fills the captain panel from findCaptain. With a captain, the button reads "edit" and is
	 * shown only for the active team. Without one, it reads "select" for the active team and is
	 * hidden otherwise. The status text prompts the active team to choose, or notes that no
	 * captain is set.
	 */
	private void setCaptainDetails() {
		
		if (team == null)
			return;
	 
		JSONObject capJson = null;
		
		try {
			// A JSONException from findCaptain is printed and treated like "no captain", giving
			// the empty-captain display.
			capJson =  findCaptain();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (capJson != null) {
				
			captainGw.setText(capJson.optString("status"));
			// The colour was stored in the JSON as a resolved ARGB int, so it is passed straight
			// to setTextColor.
			captainGw.setTextColor(capJson.optInt("colour"));
			
    		mCaptainBtn.setBackgroundResource(R.drawable.floating_btn_green);
    		mCaptainBtn.setTextColor(ContextCompat.getColor(mContext, R.color.kOctonaryColourOFF));
    		mCaptainBtn.setText(context.getString(R.string.editTitle));
    		mCaptainBtn.setVisibility(isActiveTeam() ? View.VISIBLE : View.INVISIBLE);
    		
			captainStatus.setText("");
			captainName.setText(String.format("%s %s", capJson.optString("forename"), capJson.optString("surname")));
			captainName.setTextColor(ContextCompat.getColor(mContext, R.color.kBodyTextColour));
		}
		else {
			
			captainGw.setText("");
			captainName.setText("");
				
			if (isActiveTeam()) {
				mCaptainBtn.setBackgroundResource(R.drawable.floating_btn_green);
				mCaptainBtn.setTextColor(ContextCompat.getColor(mContext, R.color.kOctonaryColourOFF));
				mCaptainBtn.setText(context.getString(R.string.selectTitle));
				mCaptainBtn.setVisibility(View.VISIBLE);
			}
			else {
				mCaptainBtn.setVisibility(View.INVISIBLE);
			}
			captainStatus.setText(isActiveTeam() ? mContext.getString(R.string.pleasechooseacaptainforthisgameweek) : mContext.getString(R.string.nocaptainsetforthisgameweek));
			captainStatus.setTextColor(ContextCompat.getColor(mContext, R.color.kNonaryOFF));
		}
	}

	/**
	 * True only when the shown team's id equals TeamManager's current user team id; a null team
	 * counts as inactive.
	 */
	private boolean isActiveTeam() {
		
		if (team == null)
			return false;
		
		return TeamManager.getInstance().getCurrentUserTeamId() == team.teamId;
	}

	
	/**
	 * Returns forename, surname, a status label and a colour for the captain, or null if none is
	 * found. The squad is searched first, and the first player with captain value 1 gets the
	 * gameweek label. Only if that finds nobody and scheduled transfers are enabled are the
	 * pending transfers searched: an incoming captain is labelled "BUY", an outgoing one "SOLD".
	 */
	private JSONObject findCaptain() throws JSONException {
		
		JSONObject j = new JSONObject();
		boolean captainFound = false;
		
		for (PlayerModel pm : team.getTeamPlayers()) {
			
			if (Integer.valueOf(pm.getCaptain()) == 1) {
				j.put("forename", pm.getForename());
				j.put("surname", pm.getSurname());
				j.put("status", String.format(mContext.getString(R.string.gameweekformat), team.fixtureWeekId));
				j.put("colour", ContextCompat.getColor(mContext, R.color.kSecondaryColourOFF));
				captainFound = true;
				break;
			}
		}
		
		if (FiTConfig.kScheduledEnabled() && !captainFound) {
			
			ArrayList<TransferModel> transferList = team.getTeamSubs();
			
			// No break here, so a later transfer overwrites an earlier match. Within one transfer
			// the out player is checked after the in player, so an out captain wins.
			for (TransferModel t : transferList) {
				
				if (t.getIn() != null) {
					
					if (Integer.valueOf(t.getIn().getCaptain()) == 1) {
						j.put("forename", t.getIn().getForename());
						j.put("surname", t.getIn().getSurname());
						j.put("status", mContext.getString(R.string.buy).toUpperCase(Locale.getDefault()));
						j.put("colour", ContextCompat.getColor(mContext, R.color.kSecondaryColourOFF));
						captainFound = true;
					}
				}
				
				if (t.getOut() != null) {
					
					if (Integer.valueOf(t.getOut().getCaptain()) == 1) {
						j.put("forename", t.getOut().getForename());
						j.put("surname", t.getOut().getSurname());
						j.put("status", mContext.getString(R.string.sold).toUpperCase(Locale.getDefault()));
						j.put("colour", ContextCompat.getColor(mContext, R.color.kTertiaryColourOFF));
						captainFound = true;
					}
				}
			}
		}
			
		return captainFound ? j : null;
	}

	/**
	 * Maps the team's numeric pitch id, parsed from its string, to a background drawable. Ids 0 to
	 * 10 each have a drawable; any other number leaves the current background in place.
	 */
	private void setPitch(String pitchId) {

		switch (Integer.parseInt(pitchId)) {
		
		case 0:
			pitchView.setBackgroundResource(R.drawable.pitchview_thepitch_horizontal);
			break;
			
		case 1:
			pitchView.setBackgroundResource(R.drawable.pitchview_asphalt);
			break;
			
		case 2:
			pitchView.setBackgroundResource(R.drawable.pitchview_beach);
			break;
			
		case 3:
			pitchView.setBackgroundResource(R.drawable.pitchview_gym);
			break;
			
		case 4:
			pitchView.setBackgroundResource(R.drawable.pitchview_thepitch_checked);
			break;
			
		case 5:
			pitchView.setBackgroundResource(R.drawable.pitchview_thepitch_checkeddiagonal);
			break;
			
		case 6:
			pitchView.setBackgroundResource(R.drawable.pitchview_thepitch_circular);
			break;
			
		case 7:
			pitchView.setBackgroundResource(R.drawable.pitchview_thepitch_vertical);
			break;
			
		case 8:
			pitchView.setBackgroundResource(R.drawable.pitchview_thepitch_new_2);
			break;
			
		case 9:
			pitchView.setBackgroundResource(R.drawable.pitchview_thepitch_new_3);
			break;
			
		case 10:
			pitchView.setBackgroundResource(R.drawable.pitchview_thepitch_new_4);
			break;
		}
	}

	/**
	 * Rebuilds the transfer list. The first rows show existing transfers, with a cancel button
	 * while pending and a tick once completed. Empty slots then fill the count up to
	 * team.maxTransfers. A null list leaves the layout empty; a list at or above maxTransfers adds
	 * no empty slots.
	 */
	private void drawTransfers(ArrayList<TransferModel> transfers) {
		transferLayout.removeAllViews();
		
		if (transfers != null) {
			
			final int maxTransfers = team.maxTransfers;
			int transferCounter = transfers.size();
			
			for (final TransferModel transfer : transfers) {
				
				// The list index is captured for the cancel listener and is also the basis of the
				// displayed row number (index + 1).
				final int position = transfers.indexOf(transfer);
				 
				// Each row is inflated into a throwaway LinearLayout with attachToRoot true, so
				// the returned view is that wrapper and the wrapper is what gets added.
				View nowTransfer = getLayoutInflater().inflate(R.layout.l_scheduledtransfer_row, new LinearLayout(mContext), true);

				// The per-player sub-layouts start hidden; this row shows the out and in players
				// through the fields filled below.
				View transferRowPlayerOutLayout = nowTransfer.findViewById(R.id.transferRowPlayerOutLayout);
				transferRowPlayerOutLayout.setVisibility(View.GONE);
				View transferRowPlayerInLayout = nowTransfer.findViewById(R.id.transferRowPlayerInLayout);
				transferRowPlayerInLayout.setVisibility(View.GONE);
				TextView nowTransferTxtView = (TextView) nowTransfer.findViewById(R.id.transferNumberLbl);
				nowTransferTxtView.setText(String.format(Locale.getDefault(), "%d",transfers.indexOf(transfer)+1));
				TextView transferTime = (TextView) nowTransfer.findViewById(R.id.transferTimeLbl);
				transferTime.setText(transfer.getDate());
				boolean completed = transfer.isCompleted();
				Button cancelTransfer = (Button)nowTransfer.findViewById(R.id.transferCancelBtn);
				cancelTransfer.setVisibility(completed ? View.GONE : View.VISIBLE);
						
				cancelTransfer.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
				
						Utils.yesNoAlert(mContext, mContext.getString(R.string.cancelTransferMsg), new DialogInterface.OnClickListener() {
						    @Override
						    public void onClick(DialogInterface dialog, int which) {
						        switch (which){
						        case DialogInterface.BUTTON_POSITIVE:
						        	// Only the positive button cancels; the row's list position
						        	// goes to cancelTransfer, which converts it to an engine
						        	// index.
						        	cancelTransfer(position);
						            break;

						        case DialogInterface.BUTTON_NEGATIVE:
						            break;
						        }
						    }
						});
						
					}
				});
				
				ImageView transferConfirmedTick = (ImageView)nowTransfer.findViewById(R.id.transferConfirmedTick);
				transferConfirmedTick.setVisibility(completed ? View.VISIBLE : View.GONE);
				
				ImageView outPosImg = (ImageView) nowTransfer.findViewById(R.id.outPosImg);
				outPosImg.setImageResource(Utils.getPositionImg(transfer.getOut().getPosition()));
				TextView outPosTxt = (TextView) nowTransfer.findViewById(R.id.outPosTxt);
				outPosTxt.setText(Utils.getPlayerPosTxt(mContext, transfer.getOut().getPosition(),Utils.PlayerPosImgSizes.eMediumPlayerPos));
				TextView outName = (TextView) nowTransfer.findViewById(R.id.outPlayerName);
				outName.setText(transfer.getOut().getSurname());
				TextView outClub = (TextView) nowTransfer.findViewById(R.id.transfersOutClub);
				outClub.setText(transfer.getOut().getTeamAbbr());
				TextView outValue = (TextView) nowTransfer.findViewById(R.id.transfersOutValue);
				outValue.setText(transfer.getOut().getPoints());
				ImageView inPosImg = (ImageView) nowTransfer.findViewById(R.id.inPosImg);
				inPosImg.setImageResource(Utils.getPositionImg(transfer.getIn().getPosition()));
				TextView inPosTxt = (TextView) nowTransfer.findViewById(R.id.inPosTxt);
				inPosTxt.setText(Utils.getPlayerPosTxt(mContext, transfer.getIn().getPosition(),Utils.PlayerPosImgSizes.eMediumPlayerPos));
				TextView inName = (TextView) nowTransfer.findViewById(R.id.inPlayerName);
				inName.setText(transfer.getIn().getSurname());
				TextView inClub = (TextView) nowTransfer.findViewById(R.id.transfersInClub);
				inClub.setText(transfer.getIn().getTeamAbbr());
				TextView inValue = (TextView) nowTransfer.findViewById(R.id.transfersInValue);
				inValue.setText(transfer.getIn().getPoints());

				transferLayout.addView(nowTransfer);
			}

			// Empty slots are numbered from transfers.size() + 1. Scheduled mode uses the
			// scheduled-row layout with "now" and "scheduled" buttons; otherwise a single "make a
			// transfer" row is used.
			for (int i = transferCounter; i < maxTransfers; i++) {
				
				if (FiTConfig.kScheduledEnabled()) {
					
					View availableTransfer = getLayoutInflater().inflate(R.layout.l_emptyscheduledtransfer_row, new LinearLayout(mContext), true);
					TextView nowTransfer = (TextView) availableTransfer.findViewById(R.id.transferNumberLbl);
					nowTransfer.setText(String.format(Locale.getDefault(), "%d", i + 1));
					// A slot is free while its number is within existing transfers plus
					// transferCredits. E.g. maxTransfers 5, 2 transfers, 1 credit: slot 3 is free
					// (3 > 3 is false), slots 4 and 5 are locked and priced at PurchaseManager's
					// cost.
					boolean locked = (i + 1) > transfers.size() + team.transferCredits;
					ImageView padlockImg = (ImageView) availableTransfer.findViewById(R.id.padlockImg);				
					TextView transferCost = (TextView) availableTransfer.findViewById(R.id.transferPriceLbl);
					
					if (locked) {
						nowTransfer.setBackgroundResource(R.drawable.circle_bg_darkgrey);
						nowTransfer.setTextColor(ContextCompat.getColor(mContext, R.color.kPrimaryColourON));
						transferCost.setText(String.format(Locale.getDefault(), getString(R.string.global_credits_int), PurchaseManager.getInstance().getEtCost()));
						transferCost.setVisibility(View.VISIBLE);
						padlockImg.setVisibility(View.VISIBLE);
					}
					else {
						transferCost.setText(mContext.getString(R.string.free));
						transferCost.setVisibility(View.VISIBLE);
						padlockImg.setVisibility(View.INVISIBLE);
					}

					final Button makeATransferBtn = (Button) availableTransfer.findViewById(R.id.transfersNowBtn);
					makeATransferBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							//can't push new transfers before season start, they can only unlimited edit
							FiTGameEngine gameEngine = FiTGameEngine.getInstance(mContext);
							// In preseason, new transfers are not started; the user is sent to
							// re-pick the whole team after confirming the alert.
							if (gameEngine.isPreSeason) {
								
								try{

									Utils.customAlert(mContext, mContext.getString(R.string.youcanmakeunlimitedchangestoyourlineupuntilthenextmatchstarts), mContext.getString(R.string.ok), null, new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											FiTGameEngine gameEngine = FiTGameEngine.getInstance(mContext);
											gameEngine.transfersCommited(false);
											gameEngine.startPickingNewTeam(gameEngine.teamWithTransfersIncluded());
											finish();
											Intent pickIt = new Intent(mContext, PickiTeam.class);
											pickIt.putExtra("updatingTeam", true);
											mContext.startActivity(pickIt);
										}
									});
									
								}
								catch(Exception e){e.printStackTrace();}
							}
							else {
								
								// Outside preseason, the engine's transfer flow starts with no
								// pre-selected players.
								FiTGameEngine.getInstance(mContext).startNewTransfer(null, null, null, null, FiTGameEngine.GameEngineViews.ETransfersView);
							}
						}
					});
					
					final Button makeScheduledTransferBtn = (Button) availableTransfer.findViewById(R.id.transfersScheduledBtn);
					makeScheduledTransferBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens fixture selection to schedule a transfer instead of making one
							// now.
							Intent schedTransfer = new Intent(mContext,FixtureSelectorActivity.class);
							startActivity(schedTransfer);
						}
					});
					transferLayout.addView(availableTransfer);
				}
				else {
					
					View availableTransfer = getLayoutInflater().inflate(R.layout.l_availabletransfer_row, new LinearLayout(mContext), true);
					
					final View makeATransferBtn = availableTransfer.findViewById(R.id.availableTransferBtn);
					makeATransferBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							//can't push new transfers before season start, they can only unlimited edit
							FiTGameEngine gameEngine = FiTGameEngine.getInstance(mContext);
							if (gameEngine.isPreSeason) {
								
								try{

									Utils.customAlert(mContext, mContext.getString(R.string.youcanmakeunlimitedchangestoyourlineupuntilthenextmatchstarts), mContext.getString(R.string.ok), null, new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											FiTGameEngine gameEngine = FiTGameEngine.getInstance(mContext);
											gameEngine.transfersCommited(false);
											gameEngine.startPickingNewTeam(gameEngine.teamWithTransfersIncluded());
											finish();
											Intent pickIt = new Intent(mContext, PickiTeam.class);
											pickIt.putExtra("updatingTeam", true);
											mContext.startActivity(pickIt);
										}
									});
									
								}
								catch(Exception e){e.printStackTrace();}
							}
							else {
								
								// Without scheduled transfers, once the game engine reports the
								// week started, the deadline alert is shown instead of opening the
								// transfer flow.
								if (!FiTConfig.kScheduledEnabled() && FiTGameEngine.getInstance(mContext).weekStarted)
									Utils.simpleAlert(mContext, mContext.getString(R.string.a_transferdeadlinepassed_txt));
								else {
									FiTGameEngine.getInstance(mContext).startNewTransfer(null, null, null, null, FiTGameEngine.GameEngineViews.ETransfersView);
								}
							}
						}
					});
				
					TextView transferNumberLbl = (TextView) availableTransfer.findViewById(R.id.transferNumberLbl);
					transferNumberLbl.setText(String.format(Locale.getDefault(), "%d", i + 1));
					
					// Same free/locked rule as the scheduled rows; locked rows get a dark number
					// circle, a credit price and "unlock" text.
					boolean locked = (i + 1) > transfers.size() + team.transferCredits;
					ImageView padlockImg = (ImageView) availableTransfer.findViewById(R.id.padlockImg);				
					TextView transferCost = (TextView) availableTransfer.findViewById(R.id.transferPriceLbl);
					TextView transferTitle = (TextView)availableTransfer.findViewById(R.id.transferTimeLbl);
					
					if (locked) {
						transferNumberLbl.setBackgroundResource(R.drawable.circle_bg_darkgrey);
						transferNumberLbl.setTextColor(ContextCompat.getColor(mContext, R.color.kPrimaryColourON));
						transferCost.setText(String.format(Locale.getDefault(), getString(R.string.global_credits_int), PurchaseManager.getInstance().getEtCost()));
						transferCost.setVisibility(View.VISIBLE);
						transferTitle.setText(getString(R.string.tvc_summarytransfers_txt_unlockatransfer));
						padlockImg.setVisibility(View.INVISIBLE);
					}
					else {
						transferCost.setText(mContext.getString(R.string.free));
						transferCost.setVisibility(View.VISIBLE);
						padlockImg.setVisibility(View.INVISIBLE);
						transferTitle.setText(getString(R.string.tvc_summarytransfers_txt_makeatransfer));
					}
					transferLayout.addView(availableTransfer);

				}
			}
		}
		
		// Refreshes drawable state once all rows are in place.
		transferLayout.refreshDrawableState();
	}

	/**
	 * Removes one pending transfer from the engine, then, if what remains still validates, posts
	 * the whole formatted transfer list to the server. The list index is shifted by the engine's
	 * used-transfer count, e.g. row position 3 with 2 used deletes engine index 1. If the
	 * remaining transfers don't validate, nothing is posted; an alert is shown and
	 * ScheduledTransfersActivity opens with CLEAR_TOP and hideHome.
	 */
	private void cancelTransfer(int index) {
		
		int offSet = FiTGameEngine.getInstance(mContext).getUsedTransfers();
		index = index - offSet;
		
		FiTGameEngine gameEngine = FiTGameEngine.getInstance(mContext);	
		gameEngine.deleteTransferAtIndex(index);
		
		if (gameEngine.validateCurrentTransfers() == FiTGameEngine.TransfersState.EValid) {
		
			// The deletion already happened in the engine, so when offline only the alert is shown
			// and the server keeps its old list.
			if (Utils.dataConnection(mContext)) {
				
				LoadingView.showLoading(this, false);
				
				RequestParams requestParams = new RequestParams();
				requestParams.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
				requestParams.put("transfers", FiTGameEngine.getInstance(mContext).getFormattedTransfers());
				
				RequestManager.post(FiTConfig.g_addtransfers_url, requestParams, new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						
						LoadingView.dismissLoading();
						
						String response = new String(responseBody);
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(response);
						} catch (JSONException e) {
							Log.v(TAG, e.getLocalizedMessage());
							e.printStackTrace();
						}
		
						if (jsonObject != null) {
							
							// Only a "response" of "OK" (any case) counts as success. Any other
							// value shows an error and refetches the team so the list is redrawn.
							// A body that is not JSON does nothing once the loading view closes.
							if (jsonObject.optString("response").equalsIgnoreCase("OK"))
								handleTransfersSent(true);
							else {
								Utils.simpleAlert(mContext, mContext.getString(R.string.failedtocommittransfers));
								handleTransfersSent(false);
								getCurrentTeamTask = new GetCurrentTeamPlayersAsyncTask();
								getCurrentTeamTask.execute();
							}
						}
					}
		
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						LoadingView.dismissLoading();
						Utils.simpleAlert(mContext, mContext.getString(R.string.failedtocommittransfers));
						// A transport failure only alerts; handleTransfersSent(false) does
						// nothing, so the screen is not refetched on this path.
						handleTransfersSent(false);
					}
				});
			}
			else {
				
				Utils.simpleAlert(mContext, getString(R.string.offlineerror));
			}
		}
		else {
			Utils.simpleAlert(mContext, getString(R.string.canceltransfererror));
			
			Intent intent = new Intent(mContext, ScheduledTransfersActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("hideHome", true);
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * On success it marks transfers committed, asks LoadManager to refresh the active-team URL for
	 * this session, resets TeamManager and starts a new fetch that redraws the screen. False does
	 * nothing.
	 */
	private void handleTransfersSent(boolean success) {
		if (success) {
			
			FiTGameEngine.getInstance(mContext).transfersCommited(true);
			LoadManager.getInstance().dataForURLString(String.format(FiTConfig.g_getactiveuserteam_url, SessionManager.getInstance().getDefaultSessionID()), true, 0);
			TeamManager.getInstance().resetNormal();
			
			getCurrentTeamTask = new GetCurrentTeamPlayersAsyncTask();
			getCurrentTeamTask.execute();
			
		}
	}

	/**
	 * The four position rows are cleared before the null checks, so with no team or no players the
	 * pitch ends up empty rather than stale.
	 */
	private void drawPlayersOnPitch() {
		
		keeperView.removeAllViews();
		defendersView.removeAllViews();
		midfieldersView.removeAllViews();
		forwardsView.removeAllViews();
		
		if (team == null)
			return;
			
		if (team.getTeamPlayers() == null)
			return;
		
		for (PlayerModel player : team.getTeamPlayers()) {
			
			View shirt = createShirtView(player);
			// "GK", "DEF" and "MID" (any case) pick their rows; every other position string lands
			// in the forwards row.
			LinearLayout container = player.getPosition().equalsIgnoreCase("GK") ? keeperView : player.getPosition().equalsIgnoreCase("DEF") ? defendersView:
			player.getPosition().equalsIgnoreCase("MID") ? midfieldersView: forwardsView; 					
			
			container.addView(shirt);
		}
	}
	
	/**
	 * Builds one shirt view. It is tagged with the player id for playerPressed and given weight 1
	 * so shirts share their row's width equally.
	 */
	private View createShirtView(@NonNull PlayerModel player) {

		View shirt = View.inflate(mContext, R.layout.l_shirtview_iteam, null);
		shirt.setTag(player.getPlayerId());
		
		LinearLayout.LayoutParams weighParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		weighParams.weight = 1f;
		shirt.setLayoutParams(weighParams);

		ImageView shirtView = (ImageView) shirt.findViewById(R.id.shirtView);
		ImageView status = (ImageView) shirt.findViewById(R.id.playerStatusDot);
		RelativeLayout namePointsHolder = (RelativeLayout) shirt.findViewById(R.id.img_player_position);
		TextView name = (TextView) shirt.findViewById(R.id.playerNameLbl);
		TextView points = (TextView) shirt.findViewById(R.id.playerPtsLbl);

		status.setVisibility(View.VISIBLE);
		int statusBg = Utils.getImageForStatus(player.getStatus());
		
		// A status image id of -1 means no image; a coloured oval is drawn instead. The neutral
		// colour kOctonaryColourOFF turns fill and border transparent so no dot shows.
		if (statusBg != -1) {
			status.setBackgroundResource(statusBg);
			updateLayoutParamsToWrap(status.getLayoutParams());
		} else {
			
			int colourId = Utils.getColourForStatus(player.getStatus());
			int borderColourId = R.color.kPrimaryColourOFF;
			
			if (colourId == R.color.kOctonaryColourOFF) {
				
				colourId = android.R.color.transparent;
				borderColourId = android.R.color.transparent;
			}
			
			GradientDrawable shape = new GradientDrawable();
		    shape.setColor(ContextCompat.getColor(mContext, colourId));
		    shape.setShape(GradientDrawable.OVAL);
		    shape.setStroke(2, ContextCompat.getColor(mContext, borderColourId));
		    status.setBackground(shape);
		}

		name.setText(player.getSurname());
		points.setText(player.getWeekPoints());

		setNameHolderBg(player.getPosition(), namePointsHolder);

		// A captain value of "1" (the same flag findCaptain reads) replaces the position
		// background with the captain style and darkens the name.
		if (player.getCaptain().equalsIgnoreCase("1")) {
			name.setTextColor(Color.DKGRAY);
			namePointsHolder.setBackgroundResource(R.drawable.pitchview_playernamepoints_captain);
		}

		// Every goalkeeper uses one shared shirt image; other players use their club's team id as
		// the image name.
		String teamId = player.getPosition().equalsIgnoreCase("GK") ? "goalkeeper": player.getTeamId();
		String shirtShirtUri = String.format(Locale.getDefault(), "https://cdn.example/teamshirtimages/iPhone_v2/%s.png", teamId);

		int fallback = Utils.getResId("pitchview_playershirt_blank");
		// 51 by 50 is converted through the display metrics, and Picasso resizes the image to that
		// size while the blank-shirt drawable shows as placeholder.
		int width = Utils.convertToDisplayMetrics(51, this);
		int height = Utils.convertToDisplayMetrics(50, this);

		Picasso.with(this).load(shirtShirtUri).placeholder(fallback).resize(width, height).into(shirtView);

		return shirt;
	}

	/**
	 * GK, DEF and MID (any case) get their own backgrounds; any other value falls to the forward
	 * background.
	 */
	private void setNameHolderBg(@NonNull String position, RelativeLayout playerNamePointHolder) {
		
		if (position.equalsIgnoreCase("GK")) 
			playerNamePointHolder.setBackgroundResource(R.drawable.pitchview_playernamepoints_goalkeeper);
		else if (position.equalsIgnoreCase("DEF"))
			playerNamePointHolder.setBackgroundResource(R.drawable.pitchview_playernamepoints_defender);
		else if (position.equalsIgnoreCase("MID"))
			playerNamePointHolder.setBackgroundResource(R.drawable.pitchview_playernamepoints_midfielder);
		else
			playerNamePointHolder.setBackgroundResource(R.drawable.pitchview_playernamepoints_forward);
	}
	
	/**
	 * Rebuilds the player list from the team's players, one inflated row each, tagged with the
	 * player id like the shirts.
	 */
	private void drawPlayerList() {
		playersList.removeAllViews();
		
		if (team == null)
			return;
			
		if (team.getTeamPlayers() == null)
			return;
		
		for (PlayerModel player : team.getTeamPlayers()) {
			
			View playerView = View.inflate(mContext, R.layout.item_of_player_list_iteam_summary, null);
			playerView.setTag(player.getPlayerId());
			ImageView playerPosIcon = (ImageView) playerView.findViewById(R.id.img_players_pos_iteam_summary);
			ImageView playerStatus = (ImageView) playerView.findViewById(R.id.img_players_pos_status_iteam_summary);
			TextView secondName = (TextView) playerView.findViewById(R.id.text_players_name_iteam_summary);
			TextView playerClub = (TextView) playerView.findViewById(R.id.text_players_club_iteam_summary);
			TextView value = (TextView) playerView.findViewById(R.id.text_players_v_iteam_summary);
			TextView points = (TextView) playerView.findViewById(R.id.text_players_points_iteam_summary);
			TextView tv = (TextView) playerView.findViewById(R.id.txt_players_pos_iteam_summary);
			playerPosIcon.setImageResource(Utils.getPositionImg(player.getPosition()));
			tv.setText(Utils.getPlayerPosTxt(mContext, player.getPosition(),Utils.PlayerPosImgSizes.eMediumPlayerPos));
			updatePlayerStatus(player.getStatus(), playerStatus);
			secondName.setText(player.getSurname());
			playerClub.setText(player.getTeamAbbr());
			value.setText(player.getValue());
			String playerChange = player.getValueChangeAmount();
			// Value colour is only set when the change amount is neither empty nor the literal
			// string "null", so Float.parseFloat is never given those two.
			if (!playerChange.equalsIgnoreCase("") && !playerChange.equalsIgnoreCase("null")) {
				value.setTextColor(Utils.getValueColour(Float.parseFloat(playerChange), player.getValueChangeDirection(), mContext));
			}
			points.setText(player.getPoints());

			playersList.addView(playerView);
		}
	}
	
	/**
	 * Changes the existing LayoutParams object in place; it takes effect at the view's next layout
	 * pass.
	 */
	private void updateLayoutParamsToWrap(ViewGroup.LayoutParams params) {
		params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops the countdown loop; onResume or startTimer posts it again.
		timerHandler.removeCallbacks(timerFired);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts the ticking only after setupCountdown has set a deadline; removing callbacks
		// first keeps a single loop running.
		if (deadline != null) {
			timerHandler.removeCallbacks(timerFired);
			timerHandler.post(timerFired);
		}
	}

	/**
	 * Runs on the main thread, so the runnable may touch views directly.
	 */
	Handler timerHandler = new Handler();
	/**
	 * Shows minutes and seconds left until deadline, then reposts itself every 1000 ms whether or
	 * not a deadline is set. Only onPause and startTimer remove it.
	 */
	Runnable timerFired = new Runnable() {
	    @Override
	    public void run() {
	    	
	    	if (deadline != null) {
	    				   		
		    	long seconds = TimeUnit.MILLISECONDS.toSeconds(deadline.getTime() - new Date().getTime());
				
				// Once the deadline has passed, the display stays at "00"/"00".
				if (seconds < 0) {
					transferWindowMins.setText("00");
					transferWindowSecs.setText("00");
				}
				else {
					// E.g. 125,000 ms left: minutes = 2, total seconds = 125, secs = 125 - 120 =
					// 5, shown as "02" and "05".
					long mins = deadline.getTime() - (new Date().getTime());
					long minutes = TimeUnit.MILLISECONDS.toMinutes(mins);
					long secs = TimeUnit.MILLISECONDS.toSeconds(mins);
					secs = secs - (60 * minutes);
					
				    transferWindowMins.setText(String.format(Locale.getDefault(), "%02d",minutes));
				    transferWindowSecs.setText(String.format(Locale.getDefault(), "%02d",secs));
				}
			}

	        timerHandler.postDelayed(this, 1000);
	    }
	};
	
	/**
	 * Clears any pending tick before setting the new deadline, so repeated calls don't stack extra
	 * self-reposting loops that would tick more than once a second.
	 */
	private void startTimer(Date dte) {
		
		timerHandler.removeCallbacks(timerFired);
	    deadline = dte;
	    timerHandler.postDelayed(timerFired, 0);
	}
	
	/**
	 * Parses the deadline string with Utils.convertStringLocalTime; an unparseable string leaves
	 * both views as they were. Under kHour seconds away, including times already past, it shows
	 * the live countdown; otherwise a static weekday/day/time label.
	 */
	private void setupCountdown(@NonNull String dateString) {
		
		Date dte = Utils.convertStringLocalTime(dateString);
		
		if (dte != null) {
			
			long seconds = TimeUnit.MILLISECONDS.toSeconds(dte.getTime() - new Date().getTime());
			boolean lessThanOneHour = (seconds < kHour) ? true : false;
			
			if (lessThanOneHour) {
				transferCountdownHolder.setVisibility(View.VISIBLE);
				transferWindowDeadline.setVisibility(View.GONE);
				startTimer(dte);
			}
			else {
				transferCountdownHolder.setVisibility(View.GONE);
				transferWindowDeadline.setVisibility(View.VISIBLE);
				
				
				SimpleDateFormat hrDateFormat = new SimpleDateFormat(kDteFormatHour, Locale.getDefault());
				Calendar c = Calendar.getInstance();
				c.setTime(dte);
				int dayInt = c.get(Calendar.DATE);
				int minutesInt = c.get(Calendar.MINUTE);
				String suffix = Utils.suffixForDay(dayInt);

				// The hour-only pattern is replaced by hour:minutes when the deadline isn't on the
				// hour, e.g. 3PM versus 3:30PM in an English locale.
				String hour = hrDateFormat.format(dte);
				if (minutesInt > 0)
					hour = new SimpleDateFormat(kDteFormatHourMinute, Locale.getDefault()).format(dte);

				SimpleDateFormat dteFormat = new SimpleDateFormat(kDteFormatDistant, Locale.getDefault());
				// Produces the uppercased weekday, the day number with the suffix from
				// Utils.suffixForDay, a dash and the time.
				transferWindowDeadline.setText(String.format(Locale.getDefault(), "%s %d%s - %s", dteFormat.format(dte).toUpperCase(), dayInt, suffix, hour));
			}
		}
	}
	
	/**
	 * Redraws the whole screen from TeamManager's current team and is called after each successful
	 * fetch. The header comes first, then the transfer-window banner, then the section helpers.
	 * drawTransfers and setCaptainDetails read the team field, so it must be assigned before them.
	 * Its exceptions are caught and printed by the fetch task.
	 */
	private void updateUIPlayers() throws Exception {
		
		// Home is hidden when these global FiTState flags say this screen was reached from a
		// competition or the newsfeed.
		if (FiTState.IS_ACTIVITY_FROM_COMPETITION || FiTState.IS_ACTIVITY_FROM_NEWSFEED) {
			View homeBtn = findViewById(R.id.btn_title_home);
			homeBtn.setVisibility(View.GONE);
		}

		team = TeamManager.getInstance().getCurrentUserTeam();
			
		teamName.setText(team.teamName);
		teamNameManager.setText(String.format(Locale.getDefault(), getString(R.string.mgrNameFormat), team.managerFirstName, team.managerLastName));
		teamPoints.setText(String.valueOf(team.points));
		pointsWeek.setText(String.valueOf(team.pointsThisWeek));
		// Remaining transfers = maximum minus used, e.g. 5 - 2 shows 3.
		transAvailable.setText(String.valueOf(team.maxTransfers-team.transfersUsed));
		bank.setText(String.format(Locale.getDefault(), "%s%.1f%s", getString(R.string.pound), team.bank, getString(R.string.value_sufix)));
		Picasso.with(mContext).load(Utils.getColourSliceForComp(team.appType)).into(compSlice);

		String badgeString = Utils.generateBadgeName(team.badgeId, FiTConfig.Badge_Size.kLarge);
		Picasso.with(mContext).load(Utils.getResId(badgeString)).into(teamBadge);

		// The transfer-window views are only looked up on this branch, and setupCountdown, which
		// starts the timer, is only reached from here. So the countdown fields are set whenever
		// the timer has a deadline.
		if (!FiTConfig.kScheduledEnabled() && team.maxTransfers > 0) {
		
			transferCountdownHolder = (LinearLayout)findViewById(R.id.transferCountdownHolder);
			transferWindowStatus = (TextView)findViewById(R.id.transferWindowStatus);
			transferWindowDeadline = (TextView)findViewById(R.id.transferWindowDeadline);
			transferWindowMins = (TextView)findViewById(R.id.transferWindowMins);
			transferWindowSecs = (TextView)findViewById(R.id.transferWindowSecs);		
			
			boolean preSeason = team.preseason;
			boolean weekStarted = team.weekstarted;
			
			if (preSeason) {	//no countdown for unlimited transfers
				unlimitedTransfersBanner.setVisibility(View.VISIBLE);
				transferWindowBanner.setVisibility(View.GONE);
			}
			else {
				// After the week starts, the countdown targets the opening time; before, it
				// targets the closing time.
				if (weekStarted) {
					
					unlimitedTransfersBanner.setVisibility(View.GONE);
					transferWindowBanner.setVisibility(View.VISIBLE);
					transferWindowBanner.setBackground(getResources().getDrawable(R.drawable.transfer_background_post));
					transferWindowStatus.setText(getString(R.string.tvc_iteam_txt_transfer_window_opens));
					setupCountdown(team.transferstart);
				}
				else {
					
					unlimitedTransfersBanner.setVisibility(View.GONE);
					transferWindowBanner.setVisibility(View.VISIBLE);
					transferWindowBanner.setBackground(getResources().getDrawable(R.drawable.transfer_background_pre));
					transferWindowStatus.setText(getString(R.string.tvc_iteam_txt_transfer_window_closes));
					setupCountdown(team.transfersend);
				}
			}
		}
		else {
			unlimitedTransfersBanner.setVisibility(View.GONE);
			transferWindowBanner.setVisibility(View.GONE);
		}
		
		setBanners();
		// Order matters: setBanners re-reads the team, and the pitch, captain and transfers all
		// draw from that same team object.
		setPitch(team.pitchId);
		drawPlayersOnPitch();
		setCaptainDetails();
		drawTransfers(team.getTeamSubs());
		current.setText(String.format(Locale.getDefault(), "%.1f%s", team.value, getString(R.string.value_sufix)));
		
		// Only positive changes get an explicit "+"; negatives carry their own minus from the
		// format. E.g. 2.5 gives "+2.5%", -1.2 gives "-1.2%", 0 gives "0.0%".
		if (team.percentageChange > 0)
			change.setText(String.format(Locale.getDefault(), "%s%.1f%s", "+", team.percentageChange, "%"));
		else
			change.setText(String.format(Locale.getDefault(), "%.1f%s", team.percentageChange, "%"));
	
		change.setTextColor(Utils.getColourForValueChange(team.percentageChange, mContext)); 
		high.setText(String.format(Locale.getDefault(), "%.1f%s", team.highestValue, getString(R.string.value_sufix)));
		low.setText(String.format(Locale.getDefault(), "%.1f%s", team.lowestValue, getString(R.string.value_sufix)));
		bankAccount.setText(String.format(Locale.getDefault(), "%s%.1f%s", getString(R.string.pound), team.bank, getString(R.string.value_sufix)));
		allocateForH2H.setText(String.format(Locale.getDefault(), "%s%.1f%s", getString(R.string.pound), team.escrow, getString(R.string.value_sufix)));
		fitCredits.setText(String.format(Locale.getDefault(), "%s %s", team.fitCredits, getString(R.string.fitcredit_label)));
		fitCreditsForH2H.setText(String.format(Locale.getDefault(), "%s %s", team.fitCreditsEscrow, getString(R.string.fitcredit_label)));
	
		drawPlayerList();
	}

	/**
	 * Sets a list row's status icon. With a status image, it shows that image; otherwise it tints
	 * a circle drawable with the status colour. Margins are adjusted in both cases.
	 */
	private void updatePlayerStatus(String playerStatus, ImageView playerStatusBtn) {
		
		int statusBg = Utils.getImageForStatus(playerStatus);
		
		if (statusBg != -1) {
			
			playerStatusBtn.setBackgroundResource(statusBg);
			ViewGroup.MarginLayoutParams mrgnParams = (ViewGroup.MarginLayoutParams) playerStatusBtn.getLayoutParams();
			mrgnParams.bottomMargin = 30;
			playerStatusBtn.setLayoutParams(mrgnParams);
		}
		else {
			
			playerStatusBtn.setBackgroundResource(R.drawable.circle);
			int colourId = Utils.getColourForStatus(playerStatus);
			((GradientDrawable) playerStatusBtn.getBackground().mutate()).setColor(ContextCompat.getColor(mContext, colourId));
			ViewGroup.MarginLayoutParams mrgnParams = (ViewGroup.MarginLayoutParams) playerStatusBtn.getLayoutParams();
			mrgnParams.rightMargin = 15;
			mrgnParams.bottomMargin = 30;
			playerStatusBtn.setLayoutParams(mrgnParams);
		}
	}

	private void addEmergencyTransfer() {
		new AddEmergencyTransferAsyncTask().execute();
	}

	/**
	 * Without scheduled transfers, captain changes are refused once the game engine reports the
	 * week started. Otherwise CaptainActivity opens and its OK result triggers a refetch.
	 */
	public void selectCaptan(View v) {
		
		if (!FiTConfig.kScheduledEnabled() && FiTGameEngine.getInstance(mContext).weekStarted) {
			Utils.simpleAlert(mContext, mContext.getString(R.string.a_captaindeadlinepassed_txt));
			return;
		}
		
		Intent intent = new Intent(this, CaptainActivity.class);
		startActivityForResult(intent, SET_CAPTAIN);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only SET_CAPTAIN with RESULT_OK reloads the team; a return from the store is only
		// logged.
		if (requestCode == ADD_CREDITS) {
			if (resultCode == Activity.RESULT_OK) {
				Log.d(TAG, "returned from store");
			}
		}
		else if (requestCode == SET_CAPTAIN) {
			if (resultCode == Activity.RESULT_OK) {
				getCurrentTeamTask = new GetCurrentTeamPlayersAsyncTask();
				getCurrentTeamTask.execute();
			}
		}
		
	}

	public void home(View v) {
		finish();
	}

	public void clickPlayerItem(View v) {

		playerPressed(v);
	}
	
	/**
	 * Finds the tapped view's player by comparing its tag with player ids, ignoring case, and
	 * opens the player page. The player, team id, team name and badge id go along as extras; only
	 * the first match is used.
	 */
	public void playerPressed(View v) {
		
		if (team == null)
			return;
			
		if (team.getTeamPlayers() == null)
			return;
		
		String push_player_tag = (String) v.getTag();

		for (PlayerModel player : team.getTeamPlayers()) {
			
			if (player.getPlayerId().equalsIgnoreCase(push_player_tag)) {

				Intent intent = new Intent(ITeamSummaryPlayersTransfersActivity.this, ITeamPlayerPageActivity.class);
				intent.putExtra("player", player);
				intent.putExtra("teamid", String.valueOf(team.teamId));
				intent.putExtra("team", team.teamName);
				intent.putExtra("badgeid", String.valueOf(team.badgeId));
				ITeamSummaryPlayersTransfersActivity.this.startActivity(intent);
				break;
			}
		}
	}

	public void goToManagerPage(View v) {
		Intent intent = new Intent(this, ManagerActivity.class);
		// The global flag is set before launch so ManagerActivity can tell it was opened from this
		// summary.
		FiTState.IS_MANAGER_FROM_ITEAM_SUMMARY = true;
		startActivity(intent);
	}

	/**
	 * Shows a cancelable custom dialog with one OK button that dismisses it. Any exception while
	 * building or showing it is printed and swallowed.
	 */
	public void showDialog(String body) {

		try {
			final Dialog alertInvalid = new Dialog(ITeamSummaryPlayersTransfersActivity.this, R.style.NewDialog);
			View row = LayoutInflater.from(ITeamSummaryPlayersTransfersActivity.this).inflate(R.layout.dialog_general, new LinearLayout(mContext));
			TextView contentText = (TextView) row.findViewById(R.id.general_dialog_text);
			contentText.setText(body);
			Button ok = (Button) row.findViewById(R.id.btn_dialog_alertbox_base_ok);
			ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					alertInvalid.dismiss();
				}
			});

			alertInvalid.setContentView(row);
			alertInvalid.setCancelable(true);
			alertInvalid.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the current user's team off the UI thread, records the outcome in err and redraws on
	 * the UI thread. The fetch result isn't returned; updateUIPlayers reads the team from
	 * TeamManager afterward.
	 */
	private class GetCurrentTeamPlayersAsyncTask extends AsyncTask<Void, Void, Void> {

		ClientError err;

		@Override
		protected void onPreExecute() {
			// The loading overlay covers the whole fetch and is dismissed first in onPostExecute,
			// whatever the outcome.
			LoadingView.showLoading(mContext, false);
		}

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				ClientOperation.getInstance().getCurrentUserTeam();
				err = ClientError.NO_ERROR;
			} catch (FiTConnectionExeption e) {
				err = ClientError.CONNECTION_ERROR;
			} catch (FiTWrongServerResponce e) {
				err = ClientError.WRONG_SERVER_RESPONCE;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			LoadingView.dismissLoading();
			switch (err) {
			case NO_ERROR:
				
				try {
					updateUIPlayers();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			case CONNECTION_ERROR:
				showDialog(mContext.getString(R.string.dialog_internet_connection_error_message));
				break;
			// A wrong server response is silently ignored; the screen keeps whatever it drew
			// before.
			case WRONG_SERVER_RESPONCE:
				break;
			}
		}
	}

	/**
	 * Requests an emergency transfer, waits 1400 ms and refetches the team, all in the background.
	 * Then it reports the server's answer: not enough credits opens the store query, any other
	 * code shows the description.
	 */
	private class AddEmergencyTransferAsyncTask extends AsyncTask<String, Object, SimpleResponse> {

		ClientError err;

		@Override
		protected void onPreExecute() {
			LoadingView.showLoading(mContext, false);
		}

		@Override
		protected SimpleResponse doInBackground(String... strings) {
			SimpleResponse simpleResponse = null;

			// With no network, no request is made, err is NO_CONNECTION and the returned response
			// stays null.
			boolean isConnectedToNetWork = Utils.isConnectedToNetwork(ITeamSummaryPlayersTransfersActivity.this);

			if (isConnectedToNetWork) {
				try {
					simpleResponse = ClientOperation.getInstance().addEmergencyTransfer();

					try {
						// The pause runs before the team refetch; an interruption is printed and
						// the refetch still runs.
						Thread.sleep(1400);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					ClientOperation.getInstance().getCurrentUserTeam();
					err = ClientError.NO_ERROR;
				} catch (FiTConnectionExeption e) {
					err = ClientError.CONNECTION_ERROR;
				} catch (FiTWrongServerResponce e) {
					err = ClientError.WRONG_SERVER_RESPONCE;
				}
			} else
				err = ClientError.NO_CONNECTION;

			return simpleResponse;
		}

		@Override
		protected void onPostExecute(SimpleResponse serverResponse) {
			LoadingView.dismissLoading();
			switch (err) {
			case NO_ERROR:
				// Only reached on NO_ERROR, where addEmergencyTransfer returned before the
				// refetch, so serverResponse comes from that call.
				ServerResponseCode responseCode = serverResponse.responseCode;
				Log.d(TAG, "responseCode:" + responseCode);

				if (responseCode == ServerResponseCode.E_NOT_ENOUGH_CREDITS) {
					// Keeps the dialog so onDialogOk/onDialogCancel can dismiss it; isStoreQuery
					// makes the OK open the credits store.
					mQueryDialog = Utils.showQueryDialog((Activity) context, getResources().getString(R.string.store_query_for_emerg_transf));
					isStoreQuery = true;
				} else
					showDialog(serverResponse.description);
				break;
			case CONNECTION_ERROR:
				showDialog(mContext.getString(R.string.dialog_internet_connection_error_message));
				break;
			case WRONG_SERVER_RESPONCE:
				break;
			case NO_CONNECTION:
				showDialog(getString(R.string.offlineerror));
				break;
			}
		}
	}

	// detect if the back button is pressed
	@Override
	public void onBackPressed() {
						
		// The screen finishes first, then one of three global FiTState flags picks where to go
		// back to, checked in order. With none set, nothing new is opened.
		finish();
		
		if (FiTState.IS_OTHER_TEAM_FROM_MINI_LEAGUE) {
			Intent intent = new Intent(ITeamSummaryPlayersTransfersActivity.this, MiniLeagueActivity.class);
			intent.putExtra("isCurrentMiniLeague", true);
			startActivity(intent);
		} else if (FiTState.IS_ITEAM_SUMMARY_FROM_MANAGER) {
			Intent intent = new Intent(ITeamSummaryPlayersTransfersActivity.this, ManagerActivity.class);
			startActivity(intent);
		} else if (FiTState.IS_ACTIVITY_FROM_NEWSFEED) {
			Intent intent = new Intent(ITeamSummaryPlayersTransfersActivity.this, NewsfeedActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * mQueryDialog is only assigned in AddEmergencyTransferAsyncTask, so these handlers expect
	 * that dialog to have been shown.
	 */
	public void onDialogCancel(View v) {
		mQueryDialog.dismiss();
	}

	public void onDialogOk(View v) {
		
		mQueryDialog.dismiss();

		// Each flag is cleared before acting, so a repeated OK can't repeat the action. Both flags
		// are checked on their own, so both actions can run on one press.
		if (isEmergTrQuery) {
			isEmergTrQuery = false;
			addEmergencyTransfer();
		}
		if (isStoreQuery) {
			isStoreQuery = false;
			gotToStore();
		}
	}

	/**
	 * Opens the credits store with the "AddCredits" action under ADD_CREDITS.
	 */
	private void gotToStore() {
		Intent intent = new Intent(this, StoreCreditsActivity.class);
		intent.setAction("AddCredits");
		startActivityForResult(intent, ADD_CREDITS);
	}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial) {
		// The interstitial is shown as soon as it finishes loading; the other callbacks do
		// nothing.
		interstitial.show();
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial,
			MoPubErrorCode errorCode) {}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) {}

	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial) {}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) {}
	
}
