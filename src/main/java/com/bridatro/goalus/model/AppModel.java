package com.bridatro.goalus.model;

import org.json.JSONObject;

/**
 * One entry of the server's "availableapps" list, as offered when a new iTeam is created. Every
 * field is kept as the raw string; a missing key becomes an empty string.
 */
public class AppModel {
	private String appid;
	private String apptype;
	private String name;
	private String sameteam;
	private String status;
	private String prizes;
	private String description;

	public AppModel(JSONObject json) {
		if (json != null) {
			appid = json.optString("appid");
			apptype = json.optString("apptype");
			name = json.optString("name");
			sameteam = json.optString("sameteam");
			status = json.optString("status");
			prizes = json.optString("prizes");
			description = json.optString("description");
		}
	}

	public String getAppid() {
		return appid;
	}

	public String getApptype() {
		return apptype;
	}

	public String getName() {
		return name;
	}

	public String getSameteam() {
		return sameteam;
	}

	public String getStatus() {
		return status;
	}

	public String getPrizes() {
		return prizes;
	}

	public String getDescription() {
		return description;
	}
}
