/*
 * Settings load lazily: the first GetSetting or SetSetting calls init, which reads the whole table
 * into the map. Reads come only from the map. Writes go to the database first and reach the map
 * only if that write succeeded. All access is synchronized on the shared instance.
 */
package com.jaltelio.QDReader.core.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.jaltelio.QDReader.core.db.ConfigDatabase;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's key/value settings, kept in the "setting" table of the config database and cached in
 * memory once loaded.
 */
public class QDConfig {
    private static QDConfig instance;

    private final HashMap<String, String> settings = new HashMap<String, String>();
    /**
     * Set only after a full table read succeeds, so the next init retries a failed first load.
     */
    private boolean loaded;
    private String uuid;

    public static synchronized QDConfig getInstance() {
        if (instance == null) {
            instance = new QDConfig();
        }
        return instance;
    }

    public static synchronized boolean isInitialized() {
        // False until the first successful load, even when the instance exists.
        return instance != null && instance.loaded;
    }

    public synchronized void init() {
        if (!loaded) {
            reload();
        }
    }

    /**
     * Reads the whole table again, dropping what was cached.
     */
    public synchronized void reload() {
        // Cleared first: a failed read leaves the map empty or partly filled, and loaded keeps its
        // previous value.
        settings.clear();
        Cursor cursor = null;
        try {
            cursor = ConfigDatabase.getInstance().query("setting", new String[]{"Key", "Value"}, null, null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                // When a key appears in more than one row, the last row read wins.
                settings.put(cursor.getString(0), cursor.getString(1));
            }
            loaded = true;
        } catch (Exception e) {
            Logger.exception(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public synchronized String GetSetting(String key, String defaultValue) {
        // Loading here means callers never need to call init first.
        init();
        String value = settings.get(key);
        // A key stored with a null value also gives the default.
        return value == null ? defaultValue : value;
    }

    public synchronized boolean SetSetting(String key, String value) {
        init();
        try {
            ContentValues values = new ContentValues();
            values.put("Key", key);
            values.put("Value", value);
            ConfigDatabase.getInstance().replace("setting", null, values);
            // Runs only after the database call returns, so a failed write leaves the cached value
            // unchanged.
            settings.put(key, value);
            return true;
        } catch (Exception e) {
            Logger.exception(e);
            return false;
        }
    }

    // Other names the callers use for SetSetting.
    public boolean saveSetting(String key, String value) {
        return SetSetting(key, value);
    }

    public boolean putSetting(String key, String value) {
        return SetSetting(key, value);
    }

    public void setUuid(String uuid) {
        // Kept in memory only; it is not written to the table.
        this.uuid = uuid;
    }


    /**
     * The device ids this install has used before ("SettingIMEIList", separated by '|'); chapters
     * bought under one of them are decrypted with it.
     */
    public List<String> getDecryptKeys() {
        List<String> keys = new ArrayList<String>();
        String list = GetSetting("SettingIMEIList", "");
        if (!TextUtils.isEmpty(list)) {
            // Splits on a literal '|', escaped because split takes a regex; empty pieces from
            // "a||b" or a trailing bar are skipped, giving [a, b].
            for (String key : list.split("\\|")) {
                if (!TextUtils.isEmpty(key)) {
                    keys.add(key);
                }
            }
        }
        return keys;
    }
}
