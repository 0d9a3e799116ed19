/*
 * Shows the user's mini-league banter feed in a pull-to-refresh list under a banner, and lets the
 * user post statements and topics or open feed items. onResume registers a local broadcast
 * receiver and calls getActivityData, which either gets the JSON at once from LoadManager or waits
 * for a "loadmanagerloadeddata" broadcast carrying the same URL. Both paths end in dataLoaded,
 * which rebuilds the list and the chairman and moderator flags. Posting goes through a selection
 * dialog, a child activity started for a result, and onActivityResult, which may run one of two
 * AsyncTasks that call ClientOperation off the main thread and then force a reload. The flags from
 * the last load decide the delete permission passed to the comments, news and poll screens, while
 * the chosen item itself is handed over through the static FiTState.newsItem.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.FiTState;
import com.bridatro.goalus.LoadManager;
import com.bridatro.goalus.LoadingView;
import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.adapter.NewfeedMiniLeagueAdapter;
import com.bridatro.goalus.bannermanager.BannerManager;
import com.bridatro.goalus.bannermanager.BannerManagerConstants;
import com.bridatro.goalus.bannermanager.BannerModel;
import com.bridatro.goalus.model.NewsItem;
import com.bridatro.goalus.model.TeamManager;
import com.bridatro.goalus.webClient.ClientError;
import com.bridatro.goalus.webClient.ClientOperation;
import com.bridatro.goalus.webClient.FiTConnectionExeption;
import com.bridatro.goalus.webClient.FiTWrongServerResponce;
import com.bridatro.goalus.webClient.SessionManager;
import com.bridatro.goalus.webClient.SimpleResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MinileagueBanterActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener,
		BannerManager.BannerManagerDelegate {

	private static final String TAG = MinileagueBanterActivity.class.getCanonicalName();
	private Context mContext;
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to decide what
	 * to do with the extras the child activity returns.
	 */
	private final int MAKE_STATEMENT_REQUEST = 1;
	private final int ADD_TOPIC_REQUEST = 2;
	private final int ADD_POLL_REQUEST = 3;
	private ListView mMiniLeagueBanterListView;
	private AlertDialog minileagueSelectionDialog;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private ViewGroup mHeader;
	private LinearLayout bannerLayout;
	/**
	 * Id returned by requestBannerWithDetails; bannerLoaded ignores callbacks for any other id,
	 * and onDestroy releases the banner with it.
	 */
	private int bannerId;
	private ArrayList<NewsItem> mBanter = new ArrayList<NewsItem>();
	/**
	 * URL of the most recent load request; the receiver applies only broadcasts whose url extra
	 * equals it, so responses for any other URL are dropped.
	 */
	private String requestUrl = "";
	/**
	 * Set from the "chairman" and "admin" fields of each successful load; either one being true
	 * grants delete permission to the screens opened from the list.
	 */
	private boolean isChairman = false, isModerator = false;

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The loading view and the refresh spinner are cleared for every broadcast, before the
			// URL check, so even a non-matching response stops them.
			LoadingView.dismissLoading();
			if (mSwipeRefreshLayout.isRefreshing())
				mSwipeRefreshLayout.setRefreshing(false);
			String responseUrl = intent.getStringExtra("url");
			if (responseUrl.equals(requestUrl)) {
				String data = intent.getStringExtra("data");
				try {
					dataLoaded(data);
				} catch (JSONException e) {
					Log.v(TAG, "Couldn't parse data: " + e.getLocalizedMessage());
					e.printStackTrace();
				} catch (FiTWrongServerResponce e) {
					e.printStackTrace();
				}
			}
		}
	};

	// //////////////////////////////////////////////
	// ACTIVITY LIFECYCLE
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_mini_league_banter);

		// The empty-feed header is inflated once and kept, so dataLoaded can add and later remove
		// this same instance.
		mHeader = (ViewGroup) getLayoutInflater().inflate(R.layout.l_nobanter_header, mMiniLeagueBanterListView, false);

		mContext = this;

		mMiniLeagueBanterListView = (ListView) findViewById(R.id.listview);
		mMiniLeagueBanterListView.setOnScrollListener(this);

		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.miniLeagueBanterRefreshLayout);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.kSecondaryColourOFF, R.color.kOctonaryColourOFF, R.color.kSecondaryColourOFF,
				R.color.kOctonaryColourOFF);
		this.bannerLayout = (LinearLayout) findViewById(R.id.bannerManagerView);
		BannerModel model = new BannerModel(null, null, "MiniLeagueBanter", BannerManagerConstants.BannerSizes.EBanner53);
		// The banner arrives later through bannerLoaded, matched by the id stored here.
		this.bannerId = BannerManager.getInstance().requestBannerWithDetails(model, this, mContext);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is only registered while resumed, so a broadcast that arrives while paused
		// is never applied, and the data is asked for again here.
		LocalBroadcastManager.getInstance(MinileagueBanterActivity.this).registerReceiver(mMessageReceiver, new IntentFilter("loadmanagerloadeddata"));
		this.getActivityData(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(MinileagueBanterActivity.this).unregisterReceiver(mMessageReceiver);
	}

	@Override
	public void bannerLoaded(int bannerId, View responseView) {

		// A loaded banner replaces any view already in the layout, so repeated loads never stack
		// banners.
		if (bannerId == this.bannerId && responseView != null) {
			if (this.bannerLayout.getChildCount() > 0) {
				this.bannerLayout.removeAllViews();
			}
			this.bannerLayout.addView(responseView);
			this.bannerLayout.invalidate();
		}
	}

	@Override
	public void bannerError(int bannerId) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the banner registered in onCreate by its id.
		BannerManager.getInstance().removeBanner(this.bannerId);
	}

	// //////////////////////////////////////////////
	// DATA LOADING

	private void getActivityData(boolean forceRefresh) {

		// The session ID is formatted into the URL, so requestUrl changes with the session and
		// broadcasts for an older session's URL no longer match.
		requestUrl = String.format(FiTConfig.g_getminileaguebanter_url, SessionManager.getInstance().getDefaultSessionID());
		LoadingView.showLoading(this, false);
		// The third argument is 0 on a forced refresh and otherwise 1000 * 60 * 5 = 300000 ms,
		// five minutes. A non-null return is used at once; on null the loading view stays up until
		// the receiver gets a broadcast for this URL.
		String responseData = LoadManager.getInstance().dataForURLString(requestUrl, forceRefresh, forceRefresh ? 0 : 1000 * 60 * 5);
		if (responseData != null) {
			LoadingView.dismissLoading();
			if (mSwipeRefreshLayout.isRefreshing())
				mSwipeRefreshLayout.setRefreshing(false);
			try {
				dataLoaded(responseData);
			} catch (JSONException e) {
				Log.v(TAG, "JSON error when parsing server response for Mini League Banter: " + e.getLocalizedMessage());
				e.printStackTrace();
			} catch (FiTWrongServerResponce e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds mBanter from a JSON response and resets the list's adapter. A response with a
	 * non-zero responsecode leaves the list empty and shows the no-banter header.
	 */
	private void dataLoaded(String jsonString) throws JSONException, FiTWrongServerResponce {
		if (jsonString != null) {
			// Clearing first means items from an earlier load never mix with the new ones.
			mBanter.clear();
			JSONObject mainJsonObj = new JSONObject(jsonString);
			// optInt gives 0 when responsecode is absent or not numeric, so such a response takes
			// the success branch; any other code goes straight to the header and adapter steps
			// with an empty list.
			if (mainJsonObj.optInt("responsecode") == 0) {
				// News loaded OK
				JSONObject dataObjects = mainJsonObj.optJSONObject("data");
				// These flags are set from each load, so a later load can revoke them.
				isChairman = dataObjects.optString("chairman").equalsIgnoreCase("1");
				isModerator = dataObjects.optString("admin").equalsIgnoreCase("1");
				JSONArray newsJSONArray = dataObjects.optJSONArray("news");
				// Build the banter list
				for (int index = 0; index < newsJSONArray.length(); index++) {
					// getJSONObject throws JSONException if an element is not an object, which
					// abandons the remaining elements and the adapter update.
					NewsItem newsItem = new NewsItem(newsJSONArray.getJSONObject(index));
					mBanter.add(newsItem);
				}
			}

			// The no-banter header is added at most once, when a load returns no items. It is
			// removed when a later load returns items.
			if (mMiniLeagueBanterListView.getHeaderViewsCount() == 0 && mBanter.size() == 0) {
				mMiniLeagueBanterListView.addHeaderView(mHeader, null, false);
			} else if (mMiniLeagueBanterListView.getHeaderViewsCount() > 0 && mBanter.size() > 0) {
				mMiniLeagueBanterListView.removeHeaderView(mHeader);
			}
			// A fresh adapter over mBanter is set on every load instead of updating an existing
			// one.
			NewfeedMiniLeagueAdapter adapter = new NewfeedMiniLeagueAdapter(MinileagueBanterActivity.this, mBanter);
			mMiniLeagueBanterListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			// Only a null string reaches this alert; getActivityData never passes null, but the
			// receiver passes whatever the "data" extra holds.
			Utils.simpleAlert(this, mContext.getString(R.string.failedtogetminileaguebanter));
		}
	}

	// //////////////////////////////////////////////
	// OUTGOING ACTIONS

	public void onAddBanterClick(View v) {
		showMinileagueSelectionDialog();
	}

	public void showMinileagueSelectionDialog() {
		// The dialog's layout holds the buttons for the three create handlers and the cancel
		// handler below.
		minileagueSelectionDialog = new AlertDialog.Builder(this).setView(getLayoutInflater().inflate(R.layout.l_minileague_selection_dialog, null))
				.setTitle(mContext.getString(R.string.createitemsfortheminileague)).create();
		minileagueSelectionDialog.show();
	}

	/**
	 * Each create handler starts its child activity with its own request code and then dismisses
	 * the selection dialog, so it needs showMinileagueSelectionDialog to have run first.
	 */
	public void onCreateStatement(View v) {
		Intent commentsActivityIntent = new Intent(this, CommentActivity.class);
		startActivityForResult(commentsActivityIntent, MAKE_STATEMENT_REQUEST);
		minileagueSelectionDialog.dismiss();
	}

	public void onCreateMinileagueTopic(View v) {
		Intent newForumTopicActivityIntent = new Intent(this, NewForumTopicActivity.class);
		// The article type is sent to the child activity, and onActivityResult reads an
		// "articletype" extra back for the topic upload.
		newForumTopicActivityIntent.putExtra("articletype", NewsItem.NewsItemType.ML_TOPIC_ITEM.toString());
		startActivityForResult(newForumTopicActivityIntent, ADD_TOPIC_REQUEST);
		minileagueSelectionDialog.dismiss();
	}

	public void onCreateMinileaguePoll(View v) {
		Intent newForumPollActivityIntent = new Intent(this, NewForumPollActivity.class);
		newForumPollActivityIntent.putExtra("articletype", NewsItem.NewsItemType.ML_POLL_ITEM.toString());
		startActivityForResult(newForumPollActivityIntent, ADD_POLL_REQUEST);
		minileagueSelectionDialog.dismiss();
	}

	public void onMinileagueSelectionCancel(View v) {
		minileagueSelectionDialog.cancel();
	}

	// //////////////////////////////////////////////
	// INCOMING ACTIONS

	@Override
	public void onBackPressed() {
		finish();
	}

	public void onViewClick(View v) {
		NewsItem newsItem = (NewsItem) v.getTag();

		Intent iTeamSummaryActivityIntent;
		// The user's own team opens the plain summary; another team's id is first stored in the
		// shared FiTState.ID_TEAM_SELECTED and the head-to-head summary is opened.
		if (TeamManager.getInstance().getCurrentUserTeamId() == newsItem.userTeamId) {
			iTeamSummaryActivityIntent = new Intent(MinileagueBanterActivity.this, ITeamSummaryPlayersTransfersActivity.class);
		} else {
			FiTState.ID_TEAM_SELECTED = newsItem.userTeamId;
			iTeamSummaryActivityIntent = new Intent(MinileagueBanterActivity.this, ITeamSummaryPlayersTransfersH2HActivity.class);
		}
		startActivity(iTeamSummaryActivityIntent);
	}

	public void onLoadMngProfile(View v) {
		NewsItem newsItem = (NewsItem) v.getTag();

		// A userId of -1 opens no profile.
		if (newsItem != null && newsItem.userId != -1) {
			// Start profile activity for mngr
			Intent managerActivityIntent = new Intent(MinileagueBanterActivity.this, ManagerActivity.class);
			managerActivityIntent.putExtra("otherManagerId", newsItem.userId);
			startActivity(managerActivityIntent);
		}
	}

	/**
	 * Both comment click handlers take the NewsItem from the clicked view's tag and open the same
	 * comments screen.
	 */
	public void onAddCommentsClick(View view) {
		NewsItem newsItemSelected = (NewsItem) view.getTag();
		startCommenstActivity(newsItemSelected);
	}

	public void onStartCommentsClick(View view) {
		NewsItem newsItemSelected = (NewsItem) view.getTag();
		startCommenstActivity(newsItemSelected);
	}

	private void startCommenstActivity(NewsItem newsItemSelected) {
		// The item goes to the next screen through static state; only the delete flag travels as
		// an intent extra.
		FiTState.newsItem = newsItemSelected;
		boolean deletePermissions = canDeleteNewsItemOrItsComments(newsItemSelected);
		Intent statementsIntent = new Intent(MinileagueBanterActivity.this, CommentsActivity.class);
		statementsIntent.putExtra("deletepermissions", deletePermissions);
		startActivity(statementsIntent);
	}

	public void onReadClick(View view) {
		NewsItem newsItemSelected = (NewsItem) view.getTag();
		// Only topic and poll items open a screen; a click on any other type does nothing.
		if (NewsItem.NewsItemType.ML_TOPIC_ITEM == newsItemSelected.type) {
			FiTState.newsItem = newsItemSelected;
			boolean deletePermissions = canDeleteNewsItemOrItsComments(newsItemSelected);
			Intent newsIntent = new Intent(MinileagueBanterActivity.this, NewsActivity.class);
			newsIntent.putExtra("deletepermissions", deletePermissions);
			startActivity(newsIntent);
		} else if (NewsItem.NewsItemType.ML_POLL_ITEM == newsItemSelected.type) {
			FiTState.newsItem = newsItemSelected;
			boolean deletePermissions = canDeleteNewsItemOrItsComments(newsItemSelected);
			Intent PollIntent = new Intent(MinileagueBanterActivity.this, PollActivity.class);
			PollIntent.putExtra("deletepermissions", deletePermissions);
			startActivity(PollIntent);
		}
	}

	private boolean canDeleteNewsItemOrItsComments(NewsItem newsItem) {
		// The result comes only from the two flags of the last load, so it is the same for every
		// item; for example chairman "0" and admin "1" gives true.
		return isChairman || isModerator;
	}

	public void onShareClick(View view) {

	}

	public void showDialog(String answer) {

		// Used for task results; the dialog closes on its OK button or, being cancelable, on back.
		final Dialog dialogInvalid = new Dialog(MinileagueBanterActivity.this, R.style.NewDialog);

		LayoutInflater inflater = LayoutInflater.from(MinileagueBanterActivity.this);
		View v1 = inflater.inflate(R.layout.dialog_general, null);

		TextView tv = (TextView) v1.findViewById(R.id.general_dialog_text);
		tv.setText(answer);

		Button ok_button = (Button) v1.findViewById(R.id.btn_dialog_alertbox_base_ok);
		ok_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogInvalid.dismiss();
			}
		});

		dialogInvalid.setContentView(v1);
		dialogInvalid.setCancelable(true);
		dialogInvalid.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results other than RESULT_OK, such as a cancelled child activity, fall through to the
		// superclass with no upload or reload.
		if (Activity.RESULT_OK == resultCode) {
			String result;
			String strNewForumTopicData[];
			switch (requestCode) {
			case MAKE_STATEMENT_REQUEST:
				result = data.getExtras().getString("COMMENT_KEY");
				// An empty statement is not sent.
				if (!"".equals(result))
					new AddCommentStatementTask().execute(result);
				break;
			case ADD_TOPIC_REQUEST:
				String titleStr = data.getExtras().getString("title");
				String bodyStr = data.getExtras().getString("body");
				String articletype = data.getExtras().getString("articletype");
				strNewForumTopicData = new String[] { titleStr, bodyStr, articletype };
				// The topic is sent only when both title and body are non-empty; the array order
				// title, body, type is what AddNewTopicTask unpacks.
				if (!"".equals(titleStr) && !"".equals(bodyStr))
					new AddNewTopicTask().execute(strNewForumTopicData);
				break;
			case ADD_POLL_REQUEST:
				// Nothing is uploaded here for a poll; the feed is reloaded with forceRefresh
				// true, skipping the five-minute cache age.
				getActivityData(true);
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// //////////////////////////////////////////////////////////////////////////////

	private class AddCommentStatementTask extends AsyncTask<String, Void, SimpleResponse> {

		/**
		 * Sends one statement in the background while a loading dialog is shown, then reports the
		 * outcome and reloads the feed.
		 */
		private Dialog dialogLoading;
		private ClientError clientError;

		@Override
		protected void onPreExecute() {
			dialogLoading = new Dialog(MinileagueBanterActivity.this, R.style.NewDialog);
			LayoutInflater inflater = LayoutInflater.from(MinileagueBanterActivity.this);
			View v1 = inflater.inflate(R.layout.dialog_alertbox_loading, null);
			dialogLoading.setContentView(v1);
			dialogLoading.setCancelable(true);
			dialogLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the loading dialog also finishes this activity. Once the task is
					// cancelled, AsyncTask skips onPostExecute, so no result dialog or reload
					// follows.
					AddCommentStatementTask.this.cancel(false);
					MinileagueBanterActivity.this.finish();
				}
			});
			dialogLoading.show();
		}

		@Override
		protected SimpleResponse doInBackground(String... params) {

			SimpleResponse simpleResponse = null;
			try {
				// The statement text is the first parameter; the other two arguments are passed as
				// null.
				simpleResponse = ClientOperation.getInstance().addCommentStatement(params[0], null, null);
				try {
					// After a successful send the thread sleeps 1400 ms before the task reports
					// its result.
					Thread.sleep(1400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// NO_ERROR is set only after the call returned without exception; the two caught
				// exceptions map to their own error values read in onPostExecute.
				clientError = ClientError.NO_ERROR;
			} catch (FiTConnectionExeption e) {
				clientError = ClientError.CONNECTION_ERROR;
			} catch (FiTWrongServerResponce e) {
				clientError = ClientError.WRONG_SERVER_RESPONCE;
			}
			return simpleResponse;
		}

		@Override
		protected void onPostExecute(SimpleResponse simpleResponse) {
			// WRONG_SERVER_RESPONCE shares the connection error message.
			switch (clientError) {
			case WRONG_SERVER_RESPONCE:
			case CONNECTION_ERROR:
				showDialog(getString(R.string.dialog_internet_connection_error_message));
				break;
			case NO_ERROR:
				// On success the server's description is shown and the feed is reloaded with
				// forceRefresh true.
				showDialog(simpleResponse.description);
				getActivityData(true);
				break;
			default:
				break;
			}
			// The loading dialog is dismissed after the result dialog is shown, whichever branch
			// ran.
			dialogLoading.dismiss();
		}
	}

	// //////////////////////////////////////////////////////////////////////////////
	private class AddNewTopicTask extends AsyncTask<String[], Void, SimpleResponse> {

		/**
		 * Sends a new topic in the background with a loading dialog, then reports the outcome and
		 * reloads the feed.
		 */
		private Dialog dialogLoading;
		private ClientError clientError;

		@Override
		protected void onPreExecute() {
			dialogLoading = new Dialog(MinileagueBanterActivity.this, R.style.NewDialog);

			LayoutInflater inflater = LayoutInflater.from(MinileagueBanterActivity.this);
			View v1 = inflater.inflate(R.layout.dialog_alertbox_loading, null);

			dialogLoading.setContentView(v1);
			dialogLoading.setCancelable(true);
			dialogLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Unlike the statement task, cancelling here closes only the dialog and leaves
					// this activity open; the task's onPostExecute is then skipped.
					dialogLoading.dismiss();
					AddNewTopicTask.this.cancel(false);
				}
			});
			dialogLoading.show();
		}

		@Override
		protected SimpleResponse doInBackground(String[]... strData) {

			// Unpacks the title, body and article type in the order onActivityResult built the
			// array.
			String stringData[] = strData[0];
			String titleStr = stringData[0];
			String bodyStr = stringData[1];
			String articletype = stringData[2];

			SimpleResponse simpleForumResponse = null;
			try {
				simpleForumResponse = ClientOperation.getInstance().addNewsTopic(titleStr, bodyStr, articletype);

				try {
					Thread.sleep(1400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// After the sleep the banter is also requested through ClientOperation with true;
				// the visible list is still rebuilt by getActivityData(true) in onPostExecute.
				ClientOperation.getInstance().getMinileagueBanter(true);
				clientError = ClientError.NO_ERROR;
			} catch (FiTConnectionExeption e) {
				clientError = ClientError.CONNECTION_ERROR;
			} catch (FiTWrongServerResponce e) {
				clientError = ClientError.WRONG_SERVER_RESPONCE;
			}
			return simpleForumResponse;
		}

		@Override
		protected void onPostExecute(SimpleResponse simpleForumResponse) {
			switch (clientError) {
			case WRONG_SERVER_RESPONCE:
			case CONNECTION_ERROR:
				showDialog(getString(R.string.dialog_internet_connection_error_message));
				break;
			case NO_ERROR:
				// On success the server's description is shown and the feed is reloaded, skipping
				// the cache age.
				showDialog(simpleForumResponse.description);
				getActivityData(true);
				break;
			default:
				break;
			}
			dialogLoading.dismiss();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only allow pull-to-refresh when the list is scrolled to the top
		int topRowVerticalPosition = (view == null || view.getChildCount() == 0) ? 0 : view.getChildAt(0).getTop();
		mSwipeRefreshLayout.setEnabled((topRowVerticalPosition >= 0));
	}

	@Override
	public void onRefresh() {
		// A swipe always forces a reload, so the LoadManager cache age is 0.
		getActivityData(true);
	}


}
