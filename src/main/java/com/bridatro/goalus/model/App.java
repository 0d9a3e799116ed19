/*
 * Builds an immutable app record from one server JSON object, reading numeric fields that arrive
 * as strings and turning any missing key or unparsable number into FiTWrongServerResponce.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.webClient.FiTWrongServerResponce;

import org.json.JSONException;
import org.json.JSONObject;

public class App {
	final public int appId;
	final public int appType;
	final public String appName;
	final public int playersFromSameTeam;
	final public String appStatus;
	final public String prizes;
	final public String description;
	
  App(JSONObject jsonFixture) throws FiTWrongServerResponce {
  	try {
  		// Integer values are sent as JSON strings, so each is read with getString and then parsed;
  		// "12" gives 12, while "12a" or a missing key stops construction.
  		appId = Integer.parseInt(jsonFixture.getString("appid"));
      appType = Integer.parseInt(jsonFixture.getString("apptype"));
      appName = jsonFixture.getString("name");
      playersFromSameTeam = Integer.parseInt(jsonFixture.getString("sameteam")); 
      appStatus = jsonFixture.getString("status");
      prizes = jsonFixture.getString("prizes");
      // optString does not throw when the key is absent, so description is the only optional
      // field.
      description = jsonFixture.optString("description"); 
  	} catch (JSONException e) {
    		throw new FiTWrongServerResponce("App.App() wrong App json object format", e);  		
  	} catch (NumberFormatException e) {
  		throw new FiTWrongServerResponce("App.App() wrong App json object format", e);  		
  	} 
  }
}
