/*
 * Vertical LinearLayout with no other behaviour; having only the Context constructor, it can be
 * created in code but not inflated from XML.
 */
package com.jaltelio.QDReader.framework.widget.tab;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Item view of the second-kill tab bar.
 */
public class SecondKillTabItem extends LinearLayout {

    public SecondKillTabItem(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }
}
