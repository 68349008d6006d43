/*
 * Keeps all state for one opened comic and does its loading on the ComicExecutor pool. loadData
 * runs load, which builds the section index maps and merges in the bought section ids. load then
 * picks the starting section and picture and posts CODE_ALL_DATA_IS_READY or CODE_NEED_BUY.
 * Afterwards loadNextSection and loadPrevSection fetch a neighbour's pictures one load at a time,
 * and switchSection moves the section and picture windows once those pictures are held. Observers
 * are called on the posting thread, and release stops all further posts.
 */
package com.jaltelio.QDReader.comic.app;

import com.jaltelio.QDReader.comic.bll.SectionLoadCallback;
import com.jaltelio.QDReader.comic.bll.loader.ComicDataLoader;
import com.jaltelio.QDReader.comic.bll.manager.DalsaTorManager;
import com.jaltelio.QDReader.comic.download.ComicBuyThread;
import com.jaltelio.QDReader.comic.download.DownloadTask;
import com.jaltelio.QDReader.comic.download.storage.ComicDownloadPaths;
import com.jaltelio.QDReader.comic.entity.Comic;
import com.jaltelio.QDReader.comic.entity.ComicReadProgress;
import com.jaltelio.QDReader.comic.entity.ComicRecommendPageInfo;
import com.jaltelio.QDReader.comic.entity.ComicSection;
import com.jaltelio.QDReader.comic.entity.ComicSectionPicInfo;
import com.jaltelio.QDReader.comic.entity.DalsaTorBuyReqInfo;
import com.jaltelio.QDReader.comic.util.ComicUtil;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * The state of one opened comic in the reader: the comic, its sections, the section and picture
 * being read, and what has been bought. Loading runs in the background and ends in a notification
 * to the observers, {code, data}, which the reader handles on its UI thread.
 */
public class ComicReaderContext extends Observable {

    /**
     * Each code is the first element of a notification, and the post's data array follows it:
     * CODE_NO_MORE_SECTION carries {callback, direction}.
     */
    public static final int CODE_NEED_BUY = 1;
    public static final int CODE_SLICE_LOADED = 2;
    public static final int CODE_NO_MORE_SECTION = 3;
    public static final int CODE_OPEN_PAY_PAGE = 11;
    public static final int CODE_ALL_DATA_IS_READY = 7;
    public static final int CODE_EXCEPTION = 14;
    public static final int CODE_RECOMMEND_PAGE = 15;
    public static final int CODE_COMIC_TYPE = 16;

    /**
     * Answers for purchases instead of the reader's own pay page, when set.
     */
    public interface PayListener {
        void onNetworkWarn(ComicReaderContext readState, Object info, boolean mobile);

        void onBuyRequest(ComicReaderContext readState, ArrayList<DalsaTorBuyReqInfo> list);

        void onEntrySectionPaid(ComicReaderContext readState);
    }

    public String comicId;
    public Comic comic;
    public List<ComicSection> sectionList;
    /**
     * Rebuilt on every load: one maps section id to position and the other maps position to
     * section, both matching the sectionIndex written on each section.
     */
    public Map<String, Integer> sectionIndexMap = new HashMap<>();
    public Map<Integer, ComicSection> sectionsByIndex = new HashMap<>();

    /**
     * The section to open at on the next load, used only if it is in the list; reload sets it to
     * the current section.
     */
    public String entrySectionId;
    public int entryPayFlag;
    public String currentSectionId;
    /**
     * -1 until a load or a switch sets it. A later load falls back to it when the entry section is
     * not found.
     */
    public int currentSectionIndex = -1;
    public ComicSection currentSection;
    public ComicSection prevSection;
    public ComicSection nextSection;
    public List<ComicSectionPicInfo> picList;
    /**
     * The pictures of the previous and next sections once loaded, so switchSection can move
     * without another query.
     */
    public List<ComicSectionPicInfo> prevPics;
    public List<ComicSectionPicInfo> nextPics;
    public int currentPicIndex;
    public String currentPicId;
    /**
     * Lowest and highest picture index read in this opening, -1 before the first.
     */
    public int readStartIndex = -1;
    public int readEndIndex = -1;

    /**
     * 1 portrait reader, 2 landscape reader.
     */
    public int readMode;
    public boolean onRecommendPage;
    public ComicRecommendPageInfo recommendPageInfo;
    /**
     * Reading from downloads without a network.
     */
    public boolean isLocalMode;
    public boolean mobileNetWarned;
    public boolean pendingJump;
    public boolean switchFlag;

    /**
     * Bought section ids. load merges the queried ids in without duplicates and never clears the
     * list, so ids survive a reload.
     */
    public ArrayList<String> paidSectionIds = new ArrayList<>();
    public boolean allSectionsBought;
    public boolean autoBuy;
    public boolean buyRequestDone;
    public ComicBuyThread buyThread;
    public PayListener payListener;

    public long switchStartTime;
    public long sectionLoadedTime;
    public long picLoadedTime;
    public int sectionLoadCost;
    public int picLoadCost;
    public int totalLoadCost;

    private ComicAppContext app;
    private DalsaTorManager comicManager;
    /**
     * True while an adjacent section load is in flight, which makes further requests return at
     * once. The task clears it on an early answer or a failure; otherwise it stays set until
     * notifySliceLoaded or handleUnpaidSection is called.
     */
    private volatile boolean sliceLoading;
    /**
     * Volatile so that release, called on another thread, is seen by a task still running on the
     * pool.
     */
    private volatile boolean released;

    private void post(int code, Object... data) {
        if (released) {
            return;
        }
        // Observable delivers nothing unless setChanged was called first. data is the varargs
        // array: post(CODE_NEED_BUY, null, 1) sends {1, {null, 1}} and post(CODE_COMIC_TYPE) sends
        // {16, {}}.
        setChanged();
        notifyObservers(new Object[]{code, data});
    }

    private DalsaTorReadPageDirector director() {
        // A new director for each call, built over the app's data loader.
        return new DalsaTorReadPageDirector((ComicDataLoader) app.getLoader(ComicAppContext.LOADER_DATA));
    }

    /**
     * Opens the comic in the background: the comic, its sections and the user's purchases, then
     * the section to start at (the entry section, else the given index, else the saved progress,
     * else the first) and its pictures. A section that must be bought first is reported instead
     * of loaded.
     */
    public void loadData(ComicAppContext app, DalsaTorManager comicManager, final boolean forceNet) {
        this.app = app;
        this.comicManager = comicManager;
        // Known at once: the reader asks it right after this call.
        isLocalMode = !NetworkUtil.isNetworkAvailable(app.getContext());
        ComicExecutor.getInstance().execute(new DownloadTask() {
            @Override
            public void run() {
                try {
                    load(forceNet);
                } catch (Exception e) {
                    // Any failure in load, including a null section, is delivered as
                    // CODE_EXCEPTION with the exception as data.
                    post(CODE_EXCEPTION, e);
                }
            }
        });
    }

    /**
     * Opens the comic again where the reader is, as after the entry section was bought.
     */
    public void reload() {
        // currentPicId is left unchanged, so the reopened section starts at the same picture if
        // that picture is still there.
        entrySectionId = currentSectionId;
        loadData(app, comicManager, false);
    }

    void load(boolean forceNet) throws Exception {
        DalsaTorReadPageDirector director = director();
        String uin = app.getUin();
        comic = director.queryComic(comicId, forceNet);
        // Posted as soon as the comic itself is loaded, before the section queries run.
        post(CODE_COMIC_TYPE);
        List<ComicSection> sections = director.querySections(comicId, forceNet);
        sectionIndexMap.clear();
        sectionsByIndex.clear();
        // Positions follow the order the director returns, and each section object gets its
        // position written into sectionIndex.
        for (int i = 0; i < sections.size(); i++) {
            ComicSection section = sections.get(i);
            section.sectionIndex = i;
            sectionIndexMap.put(section.sectionId, i);
            sectionsByIndex.put(i, section);
        }
        sectionList = sections;
        for (String id : director.queryBoughtSections(comicId)) {
            if (!paidSectionIds.contains(id)) {
                paidSectionIds.add(id);
            }
        }
        allSectionsBought = comicManager.isComicBought(uin, comicId);
        autoBuy = ComicUtil.ComicAutoBuy.isAutoBuy(comicId, uin);

        // The start index is chosen in this order: the entry section if it is in the list, then
        // the current index if it is still in range, then the saved progress section, then 0. An
        // entry id that is not found, with currentSectionIndex at -1, falls through to the saved
        // progress.
        Integer index = entrySectionId == null || entrySectionId.length() == 0 ? null : sectionIndexMap.get(entrySectionId);
        if (index == null && currentSectionIndex >= 0 && currentSectionIndex < sections.size()) {
            index = currentSectionIndex;
        }
        if (index == null) {
            ComicReadProgress progress = comicManager.getReadProgress(uin, comicId);
            if (progress != null) {
                index = sectionIndexMap.get(progress.sectionId);
                // The saved picture is used only when its section still exists and no picture has
                // been chosen yet, as a reload would have done.
                if (index != null && currentPicId == null) {
                    currentPicId = progress.picId;
                }
            }
        }
        // With an empty section list this leaves currentSection null. needBuy then returns false,
        // and the picture query below throws, which ends as CODE_EXCEPTION.
        setCurrentSection(index == null ? 0 : index);
        if (needBuy(currentSection)) {
            // Data {null, 1} has no callback. Its 1, compared with the 0 from the adjacent-section
            // path, tells the opening section apart from a neighbour.
            post(CODE_NEED_BUY, null, 1);
            return;
        }
        picList = director.querySectionPics(comicId, currentSection.sectionId);
        int picIndex = 0;
        // The last picture whose id matches currentPicId wins; with no match, reading starts at
        // picture 0.
        for (int i = 0; i < picList.size(); i++) {
            if (picList.get(i).picId != null && picList.get(i).picId.equals(currentPicId)) {
                picIndex = i;
            }
        }
        setCurrentPicIndex(picIndex);
        // Sets currentPicId to the picture actually chosen, or null when the section has no
        // pictures.
        currentPicId = picList.isEmpty() ? null : picList.get(picIndex).picId;
        post(CODE_ALL_DATA_IS_READY);
        if (recommendPageInfo != null) {
            // Sent only if recommendPageInfo was set beforehand; load itself never sets it.
            post(CODE_RECOMMEND_PAGE);
        }
    }

    private void setCurrentSection(int index) {
        currentSectionIndex = index;
        // Neighbours are looked up by index, so they are null at the ends: index 0 looks up -1 and
        // finds no previous section.
        currentSection = sectionsByIndex.get(index);
        currentSectionId = currentSection == null ? null : currentSection.sectionId;
        prevSection = sectionsByIndex.get(index - 1);
        nextSection = sectionsByIndex.get(index + 1);
    }

    public void loadNextSection(ReadPageOptions options, SectionLoadCallback callback) {
        loadAdjacentSection(1, options, callback);
    }

    public void loadPrevSection(ReadPageOptions options, SectionLoadCallback callback) {
        loadAdjacentSection(0, options, callback);
    }

    /**
     * Loads the pictures of the section after (direction 1) or before (0) the current one. The
     * reader is told there is none, that it must be bought (auto-buy then buys it), or that it is
     * loaded; one load runs at a time.
     */
    private void loadAdjacentSection(final int direction, final ReadPageOptions options, final SectionLoadCallback callback) {
        // Ignored while another load runs or before the sections are known; in that case the
        // caller gets no answer at all.
        if (sliceLoading || sectionList == null) {
            return;
        }
        sliceLoading = true;
        ComicExecutor.getInstance().execute(new DownloadTask() {
            @Override
            public void run() {
                // Any direction other than 1 means previous. The neighbour is chosen from the
                // current index when the task runs, not when it was requested.
                ComicSection section = sectionsByIndex.get(currentSectionIndex + (direction == 1 ? 1 : -1));
                if (section == null) {
                    sliceLoading = false;
                    post(CODE_NO_MORE_SECTION, callback, direction);
                    return;
                }
                if (needBuy(section)) {
                    sliceLoading = false;
                    // With auto-buy on and a buy thread set, buyThread.autoBuy is called and the
                    // reader gets {callback, 0}. Otherwise the pay page is requested with
                    // {direction, section, false}.
                    if (autoBuy && buyThread != null) {
                        buyThread.autoBuy(section.sectionId);
                        post(CODE_NEED_BUY, callback, 0);
                    } else {
                        post(CODE_OPEN_PAY_PAGE, direction, section, false);
                    }
                    return;
                }
                try {
                    List<ComicSectionPicInfo> pics = director().querySectionPics(comicId, section.sectionId);
                    if (direction == 1) {
                        nextPics = pics;
                    } else {
                        prevPics = pics;
                    }
                    // sliceLoading is deliberately left true after success; the next load can
                    // start only after notifySliceLoaded.
                    post(CODE_SLICE_LOADED, direction, options, callback, false);
                } catch (Exception e) {
                    sliceLoading = false;
                    post(CODE_EXCEPTION, e);
                }
            }
        });
    }

    /**
     * Makes the loaded adjacent section current: the next one starts at its first picture, the
     * previous one at its last.
     */
    public void switchSection(int direction) {
        // Does nothing unless the matching neighbour's pictures were loaded first.
        List<ComicSectionPicInfo> pics = direction == 1 ? nextPics : prevPics;
        if (pics == null) {
            return;
        }
        // The old current pictures become the opposite neighbour. Moving forward from section 5,
        // with pictures A current and B as next, leaves section 6 with B current, A as previous
        // and no next.
        setCurrentSection(currentSectionIndex + (direction == 1 ? 1 : -1));
        if (direction == 1) {
            nextPics = null;
            prevPics = picList;
        } else {
            prevPics = null;
            nextPics = picList;
        }
        picList = pics;
        // The read range is reset before the new index is set, so it starts again at that picture.
        // A backward move into a section of 20 pictures starts at index 19.
        readStartIndex = -1;
        readEndIndex = -1;
        setCurrentPicIndex(direction == 1 || pics.isEmpty() ? 0 : pics.size() - 1);
        currentPicId = pics.isEmpty() ? null : pics.get(currentPicIndex).picId;
    }

    public void notifySliceLoaded() {
        sliceLoading = false;
    }

    /**
     * The reader reached a paid section that is bought already: a load stopped for it may run
     * again.
     */
    public void handleUnpaidSection() {
        sliceLoading = false;
    }

    public void setCurrentPicIndex(int index) {
        currentPicIndex = index;
        // Widens the range to cover every index set since the last reset: setting 5, then 3, then
        // 8 gives the range 3 to 8.
        if (readStartIndex < 0 || index < readStartIndex) {
            readStartIndex = index;
        }
        if (index > readEndIndex) {
            readEndIndex = index;
        }
    }

    public ComicSection findSection(String sectionId) {
        // A linear scan of the list that returns null for an unknown id or before sections are
        // loaded.
        if (sectionList == null || sectionId == null) {
            return null;
        }
        for (ComicSection section : sectionList) {
            if (sectionId.equals(section.sectionId)) {
                return section;
            }
        }
        return null;
    }

    /**
     * Free sections (payType other than 1) and limited-time free comics need no purchase.
     */
    public boolean isSectionFree(ComicSection section) {
        return section.payType != 1 || (comic != null && comic.isDiscountFree());
    }

    public boolean needBuy(ComicSection section) {
        // The checks run in order. A null section, a free section or a fully bought comic never
        // needs buying. Next, a purchase recorded in paidSectionIds counts as bought. Finally, a
        // section with no buyStatus counts as unpaid.
        if (section == null || isSectionFree(section) || allSectionsBought) {
            return false;
        }
        if (paidSectionIds.contains(section.sectionId)) {
            return false;
        }
        return section.buyStatus == null || !section.buyStatus.isSectionPaid();
    }

    public boolean isSectionReady(ComicSection section) {
        return section != null && !needBuy(section);
    }

    /**
     * The section's pictures are downloaded.
     */
    public boolean isSectionCached(ComicSection section) {
        // list returns null when the folder is missing, so a missing folder and an empty folder
        // both count as not cached.
        String[] files = new File(ComicDownloadPaths.getSectionPath(app.getContext(), comicId, section.sectionId)).list();
        return files != null && files.length > 0;
    }

    public void release() {
        released = true;
        // Also removes every observer, so this object no longer refers to the reader.
        deleteObservers();
    }
}
