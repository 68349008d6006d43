/*
 * Displays the chapter directory of one EPUB book, identified by the inherited itemId, as a list
 * with a floating bottom panel, a chapter count, an author note and a sort-order toggle.
 * Construction builds the views and starts loading chapters on a thread pool. The loaded list,
 * download completion and the scroll-driven panel show and hide all travel as handler messages
 * into handleMessage, which updates the shared chapters list and the adapter. updateDirectory
 * pushes chapters to the adapter, refreshes the panel and count, and schedules a scroll to the
 * last read chapter. While descending is set, indices between the shown rows and the ascending
 * chapters list go through toDisplayIndex.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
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

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.component.bll.callback.QDBookDownloadCallback;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.bll.manager.ChapterManager;
import com.jaltelio.QDReader.component.bll.manager.QDBookDownloadManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.component.entity.qdepub.EpubChapterItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.widget.customerview.SuspendPanelLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.recyclerviewfastscroll.FastScroller;
import com.jaltelio.QDReader.framework.widget.recyclerviewfastscroll.FastScrollerViewProvider;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.readerengine.config.EpubChapterManager;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.QDAuthorUtils;
import com.jaltelio.QDReader.ui.adapter.BookDirectoryAdapter;
import com.jaltelio.QDReader.ui.widget.BaseLinearLayout;

import java.util.ArrayList;

/**
 * Acts as its own row-click, long-click, panel-button and scroll listener, so list and panel
 * events arrive in the methods below.
 */
public class EpubDirectoryView extends BaseLinearLayout implements Handler.Callback, SuspendPanelLayout.OnPanelButtonClickListener,
    QDOverScrollRefreshLayout.QDScrollListener, BookDirectoryAdapter.BookClickListener, BookDirectoryAdapter.BookLongClickListener
{

    private SuspendPanelLayout bottomPanel;
    /**
     * Chapters in ascending book order. It is replaced whole on message 1102, and every index
     * lookup, including reversed display order, is resolved against it.
     */
    private ArrayList<ChapterItem> chapters = new ArrayList<>();
    private Animation enterAnimation;
    private Animation exitAnimation;
    private RelativeLayout allCountLayout;
    private BookDirectoryAdapter adapter;
    private FastScroller fastScroller;
    private TextView chapterCountsView;
    private TextView authorTipView;
    private TextView reverseView;
    /**
     * True while the list is dragged or settling. It blocks the sort toggle and holds back adapter
     * refreshes in message 3.
     */
    private boolean isScrolling = false;
    private QDRefreshLayout refreshLayout;
    private boolean hasError = false;
    private ChapterItemClickListener chapterItemClickListener;
    private BuyButtonClickListener buyButtonClickListener;
    private boolean isPending = false;
    private String freeLimitMessage;
    /**
     * Checked before updateDirectory schedules the scroll to the last read chapter; while it is
     * false, each updateDirectory call with a saved position schedules that scroll.
     */
    private boolean scrollRestored = false;
    /**
     * When true the list shows the last chapter first, and adapter positions map to chapters
     * through toDisplayIndex.
     */
    private boolean descending;
    /**
     * Set when scrollToChapter jumps past the visible range, and cleared by the next onScrolled
     * callback.
     */
    private boolean pendingScroll = false;
    private boolean isFlagged = false;
    /**
     * Index in chapters of the saved reading position; it stays 0 when the book is not found on
     * the shelf.
     */
    private int readChapterIndex;
    /**
     * The book's saved Position, used as a chapter id both to find readChapterIndex and to mark
     * the current chapter in the adapter.
     */
    private long readPosition;

    public interface ChapterItemClickListener
    {
        /**
         * Receives the ChapterId of the tapped row, already mapped back to ascending order.
         */
        void onChapterClick(long chapterId);
    }

    public interface BuyButtonClickListener
    {
        /**
         * Invoked when the bottom panel reports button index 1.
         */
        void onNoticeClick();
    }

    /**
     * A 30dp row height in pixels, set in initView and used by scrollToChapter to turn a row
     * offset into pixels; on a screen with density 2 it is 60.
     */
    int itemHeight;
    View.OnClickListener reverseClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // Taps are ignored while the list is scrolling, so the order cannot flip under a
            // moving list.
            if (EpubDirectoryView.this.adapter != null && !isScrolling)
            {
                descending = !descending;
                ((TextView) v).setText(descending ? getResString(R.string.zhengxu) : getResString(R.string.daoxu));
                if (EpubDirectoryView.this.adapter != null)
                {
                    EpubDirectoryView.this.adapter.setReversed(descending);
                }
                // Re-runs updateDirectory so the adapter, count and scroll target are recomputed
                // for the new order.
                updateDirectory();

                UedasUidLoader.track("qd_M02", false, new IdNamePair(20161017, String.valueOf(itemId)));

                // The choice is stored as "1" for descending and "0" for ascending.
                QDConfig.getInstance().SetSetting("IsDirectoryDesc", descending ? "1" : "0");
            }
        }
    };

    public EpubDirectoryView(Context context, long itemId, ProgressBar progressBar)
    {
        super(context, itemId);

        initView();
    }

    private void initView()
    {
        Logger.e("EpubDirectoryView_init" + System.currentTimeMillis());
        // The shelf entry supplies the saved position; without it readPosition and
        // readChapterIndex keep their default of 0.
        BookItem book = BookShelfManager.getInstance().findByQdBookId(itemId);

        if (book != null)
        {
            readPosition = book.Position;
            readChapterIndex = EpubChapterManager.getInstance(itemId).findChapterIndexById(readPosition);
        }

        // Registered here so that a finished download can update the list; cancelPending
        // unregisters it.
        downloadCallback.register(context);

        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());
        enterAnimation = AnimationUtils.loadAnimation(context, R.anim.reader_menu_enter_alpha);
        exitAnimation = AnimationUtils.loadAnimation(context, R.anim.reader_menu_exit_alpha);
        headerView = LayoutInflater.from(context).inflate(R.layout.qdreader_directory_view_layout, null);
        bottomPanel = (SuspendPanelLayout) headerView.findViewById(R.id.layoutBottomPanel);
        refreshLayout = (QDRefreshLayout) headerView.findViewById(R.id.listDirectory);
        chapterCountsView = (TextView) headerView.findViewById(R.id.chapterCounts);
        authorTipView = (TextView) headerView.findViewById(R.id.tipTextView);
        reverseView = (TextView) headerView.findViewById(R.id.chapterReverse);
        allCountLayout = (RelativeLayout) headerView.findViewById(R.id.all_count);
        adapter = new BookDirectoryAdapter(context);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        adapter.setEditMode(true);
        adapter.setEpubMode(true);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setEmptyLayoutPadingTop(0);
        refreshLayout.setRefreshEnable(true);
        fastScroller = (FastScroller) headerView.findViewById(R.id.fastScrollBar);
        FastScrollerViewProvider provider = new FastScrollerViewProvider();
        fastScroller.setViewProvider(provider);
        fastScroller.setRecyclerView(refreshLayout.getQDRecycleView());

        Logger.e("EpubDirectoryView_init-Mid" + System.currentTimeMillis());
        refreshLayout.removeDivider();
        refreshLayout.setOnQDScrollListener(this);
        // This later call overrides setRefreshEnable(true) above, so pull-to-refresh ends up off.
        refreshLayout.setRefreshEnable(false);
        String finalStr = getResString(R.string.zhengben_dingyue);

        SpannableString ss = new SpannableString(finalStr); //must be Spannable
        ss.setSpan(new TextAppearanceSpan(context, R.style.batch_order_text), 0, finalStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置字体样式
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.v6_icon_download_selected);

        // The panel starts with content only in the middle button; the left and right buttons are
        // hidden below, and updateDownloadButton later restyles the middle one.
        bottomPanel.setButtonContents(null, null, ss, drawable, null, null);
        bottomPanel.setOnQDSuspendPanelClickListener(this);
        bottomPanel.setBtnLeftVisible(false);
        bottomPanel.setBtnRightVisible(false);
        // Shows a placeholder count until updateDirectory writes the real chapter total.
        chapterCountsView.setText(String.format(getResString(R.string.bookdirectory_chapters_count), " -- "));
        addView(headerView);
        Logger.e("EpubDirectoryView_init-FINISH" + System.currentTimeMillis());

        // The result of this load arrives later as message 1102.
        loadDirectory();
        // The author note stays hidden unless loadAuthor returns a non-null result.
        authorTipView.setVisibility(View.GONE);
        QDAuthorUtils.loadAuthor(itemId, pairs -> {
            try
            {
                if (pairs != null)
                {
                    String authorName = pairs.name;

                    // Names longer than 8 characters are cut to their first 8, so a 10-character
                    // name keeps characters 0 to 7.
                    if (!TextUtils.isEmpty(authorName) && authorName.length() > 8)
                        authorName = authorName.substring(0, 8);

                    String strAuthor;
                    // A blank name falls back to the zuojiaganxienin string instead of joining
                    // zuojia, the name and ganxieninzhichizhengban.
                    if (FormatUtils.isBlank(authorName))
                    {
                        strAuthor = context.getString(R.string.zuojiaganxienin);
                    } else
                    {
                        strAuthor = context.getString(R.string.zuojia) +
                                authorName +
                                context.getString(R.string.ganxieninzhichizhengban);
                    }

                    authorTipView.setText(strAuthor);
                    authorTipView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e)
            {
                // Any exception while building the note is printed and swallowed, and the note is
                // left as it was.
                ThrowableExtension.printStackTrace(e);
            }
        });
    }


    private void loadDirectory()
    {
        // A zero or negative id loads nothing and shows no loading view.
        if (itemId > 0)
        {
            refreshLayout.showLoadingView();
            loadChapterList();
        }
    }

    private void loadChapterList()
    {
        // Chapters are read on a pool thread, and the list goes back through handler with what
        // 1102 so that handleMessage applies it.
        ThreadPool.getInstance(0).submit(new Runnable()
        {
            @Override
            public void run()
            {
                ArrayList<EpubChapterItem> epubChapters = EpubChapterManager.getInstance(itemId).getChapters();
                ArrayList<ChapterItem> chapterItems = new ArrayList<>();

                // A null or empty source still posts an empty list, so handleMessage runs and
                // updateDirectory hides the panel and the count row.
                if (epubChapters != null && epubChapters.size() > 0)
                    for (EpubChapterItem epubChapterItem : epubChapters)
                    {
                        // Each EpubChapterItem is stored as a ChapterItem in source order.
                        chapterItems.add(epubChapterItem);

                    }

                Message msg = new Message();
                msg.what = 1102;
                msg.obj = chapterItems;
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public void cancelPending()
    {
        // The download callback is unregistered before the call is passed on to the base class.
        downloadCallback.unregister(context);

        super.cancelPending();
    }

    public boolean handleMessage(Message message)
    {
        switch (message.what)
        {
            // chapter list loaded
            case 1102:
                // Both flags in the call below are true, so the empty-state check is skipped and
                // updateDirectory runs at once.
                chapters = (ArrayList<ChapterItem>) message.obj;
                updateLoadState(true, true, null);
                break;
            // chapter list load error
            case 1105:
                // If there are no chapters, the list shows the message for the code in arg1, and a
                // toast shows the text of obj.
                hasError = true;
                updateLoadState(false, false, message.arg1);
                QDToast.show(context, message.obj.toString(), 0);
                break;
            // show suspend panel
            case 1:
                // Acts only when the panel is hidden, so a repeated message 1 neither restarts the
                // enter animation nor skips the download-button refresh.
                if (bottomPanel.getVisibility() == GONE)
                {
                    bottomPanel.setVisibility(VISIBLE);
                    updateDownloadButton();
                    bottomPanel.startAnimation(enterAnimation);
                }
                break;
            // hide suspend panel
            case 2:
                // Acts only when the panel is visible, so a repeated message 2 does not replay the
                // exit animation.
                if (bottomPanel.getVisibility() == VISIBLE)
                {
                    bottomPanel.setVisibility(GONE);
                    bottomPanel.startAnimation(exitAnimation);
                }
                break;
            // directory UI load complete
            case 3:
                // The refresh is skipped while scrolling and for an empty list. updateLoadState
                // and updateDirectory queue this message.
                if (adapter != null && !isScrolling && chapters.size() > 0)
                    adapter.notifyDataSetChanged();
                break;
            // book download finished
            case 1107:
                if (adapter != null)
                {
                    // After every row is marked downloaded, updateLoadState(false, false, null)
                    // sets the count row's visibility and queues message 3 instead of rebuilding
                    // the directory.
                    adapter.setAllDownloaded(true);
                }
                updateLoadState(false, false, null);
                break;
        }

        return true;
    }

    /**
     * If needUpdate is false, the empty-state check runs. If updateDirectoryNow is true, the
     * directory is rebuilt at once; if false, only message 3 is queued. Message 1102 passes (true,
     * true) and 1107 passes (false, false).
     */
    private void updateLoadState(boolean needUpdate, boolean updateDirectoryNow, Integer errorCode)
    {
        refreshLayout.setRefreshing(false);

        if (!needUpdate)
        {
            updateEmptyState(errorCode);
        }
        if (updateDirectoryNow)
            updateDirectory();
        else
            handler.sendEmptyMessage(3);
    }

    /**
     * Without chapters the count row is hidden, and a non-null error code also puts its message
     * over the list; a null code hides the row with no text.
     */
    private void updateEmptyState(Integer errorCode)
    {
        if (!hasChapters())
        {
            allCountLayout.setVisibility(GONE);
            if (errorCode != null)
            {
                refreshLayout.setLoadingError(ErrorCode.getResultMessage(errorCode));
            }
        } else
        {
            allCountLayout.setVisibility(VISIBLE);
        }
    }

    private boolean hasChapters()
    {
        return chapters != null && chapters.size() != 0;
    }

    @Override
    public void onItemClick(View view, int index)
    {
        // Maps the adapter position to a chapters index; with 10 chapters in descending order, row
        // 0 is chapters[9].
        if (descending)
            index = toDisplayIndex(index);

        // Out-of-range positions, including any click on an empty list, are dropped before the
        // listener is called.
        if (index < 0 || index > chapters.size() - 1)
            return;

        long chapterId = chapters.get(index).ChapterId;
        // Expects setChapterItemClickListener to have been called first.
        chapterItemClickListener.onChapterClick(chapterId);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState)
    {
        switch (newState)
        {
            // On idle, queues message 1 to show the panel. Any message 1 still queued is removed
            // first, so at most one is pending.
            case RecyclerView.SCROLL_STATE_IDLE:
                isScrolling = false;
                if (bottomPanel.getVisibility() == GONE)
                {
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 0);
                }
                break;
            // Dragging or settling queues message 2 to hide the panel, again keeping at most one
            // pending.
            case RecyclerView.SCROLL_STATE_DRAGGING:
            case RecyclerView.SCROLL_STATE_SETTLING:
                isScrolling = true;
                if (bottomPanel.getVisibility() == VISIBLE)
                {
                    handler.removeMessages(2);
                    handler.sendEmptyMessageDelayed(2, 0);
                }
                break;
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy)
    {
        if (pendingScroll)
        {
            pendingScroll = false;
        }
    }

    /**
     * position is an adapter position. A target at or above the first visible row is scrolled to
     * directly. A target inside the visible range is positioned by pixel offset. A target below
     * the range requests position + 1 and sets pendingScroll.
     */
    public void scrollToChapter(int position)
    {
        int firstVisibleItemPosition = refreshLayout.getLayoutManager().findFirstVisibleItemPosition();
        int lastVisibleItemPosition = refreshLayout.getLayoutManager().findLastVisibleItemPosition();

        if (position <= firstVisibleItemPosition)
        {
            refreshLayout.getQDRecycleView().scrollToPosition(position);
        } else if (position <= lastVisibleItemPosition)
        {
            // The child three rows above the target is used as the anchor. With first visible 10
            // and target 15, top is 2 and that child's top edge is scrolled to the list top,
            // leaving the target in the fourth row. A target of 11 gives -2, which is clamped to
            // 0.
            int top = position - 3 - firstVisibleItemPosition;

            if (top < 0) top = 0;
            // getScrollOffset returns 0, so dy equals the anchor child's top offset.
            int dy = refreshLayout.getQDRecycleView().getChildAt(top).getTop() - (getScrollOffset(position)) * itemHeight;
            refreshLayout.getQDRecycleView().scrollBy(0, dy);
        } else
        {
            refreshLayout.getQDRecycleView().scrollToPosition(position + 1);
            pendingScroll = true;
        }
    }


    /**
     * Returns 0 in both branches, whatever the position and list size.
     */
    private int getScrollOffset(int position)
    {

        if (chapters.size() == 0)
        {
            return 0;
        }

        return 0;
    }

    @Override
    public void onItemLongClick(View view, int position)
    {
    }

    /**
     * Re-attaches the sort-toggle listener on each call. displayIndex is the read chapter's row in
     * the current order: chapter 3 of 10 in descending order gives row 6.
     */
    private void updateDirectory()
    {
        reverseView.setOnClickListener(reverseClickListener);
        int displayIndex = readChapterIndex;

        if (descending)
            displayIndex = toDisplayIndex(readChapterIndex);

        if (adapter != null)
        {
            adapter.setChapters(chapters);
            adapter.setPlayingChapterId(readPosition);

            // The panel and count row are shown only when chapters exist; for an empty list both
            // are hidden.
            if (chapters.size() > 0)
            {
                updateDownloadButton();
                bottomPanel.setVisibility(VISIBLE);
                allCountLayout.setVisibility(VISIBLE);
            } else
            {
                bottomPanel.setVisibility(GONE);
                allCountLayout.setVisibility(GONE);
                refreshLayout.setEmptyLayoutPadingTop(0);
            }

            // The adapter refresh is queued, and case 3 applies it only when the list is not
            // scrolling.
            handler.sendEmptyMessage(3);
        }

        chapterCountsView.setText(String.format(getResString(R.string.bookdirectory_chapters_count),
                chapters.size()));

        // 获取本书的最后阅读位置
        BookItem bookItem = BookShelfManager.getInstance().findByQdBookId(itemId);

        // Scrolls only when the saved position is above 0. The scroll runs 100 ms later through
        // handler, against the layout the list has at that time.
        if (bookItem != null && bookItem.Position > 0 && !scrollRestored)
        {
            final int scrollToIndex = displayIndex;
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // A negative target is clamped to 0; an empty list in descending order gives
                    // -1 minus readChapterIndex.
                    scrollToChapter(scrollToIndex < 0 ? 0 : scrollToIndex);
                }
            }, 100);
            scrollRestored = false;
        }
    }

    public void setChapterItemClickListener(ChapterItemClickListener chapterItemClickListener)
    {
        this.chapterItemClickListener = chapterItemClickListener;
    }

    public void setBuyButtonClickListener(BuyButtonClickListener buyButtonClickListener)
    {
        this.buyButtonClickListener = buyButtonClickListener;
    }

    @Override
    public void onButtonClick(View v, int buttonIndex)
    {
        // Only index 1 acts: it calls the buy listener, which must have been set, and records
        // qd_M24. Other indexes do nothing.
        switch (buttonIndex)
        {
            case 1:
                buyButtonClickListener.onNoticeClick();
                UedasUidLoader.track("qd_M24", false, new IdNamePair(20161017, String.valueOf(itemId)));
                break;
            default:
                break;
        }
    }

    public void downloadBook()
    {
        // When downloadCallback later gets onDownloadFinished, message 1107 marks every row
        // downloaded.
        QDBookDownloadManager.getInstance().startDownloadThread(itemId, false);
    }

    /**
     * Rebuilds the middle button from isDownloaded. True gives color_a3abb8 with
     * v7_ic_xiazai_huise; false gives color_ed424b with v7_ic_xiazai_hongse. The colour span
     * covers the whole label.
     */
    private void updateDownloadButton()
    {
        String finalStr = getResString(R.string.zhengben_dingyue);
        SpannableString ss = new SpannableString(finalStr); //must be Spannable

        Drawable drawable;

        if (isDownloaded())
        {
            ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_a3abb8)), 0,
                    ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置字体颜色
            drawable = ContextCompat.getDrawable(context, R.drawable.v7_ic_xiazai_huise);
            bottomPanel.setButtonContents(null, null, ss, drawable, null, null);
        } else
        {
            ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_ed424b)), 0,
                    ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置字体颜色
            drawable = ContextCompat.getDrawable(context, R.drawable.v7_ic_xiazai_hongse);
            bottomPanel.setButtonContents(null, null, ss, drawable, null, null);
        }
    }

    private boolean isDownloaded()
    {
        // As a side effect, caches the book's getFreeLimitMsg text in freeLimitMessage; the result
        // is ChapterManager's isFreeLimit for this book.
        freeLimitMessage = ChapterManager.getInstance(itemId, true).getFreeLimitMsg();
        return ChapterManager.getInstance(itemId, true).isFreeLimit();
    }

    /**
     * Of its callbacks, only onDownloadFinished acts; the others have empty bodies.
     */
    private QDBookDownloadCallback downloadCallback = new QDBookDownloadCallback()
    {
        @Override
        protected void onDownloadUpdated(long bookId, int Updated)
        {

        }

        @Override
        protected void onDownloadProgress(long bookId, int progress)
        {

        }

        @Override
        protected void onDownloadFinished(long bookId)
        {
            // A finished download becomes message 1107, so handleMessage updates the adapter and
            // the count row.
            Message msg = new Message();
            msg.what = 1107;
            msg.arg1 = 1;
            handler.sendMessage(msg);

        }

        @Override
        protected void onDownloadStarted(long bookId)
        {

        }

        @Override
        protected void onDownloadError(long itemId, int errorCode, String ErrorMessage)
        {

        }
    };

    /**
     * Mirrors an index across the list as size - 1 - index. With 10 chapters, 0 maps to 9 and 3 to
     * 6, and applying it twice gives back the first index. A null list gives 0.
     */
    private int toDisplayIndex(int index)
    {
        return chapters == null ? 0 : chapters.size() - 1 - index;
    }
}
