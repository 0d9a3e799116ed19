/*
 * Lets the user name a mini league, choose public or private visibility, and create it on the
 * server in a background task. The chosen visibility, the entered name and the last server
 * response live in fields that the UI methods and the task share, so confirm must store the name
 * before the task starts. Every outcome is reported through showDialog. The dialog's OK button
 * opens Share_ML_Activity only when the stored response reports success.
 */
package com.bridatro.goalus.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.webClient.ClientError;
import com.bridatro.goalus.webClient.ClientOperation;
import com.bridatro.goalus.webClient.FiTConnectionExeption;
import com.bridatro.goalus.webClient.FiTWrongServerResponce;
import com.bridatro.goalus.webClient.SimpleResponse;

public class CreateMiniLeagueActivity extends Activity {

	/**
	 * Visibility sent with the create request. It starts as public, and onCreate paints that
	 * default choice.
	 */
	private boolean	isPublic	= true;
	private String miniLeagueName;
	/**
	 * Written by the background task and read later by the dialog's OK handler. It stays null
	 * until a request completes, so name-validation dialogs simply close.
	 */
	private SimpleResponse response;
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.l_create_mini_league);
		// Must follow setContentView, because selectVisibility looks up the two option TextViews
		// in the inflated layout.
		selectVisibility(isPublic);
		
		// Kept so the anonymous OK listener in showDialog can start the share screen.
		mContext = this;
	}

	//#####################################################################
	// Public Methods
	//#####################################################################

	public void selectPublic(View v) {
		isPublic = true;
		// Repaints both options so exactly one shows the checked background.
		selectVisibility(isPublic);
	}

	//#####################################################################
	
	public void selectPrivate(View v) {
		isPublic = false;
		selectVisibility(isPublic);
	}
	
	//#####################################################################
	
	public void confirm(View v) {
		EditText editName = (EditText)findViewById(R.id.edit_create_mini_league_name);
		// Stored in a field because doInBackground reads miniLeagueName instead of taking task
		// parameters.
		miniLeagueName = editName.getText().toString();
		// Names that fail validation never reach the server; the user gets the validation message
		// instead.
		if(Utils.isMinileagueNameValid(miniLeagueName))
			new CreateMiniLeagueAsyncTask().execute();
		else
			showDialog(getString(R.string.dialog_create_mini_league));
	}
	
	//##################################################################### 
    
	public void showDialog(String message){    	
		final Dialog dialogInvalid = new Dialog(this, R.style.NewDialog);
	    View dialog = LayoutInflater.from(CreateMiniLeagueActivity.this).inflate(R.layout.dialog_general, null);
	    TextView messageText = (TextView)dialog.findViewById(R.id.general_dialog_text);
	    messageText.setText(message);
        Button no_button = (Button) dialog.findViewById(R.id.btn_dialog_alertbox_base_ok);
        no_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A success moves on to sharing. A failure, or a dialog shown before any response,
				// only dismisses.
				if (response!=null && response.isOperationSuccess){
					Intent i = new Intent(CreateMiniLeagueActivity.this.mContext, Share_ML_Activity.class);
					i.putExtra("mlname", miniLeagueName);
					// On success the response description is passed on as the league pin.
					i.putExtra("mlpin", response.description);
					CreateMiniLeagueActivity.this.mContext.startActivity(i);
					// Finishing means back navigation from the share screen does not return to
					// this form.
					finish();
				}
                dialogInvalid.dismiss();
			}
		});

	    dialogInvalid.setContentView(dialog);
	    dialogInvalid.setCancelable(true);
	    dialogInvalid.show(); 
	}  
	
	//#####################################################################
	// Private Methods
	//#####################################################################

	private void selectVisibility(boolean is_public) {
		// Swaps the on and off backgrounds between the public and private option views.
		if (is_public) {
			((TextView) findViewById(R.id.text_create_mini_league_public)).setBackgroundResource(R.drawable.cell_pt_check_on);
			((TextView) findViewById(R.id.text_create_mini_league_private)).setBackgroundResource(R.drawable.cell_pt_check_off);
		} else {
			((TextView) findViewById(R.id.text_create_mini_league_public)).setBackgroundResource(R.drawable.cell_pt_check_off);
			((TextView) findViewById(R.id.text_create_mini_league_private)).setBackgroundResource(R.drawable.cell_pt_check_on);
		}
	}
    
	//#####################################################################

	public void onBackPressed() {
		finish();
	}

	//#####################################################################
	// AsyncTask class to create MiniLeague
	//#####################################################################
	
	private class CreateMiniLeagueAsyncTask extends AsyncTask<String, Object, SimpleResponse>{

		/**
		 * Set on each path through doInBackground that returns normally; onPostExecute switches on
		 * it.
		 */
		ClientError err;
		
		private Dialog dialogLoading;
		
		@Override
		protected void onPreExecute() {
			dialogLoading = new Dialog(CreateMiniLeagueActivity.this, R.style.NewDialog);
			View dialog = LayoutInflater.from(CreateMiniLeagueActivity.this).inflate(R.layout.dialog_alertbox_loading, null);
			dialogLoading.setContentView(dialog);
			// Not cancelable, so the form can't be used while the request runs. onPostExecute
			// dismisses it.
			dialogLoading.setCancelable(false);
			dialogLoading.show();
		}

		@Override
		protected SimpleResponse doInBackground(String... params) {
			try {
				// The result goes into the activity field, not just the return value, so the OK
				// handler can read it later. If an exception is thrown, the field keeps its
				// earlier value.
				response = ClientOperation.getInstance().addMinileague(miniLeagueName, isPublic);
				err = ClientError.NO_ERROR;
			} catch (FiTConnectionExeption e) {
				err = ClientError.CONNECTION_ERROR;
			} catch (FiTWrongServerResponce e) {
				err = ClientError.WRONG_SERVER_RESPONCE;
			}
			return response;
		}

		@Override
		protected void onPostExecute(SimpleResponse response) {
			switch (err) {
			case NO_ERROR:
				// NO_ERROR only means the call completed. isOperationSuccess then chooses the
				// success or the error message.
				if (CreateMiniLeagueActivity.this.response.isOperationSuccess)
					showDialog(getString(R.string.dialog_creating_mini_league_success));
				else
					showDialog(getString(R.string.dialog_creating_mini_league_error));
				break;
			case CONNECTION_ERROR:
				showDialog(getString(R.string.dialog_internet_connection_error_message));
				if (dialogLoading != null)
					dialogLoading.dismiss();
				break;
			case WRONG_SERVER_RESPONCE:
				showDialog(getString(R.string.dialog_creating_mini_league_error));
				break;
			}

			// Runs after the result dialog is shown, for every err value.
			dialogLoading.dismiss();

		}

	}
	
	//#####################################################################
	
}
