/*
 * Parses the competition page response into an optional team summary and optional seasonal,
 * monthly and weekly period summaries, each period holding its list of competition briefs. Only
 * apptype is required at the top level; each absent section becomes a null field, so readers must
 * check for null first. The nested constructors parse strictly, and any JSON, cast or number error
 * at any depth is rethrown as FiTWrongServerResponce, so the object is built whole or not at all.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.webClient.FiTWrongServerResponce;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CompetitionPageData {	
	final public TeamBrief team;
	final public PeriodBrief seasonal;
	final public PeriodBrief monthly;
	final public PeriodBrief weekly;
	
	final public String appType;
	
	CompetitionPageData(String jsonData) throws FiTWrongServerResponce{
		JSONTokener tokener = new JSONTokener(jsonData);
			try {
				// Fields are read straight from the top-level object; unlike the championship
				// response, there is no "data" wrapper.
				JSONObject data = (JSONObject) tokener.nextValue();
				
				appType = data.getString("apptype");
				// has only tests presence; a key that is present with a non-object value still
				// makes getJSONObject throw.
				if (data.has("team")){
					team = new TeamBrief(data.getJSONObject("team"));
				} else {
					team = null;
				}
				if (data.has("seasonal")){
					// The second argument is stored as the period's name, since the JSON supplies
					// none.
					seasonal = new PeriodBrief(data.getJSONObject("seasonal"), "Seasonal");
				} else {
					seasonal = null;
				}
				if (data.has("monthly")){
					monthly = new PeriodBrief(data.getJSONObject("monthly"), "Monthly");
				} else {
					monthly = null;
				}
				if (data.has("weekly")){
					weekly = new PeriodBrief(data.getJSONObject("weekly"), "Weekly");
				} else {
					weekly = null;
				}
			} catch (JSONException e) {				
	      throw new FiTWrongServerResponce("CompetitionPageData.CompetitionPageData(): Wrong json format data", e);
	    } catch (ClassCastException e){
				throw new FiTWrongServerResponce("CompetitionPageData.CompetitionPageData(): Wrong json format data", e);
			} catch (NumberFormatException e) {
				throw new FiTWrongServerResponce("CompetitionPageData.CompetitionPageData(): Wrong json format data", e);
			}
	}
		
	/**
	 * All keys except maxtransfers are required; transfersUsed stays a string while the other
	 * counts and bank are parsed.
	 */
	public class TeamBrief {								
		final public int badgeId;
		final public String teamName;
		final public int points;
		final public String transfersUsed;
		final public int maxTransfers;
		final public float bank;
		final public String managerFirstName;
		final public String managerLastName;
		final public int pointsThisWeek;
		
		TeamBrief(JSONObject jsonTeam) throws FiTWrongServerResponce{
			try{
				badgeId = Integer.parseInt(jsonTeam.getString("badgeid"));
				teamName = jsonTeam.getString("name");
				points = Integer.parseInt(jsonTeam.getString("points"));
				transfersUsed =	jsonTeam.getString("transfersused");
				// optInt, unlike the strict reads around it, gives 0 when maxtransfers is missing
				// or not numeric.
				maxTransfers = jsonTeam.optInt("maxtransfers");
				bank = Float.parseFloat(jsonTeam.getString("bank"));
				managerFirstName = jsonTeam.getString("mgrfirstname");
				managerLastName = jsonTeam.getString("mgrlastname");
				pointsThisWeek = Integer.parseInt(jsonTeam.getString("pointsthisweek"));
			} catch (JSONException e) {				
	      throw new FiTWrongServerResponce("TeamBrief.TeamBrief(): Wrong json format data", e);
	    } catch (NumberFormatException e) {
	      throw new FiTWrongServerResponce("TeamBrief.TeamBrief(): Wrong json format data", e);
	    }
		}
	}
	
	public class PeriodBrief {		
		final public String name;
		/**
		 * Filled in the order of the comps array, one brief per entry; an empty array gives an
		 * empty list.
		 */
		public ArrayList<CompBrief> compBriefs;
		final public boolean ccs;
		
		PeriodBrief(JSONObject jsonSeasonal, String sname) throws FiTWrongServerResponce {
			try {
				name = sname;
				// ccs is true only for the value 1, so "0" or "2" give false, while a non-numeric
				// string throws NumberFormatException.
				ccs = (new Integer(jsonSeasonal.getString("ccs")) == 1) ? true : false;
				JSONArray jsonCompBriefs = jsonSeasonal.getJSONArray("comps");
				int arraySize = jsonCompBriefs.length();
				JSONObject jsonCompBrief;
				compBriefs = new ArrayList<CompBrief>(arraySize);						
				for(int i = 0; i < arraySize; i++){
					jsonCompBrief = jsonCompBriefs.getJSONObject(i);							
					try {
						compBriefs.add(new CompBrief(jsonCompBrief));
					} catch(IllegalArgumentException e) {
						throw new FiTWrongServerResponce("CompBrief.CompBrief", e);
					}							
				}
			}catch (JSONException e) {				
	      throw new FiTWrongServerResponce("PeriodBrief.PeriodBrief(): Wrong json format data", e);
	    } catch (NumberFormatException e) {
	      throw new FiTWrongServerResponce("PeriodBrief.PeriodBrief(): Wrong json format data", e);
	    }
		}
	}
	
	public class CompBrief {		
		final public int compId;
		final public String name;	  
		final public String bannerImage;
		final public String fullImage;
		final public String trophyType;
		final public String link;
		final public boolean values;
		final public String position;						
		
		CompBrief(JSONObject jsonCompBrief) throws FiTWrongServerResponce{
			try{
				// The Integer is unboxed into the int field and follows the same parsing rules as
				// parseInt.
				compId = new Integer(jsonCompBrief.getString("compid"));					
				name = jsonCompBrief.getString("name");
				bannerImage = jsonCompBrief.getString("bannerimage");
				fullImage = jsonCompBrief.getString("fullimage");
				trophyType = jsonCompBrief.getString("trophytype");
				link = jsonCompBrief.getString("link");
				// Uses the same rule as ccs: true only when the string parses to 1.
				values = (new Integer(jsonCompBrief.getString("values")) == 1) ? true : false;
				position = jsonCompBrief.getString("position");			
			} catch (JSONException e) {		
	      throw new FiTWrongServerResponce("CompBrief.CompBrief(): Wrong json format data", e);
	    } catch (NumberFormatException e) {
	      throw new FiTWrongServerResponce("CompBrief.CompBrief(): Wrong json format data", e);
	    }							
		}			
	}
}
