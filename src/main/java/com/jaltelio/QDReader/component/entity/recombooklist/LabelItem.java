/*
 * Gson fills a group's id, name and its list of LabelsBean entries from the server keys; the group
 * is read-only after parsing.
 */
package com.jaltelio.QDReader.component.entity.recombooklist;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Gson model of a label group of the book list square.
 */
public class LabelItem {
    @SerializedName("GroupId")
    private int groupId;
    @SerializedName("GroupName")
    private String groupName;
    /**
     * Null when the key is missing.
     */
    @SerializedName("Labels")
    private List<LabelsBean> labels;

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public List<LabelsBean> getLabels() {
        return labels;
    }
}
