/*
 * A process-wide registry of parsed Team objects keyed by team id, together with the user's
 * competition summaries and the id of the selected team. Callers store a team with updateUserTeam,
 * select it with setCurrentUserTeamId, then read it through getCurrentUserTeam or
 * getCurrentTeamPitchId. resetNormal discards all of this state and the singleton reference, so
 * the next getInstance call builds a new instance.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.SingletonHolder;
import com.bridatro.goalus.webClient.FiTWrongServerResponce;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TeamManager implements Resetable {

	private static TeamManager self;

	private ArrayList<UserCompsBrief> userCompsBrief;
	/**
	 * -1 means that no team is selected, and hasTeam tests for that value.
	 */
	private int currentUserTeamId = -1;
	private HashMap<Integer, Team> teams = new HashMap<Integer, Team>();

	private TeamManager() {
	    SingletonHolder.getInsatnce().registerSingleton(this);
	}

	public static synchronized TeamManager getInstance() {
		if(self == null) {
			self = new TeamManager();
		}
		return self;
	}

	public ArrayList<UserCompsBrief> getUserCompsBrief() {
		return userCompsBrief;
	}

	public void updateUserTeamsBrief(String serverResponce) throws FiTWrongServerResponce {
		JSONTokener tokener = new JSONTokener(serverResponce);
		try {
			JSONArray compData = (JSONArray) tokener.nextValue();

			int compDataLen = compData.length();
			// The list is replaced before the loop, so a failing element leaves the entries parsed
			// before it; failures from UserCompsBrief, including IllegalArgumentException and
			// NumberFormatException, are wrapped in FiTWrongServerResponce.
			this.userCompsBrief = new ArrayList<UserCompsBrief>(compDataLen);

			for (int i = 0; i < compDataLen; ++i) {
				JSONObject oneComp = compData.getJSONObject(i);
				try {
					UserCompsBrief ucb = new UserCompsBrief(oneComp);
					userCompsBrief.add(ucb);
				} catch (IllegalArgumentException e) {
					throw new FiTWrongServerResponce("TeamManager.updateUserTeamsBrief", e);
				}
			}
		} catch (JSONException e) {
			throw new FiTWrongServerResponce("TeamManager.updateUserTeamsBrief", e);
		} catch (ClassCastException e) {
			throw new FiTWrongServerResponce("TeamManager.updateUserTeamsBrief", e);
		} catch ( NumberFormatException e) {
			throw new FiTWrongServerResponce("TeamManager.updateUserTeamsBrief", e);
		}
	}

	public int getCurrentUserTeamId() {
		return currentUserTeamId;
	}
	
	public void setCurrentUserTeamId(int currentUserTeamId) {
		// 0 is accepted, and negative values are rejected so that -1 stays reserved for "none
		// selected".
		if(currentUserTeamId < 0) {
			throw new IllegalArgumentException(
					"TeamManager.setCurrentUserTeamId() : id can't be negative"
			);
		}
		this.currentUserTeamId = currentUserTeamId;
	}	
	
	public int updateUserTeam(String serverResponce) throws FiTWrongServerResponce {
		Team currentTeam = new Team(serverResponce);
		// A team with the same id replaces the stored one, and the returned key lets the caller
		// select it with setCurrentUserTeamId.
		Integer key = new Integer(currentTeam.teamId);
		if (teams.containsKey(key)) {
			teams.remove(key);
		}
		teams.put(key, currentTeam);
		return key;
	}

	public String getCurrentTeamPitchId() {
		// When no team is stored under the current id, getCurrentUserTeam returns null and this
		// dereference throws a NullPointerException.
		return getCurrentUserTeam().pitchId;
	}
	
	public Team getCurrentUserTeam() {
		return getTeamForId(currentUserTeamId);
	}

	public Team getTeamForId(int teamId) {
		return teams.get(teamId);
	}
	
	public void clearCurrentTeam() {
		// This removes every stored team, while currentUserTeamId keeps its value.
		teams.clear();
	}

	@Override
	public void resetNormal() {
		currentUserTeamId = -1;
		userCompsBrief = null;
		// After a reset, this old instance has a null map, so its team methods throw, while
		// getInstance returns a fresh instance.
		teams = null;
		self = null;
    	System.gc();
	}
	
	public boolean hasTeam() {
		return currentUserTeamId != -1;
	}
}
