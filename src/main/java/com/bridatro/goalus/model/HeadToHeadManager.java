/*
 * Process-wide singleton that caches parsed head-to-head replies: three maps keyed by a
 * caller-supplied id hold results, fixture and current-challenge views, plus one latest bonus
 * object. Each update method parses the raw reply and stores it under its id; the get methods
 * return the cached object or null when nothing is stored. resetNormal drops the maps and the
 * instance, so the next getInsatnce call builds a fresh manager.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.SingletonHolder;
import com.bridatro.goalus.webClient.FiTWrongServerResponce;

import java.util.HashMap;

public class HeadToHeadManager implements Resetable
{
	private HashMap<Integer, HeadtoheadResults> h2hResultsMap = new HashMap<Integer, HeadtoheadResults>();
	private HashMap<Integer, HeadtoheadFixture> h2hFixturesMap = new HashMap<Integer, HeadtoheadFixture>();
	private HashMap<Integer, HeadtoheadCurrents> h2hCurrentsMap = new HashMap<Integer, HeadtoheadCurrents>();
	private HeadToHeadBonus headToHeadBonus;
	
	/*
	 * Singleton pattern
	 */
	private static volatile HeadToHeadManager self = null;
	/**
	 * Double-checked locking; the volatile field lets the unsynchronized first check see a fully
	 * built instance.
	 */
	public static HeadToHeadManager getInsatnce() 
	{
        if( self == null ) 
        {
            synchronized(CompetitionManager.class) 
            {
                if( self == null ) 
                {
                    self = new HeadToHeadManager();
                }
            }
        }
        return self;
	}
	private HeadToHeadManager()
	{
		// Registers this instance with SingletonHolder as soon as it is created.
		SingletonHolder.getInsatnce().registerSingleton(this);
	}
	/*
	 * END Singleton pattern
	 */
	
	public void updateHeadtoheadResults(String wsResponce, int h2hResultsId) throws FiTWrongServerResponce
	{
		// The old entry is removed before parsing, so if the new reply fails to parse the id is
		// left with no entry at all.
		if( this.h2hResultsMap.containsKey(h2hResultsId) )
		{
			this.h2hResultsMap.remove(h2hResultsId);
		}
		HeadtoheadResults results = new HeadtoheadResults(wsResponce);
		this.h2hResultsMap.put(h2hResultsId, results);
	}
	public HeadtoheadResults getHeadtoheadResults(int h2hResultsId)
	{
		return this.h2hResultsMap.get(h2hResultsId);
	}
	
	public void updateHeadtoheadFixtures(String wsResponce, int h2hFixturesId) throws FiTWrongServerResponce
	{
		if( this.h2hFixturesMap.containsKey(h2hFixturesId) )
		{
			this.h2hFixturesMap.remove(h2hFixturesId);
		}
		HeadtoheadFixture results = new HeadtoheadFixture(wsResponce);
		this.h2hFixturesMap.put(h2hFixturesId, results);
	}
	public HeadtoheadFixture getHeadtoheadFixtures(int h2hFixturesId)
	{
		return this.h2hFixturesMap.get(h2hFixturesId);
	}
	
	public void updateHeadtoheadCurrents(String wsResponce, int h2hCurrentss) throws FiTWrongServerResponce
	{
		if( this.h2hCurrentsMap.containsKey(h2hCurrentss) )
		{
			this.h2hCurrentsMap.remove(h2hCurrentss);
		}
		HeadtoheadCurrents results = new HeadtoheadCurrents(wsResponce);
		this.h2hCurrentsMap.put(h2hCurrentss, results);
	}
	public HeadtoheadCurrents getHeadtoheadCurrents(int h2hCurrentss)
	{
		return this.h2hCurrentsMap.get(h2hCurrentss);
	}
	
	/**
	 * Replaces the bonus only after a successful parse; on failure the previous object stays.
	 */
	public void updateHeadToHeadBonus(String wsResponce) throws FiTWrongServerResponce
	{
		this.headToHeadBonus = new HeadToHeadBonus(wsResponce);
	}
	public HeadToHeadBonus getHeadToHeadBonus()
	{
		return this.headToHeadBonus;
	}
	
	/**
	 * After this call the old instance's maps are null, so an update or get through a reference
	 * kept from before throws NullPointerException; callers must fetch again through getInsatnce.
	 */
	@Override
	public void resetNormal()
	{
		this.h2hResultsMap = null;
		this.h2hFixturesMap = null;
		this.h2hCurrentsMap = null;
		HeadToHeadManager.self = null;
		System.gc();
	}
}
