package com.bridatro.goalus.model;

/**
 * Location Team 1 or Team 2
 *
 */
public enum CompetitionLocation {
	/**
	 * Reordering these constants changes ordinal() and the order values() returns.
	 */
	HOME,
	AWAY;
}
