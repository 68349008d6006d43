/*
 * Process-wide LRU cache of laid-out chapter content, keyed by strings built from chapter and book
 * ids. Each entry counts 25000 if its first page is epub, or otherwise the largest end line among
 * its pages, against a budget of 100000. When an entry leaves the cache, its epub page items are
 * released, unless the same object is being put back or it is the value moveEntry is relocating.
 * Content is stored under "chapterId_bookId_new" and looked up under "chapterId_bookId" first.
 */
package com.jaltelio.QDReader.readerengine.cache;

import android.support.v4.util.LruCache;

import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.readerengine.entity.ChapterContent;
import com.jaltelio.QDReader.readerengine.entity.QDPageCategory;
import com.jaltelio.QDReader.readerengine.entity.qd.QDRichPageType;
import com.jaltelio.QDReader.readerengine.entity.qd.EpubPage;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class PageCache
{
    private static volatile PageCache instance;

    private LruCache<String, ChapterContent> cache;

    /**
     * Non-null only inside moveEntry while it removes keys, so entryRemoved can tell which value
     * must not be released.
     */
    private ChapterContent movingValue;

    public static PageCache getInstance()
    {
        // The lock is taken on every call, not only while the instance is being created.
        synchronized (PageCache.class)
        {
            if (instance == null)
            {
                instance = new PageCache();
            }
        }
        return instance;
    }

    private PageCache()
    {
        resetCache();
    }

    public void resetCache()
    {
        if (cache != null)
        {
            // evictAll calls entryRemoved for every entry, so epub items are released before the
            // old cache is replaced.
            cache.evictAll();
            cache = null;
        }

        // The limit is in the units returned by sizeOf, so exactly four epub chapters (4 × 25000)
        // fill it.
        cache = new LruCache<String, ChapterContent>(100000)
        {
            @Override
            protected void entryRemoved(boolean evicted, String key, ChapterContent oldValue,
                             ChapterContent newValue)
            {
                super.entryRemoved(evicted, key, oldValue, newValue);
                // Releasing is skipped when the same object is put back under its key, or when the
                // value is the one being moved.
                if (oldValue != null && oldValue != newValue && oldValue != movingValue)
                {
                    if (oldValue.getLines() != null && oldValue.getLines().size() > 0)
                        for (PageInfo pageInfo : oldValue.getLines())
                        {
                            // Only EpubPage items hold something to release; other page kinds are
                            // simply dropped.
                            if (pageInfo instanceof EpubPage)
                            {
                                EpubPage epubPage = (EpubPage) pageInfo;
                                epubPage.getEpubItem().release();
                            }
                        }
                }
            }

            // epub 章节按固定大小计，其余按页的最大结束行计
            @Override
            protected int sizeOf(String key, ChapterContent value)
            {
                int count = 0;
                boolean isEpub = false;
                // The first page's category decides how the whole chapter is sized.
                if (value.getLines() != null && value.getLines().size() > 0)
                    isEpub = value.getLines().get(0).getCategory() == QDPageCategory.PAGE_CATEGORY_QD_EPUB;
                if (isEpub)
                {
                    count = 25000;
                }
                else
                    for (int i = 0; i < value.getLines().size(); i++)
                    {
                        PageInfo pageInfo = value.getLines().get(i);
                        count = count < pageInfo.getEndLine() ? pageInfo.getEndLine() : count;
                    }
                return count;
            }

            ;
        };
    }

    public void removePagesByType(long bookId, QDRichPageType pageType)
    {
        ArrayList<String> removeList = new ArrayList<String>();
        // Iterates over a snapshot, so removing entries afterwards does not disturb the iteration;
        // keys are matched by containing the decimal book id anywhere.
        Iterator<Map.Entry<String, ChapterContent>> iterator = cache.snapshot().entrySet().iterator();
        while (iterator.hasNext())
        {

            Map.Entry<String, ChapterContent> entry = iterator.next();
            String key = entry.getKey();
            ChapterContent chapterContent = entry.getValue();
            if (key.contains(String.valueOf(bookId)))
            {
                // Entries with no pages are never removed here.
                if (chapterContent.getLines().size() > 0)
                {

                    if (pageType == QDRichPageType.PAGE_TYPE_ALL)
                    {
                        removeList.add(key);
                    }
                    else
                    {
                        // Apart from PAGE_TYPE_ALL, the page type of the first page decides for
                        // the whole chapter.
                        if (chapterContent.getLines().get(0).getPageType() == pageType)
                            removeList.add(key);
                    }
                }
            }
        }
        for (String key : removeList)
        {
            // Each removal goes through entryRemoved, so epub items of removed chapters are
            // released.
            cache.remove(key);
        }
    }

    public void putChapterContent(long bookId, long chapterId, ChapterContent chapterContent)
    {
        // Chapter 42 of book 7 is stored as "42_7_new"; a different object already under that key
        // has its epub items released.
        cache.put(chapterId + "_" + bookId + "_new", chapterContent);
    }

    public ChapterContent getChapterContent(long bookId, long chapterId)
    {
        ChapterContent chapterContent = null;
        try
        {
            // The key without the suffix is tried first, then the "_new" key; a hit also makes the
            // entry most recently used.
            chapterContent = cache.get(chapterId + "_" + bookId);
            if (chapterContent == null)
                chapterContent = cache.get(chapterId + "_" + bookId + "_new");
        }
        catch (Exception e)
        {
            // Any exception is logged, and the method returns whatever was found before it,
            // possibly null.
            Logger.exception(e);
        }
        return chapterContent;
    }

    public void removeChapterContent(long bookId, long chapterId)
    {
        // Removes only the key without the suffix; content stored by putChapterContent under
        // "_new" stays.
        cache.remove(chapterId + "_" + bookId);
    }

    /**
     * Returns true only if targetKey already had a value, which is then replaced and released.
     * The source value is moved from sourceKey to targetKey without being released.
     */
    public boolean moveEntry(String targetKey, String sourceKey)
    {
        boolean result = false;
        ChapterContent sourceValue = cache.get(sourceKey);
        if (sourceValue != null)
        {
            ChapterContent targetValue = cache.get(targetKey);
            result = targetValue != null;
            // Set before the removals so entryRemoved releases the target's epub items but not
            // those of the source being moved.
            movingValue = sourceValue;
            try
            {
                cache.remove(sourceKey);
                cache.remove(targetKey);
            }
            finally
            {
                // Cleared in finally so that a failed removal cannot leave later evictions
                // skipping this value.
                movingValue = null;
            }
            // Put back only after both keys are gone, so the moved value is now the only entry
            // under targetKey.
            cache.put(targetKey, sourceValue);
        }
        return result;
    }


}
