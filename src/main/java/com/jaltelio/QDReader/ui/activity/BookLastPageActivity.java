/*
 * Shows the end-of-book page for one book. onCreate reads the book id, name and type from the
 * intent, binds the toolbar and content views, may construct a comment dialog, registers with the
 * EventBus, records a page-view event and attaches tracking items to views. The BookLastPageView
 * in loadingView is bound with init(this), bound again when request code 100 returns or a
 * SimpleItem event of type 1 arrives, and released in onDestroy, where the activity also
 * unregisters from the bus. showLoadingMore reports whether the type is "qd", ignoring case, and
 * that result picks the title text and the page-view value.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.autotracker.bean.SingleTrackerItem;
import com.jaltelio.QDReader.component.entity.BookLastPageItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.event.SimpleItem;
import com.jaltelio.QDReader.framework.core.event.EventBus;
import com.jaltelio.QDReader.other.ShareHelper;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.dialog.LastPageCommentDialog;
import com.jaltelio.QDReader.ui.view.BookLastPageView;
import com.squareup.otto.Subscribe;

import java.util.HashMap;

public class BookLastPageActivity extends BaseActivity
  implements View.OnClickListener
{
  private String bookName;
  private BookLastPageView loadingView;
  ImageView categoryImage;
  ImageView categoryImageBlur;
  private LinearLayout mBooklastBackToBookshelfLayout;
  /**
   * Sent as the roleCol parameter for the bookRoleView tracking ids.
   */
  private String mRoleKey = "role";
  private String mType;
  private View mbooklastActivityBg;
  /**
   * Stays 0 when the intent has no QDBookId extra.
   */
  private long qdBookId = 0L;
  private TextView titleView;
  private TextView titleView2;
  private TextView toolbarBack;
  private ImageView toolbarMore;
  View toolbarcontent;

  /**
   * Binds toolbar and content views and sets this as their click listener; it reads bookName, so
   * readIntent must run first.
   */
  private void initRiskHandler()
  {
    this.toolbarBack = ((TextView)findViewById(R.id.toolbar_back));
    this.toolbarMore = ((ImageView)findViewById(R.id.toolbar_more));
    this.toolbarBack.setOnClickListener(this);
    this.toolbarMore.setOnClickListener(this);
    this.toolbarcontent = findViewById(R.id.toolbar_content);
    this.titleView2 = ((TextView)findViewById(R.id.toolbar_title2));
    this.titleView = ((TextView)findViewById(R.id.toolbar_title));
    this.titleView2.setText(this.bookName);
    this.categoryImage = ((ImageView)findViewById(R.id.book_category_image));
    this.categoryImageBlur = ((ImageView)findViewById(R.id.book_category_image_blur));
    this.categoryImageBlur.setVisibility(View.GONE);
    this.mBooklastBackToBookshelfLayout = ((LinearLayout)findViewById(R.id.booklast_back2bookshelf));
    this.mBooklastBackToBookshelfLayout.setOnClickListener(this);
    this.loadingView = ((BookLastPageView)findViewById(R.id.loading_view));
    this.loadingView.init(this);
    this.mbooklastActivityBg = findViewById(R.id.booklast_activity_bg);
  }

  private void notifyLanguageChanged()
  {
    // The dialog is constructed only when no like or unlike count is stored, the nextsay count is
    // at most 3 (default 1), and the stored old code differs from the user agent suffix. For
    // example, like "0", unlike "0" and nextsay "2" pass the count checks.
    String oldCode = QDConfig.getInstance().GetSetting("PachageInfoOldCode", "0");
    int likeCount = Integer.parseInt(QDConfig.getInstance().GetSetting("like", "0"));
    int unlikeCount = Integer.parseInt(QDConfig.getInstance().GetSetting("unlike", "0"));
    int nextSayCount = Integer.parseInt(QDConfig.getInstance().GetSetting("nextsay", "1"));
    if ((likeCount <= 0) && (unlikeCount <= 0) && (nextSayCount <= 3) && (!oldCode.equalsIgnoreCase(String.valueOf(AppConfig.getInstance().getUserAgentSuffix()))))
      new LastPageCommentDialog(this);
  }

  private void readIntent()
  {
    Intent intent = getIntent();
    this.qdBookId = intent.getLongExtra("QDBookId", 0L);
    this.bookName = intent.getStringExtra("QDBookName");
    // May be null when the extra is absent; showLoadingMore then returns false.
    this.mType = intent.getStringExtra("BookType");
  }

  private void share()
  {
    if (!isRefreshing())
      showRewardDialog();
    else
      ShareHelper.shareBookSimple(this, this.qdBookId);
  }

  private void showFooter()
  {
    // Order matters: the intent fields must be set before the views are filled and the dialog
    // check runs.
    readIntent();
    initRiskHandler();
    notifyLanguageChanged();
  }

  private void showHeader()
  {
    // Each tracker carries the book id as a string; rlSection is also given a second tracker
    // further down.
    withIds(new int[] { R.id.tbUpdateNotice, R.id.rlSection }, new SingleTrackerItem(String.valueOf(this.qdBookId)));
    SingleTrackerItem titleTracker = new SingleTrackerItem(String.valueOf(this.qdBookId));
    // Uses a case-sensitive match here, while showLoadingMore ignores case, so a type of "QD" gets
    // the "DJHKG" column here but counts as qd elsewhere.
    titleTracker.setCol("qd".equals(this.mType) ? "SHJJZ" : "DJHKG");
    withIds(new int[] { R.id.horizontal_title }, titleTracker);
    SingleTrackerItem randomPickTracker = new SingleTrackerItem(String.valueOf(this.qdBookId));
    randomPickTracker.setCol("DGCSDHDG");
    withIds(new int[] { R.id.layout_random_pick }, randomPickTracker);
    SingleTrackerItem sectionTracker = new SingleTrackerItem(String.valueOf(this.qdBookId));
    sectionTracker.setCol("shuyouquan");
    withIds(new int[] { R.id.rlSection, R.id.more_layout }, sectionTracker);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode)
    {
    // Only request code 100 binds the loading view again; other results are ignored.
    case 100:
      this.loadingView.init(this);
      break;
    default:
      break;
    }
  }

  @Override
  public void onClick(View view)
  {
    Intent intent;
    // Clicks on unknown views return at once; only booklast_back2bookshelf falls through to the
    // code after the switch.
    switch (view.getId())
    {
    default:
      return;
    case R.id.toolbar_back:
      finish();
      return;
    case R.id.toolbar_more:
      share();
      return;
    case R.id.booklast_back2bookshelf:
    }
    intent = new Intent();
    intent.setClass(this, MainGroupActivity.class);
    // Activities above MainGroupActivity are closed.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // Asks MainGroupActivity for screen 0 through the MainScreen extra.
    intent.putExtra("MainScreen", 0);
    startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_book_lastpage);
    showFooter();
    // Registered here and unregistered in onDestroy, so handleRoleEvent only receives events while
    // the activity exists.
    EventBus.getInstance().register(this);
    IdNamePair bookIdPair = new IdNamePair(20161017, String.valueOf(this.qdBookId));
    // Logs 0 for a qd book and 1 for any other type.
    IdNamePair bookTypePair = new IdNamePair(20162012, String.valueOf(showLoadingMore() ? 0 : 1));
    UedasUidLoader.track("qd_P_LastPage", false, new IdNamePair[] { bookIdPair, bookTypePair });
    showHeader();
    HashMap pageParams = new HashMap();
    pageParams.put("qdBookId", String.valueOf(this.qdBookId));
    withParams(this, pageParams);
    HashMap roleParams = new HashMap();
    roleParams.put("qdBookId", String.valueOf(this.qdBookId));
    roleParams.put("roleCol", String.valueOf(this.mRoleKey));
    withParams(parseTrackIds("bookRoleView"), roleParams);
  }

  @Override
  protected void onDestroy()
  {
    EventBus.getInstance().unregister(this);
    if (this.loadingView != null)
      this.loadingView.releaseResources();
    super.onDestroy();
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    if (this.loadingView != null)
      this.loadingView.onPauseDialog();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    QDConfig.getInstance().SetSetting("BookLastIsRefreshOrLoadMore", "0");
    if (this.loadingView != null)
      this.loadingView.hideTicketDialog();
  }

  @Subscribe
  public void handleRoleEvent(SimpleItem item)
  {
    // Only events of type 1 bind the loading view again; other types are ignored.
    if (item.getType() == 1)
      this.loadingView.init(this);
  }

  public void setBookInfo(BookLastPageItem bookInfo)
  {
    int screenWidth = ScreenUtil.getScreenWidth();
    // Caps the book name width at 60% of the screen, e.g. 648 px on a 1080 px screen.
    this.titleView2.setMaxWidth((int)(screenWidth * 0.6F));
    if (showLoadingMore())
    {
      if (bookInfo != null)
      {
        // A status equal to the wanben string shows that text; any other status, or a missing
        // bookInfo, shows weiwandaixu, and non-qd books show booktype_local with the intent's name
        // kept.
        if (getResources().getString(R.string.wanben).equals(bookInfo.BookStatus))
          this.titleView.setText(getResources().getString(R.string.wanben));
        else
          this.titleView.setText(getResources().getString(R.string.weiwandaixu));
        this.titleView2.setText(bookInfo.BookName);
        return;
      }
      this.titleView.setText(getResources().getString(R.string.weiwandaixu));
      return;
    }
    this.titleView.setText(getResources().getString(R.string.booktype_local));
  }

  public void setMoreVisibility(int visibility)
  {
    this.toolbarMore.setVisibility(visibility);
  }

  public boolean showLoadingMore()
  {
    return (this.mType != null) && ("qd".equalsIgnoreCase(this.mType));
  }

  @Override
  public long getBookId()
  {
    return this.qdBookId;
  }

  public void onNoticeClick()
  {
    // Guarded because the background view is bound only in initRiskHandler.
    if (this.mbooklastActivityBg != null)
      this.mbooklastActivityBg.setBackgroundResource(R.color.transparent);
  }
}
