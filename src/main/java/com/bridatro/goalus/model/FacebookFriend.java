/*
 * Builds one friend's team record from a JSON object. Each field is read as a string, and the
 * numeric ones are parsed with Integer.parseInt or Float.parseFloat. Any missing key or malformed
 * number becomes FiTWrongServerResponce, so no partly filled record is returned.
 */
package com.bridatro.goalus.model;

import android.util.Log;

import com.bridatro.goalus.webClient.FiTWrongServerResponce;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFriend {

	private static final String TAG = FacebookFriend.class.getCanonicalName();

	public final int teamId;
	public final String teamName;
	public final int badgeId;
	public final int points;
	public final float value;
	public final int userId;
	public final String fbuserId;
	public final String firstName;
	public final String lastName;
	public final int goals;
	public final int assists;
	public final int cleanSheets;
	public final int concedes;
	
	/**
	 * The whole object is written to the debug log before parsing. fbuserId stays text while
	 * userid must be integer text, and a value of "98.5" gives 98.5f. Each catch rethrows, so
	 * every final field is set whenever construction returns.
	 */
	public FacebookFriend(JSONObject obj) throws FiTWrongServerResponce {
  	try {
    	Log.d(TAG, "obj:" + obj);
    	teamId = Integer.parseInt(obj.getString("userteamid"));
    	teamName = obj.getString("name");
    	badgeId = Integer.parseInt(obj.getString("badgeid"));
    	points = Integer.parseInt(obj.getString("points"));
    	value = Float.parseFloat(obj.getString("value"));
    	userId = Integer.parseInt(obj.getString("userid"));
    	fbuserId = obj.getString("fbuserid");
    	firstName = obj.getString("firstname");
    	lastName = obj.getString("lastname");
    	goals = Integer.parseInt(obj.getString("goals"));
    	assists = Integer.parseInt(obj.getString("assists"));
    	cleanSheets = Integer.parseInt(obj.getString("cleansheets"));
    	concedes = Integer.parseInt(obj.getString("concedes"));
    } catch (JSONException e) {
      throw new FiTWrongServerResponce("FacebookFriend wrong json object format", e);
    } catch (NumberFormatException e) {
      throw new FiTWrongServerResponce("FacebookFriend wrong json object format", e);
    }
	}
}
