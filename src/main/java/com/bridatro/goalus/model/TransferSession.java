package com.bridatro.goalus.model;

import android.util.Pair;

import com.bridatro.goalus.FiTAssertExeption;
import com.bridatro.goalus.FiTState;

import java.util.HashSet;
import java.util.List;

/**
 * Tracks the players moved in one transfer round. Every change is mirrored into the shared
 * PickITeamData held by FiTState. Each pair holds a player and true for in or false for out.
 */
public class TransferSession
{
	public static enum TransferValidateResult
	{
		SUCCESS,
		WRONG_PLAYER_NUMBER,
		INVALID_TEAM,
		NOT_ENOUGH_MONEY, 
		INVALID_SAME_CLUB;
	};	
	
	public static enum BuySellBtnState
	{
		BUY,		/// player absent in PickITeamData and can be bought in this transfer
		SELL,		/// player present in PickITeamData and can be sold in this transfer
		ABSENT;		/// player absent in PickITeamData and can't be bought in this transfer
	}
	
	/**
	 * A team passes validation only with exactly this many players.
	 */
	private static final int PLAYER_IN_TEAM_NUM = 11;	
	
	private HashSet<Pair<Player, Boolean>> playersForTransfer;
	
	public TransferSession(List<PlayerInTeam> currentTeam)
	{
		super();
		
		if (null == currentTeam) throw new IllegalArgumentException("TransferSession.TransferSession(): get null as currentTeam parameter");
		
		// Team value is scaled by 1000 and truncated; a value of 99.5 becomes 99500.
		long initBudgetMlns = (long) (TeamManager.getInstance().getCurrentUserTeam().value * 1000);
		PickITeamData pickITeamData = FiTState.getInstance().startPickITeam(initBudgetMlns);
		
		// The current squad is seeded before any transfer. The assertion below requires it to pass
		// isTeamValid4Players.
		for	(Player player : currentTeam) 
		{
			pickITeamData.addPlayer(player);
		}	
		
		FiTAssertExeption._assert(true == pickITeamData.isTeamValid4Players(), "TransferSession.TransferSession(): Logic error - get invalid team");
		
		playersForTransfer = new HashSet<Pair<Player,Boolean>>();		
	}

	/**
	 * 
	 * @param player	player, which will be added in PickITeamData object as in/out player in transfer depending on in parameter
	 * @param in	true if player will be added in transfer current team as in-player and false as out-player
	 * @return	true if player was added and false otherwise
	 */
	public boolean addPlayerForTransfer(Player player, boolean in)
	{
		if (null == player) throw new IllegalArgumentException("TransferSession.addPlayerForTransfer() - null player");
		
		boolean added = false;
		
		boolean alreadyInTransfer = false;
		// Duplicates are matched by playerId, not by pair equality, so one player can't be both in
		// and out.
		for (Pair<Player, Boolean> pair : playersForTransfer)
		{
			if (pair.first.playerId == player.playerId)
			{
				alreadyInTransfer = true;
				break;
			}
		}
		
		if (alreadyInTransfer)
		{
			/// We don't have repeated player in transfer
			added = false;			
		}
		else
		{
			if (in)
			{
				/// IN-player
				FiTState.getInstance().getPickITeamData().addPlayerFromTransfer(player);
			}				
			else
			{
				/// OUT-player
				FiTState.getInstance().getPickITeamData().removePlayerFromTransfer(player);	
			}
			
			// The pair is recorded only after PickITeamData has been changed.
			playersForTransfer.add(new Pair<Player, Boolean>(player, in));
			
			added = true;
		}
		
		return added;
	}
	
	public void removePlayerFromTransfer(Player player, boolean in)
	{
		// Drops the first pair with a matching playerId, whatever its in flag.
		for (Pair<Player, Boolean> pair : playersForTransfer)
        {
			if (pair.first.playerId == player.playerId)
			{
			      playersForTransfer.remove(pair);
			      break;
			}	
        }
		
	    playersForTransfer.remove(new Pair<Integer, Boolean>(player.playerId, in));	
	    
	    // The in argument, not the stored flag, decides which way PickITeamData is reverted. This
	    // happens even when no pair matched.
	    if (in)
	    {
		    /// IN-player
		    FiTState.getInstance().getPickITeamData().removePlayerFromTransfer(player);
	    }				
	    else
	    {
		    /// OUT-player
		    FiTState.getInstance().getPickITeamData().addPlayerFromTransfer(player);
	    }
	}
	
	/**
	 * Returns the internal set itself, so changes made by the caller alter the session.
	 */
	public HashSet<Pair<Player, Boolean>> getCurrentTransferPlayer()
	{
		return playersForTransfer;
	}
	
	public TransferValidateResult validateTransfer()
	{
		TransferValidateResult retVal = TransferValidateResult.SUCCESS;
		PickITeamData data = FiTState.getInstance().getPickITeamData();
		int teamSize = data.getPlayerNumber();
		
		// Checks run in this order and only the first failure is reported: budget, player count,
		// formation, then same club.
		if (!data.isBudgetValid()) {
			retVal = TransferValidateResult.NOT_ENOUGH_MONEY;
		} else if (PLAYER_IN_TEAM_NUM != teamSize) {
			retVal = TransferValidateResult.WRONG_PLAYER_NUMBER;			
		} else if (!data.isTeamValidFormation()) {
			retVal = TransferValidateResult.INVALID_TEAM;
		} else if (!data.isTeamValid4Players()) {
			retVal = TransferValidateResult.INVALID_SAME_CLUB;
		}
		
		
		return retVal;
	}

	/**
	 * SELL if the team holds the player, BUY otherwise. ABSENT overrides both once the player was
	 * moved out in this session.
	 */
	public BuySellBtnState getBuySellBtnState(int playerId) {
		BuySellBtnState retVal = BuySellBtnState.BUY;
		PickITeamData pickITeamData = FiTState.getInstance().getPickITeamData();
		
		if (pickITeamData.containsPlayer(playerId)) {
			retVal = BuySellBtnState.SELL;
		} 
		
		/// a player already sold in this transfer can't be bought back
		for (Pair<Player, Boolean> pair : playersForTransfer) {
			if (pair.first.playerId == playerId && !pair.second) {
				retVal = BuySellBtnState.ABSENT;
				break;
			}
		}
		
		return retVal;
	}
}
