/*
 * Adds no behaviour of its own. The constructor passes both ids to ChapterCommentLoader, which
 * does all the loading.
 */
package com.jaltelio.QDReader.component.bll;

/**
 * The essence comment loading of ChapterCommentLoader under a name that does not clash with the
 * reader engine's own ChapterCommentLoader.
 */
public class EssenceCommentLoader extends ChapterCommentLoader {

    public EssenceCommentLoader(long bookId, long chapterId) {
        super(bookId, chapterId);
    }
}
