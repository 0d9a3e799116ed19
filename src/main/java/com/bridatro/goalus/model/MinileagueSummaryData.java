/*
 * Parses a mini-league summary response whose "data" object always holds a "type" string and may
 * hold a team, a league, join requests and standings. Each optional section is parsed only when
 * its key exists and is otherwise left null, so callers must null-check team, minileague,
 * joinRequests and standings. Each of the three inner classes parses one section; they are
 * non-static, so every instance keeps a reference to its enclosing summary. Parse failures
 * anywhere, including inside the inner constructors, come out as FiTWrongServerResponce.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.webClient.FiTWrongServerResponce;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MinileagueSummaryData {
	
	public final String appType;
	public final MLTeamBrief team;
	public final MLBrief minileague;
	/**
	 * Kept as a LinkedList and left non-final so that removeJoinRequest can delete entries after
	 * construction.
	 */
	public LinkedList<MinileagueJoinRequest> joinRequests;
	public ArrayList<MLStanding> standings;
	
	public MinileagueSummaryData(String jsonData) throws FiTWrongServerResponce {
		JSONTokener jsonParser = new JSONTokener(jsonData);
		try {
			JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
			JSONObject jsonDataObject = jsonObject.getJSONObject("data");
			
			appType = jsonDataObject.getString("type");
			if(jsonDataObject.has("team"))
			{
				JSONObject jsonTeamObject = jsonDataObject.getJSONObject("team");
				team = new MLTeamBrief(jsonTeamObject);
			}
			else
				team = null;
			
			if(jsonDataObject.has("minileague")){
				JSONObject jsonMinileagueObject = jsonDataObject.getJSONObject("minileague");
				minileague = new MLBrief(jsonMinileagueObject);
			}
			else
				minileague = null;
			
			if(jsonDataObject.has("requests")) {
				JSONArray jsonRequestsArray = jsonDataObject.getJSONArray("requests");
				int requestCount = jsonRequestsArray.length();
				// An empty array gives an empty list, not null, so null means only that the key
				// was absent.
				joinRequests = new LinkedList<MinileagueJoinRequest>();
				
				for(int i = 0; i<requestCount; ++i) {
					JSONObject jsonRequestObject = jsonRequestsArray.getJSONObject(i);
					// One bad request, such as a badge of -2, throws and aborts the whole summary,
					// unlike banter news items, which are skipped.
					MinileagueJoinRequest request = new MinileagueJoinRequest(jsonRequestObject);
					joinRequests.add(request);
				}
			}
			else
				joinRequests = null;
			
			if(jsonDataObject.has("standings")){
				JSONArray jsonStandingsArray = jsonDataObject.getJSONArray("standings");
				int sreadingsCount = jsonStandingsArray.length();
				standings = new ArrayList<MLStanding>(sreadingsCount);
				
				for(int i = 0; i < sreadingsCount; ++i) {
					JSONObject jsonSreadingsObject = jsonStandingsArray.getJSONObject(i);
					MLStanding standing = new MLStanding(jsonSreadingsObject);
					standings.add(standing);
				}
			}
			else
				standings = null;
			
		} catch (JSONException e) {
			throw new FiTWrongServerResponce("CompetitionPageData.CompetitionPageData(): Wrong json format data", e);
		}
		catch (ClassCastException e) {
			throw new FiTWrongServerResponce("CompetitionPageData.CompetitionPageData(): Wrong json format data", e);
		}
		catch (NumberFormatException e) {
			throw new FiTWrongServerResponce("CompetitionPageData.CompetitionPageData(): Wrong json format data", e);
		}
		
	}
	
	public List<MinileagueJoinRequest> getJoinRequests() {
		return joinRequests;
	}
	
	/**
	 * Precondition: joinRequests is non-null, which means the response had "requests". Only the
	 * first request with the given id is removed; an unknown id leaves the list unchanged.
	 */
	public void removeJoinRequest(int requestId) {
		ListIterator<MinileagueJoinRequest> joinListIterator = joinRequests.listIterator();
		while(joinListIterator.hasNext()) {
			MinileagueJoinRequest currentRequest = joinListIterator.next();
			if(requestId == currentRequest.requestId) {
				joinRequests.remove(currentRequest);
				// Leaving the loop right after the removal matters: advancing this iterator after
				// the list was changed directly would throw ConcurrentModificationException.
				break;
			}
		}
	}
	
	/**
	 * The user's own team in this league. Unlike MiniLeaguesTeams, it reads the manager's names
	 * from "mgrfirstname"/"mgrlastname", keeps transfersUsed as text and parses maxTransfers.
	 */
	public class MLTeamBrief {
		
		public final int teamId;
		public final int badgeId;
		public final String teamName;
		public final int points;
		public final String transfersUsed;
		public final float bank;
		public final int maxTransfers;
		public final String managerFirstName;
		public final String managerLastName;
		public final int pointsThisWeek;
		
		MLTeamBrief(JSONObject jsonTeamData) throws FiTWrongServerResponce {
			try {
				teamId = Integer.parseInt(jsonTeamData.getString("userteamid"));
				badgeId = Integer.parseInt(jsonTeamData.getString("badgeid"));
				teamName = jsonTeamData.getString("name");
				points = Integer.parseInt(jsonTeamData.getString("points"));
				transfersUsed = jsonTeamData.getString("transfersused");
				bank = Float.parseFloat(jsonTeamData.getString("bank"));
				maxTransfers = Integer.parseInt(jsonTeamData.getString("maxtransfers"));
				managerFirstName = jsonTeamData.getString("mgrfirstname");
				managerLastName = jsonTeamData.getString("mgrlastname");
				pointsThisWeek = Integer.parseInt(jsonTeamData.getString("pointsthisweek"));
			}
			catch (JSONException e) {
				throw new FiTWrongServerResponce("MLTeamBrief.MLTeamBrief(): Wrong json format data", e);
			}
			catch (NumberFormatException e) {
				throw new FiTWrongServerResponce("MLTeamBrief.MLTeamBrief(): Wrong json format data", e);
			}
		}
	}
	
	public class MLBrief {
		
		public final int minileagueId;
		public final String chairmanFirstname;
		public final String chairmanLastname;
		public final String name;
		public final boolean official;
		
		MLBrief(JSONObject jsonMinileagueData) throws FiTWrongServerResponce {
			try {
				minileagueId = Integer.parseInt(jsonMinileagueData.getString("minileagueid"));
				chairmanFirstname = jsonMinileagueData.getString("firstname");
				chairmanLastname = jsonMinileagueData.getString("lastname");
				name = jsonMinileagueData.getString("name");
				// Only the exact text "1" gives true; "0", "true" or any other value gives false.
				// MiniLeagueDetails instead compares against the word "official".
				official = jsonMinileagueData.getString("official").equals("1") ? true : false;
			}
			catch (JSONException e) {
				throw new FiTWrongServerResponce("MLBrief.MLBrief(): Wrong json format data", e);
			}
			catch (NumberFormatException e) {
				throw new FiTWrongServerResponce("MLBrief.MLBrief(): Wrong json format data", e);
			}
		}
	}
	
	public class MLStanding {
		
		public final String position;
		public final String type;
		public final String name;
		
		MLStanding(JSONObject jsonStandingData) throws FiTWrongServerResponce {
			try {
				// All three values stay strings, so nothing here can raise NumberFormatException,
				// and position is not converted to a number.
				position = jsonStandingData.getString("position");
				type = jsonStandingData.getString("type");
				name = jsonStandingData.getString("name");
			} catch (JSONException e) {
				throw new FiTWrongServerResponce("MLStanding.MLStanding(): Wrong json format data", e);
			}
			catch (NumberFormatException e) {
				throw new FiTWrongServerResponce("MLStanding.MLStanding(): Wrong json format data", e);
			}
		}
	}
	
}
