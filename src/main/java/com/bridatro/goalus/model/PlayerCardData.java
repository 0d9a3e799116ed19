/*
 * Holds a parsed Player together with a flag, a team name and a badge id supplied by the caller,
 * all in final fields with nothing derived or checked.
 */
package com.bridatro.goalus.model;

public class PlayerCardData {
    public final Player  player;
    public final boolean isPlayerFromTeam;
    public final String  teamName;
    public final int     badgeId;

    public PlayerCardData(Player player, boolean isPlayerFromTeam, String teamName, int badgeId) {
        this.player = player;
        this.isPlayerFromTeam = isPlayerFromTeam;
        this.teamName = teamName;
        this.badgeId = badgeId;
    }

}
