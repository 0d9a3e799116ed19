/*
 * Lets the user pick a gameweek, a cash wager and, when offered, a credits wager, either to filter
 * the lobby or to add a challenge; the intent action "addchallengeh2hlobby" selects add-challenge
 * mode. onCreate requests the options from the server, and setResponse stores three JSON arrays
 * and calls populatePage, which inflates one tappable cell per entry, tagged with its index. The
 * tap handlers keep at most one selected cell per group and map its index back to a JSON value,
 * with "-1" meaning none. In filter mode the chosen indexes are kept in static fields, so the next
 * instance reselects them through preselectCell once its cells exist. The action button returns
 * the selections through finishActivity.
 */
package com.bridatro.goalus.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.webClient.AQueryResponseListener;
import com.bridatro.goalus.webClient.ClientOperation;
import com.bridatro.goalus.webClient.SessionManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H2HFilterActivity extends Activity  implements  AQueryResponseListener{
	
	  private static final String TAG  = H2HFilterActivity.class.getCanonicalName();
	  
	  /**
	   * These start from the caller's extras and hold JSON values as strings, with "-1" meaning
	   * nothing is chosen.
	   */
	  private String selectedGW;
	  private String selectedWager;
	  private String selectedFitCreditsWager;
	  
	  private JSONArray gameweeksArray;
	  private JSONArray wagersArray;
	  private JSONArray fitCreditsWagersArray;
	  
	  /**
	   * The currently highlighted cell in each group; tapping that same cell again deselects it.
	   */
	  private View prevSelGameWeekBtn;
	  private View prevSelWagerbtn;
	  private View prevSelCreditBtn;
	  	  
	  /**
	   * Static, so they outlive this instance and restore the selection when the filter screen is
	   * opened again; each holds a child index in its container, or -1.
	   */
	  private static int filterCreditsSelection = -1;
	  private static int filterGWSelection = -1;
	  private static int filterWagerSelection = -1; 
	  
	  private Context mContext;
	  
	  /**
	   * Dismissed by setResponse or populatePage, each of which checks first that it is non-null
	   * and showing.
	   */
	  private Dialog mLoadingDialog;
	  
	  /**
	   * False means add-challenge mode; any other intent action turns on filter mode.
	   */
	  private boolean mInFilterMode = false;
	  
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.l_h2hlobby_gws_and_wagers_selection);

	    mContext = this;
	    
	    // The response comes back through setResponse, since this activity is passed as the
	    // listener.
	    getH2HOptions();
	    
	    mLoadingDialog = Utils.ShowLoadingDialog(this);
	    
	    Button actionBtn = (Button) findViewById(R.id.h2h_filter_action_btn);
	    TextView navTitle = (TextView) findViewById(R.id.navtitle_h2hlobbyfilter);
	    
	    if(getIntent().getAction().equals("addchallengeh2hlobby")){
	    	actionBtn.setText(getString(R.string.confirmUpper));
	    }else{
	    	mInFilterMode = true;
	    }
	    
        // The caller is expected to pass all three keys; a missing key leaves its field null.
        Bundle extras = getIntent().getExtras();
        selectedGW = extras.getString("selectedgameweek");
	    selectedWager = extras.getString("selectedwager");
	    selectedFitCreditsWager = extras.getString("selectedcreditswager");
	   
	    
	    Log.d(TAG, "filter mode:"+mInFilterMode);
	    
	    if(mInFilterMode){
	    	navTitle.setText(getString(R.string.filterTitle));
	    }else{
	    	navTitle.setText(getString(R.string.addChallengeTitle));
	    }
	  }
	  
//	  ---------------------------------------------------------------------------------------------------------------------	  
	  
	  private void preselectCell(){
		  // The stored indexes are reapplied by calling the tap handlers with the cell at each
		  // index. Because the previous-selection fields are still null in a new instance, each
		  // call is treated as a new selection. This relies on the cell at child index i carrying
		  // tag i.
		  ViewGroup gwContainer = (ViewGroup) findViewById(R.id.gameweeks_container);
		  ViewGroup wagerContainer = (ViewGroup) findViewById(R.id.wagers_container);
		  ViewGroup fitcreditsContainer = (ViewGroup) findViewById(R.id.fitcreditswagers_container);
		  
		  if(filterGWSelection != -1){
			  View v = gwContainer.getChildAt(filterGWSelection);
			  OnGameweekSelected(v);
		  }
		  
		  if(filterWagerSelection != -1){
			  View v = wagerContainer.getChildAt(filterWagerSelection);
			  onWagerSelected(v);
		  }
		  
		  // Credits are skipped when none are offered, because that container is then hidden and
		  // empty.
		  if(filterCreditsSelection !=-1 && creditsWagersAvailable()){
			  View v = fitcreditsContainer.getChildAt(filterCreditsSelection);
			  onFiTCreditWagerSelected(v);
		  }
	  }
	  
	  
//	  ---------------------------------------------------------------------------------------------------------------------	  

	  private void getH2HOptions(){
		  
		  // The session id is inserted into the options URL; the request id lets the listener tell
		  // this response apart.
		  String url = String.format(FiTConfig.URL_GET_H2H_OPTIONS, SessionManager.getInstance().getDefaultSessionID());
		  
		  ClientOperation.getInstance().simpleAQueryRequestForJSONObject(H2HFilterActivity.this, this, url, FiTConfig.REQUEST_ID.kH2HOptions);
	  }
	  
//	  ---------------------------------------------------------------------------------------------------------------------		  
	  
	  public void onActionBtnClicked(View v){
		  
		  // In add-challenge mode, when no credits wagers are offered, the credits value is forced
		  // to "0" so that it passes the check below. The checks run gameweek, wager, credits; the
		  // first one unset shows its message and the screen stays open. For example, gameweek "3"
		  // with wager "-1" shows the wager prompt. Filter mode returns immediately with no
		  // checks.
		  if(!mInFilterMode){
			  if(!creditsWagersAvailable()){
				  selectedFitCreditsWager = "0";
			  }
			  
			  if(selectedGW.equals("-1")){
				  //do not dismiss activity
				  showDialog(mContext.getString(R.string.pleaseselectagameweek));
			  }else if(selectedWager.equals("-1")){
				  //do not dismiss
				  showDialog(mContext.getString(R.string.pleaseselectawageramount));
			  }else if(selectedFitCreditsWager.equals("-1")){
				  //do not dismiss
				  showDialog(mContext.getString(R.string.pleaseselectagoalcreditsamount));
			  }else{
				  //dismiss activity
				  finishActivity();
			  }
		  }else{
			  //dismiss activity
			  finishActivity();
		  }
	  }
	  
//	  ---------------------------------------------------------------------------------------------------------------------	 	  

	  private void finishActivity(){
		  
		  // The same keys the screen received are returned, so the caller can pass them straight
		  // back on the next launch.
		  Bundle bundle = new Bundle();
		  bundle.putString("selectedgameweek",selectedGW);
		  bundle.putString("selectedwager",selectedWager);
		  bundle.putString("selectedcreditswager",selectedFitCreditsWager);
		  
		  Intent returnIntent = new Intent().putExtras(bundle);
		  // 101: add challenge result, 100: filter result
		  if(!mInFilterMode){
			  setResult(101,returnIntent);
		  }else{
			  setResult(100,returnIntent);
		  }		  
		  this.finish(); 
	  }
	   
//	  ---------------------------------------------------------------------------------------------------------------------	 		  
		  
	  public void OnGameweekSelected(View v){
		  
		  // Tapping the highlighted cell turns it off and sets v to null, so the code below clears
		  // the selection. Tapping another cell turns it on and the old one off. For example,
		  // tapping cell 0 and then cell 2 leaves cell 2 on and selects
		  // gameweeksArray[2].fixtureweekid; tapping cell 2 again sets selectedGW to "-1".
		  if(v == prevSelGameWeekBtn && v!=null){
			  v.setBackgroundResource(R.drawable.cell_pt_check_off);
			  v=null;
			  filterGWSelection = -1;
		  }else if (v != null){
			  v.setBackgroundResource(R.drawable.cell_pt_check_on);
		  }
		  
		  if(prevSelGameWeekBtn !=null){
			  prevSelGameWeekBtn.setBackgroundResource(R.drawable.cell_pt_check_off);
		  }	  
		  prevSelGameWeekBtn = v;
		  
		  if(v != null){
			  try {
				  // The tag is the Integer index set in populatePage, so it maps straight back to
				  // the JSON entry.
				  selectedGW = gameweeksArray.getJSONObject((Integer) v.getTag()).optString("fixtureweekid");
				  Log.d(TAG, "GW selected:"+selectedGW);
			  } catch (JSONException e) {
				  e.printStackTrace();
			  } 
		  }else{
			  selectedGW = "-1";
		  }

		  
		  // The index is stored only in filter mode, but deselecting resets it to -1 in either
		  // mode.
		  if(mInFilterMode && v != null)
			filterGWSelection = (Integer) v.getTag();
	  }
	  
//	  ---------------------------------------------------------------------------------------------------------------------	 	  
	  
	  public void onWagerSelected(View v){
		  
		  // Same toggle rules as the gameweek handler, applied to the wager group and its "wager"
		  // value.
		  if(v == prevSelWagerbtn && v != null){
			  v.setBackgroundResource(R.drawable.cell_pt_check_off);
			  v=null;
			  filterWagerSelection = -1;
		  }else if (v != null){
			  v.setBackgroundResource(R.drawable.cell_pt_check_on);
		  }
		  
		  if(prevSelWagerbtn !=null){
			  prevSelWagerbtn.setBackgroundResource(R.drawable.cell_pt_check_off);
		  }
		  
		  prevSelWagerbtn = v;
		  
		  if(v != null){
			  try {
				  selectedWager = wagersArray.getJSONObject((Integer) v.getTag()).optString("wager");
				  Log.d(TAG, "Wager selected:"+selectedWager);
			  } catch (JSONException e) {
				  e.printStackTrace();
			  }  
		  }else{
			  selectedWager = "-1";
		  }
		  
		  if(mInFilterMode && v != null)
			filterWagerSelection = (Integer) v.getTag();
	  }	  

//	  ---------------------------------------------------------------------------------------------------------------------	
	  
	  public void onFiTCreditWagerSelected(View v){  
		  // Same toggle rules again, for the credits group and its "creditswager" value.
		  if(v == prevSelCreditBtn && v !=null){
			  v.setBackgroundResource(R.drawable.cell_pt_check_off);
			  v=null;
			  filterCreditsSelection = -1;
		  }else if (v != null){
			  v.setBackgroundResource(R.drawable.cell_pt_check_on);
		  }
		  
		  if(prevSelCreditBtn !=null){
			  prevSelCreditBtn.setBackgroundResource(R.drawable.cell_pt_check_off);
		  }
		  
		  prevSelCreditBtn = v;
		  
		  if(v != null){
			  try {
				  selectedFitCreditsWager = fitCreditsWagersArray.getJSONObject((Integer) v.getTag()).optString("creditswager");
				  Log.d(TAG, "GOAL Credit Wager selected:"+selectedFitCreditsWager);	  
			  } catch (JSONException e) {
				  e.printStackTrace();
			  }  
		  }else{
			  selectedFitCreditsWager = "-1";
		  }
		   
		  // This index comes from the cell's position in its parent rather than from its tag;
		  // preselectCell reads it back with getChildAt on that same container.
		  if(mInFilterMode && v != null)
			filterCreditsSelection = ((ViewGroup) v.getParent()).indexOfChild(v);
	  }
//	  ---------------------------------------------------------------------------------------------------------------------	 	  

	  
	  private void populatePage(){	  
		  // Must run only after all three arrays are set; setResponse ensures the gameweek and
		  // wager arrays are non-empty before calling it.
		  ViewGroup gwContainer = (ViewGroup) findViewById(R.id.gameweeks_container);
		  ViewGroup wagerContainer = (ViewGroup) findViewById(R.id.wagers_container);
		  ViewGroup fitcreditsContainer = (ViewGroup) findViewById(R.id.fitcreditswagers_container);
		  
		  //inflate gameweeks   
		  for (int i=0;i<gameweeksArray.length();i++) {
			  JSONObject gwObject;
			  try {
				  gwObject = gameweeksArray.getJSONObject(i);
				  
				  View gwCell= getLayoutInflater().inflate(R.layout.l_h2hlobby_gameweeks_cell, gwContainer,false);
				  
				  TextView gwTitle = (TextView) gwCell.findViewById(R.id.gameweek_title);
				  TextView gwDate = (TextView) gwCell.findViewById(R.id.gameweek_dates);
				  
				  // The title uses the integer fixtureweekid, or 0 when it is missing.
				  String gw = String.format(Locale.getDefault(),getString(R.string.gameweekFormat), gwObject.optInt("fixtureweekid", 0));
				  
				  gwTitle.setText(gw);
				  
				  /**
				   * Show the gameweek as a "start - end" date range
				   * in the local time zone.
				   */
	
				  
			      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",Locale.UK);
			      // Start and end days are parsed as UTC midnight and then moved into the device
			      // time zone before being shown as day number and full month name.
			      format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

				  try {
				      Date starting_date = format.parse(gwObject.optString("startday", ""));
				      Date ending_date = format.parse(gwObject.optString("endday", ""));
	
				      // parse throws rather than returning null, so a missing or malformed day
				      // goes to the catch block and leaves the range blank.
				      if(starting_date ==null || ending_date ==null){
				    	  gwDate.setText("");
				      }else{
				    	  SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM",Locale.getDefault());
				    	  starting_date =  Utils.getDateInTimeZone(starting_date, TimeZone.getDefault().getID());
				    	  ending_date =  Utils.getDateInTimeZone(ending_date, TimeZone.getDefault().getID());
	
				    	  String date_section_string = String.format(Locale.getDefault(),"%s - %s",formatter.format(starting_date), formatter.format(ending_date));
				    	  gwDate.setText(date_section_string);
				      }
				  } 
				  catch (ParseException e) {
					    gwDate.setText("");
						Log.e("Utils", "convertStringLocalTime.convertStringToDate(): time parsing error. "+e);
		    	  }
				  
				  
				  // The index tag is what the tap handlers use to find this cell's JSON entry.
				  gwCell.setTag(i);
				  gwContainer.addView(gwCell);
			  } catch (JSONException e) {
				  e.printStackTrace();
			  }
		  }
	   
	  
		  
		  //inflate wagers  
		  for (int i=0;i<wagersArray.length();i++) {
			  JSONObject wagerObj;
			  try {
				  wagerObj = wagersArray.getJSONObject(i);
				  
				  // The gameweek container is passed only for layout parameters, with attach set
				  // to false; the cell is added to the wager container below.
				  View wagerView= getLayoutInflater().inflate(R.layout.l_h2hlobby_wagers_cell, gwContainer,false);
				  
				  TextView wagerText = (TextView) wagerView.findViewById(R.id.wager_value);
				  // The text is the pound string, then the wager value, then the suffix string.
				  String strValue = String.format(Locale.getDefault(), "%s%s%s", getString(R.string.pound),wagerObj.optString("wager",""),getString(R.string.value_sufix));
				  wagerText.setText(strValue);
				  
				  wagerView.setTag(i);
				  wagerContainer.addView(wagerView);
			  } catch (JSONException e) {
				  e.printStackTrace();
			  }
		  }
		  
		  
		  
		  //inflate fit credits wagers
		  if(creditsWagersAvailable()){
			  for (int i=0;i<fitCreditsWagersArray.length();i++) {
				  JSONObject fitCreditsWagerObj;
				  try {
					  fitCreditsWagerObj = fitCreditsWagersArray.getJSONObject(i);
					  
					  View fitcreditswagerView = getLayoutInflater().inflate(R.layout.l_h2hlobby_fitcreditswagers_cell, gwContainer,false);
					  
					  TextView fitCreditsWagerText = (TextView) fitcreditswagerView.findViewById(R.id.wager_value);
					  // getString throws if "creditswager" is missing, which skips that cell.
					  fitCreditsWagerText.setText(fitCreditsWagerObj.getString("creditswager"));
					  
					  fitcreditswagerView.setTag(i);
					  fitcreditsContainer.addView(fitcreditswagerView);
				  } catch (JSONException e) {
					  e.printStackTrace();
				  }
			  }
		  }
		  else{
			  fitcreditsContainer.setVisibility(View.GONE);
			  TextView fitcreditsDesc = (TextView) findViewById(R.id.subtitle_h2hlobbycredits);
			  fitcreditsDesc.setVisibility(View.GONE);
		  }
		  
		  
		  if(mLoadingDialog!=null && mLoadingDialog.isShowing()){
			  mLoadingDialog.dismiss();
		  }
		  
		  // Preselection has to run after the cells are added, or getChildAt would find nothing.
		  if(mInFilterMode){
			  preselectCell();
		  }

	  }
 		  
//	  ---------------------------------------------------------------------------------------------------------------------	  

	  public void showDialog(String text){
		  	// A cancelable message dialog whose OK button only closes the dialog; the activity
		  	// stays open.
		  	final Dialog dialogInvalid = new Dialog(this, R.style.NewDialog);
	        View v = LayoutInflater.from(this).inflate(R.layout.dialog_general, null);
	        TextView messageText = (TextView) v.findViewById(R.id.general_dialog_text);
	     
	        messageText.setText(text);
	     	Button dialogButton = (Button) v.findViewById(R.id.btn_dialog_alertbox_base_ok);

	     	dialogButton.setOnClickListener(
	                  new View.OnClickListener()
	                  {
	                      public void onClick(View v)
	                      {
	                    	  dialogInvalid.dismiss();
	                      }
	                  }
	              );
	                
	         dialogInvalid.setContentView(v);
	         dialogInvalid.setCancelable(true);
		     dialogInvalid.show(); 
	  }
	  
	  
//	  ---------------------------------------------------------------------------------------------------------------------	
	  
		@Override
		public void setResponse(JSONObject json, FiTConfig.REQUEST_ID requestId) {
			
			// The loading dialog is closed on every response, including a null one.
			if(mLoadingDialog!=null && mLoadingDialog.isShowing()){
				mLoadingDialog.dismiss();
			}
			
			if(json!=null){
				
				try {
					// If one getJSONArray call throws, the arrays after it are not read. A missing
					// "creditswagers" leaves credits unavailable; a missing "wagers" stops before
					// the page is built.
					gameweeksArray = json.getJSONArray("gameweeks");
					wagersArray = json.getJSONArray("wagers");
					fitCreditsWagersArray = json.getJSONArray("creditswagers");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if(gameweeksArray == null || wagersArray == null){
					return;
				}
				
				// Both lists must be non-empty; otherwise the page stays empty and only a log line
				// is written.
				if(gameweeksArray.length()>0 && wagersArray.length()>0){
					populatePage();	
				}else {
					Log.d(TAG,"error");
				}
			}
		}
		
//		-----------------------------------------------------------------------------------------------------------------------------

		
		@Override
		public void setResponse(JSONArray data, FiTConfig.REQUEST_ID requestId) {
		}

		
//		-----------------------------------------------------------------------------------------------------------------------------

		/**
		 * Returns true if FIT credit wagers are available. False, if not
		 */
		private boolean creditsWagersAvailable(){
			// Returns false when the array is null or empty, or when its single entry's
			// "creditswager" is "0" or cannot be read; any array with two or more entries returns
			// true. For example, [{"creditswager":"0"}] gives false, while two entries "0" and "5"
			// give true.
			if(fitCreditsWagersArray!=null){
				if(fitCreditsWagersArray.length() != 0){
					if(fitCreditsWagersArray.length() == 1){
						try {
							boolean isNull = fitCreditsWagersArray.getJSONObject(0).getString("creditswager").equalsIgnoreCase("0");
							if(isNull){
								return false;
							}
						} catch (JSONException e) {
							return false;
						}
					}
				}else{
					return false;
				}
			}else{
				return false;
			}
			return true;
		}


}
