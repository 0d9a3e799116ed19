/*
 * Mutable, serializable holder for one competition's JSON fields, kept as strings, with its teams
 * parsed into CompetitionTeamModel entries. Every key is read leniently, so absent keys give
 * defaults instead of errors. A null JSON object leaves the string fields null and teams as its
 * initial empty list.
 */
package com.bridatro.goalus.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompetitionModel implements Serializable{	
	private static final long serialVersionUID = 970604884930748957L;
	private String compname;
	private String compid;
	private String comptypeid;
	private String compstatus;
	private ArrayList<CompetitionTeamModel> teams = new ArrayList<CompetitionTeamModel>();
	
	public CompetitionModel(JSONObject json){
		if(json != null){
			this.setCompname(json.optString("comp"));
			this.setCompid(json.optString("compid"));
			this.setComptypeid(json.optString("comptypeid"));
			this.setCompstatus(json.optString("compstatus"));
			
      ArrayList<CompetitionTeamModel> teamsLIst = new ArrayList<CompetitionTeamModel>();
			// optJSONArray gives null when teams is missing or not an array, and the list then
			// stays empty.
			JSONArray teams = json.optJSONArray("teams");
			if(teams != null){
				for(int i = 0; i < teams.length(); i++){
					// optJSONObject gives null for a non-object entry; CompetitionTeamModel then
					// leaves all its fields null, but the entry still takes a slot in the list.
					teamsLIst.add(new CompetitionTeamModel(teams.optJSONObject(i)));
				}
			}
			this.setTeams(teamsLIst);						
		}
	}
	
	public String getCompname() {
		return compname;
	}
	public void setCompname(String compname) {
		this.compname = compname;
	}
	public String getCompid() {
		return compid;
	}
	public void setCompid(String compid) {
		this.compid = compid;
	}
	public String getComptypeid() {
		return comptypeid;
	}
	public void setComptypeid(String comptypeid) {
		this.comptypeid = comptypeid;
	}
	public String getCompstatus() {
		return compstatus;
	}
	public void setCompstatus(String compstatus) {
		this.compstatus = compstatus;
	}
	public ArrayList<CompetitionTeamModel> getTeams() {
		return teams;
	}
	public void setTeams(ArrayList<CompetitionTeamModel> teams) {
		this.teams = teams;
	}
}
