/*
 * Parses a player in the user's team: the base player fields plus a captain flag that must read
 * exactly 0 or 1.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.webClient.FiTWrongServerResponce;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerInTeam extends Player {
	
	public final int captain;
	
	PlayerInTeam(JSONObject jo) throws FiTWrongServerResponce {
		super(jo);
		try {
			captain = Integer.parseInt(jo.getString("captain"));
			// For example, "1" is kept, while "2" throws even though it parses as an integer.
			if (1 != captain && 0 != captain) {
				throw new FiTWrongServerResponce("PlayerInTeam.PlayerInTeam() wrong Player json object format : \"captain\" value wrong");
			}
		} catch (JSONException e) {
    		throw new FiTWrongServerResponce("PlayerInTeam.PlayerInTeam() wrong Player json object format", e);
    	} catch (NumberFormatException e) {
    		throw new FiTWrongServerResponce("PlayerInTeam.PlayerInTeam() wrong Player json object format", e);
    	}
	}

}
