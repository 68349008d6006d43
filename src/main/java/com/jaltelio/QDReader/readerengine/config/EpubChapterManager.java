/*
 * Keeps a single shared manager for the EPUB book currently open: the opened EpubBook, its parsed
 * catalog and a flat list of chapter items. The expected order is getInstance(bookId), then
 * parseBook to validate and prepare the file and build the catalog, then saveChapters to flatten
 * the catalog into chapters with start and end points and persist them through EpubChapterDao.
 * getChapters instead fills the list from that store when it is empty. loadChapterContent,
 * downloadChapter and prefetchChapter either report a chapter that already has an href or start a
 * BookDownloader, sending progress to a ChapterProgressCallback through a UiHandler. Asking for a
 * different book id releases the old instance's book and lists first.
 */
package com.jaltelio.QDReader.readerengine.config;

import com.jaltelio.QDReader.component.bll.BookDownloader;
import com.jaltelio.QDReader.component.bll.callback.ChapterProgressCallback;
import com.jaltelio.QDReader.component.cache.EpubChapterDao;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.qdepub.EpubChapterItem;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.epubengine.core.EpubBook;
import com.jaltelio.QDReader.framework.epubengine.model.EpubBookUtil;
import com.jaltelio.QDReader.framework.epubengine.model.IBook;
import com.jaltelio.QDReader.framework.epubengine.teb.TebFileUtil;
import com.jaltelio.QDReader.readerengine.epubsupport.EncryptedKeyFileValidator;

import format.epub.EpubOptions;
import format.epub.common.toc.EpubBookData;
import format.epub.common.toc.EpubNavPoint;
import format.epub.common.book.BookEPub;

import java.util.ArrayList;
import java.util.List;

public class EpubChapterManager {
    private EpubBookData catalog;
    private EpubBook epubSource;
    private ArrayList<EpubChapterItem> chapters;
    private boolean dirty = false;
    private boolean needsSave = false;
    /**
     * Recursion limit for addChapters: the root's children are added at depth 0 and recursion
     * continues while depth < 3, so up to four nested levels below the root are flattened.
     */
    private int maxDepth = 3;
    /**
     * Static so getInstance can compare a requested id with the one the current instance was built
     * for; the instance methods also use it as their book id.
     */
    private static long bookId;

    private static EpubChapterManager instance;

    private EpubChapterManager(long id) {
        bookId = id;
        catalog = null;
        chapters = new ArrayList<>();
    }

    /**
     * Returns the existing instance for the same id; for a new id it builds a fresh manager, with
     * no epub source, catalog or chapters, so parseBook must run again.
     */
    public static EpubChapterManager getInstance(long id) {
        if (instance == null || bookId != id) {
            if (instance != null) {
                // 切换bookId时需要释放内存
                instance.release();
            }
            instance = new EpubChapterManager(id);
        }
        return instance;
    }

    /**
     * Leaves the instance usable: because epubSource becomes null, the next parseBook opens the
     * file again, and the empty list makes getChapters reload from the store.
     */
    public void release() {
        Logger.d("回收Epub实体，这个很重要");
        if (epubSource != null) {
            epubSource.recycle();
            epubSource.close();
            epubSource = null;
        }
        if (chapters != null) {
            chapters.clear();
        }
        catalog = null;
    }

    /**
     * Looks only in the in-memory list, so it returns false for every id until chapters are loaded
     * or built.
     */
    public boolean isChapterDownloaded(long chapterId) {
        EpubChapterItem item = findChapterById(chapterId);
        return item != null && !FormatUtils.isBlank(item.getHref());
    }

    /**
     * Returns 0 on success, the validator's own result when it is nonzero, and -20073 for a null
     * book or anything thrown. The EpubBook is opened once and reused on later calls. A null
     * catalog leaves the source not ready but still returns 0.
     */
    public int parseBook(BookItem localBook, EpubOptions options) {
        if (localBook == null) {
            return -20073;
        }
        String path = localBook.FilePath;

        if (epubSource == null) {
            epubSource = new EpubBook(path, 0);
        }

        if (epubSource != null) {
            BookEPub book = (BookEPub) this.epubSource.getBook();
            boolean needDelteFile = false;
            try {
                // 验证有效性
                int validResult = new EncryptedKeyFileValidator(AppContext.getContext(), book.getFilePath()).validate();
                if (validResult != 0) {
                    return validResult;
                }

                // Decryption runs only after validation passes; an early return on a failed
                // validation leaves the flag false, so the finally block does nothing.
                needDelteFile = canReadBook();
                if (book != null) {
                    book.prepare();
                }

                catalog = EpubBookData.create(book, options);
                if (catalog != null) {
                    this.epubSource.setBookData(catalog);
                    this.epubSource.setReady(true);
                }
            } catch (Throwable th) {
                // A failed parse drops this file's cache entry so the next attempt does not reuse
                // a partly prepared book.
                if (epubSource != null) {
                    if (epubSource.isCached(book.getFilePath())) {
                        epubSource.removeCache(book.getFilePath());
                    }
                }
                Logger.exception(th);
                return -20073;
            } finally {
                // Runs on success and failure alike whenever canReadBook returned true.
                if (needDelteFile) {
                    TebFileUtil.writeHeaderBuffer(book.getFilePath());
                }
            }
        } else {
            return -20073;
        }
        return 0;
    }

    /**
     * Only a TEB-format file whose book type is 0 is passed to decryptFile, and that call's result
     * is returned; any other book gives false.
     */
    private boolean canReadBook() {
        if (epubSource != null) {
            IBook book = epubSource.getBook();
            if (book != null && EpubBookUtil.isTebFormat(book.getFilePath()) && book.getBookType() == 0) {
                return TebFileUtil.decryptFile(book.getFilePath());
            }
        }
        return false;
    }

    /**
     * Does nothing while catalog is null, that is before a successful parseBook. The in-memory
     * list is rebuilt first, so it is already replaced even if the store write then throws and is
     * only logged. Stored rows are keyed by this book and the current user id.
     */
    public void saveChapters() {
        try {
            if (catalog != null) {
                if (chapters == null)
                    chapters = new ArrayList<>();
                chapters.clear();
                chapters.addAll(buildChapterList(catalog));
                EpubChapterDao dao = new EpubChapterDao(bookId, QDUserManager.getInstance().getUserId());
                dao.clearChapters();
                dao.insertChapters(chapters);
                needsSave = false;
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Start points put the position index in the upper 32 bits, e.g. index 5 gives 5 << 32. The
     * content length is shifted the same way to give the end of the last chapter.
     */
    private ArrayList<EpubChapterItem> buildChapterList(EpubBookData data) {
        EpubNavPoint rootNavPoint = data.navRoot;
        BookEPub originEpub = data.book;

        ArrayList<EpubChapterItem> result = new ArrayList<>();
        if (rootNavPoint == null || originEpub == null) {
            return result;
        }
        addChapters(result, rootNavPoint, 0);

        int num = result.size();
        // Ids and indexes are reassigned to list positions 0..n-1 after flattening, so they follow
        // catalog order and not any stored id.
        for (int index = 0; index < num; index++) {
            result.get(index).ChapterId = index;
            result.get(index).ChapterIndex = index;
        }
        int totalCharset = data.content.getLength();
        setEndPoints(result, (long) totalCharset << 32);
        return result;
    }

    private void addChapters(ArrayList<EpubChapterItem> result,
                             EpubNavPoint currentNode, int depth) {
        List<EpubNavPoint> children = currentNode.getChildren();
        if (children == null) return;
        if (children.size() > 0) {
            for (EpubNavPoint child : children) {
                // A nav point with no reference, or with an href already in the list, is skipped
                // together with all of its children, because continue comes before the recursion.
                // A null href never counts as a duplicate.
                if (child.reference == null || containsHref(result, child.getHref()))
                    continue;
                EpubChapterItem epubChapter = new EpubChapterItem();
                epubChapter.ChapterName = child.getTitle();
                epubChapter.setStartPoint((long) child.getPosition().index << 32);
                epubChapter.setLevel(child.level + 1);
                epubChapter.setFreeflag(child.getFreeFlag());
                epubChapter.setHref(child.getHref());
                boolean isDownLoad = !FormatUtils.isBlank(child.getHref());
                epubChapter.isDownLoad = isDownLoad;
                result.add(epubChapter);
                // Recursing right after adding the parent keeps the list in pre-order: each
                // chapter is followed directly by its sub-chapters.
                if (depth < maxDepth && child.getChildren().size() > 0)
                    addChapters(result, child, depth + 1);
            }
        }
    }

    /**
     * Bubble-sorts copies of the start points, then gives each chapter the start of the chapter
     * after it in that order; the last one gets offset. Example: starts [0, 3<<32, 1<<32] sort to
     * list positions 0, 2, 1, so chapter 0 ends at 1<<32, chapter 2 ends at 3<<32 and chapter 1
     * ends at offset. The strict > keeps equal starts in list order, which gives the first of them
     * a zero-length range. An empty list does nothing.
     */
    public void setEndPoints(List<EpubChapterItem> catalogList, long offset) {
        int count = catalogList.size();
        ChapterOffset[] array = new ChapterOffset[count];
        for (int i = 0; i < count; i++) {
            array[i] = new ChapterOffset(i, catalogList.get(i).getStartPoint());
        }
        // sort by start offset
        for (int j = 0; j < count - 1; j++) {
            for (int k = 0; k < count - 1 - j; k++) {
                if (array[k].offset > array[k + 1].offset) {
                    ChapterOffset temp = array[k];
                    array[k] = array[k + 1];
                    array[k + 1] = temp;
                }
            }
        }
        // each chapter ends where the next one in offset order starts; the last one ends at the given offset
        for (int j = 0; j < count; j++) {
            boolean done = false;
            for (int k = 0; k < count; k++) {
                if (j == array[k].index) {
                    // When the chapter is last in sorted order, done stays false and the fallback
                    // below uses the given offset.
                    if (k < count - 1) {
                        k++;
                        long nextOffset = array[k].offset;
                        catalogList.get(j).setEndPoint(nextOffset);
                        done = true;
                    }
                    break;
                }
            }
            if (!done) {
                catalogList.get(j).setEndPoint(offset);
            }
        }
    }

    /**
     * Pairs a chapter's list position with its start point, so after sorting each offset can still
     * be traced back to its chapter.
     */
    class ChapterOffset {
        public int index;
        public long offset;

        public ChapterOffset(int index, long offset) {
            this.index = index;
            this.offset = offset;
        }
    }

    /**
     * Each call scans the whole list built so far.
     */
    private boolean containsHref(ArrayList<EpubChapterItem> data, String href) {
        if (data != null && data.size() > 0) {
            for (EpubChapterItem item : data) {
                if (href != null && href.equals(item.getHref())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unlike loadChapterContent and prefetchChapter, this starts a downloader without checking
     * whether one is already running for the book.
     */
    public void downloadChapter(final int chapterIndex, final ChapterProgressCallback callback, UiHandler handler) {
        if (callback != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStart();
                }
            });

        new BookDownloader(bookId, chapterIndex, true, callback).startDownloadWithFlags(true, false, false);
    }

    /**
     * Indexes past the end are clamped to the last chapter. A negative index leaves chapter null
     * and falls through to a download. An empty chapter list marks the source not ready and
     * reports -10015. That path posts to callback only when it is not null.
     */
    public void loadChapterContent(final int chapterIndex, final ChapterProgressCallback callback, UiHandler handler) {
        if (callback != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStart();
                }
            });
        if (chapters == null || chapters.size() == 0) {

            if (epubSource != null) {
                epubSource.setReady(false);
            }
            if (callback != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(ErrorCode.getResultMessage(-10015), -10015);
                }
            });
            return;
        }
        int index = chapterIndex;
        if (index > chapters.size() - 1) {
            index = chapters.size() - 1;
        }
        EpubChapterItem chapter = getChapter(index);
        // A chapter with a non-blank href counts as available: on a pool thread the callback gets
        // onChapterContent with null content and the clamped index, and onFinished(false) is then
        // posted to the handler.
        if (chapter != null && !FormatUtils.isBlank(chapter.getHref())) {
            final int ci = index;
            ThreadPool.getInstance(0).submit(new Runnable() {
                @Override
                public void run() {
                    callback.onChapterContent(null, ci);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinished(false);
                        }
                    });
                }
            });
        } else {
            // With no href, a download starts from the clamped index unless one is already running
            // for this book; in that case the callback gets nothing after onStart.
            if (!BookDownloader.isDownloading(bookId)) {
                BookDownloader downloader = new BookDownloader(bookId, index, true, callback);
                downloader.startDownloadWithFlags(true, false, false);
            }
        }
    }

    /**
     * Needs no loaded chapter list, and the index is passed as given. It uses startDownload(true)
     * rather than the flagged start, and does nothing beyond onStart while a download for the book
     * is running.
     */
    public void prefetchChapter(final int chapterIndex, final ChapterProgressCallback callback, UiHandler handler) {
        if (callback != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStart();
                }
            });

        if (!BookDownloader.isDownloading(bookId)) {
            BookDownloader downloader = new BookDownloader(bookId, chapterIndex, true, callback);
            downloader.startDownload(true);
        }
    }

    /**
     * Returns the manager's own list object, so changes by callers affect it. If the store returns
     * nothing, the list stays empty and the next call queries again.
     */
    public ArrayList<EpubChapterItem> getChapters() {
        if (chapters == null || chapters.size() == 0) {
            if (chapters == null) {
                chapters = new ArrayList<>();
            }
            needsSave = true;
            EpubChapterDao dao = new EpubChapterDao(bookId, QDUserManager.getInstance().getUserId());
            chapters.addAll(dao.getChapters());
        }
        return chapters;
    }

    /**
     * Always returns true; the next getChapters call reloads from the store.
     */
    public boolean clearChapters() {
        if (chapters != null) {
            chapters.clear();
        }
        return true;
    }

    public EpubChapterItem getChapter(int index) {
        return chapters != null && index >= 0 && index < chapters.size() ? chapters
                .get(index) : null;
    }

    public EpubChapterItem findChapterById(long chapterId) {
        if (chapters != null) {
            for (int i = 0; i < chapters.size(); i++) {
                if (chapters.get(i) != null && chapters.get(i).ChapterId == chapterId) {
                    return chapters.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Returns 0 when the id is not found, which cannot be told apart from a match on the first
     * chapter. Ids equal positions after saveChapters, but chapters loaded from the store keep
     * their stored ids.
     */
    public int findChapterIndexById(long chapterId) {
        if (chapters != null) {
            for (int i = 0; i < chapters.size(); i++) {
                if (chapters.get(i) != null && chapters.get(i).ChapterId == chapterId) {
                    return i;
                }
            }
        }
        return 0;
    }

    public int getChapterCount() {
        return chapters == null ? 0 : chapters.size();
    }

    public EpubBook getEpubSource() {
        return epubSource;
    }

    public EpubBookData getCatalog() {
        return catalog;
    }

}
