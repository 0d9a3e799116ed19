/*
 * Mutable, serializable record of one team's competition figures, all stored as the strings read,
 * with no numeric parsing or validation. Every key is read with optString, so missing keys give
 * defaults instead of exceptions. A null JSON object leaves every field null.
 */
package com.bridatro.goalus.model;

import java.io.Serializable;

import org.json.JSONObject;

public class CompetitionTeamModel implements Serializable{
	/**
	 * Serialization checks the UID per class, so sharing this value with CompetitionModel has no
	 * effect on either class.
	 */
	private static final long serialVersionUID = 970604884930748957L;
	private String teamid;
	private String teamname;
	private String badgeid;
	private String points;
	private String transfersused;
	private String maxtransfers;
	private String weekpoints;
	private String monthpoints;
	
	public CompetitionTeamModel(JSONObject json){
		if(json != null){
			// Values are kept as text, so callers needing numbers for points, badgeid or the
			// transfer counts must parse them and handle bad text themselves.
			setTeamid(json.optString("teamid"));
			setTeamname(json.optString("teamname"));
			setBadgeid(json.optString("badgeid"));
			setPoints(json.optString("points"));
			setTransfersused(json.optString("transfersused"));
			setWeekpoints(json.optString("weekpoints"));
			setMonthpoints(json.optString("monthpoints"));
			setMaxtransfers(json.optString("maxtransfers"));
		}
	}
	
	public String getTeamid() {
		return teamid;
	}
	public void setTeamid(String teamid) {
		this.teamid = teamid;
	}
	public String getTeamname() {
		return teamname;
	}
	public void setTeamname(String teamname) {
		this.teamname = teamname;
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
	public String getTransfersused() {
		return transfersused;
	}
	public void setTransfersused(String transfersused) {
		this.transfersused = transfersused;
	}
	public String getWeekpoints() {
		return weekpoints;
	}
	public void setWeekpoints(String weekpoints) {
		this.weekpoints = weekpoints;
	}
	public String getMonthpoints() {
		return monthpoints;
	}
	public void setMonthpoints(String monthpoints) {
		this.monthpoints = monthpoints;
	}
	public String getMaxtransfers() {
		return maxtransfers;
	}
	public void setMaxtransfers(String maxtransfers) {
		this.maxtransfers = maxtransfers;
	}
}
