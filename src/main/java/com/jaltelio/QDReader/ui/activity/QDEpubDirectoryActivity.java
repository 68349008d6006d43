/*
 * Shows a book's table of contents and its bookmarks as two swipeable pages, and turns a tap on an
 * entry into a jump in the reader. onCreate reads the intent extras and builds both page views in
 * showLoadingMore. Page selection then syncs bookmarks once and asks the chapter view to download
 * the book whenever the first page is shown. Chapter and note taps either start QDReaderActivity
 * directly, when FromSource is "bookinfo", or return the target as the activity result and finish.
 * The charge receiver registered in onStart and returned activity results re-show the whole-book
 * download dialog while it is on screen.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.bll.manager.QDBookDownloadManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.framework.widget.viewpager.ListPagerAdapter;
import com.jaltelio.QDReader.framework.widget.viewpager.QDViewPager;
import com.jaltelio.QDReader.readerengine.config.EpubChapterManager;
import com.jaltelio.QDReader.receiver.ChargeReceiver;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.dialog.batchorder.WholeBookDialog;
import com.jaltelio.QDReader.ui.view.BookmarkPanel;
import com.jaltelio.QDReader.ui.view.EpubDirectoryView;
import com.jaltelio.QDReader.ui.view.NoteListView;
import com.jaltelio.QDReader.ui.view.QDViewPagerIndicator;
import com.jaltelio.QDReader.ui.widget.QDTabView;
import com.jaltelio.QDReader.util.ChargeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QDEpubDirectoryActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, EpubDirectoryView.BuyButtonClickListener, EpubDirectoryView.ChapterItemClickListener, NoteListView.NoteClickListener, QDTabView.OnTabClickListener
{
  private long bookId;
  private int categoryId;
  private boolean finishOnBack;
  private String fromSource;
  /**
   * When either this flag or finishOnBack is set, chapter taps report result code 1002 instead of
   * RESULT_OK; finishOnBack alone also decides the back-key result.
   */
  private boolean hasResultSet;
  WholeBookDialog downloadDialog;
  /**
   * Index of the page last chosen through selectPage; onActivityResult uses it to decide whether
   * the bookmark page is visible and needs a resync.
   */
  private int currentPage;
  private ListPagerAdapter pagerAdapter;
  private ProgressBar loadingBar;
  private QDViewPagerIndicator pagerIndicator;
  private QDViewPager viewPager;
  private TextView backButton;
  private EpubDirectoryView chapterListView;
  private BookmarkPanel bookmarkListView;
  /**
   * Set on the first visit to the bookmark page, so syncBookMarks runs only once from page
   * selection.
   */
  private boolean bookmarkLoaded;
  /**
   * Set to true by any scroll or tab tap and reset by no method, so after the first interaction
   * every page selection also goes through selectPage.
   */
  private boolean userSwiped;
  private BroadcastReceiver chargeReceiver;
  private boolean fromReader;
  /**
   * Pages in display order: index 0 is the chapter directory and index 1 the bookmark panel; the
   * adapters, the title list and onPageSelected all rely on this order.
   */
  private ArrayList<View> pageViews = new ArrayList();

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Orientation constant 0 is landscape and 1 is portrait, chosen by the caller through the
    // IsLandScape extra.
    if (getIntent().getBooleanExtra("IsLandScape", false))
      setRequestedOrientation(0);
    else
      setRequestedOrientation(1);
    this.fromReader = getIntent().getBooleanExtra("fromReaderActivity", false);
    setContentView(R.layout.activity_reader_qddirectory);
    UedasUidLoader.track("qd_P_Book contents", false);
    // Must run before the tracking call and the params below, because it is what reads QDBookId
    // into bookId; until then bookId is still 0.
    showLoadingMore();
    UedasUidLoader.track("qd_M03", false, new IdNamePair(20161017, String.valueOf(this.bookId)));
    Map<String, Object> params = new HashMap<>();
    params.put("mQDBookId", String.valueOf(this.bookId));
    withParams(this, params);
  }

  protected void onDestroy()
  {
    // Stops the page views' pending work and closes the dialog before the window goes away; each
    // is null-checked because the dialog is only created on demand.
    if (this.chapterListView != null)
      this.chapterListView.cancelPending();
    if (this.bookmarkListView != null)
      this.bookmarkListView.cancelPending();
    if (this.downloadDialog != null)
      this.downloadDialog.closeDialog();
    this.viewPager.removeOnPageChangeListener(this);
    unregisterReceiver(this.chargeReceiver);
    super.onDestroy();
  }

  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
  }

  private void showLoadingMore()
  {
    // A missing QDBookId or CategoryId leaves the field at 0; a missing FromSource is null, which
    // simply fails the "bookinfo" checks later.
    this.bookId = getIntent().getLongExtra("QDBookId", 0L);
    this.categoryId = getIntent().getIntExtra("CategoryId", 0);
    this.fromSource = getIntent().getStringExtra("FromSource");
    this.backButton = ((TextView)findViewById(R.id.btnBack));
    this.backButton.setOnClickListener(this);
    this.viewPager = ((QDViewPager)findViewById(R.id.viewpager));
    this.loadingBar = ((ProgressBar)findViewById(R.id.pbLoading));
    this.pagerIndicator = ((QDViewPagerIndicator)findViewById(R.id.mPagerIndicator));
    this.chapterListView = new EpubDirectoryView(this, this.bookId, this.loadingBar);
    this.chapterListView.setChapterItemClickListener(this);
    this.chapterListView.setBuyButtonClickListener(this);
    // Pages are added in display order, matching the two titles set below.
    this.pageViews.add(this.chapterListView);
    this.bookmarkListView = new BookmarkPanel(this, this.bookId);
    this.bookmarkListView.setBookMarkItemClickListener(this);
    this.pageViews.add(this.bookmarkListView);
    this.pagerAdapter = new ListPagerAdapter<>(this.pageViews);
    List<String> titles = new ArrayList<>();
    titles.add(getString(R.string.mulu));
    titles.add(getString(R.string.shuqian));
    this.pagerAdapter.setPageTitles(titles);
    this.viewPager.setAdapter(this.pagerAdapter);
    // pageAdapter counts the same pageViews list, so this passes 1, the index of the bookmark
    // page.
    this.viewPager.setNotInterceptIndex(this.pageAdapter.getCount() - 1);
    this.viewPager.addOnPageChangeListener(this);
    this.pagerIndicator.bindViewPager(this.viewPager);
  }

  private void selectPage(int page)
  {
    // Records the page before scrolling, so onActivityResult sees the new index even while the
    // smooth scroll is still running.
    this.currentPage = page;
    this.viewPager.setCurrentItem(page, true);
  }

  public void onClick(View view)
  {
    switch (view.getId())
    {
    case R.id.btnBack:
      finish();
      break;
    default:
      break;
    }
  }

  public void onTabClick(View view, int position)
  {
    this.userSwiped = true;
    selectPage(position);
  }

  public void onPageScrollStateChanged(int state)
  {
  }

  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
  {
    this.userSwiped = true;
  }

  public void onPageSelected(int position)
  {
    IdNamePair bookIdPair = new IdNamePair(20161017, String.valueOf(this.bookId));
    // Once the user has interacted, selectPage stores the new index in currentPage; before that,
    // currentPage keeps its old value.
    if (this.userSwiped)
      selectPage(position);
    // The bookmark list is synced on its first visit only, while the chapter view's downloadBook
    // runs every time page 0 is selected.
    if (position == 1)
    {
      if (!this.bookmarkLoaded)
      {
        this.bookmarkLoaded = true;
        if (this.bookmarkListView != null)
          this.bookmarkListView.syncBookMarks();
      }
    }
    else if ((position == 0) && (this.chapterListView != null))
      this.chapterListView.downloadBook();
    switch (position)
    {
    case 1:
      UedasUidLoader.track("qd_M01", false, bookIdPair);
      break;
    case 0:
      UedasUidLoader.track("qd_M03", false, bookIdPair);
    }
  }

  public void onChapterClick(long chapterId)
  {
    // Opened from book details, a reader is started at the chosen chapter; from anywhere else the
    // chapter id goes back to the caller as the result.
    if ("bookinfo".equals(this.fromSource))
    {
      Intent intent = new Intent(this, QDReaderActivity.class);
      intent.putExtra("QDBookId", this.bookId);
      intent.putExtra("ChapterId", chapterId);
      intent.putExtra("FromSource", "bookinfo");
      intent.putExtra("AlgInfo", getIntent().getStringExtra("AlgInfo"));
      startActivity(intent);
    }
    else
    {
      Intent intent = new Intent();
      intent.putExtra("ChapterId", chapterId);
      // The result code is 1002 when either flag is set, otherwise -1, which is RESULT_OK.
      setResult((this.hasResultSet) || (this.finishOnBack) ? 1002 : -1, intent);
    }
    finish();
  }

  public void onNoteClick(long chapterId, long position, int noteType)
  {
    // Both longs are cast to int, keeping only their low 32 bits, to fit the int array the
    // GoToPosition extra carries.
    int[] goToPosition = { (int)chapterId, (int)position };
    if (goToPosition != null)
    {
      if ("bookinfo".equals(this.fromSource))
      {
        Intent intent = new Intent(this, QDReaderActivity.class);
        intent.putExtra("QDBookId", this.bookId);
        intent.putExtra("GoToPosition", goToPosition);
        intent.putExtra("FromSource", "bookinfo");
        startActivity(intent);
      }
      else
      {
        // The chapter must exist in the book's EPUB chapter list; otherwise a toast is shown and
        // the activity stays open.
        ChapterItem chapter = EpubChapterManager.getInstance(this.bookId).getChapter(goToPosition[0]);
        if (chapter == null)
        {
          QDToast.show(this, getString(R.string.chapter_not_exist), 0);
          return;
        }
        // Tracking fires only when the note noteType argument equals 1.
        if (noteType == 1)
          UedasUidLoader.track("qd_F139", false, new IdNamePair(20161017, String.valueOf(this.bookId)), new IdNamePair(20161017, String.valueOf(chapter.ChapterId)));
        // Reuses the launching intent, so the caller's original extras come back along with
        // GoToPosition and RefreshBookMark.
        Intent intent = getIntent();
        intent.putExtra("GoToPosition", goToPosition);
        intent.putExtra("RefreshBookMark", true);
        setResult(RESULT_OK, intent);
      }
      finish();
    }
  }

  public void onNoticeClick()
  {
    // Nothing happens unless the book is on the shelf. If a download is already running only a
    // toast is shown; otherwise one WholeBookDialog is created lazily and reused.
    BookItem book = BookShelfManager.getInstance().findByQdBookId(this.bookId);
    if (book != null)
    {
      if (QDBookDownloadManager.getInstance().isDownloading(this.bookId))
      {
        QDToast.show(this, getString(R.string.bookshelf_download_notify_txt), 1);
      }
      else
      {
        if (this.downloadDialog == null)
          this.downloadDialog = new WholeBookDialog(this, this.bookId, book.BookName);
        if (!this.downloadDialog.isShowing())
          this.downloadDialog.show();
      }
    }
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    switch (requestCode)
    {
    case 100:
      // Any other result leaves the state unchanged.
      if (resultCode != RESULT_OK)
        break;
      if (!BookShelfManager.getInstance().isInShelf(this.bookId))
      {
        if (this.currentPage == 1)
          this.bookmarkListView.syncBookMarks();
      }
      else if (this.currentPage == 1)
        this.bookmarkListView.syncBookMarks();
      // If the download dialog is on screen, show() is called on it again and the method returns;
      // a closed dialog stays closed.
      if ((this.downloadDialog == null) || (!this.downloadDialog.isShowing()))
        break;
      this.downloadDialog.show();
      return;
    case 119:
      // Same re-show rule as request 100, without the bookmark resync.
      if ((this.downloadDialog == null) || (!this.downloadDialog.isShowing()))
        break;
      this.downloadDialog.show();
      return;
    }
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Sets result 1002 before the back press goes on to close the activity, so the caller receives
    // it.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.finishOnBack))
      setResult(1002);
    return super.onKeyDown(keyCode, event);
  }

  private void onChargeStatusChanged(int paramInt)
  {
    // Acts only on a pay result of 0 and only while the dialog is on screen, where show() is
    // called again.
    if ((paramInt == 0) && (this.downloadDialog != null) && (this.downloadDialog.isShowing()))
      this.downloadDialog.show();
  }

  /**
   * Registered on the first start and unregistered only in onDestroy.
   */
  protected void onStart()
  {
    super.onStart();
    if (this.chargeReceiver == null)
      this.chargeReceiver = ChargeHelper.registerChargeReceiver(this, this.chargeListener);
  }

  /**
   * Forwards each pay result from the charge receiver to onChargeStatusChanged.
   */
  private ChargeReceiver.PayResultCallback chargeListener = new ChargeReceiver.PayResultCallback()
  {
    public void onPayResult(int paramInt)
    {
      QDEpubDirectoryActivity.this.onChargeStatusChanged(paramInt);
    }
  };

  /**
   * A second adapter over the same pageViews list; the ViewPager is given pagerAdapter, and this
   * one supplies the page count in showLoadingMore.
   */
  private PagerAdapter pageAdapter = new PagerAdapter()
  {
    public boolean isViewFromObject(View view, Object object)
    {
      // instantiateItem returns the view itself as the page key, so an identity comparison is
      // enough.
      return view == object;
    }

    public int getCount()
    {
      return QDEpubDirectoryActivity.this.pageViews.size();
    }

    public void destroyItem(ViewGroup container, int position, Object object)
    {
      container.removeView(QDEpubDirectoryActivity.this.pageViews.get(position));
    }

    public int getItemPosition(Object object)
    {
      // Keeps the default answer, so existing pages are not repositioned or recreated on
      // notifyDataSetChanged.
      return super.getItemPosition(object);
    }

    public Object instantiateItem(ViewGroup container, int position)
    {
      container.addView(QDEpubDirectoryActivity.this.pageViews.get(position));
      return QDEpubDirectoryActivity.this.pageViews.get(position);
    }
  };

  public void finish()
  {
    super.finish();
    // Slide animations are applied right after super.finish(), and only when the reader opened
    // this screen.
    if (this.fromReader)
      overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
  }

  protected boolean isDefaultFeatureEnabled()
  {
    return false;
  }
}
