/*
 * Orders players by teamAbbreviation with String.compareTo, which is case-sensitive, so uppercase
 * sorts before lowercase.
 */
package com.bridatro.goalus.sort;

import com.bridatro.goalus.model.Player;

import java.util.Comparator;

public class SortPlayerListByClub implements Comparator<Player> {

	@Override
	public int compare(Player playerA, Player playerB) {
		return playerA.teamAbbreviation.compareTo(playerB.teamAbbreviation);
	}

}
