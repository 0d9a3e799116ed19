/*
 * Serializable holder for a user's profile, copied key by key from a server JSON object. Every
 * field is a String, including ids, flags and the birth date, kept as the JSON text gave it with
 * no parsing or checks. The constructor reads each key with optString and an empty default, so a
 * missing key becomes an empty string rather than an error. A null json leaves every field null.
 */
package com.bridatro.goalus.model;

import java.io.Serializable;

import org.json.JSONObject;

public class UserModel implements Serializable
{
	/**
	 * Declared explicitly so serialized copies match by this value rather than by a UID the
	 * runtime computes from the class; changing the field set may call for a new value.
	 */
	private static final long serialVersionUID = 970609994930448957L;

	private String userid; 
	private String firstname; 
	private String lastname;	
	private String email;
	private String image; 
	private String password; 
	private String badgeid; 
	private String sendemail; 
	private String sendpush; 
	private String teamname; 
	private String dob; 
	private String supports;
	private String twitter; 
	private String mobile; 
	private String promocode;
	/**
	 * Filled from the key "supportsteam" and, below, supportsId from "supportsid"; the JSON keys
	 * are all lower case while the field names are not.
	 */
	private String supportsTeam;
	private String supportsId;

	
	public UserModel(JSONObject json)
	{
		// With a null json the constructor does nothing, leaving fields null rather than empty, so
		// callers may see either value for a missing profile.
		if(null != json)
		{
			// optString returns the given default when the key is absent; with a default of empty,
			// "" then stands for both a missing key and an empty value.
			this.setUserid(json.optString("userid",""));
			this.setFirstname(json.optString("firstname",""));
			this.setLastname(json.optString("lastname",""));
			this.setEmail(json.optString("email",""));
			this.setImage(json.optString("image",""));
			this.setPassword(json.optString("password",""));
			this.setBadgeid(json.optString("badgeid",""));
			this.setSendemail(json.optString("sendemail",""));
			this.setSendpush(json.optString("sendpush",""));
			this.setTeamname(json.optString("teamname",""));
			this.setDob(json.optString("dob",""));
			this.setSupports(json.optString("supports",""));
			this.setTwitter(json.optString("twitter",""));
			this.setMobile(json.optString("mobile",""));
			this.setPromocode(json.optString("promocode",""));
			this.setSupportsTeam(json.optString("supportsteam",""));
			this.setSupportsId(json.optString("supportsid",""));
		}		
	}


	public String getUserid() 
	{
		return userid;
	}


	public void setUserid(String userid) 
	{
		this.userid = userid;
	}


	public String getFirstname() 
	{
		return firstname;
	}


	public void setFirstname(String firstname) 
	{
		this.firstname = firstname;
	}


	public String getLastname() 
	{
		return lastname;
	}


	public void setLastname(String lastname) 
	{
		this.lastname = lastname;
	}


	public String getEmail() 
	{
		return email;
	}


	public void setEmail(String email) 
	{
		this.email = email;
	}


	public String getImage() 
	{
		return image;
	}


	public void setImage(String image) 
	{
		this.image = image;
	}


	public String getPassword() 
	{
		return password;
	}


	public void setPassword(String password) 
	{
		this.password = password;
	}


	public String getBadgeid() 
	{
		return badgeid;
	}


	public void setBadgeid(String badgeid) 
	{
		this.badgeid = badgeid;
	}


	public String getSendemail() 
	{
		return sendemail;
	}


	public void setSendemail(String sendemail) 
	{
		this.sendemail = sendemail;
	}


	public String getSendpush() 
	{
		return sendpush;
	}


	public void setSendpush(String sendpush) 
	{
		this.sendpush = sendpush;
	}


	public String getTeamname() 
	{
		return teamname;
	}


	public void setTeamname(String teamname) 
	{
		this.teamname = teamname;
	}


	public String getDob() 
	{
		return dob;
	}


	public void setDob(String dob) 
	{
		this.dob = dob;
	}


	public String getSupports() 
	{
		return supports;
	}


	public void setSupports(String supports) 
	{
		this.supports = supports;
	}


	public String getTwitter() 
	{
		return twitter;
	}


	public void setTwitter(String twitter) 
	{
		this.twitter = twitter;
	}


	public String getMobile() 
	{
		return mobile;
	}


	public void setMobile(String mobile) 
	{
		this.mobile = mobile;
	}


	public String getPromocode() 
	{
		return promocode;
	}


	public void setPromocode(String promocode) 
	{
		this.promocode = promocode;
	}


	public String getSupportsTeam() 
	{
		return supportsTeam;
	}


	public void setSupportsTeam(String supportsTeam) 
	{
		this.supportsTeam = supportsTeam;
	}


	public String getSupportsId() 
	{
		return supportsId;
	}


	public void setSupportsId(String supportsId) 
	{
		this.supportsId = supportsId;
	}
}
