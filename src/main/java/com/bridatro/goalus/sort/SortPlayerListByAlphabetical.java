/*
 * Orders players by surname with String.compareTo, which is case-sensitive, so uppercase letters
 * sort before lowercase ones.
 */
package com.bridatro.goalus.sort;

import com.bridatro.goalus.model.Player;

import java.util.Comparator;

public class SortPlayerListByAlphabetical implements Comparator<Player> {

	@Override
	public int compare(Player playerA, Player playerB) {
		return playerA.surname.compareTo(playerB.surname);
	}

}
