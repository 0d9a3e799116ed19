package com.bridatro.goalus.webClient;

/**
 * Enum for different types of invitation data.
 * 
 * 
 */
public enum InvitationType {
	/**
	 * EMAIL is currently the only kind of invitation data.
	 */
	EMAIL
}
