/*
 * Parses a JSON array of head-to-head results into a list and tallies wins, draws and losses as it
 * goes. A top-level JSON null yields an empty list with all counts zero. A value that is neither
 * an array nor null, or any bad element, fails the whole parse with FiTWrongServerResponce.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.webClient.FiTWrongServerResponce;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HeadtoheadResults {
	/**integer<br>
	 * required
	 */
	public final int played;
	
	/**integer<br>
	 * required
	 */
	public final int won;
	
	/**integer<br>
	 * required
	 */
	public final int draw;
	
	/**integer<br>
	 * required
	 */
	public final int lost;
	
	public final List<HeadtoheadResult> headtoheadResults;
	
	HeadtoheadResults(final String jsonString) throws FiTWrongServerResponce
	{
		final JSONTokener tokener = new JSONTokener(jsonString);
		try {
			final Object nextValue = tokener.nextValue();
			if (!nextValue.equals(JSONObject.NULL)) {
				// A top-level object or string here makes the cast throw ClassCastException, which
				// is rewrapped below.
				final JSONArray jArray = (JSONArray) nextValue;
				final int count = jArray.length();
				headtoheadResults = new ArrayList<HeadtoheadResult>(count);
				int tempWon = 0;
				int tempDraw = 0;
				int tempLost = 0;
				int tempPlayed = 0;
				for (int i = 0; i < count; i++) {
					final JSONObject jsonObj = jArray.getJSONObject(i);
					final HeadtoheadResult headtoheadResult = new HeadtoheadResult(jsonObj);
					// Each element lands in exactly one tally because HeadtoheadResult only builds
					// with WIN, DRAW or LOSE, so played always equals won + draw + lost and the
					// list size. For example, results won, lost, won give won 2, lost 1, draw 0
					// and played 3.
					switch (headtoheadResult.result) {
					case DRAW:
						tempDraw++;
						break;
					case LOSE:
						tempLost++;
						break;
					case WIN:
						tempWon++;
						break;
					}
					tempPlayed++;
					headtoheadResults.add(headtoheadResult);
				}
				won = tempWon;
				draw = tempDraw;
				lost = tempLost;
				played = tempPlayed;
			} else {
				headtoheadResults = new ArrayList<HeadtoheadResult>(0);
				won = 0;
				draw = 0;
				lost = 0;
				played = 0;
			}
		} catch (final JSONException e) {
			throw new FiTWrongServerResponce("HeadtoheadResults.HeadtoheadResults() get json data in wrong format", e);
		} catch (final ClassCastException e) {
			throw new FiTWrongServerResponce("HeadtoheadResults.HeadtoheadResults() get json data in wrong format", e);
		}
	}
}
