/*
 * Gson fills the title, its count and a list of avatar url strings from the server's keys; the
 * bean is read-only after parsing.
 */
package com.jaltelio.QDReader.component.entity.homepage;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Gson model of the author's fan-title block: title, count and a few fan avatars.
 */
public class AuthorFansBean {
    @SerializedName("TitleName")
    private String titleName;
    @SerializedName("TitleCount")
    private int titleCount;
    /**
     * Null when the key is absent; its size is whatever the server sends.
     */
    @SerializedName("HeadImages")
    private List<String> headImages;

    public String getTitleName() {
        return titleName;
    }

    public int getTitleCount() {
        return titleCount;
    }

    public List<String> getHeadImages() {
        return headImages;
    }
}
