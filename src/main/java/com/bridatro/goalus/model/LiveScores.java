/*
 * Parses one fixture week's live-score response: the team's own summary, its lists of
 * head-to-heads and head-to-head bonuses, and its fixtures. The constructor reads the top-level
 * object, parses the nested team text again, builds each HeadToHead and HeadToHeadBonus in array
 * order, and hands the fixtures array to Fixtures. Both nested classes implement
 * LiveScoreHeadToHead, so callers can list the two kinds the same way. Any missing key, wrong type
 * or bad number stops the whole parse with FiTWrongServerResponce, and no partial object is
 * returned.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.webClient.FiTWrongServerResponce;
import com.bridatro.goalus.webClient.Wager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Live scores of a team for a fixture week, with its head-to-heads, head-to-head bonuses and fixtures.
 */
public class LiveScores {

	/**integer<br>
	 * required
	 */
	public final int fixtureWeekId;
	
	/**integer<br>
	 * required
	 */
	public final int teamId;
	/**string<br>
	 * required
	 */
	public final String teamName;
	
	/**decimal(5,1)<br>
	 * "0" if missing
	 */
	public String creditsWager;
	/**
	 * decimal(5,2)<br>
	 * required
	 */
	public final float value;
	
	/**required
	 */
	public final int points;
	
	/**
	 * decimal(9,2)<br>
	 * required
	 */
	public final float bank;
	/**integer<br>
	 * required
	 */
	public final int badgeId;
	/**
	 * string<br>
	 * required
	 */
	public final String managerFirstname;
	/**
	 * string<br>
	 * required
	 */
	public final String managerLastname;
	
	/**
	 * Entries follow the server's array order; an empty array gives an empty list.
	 */
	public final ArrayList<HeadToHead> headToHeads;
	
	public final ArrayList<HeadToHeadBonus> headToHeadBonus;
	
	public final Fixtures fixtures;
	
	/**
	 * Package-private, so code outside this package cannot build one.
	 */
	LiveScores(final String jsonString)throws FiTWrongServerResponce
	{
		final JSONTokener tokener = new JSONTokener(jsonString);
		try {
			// A top-level array or JSON null makes this cast throw ClassCastException, which is
			// rewrapped below; unlike HeadtoheadResults, there is no empty fallback here.
			final JSONObject scoresJson = (JSONObject) tokener.nextValue();
			
			fixtureWeekId = Integer.parseInt(scoresJson.getString("fixtureweekid"));
			
			// The team value is read as a string and parsed again, so its text must itself form a
			// complete JSON object.
			final JSONObject teamJson = new JSONObject(scoresJson.getString("team"));
			teamId = Integer.parseInt(teamJson.getString("teamid"));
			teamName = teamJson.getString("name");
			creditsWager = teamJson.optString("creditswager", "0");
			// The value and bank decimals are parsed as float, while points and badgeid must be
			// whole numbers for parseInt.
			value = Float.parseFloat(teamJson.getString("value"));
			points = Integer.parseInt(teamJson.getString("points"));
			bank = Float.parseFloat(teamJson.getString("bank"));
			badgeId = Integer.parseInt(teamJson.getString("badgeid"));
			managerFirstname = teamJson.getString("mgrfirstname");
			managerLastname = teamJson.getString("mgrlastname");
			
			// All three arrays are required keys: a missing one throws JSONException, while an
			// empty array is accepted.
			final JSONArray jArrayHeadToHead = scoresJson.getJSONArray("headtoheads");
			final int countHeadToHead = jArrayHeadToHead.length();
			// The list is sized to the array length so it does not regrow while being filled.
			headToHeads = new ArrayList<HeadToHead>(countHeadToHead);
			for (int i = 0; i < countHeadToHead; i++) {
				final JSONObject jHeadToHead = jArrayHeadToHead.getJSONObject(i);
				headToHeads.add(new HeadToHead(jHeadToHead));
			}
			
			// Bonus entries go through the same per-element loop, so one bad entry fails the whole
			// LiveScores.
			final JSONArray jArrayHeadToHeadBonus = scoresJson.getJSONArray("headtoheadbonus");
			final int countHeadToHeadBonus = jArrayHeadToHeadBonus.length();
			headToHeadBonus = new ArrayList<HeadToHeadBonus>(countHeadToHeadBonus);
			for (int i = 0; i < countHeadToHeadBonus; i++) {
				final JSONObject jHeadToHeadBonus = jArrayHeadToHeadBonus.getJSONObject(i);
				headToHeadBonus.add(new HeadToHeadBonus(jHeadToHeadBonus));
			}
			
			final JSONArray jArrayFixtures = scoresJson.getJSONArray("fixtures");
			// Fixture parsing is delegated to Fixtures, which receives the array as it stands.
			fixtures = new Fixtures(jArrayFixtures);
			
		} catch (final JSONException e) {
			throw new FiTWrongServerResponce("LiveScores.LiveScores() get json data in wrong format", e);
		} catch (final ClassCastException e) {
			throw new FiTWrongServerResponce("LiveScores.LiveScores() get json data in wrong format", e);
		} catch (final NumberFormatException e) {
			throw new FiTWrongServerResponce("LiveScores.LiveScores() get json data in wrong format", e);
		}
	}
	
	/**
	 * An inner, non-static class, so each bonus keeps a reference to the LiveScores that built it
	 * and can only be created through one. Its fields mirror HeadToHead except for the id key.
	 */
	public class HeadToHeadBonus implements LiveScoreHeadToHead{
		/**integer<br>
		 * required
		 */
		public final int id;
		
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
		
		/**decimal(5,1)<br>
		 * "0" if missing
		 */
		public String creditsWager;
		
		public final String opponentName;
		/**string<br>
		 * required
		 */
		public final String opManagerFirstname;
		/**
		 * string<br>
		 * required
		 */
		public final String opManagerLastname;
		
		/**required
		 */
		public final int opponentPoints;
		
		/**decimal(2,1)<br>
		 * required
		 */
		public final Wager wager;

		
		public int getBadgeId() {
			return badgeId;
		}

		public int getId() {
			return id;
		}

		public int getFixtureWeekId() {
			return fixtureWeekId;
		}

		public String getOpManagerFirstname() {
			return opManagerFirstname;
		}

		public String getOpManagerLastname() {
			return opManagerLastname;
		}

		public String getOpponentName() {
			return opponentName;
		}

		public int getOpponentPoints() {
			return opponentPoints;
		}

		public int getTeamId() {
			return teamId;
		}

		public Wager getWager() {
			return wager;
		}
		
		/**
		 * This getter is not part of LiveScoreHeadToHead, so callers holding the interface type
		 * cannot reach it.
		 */
		public String getCreditsWager() {
			return creditsWager;
		}

		/**
		 * It accepts the same seven wager strings as HeadToHead and HeadtoheadResult, so a new
		 * Wager value has to be added to each mapping.
		 */
		HeadToHeadBonus(final JSONObject jsonData)throws FiTWrongServerResponce
		{
			try {
				// The id comes from "headtoheadbonusid", the one key that differs from HeadToHead.
				id = Integer.parseInt(jsonData.getString("headtoheadbonusid"));
				fixtureWeekId = Integer.parseInt(jsonData.getString("fixtureweekid"));
				teamId = Integer.parseInt(jsonData.getString("teamid"));
				badgeId = Integer.parseInt(jsonData.getString("badgeid"));
				// The "0" default applies only when the key is absent.
				creditsWager = jsonData.optString("creditswager", "0");
				opponentName = jsonData.getString("name");
				opManagerFirstname = jsonData.getString("mgrfirstname");
				opManagerLastname = jsonData.getString("mgrlastname");
				
				final String wagerTemp = jsonData.getString("wager");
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
					throw new FiTWrongServerResponce("HeadToHeadBonus.HeadToHeadBonus() get json data in wrong format: \"wager\" = "+wagerTemp);
				
				// Only the opponent's points are carried here; the team's own points are in
				// LiveScores.points.
				opponentPoints = Integer.parseInt(jsonData.getString("opponentpoints"));

			} catch (final JSONException e) {
				throw new FiTWrongServerResponce("HeadToHeadBonus.HeadToHeadBonus() wrong json object format", e);
			} catch (final NumberFormatException e) {
				throw new FiTWrongServerResponce("HeadToHeadBonus.HeadToHeadBonus() wrong json object format", e);
			}
		}
	}
	
	/**
	 * An inner class like HeadToHeadBonus: one head-to-head of this team in the fixture week, with
	 * its id read from "headtoheadid".
	 */
	public class HeadToHead implements LiveScoreHeadToHead{
		/**integer<br>
		 * required
		 */
		public final int id;
		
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
		
		/**decimal(5,1)<br>
		 * "0" if missing
		 */
		public String creditsWager;
		
		public final String opponentName;
		/**string<br>
		 * required
		 */
		public final String opManagerFirstname;
		/**
		 * string<br>
		 * required
		 */
		public final String opManagerLastname;
		
		/**required
		 */
		public final int opponentPoints;
		
		/**decimal(2,1)<br>
		 * required
		 */
		public final Wager wager;
	
		public int getId() {
			return id;
		}

		public int getFixtureWeekId() {
			return fixtureWeekId;
		}
		
		public int getBadgeId() {
			return badgeId;
		}
		
		public String getOpManagerFirstname() {
			return opManagerFirstname;
		}

		public String getOpManagerLastname() {
			return opManagerLastname;
		}

		public String getOpponentName() {
			return opponentName;
		}

		public int getOpponentPoints() {
			return opponentPoints;
		}

		public int getTeamId() {
			return teamId;
		}
		
		public Wager getWager() {
			return wager;
		}
		
		public String getCreditsWager() {
			return creditsWager;
		}

		/**
		 * Fields are read in order and the first failure aborts the build; a wager outside the
		 * seven accepted strings throws FiTWrongServerResponce with the offending text in its
		 * message.
		 */
		HeadToHead(final JSONObject jsonData)throws FiTWrongServerResponce
		{
			try {
				id = Integer.parseInt(jsonData.getString("headtoheadid"));
				fixtureWeekId = Integer.parseInt(jsonData.getString("fixtureweekid"));
				teamId = Integer.parseInt(jsonData.getString("teamid"));
				creditsWager = jsonData.optString("creditswager", "0");
				
				badgeId = Integer.parseInt(jsonData.getString("badgeid"));
				opponentName = jsonData.getString("name");
				opManagerFirstname = jsonData.getString("mgrfirstname");
				opManagerLastname = jsonData.getString("mgrlastname");
				
				final String wagerTemp = jsonData.getString("wager");
				// Matching is on exact text, so "1" or "0.50" throw, as do 0.3, 0.5, 0.7 and 0.9.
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
					throw new FiTWrongServerResponce("HeadToHead.HeadToHead() get json data in wrong format: \"wager\" = "+wagerTemp);
				
				// Must be an integer string; "3.5" makes parseInt throw.
				opponentPoints = Integer.parseInt(jsonData.getString("opponentpoints"));
				
				
			} catch (final JSONException e) {
				throw new FiTWrongServerResponce("HeadToHead.HeadToHead() wrong json object format", e);
			} catch (final NumberFormatException e) {
				throw new FiTWrongServerResponce("HeadToHead.HeadToHead() wrong json object format", e);
			}
		}
	}
}
