/*
 * Keeps one book's chapter list in memory and indexes it by chapter id for lookups of position,
 * next chapter, VIP order and volume starts. Managers are kept per book id in an LRU cache of
 * three; each one loads its chapters from the local store as soon as it is created. fetchChapters
 * asks the server for changes since the newest chapter update time and parses the reply in
 * handleResponse. mergeChapters then writes new and changed chapters and the volumes to the store
 * and reloads the list, so the indexes follow the store. Content downloads go to
 * ChapterContentLoader, with each callback wrapped so the chapter id stays in pendingCallbacks
 * until the loader finishes or reports an error.
 */
package com.jaltelio.QDReader.component.bll.manager;

import android.support.v4.util.LongSparseArray;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.bll.ChapterContentLoader;
import com.jaltelio.QDReader.component.bll.callback.ChapterContentCallback;
import com.jaltelio.QDReader.component.bookshelf.BookInfoParser;
import com.jaltelio.QDReader.component.bookshelf.ParserFactory;
import com.jaltelio.QDReader.component.cache.ChapterDao;
import com.jaltelio.QDReader.component.cache.VolumeDao;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.ChapterContentItem;
import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.component.entity.VolumeItem;
import com.jaltelio.QDReader.component.statistics.ChannelCodes;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.codec.TextEncoder;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import org.json.JSONObject;

import com.jaltelio.QDReader.component.ResourceIds;

public class ChapterManager
{
  /**
   * Holds one manager per book id. Because sizeOf counts each manager as 1, the capacity of 3
   * means three managers, and asking for a fourth book evicts the least recently used one.
   */
  private static LruCache<Long, ChapterManager> instanceCache;
  /**
   * Chapters in reading order. In offline mode they are sorted by sortChapters; otherwise the
   * store's index order is used. Each reload replaces the whole list.
   */
  private ArrayList<ChapterItem> chapters;
  /**
   * Chapter id to item. The field is volatile because buildIndexes swaps in a newly filled map
   * rather than editing this one.
   */
  private volatile LongSparseArray<ChapterItem> chapterIndexMap;
  /**
   * Chapter id to its position in chapters.
   */
  private volatile LongSparseArray<Integer> chapterPositions;
  /**
   * Chapter id to its position counted among VIP chapters only.
   */
  private volatile LongSparseArray<Integer> vipChapterPositions;
  /**
   * Reset to a new empty list on every index rebuild and emptied by clearPending.
   */
  private ArrayList<Long> pendingChapterIds;
  /**
   * Set while fetchChapters is running; a second call made in that time returns -20020 at once.
   */
  private boolean loading = false;
  /**
   * This flag and offline, freeLimit and freeLimitMsg are taken from the Data object of the last
   * successful chapter-list reply.
   */
  private boolean enableDownloadAll = true;
  private long bookId;
  private boolean offlineMode;
  /**
   * Start time of the latest fetch; durations reported to ChannelCodes are measured from it.
   */
  private long lastRequestTime = 0L;
  private boolean offline;
  private boolean freeLimit;
  private String freeLimitMsg;
  /**
   * Per-chapter values that callers store and read back; only clearCaches empties them.
   */
  private LongSparseArray<JSONObject> jsonCache = new LongSparseArray<>();
  private LongSparseArray<String> stringCache = new LongSparseArray<>();
  /**
   * Chapter ids with a download in progress. Each wrapCallback call adds one entry and each finish
   * or error removes one, so an id wrapped twice stays listed until both wrappers end.
   */
  private Vector<Long> pendingCallbacks = new Vector<>();
  private VolumeItem currentVolume;
  /**
   * Reset at the start of every fetch and set by mergeChapters when the reply held ids not yet
   * indexed.
   */
  private boolean hasNewChapters;
  /**
   * The server's reload flag from the last parsed reply; it is kept until the next parse or
   * setReloaded.
   */
  private boolean reloaded;

  /**
   * On a new instance every collection is still null, so clearAll does nothing; reload then reads
   * the store on the calling thread before the constructor returns.
   */
  private ChapterManager(long bookId, boolean offlineMode)
  {
    this.bookId = bookId;
    this.offlineMode = offlineMode;
    clearAll();
    reload();
  }

  /**
   * Called only from getInstance, which holds the class lock, so the cache is created once.
   */
  private static void initCache()
  {
    if (instanceCache == null)
      instanceCache = new LruCache<Long, ChapterManager>(3)
      {
        // Defers to the base class, so an evicted manager is dropped without any cleanup of its
        // state.
        @Override
        protected void entryRemoved(boolean evicted, Long key, ChapterManager oldValue, ChapterManager newValue)
        {
          super.entryRemoved(evicted, key, oldValue, newValue);
        }

        @Override
        protected int sizeOf(Long key, ChapterManager value)
        {
          return 1;
        }
      };
  }

  private void reload()
  {
    loadChapters();
  }

  /**
   * Synchronized so two reloads on one manager cannot interleave their list and index rebuilds.
   * Offline mode reads all chapters and sorts them in memory; otherwise the store's order by index
   * is trusted.
   */
  private synchronized void loadChapters()
  {
    ChapterDao chapterDao = new ChapterDao(this.bookId, QDUserManager.getInstance().getUserId());
    if (this.offlineMode)
    {
      this.chapters = chapterDao.getChapters();
      sortChapters();
    }
    else
    {
      this.chapters = chapterDao.getChaptersByIndex();
    }
    buildIndexes();
  }

  private void buildIndexes()
  {
    // The maps are filled aside and put in place when whole: a lookup from another thread during a reload
    // would otherwise find a new, still empty map, and the chapter it loads would fail as missing.
    LongSparseArray<ChapterItem> chapterIndexMap = new LongSparseArray<>();
    LongSparseArray<Integer> chapterPositions = new LongSparseArray<>();
    LongSparseArray<Integer> vipChapterPositions = new LongSparseArray<>();
    this.pendingChapterIds = new ArrayList<>();
    if (this.chapters != null)
    {
      // Counts VIP chapters only. For example, [free, VIP A, free, VIP B] maps A to 0 and B to 1,
      // while their plain positions are 1 and 3. Null entries are skipped but keep their slot, so
      // positions still match list indexes.
      int vipIndex = 0;
      for (int position = 0; position < this.chapters.size(); position++)
      {
        ChapterItem chapterItem = this.chapters.get(position);
        if (chapterItem != null)
        {
          chapterIndexMap.put(chapterItem.ChapterId, chapterItem);
          chapterPositions.put(chapterItem.ChapterId, Integer.valueOf(position));
          if (chapterItem.IsVip == 1)
          {
            vipChapterPositions.put(chapterItem.ChapterId, Integer.valueOf(vipIndex));
            vipIndex++;
          }
        }
      }
    }
    this.chapterIndexMap = chapterIndexMap;
    this.chapterPositions = chapterPositions;
    this.vipChapterPositions = vipChapterPositions;
  }

  /**
   * The offlineMode argument matters only when a manager is created; a cached manager keeps the
   * mode it was made with. The class lock stops two threads from building two managers for the
   * same book.
   */
  public static synchronized ChapterManager getInstance(long bookId, boolean offlineMode)
  {
    initCache();
    ChapterManager chapterManager = instanceCache.get(Long.valueOf(bookId));
    if (chapterManager == null)
    {
      chapterManager = new ChapterManager(bookId, offlineMode);
      instanceCache.put(Long.valueOf(bookId), chapterManager);
    }
    return chapterManager;
  }

  /**
   * The next getInstance call for this book builds a new manager from the store.
   */
  public static synchronized void removeInstance(long bookId)
  {
    if (instanceCache != null)
      instanceCache.remove(Long.valueOf(bookId));
  }

  /**
   * A VIP chapter counts as downloaded only when its VIP cache file exists. A free chapter counts
   * when either the VIP path or the plain cache path exists. An unknown id, or no index, gives
   * false.
   */
  public boolean hasDownloaded(long chapterId)
  {
    boolean downloaded = false;
    if (this.chapterIndexMap != null)
    {
      ChapterItem chapterItem = this.chapterIndexMap.get(chapterId);
      if (chapterItem != null)
        if (chapterItem.IsVip == 1)
        {
          File vipFile = new File(ChapterContentLoader.getVipCachePath(this.bookId, chapterItem));
          downloaded = vipFile.exists();
        }
        else
        {
          File file = new File(ChapterContentLoader.getVipCachePath(this.bookId, chapterItem));
          if (!file.exists())
            downloaded = new File(ChapterContentLoader.getCachePath(this.bookId, chapterItem)).exists();
          else
            downloaded = true;
        }
    }
    return downloaded;
  }

  public ChapterItem getNextChapter(long chapterId)
  {
    ChapterItem chapterItem = null;
    // A missing id gives -1. The size of the position map, with one entry per distinct id, is
    // taken as the chapter count. With 10 chapters, position 8 returns chapter 9 and position 9
    // returns null.
    int position = this.chapterPositions.get(chapterId, Integer.valueOf(-1)).intValue();
    if ((position >= 0) && (position < -1 + this.chapterPositions.size()))
      chapterItem = this.chapters.get(position + 1);
    return chapterItem;
  }

  public boolean isLastChapter(long chapterId)
  {
    boolean last = false;
    if ((this.chapterPositions != null) && (this.chapters != null))
    {
      // A missing id gives -1. On an empty list, size minus 1 is also -1, so every id then counts
      // as the last chapter.
      int position = this.chapterPositions.get(chapterId, Integer.valueOf(-1)).intValue();
      if (position == -1 + this.chapters.size())
        last = true;
    }
    return last;
  }

  @SuppressWarnings("unchecked")
  public ArrayList<ChapterItem> getChapters()
  {
    // The clone is shallow: the list is new, but the ChapterItem objects are the ones the manager
    // holds.
    if (this.chapters != null)
      return (ArrayList<ChapterItem>)this.chapters.clone();
    return null;
  }

  /**
   * Sort order is IsVip ascending, then VolumeCode read as a number with empty as -1, then
   * ShowOrder, then UpdateTime; a null item sorts before a non-null one. For example, a free
   * chapter in volume 5 comes before a VIP chapter in volume 1.
   */
  private void sortChapters()
  {
    Comparator comparator = new Comparator()
    {
      @Override
      public int compare(Object first, Object second)
      {
        return compareChapters((ChapterItem)first, (ChapterItem)second);
      }

      public int compareChapters(ChapterItem first, ChapterItem second)
      {
        long secondVolume = -1L;
        int result = -1;
        if ((first == null) && (second == null))
          result = 0;
        else if ((first != null) && (second != null))
        {
          if (first.IsVip > second.IsVip)
            result = 1;
          else if (first.IsVip >= second.IsVip)
          {
            long firstVolume = -1L;
            // If a VolumeCode does not parse, the exception is logged and the value stays -1. A
            // failure on the first code also skips parsing the second, so both compare as -1.
            try
            {
              if (TextUtils.isEmpty(first.VolumeCode))
                firstVolume = -1L;
              else
                firstVolume = Long.parseLong(first.VolumeCode);
              if (!TextUtils.isEmpty(second.VolumeCode))
                secondVolume = Long.parseLong(second.VolumeCode);
            }
            catch (Exception exception)
            {
              Logger.exception(exception);
            }
            if (firstVolume > secondVolume)
              result = 1;
            else if (firstVolume >= secondVolume)
            {
              if (first.ShowOrder > second.ShowOrder)
                result = 1;
              else if (first.ShowOrder >= second.ShowOrder)
              {
                if (first.UpdateTime > second.UpdateTime)
                  result = 1;
                else if (first.UpdateTime >= second.UpdateTime)
                  result = 0;
              }
            }
          }
        }
        else if (first != null)
          result = 1;
        return result;
      }
    };
    Collections.sort(this.chapters, comparator);
  }

  public ChapterItem getChapter(long chapterId)
  {
    ChapterItem chapterItem;
    // Returns null when the map is missing or empty, and logs which of the two cases it was.
    if ((this.chapterIndexMap != null) && (this.chapterIndexMap.size() > 0))
      chapterItem = this.chapterIndexMap.get(chapterId);
    else
    {
      if (this.chapterIndexMap == null)
        Logger.e("map is null");
      else if (this.chapterIndexMap.size() == 0)
        Logger.e("map size 0");
      chapterItem = null;
    }
    return chapterItem;
  }

  public ChapterItem getChapterAt(int index)
  {
    // Only the upper bound is checked, so callers must pass a non-negative index.
    if ((this.chapters != null) && (this.chapters.size() > 0) && (index < this.chapters.size()))
      return this.chapters.get(index);
    return null;
  }

  /**
   * An unknown id maps to 0.
   */
  public int getChapterIndex(long chapterId)
  {
    int index;
    // A missing map also gives 0, which callers cannot tell apart from the first chapter's
    // position.
    if (this.chapterPositions == null)
      index = 0;
    else
    {
      Integer position = this.chapterPositions.get(chapterId);
      if (position == null)
      {
        index = 0;
      }
      else
      {
        index = position.intValue();
      }
    }
    return index;
  }

  public long getChapterId(int index)
  {
    long chapterId;
    // An empty list, or an index outside 0 to size minus 1, gives 0.
    if ((this.chapters == null) || (this.chapters.size() == 0) || (index < 0) || (index > -1 + this.chapters.size()))
      chapterId = 0L;
    else
      chapterId = this.chapters.get(index).ChapterId;
    return chapterId;
  }

  public String getChapterName(long chapterId)
  {
    ChapterItem chapterItem = this.chapterIndexMap.get(chapterId);
    if (chapterItem != null)
      return chapterItem.ChapterName;
    // An id that is not in the index gives an empty name.
    return "";
  }

  public int getChapterCount()
  {
    if (this.chapters == null)
      return 0;
    return this.chapters.size();
  }

  public int fetchChapters(boolean fullReload, boolean sendChapterList)
  {
    // The public entry point; it passes false for the flag that the three-argument form does not
    // use.
    return fetchChapters(false, fullReload, sendChapterList);
  }

  protected int fetchChapters(boolean reserved, boolean fullReload, boolean sendChapterList)
  {
    // The timestamp is set before the loading check, so even a call rejected as busy moves the
    // start time used for reported durations.
    this.lastRequestTime = System.currentTimeMillis();
    int result;
    if (this.loading)
    {
      result = -20020;
    }
    else
    {
      this.loading = true;
      this.hasNewChapters = false;
      BookItem bookItem = BookShelfManager.getInstance().findByQdBookId(this.bookId);
      long lastUpdateTime = 0L;
      long position;
      // For a book on the shelf, the request is incremental from the newest local UpdateTime;
      // otherwise, or when fullReload is set, 0 asks for the whole list.
      if (bookItem != null)
      {
        lastUpdateTime = getLatestUpdateTime();
        position = bookItem.Position;
      }
      else
      {
        position = 0L;
      }
      if (fullReload)
        lastUpdateTime = 0L;
      int type = 1;
      String chapterList = "";
      StringBuilder builder = new StringBuilder();
      // Type 0 sends the local list as "|id|volume" pairs, skipping id -10000. The leading bar is
      // dropped before encoding: chapters 11 and 12 in volume 2 become "11|2|12|2".
      if (sendChapterList)
      {
        type = 0;
        try
        {
          for (int i = 0; i < this.chapters.size(); i++)
          {
            ChapterItem chapterItem = this.chapters.get(i);
            if (chapterItem.ChapterId != -10000L)
            {
              builder.append("|");
              builder.append(chapterItem.ChapterId);
              builder.append("|");
              builder.append(chapterItem.VolumeCode);
            }
          }
        }
        catch (OutOfMemoryError error)
        {
          Logger.exception(error);
        }
        chapterList = builder.toString();
        if (chapterList.length() > 0)
        {
          try
          {
            chapterList = TextEncoder.encode(chapterList.substring(1));
          }
          catch (Exception exception)
          {
            chapterList = "";
            Logger.exception(exception);
          }
        }
      }
      System.currentTimeMillis();
      String url = Urls.getChapterListUrl(this.bookId, lastUpdateTime, type, chapterList);
      QDHttpClient client = new QDHttpClient.Builder().build();
      QDHttpResp resp;
      try
      {
        resp = client.executeRequest(url);
      }
      catch (Exception exception)
      {
        Logger.exception(exception);
        resp = null;
      }
      // A request that throws or returns nothing gives -10000.
      if (resp == null)
      {
        this.loading = false;
        result = -10000;
      }
      else
      {
        // Only replies with sub-code 2 report their timing here.
        if (resp.getSubCode() == 2)
          reportResult(resp.isSuccess(), System.currentTimeMillis() - this.lastRequestTime, resp.getElapsed(), resp.isSuccess() ? null : String.valueOf(resp.getCode()));
        if (!resp.isSuccess())
        {
          this.loading = false;
          result = resp.getCode();
        }
        else
        {
          try
          {
            // A runtime exception from parsing or merging clears loading before it is rethrown, so
            // later fetches are not blocked.
            result = handleResponse(resp, position);
          }
          catch (RuntimeException exception)
          {
            this.loading = false;
            throw exception;
          }
          // This runs on any successful reply, even when handleResponse returned an error.
          // IsOffline is set to 1 when Data says the book is offline, or when Data is absent and
          // result is -101 with the shujibucunzai message, or when result is -7007; otherwise it
          // is set to 0.
          try
          {
            JSONObject json = resp.toJson();
            if (json != null)
            {
              JSONObject data = json.optJSONObject("Data");
              if (data != null)
              {
                this.enableDownloadAll = data.optInt("EnableDownloadAll", 1) == 1;
                this.offline = data.optInt("IsOffline", 0) == 1;
                if (this.offline)
                {
                  if (bookItem != null)
                    BookShelfManager.getInstance().setBookSetting(bookItem.BookId, "IsOffline", "1");
                }
                else if (bookItem != null)
                  BookShelfManager.getInstance().setBookSetting(bookItem.BookId, "IsOffline", "0");
                this.freeLimit = "1".equals(data.optString("IsFreeLimit", "0"));
                this.freeLimitMsg = data.optString("IsFreeLimitMsg", "");
                updateCoverCache(data.optString("BookCoverImgHashCode"), this.bookId);
              }
              else if ((result == -101) && (json.optString("Message").equals(AppContext.getInstance().getString(ResourceIds.StringIds.shujibucunzai))))
              {
                if (bookItem != null)
                  BookShelfManager.getInstance().setBookSetting(bookItem.BookId, "IsOffline", "1");
              }
              else if (result == -7007)
              {
                if (bookItem != null)
                  BookShelfManager.getInstance().setBookSetting(bookItem.BookId, "IsOffline", "1");
              }
              else if (bookItem != null)
              {
                BookShelfManager.getInstance().setBookSetting(bookItem.BookId, "IsOffline", "0");
              }
            }
          }
          catch (Exception exception)
          {
            reportResult(false, System.currentTimeMillis() - this.lastRequestTime, -1L, String.valueOf(-10006));
            Logger.exception(exception);
          }
          catch (OutOfMemoryError error)
          {
            Logger.exception(error);
          }
          // loading is cleared only after the book settings are written.
          this.loading = false;
        }
      }
    }
    return result;
  }

  /**
   * After a purchase this drops the chapter's cached content and comment data, then loads the
   * content online again with type 3.
   */
  public void onChapterBought(ChapterItem chapterItem, ChapterContentCallback callback)
  {
    if (chapterItem != null)
    {
      ChapterContentLoader.deleteChapter(this.bookId, chapterItem);
      EssenceCommentManager.getInstance().removeEssenceComment(this.bookId, chapterItem.ChapterId);
      AuthorCommentsManager.getInstance().deleteAuthorComments(this.bookId, chapterItem.ChapterId);
      ParagraphCommentManager.getInstance().updateCommentCount(this.bookId, chapterItem.ChapterId);
      ParagraphCommentManager.getInstance().deleteCommentsByBook(this.bookId, chapterItem.ChapterId);
      startDownload(3, chapterItem.ChapterId, false, callback);
    }
  }

  /**
   * A parse failure returns the parser's code. A reload flag of 1 wipes the stored chapters and
   * volumes, the list and the id map before merging, so mergeChapters treats every chapter in the
   * reply as new.
   */
  private int handleResponse(QDHttpResp resp, long position)
  {
    System.currentTimeMillis();
    BookItem bookItem = BookShelfManager.getInstance().findByQdBookId(this.bookId);
    BookInfoParser parser = ParserFactory.createBookParser();
    int result;
    if (!parser.parse(resp.getData()))
    {
      result = parser.getResult();
      reportResult(false, System.currentTimeMillis() - this.lastRequestTime, resp.getElapsed(), String.valueOf(result));
    }
    else
    {
      Logger.d("IsReload = " + parser.getReloadFlag());
      this.reloaded = parser.getReloadFlag() == 1;
      if (this.reloaded)
      {
        new ChapterDao(this.bookId, QDUserManager.getInstance().getUserId()).clearChapters();
        new VolumeDao(this.bookId, QDUserManager.getInstance().getUserId()).deleteAll();
        this.chapters.clear();
        this.chapterIndexMap.clear();
      }
      System.currentTimeMillis();
      // A book on the shelf whose fields fail to update gives -20005, and no chapters are merged.
      if ((bookItem != null) && (!BookShelfManager.getInstance().updateBookFields(parser.getBook())))
      {
        reportResult(false, System.currentTimeMillis() - this.lastRequestTime, resp.getElapsed(), String.valueOf(-20005));
        result = -20005;
      }
      else
      {
        System.currentTimeMillis();
        ArrayList<ChapterItem> chapterList = parser.getChapters();
        if (chapterList == null)
        {
          reportResult(false, System.currentTimeMillis() - this.lastRequestTime, resp.getElapsed(), String.valueOf(-20002));
          result = -20002;
        }
        else
        {
          ArrayList<VolumeItem> volumeList = parser.getVolumes();
          if (volumeList == null)
          {
            reportResult(false, System.currentTimeMillis() - this.lastRequestTime, resp.getElapsed(), String.valueOf(-20002));
            result = -20002;
          }
          else
          {
            try
            {
              ArrayList<BookInfoParser.ChapterUpdate> updates = parser.getChapterUpdates();
              for (int i = 0; i < updates.size(); i++)
              {
                BookInfoParser.ChapterUpdate update = updates.get(i);
                ChapterItem chapterItem = getChapter(update.chapterId);
                // Chapters updated on the server lose their cached content and are saved again
                if ((chapterItem != null) && (chapterItem.UpdateTime < update.updateTime))
                {
                  ChapterContentLoader.deleteChapter(this.bookId, chapterItem);
                  chapterItem.UpdateTime = update.updateTime;
                  chapterList.add(chapterItem);
                }
              }
            }
            catch (Exception exception)
            {
              reportResult(false, System.currentTimeMillis() - this.lastRequestTime, resp.getElapsed(), String.valueOf(-10001));
              Logger.exception(exception);
            }
            result = mergeChapters(chapterList, volumeList);
            if (result != 0)
              reportResult(false, System.currentTimeMillis() - this.lastRequestTime, resp.getElapsed(), String.valueOf(result));
            else
              result = ((isReloaded()) && (this.chapterPositions != null) && (this.chapterPositions.get(position) == null)) ? -10022 : result;
            if (chapterList.size() > 0)
            {
              // Counts the chapters after the reading position. With 100 chapters and Position at
              // index 39 the count is 100 - 40 = 60. An unknown Position maps to index 0, which
              // gives 99.
              int unreadCount = getInstance(this.bookId, true).getReverseIndex(getChapterIndex(bookItem == null ? 0L : bookItem.Position));
              BookShelfManager.getInstance().updateUnReadChapter(this.bookId, unreadCount);
              BookItem newBookItem = parser.getBook();
              // The shelf's last chapter changes only when both names are non-empty and they
              // differ.
              if ((newBookItem != null) && (bookItem != null) && (!TextUtils.isEmpty(newBookItem.LastChapterName)) && (!TextUtils.isEmpty(bookItem.LastChapterName)) && (!FormatUtils.equalsNullable(bookItem.LastChapterName, newBookItem.LastChapterName)))
                BookShelfManager.getInstance().updateLastChapter(this.bookId, newBookItem.LastChapterId, newBookItem.LastChapterName, newBookItem.LastChapterTime);
            }
          }
        }
      }
    }
    return result;
  }

  /**
   * Chapters whose id is already indexed are updated and the rest are inserted. A store failure
   * returns -20065 or -20066 before volumes or the list change. On success the volumes are
   * replaced, the user's last update time is raised, and the list and indexes are rebuilt from the
   * store. A null or empty list does nothing and returns 0.
   */
  public int mergeChapters(ArrayList<ChapterItem> chapterList, ArrayList<VolumeItem> volumeList)
  {
    Logger.d("addChapterList size = " + (chapterList == null ? 0 : chapterList.size()));
    if ((chapterList != null) && (chapterList.size() > 0))
    {
      ArrayList<ChapterItem> newChapters = new ArrayList<>();
      ArrayList<ChapterItem> existingChapters = new ArrayList<>();
      long latestChapterId = 0L;
      String latestChapterName = null;
      long latestUpdateTime = 0L;
      for (int i = 0; i < chapterList.size(); i++)
      {
        ChapterItem chapterItem = chapterList.get(i);
        if (this.chapterIndexMap.indexOfKey(chapterItem.ChapterId) > -1)
          existingChapters.add(chapterItem);
        else
          newChapters.add(chapterItem);
        // Tracks the chapter with the largest UpdateTime; on a tie the earlier chapter is kept.
        if (chapterItem.UpdateTime > latestUpdateTime)
        {
          latestChapterId = chapterItem.ChapterId;
          latestChapterName = chapterItem.ChapterName;
          latestUpdateTime = chapterItem.UpdateTime;
        }
      }
      ChapterDao chapterDao = new ChapterDao(this.bookId, QDUserManager.getInstance().getUserId());
      if (!chapterDao.insertChapters(newChapters))
        return -20065;
      if (!chapterDao.updateChapters(existingChapters))
        return -20066;
      if ((newChapters.size() > 0) || (existingChapters.size() > 0))
      {
        VolumeDao volumeDao = new VolumeDao(this.bookId, QDUserManager.getInstance().getUserId());
        volumeDao.replaceAll(volumeList);
        if (newChapters.size() > 0)
          this.hasNewChapters = true;
        else
          this.hasNewChapters = false;
      }
      if ((latestChapterId != 0L) && (!TextUtils.isEmpty(latestChapterName)) && (latestUpdateTime > 0L) && (latestUpdateTime > QDUserManager.getInstance().getLastUpdateTime()))
        QDUserManager.getInstance().setLastUpdateTime(latestUpdateTime);
      reload();
    }
    return 0;
  }

  public void downloadChapter(long chapterId, boolean forceDownload, boolean silent, ChapterContentCallback callback)
  {
    // onStart is sent here unless silent; the loader is built with true as its fourth argument and
    // runs prefetch.
    if ((callback != null) && (!silent))
      callback.onStart();
    new ChapterContentLoader(this.bookId, chapterId, true, forceDownload, wrapCallback(chapterId, callback)).prefetch();
  }

  public void downloadChapterAsync(long chapterId, boolean forceDownload, ChapterContentCallback callback)
  {
    // startDownload wraps the callback a second time, so the id is added to pendingCallbacks twice
    // and removed once by each wrapper.
    startDownload(1, chapterId, forceDownload, wrapCallback(chapterId, callback));
  }

  public void startDownload(int type, long chapterId, boolean forceDownload, ChapterContentCallback callback)
  {
    // Loads with loadOnline; startBatchDownload below builds the same loader but calls
    // loadOffline.
    new ChapterContentLoader(type, this.bookId, chapterId, false, forceDownload, wrapCallback(chapterId, callback)).loadOnline();
  }

  public void startBatchDownload(int type, long chapterId, boolean forceDownload, ChapterContentCallback callback)
  {
    new ChapterContentLoader(type, this.bookId, chapterId, false, forceDownload, wrapCallback(chapterId, callback)).loadOffline();
  }

  public void retryDownload(long chapterId, boolean forceDownload, boolean pending, ChapterContentCallback callback)
  {
    // Uses type 1 and sets the pending flag before loadOffline runs.
    ChapterContentLoader loader = new ChapterContentLoader(1, this.bookId, chapterId, false, forceDownload, wrapCallback(chapterId, callback));
    loader.setPending(pending);
    loader.loadOffline();
  }

  /**
   * The id is added before the wrapper is returned. onFinished and onError remove the wrapped id,
   * but onErrorWithId removes the id the loader reports, which need not be the same.
   */
  private ChapterContentCallback wrapCallback(final long chapterId, final ChapterContentCallback callback)
  {
    ChapterContentCallback wrapper = new ChapterContentCallback()
    {
      @Override
      public void onStart()
      {
        callback.onStart();
      }

      @Override
      public void onChapterContent(ChapterContentItem contentItem, long contentChapterId)
      {
        callback.onChapterContent(contentItem, contentChapterId);
      }

      @Override
      public void onFinished(boolean success)
      {
        ChapterManager.this.pendingCallbacks.remove(Long.valueOf(chapterId));
        callback.onFinished(success);
      }

      @Override
      public void onError(String message, int code)
      {
        ChapterManager.this.pendingCallbacks.remove(Long.valueOf(chapterId));
        callback.onError(message, code);
      }

      @Override
      public void onErrorWithId(String message, long errorChapterId)
      {
        ChapterManager.this.pendingCallbacks.remove(Long.valueOf(errorChapterId));
        callback.onErrorWithId(message, errorChapterId);
      }
    };
    this.pendingCallbacks.add(Long.valueOf(chapterId));
    return wrapper;
  }

  public int getReverseIndex(int index)
  {
    int reverseIndex = 0;
    if ((this.chapters != null) && (this.chapters.size() > 0))
      reverseIndex = -(index + 1) + this.chapters.size();
    return reverseIndex;
  }

  /**
   * Returns the newest UpdateTime in the list, or 0 when the list is empty. fetchChapters sends
   * this as the time to fetch changes from. The list must not be null.
   */
  public long getLatestUpdateTime()
  {
    long latest = 0L;
    for (int i = 0; i < this.chapters.size(); i++)
    {
      ChapterItem chapterItem = this.chapters.get(i);
      if (latest < chapterItem.UpdateTime)
        latest = chapterItem.UpdateTime;
    }
    return latest;
  }

  private void clearAll()
  {
    if (this.chapters != null)
      this.chapters.clear();
    if (this.chapterIndexMap != null)
      this.chapterIndexMap.clear();
    if (this.chapterPositions != null)
      this.chapterPositions.clear();
    if (this.vipChapterPositions != null)
      this.vipChapterPositions.clear();
  }

  /**
   * Synchronized with loadChapters, so the scan does not run during a reload on this manager.
   */
  public synchronized boolean hasVipChapter()
  {
    if (this.chapters != null)
      for (int i = 0; i < this.chapters.size(); i++)
        if (this.chapters.get(i).IsVip == 1)
          return true;
    return false;
  }

  private void reportResult(boolean success, long duration, long elapsed, String errorCode)
  {
    // Every report goes under the DEV_GETCHAPTERLIST tag.
    ChannelCodes.reportFailure(success, duration, elapsed, errorCode, "DEV_GETCHAPTERLIST");
  }

  private void updateCoverCache(String hashCode, long qdBookId)
  {
    // An empty hash or a zero book id is ignored; a hash equal to the stored setting is only
    // logged.
    if ((!TextUtils.isEmpty(hashCode)) && (qdBookId != 0L))
    {
      Logger.d("removeBookCoverCache newHashId:" + hashCode + " bookid:" + qdBookId);
      if (BookShelfManager.getInstance().getBookSettingOrDefault(qdBookId, "BookCoverImgHashCode", "").equals(hashCode))
        Logger.d("book cover no change");
      else
      {
        boolean saved = BookShelfManager.getInstance().setBookSetting(qdBookId, "BookCoverImgHashCode", hashCode);
        Object[] args = new Object[2];
        args[0] = Boolean.valueOf(saved);
        args[1] = hashCode;
        Logger.d(String.format("insert cover db result :%s ----%s", args));
      }
    }
  }

  public void clearPending()
  {
    this.pendingChapterIds.clear();
  }

  public boolean hasNewChaptersFlag()
  {
    return this.hasNewChapters;
  }

  public boolean isReloaded()
  {
    return this.reloaded;
  }

  public void setReloaded(boolean reloaded)
  {
    this.reloaded = reloaded;
  }

  public boolean isEnableDownloadAll()
  {
    return this.enableDownloadAll;
  }

  public boolean isOffline()
  {
    return this.offline;
  }

  public boolean isFreeLimit()
  {
    return this.freeLimit;
  }

  public String getFreeLimitMsg()
  {
    return this.freeLimitMsg;
  }

  /**
   * Splits and writes chapters like mergeChapters and raises the user's last update time, but
   * leaves volumes and hasNewChapters alone; it also logs how long it took.
   */
  public int addChapters(ArrayList<ChapterItem> chapterList)
  {
    long startTime = System.currentTimeMillis();
    Logger.d("addChapterList size = " + (chapterList == null ? 0 : chapterList.size()));
    if ((chapterList != null) && (chapterList.size() > 0))
    {
      ArrayList<ChapterItem> newChapters = new ArrayList<>();
      ArrayList<ChapterItem> existingChapters = new ArrayList<>();
      long latestChapterId = 0L;
      String latestChapterName = null;
      long latestUpdateTime = 0L;
      for (int i = 0; i < chapterList.size(); i++)
      {
        ChapterItem chapterItem = chapterList.get(i);
        if (this.chapterIndexMap.indexOfKey(chapterItem.ChapterId) > -1)
          existingChapters.add(chapterItem);
        else
          newChapters.add(chapterItem);
        if (chapterItem.UpdateTime > latestUpdateTime)
        {
          latestChapterId = chapterItem.ChapterId;
          latestChapterName = chapterItem.ChapterName;
          latestUpdateTime = chapterItem.UpdateTime;
        }
      }
      ChapterDao chapterDao = new ChapterDao(this.bookId, QDUserManager.getInstance().getUserId());
      if (!chapterDao.insertChapters(newChapters))
        return -20065;
      if (!chapterDao.updateChapters(existingChapters))
        return -20066;
      if ((latestChapterId != 0L) && (!TextUtils.isEmpty(latestChapterName)) && (latestUpdateTime > 0L) && (latestUpdateTime > QDUserManager.getInstance().getLastUpdateTime()))
        QDUserManager.getInstance().setLastUpdateTime(latestUpdateTime);
      reload();
      Logger.d("重新初始化一下章节列表:" + (System.currentTimeMillis() - startTime));
    }
    return 0;
  }

  public void setFreeLimit(boolean freeLimit)
  {
    this.freeLimit = freeLimit;
  }

  /**
   * The position maps are not cleared here; they keep their old entries until the next reload.
   */
  public void clearChapters()
  {
    new ChapterDao(this.bookId, QDUserManager.getInstance().getUserId()).clearChapters();
    this.chapters.clear();
    this.chapterIndexMap.clear();
  }

  /**
   * This is true when the chapter's VolumeCode differs from the previous chapter's. The first
   * chapter in the list has no previous one and gives false.
   */
  public boolean isVolumeStart(long chapterId)
  {
    boolean volumeStart = false;
    int index = getChapterIndex(chapterId);
    // Index 0 is excluded, and an unknown id also maps to 0, so both give false.
    if ((this.chapters != null) && (index >= 1) && (index <= -1 + this.chapters.size()))
    {
      ChapterItem current = this.chapters.get(index);
      ChapterItem previous = this.chapters.get(index - 1);
      if ((current != null) && (previous != null) && (!current.VolumeCode.equals(previous.VolumeCode)))
        volumeStart = true;
    }
    return volumeStart;
  }

  public void cacheJson(long chapterId, JSONObject json)
  {
    this.jsonCache.put(chapterId, json);
  }

  public JSONObject getCachedJson(long chapterId)
  {
    return this.jsonCache.get(chapterId, null);
  }

  public void clearCaches()
  {
    this.jsonCache.clear();
    this.stringCache.clear();
  }

  public void cacheString(long chapterId, String value)
  {
    this.stringCache.put(chapterId, value);
  }

  public String getCachedString(long chapterId)
  {
    return this.stringCache.get(chapterId, null);
  }

  /**
   * Set and read only by callers; nothing in fetching or merging changes it.
   */
  public VolumeItem getVolume()
  {
    return this.currentVolume;
  }

  public void setVolume(VolumeItem volumeItem)
  {
    this.currentVolume = volumeItem;
  }
}
