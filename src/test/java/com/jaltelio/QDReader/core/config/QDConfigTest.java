/*
 * Robolectric tests of QDConfig, the app's settings store. They check that a setting survives a
 * reload from its database and that the device id list is read back as decrypt keys.
 */
package com.jaltelio.QDReader.core.config;

import com.jaltelio.QDReader.framework.core.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QDConfigTest {

    @Before
    public void setUp() throws Exception {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        // An earlier test's app start left its settings in the JVM's QDConfig.
        com.jaltelio.QDReader.AppRun.newDevice();
    }

    @Test
    public void settingIsStoredInConfigDatabaseAndReadBackAfterReload() {
        QDConfig config = QDConfig.getInstance();
        // An unset key returns the given default.
        assertEquals("0", config.GetSetting("SettingUpgradSetting", "0"));

        // Two writes then a reload: the last value wins, and it is read from the database, not
        // from memory.
        config.SetSetting("SettingUpgradSetting", "1");
        config.SetSetting("SettingUpgradSetting", "2");
        config.reload();

        assertEquals("2", config.GetSetting("SettingUpgradSetting", "0"));
    }

    @Test
    public void decryptKeysAreTheStoredDeviceIdList() {
        QDConfig.getInstance().SetSetting("SettingIMEIList", "imei1|imei2");

        // The stored value is split on '|' into the list, in order.
        assertEquals(Arrays.asList("imei1", "imei2"), QDConfig.getInstance().getDecryptKeys());
    }
}
