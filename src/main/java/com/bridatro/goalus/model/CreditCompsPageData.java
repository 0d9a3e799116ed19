/*
 * Parses the credit competitions page response. The constructor takes the root object's "data" and
 * builds an optional TeamBrief from "team". It then builds three lists of CreditCompSummary from
 * the "current", "upcoming" and "previous" arrays, in that order. Numeric fields arrive as text
 * and are parsed with Integer.parseInt or Float.parseFloat. Any JSON, cast or number failure ends
 * construction with FiTWrongServerResponce, so no partly built page is returned.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.webClient.FiTWrongServerResponce;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CreditCompsPageData {

	public class CreditCompSummary {

		public final int creditCompId;
  	public final String name;
  	public final int entry;
  	public final int maxTeams;
  	public final int numTeams;
  	public final boolean isMember;
  	public final boolean isClosed;
  	public final int pot;
  	public final int minPot;
  	public final int maxPot;
  	public final String status;
  	public final String deadline;
  	public final int position;
  	public final int prizePlaces;

  	/**
  	 * Requires all fourteen keys. "ismember" and "closed" are read with getBoolean, and the counts
  	 * and pot figures must be integer text: "minpot" "100" gives 100. status and deadline are kept
  	 * as raw strings.
  	 */
  	CreditCompSummary(JSONObject obj) throws FiTWrongServerResponce {
  		try {
    		creditCompId = Integer.parseInt(obj.getString("creditcompid"));
    		name = obj.getString("name");
    		entry = Integer.parseInt(obj.getString("entry"));
    		maxTeams = Integer.parseInt(obj.getString("maxteams"));
    		numTeams = Integer.parseInt(obj.getString("numteams"));
    		isMember = obj.getBoolean("ismember");
    		isClosed = obj.getBoolean("closed");
    		pot = Integer.parseInt(obj.getString("pot"));
    		minPot = Integer.parseInt(obj.getString("minpot"));
    		maxPot = Integer.parseInt(obj.getString("maxpot"));
    		status = obj.getString("status");
    		deadline = obj.getString("deadline");
    		position = Integer.parseInt(obj.getString("position"));
    		prizePlaces = Integer.parseInt(obj.getString("prizeplaces"));
    	} catch (JSONException e) {
        throw new FiTWrongServerResponce("TeamBrief.TeamBrief(): Wrong json format data", e);
      } catch (NumberFormatException e) {
        throw new FiTWrongServerResponce("TeamBrief.TeamBrief(): Wrong json format data", e);
      }
  	}
	};

	/**
	 * Team header for the page; transfersUsed stays a string while bank is parsed as a float, so
	 * "1.5" gives 1.5f.
	 */
	public class TeamBrief {

		public final int badgeId;
		public final String teamName;
		public final int points;
		public final String transfersUsed;
		public final float bank;
		public final String managerFirstName;
		public final String managerLastName;
		public final int pointsThisWeek;

		/**
		 * Every key is required; a missing one or non-numeric text rejects the team and so the
		 * whole page.
		 */
		TeamBrief(JSONObject obj) throws FiTWrongServerResponce {
  		try {
  			badgeId = Integer.parseInt(obj.getString("badgeid"));
  			teamName = obj.getString("name");
  			points = Integer.parseInt(obj.getString("points"));
  			transfersUsed = obj.getString("transfersused");
  			bank = Float.parseFloat(obj.getString("bank"));
  			managerFirstName = obj.getString("mgrfirstname");
  			managerLastName = obj.getString("mgrlastname");
  			pointsThisWeek = Integer.parseInt(obj.getString("pointsthisweek"));
  		} catch (JSONException e) {
        throw new FiTWrongServerResponce("TeamBrief.TeamBrief(): Wrong json format data", e);
      } catch (NumberFormatException e) {
        throw new FiTWrongServerResponce("TeamBrief.TeamBrief(): Wrong json format data", e);
      }
		}
	}

	public final TeamBrief team;
	public ArrayList<CreditCompSummary> current;
	public ArrayList<CreditCompSummary> upcoming;
	public ArrayList<CreditCompSummary> previous;

	CreditCompsPageData(String jsonStr) throws FiTWrongServerResponce {
		JSONTokener jsonTk = new JSONTokener(jsonStr);
		try {
			// A top-level value that is not an object makes this cast throw ClassCastException,
			// which the outer handler wraps.
			JSONObject rootObj = (JSONObject)jsonTk.nextValue();
			JSONObject dataObj = rootObj.getJSONObject("data");
    	// team is optional and null when absent; the three arrays below are all required, even
    	// when empty.
    	if (dataObj.has("team")) {
    		team = new TeamBrief(dataObj.getJSONObject("team"));
    	} else {
    		team = null;
    	}
      JSONArray jCurrent = dataObj.getJSONArray("current");
      // len is reused for each array in turn, so each list is presized to its own array's length.
      int len = jCurrent.length();
      current = new ArrayList<CreditCompSummary>(len);
      for (int i = 0; i < len; i++) {
        JSONObject jCurComp = jCurrent.getJSONObject(i);
        // Failures from the summary constructor that surface as IllegalArgumentException are
        // wrapped here. A JSONException from getJSONObject on a non-object element falls to the
        // outer handler instead.
        try {
        	CreditCompSummary c = new CreditCompSummary(jCurComp);
        	current.add(c);
        } catch(IllegalArgumentException e) {
          throw new FiTWrongServerResponce("CreditCompsPageData.CreditCompsPageData", e);
        }
      }
      JSONArray jUpcoming = dataObj.getJSONArray("upcoming");
      len = jUpcoming.length();
      upcoming = new ArrayList<CreditCompSummary>(len);
      for (int i = 0; i < len; i++) {
        JSONObject jUpcomingComp = jUpcoming.getJSONObject(i);
        try {
        	CreditCompSummary uc = new CreditCompSummary(jUpcomingComp);
        	upcoming.add(uc);
        } catch(IllegalArgumentException e) {
          throw new FiTWrongServerResponce("CreditCompsPageData.CreditCompsPageData", e);
        }
      }
      JSONArray jPrevious = dataObj.getJSONArray("previous");
      len = jPrevious.length();
      previous = new ArrayList<CreditCompSummary>(len);
      for (int i = 0; i < len; i++) {
        JSONObject jPreviousComp = jPrevious.getJSONObject(i);
        try {
        	CreditCompSummary up = new CreditCompSummary(jPreviousComp);
        	previous.add(up);
        } catch(IllegalArgumentException e) {
          throw new FiTWrongServerResponce("CreditCompsPageData.CreditCompsPageData", e);
        }
      }
		} catch (JSONException e) {
      throw new FiTWrongServerResponce("CreditCompsPageData.CreditCompsPageData(): Wrong json format data", e);
		} catch (ClassCastException e) {
      throw new FiTWrongServerResponce("CreditCompsPageData.CreditCompsPageData(): Wrong json format data", e);
    } catch (NumberFormatException e) {
      throw new FiTWrongServerResponce("CreditCompsPageData.CreditCompsPageData(): Wrong json format data", e);
		}
	}
}
