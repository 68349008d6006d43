/*
 * Gson fills the fields by their own capitalised names, so renaming a field changes the JSON key
 * it reads.
 */
package com.jaltelio.QDReader.component.entity;

import com.jaltelio.QDReader.component.StoryItem;

import java.util.List;

/**
 * The story block of a role detail, read by Gson under the server's names.
 */
public class RoleStoryInfo {
    private String Title;
    private int StoryCount;
    private List<StoryItem> StoryInfoList;

    public String getTitle() {
        return Title;
    }

    public int getStoryCount() {
        return StoryCount;
    }

    /**
     * Returns the StoryInfoList field, which is null when the key is absent.
     */
    public List<StoryItem> getStoryItems() {
        return StoryInfoList;
    }
}
