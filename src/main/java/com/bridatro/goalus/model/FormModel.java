package com.bridatro.goalus.model;

import org.json.JSONObject;

/**
 * One past match of a player's "form" list. Every field is kept as the raw string; a missing key
 * becomes an empty string.
 */
public class FormModel {
	private String date;
	private String opposition;
	private String result;
	private String homescore;
	private String awayscore;
	private String points;

	public FormModel(JSONObject json) {
		if (json != null) {
			date = json.optString("date");
			opposition = json.optString("opposition");
			result = json.optString("result");
			homescore = json.optString("homescore");
			awayscore = json.optString("awayscore");
			points = json.optString("points");
		}
	}

	public String getDate() {
		return date;
	}

	public String getOpposition() {
		return opposition;
	}

	public String getResult() {
		return result;
	}

	public String getHomescore() {
		return homescore;
	}

	public String getAwayscore() {
		return awayscore;
	}

	public String getPoints() {
		return points;
	}
}
