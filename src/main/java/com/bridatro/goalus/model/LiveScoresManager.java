/*
 * Keeps the latest parsed LiveScores in a lazily built singleton that resetNormal discards.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.SingletonHolder;
import com.bridatro.goalus.webClient.FiTWrongServerResponce;

public class LiveScoresManager implements Resetable{

	private volatile static LiveScoresManager self;
	
	private LiveScores liveScores;
	
	private LiveScoresManager()
	{	
		SingletonHolder.getInsatnce().registerSingleton(this);
	}
	
	public static LiveScoresManager getInsatnce()
	{
		
		if (self == null) {
			synchronized (LiveScoresManager.class) {
				if (self == null) {
					self = new LiveScoresManager();
				}
			}
		}
		return self;
	}
	
	public void updateLiveScores(final String jsonData) throws FiTWrongServerResponce{
		// The field is assigned only after parsing succeeds, so a bad response leaves the previous
		// snapshot in place.
		liveScores=new LiveScores(jsonData);
		
	}
	
	public LiveScores getLiveScores(){
		return liveScores;
	}
	
	public void resetNormal() {
		liveScores=null;
		// Clearing self makes the next getInsatnce build a fresh manager, while references already
		// held keep the old one with null data.
		self=null;
		System.gc();
	}
}
