/*
 * Builds one competition entry and its user teams from a server JSON object. The constructor reads
 * the competition name, id, type and status, then turns each element of the "teams" array into a
 * UserTeamBrief tagged with this competition's id. Any JSON error, bad number or rejected team is
 * rethrown as FiTWrongServerResponce, so the constructor either finishes or throws one exception
 * type.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.webClient.FiTWrongServerResponce;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCompsBrief
{
	public final String appName;
	public final int appId;
	public final int appType;
	public final String appStatus;
	/**
	 * Sized to the number of teams in the JSON array and filled in array order.
	 */
	public ArrayList<UserTeamBrief> userTeamsBrief;
	
	UserCompsBrief(JSONObject rawObject) throws FiTWrongServerResponce
	{
		try
		{
			appName = rawObject.getString("comp");
			// Ids and most counts arrive as strings and go through the Integer constructor, so a
			// non-numeric value throws NumberFormatException, caught below.
			appId = new Integer(rawObject.getString("compid"));
			appType = new Integer(rawObject.getString("comptypeid"));
			appStatus = rawObject.getString("compstatus");
			
			JSONArray appTeams = rawObject.getJSONArray("teams");
			userTeamsBrief = new ArrayList<UserTeamBrief>(appTeams.length());
			for (int iapp = 0, sizeTeam = appTeams.length(); iapp < sizeTeam; ++iapp)
			{
				JSONObject appObjectBrief = appTeams.getJSONObject(iapp);
				
				Integer teamId = new Integer(appObjectBrief.getString("teamid"));
				String teamName = appObjectBrief.getString("teamname");
				Integer points = new Integer(appObjectBrief.getString("points"));
				Integer badgeId = new Integer(appObjectBrief.getString("badgeid"));
				Integer transfersUsed = new Integer(appObjectBrief.getString("transfersused"));
				Integer wkPoints = new Integer(appObjectBrief.getString("weekpoints"));
				Integer mthPoints = new Integer(appObjectBrief.getInt("monthpoints"));
				// maxtransfers is the only optional team key: optInt yields 0 when it is missing
				// or not a number, whereas every other key here throws if absent.
				Integer maxTransfers = new Integer(appObjectBrief.optInt("maxtransfers"));
				
				try
				{
					UserTeamBrief tb = new UserTeamBrief(teamId, teamName, points, badgeId, transfersUsed, wkPoints, mthPoints, maxTransfers, appId);
					userTeamsBrief.add(tb);
				}
				catch (IllegalArgumentException e)
				{
					// A team the UserTeamBrief constructor rejects is reported as a bad server
					// response, so callers handle a single exception type.
					throw new FiTWrongServerResponce("UserCompsBrief.UserCompsBrief", e);
				}
			}
		}
		catch (JSONException e)
		{
			throw new FiTWrongServerResponce("UserCompsBrief.UserCompsBrief(): Wrong json format data", e);
		}
		catch (NumberFormatException e)
		{
			throw new FiTWrongServerResponce("UserCompsBrief.UserCompsBrief(): Wrong json format data", e);
		}
	}
}
