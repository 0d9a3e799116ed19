package com.bridatro.goalus.model;

import org.json.JSONObject;

/**
 * One team row of a competition's standings. Every field is kept as the raw string; a missing key
 * becomes an empty string.
 */
public class WorldChampionshipModel {
	private String userteamid;
	private String badgeid;
	private String name;
	private String firstname;
	private String lastname;
	private String points;

	public WorldChampionshipModel(JSONObject json) {
		if (json != null) {
			userteamid = json.optString("userteamid");
			badgeid = json.optString("badgeid");
			name = json.optString("name");
			firstname = json.optString("firstname");
			lastname = json.optString("lastname");
			points = json.optString("points");
		}
	}

	public String getUserteamid() {
		return userteamid;
	}

	public String getBadgeid() {
		return badgeid;
	}

	public String getName() {
		return name;
	}

	public String getFirstname() {
		return firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public String getPoints() {
		return points;
	}
}
