/*
 * Holds the app's mini-league state in one lazily created instance: league lists parsed from
 * server JSON, an id map for lookups, and the latest summary, banter and last-season data. Each
 * update method parses a JSON string into model objects and stores them, and the getters return
 * the stored references. resetNormal discards all state and the instance itself, so the next
 * getInsatnce call builds and registers a new one.
 */
package com.bridatro.goalus.model;

import android.util.Log;

import com.bridatro.goalus.FiTAssertExeption;
import com.bridatro.goalus.FiTState;
import com.bridatro.goalus.SingletonHolder;
import com.bridatro.goalus.webClient.FiTWrongServerResponce;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MiniLeagueManager implements Resetable {
	
	/**
	 * volatile, so the double-checked locking in getInsatnce gives other threads a fully
	 * constructed instance.
	 */
	private static volatile MiniLeagueManager self;
	
	private ArrayList<MiniLeague> publicMiniLeaguesList = new ArrayList<MiniLeague>();
	private HashMap<Integer, MiniLeague> miniLeaguesMap = new HashMap<Integer, MiniLeague>();
	private MinileagueSummaryData minileagueSummaryData;
	private MinileagueBanter minileagueBanter;
	private ArrayList<MiniLeague> lastSeasonMinileagues;
	
	private MiniLeagueManager() {
		// Registration runs on every construction, including the one that follows resetNormal
		// clearing self.
		SingletonHolder.getInsatnce().registerSingleton(this);
	}
	
	public static MiniLeagueManager getInsatnce() {
		if(self == null) {
			synchronized (MiniLeagueManager.class) {
				// The second check inside the lock stops two threads that both saw null from
				// creating two instances.
				if(self == null)
					self = new MiniLeagueManager();
			}
		}
		return self;
	}

	/**
	 * Leagues are appended to the current list and map, so entries from an earlier call stay; a
	 * repeated id overwrites its map entry while the list gains a second copy.
	 */
	public void updateAllMiniLeagues(String jsonData) throws FiTWrongServerResponce {
		
		JSONTokener jsonParser = new JSONTokener(jsonData);
		try {
			JSONArray jsonLigeArray = (JSONArray) jsonParser.nextValue();
			
			int minileaguesSize = jsonLigeArray.length();
			
			for(int i = 0; i<minileaguesSize; ++i) {
				JSONObject jsonLeauge = jsonLigeArray.getJSONObject(i);
				MiniLeague leauge = new MiniLeague(jsonLeauge);
				publicMiniLeaguesList.add(leauge);
				miniLeaguesMap.put(leauge.miniLeagueId, leauge);
			}
			
		} catch (JSONException e) {
			throw new FiTWrongServerResponce("PlayerManager.updatePlayerList() get json data in wrong format", e);
		}
		catch (ClassCastException e) {
			throw new FiTWrongServerResponce("PlayerManager.updatePlayerList() get json data in wrong format", e);
		}
	}
	
	/**
	 * Static and stateless: it parses the same array format as updateAllMiniLeagues but returns a
	 * new list and leaves the manager's fields untouched.
	 */
	public static List<MiniLeague> parseMiniLiguesToArray(String jsonData) throws FiTWrongServerResponce {

		JSONTokener jsonParser = new JSONTokener(jsonData);
		try {
			JSONArray jsonLigeArray = (JSONArray) jsonParser.nextValue();
			
			int minileaguesSize = jsonLigeArray.length();
			List<MiniLeague> miniLeagues = new ArrayList<MiniLeague>(minileaguesSize);
			
			for(int i = 0; i<minileaguesSize; ++i) {
				JSONObject jsonLeauge = jsonLigeArray.getJSONObject(i);
				MiniLeague leauge = new MiniLeague(jsonLeauge);
				miniLeagues.add(leauge);
			}
			return miniLeagues;
			
		} catch (JSONException e) {
			throw new FiTWrongServerResponce("PlayerManager.parseMiniLiguesToArray() get json data in wrong format", e);
		}
		catch (ClassCastException e) {
			throw new FiTWrongServerResponce("PlayerManager.parseMiniLiguesToArray() get json data in wrong format", e);
		}

	}
	
	public MiniLeague getMiniLeagueById(int id) {

		// After resetNormal these fields are null on the old instance, so a lookup through a kept
		// reference returns null instead of throwing.
		if(miniLeaguesMap == null || publicMiniLeaguesList == null)
			return null;
		
		return miniLeaguesMap.get(id);
		
	}
	
	public void updateMinileague(String jsonData, int id) throws FiTWrongServerResponce {
		
		// Parses the detailed form through initWithDetails; only the id map entry is replaced, so
		// getMinileagues still holds the earlier object for this id.
		MiniLeague leauge = MiniLeague.initWithDetails(jsonData);
		FiTAssertExeption._assert(id == leauge.miniLeagueId, "MiniLeagueManager.updateMinileague(): Logic errro id's must be equal");
		miniLeaguesMap.put(id, leauge);
		
	}

	public List<MiniLeague> getMinileagues() {
		return publicMiniLeaguesList;
	}

	public void updateMinileagueSummaryData(String jsonData) throws FiTWrongServerResponce {
		minileagueSummaryData = new MinileagueSummaryData(jsonData);
	}
	
	public MinileagueSummaryData getMinileagueSummaryData() {
		return minileagueSummaryData;
	}
	
	public void updateMinileagueBanterData(String jsonData) throws FiTWrongServerResponce {
		minileagueBanter = new MinileagueBanter(jsonData);
	}
	
	public MinileagueBanter getMinileagueBanter() {
		return minileagueBanter;
	}

	public List<MiniLeague> getLastSeasonLeagues() {
		return lastSeasonMinileagues;
	}
	
	/**
	 * Expects an object whose "data" key holds an array. The list is replaced before parsing
	 * starts, so a parse failure leaves it empty or partly filled rather than restoring the
	 * previous list.
	 */
	public void updateLastSeasonMinileagues(String jsonData) throws FiTWrongServerResponce {
		
		lastSeasonMinileagues = new ArrayList<MiniLeague>();
		JSONTokener jsonParser = new JSONTokener(jsonData);
		try {
			JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			
			int minileagueCount = jsonArray.length();
			
			for(int i = 0; i < minileagueCount; ++i) {
				JSONObject jsonMinileague = jsonArray.getJSONObject(i);
				MiniLeague newMinileague = new MiniLeague(jsonMinileague);
				
				lastSeasonMinileagues.add(newMinileague);
			}
			
		} catch (JSONException e) {
			throw new FiTWrongServerResponce("MiniLeagueManager.updateLastSeasonMinileagues() get json data in wrong format", e);
		}
		catch (ClassCastException e) {
			throw new FiTWrongServerResponce("MiniLeagueManager.updateLastSeasonMinileagues() get json data in wrong format", e);
		}
		
	}

	@Override
	public void resetNormal() {
		
		Log.d("Resetable", "resetNormal");
		FiTState.IS_getMinileagues_CALL = false;
		publicMiniLeaguesList = null;
		miniLeaguesMap = null;
		minileagueSummaryData = null;
		minileagueBanter = null;
		lastSeasonMinileagues = null;
		
		// With self null, getInsatnce creates a new instance; callers still holding the old one
		// see null collections.
		self = null;
		System.gc();
		
	}
}
