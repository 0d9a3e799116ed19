/*
 * Orders players by position rank: goalkeepers, then defenders, midfielders and forwards; players
 * with the same rank compare equal.
 */
package com.bridatro.goalus.sort;

import com.bridatro.goalus.model.Player;

import java.util.Comparator;

public class SortPeakITeamPlayerList implements Comparator<Player>
{
	/**
	 * Ranks that set the sort order; a lower number sorts earlier.
	 */
	private static final int gk = 0;
	private static final int def = 1;
	private static final int mid = 2;
	private static final int forw = 3;



	@Override
    public int compare(Player p1, Player p2)
    {
    	int posp1 = 0;
    	switch (p1.position)
    	{
		case DEF:
			posp1 = def;
			break;
		case MID:
			posp1 = mid;
			break;
		case FOR:
			posp1 = forw;
			break;
		// Any position other than DEF, MID or FOR gets rank 0 and sorts with the goalkeepers.
		default:	
			posp1 = gk;
			break;
    	}

    	int posp2 = 0;
    	switch (p2.position)
    	{
		case DEF:
			posp2 = def;
			break;
		case MID:
			posp2 = mid;
			break;
		case FOR:
			posp2 = forw;
			break;
		default:	
			posp2 = gk;
			break;
    	}

    	return (posp1 < posp2 ? -1 : (posp1 == posp2 ? 0 : 1));
    }
}
