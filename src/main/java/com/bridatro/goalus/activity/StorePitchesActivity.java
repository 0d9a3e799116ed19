/*
 * Shows a store of pitch designs and lets the user buy a locked pitch or select one already owned.
 * onCreate calls getUserPitches, which sends a JSON array request. The array callback fills
 * pitchesOwned and calls addPitches, which builds one row per PitchType value. The buy and set
 * buttons both lead to buyPitchWithId, whose JSON object callback does one of three things: on
 * response code 6 it offers to top up credits, on code 0 it returns the pitch to the caller or
 * reloads the list, and otherwise it just shows the server message. The pitchId, mBuyingQuery and
 * needMoreCredits fields carry the user's choice across dialogs and across the trip to the credit
 * store.
 */
package com.bridatro.goalus.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.FiTGATracker;
import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.manager.PurchaseManager;
import com.bridatro.goalus.webClient.AQueryResponseListener;
import com.bridatro.goalus.webClient.ClientOperation;
import com.bridatro.goalus.webClient.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StorePitchesActivity extends Activity implements AQueryResponseListener  {

	/**
	 * Declaration order matters: addPitches uses the loop index both as the switch case and as the
	 * pitch id checked against the owned list, so index 0 is kHorizontal and index 10 is
	 * kCircular2.
	 */
	enum PitchType {
		kHorizontal,
		kAsphalt,
		kBeach,
		kGym,
		kChecked,
		kCheckedDiagonal,
		kCircular,
		kVertical,
		kCheckedDiagonal2,
		kChecked2,
		kCircular2
	}
	
	/**
	 * Request code for launching StoreCreditsActivity; onActivityResult only retries a purchase
	 * when this code comes back with RESULT_OK.
	 */
	private static final int ADD_CREDITS = 2;
	
	/**
	 * Id of the pitch chosen last, taken from the button tag; it is kept in a field so onDialogOk
	 * and onActivityResult can send it after a dialog or after the credit store.
	 */
	private String pitchId;
	
	private Context 				mContext;
	private Dialog 					mLoadingDialog;
	private Dialog 					mQueryDialog;
	private Dialog 					mMsgDialog;
	/**
	 * True from onBuyPitch until the user confirms; onDialogOk checks it before needMoreCredits.
	 */
	private boolean 				mBuyingQuery;
	/**
	 * Set in the switch for every row, so after addPitches it holds the type of the last row
	 * built.
	 */
	PitchType				pitchType;
	/**
	 * Set when the server answers code 6, so the next OK in the query dialog opens the credit
	 * store instead of buying.
	 */
	private boolean 		needMoreCredits;
	/**
	 * Owned pitch ids as strings from the server; cleared on every reload.
	 */
	ArrayList<String>pitchesOwned=new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_store_pitches);	
		mContext = this;
		
		// Rows are not built here; they appear only once the owned-pitches response arrives.
		getUserPitches();
		
	}
	
	private void getUserPitches() {
		// Clearing both the list and the container first keeps a reload after a purchase from
		// duplicating ids or rows.
		this.pitchesOwned.clear();
		((ViewGroup)this.findViewById(R.id.pitches_container)).removeAllViews();
		
		// This loading dialog is dismissed at the end of addPitches, after the rows are built.
		mLoadingDialog=Utils.ShowLoadingDialog(this);
		String requestUrl = String.format(FiTConfig.URL_GET_USER_PITCHES, 
				SessionManager.getInstance().getDefaultSessionID());	
		ClientOperation.getInstance().simpleAQueryRequestForJSONArray(this, 
												this, 
												requestUrl, 
												FiTConfig.REQUEST_ID.kGetUserPitches);
	}
	
	/**
	 * Linear scan comparing the decimal string of the index with each stored id. For example, id 3
	 * becomes "3" and matches a server entry "3". An empty list gives false, so every pitch shows
	 * as locked.
	 */
	private boolean isPitchOwned(int id)
	{
		boolean returnValue=false;
		String pitchId=String.valueOf(id);
		
		int count=this.pitchesOwned.size();
		for(int i=0;i<count;i++)
		{
			if(this.pitchesOwned.get(i).equals(pitchId))
			{
				returnValue=true;
				break;
			}
		}
		
		return returnValue;
	}
	
	 /**
	  * After a successful trip to the credit store, the purchase is retried with the stored
	  * pitchId. Any other result or request code does nothing.
	  */
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	  {
	    if ((RESULT_OK==resultCode)&&(requestCode==ADD_CREDITS)) {
	      Log.d("test","returned from store");
	      buyPitchWithId(pitchId);
	    }
	  }	 
	
	
	/**
	 * The loop runs once per PitchType value, 11 times, and the index i serves as pitch id, button
	 * tag and switch case.
	 */
	private void addPitches() {		
		ViewGroup container = (ViewGroup) this.findViewById(R.id.pitches_container);

		int count=PitchType.values().length;
		for(int i=0;i<count;i++)
		{
			LinearLayout parent = new LinearLayout(this);
			// Inflating into a fresh LinearLayout parent returns that wrapper, so the wrapper is
			// what gets added to the container.
			View pitchView = getLayoutInflater().inflate(R.layout.l_store_pitch, parent);

			LinearLayout box = (LinearLayout)pitchView.findViewById(R.id.pitchbox);
			TextView title   = (TextView)pitchView.findViewById(R.id.pitch_title);
			TextView credits = (TextView)pitchView.findViewById(R.id.pitch_credits);
			ImageView image  = (ImageView)pitchView.findViewById(R.id.pitch_image);
			Button btnBuy 	 = (Button)pitchView.findViewById(R.id.btn_buy_this_pitch);
			Button btnSet 	 = (Button)pitchView.findViewById(R.id.btn_set_as_pitch);
			
			// Ownership decides the cost text, the box background, and whether the buy or the set
			// button is shown.
			boolean ownThis=this.isPitchOwned(i);
			String creditString;
			if(ownThis)
			{
				creditString = getString(R.string.youalreadyownthis);				
			}
			else
			{
				creditString = PurchaseManager.getInstance().getPitchCost()+" "+getString(R.string.fitcredit_label);	
			}
			credits.setText(creditString);

			// unlocked or locked
			if (ownThis) {
				box.setBackground(ContextCompat.getDrawable(this.mContext, R.drawable.pitch_box_unlocked));
			} else {
				box.setBackground(ContextCompat.getDrawable(this.mContext, R.drawable.pitch_box_locked));
			}

			// button visibility
			btnBuy.setVisibility(ownThis?View.GONE:View.VISIBLE);
			btnSet.setVisibility(ownThis?View.VISIBLE:View.GONE);

			// buttons tag
			btnBuy.setTag(i);
			// The int index is read back by the click handlers as a string, so tag 4 becomes
			// pitchId "4".
			btnSet.setTag(i);

			// pitch object
			switch(i)
			{
			case 0:
				pitchType = PitchType.kHorizontal;
				title.setText(this.mContext.getString(R.string.horizontal));
				image.setImageResource(R.drawable.pitchview_thepitch_preview_new_1);
				break;
			case 1:
				pitchType = PitchType.kAsphalt;
				title.setText(this.mContext.getString(R.string.asphalt));
				image.setImageResource(R.drawable.pitchview_asphalt_preview);
				break;
			case 2:
				pitchType = PitchType.kBeach;
				title.setText(this.mContext.getString(R.string.beach));
				image.setImageResource(R.drawable.pitchview_beach_preview);
				break;
			case 3:
				pitchType = PitchType.kGym;
				title.setText(this.mContext.getString(R.string.gymhall));
				image.setImageResource(R.drawable.pitchview_gym_preview);
				break;
			case 4:
				pitchType = PitchType.kChecked;
				title.setText(this.mContext.getString(R.string.checked));
				image.setImageResource(R.drawable.pitchview_thepitch_checked_preview);
				break;
			case 5:
				pitchType = PitchType.kCheckedDiagonal;
				title.setText(this.mContext.getString(R.string.checkeddiagonal));
				image.setImageResource(R.drawable.pitchview_thepitch_checkeddiagonal_preview);
				break;
			case 6:
				pitchType = PitchType.kCircular;
				title.setText(this.mContext.getString(R.string.circular));
				image.setImageResource(R.drawable.pitchview_thepitch_circular_preview);
				break;
			case 7:
				pitchType = PitchType.kVertical;
				title.setText(this.mContext.getString(R.string.vertical));
				image.setImageResource(R.drawable.pitchview_thepitch_vertical_preview);
				break;
			case 8:
				pitchType = PitchType.kCheckedDiagonal2;
				title.setText(this.mContext.getString(R.string.checkedDiagonal2));
				image.setImageResource(R.drawable.pitchview_thepitch_preview_new_2);
				break;
			case 9:
				pitchType = PitchType.kChecked2;
				title.setText(this.mContext.getString(R.string.checked2));
				image.setImageResource(R.drawable.pitchview_thepitch_preview_new_3);
				break;
			case 10:
				pitchType = PitchType.kCircular2;
				title.setText(this.mContext.getString(R.string.circular2));
				image.setImageResource(R.drawable.pitchview_thepitch_preview_new_4);
				break;
			}

			container.addView(pitchView);
		}

		// The dismiss is guarded because the dialog may already be gone.
		if(mLoadingDialog!=null&&mLoadingDialog.isShowing())
			mLoadingDialog.dismiss();
	}

	/**
	 * Only records the choice and asks for confirmation with the pitch cost; the request is sent
	 * from onDialogOk.
	 */
	public void onBuyPitch(View view) {

		pitchId = String.valueOf(view.getTag());
		
		mBuyingQuery = true;
		mQueryDialog = Utils.showQueryDialog(this, String.format(mContext.getString(
																 R.string.
																 wouldyouliketobuythispitchforcredits),
																 PurchaseManager.getInstance().getPitchCost()));
	}
	
	/**
	 * An owned pitch goes through the same server call as a purchase, but without a confirmation
	 * dialog.
	 */
	public void onSetAsPitch(View view) {

		pitchId = String.valueOf(view.getTag());

		//set new pitch right away
		this.buyPitchWithId(pitchId);
	}

	
	/**
	 * Posts the session id and pitch id to the set-pitch URL. The response's data.purchased flag
	 * tells whether credits were spent, and the response arrives in setResponse(JSONObject, ...).
	 */
	private void buyPitchWithId(String pPitchId) {
	
		mLoadingDialog=Utils.ShowLoadingDialog(this);

		HashMap<String,Object> params = new HashMap<String,Object>();
		String sessionId = SessionManager.getInstance().getDefaultSessionID();
		params.put("sessionid", sessionId);
		params.put("pitchid", pPitchId);
		ClientOperation.getInstance().
		AQueryPostRequestForJSONObject(this, this, 
									   FiTConfig.URL_SET_USER_PITCH, 
									   params, FiTConfig.REQUEST_ID.kSetUserPitch);
	}
	@Override
	public void setResponse(JSONObject response, FiTConfig.REQUEST_ID requestId) {
				
		// This assumes mLoadingDialog was set by buyPitchWithId before the request.
		mLoadingDialog.dismiss();
		if (response != null) {
			try {
				int responseCode = response.getInt("responsecode");
				// Code 6 reuses the query dialog, and needMoreCredits makes its OK button open the
				// credit store.
				if(responseCode == 6) {
					needMoreCredits = true;
					mQueryDialog = Utils.showQueryDialog(this, response.getString("description"));
				} else {
					mMsgDialog = Utils.showMesageDialog(this, response.getString("description"));
					
					// Only code 0 counts as success; the message dialog is shown for every code
					// except 6.
					if(responseCode == 0) {
						JSONObject data = response.optJSONObject("data");
						if(data != null) {
							boolean purchased = data.optBoolean("purchased", false);
							if(purchased) {
								// The spend event is sent only when the server marks the call as a
								// purchase, not when an owned pitch is simply selected.
								FiTGATracker.trackEvent(FiTGATracker.kGAStoreSpend,FiTGATracker.kGAParamPitch, "129");
							}
						}
						
						// When started with action "ChangePitch", the activity returns the chosen
						// pitchId to its caller and closes. Otherwise it reloads the owned pitches
						// so the rows show their new state.
						String action = this.getIntent().getAction();
						if(action!=null&&action.equalsIgnoreCase("ChangePitch"))
						{
							Intent returnIntent = new Intent();
							returnIntent.putExtra("pitchid",pitchId);
							setResult(RESULT_OK,returnIntent);
							this.finish();		
						}
						else
						{
							getUserPitches();
						}
					}
				}
			} catch (JSONException e) {
				// Parse errors are only printed; the loading dialog was already dismissed above.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Only the owned-pitches request is handled here. A null response counts as an empty list, so
	 * every pitch is drawn locked.
	 */
	@Override
	public void setResponse(JSONArray response, FiTConfig.REQUEST_ID requestId) {
		if (requestId == FiTConfig.REQUEST_ID.kGetUserPitches) {
			int count=(response != null)?response.length():0;
			for(int i=0;i<count;i++)
			{
				String pitchId=response.optString(i);
				this.pitchesOwned.add(pitchId);
			}
			
			addPitches();
		}
	}
	
	
	public void onDialogCancel(View view) {
		//close the dialog - do nothing
		mQueryDialog.dismiss();
	}
	
	/**
	 * mBuyingQuery is checked first. Each flag is cleared before acting, so a later OK does not
	 * repeat the action.
	 */
	public void onDialogOk(View view) {
		mQueryDialog.dismiss();
		
		if(mBuyingQuery) {
			mBuyingQuery = false;
			
			buyPitchWithId(pitchId);
		} else if (needMoreCredits) {
			needMoreCredits = false;
			
			Intent intent = new Intent(this, StoreCreditsActivity.class);
			intent.setAction("AddCredits");
			// The result comes back in onActivityResult under ADD_CREDITS.
			startActivityForResult(intent, ADD_CREDITS);
		}
	}
	
	public void onMsgDialogOk(View view) {
		mMsgDialog.dismiss();
	}
}
