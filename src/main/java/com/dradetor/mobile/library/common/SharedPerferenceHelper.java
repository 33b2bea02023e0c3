/*
 * Wraps a private SharedPreferences file for saving and reading string values, with a Base64
 * variant for encoded entries. The two-argument constructor fixes a default file name and takes a
 * snapshot of all its entries and keys. The key-only getters read that snapshot, not the file. The
 * snapshot is refreshed only by the save methods, so removals are not seen until the next save.
 * With the one-argument constructor the default name and snapshot stay null until set elsewhere.
 */
package com.dradetor.mobile.library.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

public class SharedPerferenceHelper {
    private Context context;
    private String fileName;
    /**
     * Snapshot of the last-read file; the key-only getters answer from it.
     */
    private Map<String, ?> perferenceMap;
    private ArrayList<String> allKeys;

    public SharedPerferenceHelper(Context context) {
        this.context = context;
    }

    public SharedPerferenceHelper(Context context, String fileName){
        this.context = context;
        setFileName(fileName);
        perferenceMap = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE).getAll();
        setAllKeys(new ArrayList<String>(perferenceMap.keySet()));
    }

    /**
     * The snapshot is reloaded from the named file, so afterwards the key-only getters describe
     * that file even though fileName is unchanged.
     */
    public void saveItTo(String fileName, String key, String value) {
        SharedPreferences shared = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        Editor editor = shared.edit();
        editor.putString(key, value);
        // commit writes synchronously; its boolean result is ignored.
        editor.commit();
        perferenceMap = shared.getAll();
        setAllKeys(new ArrayList<String>(perferenceMap.keySet()));
    }

    /**
     * The snapshot is left as it was, so getData(key) can still return cleared values until a save
     * reloads it.
     */
    public void removeAllValue(String fileName) {
        Editor editor = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Uses the default file name; as with clearing, the snapshot is not updated.
     */
    public void remove(String key) {
        Editor editor = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.apply();
        editor.commit();
    }

    public void saveItTo(String key, String value) {
        SharedPreferences shared = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        Editor editor = shared.edit();
        editor.putString(key, value);
        editor.commit();
        perferenceMap = shared.getAll();
        setAllKeys(new ArrayList<String>(perferenceMap.keySet()));
    }
    public void saveEnItTo(String key, String value) {
        SharedPreferences shared = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        Editor editor = shared.edit();
        // Stores the Base64 text of the value's bytes; DEFAULT adds a trailing newline, so "abc"
        // is stored as "YWJj" followed by a newline. getEnData reverses it.
        editor.putString(key, Base64.encodeToString(value.getBytes(), Base64.DEFAULT));
        editor.commit();
        perferenceMap = shared.getAll();
        setAllKeys(new ArrayList<String>(perferenceMap.keySet()));
    }

    /**
     * Reads the file directly, bypassing the snapshot; a missing key yields "nil".
     */
    public String getData(String fileName, String key) {
        SharedPreferences shared = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        return shared.getString(key, "nil");
    }

    /**
     * No snapshot gives "" and a missing key gives null. Any other value is returned through
     * toString, so non-string entries also come back as text.
     */
    public String getData(String key) {
        if (perferenceMap != null)
            return (perferenceMap.get(key) != null) ? perferenceMap
                    .get(key).toString() : null;
        else return "";
    }

    /**
     * Decodes the stored Base64 back into bytes and reads them as UTF-8; text that is not valid
     * Base64 makes Base64.decode throw.
     */
    public String getEnData(String key) {
        if (perferenceMap != null)
            return (perferenceMap.get(key) != null) ? (new String(Base64.decode(perferenceMap
                    .get(key).toString(),Base64.DEFAULT), StandardCharsets.UTF_8)) : null;
        else return "";
    }

    /**
     * A missing key or no snapshot gives -1; a stored "42" gives 42, and non-numeric text throws
     * NumberFormatException.
     */
    public int getIntData(String key) {
        if (perferenceMap != null)
            return (perferenceMap.get(key) != null) ? Integer
                    .parseInt(perferenceMap.get(key).toString()) : -1;
        else return -1;
    }

    /**
     * Returns the held list itself, replaced after each save.
     */
    public ArrayList<String> getAllKeys() {
        return allKeys;
    }

    public void setAllKeys(ArrayList<String> allKeys) {
        this.allKeys = allKeys;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
