/*
 * Shows a list of trophies taken from the parcelable "trophies" extra through TrophyListAdapter,
 * and records the "isCurrentManager" flag from the same intent.
 */
package com.bridatro.goalus.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridatro.goalus.R;
import com.bridatro.goalus.adapter.TrophyListAdapter;
import com.bridatro.goalus.model.ManagerData;

import java.util.ArrayList;

public class TrophyListActivity extends ListActivity {
	private Context mContext;
	private TrophyListAdapter mListAdapater;
	private ArrayList<ManagerData.Trophie> mTrophies;
	public boolean isCurrentUser = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_trophylist);
		
		mContext = this;
		
		Intent intent = getIntent();
		// Without the "trophies" extra, mTrophies stays null and the adapter is given null.
		if(intent.hasExtra("trophies")) {
			mTrophies = intent.getParcelableArrayListExtra("trophies");
		}
		if(intent.hasExtra("isCurrentManager")) {
			isCurrentUser = intent.getBooleanExtra("isCurrentManager", false);
		}
		
		mListAdapater = new TrophyListAdapter(this, mTrophies);
		this.setListAdapter(mListAdapater);
	}
}
