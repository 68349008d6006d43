/*
 * Runs the app start twice and waits each time for SettingUpgradSetting to read "1". This checks
 * that the start-up migration copies the Imei rows of ImeiTable into the decrypt key list. The
 * rows go in between the two starts, so only the second start can see them.
 */
package com.jaltelio.QDReader.core.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.core.db.ConfigDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The settings migration at start-up: the device ids that the config database keeps become the list of keys
 * that protected chapters are decrypted with.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsMigratorTest {
    @Test
    public void theStartCopiesTheDeviceIdsOfTheConfigDatabase() throws Exception {
        AppRun.start();
        // assertTrue on waitFor makes the test fail if the flag never reaches "1".
        assertTrue(AppRun.waitFor(() -> "1".equals(QDConfig.getInstance().GetSetting("SettingUpgradSetting", "0"))));
        for (String imei : new String[]{"860000000000001", "860000000000002"}) {
            ContentValues row = new ContentValues();
            row.put("Imei", imei);
            ConfigDatabase.getInstance().insert("ImeiTable", null, row);
        }
        // The next start is the first after an upgrade: the migration has not run yet.
        QDConfig.getInstance().SetSetting("SettingUpgradSetting", "0");

        AppRun.start();
        assertTrue(AppRun.waitFor(() -> "1".equals(QDConfig.getInstance().GetSetting("SettingUpgradSetting", "0"))));
        // The keys come back in the order the rows were inserted.
        assertEquals(Arrays.asList("860000000000001", "860000000000002"), QDConfig.getInstance().getDecryptKeys());
    }
}
