/*
 * Lets items report whether they are fixture or empty headers.
 */
package com.bridatro.goalus.model;

public interface BaseFixtureModel {
	boolean isFixtureHeader();
	boolean isEmptyHeader();
}
