/*
 * Adds preparation, end and progress (total, done) events to the chapter content events.
 */
package com.jaltelio.QDReader.component.bll.callback;

public interface ChapterProgressCallback extends ChapterContentCallback
{

    public abstract void onEnd();

    public abstract void onPrepared();

    public abstract void onProgress(long total, long done);
}
