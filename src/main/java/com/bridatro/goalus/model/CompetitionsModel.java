/*
 * Holds a parsed competitions payload. The outer constructor reads "apptype" and passes the
 * "team", "seasonal", "monthly" and "weekly" sub-objects to the nested constructors. Those
 * constructors copy each field with optString and build the comps lists. Every nested constructor
 * accepts null and then leaves its fields null, so a missing section still gives a non-null holder
 * whose fields are null. None of these constructors throws a checked exception. All values are
 * stored as strings, and every class here is Serializable.
 */
package com.bridatro.goalus.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CompetitionsModel implements Serializable {
	
	private static final long serialVersionUID = 970649994930748957L;
	
	private String apptype;
	private CompetitionsModelTeam team;
	private CompetitionsModelComp seasonal;
	private CompetitionsModelComp monthly;
	private CompetitionsModelComp weekly;
	
	/**
	 * A null obj leaves every field null, including the four nested holders. With a non-null obj,
	 * a missing "apptype" becomes "". The four holders are still created, because optJSONObject
	 * returns null for an absent key and the nested constructors accept null. For example,
	 * {"apptype":"x"} gives a non-null getTeam() whose getName() is null.
	 */
	public CompetitionsModel(JSONObject obj) {
        if (obj != null) {
            
        	setApptype(obj.optString("apptype", ""));
        	setTeam(new CompetitionsModelTeam(obj.optJSONObject("team")));
        	setSeasonal(new CompetitionsModelComp(obj.optJSONObject("seasonal")));
        	setMonthly(new CompetitionsModelComp(obj.optJSONObject("monthly")));
        	setWeekly(new CompetitionsModelComp(obj.optJSONObject("weekly")));
            
        }
    }

	public String getApptype() {
		return apptype;
	}

	public void setApptype(String apptype) {
		this.apptype = apptype;
	}

	public CompetitionsModelTeam getTeam() {
		return team;
	}

	public void setTeam(CompetitionsModelTeam team) {
		this.team = team;
	}

	public CompetitionsModelComp getSeasonal() {
		return seasonal;
	}

	public void setSeasonal(CompetitionsModelComp seasonal) {
		this.seasonal = seasonal;
	}

	public CompetitionsModelComp getMonthly() {
		return monthly;
	}

	public void setMonthly(CompetitionsModelComp monthly) {
		this.monthly = monthly;
	}

	public CompetitionsModelComp getWeekly() {
		return weekly;
	}

	public void setWeekly(CompetitionsModelComp weekly) {
		this.weekly = weekly;
	}

	/**
	 * Team summary; each value is copied with optString, so numbers such as points or bank are
	 * kept as their text form, not parsed.
	 */
	public class CompetitionsModelTeam implements Serializable {
		
		
		private static final long serialVersionUID = 970649064930748957L;
		
		private String name;
		private String badgeid;
    	private String points;
    	private String mgrfirstname;
    	private String mgrlastname;
    	private String pointsthisweek;
    	private String maxtransfers;
    	private String transfersused;
    	private String bank;
		
		public CompetitionsModelTeam(JSONObject obj) {
			
			// A null obj skips every assignment and leaves all nine fields null; otherwise any
			// absent key becomes the empty string.
			if (obj != null) {
	            
				setName(obj.optString("name", ""));
				setBadgeid(obj.optString("badgeid", ""));
				setPoints(obj.optString("points", ""));
				setMgrfirstname(obj.optString("mgrfirstname", ""));
				setMgrlastname(obj.optString("mgrlastname", ""));
				setPointsthisweek(obj.optString("pointsthisweek", ""));
				setMaxtransfers(obj.optString("maxtransfers", ""));
				setTransfersused(obj.optString("transfersused", ""));
				setBank(obj.optString("bank", ""));
	            
        }
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getBadgeid() {
			return badgeid;
		}

		public void setBadgeid(String badgeid) {
			this.badgeid = badgeid;
		}

		public String getPoints() {
			return points;
		}

		public void setPoints(String points) {
			this.points = points;
		}

		public String getMgrfirstname() {
			return mgrfirstname;
		}

		public void setMgrfirstname(String mgrfirstname) {
			this.mgrfirstname = mgrfirstname;
		}

		public String getMgrlastname() {
			return mgrlastname;
		}

		public void setMgrlastname(String mgrlastname) {
			this.mgrlastname = mgrlastname;
		}

		public String getPointsthisweek() {
			return pointsthisweek;
		}

		public void setPointsthisweek(String pointsthisweek) {
			this.pointsthisweek = pointsthisweek;
		}

		public String getMaxtransfers() {
			return maxtransfers;
		}

		public void setMaxtransfers(String maxtransfers) {
			this.maxtransfers = maxtransfers;
		}

		public String getTransfersused() {
			return transfersused;
		}

		public void setTransfersused(String transfersused) {
			this.transfersused = transfersused;
		}

		public String getBank() {
			return bank;
		}

		public void setBank(String bank) {
			this.bank = bank;
		}
		
	}
		
	/**
	 * One competition period: a ccs string plus the list of competition entries read from its
	 * "comps" array.
	 */
	public class CompetitionsModelComp implements Serializable {
			
		private static final long serialVersionUID = 970649064930328957L;
		
		private String ccs;
		private ArrayList<CompetitionsModelComps> comps;

		public CompetitionsModelComp(JSONObject obj) {
			
			// When obj is null, comps stays null rather than an empty list, so callers of
			// getComps() must allow for null.
			if (obj != null) {
	            
				setCcs(obj.optString("ccs", ""));

				// The list is created before reading, so a missing or non-array "comps" key still
				// yields an empty list, not null.
				comps = new ArrayList<CompetitionsModelComps>();
				try {
					// The array is looked up again on every pass. The null check ends the loop at
					// once when "comps" is absent. A three-element array adds indexes 0, 1 and 2
					// in order.
					for (int i=0; obj.optJSONArray("comps") != null && i<obj.optJSONArray("comps").length(); i++) {
						comps.add(new CompetitionsModelComps(obj.optJSONArray("comps").getJSONObject(i)));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}	
	        
			}
			
		}

		public String getCcs() {
			return ccs;
		}

		public void setCcs(String ccs) {
			this.ccs = ccs;
		}

		public ArrayList<CompetitionsModelComps> getComps() {
			return comps;
		}

		public void setComps(ArrayList<CompetitionsModelComps> comps) {
			this.comps = comps;
		}
		
	}
			
	/**
	 * A single competition entry; every field, position included, is stored as text, and absent
	 * keys default to the empty string.
	 */
	public class CompetitionsModelComps implements Serializable {
				
		private static final long serialVersionUID = 970649064930328517L;
		
		private String compid;
		private String name;
		private String bannerimage;
		private String fullimage;
		private String trophytype;
		private String link;
		private String values;
		private String position;

		public CompetitionsModelComps(JSONObject obj) {
			
			// A null obj leaves all eight fields null rather than empty.
			if (obj != null) {
	            
				setCompid(obj.optString("compid", ""));
				setName(obj.optString("name", ""));
				setBannerimage(obj.optString("bannerimage", ""));
				setFullimage(obj.optString("fullimage", ""));
				setTrophytype(obj.optString("trophytype", ""));
				setLink(obj.optString("link", ""));
				setValues(obj.optString("values", ""));
				setPosition(obj.optString("position", ""));
	            
			}
			
		}

		public String getCompid() {
			return compid;
		}

		public void setCompid(String compid) {
			this.compid = compid;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getBannerimage() {
			return bannerimage;
		}

		public void setBannerimage(String bannerimage) {
			this.bannerimage = bannerimage;
		}

		public String getFullimage() {
			return fullimage;
		}

		public void setFullimage(String fullimage) {
			this.fullimage = fullimage;
		}

		public String getTrophytype() {
			return trophytype;
		}

		public void setTrophytype(String trophytype) {
			this.trophytype = trophytype;
		}

		public String getLink() {
			return link;
		}

		public void setLink(String link) {
			this.link = link;
		}

		public String getValues() {
			return values;
		}

		public void setValues(String values) {
			this.values = values;
		}

		public String getPosition() {
			return position;
		}

		public void setPosition(String position) {
			this.position = position;
		}			

	}

}
