/*
 * Lists the user's team players, with transfers included, taken once from FiTGameEngine in
 * onCreate. Tapping a player opens the player page with the team id, team name and badge id. The
 * fixtures button fetches fixture weeks in the background and, only on success, opens
 * MatchCentreActivity with hideHome set.
 */
package com.bridatro.goalus.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.bridatro.goalus.LoadingView;
import com.bridatro.goalus.R;
import com.bridatro.goalus.adapter.PlayerListAdapter;
import com.bridatro.goalus.gameengine.FiTGameEngine;
import com.bridatro.goalus.model.PlayerModel;
import com.bridatro.goalus.model.TeamManager;
import com.bridatro.goalus.webClient.ClientError;
import com.bridatro.goalus.webClient.ClientOperation;
import com.bridatro.goalus.webClient.FiTConnectionExeption;
import com.bridatro.goalus.webClient.FiTWrongServerResponce;

import java.util.ArrayList;

public class CurrentTeamActivity extends ListActivity {
	
	private Context mContext;
	
	private PlayerListAdapter mListAdapter;
	/**
	 * Replaced in onCreate by the list given to the adapter, so list positions index straight into
	 * it.
	 */
	private ArrayList<PlayerModel> mCurrentPlayers = new ArrayList<PlayerModel>(); 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_currentteamactivity);
		
		mContext = this;
		
		mCurrentPlayers = FiTGameEngine.getInstance(mContext)
				.teamWithTransfersIncluded();
		mListAdapter = new PlayerListAdapter(this, mCurrentPlayers);
		setListAdapter(mListAdapter);
	}

	public void fixturesBtnPressed(View v) {
		new ResultAndFixturesAsyncTask().execute();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Ignores positions beyond the player list.
		if (position < mCurrentPlayers.size()) {
			Intent ITeamPlayerPageIntent = new Intent(this, ITeamPlayerPageActivity.class);
			ITeamPlayerPageIntent.putExtra("player", mCurrentPlayers.get(position));
			ITeamPlayerPageIntent.putExtra("teamid", String.valueOf(TeamManager.getInstance().getCurrentUserTeamId()));
			// optString returns an empty string when "userteamname" or "badgeid" is missing.
			ITeamPlayerPageIntent.putExtra("team", FiTGameEngine.getInstance(mContext).currentTeam.optString("userteamname")); 
			ITeamPlayerPageIntent.putExtra("badgeid", FiTGameEngine.getInstance(mContext).currentTeam.optString("badgeid"));
			startActivity(ITeamPlayerPageIntent);
		}
	}
	
	private class ResultAndFixturesAsyncTask extends
			AsyncTask<Void, Void, Void> {
		ClientError err;

		@Override
		protected void onPreExecute() {
			// Dismissed in onPostExecute whatever the outcome.
			LoadingView.showLoading(mContext, false);

		}

		@Override
		protected Void doInBackground(Void... nothing) {
			try {
				// The result is not read here; the call only has to succeed before the match
				// centre opens.
				ClientOperation.getInstance().getFixtureWeeks();

				err = ClientError.NO_ERROR;
			} catch (FiTConnectionExeption e) {
				err = ClientError.CONNECTION_ERROR;
			} catch (FiTWrongServerResponce e) {
				err = ClientError.WRONG_SERVER_RESPONCE;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void arg0) {
			LoadingView.dismissLoading();
			// Only success acts; connection and server errors close the loading view without a
			// message.
			switch (err) {
			case NO_ERROR:

				Intent FixturesIntent = new Intent(mContext,
						MatchCentreActivity.class);
				FixturesIntent.putExtra("hideHome", true);
				mContext.startActivity(FixturesIntent);

				break;
			}

		}

	}
}
