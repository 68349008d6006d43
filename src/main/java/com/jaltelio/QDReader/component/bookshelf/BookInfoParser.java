/*
 * Holds the result of parsing one book-info JSON response: the book, its chapters and volumes,
 * plus a reload flag, a result code and chapter update times that subclasses fill in. parse builds
 * these from org.json objects, and each getter returns whatever the last parse left, so read them
 * only after parse returns true.
 */
package com.jaltelio.QDReader.component.bookshelf;

import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.component.entity.VolumeItem;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookInfoParser
{
    protected BookItem book;
    protected ArrayList<ChapterUpdate> chapterUpdates;
    protected ArrayList<ChapterItem> chapters;
    protected String jsonText;
    protected String message;
    protected int reloadFlag;
    protected int result;
    protected ArrayList<VolumeItem> volumes;

    public BookItem getBook()
    {
        return this.book;
    }

    public ArrayList<ChapterUpdate> getChapterUpdates()
    {
        return this.chapterUpdates;
    }

    public ArrayList<ChapterItem> getChapters()
    {
        return this.chapters;
    }

    public int getReloadFlag()
    {
        return this.reloadFlag;
    }

    public int getResult()
    {
        return this.result;
    }

    public ArrayList<VolumeItem> getVolumes()
    {
        return this.volumes;
    }

    /**
     * Returns true only when the top-level Result is 0 and both the Chapters and Volumes arrays
     * are present. optInt also gives 0 when Result is missing, so that case passes too. A missing
     * Data object, a missing array or a non-object element makes a call throw, which is logged and
     * reported as false. Chapters and volumes are added in array order.
     */
    public boolean parse(String content)
    {
        boolean bool = false;
        this.jsonText = content;
        try
        {
            JSONObject json = new JSONObject(this.jsonText);
            if ((json != null) && (json.optInt("Result") == 0)) {
                JSONObject data = json.optJSONObject("Data");
                this.book = new BookItem(data);
                JSONArray array = data.getJSONArray("Chapters");
                this.chapters = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    this.chapters.add(new ChapterItem((JSONObject) array.opt(i)));
                }
                array = data.getJSONArray("Volumes");
                this.volumes = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    this.volumes.add(new VolumeItem((JSONObject) array.opt(i)));
                }
                bool = true;
            }
        }
        catch (Exception e)
        {
            Logger.exception(e);
            bool = false;
        }
        return bool;
    }

    public class ChapterUpdate
    {
        public long chapterId;
        public long updateTime;
    }
}
