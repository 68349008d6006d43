package com.jaltelio.QDReader.component.bll.callback;

/**
 * Chapter loading of an EPUB book, with the download steps of ChapterProgressCallback.
 */
public interface EpubChapterCallback extends ChapterProgressCallback
{
}
