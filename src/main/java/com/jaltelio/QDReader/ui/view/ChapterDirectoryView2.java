/*
 * Shows a book's chapter directory in a fast-scrolling list, marks the current chapter as selected
 * and scrolls near it. The caller sets the book, chapter index and text flag, then calls
 * showChapters. If the book is a text file whose chapters were not generated yet,
 * ChapterGenerateThread scans the file while handler2 receives each found chapter and fills the
 * list when the scan ends; otherwise the list is built straight from the chapter names. Row taps
 * are forwarded to ChapterClickListener with the row index, and cancelPending stops a running scan
 * and closes the progress dialog.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.recyclerviewfastscroll.FastScroller;
import com.jaltelio.QDReader.framework.widget.recyclerviewfastscroll.FastScrollerViewProvider;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.readerengine.display.ChapterScanner;
import com.jaltelio.QDReader.readerengine.view.loading.LoadingDialog;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.BookDirectoryAdapter;
import com.jaltelio.QDReader.ui.widget.BaseLinearLayout;

import java.util.ArrayList;

public class ChapterDirectoryView2 extends BaseLinearLayout implements QDOverScrollRefreshLayout.QDScrollListener, BookDirectoryAdapter.BookClickListener
{

    private BookDirectoryAdapter adapter;
    private BookItem bookItem;
    private boolean isTxt;
    private int chapterIndex;

    private FastScroller fastScroller;
    private QDRefreshLayout refreshLayout;
    private LoadingDialog loadingDialog;

    private ArrayList<String> chapterNames = new ArrayList<String>();
    /**
     * Rows handed to the adapter; rebuilt from chapterNames by fillChapterItems, or grown one at a
     * time while a scan runs.
     */
    private ArrayList<ChapterItem> chapterItems = new ArrayList<ChapterItem>();

    private ChapterClickListener chapterClickListener;
    private ChapterGenerateThread generateThread;

    public ChapterDirectoryView2(Context context, ArrayList<String> chapternames)
    {
        super(context);
        // The passed list itself is stored, not copied, so names appended during chapter
        // generation also appear in the caller's list.
        chapterNames = chapternames;
        initViews();
    }

    private void initViews()
    {
        loadingDialog = new LoadingDialog(context, R.style.loadingDialog,false);
        loadingDialog.setToastStyle(true);
        headerView = LayoutInflater.from(context).inflate(R.layout.view_qdreader_local_directoryt, null);

        refreshLayout = (QDRefreshLayout)headerView.findViewById(R.id.listDirectory);
        adapter = new BookDirectoryAdapter(context);
        adapter.setEditMode(true);
        adapter.setChapters(chapterItems);
        adapter.setOnItemClickListener(this);

        refreshLayout.setEmptyLayoutPadingTop(0);
        fastScroller = (FastScroller)headerView.findViewById(R.id.fastScrollBar);
        FastScrollerViewProvider providet = new FastScrollerViewProvider();
        fastScroller.setViewProvider(providet);
        fastScroller.setRecyclerView(refreshLayout.getQDRecycleView());
        // Pull-to-refresh is disabled and the layout serves only as a scrolling list; the adapter
        // is attached later, in showChapters or when a scan ends.
        refreshLayout.setRefreshEnable(false);

        refreshLayout.setOnQDScrollListener(this);
        addView(headerView);
    }

    @Override
    public void cancelPending()
    {
        // The thread is interrupted and dropped so a later showChapters starts a fresh one; the
        // dialog is dismissed even when no scan was running.
        if(generateThread != null && generateThread.isAlive())
        {
            generateThread.interrupt();
            generateThread = null;
        }
        if(loadingDialog!=null){
            loadingDialog.dismiss();
        }
    }

    public void showChapters()
    {
        // bookItem is only read when isTxt is true, so setBookItem is needed before this call only
        // for text books; IsGeneratedChapter 0 means the file has not been split into chapters
        // yet.
        if (isTxt == true && bookItem.IsGeneratedChapter == 0)
        {
            loadingDialog.showMessage(getResString(R.string.zhengzai_zhineng_duanzhang_shaohou));
            generateThread = new ChapterGenerateThread();
            generateThread.start();
        }
        else
        {
            fillChapterItems();
            refreshLayout.setAdapter(adapter);
            adapter.setChapters(chapterItems);
            adapter.notifyDataSetChanged();
            adapter.setSelectedPosition(chapterIndex);
            // The scroll target is three rows before the current chapter, leaving some context
            // above it: chapterIndex 10 targets row 7, and an index below 3 targets row 0.
            int scrollTo = chapterIndex - 3;
            if (scrollTo < 0)
                scrollTo = 0;
            scrollToChapter(scrollTo);
        }
    }

    private void fillChapterItems()
    {
        // The list is cleared first so repeated calls do not duplicate rows; each name becomes a
        // ChapterItem with only ChapterName set.
        chapterItems.clear();
        ChapterItem chapterItem;
        for (int i = 0; i < chapterNames.size(); ++i)
        {
            chapterItem = new ChapterItem();
            chapterItem.ChapterName = chapterNames.get(i);
            chapterItems.add(chapterItem);
        }
    }

    @Override
    public void onItemClick(View v, int position)
    {
        if (chapterClickListener != null)
            chapterClickListener.onChapterClick(position);
    }


    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState)
    {

    }

    /**
     * Set by scrollToChapter when the target lies below the visible rows; the next scroll callback
     * then finishes the alignment.
     */
    boolean pendingScroll = false;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy)
    {
        if(pendingScroll){
            pendingScroll = false;
            // Converts chapterIndex into a child index among the laid-out rows and scrolls by that
            // child's top so the row lines up with the list top; if it is not laid out, nothing
            // moves. With first visible row 20 and chapterIndex 23, child 3 is used.
            int itemIndex = chapterIndex - refreshLayout.getLayoutManager().findFirstVisibleItemPosition();
            if(itemIndex>=0&&itemIndex<refreshLayout.getQDRecycleView().getChildCount()){
                View view = refreshLayout.getQDRecycleView().getChildAt(itemIndex);
                int top = view.getTop();
                refreshLayout.getQDRecycleView().scrollBy(0,top);
            }

        }

    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the constructing
     * thread's looper and the scan thread's messages are handled there, keeping every change to
     * chapterNames, chapterItems and the dialog on that thread.
     */
    private Handler handler2 = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // a chapter was found; arg1 holds the progress percentage
                case 625:
                {
                    Logger.e(msg.arg1 + "%");
                    String chaptername = String.valueOf(msg.obj);
                    // Names already listed are skipped, so a repeated chapter title yields a
                    // single row; the adapter is not notified here, so new rows appear only when
                    // the scan ends.
                    if (!chapterNames.contains(chaptername))
                    {
                        chapterNames.add(chaptername);
                        ChapterItem chapterItem = new ChapterItem();
                        chapterItem.ChapterName = chaptername;
                        chapterItems.add(chapterItem);

                    }
                    loadingDialog.setMessage(getResString(R.string.zhengzai_zhineng_duanzhang_shaohou) + " " + msg.arg1 + "%");
                    break;
                }
                // chapter generation finished
                case 624:
                {

                    Logger.e("智能断章完成");
                    loadingDialog.dismiss();
                    // Same three-rows-back target as in showChapters; here the scroll is requested
                    // before the adapter is attached and refreshed.
                    int scrollTo = chapterIndex - 3;
                    if (scrollTo < 0)
                        scrollTo = 0;
                    scrollToChapter(scrollTo);
                    refreshLayout.setAdapter(adapter);
                    adapter.setChapters(chapterItems);
                    adapter.notifyDataSetChanged();

                    break;
                }
                // chapter generation failed
                case 626:
                {
                    Logger.e("智能断章失败");
                    // chapterItems is not cleared on failure, so chapters added before it remain
                    // in the list.
                    refreshLayout.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    loadingDialog.dismiss();
                    break;
                }
            }
        }
    };

    /**
     * Called by ChapterScanner for each chapter found during scan(), which runs on generateThread;
     * it only posts a 625 message, so no list is touched outside the handler's thread.
     */
    private ChapterScanner.ChapterFoundListener progressListener = new ChapterScanner.ChapterFoundListener()
    {
        @Override
        public void onChapterFound(String chapterName, int percent)
        {
            Message msg = handler2.obtainMessage();
            msg.what = 625;
            msg.obj = chapterName;
            msg.arg1 = percent;
            handler2.sendMessage(msg);
        }
    };


    private class ChapterGenerateThread extends Thread
    {
        public void run()
        {
            final ChapterScanner scanner = new ChapterScanner(bookItem.FilePath, bookItem.BookId, progressListener);
            try
            {
                // On success the bookshelf record is updated and IsGeneratedChapter is set to 1,
                // so the next showChapters builds the list directly instead of scanning again.
                if (scanner.scan() == true)
                {
                    BookShelfManager.getInstance().updateUnReadChapter(bookItem.BookId, 1);
                    bookItem.IsGeneratedChapter = 1;
                    handler2.sendEmptyMessage(624);
                }
                else
                    handler2.sendEmptyMessage(626);
            }
            catch (Exception e)
            {
                // Any exception from the scan is logged, shown as a toast and reported with 626,
                // the same as a scan that returns false.
                Logger.exception(e);
                QDToast.show(context, R.string.caozuoshibai_qingjianchasdkahouchongshi,false);
                handler2.sendEmptyMessage(626);
            }
        }
    }

    public void setBookItem(BookItem bookItem)
    {
        this.bookItem = bookItem;
    }

    public void setChapterIndex(int chapterIndex)
    {
        this.chapterIndex = chapterIndex;
    }

    public void setIsTxt(boolean istxt)
    {
        isTxt = istxt;
    }

    public void setChapterItemClickListener(ChapterClickListener listener)
    {
        chapterClickListener = listener;
    }

    /**
     * Picks one of three paths by where the target sits. At or above the first visible row it uses
     * scrollToPosition; inside the visible range it scrolls by that child's top to align it with
     * the list top. Below the last visible row it scrolls it into view and sets pendingScroll, so
     * onScrolled aligns chapterIndex afterwards. With rows 10 to 20 visible, target 15 scrolls by
     * the top of child 5, and target 30 takes the last path.
     */
    public void scrollToChapter(int chapterId)
    {
        int firstPos = refreshLayout.getLayoutManager().findFirstVisibleItemPosition();
        int lastPos = refreshLayout.getLayoutManager().findLastVisibleItemPosition();

        if(chapterId<=firstPos){
            refreshLayout.getQDRecycleView().scrollToPosition(chapterId);
        }else if(chapterId<=lastPos){

            View view = refreshLayout.getQDRecycleView().getChildAt(chapterId-firstPos);
            int top = view.getTop();
            refreshLayout.getQDRecycleView().scrollBy(0,top);
        }else{
            refreshLayout.getQDRecycleView().scrollToPosition(chapterId);
            pendingScroll = true;
        }
    }

    public interface ChapterClickListener
    {
        /**
         * chapterIndex is the tapped row's adapter position.
         */
        public void onChapterClick(int chapterIndex);
    }

}
