package com.bridatro.goalus.model;

/**
 * Header row of a mixed list, showing one title above the items that follow it.
 */
public class BaseHeaderModel implements BaseListModel {
	private String header;

	public BaseHeaderModel(String header) {
		this.header = header;
	}

	public String getHeader() {
		return header;
	}

	@Override
	public boolean isHeader() {
		return true;
	}
}
