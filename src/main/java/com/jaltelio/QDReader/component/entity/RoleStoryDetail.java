/*
 * Holds story data for a character: counts, help link text, contributor and master user lists, and
 * story items. Every member is a plain getter or setter with no checks.
 */
package com.jaltelio.QDReader.component.entity;

import com.jaltelio.QDReader.component.StoryItem;

import java.util.List;

public class RoleStoryDetail {
    /**
     * Count, StoryCount and ContributorCount are separate stored numbers. None of them is computed
     * from the sizes of the lists below, so each can disagree with the list it describes.
     */
    private int StoryCount;
    private int ContributorCount;
    private String HelpActionUrl;
    private String HelpTitle;
    private int Count;
    /**
     * ContributorList and MasterList share the UserInfo type but are set and read separately.
     */
    private List<UserInfo> ContributorList;
    private List<UserInfo> MasterList;
    private List<StoryItem> StoryInfoList;

    public int getCount() {
        return Count;
    }

    public void setCount(int count) {
        Count = count;
    }

    public int getStoryCount() {
        return StoryCount;
    }

    public void setStoryCount(int storyCount) {
        StoryCount = storyCount;
    }

    public int getContributorCount() {
        return ContributorCount;
    }

    public void setContributorCount(int contributorCount) {
        ContributorCount = contributorCount;
    }

    public String getHelpActionUrl() {
        return HelpActionUrl;
    }

    public void setHelpActionUrl(String helpActionUrl) {
        HelpActionUrl = helpActionUrl;
    }

    public String getHelpTitle() {
        return HelpTitle;
    }

    public void setHelpTitle(String helpTitle) {
        HelpTitle = helpTitle;
    }

    /**
     * The list getters return the stored reference, which can be null if the data never set it.
     */
    public List<UserInfo> getMasterList() {
        return MasterList;
    }

    public void setMasterList(List<UserInfo> masterList) {
        MasterList = masterList;
    }

    public List<UserInfo> getContributorList() {
        return ContributorList;
    }

    public void setContributorList(List<UserInfo> contributorList) {
        ContributorList = contributorList;
    }

    public List<StoryItem> getStoryInfoList() {
        return StoryInfoList;
    }

    /**
     * The list is stored as passed; later changes the caller makes to it show up here.
     */
    public void setStoryInfoList(List<StoryItem> storyInfoList) {
        StoryInfoList = storyInfoList;
    }
}
