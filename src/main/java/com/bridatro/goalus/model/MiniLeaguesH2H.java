/*
 * Parses one head-to-head fixture between two teams from a JSON object. Ids and scores become
 * ints, while names, wager and status stay strings. A missing key or a non-numeric id or score is
 * rethrown as FiTWrongServerResponce.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.webClient.FiTWrongServerResponce;

import org.json.JSONException;
import org.json.JSONObject;

public class MiniLeaguesH2H {
	
	public final int head2headId;
	public final int homeTeamId;
	public final String homeTeamName;
	public final int awayTeamId;
	public final String awayTeamName;
	public final String wager;
	/**
	 * The status is kept as raw server text, and this class checks none of its values.
	 */
	public final String status;
	public final String fitCreditsWager;
	public final int homeTeamScore;
	public final int awayTeamScore;
	
	MiniLeaguesH2H(JSONObject jsonObject) throws FiTWrongServerResponce {
		try {
			head2headId = Integer.parseInt(jsonObject.getString("headtoheadid"));
			homeTeamId = Integer.parseInt(jsonObject.getString("hometeamid"));
			homeTeamName = jsonObject.getString("hometeamname");
			awayTeamId = Integer.parseInt(jsonObject.getString("awayteamid"));
			awayTeamName = jsonObject.getString("awayteamname");
			wager = jsonObject.getString("wager");
			status = jsonObject.getString("status");
			// This is the only optional key: when it is absent the field gets the text "0" instead
			// of throwing, and the value stays a string.
			fitCreditsWager = jsonObject.optString("creditswager", "0");
			homeTeamScore = Integer.parseInt(jsonObject.getString("hometeamscore"));
			awayTeamScore = Integer.parseInt(jsonObject.getString("awayteamscore"));
			
		}
		catch (JSONException e) {
			throw new FiTWrongServerResponce("MiniLeaguesH2H.MiniLeaguesH2H() wrong json object format", e);
		}
		catch (NumberFormatException e) {
			throw new FiTWrongServerResponce("MiniLeaguesH2H.MiniLeaguesH2H() wrong json object format", e);
		}
	}
	
}
