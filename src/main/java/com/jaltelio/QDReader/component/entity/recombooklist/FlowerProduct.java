/*
 * Gson reads a price and a flower count, both as int; a Text value that is not a number makes the
 * parse fail.
 */
package com.jaltelio.QDReader.component.entity.recombooklist;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one flower amount that can be bought; Text is the number of flowers.
 */
public class FlowerProduct {
    @SerializedName("Price")
    private int price;
    @SerializedName("Text")
    private int text;

    public int getPrice() {
        return price;
    }

    public int getText() {
        return text;
    }
}
