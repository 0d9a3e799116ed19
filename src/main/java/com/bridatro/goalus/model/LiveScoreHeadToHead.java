package com.bridatro.goalus.model;

import com.bridatro.goalus.webClient.Wager;

/**
 * Common methods of HeadToHead and HeadToHeadBonus.
 */
public interface LiveScoreHeadToHead {

	/**integer<br>
	 * required
	 */
	public int getId();
	
	/**
	 * getId returns the head-to-head id or the bonus id, depending on the implementing class.
	 */
	public int getFixtureWeekId();
	
	public int getTeamId();
	
	/**integer<br>
	 * required
	 */
	public int getBadgeId();
	
	/**
	 * The opponent's team name, read from the "name" key.
	 */
	public String getOpponentName();
	
	/**
	 * string<br>
	 * required
	 */
	public String getOpManagerFirstname();
	/**
	 * string<br>
	 * required
	 */
	public String getOpManagerLastname();
	
	/**integer<br>
	 * required
	 */
	public int getOpponentPoints();
	
	/**decimal(2,1)<br>
	 * required
	 */
	public Wager getWager();
		
}
