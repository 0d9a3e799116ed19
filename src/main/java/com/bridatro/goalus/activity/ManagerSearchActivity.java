/*
 * Lists manager search results, received as a parcelable list in the "searchResults" extra,
 * through ManagerSearchListAdapter. viewMgrBtnPressed takes a row position: picking the current
 * user's own entry goes back, and picking anyone else opens ManagerActivity for that manager.
 */
package com.bridatro.goalus.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.adapter.ManagerSearchListAdapter;
import com.bridatro.goalus.model.ManagerSearchModel;

import java.util.ArrayList;

public class ManagerSearchActivity extends ListActivity {
	private Context mContext;
	private ManagerSearchListAdapter mListAdapater;
	private ArrayList<ManagerSearchModel> mManagers;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_managersearchlist);
		mContext = this;
		Intent i = getIntent();
		// Without the extra, mManagers stays null when it is handed to the adapter.
		if (i.hasExtra("searchResults")) {
		    mManagers = i.getParcelableArrayListExtra("searchResults");
		}
		
		mListAdapater = new ManagerSearchListAdapter(this, mManagers);
	    setListAdapter(mListAdapater);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	public void viewMgrBtnPressed (int selectedPosition) {
        // Positions at or past the end of the list are ignored.
        if(selectedPosition < mManagers.size()){
            // User ids are compared ignoring case.
            if (Utils.getCurrentUserId(mContext).equalsIgnoreCase(mManagers.get(selectedPosition)
                    .getUserid())) {
                onBackPressed();
            } else {
        		Intent intent = new Intent(this, ManagerActivity.class);
        		// The id is sent as an int, so getUserid must hold a decimal number or parseInt
        		// throws.
        		intent.putExtra("otherManagerId", Integer.parseInt(mManagers.get(selectedPosition).getUserid()));
        		startActivity(intent);
            }
        }
	}
}
