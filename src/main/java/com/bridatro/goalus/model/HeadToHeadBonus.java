/*
 * Turns one server JSON reply into a team's head-to-head bonus summary: team figures from the
 * "team" object, at most one current fixture, and every past fixture. Each fixture entry is parsed
 * by the inner Fixtures class, and the constructor tallies the past ones by result into the
 * played, won, draw and lost counters. JSON syntax, missing-key and cast failures are rethrown as
 * FiTWrongServerResponce, and all fields are set once here.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.webClient.FiTWrongServerResponce;
import com.bridatro.goalus.webClient.Wager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HeadToHeadBonus 
{
	public final int teamId;
	public final String teamName;
	public final float value;
	public final int points;
	public final float bank;
	/**
	 * Not final, unlike its neighbours; holds "0" when the reply has no "creditswager" key.
	 */
	public String creditsWager;
	public final int badgeId;
	public final String escrow;
	/**
	 * Holds zero or one entry, because the constructor rejects a longer "currentfixtures" array.
	 */
	public final ArrayList<Fixtures> curFixtures;
	public final ArrayList<Fixtures> pastFixtures;
	
	public final int played;  // Win + Draw + Lost
	public final int won;
	public final int draw;
	public final int lost;
	
	/**
	 * Package-private, so instances come from inside the model package, such as
	 * HeadToHeadManager.updateHeadToHeadBonus.
	 */
	HeadToHeadBonus(String wsResponce) throws FiTWrongServerResponce
	{
		JSONTokener jsonTokener = new JSONTokener(wsResponce);
		JSONObject jsonObject;
		JSONObject cObject;
		JSONArray cArray;
		int i;
		int size;
		
		try 
		{
			// The cast throws ClassCastException when the reply's top-level value is an array or
			// scalar rather than an object; the catch below converts it.
			jsonObject = (JSONObject)jsonTokener.nextValue();
			cObject = jsonObject.getJSONObject("team");
			// Numeric fields arrive as JSON strings and are parsed here, so "12" works but a
			// missing key throws JSONException.
			this.teamId = Integer.parseInt(cObject.getString("teamid"));
			this.teamName = cObject.getString("name");
			this.value = Float.parseFloat(cObject.getString("value"));
			this.points = Integer.parseInt(cObject.getString("points"));
			this.bank = Float.parseFloat(cObject.getString("bank"));
			this.creditsWager = cObject.optString("creditswager", "0");
			this.badgeId = Integer.parseInt(cObject.getString("badgeid"));
			cObject.getString("badgeid");
			this.escrow = cObject.getString("escrow");
			
			cArray = jsonObject.getJSONArray("currentfixtures");
			size = cArray.length();
			// Should be 1 (current H2H bonus) or 0 (no current challenges)
			if( size > 1 ) throw new FiTWrongServerResponce("Head2HeadBonus.Head2HeadBonus() \"currentfixtures\" - array of current fixtures (should be 1 or 0 entries only)");
			// Capacity is taken from the array length so the list never grows while filling.
			this.curFixtures = new ArrayList<Fixtures>(size);
			for(i = 0; i < size; i ++)
			{
		         cObject = cArray.getJSONObject(i);
		         this.curFixtures.add(new Fixtures(cObject));
			}
			
			cArray = jsonObject.getJSONArray("pastfixtures");
			size = cArray.length();
			this.pastFixtures = new ArrayList<Fixtures>(size);
			// Local tallies are needed because the final counters can be assigned only once, after
			// the loop.
			int play = 0;
			int win = 0;
			int dra = 0;
			int lost = 0;
			for(i = 0; i < size; i++)
			{
		         cObject = cArray.getJSONObject(i);
		         Fixtures fixture = new Fixtures(cObject);
		         // Past entries without a "result" key carry a null result; switching on null
		         // would throw NullPointerException, so they skip the tally.
		         if( fixture.result != null )
		         switch( fixture.result )
		         {
		         case WIN:
		        	 win++;
		        	 break;
		         case DRAW:
		        	 dra++;
		        	 break;
		         case LOSE:
		        	 lost++;
		        	 break;
		         default:
		        	 break;
		         }
		         // Counted for every past entry, with or without a result. Example: results won,
		         // lost and none give played 3, won 1, draw 0, lost 1.
		         play++;
		         this.pastFixtures.add(fixture);
			}
			this.played = play;
			this.won = win;
			this.draw = dra;
			this.lost = lost;
		}
		catch (ClassCastException e) 
		{
			throw new FiTWrongServerResponce("CompetitionRichList.CompetitionRichList() get json data in wrong format", e);
		}
		catch (JSONException e)
		{
			throw new FiTWrongServerResponce("CompetitionRichList.CompetitionRichList() get json data in wrong format", e);
		}
	}//HeadToHeadBonus(String wsResponce)

	
	/**
	 * Inner, non-static class, so each instance needs an enclosing HeadToHeadBonus; it is only
	 * built from this constructor's loops.
	 */
	public class Fixtures
	{
		public final int h2hBonusId;
		public final int fixtureWeekId;
		public final int teamId;
		public final int badgeId;
		public final String opponentName;
		public final String managerFirstname;
		public final String managerLastname;
		public final String creditsWager;
		public final Wager wager;
		public final int challengerPoints;
		public final int opponentPoints;
		public final CompetitionResult result;
		
		/**
		 * Catches JSONException and NumberFormatException itself, so bad ids or points reach the
		 * outer constructor already wrapped as FiTWrongServerResponce.
		 */
		Fixtures(JSONObject wsResponce) throws FiTWrongServerResponce
		{
			String cString;
			try 
			{
				this.h2hBonusId = Integer.parseInt(wsResponce.getString("headtoheadbonusid"));
				this.fixtureWeekId = Integer.parseInt(wsResponce.getString("fixtureweekid"));
				this.teamId = Integer.parseInt(wsResponce.getString("teamid"));
				this.badgeId = Integer.parseInt(wsResponce.getString("badgeid"));
				this.opponentName = wsResponce.getString("name");
				this.managerFirstname = wsResponce.getString("mgrfirstname");
				this.managerLastname= wsResponce.getString("mgrlastname");
				this.creditsWager = wsResponce.optString("creditswager", "0");
				
				cString = wsResponce.getString("wager");
				// Matching is on the exact text, so only these seven strings are accepted; "1",
				// "0.3" or "0.10" all throw.
				if( "0.0".equals(cString) ) { this.wager = Wager.w_0p0; }
				else if( "0.1".equals(cString) ) { this.wager = Wager.w_0p1; }
				else if( "0.2".equals(cString) ) { this.wager = Wager.w_0p2; }
				else if( "0.4".equals(cString) ) { this.wager = Wager.w_0p4; }
				else if( "0.6".equals(cString) ) { this.wager = Wager.w_0p6; }
				else if( "0.8".equals(cString) ) { this.wager = Wager.w_0p8; }
				else if( "1.0".equals(cString) ) { this.wager = Wager.w_1p0; }
				else { throw new FiTWrongServerResponce("Fixtures.Fixtures() get json data in wrong format: \"wager\" = " + cString); }
				
				
				this.challengerPoints = Integer.parseInt(wsResponce.getString("challengerpoints"));
				this.opponentPoints = Integer.parseInt(wsResponce.getString("opponentpoints"));
				
				// "result" is optional; when present it must be "won", "draw" or "lost", otherwise
				// the entry is rejected.
				if( wsResponce.has("result") )
				{
					cString = wsResponce.getString("result");
					if( "won".equals(cString) ) { this.result = CompetitionResult.WIN; }
					else if( "draw".equals(cString) ) { this.result = CompetitionResult.DRAW; }
					else if( "lost".equals(cString) ) { this.result = CompetitionResult.LOSE; }
					else { throw new FiTWrongServerResponce("Fixtures.Fixtures() get json data in wrong format: \"result\" = " + cString); }
				}
				else
				{
					this.result = null;
				}
			}
			catch(JSONException e)
			{
				throw new FiTWrongServerResponce("Fixtures.Fixtures() wrong json object format", e);
			}
			catch(NumberFormatException e)
			{
				throw new FiTWrongServerResponce("Fixtures.Fixtures() wrong json object format", e);
			}
		}//Fixtures(JSONObject wsResponce)
	}//class Fixtures
	
}//class HeadToHeadBonus
