/*
 * Keeps parsed manager profiles for the whole process. Profiles for other managers are cached by
 * integer id in a map, and the current user's own profile is held in a separate field. The
 * instance is created lazily and registers itself with SingletonHolder. resetNormal clears both
 * stores and the static instance, so the next getInsatnce call builds a new manager with an empty
 * map.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.SingletonHolder;
import com.bridatro.goalus.webClient.FiTWrongServerResponce;

import java.util.HashMap;

public class ManagerDataManager implements Resetable {

    private HashMap<Integer, ManagerData> managers = new HashMap<Integer, ManagerData>();
    private ManagerData currentManagerData;


    private static volatile ManagerDataManager self;

    private ManagerDataManager() {
        SingletonHolder.getInsatnce().registerSingleton(this);
    }

    /**
     * Double-checked locking: the volatile field lets a thread that skips the lock see a fully
     * built instance, and the second check stops two threads both creating one.
     */
    public static ManagerDataManager getInsatnce() {

        if (self == null) {
            synchronized (ManagerDataManager.class) {
                if (self == null)
                    self = new ManagerDataManager();
            }
        }
        return self;
    }

    public void updateManagerData(String data, int id) throws FiTWrongServerResponce {

        // Parsing happens before the map is touched, so a bad response throws and leaves any
        // earlier entry for this id in place.
        ManagerData mData = new ManagerData(data);

        if (managers.containsKey(id)) {
            managers.remove(id);
        }

        managers.put(id, mData);

    }

    /**
     * Returns null for an id that was never stored; negative ids are rejected before lookup.
     */
    public ManagerData getManagerData(int id) {

        if (id < 0)
            throw new IllegalArgumentException(
                    "ManagerDataManager.getManagerData() : managerId can't be negative");

        return managers.get(id);
    }

    /**
     * This method take and update current manager.
     *
     * @param data format: json
     * @throws FiTWrongServerResponce if json is in wrong format
     */
    public void updateCurrentManagerData(String data) throws FiTWrongServerResponce {

        // If parsing throws, the previous current manager remains unchanged.
        currentManagerData = new ManagerData(data);
    }

    /**
     * This method return current manager.
     *
     * @return current manager
     */
    public ManagerData getCurrentManagerData () {

        return currentManagerData;
    }

    @Override
    public void resetNormal() {
        
        managers = null;
        currentManagerData = null;

        // Clearing the static reference makes the next getInsatnce call build a new instance.
        self = null;

        System.gc();
    }
}
