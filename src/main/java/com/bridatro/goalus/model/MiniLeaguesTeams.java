/*
 * Parses one team row of a mini-league table from JSON. Ids, points and stats become ints, value,
 * bank and escrow become floats, and names stay strings. Every key except "minileagueteamid" is
 * required, and a missing key or unparsable number is rethrown as FiTWrongServerResponce.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.webClient.FiTWrongServerResponce;

import org.json.JSONException;
import org.json.JSONObject;

public class MiniLeaguesTeams {

	
	public final int teamId;
	public final String miniLeagueTeamId;
	public final String teamName;
	public final int bageId;
	public final int points;
	public final float value;
	public final float bank;
	public final float escrow;
	public final int userId;
	public final String managerFirstName;
	public final String managerLastName;
	public final int pointsThisWeek;
	public final int pointsThisMonth;
	public final int goals;
	public final int assists;
	public final int cleanShees;
	public final int concedes;
	
	public MiniLeaguesTeams(JSONObject jsonObject) throws FiTWrongServerResponce {
		
		try {
			teamId = Integer.parseInt(jsonObject.getString("userteamid"));
			// optString gives an empty string when the key is absent, so this field can be empty
			// while every other field is present.
			miniLeagueTeamId = jsonObject.optString("minileagueteamid");
			teamName = jsonObject.getString("name");
			bageId = Integer.parseInt(jsonObject.getString("badgeid"));
			points = Integer.parseInt(jsonObject.getString("points"));
			// Float.parseFloat accepts decimal text such as "101.5"; an empty string throws
			// NumberFormatException.
			value = Float.parseFloat(jsonObject.getString("value"));
			bank = Float.parseFloat(jsonObject.getString("bank"));
			escrow = Float.parseFloat(jsonObject.getString("escrow"));
			userId = Integer.parseInt(jsonObject.getString("userid"));
			managerFirstName = jsonObject.getString("firstname");
			managerLastName = jsonObject.getString("lastname");
			pointsThisWeek = Integer.parseInt(jsonObject.getString("pointsthisweek"));
			String monthPoints = jsonObject.getString("pointsthismonth");
			// The literal text "null" maps to 0 instead of failing parseInt: "null" gives 0 and
			// "15" gives 15. No other field gets this treatment, and a missing key still throws
			// from getString.
			if(!monthPoints.equals("null"))
				pointsThisMonth = Integer.parseInt(monthPoints);
			else
				pointsThisMonth = 0;
			goals = Integer.parseInt(jsonObject.getString("goals"));
			assists = Integer.parseInt(jsonObject.getString("assists"));
			
			cleanShees = Integer.parseInt(jsonObject.getString("cleansheets"));
			concedes = Integer.parseInt(jsonObject.getString("concedes"));
			
		}
		catch (JSONException e) {
			throw new FiTWrongServerResponce("MiniLeaguesTeams.MiniLeaguesTeams() wrong json object format", e);
		}
		catch (NumberFormatException e) {
			throw new FiTWrongServerResponce("MiniLeaguesTeams.MiniLeaguesTeams() wrong json object format", e);
		}
		
	}
	
}
