/*
 * Holds one activity attached to a talk post: its title, target URL and icon URL. The fields stay
 * null for a null JSON object, and every getter maps null or blank to an empty string.
 */
package com.jaltelio.QDReader.component.entity.MicroBlog;

import com.jaltelio.QDReader.framework.core.util.FormatUtils;

import org.json.JSONObject;

public class MicroBlogTrendActivityItem {

    private String activityDesc;
    private String actionUrl;
    private String iconUrl;

    /**
     * MicroBlogFeedItem.parseActivityInfo builds this from the first element of ActivityList.
     */
    public MicroBlogTrendActivityItem(JSONObject jsonObject) {
        if (jsonObject != null) {
            activityDesc = jsonObject.optString("ActivityTitle", "");
            actionUrl = jsonObject.optString("ActivityUrl", "");
            iconUrl = jsonObject.optString("ActivityIcon", "");
        }
    }

    public String getActivityDesc() {
        return FormatUtils.isBlank(activityDesc) ? "" : activityDesc;
    }

    public String getActionUrl() {
        return FormatUtils.isBlank(actionUrl) ? "" : actionUrl;
    }

    public String getIconUrl() {
        return FormatUtils.isBlank(iconUrl) ? "" : iconUrl;
    }
}
