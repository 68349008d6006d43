/*
 * Lists book types as fixed numeric ids paired with display names. Each name is looked up through
 * AppContext when the enum is first initialized. The application object must therefore exist
 * before any constant is touched, and the names do not follow later locale changes. The ids run 1
 * to 4, then 11 and 12.
 */
package com.jaltelio.QDReader.component.entity;

import com.jaltelio.QDReader.component.ResourceIds;
import com.jaltelio.QDReader.framework.core.AppContext;

public enum QDBookType {
    TEXT(1, AppContext.getApplication().getString(ResourceIds.StringIds.booktype_wangwen)),
    AUDIO(2, AppContext.getApplication().getString(ResourceIds.StringIds.booktype_audio)),
    COMIC(3, AppContext.getApplication().getString(ResourceIds.StringIds.booktype_comic)),
    PUBLICATION(4, AppContext.getApplication().getString(ResourceIds.StringIds.booktype_chuban)),
    TEXT_BOY(11, AppContext.getApplication().getString(ResourceIds.StringIds.booktype_nansheng)),
    TEXT_GIRL(12, AppContext.getApplication().getString(ResourceIds.StringIds.booktype_nvsheng));

    private int siteId;
    private String siteName;

    QDBookType(int siteId, String siteName) {
        this.siteId = siteId;
        this.siteName = siteName;
    }

    public int getValue() {
        return siteId;
    }

    public String getName() {
        return siteName;
    }

}
