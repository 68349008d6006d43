/*
 * Reads A/B test settings from QDConfig as integers, each under the prefix plus a name. They are
 * exposed as raw numbers or as flags that are true only for the value 1.
 */
package com.jaltelio.QDReader.component.setting;

import com.jaltelio.QDReader.core.config.QDConfig;

/**
 * Groups of the running A/B tests, kept in the settings under "SettingAbTest..." by whatever
 * assigns them (remote config). Until a group is assigned every test reads as its control group
 * (0, false).
 */
public class AbTestSetting {

    private static int getInt(String name) {
        try {
            // The default "0" covers an absent setting. A value that does not parse, such as
            // "1.5", falls to the catch and gives 0, so no getter throws.
            return Integer.parseInt(QDConfig.getInstance().GetSetting("SettingAbTest" + name, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int getAbTestGroup() {
        return getInt("Group");
    }

    public static int getVariant() {
        return getInt("Variant");
    }

    public static int getShowStyle() {
        return getInt("ShowStyle");
    }

    public static int getPageSwitch() {
        return getInt("PageSwitch");
    }

    /**
     * The page-turn mode a new reader starts with.
     */
    public static int getDefaultPageSwitch() {
        // Reads the same PageSwitch setting, so this and getPageSwitch always agree.
        return getPageSwitch();
    }

    public static boolean isExperimentGroup() {
        return getAbTestGroup() == 1;
    }

    public static boolean isTestGroupA() {
        return getInt("GroupA") == 1;
    }

    public static boolean isStoreFirst() {
        return getInt("StoreFirst") == 1;
    }

    public static boolean useAlternativeBaseUrl() {
        return getInt("AlternativeBaseUrl") == 1;
    }
}
