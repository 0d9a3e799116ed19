/*
 * Tracks a team being picked: the remaining budget, the chosen players held in a
 * PlayersListJSONStringer, and a count for each of the four positions. Each add subtracts the
 * player's value times 1000 from the budget and increments the matching position count, and each
 * remove reverses both. The budget may go negative, because additions are not blocked. Validity is
 * instead checked afterwards through isBudgetValid, isTeamValidFormation and isTeamValid4Players.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.webClient.PlayersListJSONStringer;

import java.util.HashMap;
import java.util.Iterator;

/**
 * not thread safe
 * 
 * !!! calling of remove\add\move player methods should be executed in protected area.  
 * Concurrent modification of the state of object (race conditions) may be occurred
 */
public class PickITeamData {
	/**
	 * can be negative!
	 */
	private long pickITeamBudget;
	
	private PlayersListJSONStringer playerList;
	
	private int gkNum;
	private int defNum;
	private int midNum;
	private int forNum;

	public PickITeamData(long budget) {
		// Only the starting budget must be non-negative. Later adds can still drive it below zero.
		if(budget < 0) {
			throw new IllegalArgumentException("PickITeamData.PickITeamData(): wrong budget value");
		}
		pickITeamBudget = budget;
		playerList = new PlayersListJSONStringer();
		gkNum = 0;
		defNum = 0;
		midNum = 0;
		forNum = 0;
	}
	
	public boolean containsPlayer(int playerId) {
		return playerList.containsPlayer(playerId);
	}
	
	public long getBudget() {
		return pickITeamBudget;
	}
	
	public int getDefNum() {
		return defNum;
	}

	public int getForNum() {
		return forNum;
	}

	public int getGkNum() {
		return gkNum;
	}

	public int getMidNum() {
		return midNum;
	}

	public boolean isBudgetValid() {
		return pickITeamBudget >= 0;
	}
	
	public void removePlayer(Player player) {
		playerList.removePlayer(player.playerId);
		
		switch(player.position) {
			case DEF: defNum--;
				break;
			case FOR: forNum--;
				break;
			case GK: gkNum--;
				break;
			case MID: midNum--;
				break;
		}
		
		// The value is scaled by 1000 and truncated by the long cast, so a value of 5.5 returns
		// 5500 to the budget.
		pickITeamBudget += (long)(player.value * 1000);
		
	}
    /**
     * Performs the same list, count and budget steps as removePlayer.
     */
    public void removePlayerFromTransfer(Player player) {
        playerList.removePlayer(player.playerId);
        
        switch(player.position) {
            case DEF: defNum--;
                break;
            case FOR: forNum--;
                break;
            case GK: gkNum--;
                break;
            case MID: midNum--;
                break;
        }
        
        pickITeamBudget += (long)(player.value * 1000);
        
    }
	
	public void addPlayer(Player player) {
		playerList.addPlayer(player);
		
		switch(player.position) {
			case DEF: defNum++;
				break;
			case FOR: forNum++;
				break;
			case GK: gkNum++;
				break;
			case MID: midNum++;
				break;
		}
		
		pickITeamBudget -= (long)(player.value * 1000);	
	}
	
    /**
     * Performs the same list, count and budget steps as addPlayer.
     */
    public void addPlayerFromTransfer(Player player) {
        playerList.addPlayer(player);
        
        switch(player.position) {
            case DEF: defNum++;
                break;
            case FOR: forNum++;
                break;
            case GK: gkNum++;
                break;
            case MID: midNum++;
                break;
        }
        
        pickITeamBudget -= (long)(player.value * 1000); 
    }
	
	public PlayersListJSONStringer getPickedTeamPlayerStringer() {
		return playerList;
	}
	
	public int getPlayerNumber() {
		// The total is the sum of the four position counters, which are kept in step with the list
		// only through the add and remove methods.
		return gkNum + defNum + forNum + midNum;
	}
	
    public boolean isTeamValid4Players() {
        // Counts players per teamAbbreviation and returns false as soon as any club's count would
        // exceed FiTConfig.MAX_PLAYERS_FROM_ONE_CLUB. With a limit of 3, for example, the fourth
        // player from the same club returns false. An empty list returns true.
        HashMap<String, Integer > temp = new HashMap<String, Integer> (11);
        Iterator It = playerList.getPlayerList().iterator();

        while (It.hasNext()) {
            Player player = (Player) It.next();
            Integer counter = temp.get(player.teamAbbreviation);
            if (counter == null) {
                temp.put(player.teamAbbreviation, new Integer(1));
            } else {
                if (new Integer(counter.intValue() + 1).intValue() <= FiTConfig.MAX_PLAYERS_FROM_ONE_CLUB) {
                    temp.put(player.teamAbbreviation, new Integer(counter.intValue() + 1));
                } else {
                    return false;
                }
            }
        }
       return true;
    }
	
	public boolean isTeamValidFormation() {
	    // Checks only the four position counts, delegating the formation rules to
	    // PlayerNumTeamValidator.
	    return PlayerNumTeamValidator.isTeamValid(gkNum, defNum, midNum, forNum);	    
	}
}
