/*
 * Holds up to four child result views in a pager and routes searches to them. initPages builds the
 * pages from the filter tag passed to the constructor. The two book-list add screens get only the
 * book page, and when the tag equals SendHourHongBaoActivity's simple name the book-list page is
 * left out; the indicator is hidden in both cases. search picks the child for searchContentType,
 * loads it with the term and moves the pager there, while swiping to a page refreshes that child
 * with the current term. currentView and currentIndex are shared by these paths and by the
 * current-child helpers.
 */
package com.jaltelio.QDReader.ui.view.search;

import android.content.ContentValues;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.viewpager.ListPagerAdapter;
import com.jaltelio.QDReader.framework.widget.viewpager.QDViewPager;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.SendHourHongBaoActivity;
import com.jaltelio.QDReader.ui.view.QDViewPagerIndicator;

import java.util.ArrayList;

/**
 * Hosts the per-type search result pages in a pager. The order of pages (books, comics, audio,
 * book lists) must match the position mapping in onPageSelected and selectChildView.
 */
public class SearchResultView extends LinearLayout implements ViewPager.OnPageChangeListener {
    private Context context;
    /**
     * The search term, set by setKeyWord or search and handed to the children.
     */
    private String keyWord;
    private int currentIndex = 0;
    /**
     * The filter tag from the constructor, empty by default; initPages compares it with activity
     * names and passes it to the book and comic pages.
     */
    private String keyword = "";
    /**
     * titles and views are parallel: index i of titles labels page i of views.
     */
    private ArrayList<String> titles;
    private ArrayList<View> views;
    /**
     * The child that search and the current-child methods act on; it is null until a page is
     * selected or search runs.
     */
    private SearchResultBaseChildView currentView;
    private SearchResultChildBookView bookView;
    private SearchResultChildComicView comicView;
    private SearchResultChildAudioView audioView;
    private SearchResultChildBookListView bookListView;
    private QDViewPager viewPager;
    private QDViewPagerIndicator indicator;
    /**
     * Content type for the next search, mapped in selectChildView; 1 (books) by default.
     */
    private int searchContentType = 1;

    public SearchResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchResultView(Context context, String filterTag) {
        super(context);
        this.keyword = filterTag;
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.search_results_view, this, true);
        viewPager = (QDViewPager) findViewById(R.id.viewpager);
        indicator = (QDViewPagerIndicator) findViewById(R.id.viewpagerTabView);
        views = new ArrayList<View>();
        titles = new ArrayList<String>();
    }

    /**
     * Children copy keyWord when they are created, so setKeyWord should run first. Each call
     * appends another set of pages to views and titles.
     */
    public void initPages() {
        bookView = new SearchResultChildBookView(getContext(), keyword);
        bookView.setKeyWord(keyWord);

        views.add(bookView);
        titles.add(this.context.getString(R.string.zuopin));

        if ("QDRecomBookListAddBookActivity".equals(keyword)
                || "QDBookListAddBookActivity".equals(keyword)) {
            indicator.setVisibility(GONE);
        } else {
            indicator.setVisibility(VISIBLE);
            comicView = new SearchResultChildComicView(context, keyword);
            comicView.setKeyWord(keyWord);
            views.add(comicView);
            titles.add(context.getString(R.string.comic));
            // The audio page gets a null filter tag, unlike the book and comic pages.
            audioView = new SearchResultChildAudioView(context, null);
            audioView.setKeyWord(keyWord);
            views.add(audioView);
            titles.add(context.getString(R.string.yousheng));

            if (!SendHourHongBaoActivity.class.getSimpleName().equals(keyword)) {
                bookListView = new SearchResultChildBookListView(getContext());
                views.add(bookListView);
                titles.add(context.getString(R.string.shudan));
            } else {
                indicator.setVisibility(GONE);
            }
        }
        ListPagerAdapter pagerAdapter = new ListPagerAdapter<>(views);
        pagerAdapter.setTitles(titles);
        viewPager.setAdapter(pagerAdapter);
        // Keeps one neighbouring page on each side attached to the pager.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(this);
        indicator.bindViewPager(viewPager);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
        // Only the keyword is passed to refresh; no other params carry over from the previous
        // page.
        ContentValues params = new ContentValues();
        params.put("keyword", keyWord);
        if (currentView != null)
            currentView.hideMenu();
        // Positions 0 to 3 are books, comics, audio and book lists. The previous page's menu is
        // closed first so it does not stay open on an unseen page.
        if (position == 0) {//作品
            currentView = bookView;
        } else if (position == 1) {//漫画
            currentView = comicView;
        } else if (position == 2) {//有声
            currentView = audioView;
        } else if (position == 3) {//书单
            currentView = bookListView;
        }
        // currentView is null when the page at that position was never built, and then nothing is
        // refreshed.
        if (null != currentView)
            currentView.refresh(params);

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        Logger.d("SearchResult", "onPageScrollStateChanged");
    }


    /**
     * Resets each child that initPages built and marks it uninitialized; children that were never
     * created are skipped.
     */
    public void resetChildViews() {
        if (bookView != null) {
            bookView.resetSearch();
            bookView.setInit(false);
        }
        if (comicView != null) {
            comicView.resetSearch();
            comicView.setInit(false);
        }
        if (audioView != null) {
            audioView.resetSearch();
            audioView.setInit(false);
        }
        if (bookListView != null) {
            bookListView.resetSearch();
            bookListView.setInit(false);
        }
    }

    /**
     * Only stored; it takes effect at the next search.
     */
    public void setSearchContentType(int searchContentType) {
        this.searchContentType = searchContentType;
    }

    public void setKeyWord(String filterTag) {
        this.keyWord = filterTag;
    }

    /**
     * The steps run in order: pick the child, close its menu, give it the term, load as a fresh
     * search (neither refresh nor load-more), reset its toolbar, then move the pager. For example,
     * type 3 loads the audio page and moves the pager to index 2. If the pager was on another
     * page, setCurrentItem also fires onPageSelected, which refreshes that child.
     */
    public void search(String filterTag) {
        ContentValues params = new ContentValues();
        params.put("keyword", filterTag);
        keyWord = filterTag;
        selectChildView(searchContentType);
        if (currentView != null) {
            currentView.hideMenu();
            currentView.setKeyWord(keyWord);
            currentView.loadData(params, false, false);
            currentView.updateToolBar(false, -1);
            viewPager.setCurrentItem(currentIndex);
        }

    }

    private void selectChildView(int searchContentType) {
        switch (searchContentType) {
            case 1:
                currentView = bookView;
                break;
            case 2:
                currentView = comicView;
                break;
            case 3:
                currentView = audioView;
                break;
            case 4:
                currentView = bookListView;
                break;
            default:
                currentView = bookView;
                break;
        }
        // The index is the content type minus 1. An unknown type gives a value that does not
        // match the bookView it selected.
        currentIndex = searchContentType - 1;
    }

    /**
     * True only when a current child exists and its menu is open.
     */
    public boolean isCurrentChildReady() {
        return currentView != null && currentView.isMenuShowing();
    }

    public void resetCurrentChild() {
        // Only closes the menu; results and params stay as they are.
        if (currentView != null)
            currentView.hideMenu();
    }

    public void refreshCurrentChild() {
        // Reloads the current child from page 1 with its own stored params, as a refresh; nothing
        // happens while it has no params.
        if (currentView != null && currentView.getParams() != null) {
            currentView.setPageIndex(1);
            currentView.loadData(currentView.getParams(), true, false);
        }
    }
}
