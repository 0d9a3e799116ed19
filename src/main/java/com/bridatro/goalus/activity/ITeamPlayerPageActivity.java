/*
 * Shows one player's detail page. It reads the player passed in the launching intent and fills the
 * name, stats, value and status views, then loads that player's recent form and upcoming fixtures.
 * Those load either straight from LoadManager or, when it returns nothing yet, through a local
 * broadcast that the receiver matches against requestUrl. The purchase state worked out while
 * filling the page decides what the buy/sell button shows and which transfer path
 * buySellButtonPressed takes. The shortlist button's selected state mirrors ShortlistManager and
 * is toggled through it.
 */
package com.bridatro.goalus.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.LoadManager;
import com.bridatro.goalus.LoadingView;
import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.gameengine.FiTGameEngine;
import com.bridatro.goalus.manager.ShortlistManager;
import com.bridatro.goalus.model.FormModel;
import com.bridatro.goalus.model.PlayerModel;
import com.bridatro.goalus.model.TeamManager;
import com.bridatro.goalus.model.UpcomingModel;
import com.bridatro.goalus.webClient.SessionManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The receiver is registered in onResume and unregistered in onPause, so form data only arrives
 * while the page is in the foreground.
 */
public class ITeamPlayerPageActivity extends Activity
{
	private static final String TAG = ITeamPlayerPageActivity.class.getCanonicalName();
	
	/**
	 * All view fields are bound once in onCreate and are reused on every onResume refresh.
	 */
	private TextView 				      		surname, points, position, club, high, low, current, change;
	private TextView				      		pointsWeek, gamesPlayed, goalsScored, assists, cleanSheets, goalsConcd, redCards, saves, pensMissed;
	private TextView				      		upcomingFixturesLoading, currentFormLoading;
	private LinearLayout			      		formLayout, upcomingLayout, buySellFooter;
	private Context 						 	mContext;
	
	private ImageView 						imgStat;
	private ImageView 						imgPlayer;
	/**
	 * Deserialized from the "player" extra; onResume fills the page only when it is non-null.
	 */
	private PlayerModel 					player;
	
	/**
	 * String form of the current user's team id, used as the team key for every shortlist lookup
	 * and change.
	 */
	private String 							mCurrentTeamId;
	/**
	 * URL of the latest form request; the receiver parses a broadcast only when its "url" extra
	 * equals this value.
	 */
	private String							requestUrl;
	
	private Button	buySellBtn;
	/**
	 * Set by displayPlayerData; buySellButtonPressed reads it to choose buy, sell or nothing.
	 */
	private FiTGameEngine.PurchaseState mPurchaseState;
	
	/**
	 * Refilled by dataLoaded only when the response has the matching key; otherwise the previous
	 * contents stay and are shown again.
	 */
	private ArrayList <FormModel>        	formList        = new ArrayList<>();
	private ArrayList <UpcomingModel>	 	upcomingList    = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_iteam_player_page);
		
		mContext = this;

		this.current				= (TextView) 		this.findViewById(R.id.text_player_value_current_iteam_summary);
		this.change 				= (TextView) 		this.findViewById(R.id.text_player_value_change_iteam_summary);
		this.high 					= (TextView) 		this.findViewById(R.id.text_player_value_high_iteam_summary);
		this.low 					= (TextView) 		this.findViewById(R.id.text_player_value_low_iteam_summary);
		this.buySellBtn 			= (Button)          this.findViewById(R.id.btn_player_sell);
		this.surname                = (TextView)   		this.findViewById(R.id.playerName);
		this.points                 = (TextView)  		this.findViewById(R.id.player_card_points);
		this.position               = (TextView)  		this.findViewById(R.id.txt_player_iteam_position);
		this.imgStat                = (ImageView)  		this.findViewById(R.id.image_player_iteam_status);
		this.club                   = (TextView)   		this.findViewById(R.id.text_player_club);
		this.goalsConcd             = (TextView)   		this.findViewById(R.id.text_player_game_statistics_goals_concd);
		this.pointsWeek             = (TextView)   		this.findViewById(R.id.text_player_game_statistics_points_week);
		this.gamesPlayed            = (TextView)   		this.findViewById(R.id.text_player_game_statistics_games_played);
		this.goalsScored            = (TextView)   		this.findViewById(R.id.text_player_game_statistics_goals_scored);
		this.assists                = (TextView)   		this.findViewById(R.id.text_player_game_statistics_assists);
		this.cleanSheets            = (TextView)   		this.findViewById(R.id.text_player_game_statistics_clean_sheets);
		this.redCards               = (TextView)   		this.findViewById(R.id.text_player_game_statistics_redcards);
		this.saves                  = (TextView)   		this.findViewById(R.id.text_player_game_statistics_saves);
		this.pensMissed 			= (TextView)   		this.findViewById(R.id.text_player_game_statistics_pensmissed);	
		this.upcomingFixturesLoading= (TextView)   		this.findViewById(R.id.text_upcoming_loading);
		this.currentFormLoading     = (TextView)   		this.findViewById(R.id.text_current_loading);
		this.formLayout             = (LinearLayout)    this.findViewById(R.id.current_form);
		this.upcomingLayout         = (LinearLayout)    this.findViewById(R.id.upcoming_fixtures);
		this.buySellFooter          = (LinearLayout)    this.findViewById(R.id.playerFooter);
		this.imgPlayer              = (ImageView)  		this.findViewById(R.id.playerImg);

		player 						= (PlayerModel) this.getIntent().getSerializableExtra("player");
		
		mCurrentTeamId = String.valueOf(TeamManager.getInstance().getCurrentUserTeamId());
		
		// Stays false if the shortlist lookup throws, so the button then starts unselected.
		boolean shortListed = false;
		try
		{
			shortListed = ShortlistManager.getInstance().isPlayerShortlisted(player.getPlayerId(), mCurrentTeamId);
		}
		catch (JSONException e)
		{
			Log.v(TAG, "Had a problem when talking to the shortlistmanager: " + e.getLocalizedMessage());
			e.printStackTrace();
		}
			
		// The selected state is what shortListPressed later reads to decide between removing and
		// adding.
		findViewById(R.id.shortlistBtn).setSelected(shortListed);
		
		
	}
	
	/**
	 * Registering before requesting data means a broadcast sent in answer to this request still
	 * finds the receiver. The page is redrawn and the form data re-requested without forcing a
	 * reload on every resume.
	 */
	protected void onResume()
	{
		super.onResume();
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("loadmanagerloadeddata"));
		if (this.player != null)
		{
			displayPlayerData();
			getActivityData(false);
		}
	}

	protected void onPause()
	{
		super.onPause();
		// Broadcasts sent while paused are missed, but the next onResume issues the request again.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
	}
	
	/**
	 * The loading view is dismissed for any broadcast with this action, even one for another URL,
	 * but only a matching URL is parsed.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() 
	{
		public void onReceive(Context context, Intent intent) 
		{
			LoadingView.dismissLoading();
			if (intent.getStringExtra("url").equals(requestUrl))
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
	
	public void onBackPressed()
	{
	    super.onBackPressed();
	    finish();
	}
	
	/**
	 * Builds the form URL from the session id and player id. If LoadManager hands back data at
	 * once it is parsed here. Otherwise the loading view stays up and the receiver completes the
	 * load.
	 */
	private void getActivityData(boolean forceLoad)
	{
		LoadingView.showLoading(this, true);
		requestUrl = String.format(FiTConfig.g_getplayerform_url, SessionManager.getInstance().getDefaultSessionID(), player.getPlayerId());
		// forceLoad and the numeric argument are passed straight to LoadManager.
		String data = LoadManager.getInstance().dataForURLString(requestUrl, forceLoad, 600000);
		if (data != null)
		{
			LoadingView.dismissLoading();
			try
			{
				dataLoaded(data);
			}
			catch (JSONException e)
			{
				Log.v(TAG, "JSON error when parsing server response for player form: " + e.getLocalizedMessage());
				e.printStackTrace();
				// Re-renders whatever the lists already hold, so the "no form" or "no fixtures"
				// messages appear when nothing was parsed.
				displayUpcoming();
				displayForm();
			}
		}

	}
		
	/**
	 * Parses the response object and replaces each list only when its key is present, then renders
	 * both sections. For {"form":[a,b]} with no "upcoming", formList becomes [a,b] and
	 * upcomingList is kept. A malformed entry throws partway through, leaving that list cleared
	 * and only partly refilled.
	 */
	private void dataLoaded(String data) throws JSONException
	{
		if (data != null)
		{
			JSONObject dataObj = new JSONObject(data);
			if (dataObj.has("form"))
			{
				// Clearing first stops repeated loads, one per resume, from appending duplicate
				// rows.
				formList.clear();
				JSONArray formArray = dataObj.getJSONArray("form");
				if (formArray != null)
				{
					for (int fIndex = 0; fIndex < formArray.length(); fIndex++)
					{
						JSONObject formObj = formArray.getJSONObject(fIndex);
						FormModel formModel = new FormModel(formObj);
						formList.add(formModel);
					}
				}
			}

			if (dataObj.has("upcoming"))
			{
				upcomingList.clear();
				JSONArray upcomArray = dataObj.getJSONArray("upcoming");
				if (upcomArray != null)
				{
					for (int fIndex = 0; fIndex < upcomArray.length(); fIndex++)
					{
						JSONObject upcomObj = upcomArray.getJSONObject(fIndex);
						UpcomingModel upcomModel = new UpcomingModel(upcomObj);
						upcomingList.add(upcomModel);
					}
				}
			}

			displayUpcoming();
			displayForm();
		}
		else
		{
			// Reached only from the receiver, because getActivityData never passes null here.
			Utils.simpleAlert(this, mContext.getString(R.string.failedtogetplayerformandupcomingfixtures));
		}
	}
	
	/**
	 * Shows at most the first five form entries; with eight entries, five rows are built.
	 * removeAllViews keeps a re-render from stacking rows on earlier ones.
	 */
	private void displayForm()
	{
		if (formList.size() > 0)
		{
			currentFormLoading.setVisibility(View.GONE);
			formLayout.removeAllViews();
			for (int i = 0; i < Math.min(5, formList.size()); i++)
			{
				FormModel formModel = formList.get(i);
				// Passing a new LinearLayout as root attaches the item to it and returns that
				// wrapper, and the wrapper is what goes into formLayout.
				View formView = getLayoutInflater().inflate(R.layout.item_of_player_current_form, new LinearLayout(this));
				
				TextView date = (TextView) formView.findViewById(R.id.text_player_current_data);
				TextView opponent = (TextView) formView.findViewById(R.id.text_player_current_opponent);
				TextView result = (TextView) formView.findViewById(R.id.text_player_current_result);
				TextView points = (TextView) formView.findViewById(R.id.text_player_current_points);
				
				// For example, result "W" with scores 2 and 1 gives "W (2-1)".
				String resultAll = formModel.getResult() + " (" + formModel.getHomescore() + "-" + formModel.getAwayscore() +")";
				// getPoints must be an integer string, because Integer.valueOf throws
				// NumberFormatException otherwise and dataLoaded does not catch it. Only negative
				// totals are recoloured, and each row is freshly inflated, so no colour carries
				// over between rows.
				int formPoints = Integer.valueOf(formModel.getPoints());
				if(formPoints < 0)
					points.setTextColor(getResources().getColor(R.color.kTertiaryColourOFF));
				
				date.setText(formModel.getDate());
				opponent.setText(formModel.getOpposition());
				points.setText(formModel.getPoints());
				result.setText(resultAll);
				formLayout.addView(formView);
			}
		}
		else
		{
			// With an empty list the loading text is reused to show the empty-state message.
			currentFormLoading.setVisibility(View.VISIBLE);
		    currentFormLoading.setText(mContext.getString(R.string.thisplayerhasnocurrentformtodisplay));
		}
	}

	/**
	 * Works like displayForm, capped at five fixtures and with no colour rule.
	 */
	private void displayUpcoming()
	{
		if (upcomingList.size() > 0)
		{
			upcomingFixturesLoading.setVisibility(View.GONE);
			upcomingLayout.removeAllViews();
			for (int i = 0; i < Math.min(5, upcomingList.size()); i++)
			{
				UpcomingModel upcomingModel = upcomingList.get(i);
				View upcomingView = getLayoutInflater().inflate(R.layout.item_of_player_upcoming_fixtures, new LinearLayout(this));
				
				TextView date = (TextView) upcomingView.findViewById(R.id.text_player_upcoming_data);
				TextView opponent = (TextView) upcomingView.findViewById(R.id.text_player_upcoming_opponent);
				TextView homeaway = (TextView) upcomingView.findViewById(R.id.text_player_upcoming_home_away);
				
				homeaway.setText(upcomingModel.getLocation());
				date.setText(upcomingModel.getDate());
				opponent.setText(upcomingModel.getOpposition());
				upcomingLayout.addView(upcomingView);
			}
		}
		else
		{
			upcomingFixturesLoading.setVisibility(View.VISIBLE);
		    upcomingFixturesLoading.setText(mContext.getString(R.string.thisplayerhasnoupcomingfixtures));
		}
	}
	
	/**
	 * Fills every static field from the player model, then works out and applies the purchase
	 * state.
	 */
	private void displayPlayerData()
	{
		surname.setText(String.format(Locale.getDefault(), "%s %s", player.getForename(), player.getSurname()));
		points.setText(player.getPoints());
		club.setText(player.getTeamName());
		pointsWeek.setText(player.getWeekPoints());
		gamesPlayed.setText(player.getStarts());
		goalsScored.setText(player.getGoals());
		assists.setText(player.getAssists());
		cleanSheets.setText(player.getCleansheets());
		goalsConcd.setText(player.getConcedes());
		redCards.setText(player.getRedcards());
		saves.setText(player.getSaves());
		pensMissed.setText(player.getPensmissed());
		// Each value gets the value_sufix string appended after the raw model text.
		high.setText(String.format(Locale.getDefault(), "%s%s", player.getHighestValue(), getString(R.string.value_sufix)));
		low.setText(String.format(Locale.getDefault(), "%s%s",  player.getLowestValue(), getString(R.string.value_sufix)));
		current.setText(String.format(Locale.getDefault(), "%s%s", player.getValue(), getString(R.string.value_sufix)));
		
		String imgURL = player.getImage();
	    // With an empty URL no load happens, so the view keeps whatever image the layout gives it.
	    if(imgURL.length() > 0)
	    {
	    	Picasso.with(this).load(imgURL).into(imgPlayer);
	    }
	    
	    // A direction of "d" with percentage "3.456" shows "-3.4%" in kTertiaryColourOFF. "u" adds
	    // "+" and uses kSecondaryColourOFF. Any other direction shows the bare value in body text
	    // colour.
	    String upDown = player.getValueChangeDirection();
	    String perc = "0.0";
	    // Keeps at most one digit after the decimal point, so "1.234" becomes "1.2" and "12.5"
	    // stays "12.5". An empty value shows as "0.0".
	    String percValue = player.getValueChangePercentage();
	    if (percValue.length() > 0)
	    {
	    int dot = percValue.indexOf('.');
	    perc = (dot >= 0 && percValue.length() > dot + 2) ? percValue.substring(0, dot + 2) : percValue;
	    }
	    if(upDown.equalsIgnoreCase("d"))
	    {
	    	change.setText( "-" + perc + "%");
	    	change.setTextColor(getResources().getColor(R.color.kTertiaryColourOFF));
	    }
	    else if(upDown.equalsIgnoreCase("u"))
	    {
	    	change.setText( "+" + perc + "%");
	    	change.setTextColor(getResources().getColor(R.color.kSecondaryColourOFF));
	    }
	    else
	    {
	    	change.setText( perc + "%");
	    	change.setTextColor(getResources().getColor(R.color.kBodyTextColour));
	    }
	    
		// Matching ignores case; any code other than gk, def or mid, including an unknown one,
		// gets the forward background.
		String positionText = player.getPosition();
		if (positionText.equalsIgnoreCase("gk"))
			this.position.setBackgroundResource(R.drawable.playerpostype_goalkeeper);
		else if (positionText.equalsIgnoreCase("def"))
			this.position.setBackgroundResource(R.drawable.playerpostype_defender);
		else if (positionText.equalsIgnoreCase("mid"))
			this.position.setBackgroundResource(R.drawable.playerpostype_midfielder);
		else
			this.position.setBackgroundResource(R.drawable.playerpostype_forward);
		this.position.setText(Utils.getPlayerPosTxt(this.mContext, positionText, Utils.PlayerPosImgSizes.eLargePlayerPos));
		
		// Only these four codes set an icon; any other status leaves imgStat as it already was.
		String statu = player.getStatus();
		if (statu.equalsIgnoreCase("i"))
			this.imgStat.setImageResource(R.drawable.playerstatus_injured);
		else if (statu.equalsIgnoreCase("s"))
			this.imgStat.setImageResource(R.drawable.playerstatus_suspended);
		else if (statu.equalsIgnoreCase("d"))
			this.imgStat.setImageResource(R.drawable.playerstatus_doubt);
		else if (statu.equalsIgnoreCase("m"))
			this.imgStat.setImageResource(R.drawable.playerstatus_expremierleague);
		
		// Boolean.valueOf is true only for "true" in any case, so every other string, null
		// included, falls through to the engine's own decision.
		if (Boolean.valueOf(player.getUnavailable()))
		{
			mPurchaseState = FiTGameEngine.PurchaseState.ENoOption;
		}
		else
		{
			mPurchaseState = FiTGameEngine.getInstance(mContext).purchaseStateForPlayer(player);
		}
		
		// Sell and buy keep the button clickable. ENoOption blanks it and makes it unclickable,
		// and buySellButtonPressed also returns early in that state.
		if (mPurchaseState == FiTGameEngine.PurchaseState.ESellPlayer)
		{
			buySellBtn.setText(getString(R.string.sellUpper));
			buySellBtn.setClickable(true);
			buySellFooter.setBackgroundResource(R.drawable.floating_sell_button);
		}
		else if (mPurchaseState == FiTGameEngine.PurchaseState.ENoOption)
		{
			buySellBtn.setText("");
			buySellBtn.setClickable(false);
			buySellFooter.setBackgroundResource(R.drawable.impbutton_base_1);
		}
		else
		{
			buySellBtn.setText(getString(R.string.buyUpper));
			buySellBtn.setClickable(true);
			buySellFooter.setBackgroundResource(R.drawable.floating_buy_button);
		}
	}
	
	/**
	 * There are three routes. If the engine is already selecting a team or has an active transfer
	 * (not -1), the change is applied at once. Otherwise, with scheduling enabled, the user
	 * chooses between now and later. Otherwise the immediate-transfer checks run.
	 */
	public void buySellButtonPressed(View sender)
	{
		if (mPurchaseState == FiTGameEngine.PurchaseState.ENoOption)
		{
			return;
		}
		
		if (FiTGameEngine.getInstance(mContext).isSelectingTeam
				|| FiTGameEngine.getInstance(mContext).activeTransfer != -1)
		{
			// A state other than buy or sell changes nothing here but still navigates below.
			if (this.mPurchaseState == FiTGameEngine.PurchaseState.EBuyPlayer)
				FiTGameEngine.getInstance(mContext).buyPlayer(this.player);
			else if (mPurchaseState == FiTGameEngine.PurchaseState.ESellPlayer)
				FiTGameEngine.getInstance(mContext).sellPlayer(this.player);

			// While selecting a team this page simply closes and returns to the picker. Otherwise
			// the scheduled transfers screen opens.
			if (FiTGameEngine.getInstance(mContext).isSelectingTeam)
				this.finish();
			else
			{
				Intent schedIntent = new Intent(this, ScheduledTransfersActivity.class);
				// CLEAR_TOP removes any activities above an existing ScheduledTransfersActivity,
				// this page among them.
				schedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(schedIntent);
			}
		}
		else
		{
			if (FiTConfig.kScheduledEnabled())
			{
				try
				{
					// The listener gets the pressed button; BUTTON_NEGATIVE runs the immediate
					// path, and any other button leads to scheduling.
					Utils.customAlert(mContext, mContext.getString(R.string.wouldyouliketocompletethistransfernoworscheduleforlater),
																	mContext.getString(R.string.schedule), mContext.getString(R.string.now),
																	new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// For a buy or sell state exactly one of these is set to the player;
							// in any other state both stay null.
							PlayerModel buyModel = null;
							PlayerModel sellModel = null;
							
							if (mPurchaseState == FiTGameEngine.PurchaseState.EBuyPlayer)
								buyModel = player;
							else if (mPurchaseState == FiTGameEngine.PurchaseState.ESellPlayer)
								sellModel = player;

							// Now
							if (which == DialogInterface.BUTTON_NEGATIVE)
							{
								// But not during preseason
								if (FiTGameEngine.getInstance(mContext).isPreSeason)
								{
									// In preseason no transfer starts. After the user confirms,
									// the engine is reset to picking a team seeded with its
									// pending transfers, and PickiTeam opens with updatingTeam
									// set.
									try
									{
										Utils.customAlert(	mContext, mContext.getString(R.string.youcanmakeunlimitedchangestoyourlineupuntilthenextmatchstarts),
												mContext.getString(R.string.ok),
												null,
												new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												FiTGameEngine engine = FiTGameEngine.getInstance(mContext);
												engine.transfersCommited(false);

												// Prepare game engine for the transfer
												engine.startPickingNewTeam(engine.teamWithTransfersIncluded());
												
												Intent transferTeamIntent = new Intent(mContext, PickiTeam.class);
												transferTeamIntent.putExtra("updatingTeam", true);
												mContext.startActivity(transferTeamIntent);
											}
										});
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
								}
								else
								{
									// Outside preseason the transfer starts immediately with only
									// the buy or the sell side filled in.
									FiTGameEngine.getInstance(mContext).
											startNewTransfer(null, buyModel, sellModel,
													null, FiTGameEngine.GameEngineViews.ETransfersView);
								}
							}
							// Schedule
							else
							{
								// A buy sends the player as "inPlayer"; every other state sends it
								// as "outPlayer".
								Intent schedulerIntent = new Intent(mContext, FixtureSelectorActivity.class);
								if (mPurchaseState == FiTGameEngine.PurchaseState.EBuyPlayer)
								{
									schedulerIntent.putExtra("inPlayer", player);
								}
								else
								{
									schedulerIntent.putExtra("outPlayer", player);
								}
								mContext.startActivity(schedulerIntent);
							}
						}
					});
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				// Scheduling is off here, so every change is immediate and subject to the
				// preseason and deadline checks.
				PlayerModel buyModel = null;
				PlayerModel sellModel = null;
				
				if (mPurchaseState == FiTGameEngine.PurchaseState.EBuyPlayer)
					buyModel = player;
				else if (mPurchaseState == FiTGameEngine.PurchaseState.ESellPlayer)
					sellModel = player;

				// Same preseason handling as the dialog path: nothing happens until the
				// confirmation is pressed.
				if (FiTGameEngine.getInstance(mContext).isPreSeason)
				{
					try
					{
						Utils.customAlert(	mContext, mContext.getString(R.string.youcanmakeunlimitedchangestoyourlineupuntilthenextmatchstarts),
								mContext.getString(R.string.ok),
								null,
								new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								FiTGameEngine engine = FiTGameEngine.getInstance(mContext);
								engine.transfersCommited(false);

								// Prepare game engine for the transfer
								engine.startPickingNewTeam(engine.teamWithTransfersIncluded());
								
								Intent transferTeamIntent = new Intent(mContext, PickiTeam.class);
								transferTeamIntent.putExtra("updatingTeam", true);
								mContext.startActivity(transferTeamIntent);
							}
						});
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else if (!FiTConfig.kScheduledEnabled()
						&& FiTGameEngine.getInstance(mContext).weekStarted == true)
				{
					// Once the week has started, the transfer is refused with a deadline alert.
					Utils.simpleAlert(mContext, mContext.getString(R.string.a_transferdeadlinepassed_txt));
				}
				else
				{
					// Starts the transfer in the transfers view with one side set from the
					// purchase state.
					FiTGameEngine.getInstance(mContext).
							startNewTransfer(null, buyModel, sellModel,
									null, FiTGameEngine.GameEngineViews.ETransfersView);
				}
			}
		}

		return;
	}
	/**
	 * The sender's selected state stands for "currently shortlisted". The button flips only when
	 * ShortlistManager reports success, so it stays in step with the stored list. A JSONException
	 * on removal is logged and leaves the state unchanged.
	 */
	public void shortListPressed(View sender)
	{
		boolean success = false;
		if (sender.isSelected())
		{
			try
			{
				success = ShortlistManager.getInstance().removePlayerFromShortlist(this.player.getPlayerId(),
																					this.mCurrentTeamId);

				if (success)
					sender.setSelected(!sender.isSelected());
			}
			catch (JSONException e)
			{
				Log.v(TAG, "Couldn't remove player from shortlist, json error: " + e.getLocalizedMessage());
				e.printStackTrace();
			}
		}
		else
		{
			// Unlike removal, this call sits outside a JSONException handler.
			success = ShortlistManager.getInstance().addPlayerToShortlist(this.player.getPlayerId(),
																			this.mCurrentTeamId);
			if (success)
				sender.setSelected(!sender.isSelected());
		}
	}
}
