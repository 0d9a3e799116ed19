/*
 * Orders mini league teams by pointsThisWeek, highest first, and breaks ties by goals, also
 * highest first.
 */
package com.bridatro.goalus.sort;

import com.bridatro.goalus.model.MiniLeaguesTeams;

import java.util.Comparator;

public class SortMiniLeagueByWeek implements Comparator<MiniLeaguesTeams> {

	@Override
	public int compare(MiniLeaguesTeams lhs, MiniLeaguesTeams rhs) {
		Integer pointsLhs = lhs.pointsThisWeek;
		Integer pointsRhs = rhs.pointsThisWeek;
		Integer goalsLhs = lhs.goals;
		Integer goalsRhs = rhs.goals;
		
		// rhs is compared against lhs, so larger values come first; for example, 8 points with 5
		// goals sorts before 8 points with 2 goals.
		if (pointsRhs.compareTo(pointsLhs) == 0) {
			return goalsRhs.compareTo(goalsLhs);
		} else {
			return pointsRhs.compareTo(pointsLhs);
		}
	}

}
