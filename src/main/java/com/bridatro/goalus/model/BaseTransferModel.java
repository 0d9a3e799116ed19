package com.bridatro.goalus.model;

/**
 * Common model for items in a transfer list
 *
 */
public interface BaseTransferModel {
	
	/**
	 * Two separate checks: the whole list is empty, or this item's transfer is.
	 */
	boolean isEmptyList();
	boolean emptyTransfer();
}
