package com.bridatro.goalus.model;

import org.json.JSONObject;

/**
 * A fixture row of the scheduled-transfer fixture list, with the kick-off time of the block it is
 * listed under. Ids and names are kept as the raw strings; a missing key becomes an empty string.
 */
public class ScheduledFixtureModel implements BaseFixtureModel {
	private String fixtureId;
	private String hometeamId;
	private String hometeamName;
	private String awayteamId;
	private String awayteamName;
	private String fixtureDate;

	public ScheduledFixtureModel(JSONObject json, String time) {
		fixtureDate = time;
		if (json != null) {
			fixtureId = json.optString("fixtureid");
			hometeamId = json.optString("hometeamid");
			hometeamName = json.optString("hometeamname");
			awayteamId = json.optString("awayteamid");
			awayteamName = json.optString("awayteamname");
		}
	}

	public String getFixtureId() {
		return fixtureId;
	}

	public String getHometeamId() {
		return hometeamId;
	}

	public String getHometeamName() {
		return hometeamName;
	}

	public String getAwayteamId() {
		return awayteamId;
	}

	public String getAwayteamName() {
		return awayteamName;
	}

	public String getFixtureDate() {
		return fixtureDate;
	}

	@Override
	public boolean isFixtureHeader() {
		return false;
	}

	@Override
	public boolean isEmptyHeader() {
		return false;
	}
}
