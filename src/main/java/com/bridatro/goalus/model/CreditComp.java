/*
 * Parses a credit competition response string. The constructor reads the root object's "data",
 * builds an optional CompBrief with its PrizeBrief list, then builds a TeamBrief for each entry of
 * "teams". Numeric text is converted with Integer.parseInt or Float.parseFloat, and JSON or number
 * errors become FiTWrongServerResponce, so one bad field rejects the whole response. The
 * constructors are package-private, so instances are created from code in this package.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.webClient.FiTWrongServerResponce;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CreditComp {

	public class CompBrief {

		public final String name;
		public final int pot;
		public ArrayList<PrizeBrief> prizes;

		/**
		 * A missing key, a non-array "prizes" or a non-numeric pot throws; a failing PrizeBrief
		 * passes up its own exception. Each catch rethrows, which lets the final fields be
		 * assigned inside the try.
		 */
		CompBrief(JSONObject obj) throws FiTWrongServerResponce {
  		try {
  			name = obj.getString("name");
  			// pot must be integer text: "250" gives 250, while "250.5" or "" throws
  			// NumberFormatException and is wrapped below.
  			pot = Integer.parseInt(obj.getString("pot"));
  			JSONArray jSons = obj.getJSONArray("prizes");
  			final int len = jSons.length();
  			prizes = new ArrayList<PrizeBrief>(len);
  			for (int i = 0; i < len; i++) {
  				PrizeBrief p = new PrizeBrief(jSons.getJSONObject(i));
  				prizes.add(p);
  			}
  		} catch (JSONException e) {
        throw new FiTWrongServerResponce("CompBrief.CompBrief(): Wrong json format data", e);
      } catch (NumberFormatException e) {
        throw new FiTWrongServerResponce("CompBrief.CompBrief(): Wrong json format data", e);
      }
		}
	}
 
	public class PrizeBrief {
	
		public final int position;
		public final int prize;
			
		/**
		 * Both position and prize must be integer text; either one missing or malformed rejects
		 * the prize and so the enclosing comp.
		 */
		PrizeBrief(JSONObject obj) throws FiTWrongServerResponce {
  		try {
  			position = Integer.parseInt(obj.getString("position"));
  			prize = Integer.parseInt(obj.getString("prize"));
      } catch (JSONException e) {
        throw new FiTWrongServerResponce("PrizeBrief.PrizeBrief(): Wrong json format data", e);
      } catch (NumberFormatException e) {
        throw new FiTWrongServerResponce("PrizeBrief.PrizeBrief(): Wrong json format data", e);
      }
		}
	}

	public class TeamBrief {

		public final int teamId;
		public final String teamName;
		public final int badgeId;
		public final int points;
		public final float value;
		public final String managerFirstName;
		public final String managerLastName;
		public final int goals;
		public final int assists;
		public final int cleansheets;
		public final int concedes;

		/**
		 * Every key is required. The integers and the float are parsed from text, so "12.5" for
		 * value gives 12.5f; any failing field rejects the team.
		 */
		TeamBrief(JSONObject obj) throws FiTWrongServerResponce {
  		try {
  			teamId = Integer.parseInt(obj.getString("userteamid"));
  			teamName = obj.getString("name");
  			badgeId = Integer.parseInt(obj.getString("badgeid"));
  			points = Integer.parseInt(obj.getString("points"));
  			value = Float.parseFloat(obj.getString("value"));
  			managerFirstName = obj.getString("firstname");
  			managerLastName = obj.getString("lastname");
  			goals = Integer.parseInt(obj.getString("goals"));
  			assists = Integer.parseInt(obj.getString("assists"));
  			cleansheets = Integer.parseInt(obj.getString("cleansheets"));
  			concedes = Integer.parseInt(obj.getString("concedes"));
      } catch (JSONException e) {
        throw new FiTWrongServerResponce("TeamBrief.TeamBrief(): Wrong json format data", e);
      } catch (NumberFormatException e) {
        throw new FiTWrongServerResponce("TeamBrief.TeamBrief(): Wrong json format data", e);
      }
		}
	}

	public final CompBrief comp;
	public ArrayList<TeamBrief> teams;

	CreditComp(String jsonStr) throws FiTWrongServerResponce {
		JSONTokener jsonTk = new JSONTokener(jsonStr);
		try {
			// nextValue returns whatever the top-level value is. A top-level array or string makes
			// this cast throw ClassCastException, which is wrapped below.
			JSONObject rootObj = (JSONObject)jsonTk.nextValue();
			JSONObject dataObj = rootObj.getJSONObject("data");
    	// comp is optional and stays null when absent, but "teams" is required and its absence
    	// throws.
    	if (dataObj.has("comp")) {
    		comp = new CompBrief(dataObj.getJSONObject("comp"));
    	} else {
    		comp = null;
    	}
      JSONArray jTeams = dataObj.getJSONArray("teams");
      final int len = jTeams.length();
      teams = new ArrayList<TeamBrief>(len);
      for (int i = 0; i < len; i++) {
        TeamBrief team = new TeamBrief(jTeams.getJSONObject(i));
        teams.add(team);
      }
    } catch (JSONException e) {
      throw new FiTWrongServerResponce("CreditComp.CreditComp(): Wrong json format data", e);
    } catch (ClassCastException e) {
      throw new FiTWrongServerResponce("CreditComp.CreditComp(): Wrong json format data", e);
    } catch (NumberFormatException e) {
      throw new FiTWrongServerResponce("CreditComp.CreditComp(): Wrong json format data", e);
		}
	}
}
