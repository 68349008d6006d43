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
     * Lazy singleton, synchronized on every call.
     */
    public static synchronized AuthorCommentsManager getInstance()
    {
        if (instance == null)
        {
            instance = new AuthorCommentsManager();
        }
        return instance;
    }

    /**
     * Despite its name, this only queries AuthorCommentDao.hasComment and deletes nothing.
     */
    public boolean deleteAuthorComments(long l, long l1)
    {
        return AuthorCommentDao.hasComment(l, l1);
    }

    public boolean hasAuthorComments(long l)
    {
        return AuthorCommentDao.hasComments(l);
    }

    public AuthorCommentsInfo loadAuthorComments(long l, long l1)
    {
        return AuthorCommentDao.load(l, l1);
    }

    public boolean saveAuthorComments(AuthorCommentsInfo authorcommentsinfo)
    {
        return AuthorCommentDao.save(authorcommentsinfo);
    }
}
