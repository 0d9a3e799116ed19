/*
 * Shows the comments for one feed item: a header that describes the item, a list of comments under
 * it, and controls to add, edit, delete or report comments or the item itself, plus a choice of
 * sort order. Comment data is fetched through LoadManager by a URL built from the ids and sort
 * order. When cached data comes back at once it is rendered straight away; otherwise it arrives
 * later as a "loadmanagerloadeddata" broadcast whose url extra must match the current requestUrl.
 * The newArticleType flag picks both the header and the network path: RequestManager posts keyed
 * by newsitemid/newscommentid, or ClientOperation calls (AsyncTasks and AQuery posts answered
 * through setResponse). Row and header click handlers save their target and open a confirm dialog,
 * and onDialogOk acts on whichever dialog is showing.
 */
package com.bridatro.goalus.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatro.goalus.FiTAssertExeption;
import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.FiTState;
import com.bridatro.goalus.LoadManager;
import com.bridatro.goalus.LoadingView;
import com.bridatro.goalus.R;
import com.bridatro.goalus.RequestManager;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.adapter.NewsCommentAdapter;
import com.bridatro.goalus.model.NewsComment;
import com.bridatro.goalus.model.NewsItem;
import com.bridatro.goalus.model.NewsfeedManager;
import com.bridatro.goalus.webClient.AQueryResponseListener;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsActivity extends Activity implements AQueryResponseListener, SwipeRefreshLayout.OnRefreshListener,
		AbsListView.OnScrollListener {
	
	/**
	 * Item taken from FiTState.newsItem at creation and may be null; when set, its comments list
	 * backs the adapter and is cleared and refilled on each load.
	 */
	private NewsItem data;
	/**
	 * Parsed from the "articleDict" extra; when present it supplies type, articleid and
	 * newsitemid, and the title, created time and image of the article header.
	 */
	private JSONObject articleDict;
	/**
	 * Comment whose row button was tapped last, read from the view tag; confirm dialogs and edit
	 * results use it later, so a row handler must set it before those run.
	 */
	private NewsComment currentComment;
	
	private static final String TAG = CommentActivity.class.getCanonicalName();
	/**
	 * Request codes passed to startActivityForResult and dispatched in onActivityResult.
	 */
	private final int MAKE_NEW_COMMENT_REQUEST = 1;
	private final int UPDATE_STATEMENT_REQUEST = 2;
	private final int UPDATE_COMMENT_REQUEST = 3;
	
	/**
	 * From the "deletepermissions" extra; it makes header remove buttons visible and is passed on
	 * to the comment adapter.
	 */
	private boolean canDelete;
	/**
	 * When true, initArticleHeader is used, and adding, editing, deleting and reporting comments
	 * go through RequestManager instead of ClientOperation.
	 */
	private boolean newArticleType;
	/**
	 * The four confirm dialogs share one OK/Cancel pair; onDialogOk and onDialogCancel find the
	 * pending action by checking which dialog is showing.
	 */
	private Dialog deleteHeaderDialog;
	private Dialog reportHeaderDialog;
	private Dialog deleteCommentDialog;
	private Dialog reportCommentDialog;
	private NewsCommentAdapter mCommentsAdapter;
	private Dialog mMsgDialog;
	private TextView text_comments_sort;
	private Context mContext;
	/**
	 * Either "asc" or "desc"; it is the last argument of both comment URL formats and is saved to
	 * preferences in onPause.
	 */
	private String sortBY;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Rebuilt before each load, and also the key that mMessageReceiver compares against the
	 * broadcast url to accept a result.
	 */
	private String requestUrl = "";
	private String articleType = "";
	private String articleId = "";
	/**
	 * Stays empty unless articleDict has "newsitemid"; a non-empty value switches
	 * constructRequestUrl to the news comments URL.
	 */
	private String newsItemId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Read before the layout is set up so every later handler can use it; it may be null when
		// the screen is opened with only articleDict.
		this.data = FiTState.newsItem;

		setContentView(R.layout.l_comments);
		mContext = this;

		Intent intent = getIntent();
		if (intent != null) {
			this.canDelete = intent.getBooleanExtra("deletepermissions", false);
			this.newArticleType = intent.getBooleanExtra("newArticleType", false);
			if(intent.hasExtra("articleDict")){
				try {
					// If the extra is not valid JSON, articleDict stays null and the three ids
					// keep their empty defaults.
					articleDict = new JSONObject(intent.getStringExtra("articleDict"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(articleDict != null){
					articleType =  articleDict.optString("type", "");
					articleId = articleDict.optString("articleid", "");
					newsItemId = articleDict.optString("newsitemid", "");
				}
			}else{
				if(data!= null){
					try{
						articleId = String.valueOf(data.articleId);
						// The type id is the enum ordinal plus one, so the constant at ordinal 0
						// gives "1"; any exception here, such as a null type, leaves the defaults
						// in place.
						articleType = String.valueOf(data.type.ordinal() + 1);
					}catch (Exception e){
						e.printStackTrace();
					}

				}
			}
		}
		
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.commentsRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.kSecondaryColourOFF, R.color.kOctonaryColourOFF,
                R.color.kSecondaryColourOFF,R.color.kOctonaryColourOFF);
		
		// With a non-null root, inflate attaches the sort layout to the new LinearLayout and
		// returns that wrapper, so view is the wrapper and findViewById on it still reaches
		// img_ascending and img_descending. It must exist before setDialogTicks runs.
		view = LayoutInflater.from(this).inflate(R.layout.dialog_alertbox_base_2options, new LinearLayout(this));
		// Restores the last sort order from activity-private preferences, defaulting to "asc".
		sortBY = getPreferences(MODE_PRIVATE).getString("commentsSortValue", "asc");
		text_comments_sort = (TextView)findViewById(R.id.text_comments_sort);
		// Makes the sort label and ticks match the restored order.
		setDialogTicks();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered before the load below so an asynchronous result for it can be delivered;
		// onPause unregisters it, so results that arrive while paused are dropped and the next
		// resume loads again.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
				new IntentFilter("loadmanagerloadeddata"));
		// Every resume forces a reload, so returning from the comment editor or a profile shows
		// fresh comments.
		getActivityData(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("commentsSortValue", sortBY);
		// apply writes in the background, so onPause does not wait for the disk.
		editor.apply();
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Pull-to-refresh is only enabled while the first row is not scrolled above the top
		int topOfFirstItem = view != null && view.getChildCount() != 0 ? view.getChildAt(0).getTop() : 0;
		// An empty list yields a top of 0, so pull-to-refresh stays enabled when there are no
		// rows.
		mSwipeRefreshLayout.setEnabled(topOfFirstItem >= 0);
	}

	/**
	 * Required by OnScrollListener; only scroll state changes matter here.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}
	
	@Override
	public void onRefresh() {
		// A swipe forces the same reload as a resume; the spinner is stopped once data is rendered
		// or a broadcast arrives.
		getActivityData(true);
	}
	
	/**
	 * Shows the loading view and asks LoadManager for the URL's data. A non-null result is
	 * rendered at once. On null the loading view and spinner stay up until mMessageReceiver gets a
	 * broadcast.
	 */
	private void getActivityData(boolean isForced){
		constructRequestUrl();
		LoadingView.showLoading(this, true);
		String articleData = LoadManager.getInstance().dataForURLString(requestUrl, isForced, 300000);
		if ( null != articleData) {
			LoadingView.dismissLoading();
	        if (mSwipeRefreshLayout.isRefreshing()){
	        	mSwipeRefreshLayout.setRefreshing(false);
	        }
			try {
				dataLoaded(articleData);
			} catch (JSONException e) {
				Log.v(TAG, "JSON error when parsing server response for Newsfeed article: "+e.getLocalizedMessage());
				e.printStackTrace();
			}
			return;
		}
		
	}

	private void constructRequestUrl() {
		// Example: with newsItemId "42" and sortBY "desc" the news comments format gets (session
		// id, "42", "desc"); otherwise the general format gets the session id, articleType,
		// articleId and sortBY.
		if(newsItemId.length()>0){
			requestUrl = String.format(FiTConfig.g_getnewscomments_url, SessionManager.getInstance().getDefaultSessionID(), newsItemId, sortBY);
		}else{
			requestUrl = String.format(FiTConfig.g_getcomments_url, SessionManager.getInstance().getDefaultSessionID(), articleType, articleId, sortBY);
		}
	}
	
	/**
	 * Turns the JSON array into NewsComment objects, rebuilds the header, and sets a new adapter
	 * on every load instead of notifying the old one.
	 */
	private void dataLoaded(String articleData) throws JSONException {
		List<NewsComment> listToUseAsDataSetForXML = new ArrayList<>();
		if ( null != articleData) {
			if(data != null){
				// Clearing first means a reload replaces the shared item's comments rather than
				// appending to them.
				data.comments.clear();
			}
			JSONArray jsonArray =  new JSONArray(articleData);
			for (int i = 0; i < jsonArray.length(); i++){
				NewsComment newsCommentItem = null;
				try {
					newsCommentItem = new NewsComment(jsonArray.getJSONObject(i));
				} catch (FiTWrongServerResponce e) {
					Log.v(TAG, "Couln't parse news comment: "+ e.getLocalizedMessage() );
					e.printStackTrace();
				}
				// With no shared item, comments go into a local list that only the new adapter
				// holds.
				if(data != null){
					data.comments.add(newsCommentItem);
				}else{
					listToUseAsDataSetForXML.add(newsCommentItem);
				}
			}
		} else {
			// Only reached when articleData is null, which can happen through a broadcast with no
			// "data" extra; getActivityData never passes null.
			Utils.simpleAlert(this, mContext.getString(R.string.failedtogetarticlecomments));
		}
		// The header is filled before the list adapter is attached.
		initScreen();
		mCommentsAdapter = new NewsCommentAdapter(this, data != null ? data.comments : listToUseAsDataSetForXML, canDelete);
		ListView commentListView = (ListView) findViewById(R.id.commentsListView);
		commentListView.setAdapter(mCommentsAdapter);
	}

	private void initScreen() {
		initHeaderContent();
	}

	/**
	 * newArticleType takes precedence over data.type. For the other types several share the forum
	 * header, and NEWS_ARTICLE, H2H_NEWS and TEAM_TRANSFERS_NEWS map to empty methods, so no
	 * header content is set for them.
	 */
	private void initHeaderContent() {
		if(newArticleType){
			initArticleHeader();
		}
		else if (null != data) {
			switch (data.type) {

			case FORUM_ITEM:
				initForumArticleHeader();
				break;
			case NEWS_ARTICLE:
				initNewsArticleHeader();
				break;
			case POLL_ITEM:
				initForumArticleHeader();
				break;
			case USER_TEAM_STATUS:
				initUserStatementHeader();
				break;
			case H2H_NEWS:
				initH2HHeader();
				break;
			case TWITTER_ITEM:
				initTwitterHeader();
				break;
			case ML_TOPIC_ITEM:
				initForumArticleHeader();
				break;
			case ML_POLL_ITEM:
				initForumArticleHeader();
				break;
			case TEAM_TRANSFERS_NEWS:
				initTeamTransfersHeader();
				break;
			default:
				// Any type not listed above triggers the project's assertion helper.
				FiTAssertExeption._assert(false, "CommentsActivity.initHeadContent(): Logic error");
				break;
			}
		}
	}
	
	/**
	 * Fills the header from articleDict, which must be non-null when newArticleType is set. Remove
	 * shows if canDelete is set or the current user owns the item.
	 */
	private void initArticleHeader(){
		LinearLayout headView = (LinearLayout)findViewById(R.id.newsCommentsHeader);
		ImageView imageHead = (ImageView)headView.findViewById(R.id.img_comment_head_photo);
		TextView textTitle = (TextView)headView.findViewById(R.id.text_comments_title);
		TextView textComment = (TextView)headView.findViewById(R.id.text_comments_comment_time);
		if(this.canDelete){
			headView.findViewById(R.id.btn_comments_remove).setVisibility(View.VISIBLE);
		}
		// Ownership compares data.userId to the current user id parsed with Integer.parseInt,
		// which throws NumberFormatException on a non-numeric id. Owners lose the report button
		// and gain remove, and edit is added only for USER_TEAM_STATUS.
		if(data!= null && data.userId == Integer.parseInt(Utils.getCurrentUserId(this))){
			headView.findViewById(R.id.btn_comments_report).setVisibility(View.GONE);
			headView.findViewById(R.id.btn_comments_remove).setVisibility(View.VISIBLE);
			if(data.type == NewsItem.NewsItemType.USER_TEAM_STATUS){
				headView.findViewById(R.id.btn_comments_edit).setVisibility(View.VISIBLE);
			}
		}
		headView.setVisibility(View.VISIBLE);
		textTitle.setText(articleDict.optString("title", ""));
		textComment.setText(articleDict.optString("created", ""));

		String imageUrl = articleDict.optString("image","");
		// With an empty "image" value no load is made and the image view keeps whatever it already
		// shows.
		if(!imageUrl.isEmpty()){
			Picasso.with(this).load(imageUrl).into(imageHead);
		}
	}
	
	/**
	 * Fills the forum header from data; unlike initArticleHeader it has no null check, so data
	 * must be set.
	 */
	private void initForumArticleHeader(){
		LinearLayout headView = (LinearLayout)findViewById(R.id.forumCommentsHeader);
		ImageView imageHead = (ImageView)headView.findViewById(R.id.forumIcon);
		TextView textTitle = (TextView)headView.findViewById(R.id.forumTitle);
		TextView textComment = (TextView)headView.findViewById(R.id.forumTime);
		if(this.canDelete){
			headView.findViewById(R.id.forumRemoveBtn).setVisibility(View.VISIBLE);
		}
		if(data.userId == Integer.parseInt(Utils.getCurrentUserId(this))){
			headView.findViewById(R.id.forumReportBtn).setVisibility(View.GONE);
			headView.findViewById(R.id.forumRemoveBtn).setVisibility(View.VISIBLE);
			if(data.type == NewsItem.NewsItemType.USER_TEAM_STATUS){
				headView.findViewById(R.id.forumEditBtn).setVisibility(View.VISIBLE);
			}
		}
		headView.setVisibility(View.VISIBLE);
		textTitle.setText(data.title);
		textComment.setText(data.created);
		// Poll types get the poll drawable; every other type routed here gets the topic drawable.
		if  (data.type == NewsItem.NewsItemType.POLL_ITEM || data.type == NewsItem.NewsItemType.ML_POLL_ITEM){
			Picasso.with(this).load(R.drawable.fit_newsfeed_profilepic_poll).into(imageHead);
		} else {
			Picasso.with(this).load(R.drawable.fit_newsfeed_profilepic_topic).into(imageHead);
		}
		}
	
	/**
	 * Tweet-style header: the body is used as the title, with the created time below it.
	 */
	private void initTwitterHeader(){
		LinearLayout headView = (LinearLayout)findViewById(R.id.matchdayCommentsHeader);
		TextView textTitle = (TextView) headView.findViewById(R.id.matchdayTitle);
		TextView textComment = (TextView) headView.findViewById(R.id.matchdayTime);
		if(this.canDelete){
			findViewById(R.id.matchdayRemoveBtn).setVisibility(View.VISIBLE);
		}
		headView.setVisibility(View.VISIBLE);
		textTitle.setText(data.body);
		textComment.setText(data.created);
	}
	
	private void initUserStatementHeader(){
		LinearLayout headView = (LinearLayout)findViewById(R.id.statementCommentsHeader);
		ImageView imageHead = (ImageView)headView.findViewById(R.id.statementIcon);
		TextView textTitle = (TextView) headView.findViewById(R.id.statementTitle);
		TextView textDescription = (TextView) headView.findViewById(R.id.statementDesc);
		TextView textTime = (TextView) headView.findViewById(R.id.statementTime);
		// Image priority: manager image, then item image, then the blank profile drawable; an
		// empty string counts as missing.
		if(data.managerImage.length() > 0){
			Picasso.with(CommentsActivity.this).load(data.managerImage).into(imageHead);
		}else if (data.image.length() > 0){
			Picasso.with(CommentsActivity.this).load(data.image).into(imageHead);
		}else{
			Picasso.with(CommentsActivity.this).load(R.drawable.blank_profile_image).into(imageHead);
		}
		// Title is first and last name joined by one space, e.g. "Ann" and "Lee" give "Ann Lee".
		textTitle.setText(String.format(Locale.getDefault(),"%s %s", data.managerFirstname, data.managerLastname));
		textDescription.setText(data.comment);
		textTime.setText(data.created);
		headView.setVisibility(View.VISIBLE);
		if(this.canDelete){
			headView.findViewById(R.id.statementRemoveBtn).setVisibility(View.VISIBLE);
		}
		// Same ownership rule as the other headers: report hidden, remove shown, and edit shown
		// for USER_TEAM_STATUS.
		if(data.userId == Integer.parseInt(Utils.getCurrentUserId(this))){
			headView.findViewById(R.id.statementReportBtn).setVisibility(View.GONE);
			headView.findViewById(R.id.statementRemoveBtn).setVisibility(View.VISIBLE);
			if(data.type == NewsItem.NewsItemType.USER_TEAM_STATUS){
				headView.findViewById(R.id.statementEditBtn).setVisibility(View.VISIBLE);	
			}
		}
	}
	
	/**
	 * Left empty, so for NEWS_ARTICLE items only the comment list is filled in.
	 */
	private void initNewsArticleHeader(){
	}
	
	private void initTeamTransfersHeader(){
	}
	
	private void initH2HHeader(){
	}
	
	public void onReportClick(View view){
		// The tapped row's comment is taken from the view tag; the report itself runs only after
		// onDialogOk confirms it.
		currentComment = (NewsComment)view.getTag();
		reportCommentDialog = Utils.showQueryDialog(this,mContext.getString(R.string.areyousureyouwantoreportthisitem));
	}
	
	public void onLoadMngProfile(View view){
		currentComment = (NewsComment)view.getTag();
		// No profile opens when the tag is missing or the comment's user id is -1.
		if(null == currentComment || -1 == currentComment.userId){
			return;
		}
			
		Intent intent =  new Intent(this, ManagerActivity.class);
		intent.putExtra("otherManagerId", currentComment.userId);
		startActivity(intent);
	}
	
	public void onEditClick(View view){
		// The comment text is passed to the editor as "comment"; the result returns under
		// UPDATE_COMMENT_REQUEST and applies to currentComment.
		currentComment = (NewsComment)view.getTag();
		Intent intent = new Intent(this, CommentActivity.class);
		intent.putExtra("comment", currentComment.comment);
		startActivityForResult(intent, UPDATE_COMMENT_REQUEST);
	}
	
	public void onRemoveClick(View view){
		currentComment = (NewsComment)view.getTag();
		deleteCommentDialog = Utils.showQueryDialog(this,mContext.getString(R.string.areyousureyouwantodeletethisitem));
	}
	
	public void onRemoveHeaderClick(View view){
		// Header actions act on data, not on currentComment.
		deleteHeaderDialog = Utils.showQueryDialog(this,mContext.getString(R.string.areyousureyouwantodeletethisitem));
	}
	
	public void onEditHeaderClick(View view){
		// Only USER_TEAM_STATUS items can be edited from the header; taps on other types do
		// nothing.
		if(data.type == NewsItem.NewsItemType.USER_TEAM_STATUS){
			Intent intent = new Intent(this, CommentActivity.class);
			intent.putExtra("comment", data.comment);
			startActivityForResult(intent, UPDATE_STATEMENT_REQUEST);
		}
	}
	
	public void onReportHeaderClick(View view){
		reportHeaderDialog = Utils.showQueryDialog(this,mContext.getString(R.string.areyousureyouwantoreportthisitem));
	}
	
	public void onLoadHeaderMngProfile(View view){
		// A profile opens only for status, forum, poll and the two ML item types, and only when
		// userId is not -1.
		if(!(data.type == NewsItem.NewsItemType.USER_TEAM_STATUS ||
                data.type == NewsItem.NewsItemType.FORUM_ITEM || data.type == NewsItem.NewsItemType.POLL_ITEM ||
                data.type == NewsItem.NewsItemType.ML_TOPIC_ITEM || data.type == NewsItem.NewsItemType.ML_POLL_ITEM)) {
			return;
		}
		else if(-1 == data.userId ){
			return;
		}
		
		Intent intent =  new Intent(this, ManagerActivity.class);
		intent.putExtra("otherManagerId", data.userId);
		startActivity(intent);
	}

	public void onCommentClick(View view){
		// Opens the editor empty; an empty result is ignored in onActivityResult.
		Intent intent = new Intent(this, CommentActivity.class);
		startActivityForResult(intent, MAKE_NEW_COMMENT_REQUEST);
	}
	
	
	
	/**
	 * Dismisses the loading view and spinner on every broadcast, but renders data only when the
	 * url extra equals the current requestUrl, so results for an older URL, e.g. from before a
	 * sort change, are ignored.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LoadingView.dismissLoading();	
	        if (mSwipeRefreshLayout.isRefreshing()){
	        	mSwipeRefreshLayout.setRefreshing(false);
	        }
			if(intent.getStringExtra("url").equals(requestUrl)){
				String articleData = intent.getStringExtra("data");
				try {
					dataLoaded(articleData);
				} catch (JSONException e) {
					Log.v(TAG, "Couldn't parse data: " + e.getLocalizedMessage());
					e.printStackTrace();
				}
			}
			
		}
	};
	
	/**
	 * Delete path used when newArticleType is set. It posts the comment id and session id, and
	 * forces a reload only when the reply parses as a JSON object. When offline it shows an alert
	 * and sends nothing.
	 */
	private void deleteComment(){
		if(Utils.dataConnection(this.mContext)){
			LoadingView.showLoading(mContext, true);
			RequestParams params = new RequestParams();
			params.put("newscommentid", String.valueOf(currentComment.commentId));
			params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
			RequestManager.post(FiTConfig.URL_DELETE_NEWS_ITEM, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					LoadingView.dismissLoading();
					try {
						JSONObject response = new JSONObject(new String(responseBody));
						Log.v(TAG, response.toString());
						getActivityData(true);
					} catch (JSONException e) {
						Log.v(TAG, e.getLocalizedMessage());
						e.printStackTrace();
					}

				}
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					LoadingView.dismissLoading();
					Utils.simpleAlert(CommentsActivity.this.mContext, CommentsActivity.this.mContext.getString(R.string.failedtoremovecomment));
				}
			});
		}else{
			Utils.simpleAlert(this.mContext, this.mContext.getString(R.string.offlineerror));
		}
	}
	
	/**
	 * Same request shape as deleteComment but posted to the report URL; on success it only logs
	 * and does not reload.
	 */
	private void reportComment(){
		if(Utils.dataConnection(this.mContext)){
			LoadingView.showLoading(mContext, true);
			RequestParams params = new RequestParams();
			params.put("newscommentid", String.valueOf(currentComment.commentId));
			params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
			RequestManager.post(FiTConfig.URL_REPORT_NEWS_ITEM, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					LoadingView.dismissLoading();
					try {
						JSONObject response = new JSONObject(new String(responseBody));
						Log.v(TAG, response.toString());
					} catch (JSONException e) {
						Log.v(TAG, e.getLocalizedMessage());
						e.printStackTrace();
					}

				}
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					LoadingView.dismissLoading();
					Utils.simpleAlert(CommentsActivity.this.mContext, CommentsActivity.this.mContext.getString(R.string.failedtoreportcomment));
				}
			});
		}else{
			Utils.simpleAlert(this.mContext, this.mContext.getString(R.string.offlineerror));
		}
	}
	
	
	public void onDialogOk(View view){
		// Checked in a fixed order (delete header, report comment, delete comment, report header),
		// and only the first dialog showing is acted on. typeid here is String.valueOf of the
		// enum, i.e. its name such as "FORUM_ITEM", not the ordinal-based articleType.
		if(deleteHeaderDialog != null && deleteHeaderDialog.isShowing()){
			deleteHeaderDialog.dismiss();
			HashMap<String, Object> params = new HashMap<>();
			params.put("sessionid",SessionManager.getInstance().getDefaultSessionID());
			params.put("typeid", String.valueOf(data.type));
			params.put("articleid", String.valueOf(data.articleId));
			LoadingView.showLoading(mContext, true);
			// The reply comes back through setResponse(JSONObject) tagged kDeleteNewsItem.
			ClientOperation.getInstance().AQueryPostRequestForJSONObject(this, this, FiTConfig.URL_DELETE_NEWS_ITEM, params, FiTConfig.REQUEST_ID.kDeleteNewsItem);
		}else if(reportCommentDialog != null && reportCommentDialog.isShowing()){
			reportCommentDialog.dismiss();
			
			// With newArticleType the comment is reported through RequestManager; otherwise
			// through ClientOperation with typeid and commentid.
			if(this.newArticleType){
				reportComment();
			}else{
				HashMap<String, Object> params = new HashMap<>();
				params.put("sessionid",SessionManager.getInstance().getDefaultSessionID());
				params.put("typeid", String.valueOf(data.type));
				params.put("commentid", String.valueOf(currentComment.commentId));
				LoadingView.showLoading(mContext, true);
				ClientOperation.getInstance().AQueryPostRequestForJSONObject(this, this, FiTConfig.URL_REPORT_NEWS_ITEM, params, FiTConfig.REQUEST_ID.kReportNewsItem);
			}
			
		}else if(deleteCommentDialog != null && deleteCommentDialog.isShowing()){
			deleteCommentDialog.dismiss();
			
			// Delete follows the same split as report: RequestManager for newArticleType,
			// ClientOperation otherwise.
			if(this.newArticleType){
				deleteComment();
			}else{
				HashMap<String, Object> params = new HashMap<>();
				params.put("sessionid",SessionManager.getInstance().getDefaultSessionID());
				params.put("typeid", String.valueOf(data.type));
				params.put("commentid", String.valueOf(currentComment.commentId));
				LoadingView.showLoading(mContext, true);
				ClientOperation.getInstance().AQueryPostRequestForJSONObject(this, this, FiTConfig.URL_DELETE_NEWS_ITEM, params, FiTConfig.REQUEST_ID.kDeleteNewsItem);
			}
		}else if(reportHeaderDialog != null && reportHeaderDialog.isShowing()){
			reportHeaderDialog.dismiss();
			HashMap<String, Object> params = new HashMap<>();
			params.put("sessionid",SessionManager.getInstance().getDefaultSessionID());
			params.put("typeid", String.valueOf(data.type));
			params.put("articleid", String.valueOf(data.articleId));
			LoadingView.showLoading(mContext, true);
			ClientOperation.getInstance().AQueryPostRequestForJSONObject(this, this, FiTConfig.URL_REPORT_NEWS_ITEM, params, FiTConfig.REQUEST_ID.kReportNewsItem);
		}
	}

	public void onDialogCancel(View view){
		// Dismisses the first showing dialog in the same order onDialogOk uses, without sending a
		// request.
		if(deleteHeaderDialog != null && deleteHeaderDialog.isShowing()){
			deleteHeaderDialog.dismiss();
		}else if(reportCommentDialog != null && reportCommentDialog.isShowing()){
			reportCommentDialog.dismiss();
		}else if(deleteCommentDialog != null && deleteCommentDialog.isShowing()){
			deleteCommentDialog.dismiss();
		}else if(reportHeaderDialog != null && reportHeaderDialog.isShowing()){
			reportHeaderDialog.dismiss();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored; each handled request reads the edited text
		// from the "COMMENT_KEY" extra and skips an empty string.
		if(Activity.RESULT_OK == resultCode){
			switch (requestCode) {
			case MAKE_NEW_COMMENT_REQUEST:{
				Bundle extras = data.getExtras();
				String comment = extras.getString("COMMENT_KEY");
				if(!"".equals(comment)){
					// New comments go to addComment (by newsItemId) for newArticleType, otherwise
					// to AddCommentTask (by data.type and articleId).
					if(this.newArticleType){
						this.addComment(comment);
					}else{
						new AddCommentTask().execute(comment);
					}
				}
			}
				break;
			case UPDATE_STATEMENT_REQUEST:{
				Bundle extras = data.getExtras();
				String comment = extras.getString("COMMENT_KEY");
				if(!"".equals(comment)){
					// Statement edits always use EditStatementTask, whatever newArticleType is.
					new EditStatementTask().execute(comment);
				}
			}
				break;
            case UPDATE_COMMENT_REQUEST:{
                Bundle extras = data.getExtras();
                String comment = extras.getString("COMMENT_KEY");
                if(!"".equals(comment)){
                    if(this.newArticleType){
                        this.updateComment(comment);
                    }else{
                        // The pair captures currentComment at the moment the result arrives, so
                        // the background task is unaffected by later taps.
                        new EditCommentTask().execute(new Pair<>(comment, this.currentComment));
                    }
                }
            }
            break;
			default:{
				FiTAssertExeption._assert(false, "CommentsActivity.onActivityResult(): logic error - wrong requestCode");
				}
				break;
			}
		}
		// super runs for every result, handled or not.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Edits a comment off the UI thread while a cancelable loading dialog is shown. Cancelling
	 * calls cancel(false), which does not interrupt the request; AsyncTask then calls onCancelled
	 * instead of onPostExecute, so the result is never shown.
	 */
	private class EditCommentTask extends AsyncTask<Pair<String, NewsComment>, Void, SimpleResponse>{
		private String comment;
		private Dialog dialogLoading;
		private ClientError err;
		
		@Override
		protected void onPreExecute() {
			dialogLoading = new Dialog(CommentsActivity.this,R.style.NewDialog);
			View loadingView = LayoutInflater.from(CommentsActivity.this).inflate(R.layout.dialog_alertbox_loading, null);
			dialogLoading.setContentView(loadingView);
			dialogLoading.setCancelable(true);
			dialogLoading.setCancelable(true);
			dialogLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					dialogLoading.dismiss();
					EditCommentTask.this.cancel(false);
					
				}
			});
			dialogLoading.show();
		}
		
		@Override
		protected SimpleResponse doInBackground(Pair<String, NewsComment>... params) {
			Pair<String, NewsComment> edit = params[0];
			this.comment = edit.first;
			NewsComment ncomment = edit.second;
			SimpleResponse response = null;
			try {
				// Passes the comment id, -1 in the article id slot, and the shared item's type.
				response = ClientOperation.getInstance().updateCommentStatement(this.comment, ncomment.commentId, -1, CommentsActivity.this.data.type);
				
				try {
					// Blocks the background thread 1400 ms after the call, so the loading dialog
					// stays up at least that long after the reply.
					Thread.sleep(1400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				this.err = ClientError.NO_ERROR;
				
			} catch (FiTConnectionExeption e) {
				this.err = ClientError.CONNECTION_ERROR;
			} catch (FiTWrongServerResponce e) {
				this.err = ClientError.WRONG_SERVER_RESPONCE;
			}  
			return response;
		}
		
		@Override
		protected void onPostExecute(SimpleResponse response) {
			// err is set on every path through doInBackground that returns. A
			// WRONG_SERVER_RESPONCE falls to default, so only the loading dialog is dismissed and
			// no message is shown.
			switch (err) {
			case NO_ERROR:
				// The list is cleared and reloaded only when the server reports success; the
				// server's description is shown in either case.
				if(response.isOperationSuccess){
					CommentsActivity.this.data.comments.clear();
					getActivityData(true);
				}
				CommentsActivity.this.showOkDialog(response.description);
				break;
			case CONNECTION_ERROR:
				CommentsActivity.this.showOkDialog(getString(R.string.dialog_internet_connection_error_message));
				if(null != dialogLoading){
					dialogLoading.dismiss();
				}
				break;
	
			default:
				break;
			}
			dialogLoading.dismiss();
		}
		
	}
	
	/**
	 * Updates the shared status item's text, then refreshes the user team news through
	 * ClientOperation before returning.
	 */
	private class EditStatementTask extends AsyncTask<String, Void, SimpleResponse>{
		private Dialog dialogLoading;
		private ClientError err;
		@Override
		protected void onPreExecute() {
			dialogLoading = new Dialog(CommentsActivity.this,R.style.NewDialog);
			View loadingView = LayoutInflater.from(CommentsActivity.this).inflate(R.layout.dialog_alertbox_loading, null);
			dialogLoading.setContentView(loadingView);
			dialogLoading.setCancelable(true);
			dialogLoading.setCancelable(true);
			dialogLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					dialogLoading.dismiss();
					EditStatementTask.this.cancel(false);
					
				}
			});
			dialogLoading.show();
		}
		
		@Override
		protected SimpleResponse doInBackground(String... params) {
			SimpleResponse response = null;
			String comment = params[0];
			try {
				
				// Uses -1 as the comment id and passes the item's articleId with a null type, the
				// reverse of EditCommentTask's arguments.
				response = ClientOperation.getInstance().updateCommentStatement(comment, -1, CommentsActivity.this.data.articleId, null);
				
				try {
					Thread.sleep(1400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				ClientOperation.getInstance().getUserTeamNews(false);
				this.err = ClientError.NO_ERROR;
				
			} catch (FiTConnectionExeption e1) {
				this.err = ClientError.CONNECTION_ERROR;
			} catch (FiTWrongServerResponce e1) {
				this.err = ClientError.WRONG_SERVER_RESPONCE;
			} 
			return response;
		}
		
		@Override
		protected void onPostExecute(SimpleResponse response) {
			switch (err) {
			// Unlike the other tasks, this reloads after any reply without errors, without
			// checking isOperationSuccess.
			case NO_ERROR:
				CommentsActivity.this.showOkDialog(response.description);
				getActivityData(true);
				break;
			case CONNECTION_ERROR:
				CommentsActivity.this.showOkDialog(getString(R.string.dialog_internet_connection_error_message));
				if(null != dialogLoading){
					dialogLoading.dismiss();
				}
				break;

			default:
				break;
			}
			dialogLoading.dismiss();
		}
	}
	
	/**
	 * Adds a comment to the shared item by type and article id, then calls resetNormal on
	 * NewsfeedManager, before the same 1400 ms pause as the other tasks.
	 */
	private class AddCommentTask extends AsyncTask<String, Void, SimpleResponse>{
		private Dialog dialogLoading;
		private ClientError err;
		
		@Override
		protected void onPreExecute() {
			dialogLoading = new Dialog(CommentsActivity.this,R.style.NewDialog);
			View loadingView = LayoutInflater.from(CommentsActivity.this).inflate(R.layout.dialog_alertbox_loading, null);
			dialogLoading.setContentView(loadingView);
			dialogLoading.setCancelable(true);
			dialogLoading.setCancelable(true);
			dialogLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					dialogLoading.dismiss();
					AddCommentTask.this.cancel(false);
					
				}
			});
			dialogLoading.show();
		}
		
		@Override
		protected SimpleResponse doInBackground(String... params) {
			SimpleResponse response = null;
			String comment = params[0];
			try {
				response = ClientOperation.getInstance().addCommentStatement(comment, CommentsActivity.this.data.type, CommentsActivity.this.data.articleId);
				NewsfeedManager.getInsatnce().resetNormal();
				try {
					Thread.sleep(1400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				this.err = ClientError.NO_ERROR;
				
			} catch (FiTConnectionExeption e) {
				this.err = ClientError.CONNECTION_ERROR;
			} catch (FiTWrongServerResponce e) {
				this.err = ClientError.WRONG_SERVER_RESPONCE;
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(SimpleResponse response) {
			switch (err) {
			case NO_ERROR:
				// Same handling as EditCommentTask: reload only on reported success, show the
				// description either way.
				if(response.isOperationSuccess){
					CommentsActivity.this.data.comments.clear();
					getActivityData(true);
				}
				CommentsActivity.this.showOkDialog(response.description);
				break;
			case CONNECTION_ERROR:
				CommentsActivity.this.showOkDialog(getString(R.string.dialog_internet_connection_error_message));
				if(null != dialogLoading){
					dialogLoading.dismiss();
				}
				break;
				
			default:
				break;
			}
			dialogLoading.dismiss();
		}
	}
	

	
	/**
	 * Edit path used when newArticleType is set: posts currentComment's id with the new text and
	 * forces a reload when the reply parses as a JSON object.
	 */
	private void updateComment(String comment){
		if(Utils.dataConnection(this.mContext)){
			LoadingView.showLoading(mContext, true);
			RequestParams params = new RequestParams();
			params.put("newscommentid", String.valueOf(currentComment.commentId));
			params.put("comment", comment);
			params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
			RequestManager.post(FiTConfig.g_editcommentstatement_url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					LoadingView.dismissLoading();
					try {
						JSONObject response = new JSONObject(new String(responseBody));
						Log.v(TAG, response.toString());
						getActivityData(true);
					} catch (JSONException e) {
						Log.v(TAG, e.getLocalizedMessage());
						e.printStackTrace();
					}

				}
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					LoadingView.dismissLoading();
					Utils.simpleAlert(CommentsActivity.this.mContext, CommentsActivity.this.mContext.getString(R.string.failedtoupdatecomment));
				}
			});
		}else{
			Utils.simpleAlert(this.mContext, this.mContext.getString(R.string.offlineerror));
		}
	}

	/**
	 * Add path used when newArticleType is set. It is keyed by newsItemId, which is empty unless
	 * articleDict supplied one.
	 */
	private void addComment(String comment) {
		if(Utils.dataConnection(this.mContext)){
			LoadingView.showLoading(mContext, true);
			RequestParams params = new RequestParams();
			params.put("newsitemid", newsItemId);
			params.put("comment", comment);
			params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
			RequestManager.post(FiTConfig.g_addcommentstatement_url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					LoadingView.dismissLoading();
					try {
						JSONObject response = new JSONObject(new String(responseBody));
						Log.v(TAG, response.toString());
						getActivityData(true);
					} catch (JSONException e) {
						Log.v(TAG, e.getLocalizedMessage());
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					LoadingView.dismissLoading();
					Utils.simpleAlert(CommentsActivity.this.mContext, CommentsActivity.this.mContext.getString(R.string.failedtoaddcomment));
				}
			});
			}else{
				Utils.simpleAlert(this.mContext, this.mContext.getString(R.string.offlineerror));
		}
	}
	
	/**
	 * Builds a one-button dialog from dialog_general; the OK button and the back key both close
	 * it.
	 */
	private void showOkDialog(String description) {
		final Dialog dialogInvalid = new Dialog(CommentsActivity.this, R.style.NewDialog);
		View layout = LayoutInflater.from(CommentsActivity.this).inflate(R.layout.dialog_general, null);
		((TextView)layout.findViewById(R.id.general_dialog_text)).setText(description);
		Button dismiss = (Button) layout.findViewById(R.id.btn_dialog_alertbox_base_ok);
		dismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogInvalid.dismiss();
			}
		});
		dialogInvalid.setContentView(layout);
		dialogInvalid.setCancelable(true);
		
		dialogInvalid.show();
	}


	@Override
	public void setResponse(JSONObject jsonObjResult, FiTConfig.REQUEST_ID reqId) {
		LoadingView.dismissLoading();
		
		if(null != jsonObjResult){
			if (reqId == FiTConfig.REQUEST_ID.kDeleteNewsItem){
				mMsgDialog = Utils.showMesageDialog(this,jsonObjResult.optString("description"));
			} else if (reqId == FiTConfig.REQUEST_ID.kReportNewsItem){
				mMsgDialog = Utils.showMesageDialog(this,jsonObjResult.optString("description"));
			}

		}
	}

	@Override
	public void setResponse(JSONArray jsonArrayResult, FiTConfig.REQUEST_ID reqId) {
		LoadingView.dismissLoading();
		if(null != jsonArrayResult){
			int size = jsonArrayResult.length();
			this.data.comments.clear();
			for (int i = 0; i < size; i++) {
				try {
					NewsComment comments = new NewsComment(jsonArrayResult.getJSONObject(i));
					this.data.comments.add(comments);
				} catch (FiTWrongServerResponce | JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			// On a null array the failure message is shown and the adapter is still notified, with
			// the list left unchanged.
			mMsgDialog = Utils.showMesageDialog(this,mContext.getString(R.string.failedtogetcomments));
		}
		mCommentsAdapter.notifyDataSetChanged();
	}

	public void onMsgDialogOk(View view){
		// Closes the most recent message dialog opened by setResponse.
		mMsgDialog.dismiss();
	}
	
	/**
	 * Shows msg in the same one-button dialog layout that showOkDialog uses.
	 */
	public void showDialog(String msg){
		final Dialog dialogInvalid = new Dialog(CommentsActivity.this, R.style.NewDialog);
		View layout = LayoutInflater.from(CommentsActivity.this).inflate(R.layout.dialog_general, null);
		((TextView)layout.findViewById(R.id.general_dialog_text)).setText(msg);
		Button dismiss = (Button) layout.findViewById(R.id.btn_dialog_alertbox_base_ok);
		dismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogInvalid.dismiss();
			}
		});
		dialogInvalid.setContentView(layout);
		dialogInvalid.setCancelable(true);
		
		dialogInvalid.show();
	}
	
	/**
	 * Sort dialog created by onCreateDialog; selectAscending and selectDescending dismiss it after
	 * a choice.
	 */
	Dialog dialogSort;
	View view;

	public void commentsSort(View v){
		// Uses the Activity managed-dialog API: the first call builds the dialog through
		// onCreateDialog(0), and later calls reuse that instance.
		showDialog(0);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id other than 0 returns an empty dialog; for 0 the dialog shows the sort view
		// inflated in onCreate.
		dialogSort= new Dialog(CommentsActivity.this,R.style.NewDialog);
		 switch(id) {
         case 0:
        	 dialogSort.setContentView(view);
        	 setDialogTicks();
        break;
     }
		return dialogSort;
	}
	
	public void selectAscending(View v){
		// Choosing the current order only closes the dialog. A change updates the ticks and forces
		// a reload with the new URL.
		if(!sortBY.equalsIgnoreCase("asc")){
			sortBY = "asc";
			setDialogTicks();
			getActivityData(true);
		}
		if(dialogSort!=null)
			dialogSort.dismiss();
	}
	
	public void selectDescending(View v){
		// Same as selectAscending, for "desc".
		if(!sortBY.equalsIgnoreCase("desc")){
			sortBY = "desc";
			setDialogTicks();
			getActivityData(true);
		}
		if(dialogSort!=null)
			dialogSort.dismiss();
	}
	
	private void setDialogTicks(){
		// Any value other than "asc" shows the descending label; a tick shows only for an exact
		// "asc" or "desc", compared without case.
		text_comments_sort.setText(sortBY.equalsIgnoreCase("asc")?mContext.getString(R.string.ascending):mContext.getString(R.string.descending));
		view.findViewById(R.id.img_ascending).setVisibility(sortBY.equalsIgnoreCase("asc")?View.VISIBLE:View.GONE);
		view.findViewById(R.id.img_descending).setVisibility(sortBY.equalsIgnoreCase("desc")?View.VISIBLE:View.GONE);
	}

}
