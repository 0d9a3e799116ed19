/*
 * Checks squad formations and per-position player limits with static helpers. isTeamValid joins
 * the four counts into a digit string and looks it up in a fixed list of allowed formations. The
 * per-position checks only compare a count against its upper limit.
 */
package com.bridatro.goalus.model;

import java.util.ArrayList;

public class PlayerNumTeamValidator {
	/**
	 * These limits match the largest count each position reaches in the allowed formations, such
	 * as 5 defenders in "1541".
	 */
	private static final int MAX_DEF = 5;
	private static final int MAX_MID = 5;
	private static final int MAX_FOR = 3;
	private static final int MAX_GK = 1;
	
	// allowed formations as GK, DEF, MID, FOR counts
	public static ArrayList<String> validTeamCombination = new ArrayList<String>();
	static {
		// Each entry has one goalkeeper and sums to eleven players; for example, 1+4+4+2=11.
		validTeamCombination.add("1442");
		validTeamCombination.add("1433");
		validTeamCombination.add("1451");
		validTeamCombination.add("1541");
		validTeamCombination.add("1532");
		validTeamCombination.add("1352");
		validTeamCombination.add("1343");
	}
	
	public static boolean isTeamValid(int numGk, int numDef, int numMid, int numFor) {
		// For example, (1,4,4,2) gives "1442" and matches. A count of 10 or more, or a negative
		// count, lengthens the string, so (1,10,0,0) gives "11000" and can never match a
		// four-character entry.
		String s = Integer.toString(numGk) + Integer.toString(numDef) + Integer.toString(numMid) + Integer.toString(numFor);
		return validTeamCombination.contains(s);
	}
	
	/**
	 * Only an upper bound is checked: 5 passes, 6 fails, and negative counts also pass.
	 */
	public static boolean isDefNumValid(int numOfDef) {
		return (MAX_DEF >= numOfDef);
	}

	public static boolean isForNumValid(int numOfFor) {
		return (MAX_FOR >= numOfFor);
	}

	public static boolean isGkNumValid(int numOfGk) {
		return (MAX_GK >= numOfGk);
	}

	public static boolean isMidNumValid(int numOfMid) {
		return (MAX_MID >= numOfMid);
	}
	
}
