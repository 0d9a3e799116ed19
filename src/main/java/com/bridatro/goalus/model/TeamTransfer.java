/*
 * Parses one transfer record into final fields, converting numeric strings to numbers and position
 * codes to PlayerPosition, and wraps JSON or number-format failures in FiTWrongServerResponce.
 * Team.updateTransfers constructs one for each array element.
 */
package com.bridatro.goalus.model;

import android.util.Log;

import com.bridatro.goalus.webClient.FiTWrongServerResponce;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamTransfer {
	
	public final int transferId;
	public final int playerId;
	public final String forename;
	public final String surename;
	public final PlayerPosition position;
	public final String teamAbbr;
	public final float cost;
	public final boolean isInTransfer;
	public final int points;

	
	TeamTransfer(int i, JSONObject data) throws FiTWrongServerResponce{
		
		// "transfertype" is "in" for a buy and "out" for a sell
		
		try{
			Log.d("temp","i:"+ i);
			this.transferId = Integer.parseInt(data.getString("userteamplayertransferid"));
			this.playerId = Integer.parseInt(data.getString("playerid"));
			// isNull is also true for a missing key, so an absent or null name becomes "".
			this.forename = data.isNull("forename")? "":data.optString("forename");
			this.surename = data.isNull("surname")?"":data.optString("surname");
			// A missing or unrecognised position code maps to EMPTY.
			String position = data.isNull("position")? "" :data.getString("position");
			if ("DEF".equals(position)) {
				this.position = PlayerPosition.DEF;
			} else if ("GK".equals(position)){
				this.position = PlayerPosition.GK;
			} else if ("MID".equals(position)){
				this.position = PlayerPosition.MID;
			} else if ("FOR".equals(position)){
				this.position = PlayerPosition.FOR;
			} else {
				this.position = PlayerPosition.EMPTY;
			}
			
			this.teamAbbr = data.isNull("teamabbr")? "" : data.getString("teamabbr");
			String cost = data.isNull("cost")? "" : data.getString("cost");
			// A null or missing cost becomes "", and parseFloat("") throws, so a record without a
			// cost fails as a wrong server response.
			this.cost = Float.parseFloat(cost);
			String type = data.isNull("transfertype")? "" : data.getString("transfertype");
			// Any type other than "in", including a missing one, is treated as not an in-transfer.
			if("in".equals(type)){
				isInTransfer = true;
			} else if ("out".equals(type)){
				isInTransfer = false;
			} else {
				isInTransfer = false;
			}
			String sPoints = data.isNull("points")? "" : data.getString("points");
			// Points follow the same rule as cost: a missing or non-numeric value fails the whole
			// record.
			this.points = Integer.parseInt(sPoints);
			
			
		} catch (JSONException e){
			throw new FiTWrongServerResponce("TeamTransfer.TeamTransfer(): Wrong json format data", e);
		} catch (NumberFormatException e){
			throw new FiTWrongServerResponce("TeamTransfer.TeamTransfer(): Wrong json format data", e);
		}
		
		
	}
}
