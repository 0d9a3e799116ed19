/*
 * Orders mini league teams by pointsThisMonth, highest first, and breaks ties by goals, also
 * highest first.
 */
package com.bridatro.goalus.sort;

import com.bridatro.goalus.model.MiniLeaguesTeams;

import java.util.Comparator;

public class SortMiniLeagueByMonth implements Comparator<MiniLeaguesTeams> {

	@Override
	public int compare(MiniLeaguesTeams lhs, MiniLeaguesTeams rhs) {
		Integer pointsLhs = lhs.pointsThisMonth;
		Integer pointsRhs = rhs.pointsThisMonth;
		Integer goalsLhs = lhs.goals;
		Integer goalsRhs = rhs.goals;
		
		// Comparing rhs against lhs makes the order descending; for example, 10 points with 3
		// goals sorts before 10 points with 1 goal.
		if (pointsRhs.compareTo(pointsLhs) == 0) {
			return goalsRhs.compareTo(goalsLhs);
		} else {
			return pointsRhs.compareTo(pointsLhs);
		}
	}
}
