/*
 * Holds two values that Gson reads by the keys FlowerCount and UserHeader; with no setters, an
 * absent key leaves 0 or null.
 */
package com.jaltelio.QDReader.component.entity.recombooklist;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the flowers the reader gave to this book list.
 */
public class MyFlower {
    @SerializedName("FlowerCount")
    private int flowerCount;
    @SerializedName("UserHeader")
    private String userHeader;

    public int getFlowerCount() {
        return flowerCount;
    }

    public String getUserHeader() {
        return userHeader;
    }
}
