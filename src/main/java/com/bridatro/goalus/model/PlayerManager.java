/*
 * Keeps the most recently parsed league players in memory in one process-wide instance, indexed
 * three ways: the full list in server order, a map by playerId, and one list per position.
 * updatePlayerList rebuilds all of these from a JSON array, and the getters hand out those
 * collections directly. resetNormal drops them and clears the instance, so the next getInstance
 * builds a fresh one that registers itself again. Before any update, every getter returns null.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.SingletonHolder;
import com.bridatro.goalus.webClient.FiTWrongServerResponce;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/*
 * This class holds all information about the players.
 * It is a singleton registered with the SingletonHolder,
 * so it can be reset and rebuilt later.
 */

public class PlayerManager implements Resetable {

    // hold all datas about players that can play in the user group
    private ArrayList<PlayerFromLeague> playerList;

    /**
     * The position lists hold the same PlayerFromLeague objects as playerList and playerMap, not
     * copies.
     */
    private ArrayList<PlayerFromLeague> playerDefList;
    private ArrayList<PlayerFromLeague> playerMidList;
    private ArrayList<PlayerFromLeague> playerForList;
    private ArrayList<PlayerFromLeague> playerGkList;

    private static PlayerManager self;

    private HashMap<Integer /* playerId */, PlayerFromLeague> playerMap;

    /**
     * Registering in the constructor is what lets SingletonHolder call resetNormal later.
     */
    private PlayerManager() {
        SingletonHolder.getInsatnce().registerSingleton(this);
    }

    /**
     * Being synchronized means concurrent first calls still create only one instance.
     */
    public static synchronized PlayerManager getInstance() {
        if (null == self) {
            self = new PlayerManager();
        }
        return self;
    }

    public void updatePlayerList(String jsonStr) throws FiTWrongServerResponce {
        JSONArray ja;
        JSONObject jo;
        JSONTokener tokener = new JSONTokener(jsonStr);
        try {
            // The top-level value must be a JSON array; an object makes the cast throw
            // ClassCastException, which is wrapped below.
            ja = (JSONArray) tokener.nextValue();
            int len = ja.length();
            // All collections are replaced before any element is parsed. If an element fails
            // partway, the fields keep the new, partly filled collections and the earlier data is
            // already gone.
            playerList = new ArrayList<PlayerFromLeague>(len);
            playerMap = new HashMap<Integer, PlayerFromLeague>(len);
            playerDefList = new ArrayList<PlayerFromLeague>();
            playerMidList = new ArrayList<PlayerFromLeague>();
            playerGkList = new ArrayList<PlayerFromLeague>();
            playerForList = new ArrayList<PlayerFromLeague>();
            for (int i = 0; i < len; i++) {
                jo = ja.getJSONObject(i);
                PlayerFromLeague p = new PlayerFromLeague(jo);
                playerList.add(p);
                // With duplicate ids the list keeps both entries, while the map keeps only the
                // later one.
                playerMap.put(p.playerId, p);
                switch (p.position) {
                case DEF:
                    playerDefList.add(p);
                    break;
                case GK:
                    playerGkList.add(p);
                    break;
                case MID:
                    playerMidList.add(p);
                    break;
                case FOR:
                    playerForList.add(p);
                    break;
                // Player's constructor only assigns DEF, GK, MID or FOR, so parsed players never
                // reach this branch.
                default:
                    break;
                }
            }
        } catch (JSONException e) {
            throw new FiTWrongServerResponce("PlayerManager.updatePlayerList() get json data in wrong format", e);
        } catch (ClassCastException e) {
            throw new FiTWrongServerResponce("PlayerManager.updatePlayerList() get json data in wrong format", e);
        }
    }

    /*
     * return null in case the player is not in the data base
     */
    public PlayerFromLeague getPlayerForId(int playerId) {
        // Negative ids are rejected even before any data has been loaded.
        if (playerId < 0) {
            throw new IllegalArgumentException("PlayerManager.getPlayerForId() : id can't be negative");
        }
        if (null == playerMap) {
            return null;
        }
        return playerMap.get(playerId);
    }

    /**
     * The live list is returned, so changes made by callers alter the manager's own state.
     */
    public ArrayList<PlayerFromLeague> getAllPlayers() {
        return playerList;
    }

    public ArrayList<PlayerFromLeague> getDefPlayers() {
        return playerDefList;
    }

    public ArrayList<PlayerFromLeague> getGkPlayers() {
        return playerGkList;
    }

    public ArrayList<PlayerFromLeague> getMidPlayers() {
        return playerMidList;
    }

    public ArrayList<PlayerFromLeague> getForPlayers() {
        return playerForList;
    }

    @Override
    public void resetNormal() {
        playerList = null;
        playerGkList = null;
        playerDefList = null;
        playerMidList = null;
        playerForList = null;
        playerMap = null;
        // Clearing self is what makes the next getInstance call build and register a new instance.
        self = null;
        // System.gc is only a request; the JVM may ignore it.
        System.gc();
    }

}
