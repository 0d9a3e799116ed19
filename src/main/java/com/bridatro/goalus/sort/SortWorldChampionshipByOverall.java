/*
 * Orders teams by overall points, highest first; unlike SortMiniLeagueByOverall, ties are not
 * broken by goals and compare as 0.
 */
package com.bridatro.goalus.sort;

import com.bridatro.goalus.model.MiniLeaguesTeams;

import java.util.Comparator;

public class SortWorldChampionshipByOverall implements Comparator<MiniLeaguesTeams> {

	@Override
	public int compare(MiniLeaguesTeams teamA, MiniLeaguesTeams teamB) {
		return teamA.points > teamB.points ? -1 : teamA.points == teamB.points ? 0 : 1;
	}

}
