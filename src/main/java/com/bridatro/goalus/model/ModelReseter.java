/*
 * Clears the whole model layer: it calls resetNormal on each manager singleton in a fixed order,
 * then clears the DataStore caches. A manager whose resetNormal drops its singleton, such as
 * MiniLeagueManager, is rebuilt on its next getInsatnce call.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.DataStore;

public class ModelReseter {
	
	public static void reset() {
		
		AppManager.getInstance().resetNormal();
		CompetitionManager.getInsatnce().resetNormal();
		FixtureManager.getInsatnce().resetNormal();
		HeadToHeadManager.getInsatnce().resetNormal();
		ManagerDataManager.getInsatnce().resetNormal();
		MessageInboxManager.getInsatnce().resetNormal();
		MessageManager.getInsatnce().resetNormal();
		MiniLeagueManager.getInsatnce().resetNormal();
		NewsfeedManager.getInsatnce().resetNormal();
		PlayerManager.getInstance().resetNormal();
		TeamManager.getInstance().resetNormal();
		
		DataStore.getInstance().clearCaches();
	}
	
}
