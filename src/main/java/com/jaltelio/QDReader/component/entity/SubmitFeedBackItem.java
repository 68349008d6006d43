/*
 * Holds one feedback thread, created either empty or with an id, creation time and title; its
 * equality depends on the content text alone.
 */
package com.jaltelio.QDReader.component.entity;

public class SubmitFeedBackItem {
    public int id;
    public String title;
    public int lastPoster;
    public long createTime;

    public String lastPosterName;
    public String content;
    public long lastPostTime;
    public int totalPost;
    public boolean isUpload;
    public String reviewType2;
    public int reviewType3;
    public int totalClick;
    public int creator;
    public String faceurl;
    public String creatorName;
    public String reviewType3Name;

    public SubmitFeedBackItem(int id, long createTime, String title) {
        this.id = id;
        this.createTime = createTime;
        this.title = title;

    }

    public SubmitFeedBackItem() {

    }

    /**
     * Two items of this type are equal when their content strings match, whatever their ids, and a
     * null content makes the result false. Any other object falls back to identity, which gives
     * false here.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof SubmitFeedBackItem) {
            SubmitFeedBackItem other = (SubmitFeedBackItem) o;
            return content == null ? false : content.equals(other.content);
        } else {
            return super.equals(o);
        }
    }
}
