/*
 * Shows the game engine's pending transfers as a list, pads it with empty slots up to the allowed
 * number, reports whether the transfer set is valid along with the remaining budget, and posts the
 * transfers to the server on confirm. onCreate builds the list and its adapter, and updateView
 * refreshes both on resume and on every local "gamengineevent" broadcast. Row buttons call the
 * public handlers with the slot index in the view tag, and most of them hand the work to the
 * FiTGameEngine singleton. Successful confirmation commits the transfers in the engine, then
 * returns to the home screen.
 */
package com.bridatro.goalus.activity;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.FiTGATracker;
import com.bridatro.goalus.LoadManager;
import com.bridatro.goalus.LoadingView;
import com.bridatro.goalus.R;
import com.bridatro.goalus.RequestManager;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.adapter.ScheduledTransfersAdapter;
import com.bridatro.goalus.gameengine.FiTGameEngine;
import com.bridatro.goalus.model.BaseTransferModel;
import com.bridatro.goalus.model.EmptyTransferModel;
import com.bridatro.goalus.model.ScheduledTransfersUsedModel;
import com.bridatro.goalus.model.TeamManager;
import com.bridatro.goalus.model.TransferModel;
import com.bridatro.goalus.webClient.ClientError;
import com.bridatro.goalus.webClient.ClientOperation;
import com.bridatro.goalus.webClient.FiTConnectionExeption;
import com.bridatro.goalus.webClient.FiTWrongServerResponce;
import com.bridatro.goalus.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List screen for scheduled transfers, with button handlers wired by the layout and adapter views.
 */
public class ScheduledTransfersActivity extends ListActivity {

    private Context mContext;
    /**
     * The adapter holds this same list instance, so it is only cleared and refilled, never
     * reassigned, or the adapter would keep showing the old rows.
     */
    private ArrayList<BaseTransferModel> mTransfersArray;
    private ScheduledTransfersAdapter mTransfersAdapter;
    private LinearLayout mValidityBg;
    private TextView mTransfersStatusLbl;
    private TextView mTransfersBudgetLbl;
    private String TAG = ScheduledTransfersActivity.class.getCanonicalName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_scheduledtransfers);
        mContext = this;

        // The fixtures shortcut is shown only when scheduled transfers are disabled.
        findViewById(R.id.fixturesBtn).setVisibility(FiTConfig.kScheduledEnabled() ? View.GONE : View.VISIBLE);

        mValidityBg = (LinearLayout)findViewById(R.id.validityBg);
        mTransfersStatusLbl = (TextView)findViewById(R.id.transfersMsgLbl);
        mTransfersBudgetLbl = (TextView)findViewById(R.id.transfersBudgetLbl);
        // The "hideHome" extra hides the home button; this class sets the same extra when it opens
        // MatchCentreActivity.
        if(getIntent().hasExtra("hideHome")){
            findViewById(R.id.transfersHomeBtn).setVisibility(View.GONE);
        }
        mTransfersArray = new ArrayList<BaseTransferModel>();
        // Filled before the adapter is created so the first layout already has its rows.
        populateTransfersArray();
        mTransfersAdapter = new ScheduledTransfersAdapter(this,R.layout.item_of_newfeed,mTransfersArray,this);
        setListAdapter(mTransfersAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so engine events update the view only while this
        // screen is in the foreground; updateView also runs now to pick up changes made in the
        // player or team screens.
        LocalBroadcastManager.getInstance(this).registerReceiver(mGameEngineReceiver,new IntentFilter("gamengineevent"));
        updateView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mGameEngineReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving by back calls transfersCommited(false), the same as the home button.
        FiTGameEngine.getInstance(mContext).transfersCommited(false);
        finish();
    }

    /**
     * Asks the engine to validate the current transfers, maps the state to a message and a
     * complete or incomplete background, then refreshes the budget label and the rows.
     */
    private void updateView(){
        FiTGameEngine.TransfersState transfersState = FiTGameEngine.getInstance(mContext).validateCurrentTransfers();
        switch (transfersState){
            case EDuplicatePlayers:
                mTransfersStatusLbl.setText(mContext.getString(R.string.duplicatetransferofsameplayer));
                mValidityBg.setBackground(getResources().getDrawable(R.drawable.transfer_incomplete_bg));
                break;
            case EIncompleteTransfers:
                mTransfersStatusLbl.setText(mContext.getString(R.string.youhaveanincompletetransfer));
                mValidityBg.setBackground(getResources().getDrawable(R.drawable.transfer_incomplete_bg));
                break;
            case EInvalidFormation:
                mTransfersStatusLbl.setText(mContext.getString(R.string.thesechangesresultinaninvlidformation));
                mValidityBg.setBackground(getResources().getDrawable(R.drawable.transfer_incomplete_bg));
                break;
            case EInvalidFromSameTeam:
                mTransfersStatusLbl.setText(mContext.getString(R.string.toomanyplayersfromsameclub));
                mValidityBg.setBackground(getResources().getDrawable(R.drawable.transfer_incomplete_bg));
                break;
            case EOverBudget:
                mTransfersStatusLbl.setText(mContext.getString(R.string.youdonothaveenoughmoney));
                mValidityBg.setBackground(getResources().getDrawable(R.drawable.transfer_incomplete_bg));
                break;
            case ENot11Players:
                mTransfersStatusLbl.setText(mContext.getString(R.string.youneedtobuyorsellanotherplayer));
                mValidityBg.setBackground(getResources().getDrawable(R.drawable.transfer_incomplete_bg));
                break;
            case EValid:
                mTransfersStatusLbl.setText(mContext.getString(R.string.thesetransfersarevalid));
                mValidityBg.setBackground(getResources().getDrawable(R.drawable.transfer_complete_bg));
                break;
            case ENotEnoughCredits:
                mTransfersStatusLbl.setText(mContext.getString(R.string.youdonothaveenoughtrasfercredits));
                mValidityBg.setBackground(getResources().getDrawable(R.drawable.transfer_incomplete_bg));
                break;
        }
        // Confirm is enabled only for the EValid state, so states without a case above still
        // disable it.
        findViewById(R.id.transfersConfirmBtn).setEnabled(transfersState == FiTGameEngine.TransfersState.EValid);

        float remainingBudget = FiTGameEngine.getInstance(mContext).remainingTransferBudget(true);
        // The sign is written by hand and the absolute value is formatted, so the minus sits
        // before the currency symbol. For example, -2.5 gives "-", the pound string, "2.5", and
        // then the suffix.
        boolean isLess = remainingBudget < 0.0f;

        String budgetString = String.format(Locale.getDefault(), "%s%s%.1f%s", isLess ? "-" : "", getString(R.string.pound), Math.abs(remainingBudget), getString(R.string.value_sufix));
        mTransfersBudgetLbl.setText(budgetString);

        // Rebuilds the rows on every refresh, because cancelling or adding transfers changes which
        // slots are empty.
        populateTransfersArray();
        mTransfersAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the rows as the pending transfers followed by EmptyTransferModel slots until the
     * list reaches getMaxAvailabeTransfers; if there are already that many or more pending, no
     * empty slot is added.
     */
    private void populateTransfersArray(){
        mTransfersArray.clear();
        int usedTransfers;
        boolean mustSelectWC;
        mTransfersArray.addAll(FiTGameEngine.getInstance(mContext).pendingTransfers);
        int i = 0;
        while (mTransfersArray.size() < FiTGameEngine.getInstance(mContext).getMaxAvailabeTransfers()){
            int pendingTransfers = FiTGameEngine.getInstance(mContext).pendingTransfers.size();
            Log.v(TAG, String.format("Pending transfers: %d", pendingTransfers));
            usedTransfers = FiTGameEngine.getInstance(mContext).getUsedTransfers();
            // Empty slots beyond the remaining transfer credits are flagged
            mustSelectWC = usedTransfers+pendingTransfers+i+1 > usedTransfers+FiTGameEngine.getInstance(mContext).getTransferCredits()+pendingTransfers;
            mTransfersArray.add(new EmptyTransferModel(mustSelectWC));
            i++;
        }

        // With nothing pending and no transfers allowed, the list becomes a single
        // ScheduledTransfersUsedModel row instead of being left empty.
        if(FiTGameEngine.getInstance(mContext).pendingTransfers.size() == 0 && FiTGameEngine.getInstance(mContext).getMaxAvailabeTransfers() == 0){
            mTransfersArray.clear();
            mTransfersArray.add(new ScheduledTransfersUsedModel(null));
        }
    }

    /**
     * Does nothing but alert when offline; otherwise shows a loading view and posts the session id
     * with the engine's formatted transfers.
     */
    private void confirmButtonPressed(){
        if(Utils.dataConnection(mContext)){
            LoadingView.showLoading(this, false);
            RequestParams params = new RequestParams();
            params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            params.put("transfers", FiTGameEngine.getInstance(mContext).getFormattedTransfers());
            RequestManager.post(FiTConfig.g_addtransfers_url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Both callbacks dismiss the loading view first, before any alert appears.
                    LoadingView.dismissLoading();
                    JSONObject jsonObject = null;
                    // The body is decoded with the platform default charset; a parse failure
                    // leaves jsonObject null and falls through to the generic failure alert.
                    String response = new String(responseBody);
                    try {
                        jsonObject = new JSONObject(response);
                    } catch (JSONException e) {
                        Log.v(TAG,e.getLocalizedMessage());
                        e.printStackTrace();
                    }
                    if(jsonObject!=null){
                        // Success requires a "response" field equal to "OK" in any case; otherwise
                        // the server's "description" is shown, or the generic message if there is
                        // none.
                        if(jsonObject.optString("response").equalsIgnoreCase("OK")){
                            handleTransfersSent(true);
                        }else{
                            Utils.simpleAlert(mContext, jsonObject.optString("description", mContext.getString(R.string.failedtocommittransfers)));
                            handleTransfersSent(false);
                        }
                    }else{
                        Utils.simpleAlert(mContext, mContext.getString(R.string.failedtocommittransfers));
                        handleTransfersSent(false);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LoadingView.dismissLoading();
                    Utils.simpleAlert(mContext,mContext.getString(R.string.failedtocommittransfers));
                    handleTransfersSent(false);
                }
            });
        }else{
            Utils.simpleAlert(mContext,mContext.getString(R.string.offlineerror));
        }
    }

    /**
     * A failure adds nothing here beyond the alert the caller has already shown, so the user stays
     * on this screen with the pending transfers untouched.
     */
    private void handleTransfersSent(boolean success){
        if(success){
            FiTGameEngine.getInstance(mContext).transfersCommited(true);
            // Requests the active user team again with the current session id through LoadManager
            // before returning home.
            LoadManager.getInstance().dataForURLString(String.format(FiTConfig.g_getactiveuserteam_url, SessionManager.getInstance().getDefaultSessionID()), true, 0);
            TeamManager.getInstance().resetNormal();
            FiTGATracker.trackEvent(FiTGATracker.kGAMadeTransfer, FiTGATracker.kGAParamMake,"");
            Intent homeIntent = new Intent(this,FiTHomeScreen.class);
            // CLEAR_TOP brings back an existing home screen and removes the activities above it,
            // including this one.
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
        }
    }

    /**
     * The tag is the row position, which may point at an empty slot past the pending list, so the
     * model is read only when the index is in range.
     */
    public void buyPlayerPressed(View view){
        int index = (Integer) view.getTag();
        FiTGameEngine gameEngine = FiTGameEngine.getInstance(mContext);
        gameEngine.setActiveTransfer(index);
        Intent playerIntent = new Intent(this, PlayerListActivity.class);
        playerIntent.putExtra("fromTransfers", true);
        if(index < gameEngine.pendingTransfers.size()){
            TransferModel model = gameEngine.pendingTransfers.get(index);
            if(model.getTeamids() != null){
                // Any team ids stored on the pending transfer are passed to the player list.
                playerIntent.putStringArrayListExtra("teamids", model.getTeamids());
            }
        }
        startActivity(playerIntent);
    }

    public void sellPlayerPressed(View view){
        // Marks the tagged slot as active before opening the current team, where the player to
        // sell is chosen.
        FiTGameEngine.getInstance(mContext).setActiveTransfer((Integer)view.getTag());
        startActivity(new Intent(this, CurrentTeamActivity.class));
    }

    public void cancelTransferPressed(View view){
        // Refreshes right after the deletion instead of waiting for an engine broadcast.
        FiTGameEngine.getInstance(mContext).deleteTransferAtIndex((Integer) view.getTag());
        updateView();
    }

    /**
     * In pre-season, transfers become a direct edit of the team; otherwise new transfers are
     * blocked once the week has started, unless scheduled transfers are enabled.
     */
    public void nowTransferPressed(View view){
        if(FiTGameEngine.getInstance(mContext).isPreSeason){
            try {
                Utils.customAlert(mContext, mContext.getString(R.string.youcanmakeunlimitedchangestoyourlineupuntilthenextmatchstarts), mContext.getString(R.string.ok), null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FiTGameEngine gameEngine = FiTGameEngine.getInstance(mContext);
                        // Pending transfers are dropped in the engine, and the team with those
                        // transfers applied becomes the starting point for picking the team again.
                        gameEngine.transfersCommited(false);
                        gameEngine.startPickingNewTeam(gameEngine.teamWithTransfersIncluded());
                        finish();
                        Intent intent = new Intent(mContext, PickiTeam.class);
                        intent.putExtra("updatingTeam", true);
                        mContext.startActivity(intent);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(!FiTConfig.kScheduledEnabled() && FiTGameEngine.getInstance(mContext).weekStarted){
            Utils.simpleAlert(mContext,mContext.getString(R.string.a_transferdeadlinepassed_txt));
        }else{
            // Starts a blank transfer with every argument null and ENoView.
            FiTGameEngine.getInstance(mContext).startNewTransfer(null,null,null,null, FiTGameEngine.GameEngineViews.ENoView);
        }
    }

    public void scheduleTransferPressed(View view){
        startActivity(new Intent(this,FixtureSelectorActivity.class));
    }

    public void homeBtnPressed(View view){
        FiTGameEngine.getInstance(mContext).transfersCommited(false);
        finish();
    }

    public void confirmBtnPressed(View view){
        confirmButtonPressed();
    }

    /**
     * Fixture weeks are fetched on a background thread before the match centre opens.
     */
    public void fixturesBtnPressed(View view){
        ResultAndFixturesAsyncTask task = new ResultAndFixturesAsyncTask();
        task.execute();
    }

    /**
     * Any "gamengineevent" broadcast triggers a full updateView.
     */
    private BroadcastReceiver mGameEngineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateView();
        }
    };

    /**
     * Shows the loading view, fetches fixture weeks off the main thread, and on success opens
     * MatchCentreActivity without its home button.
     */
    private class ResultAndFixturesAsyncTask extends AsyncTask<Void, Void, Void>{

        /**
         * Written in doInBackground and read in onPostExecute, so each handled outcome sets it.
         */
        ClientError err;

        @Override
        protected void onPreExecute() {
            LoadingView.showLoading(mContext, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                ClientOperation.getInstance().getFixtureWeeks();
                err = ClientError.NO_ERROR;
            } catch (FiTConnectionExeption e) {
                err = ClientError.CONNECTION_ERROR;
            } catch (FiTWrongServerResponce fiTWrongServerResponce) {
                err = ClientError.WRONG_SERVER_RESPONCE;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            LoadingView.dismissLoading();
            // Only NO_ERROR opens the match centre; connection and server errors just dismiss the
            // loading view with no message.
            switch (err){
                case NO_ERROR:
                    Intent matchCenterIntent = new Intent(mContext, MatchCentreActivity.class);
                    matchCenterIntent.putExtra("hideHome", true);
                    mContext.startActivity(matchCenterIntent);
                    break;
                default:
                    break;
            }
        }
    }
}
