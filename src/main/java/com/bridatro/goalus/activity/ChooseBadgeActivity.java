/*
 * Lets the user pick a badge from a gallery and either returns its ID to the caller or, when
 * launched with the "GoldBadges" action, sends the chosen badge to the server. On create it
 * requests the IDs of owned badges, and the JSON array reply fills badgesOwned before the gallery
 * is built. Tapping a badge above 1000, or any badge in gold mode, checks ownership; unowned
 * badges prompt a purchase through a shared query dialog. The server's JSON object reply either
 * asks to add credits (code 6) or shows its description, and reloads owned badges on code 0. The
 * flags buyingNewBadge and needMoreCredits tell onDialogOk which action the shared dialog
 * confirms.
 */
package com.bridatro.goalus.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.adapter.ChooseBadgeAdapter;
import com.bridatro.goalus.webClient.AQueryResponseListener;
import com.bridatro.goalus.webClient.ClientOperation;
import com.bridatro.goalus.webClient.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseBadgeActivity extends Activity implements AQueryResponseListener
{
	Dialog  mLoadingDialog;
	/**
	 * True only for the "GoldBadges" action; owned picks are then sent to the server instead of
	 * being returned.
	 */
	private boolean goldBadgesOnly;
	private Intent intent;
	/**
	 * Last badge passed to loadGoldBadge, kept so a purchase confirmation or a return from the
	 * credits store can send it.
	 */
	private String badgeId;
	private Dialog mQueryDialog;
	private boolean needMoreCredits;
	private boolean buyingNewBadge;
	private Dialog mMsgDialog;
	/**
	 * Request code for the credits store, matched in onActivityResult.
	 */
	private static final int ADD_CREDITS=2;
	private Context mContext;

	/**
	 * Owned badge IDs as strings, compared by string equality in isBadgeOwned.
	 */
	ArrayList<String> badgesOwned=new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_choose_budge);
		mContext = this;
		String action=getIntent().getAction();
		if(action != null && action.equals("GoldBadges"))
		{
			goldBadgesOnly=true;
			// Both branches fetch owned badges; the gallery is only built once setResponse
			// receives them.
			getOwnedUserBadges(true);
			Button btn=(Button)findViewById(R.id.btn_title_luckydip);
			btn.setVisibility(View.INVISIBLE);
		}
		else
		{
			getOwnedUserBadges(true);
		}
	}

	@Override 
	protected void onActivityResult(
			int requestCode,int resultCode,Intent data)
	{
		// Only a successful return from the credits store is handled; in gold mode it retries
		// setting the stored badge.
		if(RESULT_OK == resultCode)
		{
			switch(requestCode)
			{
			case ADD_CREDITS:
				Log.d("test", "returned from store");
				if(goldBadgesOnly)
				{
					setBadge(badgeId);
				}
				break;
			}
		}
	}

	private void setView()
	{
		// The launching intent is reused to carry "returnId" back to the caller.
		intent=getIntent();
		Gallery gallery=(Gallery)findViewById(R.id.gallery_budge);
		View.OnClickListener onClick=new View.OnClickListener() {

			@Override
			public void onClick(View clickedView)
			{
				imgSelected(clickedView);
			}
		};
		// Each gallery item's click goes to imgSelected, which reads the badge ID from the view
		// tag.
		gallery.setAdapter(new ChooseBadgeAdapter(this, onClick, goldBadgesOnly,badgesOwned));
	}

	/**
	 * Gets information from server about which badges have been purchased
	 * @param remove If true clears the list of owned badges before the request
	 */
	private void getOwnedUserBadges(boolean remove)
	{
		// clean data from previous server request
		if (remove)
		{
			// setResponse appends every returned ID, so clearing first keeps repeated requests
			// from duplicating entries.
			this.badgesOwned.clear();
		}		

		mLoadingDialog = Utils.ShowLoadingDialog(this);
		// get server request url
		String urlstr = String.format(FiTConfig.URL_GET_USER_BADGES, SessionManager.getInstance().getDefaultSessionID());
		ClientOperation.getInstance().simpleAQueryRequestForJSONArray(this, this, urlstr, FiTConfig.REQUEST_ID.kGetUserBadges);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_choose_badge_lucky_dip, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.choose_badge_lucky_dip:
				// generate random badge
				Random rand = new Random();
				// nextInt(72) yields 0 to 71, returned as a string such as "37".
				int val = rand.nextInt(72);
				intent.putExtra("returnId", String.valueOf(val));
				setResult(RESULT_OK, intent);
				finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void onLuckyDipClick(View v)
	{
			// generate random badge
			Random rand = new Random();
			int val = rand.nextInt(72);
			intent.putExtra("returnId", String.valueOf(val));
			setResult(RESULT_OK, intent);
			finish();
	}

	private void imgSelected(View v)
	{
		Object objtmp=v.getTag();
		// The tag is an Integer badge ID; for example 1005 goes through the ownership check, while
		// 12 is returned directly.
		Integer objint=(Integer)v.getTag();
		if(!goldBadgesOnly)
		{
			if(objint>1000)
			{
				loadGoldBadge(objint);
			}
			else
			{
				intent.putExtra("returnId", objtmp.toString());
				setResult(RESULT_OK, intent);
				finish();
			}
		}
		else
		{
			loadGoldBadge(objint);
		}
	}

	private void loadGoldBadge(int str)
	{
		badgeId = String.valueOf(str);
		// check if user has purchased using isBadgeOwned method
		if (isBadgeOwned(str))
		{
			if(goldBadgesOnly)
			{
				// Send to server to be set
				setBadge(badgeId);
			}
			else
			{
				intent.putExtra("returnId", badgeId);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
		else
		{
			// Prompt user if they would like to buy this badge
			mQueryDialog = Utils.showQueryDialog(this, mContext.getString(R.string.wouldyouliketobuythisbadge));
			// Marks the shared query dialog as a purchase confirmation so onDialogOk calls
			// setBadge.
			buyingNewBadge = true;
		}
	}

	private void setBadge(String str)
	{
		// send to server
		// request parameters
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
		params.put("badgeid", str);

		// The reply arrives in setResponse(JSONObject, ...).
		ClientOperation.getInstance().AQueryPostRequestForJSONObject(this, this, FiTConfig.URL_SET_USER_BADGE, params, FiTConfig.REQUEST_ID.kSetUserBadge);

		// show progress indicator
		mLoadingDialog = Utils.ShowLoadingDialog(this);
	}

	public void onDialogCancel(View v)
	{
		mQueryDialog.dismiss();
	}

	public void onDialogOk(View v)
	{
		mQueryDialog.dismiss();
		// Each flag is cleared before acting so a later confirmation does not repeat the action.
		if (buyingNewBadge)
		{
			buyingNewBadge = false;
			setBadge(badgeId);
		}
		
		if (needMoreCredits)
		{
			needMoreCredits = false;
			// go to store credits screen
			Intent i = new Intent(ChooseBadgeActivity.this, StoreCreditsActivity.class);
			i.setAction("AddCredits");
			startActivityForResult(i, ADD_CREDITS);
		}
	}

	public void onMsgDialogOk(View v)
	{
		mMsgDialog.dismiss();
	}

	@Override
	public void setResponse(JSONArray response, FiTConfig.REQUEST_ID requestid)
	{
		mLoadingDialog.dismiss();

		if (response != null && requestid == FiTConfig.REQUEST_ID.kGetUserBadges)
		{
			// collect the IDs of the owned badges
			for (int i = 0; i < response.length(); i++)
			{
				String share = response.optString(i);
				badgesOwned.add(share);
			}
		}

		// Runs even when the response is null, showing the gallery with whatever badges are listed
		// as owned.
		setView();
	}

	@Override
	public void setResponse(JSONObject response, FiTConfig.REQUEST_ID requestid)
	{
		try
		{
			mLoadingDialog.dismiss();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if(response != null)
		{

			try
			{
				int errCode=response.getInt("responsecode");
				// Code 6 reuses the query dialog; confirming it opens the credits store.
				if(errCode == 6)
				{
					// not enough credits response code is 6
					needMoreCredits = true;
					mQueryDialog = Utils.showQueryDialog(this, response.getString("description"));
				}
				else
				{
					mMsgDialog = Utils.showMesageDialog(this, response.getString("description"));
				}
				// On code 0 the owned list is refetched, which rebuilds the gallery; the
				// description message is still shown.
				if (errCode == 0)
				{
					getOwnedUserBadges(true);
				}

			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Linear scan on string form, so 1005 matches "1005".
	 */
	private boolean isBadgeOwned(int badgetype) 
	{
		String strBadge=String.valueOf(badgetype);
		int len=badgesOwned.size();
		for(int i=0;i<len;i++)
		{
			if(badgesOwned.get(i).equals(strBadge))
			{
				return true;
			}
		}
		return false;
	}
}
