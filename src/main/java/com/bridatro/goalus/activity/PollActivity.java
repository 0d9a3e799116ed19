/*
 * Shows one poll and lets the user vote, open its comments, edit it when they own it, or delete it
 * after confirming. The poll in FiTState.newsItem supplies only the type and article id for a
 * fresh server request. Every reply comes back through setResponse: a refresh replaces data and
 * calls initScreen, a vote triggers a reload, and a delete shows a message. initScreen draws
 * either selectable answer buttons or result bars. onVoteClick relies on those buttons being added
 * in answer order. A delete runs through onRemove, onDialogOk, the server reply and onMsgDialogOk,
 * with deleteQuery carrying the intent between those steps.
 */
package com.bridatro.goalus.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.FiTConfig.REQUEST_ID;
import com.bridatro.goalus.FiTState;
import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.model.NewsItem;
import com.bridatro.goalus.model.NewsItem.PollAnswerItem;
import com.bridatro.goalus.webClient.AQueryResponseListener;
import com.bridatro.goalus.webClient.ClientOperation;
import com.bridatro.goalus.webClient.FiTWrongServerResponce;
import com.bridatro.goalus.webClient.SessionManager;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollActivity extends Activity implements AQueryResponseListener {
	
	private static final String TAG = PollActivity.class.getCanonicalName();
	private static final String[] PERMISSIONS = new String[] { "publish_stream", "read_stream", "offline_access" };
	
	private NewsItem data;
	/**
	 * The answer button last clicked. onVoteClick looks up its index in the container, which is -1
	 * when nothing is chosen or when a refresh has since cleared the buttons.
	 */
	View prvAnswer = null;
	private Dialog loadingDialog;
	private Dialog mQueryDialog;
	private Dialog mMsgDialog; 
	private Context mContext;
	
	/**
	 * Set by onRemove so that the shared dialog callbacks onDialogOk and onMsgDialogOk know a
	 * delete is under way. onMsgDialogOk clears it before finishing.
	 */
	private boolean deleteQuery;
	/**
	 * Read from the launching intent and passed unchanged to CommentsActivity. Missing extras
	 * leave it false.
	 */
	private boolean canDelete;
	/**
	 * Loading dialog of the delete request only; the vote and refresh requests use loadingDialog.
	 */
	private Dialog dialogLoading;
	/**
	 * Request code for EditForumPollActivity. onActivityResult reloads the poll only for this code
	 * together with RESULT_OK.
	 */
	private int EDIT_POLL = 200;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_polls);
		mContext = this;
		// The passed poll is only a starting point: updatePollItem replaces it with the server's
		// copy, and initScreen runs only once that reply arrives.
		data = FiTState.newsItem;
		updatePollItem();

		Bundle extras = getIntent().getExtras();
		if(extras != null){
			this.canDelete = extras.getBoolean("deletepermissions");
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed edit leaves the shown poll as it is.
		if(resultCode == Activity.RESULT_OK){
			Log.d(TAG, "requestCode:" + requestCode);
			if(requestCode == EDIT_POLL) {
				updatePollItem();
			}
		}
	}
	
	private void initScreen(){
		TextView tvTitle = (TextView) findViewById(R.id.text_news_title);
		TextView tvDate  = (TextView) findViewById(R.id.text_news_date);
		TextView tvBody  = (TextView) findViewById(R.id.text_news_body);
		TextView tvCopyright  = (TextView) findViewById(R.id.text_news_copyright);
		
		int newsUserID = data.userId;
		// The current user's id comes back as a string and is parsed. The edit button is made
		// visible only when it matches the poll's owner, and this method never hides it again.
		int currentUserId = Integer.parseInt(Utils.getCurrentUserId(this));
		if(newsUserID == currentUserId){
			Button btEditPoll  = (Button) findViewById(R.id.btn_edit_poll);
			btEditPoll.setVisibility(View.VISIBLE);
		}
		
		int width = getWindowManager().getDefaultDisplay().getWidth();
		
		tvTitle.setText(data.title);
		tvDate.setText(dateToString(data.articleDate));
		
		String source = getString(R.string.news_article_source) + " " + data.source;
		
		tvBody.setText(data.body);
		
		tvCopyright.setText(data.terms);
		
		//adding comments
		int noComments = Integer.parseInt(data.numOfComments);
		// numOfComments arrives as a string. Zero shows the start-comments button; otherwise the
		// add-comments button is labelled with the count, taking the singular string for 1 and the
		// plural string for 3.
		if(noComments == 0){
			Button btStartComments  = (Button) findViewById(R.id.btn_news_start_comments);
			btStartComments.setVisibility(View.VISIBLE);
			btStartComments.setTag(data);
		}else{
			Button btAddComments  = (Button) findViewById(R.id.btn_news_add_comments);
			btAddComments.setVisibility(View.VISIBLE);
			btAddComments.setTag(data);
			
			String text = new StringBuilder()
			.append(noComments)
			.append(' ')
			.append(noComments == 1 ? getString(R.string.newsfeed_add_comments_comennt) : getString(R.string.newsfeed_add_comments_comennts))
			.toString();
			btAddComments.setText(text);
		}
		
		//binding data
		Button btVote  = (Button) findViewById(R.id.btn_poll_vote);
		
		// Summed as a double so that each answer's share below uses floating division. Vote counts
		// arrive as strings.
		double totalVotes = 0;
		for(int i= 0; i < data.answers.size(); i++){
			totalVotes += Integer.parseInt(data.answers.get(i).votes);
		}
		
		ViewGroup vgContainerItems = (ViewGroup) findViewById(R.id.main_polls_container);
		// Cleared first because initScreen runs after every refresh, and the children must stay in
		// the same order as data.answers for onVoteClick.
		vgContainerItems.removeAllViews();
		
		// Before voting, one selectable button is added per answer, in answer order, so a child's
		// index equals its answer's index.
		if(!data.hasVoted){
			//answers
			for(int i = 0; i < data.answers.size(); i++){
				Button bAnswer = answerButton(data.answers.get(i), i);
				
				vgContainerItems.addView(bAnswer);
			}
			//end answers
			
		}else{
			// After voting, the vote button is hidden and each answer shows a bar and a percentage
			// instead.
			btVote.setVisibility(View.INVISIBLE);
			
			for(int i = 0; i < data.answers.size(); i++){
				NewsItem.PollAnswerItem answer = data.answers.get(i);
				LayoutInflater inflater = LayoutInflater.from(this);
				View custView = inflater.inflate(R.layout.poll_bar_layout, null);
				TextView tvAnswer = (TextView) custView.findViewById(R.id.answer_text);
				
				View bar = custView.findViewById(R.id.poll_bar);
				TextView	tvPercent = (TextView) custView.findViewById(R.id.poll_percent);
				int votes = Integer.parseInt(answer.votes);
				
				DecimalFormat decimalFormat = new DecimalFormat("#.#");
				double quota = 0;
				
				// With no votes the share stays 0, because dividing by a zero double would give
				// NaN.
				if(totalVotes != 0){
					// For example, 3 of 12 votes gives 25.0, and 1 of 3 gives 33.33…, which the
					// #.# format shows as 33.3%.
					quota = (double) 100 * (votes / totalVotes);
				}
	
				
				tvAnswer.setText(answer.answerText);
				// The bar is scaled so that 100 percent is 300 pixels: 25 percent sets a width of
				// 75, and the int cast truncates any fraction.
				bar.getLayoutParams().width = (int) (quota / 100 * 300);
				
				tvPercent.setText(decimalFormat.format(quota) + "%");
				
				vgContainerItems.addView(custView);
			}
		}
		
	}
	
	/**
	 * Builds an unselected answer button. Its click handler keeps at most one button selected by
	 * clearing the previous one and recording the clicked one in prvAnswer. Clicking the button
	 * already chosen leaves it selected, because it is cleared first and then toggled back on.
	 */
	private Button answerButton(PollAnswerItem answer, int position) {
		Button button = new Button(this);
		button.setPadding(Utils.convertToDisplayMetrics(10, this),0,0,0);
		button.setBackgroundResource(R.drawable.cell_poll_check);
		button.setText(answer.answerText);
		button.setTextColor(getResources().getColor(R.color.kBodyTextColour));
		button.setGravity(Gravity.CENTER_VERTICAL);
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(prvAnswer != null){
					prvAnswer.setSelected(false);
				}
				
				boolean newState = !v.isSelected();
				v.setSelected(newState);
				prvAnswer = v;
				
			}
		});
		
		return button;
	}

	/**
	 * Posts the vote for the selected answer button; with no selection the index is -1 and nothing
	 * is sent. The reply reaches setResponse as kPostVote, which shows the server's description
	 * and reloads the poll.
	 */
	public void onVoteClick(View view){
		ViewGroup vgContainerItems = (ViewGroup) findViewById(R.id.main_polls_container);
		int answerPosition = vgContainerItems.indexOfChild(prvAnswer);
		
		if(answerPosition != -1){
			PollAnswerItem selectedItem = data.answers.get(answerPosition);
			
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
			params.put("newspollid", String.valueOf(data.articleId));
			params.put("answerid", selectedItem.answerId);
			params.put("typeid", String.valueOf(data.type));
			
			loadingDialog = Utils.ShowLoadingDialog(this);
			ClientOperation.getInstance().AQueryPostRequestForJSONObject(this, this, FiTConfig.URL_POST_VOTE, params, REQUEST_ID.kPostVote);
		}
		
	}
	
	public void onStartCommentsClick(View view){
		startCommenstActivity(data);
	}
	
	/**
	 * Hands the poll over through the shared FiTState.newsItem rather than the intent, and passes
	 * the delete permission as an extra.
	 */
	private void startCommenstActivity(NewsItem item){
		FiTState.newsItem = item;
		Intent action = new Intent(this, CommentsActivity.class);
		action.putExtra("deletepermissions", this.canDelete);
		startActivity(action);
	}
	
	public void onAddCommentsClick(View view){
		startCommenstActivity(data);
	}
	
	/*******/

    private String dateToString(Date dateParam) {
    	String result = null;
    	// Formats as full weekday name, day of month, full month name and four-digit year, in the
    	// device's default locale.
    	result = new SimpleDateFormat("EEEE d MMMM yyyy", Locale.getDefault()).format(dateParam);
    	return result;
    }
    
	/**
	 * Opens the editor with the poll's id, type, title and body, plus its answers as a JSON array
	 * string of answerid/answertext objects. The result returns to onActivityResult under
	 * EDIT_POLL.
	 */
	public void onEditPoll(View view) {
		Log.d(TAG, "edit poll");
		Intent action = new Intent(this, EditForumPollActivity.class);

		action.putExtra("pollid", this.data.articleId);
		action.putExtra("type", Integer.parseInt(this.data.type.toString()));
		action.putExtra("title", this.data.title);
		action.putExtra("body", this.data.body);
		
		JSONArray answersArray = new JSONArray();
		Gson gson = new Gson();
		for(NewsItem.PollAnswerItem item : this.data.answers) {
			JSONObject object = new JSONObject();
			try {
				object.put("answerid", item.answerId);
				object.put("answertext", item.answerText);
				answersArray.put(object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		action.putExtra("answers", answersArray.toString());
		
		startActivityForResult(action, EDIT_POLL);
	}
	
	/**
	 * Only asks for confirmation; the delete request itself is sent from onDialogOk.
	 */
	public void onRemove(View view) {
		this.deleteQuery = true;
		mQueryDialog = Utils.showQueryDialog(this, mContext.getString(R.string.areyousureyouwantotdeletethispoll));
		
	};
	
	/*******/
	
	public void onMsgDialogOk(View view){
		// mMsgDialog is created here only by the delete reply, so acknowledging it with
		// deleteQuery set closes the poll screen.
		mMsgDialog.dismiss();
		if(deleteQuery){
			deleteQuery = false;
        	finish();
        }
	}
	
	public void onDialogOk(View view){
		mQueryDialog.dismiss();
        // deleteQuery stays set here and is cleared only in onMsgDialogOk, after the server
        // replies.
        if(deleteQuery){
			this.deletePoll();
        }
        
	}
	
	public void onDialogCancel(View view){
		// Cancelling dismisses the dialog but does not clear deleteQuery.
		mQueryDialog.dismiss();
	}
	
	/*******/
	private void deletePoll(){
		// Sends the session, type and article id; the reply is handled in setResponse under
		// kDeleteNewsItem.
		if(data != null){
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
			params.put("typeid", String.valueOf(this.data.type));
			params.put("articleid", String.valueOf(this.data.articleId));	
			dialogLoading = Utils.ShowLoadingDialog(this);
			ClientOperation.getInstance().AQueryPostRequestForJSONObject(this, this, FiTConfig.URL_DELETE_NEWS_ITEM, params, REQUEST_ID.kDeleteNewsItem);
			
		
		}
		
	}
	private void updatePollItem() {
		// Fills the URL template with session, type and article id. The reply reaches setResponse
		// as kGetNewsItem, which replaces data and redraws; nothing is requested when data is
		// null.
		if(data != null){
			loadingDialog = Utils.ShowLoadingDialog(this);
			String urlToRequest = String.format(
					FiTConfig.URL_GET_NEWSITEM,
					SessionManager.getInstance().getDefaultSessionID(),
					String.valueOf(this.data.type),
					String.valueOf(this.data.articleId) 
			);

			ClientOperation.getInstance().simpleAQueryRequestForJSONObject(getApplicationContext(), this, urlToRequest, REQUEST_ID.kGetNewsItem);
		}
	}

	/*******/

	
	private void showOkDialog(String message){
    	// A standalone, cancelable dialog separate from mMsgDialog, so acknowledging a vote result
    	// never runs the finish logic in onMsgDialogOk.
    	final Dialog dialogInvalid = new Dialog(this, R.style.NewDialog);
    	LayoutInflater inflater = LayoutInflater.from(this);
		View dialogLayout = inflater.inflate(R.layout.dialog_general, null);
		
		TextView tvMessage = (TextView) dialogLayout.findViewById(R.id.general_dialog_text);
		tvMessage.setText(message);
		
		Button okButton = (Button) dialogLayout.findViewById(R.id.btn_dialog_alertbox_base_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogInvalid.dismiss();
			}
		});
		dialogInvalid.setContentView(dialogLayout);
		dialogInvalid.setCancelable(true);
		dialogInvalid.show();
    }
	
	/**
	 * The single entry point for all three requests, told apart by identifier. A null object shows
	 * nothing beyond dismissing the loading dialogs.
	 */
	@Override
	public void setResponse(JSONObject jsonObject, REQUEST_ID identifier) {
		loadingDialog.dismiss();
		// the delete request shows its own loading dialog
		if(identifier == REQUEST_ID.kDeleteNewsItem && dialogLoading != null){
			dialogLoading.dismiss();
		}
		if(jsonObject != null){
			if(identifier == REQUEST_ID.kPostVote){
				try {
					showOkDialog(jsonObject.getString("description").toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reloading brings in hasVoted and the new counts, so initScreen switches to
				// result bars; this happens even when description is missing.
				updatePollItem();
			} else if(identifier == REQUEST_ID.kGetNewsItem){
				try {
					// If the reply cannot be parsed, the exception is thrown before assignment, so
					// data and the screen keep their previous state.
					data = new NewsItem(jsonObject);
					this.initScreen();
				} catch (FiTWrongServerResponce e) {
					e.printStackTrace();
				}
			} else if(identifier == REQUEST_ID.kDeleteNewsItem){
				// Its OK button reaches onMsgDialogOk, which finishes the activity because
				// deleteQuery is still set.
				mMsgDialog = Utils.showMesageDialog(this, jsonObject.optString("description"));
			}		
		}
	}

	@Override
	public void setResponse(JSONArray jsonArray, REQUEST_ID identifier) {
		
	}
}
