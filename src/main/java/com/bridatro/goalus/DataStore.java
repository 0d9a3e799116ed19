/*
 * Caches string data as files in a DataCache folder inside the app's private files directory, with
 * one file per key named by Utils.hashString of that key. The singleton's constructor creates the
 * folder, and every path is built from ApplicationContext's files directory, so ApplicationContext
 * must be initialised before the first getInstance call. The public cached-JSON methods pass
 * straight through to private helpers that share one path scheme, so storing, reading, date lookup
 * and clearing all address the same files.
 */
package com.bridatro.goalus;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Date;

public class DataStore {
    private static final String TAG = DataStore.class.getCanonicalName();
    private static DataStore instance;
    public final String datacache_dir = "DataCache";

    private DataStore() {
        checkAndCreateDirectory(datacache_dir);
        initStore();
    }

    public static void initInstance() {
        if (instance == null) {
            instance = new DataStore();
        }
    }

    public static DataStore getInstance() {
        if (instance == null) {
            initInstance();
        }
        return instance;
    }

    public void storeCachedJSON(String data, String key) {
        storeOfflineData(data, key, datacache_dir);
    }

    public String retrieveCachedJSON(String key) {
        return retrieveOfflineData(key, datacache_dir);
    }

    public Date lastUpdateForCachedJSON(String key) {
        return modificationDateForOfflineData(key, datacache_dir);
    }

    private void initStore() {
    }

    public void clearCaches() {
        clearCache(datacache_dir);
    }

    /**
     * Each direct child of the folder is deleted, but the folder itself is kept so later stores
     * can still write into it.
     */
    private void clearCache(String dir) {
        // Get the directory
        File sddir = new File(ApplicationContext.get().getFilesDir().getAbsolutePath()+ File.separator+dir);

        if (sddir.isDirectory())
        {
            String[] children = sddir.list();
            for (int i = 0; i < children.length; i++)
            {
                new File(sddir, children[i]).delete();
            }
        }
    }

    // Store data in a private location.
    private void storeOfflineData(String data, String key, String dir)
    {
        // FileOutputStream truncates by default, so storing under a key replaces any earlier file
        // for it. Errors are logged and dropped, and the caller gets no signal that the write
        // failed.
        String filePath = ApplicationContext.get().getFilesDir().getAbsolutePath()+ File.separator+dir + File.separator+ Utils.hashString(key);
        File appDataFile = new File(filePath);

        OutputStreamWriter fileOutStream = null;
        try {
            fileOutStream = new OutputStreamWriter(new FileOutputStream(appDataFile));
            fileOutStream.write(data);
            fileOutStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.v(TAG, e.getLocalizedMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Log.v(TAG, e.getLocalizedMessage());
        } finally {
            // Closing here covers the case where write throws before the close inside the try. A
            // second close on a writer that is already closed has no effect.
            if (fileOutStream != null) try { fileOutStream.close(); } catch (IOException ignored) { }
        }
    }

    // Retrieve data from private location.
    private String retrieveOfflineData(String key, String dir) {
        String filePath = ApplicationContext.get().getFilesDir().getAbsolutePath()+ File.separator+dir + File.separator+ Utils.hashString(key);
        File appDataFile = new File(filePath);
        InputStreamReader fileInStream = null;
        try {
            fileInStream = new InputStreamReader(new FileInputStream(appDataFile));
            BufferedReader buffer = new BufferedReader(fileInStream);
            StringBuilder builder = new StringBuilder();
            String line;

            // readLine strips line terminators, so text stored with line breaks comes back with
            // its lines joined. For example, "a\nb" is returned as "ab".
            while ((line = buffer.readLine()) != null)
                builder.append(line);

            fileInStream.close();
            return builder.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.v(TAG, e.getLocalizedMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Log.v(TAG, e.getLocalizedMessage());
        } finally {
            if (fileInStream != null) try { fileInStream.close(); } catch (IOException ignored) { }
        }

        // null stands for a missing or unreadable file, and callers treat it as no cached value.
        return null;
    }

    private Date modificationDateForOfflineData(String key, String dir) {
        String filePath = ApplicationContext.get().getFilesDir().getAbsolutePath()+ File.separator+dir + File.separator+ Utils.hashString(key);
        File appDataFile = new File(filePath);
        // Returns null when nothing is stored for the key. lastModified is in milliseconds since
        // the epoch, which the Date constructor takes directly.
        if (appDataFile.exists()) return new Date(appDataFile.lastModified());
        return null;
    }

    /**
     * Returns true if the folder already exists or mkdirs created it. The constructor does not
     * read the result.
     */
    private boolean checkAndCreateDirectory(String dirname) {
        String path = ApplicationContext.get().getFilesDir().getAbsolutePath()+ File.separator+dirname;
        File file = new File(path);

        if (file.exists()) {
            return true;
        } else {
            return file.mkdirs();
        }
    }

}
