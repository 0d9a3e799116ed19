/*
 * Screen that offers to create or join a mini league, or to skip to the fantasy home screen.
 * Create and join record the choice in needToDo and start LoadDataAsyncTask. The task shows a
 * modal loading dialog, loads competitions in the background and reports the outcome through err.
 * On success startNextActivity sets the FiTState flags and opens the screen that matches needToDo;
 * a connection error shows an alert and leaves the user here.
 */
package com.bridatro.goalus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridatro.goalus.FiTState;
import com.bridatro.goalus.R;
import com.bridatro.goalus.model.CompetitionPageData;
import com.bridatro.goalus.webClient.ClientError;
import com.bridatro.goalus.webClient.ClientOperation;
import com.bridatro.goalus.webClient.FiTConnectionExeption;
import com.bridatro.goalus.webClient.FiTWrongServerResponce;

public class MiniLeagueFirstRunActivity extends Activity {
	static final int DIALOG_SUCCESSFUL = 0;

	/**
	 * Stays 0 until create or join runs; startNextActivity throws on any value other than
	 * NEED_JOIN or NEED_CREATE.
	 */
	private int needToDo = 0;

	private static final int NEED_JOIN = 1;
	private static final int NEED_CREATE = 2;
	private String showPromo;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_mini_league_first_run);
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;

		// Builds the non-cancelable success alert for DIALOG_SUCCESSFUL; any other id yields null.
		switch (id) {
		case DIALOG_SUCCESSFUL:

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.dialog_successful_messege))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										final DialogInterface dialog,
										final int id) {
									dialog.cancel();

								}
							});
			dialog = builder.create();
			break;
		default:
			dialog = null;
		}

		return dialog;
	}

	public void create(final View view) {
		needToDo = NEED_CREATE;
		new LoadDataAsyncTask().execute();
	}

	public void join(final View view) {
		needToDo = NEED_JOIN;
		new LoadDataAsyncTask().execute();
	}

	/**
	 * Left empty, so back does nothing and the user must choose create, join or skip.
	 */
	@Override
	public void onBackPressed() {

	}

	private void startNextActivity() {
		// The activity finishes as it hands over, so back from the next screen does not return
		// here.
		finish();
		FiTState.IS_MINI_LEAGUE_FIRST_RUN = true;
		Intent intent;
		switch (needToDo) {
		case NEED_JOIN:
			// Join also raises IS_JOIN_TO_MINILEAGUE before the league list opens.
			FiTState.IS_JOIN_TO_MINILEAGUE = true;
			intent = new Intent(this, ViewMiniLeaguesActivity.class);
			startActivity(intent);
			break;
		case NEED_CREATE:
			intent = new Intent(this, CreateMiniLeagueActivity.class);
			startActivity(intent);
			break;
		default:
			throw new IllegalStateException(
					"Illegal value of needToDo variable = " + needToDo);
		}
	}

	public void skip(final View view) { // not join just to fantasy home screen

		finish();
		// Skipping clears IS_MINI_LEAGUE_FIRST_RUN, the opposite of startNextActivity, and marks a
		// new team as just created.
		FiTState.IS_MINI_LEAGUE_FIRST_RUN = false;
		FiTState.JUST_CREATED_NEW_ITEAM = true;

		final Intent intent = new Intent(this, FiTHomeScreen.class);
		startActivity(intent);

	}

	public class LoadDataAsyncTask extends
			AsyncTask<Void, Object, CompetitionPageData> {

		private ClientError err;

		private Dialog dialogLoading;

		@Override
		protected void onPreExecute() {
			dialogLoading = new Dialog(MiniLeagueFirstRunActivity.this,
					R.style.NewDialog);
			View view = LayoutInflater.from(MiniLeagueFirstRunActivity.this)
					.inflate(R.layout.dialog_alertbox_loading, null);
			dialogLoading.setContentView(view);
			// Non-cancelable, so the user cannot act again until onPostExecute dismisses it.
			dialogLoading.setCancelable(false);
			dialogLoading.show();
		}

		@Override
		protected CompetitionPageData doInBackground(final Void... params) {

			try {
				// The fetched competitions are discarded and null is returned; only err tells
				// onPostExecute how the call went.
				ClientOperation.getInstance().getCompetitions(false);
				err = ClientError.NO_ERROR;
			} catch (FiTConnectionExeption e) {
				err = ClientError.CONNECTION_ERROR;
			} catch (FiTWrongServerResponce e) {
				err = ClientError.WRONG_SERVER_RESPONCE;
			}
			return null;
		}

		@Override
		protected void onPostExecute(final CompetitionPageData result) {

			switch (err) {
			case NO_ERROR:
				startNextActivity();
				break;
			case CONNECTION_ERROR:
				showErrorDialog(getString(R.string.dialog_internet_connection_error_message));
				if (dialogLoading != null)
					dialogLoading.dismiss();
				break;
			// A wrong server response lands here, which only closes the loading dialog and shows
			// no message.
			default:

				break;
			}
			dialogLoading.dismiss();
		}

	}

	public void showErrorDialog(final String text) {
		final Dialog dialogInvalid = new Dialog(this, R.style.NewDialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_general,
				null);
		((TextView) view.findViewById(R.id.general_dialog_text)).setText(text);
		Button ok_button = (Button) view
				.findViewById(R.id.btn_dialog_alertbox_base_ok);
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

}
