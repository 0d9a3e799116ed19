/*
 * Orders players by points, highest first; equal points compare as 0, so a stable sort keeps their
 * input order.
 */
package com.bridatro.goalus.sort;

import com.bridatro.goalus.model.Player;

import java.util.Comparator;

public class SortPlayerListByPoints implements Comparator<Player> {

	@Override
	public int compare(Player playerA, Player playerB) {
		return playerA.points > playerB.points ? -1 : playerA.points == playerB.points ? 0 : 1;
	}

}
