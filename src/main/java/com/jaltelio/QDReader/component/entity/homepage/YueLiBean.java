/*
 * Gson fills a tip text and a url from the block; both are read-only and null when the server
 * omits them.
 */
package com.jaltelio.QDReader.component.entity.homepage;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the reading-experience block.
 */
public class YueLiBean {
    @SerializedName("Tips")
    private String tips;
    @SerializedName("Url")
    private String url;

    public String getTips() {
        return tips;
    }

    public String getUrl() {
        return url;
    }
}
