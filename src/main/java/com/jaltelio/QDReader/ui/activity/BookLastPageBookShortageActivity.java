/*
 * Shows a tabbed pager of book lists for one book, where each tab is a BookItemView that loads
 * from a URL built by Urls. The intent supplies bookId and bookType. A "qd" type gets three tabs
 * (new, start, hot) and any other type gets two (start, hot), so one page index maps to different
 * views depending on the type. showLoadingMore builds the views, titles and adapter, binds the
 * indicator and opens page 0, and later page changes run selectPage then loadPageContent through
 * pageChangeListener.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.framework.widget.viewpager.ListPagerAdapter;
import com.jaltelio.QDReader.framework.widget.viewpager.QDViewPager;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.BookItemView;
import com.jaltelio.QDReader.ui.view.QDViewPagerIndicator;

import java.util.ArrayList;
import java.util.HashMap;

public class BookLastPageBookShortageActivity extends BaseActivity
{
  private long bookId;
  /**
   * Keeps "-1" when the intent lacks QDBookId; any value other than "qd" selects the two-tab
   * layout.
   */
  private String bookType = "-1";
  private Intent intent;
  private QDViewPagerIndicator mQDViewPagerIndicator;
  private ListPagerAdapter pagerAdapter;
  ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
  {
    @Override
    public void onPageScrollStateChanged(int position)
    {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
      // Marks the newly selected view with this activity class, then requests its content.
      BookLastPageBookShortageActivity.this.selectPage(position);
      BookLastPageBookShortageActivity.this.loadPageContent(position);
    }
  };
  private ArrayList<String> pageTitles;
  private ArrayList<View> pageViews;
  private BookItemView qdfHotView;
  private BookItemView qdfNewView;
  private BookItemView qdfStartView;
  private QDViewPager viewPager;

  private void loadPageContent(int page)
  {
    // In the three-tab layout the page index equals the view's position and is passed unchanged to
    // the URL builders.
    if (this.bookType.equals("qd"))
    {
      if (page == 0)
      {
        // When isRefreshing() is true the view is set to post and uses the Two URL; otherwise
        // posting is off and the Three URL is used.
        if (isRefreshing())
        {
          this.qdfNewView.setIsPost(true);
          this.qdfNewView.setUrl(Urls.getLastPageShuHuangTwoUrl(page, this.bookId));
        }
        else
        {
          this.qdfNewView.setIsPost(false);
          this.qdfNewView.setUrl(Urls.getLastPageShuHuangThreeUrl(page, this.bookId));
        }
        this.qdfNewView.init();
      }
      else if (page == 1)
      {
        if (isRefreshing())
        {
          this.qdfStartView.setIsPost(true);
          this.qdfStartView.setUrl(Urls.getLastPageShuHuangTwoUrl(page, this.bookId));
        }
        else
        {
          this.qdfStartView.setIsPost(false);
          this.qdfStartView.setUrl(Urls.getLastPageShuHuangThreeUrl(page, this.bookId));
        }
        this.qdfStartView.init();
      }
      else if (page == 2)
      {
        if (isRefreshing())
        {
          this.qdfHotView.setIsPost(true);
          this.qdfHotView.setUrl(Urls.getLastPageShuHuangTwoUrl(page, this.bookId));
        }
        else
        {
          this.qdfHotView.setIsPost(false);
          this.qdfHotView.setUrl(Urls.getLastPageShuHuangThreeUrl(page, this.bookId));
        }
        this.qdfHotView.init();
      }
    }
    // Without the first tab, the page index is one less than the list index
    else if (page == 0)
    {
      this.qdfStartView.setIsPost(false);
      // For example, the start tab at page 0 requests index 1, the index the three-tab layout uses
      // for the same view.
      this.qdfStartView.setUrl(Urls.getLastPageShuHuangThreeUrl(page + 1, this.bookId));
      this.qdfStartView.init();
    }
    else if (page == 1)
    {
      this.qdfHotView.setIsPost(false);
      this.qdfHotView.setUrl(Urls.getLastPageShuHuangThreeUrl(page + 1, this.bookId));
      this.qdfHotView.init();
    }
  }

  private void onNoticeClick()
  {
    this.intent = getIntent();
    // The book fields are read only when QDBookId is present; otherwise bookId stays 0 and
    // bookType stays "-1".
    if (this.intent.hasExtra("QDBookId"))
    {
      this.bookId = this.intent.getLongExtra("QDBookId", 0L);
      this.bookType = this.intent.getStringExtra("BookType");
    }
  }

  private void selectPage(int page)
  {
    // Tags the view at this position, using the same type-dependent mapping as loadPageContent,
    // before moving to it.
    if (this.bookType.equals("qd"))
      setFromClassQd(page);
    else
      setFromClassNonQd(page);
    // The true flag animates the move to the page.
    this.viewPager.setCurrentItem(page, true);
  }

  private void setFromClassNonQd(int page)
  {
    if (page == 0)
      this.qdfStartView.setFromClass(BookLastPageBookShortageActivity.class);
    else if (page == 1)
      this.qdfHotView.setFromClass(BookLastPageBookShortageActivity.class);
  }

  private void setFromClassQd(int page)
  {
    if (page == 0)
      this.qdfNewView.setFromClass(BookLastPageBookShortageActivity.class);
    else if (page == 1)
      this.qdfStartView.setFromClass(BookLastPageBookShortageActivity.class);
    else if (page == 2)
      this.qdfHotView.setFromClass(BookLastPageBookShortageActivity.class);
  }

  private void showLoadingMore()
  {
    this.viewPager = ((QDViewPager)findViewById(R.id.container_viewpager));
    this.mQDViewPagerIndicator = ((QDViewPagerIndicator)findViewById(R.id.indicator));
    this.qdfNewView = new BookItemView(this);
    this.qdfStartView = new BookItemView(this);
    this.qdfHotView = new BookItemView(this);
    this.pageViews = new ArrayList();
    this.pageTitles = new ArrayList();
    // Tab order here must match the index-to-view mapping in loadPageContent and the setFromClass
    // methods.
    if (this.bookType.equals("qd"))
    {
      this.pageViews.add(this.qdfNewView);
      this.pageViews.add(this.qdfStartView);
      this.pageViews.add(this.qdfHotView);
      this.pageTitles.add(getString(R.string.tongleijiazuo));
      this.pageTitles.add(getString(R.string.benyuezuire));
      this.pageTitles.add(getString(R.string.shuhuangxingshu));
    }
    else
    {
      this.pageViews.add(this.qdfStartView);
      this.pageViews.add(this.qdfHotView);
      this.pageTitles.add(getString(R.string.benyuezuire));
      this.pageTitles.add(getString(R.string.shuhuangxingshu));
    }
    this.pagerAdapter = new ListPagerAdapter(this.pageViews);
    this.pagerAdapter.setPageTitles(this.pageTitles);
    this.viewPager.setAdapter(this.pagerAdapter);
    // The listener is attached before the first selection, so later swipes and indicator taps load
    // their tabs.
    this.viewPager.setOnPageChangeListener(this.pageChangeListener);
    this.mQDViewPagerIndicator.bindViewPager(this.viewPager);
    selectPage(0);
    // Requests the first tab's content here; other tabs load when pageChangeListener reports them
    // selected.
    loadPageContent(0);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setToolbarEnabled(true);
    setContentView(R.layout.book_lastpage_book_shortage_layout);
    // The custom background and title are applied only when a toolbar exists.
    if (this.toolbar != null)
    {
      this.toolbar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.toolbar_bg_no_divide_shape));
      setTitle(R.string.shuhuang_jiuji_zhan);
    }
    // Reads the intent before building tabs, since the tab layout depends on bookType.
    onNoticeClick();
    showLoadingMore();
    withParams(this, new HashMap());
  }
}
