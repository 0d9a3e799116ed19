/*
 * Orders teams by pointsThisWeek, highest first; unlike SortMiniLeagueByWeek, ties are not broken
 * by goals and compare as 0.
 */
package com.bridatro.goalus.sort;

import com.bridatro.goalus.model.MiniLeaguesTeams;

import java.util.Comparator;

public class SortWorldChampionshipByWeek implements Comparator<MiniLeaguesTeams> {

	@Override
	public int compare(MiniLeaguesTeams teamA, MiniLeaguesTeams teamB) {
		return teamA.pointsThisWeek > teamB.pointsThisWeek ? -1 : teamA.pointsThisWeek == teamB.pointsThisWeek ? 0 : 1;
	}

}
