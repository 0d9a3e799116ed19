/*
 * Parses one player object from the server's JSON into typed fields. Numeric values arrive as JSON
 * strings and go through Integer.parseInt or Float.parseFloat. Short text codes for position,
 * value-change direction and status are mapped onto enums. A missing key or unparsable number is
 * rethrown as FiTWrongServerResponce, with the original exception as its cause. Subclasses call
 * this constructor first and then read their own keys from the same object.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.webClient.FiTWrongServerResponce;

import org.json.JSONException;
import org.json.JSONObject;

public class Player {
	
		// will be 0 if the server sends "null" for the points
		public int points;
		
		/**
		 * Fields below are final and set once here; points above is the only field callers can
		 * reassign after parsing.
		 */
		public final int playerId;
		public final String forename;
	    public final String surname;
	    public final String teamId;
	    public final PlayerPosition position;
	    public final String teamAbbreviation;
	    public final float value;
	    public final int valueId;
	    public final float valueChangeAmount;
	    public final float valueChangePercentage;
	    public final PlayerValueChangeDirection valueChangeDirection;
	    public final String statusString;
	    public final PlayerStatus status;
	    public final int starts;
	    public final int goals;
	    public final int assists;
	    public final int concedes;
	    public final int cleanSheets; 
	    public final int weekPoints;
	    public final float highestValue;
	    public final float lowestValue;
	    
	    public Player(JSONObject jo) throws FiTWrongServerResponce {
	    	try {
	    		playerId = Integer.parseInt(jo.getString("playerid"));
	    		forename = jo.getString("forename");
	    		surname = jo.getString("surname");
	    		// teamid is read with optString, so a missing key leaves an empty string instead
	    		// of failing like the other keys do.
	    		teamId = jo.optString("teamid");
	    		String f = jo.getString("position");
	    		// Codes are matched case-sensitively, so "def" or "Gk" falls through to the
	    		// exception; EMPTY is never assigned here.
	    		if ("DEF".equals(f)) {
	    			position = PlayerPosition.DEF;
	    		} else if ("GK".equals(f)) {
	    			position = PlayerPosition.GK;
	    		} else if ("MID".equals(f)) {
	    			position = PlayerPosition.MID;
	    		} else if ("FOR".equals(f)) {
	    			position = PlayerPosition.FOR;
	    		} else {
	    			throw new FiTWrongServerResponce("PlayerInTeam.PlayerInTeam() wrong Player json object format : \"position\" value wrong");
	    		}
	    		teamAbbreviation = jo.getString("teamabbr");
	    		// Only the exact text "null" maps to zero; an empty string or any other non-number
	    		// reaches parseInt and becomes a format error.
	    		String s = jo.getString("points");
	    		if (!s.equals("null"))
	    			points = Integer.parseInt(s);
	    		else 
	    			points = 0;
	    		value = Float.parseFloat(jo.getString("value"));
	    		valueId = Integer.parseInt(jo.getString("valueid"));
	    		valueChangeAmount = Float.parseFloat(jo.getString("valuechangeamount"));
	    		valueChangePercentage = Float.parseFloat(jo.getString("valuechangepercentage"));
	    		// The same local is reused for each code lookup; values other than "d", "u" and
	    		// "nc" throw.
	    		f = jo.getString("valuechangedirection");
	    		if ("d".equals(f)) {
	    			valueChangeDirection = PlayerValueChangeDirection.DOWN;
	    		} else if ("u".equals(f)) {
	    			valueChangeDirection = PlayerValueChangeDirection.UP;
	    		} else if ("nc".equals(f)) {
	    			valueChangeDirection = PlayerValueChangeDirection.NO_CHANGE;
	    		} else {
	    			throw new FiTWrongServerResponce("PlayerInTeam.PlayerInTeam() wrong Player json object format : \"valuechangedirection\" value wrong");
	    		}
	    		f = jo.getString("status");
	    		// getString above has already proved the key exists, so statusString holds the raw
	    		// code as sent. For example, "x" gives statusString "x" but status ACTIVE.
	    		statusString = jo.optString("status", "a");
	    		if ("i".equals(f)) {
	    			status = PlayerStatus.INJURED;
	    		} else if ("a".equals(f)) {
	    			status = PlayerStatus.ACTIVE;
	    		} else if ("s".equals(f)) {
	    			status = PlayerStatus.SUSPENDED;
	    		} else if ("d".equals(f)) {
	    			status = PlayerStatus.DOUBT;
	    		} else if ("o".equals(f)) {
	    			status = PlayerStatus.OTHER;
	    		} else if ("on".equals(f)) {
	    			status = PlayerStatus.ON;
	    		} else if ("off".equals(f)) {
	    			status = PlayerStatus.OFF;
	    		} else if ("sentoff".equals(f)) {
	    			status = PlayerStatus.SENTOFF;
	    		} else if ("m".equals(f)) {
	    			status = PlayerStatus.MOVED;
	    		} else {
	    			// unknown status values are treated as active
	    			status = PlayerStatus.ACTIVE;
	    		}
	    		// Season counters must all be present and integral; "3.0" fails parseInt just as
	    		// "abc" does.
	    		starts = Integer.parseInt(jo.getString("starts"));
	    		goals = Integer.parseInt(jo.getString("goals"));
	    		assists = Integer.parseInt(jo.getString("assists"));
	    		concedes = Integer.parseInt(jo.getString("concedes"));
	    		cleanSheets = Integer.parseInt(jo.getString("cleansheets"));
	    		weekPoints = Integer.parseInt(jo.getString("weekpoints"));
	    		highestValue = Float.parseFloat(jo.getString("highestvalue"));
	    		lowestValue = Float.parseFloat(jo.getString("lowestvalue"));
	    		
	    		
	    	} catch (JSONException e) {
	    		// Both exception types are wrapped the same way with the cause kept, so callers
	    		// only need to handle FiTWrongServerResponce.
	    		throw new FiTWrongServerResponce("PlayerInTeam.PlayerInTeam() wrong Player json object format", e);
	    	} catch (NumberFormatException e) {
	    		throw new FiTWrongServerResponce("PlayerInTeam.PlayerInTeam() wrong Player json object format", e);
	    	}
	    }

}
