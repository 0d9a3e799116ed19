package com.bridatro.goalus.model;

import org.json.JSONObject;

/**
 * The single row shown when every transfer of the game week is used: isEmptyList true,
 * emptyTransfer false. It carries no data of its own, so the json may be null.
 */
public class ScheduledTransfersUsedModel implements BaseTransferModel {

	public ScheduledTransfersUsedModel(JSONObject json) {
	}

	@Override
	public boolean isEmptyList() {
		return true;
	}

	@Override
	public boolean emptyTransfer() {
		return false;
	}
}
