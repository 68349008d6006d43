/*
 * Shows one book's chapter directory as a list with volume header decorations, and marks which
 * chapters are downloaded and which paid chapters the user owns. refreshChapters reads volumes and
 * chapters on a thread pool and sends the result to handler as CHAPTER_OK. handleMessage then
 * starts the book download thread, fetches the owned paid-chapter ids and scans the chapter folder
 * for saved files. The download manager's callback sends CHAPTER_NEEDSUP or CHAPTER_ACCOUNTERROR,
 * which may reload the list in full mode (CHAPTER_FULL). The refresh spinner stops only once both
 * hasLoadedChapters and hasLoadedDownloads are set. The callback registered in init must be
 * released through cancelPending.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.bll.callback.ChapterContentCallback;
import com.jaltelio.QDReader.component.bll.callback.QDBookDownloadCallback;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.bll.manager.ChapterManager;
import com.jaltelio.QDReader.component.bll.manager.QDBookDownloadManager;
import com.jaltelio.QDReader.component.cache.VolumeDao;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.ChapterContentItem;
import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.component.entity.VolumeItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.config.StoragePaths;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.customerview.SuspendPanelLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.recyclerviewfastscroll.FastScroller;
import com.jaltelio.QDReader.framework.widget.recyclerviewfastscroll.FastScrollerViewProvider;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.QDAuthorUtils;
import com.jaltelio.QDReader.ui.activity.QDDirectoryActivity;
import com.jaltelio.QDReader.ui.adapter.BookDirectoryAdapter;
import com.jaltelio.QDReader.ui.widget.BaseLinearLayout;
import com.jaltelio.QDReader.ui.widget.VolumeHeaderDecoration;
import com.jaltelio.QDReader.util.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChapterDirectoryView extends BaseLinearLayout implements Handler.Callback, SwipeRefreshLayout.OnRefreshListener,
        SuspendPanelLayout.OnPanelButtonClickListener, QDOverScrollRefreshLayout.QDScrollListener,
        BookDirectoryAdapter.BookClickListener, BookDirectoryAdapter.BookLongClickListener {

    private TextView tipView;
    private TextView reverseView;
    private TextView chapterCountView;
    private SuspendPanelLayout bottomPanel;
    private RelativeLayout allCountLayout;

    private BookDirectoryAdapter chapterAdapter;
    private BuyClickListener buyClickListener;
    private ChapterClickListener chapterClickListener;
    /**
     * Always kept in ascending chapter order and replaced as a whole by CHAPTER_OK or
     * CHAPTER_FULL; in descending mode, list positions are mapped back into it with
     * reversePosition.
     */
    private ArrayList<ChapterItem> chapterList = new ArrayList<>();
    private ArrayList<VolumeItem> volumeList = new ArrayList<>();
    /**
     * Filled by a pool thread in loadDownloadedChapters and read on the handler side, so it uses
     * the per-call synchronized Vector; ids come from file names in the chapter folder.
     */
    private Vector<Long> downloadedChapterIds = new Vector<>();
    /**
     * Stays null until getVipChapterList gets a "Data" array, so until then isVipChapterOwned
     * returns false for every id.
     */
    private long[] vipChapterIds;// 已经购买了VIP章节
    private QDRefreshLayout refreshLayout;
    private FastScroller fastScroller;
    /**
     * A VolumeHeaderDecoration, despite the name; it is created and added to the RecyclerView once
     * in updateView, then fed new chapter and volume lists.
     */
    private VolumeHeaderDecoration chapterListAdapter;
    private boolean isLoading = false;
    /**
     * updateView and CHAPTER_DOWNLOADED each stop the refresh spinner only when the other load has
     * finished too, so neither result can hide the spinner early.
     */
    private boolean hasLoadedChapters = false, hasLoadedDownloads = false;
    /**
     * Set by pull-to-refresh; while it is true, refreshView does not schedule the jump to the
     * last-read chapter.
     */
    private boolean isRefreshing = false;
    private boolean isScrollPending = false;
    private boolean isDescending;
    private boolean isAdapterAttached = false;
    private boolean isSeriesBook = false;
    private String downloadNotice;
    private long chapterPosition;
    private int lastReadIndex;
    /**
     * Height of one volume header, 30dp converted to pixels (60 px at density 2.0);
     * scrollToChapter subtracts one per header so headers don't push the target row off.
     */
    private int volumeHeightPx;
    private Animation enterAnimation, exitAnimation;

    public ChapterDirectoryView(Context context, long id, ProgressBar progressBar) {
        super(context, id);
        init();
    }

    private void init() {
        // With no shelf entry, chapterPosition and lastReadIndex stay 0, isSeriesBook stays false,
        // and refreshView never auto-scrolls because it needs a bookItem.
        BookItem bookItem = BookShelfManager.getInstance().findByQdBookId(itemId);
        if (bookItem != null) {
            chapterPosition = bookItem.Position; // 上次阅读的章节ID
            lastReadIndex = ChapterManager.getInstance(itemId, true).getChapterIndex(chapterPosition); // 加载上次阅读的章节Index
        }
        // Registered here and unregistered in cancelPending; results from the book download thread
        // started in CHAPTER_OK and onRefresh arrive through this callback.
        downloadCallback.register(context);
        volumeHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources()
                .getDisplayMetrics());

        enterAnimation = AnimationUtils.loadAnimation(context, R.anim.reader_menu_enter_alpha);
        exitAnimation = AnimationUtils.loadAnimation(context, R.anim.reader_menu_exit_alpha);
        headerView = LayoutInflater.from(context).inflate(R.layout.qdreader_directory_view_layout, null);

        bottomPanel = (SuspendPanelLayout) headerView.findViewById(R.id.layoutBottomPanel);
        refreshLayout = (QDRefreshLayout) headerView.findViewById(R.id.listDirectory);
        chapterCountView = (TextView) headerView.findViewById(R.id.chapterCounts);
        reverseView = (TextView) headerView.findViewById(R.id.chapterReverse);
        tipView = (TextView) headerView.findViewById(R.id.tipTextView);
        allCountLayout = (RelativeLayout) headerView.findViewById(R.id.all_count);

        chapterAdapter = new BookDirectoryAdapter(context, itemId);
        chapterAdapter.setOnItemClickListener(this);
        chapterAdapter.setOnItemLongClickListener(this);
        refreshLayout.setAdapter(chapterAdapter);
        refreshLayout.setEmptyLayoutPadingTop(0);
        refreshLayout.setRefreshEnable(true);

        fastScroller = (FastScroller) headerView.findViewById(R.id.fastScrollBar);
        FastScrollerViewProvider viewProvider = new FastScrollerViewProvider();
        fastScroller.setViewProvider(viewProvider);
        fastScroller.setRecyclerView(refreshLayout.getQDRecycleView());
        refreshLayout.setOnQDScrollListener(this);

        // Picks the whole-book label for series books and the batch label otherwise;
        // updateDownloadButton later chooses the label through isWholeSale instead.
        isSeriesBook = bookItem != null && bookItem.isSeriesBook();

        String batchOrder;
        if (isSeriesBook) {
            batchOrder = getResString(R.string.zhengben_dingyue);
        } else {
            batchOrder = getResString(R.string.piliang_dingyue);
        }

        SpannableString batchOrderStyle = new SpannableString(batchOrder);
        batchOrderStyle.setSpan(new TextAppearanceSpan(context, R.style.batch_order_text), 0, batchOrder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Only the middle slot gets text and an icon; the left and right buttons are hidden below,
        // so onButtonClick only acts on position 1.
        bottomPanel.setButtonContents(null, null, batchOrderStyle, ContextCompat.getDrawable(context, R.drawable.v7_ic_xiazai_hongse), null, null);
        bottomPanel.setOnQDSuspendPanelClickListener(this);
        bottomPanel.setBtnLeftVisible(false);
        bottomPanel.setBtnRightVisible(false);

        // Shows " -- " as the count until refreshView formats the real chapter count.
        chapterCountView.setText(String.format(getResString(R.string.bookdirectory_chapters_count), " -- "));

        refreshLayout.setOnRefreshListener(this);

        this.addView(headerView);
        //加载章节数据
        refreshChapters();

        tipView.setVisibility(GONE);
        // A null author leaves the tip hidden. A name of 6 or more characters is cut to its first
        // 6 (an 8-character name keeps 6, a 6-character one is unchanged). A blank name gets the
        // generic thank-you string.
        QDAuthorUtils.loadAuthor(itemId, author -> {
            try {
                if (author != null) {
                    String authorName = author.name;
                    if (!TextUtils.isEmpty(authorName) && authorName.length() > 5) {
                        authorName = authorName.substring(0, 6);
                    }
                    String tip = FormatUtils.isBlank(authorName) ? context.getString(R.string.zuojiaganxienin) :
                            context.getString(R.string.zuojia) + authorName + context.getString(R.string.ganxieninzhichizhengban);
                    tipView.setText(tip);
                    tipView.setVisibility(VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    //刷新章节
    private void refreshChapters() {
        // A non-positive itemId loads nothing and shows no loading view, so the list keeps its
        // initial empty state.
        if (itemId > 0) {
            refreshLayout.showLoadingView();
            loadChapters(false);
        }
    }

    /**
     * needsUpdate chooses the reply code. CHAPTER_OK (false) also starts downloads, the paid-id
     * fetch and the disk scan; CHAPTER_FULL (true) only marks chapters loaded and redraws.
     */
    private void loadChapters(final boolean needsUpdate) {
        ThreadPool.getInstance(0).submit(new Runnable() {
            @Override
            public void run() {
                VolumeDao volumeDao = new VolumeDao(itemId, QDUserManager.getInstance().getUserId());
                // volumeList is reassigned here on the pool thread, before the message is sent, so
                // the handler reads the new volumes together with the chapters.
                volumeList = volumeDao.getAll();
                // When the DAO has no volumes, a single fallback volume with an empty VolumeCode
                // is used. This keeps getVolumeIndex and the header decoration working with at
                // least one entry.
                if (volumeList == null || volumeList.size() == 0) {
                    VolumeItem volumeItem = new VolumeItem();
                    volumeItem.VolumeCode = "";
                    volumeItem.VolumeName = getResString(R.string.zhengwen);
                    volumeList = new ArrayList<>();
                    volumeList.add(volumeItem);
                }

                ArrayList<ChapterItem> chapterItems = ChapterManager.getInstance(itemId, true).getChapters();
                removeFreeChapterPlaceholder(chapterItems);
                if (needsUpdate) {
                    Message msg = new Message();
                    msg.what = CHAPTER_FULL;
                    msg.obj = chapterItems;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = CHAPTER_OK;
                    msg.obj = chapterItems;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Does nothing asynchronous when no chapters are loaded: it only sets hasLoadedDownloads, and
     * no CHAPTER_DOWNLOADED message is sent.
     */
    private void loadDownloadedChapters() {
        if (chapterList != null && chapterList.size() > 0) {
            ThreadPool.getInstance(0).submit(new Runnable() {
                @Override
                public void run() {
                    // Cleared before each scan so ids of deleted files drop out; a missing folder
                    // still ends with CHAPTER_DOWNLOADED and an empty set.
                    downloadedChapterIds.clear();
                    String folderPath = StoragePaths.getChapterDirPath(itemId, QDUserManager.getInstance().getUserId());
                    File folder = new File(folderPath);
                    if (folder.exists()) {
                        String[] list = folder.list();
                        if (list != null && list.length > 0) {
                            for (int i = 0; i < list.length; i++) {
                                try {
                                    // A name like "12345.txt" yields id 12345. A name with no dot
                                    // is skipped. "abc.txt" throws NumberFormatException, which is
                                    // logged, and the loop moves on.
                                    String[] split = list[i].split("\\.");
                                    if (split.length > 1) {
                                        long chapterId = Long.parseLong(split[0]);
                                        downloadedChapterIds.add(chapterId);
                                    }
                                } catch (Exception e) {
                                    Logger.exception(e);
                                }
                            }
                        }
                    }
                    handler.sendEmptyMessage(CHAPTER_DOWNLOADED);
                }
            });
        } else {
            hasLoadedDownloads = true;
        }
    }

    /**
     * Flips both the adapter and the header decoration so rows and headers agree, redraws, then
     * stores the choice as "1" or "0" under IsDirectoryDesc.
     */
    public void toggleOrder() {
        if (chapterAdapter != null && !isLoading) {
            isDescending = !isDescending;
            chapterAdapter.setReversed(isDescending);
            if (chapterListAdapter != null) {
                chapterListAdapter.setReversed(isDescending);
            }
            refreshView();
            UedasUidLoader.track("qd_M02",
                    false,
                    new IdNamePair(20161017, String.valueOf(itemId))
            );
            QDConfig.getInstance().SetSetting("IsDirectoryDesc",isDescending ? "1" : "0");
        }
    }

    /**
     * Removes at most one entry: the one at the index ChapterManager gives for id -10000L, and
     * only when that index is within the list and the entry there really has that id.
     */
    private void removeFreeChapterPlaceholder(ArrayList<ChapterItem> chapterItems) {
        int freeChapterIndex = ChapterManager.getInstance(itemId, true).getChapterIndex(-10000L);
        if (freeChapterIndex < chapterItems.size() && chapterItems.get(freeChapterIndex).ChapterId == -10000L) {
            chapterItems.remove(freeChapterIndex);
        }
    }

    /**
     * Codes 1 to 3 drive panel and adapter updates; the 110x codes carry load and download results
     * into handleMessage.
     */
    private final static int CHAPTER_SELECTION_UPDATE = 1;
    private final static int CHAPTER_HIDE_TOPANDBUTTOM = 2;
    private final static int CHAPTER_REFRESH_ADAPTER = 3;
    private final static int CHAPTER_OK = 1102;
    private final static int CHAPTER_NEEDSUP = 1103;
    private final static int CHAPTER_FULL = 1104;
    private final static int CHAPTER_DOWNLOADED = 1107;
    private final static int CHAPTER_ACCOUNTERROR = 1105;

    @Override
    public void cancelPending() {
        // Unregistered before super.cancelPending so no download result reaches this view after it
        // is released.
        downloadCallback.unregister(context);

        super.cancelPending();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case CHAPTER_SELECTION_UPDATE:

                // The visibility check keeps a repeated message from replaying the enter
                // animation.
                if (bottomPanel.getVisibility() == GONE) {
                    bottomPanel.setVisibility(VISIBLE);
                    updateDownloadButton();
                    bottomPanel.startAnimation(enterAnimation);
                }
                break;
            case CHAPTER_HIDE_TOPANDBUTTOM:
                if (bottomPanel.getVisibility() == VISIBLE) {
                    bottomPanel.setVisibility(GONE);
                    bottomPanel.startAnimation(exitAnimation);
                }
                break;
            case CHAPTER_REFRESH_ADAPTER:
                // Skipped while the list is empty; otherwise it passes the downloaded-id set and
                // the owned paid ids to the adapter before redrawing, so both markers stay
                // current.
                if (null != chapterAdapter && !isLoading) {
                    if (chapterList.size() > 0) {
                        chapterAdapter.setPurchasedIds(downloadedChapterIds);
                        chapterAdapter.setFreeChapterIds(vipChapterIds);
                        chapterAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case CHAPTER_OK:
                // The first load: a non-empty list is drawn with error display skipped. The three
                // follow-up loads run even for an empty list.
                chapterList = (ArrayList<ChapterItem>) msg.obj;
                if (chapterList.size() > 0) {
                    updateView(true, true, null);
                }
                QDBookDownloadManager.getInstance().startDownloadThread(itemId, false);
                getVipChapterList();
                loadDownloadedChapters();
                break;
            case CHAPTER_NEEDSUP:
                // The download thread reported success; chapters are reread only if ChapterManager
                // flags new chapters or a reload, otherwise the list is marked loaded and only the
                // adapter refreshes.
                boolean isloading = ChapterManager.getInstance(itemId, true).hasNewChaptersFlag();
                boolean isReloaded = ChapterManager.getInstance(itemId, true).isReloaded();

                if (isloading || isReloaded) {
                    loadChapters(true);
                } else {
                    hasLoadedChapters = true;
                    updateView(false, false, null);
                }
                break;
            case CHAPTER_FULL:
                chapterList = (ArrayList<ChapterItem>) msg.obj;
                hasLoadedChapters = true;
                updateView(false, true, null);
                break;
            case CHAPTER_ACCOUNTERROR:
                hasLoadedChapters = true;
                // arg1 holds the result code set by onDownloadUpdated; showLoadError uses it as
                // the error text when no chapters exist.
                updateView(false, false, msg.arg1);
                QDToast.show(context, msg.obj.toString(), 0);
                break;
            case CHAPTER_DOWNLOADED:
                // Stops the spinner only if chapters have also finished; the adapter refresh
                // always follows.
                hasLoadedDownloads = true;
                if (hasLoadedChapters) {
                    refreshLayout.setRefreshing(false);
                }
                handler.sendEmptyMessage(CHAPTER_REFRESH_ADAPTER);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * needSort false means a later pass, so an empty-list error may be shown. shouldPlay true
     * rebinds the lists and calls refreshView; otherwise only an adapter refresh is queued.
     */
    private void updateView(boolean needSort, boolean shouldPlay, Integer errCode) {
        if (hasLoadedChapters && hasLoadedDownloads) {
            refreshLayout.setRefreshing(false);
        }

        if (!needSort)// 再次检查加载的章节是否为空
        {
            showLoadError(errCode);
        }
        if (shouldPlay) {
            // Guarded by isAdapterAttached because RecyclerView keeps every decoration added, and
            // a second one would draw the headers twice.
            if (!isAdapterAttached) {
                chapterListAdapter = new VolumeHeaderDecoration(context, chapterList, volumeList);
                refreshLayout.getQDRecycleView().addItemDecoration(chapterListAdapter);
                isAdapterAttached = true;
            }
            if (chapterListAdapter != null) {
                chapterListAdapter.setChapters(chapterList);
                chapterListAdapter.setVolumes(volumeList);
            }
            refreshView();
        } else {
            handler.sendEmptyMessage(CHAPTER_REFRESH_ADAPTER);
        }
    }

    private void showLoadError(Integer errCode) {
        // The count layout is hidden in both branches; only the no-chapters branch can show an
        // error, and only when a code was given.
        if (hasChapters()) {
            allCountLayout.setVisibility(GONE);
        } else {
            allCountLayout.setVisibility(GONE);
            if (errCode != null) {
                refreshLayout.setLoadingError(ErrorCode.getResultMessage(errCode));
            }
        }
    }

    private boolean hasChapters() {
        if (chapterList == null || chapterList.size() == 0) {
            return false;
        }

        return true;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Maps the shown row to the ascending list; with 10 chapters in descending mode, row 0
        // opens index 9. setChapterItemClickListener must be called before the first click.
        if (isDescending) {
            position = reversePosition(position);
        }

        if (position < 0 || position > chapterList.size() - 1) {
            return;
        }

        long chapterId = chapterList.get(position).ChapterId;
        chapterClickListener.onChapterClick(chapterId);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Clears the flag that the jump branch of scrollToChapter sets, once the list actually
        // moves.
        if (isScrollPending) {
            //滚动过后，就不定位
            isScrollPending = false;
        }
    }

    /**
     * Takes a row position as shown. A target at or above the first visible row is snapped to the
     * top. A target beyond the last visible row is jumped to with scrollToPosition.
     */
    public void scrollToChapter(int toChapterIndex) {
        int firstVisibleItem = refreshLayout.getLayoutManager().findFirstVisibleItemPosition();
        int lastVisibleItem = refreshLayout.getLayoutManager().findLastVisibleItemPosition();

        if (toChapterIndex <= firstVisibleItem) {
            // scroll up
            refreshLayout.getQDRecycleView().scrollToPosition(toChapterIndex);
        } else if (toChapterIndex <= lastVisibleItem) {
            // scroll down
            int index = (toChapterIndex - 3 - firstVisibleItem);
            index = index < 0 ? 0 : index;

            int top = refreshLayout.getQDRecycleView().getChildAt(index).getTop() - getVolumeIndex(toChapterIndex) * volumeHeightPx;
            refreshLayout.getQDRecycleView().scrollBy(0, top);
        } else {
            // scroll down -> jump
            refreshLayout.getQDRecycleView().scrollToPosition(toChapterIndex);
            isScrollPending = true;
        }
    }

    /**
     * Clamps the index into the list and finds the chapter's volume by VolumeCode. With 3 volumes
     * and a match at i=0, it returns 1 ascending and 2 descending; no match or an empty list gives
     * 0.
     */
    private int getVolumeIndex(int toChapterIndex) {
        if (chapterList.size() == 0)
            return 0;
        if (toChapterIndex < 0)
            toChapterIndex = 0;
        if (toChapterIndex >= chapterList.size())
            toChapterIndex = chapterList.size() - 1;

        ChapterItem chapter = chapterList.get(toChapterIndex);
        for (int i = 0; i < volumeList.size(); i++) {
            VolumeItem volume = volumeList.get(i);
            if (chapter.VolumeCode.equals(volume.VolumeCode)) {
                return isDescending ? volumeList.size() - i - 1 : i + 1;
            }
        }
        return 0;
    }

    private void refreshView() {
        // Converts the ascending last-read index to a row position; with 10 chapters,
        // lastReadIndex 2 becomes row 7 in descending mode.
        int selectChapterIndex = isDescending ? reversePosition(lastReadIndex) : lastReadIndex;

        if (chapterAdapter != null) {
            chapterAdapter.setChapters(chapterList);
            // Marks the last-read chapter by id, so the marker follows the chapter when the order
            // is flipped.
            chapterAdapter.setPlayingChapterId(chapterPosition);//章节位地址移到上次阅读章节位

            if (chapterList.size() > 0) {
                updateDownloadButton();
                bottomPanel.setVisibility(VISIBLE);
                allCountLayout.setVisibility(GONE);
            } else {
                bottomPanel.setVisibility(GONE);
                allCountLayout.setVisibility(GONE);
                refreshLayout.setEmptyLayoutPadingTop(0);
            }

            handler.sendEmptyMessage(CHAPTER_REFRESH_ADAPTER);
        }
        chapterCountView.setText(String.format(getResString(R.string.bookdirectory_chapters_count), chapterList.size()));
        BookItem bookItem = BookShelfManager.getInstance().findByQdBookId(itemId);

        // The scroll runs 100 ms later, so it comes after the adapter refresh message queued
        // above. A negative index, such as -1 from reversePosition on an empty list, is clamped to
        // 0.
        if (bookItem != null && bookItem.Position > 0 && !isRefreshing) {
            final int index = selectChapterIndex;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToChapter(index < 0 ? 0 : index);
                }
            }, 100);
            isRefreshing = false;
        }
    }

    // 获取已购买vip章节ID
    public void getVipChapterList() {
        String url = Urls.getVipChapterListUrl();
        ContentValues cv = new ContentValues();
        cv.put("bookid", String.valueOf(itemId));
        new QDHttpClient.Builder().setFlagB(true).build().enqueuePost(getContext().toString(), url, cv, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp httpResp) {
                JSONObject json = httpResp.toJson();

                if (json != null) {
                    JSONArray jsonArray = json.optJSONArray("Data");
                    if (jsonArray != null) {
                        vipChapterIds = new long[jsonArray.length()];
                        for (int i = 0, l = jsonArray.length(); i < l; i++) {
                            long chapterId = jsonArray.optLong(i);
                            vipChapterIds[i] = chapterId;
                        }
                    }
                }
                handler.sendEmptyMessage(CHAPTER_REFRESH_ADAPTER);
            }

            @Override
            public void onFailure(QDHttpResp httpResp) {

            }
        });
    }

    @Override
    public void onItemLongClick(View view, int position) {
        ChapterItem chapterItem = null;
        if (chapterList.size() <= 0)
            return;
        if (isDescending) {
            if (position >= chapterList.size())
                return;
            else
                chapterItem = chapterList.get(reversePosition(position));
        } else {
            if (position >= chapterList.size())
                return;
            else
                chapterItem = chapterList.get(position);
        }

        if (chapterItem.IsVip == 1 && !isVipChapterOwned(chapterItem.ChapterId)) {
            return;
        }

        final ChapterItem chapter = chapterItem;

        DialogUtils.showConfirmDialog(
                context,
                getResources().getString(R.string.tishi),
                getResString(R.string.shifouchongxinxiaza) + chapterItem.ChapterName,
                getResources().getString(R.string.queding),
                getResources().getString(R.string.quxiao),

                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadChapter(chapter);
                    }
                },

                null
        );


    }

    /**
     * Shows the spinner until ChapterManager reports back through the callback; each outcome below
     * stops it again.
     */
    private void downloadChapter(final ChapterItem chapter) {
        refreshLayout.setRefreshing(true);
        ChapterManager.getInstance(itemId, true).onChapterBought(chapter, new ChapterContentCallback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onChapterContent(ChapterContentItem item, long chapterId) {
            }

            @Override
            public void onFinished(boolean success) {
                // When hosted in QDDirectoryActivity, it flags a pending result and returns the
                // chapter id with result code 1008.
                if (context instanceof QDDirectoryActivity) {
                    ((QDDirectoryActivity) context).setPendingResult(true);
                    Intent intent = new Intent();
                    intent.putExtra("ChapterId", chapter.ChapterId);
                    ((QDDirectoryActivity) context).setResult(1008, intent);
                }
                refreshLayout.setRefreshing(false);
                QDToast.show(context, R.string.xiazaichenggong, true);
                // Adds the id only once, so repeated downloads of a chapter don't queue extra
                // redraws.
                if (downloadedChapterIds != null && !downloadedChapterIds.contains(chapter.ChapterId)) {
                    downloadedChapterIds.add(chapter.ChapterId);
                    handler.sendEmptyMessage(CHAPTER_REFRESH_ADAPTER);
                }
            }

            @Override
            public void onError(String msg, int date) {
                if (context instanceof QDDirectoryActivity) {
                    ((QDDirectoryActivity) context).setPendingResult(true);
                }
                refreshLayout.setRefreshing(false);
                QDToast.show(context, msg, false);
            }

            @Override
            public void onErrorWithId(String msg, long chapterId) {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * A linear scan over the ids from the server; before they arrive the array is null and every
     * id counts as not owned.
     */
    private boolean isVipChapterOwned(long chapterId) {
        if (vipChapterIds != null) {
            for (long temp : vipChapterIds) {
                if (chapterId == temp) {
                    return true;
                }
            }
        }
        return false;
    }

    // position从下往上计算，第一行为0
    private int reversePosition(int position) {
        if (chapterList == null) {
            return 0;
        }
        return chapterList.size() - 1 - position;
    }

    public static interface ChapterClickListener {
        public void onChapterClick(long chapterId);
    }

    public static interface BuyClickListener {
        public void onBuyClick();
    }

    public void setChapterItemClickListener(ChapterClickListener clickListener) {
        chapterClickListener = clickListener;
    }

    /**
     * Must be set before the batch button is pressed while isDownloadEnabled returns false, since
     * onButtonClick calls this listener directly.
     */
    public void setBuyButtonClickListener(BuyClickListener clickListener) {
        buyClickListener = clickListener;
    }

    @Override
    public void onRefresh() {
        // Set before the download restarts so the refreshView that follows keeps the scroll
        // position instead of jumping to the last-read chapter.
        isRefreshing = true;
        refreshLayout.setRefreshing(true);
        downloadAll();
    }

    @Override
    public void onButtonClick(View v, int position) {
        switch (position) {
            case 1:
                // isDownloadEnabled runs first and reloads downloadNotice, so the notice read in
                // the toast is current; a blank notice falls back to the default string.
                if (isDownloadEnabled()) {
                    QDToast.show(context, FormatUtils.isBlank(downloadNotice) ? getResString(R.string
                            .download_notice_limited_free) : downloadNotice, 1);
                } else {
                    buyClickListener.onBuyClick();
                }
                UedasUidLoader.track("qd_M05",
                        false,
                        new IdNamePair(20161017, String.valueOf(itemId))
                );
                break;
        }
    }

    public void downloadAll() {
        QDBookDownloadManager.getInstance().startDownloadThread(itemId, false);
    }

    /**
     * On success, adds a new id once and refreshes the adapter; on failure, rescans the whole
     * chapter folder so the set matches the files on disk.
     */
    public void onDownloadStateChanged(boolean success, long chapterId) {
        if (success) {
            if (!downloadedChapterIds.contains(chapterId)) {
                downloadedChapterIds.add(chapterId);
                handler.sendEmptyMessage(CHAPTER_REFRESH_ADAPTER);
            }
        } else {
            loadDownloadedChapters();
        }
    }

    /**
     * Only onDownloadUpdated and onDownloadError act; the start, progress and finish events are
     * ignored.
     */
    private QDBookDownloadCallback downloadCallback = new QDBookDownloadCallback() {

        @Override
        protected void onDownloadStarted(long bookId) {
        }

        @Override
        protected void onDownloadProgress(long bookId, int chapterId) {
        }

        @Override
        protected void onDownloadFinished(long bookId) {
        }

        @Override
        protected void onDownloadUpdated(long bookId, int resultCode) {
            // Only this book's results are handled. Code 0 leads to CHAPTER_NEEDSUP, -20020 is
            // dropped, and any other code becomes an account-error message. A code such as 5 with
            // no known text gets a fallback string ending in "(5)".
            if (bookId == itemId) {
                if (resultCode == 0) {
                    handler.sendEmptyMessage(CHAPTER_NEEDSUP);
                } else if (resultCode != -20020) {
                    String msg = ErrorCode.getResultMessage(resultCode);

                    if (TextUtils.isEmpty(msg)) {
                        msg = getResString(R.string.dakaishujishibai_qingchongshi) + "(" + resultCode + ")";
                    }

                    Message megg = new Message();
                    megg.what = CHAPTER_ACCOUNTERROR;
                    megg.obj = msg;
                    megg.arg1 = resultCode;
                    handler.sendMessage(megg);
                }
            }
        }

        @Override
        protected void onDownloadError(long bookId, int chapterId, String msg) {
            // Unlike onDownloadUpdated, this reacts to any book id and leaves arg1 at its default
            // of 0.
            Message megg = new Message();
            megg.what = CHAPTER_ACCOUNTERROR;
            megg.obj = msg;
            handler.sendMessage(megg);
        }
    };

    /**
     * Chooses the whole-book label through isWholeSale. It uses color_a3abb8 with the
     * v7_ic_xiazai_huise icon when isDownloadEnabled is true, and color_ed424b with
     * v7_ic_xiazai_hongse otherwise.
     */
    private void updateDownloadButton() {
        String batchOrder = getResString(R.string.piliang_dingyue);

        if (BookShelfManager.getInstance().isWholeSale(itemId)) {
            batchOrder = getResString(R.string.zhengben_dingyue);
        }
        SpannableString batchOrderStyle = new SpannableString(batchOrder);
        if (isDownloadEnabled()) {
            batchOrderStyle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_a3abb8)), 0, batchOrder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            bottomPanel.setButtonContents(null, null, batchOrderStyle, ContextCompat.getDrawable(getContext(), R.drawable.v7_ic_xiazai_huise), null, null);
        } else {
            batchOrderStyle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_ed424b)), 0, batchOrder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            bottomPanel.setButtonContents(null, null, batchOrderStyle, ContextCompat.getDrawable(getContext(), R.drawable.v7_ic_xiazai_hongse), null, null);
        }
    }

    /**
     * Also refreshes downloadNotice from ChapterManager as a side effect. The result is the
     * free-limit flag, which makes the batch button show a notice instead of calling the buy
     * listener.
     */
    private boolean isDownloadEnabled() {
        downloadNotice = ChapterManager.getInstance(itemId, true).getFreeLimitMsg();
        return ChapterManager.getInstance(itemId, true).isFreeLimit();
    }

    public boolean isDescending() {
        return isDescending;
    }
}
