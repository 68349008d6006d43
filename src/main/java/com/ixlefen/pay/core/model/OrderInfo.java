/*
 * Holds the details of one order: the constructor fixes name, description, count, kind, timestamp
 * and weight, while note and the two tags are set afterwards through setters. It is a plain
 * object, not Parcelable.
 */
package com.ixlefen.pay.core.model;

import android.text.TextUtils;

public class OrderInfo {

    private String name;        // 商品名
    private String description; // 商品描述
    private String title;
    private String subtitle;
    private String note;
    private String primaryTag;
    private String secondaryTag;
    private int count;        // 商品数量
    private int kind;
    private long timestamp;
    private float weight;

    public OrderInfo(String name, String description, int count, int kind, long timestamp, float weight) {
        this.name = name;
        this.description = description;
        this.count = count;
        this.kind = kind;
        this.timestamp = timestamp;
        this.weight = weight;
    }

    /**
     * Null and empty names both come back as "", so callers never get null here; title, subtitle,
     * note and tags get no such fallback and return exactly what is stored.
     */
    public String getName() {
        return TextUtils.isEmpty(name) ? "" : name;
    }

    public String getDescription() {
        return TextUtils.isEmpty(description) ? "" : description;
    }

    public int getCount() {
        return count;
    }

    public int getKind() {
        return kind;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public float getWeight() {
        return weight;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Sets both tags together, so passing null for one clears it.
     */
    public void setTags(String primaryTag, String secondaryTag) {
        this.primaryTag = primaryTag;
        this.secondaryTag = secondaryTag;
    }

    public String getPrimaryTag() {
        return primaryTag;
    }

    public String getSecondaryTag() {
        return secondaryTag;
    }
}
