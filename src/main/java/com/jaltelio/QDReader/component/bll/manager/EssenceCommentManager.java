/*
 * Passes essence chapter comment reads, saves and deletions, keyed by book and chapter, straight
 * to EssenceChapterCommentDao, through a lazily created shared instance.
 */
package com.jaltelio.QDReader.component.bll.manager;

import com.jaltelio.QDReader.component.cache.EssenceChapterCommentDao;
import com.jaltelio.QDReader.component.entity.EssenceChapterCommentListEntry;

public class EssenceCommentManager
{
  private static EssenceCommentManager instance;

  /**
   * Synchronized on the class, so concurrent first calls still create only one instance.
   */
  public static synchronized EssenceCommentManager getInstance()
  {
    if (instance == null)
      instance = new EssenceCommentManager();
    return instance;
  }

  private EssenceCommentManager()
  {
  }

  public EssenceChapterCommentListEntry getEssenceComment(long bookId, long chapterId)
  {
    return EssenceChapterCommentDao.getChapterComment(bookId, chapterId);
  }

  public boolean saveEssenceComment(EssenceChapterCommentListEntry entry)
  {
    return EssenceChapterCommentDao.insertChapterComment(entry);
  }

  /**
   * ChapterManager calls this when a chapter is bought, dropping the stored comment for that
   * chapter.
   */
  public boolean removeEssenceComment(long bookId, long chapterId)
  {
    return EssenceChapterCommentDao.deleteChapterComment(bookId, chapterId);
  }

  public boolean removeEssenceComments(long bookId)
  {
    return EssenceChapterCommentDao.deleteChapterComments(bookId);
  }
}
