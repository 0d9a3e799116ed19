/*
 * Shows the standings of the credit competition named by the "compid" extra. Each onResume runs
 * LoadDataAsyncTask. The task asks ClientOperation to fetch the competition, then reads the parsed
 * result from CompetitionManager into data, and on success refreshes the title and the list. data
 * gates the blocking loading dialog, which appears only before the first load, and gates the
 * prizes dialog. Tapping a row opens the user's own team screen or another team's head-to-head
 * screen.
 */
package com.bridatro.goalus.activity;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatro.goalus.FiTState;
import com.bridatro.goalus.R;
import com.bridatro.goalus.adapter.CreditCompStandingsAdapter;
import com.bridatro.goalus.model.CompetitionManager;
import com.bridatro.goalus.model.CreditComp;
import com.bridatro.goalus.model.TeamManager;
import com.bridatro.goalus.webClient.ClientError;
import com.bridatro.goalus.webClient.ClientOperation;
import com.bridatro.goalus.webClient.FiTConnectionExeption;
import com.bridatro.goalus.webClient.FiTWrongServerResponce;

public class CreditCompStandingsActivity extends ListActivity {
	
	/**
	 * Stays 0 when the extra is missing.
	 */
	private int compId;
	private CreditComp data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.l_credit_comp_standings);
	    Intent inc = getIntent();
	    Bundle extras = inc.getExtras();
	    if(extras != null){
	    	if(extras.containsKey("compid"))
	    		compId = extras.getInt("compid");
	    }
	}
	
	//##########################################################################
	
	@Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen returns to the foreground, so the standings refresh after
        // viewing a team.
        new LoadDataAsyncTask().execute();
    }
	
	//########################################################
	// onClick METHODS
	//########################################################

	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	CreditComp.TeamBrief team =(CreditComp.TeamBrief)l.getAdapter().getItem(position);
    	
    	// The user's own team opens the plain summary; any other team opens the head-to-head view.
    	if(TeamManager.getInstance().getCurrentUserTeamId() == team.teamId)
    		startActivity(new Intent(this, ITeamSummaryPlayersTransfersActivity.class));
    	else{
    		// The selected team is passed through shared static state rather than an intent extra.
    		FiTState.ID_TEAM_SELECTED = team.teamId;
			startActivity( new Intent(this, ITeamSummaryPlayersTransfersH2HActivity.class));
    	}
    }
	
	//##########################################################################
	
	public void prizes(View v){
		// Does nothing until a load has succeeded.
		if(data != null){
			CreditCompPrizesDialog prizePopup = new CreditCompPrizesDialog(this, data.comp.prizes);
			prizePopup.show();
		}
	}	
	
	//##########################################################################
	
	public void showDialog(String message){    	
		final Dialog dialogInvalid = new Dialog(this, R.style.NewDialog);
	    View dialog = LayoutInflater.from(this).inflate(R.layout.dialog_general, null);
	    TextView messageText = (TextView)dialog.findViewById(R.id.general_dialog_text);
	    messageText.setText(message);
        Button no_button = (Button) dialog.findViewById(R.id.btn_dialog_alertbox_base_ok);
        no_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                dialogInvalid.dismiss();
			}
		});

	    dialogInvalid.setContentView(dialog);
	    dialogInvalid.setCancelable(true);
	    dialogInvalid.show(); 
	}
	
	//##########################################################################
	
	private void updateDisplay(){
		// A null name leaves the layout's default title text.
		if(data.comp.name != null)
			((TextView)findViewById(R.id.text_cc_standings_name)).setText(data.comp.name);
	}
	
	private void updateList(){
		// A new adapter is built on each load, replacing the previous list.
		CreditCompStandingsAdapter adapter = new CreditCompStandingsAdapter(this, data.teams);
		setListAdapter(adapter);
	}

	//##########################################################################
	// LoadDataAsyncTask CLASS
	//##########################################################################
	
	private class LoadDataAsyncTask extends AsyncTask<Void, Void, Void>{

		ClientError err;
		private Dialog dialogLoading;

		@Override
		protected void onPreExecute() {
			// Only the first load blocks with a dialog; later reloads update the screen without
			// one.
			if(data == null){
				dialogLoading = new Dialog(CreditCompStandingsActivity.this, R.style.NewDialog);
				View dialog = LayoutInflater.from(CreditCompStandingsActivity.this).inflate(R.layout.dialog_alertbox_loading, null);
				dialogLoading.setContentView(dialog);
				dialogLoading.setCancelable(false);
				dialogLoading.show();
			}else
				dialogLoading = null;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// This call fills CompetitionManager's store, and the next line reads from it, so
				// the two must stay in this order.
				ClientOperation.getInstance().getCreditComp(compId);
				data = CompetitionManager.getInsatnce().getCreditComp(compId);
				err = ClientError.NO_ERROR;
			} catch (FiTConnectionExeption e) {
				err = ClientError.CONNECTION_ERROR;
			} catch (FiTWrongServerResponce e) {
				err = ClientError.WRONG_SERVER_RESPONCE;
			} catch (NullPointerException e) {
				e.printStackTrace();
				err = ClientError.WRONG_SERVER_RESPONCE;
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			switch(err){
				case NO_ERROR :
					updateDisplay();
					updateList();
					break;
				case CONNECTION_ERROR : 
					showDialog(getString(R.string.dialog_internet_connection_error_message));
					if(dialogLoading != null){
						dialogLoading.dismiss();
					}
					break;
				// A bad response shows no message, and the screen keeps whatever it already
				// showed.
				case WRONG_SERVER_RESPONCE : break;
			}
			
			// Covers every outcome, including a load where no loading dialog was created.
			if(dialogLoading != null){
				dialogLoading.dismiss();
			}
		}

	}
	
	//#####################################################################

}
