/*
 * Copies settings from the reader database's setting table into the config database, then stores
 * the IMEI values from ImeiTable as one joined setting. The SettingUpgradSetting flag gates the
 * run: it is checked first and written last, so once it is set, later calls return at the first
 * check.
 */
package com.jaltelio.QDReader.component.upgrade;

import android.database.Cursor;

import com.jaltelio.QDReader.component.entity.SettingItem;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.db.ConfigDatabase;
import com.jaltelio.QDReader.core.db.ReaderDatabase;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.ArrayList;

/**
 * 版本迁移
 */
public class SettingsMigrator {

    /**
     * The flag is set whatever the outcome of the copy, so the migration runs at most once while
     * the flag persists.
     */
    public static void migrateSettings() {
        String appStartFlag = QDConfig.getInstance().GetSetting("SettingUpgradSetting", "0");
        if (appStartFlag != null && appStartFlag.equalsIgnoreCase("1"))
            return;

        ArrayList<SettingItem> itemList = readSettingItems();
        if (itemList != null && itemList.size() > 0) {
            try {
                // All rows go in one transaction: setTransactionSuccessful is reached only if no
                // insert throws, so an exception leaves the batch uncommitted. endTransaction sits
                // in finally so the transaction is always closed.
                ConfigDatabase.getInstance().beginTransaction();
                for (int i = 0; i < itemList.size(); i++) {
                    SettingItem item = itemList.get(i);
                    ConfigDatabase.getInstance().insert("setting", null, item.getContentValues());
                }
                ConfigDatabase.getInstance().setTransactionSuccessful();
            } catch (Exception e) {
                Logger.exception(e);
            } finally {
                try {
                    ConfigDatabase.getInstance().endTransaction();
                } catch (Exception e) {
                    Logger.exception(e);
                }
            }
            // Reloading makes QDConfig's reads reflect the rows inserted directly into the
            // database.
            QDConfig.getInstance().reload();
        }

        ArrayList<String> imeiList = readImeiList();
        StringBuffer resStr = new StringBuffer();
        // Values are joined with '|', and the trailing separator is trimmed only when there is
        // more than one value; for example, A and B give A|B.
        for (int i = 0; i < imeiList.size(); i++)
            resStr.append(imeiList.get(i) + '|');
        String imeiListStr = resStr.toString();
        if (imeiList.size() > 1)
            imeiListStr = imeiListStr.substring(0, imeiListStr.length() - 1);
        QDConfig.getInstance().SetSetting("SettingIMEIList", imeiListStr);

        QDConfig.getInstance().SetSetting("SettingUpgradSetting", "1");
    }

    /**
     * Returns an empty list when the old table does not exist; a failure partway through is logged
     * and returns the rows read so far.
     */
    private static ArrayList<SettingItem> readSettingItems() {
        ArrayList<SettingItem> list = new ArrayList<SettingItem>();

        if (!ReaderDatabase.getInstance().tableExists("setting")) {
            return list;
        }

        Cursor cursor = null;
        try {
            cursor = ReaderDatabase.getInstance().query("setting", null, null, null, null, null, null);

            while (cursor.moveToNext()) {
                SettingItem itemInfo = new SettingItem();
                itemInfo.Key = cursor.getString(cursor.getColumnIndex("Key"));
                itemInfo.Value = cursor.getString(cursor.getColumnIndex("Value"));
                list.add(itemInfo);
            }
        } catch (Exception ex) {
            Logger.exception(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Reads the Imei column of every ImeiTable row in cursor order; an error is logged and the
     * values read before it are returned.
     */
    private static ArrayList<String> readImeiList() {
        ArrayList<String> imeiList = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = ConfigDatabase.getInstance().query("ImeiTable", null, null, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String tempImei = cursor.getString(cursor.getColumnIndex("Imei"));
                    imeiList.add(tempImei);
                }
            }
        } catch (Exception ex) {
            Logger.exception(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return imeiList;
    }
}
