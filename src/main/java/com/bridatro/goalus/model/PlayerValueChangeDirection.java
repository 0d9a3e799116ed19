/*
 * Lists the directions in which a player's value can move: down, up or unchanged.
 */
package com.bridatro.goalus.model;

public enum PlayerValueChangeDirection {

	DOWN, UP, NO_CHANGE
}
