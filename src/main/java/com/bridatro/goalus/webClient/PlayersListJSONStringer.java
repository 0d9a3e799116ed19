/*
 * Collects Player objects in a HashSet and serializes their playerId and valueId fields as a JSON
 * array of objects. Lookup and removal scan the set by playerId, and getPlayerList hands back the
 * set itself.
 */
package com.bridatro.goalus.webClient;

import com.bridatro.goalus.model.Player;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONStringer;

public class PlayersListJSONStringer
{
	private static final String PLAYER_ID_TAG = "playerid";
    private static final String VALUE_ID_TAG = "valueid";
	
	private HashSet<Player> players;
	
	public PlayersListJSONStringer()
	{
		players = new HashSet<Player>(11);
	}
	
	 
	public void addPlayer(Player player)
	{
		if(player==null)
		{
			// A null player is rejected before it can reach the set.
			throw new IllegalArgumentException("PlayersListJSONStringer.addPlayer(): Parameters of this method are ID's and can't be negative");
		}
		
		players.add(player);
	}
	
	public boolean containsPlayer(int playerId)
	{
		if(playerId<0)
		{
			throw new IllegalArgumentException("PlayersListJSONStringer.addPlayer(): Parameters of this method are ID's and can't be negative");
		}
		
		// Matches on the playerId field by a linear scan rather than by set lookup.
		for(Player player : players)
		{
			if(player.playerId==playerId) return(true);
		}
		
		return (false);
	}
	
	public void removePlayer(int playerId)
	{
		if(playerId<0)
		{
			throw new IllegalArgumentException("PlayersListJSONStringer.addPlayer(): Parameters of this method are ID's and can't be negative");
		}
		
		for(Player p : players)
		{
			if(p.playerId==playerId)
			{
				// The break is needed because continuing to iterate after removing from the set
				// would throw ConcurrentModificationException.
				players.remove(p);
				break;
			}
		}
		
		return;
	}
	
	/**
	 * Returns the field itself, so callers' changes affect what getJSONString writes.
	 */
	public HashSet<Player> getPlayerList()
	{
		return(players);
	}
	
	/**
	 * Produces, for example, [{"playerid":5,"valueid":2}]; object order follows HashSet iteration
	 * order.
	 */
	String getJSONString() throws JSONException
	{
		JSONStringer jstr = new JSONStringer();
		
		jstr.array();
		for(Player p : players)
		{
			jstr.object();
			
			jstr.key(PLAYER_ID_TAG);
			jstr.value(p.playerId);
			
			jstr.key(VALUE_ID_TAG);
			jstr.value(p.valueId);
			
			jstr.endObject();
		}
		jstr.endArray();
		
		return (jstr.toString());
	}
}
