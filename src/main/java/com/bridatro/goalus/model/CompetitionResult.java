/*
 * The three possible outcomes: win, lose or draw.
 */
package com.bridatro.goalus.model;

public enum CompetitionResult {
	WIN, 
	LOSE, 
	DRAW
}
