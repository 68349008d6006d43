/*
 * Plain data holder for one role story, filled by Gson through its capitalised private fields,
 * which must match the server's JSON keys exactly. Only Name and Type have setters, which is all
 * the locally added rows need. Fields absent from a reply stay null or zero.
 */
package com.jaltelio.QDReader.component;

/**
 * One story of a book role, read by Gson under the server's names. The role pages also add rows of
 * their own (a "more" row, a tip row) with only Name and Type set.
 */
public class StoryItem {
    /**
     * Field names are the JSON keys Gson reads, so renaming a field changes which key fills it.
     */
    private String StoryName;
    private long ChapterId;
    private String ChapterName;
    private String Content;
    private String Name;
    private int Type;

    public String getStoryName() {
        return StoryName;
    }

    public long getChapterId() {
        return ChapterId;
    }

    public String getChapterName() {
        return ChapterName;
    }

    public String getContent() {
        return Content;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }
}
