/*
 * Holds one label as Gson reads it from the server's JSON, with each field bound to its
 * capitalized key, plus a selection flag kept only on the client. The three-argument constructor
 * builds a label on the client, with type, category and count left at zero.
 */
package com.jaltelio.QDReader.component.entity.recombooklist;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one label of a book list; Selected is view state and not read from the server.
 */
public class LabelsBean {
    @SerializedName("Id")
    private long id;
    @SerializedName("Name")
    private String name;
    @SerializedName("Type")
    private int type;
    @SerializedName("CategoryId")
    private int categoryId;
    @SerializedName("Count")
    private int count;
    /**
     * transient keeps Gson from reading or writing this flag, so a freshly parsed label always
     * starts unselected.
     */
    private transient boolean selected;

    public LabelsBean() {
    }

    public LabelsBean(long id, String name, boolean selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
