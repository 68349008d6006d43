/*
 * Holds one audio topic group. It stores a group name and id, a topic id, a topic name, a display
 * name, a description, an image URL, and lists of audio books and topic areas. viewType is meant
 * to take one of the TOPIC_TYPE constants. The class never checks or branches on that value, and
 * every other member is a plain getter or setter over a stored reference.
 */
package com.jaltelio.QDReader.component.entity;

import java.util.List;

public class AudioTopic {

    /**
     * The constants are 1, 2 and 3. An AudioTopic whose viewType was never set reads 0 and matches
     * none of them.
     */
    public static final int TOPIC_TYPE_AD = 1;
    public static final int TOPIC_TYPE_LIST = 2;
    public static final int TOPIC_TYPE_TOPIC = 3;


    private int viewType;
    //分组名称
    private String GroupName;
    private long AudioGroupId;
    private long TopicId;
    /**
     * topicName is a separate field from Name below, with its own accessors, so setting one leaves
     * the other unchanged.
     */
    private String topicName;

    private String Name;
    private String Description;
    private String ImageUrl;
    /**
     * Both lists are typed as List, unlike the ArrayList fields in the square items, and are kept
     * by reference.
     */
    private List<AudioBookItem> audioBookItems;

    /**
     * Holds the same AudioSquareTopicAreaItem type that AudioSquareItem uses for its topic areas.
     */
    private List<AudioSquareTopicAreaItem> topicAreaItems;

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public List<AudioBookItem> getAudioBookItems() {
        return audioBookItems;
    }

    public void setAudioBookItems(List<AudioBookItem> audioBookItems) {
        this.audioBookItems = audioBookItems;
    }

    public List<AudioSquareTopicAreaItem> getTopicAreaItems() {
        return topicAreaItems;
    }

    public void setTopicAreaItems(List<AudioSquareTopicAreaItem> topicAreaItems) {
        this.topicAreaItems = topicAreaItems;
    }

    public String getGroupName() {
        return GroupName;
    }

    public void setGroupName(String groupName) {
        GroupName = groupName;
    }

    public long getAudioGroupId() {
        return AudioGroupId;
    }

    public void setAudioGroupId(long audioGroupId) {
        AudioGroupId = audioGroupId;
    }

    public long getTopicId() {
        return TopicId;
    }

    public void setTopicId(long topicId) {
        TopicId = topicId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }
}
