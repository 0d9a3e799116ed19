package com.bridatro.goalus.model;

import org.json.JSONObject;

/**
 * One fixture of a player's "upcoming" list. Every field is kept as the raw string; a missing key
 * becomes an empty string.
 */
public class UpcomingModel {
	private String date;
	private String opposition;
	private String location;

	public UpcomingModel(JSONObject json) {
		if (json != null) {
			date = json.optString("date");
			opposition = json.optString("opposition");
			location = json.optString("location");
		}
	}

	public String getDate() {
		return date;
	}

	public String getOpposition() {
		return opposition;
	}

	public String getLocation() {
		return location;
	}
}
