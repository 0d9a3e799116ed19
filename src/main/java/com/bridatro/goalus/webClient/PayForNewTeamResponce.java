/*
 * Carries the outcome of a pay-for-new-team request, keeping a description only for errors.
 */
package com.bridatro.goalus.webClient;

public class PayForNewTeamResponce
{
	public enum PayForNewTeamResult {YES, NO, ERROR};
	
	public PayForNewTeamResult result;
	public String description;
	
	PayForNewTeamResponce(PayForNewTeamResult result, String description)
	{
		this.result = result;
		
		// YES and NO discard the passed description, leaving null.
		if(PayForNewTeamResult.ERROR==result)
		{
			this.description = description;
		}
		else
		{
			this.description = null;
		}
	}
}
