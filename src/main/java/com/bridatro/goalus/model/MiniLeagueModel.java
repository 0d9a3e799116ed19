/*
 * A Serializable holder that copies a mini-league's summary fields from a JSON object as raw
 * strings, without parsing or validation, and exposes each field through a getter and a setter.
 */
package com.bridatro.goalus.model;

import java.io.Serializable;

import org.json.JSONObject;

public class MiniLeagueModel implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable while the field layout remains compatible.
	 */
	private static final long serialVersionUID = 970609994930748922L;
	private String minileagueid;
	private String userid;
	private String firstname;
	private String lastname;
	private String name;
	/**
	 * The team count is kept as text, so a caller that parses it must handle an empty string.
	 */
	private String numteams;
	private String official;
	
	public MiniLeagueModel(JSONObject obj) {
		// With a null object every field stays null; with an object, optString turns each missing
		// key into an empty string, so the two cases differ.
		if (obj != null) {
			this.setMinileagueid(obj.optString("minileagueid"));
			this.setUserid(obj.optString("userid"));
			this.setFirstname(obj.optString("firstname"));
			this.setLastname(obj.optString("lastname"));
			this.setName(obj.optString("name"));
			this.setNumteams(obj.optString("numteams"));
			this.setOfficial(obj.optString("official"));
		}
	}
	
	
	public String getMinileagueid() {
		return minileagueid;
	}
	
	public void setMinileagueid(String minileagueid) {
		this.minileagueid = minileagueid;
	}
	
	public String getUserid() {
		return userid;
	}
	
	public void setUserid(String userid) {
		this.userid = userid;
	}
	
	public String getFirstname() {
		return firstname;
	}
	
	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}
	
	public String getLastname() {
		return lastname;
	}
	
	public void setLastname(String lastname) {
		this.lastname = lastname;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public String getNumteams() {
		return numteams;
	}

	public void setNumteams(String numteams) {
		this.numteams = numteams;
	}

	public String getOfficial() {
		return official;
	}

	public void setOfficial(String official) {
		this.official = official;
	}
	
}
