/*
 * Base type for the entries of a new-user training detail list. Each subclass fills the protected
 * type, title, subtitle, award and index fields in its constructor, and callers read them through
 * the getters. The TYPE_ code tells callers which subclass they hold.
 */
package com.jaltelio.QDReader.component.entity.NewUserTraining;

import com.jaltelio.QDReader.framework.core.AppContext;

public class NewUserTrainingDetailBaseItem {

    public static final int TYPE_GIFT = 0;
    public static final int TYPE_FRESHMAN_TASK = 1;
    public static final int TYPE_DAILY_TASK_READINGTIME = 2;
    public static final int TYPE_DAILY_TASK_CHECKIN = 3;
    public static final int TYPE_DAILY_TASK_QA = 4;
    public static final int TYPE_RULE = 9;

    /**
     * Subclasses turn the server Status into these values: 2 becomes UNAVAILABLE, 1 becomes
     * AVAILABLE, and anything else becomes UNDONE.
     */
    public static final int STATUS_AVAILABLE = 0;
    public static final int STATUS_UNAVAILABLE = 1;
    public static final int STATUS_UNDONE = -1;

    protected int type;
    protected String title;
    protected String subTitle;
    protected String award;
    protected int index;

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getAward() {
        return award;
    }

    public int getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Resolves a string resource id through the application context singleton, so subclasses can
     * fill fixed titles from resources.
     */
    protected String getString(int id) {
        return AppContext.getInstance().getString(id);
    }
}
