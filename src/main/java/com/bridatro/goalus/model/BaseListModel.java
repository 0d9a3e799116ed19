package com.bridatro.goalus.model;

/**
 * Common model for head and simple items in a list
 *
 */
public interface BaseListModel {
	
	/**
	 * True for header rows and false for ordinary items in the same list.
	 */
	boolean isHeader();
}
