/*
 * Turns one server JSON reply into a team's current head-to-head picture: team figures at the top
 * level, then four arrays for running challenges, upcoming challenges, requests received and
 * requests sent. Each array element is parsed by one of three inner classes, with
 * ChallengeRequests serving both request lists. Every numeric field arrives as a JSON string and
 * is parsed; JSON, cast and number failures in the constructor are rethrown as
 * FiTWrongServerResponce, and the inner classes wrap their own JSON and number errors the same
 * way. The inner classes are non-static, so they are only built from this constructor's loops.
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

public class HeadtoheadCurrents 
{
	public final int teamId;
	public final String teamName;
	public final int badgeId;
	public final int points;
	/**
	 * Kept as the raw text from "credits", "0" when the key is absent; never parsed as a number
	 * here.
	 */
	public final String fitCredits;
	/**
	 * Raw text of "creditsescrow", defaulting to "0" like fitCredits.
	 */
	public final String fitCreditsAllocated;
	public final float value;
	public final float bank;
	public final String escrow;
	public final List<CurrentChallenges> currentChallenges;
	public final List<UpcomingChallenges> upcomingChallenges;
	/**
	 * Filled from the "challengerequests" array.
	 */
	public final List<ChallengeRequests> otherChallengeRequests;
	/**
	 * Filled from the "ownchallengerequests" array; same element type as otherChallengeRequests.
	 */
	public final List<ChallengeRequests> ownChallengeRequests;
	
	/**
	 * Package-private; HeadToHeadManager.updateHeadtoheadCurrents creates it.
	 */
	HeadtoheadCurrents(String wsResponce) throws FiTWrongServerResponce
	{
		JSONTokener jsonTokener = new JSONTokener(wsResponce);
		JSONObject jsonObject;
		JSONObject cObject;
		JSONArray cArray;
		int i;
		int size;
		
		try 
		{
			// The cast throws ClassCastException if the reply's top-level value is not an object;
			// the catch below converts it.
			jsonObject = (JSONObject)jsonTokener.nextValue();
			this.teamId = Integer.parseInt(jsonObject.getString("teamid"));
			this.teamName = jsonObject.getString("name");
			this.badgeId = Integer.parseInt(jsonObject.getString("badgeid"));
			this.points = Integer.parseInt(jsonObject.getString("points"));
			this.fitCredits = jsonObject.optString("credits", "0");
			this.fitCreditsAllocated = jsonObject.optString("creditsescrow", "0");
			this.value = Float.parseFloat(jsonObject.getString("value"));
			this.bank = Float.parseFloat(jsonObject.getString("bank"));
			this.escrow = jsonObject.getString("escrow");
			
			// All four arrays are required keys: a missing one throws JSONException, while an
			// empty array gives an empty list.
			cArray = jsonObject.getJSONArray("currentchallenges");
			size = cArray.length();
			// Each list is sized to its array length up front, so filling never reallocates.
			this.currentChallenges = new ArrayList<CurrentChallenges>(size);
			for(i = 0; i < size; i++)
			{
		         // getJSONObject throws JSONException for a non-object element, so one bad entry
		         // rejects the whole reply rather than being skipped.
		         cObject = cArray.getJSONObject(i);
		         this.currentChallenges.add( new CurrentChallenges(cObject) );
			}
			
			cArray = jsonObject.getJSONArray("upcomingchallenges");
			size = cArray.length();
			this.upcomingChallenges = new ArrayList<UpcomingChallenges>(size);
			for(i = 0; i < size; i++)
			{
		         cObject = cArray.getJSONObject(i);
		         this.upcomingChallenges.add( new UpcomingChallenges(cObject) );
			}
			
			cArray = jsonObject.getJSONArray("challengerequests");
			size = cArray.length();
			this.otherChallengeRequests = new ArrayList<ChallengeRequests>(size);
			for(i = 0; i < size; i++)
			{
		         cObject = cArray.getJSONObject(i);
		         this.otherChallengeRequests.add( new ChallengeRequests(cObject) );
			}
			
			cArray = jsonObject.getJSONArray("ownchallengerequests");
			size = cArray.length();
			this.ownChallengeRequests = new ArrayList<ChallengeRequests>(size);
			for(i = 0; i < size; i++)
			{
		         cObject = cArray.getJSONObject(i);
		         this.ownChallengeRequests.add( new ChallengeRequests(cObject) );
			}
		}
		catch (ClassCastException e) 
		{
			throw new FiTWrongServerResponce("HeadtoheadCurrents.HeadtoheadCurrents() get json data in wrong format", e);
		}
		catch (JSONException e)
		{
			throw new FiTWrongServerResponce("HeadtoheadCurrents.HeadtoheadCurrents() get json data in wrong format", e);
		}
		catch (NumberFormatException e)
		{
			throw new FiTWrongServerResponce("HeadtoheadCurrents.HeadtoheadCurrents() get json data in wrong format", e);
		}
	}
	
	/**
	 * One pending challenge request, used for both directions; it has no points because the
	 * challenge has not been played.
	 */
	public class ChallengeRequests
	{
		public final int h2hRequestId;
		public final int fixtureWeekId;
		public final int teamId;
		public final int badgeId;
		public final String fitCreditsWager;
		public final String opponentTeam;
		public final Wager wager;
		public final String managerFirstname;
		public final String managerLastname;
		
		/**
		 * Each inner constructor catches its own JSONException and NumberFormatException, so the
		 * outer catches only see failures from the top-level fields.
		 */
		ChallengeRequests(JSONObject wsResponce) throws FiTWrongServerResponce
		{
			String cString;
			try 
			{
				this.h2hRequestId = Integer.parseInt(wsResponce.getString("headtoheadrequestid"));
				this.fixtureWeekId = Integer.parseInt(wsResponce.getString("fixtureweekid"));
				this.teamId = Integer.parseInt(wsResponce.getString("teamid"));
				this.badgeId = Integer.parseInt(wsResponce.getString("badgeid"));
				// Credits wager stays as text and defaults to "0" when absent.
				this.fitCreditsWager = wsResponce.optString("creditswager", "0");
				this.opponentTeam = wsResponce.getString("name");
				cString = wsResponce.getString("wager");
				// The wager must be one of seven exact strings; any other text, such as "1" or
				// "0.3", throws rather than rounding.
				if( "0.0".equals(cString) ) { this.wager = Wager.w_0p0; }
				else if( "0.1".equals(cString) ) { this.wager = Wager.w_0p1; }
				else if( "0.2".equals(cString) ) { this.wager = Wager.w_0p2; }
				else if( "0.4".equals(cString) ) { this.wager = Wager.w_0p4; }
				else if( "0.6".equals(cString) ) { this.wager = Wager.w_0p6; }
				else if( "0.8".equals(cString) ) { this.wager = Wager.w_0p8; }
				else if( "1.0".equals(cString) ) { this.wager = Wager.w_1p0; }
				else { throw new FiTWrongServerResponce("ChallengeRequests.ChallengeRequests() get json data in wrong format: \"wager\" = " + cString); }
				this.managerFirstname = wsResponce.getString("mgrfirstname");
				this.managerLastname = wsResponce.getString("mgrlastname");
			}
			catch(JSONException e)
			{
				throw new FiTWrongServerResponce("ChallengeRequests.ChallengeRequests() wrong json object format", e);
			}
			catch(NumberFormatException e)
			{
				throw new FiTWrongServerResponce("ChallengeRequests.ChallengeRequests() wrong json object format", e);
			}
		}//ChallengeRequests(JSONObject wsResponce)
	}//class ChallengeRequests
	
	/**
	 * A challenge that is agreed but not yet under way, keyed by "headtoheadid" rather than a
	 * request id, still without points.
	 */
	public class UpcomingChallenges
	{
		public final int h2hId;
		public final int fixtureWeekId;
		public final int teamId;
		public final int badgeId;
		public final String opponentTeam;
		public final String fitCreditsWager;
		public final Wager wager;
		public final String managerFirstname;
		public final String managerLastname;
		
		/**
		 * Follows the same field order and wager mapping as ChallengeRequests, apart from the id
		 * key.
		 */
		UpcomingChallenges(JSONObject wsResponce) throws FiTWrongServerResponce
		{
			String cString;
			try 
			{
				this.h2hId = Integer.parseInt(wsResponce.getString("headtoheadid"));
				this.fixtureWeekId = Integer.parseInt(wsResponce.getString("fixtureweekid"));
				this.teamId = Integer.parseInt(wsResponce.getString("teamid"));
				this.badgeId = Integer.parseInt(wsResponce.getString("badgeid"));
				this.opponentTeam = wsResponce.getString("name");
				this.fitCreditsWager = wsResponce.optString("creditswager", "0");
				cString = wsResponce.getString("wager");
				if( "0.0".equals(cString) ) { this.wager = Wager.w_0p0; }
				else if( "0.1".equals(cString) ) { this.wager = Wager.w_0p1; }
				else if( "0.2".equals(cString) ) { this.wager = Wager.w_0p2; }
				else if( "0.4".equals(cString) ) { this.wager = Wager.w_0p4; }
				else if( "0.6".equals(cString) ) { this.wager = Wager.w_0p6; }
				else if( "0.8".equals(cString) ) { this.wager = Wager.w_0p8; }
				else if( "1.0".equals(cString) ) { this.wager = Wager.w_1p0; }
				else { throw new FiTWrongServerResponce("UpcomingChallenges.UpcomingChallenges() get json data in wrong format: \"wager\" = " + cString); }
				this.managerFirstname = wsResponce.getString("mgrfirstname");
				this.managerLastname = wsResponce.getString("mgrlastname");
			}
			catch(JSONException e)
			{
				throw new FiTWrongServerResponce("UpcomingChallenges.UpcomingChallenges() wrong json object format", e);
			}
			catch(NumberFormatException e)
			{
				throw new FiTWrongServerResponce("UpcomingChallenges.UpcomingChallenges() wrong json object format", e);
			}
		}//UpcomingChallenges(JSONObject wsResponce)
	}//class UpcomingChallenges
	
	/**
	 * A running challenge; the only type here that carries challengerPoints and opponentPoints.
	 */
	public class CurrentChallenges
	{
		public final int h2hId;
		public final int fixtureWeekId;
		public final int teamId;
		public final int badgeId;
		public final String opponentTeam;
		public final String fitCreditsWager;
		public final Wager wager;
		public final int challengerPoints;
		public final int opponentPoints;
		public final String managerFirstname;
		public final String managerLastname;
		
		/**
		 * Points are parsed after the wager, so an unknown wager is reported even when points are
		 * also malformed.
		 */
		CurrentChallenges(JSONObject wsResponce) throws FiTWrongServerResponce
		{
			String cString;
			try 
			{
				this.h2hId = Integer.parseInt(wsResponce.getString("headtoheadid"));
				this.fixtureWeekId = Integer.parseInt(wsResponce.getString("fixtureweekid"));
				this.teamId = Integer.parseInt(wsResponce.getString("teamid"));
				this.badgeId = Integer.parseInt(wsResponce.getString("badgeid"));
				this.opponentTeam = wsResponce.getString("name");
				this.fitCreditsWager = wsResponce.optString("creditswager", "0");
				cString = wsResponce.getString("wager");
				if( "0.0".equals(cString) ) { this.wager = Wager.w_0p0; }
				else if( "0.1".equals(cString) ) { this.wager = Wager.w_0p1; }
				else if( "0.2".equals(cString) ) { this.wager = Wager.w_0p2; }
				else if( "0.4".equals(cString) ) { this.wager = Wager.w_0p4; }
				else if( "0.6".equals(cString) ) { this.wager = Wager.w_0p6; }
				else if( "0.8".equals(cString) ) { this.wager = Wager.w_0p8; }
				else if( "1.0".equals(cString) ) { this.wager = Wager.w_1p0; }
				else { throw new FiTWrongServerResponce("CurrentChallenges.CurrentChallenges() get json data in wrong format: \"wager\" = " + cString); }
				// Both points fields are required and must parse as int; a decimal such as "3.5"
				// throws NumberFormatException, which becomes FiTWrongServerResponce below.
				this.challengerPoints = Integer.parseInt(wsResponce.getString("challengerpoints"));
				this.opponentPoints = Integer.parseInt(wsResponce.getString("opponentpoints"));
				this.managerFirstname = wsResponce.getString("mgrfirstname");
				this.managerLastname = wsResponce.getString("mgrlastname");
			}
			catch(JSONException e)
			{
				throw new FiTWrongServerResponce("CurrentChallenges.CurrentChallenges() wrong json object format", e);
			}
			catch(NumberFormatException e)
			{
				throw new FiTWrongServerResponce("CurrentChallenges.CurrentChallenges() wrong json object format", e);
			}
		}//CurrentChallenges(JSONObject wsResponce)
	}//class CurrentChallenges
}
