/*
 * Lets the user compose a poll and submit it to the server. Answer rows are added and removed at
 * the end of mPollOptionsContainer. done reads the title, the description and every non-empty
 * answer, and checks them with verifiedPoll. Only if they pass does it show a loading dialog and
 * post the request with this activity as the listener. The JSON reply arrives in setResponse,
 * which dismisses the loading dialog, sets isComplete and shows a message dialog. OK on that
 * dialog closes the screen with RESULT_OK only when isComplete is set, so OK on a validation
 * message leaves the form open.
 */
package com.bridatro.goalus.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.webClient.AQueryResponseListener;
import com.bridatro.goalus.webClient.ClientOperation;
import com.bridatro.goalus.webClient.SessionManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewForumPollActivity extends Activity implements AQueryResponseListener
{
    private final int UPDATE_TOPIC_REQUEST = 4;
    private EditText mPollTitle, mPollBody;
    private ViewGroup mPollOptionsContainer;
    private Context mContext;
    private Dialog mLoadingDialog, mMsgDialog;
    /**
     * Set to true when any JSON reply arrives, null or not, and cleared by onMsgDialogOk. It tells
     * the OK handler whether the message shown is the request's outcome or a validation error.
     */
    private boolean isComplete;
    /**
     * Filled from the "articletype" extra and sent unchanged as "typeid". It stays null when the
     * intent has no extras.
     */
    private String articleType;

    private static final String TAG = NewForumPollActivity.class.getCanonicalName();
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_new_forum_poll);
        mContext = this;

        mPollTitle = (EditText)findViewById(R.id.poll_title);
        mPollBody = (EditText)findViewById(R.id.poll_body);
        mPollOptionsContainer = (ViewGroup)findViewById(R.id.poll_options_container);

        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            mPollTitle.setText(extras.getString("title"));
            mPollBody.setText(extras.getString("body"));
            articleType = extras.getString("articletype");
        }
    }

    public void onAddPollAnswer(View v)
    {
        LayoutInflater minusInflator = LayoutInflater.from(this);
        LinearLayout view = new LinearLayout(this);
        // Inflating with a non-null root attaches the row to the new LinearLayout and returns that
        // root, so each container child is a wrapper around one row. constructOptionsJson still
        // reaches the text field because findViewById searches descendants.
        view = (LinearLayout) minusInflator.inflate(R.layout.l_newpolloption_minus, view);
        mPollOptionsContainer.addView(view);
    }

    public void onRemovePollAnswer(View v)
    {
        // Removes the most recently added row; with no rows left the call does nothing.
        if (mPollOptionsContainer.getChildCount() > 0)
            mPollOptionsContainer.removeViewAt(mPollOptionsContainer.getChildCount() - 1);
    }

    /**
     * Verifies the poll parameters, if one fails it will display a dialog explaining that particular error.
     * @param params The parameters for the poll
     * @param numOfOptions The number of options in the poll
     * @return True if all parameters are valid, false otherwise.
     */
    private boolean verifiedPoll(HashMap<String, Object> params, int numOfOptions)
    {
        String title = (String)params.get("title");
        String body = (String)params.get("body");

        // Checks run in the order title, description, answer count, and only the first failure's
        // message is shown.
        if (title.length() == 0)
        {
            mMsgDialog = Utils.showMesageDialog(this, mContext.getString(R.string.polltitleismissing));
            return false;
        }

        if (body.length() == 0)
        {
            mMsgDialog = Utils.showMesageDialog(this, mContext.getString(R.string.polldescriptionismissing));
            return false;
        }

        // The count covers non-empty answers only: three rows with one left blank give 2 and pass,
        // while two rows with one blank give 1 and fail.
        if (numOfOptions < 2)
        {
            mMsgDialog = Utils.showMesageDialog(this, mContext.getString(R.string.pollrequiresatleasttwooptions));
            return false;
        }

        return true;
    }

    public void done(View v)
    {
        HashMap<String, Object> params = new HashMap<String, Object>();
        String method = FiTConfig.URL_ADD_POLL;
        params.put("title", mPollTitle.getText().toString());
        params.put("body", mPollBody.getText().toString());
        params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
        params.put("typeid", articleType);

        ArrayList<String> options = constructOptionsJson();

        Gson json = new Gson();
        // The answers travel as one JSON array string, so the rows "Yes" and "No" become
        // ["Yes","No"].
        params.put("options", json.toJson(options));

        // The loading dialog must exist before the request is sent, because setResponse dismisses
        // mLoadingDialog without checking it.
        if (verifiedPoll(params, options.size()))
        {
            mLoadingDialog = Utils.ShowLoadingDialog(this);
            ClientOperation.getInstance().AQueryPostRequestForJSONObject(this, this, method, params, FiTConfig.REQUEST_ID.kAddPoll);
        }
    }

    private ArrayList<String> constructOptionsJson()
    {
        int optionsCount = mPollOptionsContainer.getChildCount();
        ArrayList<String> options = new ArrayList<String>();
        for(int i = 0; i < optionsCount; i++)
        {
            View v = mPollOptionsContainer.getChildAt(i);
            EditText option = (EditText)v.findViewById(R.id.poll_option_text);
            String optionText = option.getText().toString();
            // Text is not trimmed, so a row holding only spaces counts as an answer, while an
            // empty row is skipped.
            if (optionText.length() > 0)
                options.add(optionText);
        }

        return options;
    }

    @Override
    public void setResponse(JSONArray response, FiTConfig.REQUEST_ID reqId)
    { }

    @Override
    public void setResponse(JSONObject response, FiTConfig.REQUEST_ID reqId)
    {
        mLoadingDialog.dismiss();
        Log.d(TAG, "response:" + response);
        // Set for a null reply too, so OK on the connection-failure message also closes the screen
        // with RESULT_OK.
        isComplete = true;
        if (response != null)
            mMsgDialog = Utils.showMesageDialog(this, response.optString("description"));
        else
            mMsgDialog = Utils.showMesageDialog(this, mContext.getString(R.string.failedtoconnecttoservertocreatenewpoll));
    }

    public void onMsgDialogOk(View v)
    {
        mMsgDialog.dismiss();
        // After a reply the flag is cleared and an empty result Intent is returned. After a
        // validation message the dialog simply closes and editing continues.
        if (isComplete)
        {
            isComplete = false;
            Intent data = new Intent();
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
