/*
 * Holds one page of character entries together with a total count and a list of topic items.
 */
package com.jaltelio.QDReader.component.entity;

import java.util.ArrayList;
import java.util.List;

public class RoleListItem {

    /**
     * TotalCount is stored on its own and is not derived from Items.size(), so the two can differ.
     */
    private ArrayList<RoleItem> Items;
    private int TotalCount;
    private List<TopicRecommend.TopicItem> TopicList;

    /**
     * The getters and setters hand over the list references directly, without copying them.
     */
    public List<TopicRecommend.TopicItem> getTopicList() {
        return TopicList;
    }

    public void setTopicList(List<TopicRecommend.TopicItem> topicList) {
        this.TopicList = topicList;
    }

    public int getTotalCount() {
        return TotalCount;
    }

    public void setTotalCount(int totalCount) {
        this.TotalCount = totalCount;
    }

    public ArrayList<RoleItem> getItems() {
        return Items;
    }

    public void setItems(ArrayList<RoleItem> items) {
        this.Items = items;
    }
}
