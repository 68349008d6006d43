/*
 * Holds a titled list of topic entries through getters and setters, with field names matching the
 * keys in the sample below. Each TopicItem carries one topic's name, action URL, topic id, book id
 * and Col value.
 */
package com.jaltelio.QDReader.component.entity;

import java.util.List;

public class TopicRecommend {

    /**
     * Title : 专题
     * TopicList : [{"TopicName":"专题1","ActionUrl":"dfaf","TopicId":123,"QDBookId":1,"Col":""},{"TopicName":"专题1","ActionUrl":"dfaf","TopicId":123,"QDBookId":1,"Col":""},{"TopicName":"专题3","ActionUrl":"","TopicId":123,"QDBookId":0,"Col":""}]
     */

    private String Title;
    /**
     * Null until setTopicList is called. getTopicList returns this same list object, so changes
     * made through it alter the stored list.
     */
    private List<TopicItem> TopicList;

    public String getTitle() {
        return Title;
    }

    public List<TopicItem> getTopicList() {
        return TopicList;
    }

    public void setTopicList(List<TopicItem> topicList) {
        TopicList = topicList;
    }

    public void setTitle(String title) {
        Title = title;
    }

    /**
     * A non-static inner class, so each TopicItem needs an enclosing TopicRecommend and is created
     * from outside with outer.new TopicItem().
     */
    public class TopicItem {
        private String TopicName;
        private String ActionUrl;
        private long TopicId;
        private long QDBookId;
        private String Col;

        public String getTopicName() {
            return TopicName;
        }

        public void setTopicName(String topicName) {
            TopicName = topicName;
        }

        public String getActionUrl() {
            return ActionUrl;
        }

        public void setActionUrl(String actionUrl) {
            ActionUrl = actionUrl;
        }

        public long getTopicId() {
            return TopicId;
        }

        public void setTopicId(long topicId) {
            TopicId = topicId;
        }

        public long getQDBookId() {
            return QDBookId;
        }

        public void setQDBookId(long QDBookId) {
            this.QDBookId = QDBookId;
        }

        public String getCol() {
            return Col;
        }

        public void setCol(String col) {
            Col = col;
        }
    }
}
