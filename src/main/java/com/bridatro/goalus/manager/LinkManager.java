/*
 * Resolves a link string into the screen it should open and launches that screen from the
 * application context, flagged as a new task. Links marked external go straight to the system
 * viewer. Links that start with the app's own scheme are split on underscores into type, app code,
 * season and id, and the app code picks the activity and its extras. Other links that start with
 * "http" open in the in-app web view, and anything else goes to the system viewer. The result is
 * false for an empty link, a scheme link with no session or with too few parts, an unusable id, or
 * the quiz code. Otherwise it is true, even when no screen was started.
 */
package com.bridatro.goalus.manager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.bridatro.goalus.ApplicationContext;
import com.bridatro.goalus.FiTState;
import com.bridatro.goalus.LoadManager;
import com.bridatro.goalus.R;
import com.bridatro.goalus.activity.BonusH2HActivity;
import com.bridatro.goalus.activity.CreateNewiTeamActivity;
import com.bridatro.goalus.activity.CreditCompetitionsActivity;
import com.bridatro.goalus.activity.FacebookStandingsActivity;
import com.bridatro.goalus.activity.FiTGenericWebview;
import com.bridatro.goalus.activity.H2HActivity;
import com.bridatro.goalus.activity.H2HChallengesActivity;
import com.bridatro.goalus.activity.H2HLobbyActivity;
import com.bridatro.goalus.activity.HelpV2;
import com.bridatro.goalus.activity.ITeamPlayerPageActivity;
import com.bridatro.goalus.activity.ITeamSummaryPlayersTransfersActivity;
import com.bridatro.goalus.activity.ManagerActivity;
import com.bridatro.goalus.activity.MatchCentreActivity;
import com.bridatro.goalus.activity.MatchInfoActivity;
import com.bridatro.goalus.activity.MinileagueSummaryActivity;
import com.bridatro.goalus.activity.NewsfeedActivity;
import com.bridatro.goalus.activity.ScheduledTransfersActivity;
import com.bridatro.goalus.activity.StoreHomeActivity;
import com.bridatro.goalus.activity.WeeklySummaryActivity;
import com.bridatro.goalus.activity.WorldChampionshipActivity;
import com.bridatro.goalus.model.PlayerModel;
import com.bridatro.goalus.model.TeamManager;
import com.bridatro.goalus.webClient.PointsStandingsPeriod;
import com.bridatro.goalus.webClient.SessionManager;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkManager {

	private static final String TAG = LinkManager.class.getCanonicalName();
	
	private static LinkManager instance = null;

	/**
	 * Synchronized lazy creation, so all callers share one instance.
	 */
	static synchronized public LinkManager getInstance() {
		if (instance == null)
			initInstance();

		return instance;
	}

	private static void initInstance() {
		if (instance == null) {
			// Create the instance
			instance = new LinkManager();
		}
	}
	
	// --- recognized types
	
	private static final String kPlayerPageLink = "PP";
	/**
	 * These codes are compared, ignoring case, against the second underscore-separated part of a
	 * scheme link.
	 */
	private static final String kMatchInfoLink = "MI";
	private static final String kCreditCompsLink = "CC";
	private static final String KGlobalCompLink = "GC";
	private static final String kFacebookLink = "FB";
	private static final String kManagerLink = "MP";
	private static final String kTeamSummaryLink = "TS";
	private static final String kTransfersLink = "TR";
	private static final String kWeeklySummaryLink = "WS";
	private static final String kCreateTeamLink = "CT";
	private static final String kHelpLink = "HP";
	private static final String kH2HLink = "H2";
	private static final String kMinileagueLink = "ML";
	private static final String kQuizLink = "QU";
	private static final String kStoreLink = "ST";
	private static final String kNewsfeedLink = "NW";
	private static final String kInviteFriendsLink = "IF";
	private static final String kMatchCentreLink = "MC";
	
	// --------------------------------------------------------------------------------------

	private LinkManager() {
		Log.v(TAG, "LinkManager created");
	}

	/**
	 * Suppresses the lint warning for toUpperCase being called without an explicit Locale.
	 */
	@SuppressLint("DefaultLocale")
	public boolean openLink(String link, boolean shouldChangeToLeague, boolean setLeagueToPL, boolean isExternal) {
		// A null or empty link is rejected before any launch.
		if (link == null || link.length() <= 0)
			return false;

		
		// The external flag skips all parsing: the link, scheme or not, is handed to whichever app
		// handles ACTION_VIEW for that Uri.
		if (isExternal) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(link));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Starting from the application context rather than an activity is why every launch in
			// this method adds FLAG_ACTIVITY_NEW_TASK.
			ApplicationContext.get().startActivity(intent);
			return true;
		}
	
		// The prefix is the url_scheme string resource, so changing that resource changes which
		// links are parsed here.
		if (link.startsWith(ApplicationContext.get().getString(R.string.url_scheme))) {
			// check if user is logged in
			if (SessionManager.getInstance().getDefaultSessionID() == null) {
				// Scheme links need a logged-in session; without one nothing is opened and false
				// is returned.
				return false;
			}
			
			// parse
			String parts[] = link.substring(ApplicationContext.get().getString(R.string.url_scheme).length() + 3).split("_");
			// The substring skips the scheme plus the three characters "://". For example, a link
			// ending in "://x_MI_s_123" becomes parts ["x", "MI", "s", "123"]. At least the type
			// and the app code are required, and any text after a fourth underscore is dropped, so
			// an id cannot contain "_".
			if (parts.length <= 1)
				return false;
			
			// Every part but the id is upper-cased.
			String type = parts[0].toUpperCase();
			// The second part, not the first, is the key that every branch below compares against.
			String app = parts[1].toUpperCase();
			String season = null;
			if (parts.length > 2)
				season = parts[2].toUpperCase();
			// The id keeps its case because it may be a JSON object for the player page or a
			// number for other codes.
			String id = null;
			if (parts.length > 3)
				id = parts[3];
	
			if (app.equalsIgnoreCase(kCreateTeamLink)) { // creating team
				final Intent intent = new Intent(ApplicationContext.get(), CreateNewiTeamActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ApplicationContext.get().startActivity(intent);
			} else if (app.equalsIgnoreCase(kPlayerPageLink)) { // player page
				PlayerModel player = null;
				try {
					if (id == null)
						return false;
					// The id must be a JSON object that PlayerModel can read; if the id is missing
					// or malformed, false is returned before any launch.
					JSONObject value = new JSONObject(id);
					player = new PlayerModel(value);
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}
	
				Intent intent = new Intent(ApplicationContext.get(),
						ITeamPlayerPageActivity.class);
				intent.putExtra("team", "premierleague");
				intent.putExtra("player", player);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ApplicationContext.get().startActivity(intent);
			} else if (app.equalsIgnoreCase(kMatchInfoLink)) {
				// match info activity
				Integer fixtureId;
				try {
					// Integer.valueOf also throws NumberFormatException for a null id, so a
					// missing id returns false here too.
					fixtureId = Integer.valueOf(id);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return false;
				}
				Intent intent = new Intent(ApplicationContext.get(), MatchInfoActivity.class);
				// Wraps the number in a small JSON string; for id "123" the extra is
				// {"fixtureid":"123"}.
				intent.putExtra("fixtureInfo", "{\"fixtureid\":\"" + fixtureId + "\"}");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ApplicationContext.get().startActivity(intent);
			} else if (app.equalsIgnoreCase(kMatchCentreLink)) {
				// match centre activity
				Intent intent = new Intent(ApplicationContext.get(), MatchCentreActivity.class);
				intent.putExtra("hideHome", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ApplicationContext.get().startActivity(intent);
			} else if (app.equalsIgnoreCase(KGlobalCompLink)) {
				// world championship
				FiTState.POINTS_STANDINGS_PERIOD = PointsStandingsPeriod.SEASON;
				Intent intent = new Intent(ApplicationContext.get(), WorldChampionshipActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ApplicationContext.get().startActivity(intent);
			} else if (app.equalsIgnoreCase(kFacebookLink)) {
				// facebook competition
				Intent intent = new Intent(ApplicationContext.get(), FacebookStandingsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ApplicationContext.get().startActivity(intent);
			} else if (app.equalsIgnoreCase(kManagerLink)) {
				// manager 'home' page
				Intent intent = new Intent(ApplicationContext.get(), ManagerActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ApplicationContext.get().startActivity(intent);
			} else if (app.equalsIgnoreCase(kTeamSummaryLink)) {
				// team summary page
				if (TeamManager.getInstance().getCurrentUserTeamId() != -1) {
					final Intent intent = new Intent(ApplicationContext.get(), ITeamSummaryPlayersTransfersActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ApplicationContext.get().startActivity(intent);
				} else {
					final Intent intent = new Intent(ApplicationContext.get(), CreateNewiTeamActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ApplicationContext.get().startActivity(intent);
				}
			} else if (app.equalsIgnoreCase(kHelpLink)) {
				// help section
				Intent intent = new Intent(ApplicationContext.get(), HelpV2.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ApplicationContext.get().startActivity(intent);
			} else if (app.equalsIgnoreCase(kH2HLink)) {
				// h2h section
				if (id != null) {
					if (id.equalsIgnoreCase("0")) {
						Intent intent = new Intent(ApplicationContext.get(), H2HActivity.class);
						intent.putExtra("hideHome", true);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ApplicationContext.get().startActivity(intent);
					} else if (id.equalsIgnoreCase("1")) {
						Intent intent = new Intent(ApplicationContext.get(), H2HChallengesActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ApplicationContext.get().startActivity(intent);
					} else if (id.equalsIgnoreCase("2")) {
						Intent intent = new Intent(ApplicationContext.get(), BonusH2HActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ApplicationContext.get().startActivity(intent);
					} else if (id.equalsIgnoreCase("3")) {
						Intent intent = new Intent(ApplicationContext.get(), H2HLobbyActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ApplicationContext.get().startActivity(intent);
					}
				}
			} else if (app.equalsIgnoreCase(kMinileagueLink)) {
				// minileagues section
				Intent intent = new Intent(ApplicationContext.get(), MinileagueSummaryActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ApplicationContext.get().startActivity(intent);
			} else if (app.equalsIgnoreCase(kStoreLink)) {
				// store section
				Intent intent = new Intent(ApplicationContext.get(), StoreHomeActivity.class).putExtra("hidehome", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ApplicationContext.get().startActivity(intent);
			} else if (app.equalsIgnoreCase(kNewsfeedLink)) {
				//news section
				Intent intent = new Intent(ApplicationContext.get(), NewsfeedActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ApplicationContext.get().startActivity(intent);
			} else if (app.equalsIgnoreCase(kTransfersLink)) {
				// transfers section
				Intent intent = new Intent(ApplicationContext.get(), ScheduledTransfersActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ApplicationContext.get().startActivity(intent);
			} else if (app.equalsIgnoreCase(kCreditCompsLink)) {
				// monthly credit leagues
				Intent intent = new Intent(ApplicationContext.get(), CreditCompetitionsActivity.class);
				intent.putExtra("type", "Monthly");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ApplicationContext.get().startActivity(intent);
			} else if (app.equalsIgnoreCase(kWeeklySummaryLink)) {
				// weekly summary
				if (LoadManager.getInstance().currentApp.equalsIgnoreCase("app") || type.equalsIgnoreCase("0")) {
					Intent intent = new Intent(ApplicationContext.get(), WeeklySummaryActivity.class);
					intent.putExtra("expanded", true);
					intent.putExtra("appid", LoadManager.getInstance().currentApp);
					// The current team id is passed as a decimal string, so a user with no team
					// sends "-1".
					intent.putExtra("teamid", String.format(Locale.getDefault(), "%d", TeamManager.getInstance().getCurrentUserTeamId()));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ApplicationContext.get().startActivity(intent);
				} 
			} else if (app.equalsIgnoreCase(kQuizLink)) {
				// ignore
				return false;
			}
		} else if (link.startsWith("http")) {
			// The full link, scheme included, is passed to the in-app web view as the "url" extra.
			Intent i = new Intent(ApplicationContext.get(), FiTGenericWebview.class);
			i.putExtra("url", link);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ApplicationContext.get().startActivity(i);
		} else {
			// startActivity throws ActivityNotFoundException if no installed app handles this Uri.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ApplicationContext.get().startActivity(intent);
		}
		// Reached by every scheme link that was not rejected earlier, including app codes that
		// match no branch.
		return true;
	}
}
