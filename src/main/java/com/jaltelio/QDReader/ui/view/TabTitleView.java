/*
 * Pager tab title that changes font weight with selection. When the SWITCH_SYSTEM_FONT preference
 * is set, it uses the bold or normal text appearance styles; otherwise it uses typefaces 4 and 3
 * from TypefaceManager.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;

import com.jaltelio.QDReader.component.font.TypefaceManager;
import com.jaltelio.QDReader.core.text.PreferenceUtil;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.traditional.R;

public class TabTitleView extends net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView {

    public TabTitleView(Context context) {
        super(context);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        // The preference is read on every selection change, so toggling it takes effect at the
        // next tab switch without rebuilding the tabs.
        if (PreferenceUtil.getBoolean(AppContext.getContext(), "SWITCH_SYSTEM_FONT")) {
            setTextAppearance(getContext(), R.style.QDTextAppearanceBold);
        } else {
            setTypeface(TypefaceManager.getInstance().getTypeface(4));
        }
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        if (PreferenceUtil.getBoolean(AppContext.getContext(), "SWITCH_SYSTEM_FONT")) {
            setTextAppearance(getContext(), R.style.QDTextAppearanceNormal);
        } else {
            setTypeface(TypefaceManager.getInstance().getTypeface(3));
        }
    }

}
