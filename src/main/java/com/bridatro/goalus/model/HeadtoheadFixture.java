/*
 * Turns one server JSON reply into a single head-to-head fixture: both teams' ids, names and
 * badges, the wager, a status, both scores, the fixture week, and each side's player list. Scalar
 * fields are read and checked first, then the two player arrays are parsed element by element by
 * FixturePlayer. Unknown wager or status text, a fixture week outside 1 to 38, and JSON, cast or
 * number failures all end in FiTWrongServerResponce.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.webClient.FiTWrongServerResponce;
import com.bridatro.goalus.webClient.Wager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HeadtoheadFixture 
{
	public final int homeTeamId;
	public final String homeTeamName;
	public final int homeBadgeId;
	public final int awayTeamId;
	/**
	 * Not final; holds "0" when the reply has no "creditswager" key.
	 */
	public String creditsWager;
	public final String awayTeamName;
	public final int awayBadgeId;
	public final Wager wager;
	public final Status status;
	public final int homeTeamScore;
	public final int awayTeamScore;
	public final int fixtureWeekId;
	public final List<FixturePlayer> homePlayers;
	public final List<FixturePlayer> awayPlayers;
	
	/**
	 * Package-private; HeadToHeadManager.updateHeadtoheadFixtures creates it.
	 */
	HeadtoheadFixture(String wsResponce) throws FiTWrongServerResponce
	{
		JSONTokener jsonTokener = new JSONTokener(wsResponce);
		JSONObject jsonObject;
		JSONObject cObject;
		JSONArray cArray;
		int i;
		int size;
		
		try 
		{
			// The cast throws ClassCastException if the top-level value is not an object,
			// converted by the catch below.
			jsonObject = (JSONObject)jsonTokener.nextValue();
			this.homeTeamId = Integer.parseInt(jsonObject.getString("hometeamid"));
			this.homeTeamName = jsonObject.getString("hometeamname");
			this.homeBadgeId = Integer.parseInt(jsonObject.getString("homebadgeid"));
			this.awayTeamId = Integer.parseInt(jsonObject.getString("awayteamid"));
			this.creditsWager = jsonObject.optString("creditswager", "0");
			this.awayTeamName = jsonObject.getString("awayteamname");
			this.awayBadgeId = Integer.parseInt(jsonObject.getString("awaybadgeid"));
			String cString = jsonObject.getString("wager");
			// Exact string match against seven wager values; any other text throws.
			if( "0.0".equals(cString) ) { this.wager = Wager.w_0p0; }
			else if( "0.1".equals(cString) ) { this.wager = Wager.w_0p1; }
			else if( "0.2".equals(cString) ) { this.wager = Wager.w_0p2; }
			else if( "0.4".equals(cString) ) { this.wager = Wager.w_0p4; }
			else if( "0.6".equals(cString) ) { this.wager = Wager.w_0p6; }
			else if( "0.8".equals(cString) ) { this.wager = Wager.w_0p8; }
			else if( "1.0".equals(cString) ) { this.wager = Wager.w_1p0; }
			else { throw new FiTWrongServerResponce("HeadtoheadFixture.HeadtoheadFixture() get json data in wrong format: \"escrow\" = " + cString); }
			cString = jsonObject.getString("status");
			// Status codes map as "s" to STARTED, "ft" to FULLTIME and "ns" to NOT_STARTED;
			// matching is case-sensitive, so "FT" throws.
			if( "s".equals(cString) ) { this.status = Status.STARTED; }
			else if( "ft".equals(cString) ) { this.status = Status.FULLTIME; }
			else if( "ns".equals(cString) ) { this.status = Status.NOT_STARTED; }
			else { throw new FiTWrongServerResponce("HeadtoheadFixture.HeadtoheadFixture() get json data in wrong format: \"status\" = " + cString); }
			// Scores are required even for a NOT_STARTED fixture and must parse as int.
			this.homeTeamScore = Integer.parseInt(jsonObject.getString("hometeamscore"));
			this.awayTeamScore = Integer.parseInt(jsonObject.getString("awayteamscore"));
			cString = jsonObject.getString("fixtureweekid");
			this.fixtureWeekId = Integer.parseInt(cString);
			// Week ids are accepted only from 1 to 38 inclusive: 38 passes, 0 and 39 throw.
			if( this.fixtureWeekId < 1 || this.fixtureWeekId > 38 )
			{
				throw new FiTWrongServerResponce("HeadtoheadFixture.HeadtoheadFixture() get json data in wrong format: \"fixtureweekid\" = " + cString);
			}
			
			// Both player arrays are required; an empty array gives an empty list.
			cArray = jsonObject.getJSONArray("homeplayers");
			size = cArray.length();
			this.homePlayers = new ArrayList<FixturePlayer>(size);
			for(i = 0; i < size; i++)
			{
		         // A non-object element throws JSONException, so one bad player rejects the whole
		         // fixture.
		         cObject = cArray.getJSONObject(i);
		         this.homePlayers.add( new FixturePlayer(cObject) );
			}
			
			cArray = jsonObject.getJSONArray("awayplayers");
			size = cArray.length();
			this.awayPlayers = new ArrayList<FixturePlayer>(size);
			for(i = 0; i < size; i++)
			{
		         cObject = cArray.getJSONObject(i);
		         this.awayPlayers.add( new FixturePlayer(cObject) );
			}
		}
		catch (ClassCastException e) 
		{
			throw new FiTWrongServerResponce("HeadtoheadFixture.HeadtoheadFixture() get json data in wrong format", e);
		}
		catch (JSONException e)
		{
			throw new FiTWrongServerResponce("HeadtoheadFixture.HeadtoheadFixture() get json data in wrong format", e);
		}
		catch (NumberFormatException e)
		{
			throw new FiTWrongServerResponce("HeadtoheadFixture.HeadtoheadFixture() get json data in wrong format", e);
		}
	}
	
	/**
	 * One constant per accepted status code.
	 */
	public enum Status { STARTED, FULLTIME, NOT_STARTED };
}
