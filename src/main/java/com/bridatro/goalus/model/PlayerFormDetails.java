/*
 * Parses a player's form-details object into two ordered lists: past results from the "form" array
 * and coming fixtures from the "upcoming" array. Each array element is handed to the inner Form or
 * Upcoming constructor, which maps text codes to enums and numeric strings to ints. A missing key,
 * unknown code or bad number aborts the whole parse with FiTWrongServerResponce. Because the
 * fields are final and set only in the constructor, no half-filled instance is ever returned.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.webClient.FiTWrongServerResponce;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerFormDetails {
	
	public final ArrayList<Form> formArr;
	public final ArrayList<Upcoming> upcomingArr;
	
	PlayerFormDetails(JSONObject jo) throws FiTWrongServerResponce {
		try {
			JSONArray ja = jo.getJSONArray("form");
			int len = ja.length();
			// The list is presized to the array length; elements keep the server's order.
			formArr = new ArrayList<PlayerFormDetails.Form>(len);
			for (int i = 0; i < len; i++) {
				JSONObject o = ja.getJSONObject(i);
				formArr.add(new Form(o));
			}
			// Both arrays are required keys, but an empty array is accepted and yields an empty
			// list.
			ja = jo.getJSONArray("upcoming");
			len = ja.length();
			upcomingArr = new ArrayList<PlayerFormDetails.Upcoming>(len);
			for (int i = 0; i < len; i++) {
				JSONObject o = ja.getJSONObject(i);
				upcomingArr.add(new Upcoming(o));
			}	
		} catch (JSONException e) {
			throw new FiTWrongServerResponce("PlayerFormDetails.PlayerFormDetails(): wrong PlayerFormDetails object format");
		}
	}
	
	/**
	 * Upcoming and Form are non-static inner classes, so each instance keeps a reference to the
	 * PlayerFormDetails whose constructor created it.
	 */
	public class Upcoming {
		public final String date;
		public final String oppositionTeamName;
		public final CompetitionLocation location;
		Upcoming(JSONObject jo) throws FiTWrongServerResponce {
			try {
				date = jo.getString("date");
				oppositionTeamName =jo.getString("opposition");
				String s = jo.getString("location");
				// Location matching is case-sensitive and accepts only "Away" or "Home"; anything
				// else throws.
				if ("Away".equals(s)) {
					location = CompetitionLocation.AWAY;
				} else if ("Home".equals(s)) {
					location = CompetitionLocation.HOME;
				} else {
					throw new FiTWrongServerResponce("PlayerFormDetails.Upcoming.Upcoming(): wrong value of \"location\" tag");
				}
			} catch (JSONException e) {
				throw new FiTWrongServerResponce("PlayerFormDetails.Upcoming.Upcoming(): wrong Upcoming object format");
			}
		}
	}
	
	public class Form {
		public final String date;
		public final String oppositionTeamName;
		public final CompetitionResult result;
		/**
		 * Scores are stored by home and away side, not by the player's team; the result code
		 * carries the win, loss or draw.
		 */
		public final int homeScore;
		public final int awayScore;
		public final int points;
		Form(JSONObject jo) throws FiTWrongServerResponce {
			try {
				date = jo.getString("date");
				oppositionTeamName = jo.getString("opposition");
				String s = jo.getString("result");
				// Only the single letters W, L and D are accepted.
				if ("W".equals(s)) {
					result = CompetitionResult.WIN;
				} else if ("L".equals(s)) {
					result = CompetitionResult.LOSE;
				} else if ("D".equals(s)) {
					result = CompetitionResult.DRAW;
				} else {
					throw new FiTWrongServerResponce("PlayerFormDetails.Form.Form(): wrong value of \"result\" tag");
				}
				// Integer.valueOf is auto-unboxed into the int field, so "2" becomes 2 and an
				// empty string raises NumberFormatException, caught below.
				homeScore = Integer.valueOf(jo.getString("homescore"));
				awayScore = Integer.valueOf(jo.getString("awayscore"));
				points = Integer.valueOf(jo.getString("points"));
			} catch (JSONException e) {
				throw new FiTWrongServerResponce("PlayerFormDetails.Form.Form(): wrong Form object format");
			} catch (NumberFormatException e) {
				throw new FiTWrongServerResponce("PlayerFormDetails.Form.Form(): wrong Form object format");
			}
		}
	}
}
