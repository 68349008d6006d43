/*
 * Shows a two-page pager for a shelf book, chapters first and bookmarks second, and hands the
 * reader's choice back through the activity result. onCreate fixes the orientation from the
 * IsLandScape extra, builds both pages in initViews from the BookId, ChapterIndex and
 * DirectoryList extras, then opens one page; showPage loads that page's content before moving the
 * pager, and it also runs on each page selection. A chapter click returns type GoToChapter with a
 * long position, a bookmark click returns GoToPosition with an int array, both with RESULT_OK.
 */
package com.jaltelio.QDReader.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.framework.widget.viewpager.ListPagerAdapter;
import com.jaltelio.QDReader.framework.widget.viewpager.QDViewPager;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.BookmarkView;
import com.jaltelio.QDReader.ui.view.ChapterDirectoryView2;
import com.jaltelio.QDReader.ui.view.QDViewPagerIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QDLocalDirectoryActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, ChapterDirectoryView2.ChapterClickListener, BookmarkView.BookmarkClickListener {
    /**
     * True when the book's Type equals txt in any case; passed on to the chapter view.
     */
    private boolean isTxt;

    private TextView btnBack;
    private QDViewPager viewPager;
    private QDViewPagerIndicator pagerIndicator;

    private ArrayList<View> pages = new ArrayList<View>();
    private ListPagerAdapter pagerAdapter;
    private ChapterDirectoryView2 chapterListView;
    private BookmarkView bookmarkListView;

    private BookItem bookItem;
    /**
     * Replaced in initViews by the DirectoryList extra, which is null when that extra is absent.
     */
    private ArrayList<String> directoryList = new ArrayList<String>();
    private int chapterIndex;

    private boolean userScrolling;
    /**
     * Read from the fromReaderActivity extra; finish uses it to pick the exit slide.
     */
    private boolean fromReaderActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is fixed from the extra, so the page never follows the device rotation.
        if (getIntent().getBooleanExtra("IsLandScape", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        fromReaderActivity = getIntent().getBooleanExtra("fromReaderActivity", false);
        setContentView(R.layout.activity_reader_qddirectory);
        initViews();
        initListeners();
        showLoadingMore();
        withParams(this, new HashMap<>());
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // showLoadingMore re-reads GoToBookmark, so after a configuration change the pager goes
        // back to the page the launch asked for, not the one the user had moved to.
        showLoadingMore();
    }

    private void initViews() {
        int bookId = getIntent().getIntExtra("BookId", 0);
        bookItem = BookShelfManager.getInstance().findByBookId(bookId);
        // For an unknown BookId every view field stays null, and the null checks in initListeners,
        // showPage and onDestroy let the screen open empty.
        if (bookItem != null) {
            if (bookItem.Type.equalsIgnoreCase("txt")) {
                isTxt = true;
            }

            chapterIndex = getIntent().getIntExtra("ChapterIndex", 0);
            directoryList = getIntent().getStringArrayListExtra("DirectoryList");
            btnBack = (TextView) findViewById(R.id.btnBack);

            viewPager = (QDViewPager) findViewById(R.id.viewpager);
            pagerIndicator = (QDViewPagerIndicator) findViewById(R.id.mPagerIndicator);
            chapterListView = new ChapterDirectoryView2(this, directoryList);
            chapterListView.setBookItem(bookItem);
            chapterListView.setChapterIndex(chapterIndex);
            chapterListView.setChapterItemClickListener(this);
            chapterListView.setIsTxt(isTxt);
            // Page order sets the indices showPage uses, 0 for chapters and 1 for bookmarks,
            // matching the title order below.
            pages.add(chapterListView);

            bookmarkListView = new BookmarkView(this, bookItem.BookId);
            bookmarkListView.setBookMarkItemClickListener(this);
            pages.add(bookmarkListView);

            pagerAdapter = new ListPagerAdapter<>(pages);
            List<String> indicators = new ArrayList<String>();
            indicators.add(getString(R.string.mulu));
            indicators.add(getString(R.string.shuqian));
            pagerAdapter.setTitles(indicators);
            viewPager.setAdapter(pagerAdapter);
            // Gets the last page index, which with two pages is 1, the bookmark page.
            viewPager.setNotInterceptIndex(pagerAdapter.getCount() - 1);
            viewPager.addOnPageChangeListener(this);
            pagerIndicator.bindViewPager(viewPager);
        }
    }

    private void showLoadingMore() {
        // GoToBookmark opens page 1, the bookmarks; otherwise page 0, the chapters.
        if (getIntent().getBooleanExtra("GoToBookmark", false)) {
            showPage(1);
        } else {
            showPage(0);
        }
    }

    @Override
    protected void onDestroy() {
        // Both calls are guarded because initViews leaves these fields null for an unknown book.
        if (chapterListView != null) {
            chapterListView.cancelPending();
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        super.onDestroy();
    }

    private void initListeners() {
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(this);
        }
        if (btnBack != null) {
            btnBack.setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        userScrolling = true;
    }

    @Override
    public void onPageSelected(int i) {
        showPage(i);
    }

    private void showPage(int index) {
        // A null chapter view means initViews found no book, so nothing is loaded and the pager is
        // not moved.
        if (chapterListView == null) {
            return;
        }

        if (index == 0) {
            chapterListView.showChapters();
        } else if (index == 1) {
            if (bookmarkListView != null) {
                bookmarkListView.loadBookmarks();
            }
        }

        if (viewPager != null) {
            // showPage also runs from onPageSelected, so each visit to a page reloads its chapters
            // or bookmarks.
            viewPager.setCurrentItem(index, true);
        }
    }

    @Override
    public void onChapterClick(int chapter) {
        Intent i = new Intent();
        i.putExtra("type", "GoToChapter");
        // Sent as a long, unlike the int array a bookmark click sends, so the caller reads the
        // extra by type.
        i.putExtra("position", (long) chapter);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    @Override
    public void onBookmarkClick(long flag, long seek) {
        // Flag and seek are narrowed to int and values past the int range wrap; the third slot is
        // always 0, so flag 12 and seek 3400 give {12, 3400, 0}.
        int[] locations = new int[3];
        locations[0] = (int) flag;
        locations[1] = (int) seek;
        locations[2] = 0;

        Intent i = new Intent();
        i.putExtra("type", "GoToPosition");
        i.putExtra("position", locations);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    @Override
    public void finish() {
        super.finish();

        // Only launches from the reader slide out to the left; others keep the default exit
        // animation.
        if (fromReaderActivity) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }
}
