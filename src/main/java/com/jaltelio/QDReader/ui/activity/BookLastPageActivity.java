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
  private String mRoleKey = "role";
  private String mType;
  private View mbooklastActivityBg;
  private long qdBookId = 0L;
  private TextView titleView;
  private TextView titleView2;
  private TextView toolbarBack;
  private ImageView toolbarMore;
  View toolbarcontent;

  private void initRiskHandler()
  {
    this.toolbarBack = ((TextView)findViewById(R.id.toolbar_back));
    this.toolbarMore = ((ImageView)findViewById(R.id.toolbar_more));
    this.toolbarBack.setOnClickListener(this);
    this.toolbarMore.setOnClickListener(this);
    this.toolbarcontent = findViewById(R.id.toolbar_content);
    this.titleView2 = ((TextView)findViewById(R.id.toolbar_title2));
    this.titleView = ((TextView)findViewById(R.id.toolbar_title));
    // bookName must already have been read from the intent when this runs.
    this.titleView2.setText(this.bookName);
    this.categoryImage = ((ImageView)findViewById(R.id.book_category_image));
    this.categoryImageBlur = ((ImageView)findViewById(R.id.book_category_image_blur));
    // 8 is View.GONE.
    this.categoryImageBlur.setVisibility(8);
    this.mBooklastBackToBookshelfLayout = ((LinearLayout)findViewById(R.id.booklast_back2bookshelf));
    this.mBooklastBackToBookshelfLayout.setOnClickListener(this);
    this.loadingView = ((BookLastPageView)findViewById(R.id.loading_view));
    this.loadingView.init(this);
    this.mbooklastActivityBg = findViewById(R.id.booklast_activity_bg);
  }

  private void notifyLanguageChanged()
  {
    // Settings are stored as strings. like, unlike and nextsay must parse as integers, or parseInt
    // throws NumberFormatException.
    String str1 = QDConfig.getInstance().GetSetting("PachageInfoOldCode", "0");
    int i = Integer.parseInt(QDConfig.getInstance().GetSetting("like", "0"));
    int j = Integer.parseInt(QDConfig.getInstance().GetSetting("unlike", "0"));
    int k = Integer.parseInt(QDConfig.getInstance().GetSetting("nextsay", "1"));
    // The dialog opens only when there is no like and no unlike, nextsay is at most 3, and the
    // stored code differs from the current user agent suffix. With no stored settings, the
    // defaults "0", "0" and "1" pass the first three checks.
    if ((i <= 0) && (j <= 0) && (k <= 3) && (!str1.equalsIgnoreCase(String.valueOf(AppConfig.getInstance().getUserAgentSuffix()))))
      new LastPageCommentDialog(this);
  }

  private void readIntent()
  {
    Intent localIntent = getIntent();
    this.qdBookId = localIntent.getLongExtra("QDBookId", 0L);
    this.bookName = localIntent.getStringExtra("QDBookName");
    this.mType = localIntent.getStringExtra("BookType");
  }

  private void share()
  {
    // Outside a refresh this shows the reward dialog. During a refresh it shares the book.
    if (!isRefreshing())
      showRewardDialog();
    else
      ShareHelper.shareBookSimple(this, this.qdBookId);
  }

  private void showFooter()
  {
    // Intent fields are read first because initRiskHandler puts bookName into the title.
    readIntent();
    initRiskHandler();
    notifyLanguageChanged();
  }

  private void showHeader()
  {
    withIds(new int[] { R.id.tbUpdateNotice, R.id.rlSection }, new SingleTrackerItem(String.valueOf(this.qdBookId)));
    SingleTrackerItem localSingleTrackerItem1 = new SingleTrackerItem(String.valueOf(this.qdBookId));
    // This comparison is case-sensitive, unlike the one in showLoadingMore.
    localSingleTrackerItem1.setCol("qd".equals(this.mType) ? "SHJJZ" : "DJHKG");
    withIds(new int[] { R.id.horizontal_title }, localSingleTrackerItem1);
    SingleTrackerItem localSingleTrackerItem2 = new SingleTrackerItem(String.valueOf(this.qdBookId));
    localSingleTrackerItem2.setCol("DGCSDHDG");
    withIds(new int[] { R.id.layout_random_pick }, localSingleTrackerItem2);
    SingleTrackerItem localSingleTrackerItem3 = new SingleTrackerItem(String.valueOf(this.qdBookId));
    localSingleTrackerItem3.setCol("shuyouquan");
    withIds(new int[] { R.id.rlSection, R.id.more_layout }, localSingleTrackerItem3);
  }

  @Override
  protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    super.onActivityResult(paramInt1, paramInt2, paramIntent);
    switch (paramInt1)
    {
    // Request code 100 reloads the view whatever the result code.
    case 100:
      this.loadingView.init(this);
      break;
    default:
      break;
    }
  }

  @Override
  public void onClick(View paramView)
  {
    Intent localIntent;
    switch (paramView.getId())
    {
    default:
      return;
    case R.id.toolbar_back:
      finish();
      return;
    case R.id.toolbar_more:
      share();
      return;
    // This case falls out of the switch into the code below it.
    case R.id.booklast_back2bookshelf:
    }
    localIntent = new Intent();
    localIntent.setClass(this, MainGroupActivity.class);
    // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP, so activities above MainGroupActivity are
    // closed.
    localIntent.setFlags(67108864);
    localIntent.putExtra("MainScreen", 0);
    startActivity(localIntent);
  }

  @Override
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.activity_book_lastpage);
    showFooter();
    // Paired with the unregister in onDestroy. handleRoleEvent receives events only while
    // registered.
    EventBus.getInstance().register(this);
    IdNamePair localIdNamePair1 = new IdNamePair(20161017, String.valueOf(this.qdBookId));
    // Reports 0 for "qd" books and 1 for all others.
    IdNamePair localIdNamePair2 = new IdNamePair(20162012, String.valueOf(showLoadingMore() ? 0 : 1));
    UedasUidLoader.track("qd_P_LastPage", false, new IdNamePair[] { localIdNamePair1, localIdNamePair2 });
    showHeader();
    HashMap localHashMap1 = new HashMap();
    localHashMap1.put("qdBookId", String.valueOf(this.qdBookId));
    withParams(this, localHashMap1);
    HashMap localHashMap2 = new HashMap();
    localHashMap2.put("qdBookId", String.valueOf(this.qdBookId));
    localHashMap2.put("roleCol", String.valueOf(this.mRoleKey));
    withParams(parseTrackIds("bookRoleView"), localHashMap2);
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
    // This setting is reset to "0" on every resume.
    QDConfig.getInstance().SetSetting("BookLastIsRefreshOrLoadMore", "0");
    if (this.loadingView != null)
      this.loadingView.hideTicketDialog();
  }

  @Subscribe
  public void handleRoleEvent(SimpleItem paramSimpleItem)
  {
    // Only event type 1 reloads the view.
    if (paramSimpleItem.getType() == 1)
      this.loadingView.init(this);
  }

  public void setBookInfo(BookLastPageItem paramBookLastPageItem)
  {
    int i = ScreenUtil.getScreenWidth();
    // The title is limited to 60% of the screen width, for example 648 px on a 1080 px screen.
    this.titleView2.setMaxWidth((int)(i * 0.6F));
    // Non-"qd" books always show booktype_local. "qd" books with no item fall back to weiwandaixu.
    if (showLoadingMore())
    {
      if (paramBookLastPageItem != null)
      {
        if (getResources().getString(R.string.wanben).equals(paramBookLastPageItem.BookStatus))
          this.titleView.setText(getResources().getString(R.string.wanben));
        else
          this.titleView.setText(getResources().getString(R.string.weiwandaixu));
        this.titleView2.setText(paramBookLastPageItem.BookName);
        return;
      }
      this.titleView.setText(getResources().getString(R.string.weiwandaixu));
      return;
    }
    this.titleView.setText(getResources().getString(R.string.booktype_local));
  }

  public void setMoreVisibility(int paramInt)
  {
    this.toolbarMore.setVisibility(paramInt);
  }

  public boolean showLoadingMore()
  {
    // Comparison is case-insensitive, and a null type counts as not "qd".
    return (this.mType != null) && ("qd".equalsIgnoreCase(this.mType));
  }

  @Override
  public long getBookId()
  {
    return this.qdBookId;
  }

  public void onNoticeClick()
  {
    if (this.mbooklastActivityBg != null)
      this.mbooklastActivityBg.setBackgroundResource(R.color.transparent);
  }
}
