/*
 * Parses one head-to-head result object from the server's JSON into final fields, turning the
 * wager and result strings into enum values. Any parse problem, whether a missing key, a
 * non-numeric id or an unknown wager or result text, surfaces as FiTWrongServerResponce, so a
 * caller gets either a fully built object or an exception.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.webClient.FiTWrongServerResponce;
import com.bridatro.goalus.webClient.Wager;

import org.json.JSONException;
import org.json.JSONObject;

public class HeadtoheadResult {
	/**integer<br>
	 * required
	 */
	public final int h2hId;
	
	/**integer<br>
	 * required
	 */
	public final int fixtureWeekId;
	
	/**integer<br>
	 * required
	 */
	public final int teamId;
	
	/**integer<br>
	 * required
	 */
	public final int badgeId;
	
	/**string<br>
	 * required
	 */
	public final String opponentTeamName;
	/**decimal(5,1)<br>
	 * "0" if missing
	 */
	public final String fitCreditsWager;
	
	/**decimal(2,1)<br>
	 * required
	 */
	public final Wager wager;
	
	/**required
	 */
	public final int challengerPoints;
	
	/**required
	 */
	public final int opponentPoints;
	
	/**required
	 */
	public final CompetitionResult result;
	
	/**
	 * string
	 * required
	 */
	public final String managerFirstname;
	/**
	 * string<br>
	 * required
	 */
	public final String managerLastname;
	
	HeadtoheadResult(JSONObject jsonData)throws FiTWrongServerResponce
	{
		// Each catch rethrows, which is what lets every final field be assigned inside the try.
		try {
			// Ids are read as strings and then parsed, so a value such as "12.0" or an empty
			// string throws NumberFormatException, which is rewrapped below.
			h2hId = Integer.parseInt(jsonData.getString("headtoheadid"));
			fixtureWeekId = Integer.parseInt(jsonData.getString("fixtureweekid"));
			teamId = Integer.parseInt(jsonData.getString("teamid"));
			badgeId = Integer.parseInt(jsonData.getString("badgeid"));
			opponentTeamName = jsonData.getString("name");
			// Kept as a string; the "0" default applies only when the key is absent.
			fitCreditsWager = jsonData.optString("creditswager", "0");
			final String wagerTemp = jsonData.getString("wager");
			// Matching is on exact text and only these seven strings are accepted, so "1", "0.10"
			// or "0.3" reach the throw.
			if ("0.0".equals(wagerTemp)) {
				wager = Wager.w_0p0;
			} else if ("0.1".equals(wagerTemp)) {
				wager = Wager.w_0p1;
			} else if ("0.2".equals(wagerTemp)) {
				wager = Wager.w_0p2;
			} else if ("0.4".equals(wagerTemp)) {
				wager = Wager.w_0p4;
			} else if ("0.6".equals(wagerTemp)) {
				wager = Wager.w_0p6;
			} else if ("0.8".equals(wagerTemp)) {
				wager = Wager.w_0p8;
			} else if ("1.0".equals(wagerTemp)) {
				wager = Wager.w_1p0;
			} else
				throw new FiTWrongServerResponce("HeadtoheadResult.HeadtoheadResult() get json data in wrong format: \"wager\" = "+wagerTemp);
			
			challengerPoints = Integer.parseInt(jsonData.getString("challengerpoints"));
			opponentPoints = Integer.parseInt(jsonData.getString("opponentpoints"));
			
			final String competitionResultTemp = jsonData.getString("result");
			// Case-sensitive, so "Won" or "win" fall through to the throw.
			if ("won".equals(competitionResultTemp)) {
				result = CompetitionResult.WIN;
			} else if ("draw".equals(competitionResultTemp)) {
				result = CompetitionResult.DRAW;
			} else if ("lost".equals(competitionResultTemp)) {
				result = CompetitionResult.LOSE;
			} else
				throw new FiTWrongServerResponce("HeadtoheadFixture.HeadtoheadFixture() get json data in wrong format: \"result\" = "+competitionResultTemp);
			
			// Both name keys are required; a missing one throws JSONException, which is rewrapped
			// below.
			managerFirstname = jsonData.getString("mgrfirstname");
			managerLastname = jsonData.getString("mgrlastname");
		} catch (final JSONException e) {
			throw new FiTWrongServerResponce("HeadtoheadResult.HeadtoheadResult() wrong json object format", e);
		} catch (final NumberFormatException e) {
			throw new FiTWrongServerResponce("HeadtoheadResult.HeadtoheadResult() wrong json object format", e);
		}
	}
}
