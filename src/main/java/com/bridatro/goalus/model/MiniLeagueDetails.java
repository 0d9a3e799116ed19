/*
 * Parses one mini-league's JSON text into immutable fields and its member teams. The teams are
 * held both as an ordered list and as a map keyed by team id, and getMiniLeaguesTeamsForId reads
 * from that map. Any JSON, cast or number error during parsing is rethrown as
 * FiTWrongServerResponce, so a constructed object always has every field set.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.webClient.FiTWrongServerResponce;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MiniLeagueDetails {
	
	public final int miniLeagueId;
	public final int userId;
	public final String firstName;
	public final String lastName;
	public final String miniLeagueName;
	public final boolean official;
	public final ArrayList<MiniLeaguesTeams> teams;
	public final HashMap<Integer, MiniLeaguesTeams> teamsForId; 

	
	MiniLeagueDetails(String jsonData) throws FiTWrongServerResponce {
		JSONTokener jsonParser = new JSONTokener(jsonData);
		try {
			// The top-level value must be an object; an array or a bare value makes this cast fail
			// with ClassCastException, which is caught below.
			JSONObject jsonMinileagueObject = (JSONObject) jsonParser.nextValue();
			
			miniLeagueId = Integer.parseInt(jsonMinileagueObject.getString("minileagueid"));
			userId = Integer.parseInt(jsonMinileagueObject.getString("userid"));
			firstName = jsonMinileagueObject.getString("firstname");
			lastName = jsonMinileagueObject.getString("lastname");
			miniLeagueName = jsonMinileagueObject.getString("name");
			// optString gives an empty string for a missing key, so a missing key or any text
			// other than "official" (case ignored) gives false; "OFFICIAL" gives true.
			official = jsonMinileagueObject.optString("official").equalsIgnoreCase("official");
			
			JSONArray jsonTeamsArray = jsonMinileagueObject.getJSONArray("teams");
			int teamsCount = jsonTeamsArray.length();
			teams = new ArrayList<MiniLeaguesTeams>(teamsCount);
			teamsForId = new HashMap<Integer, MiniLeaguesTeams> (teamsCount);
			
			for(int i = 0; i<teamsCount; ++i) {
				JSONObject jsonTeamObject = jsonTeamsArray.getJSONObject(i);
				MiniLeaguesTeams team = new MiniLeaguesTeams(jsonTeamObject);
				// Both collections get the same object; if two teams share an id, the map keeps
				// the later one while the list keeps both.
				teamsForId.put(team.teamId, team);
				teams.add(team);
			}
			
		} catch (JSONException e) {
			throw new FiTWrongServerResponce("MiniLeagueDetails.MiniLeagueDetails() get json data in wrong format", e);
		}
		catch (ClassCastException e) {
			throw new FiTWrongServerResponce("MiniLeagueDetails.MiniLeagueDetails() get json data in wrong format", e);
		}
		catch (NumberFormatException e) {
			throw new FiTWrongServerResponce("MiniLeagueDetails.MiniLeagueDetails() get json data in wrong format", e);
		}
		
	}
	
	/**
	 * @param teamId user team id
	 * @return the team with the given id, or null if there is none
	 */
	public MiniLeaguesTeams getMiniLeaguesTeamsForId(int teamId) {
		return teamsForId.get(teamId);
	}
	
}
