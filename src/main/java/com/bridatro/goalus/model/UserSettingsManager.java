/*
 * Holds the signed-in user's settings in one shared instance, filled from the server's JSON text
 * by updateData. getInstance creates that instance lazily under the class lock, and the
 * constructor registers it with SingletonHolder. resetNormal drops the static reference so the
 * next getInstance builds a fresh, empty instance. updateData requires the core keys, maps the 0/1
 * send flags to booleans and splits a day/month/year birth date into a Calendar, applying optional
 * keys only when present. Fields are public and written as parsing proceeds, so a failure partway
 * leaves the earlier fields updated.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.SingletonHolder;
import com.bridatro.goalus.webClient.FiTWrongServerResponce;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UserSettingsManager implements Resetable
{
	/// User data
	public int userId;
	public int badgeId;
	public String password;	
	public String promocode;	
	public String teamName;
	
	public String firstname;
	public String lastname;
	public String email;
	public String image;	
	public String dobString;
	public String mobileNulber;
	public String twitter;
	public String supports;
	public String fbuserId;

	public boolean sendPush;
	public boolean sendEmail;

	public boolean isNewUser;
	
	public boolean isOverage;
	public boolean hasTeam;
	public boolean isCoach;
	
	public Date dateOfBirth;
	
	public Calendar dob;
	
	/**
	 * The shared instance; null before the first getInstance call and again after resetNormal.
	 */
	private static UserSettingsManager self;
	
	private UserSettingsManager()
	{
		SingletonHolder.getInsatnce().registerSingleton(this);
	}
	
	/**
	 * Synchronized so that two threads calling at once cannot both see null and create two
	 * instances.
	 */
	public static synchronized UserSettingsManager getInstance()
	{
		if (null == self)
		{
			self = new UserSettingsManager();
		}
		
		return self;
	}

	public void updateData(String strJson) throws FiTWrongServerResponce
	{
		/// Parse
		JSONTokener tokenerDate = new JSONTokener(strJson);		
		try
		{			
			// nextValue returns whatever JSON value the text starts with; a value that is not an
			// object fails this cast and is reported through the ClassCastException handler.
			JSONObject jsonObj = (JSONObject) tokenerDate.nextValue();			
			userId = Integer.parseInt(jsonObj.getString("userid"));
			firstname = jsonObj.getString("firstname");
			lastname = jsonObj.getString("lastname");
			email = jsonObj.getString("email");
			image = jsonObj.getString("image");
			password = jsonObj.getString("password");
			promocode = jsonObj.getString("promocode");			
			badgeId = Integer.parseInt(jsonObj.getString("badgeid"));
			
			// Only 0 and 1 are accepted: "2" reaches the default branch and throws, while a
			// non-numeric string throws NumberFormatException, which is also reported as a bad
			// response.
			switch (Integer.parseInt(jsonObj.getString("sendemail")))
			{
			case 0:
				sendEmail = false;
				break;
			case 1:
				sendEmail = true;
				break;
				default:
					throw new FiTWrongServerResponce("UserSettingsManager.updateData() : wrong value of \"sendemail\" key");
			}	
			
			switch (Integer.parseInt(jsonObj.getString("sendpush")))
			{
			case 0:
				sendPush = false;
				break;
			case 1:
				sendPush = true;
				break;
			default:
				throw new FiTWrongServerResponce("UserSettingsManager.updateData() : wrong value of \"sendpush\" key");
			}
			
			teamName = jsonObj.getString("teamname");
			// An empty name clears hasTeam, but a non-empty one leaves hasTeam as it was.
			if (teamName.length() == 0)
			{
				hasTeam = false;
			}
			if(jsonObj.has("dob"))
			{
				String sDateOfBirth = jsonObj.getString("dob");
				
				// Keeps the raw text alongside the parsed Calendar below.
				dobString = jsonObj.getString("dob");
				
				Pattern delimiter = Pattern.compile("/");
				String[] sDateFields = delimiter.split(sDateOfBirth);
				
				// The text must split on "/" into exactly three parts, read as day, month and
				// year.
				if (sDateFields.length != 3)
				{
					throw new FiTWrongServerResponce("UserSettingsManager.updateData() : wrong \"dob\" value. dob = " + sDateOfBirth + ".");
				}
				
				try {
					// A part that is not a number throws NumberFormatException, which the outer
					// handler reports. GregorianCalendar is lenient by default, so an out-of-range
					// day or month rolls into the next month or year instead of failing.
					int day = Integer.parseInt(sDateFields[0]);
					int month = Integer.parseInt(sDateFields[1]);
					int year = Integer.parseInt(sDateFields[2]);
							
					// The month in the text counts from 1 while Calendar months count from 0,
					// hence the subtraction.
					dob = new GregorianCalendar(year, month - 1, day);
				} catch (NullPointerException e) {
					dob = null;
					throw new FiTWrongServerResponce("UserSettingsManager.updateData() : wrong \"dob\" value. dob = " + sDateOfBirth + ".", e);
				}
			}
			
			// Optional keys overwrite a field only when present; when absent the value from an
			// earlier update is kept.
			if (jsonObj.has("supports"))
			{
				supports = jsonObj.getString("supports");
			}
			
			
			if (jsonObj.has("twitter"))
			{
				twitter = jsonObj.getString("twitter");
			}
			
			if (jsonObj.has("mobile"))
			{
				mobileNulber = jsonObj.getString("mobile");
			}
		}
		catch (ClassCastException e)
		{
			throw new FiTWrongServerResponce("UserSettingsManager.updateData() : wrong json object format", e);			
		}
		catch (JSONException e) 
		{
			throw new FiTWrongServerResponce("UserSettingsManager.updateData() : wrong json object format", e);			
		}
		catch (NumberFormatException e)
		{
			throw new FiTWrongServerResponce("UserSettingsManager.updateData() : wrong json object format", e);		
		}
		
	}
	
	@Override
	public void resetNormal()
	{		
		// Only clears the static reference; code that still holds this object can keep using it,
		// and System.gc is merely a request for collection.
		self = null;
		System.gc();		
	}
}
