/*
 * Specializes the base user for column owners. dataType is forced to DATA_TYPE_SC_MASTER after the
 * superclass constructor runs. ColumnCount and FollowerCount feed the information and popularity
 * strings, and the auth flag is exposed through isQDAuth.
 */
package com.jaltelio.QDReader.component.entity.MicroBlog;

import com.jaltelio.QDReader.component.ResourceIds.StringIds;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;

import org.json.JSONObject;

public class MicroBlogSCMasterUser extends MicroBlogBaseUser {

    protected boolean isQDAuth;
    protected int count;

    public MicroBlogSCMasterUser(JSONObject jsonObject, int dataType) {
        super(jsonObject, dataType);
        this.dataType = DATA_TYPE_SC_MASTER;
        if (jsonObject != null) {
            isQDAuth = jsonObject.optInt("IsColumnAuth", 0) == 1;
            count = jsonObject.optInt("ColumnCount", 0);
            // Overwrites fansCount after the superclass constructor has run, so FollowerCount
            // wins.
            fansCount = jsonObject.optLong("FollowerCount", 0);
        }
    }

    @Override
    public String getInformation() {
        // Formats the count with NumberFormatUtil before inserting it into the string resource.
        return String.format(getString(StringIds.shuliang_pianzhuanlan), NumberFormatUtil.formatCount(count));
    }

    @Override
    public String getPopularity() {
        return String.format(getString(StringIds.shuliang_guanzhu), NumberFormatUtil.formatCount(fansCount));
    }

    @Override
    public String getTitle() {
        return getString(StringIds.zhuanlanzhu);
    }

    public boolean isQDAuth() {
        return isQDAuth;
    }
}
