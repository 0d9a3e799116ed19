/*
 * Keeps a per-team list of shortlisted player ids in memory and mirrors it to a private app file.
 * One JSON object maps each team id to an array of player id strings. The singleton's constructor
 * loads that object from the file once, and every successful add, remove or migration rewrites the
 * whole file. Player ids are compared without regard to case. Entries collect under the temporary
 * team id "-1" until a real team exists, and migrateTempShortlist then moves them across.
 */
package com.bridatro.goalus.manager;

import android.content.Context;
import android.util.Log;

import com.bridatro.goalus.ApplicationContext;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShortlistManager {
    private static final String TAG = ShortlistManager.class.getCanonicalName();
    private static ShortlistManager instance = null;

    /**
     * Name of the file in the app's internal storage that holds the serialized map.
     */
    private static String ShortListFileName = "fit_shortlist";

    /**
     * Static, but assigned only by the constructor, so it is usable only after getInstance has
     * run. Keys are team ids and values are arrays of player ids.
     */
    private static JSONObject shortlistMap;

    public static synchronized ShortlistManager getInstance() {
        if (instance == null)
            initInstance();
        return instance;
    }

    private static void initInstance() {
        if (instance == null) {
            instance = new ShortlistManager();
        }
    }

    /**
     * A missing or unreadable file leaves shortlistString null. An empty or malformed file fails
     * to parse. In every one of these cases the manager starts with an empty map, and the next
     * save overwrites the file with it.
     */
    private ShortlistManager() {
        String shortlistString = null;
        try {
            shortlistString = readShortlist();
        } catch (IOException e) {
            Log.v(TAG, "Couldn't read shortlist, starting again: " + e.getLocalizedMessage());
            e.printStackTrace();
        }

        try {
            if (shortlistString != null) {
                shortlistMap = new JSONObject(shortlistString);
            } else {
                shortlistMap = new JSONObject();
            }

        } catch (JSONException e) {
            Log.v(TAG, "Failed to create json for shortlist map!" + e.getLocalizedMessage());
            e.printStackTrace();
            shortlistMap = new JSONObject();
        }
    }


    /**
     * Overwrites the file with the whole current map on each call. An IOException reaches the
     * callers, which log it and keep the change in memory, so memory and file can differ until the
     * next successful save.
     */
    private void saveShortlist() throws IOException {
        FileOutputStream outputStream;
        outputStream = ApplicationContext.get().openFileOutput(ShortListFileName, Context.MODE_PRIVATE);
        outputStream.write(shortlistMap.toString().getBytes());
        outputStream.close();
        Log.v(TAG, "Shortlist saved!");
    }

    /**
     * Reads one byte at a time and appends each as a char, building a new string for every byte.
     * If the file does not exist, openFileInput throws FileNotFoundException and the constructor
     * falls back to an empty map.
     */
    private String readShortlist() throws IOException {
        FileInputStream inputStream;
        String shortlist = "";
        int c;
        inputStream = ApplicationContext.get().openFileInput(ShortListFileName);
        while ( (c = inputStream.read()) != -1) {
            shortlist = shortlist + Character.toString((char)c);
        }
        inputStream.close();
        Log.v(TAG, "Found shortlist! " + shortlist);
        return shortlist;
    }

    /**
     * Returns the live array held in the map, so a caller's changes to it alter the shortlist but
     * are not saved. Returns null for an unknown team id or for a value that is not an array.
     */
    public JSONArray getShortlist(String teamid) {
        if (shortlistMap.has(teamid)) {
            JSONArray shortlist = null;
            try {
                shortlist = shortlistMap.getJSONArray(teamid);
            } catch (JSONException e) {
                Log.v(TAG, "No such shortlist for teamid: " + e.getLocalizedMessage());
                e.printStackTrace();
            }
            return shortlist;
        }

        return null;
    }

    /**
     * Returns true only if some entry matches playerId ignoring case; for example "AB12" matches a
     * stored "ab12". Throws JSONException if the team's value is not an array or an entry cannot
     * be read as a string.
     */
    public boolean isPlayerShortlisted(String playerId, String teamId) throws JSONException {
        if (shortlistMap != null)
            if (shortlistMap.has(teamId)) {

                JSONArray shortlist = shortlistMap.getJSONArray(teamId);
                if (shortlist != null) {
                    if (shortlist.length() > 0)
                        for (int i = 0; i < shortlist.length(); i++) {
                            if (shortlist.getString(i).equalsIgnoreCase(playerId))
                                return true;
                        }
                }
            }
        return false;
    }

    /**
     * Appends without checking for an existing entry, so adding the same id twice stores it twice.
     * Returns true once the id is in memory, even if writing the file then fails.
     */
    public boolean addPlayerToShortlist(String playerId, String teamId) {

        if (!shortlistMap.has(teamId)) {
            try {
                shortlistMap.put(teamId, new JSONArray());
            } catch (JSONException e) {
                Log.v(TAG, "Couldn't created new shortlist for team: " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }

        try {
            JSONArray shortlist = shortlistMap.getJSONArray(teamId);
            shortlist.put(playerId);
            Log.v(TAG, "Successfully added player to shortlist");
            try {
                saveShortlist();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return true;

        } catch (JSONException e) {
            Log.v(TAG, "Couldn't find shortlist for teamid: " + e.getLocalizedMessage());
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Removes only the first case-insensitive match, so a duplicated id needs one call per copy.
     * When the removal leaves the team's array empty, the team key is dropped, and getShortlist
     * then returns null rather than an empty array. Returns false when nothing matched.
     */
    public boolean removePlayerFromShortlist(String playerId, String teamId) throws JSONException {
        if (shortlistMap.has(teamId)) {

            JSONArray shortlist = shortlistMap.getJSONArray(teamId);

            if (shortlist != null) {
                if (shortlist.length() > 0)
                    for (int i = 0; i < shortlist.length(); i++) {
                        if (shortlist.getString(i).equalsIgnoreCase(playerId)) {
                            // this is where we remove the player...
                            shortlistMap.put(teamId, removeObj(shortlist.toString(), i));
                            Log.v(TAG, "Removed player from shortlist");

                            if (shortlistMap.getJSONArray(teamId).length() == 0) {
                                shortlistMap.remove(teamId);
                                Log.v(TAG, "Removed shortlist for iteam");
                            }

                            try {
                                saveShortlist();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            return true;
                        }
                    }
            }
        }
        Log.v(TAG, "Failed to remove player from shortlist!");
        return false;
    }

    // Builds a copy of the array without the element at the given index
    private JSONArray removeObj(String shortlist, int index) throws JSONException {
        JSONArray newShortlist = new JSONArray();

        JSONArray jsonShortlist = new JSONArray(shortlist);
        if (jsonShortlist != null) {
            for (int i = 0; i < jsonShortlist.length(); i++) {
                if (i != index) {
                    newShortlist.put(jsonShortlist.get(i));
                }
            }
        }

        return newShortlist;
    }


    /*
    When someone signs in or registers, the team id changes from the temporary "-1" to a real one.
    Any shortlist kept under "-1" is moved to the given team id.
     */
    public boolean migrateTempShortlist(String Tid) {
        // Any list already stored under Tid is replaced, not merged with the temporary one. With
        // no "-1" entry, nothing changes, nothing is saved and the method returns false.
        if (shortlistMap.has("-1")) { // we've got a shortlist for the temp team, let's migrate it

            JSONArray shortlist = null;
            try {
                shortlist = shortlistMap.getJSONArray("-1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                shortlistMap.put(Tid, shortlist);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            shortlistMap.remove("-1");

            try {
                saveShortlist();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return true;
        }

        return false;
    }
}
