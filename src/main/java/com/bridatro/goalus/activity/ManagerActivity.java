/*
 * Shows a manager profile, either the signed-in user's own or another manager's whose id comes in
 * the launching intent, and lets the user search managers, send messages, block, buy credits and
 * open teams and trophies. Profile JSON comes from LoadManager: getActivityData parses it at once
 * when it is returned directly, or it arrives later through a local broadcast that onResume
 * registers and onPause removes. Both paths end in dataLoaded, which builds ManagerData and calls
 * updateUI. updateUI fills the labels, reputation indicators, team rows per competition and the
 * trophy cabinet, and it leaves trophy lists and view tags that the click handlers selectRosette,
 * selectTrophy and viewWeeklySummaryPressed read later. AsyncTasks refresh the data after a credit
 * purchase, post comments and toggle blocking, sharing managerId, manager, isMngBlocked and
 * updateFiTBalanceOnly with the UI-thread code.
 */
package com.bridatro.goalus.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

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
import com.bridatro.goalus.model.ManagerData;
import com.bridatro.goalus.model.ManagerData.Comp;
import com.bridatro.goalus.model.ManagerData.Team;
import com.bridatro.goalus.model.ManagerData.Trophie;
import com.bridatro.goalus.model.ManagerDataManager;
import com.bridatro.goalus.model.ManagerSearchModel;
import com.bridatro.goalus.model.ModelReseter;
import com.bridatro.goalus.model.TeamManager;
import com.bridatro.goalus.webClient.ClientError;
import com.bridatro.goalus.webClient.ClientOperation;
import com.bridatro.goalus.webClient.FiTConnectionExeption;
import com.bridatro.goalus.webClient.FiTWrongServerResponce;
import com.bridatro.goalus.webClient.SessionManager;
import com.bridatro.goalus.webClient.SimpleResponse;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerActivity extends Activity implements BannerManager.BannerManagerDelegate{
	private static final String TAG ="ManagerActivity";
	/**
	 * Number of trophy slots per cabinet row; drawTrophies loops over this many columns in each
	 * inflated row.
	 */
	private static final int kTrophyCols = 3;
	/**
	 * Cap on parsed search results: performManagerSearch stops at min(2000, array length), so a
	 * 2500-item response yields 2000 entries.
	 */
	private static final int kMaxSearchResults = 2000;
	/**
	 * Search terms shorter than this are rejected with an alert before any request is sent.
	 */
	private static final int kMinimumSearchLength = 2;
	/**
	 * Request code for the credit store; onActivityResult matches it to refresh only the balance.
	 */
	private static final int ADD_CREDITS = 2;
	/**
	 * Copy of the global FiTState flag taken in onCreate; onBackPressed checks it to decide
	 * whether to clear that flag.
	 */
	private boolean isFromiteamSummary = false;
	private EditText mManagerSearchField;
	/**
	 * Id of the manager shown; onCreate always replaces the -1 start value, either from the
	 * otherManagerId extra or by parsing the current user id.
	 */
	private int managerId = -1;
	/**
	 * True when the message button opens the inbox (own profile); set false for another manager,
	 * where onInboxClick opens CommentActivity instead.
	 */
	private boolean isInbox = true;
	private boolean isCurrentManager;
	/**
	 * Mirrors manager.isBlocked for another manager; BlockTask reads it to choose the request type
	 * and flips it when the server reports success.
	 */
	private boolean isMngBlocked = false;
	/**
	 * Set by onInboxClick when there are unread messages, so the next onResume bypasses cached
	 * data; onResume clears it after that reload.
	 */
	private boolean forceReload;
	/**
	 * While true, updateUI refreshes only the credit labels; it is set before LoadDataAsyncTask
	 * starts after a purchase and cleared at the end of that task's onPostExecute.
	 */
	private boolean updateFiTBalanceOnly;
	private Context mContext;
	private int bannerId;
	private LinearLayout bannerLayout;
	private ManagerData manager;
	private Button btnBuyCredits;
	/**
	 * URL of the latest manager request; the broadcast receiver ignores results for any other URL.
	 */
	private String requestUrl = "";
	/**
	 * Trophy buckets that filterTrophies refills on every drawTrophies; the four typed lists feed
	 * the rosettes and the trophy list screen, and mOtherTrophies feeds the cabinet grid.
	 */
	private ArrayList<Trophie> mWeeklyTrophies = new ArrayList<Trophie>();
	private ArrayList<Trophie> mMonthlyTrophies = new ArrayList<Trophie>();
	private ArrayList<Trophie> mQuizTrophies = new ArrayList<Trophie>();
	private ArrayList<Trophie> mCcTrophies = new ArrayList<Trophie>();
	private ArrayList<Trophie> mOtherTrophies = new ArrayList<ManagerData.Trophie>();
	/**
	 * Receives data that LoadManager delivers asynchronously; it is registered only between
	 * onResume and onPause.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The loading overlay is dismissed for every broadcast, even one carrying another URL.
			LoadingView.dismissLoading();
			// Get extra data included in the Intent
			String url = intent.getStringExtra("url");
			// Only the response to this screen's current request is parsed; a null data extra
			// leaves the screen unchanged.
			if (url.equals(requestUrl)) {
				String data = intent.getStringExtra("data");
				if (data != null) {
					try {
						dataLoaded(data);
					} catch (JSONException e) {
						Log.v(TAG, "Couldn't parse data: " + e.getLocalizedMessage());
						e.printStackTrace();
					}

				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_manager);
		mContext = this;
		
		// hide some labels that are not need on the screen if the credits are not enabled
		if (FiTConfig.kCreditsDisabled())
		{
			findViewById(R.id.subtitle_managerbalance).setVisibility(View.GONE);
			findViewById(R.id.managerBalance).setVisibility(View.GONE);
		}
		
		// Keeps the soft keyboard hidden when the screen opens, even though the search field can
		// take focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Bundle b = getIntent().getExtras();
		// An otherManagerId extra means another manager's profile; without it the signed-in user's
		// id string is parsed, and Integer.parseInt throws NumberFormatException if it is not
		// numeric.
		if ((b != null) && (b.containsKey("otherManagerId"))) {
			managerId = b.getInt("otherManagerId");			
		} else {
			managerId = Integer.parseInt(Utils.getCurrentUserId(this));
			isCurrentManager = true;
		}
		
		mManagerSearchField = ((EditText)findViewById(R.id.managerSearchEt));
		// The search field, buy-credits button and create-team button are shown only on the own
		// profile; INVISIBLE keeps their layout space, while GONE removes the search field
		// entirely.
		mManagerSearchField.setVisibility(isCurrentManager ? View.VISIBLE : View.GONE);		
		mManagerSearchField.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's search action starts the search; returning true consumes the
				// event, and any other action passes through.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {					
					performManagerSearch();
					return true;
				}
				return false;
			}

		});
		
		btnBuyCredits = (Button)findViewById(R.id.manager_buy_credits_button);
		btnBuyCredits.setVisibility(isCurrentManager ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.createIteamBtn).setVisibility(isCurrentManager ? View.VISIBLE : View.INVISIBLE);
		// When the screen is opened from the team summary or shows another manager, the home
		// button is hidden. Another manager gets the two-button base and isInbox false; the own
		// profile gets the single button and isInbox true.
		isFromiteamSummary = FiTState.IS_MANAGER_FROM_ITEAM_SUMMARY;
		if (isFromiteamSummary || !isCurrentManager) {
			findViewById(R.id.btn_title_home).setVisibility(View.GONE);

			if (!isCurrentManager) {
				findViewById(R.id.singlebutton_base)
						.setVisibility(View.GONE);
				findViewById(R.id.doublebutton_base).setVisibility(
						View.VISIBLE);
				isInbox = false;
			} else {
				findViewById(R.id.singlebutton_base)
						.setVisibility(View.VISIBLE);
				findViewById(R.id.doublebutton_base).setVisibility(
						View.GONE);
				isInbox = true;
			}
		} 
		// banner
		bannerLayout = (LinearLayout)findViewById(R.id.bannerManagerView);
		// The id returned for this banner request is kept so bannerLoaded can match callbacks and
		// onDestroy can remove it.
		BannerModel bm = new BannerModel(null, null, "Manager", BannerManagerConstants.BannerSizes.EBanner53);			
		bannerId = BannerManager.getInstance().requestBannerWithDetails(bm, this, mContext);
	}

	/**
	 * BannerManager callback; banners for other request ids are ignored, and any earlier banner
	 * view is replaced rather than stacked.
	 */
	public void bannerLoaded(int bannerId, View banner) {
		if(bannerId == this.bannerId&&banner!=null){
			if(bannerLayout.getChildCount()>0)
				bannerLayout.removeAllViews();
			bannerLayout.addView(banner);
			bannerLayout.invalidate();
		}
	}
	
	public void bannerError(int bannerId){
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the banner request tied to this activity.
		BannerManager.getInstance().removeBanner(bannerId);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered before getActivityData, so a result that arrives
		// asynchronously for the new request has a listener.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,                  new IntentFilter("loadmanagerloadeddata"));      
		getActivityData(forceReload);
		// After onInboxClick has set forceReload, the active user team URL is also reloaded with
		// force, and the flag is then cleared so later resumes use cached data.
		if (forceReload) {
			LoadManager.getInstance().dataForURLString(String.format(FiTConfig.g_getactiveuserteam_url, SessionManager.getInstance().getDefaultSessionID()), forceReload, 0);
			forceReload = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard before the activity loses focus; unregistering here pairs with the
		// registration in onResume.
		imm.hideSoftInputFromWindow(mManagerSearchField.getWindowToken(), 0);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
	}

	/**
	 * Builds the manager URL from the session id plus, for another manager, their id (an empty
	 * string for the own profile). Data returned at once is parsed here; when the call returns
	 * null, the loading view stays until mMessageReceiver gets the broadcast for the same URL.
	 */
	private void getActivityData(boolean forceReload) {
		requestUrl = String.format(FiTConfig.g_getmanager_url,
				SessionManager.getInstance().getDefaultSessionID(), isCurrentManager ? "" : String.valueOf(managerId));
		LoadingView.showLoading(this, false);
		String data = LoadManager
				.getInstance().dataForURLString(requestUrl, forceReload, 300000);
		if (data != null) {
			LoadingView.dismissLoading();
			try {
				dataLoaded(data);
			} catch (JSONException e) {
				Log.v(TAG, "JSON error when parsing server response for Manager data: " + e.getLocalizedMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * A wrong server response leaves manager at its previous value, possibly null, and updateUI
	 * still runs. updateUI does nothing while manager is null, and any exception it throws is only
	 * printed.
	 */
	private void dataLoaded(String data) throws JSONException {

		try {
			manager = new ManagerData(data);
		} catch (FiTWrongServerResponce e) {
			Log.v(TAG, "Wrong server response");
			e.printStackTrace();
		}
		
		try {
			updateUI();	
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Opens the new-team screen; its button is visible only on the own profile.
	 */
	public void createNewTeamPressed(View button) {
		Intent activityLauncher = new Intent(this, CreateNewiTeamActivity.class);
		startActivity(activityLauncher);
	}
	/**
	 * The label reflects the current state: the unblock text while the manager is blocked, the
	 * block text otherwise.
	 */
	private void setBlockButtonStatus() {
		((Button) findViewById(R.id.btn_manager_block))
				.setText(isMngBlocked ? mContext
						.getString(R.string.unblockThisUserTitle) : mContext
						.getString(R.string.blockThisUserTitle));
	}
	/**
	 * Reports whether the first competition of the given type holds at least one team. Later
	 * competitions of the same type are not checked, and a null manager or no match gives false.
	 */
	private boolean hasTeamInCompetition(int competitionId) {
		boolean result = false;
		if (manager != null) {
			for (Comp comp : manager.comps) {
				if (comp.type == competitionId) {
					result = comp.teams.size() > 0;
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Hides the keyboard, then checks the term length and connectivity before a GET for matching
	 * managers. For example, a one-letter term fails the minimum of 2 and shows an alert with 2
	 * filled into the message.
	 */
	private void performManagerSearch() {
		View focus = this.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
		final String term =  mManagerSearchField.getText().toString();
		if (term.length() >= kMinimumSearchLength) {
			if (Utils.dataConnection(this)) {
				LoadingView.showLoading(this, true);
				RequestManager.get(String.format(FiTConfig.g_getmanagers_url, SessionManager.getInstance().getDefaultSessionID(), term), null, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						LoadingView.dismissLoading();
						try {
							ArrayList<ManagerSearchModel> searchResults = new ArrayList<ManagerSearchModel>();
							// The body must be a JSON array; a parse failure shows an alert and no
							// screen is opened.
							JSONArray array = new JSONArray(new String(responseBody));
							for (int i = 0; i < Math.min(kMaxSearchResults, array.length()); i++) {
								ManagerSearchModel m = new ManagerSearchModel(array.getJSONObject(i));
								searchResults.add(m);
							}

							Intent activityLauncher = new Intent(mContext, ManagerSearchActivity.class);
							// The parsed models travel as a parcelable list extra to
							// ManagerSearchActivity.
							activityLauncher.putParcelableArrayListExtra("searchResults", searchResults);
							mContext.startActivity(activityLauncher);
						} catch (JSONException e) {
							Utils.simpleAlert(mContext, mContext.getString(R.string.therewasaproblemwithyoursearchresults));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Any HTTP failure dismisses the loading view and shows a generic
						// search-failed alert.
						LoadingView.dismissLoading();
						Utils.simpleAlert(mContext, mContext.getString(R.string.searchfailed));
					}
				});
			} else {
				Utils.simpleAlert(this, getString(R.string.offlineerror));
			}
		} else {
			Utils.simpleAlert(this, String.format(mContext.getString(R.string.entercharactersormoretosearch), kMinimumSearchLength));
		}
	}
	/**
	 * Fills the profile from manager. The credit labels always update, and everything else is
	 * skipped while updateFiTBalanceOnly is set. Team rows and trophies are rebuilt from scratch
	 * on each call, so repeated reloads do not duplicate views.
	 */
	private void updateUI() throws Exception {
		if(manager != null) {		
			

			((TextView)findViewById(R.id.text_credits)).setText(String.valueOf(manager.credits));
			((TextView)findViewById(R.id.text_allocated)).setText(String.format(Locale.getDefault(), getString(R.string.mgrEscrowFormat), manager.creditsescrow));

			if(!updateFiTBalanceOnly) {
				if (!isCurrentManager) {
					Log.d("Manager Activity", "is user blocked:" + manager.isBlocked);
					// Block state is read only for another manager, because the block button
					// applies only there.
					isMngBlocked = manager.isBlocked;
					// set block button text for the current user model
					setBlockButtonStatus();
				}
				
				
				// set button background depending on user messages status
				if (isCurrentManager) {
					((Button) findViewById(R.id.btn_manager_inbox))
						.setBackgroundResource(manager.unread > 0 ? R.drawable.greysubbutton_2_red : R.drawable.greysubbutton_2_blue);
				}

				String imageUrl = manager.image;
				ImageView mgrImage = (ImageView)findViewById(R.id.img_manager_budg);
				

				// An empty image URL leaves the current image in place. URLs on the plain-http
				// graph host get an s inserted at index 4, which turns the http scheme into https
				// before Picasso loads the image.
				if(imageUrl.length() > 0) {
					if (imageUrl.startsWith("http://graph.facebook.com")) {
						StringBuilder b = new StringBuilder();
						b.append(imageUrl);
						b.insert(4, "s");
						imageUrl = b.toString();
					}
					Picasso.with(this).load(imageUrl).placeholder(R.drawable.blank_profile_image).into(mgrImage);
				}

				((TextView)findViewById(R.id.text_manager_name)).setText(manager.firstName + " " + manager.lastName);
				LinearLayout coachStatusPanel = (LinearLayout) findViewById(R.id.manager_coach_status);
				// The coach and chairman panels are looked up with null checks, so a layout
				// lacking them is tolerated.
				if (coachStatusPanel != null) {
					coachStatusPanel.setVisibility(manager.isCoach ? View.VISIBLE : View.GONE);
				}
				LinearLayout chairmanStatusPanel = (LinearLayout) findViewById(R.id.manager_chairman_status);
				if (chairmanStatusPanel != null) {
					chairmanStatusPanel.setVisibility(manager.isChairman ? View.VISIBLE : View.GONE);
				}
				((TextView)findViewById(R.id.text_manager_age)).setText(String.valueOf(calcYears(manager.dob,Calendar.getInstance())));
				((TextView)findViewById(R.id.text_manager_supports)).setText(manager.supports);
				((TextView)findViewById(R.id.text_manager_joined)).setText(manager.joined);

				// Set manager reputation level depending on competition type:
				// types 1 and 7 use the domestic level, type 2 the European level,
				// types 3 and 4 the international level.
				
				int domesticLevel = (hasTeamInCompetition(1) || hasTeamInCompetition(7)) ? manager.level : -1;
				// A value of -1 makes setManagerReputation show n/a for that scope and light no
				// indicator.
				int europeanLevel = hasTeamInCompetition(2) ? manager.euroLevel : -1;
				int internationalLevel = (hasTeamInCompetition(3) || hasTeamInCompetition(4)) ? manager.interLevel : -1;
				setManagerReputation(domesticLevel, europeanLevel, internationalLevel);
				
				List<Comp> comps = manager.comps;				
				LinearLayout itemLayout = (LinearLayout)findViewById(R.id.linear_manager_iteams);
				// Old team rows are cleared first, because updateUI can run several times for one
				// screen.
				if (itemLayout.getChildCount() > 0) {
					itemLayout.removeAllViews();
				}
				LayoutInflater mLayoutInflater = getLayoutInflater();
				for (int i = 0; i < comps.size(); i++) {
					final Comp comp = comps.get(i);

					// Each competition gets a header row followed by one row per team; a
					// competition with no teams shows only its header.
					View sectionHeader = mLayoutInflater
							.inflate(R.layout.item_of_section_header, null,
									true);
					
					((TextView)sectionHeader.findViewById(R.id.list_header_title)).setText(comp.name); 
					itemLayout.addView(sectionHeader);
					List<Team> teams = comp.teams;


					for (int j = 0; j < teams.size(); j++) {
						Team team = teams.get(j);						
						View managerIteamView = mLayoutInflater.inflate(
								R.layout.item_of_manager_iteams, null, true);

						// Load team badge
						ImageView badgeIv = (ImageView) managerIteamView
								.findViewById(R.id.img_managet_team);
						// The badge drawable is looked up by a name built from badgeId; for
						// example, badgeId 12 gives teambadge_12_30px. A result of -1 skips
						// loading, and an IllegalStateException is only logged.
						try {
							int badgeResId = Utils.getResId(String.format(
									Locale.getDefault(), "teambadge_%d_30px",
									team.badgeId));
							if (badgeResId != -1) {
								Picasso.with(this).load(badgeResId)
										.into(badgeIv);							
							}
						} catch (IllegalStateException e) {
							Log.v(TAG, e.getLocalizedMessage());
						}

						((TextView)managerIteamView.findViewById(R.id.text_manager_team_name)).setText(team.name);
						((TextView)managerIteamView.findViewById(R.id.text_manager_team_points)).setText(String.valueOf(team.points));

						ImageView slice = (ImageView)managerIteamView.findViewById(R.id.img_manager_comp_slice);
						// The colour slice drawable depends only on the competition type.
						Picasso.with(this).load(Utils.getColourSliceForComp(comp.type)).into(slice);

						Button weeklySummaryBtn = (Button)managerIteamView.findViewById(R.id.weeklySummaryBtn);
						// The weekly summary button appears only when manager.isMine. Its tag
						// carries the competition's compid and the team id as JSON for
						// viewWeeklySummaryPressed, and a JSON failure hides the button.
						if (manager.isMine) {
							try {
								int appId = comp.compid;
								int teamId = team.teamId;
								JSONObject tag = new JSONObject();
								tag.put("appid", appId);
								tag.put("teamid", teamId);
								weeklySummaryBtn.setTag(tag);
							} catch (JSONException e) {
								e.printStackTrace();
								weeklySummaryBtn.setVisibility(View.GONE);
							}
						} else {
							weeklySummaryBtn.setVisibility(View.GONE);
						}

						LinearLayout iteamView = (LinearLayout)managerIteamView.findViewById(R.id.managerIteamView);
						// Only the team id is stored; the listener looks the team up again in
						// manager.comps at click time, so it uses whatever manager holds then.
						iteamView.setTag(team.teamId);

						iteamView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// An active competition opens a team screen: the user's current
								// team goes to the players/transfers summary, and any other team
								// is stored in FiTState.ID_TEAM_SELECTED and opened in the H2H
								// variant. An inactive competition shows a dialog that names it.
								int teamId = (Integer)v.getTag();
								for(ManagerData.Comp comp : manager.comps) {
									for(ManagerData.Team eachTeam : comp.teams) {
										if(teamId == eachTeam.teamId) {
											if(comp.active) {
												if(TeamManager.getInstance().getCurrentUserTeamId() == eachTeam.teamId) {
													Intent activityLauncher = new Intent(mContext, ITeamSummaryPlayersTransfersActivity.class);
													activityLauncher.putExtra("hideHome", true);
													mContext.startActivity(activityLauncher);
												}
												else {
													FiTState.ID_TEAM_SELECTED = eachTeam.teamId;
													Intent activityLauncher = new Intent(mContext, ITeamSummaryPlayersTransfersH2HActivity.class);
													activityLauncher.putExtra("hideHome", true);
													mContext.startActivity(activityLauncher);
												}

											} 
											else {
												showDialog(String.format(mContext.getString(R.string.youmustswitchtoyouriteambeforeviewingthisiteam), comp.name));
											}
											// This break ends only the scan of the current
											// competition's teams; the outer loop goes on through
											// the remaining competitions.
											break;
										}
									}
								}
							}
						});
						itemLayout.addView(managerIteamView);
					}
				}

				// Draw mgr trophies
				drawTrophies();
				
			}
		}
	}

	/**
	 * Reads the JSON tag set in updateUI. put(int) stored boxed Integer values, so the casts hold,
	 * and both ids are passed on as decimal strings. A missing key throws JSONException and shows
	 * an alert.
	 */
	public void viewWeeklySummaryPressed(View button) {
		try {
			JSONObject tag =(JSONObject)button.getTag();
			Intent activityLauncher = new Intent(this, WeeklySummaryActivity.class);
			activityLauncher.putExtra("expanded", true);
			activityLauncher.putExtra("appid", String.format(Locale.getDefault(), "%d", (Integer) tag.get("appid")));
			activityLauncher.putExtra("teamid", String.format(Locale.getDefault(), "%d", (Integer) tag.get("teamid")));
			startActivity(activityLauncher);
		} catch (JSONException e) {
			e.printStackTrace();
			Utils.simpleAlert(this, getString(R.string.cantstartweeklysummary));
		}
	}

	/**
	 * The lists are cleared first so repeated draws do not accumulate. Types match
	 * case-insensitively, and any unknown type lands in mOtherTrophies.
	 */
	private void  filterTrophies(List<Trophie> trophies) {
		mWeeklyTrophies.clear();
		mMonthlyTrophies.clear();
		mQuizTrophies.clear();
		mCcTrophies.clear();
		mOtherTrophies.clear();
		
		for (Trophie t : trophies) {
			if (t.type.equalsIgnoreCase("mini_wk")) {
				mWeeklyTrophies.add(t);
			} else if (t.type.equalsIgnoreCase("mini_mon")) {
				mMonthlyTrophies.add(t);
			} else if (t.type.equalsIgnoreCase("quiz")) {
				mQuizTrophies.add(t);
			} else if (t.type.equalsIgnoreCase("fc")) {
				mCcTrophies.add(t);
			} else {				
				mOtherTrophies.add(t);
			}
		}
	}
	
	// Returns null for trophy types that have no rosette
	private RosetteDisplayModel getDisplayModelForRosette(String trophyType) {
		// Each of the four rosette types maps to a medium icon, a title and a subtitle; the weekly
		// mini-league and quiz rosettes share the weekly subtitle.
		RosetteDisplayModel m = new RosetteDisplayModel();
		if (trophyType.equalsIgnoreCase("mini_wk")) {
			m.rosetteIcon = getResources().getDrawable(R.drawable.mini_wk_medium_1);
			m.rosetteTitle = mContext.getString(R.string.minileaguewins);
			m.rosetteSubTitle = mContext.getString(R.string.weekly);
		} else if (trophyType.equalsIgnoreCase("mini_mon")) {
			m.rosetteIcon = getResources().getDrawable(R.drawable.mini_mon_medium_1);
			m.rosetteTitle = mContext.getString(R.string.minileaguewins);
			m.rosetteSubTitle = mContext.getString(R.string.monthly);
		} else if (trophyType.equalsIgnoreCase("quiz")) {
			m.rosetteIcon = getResources().getDrawable(R.drawable.quiz_medium);
			m.rosetteTitle = mContext.getString(R.string.quizplacings);
			m.rosetteSubTitle = mContext.getString(R.string.weekly);
		} else if (trophyType.equalsIgnoreCase("fc")) {
			m.rosetteIcon = getResources().getDrawable(R.drawable.fc_medium);
			m.rosetteTitle = mContext.getString(R.string.creditcomp);
			m.rosetteSubTitle = mContext.getString(R.string.weekmonth);
		} else {
			m = null;
		}
		
		return m;
	}
	
	/**
	 * Rosette layouts carry their trophy type as a tag, set in drawTrophies. The matching list
	 * from the last filterTrophies run goes to TrophyListActivity together with isCurrentManager;
	 * untagged views and unknown types do nothing.
	 */
	public void selectRosette(View selectedRosette) {
		if (selectedRosette.getTag() != null) {
			String rosetteType = (String)selectedRosette.getTag(); 
			Intent launchTrophyList = new Intent(this, TrophyListActivity.class);
			if (rosetteType.equalsIgnoreCase("mini_wk")) {
				launchTrophyList.putParcelableArrayListExtra("trophies", mWeeklyTrophies);
			} else if (rosetteType.equalsIgnoreCase("mini_mon")) {
				launchTrophyList.putParcelableArrayListExtra("trophies", mMonthlyTrophies);
			} else if (rosetteType.equalsIgnoreCase("quiz")) {
				launchTrophyList.putParcelableArrayListExtra("trophies", mQuizTrophies);
			} else if (rosetteType.equalsIgnoreCase("fc")) {
				launchTrophyList.putParcelableArrayListExtra("trophies", mCcTrophies);
			} else {
				// Unsupported type
				return;
			}
			launchTrophyList.putExtra("isCurrentManager", isCurrentManager);
			startActivity(launchTrophyList);
		}
	}
	
	/**
	 * Returns without touching the cabinet when the manager has no trophies. Otherwise the
	 * ordinary trophies fill a grid three to a row: 7 trophies give ceil(7/3) = 3 rows, and the
	 * third row fills only column 1, with index 6.
	 */
	private void drawTrophies() {
		if(manager.trophies.size() > 0) {
			filterTrophies(manager.trophies);
			
			List<Trophie> trophies = mOtherTrophies;
			LinearLayout parent = (LinearLayout)findViewById(R.id.linear_manager_trophy);
			parent.removeAllViews();
			// Trophies
			double rows = Math.ceil(trophies.size() / 3.0);

			for(int i=0; i<rows; i++) {
				View mngrTrophy = View.inflate(this, R.layout.l_trophycabinet_layout, null);
				parent.addView(mngrTrophy);
				for(int j=0; j<kTrophyCols; j++) {
					int index = i*3 + j;
					
					if(trophies.size() > index)	{

						Trophie trophie = trophies.get(index);
						// The holder in column j is found by the name suffix j+1 and tagged with
						// its trophy so that selectTrophy can show it.
						RelativeLayout trophyHolder = (RelativeLayout)mngrTrophy.findViewById(Utils.getWidgetId(String.format(Locale.getDefault(), "img_trophy_mgr_holder_%d", j+1)));
						if (trophyHolder != null) {
							trophyHolder.setVisibility(View.VISIBLE);
							trophyHolder.setTag(trophie);
						}
						
						try {
							ImageView trophyImage = (ImageView)mngrTrophy.findViewById(Utils.getWidgetId(String.format(Locale.getDefault(), "img_trophy_mgr_cabinet_%d", j+1)));
							// The image name comes from the trophy type, the medium size and
							// appType; a failed lookup is only logged, and the slot keeps what the
							// layout gives it.
							trophyImage.setImageDrawable(getResources().getDrawable(Utils.getResId(Utils.generateTrophyName(trophie.type, FiTConfig.Trophy_Size.kMedium, trophie.appType))));
						} catch (Exception e) {
							Log.v(TAG, e.getLocalizedMessage());
						}
					}
				}

			}
			
			// Rosettes
			ArrayList<ArrayList<Trophie>> rosettes = new  ArrayList<ArrayList<Trophie>>();
			// Rosettes are ordered weekly, monthly, credit comp, quiz, and only non-empty buckets
			// take part. The position in this list, counted from 1, picks the slot, so with only
			// monthly and quiz trophies they fill slots 1 and 2.
			if (mWeeklyTrophies.size() > 0) rosettes.add(mWeeklyTrophies);
			if (mMonthlyTrophies.size() > 0) rosettes.add(mMonthlyTrophies);
			if (mCcTrophies.size() > 0) rosettes.add(mCcTrophies);
			if (mQuizTrophies.size() > 0) rosettes.add(mQuizTrophies);

			if (rosettes.size() > 0) {
				View rosetteContainer = View.inflate(this, R.layout.l_rosette_layout, null);
				parent.addView(rosetteContainer);
				for (ArrayList<Trophie> rosetteArray : rosettes) {
					int index = rosettes.indexOf(rosetteArray) + 1;
					// Each bucket here is non-empty and holds a single type, so its first trophy
					// gives the type of the whole rosette.
					String type = rosetteArray.get(0).type;
					
					RosetteDisplayModel m = getDisplayModelForRosette(type);
					if (m != null) { 					
						LinearLayout rosetteLayout = (LinearLayout)rosetteContainer.findViewById(Utils.getWidgetId(String.format(Locale.getDefault(), "rosette_layout_%d", index)));
						rosetteLayout.setTag(type);
						rosetteLayout.setVisibility(View.VISIBLE);
						
						ImageView rosetteIcon = (ImageView)rosetteLayout.findViewById(Utils.getWidgetId(String.format(Locale.getDefault(), "img_rosette_icon_%d", index)));
						rosetteIcon.setImageDrawable(m.rosetteIcon);
						
						TextView rosettesCount = (TextView)rosetteLayout.findViewById(Utils.getWidgetId(String.format(Locale.getDefault(), "rosette_%d_trophycount", index)));
						rosettesCount.setText(String.format(Locale.getDefault(), "%d", rosetteArray.size()));
						
						TextView rosetteSubtitle = (TextView)rosetteLayout.findViewById(Utils.getWidgetId(String.format(Locale.getDefault(), "rosette_%d_subTitle", index)));
						rosetteSubtitle.setText(m.rosetteSubTitle);
						
						TextView rosetteTitle = (TextView)rosetteLayout.findViewById(Utils.getWidgetId(String.format(Locale.getDefault(), "rosette_%d_title", index)));
						rosetteTitle.setText(m.rosetteTitle);																		
					}				
				}
				
				// Hide the unused slot when the number of rosettes is odd
				if (rosettes.size() % 2 != 0) {
					// With three rosettes, slot 4 is hidden; INVISIBLE rather than GONE keeps its
					// space in the layout.
					LinearLayout rosetteLayout = (LinearLayout)rosetteContainer.findViewById(Utils.getWidgetId(String.format(Locale.getDefault(), "rosette_layout_%d", rosettes.size() + 1)));
					rosetteLayout.setVisibility(View.INVISIBLE);					
				}
			}
		}

	}

	/**
	 * Whole years between dob and today, one fewer if this year's birthday has not come yet. For
	 * example, a year difference of 30 in the birth month with today's day 10 before the birth day
	 * 20 gives 29.
	 */
	private static int calcYears(Calendar dob, Calendar today) {

	    int yearDiff = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

	    if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH)) yearDiff--;
	    else if (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH) &&
	            today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
	        yearDiff--;
	    }
	    return yearDiff;

	}

	/**
	 * The holder's tag is the Trophie that drawTrophies stored on it.
	 */
	public void selectTrophy(View trophyHolder) {
		showDialog((Trophie)trophyHolder.getTag());
	}

	/**
	 * Shows one trophy with its large image and four lines: season, team, competition and result.
	 * A failed image lookup is only logged, the share button is hidden, and the close button or a
	 * back press dismisses the dialog.
	 */
	public void showDialog(Trophie trophy) {
		final Dialog dialogInvalid = new Dialog(this, R.style.NewDialog);
		View viewInvalid = LayoutInflater.from(this).inflate(R.layout.dialog_trophy, null);

		ImageView trophyImage = (ImageView)	viewInvalid.findViewById(R.id.img_trophy_dialog);

		String trophyName = Utils.generateTrophyName(trophy.type, FiTConfig.Trophy_Size.kLarge, trophy.appType);

		try {
			trophyImage.setImageDrawable(getResources().getDrawable(Utils.getResId(trophyName)));
		} catch (IllegalStateException e) {
			Log.v(TAG, e.getLocalizedMessage());
		}

		((TextView)viewInvalid.findViewById(R.id.text_trophy_desc)).setText(String.format("%s\n%s\n%s\n%s", trophy.season, trophy.teamName, trophy.competition, trophy.result));

		((Button)viewInvalid.findViewById(R.id.btn_dialog_alertbox_base_close)).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				dialogInvalid.dismiss();
			}

		});

		((Button)viewInvalid.findViewById(R.id.btn_dialog_alertbox_base_share)).setVisibility(View.GONE);

		dialogInvalid.setContentView(viewInvalid);
		dialogInvalid.setCancelable(true);
		dialogInvalid.show();
	}
	/**
	 * Shows the three reputation scopes: each value splits into a level and a sub-level, printed
	 * as level.sub. A value at the top threshold switches the scope's header background, and a
	 * value below it lights indicator k when the sub-level is at least k-1.
	 */
	private void setManagerReputation(int domesticLevel, int euroLevel, int interLevel) {
		int level = 0;
		int subLevel = -1;
		if (domesticLevel == -1) {
			((TextView) findViewById(R.id.text_manager_lev)).setText("n/a");
		} else {
			// Domestic uses ten steps per level: 37 gives level 4, sub 7, shown as 4.7.
			level = domesticLevel / 10 + 1;
			subLevel = domesticLevel % 10;	
			((TextView) findViewById(R.id.text_manager_lev)).setText(String.format(Locale.getDefault(), "%d.%d", level, subLevel));
		}
		
		// At 90 or above, only the header switches to the level-10 drawable and the indicators are
		// left untouched. Below that, 37 lights indicators 1 to 8, and n/a (sub-level -1) passes
		// -1 to all ten.
		if (domesticLevel >= 90) {
			((LinearLayout)findViewById(R.id.mng_domestic_header)).setBackgroundResource(R.drawable.reputationlevel_indicator_domestic_on_level10);		
		} else {
			// The indicator drawable is resolved by name at runtime; getIdentifier returns 0 when
			// no drawable of that name exists.
			String resName = String.format(Locale.getDefault(), "reputationlevel_indicator_domestic_on_level%d", level);
			int resId = getResources().getIdentifier(resName, "drawable", getPackageName());

			((ImageView)findViewById(R.id.img_manager_lev1)).setImageResource((subLevel >= 0) ? resId : -1);
			((ImageView)findViewById(R.id.img_manager_lev2)).setImageResource((1 <= subLevel) ? resId : -1);
			((ImageView)findViewById(R.id.img_manager_lev3)).setImageResource((2 <= subLevel) ? resId : -1);
			((ImageView)findViewById(R.id.img_manager_lev4)).setImageResource((3 <= subLevel) ? resId : -1);
			((ImageView)findViewById(R.id.img_manager_lev5)).setImageResource((4 <= subLevel) ? resId : -1);
			((ImageView)findViewById(R.id.img_manager_lev6)).setImageResource((5 <= subLevel) ? resId : -1);
			((ImageView)findViewById(R.id.img_manager_lev7)).setImageResource((6 <= subLevel) ? resId : -1);
			((ImageView)findViewById(R.id.img_manager_lev8)).setImageResource((7 <= subLevel) ? resId : -1);
			((ImageView)findViewById(R.id.img_manager_lev9)).setImageResource((8 <= subLevel) ? resId : -1);
			((ImageView)findViewById(R.id.img_manager_lev10)).setImageResource((9 <= subLevel) ? resId : -1);
		}

		// Resetting to level 0 and sub-level -1 makes the n/a case light no European indicator.
		if (euroLevel == -1) {
			((TextView) findViewById(R.id.text_manager_euro_lev)).setText("n/a");
			level = 0;
			subLevel = -1;
		} else {
			// European uses three steps: 5 gives level 2, sub 2, shown as 2.2, and lights all
			// three indicators; 27 or above switches the header instead.
			level = euroLevel / 3 + 1;
			subLevel = euroLevel % 3;	
			((TextView) findViewById(R.id.text_manager_euro_lev)).setText(String.format(Locale.getDefault(), "%d.%d", level, subLevel));
		}
		
		if (euroLevel >= 27) {
			((LinearLayout)findViewById(R.id.mng_european_header)).setBackgroundResource(R.drawable.reputationlevel_indicator_european_on_level10);			
		} else {
			String resName = String.format(Locale.getDefault(), "reputationlevel_indicator_european_on_level%d", level);
			int resId = getResources().getIdentifier(resName, "drawable", getPackageName());

			((ImageView)findViewById(R.id.img_manager_euro_lev1)).setImageResource((subLevel >= 0) ? resId : -1);
			((ImageView)findViewById(R.id.img_manager_euro_lev2)).setImageResource((1 <= subLevel) ? resId : -1);
			((ImageView)findViewById(R.id.img_manager_euro_lev3)).setImageResource((2 <= subLevel) ? resId : -1);
		}
		
		if (interLevel == -1) {
			((TextView) findViewById(R.id.text_manager_inter_lev)).setText(mContext.getString(R.string.na));
			level = 0;
			subLevel = -1;
		} else {
			// International uses two steps: 3 gives level 2, sub 1, shown as 2.1, and lights both
			// indicators; 18 or above switches the header instead.
			level = interLevel / 2 + 1;
			subLevel = interLevel % 2;	
			((TextView) findViewById(R.id.text_manager_inter_lev)).setText(String.format(Locale.getDefault(), "%d.%d", level, subLevel));
		}
		
		if (interLevel >= 18) {
			((LinearLayout)findViewById(R.id.mng_international_header)).setBackgroundResource(R.drawable.reputationlevel_indicator_international_on_level10);		
		} else {
			String resName = String.format(Locale.getDefault(), "reputationlevel_indicator_international_on_level%d", level);
			int resId = getResources().getIdentifier(resName, "drawable", getPackageName());

			((ImageView)findViewById(R.id.img_manager_inter_lev1)).setImageResource((subLevel >= 0) ? resId : -1);
			((ImageView)findViewById(R.id.img_manager_inter_lev2)).setImageResource((1 <= subLevel) ? resId : -1);
		}
		

	}
	public void edit(View button){
	}
	/**
	 * General message dialog, cancelable, closed by its OK button; updateUI's click listener uses
	 * it for the switch-team notice, and the tasks use it for errors.
	 */
	public void showDialog(String message) {
		final Dialog dialogInvalid = new Dialog(this, R.style.NewDialog);
		View viewInvalid = LayoutInflater.from(this).inflate(R.layout.dialog_general, null);
		((TextView)viewInvalid.findViewById(R.id.general_dialog_text)).setText(message);
		((Button)viewInvalid.findViewById(R.id.btn_dialog_alertbox_base_ok)).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				dialogInvalid.dismiss();
			}

		});
		dialogInvalid.setContentView(viewInvalid);
		dialogInvalid.setCancelable(true);
		dialogInvalid.show();
	}
	/**
	 * Home simply finishes this activity and returns to the screen below.
	 */
	public void home(View btnHome){
		finish();
	}
	/**
	 * The store result comes back through onActivityResult with request code ADD_CREDITS.
	 */
	public void onBuyCredits(View view) {
		Intent intent = new Intent(this,StoreCreditsActivity.class);
		intent.setAction("AddCredits");
		startActivityForResult(intent,ADD_CREDITS);
	}
	/**
	 * Does nothing until manager has loaded. On the own profile it opens the inbox and marks
	 * messages read; for another manager it opens CommentActivity with request code 0.
	 */
	public void onInboxClick(View view){
		if(manager == null)
			return;
		if (isInbox) {
			if(manager.unread>0){
				// Unread messages force a reload and reset the cached models, so onResume fetches
				// fresh data when the user comes back from the inbox.
				forceReload = true;
				ModelReseter.reset();
			}
			// Marks messages read on the server without waiting; InboxActivity starts at once.
			inboxReadRequest();
			Intent inboxIntent = new Intent(this,InboxActivity.class);
			startActivity(inboxIntent);
		}else{
			Intent commentIntent = new Intent(this,CommentActivity.class);
			startActivityForResult(commentIntent,0);
		}
	}
	
	/**
	 * Opens the comment composer; onActivityResult handles its result under request code 0.
	 */
	public void onSendMsgClick(View view) {
		Intent commentIntent = new Intent(this, CommentActivity.class);
		startActivityForResult(commentIntent, 0);
	}
	
	/**
	 * Toggles the block state in the background; BlockTask reads isMngBlocked to choose the
	 * direction.
	 */
	public void onBlockClick(View view) {
		new BlockTask().execute();
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is acted on. Request 0 comes from CommentActivity, and a non-empty
		// COMMENT_KEY is posted by AddCommentTask. ADD_CREDITS sets updateFiTBalanceOnly before
		// LoadDataAsyncTask starts, so that task's updateUI refreshes only the balance.
		switch (resultCode) {

		case Activity.RESULT_OK:
			
			switch (requestCode) {
			case 0:
				// Requires the returned intent to carry extras with COMMENT_KEY.
				Bundle extras = data.getExtras();
				String message = extras.getString("COMMENT_KEY");
				if (!"".equals(message)) {
					new AddCommentTask().execute(message);
				}
				break;
			case ADD_CREDITS:
				Log.d(TAG, "returned from store");
				LoadDataAsyncTask task = new LoadDataAsyncTask();
				updateFiTBalanceOnly = true;
				task.execute();
			}
			
			

			break;

		case Activity.RESULT_CANCELED:
			break;

		default:

			break;
		}
	}

	/**
	 * Posts the session id to mark messages read; both callbacks are empty, so the outcome is not
	 * acted on.
	 */
	private void inboxReadRequest() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
		RequestManager.post(FiTConfig.g_setmessagesread_url, requestParams,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}

				});
	}
	/**
	 * Same dialog as showDialog(String); AddCommentTask uses it to show the server's description
	 * or a connection error.
	 */
	private void showOkDialog(String message) {
		final Dialog dialogInvalid = new Dialog(this, R.style.NewDialog);
		View viewInvalid = LayoutInflater.from(this).inflate(
				R.layout.dialog_general, null);
		((TextView) viewInvalid.findViewById(R.id.general_dialog_text))
				.setText(message);
		((Button) viewInvalid.findViewById(R.id.btn_dialog_alertbox_base_ok))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogInvalid.dismiss();
					}
				});
		dialogInvalid.setContentView(viewInvalid);
		dialogInvalid.setCancelable(true);
		dialogInvalid.show();
	}
	
	/**
	 * Fetches manager details again off the UI thread behind a non-cancelable loading dialog, then
	 * takes manager from ManagerDataManager and redraws. A managerId of -1 selects the
	 * current-manager call.
	 */
	private class LoadDataAsyncTask extends AsyncTask<String, Object, Void>
	{
		private Dialog dialogLoading;	
		ClientError err;
		
		@Override
		protected void onPreExecute(){
			dialogLoading = new Dialog(ManagerActivity.this, R.style.NewDialog);
			View viewLoading = LayoutInflater.from(ManagerActivity.this).inflate
					(R.layout.dialog_alertbox_loading, null);
			dialogLoading.setContentView(viewLoading);
			dialogLoading.setCancelable(false);
			dialogLoading.show();
		}
		@Override
		protected Void doInBackground(String... params) {
			if (Utils.isConnectedToNetwork(ManagerActivity.this)) {
				try {
					if (managerId == -1) {
						ClientOperation.getInstance().getCurrentManagerDetails(false);
					} else {
						ClientOperation.getInstance().getManagerDetails(managerId, true);
					}
					// err records the outcome in doInBackground so onPostExecute can choose the
					// dialog on the UI thread.
					err = ClientError.NO_ERROR;
				} catch (FiTConnectionExeption e) {
					err = ClientError.CONNECTION_ERROR;
				} catch (FiTWrongServerResponce e) {
					err = ClientError.WRONG_SERVER_RESPONCE;
				}
			} else {
				err = ClientError.NO_CONNECTION;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result){
			
			if (dialogLoading != null && dialogLoading.isShowing()) {
	            dialogLoading.dismiss();
			}
	
			// A wrong server response matches no case and shows nothing; updateFiTBalanceOnly is
			// cleared whatever the outcome.
			switch (err) {
				case NO_CONNECTION:			
					showDialog(getString(R.string.offlineerror));
					break;
				case NO_ERROR:
					if (managerId == -1) {
						manager = ManagerDataManager.getInsatnce().getCurrentManagerData();
					} else {
						manager = ManagerDataManager.getInsatnce().getManagerData(managerId);
					}
					
					try {
						updateUI();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case CONNECTION_ERROR:			
					showDialog(getString(R.string.dialog_internet_connection_error_message));
					break;
			}
			updateFiTBalanceOnly = false;
		
			
			
		}
	}
	/**
	 * Posts a comment to managerId off the UI thread behind a cancelable loading dialog.
	 */
	private class AddCommentTask extends AsyncTask<String, Void, SimpleResponse>
	{
		private Dialog dialogLoading;	
		private ClientError err;
		
		@Override
		protected void onPreExecute(){
			dialogLoading = new Dialog(ManagerActivity.this, R.style.NewDialog);
			View viewLoading = LayoutInflater.from(ManagerActivity.this).inflate
					(R.layout.dialog_alertbox_loading, null);
			dialogLoading.setContentView(viewLoading);
			dialogLoading.setCancelable(true);
			dialogLoading.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog){
					dialogLoading.dismiss();
					// cancel(false) lets the request finish, but AsyncTask then skips
					// onPostExecute, so no result dialog appears.
					cancel(false);
				}
			});
			dialogLoading.show();
		}
		@Override
		protected SimpleResponse doInBackground(String... params) {
			String commentMessage = params[0];
			SimpleResponse response = null;
			try {
				response = ClientOperation.getInstance().addUserMessage(managerId, commentMessage, null);	
				err = ClientError.NO_ERROR;
			} catch (FiTConnectionExeption e) {
				err = ClientError.CONNECTION_ERROR;
			} catch (FiTWrongServerResponce e) {
				err = ClientError.WRONG_SERVER_RESPONCE;
			}
			
			return response;
		}
		
		@Override
		protected void onPostExecute(SimpleResponse response){
			
			if (dialogLoading != null && dialogLoading.isShowing()) {
	            dialogLoading.dismiss();
			}
			
			switch (err) {
				case NO_ERROR:
					// On NO_ERROR the response was returned, and its description comes from the
					// server.
					showOkDialog(response.description);
					break;
				case CONNECTION_ERROR:			
					showOkDialog(getString(R.string.dialog_internet_connection_error_message));
					break;
				// A wrong server response ends here with no message.
				default:
					break;
			}	
		}
	}
	
	/**
	 * Sends the block or unblock request for managerId, then updates the local state from the
	 * server's answer.
	 */
	private class BlockTask extends AsyncTask<String,Void,SimpleResponse>{
		private Dialog dialogLoading;
		SimpleResponse simpleResponse;
		@Override
		protected void onPreExecute(){
			dialogLoading = new Dialog(ManagerActivity.this, R.style.NewDialog);
			View viewLoading = LayoutInflater.from(ManagerActivity.this).inflate(R.layout.dialog_alertbox_loading, null);
			dialogLoading.setContentView(viewLoading);
			dialogLoading.setCancelable(true);
			dialogLoading.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog){
					dialogLoading.dismiss();
					cancel(false);
				}
			});
			dialogLoading.show();
		}
		@Override
		protected SimpleResponse doInBackground(String... params) {
			try {
				// Sends "u" when the manager is currently blocked and "b" otherwise.
				String type = isMngBlocked ? "u" : "b";
				simpleResponse = ClientOperation.getInstance().setBlockedStatus(managerId, type);
				
			} catch (FiTConnectionExeption | FiTWrongServerResponce e) {
				// Either exception leaves simpleResponse null, and onPostExecute then returns
				// without any dialog.
				e.printStackTrace();
			}
			return simpleResponse;
		}
		@Override
		protected void onPostExecute(SimpleResponse response){
			if(dialogLoading != null && dialogLoading.isShowing()){
				dialogLoading.dismiss();
			}
			// No response when the request failed
			if(response == null){
				return;
			}
			// Success flips isMngBlocked and the button label; a refusal shows the server's
			// description.
			if(response.isOperationSuccess){
				isMngBlocked = !isMngBlocked;
				setBlockButtonStatus();
			}else{
				showDialog(response.description);
			}
			
		}
	}
	
	/**
	 * After the usual back handling, the global flag from the team summary is cleared only if this
	 * screen was opened from there, and IS_ITEAM_SUMMARY_FROM_MANAGER is always cleared.
	 */
	@Override
	public void onBackPressed()
	{
	    super.onBackPressed();
	    if(isFromiteamSummary)
			FiTState.IS_MANAGER_FROM_ITEAM_SUMMARY = false;
	    FiTState.IS_ITEAM_SUMMARY_FROM_MANAGER = false;
	}
	/**
	 * Icon, title and subtitle for one rosette slot, built by getDisplayModelForRosette and read
	 * in drawTrophies.
	 */
	private class RosetteDisplayModel {
		Drawable rosetteIcon;
		String rosetteTitle;
		String rosetteSubTitle;
	}
	
}
