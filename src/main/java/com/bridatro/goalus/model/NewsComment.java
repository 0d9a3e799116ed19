/*
 * Builds one immutable comment record from a server JSON object. Every field is read as a string,
 * and the comment, team and user ids are then parsed as integers. A missing key or a non-numeric
 * id is rethrown as FiTWrongServerResponce, so callers see one failure type.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.webClient.FiTWrongServerResponce;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Immutable
 *
 */
public class NewsComment {
	
	public final int commentId;
	public final String comment;
	public final int teamId;
	public final int userId;
	public final String managerLastname;
	public final String managerFirstname;
	public final String managerImage;
	public final String created;
	
	public NewsComment(JSONObject ja) throws FiTWrongServerResponce {
		try {
			// The ids arrive as strings and are parsed here, so "commentid":"42" gives 42, while a
			// value such as "abc" throws NumberFormatException and is wrapped below.
			commentId = Integer.parseInt(ja.getString("commentid"));
			comment  = ja.getString("comment");
			teamId  = Integer.parseInt(ja.getString("teamid"));
			userId = Integer.parseInt(ja.getString("userid"));
			managerLastname = ja.getString("mgrlastname");
			managerFirstname = ja.getString("mgrfirstname");
			managerImage = ja.getString("mgrimage");
			created = ja.getString("created");
		} catch (JSONException e) {
			throw new FiTWrongServerResponce("NewsComment.NewsComment() wrong json object format", e);
		} catch (NumberFormatException e) {
			throw new FiTWrongServerResponce("NewsComment.NewsComment() wrong json object format", e);
		}
	}
}
