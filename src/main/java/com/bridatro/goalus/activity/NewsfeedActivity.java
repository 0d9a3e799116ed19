/*
 * Shows a three-tab feed (news, matchday, forum) under a header that sums up the user's team, plus
 * an optional banner ad. Each tab fetch builds a URL from the session id and, for the two paged
 * tabs, a page number, then asks LoadManager for the data. Data returned at once is shown
 * directly; data that arrives later comes through a local broadcast, which the receiver matches
 * against the last URL requested for the active tab. Results go into a per-tab list, which is then
 * copied into feedArray, the one list the adapter draws. Rows call back into public methods to
 * open articles, comments, forum items and other screens, and forum topics made in child screens
 * are posted by a background task.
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
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridatro.goalus.FiTAssertExeption;
import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.FiTGATracker;
import com.bridatro.goalus.FiTState;
import com.bridatro.goalus.LoadManager;
import com.bridatro.goalus.LoadingView;
import com.bridatro.goalus.R;
import com.bridatro.goalus.RequestManager;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.adapter.NewsFeedAdapter;
import com.bridatro.goalus.manager.LinkManager;
import com.bridatro.goalus.model.NewsItem;
import com.bridatro.goalus.model.NewsfeedManager;
import com.bridatro.goalus.model.PlayerModel;
import com.bridatro.goalus.model.Team;
import com.bridatro.goalus.model.TeamManager;
import com.bridatro.goalus.webClient.ClientError;
import com.bridatro.goalus.webClient.ClientOperation;
import com.bridatro.goalus.webClient.FiTConnectionExeption;
import com.bridatro.goalus.webClient.FiTWrongServerResponce;
import com.bridatro.goalus.webClient.PointsStandingsPeriod;
import com.bridatro.goalus.webClient.SessionManager;
import com.bridatro.goalus.webClient.SimpleResponse;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * iTeam newsfeed screen with news, matchday and forum tabs
 */
public class NewsfeedActivity extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

	/**
	 * Tab the list shows at present; eMatchday is chosen by the button held in mTwitterBtn.
	 */
	public enum NewsFeedStates {eNews, eMatchday, eForum};

	private static final String TAG = NewsfeedActivity.class.getCanonicalName();
	private Context mContext;
	/**
	 * Holds the inflated ad layout. Because it is inflated into a new RelativeLayout root, this is
	 * that wrapper root, not the ad view itself, and it stays null when no ad id is configured.
	 */
	public View adHolder;

	/**
	 * Decides which per-tab list, page counter and URL the scroll, refresh, selection and
	 * broadcast handlers use; it starts as eNews.
	 */
	public NewsFeedStates currentState;

	private ListView mNewsFeedListView = null;
	private View pagingFooter;

	/**
	 * Only list the adapter reads; each display method clears it and copies in one tab's list, so
	 * rows from different tabs are never mixed.
	 */
	private ArrayList<JSONObject> feedArray = new ArrayList<>();
	/**
	 * Collected pages of the news tab; cleared only when a non-empty page 1 arrives, so later
	 * pages append.
	 */
	private ArrayList<JSONObject> newsArray = new ArrayList<>();
	private ArrayList<JSONObject> matchdayArray = new ArrayList<>();
	private ArrayList<JSONObject> forumArray = new ArrayList<>();

	/**
	 * Last URL requested per tab; the broadcast receiver compares incoming results against these,
	 * so replies for other URLs are ignored.
	 */
	private String newsfeedRequestUrl = "";
	private String matchdayRequestUrl = "";
	private String forumRequestUrl = "";
	/**
	 * Page numbers start at 1. A max page drops to the current page when a page comes back empty,
	 * and it is set to Integer.MAX_VALUE on each refresh.
	 */
	private int newsfeedCurrentPage = 1;
	/**
	 * The starting value of 50 lasts only until the first refresh; onCreate triggers one at once,
	 * which sets it to Integer.MAX_VALUE.
	 */
	private int newsfeedMaxPage = 50;
	private int matchdayCurrentPage = 1;
	/**
	 * The matchday limit stays 50 until a pull-to-refresh on that tab, because tab switches call
	 * getMatchday(false), which keeps it.
	 */
	private int matchdayMaxPage = 50;

	private NewsFeedAdapter mNewsFeedAdapter;
	private Button mNewsBtn;
	private Button mTwitterBtn;
	private Button mForumBtn;
	private ImageView btnMakeStatement;

	private MoPubView newsFeedMoPubView;

	/**
	 * Set when a next-page request starts and cleared at the top of displayNewsData and
	 * displayMatchdayData, so scrolling can't ask for another page while one is pending.
	 */
	private boolean reloading;

	private LinearLayout quickTeamHeader;
	private ImageView iTeamBadge;
	private TextView iTeamName, totalPoints, weekPoints, monthPoints;
	private TextView daysCountdown, hoursCountdown, minsCountdown, secsCountdown;
	private DeadlineCountdown counter;
	/**
	 * Holds R.drawable.class so the badge id can be looked up by field name through reflection.
	 */
	private Class<R.drawable> res;
	private Date deadline;
	/**
	 * Wall-clock time recorded when the countdown starts; onTick subtracts it to turn the timer's
	 * remaining time into the time left before the deadline.
	 */
	private long endTime;

	/**
	 * Created by onMakeStatementClick and dismissed by the topic, poll and cancel handlers.
	 */
	private AlertDialog selectionDialog;

	/**
	 * Request codes that onActivityResult uses to tell the topic screen's result from the poll
	 * screen's.
	 */
	private final int ADD_TOPIC_REQUEST = 2;
	private final int ADD_POLL_REQUEST = 3;

	// Pull to refresh layout
	private SwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * Builds the list with the team header above and the paging spinner below, binds the adapter
	 * to feedArray, and wires the tabs and pull-to-refresh before the first news load starts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_newsfeed);

		mContext = this;

		currentState = NewsFeedStates.eNews;

		mNewsFeedListView = (ListView) findViewById(R.id.NewsFeedsListView);

		// View.inflate with a non-null root attaches the layout to that root and returns it, so
		// quickTeamHeader is the wrapper LinearLayout that holds the header views looked up in
		// onResume.
		quickTeamHeader = (LinearLayout) View.inflate(this,
				R.layout.l_quickiteam_layout, new LinearLayout(this));
		// Passing false makes the header unselectable in the list.
		mNewsFeedListView.addHeaderView(quickTeamHeader, null, false);

		// Added paging IndeterminateProgressBar to bottom of Newsfeed ListView
		pagingFooter = View.inflate(this,
				R.layout.l_paging_spinner_footer, null);
		// This single footer is the only one the tab handlers add or remove, so
		// getFooterViewsCount tells whether it is attached.
		mNewsFeedListView.addFooterView(pagingFooter, null, false);

		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.newsfeedRefreshLayout);
		mSwipeRefreshLayout.setOnRefreshListener(this);

		//-- Set the colors
		mSwipeRefreshLayout.setColorSchemeResources(R.color.kSecondaryColourOFF, R.color.kOctonaryColourOFF,
				R.color.kSecondaryColourOFF, R.color.kOctonaryColourOFF);


		// The adapter is given feedArray itself, so rows change through clear/addAll on that list
		// followed by notifyDataSetChanged.
		mNewsFeedAdapter = new NewsFeedAdapter(this,
				R.layout.l_newsfeed_rssarticle_layout, feedArray);

		mNewsFeedListView.setOnScrollListener(this);

		mNewsFeedListView.setAdapter(mNewsFeedAdapter);

		mNewsBtn = (Button) findViewById(R.id.btn_tab_news);
		mNewsBtn.setOnClickListener(this);
		// News is the starting tab, which matches currentState above.
		mNewsBtn.setSelected(true);
		mTwitterBtn = (Button) findViewById(R.id.btn_tab_twitter);
		mTwitterBtn.setOnClickListener(this);
		mForumBtn = (Button) findViewById(R.id.btn_tab_forum);
		mForumBtn.setOnClickListener(this);

		// The tab bar is shown only when the extended newsfeed option is on; otherwise the user
		// stays on the news tab.
		if (FiTConfig.kExtendedNewsfeed())
			((LinearLayout)findViewById(R.id.tabsBase)).setVisibility(View.VISIBLE);

		btnMakeStatement = (ImageView)findViewById(R.id.btn_title_makestatement);
		setMakeStatementButtonVisibility();

		setMakeStatementButtonVisibility();

		// Cleared here; onViewClick sets it to true before opening several screens from this feed.
		FiTState.IS_ACTIVITY_FROM_NEWSFEED = false;

		// Ad setup only builds adHolder and starts the ad request; it does not wait for the ad.
		checkForAd();

		//-- Since this is the first and initial view - it's safe enough to put the getter call here
		onRefresh();
	}

	/**
	 * Starts an ad only when the chosen network's configured id is non-null and non-empty;
	 * otherwise adHolder and newsFeedMoPubView stay null.
	 */
	private void checkForAd() {

		if ("goal".equalsIgnoreCase("voetbalzone")) {

			String adId = FiTConfig.kGoogleNewsfeedAdId();
			if (adId != null && adId.length() > 0)
				createGoogleNewsfeedAd();

		} else {

			// default
			String adId = FiTConfig.kMoPubNewsfeedAdUnitId();
			if (adId != null && adId.length() > 0)
				createMoPubNewsfeedAd(adId);

		}

	}

	/**
	 * Inflates the ad layout into adHolder and starts a MoPub banner for the given unit id, with
	 * keywords from Utils.constructKeywords. The listener shows the banner once it loads, hides it
	 * on failure and tracks clicks. onDestroy destroys this view.
	 */
	private void createMoPubNewsfeedAd(String adUnitId) {

		adHolder = getLayoutInflater().inflate(R.layout.l_newsfeed_mopubarticle_layout, new RelativeLayout(mContext));
		newsFeedMoPubView = (MoPubView) adHolder.findViewById(R.id.newsfeedMopubView);

		newsFeedMoPubView.setAdUnitId(adUnitId);
		newsFeedMoPubView.setKeywords(Utils.constructKeywords());
		newsFeedMoPubView
				.setBannerAdListener(new MoPubView.BannerAdListener() {

					@Override
					public void onBannerLoaded(MoPubView view) {
						if (view != null)
							view.setVisibility(View.VISIBLE);
					}

					@Override
					public void onBannerFailed(MoPubView view,
											   MoPubErrorCode errorCode) {
						if (view != null)
							view.setVisibility(View.GONE);
					}

					@Override
					public void onBannerExpanded(MoPubView view) {
					}

					@Override
					public void onBannerCollapsed(MoPubView view) {
					}

					@Override
					public void onBannerClicked(MoPubView view) {
						FiTGATracker.trackEvent(FiTGATracker.kGAPartnerClick, FiTGATracker.kGAParamClick, "");
					}
				});

		newsFeedMoPubView.loadAd();
	}

	/**
	 * Builds a Publisher ad request and loads it into the Google ad view from the same layout used
	 * for MoPub, showing the view on load and hiding it on failure. An IllegalStateException
	 * anywhere in setup is only printed, and no ad appears.
	 */
	private void createGoogleNewsfeedAd() {

		try {
			PublisherAdRequest adRequest;

			if ("release".equalsIgnoreCase("debug")) {
				adRequest = new PublisherAdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
			} else {
				adRequest = new PublisherAdRequest.Builder().build();
			}

			adHolder = getLayoutInflater().inflate(R.layout.l_newsfeed_mopubarticle_layout, new RelativeLayout(mContext));
			final PublisherAdView picksAdView = (PublisherAdView) adHolder.findViewById(R.id.newsfeedGoogleAdView);

			picksAdView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					picksAdView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					picksAdView.setVisibility(View.GONE);
				}
			});

			picksAdView.loadAd(adRequest);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers the load receiver for as long as the screen is in front and asks the server for
	 * the team header on every resume. The header and countdown views are looked up again each
	 * time, and onTick reads the countdown fields, so they must be set before a countdown starts.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// register receiver reacting on data load / or not
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("loadmanagerloadeddata"));

		if (quickTeamHeader != null) {

			iTeamName = (TextView) quickTeamHeader.findViewById(R.id.quickTeamTeamName);
			totalPoints = (TextView) quickTeamHeader.findViewById(R.id.quickTeamTotalPoints);
			weekPoints = (TextView) quickTeamHeader.findViewById(R.id.quickTeamWeekPoints);
			monthPoints = (TextView) quickTeamHeader.findViewById(R.id.quickTeamMonthPoints);
			iTeamBadge = (ImageView) quickTeamHeader.findViewById(R.id.quickTeamTeamBadge);
			daysCountdown = (TextView) quickTeamHeader.findViewById(R.id.daysCountdown);
			hoursCountdown = (TextView) quickTeamHeader.findViewById(R.id.hoursCountdown);
			minsCountdown = (TextView) quickTeamHeader.findViewById(R.id.minsCountdown);
			secsCountdown = (TextView) quickTeamHeader.findViewById(R.id.secsCountdown);

			//-- get team header
			RequestManager.get(String.format(FiTConfig.g_getteamheader_url,
					SessionManager.getInstance().getDefaultSessionID()),
					null,
					new AsyncHttpResponseHandler() {

						// Reads responsecode from the body. Code 0 shows the team block and fills
						// it from TeamManager's cached team, not from the response. Code 2 shows
						// the pick-a-team block and, in preseason, starts a countdown to the
						// seasonstart time. Any other code, or a JSON error, leaves the header
						// unchanged.
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] body) {
							try {

								JSONObject result = new JSONObject (new String(body));

								int status = result.optInt("responsecode");
								JSONObject data = result.optJSONObject("data");

								if (status == 0) {

									quickTeamHeader.findViewById(R.id.quickTeamHolder).setVisibility(View.VISIBLE);
									quickTeamHeader.findViewById(R.id.quickTeamPickHolder).setVisibility(View.GONE);

									// If no cached team exists, the block is still shown, with
									// whatever the views held before.
									Team currentUserTeam = TeamManager.getInstance().getCurrentUserTeam();
									if (currentUserTeam != null) {

										quickTeamHeader.findViewById(R.id.quickTeamHolder).setVisibility(View.VISIBLE);
										quickTeamHeader.findViewById(R.id.quickTeamPickHolder).setVisibility(View.GONE);

										updateFormationTree(currentUserTeam.getTeamPlayers());

										iTeamName.setText(currentUserTeam.teamName);
										totalPoints.setText(String.format(Locale.getDefault(), "%d", currentUserTeam.points));
										weekPoints.setText(String.format(Locale.getDefault(), "%d", currentUserTeam.pointsThisWeek));
										monthPoints.setText(String.format(Locale.getDefault(), "%d", currentUserTeam.pointsThisMonth));

										// The badge drawable is found by name: getField reads the
										// static int id of that name from R.drawable, so a name
										// with no matching drawable throws, is only logged, and
										// the earlier image stays.
										String imageFileName = Utils.generateBadgeName(currentUserTeam.badgeId, FiTConfig.Badge_Size.kLarge);
										try {
											res = R.drawable.class;
											int id = res.getField(imageFileName).getInt(null);
											Drawable image = getResources().getDrawable(id);
											iTeamBadge.setImageDrawable(image);
										} catch (Exception e) {
											Log.v(TAG, e.getLocalizedMessage());
										}

									}

								} else if (status == 2) {

									quickTeamHeader.findViewById(R.id.quickTeamHolder).setVisibility(View.GONE);
									quickTeamHeader.findViewById(R.id.quickTeamPickHolder).setVisibility(View.VISIBLE);

									// data is read only on this branch; optBoolean returns false
									// when the key is absent.
									if (data.optBoolean("preseason")) {

										String deadlineString = data.optString("seasonstart");
										deadline = Utils.convertStringLocalTime(deadlineString);

										// Start time for the countdown arithmetic in onTick.
										endTime = System.currentTimeMillis();

										// The timer's length is the deadline's epoch milliseconds,
										// so as it ticks, millisUntilFinished minus endTime stays
										// equal to the time left before the deadline.
										counter = new DeadlineCountdown(deadline.getTime(), 1000);
										counter.start();

									}

								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// A failed request leaves the header as laid out or as last filled.
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
						}
					});
		}
	}

	/**
	 * Stops the countdown by calling onFinish, which cancels the timer, then unregisters the
	 * receiver. Load results broadcast while paused are not shown; onResume registers again and
	 * may start a new countdown.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if (counter != null)
			counter.onFinish();

		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The MoPub view exists only when the MoPub path ran; the Google ad view gets no teardown
		// here.
		if (newsFeedMoPubView != null) {
			newsFeedMoPubView.destroy();
		}
	}

	/**
	 * Shows one dot per player in a small formation: one keeper dot, five defender dots, five
	 * midfielder dots and three forward dots. All dots are hidden first, then each player fills
	 * the next free dot for their position, and any position other than GK, DEF or MID counts as
	 * forward. A null list leaves the dots as they were.
	 */
	private void updateFormationTree(ArrayList<PlayerModel> playerList) {

		if (playerList != null) {

			ImageView keeperDot = (ImageView) quickTeamHeader.findViewById(R.id.keeperDot);
			keeperDot.setVisibility(View.GONE);

			ArrayList<ImageView> defenderDots = new ArrayList<>();
			defenderDots.add((ImageView) quickTeamHeader.findViewById(R.id.defenderDot1));
			defenderDots.add((ImageView) quickTeamHeader.findViewById(R.id.defenderDot2));
			defenderDots.add((ImageView) quickTeamHeader.findViewById(R.id.defenderDot3));
			defenderDots.add((ImageView) quickTeamHeader.findViewById(R.id.defenderDot4));
			defenderDots.add((ImageView) quickTeamHeader.findViewById(R.id.defenderDot5));
			for (ImageView dot : defenderDots) {
				dot.setVisibility(View.GONE);
			}

			ArrayList<ImageView> midfielderDots = new ArrayList<>();
			midfielderDots.add((ImageView) quickTeamHeader.findViewById(R.id.midfielderDot1));
			midfielderDots.add((ImageView) quickTeamHeader.findViewById(R.id.midfielderDot2));
			midfielderDots.add((ImageView) quickTeamHeader.findViewById(R.id.midfielderDot3));
			midfielderDots.add((ImageView) quickTeamHeader.findViewById(R.id.midfielderDot4));
			midfielderDots.add((ImageView) quickTeamHeader.findViewById(R.id.midfielderDot5));
			for (ImageView dot : midfielderDots) {
				dot.setVisibility(View.GONE);
			}

			ArrayList<ImageView> forwardDots = new ArrayList<>();
			forwardDots.add((ImageView) quickTeamHeader.findViewById(R.id.forwardDot1));
			forwardDots.add((ImageView) quickTeamHeader.findViewById(R.id.forwardDot2));
			forwardDots.add((ImageView) quickTeamHeader.findViewById(R.id.forwardDot3));
			for (ImageView dot : forwardDots) {
				dot.setVisibility(View.GONE);
			}

			// Begin update
			int defenderPos = 0;
			int midfieldPos = 0;
            int forwardPos = 0;
            // Players are handled in list order. Example: GK, DEF, DEF, MID, FWD shows the keeper
            // dot, defender dots 1 and 2, midfielder dot 1 and forward dot 1.
            for (PlayerModel player : playerList) {
				String position = player.getPosition();
                // Every GK reuses the one keeper dot, so a second keeper only redraws it.
                if (position.equalsIgnoreCase("GK")) {
					keeperDot.setVisibility(View.VISIBLE);
					// A status with an image (any value but -1) uses that image at its own size
					// with no margin. Otherwise the dot's GradientDrawable background is tinted
					// with the status colour and sized 6 by 6 with margins of 4, passing true to
					// the Utils helpers. A background that is not a GradientDrawable throws
					// ClassCastException, which is printed, and that dot stays untinted.
					int image = Utils.getImageForStatus(player.getStatus());
					if (image == -1) {
						try {
							int backRes = Utils.getColourForStatus(player.getStatus());
                            GradientDrawable gkDrawable = (GradientDrawable) keeperDot.getBackground();
                            gkDrawable.setColor(getResources().getColor(backRes));
							Utils.updateLayoutParams(keeperDot.getLayoutParams(), 6, 6, mContext, true);
							Utils.updateMarginLayoutParams((ViewGroup.MarginLayoutParams) keeperDot.getLayoutParams(), 4, 4, 4, 4, mContext, true);
						} catch (ClassCastException e) {
							e.printStackTrace();
						}
					} else {
						keeperDot.setBackgroundResource(image);
						Utils.updateLayoutParams(keeperDot.getLayoutParams(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, mContext, false);
						Utils.updateMarginLayoutParams((ViewGroup.MarginLayoutParams) keeperDot.getLayoutParams(), 0, 0, 0, 0, mContext, false);
					}
                } else if (position.equalsIgnoreCase("DEF")) {
					// Once all five defender dots are used, the method returns, so every later
					// player of any position is left undrawn.
					if (defenderPos < defenderDots.size()) {
						ImageView defenderDot = defenderDots.get(defenderPos);
						defenderDot.setVisibility(View.VISIBLE);
						int image = Utils.getImageForStatus(player.getStatus());
						if (image == -1) {
							try {
                                int backRes = Utils.getColourForStatus(player.getStatus());
                                GradientDrawable gkDrawable = (GradientDrawable) defenderDot.getBackground();
                                gkDrawable.setColor(getResources().getColor(backRes));
                                Utils.updateLayoutParams(defenderDot.getLayoutParams(), 6, 6, mContext, true);
								Utils.updateMarginLayoutParams((ViewGroup.MarginLayoutParams) defenderDot.getLayoutParams(), 4, 4, 4, 4, mContext, true);
							} catch (ClassCastException e) {
								e.printStackTrace();
							}
						} else {
							defenderDot.setBackgroundResource(image);
							Utils.updateLayoutParams(defenderDot.getLayoutParams(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, mContext, false);
							Utils.updateMarginLayoutParams((ViewGroup.MarginLayoutParams) defenderDot.getLayoutParams(), 0, 0, 0, 0, mContext, false);
						}
						++defenderPos;
					} else {
						// No more defender dots available to update
						return;
					}
                } else if (position.equalsIgnoreCase("MID")) {

					// Same rule as defenders: a sixth midfielder ends the whole loop.
					if (midfieldPos < midfielderDots.size()) {
						ImageView midfieldDot = midfielderDots.get(midfieldPos);
						midfieldDot.setVisibility(View.VISIBLE);
						int image = Utils.getImageForStatus(player.getStatus());
						if (image == -1) {
							try {
                                int backRes = Utils.getColourForStatus(player.getStatus());
                                GradientDrawable gkDrawable = (GradientDrawable) midfieldDot.getBackground();
                                gkDrawable.setColor(getResources().getColor(backRes));
                                Utils.updateLayoutParams(midfieldDot.getLayoutParams(), 6, 6, mContext, true);
								Utils.updateMarginLayoutParams((ViewGroup.MarginLayoutParams) midfieldDot.getLayoutParams(), 4, 4, 4, 4, mContext, true);
							} catch (ClassCastException e) {
								e.printStackTrace();
							}
						} else {
							midfieldDot.setBackgroundResource(image);
							Utils.updateLayoutParams(midfieldDot.getLayoutParams(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, mContext, false);
							Utils.updateMarginLayoutParams((ViewGroup.MarginLayoutParams) midfieldDot.getLayoutParams(), 0, 0, 0, 0, mContext, false);
						}
						++midfieldPos;
					} else {
						// No more midfield dots available to update
						return;
					}
                } else {
					// A fourth forward ends the whole loop in the same way.
					if (forwardPos < forwardDots.size()) {
						ImageView forwardDot = forwardDots.get(forwardPos);
						forwardDot.setVisibility(View.VISIBLE);
						int image = Utils.getImageForStatus(player.getStatus());
						if (image == -1) {
							try {
                                int backRes = Utils.getColourForStatus(player.getStatus());
                                GradientDrawable gkDrawable = (GradientDrawable) forwardDot.getBackground();
                                gkDrawable.setColor(getResources().getColor(backRes));
                                Utils.updateLayoutParams(forwardDot.getLayoutParams(), 6, 6, mContext, true);
								Utils.updateMarginLayoutParams((ViewGroup.MarginLayoutParams) forwardDot.getLayoutParams(), 4, 4, 4, 4, mContext, true);
							} catch (ClassCastException e) {
								e.printStackTrace();
							}
						} else {
							forwardDot.setBackgroundResource(image);
							Utils.updateLayoutParams(forwardDot.getLayoutParams(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, mContext, false);
							Utils.updateMarginLayoutParams((ViewGroup.MarginLayoutParams) forwardDot.getLayoutParams(), 0, 0, 0, 0, mContext, false);
						}
						++forwardPos;
					} else {
						// No more forward dots available to update
						return;
					}
				}
			}
		}
	}

	/**
	 * With a team, opens the team summary with hideHome set; without one, closes this screen and
	 * opens team creation.
	 */
	public void quickTeamViewPressed(View view) {
		if (TeamManager.getInstance().hasTeam()) { // load i-Team
			Intent i = new Intent(this, ITeamSummaryPlayersTransfersActivity.class);
			i.putExtra("hideHome", true);
			startActivity(i);
		} else { // no iTeam at all
			finish();
			Intent intCreate = new Intent(this, CreateNewiTeamActivity.class);
			startActivity(intCreate);
		}
	}

	/**
	 * loadMore is true when the last list item, counting header and footer, is on screen and the
	 * feed has rows. Example: 12 total items, first visible 8 and 4 visible gives 12 >= 12, so the
	 * next page is requested. The forum tab never pages.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		boolean loadMore = !feedArray.isEmpty() && firstVisibleItem + visibleItemCount >= totalItemCount;

		if (currentState == NewsFeedStates.eNews) {
			if (loadMore && !reloading) {
				// Set before the fetch so repeated scroll callbacks during the same load do
				// nothing; the page counter is advanced first because the fetch builds its URL
				// from it.
				reloading = true;
				newsfeedCurrentPage++;
				getNewsfeed(false);
			}
		} else if (currentState == NewsFeedStates.eMatchday) {
			if (loadMore && !reloading) {
				reloading = true;
				matchdayCurrentPage++;
				getMatchday(false);
			}
		}
	}

	/**
	 * Pull-to-refresh is enabled only when the first visible row's top edge is at or below the
	 * list's top, or the list has no children, so a downward swipe mid-list scrolls instead of
	 * refreshing.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (view == null || view.getChildCount() == 0) {
			int topRowVerticalPosition = 0;

			// Enable or disable the mSwipeRefreshLayout
			mSwipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
		} else {
			int topRowVerticalPosition = view.getChildAt(0).getTop();

			// Enable or disable the mSwipeRefreshLayout
			mSwipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
		}
	}

	/**
	 * Reloads the active tab from page 1 with refresh set to true, which also lifts the page
	 * limit; onCreate calls this for the first load.
	 */
	@Override
	public void onRefresh() {
		// This method performs the actual data-refresh operation
		switch (currentState){
			case eNews:
				getNewsfeed(true);
				break;
			case eMatchday:
				getMatchday(true);
				break;
			case eForum:
				getForum(true);
				break;
		}
	}

	/**
	 * position indexes the tab's own list directly. News items of type 6 open nothing; other news
	 * items open their link, with the external flag defaulting to false. Forum rows open the item
	 * screen, and the matchday tab does nothing.
	 */
	public void articleSelected(int position) {
		if (currentState == NewsFeedStates.eNews) {
			JSONObject articleDict = newsArray.get(position);
			int type = articleDict.optInt("type");

			// don't open links of newsfeed items of type 6
			if (type == 6)
				return;

			// otherwise, just open link
			boolean external = articleDict.optBoolean("external", false);
			LinkManager.getInstance().openLink(articleDict.optString("link", ""), false, true, external);
		} else if (currentState == NewsFeedStates.eForum) {

			try {
				readClickedAt(position);
			} catch (FiTWrongServerResponce e) {
				e.printStackTrace();
				Utils.simpleAlert(mContext, e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Stores the chosen item in FiTState.newsItem and opens comments with the item's JSON, the
	 * admin flag from shared preferences and, for the news tab, newArticleType. Any exception,
	 * such as a position outside the tab's list, is shown as an alert instead of being thrown.
	 */
	public void startCommentsActivity(int position) throws FiTWrongServerResponce {

		JSONObject articleDict = null;

		try {

			boolean enableDeleteComments = mContext.getSharedPreferences("SHARED_PREFERENCES", MODE_PRIVATE).getBoolean("isadmin", false);

			switch (currentState) {
				case eNews:
					articleDict = newsArray.get(position);
					break;
				case eMatchday:
					articleDict = matchdayArray.get(position);
					break;
				case eForum:
					articleDict = forumArray.get(position);
					break;
			}

			FiTState.newsItem = new NewsItem(articleDict);

			Intent intent = new Intent(this, CommentsActivity.class);
			intent.putExtra("deletepermissions", enableDeleteComments);
			intent.putExtra("articleDict", articleDict.toString());

			if (currentState == NewsFeedStates.eNews)
				intent.putExtra("newArticleType", true);

			startActivity(intent);
		} catch (Exception ex) {
			ex.printStackTrace();
			Utils.simpleAlert(mContext, ex.getLocalizedMessage());
		}
	}


	/**
	 * Always reads newsArray, whatever tab is active, and opens the link without the external
	 * flag.
	 */
	public void playBtnPressed(int position) {
		// When the play-button is pressed then load the link associated with said article
		JSONObject articleDict = newsArray.get(position);
        String linkToLoad = articleDict.optString("link");

		LinkManager.getInstance().openLink(linkToLoad, false, true, false);
	}

	/**
	 * Retrieve data from Server and pass it on
	 * Must handle pagination
	 */
	private void getNewsfeed(boolean refresh) {

		// refresh set to true starts again at page 1 and removes the page limit; false keeps both,
		// so a next-page call uses the page onScroll just advanced.
		newsfeedCurrentPage = refresh ? 1 : newsfeedCurrentPage;
		newsfeedMaxPage = refresh ? Integer.MAX_VALUE : newsfeedMaxPage;

		// The URL is stored so the broadcast receiver can recognise the reply; it holds the
		// session id and page, so each page has its own URL.
		newsfeedRequestUrl = String.format(Locale.getDefault(),
								FiTConfig.g_getnewsfeed_url,
								SessionManager.getInstance().getDefaultSessionID(),
                                newsfeedCurrentPage);

		// Non-null data is available at once and is shown here; null means the reply, if any,
		// comes through mMessageReceiver.
		String data = LoadManager.getInstance().dataForURLString(newsfeedRequestUrl, refresh, 300000);

		if (data != null) {
			LoadingView.dismissLoading();
			// Update UI loader
			if (mSwipeRefreshLayout.isRefreshing()) {
				mSwipeRefreshLayout.setRefreshing(false);
			}

            try {
                displayNewsData(data);
            } catch (JSONException e) {
                Log.v(TAG, "JSON error when parsing server response for Newsfeed data: " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
	}

	/**
	 * Same flow as getNewsfeed, with the matchday URL, page fields and list.
	 */
	private void getMatchday(boolean refresh) {

		matchdayCurrentPage = refresh ? 1 : matchdayCurrentPage;
		matchdayMaxPage = refresh ? Integer.MAX_VALUE : matchdayMaxPage;

		matchdayRequestUrl = String.format(Locale.getDefault(),
				FiTConfig.g_getmatchdaynews_url,
				SessionManager.getInstance().getDefaultSessionID(),
				matchdayCurrentPage);

		String data = LoadManager.getInstance().dataForURLString(matchdayRequestUrl, refresh, 300000);
		if (data != null) {
			LoadingView.dismissLoading();

			// Update UI loader
			if (mSwipeRefreshLayout.isRefreshing()) {
				mSwipeRefreshLayout.setRefreshing(false);
			}

			try {
				displayMatchdayData(data);
			} catch (JSONException e) {
				Log.v(TAG, "JSON error when parsing server response for Newsfeed data: " + e.getLocalizedMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads the forum tab. Its URL carries only the session id, so there is no paging and each
	 * result replaces the whole list.
	 */
	private void getForum(boolean refresh) {

		forumRequestUrl = String.format(FiTConfig.g_getforumnews_url,
				                SessionManager.getInstance().getDefaultSessionID());

		String data = LoadManager.getInstance().dataForURLString(forumRequestUrl, refresh, 300000);

		if (data != null) {
			LoadingView.dismissLoading();

			// Update UI loader
			if (mSwipeRefreshLayout.isRefreshing()) {
				mSwipeRefreshLayout.setRefreshing(false);
			}

			try {
				displayForumData(data);
			} catch (JSONException e) {
				Log.v(TAG, "JSON error when parsing server response for Newsfeed data: " + e.getLocalizedMessage());
				e.printStackTrace();
			}
		}
	}

	// Receiver for data loaded from LoadManager
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		// Any broadcast of this action stops the loading view and the refresh spinner, but data is
		// shown only when its url equals the last URL requested for the tab now shown. News must
		// match exactly; matchday and forum ignore case. A reply for a tab the user has left is
		// dropped.
		@Override
		public void onReceive(Context context, Intent intent) {

			LoadingView.dismissLoading();

			// Update UI loader
			if (mSwipeRefreshLayout.isRefreshing()) {
				mSwipeRefreshLayout.setRefreshing(false);
			}

			String url = intent.getStringExtra("url");
			if (url.equals(newsfeedRequestUrl) && currentState == NewsFeedStates.eNews) {
				String data = intent.getStringExtra("data");
				if (data != null) {
					try {
						displayNewsData(data);
					} catch (JSONException e) {
						Log.v(TAG, "Couldn't parse data: " + e.getLocalizedMessage());
						e.printStackTrace();
					}
				}
			} else if (url.equalsIgnoreCase(matchdayRequestUrl) && currentState == NewsFeedStates.eMatchday) {
				String data = intent.getStringExtra("data");
				if (data != null) {
					try {
						displayMatchdayData(data);
					} catch (JSONException e) {
						Log.v(TAG, "Couldn't parse data: " + e.getLocalizedMessage());
						e.printStackTrace();
					}
				}
			} else if (url.equalsIgnoreCase(forumRequestUrl) && currentState == NewsFeedStates.eForum) {
				String data = intent.getStringExtra("data");
				if (data != null) {
					try {
						displayForumData(data);
					} catch (JSONException e) {
						Log.v(TAG, "Couldn't parse data: " + e.getLocalizedMessage());
						e.printStackTrace();
					}
				}
			}
		}
	};

    /**
     * Parses a JSON array page. An empty page sets the max page to the current one; a non-empty
     * page 1 replaces the news list, and later pages append. Example: pages 1 and 2 hold 20 items
     * each and page 3 is empty, so maxPage becomes 3, the list keeps 40 items, and 3 >= 3 removes
     * the spinner footer.
     */
    private void displayNewsData(String data) throws JSONException {
        // Cleared first, so even a page that fails to parse below ends the pending state and lets
        // the next scroll ask for the following page.
        reloading = false;

		JSONArray newsArr = new JSONArray(data);
		if (newsArr.length() == 0) {
			newsfeedMaxPage = newsfeedCurrentPage;
		} else {
			if (newsfeedCurrentPage == 1)
				newsArray.clear();

            for (int i = 0; i < newsArr.length(); i++) {
                JSONObject jsonObject = newsArr.getJSONObject(i);
                newsArray.add(jsonObject);
            }
        }

        // feedArray is rebuilt from the whole news list each time, so the adapter sees every
        // loaded page.
        feedArray.clear();
        feedArray.addAll(newsArray);

        if (newsfeedCurrentPage >= newsfeedMaxPage) {
            mNewsFeedListView.removeFooterView(pagingFooter);
        }
        mNewsFeedAdapter.notifyDataSetChanged();
    }

    /**
     * Matchday counterpart of displayNewsData, with the same paging and footer rules.
     */
    private void displayMatchdayData(String data) throws JSONException {
        reloading = false;

        JSONArray newsArr = new JSONArray(data);
        if (newsArr.length() == 0) {
            matchdayMaxPage = matchdayCurrentPage;
        } else {
            if (matchdayCurrentPage == 1)
                matchdayArray.clear();

            for (int i = 0; i < newsArr.length(); i++) {
                JSONObject jsonObject = newsArr.getJSONObject(i);
                matchdayArray.add(jsonObject);
            }
        }

        feedArray.clear();
        feedArray.addAll(matchdayArray);

        if (matchdayCurrentPage >= matchdayMaxPage) {
            mNewsFeedListView.removeFooterView(pagingFooter);
        }
        mNewsFeedAdapter.notifyDataSetChanged();
    }

    /**
     * Forum data is never paged: each reply replaces the list, and reloading is left untouched.
     */
    private void displayForumData(String data) throws JSONException {
        forumArray.clear();
        JSONArray newsArr = new JSONArray(data);
        for (int i = 0; i < newsArr.length(); i++) {
            JSONObject jsonObject = newsArr.getJSONObject(i);
            forumArray.add(jsonObject);
        }

        feedArray.clear();
        feedArray.addAll(forumArray);
        mNewsFeedAdapter.notifyDataSetChanged();
    }

	/**
	 * Switches tabs only when a different tab is tapped; tapping the current tab returns before
	 * anything changes. Each switch scrolls to the top, updates the selected buttons and
	 * currentState, then loads the new tab, and finally updates the statement button for the new
	 * state.
	 */
	@Override
    public void onClick(View v) {

		if (v.getId() == R.id.btn_tab_news && currentState != NewsFeedStates.eNews) {
			mNewsFeedListView.smoothScrollToPosition(0);

			mNewsBtn.setSelected(true);
			mTwitterBtn.setSelected(false);
			mForumBtn.setSelected(false);

			currentState = NewsFeedStates.eNews;

			//-- add footer if it's not yet added
			if (mNewsFeedListView.getFooterViewsCount() == 0)
				mNewsFeedListView.addFooterView(pagingFooter, null, false);

			// Paging restarts at page 1. Passing false keeps this tab's page limit and lets the
			// loader answer from its cache.
			newsfeedCurrentPage = 1;
			getNewsfeed(false);

		} else if (v.getId() == R.id.btn_tab_twitter && currentState != NewsFeedStates.eMatchday) {

			mNewsFeedListView.smoothScrollToPosition(0);

			mNewsBtn.setSelected(false);
			mTwitterBtn.setSelected(true);
			mForumBtn.setSelected(false);

			currentState = NewsFeedStates.eMatchday;

			//-- add footer if it's not yet added
			if (mNewsFeedListView.getFooterViewsCount() == 0)
				mNewsFeedListView.addFooterView(pagingFooter, null, false);

			// As with news, paging restarts at page 1 without a refresh, so the tab's page limit
			// and the loader's cache stay in use.
			matchdayCurrentPage = 1;
			getMatchday(false);

		} else if (v.getId() == R.id.btn_tab_forum && currentState != NewsFeedStates.eForum) {

			mNewsFeedListView.smoothScrollToPosition(0);

			mNewsBtn.setSelected(false);
			mTwitterBtn.setSelected(false);
			mForumBtn.setSelected(true);

			currentState = NewsFeedStates.eForum;

			//-- remove footer if it's added
			if (mNewsFeedListView.getFooterViewsCount() > 0)
				mNewsFeedListView.removeFooterView(pagingFooter);

			// The footer is removed first because the forum list has no next page.
			getForum(false);

		} else {
			// tab already selected
			return;
		}

		setMakeStatementButtonVisibility();

    }

	/**
	 * Shows the statement button only to a team coach on the forum tab, and hides it as INVISIBLE
	 * so its space is kept. With no cached team, the button keeps its current visibility.
	 */
	private void setMakeStatementButtonVisibility() {

		Team currentUserTeam = TeamManager.getInstance().getCurrentUserTeam();
		//-- check if user is the coach - if he's not then don't allow the sending of anything
		if (currentUserTeam != null) {

			boolean visible = currentUserTeam.isCoach &&
					currentState == NewsFeedStates.eForum;

			btnMakeStatement.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}


	/**
	 * Opens a forum row: PollActivity for poll items, NewsActivity otherwise. The item goes
	 * through FiTState.newsItem, not the intent, which carries only the admin flag read from
	 * shared preferences.
	 */
	public void readClickedAt(int row) throws FiTWrongServerResponce{

		//-- check if it's allowed to delete comments
		boolean enableDeleteComments = mContext.getSharedPreferences("SHARED_PREFERENCES", MODE_PRIVATE).getBoolean("isadmin", false);

		JSONObject element = forumArray.get(row);
		NewsItem ni = new NewsItem(element);
		Class<? extends Activity> onScreen = NewsActivity.class;
		if (ni.type == NewsItem.NewsItemType.POLL_ITEM) {
			//go to poll activity
			onScreen = PollActivity.class;
		}

		FiTState.newsItem = ni;
		Intent mIntent = new Intent(this, onScreen);
		mIntent.putExtra("deletepermissions", enableDeleteComments);
		startActivity(mIntent);
	}

    public void home(View v) {
		this.finish();
	}

	/**
	 * Opens the topic/poll choice dialog, only on the forum tab. onCreateTopic, onCreatePoll and
	 * onForumSelectionCancel use selectionDialog, so they depend on this having run first.
	 */
	public void onMakeStatementClick(View view) {

		if (currentState == NewsFeedStates.eForum) {

			selectionDialog =
					new AlertDialog.Builder(this)
							.setView(getLayoutInflater().inflate(R.layout.l_forum_selection_dialog, null))
							.setTitle(getString(R.string.createForumTopic)).create();
			selectionDialog.show();
		}
	}

	/**
	 * Closes the choice dialog and opens the topic editor; its result comes back to
	 * onActivityResult under ADD_TOPIC_REQUEST.
	 */
	public void onCreateTopic(View sender) {

		if (selectionDialog.isShowing())
			selectionDialog.dismiss();

		Intent newIntent = new Intent(this, NewForumTopicActivity.class);
		newIntent.putExtra("articletype", NewsItem.NewsItemType.FORUM_ITEM.toString());
		startActivityForResult(newIntent, ADD_TOPIC_REQUEST);
	}

	/**
	 * Closes the choice dialog and opens the poll editor; its result comes back under
	 * ADD_POLL_REQUEST.
	 */
	public void onCreatePoll(View sender) {

		if (selectionDialog.isShowing())
			selectionDialog.dismiss();

		Intent newIntent = new Intent(this, NewForumPollActivity.class);
		newIntent.putExtra("articletype", NewsItem.NewsItemType.POLL_ITEM.toString());
		startActivityForResult(newIntent, ADD_POLL_REQUEST);
	}

	public void onForumSelectionCancel(View sender) {

		selectionDialog.cancel();
	}

	/**
	 * Routes a tap on a row element using the NewsItem in the view's tag. With an app location,
	 * most cases close this screen before opening the target, and some first set FiTState values
	 * such as IS_ACTIVITY_FROM_NEWSFEED or POINTS_STANDINGS_PERIOD. web opens its URL without
	 * closing this screen, and a few locations do nothing. Without an app location, the user's own
	 * team opens the team summary, and any other team opens the H2H view with
	 * FiTState.ID_TEAM_SELECTED set.
	 */
	public void onViewClick(View v) {

		// from comments
		NewsItem item = (NewsItem) v.getTag();
		if (item.appLocation != null) {

			switch (item.appLocation) {

				case live:
					this.finish();
					Intent i = new Intent(this, MatchCentreActivity.class);
					startActivity(i);
					break;

				case tmp:
					this.finish();
					Intent intent = new Intent(this, ITeamSummaryPlayersTransfersActivity.class);
					startActivity(intent);
					break;

				case tmtrf:
					this.finish();
					Intent intent2 = new Intent(this, ITeamSummaryPlayersTransfersActivity.class);
					intent2.putExtra("START_FROM_TRANSFER", " ");
					startActivity(intent2);
					break;

				case mgr:
					this.finish();
					Intent intentMng = new Intent(this, ManagerActivity.class);
					startActivity(intentMng);
					break;

				case mini:
					this.finish();
					FiTState.IS_ACTIVITY_FROM_NEWSFEED = true;

					//-- refresh the my leagues
					try {
						// Refreshes competitions before the mini-league screen opens; connection
						// and server errors are only printed, and the screen opens anyway.
						ClientOperation.getInstance().getCompetitions(false);
					} catch (FiTConnectionExeption e) {
						e.printStackTrace();
					} catch (FiTWrongServerResponce e) {
						e.printStackTrace();
					}

					Intent intentMini = new Intent(this, MiniLeagueActivity.class);
					intentMini.putExtra("isCurrentMiniLeague", true);
					startActivity(intentMini);
					break;

				case hth:
					this.finish();
					FiTState.IS_ACTIVITY_FROM_NEWSFEED = true;
					Intent intentH2H = new Intent(this, H2HChallengesActivity.class);
					startActivity(intentH2H);
					break;

				case hthb:
					this.finish();
					FiTState.IS_ACTIVITY_FROM_NEWSFEED = true;

					Intent intentH2HB = new Intent(this, H2HChallengesActivity.class);
					startActivity(intentH2HB);
					break;

				case comp:
					this.finish();
					Intent intentComp = new Intent(this, CompetitionActivity.class);
					startActivity(intentComp);
					break;

				case comp_w:
					this.finish();
					// The three comp_ cases open the same screen and differ only in the standings
					// period stored here: week, month or season.
					FiTState.POINTS_STANDINGS_PERIOD = PointsStandingsPeriod.WEEK;
					FiTState.IS_ACTIVITY_FROM_NEWSFEED = true;
					Intent intentCWorld = new Intent(this, WorldChampionshipActivity.class);
					startActivity(intentCWorld);
					break;

				case comp_m:
					this.finish();
					FiTState.POINTS_STANDINGS_PERIOD = PointsStandingsPeriod.MONTH;
					FiTState.IS_ACTIVITY_FROM_NEWSFEED = true;
					Intent intentCMonth = new Intent(this, WorldChampionshipActivity.class);
					startActivity(intentCMonth);
					break;

				case comp_o:
					this.finish();
					FiTState.POINTS_STANDINGS_PERIOD = PointsStandingsPeriod.SEASON;
					FiTState.IS_ACTIVITY_FROM_NEWSFEED = true;
					Intent intentCSeason = new Intent(this, WorldChampionshipActivity.class);
					startActivity(intentCSeason);
					break;

				case comp_r:
					// comp_r only closes this screen.
					this.finish();
					break;

				case invite:
				case minih2h:
				case minirich:
				case store:
					break;

				// none, and any location not listed, triggers the assertion helper.
				case none:
					// logic error - this case can't exist
					FiTAssertExeption._assert(false, "NewsfeedActivity.onViewClick(): logic error - this code should not execute");
					break;

				case web:
					Intent iBetfred = new Intent(this, BetfredActivity.class);
					iBetfred.putExtra("URL_KEY", item.webUrl);
					startActivity(iBetfred);
					break;

				case sett:
					this.finish();
					Intent intentSet = new Intent(this, SettingsActivity.class);
					startActivity(intentSet);
					break;

				case cc_w:
					this.finish();
					Intent creditCompetionWeekly = new Intent(this, CreditCompetitionsActivity.class);
					creditCompetionWeekly.putExtra("type", "Weekly");
					startActivity(creditCompetionWeekly);
					break;

				case cc_m:
					this.finish();
					Intent creditCompetionMonthly = new Intent(this, CreditCompetitionsActivity.class);
					creditCompetionMonthly.putExtra("type", "Monthly");
					startActivity(creditCompetionMonthly);
					break;

				default:
					// logic error - default case should never happen
					FiTAssertExeption._assert(false, "NewsfeedActivity.onViewClick(): logic error - this code should not execute");
					break;
			}
		} else {
			this.finish();

			FiTState.IS_ACTIVITY_FROM_NEWSFEED = true;

			Intent activity;
			// Compares the item's team id with the current user's team id to choose the own-team
			// view or the other-team view.
			if (TeamManager.getInstance().getCurrentUserTeamId() == item.userTeamId) {
				activity = new Intent(this, ITeamSummaryPlayersTransfersActivity.class);
			} else {
				FiTState.ID_TEAM_SELECTED = item.userTeamId;
				activity = new Intent(this, ITeamSummaryPlayersTransfersH2HActivity.class);
			}

			startActivity(activity);
		}
	}

	/**
	 * Opens another manager's profile when the tag holds an item whose user id is not -1;
	 * otherwise nothing happens.
	 */
	public void onLoadMngProfile(View v) {

		// from comments
		NewsItem item = (NewsItem) v.getTag();
		if (item != null) {
			if (item.userId != -1) {
				Intent intentMng = new Intent(this, ManagerActivity.class);
				intentMng.putExtra("otherManagerId", item.userId);
				startActivity(intentMng);
			}
		}
	}

	/**
	 * Only RESULT_OK results are handled. A new topic is posted in the background when its title
	 * and body are not empty strings; a poll result just reloads the forum. super is called for
	 * every result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (RESULT_OK == resultCode) {

			switch (requestCode) {
				case ADD_TOPIC_REQUEST:

					// getExtras is used without a null check, so the topic screen must return
					// these extras along with RESULT_OK.
					String title = intent.getExtras().getString("title");
					String body = intent.getExtras().getString("body");
					String articletype = intent.getExtras().getString("articletype");

					// Packed as title, body, type, the order in which doInBackground reads them.
					String[] parameters = {title, body, articletype};

					if (!"".equals(title) && !"".equals(body)) {
						new AddNewTopicTask().execute(parameters);
					}
					break;
				case ADD_POLL_REQUEST:

					getForum(true);
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Posts a new forum topic off the main thread behind a cancelable loading dialog, then reports
	 * the outcome and reloads the forum. err is written in doInBackground and read in
	 * onPostExecute.
	 */
	private class AddNewTopicTask extends AsyncTask<String[], Void, SimpleResponse> {
		private ClientError err;

		private Dialog dialogLoading;

		@Override
		protected void onPreExecute() {
			dialogLoading = new Dialog(NewsfeedActivity.this, R.style.NewDialog);
			View loadingView = LayoutInflater.from(NewsfeedActivity.this).inflate(R.layout.dialog_alertbox_loading, new RelativeLayout(mContext));
			dialogLoading.setContentView(loadingView);
			dialogLoading.setCancelable(true);
			dialogLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialogLoading.dismiss();      //dismiss the dialog
					// cancel(false) lets the running request finish, but AsyncTask then skips
					// onPostExecute, so no message or forum reload follows.
					cancel(false);    //cancel task
				}
			});
			dialogLoading.show();
		}

		@Override
		protected SimpleResponse doInBackground(String[]... inputParams) {

			String[] parms = inputParams[0];

			String title = parms[0];
			String text = parms[1];
			String articletype = parms[2];

			SimpleResponse response = null;
			try {

				// After the topic is added, NewsfeedManager is reset and the user team news is
				// fetched again, with a 1400 ms pause in between. A connection or server error
				// skips the remaining steps.
				response = ClientOperation.getInstance().addNewsTopic(title, text, articletype);

				NewsfeedManager.getInsatnce().resetNormal();

				// give the server time to add the topic before reloading
				try {
					Thread.sleep(1400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				ClientOperation.getInstance().getUserTeamNews(false);

				err = ClientError.NO_ERROR;
			} catch (FiTConnectionExeption e) {
				err = ClientError.CONNECTION_ERROR;
			} catch (FiTWrongServerResponce e) {
				err = ClientError.WRONG_SERVER_RESPONCE;
			}

			return response;
		}

		@Override
		protected void onPostExecute(SimpleResponse resp) {
			Log.d(TAG, ("resp:" + (resp != null ? resp.description : null)));
			// A connection error shows a fixed message; success shows the server's description and
			// reloads the forum; a wrong server response shows nothing. The loading dialog is
			// closed in every case.
			if (err == ClientError.CONNECTION_ERROR) {
				showDialog(getString(R.string.dialog_internet_connection_error_message));
			} else if (err == ClientError.NO_ERROR) {

				showDialog(resp.description);

				getForum(true);
			}
			//then we will dismiss the loading
			dialogLoading.dismiss();

		}
	}

	/**
	 * Shows text in a cancelable dialog whose OK button closes it. inflate returns the
	 * LinearLayout root it attached the layout to, and that root becomes the dialog's content.
	 */
	public void showDialog(String text){

		final Dialog d = new Dialog(this, R.style.NewDialog);
		LinearLayout dia = new LinearLayout(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog_general,dia);
		((TextView)view.findViewById(R.id.general_dialog_text)).setText(text);
		Button closeBnt = (Button) view.findViewById(R.id.btn_dialog_alertbox_base_ok);
		closeBnt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		d.setContentView(view);
		d.setCancelable(true);
		d.show();
	}

	/**
	 * Counts down once a second and writes days, hours, minutes and seconds into the header.
	 * onFinish cancels the timer, and onPause calls it as well.
	 */
	public class DeadlineCountdown extends CountDownTimer {

		public DeadlineCountdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the deadline is met then this method will be invoked and the timer will cancel it self
			cancel();
		}

		@Override
		public void onTick(long millisUntilFinished) {

			Log.v(TAG, "Countdown tick!");
			// time is the milliseconds left before the deadline, because the timer was built with
			// the deadline's epoch time. Example: 90061000 ms gives 1 day, 01 hours, 01 minutes
			// and 01 seconds. Days are taken modulo 365.
			long time = millisUntilFinished - endTime;
			long seconds = (time / 1000) % 60;
			long minutes = (time / 60000) % 60;
			long hours = (time / 3600000) % 24;
			int days = (int) ((time / 86400000)%365);

			// The fields are set in onResume, and the texts are written only once all four exist.
			if (daysCountdown != null && hoursCountdown != null && minsCountdown != null && secsCountdown != null) {
				daysCountdown.setText(String.format(Locale.getDefault(), "%d", days));
				hoursCountdown.setText(String.format(Locale.getDefault(), "%02d", hours));
				minsCountdown.setText(String.format(Locale.getDefault(), "%02d", minutes));
				secsCountdown.setText(String.format(Locale.getDefault(), "%02d", seconds));
			}

		}
	}
}
