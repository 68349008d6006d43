/*
 * Specializes the base user for list owners. The constructor forces dataType to
 * DATA_TYPE_BRL_MASTER, reads an auth flag and a flower count, and stores the list like count in
 * fansCount. The overrides turn these values into the information, popularity and title strings.
 */
package com.jaltelio.QDReader.component.entity.MicroBlog;

import com.jaltelio.QDReader.component.ResourceIds.StringIds;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;

import org.json.JSONObject;

public class MicroBlogRBLMasterUser extends MicroBlogBaseUser {

    protected boolean isQDAuth;
    protected int flowerCount;

    public MicroBlogRBLMasterUser(JSONObject jsonObject, int dataType) {
        // The caller's dataType goes to the superclass first and is then overwritten, so it has no
        // lasting effect on this object.
        super(jsonObject, dataType);
        this.dataType = DATA_TYPE_BRL_MASTER;
        if (jsonObject != null) {
            isQDAuth = jsonObject.optInt("BookListAuth", 0) == 1;
            // Overwrites fansCount after the superclass constructor has run, so BookListLikeCount
            // wins.
            fansCount = jsonObject.optInt("BookListLikeCount", 0);
            flowerCount = jsonObject.optInt("FlowerCount", 0);
        }
    }

    @Override
    public String getInformation() {
        // Returns an empty string for owners without the BookListAuth flag.
        return isQDAuth ? getString(StringIds.qidianrenzheng) : "";
    }

    public int getFlowerCount() {
        return Math.max(0, flowerCount);
    }

    @Override
    public String getPopularity() {
        return String.format(getString(StringIds.shuliang_shuxianhua), NumberFormatUtil.formatCount(flowerCount));
    }

    @Override
    public String getTitle() {
        return getString(StringIds.shudanzhu);
    }
}
