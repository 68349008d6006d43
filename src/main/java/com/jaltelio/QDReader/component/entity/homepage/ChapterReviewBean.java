/*
 * Carries the chapter review count and list as Gson parses them. setChapterReviewList replaces the
 * list while count keeps its parsed value, so the two may differ.
 */
package com.jaltelio.QDReader.component.entity.homepage;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Gson model of the chapter review block.
 */
public class ChapterReviewBean {
    /**
     * Taken from the server, not computed from the list.
     */
    @SerializedName("Count")
    private int count;
    @SerializedName("ChapterReviewList")
    private List<ChapterReviewListBean> chapterReviewList;

    public int getCount() {
        return count;
    }

    public List<ChapterReviewListBean> getChapterReviewList() {
        return chapterReviewList;
    }

    public void setChapterReviewList(List<ChapterReviewListBean> chapterReviewList) {
        this.chapterReviewList = chapterReviewList;
    }
}
