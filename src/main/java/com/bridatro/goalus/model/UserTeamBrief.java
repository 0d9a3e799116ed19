/*
 * Immutable summary of one user team within a competition, built by UserCompsBrief from server
 * data. The constructor rejects a null team name with IllegalArgumentException and copies every
 * other value as given, with no range checks.
 */
package com.bridatro.goalus.model;

public class UserTeamBrief
{
		public final int teamId;
		public final String teamName;
		public final int points;
		public final int bageId;
		public final int transfersUsed;
		public final int wkPoints;
		public final int mthPoints;
		public final int maxTransfers;
		public final int appId;
		
		
		UserTeamBrief(int teamId, String teamName, int points, 
				int bageId, int transfersUsed, int wkPoints, int mthPoints, int maxTransfers, int appId)
		{
			if (null == teamName) 
			{
				throw new IllegalArgumentException("UserTeamBrief: teamName must be not null");
			}
			
			this.teamId = teamId;
			this.teamName = teamName;
			this.points = points;
			this.bageId = bageId;
			this.transfersUsed = transfersUsed;
			this.wkPoints = wkPoints;
			this.mthPoints = mthPoints;
			this.maxTransfers = maxTransfers;
			this.appId = appId;
		}	
}
