/*
 * Extends the base player parse with the league team id and name, and parses a separate
 * form-details JSON document on demand. updatePlayerFormDetails stores the parsed result on the
 * instance, read back through getFormDetails. The static getPlayerFormDetails parses the same
 * shape without storing it.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.webClient.FiTWrongServerResponce;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PlayerFromLeague extends Player {
	
	public final String teamName;
	/**
	 * This int field hides the inherited String teamId, so code typed as Player sees the string
	 * form and code typed as PlayerFromLeague sees this number.
	 */
	public final int teamId;
	
	private PlayerFormDetails formDetails; // initialize to null

	PlayerFromLeague(JSONObject jo) throws FiTWrongServerResponce {
		super(jo);
		try {
			// Unlike the base class, teamid is required here and must parse as an integer.
			teamId = Integer.parseInt(jo.getString("teamid"));
			teamName = jo.getString("teamname");
		} catch (JSONException e) {
    		throw new FiTWrongServerResponce("PlayerFromLeague.PlayerFromLeague() wrong Player json object format", e);
    	} catch (NumberFormatException e) {
    		throw new FiTWrongServerResponce("PlayerFromLeague.PlayerFromLeague() wrong Player json object format", e);
    	}
	}
	
	/**
	 * The assignment happens only after PlayerFormDetails is fully built, so a failed parse leaves
	 * any earlier cached details in place.
	 */
	public void updatePlayerFormDetails(String jsonStr) throws FiTWrongServerResponce {
		JSONTokener tokener = new JSONTokener(jsonStr);
        try {
            // A top-level value that is not an object, such as an array, makes this cast throw
            // ClassCastException, which is wrapped below.
            JSONObject jo = (JSONObject) tokener.nextValue();
            formDetails = new PlayerFormDetails(jo);
        } catch (ClassCastException e) {
        	throw new FiTWrongServerResponce("PlayerFromLeague.updatePlayerFormDetails() wrong json object format", e);
        } catch (JSONException e) {
        	throw new FiTWrongServerResponce("PlayerFromLeague.updatePlayerFormDetails) wrong json object format", e);
        }
	}
	
	/**
	 * Returns null until updatePlayerFormDetails has succeeded at least once.
	 */
	public PlayerFormDetails getFormDetails() {
		return formDetails;
	}
	
	public static PlayerFormDetails getPlayerFormDetails(String jsonStr) throws FiTWrongServerResponce {
		JSONTokener tokener = new JSONTokener(jsonStr);
        try {
            JSONObject jo = (JSONObject) tokener.nextValue();
            return new PlayerFormDetails(jo);
        } catch (ClassCastException e) {
        	throw new FiTWrongServerResponce("PlayerFromLeague.getPlayerFormDetails() wrong json object format", e);
        } catch (JSONException e) {
        	throw new FiTWrongServerResponce("PlayerFromLeague.getPlayerFormDetails() wrong json object format", e);
        }
	}

}
