/*
 * Orders mini league teams by overall points, highest first, and breaks ties by goals, also
 * highest first.
 */
package com.bridatro.goalus.sort;

import com.bridatro.goalus.model.MiniLeaguesTeams;

import java.util.Comparator;

public class SortMiniLeagueByOverall implements Comparator<MiniLeaguesTeams> {

	@Override
	public int compare(MiniLeaguesTeams lhs, MiniLeaguesTeams rhs) {
		Integer pointsLhs = lhs.points;
		Integer pointsRhs = rhs.points;
		Integer goalsLhs = lhs.goals;
		Integer goalsRhs = rhs.goals;
		
		// rhs is compared against lhs, so larger values come first; with equal points the team
		// with more goals leads.
		if (pointsRhs.compareTo(pointsLhs) == 0) {
			return goalsRhs.compareTo(goalsLhs);
		} else {
			return pointsRhs.compareTo(pointsLhs);
		}
	}

}
