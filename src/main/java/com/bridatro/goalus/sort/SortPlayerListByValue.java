/*
 * Orders players by value, highest first; equal values compare as 0, so a stable sort keeps their
 * input order.
 */
package com.bridatro.goalus.sort;

import com.bridatro.goalus.model.Player;

import java.util.Comparator;

public class SortPlayerListByValue implements Comparator<Player> {

	@Override
	public int compare(Player playerA, Player playerB) {
		return playerA.value > playerB.value ? -1 : playerA.value == playerB.value ? 0 : 1;
	}

}
