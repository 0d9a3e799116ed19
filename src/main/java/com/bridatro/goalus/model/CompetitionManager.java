/*
 * Caches competition data parsed from server JSON for the whole process: one page summary,
 * championships and credit comps keyed by competition id, and credit comp pages keyed by list
 * type. Getters return null until the matching update has succeeded. resetNormal nulls every map
 * and the singleton, and getInsatnce then builds a new instance.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.SingletonHolder;
import com.bridatro.goalus.webClient.FiTWrongServerResponce;

import java.util.HashMap;

public class CompetitionManager implements Resetable {

	private static volatile CompetitionManager self = null;	
	private CompetitionPageData competitionPageData;
	private HashMap<Integer, CompetitionChampionship> competitionChampionship = new HashMap<Integer, CompetitionChampionship>();
	private HashMap<String, CreditCompsPageData> creditCompPages = new HashMap<String, CreditCompsPageData>();
	private HashMap<Integer, CreditComp> creditComps = new HashMap<Integer, CreditComp>();
	
	private CompetitionManager (){		
	  super();	  
	  SingletonHolder.getInsatnce().registerSingleton(this);
	}
	
	public static CompetitionManager getInsatnce(){		      
    if(self == null){
      synchronized (CompetitionManager.class) {
        if(self == null){
          self = new CompetitionManager();
        }
      }
    }
    return self;		
  }
	
	public void updateCompetitionPageData(String jsonData) throws FiTWrongServerResponce{
	  // The field is assigned only if the constructor succeeds, so a failed parse keeps the
	  // previous page data.
	  competitionPageData = new CompetitionPageData(jsonData);
	}
	public CompetitionPageData getCompetitionPageData(){
		return competitionPageData;
	}
	
	/**
	 * The old entry is removed before parsing, so if parsing throws, the key is left empty and the
	 * getter returns null rather than stale data; the other update methods follow the same order.
	 */
	public void updateCompetitionChampionship(String jsonData, Integer compId) throws FiTWrongServerResponce{
	  competitionChampionship.remove(compId);
	  CompetitionChampionship championship = new CompetitionChampionship(jsonData);
	  competitionChampionship.put(compId, championship);
	}
	
  public CreditComp getCreditComp(Integer compId) {
    return creditComps.get(compId);
  }
  public void updateCreditComp(String jsonData, Integer compId) throws FiTWrongServerResponce{
    creditComps.remove(compId);
    CreditComp creditComp = new CreditComp(jsonData);
    creditComps.put(compId, creditComp);
  }
	public CompetitionChampionship getCompetitionChampionList(Integer compId){
		return competitionChampionship.get(compId);
	}
	
	public void updateCreditCompsPageData(String jsonData, String listType) throws FiTWrongServerResponce{
    creditCompPages.remove(listType);
    CreditCompsPageData championship = new CreditCompsPageData(jsonData);
    creditCompPages.put(listType, championship);
  }
  public CreditCompsPageData getCreditCompPageData(String listType){
    return creditCompPages.get(listType);
  }
	  
  /**
   * The maps become null here, so this instance must not be used again; callers must fetch the new
   * instance from getInsatnce.
   */
  public void resetNormal() {
  	competitionPageData = null;  	
  	competitionChampionship = null;
  	creditCompPages = null;
  	creditComps = null;
  	self = null;
    System.gc();
  }
}
