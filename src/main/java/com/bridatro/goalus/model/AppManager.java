/*
 * Caches, for the whole process, the apps the server reports and the id of the current one.
 * updateApps parses a response into App objects and records the current id. getAvailableApps,
 * isPromoMode and app read that state, and before a successful update availableApps is null.
 * resetNormal clears the cache and drops the singleton, so the next getInstance builds a fresh
 * instance and registers it with SingletonHolder.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.SingletonHolder;
import com.bridatro.goalus.webClient.FiTWrongServerResponce;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AppManager implements Resetable{
 
  /**
   * volatile lets the double-checked lock in getInstance hand other threads a fully constructed
   * instance.
   */
  private static volatile AppManager self = null;
  private ArrayList<App> availableApps;
  private int currentApp = 0;
      
  private AppManager() {
    super();
    SingletonHolder.getInsatnce().registerSingleton(this);
  }
    
  public static AppManager getInstance() {
    // The unsynchronised check skips locking once an instance exists; the inner check stops two
    // threads that both saw null from each creating one.
    if(self == null){
      synchronized (AppManager.class) {
        if(self == null){
          self = new AppManager();
        }
      }
    }
    return self;
  }

  public void updateApps(String jsonData) throws FiTWrongServerResponce{
    JSONTokener tokener = new JSONTokener(jsonData);
    try{
    	JSONObject jsonResponce = (JSONObject) tokener.nextValue();
	    JSONObject data = jsonResponce.getJSONObject("data");
      JSONArray jsonApps = data.getJSONArray("availableapps");
      int arraySize = jsonApps.length();
      // The apps are parsed into a new list that replaces availableApps only after everything has
      // been read, so a failure part-way keeps the previous list.
      ArrayList<App> apps = new ArrayList<App>(arraySize);
      for(int i = 0; i < arraySize; i++){
      	JSONObject jsonApp = jsonApps.getJSONObject(i);
        App app = new App(jsonApp);
        apps.add(app);
      }
      // Read only after every app has parsed, so a missing or non-numeric id also aborts before
      // either field is changed.
      currentApp = Integer.valueOf(data.getString("currentappid"));
      availableApps = apps;
    } catch (JSONException e) {
      throw new FiTWrongServerResponce("FixtureManager.updateFixtureWeeks() get json data in wrong format", e);
    } catch (ClassCastException e) {
      throw new FiTWrongServerResponce("FixtureManager.updateFixtureWeeks() get json data in wrong format", e);
    } catch (NumberFormatException e) {
      throw new FiTWrongServerResponce("FixtureManager.updateFixtureWeeks() get json data in wrong format", e);
    }
  }
  
  public List<App> getAvailableApps(){
  	return availableApps;
  }
  
  /**
   * True when the current app's status is "p"; when no app matches currentApp, including when the
   * list is empty, the result is also true.
   */
  public boolean isPromoMode(){
  	for(int i = 0; i < availableApps.size(); i++){
      App app = availableApps.get(i);
      if (currentApp == app.appId){
      	return app.appStatus.equals("p"); 
      }
  	}
  	return true;
  }
  
  /**
   * Linear search for the app whose id equals currentApp; returns null when none matches.
   */
  public App app(){
    for(int i = 0; i < availableApps.size(); i++){
      App app = availableApps.get(i);
      if (currentApp == app.appId){
        return app;
      }
    }
    return null;
  }
   
  public void resetNormal() {
    availableApps = null;
    currentApp = 0;
    self = null;
    System.gc();
  }
  
}
