/*
 * Reads the stored sort and layout settings and returns the menu label for each.
 */
package com.jaltelio.QDReader.util;

import android.content.Context;

import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.traditional.R;

/**
 * Labels of the bookshelf menu's sort and layout items. Like PopupMenu's icons, each names what the
 * item switches to: sorting by read time while the shelf is sorted by update time ("0") and the
 * other way round; the grid while the shelf is a list ("1") and the other way round.
 */
public class QDUIBookShelfHelper {

    public static String getSortTypeName(Context context) {
        // The setting must be numeric, since Integer.valueOf throws on other text; 0 gives
        // anyuedushijian_paixu and any other number angengxinshijian_paixu.
        int sortType = Integer.valueOf(QDConfig.getInstance().GetSetting("SettingSortType", "0"));
        return context.getString(sortType == 0 ? R.string.anyuedushijian_paixu : R.string.angengxinshijian_paixu);
    }

    public static String getListTypeName(Context context) {
        // Defaults to "1" when unset; 1 gives tuqiangmoshi, any other number liebiaomoshi.
        int listType = Integer.valueOf(QDConfig.getInstance().GetSetting("SettingListType", "1"));
        return context.getString(listType == 1 ? R.string.tuqiangmoshi : R.string.liebiaomoshi);
    }
}
