/*
 * Returns the font size from the shared QDReaderUserSetting instance; no other setting is read.
 */
package com.jaltelio.QDReader.framework.epubengine.setting;

import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;

public class ReadSettingHelper {

    public static int getSettingValue(){
        QDReaderUserSetting setting =QDReaderUserSetting.getInstance();
        return setting.getFontSize();
    }
}
