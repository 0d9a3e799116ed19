/*
 * Orders teams by pointsThisMonth, highest first; unlike SortMiniLeagueByMonth, ties are not
 * broken by goals and compare as 0.
 */
package com.bridatro.goalus.sort;

import com.bridatro.goalus.model.MiniLeaguesTeams;

import java.util.Comparator;

public class SortWorldChampionshipByMonth implements Comparator<MiniLeaguesTeams> {

	@Override
	public int compare(MiniLeaguesTeams teamA, MiniLeaguesTeams teamB) {
		return teamA.pointsThisMonth > teamB.pointsThisMonth ? -1 : teamA.pointsThisMonth == teamB.pointsThisMonth ? 0 : 1;
	}

}
