package com.bridatro.goalus.webClient;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * JSON responce parser. Prase top level (response, description, showpromo)
 *
 */
public  class SimpleResponceJSONParser {
	
	private	String			responseTag			= "response"; 
	private	String			descriptionTag 		= "description"; 
	private	String			responseCodeTag		= "responsecode"; 
	private String			showPromoTag		= "showpromo";
	private String			userIdTag 			= "userid";
	private String			createTeamTag		= "createteam";
	private String			minileaguesTag		= "minileagues";
	
	private	String			responce;
	private	String			description;
	private ServerResponseCode  responseCode;
	private String			showPromo;
	private int				userId;
	private	boolean			createTeam;
	private	JSONArray		minileagues;
	private	String			content; /**< This string contain  responce for parsing */
	
	/**Constructor 
	 * @param content This string contain  responce for parsing
	 */
	public	SimpleResponceJSONParser(String content){
		this.content = content;
		return;
	}

	/**
	 * Prase top level (response, description, showpromo)
	 * @exception FiTWrongServerResponce Responce has wrong format 
	 */
	public	SimpleResponse parse() throws FiTWrongServerResponce {
		// A null body is rejected before it reaches JSONTokener.
		if(content == null)
			throw new FiTWrongServerResponce("SimpleResponceJSONParser ger wrong server responce: response is null string!");
				
		JSONTokener jtok = new JSONTokener(this.content);
		
		try {
			// A top-level array or scalar fails this cast; the ClassCastException is caught below
			// and rethrown as FiTWrongServerResponce.
			JSONObject mainObject = (JSONObject) jtok.nextValue();
			
			// response and description are required: getString throws JSONException when either is
			// missing.
			responce 		= mainObject.getString(responseTag);
			description 	= mainObject.getString(descriptionTag);
			
			//if an optional field we should check also if it exists in the response
			//if it is not there the getString() would raise a JSONException!
			//the same with the rest of the other optional fields
			if(mainObject.has(showPromoTag)){				
				showPromo = mainObject.optString(showPromoTag);
			}else{
				showPromo = "";
			}
			
			
			if(mainObject.has(userIdTag)){				
				// userid must be decimal text, e.g. "42" gives 42.
				userId = Integer.parseInt(mainObject.optString(userIdTag));
			}else{
				// -1 marks a response without a user id.
				userId = -1;
			}
		
			if(mainObject.has(createTeamTag)){				
				createTeam = mainObject.getBoolean(createTeamTag);
			}else{
				createTeam = false;
			}
			
			if(mainObject.has(minileaguesTag)){				
				minileagues = mainObject.getJSONArray(minileaguesTag);
			}else{
				minileagues = null;
			}
			
			// responsecode is an ordinal into ServerResponseCode, so the enum order must match the
			// server's numbering; e.g. 0 selects the first constant. A missing or non-integer
			// value gives -1 and maps to E_NORESPONSECODE.
			int index = mainObject.optInt(responseCodeTag, -1);
			if(index != -1){
				responseCode = ServerResponseCode.values()[index];	
			} else {
				responseCode = ServerResponseCode.E_NORESPONSECODE;
			}

			
		} catch (JSONException e) {
			
			Log.e("SimpleResponceJSONParser","Wrong server responce: "+e);
			throw new FiTWrongServerResponce("SimpleResponceJSONParser get wrong server responce");
			
		} catch (ClassCastException e){
			
			Log.e("SimpleResponceJSONParser","Wrong server responce: "+e);
			throw new FiTWrongServerResponce("SimpleResponceJSONParser get wrong server responce");
		}
	
		if(responce == null || description == null)
			throw new FiTWrongServerResponce("SimpleResponceJSONParser get wrong server responce");
	
		SimpleResponse resp = new SimpleResponse(responce, description, showPromo, userId, createTeam, minileagues, responseCode);
		
		return resp;
	}
}
