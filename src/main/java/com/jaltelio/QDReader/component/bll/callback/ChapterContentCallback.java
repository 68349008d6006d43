/*
 * Receives chapter content loading events: a start, each loaded chapter item with a long, errors
 * keyed by an int or a long id, and completion.
 */
package com.jaltelio.QDReader.component.bll.callback;

import com.jaltelio.QDReader.component.entity.ChapterContentItem;

public interface ChapterContentCallback
{

    public abstract void onChapterContent(ChapterContentItem chaptercontentitem, long l);

    public abstract void onError(String s, int i);

    public abstract void onErrorWithId(String s, long l);

    public abstract void onFinished(boolean flag);

    public abstract void onStart();
}
