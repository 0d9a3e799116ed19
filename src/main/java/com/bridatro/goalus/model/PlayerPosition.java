/*
 * Positions a player can hold, plus EMPTY, which Player's parser never assigns.
 */
package com.bridatro.goalus.model;

public enum PlayerPosition {
	DEF, GK, MID, FOR, EMPTY;
}
