/*
 * Holds one lazily created shared instance with at most one default Session. Opening a session
 * replaces any current one and then asks ClientOperation for a new update timer, closing drops it,
 * and the ID lookup returns null while none is open.
 */
package com.bridatro.goalus.webClient;

import android.util.Log;

import com.bridatro.goalus.SingletonHolder;

public class SessionManager {
	
	private static SessionManager	self = null;
	
	private Session	defaultSession;

	private SessionManager(){
		Log.w("SessionManager","SessionManager class loaded");
		defaultSession = null;
		Log.w("SessionManager","SessionManager");

		SingletonHolder appSingltones = SingletonHolder.getInsatnce();
		appSingltones.registerSingleton(this);
		return;
	}

	/**
	 * Synchronized so that concurrent first calls build, and register, only one instance.
	 */
	synchronized public static SessionManager getInstance(){
		if(self == null)
			self = new SessionManager();

		return self;
	}

	public String getDefaultSessionID(){
		if(defaultSession == null)
			return null;

		return defaultSession.getSessiotID();
	}

	public void openDefaultSession(String sessionID){
		
		Log.w("SessionManager","openDefaultSession");
		
		defaultSession = new Session(sessionID);
		
		ClientOperation.getInstance().createNewUpdateTimer();
		
		return;
	}

	public void closeDefaultSession(){
		
		Log.w("SessionManager","closeDefaultSession");
		
		defaultSession = null;
	}

}
