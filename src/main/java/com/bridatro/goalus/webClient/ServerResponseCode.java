/*
 * Lists eight server response codes as enum constants, E_OK among them.
 */
package com.bridatro.goalus.webClient;

public enum ServerResponseCode
{
	E_OK, 
	E_NO_SESSION,
	E_NOT_FOUND,
	E_MISSING_PARAMETER,
	E_PERMISSION_DENIED,
	E_GENERAL,
	E_NOT_ENOUGH_CREDITS,
	E_NORESPONSECODE;
}
