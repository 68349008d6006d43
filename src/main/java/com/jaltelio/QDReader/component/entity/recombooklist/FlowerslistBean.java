/*
 * Gson parses the page's totals, the reader's own MyFlower entry and the list of FlowerBean givers
 * in one pass; all are read-only through getters.
 */
package com.jaltelio.QDReader.component.entity.recombooklist;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Gson model of a book list's flower page.
 */
public class FlowerslistBean {
    @SerializedName("FlowerCount")
    private int flowerCount;
    @SerializedName("FlowerUserCount")
    private int flowerUserCount;
    /**
     * Null when the key is missing.
     */
    @SerializedName("MyFlower")
    private MyFlower myFlower;
    /**
     * Null when the key is missing.
     */
    @SerializedName("FlowerBeans")
    private List<FlowerBean> flowerBeans;

    public int getFlowerCount() {
        return flowerCount;
    }

    public int getFlowerUserCount() {
        return flowerUserCount;
    }

    public MyFlower getMyFlower() {
        return myFlower;
    }

    public List<FlowerBean> getFlowerBeans() {
        return flowerBeans;
    }
}
