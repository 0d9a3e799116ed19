/*
 * Lets the user redeem a promo code before moving on to MiniLeagueFirstRunActivity, or skip
 * straight there. onSubmit posts the code, and setResponse shows the server's description in
 * mMsgDialog. Only a success reply sets moveOnAfterDismissed, so only then does the dialog's OK in
 * onMsgDialogOk lead on; an error leaves the user here to try again.
 */
package com.bridatro.goalus.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.FiTConfig.REQUEST_ID;
import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.webClient.AQueryResponseListener;
import com.bridatro.goalus.webClient.ClientOperation;
import com.bridatro.goalus.webClient.ServerResponseCode;
import com.bridatro.goalus.webClient.SessionManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromocodeActivity extends Activity implements
		AQueryResponseListener {
	private EditText txtPromo;
	private Dialog mLoadingDialog;
	private Context mContext;
	private boolean moveOnAfterDismissed;
	private Dialog mMsgDialog;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_promocode);
		mContext = this;
		
		this.txtPromo = (EditText) this.findViewById(R.id.promocode_text);
	}
	
	public void onSubmit(View view){
		String enteredCode = txtPromo.getText().toString();
		
		// An empty entry never contacts the server; a message is shown instead.
		if(enteredCode.length() > 0){
			mLoadingDialog = Utils.ShowLoadingDialog(this);
			
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
			params.put("promocode", enteredCode);
			
			ClientOperation.getInstance().AQueryPostRequestForJSONObject(this, this, FiTConfig.URL_ADD_PROMOCODE, params, REQUEST_ID.kAddPromoCode);
		}else{
			mMsgDialog = Utils.showMesageDialog(this, mContext.getString(R.string.nopromocodeprovided));
		}

	}
	
	public void onMsgDialogOk(View view){
		mMsgDialog.dismiss();
		if(moveOnAfterDismissed){
			this.moveOn();
		}
		
	}
	
	public void onNoPromocode(View view){
		moveOn();
	}
	
	private void moveOn(){
    	// Finishing before starting the next screen removes this one from the back stack, so going
    	// back does not return to it.
    	finish();
		startActivity(new Intent(this, MiniLeagueFirstRunActivity.class));
	}
	
	
	@Override
	public void setResponse(JSONObject jsonObject, REQUEST_ID identifier) {
		mLoadingDialog.dismiss();
		if(jsonObject != null){
			try {
				int responseCode = jsonObject.getInt("responsecode");
				String description = jsonObject.getString("description");
				
				// Success is judged by comparing the numeric responsecode with the ordinal of
				// E_OK, so the enum's declaration order must match the server's codes.
				if(responseCode == ServerResponseCode.E_OK.ordinal()){
					mMsgDialog = Utils.showMesageDialog(this, description);
					this.moveOnAfterDismissed = true;
				}else{
					mMsgDialog = Utils.showMesageDialog(this, description);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			// A null object means the request produced no reply, so a connection failure message
			// is shown and the user stays here.
			mMsgDialog = Utils.showMesageDialog(this, mContext.getString(R.string.failedtoconnectoourservers));
		}
	}

	@Override
	public void setResponse(JSONArray jsonArray, REQUEST_ID identifier) {
		
	}						

}
