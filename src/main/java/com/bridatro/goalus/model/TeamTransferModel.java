/*
 * A serializable, string-only view of a transfer record in which each field is copied verbatim
 * from its JSON key, with "" for absent keys. Unlike TeamTransfer, it does no numeric parsing or
 * validation, so malformed values are kept and never rejected.
 */
package com.bridatro.goalus.model;

import java.io.Serializable;

import org.json.JSONObject;

public class TeamTransferModel  implements Serializable {

	private static final long serialVersionUID = 970609424930748957L;
	private String userteamplayertransferid;
	private String playerid;
	private String forename;
	private String surname;
	private String position;
	private String teamabbr;
	private String cost;
	private String transfertype;
	private String points;
	

	public TeamTransferModel(JSONObject tt){
		 // With a null object, no setter runs and every field stays null rather than "".
		 if(tt!=null){
			 setUserteamplayertransferid(tt.optString("userteamplayertransferid", ""));
			 setPlayerid(tt.optString("playerid", ""));
			 setForename(tt.optString("forename", ""));
			 setSurname(tt.optString("surname", ""));
			 setPosition(tt.optString("position", ""));
			 setTeamabbr(tt.optString("teamabbr", ""));
			 setCost(tt.optString("cost", ""));
			 setTransfertype(tt.optString("transfertype", ""));
			 setPoints(tt.optString("points",""));
			 
		 }
	}



	public String getUserteamplayertransferid() {
		return userteamplayertransferid;
	}



	public void setUserteamplayertransferid(String userteamplayertransferid) {
		this.userteamplayertransferid = userteamplayertransferid;
	}



	public String getPlayerid() {
		return playerid;
	}



	public void setPlayerid(String playerid) {
		this.playerid = playerid;
	}



	public String getForename() {
		return forename;
	}



	public void setForename(String forename) {
		this.forename = forename;
	}



	public String getSurname() {
		return surname;
	}



	public void setSurname(String surname) {
		this.surname = surname;
	}



	public String getPosition() {
		return position;
	}



	public void setPosition(String position) {
		this.position = position;
	}



	public String getTeamabbr() {
		return teamabbr;
	}



	public void setTeamabbr(String teamabbr) {
		this.teamabbr = teamabbr;
	}



	public String getCost() {
		return cost;
	}



	public void setCost(String cost) {
		this.cost = cost;
	}



	public String getTransfertype() {
		return transfertype;
	}



	public void setTransfertype(String transfertype) {
		this.transfertype = transfertype;
	}



	public String getPoints() {
		return points;
	}



	public void setPoints(String points) {
		this.points = points;
	}

}
