/*
 * Reads a minileague's id and name, both kept as strings, from one JSON object, and turns a
 * missing key into FiTWrongServerResponce.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.webClient.FiTWrongServerResponce;

import org.json.JSONException;
import org.json.JSONObject;

public class LastSeasonMinileague {
	/**string<br>
	 * required
	 */
	public final String minileagueId;
	/**string<br>
	 * required
	 */
	public final String name;
	
	public LastSeasonMinileague(final JSONObject jsonData) throws FiTWrongServerResponce
	{
		try {
			// Both keys are required; getString throws JSONException when either is missing.
			minileagueId = jsonData.getString("minileagueid");
			name = jsonData.getString("name");
		} catch (final JSONException e) {
			throw new FiTWrongServerResponce("App.App() wrong App json object format", e);
		} catch (final NumberFormatException e) {
			throw new FiTWrongServerResponce("App.App() wrong App json object format", e);
		}
	}
}
