package com.bridatro.goalus.model;

import org.json.JSONObject;

/**
 * One team row of a rich list, ranked by team value. Every field is kept as the raw string; a
 * missing key becomes an empty string.
 */
public class RichlistModel {
	private String badgeid;
	private String name;
	private String firstname;
	private String lastname;
	private String value;

	public RichlistModel(JSONObject json) {
		if (json != null) {
			badgeid = json.optString("badgeid");
			name = json.optString("name");
			firstname = json.optString("firstname");
			lastname = json.optString("lastname");
			value = json.optString("value");
		}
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

	public String getValue() {
		return value;
	}
}
