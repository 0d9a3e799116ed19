/*
 * Holds a session identifier given at construction and logs a warning on creation and on each
 * read.
 */
package com.bridatro.goalus.webClient;

import android.util.Log;

class Session
{
	private String sessionID;
	
	Session(String id)
	{
		this.sessionID = id;
		
		Log.w("Session","Session(): session opened ! ");
	}
	
	String getSessiotID()
	{
		String str="getSessionID";
		
		Log.w("Session",str);
		
		return(this.sessionID);
	}
}
