/*
 * Shows one conversation, chosen by FiTState.messageInboxItem, as a list, and lets the user reply,
 * delete single messages and open the other manager's screen. Conversation JSON is fetched through
 * LoadManager under the URL kept in requestUrl. A cached result is applied at once; otherwise the
 * reply is taken from a local broadcast whose url matches. Both paths end in dataLoaded, which
 * refills messageItems, the list behind MessageAdapter. Posting a comment or deleting a message
 * goes through RequestManager and, on success, forces a fresh fetch so the list follows the
 * server.
 */
package com.bridatro.goalus.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.bridatro.goalus.adapter.MessageAdapter;
import com.bridatro.goalus.model.Message;
import com.bridatro.goalus.webClient.FiTWrongServerResponce;
import com.bridatro.goalus.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    private static final String TAG = MessageActivity.class.getCanonicalName();
    /**
     * Passed to CommentActivity and matched in onActivityResult; it must stay non-negative, since
     * startActivityForResult delivers no result for a negative request code.
     */
    private static final int MAKE_NEW_COMMENT_REQUEST =  0;

    private Context mContext;
    private MessageAdapter mMessageAdapter;
    private ListView mMessageListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Given to MessageAdapter in onCreate and afterwards only cleared and refilled in place, never
     * reassigned, with notifyDataSetChanged called after each change.
     */
    private ArrayList<Message.MessageItem> messageItems = new ArrayList<>();
    /**
     * URL of the latest conversation request; mMessageReceiver ignores broadcasts whose url
     * differs from it.
     */
    private String requestUrl = "";

    @Override
    protected void onResume() 
    {
        super.onResume();
        // The receiver is registered only between onResume and onPause. The fetch that follows
        // runs on every resume, so a reply missed while paused is requested again, with the cached
        // copy allowed.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("loadmanagerloadeddata"));
        getActivityData(false);
    }

    @Override
    protected void onPause()
    {
        super.onPause();  
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_message);
        
        mContext = this;
        mMessageAdapter = new MessageAdapter(this, messageItems);
        mMessageListView = (ListView)findViewById(R.id.conversationList);
        mMessageListView.setAdapter(mMessageAdapter);
        mMessageListView.setOnItemLongClickListener(this);
        mMessageListView.setOnItemClickListener(this);
        
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.messageRefreshLayout);
		mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(
				R.color.kSecondaryColourOFF, R.color.kOctonaryColourOFF,
                R.color.kSecondaryColourOFF, R.color.kOctonaryColourOFF);
        
    }

    private void getActivityData(boolean forceRefresh) 
    {
    	String sessionId = SessionManager.getInstance().getDefaultSessionID();
    	// With no inbox item selected, the conversation id becomes an empty string and is still
    	// formatted into the URL.
    	String conversationid = (FiTState.messageInboxItem != null) ? String.format("%d", FiTState.messageInboxItem.getConversationid()) : "";
		LoadingView.showLoading(this, false);
    	requestUrl = String.format(FiTConfig.g_getconversation_url, sessionId, conversationid);
    	// Returns cached text or null. On null nothing more happens here, and the loading view
    	// stays up until mMessageReceiver gets the matching broadcast; 1000 * 60 * 5 is 300000 ms.
    	String data = LoadManager.getInstance().dataForURLString(requestUrl, forceRefresh, 1000 * 60 * 5);
    	if (data != null) 
    	{
    		LoadingView.dismissLoading();
    	    // Also stops the spinner started by a pull gesture, because onRefresh routes through
    	    // this method.
    	    if (mSwipeRefreshLayout.isRefreshing()) 
    	    { 
    	        mSwipeRefreshLayout.setRefreshing(false); 
    	    }
    	    try 
    	    {
    			dataLoaded(data);
    		} 
    	    catch (JSONException e) 
    		{
				Log.v(TAG, "JSON error when parsing server response for Conversation: " + e.getLocalizedMessage());
				e.printStackTrace();
    		}
		}
    }
    
    private void dataLoaded(String data) throws JSONException 
    { 
		if (data != null) 
		{
			// Cleared before parsing, so if Message rejects the response with
			// FiTWrongServerResponce the list is shown empty rather than stale.
			messageItems.clear();
			Message messageData = null;
			try 
			{
				messageData = new Message(data);
				for (Message.MessageItem item: messageData.getMessageItems()) 
				{
					messageItems.add(item);
				}
			} 
			catch (FiTWrongServerResponce e) 
			{
				e.printStackTrace();
			}
			mMessageAdapter.notifyDataSetChanged();
		}
		else 
		{
			// Reached only from mMessageReceiver, since getActivityData calls dataLoaded with
			// non-null data only.
			Utils.simpleAlert(this, mContext.getString(R.string.failedtogetconversation));
		}
    }
    
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() 
	{
	    @Override
	    public void onReceive(Context context, Intent intent) 
	    {
	    	// The loading and refresh indicators are cleared for every loadmanagerloadeddata
	    	// broadcast, even one whose url does not match.
	    	LoadingView.dismissLoading();
		    if (mSwipeRefreshLayout.isRefreshing()) 
		    { 
		        mSwipeRefreshLayout.setRefreshing(false); 
		    }
	    	String url = intent.getStringExtra("url");
	    	if (url.equals(requestUrl)) 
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
	
    /**
     * onClick method for addComment button
     */
    public void onCommentClick(View v) 
    {
    	Intent intent = new Intent(this, CommentActivity.class);     	
    	startActivityForResult(intent, MAKE_NEW_COMMENT_REQUEST);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) 
    {
        // A cancelled CommentActivity or an empty comment posts nothing.
        if (RESULT_OK == resultCode) 
        {
	    	switch (requestCode) 
	    	{
		        case MAKE_NEW_COMMENT_REQUEST:
		            String comment = intent.getExtras().getString("COMMENT_KEY");
		            if (!comment.equals(""))
		            {
		            	addComment(comment);
		            }
		            break;
		
		        default:
		            // Any other request code that reaches here is reported as a logic error
		            // through FiTAssertExeption.
		            FiTAssertExeption._assert(false, "CommentsActivity.onActivityResult(): logic error - wrong requestCode");
	    	}
    	}
    }
    
    private void addComment(String comment) 
    {
        if (comment.length() > 0) 
        {
        	// Checked first, so when there is no connection an alert is shown and no request is
        	// made.
        	if (Utils.dataConnection(this))
        	{
    			LoadingView.showLoading(this, false);
    			RequestParams params = new RequestParams();
    			params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
    			params.put("message", comment);
    			// Recipient and conversation come from FiTState.messageInboxItem, the same item
    			// that chose the conversation URL.
    			params.put("recipient", String.valueOf(FiTState.messageInboxItem.getRecipientid()));
    			params.put("conversationid", String.valueOf(FiTState.messageInboxItem.getConversationid()));
    	    	
    	        RequestManager.post(FiTConfig.g_addusermessage_url, params, new AsyncHttpResponseHandler()
    	        {
    	        	@Override
    	            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) 
    	            {
    	        		LoadingView.dismissLoading();
    	                String result = new String(responseBody);
    	                try {
							JSONObject jsonObject = new JSONObject(result);
							// Shows the server's description text for any successful HTTP reply,
							// whatever that text says.
							showOkDialog(jsonObject.getString("description"));
						} 
    	                catch (JSONException e) 
    	                {
    	                	Log.v(TAG, "Couldn't parse send message response: " + e.getLocalizedMessage());
    	        			e.printStackTrace();
						}
    	                // Runs even when the response cannot be parsed, and forces past the cache
    	                // so the new message appears.
    	                getActivityData(true);
    	            }
    	            
    	        	@Override
    	            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) 
    	            {
    	        		LoadingView.dismissLoading();
    	                // With no body there is no server text, so a fixed string is shown; in
    	                // neither failure case is the list reloaded.
    	                if (responseBody != null) 
    	                {
	    	        		String result = new String(responseBody);
	    	                try {
								JSONObject jsonObject = new JSONObject(result);
								showOkDialog(jsonObject.getString("description"));
							} 
	    	                catch (JSONException e) 
	    	                {
	    	                	Log.v(TAG, "Couldn't parse send message response: " + e.getLocalizedMessage());
	    	        			e.printStackTrace();
							}
    	                }
    	                else
    	                {
    	                	showOkDialog(mContext.getString(R.string.failedtoaddcomment));
    	                }
    	            }
    	        });
        	}
        	else
        	{
    			Utils.simpleAlert(this, getString(R.string.offlineerror));
        	}
        }
    }
    
    private void showOkDialog(String message)
    {
	    // General dialog whose only button dismisses it; because it is cancelable, back closes it
	    // too.
	    final Dialog dialogInvalid = new Dialog(this, R.style.NewDialog);
	    View view = LayoutInflater.from(this).inflate(R.layout.dialog_general, null);
	    ((TextView)view.findViewById(R.id.general_dialog_text)).setText(message);
	    Button ok_button = (Button)view.findViewById(R.id.btn_dialog_alertbox_base_ok);
	    ok_button.setOnClickListener(new View.OnClickListener() {
	        
	        @Override
	        public void onClick(View v) {
	            dialogInvalid.dismiss();
	        }
	    });
	    dialogInvalid.setContentView(view);
	    dialogInvalid.setCancelable(true);
	    dialogInvalid.show();
    }
    
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) 
	{ 
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
        // only allow pull-to-refresh when the list is scrolled to the top
        int topRowVerticalPosition = 
                (view == null || view.getChildCount() == 0) ?
                    0 : view.getChildAt(0).getTop();
        mSwipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
	}

	@Override
	public void onRefresh() 
	{
		// Forced past the five-minute cache, so a pull always fetches the conversation again.
		getActivityData(true);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, final int pos, long id) 
	{	
		// Taken now, so a reload while the prompt is open cannot change which message goes.
		final Message.MessageItem item = messageItems.get(pos);
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
	    {
	        @Override
	        public void onClick(DialogInterface dialog, int which) 
	        {
	            // Only the positive button deletes; the negative button leaves the list as it is.
	            switch (which){
	            case DialogInterface.BUTTON_POSITIVE:
	            	deleteConversation(item);
	                break;

	            case DialogInterface.BUTTON_NEGATIVE:
	            	// do nothing
	                break;
	            }
	        }
	    };
	    Utils.yesNoAlert(this, getString(R.string.deleteMessageTitle), dialogClickListener);
		// Returning true consumes the long press, so onItemClick is not also fired for it.
		return true;
	}

	/**
	 * Deletes the single message by its messageId. A successful delete forces a reload, and a
	 * failure leaves the list unchanged.
	 */
	private void deleteConversation(Message.MessageItem item) 
	{
    	if (Utils.dataConnection(this))
    	{
			LoadingView.showLoading(this, false);
			RequestParams params = new RequestParams();
			params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
			// messageId of the item captured when the long press happened.
			params.put("messageid", String.valueOf(item.messageId));
	    	
	        RequestManager.post(FiTConfig.g_deletemessage_url, params, new AsyncHttpResponseHandler()
	        {
	        	@Override
	            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) 
	            {
	        		LoadingView.dismissLoading();
	                getActivityData(true);
	            }
	            
	        	@Override
	            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) 
	            {
	        		LoadingView.dismissLoading();
	        		// Uses mContext because inside the anonymous handler this refers to the
	        		// handler, not the activity.
	        		Utils.simpleAlert(mContext,  mContext.getString(R.string.deleteMessageFail));
	            }
	        });
    	}
    	else
    	{
			Utils.simpleAlert(this, getString(R.string.offlineerror));
    	}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) 
	{
		// Only rows whose sendbyme equals Message.SEND_BY_ME.RECEIVE open ManagerActivity; the pos
		// check keeps get() inside the list.
		if(pos < messageItems.size() && messageItems.get(pos).sendbyme.equals(Message.SEND_BY_ME.RECEIVE)){
			Intent viewmanager = new Intent(this, ManagerActivity.class);
			// The manager opened is the recipient id from FiTState.messageInboxItem, not a value
			// taken from the tapped row.
			viewmanager.putExtra("otherManagerId", FiTState.messageInboxItem.getRecipientid());
			startActivity(viewmanager);			
		}
	}
}
