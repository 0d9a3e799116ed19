/*
 * Lists the states a player can be in, from availability such as injured or suspended to match
 * states such as on, off and sent off.
 */
package com.bridatro.goalus.model;

public enum PlayerStatus {
	INJURED, ACTIVE, SUSPENDED, DOUBT, OTHER, ON, OFF, SENTOFF, MOVED
}
