/*
 * Edits an existing forum poll: the intent extras prefill the title, body and answer rows, the
 * user can add or remove rows, and done posts the result to the edit-poll endpoint. The original
 * answers stay in mOriginalAnswers. Each time options are built, every non-empty row becomes an
 * active entry and every original answer whose id no longer appears becomes a deleted entry.
 * Validation and the request each rebuild that list from the current rows, so the row views are
 * the only record of the user's edits. An "ok" reply ends the activity with RESULT_OK.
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
import com.bridatro.goalus.LoadingView;
import com.bridatro.goalus.R;
import com.bridatro.goalus.RequestManager;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.webClient.AQueryResponseListener;
import com.bridatro.goalus.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditForumPollActivity extends Activity implements AQueryResponseListener
{
    private static final String     TAG = EditForumPollActivity.class.getCanonicalName();

    private Context                 mContext;
    private EditText                mPollTitle;
    private EditText                mPollBody;
    private Dialog                  mMsgDialog;
    /**
     * Answers from the "answers" extra, each with answerid and answertext; null if there were no
     * extras or the string did not parse. getDeletedAnswers writes a "d" status into these
     * objects.
     */
    private JSONArray               mOriginalAnswers;
    private ViewGroup               mPollOptionsContainer;
    /**
     * Built with String.valueOf from an int extra, so a missing pollid key gives "0" because
     * Bundle.getInt defaults to 0; it is null only when the intent had no extras.
     */
    private String                  pollId;
    private String                  pollType;
    /**
     * Set by setResponse and cleared by onMsgDialogOk, which finishes the activity only while this
     * is true.
     */
    private boolean                 isComplete;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_new_forum_poll);
        mContext = this;
        mPollTitle = (EditText) findViewById(R.id.poll_title);
        mPollBody = (EditText) findViewById(R.id.poll_body);
        mPollOptionsContainer = (ViewGroup) findViewById(R.id.poll_options_container);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            mPollTitle.setText(bundle.getString("title"));
            mPollBody.setText(bundle.getString("body"));
            pollId = String.valueOf(bundle.getInt("pollid"));
            pollType = String.valueOf(bundle.getInt("type"));
            String jsonString = bundle.getString("answers");
            try
            {
                mOriginalAnswers = new JSONArray(jsonString);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        if (mOriginalAnswers != null)
        {
            populateAnswers();
        }
    }

    private void populateAnswers()
    {
        int size = mOriginalAnswers.length();
        for (int x = 0; x < size; x++)
        {
            try
            {
                JSONObject object = mOriginalAnswers.getJSONObject(x);
                // The layout already holds the first two option rows, so a row is added only from
                // the third answer on, and child x exists for each x. Example: four answers add
                // two rows, giving children 0 to 3.
                if (x > 1)
                {
                    onAddPollAnswer(null);
                }
                View view = mPollOptionsContainer.getChildAt(x);
                EditText text = (EditText) view.findViewById(R.id.poll_option_text);
                text.setText(object.getString("answertext"));
                // The tag carries the server id of the answer; constructOptionsJson reads it back
                // to tell kept originals from new rows.
                text.setTag(object.getString("answerid"));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Also called with a null view from populateAnswers; the parameter is not used.
     */
    public void onAddPollAnswer(View v)
    {
        // Inflating into a fresh LinearLayout with no attach flag attaches the layout to it and
        // returns that wrapper, so the wrapper is the row added to the container.
        View optionView = LayoutInflater.from(this).inflate(R.layout.l_newpolloption_minus, new LinearLayout(EditForumPollActivity.this));
        mPollOptionsContainer.addView(optionView);
    }

    public void onRemovePollAnswer(View v)
    {
        // Removal happens only above two rows, so this method never leaves fewer than two.
        if (mPollOptionsContainer != null && mPollOptionsContainer.getChildCount() > 2)
        {
            // The pressed view sits two levels below the row that is a direct child of the
            // container.
            View removeIcon = (View) (v.getParent().getParent());
            Integer index = mPollOptionsContainer.indexOfChild(removeIcon);
            if (mPollOptionsContainer.getChildCount() > index)
                mPollOptionsContainer.removeViewAt(index);
        }
    }

    private boolean isInOriginalAnswers(String answerId)
    {
        if (mOriginalAnswers == null)
            return false;
        int size = mOriginalAnswers.length();
        for (int x = 0; x < size; x++)
        {
            JSONObject object = mOriginalAnswers.optJSONObject(x);
            // Ids are compared ignoring case; the "d" status that getDeletedAnswers writes is not
            // checked here.
            if (object != null && object.optString("answerid").equalsIgnoreCase(answerId))
            {
                Log.d(TAG, "in original answers:" + answerId);
                return true;
            }
        }
        return false;
    }

    private boolean verifiedPoll()
    {
        String title = mPollTitle.getText().toString();
        String body = mPollBody.getText().toString();
        if (title.length() == 0)
        {
            Utils.simpleAlert(this, mContext.getString(R.string.polltitleismissing));
            return false;
        }
        if (body.length() == 0)
        {
            Utils.simpleAlert(this, mContext.getString(R.string.polldescriptionismissing));
            return false;
        }
        // The built list also holds deleted originals with status "d", so only the "a" entries
        // count, one per non-empty row. Example: three rows with one left blank give two "a"
        // entries and pass.
        ArrayList<JSONObject> array = constructOptionsJson();
        int kept = 0;
        for (JSONObject obj : array)
            if ("a".equals(obj.optString("status")))
                kept++;
        if (kept < 2)
        {
            Utils.simpleAlert(this, mContext.getString(R.string.pollrequiresatleasttwooptions));
            return false;
        }
        return true;
    }

    public void done(View v)
    {
        // Validation runs only with a data connection; offline, an alert shows and nothing is
        // sent.
        if (Utils.dataConnection(this))
        {
            if (verifiedPoll())
            {
                LoadingView.showLoading(this, true);
                RequestParams params = new RequestParams();
                params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
                params.put("title", mPollTitle.getText().toString());
                params.put("body", mPollBody.getText().toString());
                // Rebuilt rather than taken from verifiedPoll; both calls read the same rows, so
                // they give the same list.
                ArrayList<JSONObject> array = constructOptionsJson();
                JSONArray jsonArray = new JSONArray(array);
                params.put("options", jsonArray.toString());
                params.put("typeid", pollType);
                // newspollid is sent whenever pollId is set, including the "0" that a missing
                // pollid extra yields.
                if (pollId != null && pollId.length()>0)params.put("newspollid", pollId);

                RequestManager.post(FiTConfig.URL_EDIT_POLL, params, new AsyncHttpResponseHandler()
                {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response)
                    {
                        LoadingView.dismissLoading();
                        try
                        {
                            JSONObject data = new JSONObject(new String(response));
                            String responseString = data.optString("response");
                            String description = data.optString("description");
                            // Any reply other than "ok", in any letter case, shows the server
                            // description and keeps the screen open.
                            if (responseString.equalsIgnoreCase("ok"))
                            {
                                handlePollSent(true);
                            }
                            else
                            {
                                Utils.simpleAlert(mContext, description);
                                handlePollSent(false);
                            }
                        }
                        catch (JSONException e)
                        {
                            // A body that is not a JSON object leaves the screen open with no
                            // alert; the loading view is already dismissed.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
                    {
                        LoadingView.dismissLoading();
                        Utils.simpleAlert(mContext, mContext.getString(R.string.failedtoeditpoll));
                    }
                });
            }
        }
        else
        {
            Utils.simpleAlert(this, getResources().getString(R.string.offlineerror));
        }
    }

    /**
     * Only the success branch acts; a failed send leaves the screen open for another try.
     */
    private void handlePollSent(boolean isSuccessful)
    {
        if (isSuccessful)
        {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    /**
     * Returns a list with all the options that the user has entered, followed by the
     * original answers that were removed.
     */
    private ArrayList<JSONObject> constructOptionsJson()
    {
        ArrayList<JSONObject> answers = new ArrayList<JSONObject>();
        // Example: originals 5, 6 and 7; rows "A" tagged 5, "B" untagged, and a blank row tagged
        // 7. The result is {5,A,a} and {0,B,a}, then 6 and 7 with status d, because the blank row
        // is skipped and the row for 6 was removed.
        int size = mPollOptionsContainer.getChildCount();
        for (int x = 0; x < size; x++)
        {
            View optionView = mPollOptionsContainer.getChildAt(x);
            EditText optionText = (EditText) optionView.findViewById(R.id.poll_option_text);
            String text = optionText.getText().toString();
            if (text.length() > 0)
            {
                String id = "0";
                try
                {
                    id = optionText.getTag().toString();
                }
                catch (Exception e)
                {
                    // Options without a tag are new and keep the id "0".
                }
                boolean isInOriginal = isInOriginalAnswers(id);
                JSONObject obj = new JSONObject();
                try
                {
                    // A tag that matches no original answer is sent as "0", the same as a new row.
                    id = isInOriginal ? id : "0";
                    obj.put("answerid", id);
                    obj.put("answertext", text);
                    obj.put("status", "a");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                answers.add(obj);
            }
        }
        ArrayList<JSONObject> deleted = getDeletedAnswers(answers);
        for (JSONObject obj : deleted)
            answers.add(obj);
        return answers;
    }

    /**
     * Returns the original answers that are no longer among the given answers,
     * marked with the status "d".
     */
    private ArrayList<JSONObject> getDeletedAnswers(ArrayList<JSONObject> newAnswers)
    {
        ArrayList<JSONObject> deletedObjects = new ArrayList<JSONObject>();
        // With no original answers nothing can be deleted and the returned list is empty.
        int sizeOriginal = mOriginalAnswers == null ? 0 : mOriginalAnswers.length();

        for (int x = 0; x < sizeOriginal; x++)
        {
            JSONObject answer = mOriginalAnswers.optJSONObject(x);
            if (answer != null)
            {
                // An original survives if any built entry shares its id, ignoring case.
                boolean isDeleted = true;
                int sizeNew = newAnswers.size();
                for (int y = 0; y < sizeNew; y++)
                {
                    JSONObject newOption = newAnswers.get(y);
                    if (answer.optString("answerid").equalsIgnoreCase(newOption.optString("answerid")))
                    {
                        isDeleted = false;
                    }
                }
                if (isDeleted)
                {
                    try
                    {
                        // The status is written into the original object itself, and that same
                        // object is returned in the list.
                        answer.put("status", "d");
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    deletedObjects.add(answer);
                }
            }
        }
        Log.d(TAG, "deleted Obj:" + deletedObjects.size());
        return deletedObjects;
    }

    /**
     * The array form of the AQueryResponseListener callback does nothing here.
     */
    @Override
    public void setResponse(JSONArray response, FiTConfig.REQUEST_ID requestID)
    {
    }

    /**
     * Marks completion and shows the server description in a dialog kept in mMsgDialog; a null
     * response shows the failure alert instead.
     */
    @Override
    public void setResponse(JSONObject response, FiTConfig.REQUEST_ID requestID)
    {
        Log.d(TAG, "response:" + response);
        isComplete = true;
        if (response != null)
            mMsgDialog = Utils.showMesageDialog(this, response.optString("description"));
        else
        {
            Utils.simpleAlert(mContext, mContext.getString(R.string.failedtoeditpoll));
        }
    }

    /**
     * Relies on mMsgDialog having been created by setResponse; isComplete is cleared before
     * finishing so the result is set once.
     */
    public void onMsgDialogOk(View v)
    {
        mMsgDialog.dismiss();
        if (isComplete)
        {
            isComplete = false;
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }
}
