/*
 * Lets the user set up a head-to-head challenge against the team held in
 * FiTState.ID_TEAM_SELECTED. onCreate asks the server for the challenge options and fills the
 * header with that team's badge, points, value, bank and escrow. It reads the team from
 * TeamManager when FiTState.ID_MINILEAGUE is 0 and from that mini league otherwise. The options
 * reply reaches setResponse, which keeps the gameweeks, wagers and credit-wager arrays and builds
 * one tappable cell per entry, tagged with its array index. Each tap handler keeps at most one
 * chosen cell per group and stores its value as a string, "-1" meaning nothing chosen. confirm
 * checks all three choices and then runs DoChallengeAsyncTask, which sends the challenge off the
 * UI thread and shows the result, or a store prompt when credits are short.
 */
package com.bridatro.goalus.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.FiTGATracker;
import com.bridatro.goalus.FiTState;
import com.bridatro.goalus.LoadingView;
import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.model.MiniLeagueManager;
import com.bridatro.goalus.model.MiniLeaguesTeams;
import com.bridatro.goalus.model.Team;
import com.bridatro.goalus.model.TeamManager;
import com.bridatro.goalus.webClient.AQueryResponseListener;
import com.bridatro.goalus.webClient.AvailableHeadtoheadResponce;
import com.bridatro.goalus.webClient.ClientError;
import com.bridatro.goalus.webClient.ClientOperation;
import com.bridatro.goalus.webClient.FiTConnectionExeption;
import com.bridatro.goalus.webClient.FiTWrongServerResponce;
import com.bridatro.goalus.webClient.ServerResponseCode;
import com.bridatro.goalus.webClient.SessionManager;
import com.bridatro.goalus.webClient.SimpleResponse;
import com.squareup.picasso.Picasso;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeITeamActivity extends Activity implements AQueryResponseListener {
    /**
     * Log tag used by the selection handlers and setResponse.
     */
    private String TAG = ChallengeITeamActivity.class.getCanonicalName();

    private Context mContext;

    /**
     * Gameweek cell highlighted by the previous tap, used to clear its highlight and to spot a
     * second tap on the same cell.
     */
    View prevSelGameWeekBtn;

    /**
     * Chosen gameweek id from the "fixtureweekid" field, or "-1" when none is chosen; confirm will
     * not send while it is "-1".
     */
    String selectedGW = "-1";
    View selGameWeekBtn;

    /**
     * Set from the "gameweeks" key of the options reply; a cell's tag is its index in this array.
     */
    private JSONArray gameweeksArray;

    View prevSelWagerbtn;

    /**
     * Chosen wager from the "wager" field, or "-1" when none is chosen.
     */
    String selectedWager = "-1";
    View selWagerBtn;
    private JSONArray wagersArray;


    View prevSelCreditBtn;

    /**
     * Chosen credit wager from the "creditswager" field, or "-1" when none is chosen; confirm sets
     * it to "0" when no credit wagers are offered.
     */
    String selectedFitCreditsWager = "-1";
    View selCreditBtn;
    private JSONArray fitCreditsWagersArray;

    /**
     * Index of the chosen cell in each group, or -1 for none; being static, the values are shared
     * by all instances and outlive this activity.
     */
    static int filterGWSelection = -1;
    static int filterWagerSelection = -1;
    static int filterCreditsSelection = -1;

    /**
     * Set when the server reports too few credits, so that onDialogOk opens the store once and
     * then clears it.
     */
    public boolean isStoreQuery;
    /**
     * Query dialog from Utils.showQueryDialog; onDialogCancel and onDialogOk dismiss it, so they
     * expect it to have been shown.
     */
    public Dialog mQueryDialog;

    // **********************************************************************************************
    // Life cycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_challange_iteam);
        mContext = this;

        // The options reply is handled in setResponse, which builds the selection cells; the
        // header below does not depend on it.
        getH2HOptions();

        // An ID_MINILEAGUE of 0 takes the team from the user's own team list; any other value
        // looks the team up in that mini league's details.
        if (FiTState.ID_MINILEAGUE == 0) {
            try {
                Team team = TeamManager.getInstance().getTeamForId(FiTState.ID_TEAM_SELECTED);
                // If no team matches, the header keeps its layout defaults.
                if (team != null) {
                    ImageView iconView = (ImageView) findViewById(R.id.img_challenge_team);
                    // The badge resource name is built from the badge id, e.g. badgeId 12 gives
                    // "teambadge_12_30px".
                    Picasso.with(this).load(Utils.getResId(String.format(Locale.getDefault(), "teambadge_%d_30px", team.badgeId)))
                            .into(iconView);

                    ((TextView)findViewById(R.id.text_challenge_name_iteam)).setText(team.teamName);

                    ((TextView)findViewById(R.id.text_challenge_team_points)).setText(String.valueOf(team.points));
                    ((TextView)findViewById(R.id.text_challenge_team_value)).setText(
                            getString(R.string.pound) +
                            String.valueOf(team.value) +
                            getString(R.string.value_sufix));
                    ((TextView)findViewById(R.id.text_challenge_team_bank)).setText(
                            getString(R.string.pound) +
                            String.valueOf(team.bank) +
                            getString(R.string.value_sufix));
                    ((TextView)findViewById(R.id.text_challenge_team_allocated)).setText(
                            getString(R.string.pound) +
                            String.valueOf(team.escrow) +
                            getString(R.string.value_sufix));
                }
            } catch (Exception ex) {
                // Any failure while filling the header is only logged, so the screen can open with
                // the header partly filled.
                ex.printStackTrace();
            }

        } else {
            try {
                MiniLeagueManager manager = MiniLeagueManager.getInsatnce();
                // A missing mini league or team makes the field reads below throw, and the catch
                // below logs it.
                MiniLeaguesTeams team = manager.getMiniLeagueById(FiTState.ID_MINILEAGUE).details
                        .getMiniLeaguesTeamsForId(FiTState.ID_TEAM_SELECTED);

                ImageView iconView = (ImageView) findViewById(R.id.img_challenge_team);
                Picasso.with(this).load(Utils.getResId(String.format(Locale.getDefault(), "teambadge_%d_30px", team.bageId)))
                        .into(iconView);

                ((TextView)findViewById(R.id.text_challenge_name_iteam)).setText(team.teamName);

                ((TextView)findViewById(R.id.text_challenge_team_points)).setText(String.valueOf(team.points));
                ((TextView)findViewById(R.id.text_challenge_team_value)).setText(
                        getString(R.string.pound) +
                        String.valueOf(team.value) +
                        getString(R.string.value_sufix));
                ((TextView)findViewById(R.id.text_challenge_team_bank)).setText(
                        getString(R.string.pound) +
                        String.valueOf(team.bank) +
                        getString(R.string.value_sufix));
                ((TextView)findViewById(R.id.text_challenge_team_allocated)).setText(
                        getString(R.string.pound) +
                        String.valueOf(team.escrow) +
                        getString(R.string.value_sufix));

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        // The played-meetings count comes from the head-to-head state that FiTState holds.
        final AvailableHeadtoheadResponce responce = FiTState.getInstance().getAvailableHeadtoheadResponce();

        TextView text = (TextView)findViewById(R.id.text_challenge_iteam_you_have_played);
        // The plural suffix is empty only when meets is 1, e.g. meets 3 appends R.string.plural
        // and meets 1 appends "".
        text.setText( String.format(Locale.getDefault(), getString(R.string.text_challenge_iteam_you_have_played), responce.meets,
                responce.meets == 1 ? "" : getString(R.string.plural)));
    }

    // **********************************************************************************************
    // Request

    private void getH2HOptions() {
        // The default session id is placed into the options URL template.
        String url = String.format(FiTConfig.URL_GET_H2H_OPTIONS, SessionManager.getInstance().getDefaultSessionID());
        // The activity is both the context and the listener; kH2HOptions identifies the reply
        // passed to setResponse.
        ClientOperation.getInstance().simpleAQueryRequestForJSONObject(this, this, url, FiTConfig.REQUEST_ID.kH2HOptions);
    }

    // **********************************************************************************************
    // Actions

    @Override
    public void onBackPressed() {
        // Closes this screen, then opens the team summary if the flow began in a competition and
        // not from the challenge list; otherwise it opens the challenge list.
        finish();
        if(FiTState.IS_ACTIVITY_FROM_COMPETITION && !FiTState.IS_CHALLENGE_ITEAM_FROM_CHALLENGE_ITEAM) {
            Intent intent = new Intent(this, ITeamSummaryPlayersTransfersH2HActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, ChallengeITeamH2HActivity.class);
            startActivity(intent);
        }
    }

     /**
      * Checks gameweek, then wager, then credits, and shows a dialog only for the first choice
      * still missing.
      */
     public void confirm(View button){


        //without credits wagers on offer, no credits are wagered.
         if(!creditsWagersAvailable()){
             // With no credit wagers on offer, "0" is stored so that the credits check below
             // passes without a selection.
             selectedFitCreditsWager = "0";
         }

         boolean canSend = true;
         if(selectedGW.equals("-1")){

             showDialog(mContext.getString(R.string.pleaseselectagameweek));
             canSend = false;
         }
         else if(selectedWager.equals("-1")){

             showDialog(mContext.getString(R.string.pleaseselectawageramount));
             canSend = false;
         }
         else if(selectedFitCreditsWager.equals("-1")){

             showDialog(mContext.getString(R.string.pleaseselectagoalcreditsamount));
             canSend = false;
         }

        // The task reads the three selected fields in the background, so they must be set before
        // this point.
        if(canSend)
          new DoChallengeAsyncTask().execute();

    }

    public void onDialogCancel(View button) {
        mQueryDialog.dismiss();
    }

    public void onDialogOk(View button) {
        // The store opens only if the dialog came from the not-enough-credits case; the flag is
        // cleared first so it fires once.
        mQueryDialog.dismiss();
        if (isStoreQuery) {
            isStoreQuery = false;
            goToStore();
        }
    }

    private void goToStore(){
        Intent intent = new Intent(this, StoreCreditsActivity.class);
        // The store screen is started with the action "AddChallenge" and request code 0.
        intent.setAction("AddChallenge");
        startActivityForResult(intent, 0);
    }

    /**
     * Shows the server's description; OK also closes the activity when the response reports
     * success, and otherwise only dismisses the dialog.
     */
    public void showDialog(final SimpleResponse response) {
        try {
            final Dialog dialogInvalid = new Dialog(this, R.style.NewDialog);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_general, null);

            TextView text = (TextView) view.findViewById(R.id.general_dialog_text);
            text.setText(response.description);

            Button okButton = (Button) view.findViewById(R.id.btn_dialog_alertbox_base_ok);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A successful challenge ends this screen; a failed one leaves the choices in
                    // place for another try.
                    if (response.isOperationSuccess) {
                        finish();
                    }
                    dialogInvalid.dismiss();
                }
            });
            dialogInvalid.setContentView(view);
            dialogInvalid.setCancelable(true);
            dialogInvalid.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a plain message whose OK button only dismisses it; used for validation and connection
     * errors.
     */
    public void showDialog(String string) {
        try {
            final Dialog dialogInvalid = new Dialog(this, R.style.NewDialog);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_general, null);

            TextView text = (TextView) view.findViewById(R.id.general_dialog_text);
            text.setText(string);

            Button okButton = (Button) view.findViewById(R.id.btn_dialog_alertbox_base_ok);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogInvalid.dismiss();
                }
            });
            dialogInvalid.setContentView(view);
            dialogInvalid.setCancelable(true);
            dialogInvalid.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // *********************************************************************************************
    // * Actions

    public void OnGameweekSelected(View button){

        // One tap selects a cell and a second tap on the same cell clears it. For example, tapping
        // cell 2 highlights it and stores its fixtureweekid; tapping cell 2 again turns it off and
        // resets the choice to "-1"; tapping cell 3 after cell 2 highlights 3 and unhighlights 2.
        selGameWeekBtn = button;

        if(selGameWeekBtn == prevSelGameWeekBtn && selGameWeekBtn != null){

            selGameWeekBtn.setBackgroundResource(R.drawable.cell_pt_check_off);
            selGameWeekBtn = null;
            filterGWSelection = -1;
        }
        else {

            if (selGameWeekBtn != null) {

                selGameWeekBtn.setBackgroundResource(R.drawable.cell_pt_check_on);
            }
        }

        // Runs on both paths; on a second tap the previous cell is the same cell and is simply set
        // off again.
        if(prevSelGameWeekBtn != null){
            prevSelGameWeekBtn.setBackgroundResource(R.drawable.cell_pt_check_off);
        }

        // Null after a second tap, so the next tap on that cell counts as a new selection.
        prevSelGameWeekBtn = selGameWeekBtn;



        if(selGameWeekBtn != null) {
            try {
                // The tag is the index set in populatePage; optString returns "" rather than
                // throwing when the key is missing.
                selectedGW = gameweeksArray.getJSONObject((Integer)selGameWeekBtn.getTag()).optString("fixtureweekid");
                Log.d(TAG, "GW selected:"+selectedGW);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else{
            selectedGW = "-1";
        }

        // Keeps the index of the chosen cell; the deselect path has already set it to -1.
        if(selGameWeekBtn != null)
            filterGWSelection = (Integer) selGameWeekBtn.getTag();
    }

    public void onWagerSelected(View button){


        // Uses the same toggle logic as OnGameweekSelected, applied to the wager cells.
        selWagerBtn = button;

        if(selWagerBtn == prevSelWagerbtn && selWagerBtn != null){

            selWagerBtn.setBackgroundResource(R.drawable.cell_pt_check_off);
            selWagerBtn = null;
            filterWagerSelection = -1;
        }
        else {
            if (selWagerBtn != null) {
                selWagerBtn.setBackgroundResource(R.drawable.cell_pt_check_on);

            }
        }

        if(prevSelWagerbtn != null){
            prevSelWagerbtn.setBackgroundResource(R.drawable.cell_pt_check_off);
        }

        prevSelWagerbtn = selWagerBtn;

        if(selWagerBtn != null) {
            try {
                // Reads the wager value for the entry at the tapped cell's index.
                selectedWager =   wagersArray.getJSONObject((Integer)selWagerBtn.getTag()).optString("wager");
                Log.d(TAG, "Wager selected:"+selectedWager);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else{
            selectedWager = "-1";
        }

        if(selWagerBtn != null)
            filterWagerSelection = (Integer) selWagerBtn.getTag();
    }

    public void onFiTCreditWagerSelected(View button){

        // Uses the same toggle logic as OnGameweekSelected, applied to the credit-wager cells.
        selCreditBtn  = button;

        if(selCreditBtn == prevSelCreditBtn && selCreditBtn != null){

            selCreditBtn.setBackgroundResource(R.drawable.cell_pt_check_off);
            selCreditBtn = null;
            filterCreditsSelection = -1;
        }
        else {
            if (selCreditBtn != null) {
                selCreditBtn.setBackgroundResource(R.drawable.cell_pt_check_on);

            }
        }

        if(prevSelCreditBtn != null){
            prevSelCreditBtn.setBackgroundResource(R.drawable.cell_pt_check_off);
        }

        prevSelCreditBtn = selCreditBtn;

        if(selCreditBtn != null) {
            try {
                // Reads the credit wager for the entry at the tapped cell's index.
                selectedFitCreditsWager =   fitCreditsWagersArray.getJSONObject((Integer)selCreditBtn.getTag()).optString("creditswager");
                Log.d(TAG, "GOAL Credit Wager selected:"+selectedFitCreditsWager);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else{
            selectedFitCreditsWager = "-1";
        }

        if(selCreditBtn != null)
            filterCreditsSelection = (Integer) selCreditBtn.getTag();



    }


    // **********************************************************************************************
    // UI

    private void populatePage(){

        // Each group's cells are added to its own container from the layout.
        ViewGroup gameweeksContainer = (ViewGroup) findViewById(R.id.gameweeks_container);
        ViewGroup wagersContainer = (ViewGroup) findViewById(R.id.wagers_container);
        ViewGroup credits_wager_Container = (ViewGroup) findViewById(R.id.fitcreditswagers_container);

        // Builds one cell per gameweek, titled with the gameweek label and id, showing its display
        // dates and tagged with its index.
        for(int i=0;i<gameweeksArray.length();i++)
        {
            try {
                JSONObject gameWeek = gameweeksArray.getJSONObject(i);

                // Inflated without attaching; the cell is added to the container explicitly after
                // its tag is set.
                View cell = getLayoutInflater().inflate(R.layout.l_h2hlobby_gameweeks_cell, gameweeksContainer, false);
                TextView title = (TextView) cell.findViewById(R.id.gameweek_title);
                TextView dates = (TextView) cell.findViewById(R.id.gameweek_dates);

                title.setText(mContext.getString(R.string.gameweek) + " " + gameWeek.getString("fixtureweekid"));
                dates.setText(gameWeek.getString("display"));

                cell.setTag(i);
                gameweeksContainer.addView(cell);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Builds one cell per wager, showing its display text and tagged with its index for
        // onWagerSelected.
        for(int i=0;i<wagersArray.length();i++)
        {
            try {
                JSONObject wager = wagersArray.getJSONObject(i);

                View cell = getLayoutInflater().inflate(R.layout.l_h2hlobby_wagers_cell, gameweeksContainer, false);
                TextView value = (TextView) cell.findViewById(R.id.wager_value);

                value.setText(wager.getString("display"));

                cell.setTag(i);
                wagersContainer.addView(cell);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // The credits section is built only when real credit wagers exist; otherwise the section
        // and its header are hidden, and confirm sends "0".
        if(creditsWagersAvailable()) {
            for (int i = 0; i < fitCreditsWagersArray.length(); i++) {
                try {
                    JSONObject wager = fitCreditsWagersArray.getJSONObject(i);

                    View cell = getLayoutInflater().inflate(R.layout.l_h2hlobby_fitcreditswagers_cell, gameweeksContainer, false);
                    TextView value = (TextView) cell.findViewById(R.id.wager_value);

                    value.setText(wager.getString("display"));

                    cell.setTag(i);
                    credits_wager_Container.addView(cell);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } else {
            //hide the credits wagers section
            credits_wager_Container.setVisibility(View.GONE);   //hide the wagers container
            ((ViewGroup) findViewById(R.id.challengeiteamcredits_header)).setVisibility(View.GONE); //hide the header.
        }

    }

    // **********************************************************************************************
    // Responces

    public void setResponse(JSONObject object, FiTConfig.REQUEST_ID requestId) {
        // A null reply is ignored and the page stays empty.
        if (object != null) {
            try {
                // The keys are read in order, so a missing key stops the reads that follow it;
                // e.g. a missing "creditswagers" leaves that array null, and the credits section
                // is then hidden.
                gameweeksArray = object.getJSONArray("gameweeks");
                wagersArray = object.getJSONArray("wagers");
                fitCreditsWagersArray = object.getJSONArray("creditswagers");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The page is built only when both gameweeks and wagers are present and non-empty;
            // credit wagers are optional.
            if (gameweeksArray != null && wagersArray != null) {
                if (gameweeksArray.length() > 0 && wagersArray.length() > 0) {
                    populatePage();
                } else {
                    // No gameweeks or wagers to show
                    Log.d(TAG, "error");
                }
            }
        }

    }

    /**
     * The JSONArray variant does nothing, as this screen only issues an object request.
     */
    public void setResponse( JSONArray objects, FiTConfig.REQUEST_ID requestId )
    {

    }

    /**
     * Returns false when the array is null, empty or unreadable, or holds a single entry whose
     * creditswager is "0". For example, [{"creditswager":"0"}] gives false, while a list with "0"
     * and "5" gives true.
     */
    private boolean creditsWagersAvailable() {
        if(fitCreditsWagersArray == null)
            return false;
        if(fitCreditsWagersArray.length() == 0)
            return false;





        if(fitCreditsWagersArray.length() == 1) {
            try {
                if( fitCreditsWagersArray.getJSONObject(0).getString("creditswager").equalsIgnoreCase("0")) {
                    return false;
                }
            } catch (JSONException e) {
                return false;
            }
        }

        return true;

    }


    // **********************************************************************************************
    // Async task

    private class DoChallengeAsyncTask extends AsyncTask<Void, Void, SimpleResponse> {

        /**
         * Set in doInBackground and read in onPostExecute; each new task starts with NO_ERROR.
         */
        ClientError err = ClientError.NO_ERROR;

        @Override
        protected void onPreExecute() {
            // The loading view covers the screen on the UI thread until onPostExecute dismisses
            // it.
            LoadingView.showLoading(mContext, true);
        }

        @Override
        protected SimpleResponse doInBackground(Void... params) {

          SimpleResponse responce = null;

           try {
              // Sends the gameweek, the user's own team id, the opponent id, the wager and the
              // credit wager; on either exception err is set and null is returned.
              responce = ClientOperation.getInstance().addHeadtoheadRequest(selectedGW, TeamManager.getInstance().getCurrentUserTeamId(), FiTState.ID_TEAM_SELECTED,
                        selectedWager,selectedFitCreditsWager);
           } catch (FiTConnectionExeption conExName) {
                err = ClientError.CONNECTION_ERROR;
           } catch (FiTWrongServerResponce fiTWrongServerResponce) {
                err = ClientError.WRONG_SERVER_RESPONCE;
           }

            return responce;
        }

        @Override
        protected void onPostExecute(SimpleResponse responce) {
            LoadingView.dismissLoading();
            // A connection error shows a message, while a wrong server response shows nothing and
            // leaves the screen as it is.
            switch (err) {
                case CONNECTION_ERROR:
                    showDialog(getString(R.string.dialog_internet_connection_error_message));
                    break;
                case WRONG_SERVER_RESPONCE:
                    break;
                case NO_ERROR:

                    if (responce != null) {

                        // Too few credits shows a query dialog whose OK leads to the store. Any
                        // other code shows the server's message and records a tracking event.
                        if (responce.responseCode == ServerResponseCode.E_NOT_ENOUGH_CREDITS) {
                            mQueryDialog = Utils.showQueryDialog(ChallengeITeamActivity.this, responce.description);
                            isStoreQuery = true;
                        } else {
                            showDialog(responce);
                            FiTGATracker.trackEvent(FiTGATracker.kGAH2HChallengeInvited, FiTGATracker.kGAParamH2H, "");
                        }

                    }

                    break;
            }
        }
    }
}
