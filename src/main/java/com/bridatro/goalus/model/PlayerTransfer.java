/*
 * Pairs a player with a flag that marks the transfer as a sale.
 */
package com.bridatro.goalus.model;

public class PlayerTransfer {
 
	public Player player;
	public boolean isSell;
	
	public PlayerTransfer(Player player, boolean isSell) {
		this.player = player;
		this.isSell = isSell;
	}
}
