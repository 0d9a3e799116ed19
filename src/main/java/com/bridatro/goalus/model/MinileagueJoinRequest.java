/*
 * Parses one pending request to join a mini-league from JSON. Every key is required, numeric
 * fields are parsed from their string form, and failures are rethrown as FiTWrongServerResponce.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.webClient.FiTWrongServerResponce;

import org.json.JSONException;
import org.json.JSONObject;

public class MinileagueJoinRequest {
	
	public final int requestId;
	public final int userTeamId;
	public final String teamName;
	public final int bageId;
	public final String firstName;
	public final String lastName;
	public final String email;
	public final int points;
	
	MinileagueJoinRequest(JSONObject jsonData) throws FiTWrongServerResponce {
		try {
			requestId = Integer.parseInt(jsonData.getString("minileaguerequestid"));
			userTeamId = Integer.parseInt(jsonData.getString("userteamid"));
			teamName = jsonData.getString("name");
			bageId = Integer.parseInt(jsonData.getString("badge"));
			// Badge values of -1 and above pass, and -2 or lower is rejected. The value comes from
			// the key "badge", not "badgeid" as in the team classes.
			if(bageId < -1)
				throw new FiTWrongServerResponce("MinileagueJoinRequest.MinileagueJoinRequest():Wrong responce on getMinileagueJoinRequest method: badgeid is out of bounds");
			firstName = jsonData.getString("firstname");
			lastName = jsonData.getString("lastname");
			email = jsonData.getString("email");
			points = Integer.parseInt(jsonData.getString("points"));
		}
		catch (JSONException e) {
			throw new FiTWrongServerResponce("MinileagueJoinRequest.MinileagueJoinRequest() wrong json object format", e);
		}
		catch (NumberFormatException e) {
			throw new FiTWrongServerResponce("MinileagueJoinRequest.MinileagueJoinRequest() wrong json object format", e);
		}
	}
	
}
