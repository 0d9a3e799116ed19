/*
 * Holds one transfer record: the player coming in, the player going out, the view to show next, a
 * time string with its parsed Date, a completion flag and a list of team id strings. The
 * constructor sets each value through its setter so that setTime also fills dateObj from the same
 * string. getDate formats that string for display, and removeInPlayer and removeOutPlayer clear
 * one side of the transfer by setting it to null.
 */
package com.bridatro.goalus.model;

import android.annotation.SuppressLint;

import com.bridatro.goalus.Utils;
import com.bridatro.goalus.gameengine.FiTGameEngine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TransferModel implements BaseTransferModel
{
	private static final String TAG = TransferModel.class.getCanonicalName();

	private PlayerModel in;
	private PlayerModel out;
	private FiTGameEngine.GameEngineViews nextview;
	private Date dateObj;
	private String time;
	private ArrayList<String> teamids;
	private boolean completed;
	
	
	public TransferModel(PlayerModel in, PlayerModel out, FiTGameEngine.GameEngineViews nextview, String time, boolean completed, ArrayList<String> teamids) 
	{
		this.setIn(in);
		this.setOut(out);
		this.setNextview(nextview);
		setTime(time);
		this.setCompleted(completed);
		this.setTeamids(teamids);
	}

	public PlayerModel getIn() 
	{
		return in;
	}

	public void setIn(PlayerModel in) 
	{
		this.in = in;
	}

	public PlayerModel getOut() 
	{
		return out;
	}

	public void setOut(PlayerModel out) 
	{
		this.out = out;
	}

	public FiTGameEngine.GameEngineViews getNextview() 
	{
		return nextview;
	}

	public void setNextview(FiTGameEngine.GameEngineViews nextview) 
	{
		this.nextview = nextview;
	}

	public String getTime() 
	{
		return time;
	}
    
    /**
     * Keeps the raw string and its parsed Date together; a null time skips parsing, so dateObj
     * keeps its previous value, which is null when called from the constructor.
     */
    public void setTime(String time)
    {
        this.time = time;
        if (null != time) {
            setDateObj(Utils.convertStringLocalTime(time));
        }
    }

    @SuppressLint("SimpleDateFormat")
	public String getDate()
    {
    	// Parses the stored string again rather than reading dateObj, so a dateObj set directly
    	// through setDateObj has no effect on this result.
    	Date date = Utils.convertStringLocalTime(getTime()); 
    	// The pattern gives weekday name, two-digit day, month name, four-digit year and 12-hour
    	// time with an AM/PM marker, in the device's default locale.
    	SimpleDateFormat format = new SimpleDateFormat("EEEE dd MMMM yyyy - h:mma", Locale.getDefault());
    	return format.format(date);    	
    }

	public boolean isCompleted() 
	{
		return completed;
	}

	public void setCompleted(boolean completed) 
	{
		this.completed = completed;
	}
	
	/**
	 * Returns false for every instance of this class, whatever its players or time.
	 */
	public boolean emptyTransfer()
	{
		return false;
	}

	public ArrayList<String> getTeamids() 
	{
		return teamids;
	}

	public void setTeamids(ArrayList<String> teamids) 
	{
		this.teamids = teamids;
	}

	/**
	 * Returns false for every instance of this class.
	 */
	public boolean isEmptyList() 
	{
		return false;
	}
    
    public void removeInPlayer()
    {
    	setIn(null);
    }
    
    public void removeOutPlayer()
    {
    	setOut(null);
    }

	public Date getDateObj() 
	{
		return dateObj;
	}

	/**
	 * Setting this directly does not update time, so the two may then describe different moments.
	 */
	public void setDateObj(Date dateObj) 
	{
		this.dateObj = dateObj;
	}
}
