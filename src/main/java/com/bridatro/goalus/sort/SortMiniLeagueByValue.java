/*
 * Orders mini league teams by value, highest first; equal values compare as 0.
 */
package com.bridatro.goalus.sort;

import com.bridatro.goalus.model.MiniLeaguesTeams;

import java.util.Comparator;

public class SortMiniLeagueByValue implements Comparator<MiniLeaguesTeams> {

	@Override
	public int compare(MiniLeaguesTeams teamA, MiniLeaguesTeams teamB) {
		return teamA.value > teamB.value ? -1 : teamA.value == teamB.value ? 0 : 1;
	}

}
