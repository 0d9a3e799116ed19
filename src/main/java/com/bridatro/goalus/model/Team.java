/*
 * Team's constructor parses one JSON object from the server into mostly final fields, turns
 * numeric strings into ints and floats, and wraps JSON and cast failures in
 * FiTWrongServerResponce. The "players" array is read twice, once as PlayerModel into teamPlayers
 * and once as PlayerInTeam into players, and each "subs" entry becomes a TransferModel. The
 * transfer list is not set by the constructor; it stays null until updateTransfers parses a
 * separate array response. Parsing also has a global side effect: a "sameteam" value overwrites
 * FiTConfig.MAX_PLAYERS_FROM_ONE_CLUB.
 */
package com.bridatro.goalus.model;

import android.util.Log;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.gameengine.FiTGameEngine;
import com.bridatro.goalus.webClient.FiTWrongServerResponce;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Team {

	public static final int TEAM_NOT_ACTIVATE = Integer.MIN_VALUE;	
	
	/**
	 * This stays null until updateTransfers has succeeded at least partly.
	 */
	private ArrayList<TeamTransfer> transfers;
	
	/**
	 * Both lists start empty, so their getters return an empty list when the response has no
	 * "players" or "subs" array.
	 */
	private ArrayList<PlayerModel> teamPlayers = new ArrayList<PlayerModel>();
	private ArrayList<TransferModel> teamSubs = new ArrayList<TransferModel>();
	
	public final int maxTransfers;

	public final boolean verified;
	public final boolean preseason;
	public final boolean weekstarted;
	public final String transfersend;
	public final String transferstart;
	
	public final String pitchId ;	
	public final int userId;
	public final int teamId;
	public final String teamName;
	public final int badgeId;
	public final int appType;
	public String fitCredits;
	public String fitCreditsEscrow;
	
	public final boolean isCoach;
	public final String managerFirstName;
	public final String managerLastName;
	public final int points;
	public final float value;
	public final float bank;
	public final float escrow;
	public final int pointsThisWeek;
	public final int pointsThisMonth;
	public final int transferCredits;
	public final int transfersUsed;
	public final boolean canBuyTransfers;
	public final float highestValue;
	public final float lowestValue;
	public final float percentageChange;
	public final int fixtureWeekId;
	public final int unread;
	
	// 1 if the team belongs to the current user, otherwise 0
	public final int isMine;
	public final Captain captain;
	public final ArrayList<PlayerInTeam> players;

	public Team(String serverResponce) throws FiTWrongServerResponce {
		JSONTokener tokener = new JSONTokener(serverResponce);
		try {
			JSONObject teamData = (JSONObject) tokener.nextValue();
			// Check verification
			String vrf = teamData.optString("verified", "0");
			// optString turns a numeric 1 into "1" as well, so verified is true for either form
			// and false for a missing key, which gets the default "0".
			if (vrf.equalsIgnoreCase("1")){
				verified = true;
			} else {
				verified = false;
			}

			this.preseason = teamData.optBoolean("preseason", false);
			this.weekstarted = teamData.optBoolean("weekstarted", false);
			this.transfersend = teamData.optString("transfersend", "");
			this.transferstart = teamData.optString("transfersstart", "");
			// optInt gives 0 when the key is missing or its value is not numeric.
			this.maxTransfers = teamData.optInt("maxtransfers");
			
			JSONArray jteamPlayers = teamData.optJSONArray("players");
			if(jteamPlayers!=null) {
				teamPlayers = new ArrayList<PlayerModel>();
				for(int i = 0; i < jteamPlayers.length(); i++) {
					JSONObject jtp = jteamPlayers.optJSONObject(i);
					PlayerModel pmt = new PlayerModel(jtp);
					teamPlayers.add(pmt);
				}
			}
			
			JSONArray jteamSubs = teamData.optJSONArray("subs");
			if(jteamSubs!=null) {
				teamSubs = new ArrayList<TransferModel>();
				for (int i = 0; i < jteamSubs.length(); i++) {
					JSONObject jsubs = jteamSubs.optJSONObject(i);
					JSONObject jin = jsubs.optJSONObject("in");
					PlayerModel pin = new PlayerModel(jin);
					JSONObject jout = jsubs.optJSONObject("out");
					PlayerModel pout = new PlayerModel(jout);
					// Each substitution gets ENoView and a list of two team ids: the incoming
					// player's first, then the outgoing player's.
					final FiTGameEngine.GameEngineViews ENoView = FiTGameEngine.GameEngineViews.ENoView;
					String time = jsubs.optString("time");
					boolean completed = jsubs.optBoolean("completed");
					ArrayList<String> teamIds = new ArrayList<String>();
					teamIds.add(pin.getTeamId());
					teamIds.add(pout.getTeamId());
					TransferModel ts = new TransferModel(pin, pout, ENoView, time, completed, teamIds);
					teamSubs.add(ts);
				}
			}
			
			this.pitchId = teamData.optString("pitchid", "0");
			
			// A missing key raises JSONException, which is wrapped below, but a non-numeric value
			// raises NumberFormatException, which this constructor does not catch and so reaches
			// the caller unwrapped.
			this.userId = Integer.parseInt(teamData.getString("userid")) ;
			this.teamId = Integer.parseInt(teamData.getString("userteamid")) ;
			this.teamName = teamData.getString("userteamname");
			this.badgeId = Integer.parseInt(teamData.getString("badgeid"));
			this.appType = Integer.parseInt(teamData.getString("apptype"));
			
			// Credits are optional: any exception here resets both values to "0", including a
			// "credits" value that was already read when only "creditsescrow" is missing.
			try {
				this.fitCredits = teamData.getString("credits");
				this.fitCreditsEscrow = teamData.getString("creditsescrow");
			} catch (Exception e) {
				fitCredits = "0";
				fitCreditsEscrow = "0";
				e.printStackTrace();
			}
			
			String isC = teamData.getString("coach");
			// getString returns "null" for a JSON null, so that case and an empty string both mean
			// "not a coach"; any number other than 0 or 1 is rejected below.
			if (isC.length() == 0 || isC.equalsIgnoreCase("null")){
				isC = "0";
			}
			switch (Integer.parseInt(isC)) {
			case 0: // not a coach
				this.isCoach = false;
				break;
			case 1: // coach
				this.isCoach = true;
				break;
			default:
				String message = "ManagerData.ManagerData(): wrong value of \"isCoach\" tag - " + isC;
				throw new FiTWrongServerResponce(message);
			}
			this.managerFirstName = teamData.getString("mgrfirstname");
			this.managerLastName = teamData.getString("mgrlastname");
			this.points = Integer.parseInt(teamData.getString("points"));
			this.value = Float.parseFloat(teamData.getString("value"));
			this.bank = Float.parseFloat(teamData.getString("bank"));
			this.escrow = Float.parseFloat(teamData.getString("escrow"));
			this.pointsThisWeek = Integer.parseInt(teamData.getString("pointsthisweek"));
			this.pointsThisMonth = Integer.parseInt(teamData.getString("pointsthismonth"));
			
			String strTmp = teamData.getString("transfercredits");
			// "n/a" maps to the value -1 for transfer credits, and the same applies to transfers
			// used below.
			if ("n/a".equals(strTmp)){
				this.transferCredits = -1;
			} else {
				this.transferCredits = Integer.parseInt(strTmp);
			}
			
			strTmp = teamData.getString("transfersused");
			if ("n/a".equals(strTmp)){
				this.transfersUsed = -1;
			} else {
				this.transfersUsed = Integer.parseInt(strTmp);
			}
			
			// Only the exact string "NO" disables buying; a missing key yields "" and leaves
			// canBuyTransfers true.
			if ("NO".equals(teamData.optString("canbuytransfers"))){
				this.canBuyTransfers = false;
			} else {
				this.canBuyTransfers = true;
			}
			
			this.highestValue = Float.parseFloat(teamData.getString("highestvalue"));
			this.lowestValue = Float.parseFloat(teamData.getString("lowestvalue"));
			this.percentageChange = Float.parseFloat(teamData.getString("percentagechange"));
			
			// get throws JSONException when the key is absent, while a JSON null gives week id 0.
			if (teamData.get("fixtureweekid").equals(JSONObject.NULL)) {
				this.fixtureWeekId = 0;
			} else {
				this.fixtureWeekId = Integer.parseInt(teamData.getString("fixtureweekid"));
			}
			
			this.unread = Integer.parseInt(teamData.getString("unread"));
			
			this.isMine = Integer.parseInt(teamData.getString("ismine"));
			// Only 0 and 1 are accepted, matching the meaning given on the field.
			if (1 != this.isMine && this.isMine != 0) {
				throw new FiTWrongServerResponce("Team.Team():Wrong responce on getUserTeam method: wrong value of \"ismine\"");
			}
			
			if (teamData.has("captain")) {
				JSONObject capJson = teamData.getJSONObject("captain");
				this.captain = new Captain(capJson);
			} else {
				this.captain = null;
			}
		
			// Here the "players" array is required, unlike the optional read above, so a response
			// without it fails construction entirely.
			JSONArray players = teamData.getJSONArray("players");
			int playersLength = players.length();
			this.players = new ArrayList<PlayerInTeam>(playersLength);
			for (int k = 0; k < playersLength; k++) {
				JSONObject playerJson = players.getJSONObject(k);
				PlayerInTeam player = new PlayerInTeam(playerJson);
				this.players.add(player);
			}
			
			if(teamData.has("sameteam")) {
				// This overwrites a global limit each time a team containing "sameteam" is parsed,
				// and affects all later code that reads it.
				FiTConfig.MAX_PLAYERS_FROM_ONE_CLUB = Integer.parseInt(teamData.getString("sameteam")); 
			}
		} catch (JSONException e) {
			throw new FiTWrongServerResponce("Team.Team():Wrong responce on getUserTeam method.", e);
		} catch (ClassCastException e) {
			throw new FiTWrongServerResponce("Team.Team():Wrong responce on getUserTeam method.", e);
		}
	}
	
	public void updateTransfers(String serverResponce) throws FiTWrongServerResponce {
		
		JSONTokener tokener = new JSONTokener(serverResponce);
		try {
			JSONArray transferArr = (JSONArray) tokener.nextValue();
			int len = transferArr.length();
			// The list is assigned before the loop, so when a later element fails, transfers keeps
			// the elements parsed before it and the exception still reaches the caller.
			transfers = new ArrayList<TeamTransfer>(len);
			Log.d("temp","len:"+ len);
			for(int i = 0; i < len; i++){
				JSONObject data = transferArr.getJSONObject(i);
				// The index is passed through to TeamTransfer, which only logs it.
				TeamTransfer tt = new TeamTransfer(i, data);
				transfers.add(tt);
			}
		} catch (JSONException e) {
			throw new FiTWrongServerResponce("Team.updateTransfers():Wrong responce on getUserTeam method.", e);
		} catch (ClassCastException e) {
			throw new FiTWrongServerResponce("Team.updateTransfers():Wrong responce on getUserTeam method.", e);
		}
	}

	public ArrayList<TeamTransfer> getTransfers() {
		return transfers;
	}

	public ArrayList<PlayerModel> getTeamPlayers() {
		return teamPlayers;
	}

	/**
	 * The setters replace the lists by reference and do not copy them.
	 */
	public void setTeamPlayers(ArrayList<PlayerModel> teamPlayers) {
		this.teamPlayers = teamPlayers;
	}

	public ArrayList<TransferModel> getTeamSubs() {
		return teamSubs;
	}

	public void setTeamSubs(ArrayList<TransferModel> teamSubs) {
		this.teamSubs = teamSubs;
	}
}
