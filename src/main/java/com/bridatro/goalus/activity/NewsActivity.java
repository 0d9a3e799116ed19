/*
 * Shows a single news or forum article and the actions on it, starting from the item left in
 * FiTState.newsItem. Each onResume registers a local broadcast receiver and asks LoadManager for
 * the article's URL. If a response is already available it is rendered at once; otherwise the
 * receiver renders the broadcast whose url matches requestUrl. Both paths go through dataLoaded,
 * which replaces data with the parsed item and refills the views. An edited topic comes back
 * through onActivityResult to EditTopicTask, which updates the server in the background and then
 * reloads the article.
 */
package com.bridatro.goalus.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.FiTState;
import com.bridatro.goalus.LoadManager;
import com.bridatro.goalus.LoadingView;
import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.model.NewsItem;
import com.bridatro.goalus.model.NewsfeedManager;
import com.bridatro.goalus.webClient.ClientError;
import com.bridatro.goalus.webClient.ClientOperation;
import com.bridatro.goalus.webClient.FiTConnectionExeption;
import com.bridatro.goalus.webClient.FiTWrongServerResponce;
import com.bridatro.goalus.webClient.SessionManager;
import com.bridatro.goalus.webClient.SimpleResponse;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends Activity {
	/**
	 * Replaced by every successfully parsed response, so the buttons, the edit screen and
	 * EditTopicTask act on the latest loaded item.
	 */
	private NewsItem data;
	/**
	 * Read from the "deletepermissions" extra and only forwarded to the comments screen.
	 */
	private boolean canDelete;
	
	private static final String TAG = NewsActivity.class.getCanonicalName();
	/**
	 * The last URL handed to LoadManager. The receiver compares each broadcast against it, so
	 * loads for other URLs are not rendered here.
	 */
	private String requestUrl = "";
	private Dialog dialogLoading;
	private int EDIT_TOPIC = 300;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_news);
		// If the caller left this null, getActivityData skips the request and the layout stays
		// unfilled.
		data = FiTState.newsItem;
		
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
		 canDelete = extras.getBoolean("deletepermissions");
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();	
		
		// Registered before the load starts and removed in onPause, so broadcasts are handled only
		// while the screen is in the foreground.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
			      new IntentFilter("loadmanagerloadeddata"));		
		
		getActivityData(false);
	}
	
	@Override
	protected void onPause() {
		super.onPause();	
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		
	}
	
	
	/**
	 * The flag is passed straight to LoadManager as its second argument. It is true only for the
	 * reload that follows a topic edit.
	 */
	private void getActivityData(boolean calledFromOnActivityResult)
	{
		if (data != null)
		{
		try {
			// The request URL combines the session id, the item type and the article id, in that
			// order.
			requestUrl = String.format(FiTConfig.URL_GET_NEWSITEM,
					SessionManager.getInstance().getDefaultSessionID(), 
					data.type,
					data.articleId);

			LoadingView.showLoading(this, false);
			String response = LoadManager.getInstance().dataForURLString(requestUrl, calledFromOnActivityResult, 300000);
			// A null response means the data will arrive later through the broadcast receiver
			if(response != null)
			{
				LoadingView.dismissLoading();
				try {
					dataLoaded(response);
				} catch (JSONException e) {
					// On this immediate path parse failures are only logged, whereas the receiver
					// also shows them in a dialog.
					Log.v(TAG, "JSON error when parsing server response for Newsfeed article: " + e.getLocalizedMessage());
					e.printStackTrace();
				} catch (FiTWrongServerResponce e) {
					Log.v(TAG, "FiTWrongServerResponse : " + e.getLocalizedMessage());
					e.printStackTrace();
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		}		
	}

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
        	// The loading view is dismissed for every broadcast, including ones for other URLs
        	// that are otherwise ignored.
        	LoadingView.dismissLoading();
        	if (intent.getStringExtra("url").equals(requestUrl))
        	{
        		String response = intent.getStringExtra("data");
        		// A matching broadcast without data leaves the screen as it was.
        		if (response != null)
        		{        			        		
        			try {
						dataLoaded(response);
					} catch (JSONException e) {
						Log.v(TAG, "Couldn't parse data: " + e.getLocalizedMessage());
						e.printStackTrace();
						showDialog(e.getLocalizedMessage());
					} catch (FiTWrongServerResponce e) {
						e.printStackTrace();
						showDialog(e.getLocalizedMessage());
					}
        		}
        	}
        }
    };

	private void dataLoaded(String response) throws JSONException,
			FiTWrongServerResponce {
		// Parsing happens before data is replaced, so a malformed response leaves the previous
		// item in place.
		JSONObject json = new JSONObject(response);
		data = new NewsItem(json);
		
		initScreen();
	}
	
	private void initScreen() {

		ImageView imgPhoto = (ImageView)findViewById(R.id.img_news_photo);
		TextView textTitle = (TextView)findViewById(R.id.text_news_title);
		TextView textDate = (TextView)findViewById(R.id.text_news_date);
		TextView textSource = (TextView)findViewById(R.id.text_news_source);
		TextView textBody = (TextView)findViewById(R.id.text_news_body);
		TextView textCopyright = (TextView)findViewById(R.id.text_news_copyright);
		
		int width = getWindowManager().getDefaultDisplay().getWidth();
		
		// Forum items hide both the source and the photo, while ML topic items hide only the
		// source. In both cases the edit button appears only when the item's author id equals the
		// current user id, which must parse as an integer.
		if(this.data.type == NewsItem.NewsItemType.FORUM_ITEM)
		{
			textSource.setVisibility(View.GONE);
			imgPhoto.setVisibility(View.GONE);
			if(this.data.userId == Integer.parseInt(Utils.getCurrentUserId(this)))
			{
				Button editTopic = (Button)findViewById(R.id.btn_edit_topic);
				editTopic.setVisibility(View.VISIBLE);
			}
		}
		else if(this.data.type.equals(NewsItem.NewsItemType.ML_TOPIC_ITEM))
		{
			textSource.setVisibility(View.GONE);
			if(this.data.userId == Integer.parseInt(Utils.getCurrentUserId(this)))
			{
				Button editTopic = (Button)findViewById(R.id.btn_edit_topic);
				editTopic.setVisibility(View.VISIBLE);
			}
		}
		// Only an empty link hides the website row and its divider; a null link does not equal ""
		// and keeps them visible.
		if("".equals(this.data.link))
		{
			 findViewById(R.id.layout_website).setVisibility(View.GONE);
			 findViewById(R.id.link_divider).setVisibility(View.GONE);
			
		}
		
		AQuery aquery = new AQuery(imgPhoto).id(imgPhoto.getId());
		aquery.image(this.data.image, false, true, width, 0);

		textTitle.setText(this.data.title);
		textDate.setText(dateToString(this.data.articleDate));
		textSource.setText(getString(R.string.news_article_source) + " " + this.data.source);
		textBody.setText(this.data.body);
		textCopyright.setText(this.data.terms);
		
		// The comment count arrives as text and must parse as an integer. Zero shows the start
		// button. Otherwise the add button shows the count with a singular or plural label: 1
		// gives "1 " plus the singular string, and 5 gives "5 " plus the plural one.
		int numOfComments = Integer.parseInt(this.data.numOfComments);		
		if (numOfComments == 0)
		{
			Button btnStartComments = (Button)findViewById(R.id.btn_news_start_comments);
			btnStartComments.setVisibility(View.VISIBLE);
			btnStartComments.setTag(this.data);
			
			Button btnAddComments = (Button)findViewById(R.id.btn_news_add_comments);
			btnAddComments.setVisibility(View.GONE);
		}
		else
		{
			Button btnAddComments = (Button)findViewById(R.id.btn_news_add_comments);
			btnAddComments.setVisibility(View.VISIBLE);
			btnAddComments.setTag(this.data);
			
			Button btnStartComments = (Button)findViewById(R.id.btn_news_start_comments);
			btnStartComments.setVisibility(View.GONE);
			
			StringBuilder buttonText = new StringBuilder();
			if(1 == numOfComments)
			{
				btnAddComments.setText(buttonText.append(numOfComments).append(' ').append(getString(R.string.newsfeed_add_comments_comennt)).toString());
			}
			else
			{
				btnAddComments.setText(buttonText.append(numOfComments).append(' ').append(getString(R.string.newsfeed_add_comments_comennts)).toString());	
			}
		}
	
		Button btnShare = (Button)findViewById(R.id.btn_news_share);
		btnShare.setVisibility(View.VISIBLE);
		btnShare.setTag(this.data);
	}
	
	public void onStartCommentsClick(View v)
	{
		startCommenstActivity(this.data);
	}
	
	/**
	 * The item reaches CommentsActivity through the shared FiTState.newsItem field, not the
	 * intent; only the delete flag goes as an extra.
	 */
	private void startCommenstActivity(NewsItem item) {
		
		FiTState.newsItem = item;
		Intent detailIntent = new Intent(this, CommentsActivity.class);
		
		detailIntent.putExtra("deletepermissions", this.canDelete);
		
		startActivity(detailIntent);
		
	}
	
	public void onAddCommentsClick(View v)
	{
		startCommenstActivity(this.data);
	}
	
	/**
	 * Only the title and body are sent, so the edit screen returns no article type;
	 * onActivityResult reads just the title and body.
	 */
	public void onEditTopic(View v)
	{
		Intent intent = new Intent(this,NewForumTopicActivity.class);
		intent.putExtra("title", data.title);
		intent.putExtra("body", data.body);
		startActivityForResult(intent,EDIT_TOPIC);
	}

	private String dateToString(Date date) {
		  // Weekday and month are written in full, in the device's default locale.
		  DateFormat format = new SimpleDateFormat("EEEE d MMMM yyyy", Locale.getDefault());
		  return format.format(date);
	}
	
	@Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) 
    {
        if (resultCode == RESULT_OK) 
        {
            Log.d(TAG, "requestCode:" + reqCode);
            if(reqCode==EDIT_TOPIC)
            {
                String getTitle = data.getExtras().getString("title");
                String getBody = data.getExtras().getString("body");              
                                
                // Both fields must be non-empty for an update. The pair is wrapped as a
                // one-element String[][] because AsyncTask takes varargs, and doInBackground reads
                // it back as data[0][0] and data[0][1].
                if (!"".equals(getTitle) && !"".equals(getBody))
                    new EditTopicTask().execute(new String[][]{ {getTitle, getBody} });
            }    
        }
    }
	
	public void showDialog(String message)
	{
		final Dialog dialogInvalid = new Dialog(this, R.style.NewDialog);
		
		LayoutInflater inflater = LayoutInflater.from(this);
	    View attentionDialog = inflater.inflate(R.layout.dialog_general, null);
	    final TextView textView = (TextView)attentionDialog.findViewById(R.id.general_dialog_text);
	    textView.setText(message);
	    Button dialogButton = (Button)attentionDialog.findViewById(R.id.btn_dialog_alertbox_base_ok);
	    dialogButton.setOnClickListener(new View.OnClickListener() {
   			
   			@Override
   			public void onClick(View v) {
   			
   				dialogInvalid.dismiss();
   				
   			}
   		});
	   	dialogInvalid.setContentView(attentionDialog);
	   	dialogInvalid.setCancelable(true);
	    dialogInvalid.show();
	}
	
	public void viewWebsite(View v)
	{
		// The article's link opens in another in-app screen under the "URL_KEY" extra.
		Intent webIntent = new Intent(this, BetfredActivity.class);
		webIntent.putExtra("URL_KEY", this.data.link);
		startActivity(webIntent);
	}
	
	public void onShareClick(View v)
	{
		
	}
	/**
	 * Sends the edited title and body for the current item and refreshes the team news, showing
	 * its own loading dialog meanwhile. err and errMessage carry the outcome from the background
	 * thread to onPostExecute.
	 */
	private class EditTopicTask extends AsyncTask<String[], Void, SimpleResponse> {

		private Dialog dialogLoading;
		private ClientError err;
		private String errMessage;

		@Override
		protected void onPreExecute() {
			dialogLoading = new Dialog(NewsActivity.this, R.style.NewDialog);
			LayoutInflater inflater = LayoutInflater.from(NewsActivity.this);
			View dialogChallengeAccept = inflater.inflate(R.layout.dialog_alertbox_loading, null);

			dialogLoading.setContentView(dialogChallengeAccept);
			dialogLoading.setCancelable(true);
			dialogLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
	
				@Override
				public void onCancel(DialogInterface dialog) {
					dialogLoading.dismiss();
					// cancel(false) does not interrupt the running update. AsyncTask then calls
					// onCancelled instead of onPostExecute, so no result dialog or reload follows.
					cancel(false);
				}
			});
			dialogLoading.show();
		}

		@Override
		protected SimpleResponse doInBackground(String[]... data) {
			
			SimpleResponse joinResponse = null;
			String title = data[0][0];
			String body = data[0][1];
			try {
				// The type id is the type's number, as the other requests send it.
				String typeId = NewsActivity.this.data.type.toString();
				ClientOperation co = ClientOperation.getInstance();
				joinResponse = co.updateNewsTopic(NewsActivity.this.data.articleId, title, body,typeId);
				NewsfeedManager.getInsatnce().resetNormal();
				
				try {
					// Waits 1.4 seconds on the background thread before the team news is fetched
					// again; an interruption is only logged, and the fetch still runs.
					Thread.sleep(1400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			    co.getUserTeamNews(false);
			    
				// Reached only when none of the calls above threw.
				err = ClientError.NO_ERROR;				
			} catch (FiTConnectionExeption e)
			{
				err = ClientError.CONNECTION_ERROR;
			}
			catch (FiTWrongServerResponce e)
			{
				err = ClientError.WRONG_SERVER_RESPONCE;
				errMessage = e.getLocalizedMessage();
			}
			
			// Null when updateNewsTopic threw; onPostExecute reads the result only in the NO_ERROR
			// case.
			return joinResponse;
		}
		

		@Override
		protected void onPostExecute(SimpleResponse result) {
			
			Log.d("CommentsActivity", "resp:" + (result != null ? result.description : null));
			// WRONG_SERVER_RESPONCE shows the message carried by the server response error.
			switch (err) {
				case CONNECTION_ERROR:
					showDialog(getString(R.string.dialog_internet_connection_error_message));
					break;
				case NO_ERROR:
					
					showDialog(result.description);
					// A successful update shows the server's description and reloads the article
					// with the reload flag set.
					getActivityData(true);
					break;
	
				case WRONG_SERVER_RESPONCE:
					showDialog(errMessage);
					break;
				default:
					break;
			}
			dialogLoading.dismiss();
		}
	}
}
