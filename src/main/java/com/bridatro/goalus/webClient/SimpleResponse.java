/*
 * Carries the top-level fields of one server reply as public fields, filled once by the
 * package-private constructor, which also derives the success flag.
 */
package com.bridatro.goalus.webClient;

import org.json.JSONArray;

public class SimpleResponse {
	public	String		responce;
	public  String		showpromo;
	public	String		description;
	public ServerResponseCode  responseCode;
	public	boolean		isOperationSuccess;//if responce = "OK" then true else false
	public	int 		userId;
	public  boolean		createTeam;
	public	JSONArray	minileagues;
	
	SimpleResponse(String responce, String description, String showpromo, int userId, boolean createTeam, JSONArray minileagues, ServerResponseCode responseCode){
		this.responce = responce;
		this.showpromo = showpromo;
		this.description = description;
		this.responseCode = responseCode;
		this.userId = userId;
		this.createTeam = createTeam;
		this.minileagues = minileagues;

		// The check is case-sensitive and null-safe, so a null or "ok" reply leaves
		// isOperationSuccess false.
		if("OK".equals(responce))
			this.isOperationSuccess = true;
		else
			this.isOperationSuccess = false;
	}

};
