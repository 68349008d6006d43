package com.jaltelio.QDReader.component.bll.callback;

/**
 * Chapter loading of an EPUB book: the chapter content callbacks plus the download steps that
 * only EPUB chapters go through.
 */
public interface EpubChapterCallback extends ChapterContentCallback
{

    public abstract void onEnd();

    public abstract void onPrepared();

    public abstract void onProgress(long current, long total);
}
