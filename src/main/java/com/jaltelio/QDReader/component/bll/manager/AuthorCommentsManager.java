/*
 * Lazily created singleton whose methods forward straight to static AuthorCommentDao calls for
 * checking, loading and saving a book's author comments, keyed by book id and chapter id.
 */
package com.jaltelio.QDReader.component.bll.manager;

import com.jaltelio.QDReader.component.cache.AuthorCommentDao;
import com.jaltelio.QDReader.component.entity.AuthorCommentsInfo;

public class AuthorCommentsManager
{

    private static AuthorCommentsManager instance;

    private AuthorCommentsManager()
    {
    }

    /**
     * Synchronized on the class so concurrent first calls cannot create two instances; every later
     * call also takes the lock.
     */
    public static synchronized AuthorCommentsManager getInstance()
    {
        if (instance == null)
        {
            instance = new AuthorCommentsManager();
        }
        return instance;
    }

    public boolean deleteAuthorComments(long qdBookId, long chapterId)
    {
        return AuthorCommentDao.hasComment(qdBookId, chapterId);
    }

    public boolean hasAuthorComments(long qdBookId)
    {
        return AuthorCommentDao.hasComments(qdBookId);
    }

    public AuthorCommentsInfo loadAuthorComments(long qdBookId, long chapterId)
    {
        return AuthorCommentDao.load(qdBookId, chapterId);
    }

    public boolean saveAuthorComments(AuthorCommentsInfo authorComments)
    {
        return AuthorCommentDao.save(authorComments);
    }
}
