/*
 * A serializable holder for a supported team's name, uuid and icon URL read from JSON; missing
 * keys or a null object leave empty strings. isTeam is not read from JSON and stays false until
 * setTeam is called.
 */
package com.bridatro.goalus.model;

import java.io.Serializable;

import org.json.JSONObject;

public class TeamSupportedModel implements Serializable {

	private static final long serialVersionUID = 970609955930748957L;
	private String uuid = "";
	private String name = "";
	private String iconUrl = "";
	private boolean isTeam = false;
	
	public TeamSupportedModel(JSONObject jtp){
		if(jtp!=null){
			setName(jtp.optString("name",""));
			setUuid(jtp.optString("uuid", ""));
			// The icon URL comes from the "image" key.
			setIconUrl(jtp.optString("image", ""));
		}
	}
	
	public boolean isTeam() {
		return isTeam;
	}
	
	public void setTeam(boolean isTeam) {
		this.isTeam = isTeam;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
}
