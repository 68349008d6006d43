/*
 * Builds the per-book options sheet for a bookshelf entry and reacts to the actions taken on it.
 * load() picks the path: entries that are not a single book get a category option list, while
 * single books get this dialog shown and bound by type (qd, audio, comic or local). For qd books,
 * binding then calls refreshBookInfo, whose reply fills the fans info, the ticket bubbles and
 * vote/donate availability. Switch listeners and onClick turn taps into server requests, top
 * changes, deletion, moves, sharing and launches of other screens. Deletion and category removal
 * run on a ThreadPool worker and report back through the UiHandler as messages 2001 and 2003,
 * which handleMessage turns into toasts and BookShelfListener calls.
 */
package com.jaltelio.QDReader.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltelio.QDReader.autotracker.bean.SingleTrackerItem;
import com.jaltelio.QDReader.autotracker.widget.AutoTrackerWidget;
import com.jaltelio.QDReader.bll.listener.OnDoneListener;
import com.jaltelio.QDReader.component.api.BookRequestApi;
import com.jaltelio.QDReader.component.api.ReviewApi;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.bll.manager.BookHttpManager;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.bll.manager.BookShelfSyncManager;
import com.jaltelio.QDReader.component.bll.manager.CategoryManager;
import com.jaltelio.QDReader.component.bll.manager.QDBookDownloadManager;
import com.jaltelio.QDReader.component.setting.ThemeSettings;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.BookShelfActivityItem;
import com.jaltelio.QDReader.component.entity.BookShelfItem;
import com.jaltelio.QDReader.component.entity.BookStatistics;
import com.jaltelio.QDReader.component.entity.CategoryItem;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.component.statistics.AppConfigHolder;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.textview.BubbleTextView;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.other.ShareHelper;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.BookShelfCategoryEditActivity;
import com.jaltelio.QDReader.ui.activity.BookShelfGroupActivity;
import com.jaltelio.QDReader.ui.activity.FansListActivity;
import com.jaltelio.QDReader.ui.activity.MainGroupActivity;
import com.jaltelio.QDReader.ui.activity.QDAudioDetailActivity;
import com.jaltelio.QDReader.ui.activity.DalsaTorDetailActivity;
import com.jaltelio.QDReader.ui.widget.TextViewForLevels;
import com.jaltelio.QDReader.ui.widget.TipDialog;
import com.jaltelio.QDReader.util.ActivityLauncher;
import com.jaltelio.QDReader.util.BookDeleteUtil;
import com.jaltelio.QDReader.util.NotificationCallbackManager;
import com.jaltelio.QDReader.util.DialogUtil;
import com.jaltelio.QDReader.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as its own Handler.Callback, so worker results posted through handler arrive in
 * handleMessage. It is also the View.OnClickListener for every row registered in
 * createContentView.
 */
public class BookShelfDialog extends AutoTrackerWidget implements Handler.Callback, View.OnClickListener
{
  private BubbleTextView ticketBubble;
  private BubbleTextView redPacketBubble;
  private View shareLayout;
  private View deleteLayout;
  private View moveLayout;
  private View downloadLayout;
  private TextView bookNameText;
  private TextView authorText;
  private TextView fansRankText;
  private TextView fansValueText;
  private TextViewForLevels fansRankIcon;
  private ImageView errorBgImage;
  private ProgressBar loadingBar;
  /**
   * Receives shelf change notifications. It may be null, and every call site in this class checks
   * for null before using it.
   */
  private BookShelfDialog.BookShelfListener listener;
  /**
   * The same object as context, cast to BaseActivity in the constructor. It is used for toasts,
   * isRefreshing() checks and screen launches.
   */
  private BaseActivity activity;
  private View updateNoticeLayout;
  private View dingyueLayout;
  private SwitchCompat updateNoticeSwitch;
  private SwitchCompat dingyueSwitch;
  private boolean autoBuyOn = false;
  /**
   * Captured from the shelf item at construction. When it is true, bindQdView greys out the
   * download row.
   */
  private boolean freeBook;
  private View bookCover;
  private View chatLayout;
  private View donateLayout;
  private View monthTicketLayout;
  private View recommendLayout;
  private View redPacketLayout;
  private View fansLayout;
  /**
   * Holds the result of isOffline() at construction. While it is true, bindQdView skips reading
   * the stored category id and saveCategoryId skips writing it. refreshBookInfo updates the stored
   * flag but never this field.
   */
  private boolean offline = false;
  /**
   * Holds the locally stored category id read by the bind methods. saveCategoryId writes the
   * server value only while this is empty.
   */
  private String categoryId;
  private BubbleTextView monthTicketBubble;
  private BookShelfItem shelfItem;
  /**
   * Starts as the shelf item's book. refreshBookInfo replaces it with an item built from the
   * server reply, so handlers that run later see that copy.
   */
  private BookItem bookItem;
  private SwitchCompat showTopSwitch;
  private SwitchCompat localShowTopSwitch;
  private View showTopLayout;
  private View nightOverlay;
  private View activityLayout;
  private View activityNightBg;
  private ImageView activityImage;
  private TextView activityTitle;
  private TextView activitySubtitle;
  private View localRenameLayout;
  private View localShowTopLayout;
  private View localMoveLayout;
  private View localDeleteLayout;
  /**
   * Created with this class as its callback. Messages posted from the worker runnables in
   * deleteBook and showCancelCategoryDialog are therefore delivered to handleMessage.
   */
  private UiHandler handler;
  private BookStatistics bookStatistics;
  /**
   * Kept so that openVoteAction does not open a second InteractionDialog while one is still
   * showing.
   */
  private InteractionDialog voteDialog;
  /**
   * Created lazily by initRefreshListener and passed to BookRenameDialog in openRename.
   */
  private OnDoneListener refreshListener;
  String groupName;
  /**
   * Handles the dingyueSwitch. The isPressed() check limits it to user taps, so the setChecked
   * calls used elsewhere to revert or sync the switch do not re-enter it. Checks run in this
   * order: isRefreshing() false, then no network, then an offline book. After those, turning the
   * switch on asks for confirmation, while turning it off calls setAutoBuy(true) at once.
   */
  CompoundButton.OnCheckedChangeListener autoBuyListener = new CompoundButton.OnCheckedChangeListener()
  {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
      if (buttonView.isPressed())
      {
        // The event is tracked before any check, so it is recorded even when the change is
        // rejected below.
        UedasUidLoader.track(isChecked ? "qd_A28" : "qd_A29", false, new IdNamePair(20161017, BookShelfDialog.this.bookItem != null ? String.valueOf(BookShelfDialog.this.bookItem.BookId) : ""));
        if (!BookShelfDialog.this.activity.isRefreshing())
        {
          BookShelfDialog.this.activity.showRewardDialog();
          // isChecked is the new position, so setting !isChecked puts the switch back where it was
          // before the tap.
          BookShelfDialog.this.dingyueSwitch.setChecked(!isChecked);
          BookShelfDialog.this.dismiss();
        }
        else if (!NetworkUtil.isNetworkAvailable())
        {
          QDToast.show(BookShelfDialog.this.activity, ErrorCode.getResultMessage(-10004), false);
          BookShelfDialog.this.dingyueSwitch.setChecked(!isChecked);
        }
        else if (BookShelfDialog.this.bookItem.isOffline())
        {
          QDToast.show(BookShelfDialog.this.activity, BookShelfDialog.this.activity.getString(R.string.book_losted), false);
          BookShelfDialog.this.dismiss();
        }
        else if (isChecked)
        {
          BookShelfDialog.this.showAutoBuyConfirm();
        }
        else
        {
          BookShelfDialog.this.setAutoBuy(true);
        }
      }
    }
  };
  /**
   * Only audio books get the extra event here. toggleTop itself tracks the set or unset event for
   * every type.
   */
  CompoundButton.OnCheckedChangeListener showTopListener = new CompoundButton.OnCheckedChangeListener()
  {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
      if (buttonView.isPressed())
      {
        IdNamePair bookPair = new IdNamePair(20161017, BookShelfDialog.this.bookItem != null ? String.valueOf(BookShelfDialog.this.bookItem.BookId) : "");
        if (BookShelfDialog.this.bookItem.Type.equalsIgnoreCase("audio")) {
          UedasUidLoader.track("qd_A102", false, bookPair);
        }
        // Both top switches share toggleTop. Each listener passes its own switch so that toggleTop
        // sets or restores the right one.
        BookShelfDialog.this.toggleTop(BookShelfDialog.this.showTopSwitch);
      }
    }
  };
  CompoundButton.OnCheckedChangeListener localShowTopListener = new CompoundButton.OnCheckedChangeListener()
  {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
      if (buttonView.isPressed()) {
        BookShelfDialog.this.toggleTop(BookShelfDialog.this.localShowTopSwitch);
      }
    }
  };
  /**
   * Turning the notice on while DialogUtil reports notifications disabled first goes through a
   * notification dialog. Every other change goes straight to setUpdateNotice.
   */
  CompoundButton.OnCheckedChangeListener updateNoticeListener = new CompoundButton.OnCheckedChangeListener()
  {
    @Override
    public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked)
    {
      if (buttonView.isPressed()) {
        if (isChecked && !DialogUtil.areNotificationsEnabled(BookShelfDialog.this.activity))
        {
          BookShelfDialog.this.dismiss();
          List<TipDialog.DeclareInfo> infoList = new ArrayList<>();
          infoList.add(new TipDialog.DeclareInfo(R.drawable.v7_ic_xuanzhong_hongse, BookShelfDialog.this.activity.getString(R.string.diyishijiangzhixiaozuopingengxin)));
          // When the context is not an Activity, no dialog appears and no request is sent, so the
          // switch stays checked.
          if (BookShelfDialog.this.context instanceof Activity) {
            DialogUtil.showNotificationDialog((Activity) BookShelfDialog.this.context, "book_shelf_dialog", infoList, new NotificationCallbackManager.DialogCallback()
            {
              @Override
              public void onResult(boolean confirmed, boolean optionChecked)
              {
                if (confirmed) {
                  BookShelfDialog.this.setUpdateNotice(true);
                }
                // The switch ends up checked only if the user confirmed. setUpdateNotice can still
                // clear it if its request fails.
                buttonView.setChecked(confirmed);
              }
            });
          }
        }
        else
        {
          BookShelfDialog.this.setUpdateNotice(isChecked);
        }
      }
    }
  };

  /**
   * context must be a BaseActivity, since it is cast, and shelfItem must be non-null. bookItem,
   * freeBook and offline are captured once here. The handler and refreshListener exist before any
   * view is created.
   */
  public BookShelfDialog(Context context, BookShelfItem shelfItem, String groupName)
  {
    super(context, groupName);
    this.groupName = groupName;
    this.activity = ((BaseActivity) context);
    this.shelfItem = shelfItem;
    this.bookItem = shelfItem.getBookItem();
    this.freeBook = shelfItem.isFreebook();
    this.offline = isOffline();
    this.handler = new UiHandler(this);
    initRefreshListener();
  }

  /**
   * Registers exposure tracking for the listed view ids, tagged with the book's QDBookId and
   * IsChecked. It reads bookItem directly, so show() expects bookItem to be set.
   */
  private void reportExposure()
  {
    int[] ids = { R.id.share_layout, R.id.rl_activity, R.id.book, R.id.chatLayout, R.id.dashang_layout, R.id.yuepiao_layout, R.id.tuijian_layout, R.id.deleteLayout, R.id.download_layout, R.id.moveLayout, R.id.fans_help, R.id.hongbao_layout, R.id.layoutFans, R.id.tbAutoBuy, R.id.tbDingYue, R.id.tbUpdateNotice, R.id.tbShowTop };
    SingleTrackerItem trackerItem = new SingleTrackerItem(String.valueOf(this.bookItem.QDBookId));
    trackerItem.setIsChecked(String.valueOf(this.bookItem.IsChecked));
    withIds(ids, trackerItem);
  }

  @Override
  public void show()
  {
    // Exposure is reported after super.show(), so it is reported again each time the dialog is
    // shown.
    super.show();
    reportExposure();
  }

  /**
   * Reads the stored IsOffline setting for the BookId. Only the exact string "1" counts as
   * offline, and a null book gives false.
   */
  private boolean isOffline()
  {
    if (this.bookItem != null) {
      return "1".equals(BookShelfManager.getInstance().getBookSetting(this.bookItem.BookId, "IsOffline"));
    }
    return false;
  }

  /**
   * qd books open details from the BookItem itself. Audio books open only when Adid is positive,
   * using that id. Every other type does nothing. The token is set to the main_shujia string
   * before each launch.
   */
  private void openBookDetail()
  {
    if ("qd".equalsIgnoreCase(this.bookItem.Type))
    {
      AppConfigHolder.getInstance().setToken(this.activity.getString(R.string.main_shujia));
      ShowBookDetailItem detailItem = new ShowBookDetailItem(this.bookItem);
      this.activity.openBookDetailFromImage(null, this.bookNameText, detailItem);
    }
    else if ("audio".equalsIgnoreCase(this.bookItem.Type) && this.bookItem.Adid > 0L)
    {
      AppConfigHolder.getInstance().setToken(this.activity.getString(R.string.main_shujia));
      ShowBookDetailItem detailItem = new ShowBookDetailItem(this.bookItem.Adid);
      this.activity.openBookDetailFromImage(null, this.bookNameText, detailItem);
    }
  }

  /**
   * Comic books use their own layout and all other types share one. Views and listeners are wired
   * here once; the bind methods decide later what is visible or greyed for each book type.
   */
  @Override
  protected View createContentView()
  {
    this.contentView = this.inflater.inflate(this.bookItem.Type.equals("comic") ? R.layout.dialog_bookshelf_edit_comic : R.layout.dialog_bookshelf_edit, null);
    this.bookCover = this.contentView.findViewById(R.id.book);
    this.bookNameText = ((TextView) this.contentView.findViewById(R.id.bookNameTxt));
    this.authorText = ((TextView) this.contentView.findViewById(R.id.tvAuthorName));
    this.fansValueText = ((TextView) this.contentView.findViewById(R.id.fans_value));
    this.fansRankText = ((TextView) this.contentView.findViewById(R.id.fans_rank));
    this.fansRankIcon = ((TextViewForLevels) this.contentView.findViewById(R.id.fans_rank_icon));
    this.errorBgImage = ((ImageView) this.contentView.findViewById(R.id.error_bg));
    this.authorText = ((TextView) this.contentView.findViewById(R.id.tvAuthorName));
    this.updateNoticeLayout = this.contentView.findViewById(R.id.updateNoticeLayout);
    this.dingyueLayout = this.contentView.findViewById(R.id.dingyueLayout);
    this.activityLayout = this.contentView.findViewById(R.id.rl_activity);
    this.updateNoticeSwitch = ((SwitchCompat) this.contentView.findViewById(R.id.tbUpdateNotice));
    this.dingyueSwitch = ((SwitchCompat) this.contentView.findViewById(R.id.tbDingYue));
    this.showTopSwitch = ((SwitchCompat) this.contentView.findViewById(R.id.tbShowTop));
    this.localShowTopSwitch = ((SwitchCompat) this.contentView.findViewById(R.id.tbLocalShowTop));
    this.downloadLayout = this.contentView.findViewById(R.id.download_layout);
    this.deleteLayout = this.contentView.findViewById(R.id.deleteLayout);
    this.moveLayout = this.contentView.findViewById(R.id.moveLayout);
    this.showTopLayout = this.contentView.findViewById(R.id.showTopLayout);
    this.shareLayout = this.contentView.findViewById(R.id.share_layout);
    this.chatLayout = this.contentView.findViewById(R.id.chatLayout);
    this.donateLayout = this.contentView.findViewById(R.id.dashang_layout);
    this.monthTicketLayout = this.contentView.findViewById(R.id.yuepiao_layout);
    this.recommendLayout = this.contentView.findViewById(R.id.tuijian_layout);
    this.monthTicketBubble = ((BubbleTextView) this.contentView.findViewById(R.id.bubble_yp));
    TextViewUtil.applyRegularFont(this.monthTicketBubble);
    this.ticketBubble = ((BubbleTextView) this.contentView.findViewById(R.id.bubble_tj));
    TextViewUtil.applyRegularFont(this.ticketBubble);
    this.redPacketBubble = ((BubbleTextView) this.contentView.findViewById(R.id.bubble_hb));
    TextViewUtil.applyRegularFont(this.redPacketBubble);
    this.nightOverlay = this.contentView.findViewById(R.id.night2);
    this.activityNightBg = this.contentView.findViewById(R.id.night4);
    this.activityImage = ((ImageView) this.contentView.findViewById(R.id.iv_activity));
    this.activityTitle = ((TextView) this.contentView.findViewById(R.id.tv_activity_title));
    this.activitySubtitle = ((TextView) this.contentView.findViewById(R.id.tv_activity_subtitle));
    this.fansLayout = this.contentView.findViewById(R.id.layoutFans);
    this.localRenameLayout = this.contentView.findViewById(R.id.localRenameLayout);
    this.localShowTopLayout = this.contentView.findViewById(R.id.localShowTopLayout);
    this.localMoveLayout = this.contentView.findViewById(R.id.localMoveLayout);
    this.localDeleteLayout = this.contentView.findViewById(R.id.localDeleteLayout);
    // In night mode 1, the overlay is shown with a fixed colour and setHideNightMask(true) is
    // called on the base class.
    if (ThemeSettings.getNightMode() == 1)
    {
      this.nightOverlay.setVisibility(View.VISIBLE);
      this.nightOverlay.setBackgroundColor(2130706432);
      setHideNightMask(true);
    }
    else
    {
      this.nightOverlay.setVisibility(View.GONE);
    }
    this.loadingBar = ((ProgressBar) this.contentView.findViewById(R.id.mLoadingBar));
    this.redPacketLayout = this.contentView.findViewById(R.id.hongbao_layout);
    // The activity banner starts hidden. bindQdView shows it only when the shelf item carries an
    // activity item.
    this.activityLayout.setVisibility(View.GONE);
    // Every switch listener checks isPressed(), so the setChecked calls the bind methods make
    // after this point do not fire requests.
    this.dingyueSwitch.setOnCheckedChangeListener(this.autoBuyListener);
    this.updateNoticeSwitch.setOnCheckedChangeListener(this.updateNoticeListener);
    this.showTopSwitch.setOnCheckedChangeListener(this.showTopListener);
    this.localShowTopSwitch.setOnCheckedChangeListener(this.localShowTopListener);
    this.activityLayout.setOnClickListener(this);
    this.downloadLayout.setOnClickListener(this);
    this.deleteLayout.setOnClickListener(this);
    this.localDeleteLayout.setOnClickListener(this);
    this.moveLayout.setOnClickListener(this);
    this.localMoveLayout.setOnClickListener(this);
    this.showTopLayout.setOnClickListener(this);
    this.shareLayout.setOnClickListener(this);
    this.chatLayout.setOnClickListener(this);
    this.donateLayout.setOnClickListener(this);
    this.monthTicketLayout.setOnClickListener(this);
    this.recommendLayout.setOnClickListener(this);
    this.redPacketLayout.setOnClickListener(this);
    this.localRenameLayout.setOnClickListener(this);
    this.bookCover.setOnClickListener(this);
    this.fansLayout.setOnClickListener(this);
    return this.contentView;
  }

  /**
   * Entries that are not a single book get the category option list instead of this dialog. Type
   * "qd" is compared case-sensitively, while audio and comic ignore case. Any other type,
   * including "QD" in another case, is bound as a local book.
   */
  public void load()
  {
    if (!this.shelfItem.isSingleBook())
    {
      showGroupMenu();
    }
    else if ((this.shelfItem.getBookItem() != null) || (this.shelfItem.getBookItems() != null))
    {
      // show() comes before binding, and the bind methods then fill the view fields assigned in
      // createContentView.
      setTransparentBackground(true);
      show();
      if (this.bookItem != null)
      {
        if (this.bookItem.Type.equals("qd")) {
          bindQdView();
        } else if (this.bookItem.Type.equalsIgnoreCase("audio")) {
          bindAudioView();
        } else if (this.bookItem.Type.equalsIgnoreCase("comic")) {
          bindComicView();
        } else {
          bindLocalView();
        }
      }
    }
  }

  /**
   * Position 0 opens openCategoryEdit and position 1 opens showCancelCategoryDialog. Any other
   * position does nothing.
   */
  private void showGroupMenu()
  {
    List<OptionListDialog.OptionItem> items = new ArrayList<>();
    items.add(new OptionListDialog.OptionItem(this.context.getResources().getString(R.string.rename_category)));
    items.add(new OptionListDialog.OptionItem(this.context.getResources().getString(R.string.cancel_category)));
    new OptionListDialog(this.context).setItems(items).setOnItemClickListener(new OptionListDialog.OnOptionClickListener()
    {
      @Override
      public void onOptionClick(int position)
      {
        if (position == 0) {
          BookShelfDialog.this.openCategoryEdit();
        } else if (position == 1) {
          BookShelfDialog.this.showCancelCategoryDialog();
        }
      }
    }).show();
  }

  /**
   * The listener is created only once. When the rename finishes, it closes this dialog and calls
   * onNoticeClick on the host if the host is a MainGroupActivity or a BookShelfGroupActivity.
   */
  private void initRefreshListener()
  {
    if (this.refreshListener == null) {
      this.refreshListener = new OnDoneListener()
      {
        @Override
        public void onDone()
        {
          BookShelfDialog.this.dismiss();
          if (BookShelfDialog.this.context instanceof MainGroupActivity) {
            ((MainGroupActivity) BookShelfDialog.this.context).onNoticeClick();
          } else if (BookShelfDialog.this.context instanceof BookShelfGroupActivity) {
            ((BookShelfGroupActivity) BookShelfDialog.this.context).onNoticeClick();
          }
        }
      };
    }
  }

  /**
   * Comic books hide the first bottom row, the fans row, the update notice and chat. The auto-buy,
   * share and download rows are greyed through setViewEnabled. The top switch is on only when
   * IsTop is exactly 1.
   */
  private void bindComicView()
  {
    this.contentView.findViewById(R.id.bottom_btn_layout1).setVisibility(View.GONE);
    this.fansLayout.setVisibility(View.GONE);
    this.bookNameText.setText(this.bookItem.BookName);
    this.authorText.setText(this.bookItem.Author);
    if (this.bookItem.IsTop == 1) {
      this.showTopSwitch.setChecked(true);
    } else {
      this.showTopSwitch.setChecked(false);
    }
    this.updateNoticeLayout.setVisibility(View.GONE);
    this.chatLayout.setVisibility(View.GONE);
    setViewEnabled(this.dingyueLayout, false);
    setViewEnabled(this.shareLayout, false);
    setViewEnabled(this.downloadLayout, false);
    // loadAutoBuyState still queries the server here. It returns early when no user is logged in.
    loadAutoBuyState();
    this.categoryId = BookShelfManager.getInstance().getBookSetting(this.bookItem.QDBookId, "QDCategoryId");
    UedasUidLoader.track("qd_P_detailpopup_comic", false);
  }

  /**
   * Works like the comic binding, but keeps the update-notice row in place (greyed) and leaves
   * chat visible. It never calls loadAutoBuyState.
   */
  private void bindAudioView()
  {
    this.contentView.findViewById(R.id.bottom_btn_layout1).setVisibility(View.GONE);
    this.fansLayout.setVisibility(View.GONE);
    this.bookNameText.setText(this.bookItem.BookName);
    this.authorText.setText(this.bookItem.Author);
    if (this.bookItem.IsTop == 1) {
      this.showTopSwitch.setChecked(true);
    } else {
      this.showTopSwitch.setChecked(false);
    }
    setViewEnabled(this.updateNoticeLayout, false);
    setViewEnabled(this.dingyueLayout, false);
    setViewEnabled(this.shareLayout, false);
    setViewEnabled(this.downloadLayout, false);
    this.categoryId = BookShelfManager.getInstance().getBookSetting(this.bookItem.QDBookId, "QDCategoryId");
  }

  /**
   * Local books swap every server-backed bottom row for the local-only row, which has its own
   * rename, top, move and delete controls. The author line shows the booktype_local string instead
   * of an author.
   */
  private void bindLocalView()
  {
    this.contentView.findViewById(R.id.bottom_btn_layout1).setVisibility(View.GONE);
    this.contentView.findViewById(R.id.bottom_btn_layout2).setVisibility(View.GONE);
    this.contentView.findViewById(R.id.bottomLayout2BelowLine).setVisibility(View.GONE);
    this.contentView.findViewById(R.id.bottom_btn_layout3).setVisibility(View.GONE);
    this.contentView.findViewById(R.id.bottomLayout3BelowLine).setVisibility(View.GONE);
    this.contentView.findViewById(R.id.bottom_btn_local_layout).setVisibility(View.VISIBLE);
    this.fansLayout.setVisibility(View.GONE);
    this.contentView.findViewById(R.id.ivBookMore).setVisibility(View.GONE);
    this.bookNameText.setText(this.bookItem.BookName);
    this.authorText.setText(this.activity.getString(R.string.booktype_local));
    if (this.bookItem.IsTop == 1) {
      this.localShowTopSwitch.setChecked(true);
    } else {
      this.localShowTopSwitch.setChecked(false);
    }
  }

  /**
   * Order matters here, because a later setViewEnabled call overrides an earlier one. For example,
   * a series book ends with the auto-buy, month-ticket and red-packet rows disabled even when
   * SettingHasHongBao enabled red packets just before. checkBookState runs on the shelf book
   * before anything is bound.
   */
  private void bindQdView()
  {
    if (this.bookItem == null) {
      return;
    }
    BookDeleteUtil.checkBookState(this.context, this.bookItem);
    this.bookNameText.setText(this.bookItem.BookName);
    this.authorText.setText(this.bookItem.Author);
    BookShelfActivityItem activityItem = this.shelfItem.getActivityItem();
    int nightMode = ThemeSettings.getNightMode();
    if (activityItem != null)
    {
      this.activityLayout.setVisibility(View.VISIBLE);
      this.activityTitle.setText(!TextUtils.isEmpty(activityItem.getTitle()) ? activityItem.getTitle() : "");
      this.activitySubtitle.setText(!TextUtils.isEmpty(activityItem.getContent()) ? activityItem.getContent() : "");
      // The image is loaded only for a non-empty url. Otherwise iv_activity keeps its layout
      // content.
      if ((activityItem.getImage() != null) && (!TextUtils.isEmpty(activityItem.getImage()))) {
        GlideLoaderUtil.loadDefault(this.activityImage, activityItem.getImage());
      }
      if (nightMode == 1)
      {
        this.activityNightBg.setVisibility(View.VISIBLE);
        this.activityNightBg.setBackgroundDrawable(ContextCompat.getDrawable(this.activity, R.drawable.bg_book_shelf_activity_night));
      }
      else
      {
        this.activityNightBg.setVisibility(View.GONE);
      }
    }
    // The stored category id is read only for books not marked offline at construction.
    if (!this.offline) {
      this.categoryId = BookShelfManager.getInstance().getBookSetting(this.bookItem.QDBookId, "QDCategoryId");
    }
    if (this.bookItem.IsTop == 1) {
      this.showTopSwitch.setChecked(true);
    } else {
      this.showTopSwitch.setChecked(false);
    }
    this.contentView.findViewById(R.id.bottom_btn_layout1).setVisibility(View.VISIBLE);
    // Publications lose the fans row and the month-ticket row. Publications that are isJingPai(),
    // isWholeSale() or have a BookStatus equal to the wanben string also lose auto-buy and update
    // notice. Non-publications lose those two only for the wanben status.
    if (this.bookItem.isPublication())
    {
      this.fansLayout.setVisibility(View.GONE);
      setViewEnabled(this.monthTicketLayout, false);
      if ((this.bookItem.isJingPai()) || (this.bookItem.isWholeSale()) || (this.context.getString(R.string.wanben).equals(this.bookItem.BookStatus)))
      {
        setViewEnabled(this.dingyueLayout, false);
        setViewEnabled(this.updateNoticeLayout, false);
      }
    }
    else if (this.context.getString(R.string.wanben).equals(this.bookItem.BookStatus))
    {
      setViewEnabled(this.updateNoticeLayout, false);
      setViewEnabled(this.dingyueLayout, false);
    }
    // SettingHasHongBao defaults to "0", so the red-packet row stays disabled unless the stored
    // setting parses to exactly 1.
    if (Integer.valueOf(QDConfig.getInstance().GetSetting("SettingHasHongBao", "0")).intValue() == 1) {
      setViewEnabled(this.redPacketLayout, true);
    } else {
      setViewEnabled(this.redPacketLayout, false);
    }
    if ((this.bookItem != null) && (this.bookItem.isSeriesBook()))
    {
      setViewEnabled(this.dingyueLayout, false);
      setViewEnabled(this.monthTicketLayout, false);
      setViewEnabled(this.redPacketLayout, false);
    }
    if (this.freeBook) {
      setViewEnabled(this.downloadLayout, false);
    }
    // The download row stays visible even when freeBook greyed it above.
    this.downloadLayout.setVisibility(View.VISIBLE);
    loadAutoBuyState();
    // Both branches hide the fans widgets until updateFansInfo fills them. When isRefreshing() is
    // false, the loading bar is hidden here, but refreshBookInfo shows it again as its first step.
    if (!this.activity.isRefreshing())
    {
      this.fansRankIcon.setVisibility(View.GONE);
      this.fansRankText.setVisibility(View.GONE);
      this.fansValueText.setVisibility(View.GONE);
      if (this.bookItem.isPublication()) {
        this.fansLayout.setVisibility(View.GONE);
      }
      this.loadingBar.setVisibility(View.GONE);
      refreshBookInfo(false);
    }
    else
    {
      this.fansRankIcon.setVisibility(View.GONE);
      this.fansRankText.setVisibility(View.GONE);
      this.fansValueText.setVisibility(View.GONE);
      refreshBookInfo(true);
    }
  }

  // cancel == true turns auto-buy off, false turns it on
  private void setAutoBuy(final boolean cancel)
  {
    // autoBuyOn holds the requested state, so !autoBuyOn is the position before this change.
    this.autoBuyOn = !cancel;
    // A book whose status equals the wanben string, or whose IsVip is 0, is refused with a toast
    // and the switch is restored.
    if ((this.activity.getString(R.string.wanben).equals(this.bookItem.BookStatus)) || (this.bookItem.IsVip == 0))
    {
      QDToast.show(this.activity, this.activity.getString(R.string.bookshelf_editdialog_auto_bug_txt), false);
      this.dingyueSwitch.setChecked(!this.autoBuyOn);
      return;
    }
    // The isRefreshing() gate is repeated here for the path that arrives through
    // showAutoBuyConfirm.
    if (!this.activity.isRefreshing())
    {
      this.activity.showRewardDialog();
      this.dingyueSwitch.setChecked(!this.autoBuyOn);
      return;
    }
    // The request carries the new state. The callbacks use the captured cancel to choose the
    // success toast, and read autoBuyOn to decide where to restore the switch.
    ReviewApi.fetchBookComments(this.activity, this.bookItem.QDBookId, !cancel, new ResponseListener()
    {
      @Override
      public void onFailure(QDHttpResp resp)
      {
        // On every failure path the switch is set to !autoBuyOn, the position it had before the
        // request.
        BookShelfDialog.this.dingyueSwitch.setChecked(!BookShelfDialog.this.autoBuyOn);
      }

      @Override
      public void onSuccess(QDHttpResp resp)
      {
        // A reply whose toJson() is null is handled like a failure.
        JSONObject json = resp.toJson();
        if (json == null)
        {
          BookShelfDialog.this.dingyueSwitch.setChecked(!BookShelfDialog.this.autoBuyOn);
          return;
        }
        // Result 0 means success. Cancelling shows a fixed toast, enabling shows the server
        // Message, and in both cases the switch keeps its new position. Any other Result shows
        // Message and restores the switch.
        if (json.optInt("Result") == 0)
        {
          if (cancel)
          {
            QDToast.show(BookShelfDialog.this.context, R.string.chenggong_quxiao_zidongdingyue, true);
            return;
          }
          QDToast.show(BookShelfDialog.this.context, json.optString("Message"), true);
          return;
        }
        QDToast.show(BookShelfDialog.this.context, json.optString("Message"), false);
        BookShelfDialog.this.dingyueSwitch.setChecked(!BookShelfDialog.this.autoBuyOn);
      }
    });
  }

  /**
   * Until the request ends, the loading bar shows, the auto-buy switch is hidden and the top row
   * is greyed. Both callbacks bring the switch and the top row back. Nothing is requested when
   * bookItem is null.
   */
  private void refreshBookInfo(boolean loggedIn)
  {
    this.loadingBar.setVisibility(View.VISIBLE);
    this.dingyueSwitch.setVisibility(View.INVISIBLE);
    setViewEnabled(this.showTopLayout, false);
    if (this.bookItem != null) {
      BookRequestApi.loadBookWithLogin(this.bookItem.QDBookId, new BookRequestApi.JsonResultCallback()
      {
        @Override
        public void onError(String message)
        {
          // showLoadError hides the loading bar and shows the switch again. The top row is
          // re-enabled here.
          BookShelfDialog.this.showLoadError(message);
          BookShelfDialog.this.setViewEnabled(BookShelfDialog.this.showTopLayout, true);
        }

        @Override
        public void onSuccess(JSONObject json)
        {
          BookShelfDialog.this.loadingBar.setVisibility(View.GONE);
          BookShelfDialog.this.dingyueSwitch.setVisibility(View.VISIBLE);
          BookShelfDialog.this.setViewEnabled(BookShelfDialog.this.showTopLayout, true);
          if (json != null)
          {
            // updateFansInfo runs before the Result check, so it also receives error replies and
            // handles them itself.
            BookShelfDialog.this.updateFansInfo(json);
            String message = json.optString("Message");
            int result = json.optInt("Result");
            // A Message equal to the shujia_bucunzai string marks the book offline in storage and
            // skips the rebuild. Vote and donate availability are still set below from the current
            // bookItem.
            if ((message != null) && (BookShelfDialog.this.activity.getString(R.string.shujia_bucunzai).equals(message)))
            {
              BookShelfManager.getInstance().setBookSetting(BookShelfDialog.this.bookItem.BookId, "IsOffline", "1");
            }
            else
            {
              // Any other non-zero Result shows the message and returns early. The vote and donate
              // rows then keep the state the bind step gave them.
              if (result != 0)
              {
                QDToast.show(BookShelfDialog.this.activity, message, false);
                return;
              }
              // The server Data becomes the new bookItem. BookId, IsTop, the publication flags,
              // WholeSale and CategoryId are copied from the old item, so toggleTop, which reads
              // IsTop, BookId and CategoryId, keeps working with the shelf values.
              BookItem item = new BookItem(json.optJSONObject("Data"));
              item.BookId = BookShelfDialog.this.bookItem.BookId;
              item.IsTop = BookShelfDialog.this.bookItem.IsTop;
              item.IsPublication = BookShelfDialog.this.bookItem.IsPublication;
              item.IsJingPai = BookShelfDialog.this.bookItem.IsJingPai;
              item.WholeSale = BookShelfDialog.this.bookItem.WholeSale;
              item.CategoryId = BookShelfDialog.this.bookItem.CategoryId;
              BookShelfDialog.this.bookItem = item;
              // The stored IsOffline flag is refreshed from the server copy. This dialog's offline
              // field keeps its construction-time value.
              BookShelfManager.getInstance().setBookSetting(BookShelfDialog.this.bookItem.BookId, "IsOffline", String.valueOf(BookShelfDialog.this.bookItem.getOffline()));
              BookShelfDialog.this.saveCategoryId(json.optJSONObject("Data"));
              BookShelfDialog.this.updateTicketBubbles(json.optJSONObject("Data"));
            }
          }
          // This runs for every success callback, including one with a null json. Any flag value
          // other than 1 greys the row.
          BookShelfDialog.this.setVoteVisible(BookShelfDialog.this.bookItem.EnableVoteMonth == 1);
          BookShelfDialog.this.setDonateVisible(BookShelfDialog.this.bookItem.EnableDonate == 1);
        }
      });
    }
  }

  /**
   * Used on request errors. It also shows the dingyueSwitch again, since refreshBookInfo hid it.
   */
  private void showLoadError(String message)
  {
    QDToast.show(this.context, message, false);
    this.loadingBar.setVisibility(View.GONE);
    this.dingyueSwitch.setVisibility(View.VISIBLE);
    this.fansRankText.setVisibility(View.GONE);
    this.fansValueText.setVisibility(View.GONE);
    this.fansRankIcon.setVisibility(View.GONE);
  }

  /**
   * Writes the server CategoryId only when no local id was found and the book is not offline; a
   * server value of "0" is skipped. The key is the BookId taken from the JSON. For example, an
   * empty local id and a server "12" store "12", while a local "5" leaves storage unchanged.
   */
  private void saveCategoryId(JSONObject json)
  {
    if ((json != null) && (!this.offline))
    {
      String serverCategoryId = json.optString("CategoryId");
      if ((TextUtils.isEmpty(this.categoryId)) && (!"0".equals(serverCategoryId))) {
        BookShelfManager.getInstance().setBookSetting(json.optInt("BookId"), "QDCategoryId", serverCategoryId);
      }
    }
  }

  /**
   * Series books and publications always get the month-ticket row disabled and its bubble hidden,
   * whatever the server flag says.
   */
  private void setVoteVisible(boolean visible)
  {
    if ((this.bookItem != null) && ((this.bookItem.isSeriesBook()) || (this.bookItem.isPublication())))
    {
      visible = false;
      this.monthTicketBubble.setVisibility(View.GONE);
    }
    setViewEnabled(this.monthTicketLayout, visible);
  }

  private void setDonateVisible(boolean visible)
  {
    setViewEnabled(this.donateLayout, visible);
  }

  private void updateTicketBubbles(JSONObject json)
  {
    // A missing key, or a count of 0 or less, hides the bubble. For example, MonthTicket 3 shows
    // "3".
    if (json.has("MonthTicket"))
    {
      int monthTicket = json.optInt("MonthTicket");
      if (monthTicket > 0)
      {
        this.monthTicketBubble.setVisibility(View.VISIBLE);
        this.monthTicketBubble.setText(String.valueOf(monthTicket));
      }
      else
      {
        this.monthTicketBubble.setVisibility(View.GONE);
      }
    }
    else
    {
      this.monthTicketBubble.setVisibility(View.GONE);
    }
    // All three ticket keys must be present. FreeType then chooses the count: 0 uses
    // TicketAvallableMM, 1 uses TicketAvailableMain, 2 and 3 use TicketAvallableWX, and any other
    // value gives 0, which hides the bubble. For example, FreeType 2 with TicketAvallableWX 4
    // shows "4".
    if ((json.has("TicketAvailableMain")) && (json.has("TicketAvallableMM")) && (json.has("TicketAvallableWX")))
    {
      int freeType = json.optInt("FreeType");
      int ticketCount;
      if (freeType == 0) {
        ticketCount = json.optInt("TicketAvallableMM");
      } else if (freeType == 1) {
        ticketCount = json.optInt("TicketAvailableMain");
      } else if (freeType == 2) {
        ticketCount = json.optInt("TicketAvallableWX");
      } else if (freeType == 3) {
        ticketCount = json.optInt("TicketAvallableWX");
      } else {
        ticketCount = 0;
      }
      if (ticketCount > 0)
      {
        this.ticketBubble.setVisibility(View.VISIBLE);
        this.ticketBubble.setText(String.valueOf(ticketCount));
      }
      else
      {
        this.ticketBubble.setVisibility(View.GONE);
      }
    }
    else
    {
      this.ticketBubble.setVisibility(View.GONE);
    }
    if (json.has("RedPacketCount"))
    {
      int redPacketCount = json.optInt("RedPacketCount");
      if (redPacketCount > 0)
      {
        // Counts above 99 are clamped, so 150 displays as "99" while 42 displays as "42".
        int shownCount = redPacketCount <= 99 ? redPacketCount : 99;
        this.redPacketBubble.setVisibility(View.VISIBLE);
        this.redPacketBubble.setText(String.valueOf(shownCount));
      }
      else
      {
        this.redPacketBubble.setVisibility(View.GONE);
      }
    }
    else
    {
      this.redPacketBubble.setVisibility(View.GONE);
    }
  }

  /**
   * Receives the whole reply from refreshBookInfo. A non-zero Result hides only the level icon and
   * stops. A missing Data or MyFansInfo leaves the widgets as the bind step set them. The auto-buy
   * switch is synced from IsBookAutoBuy only when MyFansInfo exists.
   */
  private void updateFansInfo(JSONObject json)
  {
    if (json == null) {
      return;
    }
    this.dingyueSwitch.setVisibility(View.VISIBLE);
    int result = json.optInt("Result");
    String message = json.optString("Message");
    // refreshBookInfo repeats the same check after this returns, and both write "1".
    if ((message != null) && (this.activity.getString(R.string.shujia_bucunzai).equals(message))) {
      BookShelfManager.getInstance().setBookSetting(this.bookItem.BookId, "IsOffline", "1");
    }
    if (result != 0)
    {
      this.fansRankIcon.setVisibility(View.GONE);
      return;
    }
    JSONObject data = json.optJSONObject("Data");
    if (data == null) {
      return;
    }
    JSONObject fansInfo = data.optJSONObject("MyFansInfo");
    if (fansInfo != null)
    {
      int fansRank = fansInfo.optInt("FansRank");
      int amount = fansInfo.optInt("Amount");
      int fansLevel = fansInfo.optInt("FansLevel");
      String rankName = fansInfo.optString("RankName");
      // Only ranks from 1 to 500 are shown, formatted with pai_hang. Rank 37 shows; rank 0 or 501
      // hides the text.
      if ((fansRank <= 500) && (fansRank > 0))
      {
        this.fansRankText.setVisibility(View.VISIBLE);
        this.fansRankText.setText(String.format(getStringRes(R.string.pai_hang), Integer.valueOf(fansRank)));
      }
      else
      {
        this.fansRankText.setVisibility(View.GONE);
      }
      // setFansLevel acts only on a non-blank rank name. With a blank name the icon stays hidden,
      // as bindQdView left it.
      setFansLevel(fansLevel, rankName);
      // An amount of 0 or less still shows the field. Its text is the zanwu_fensizhi string when
      // isRefreshing() is true and empty otherwise. For example, amount 250 shows "250" followed
      // by the fans_value string.
      if (amount > 0)
      {
        this.fansValueText.setVisibility(View.VISIBLE);
        this.fansValueText.setText(amount + getStringRes(R.string.fans_value));
      }
      else
      {
        this.fansValueText.setVisibility(View.VISIBLE);
        this.fansValueText.setText(this.activity.isRefreshing() ? getStringRes(R.string.zanwu_fensizhi) : "");
      }
      // This is a programmatic setChecked, so autoBuyListener ignores it because the switch is not
      // pressed.
      if (data.optInt("IsBookAutoBuy") == 1) {
        this.dingyueSwitch.setChecked(true);
      } else {
        this.dingyueSwitch.setChecked(false);
      }
    }
  }

  /**
   * Sets level, white text and the name together. It never hides the icon, so callers decide the
   * hidden state beforehand.
   */
  private void setFansLevel(int level, String rankName)
  {
    if (!FormatUtils.isBlank(rankName))
    {
      this.fansRankIcon.setVisibility(View.VISIBLE);
      this.fansRankIcon.setLevel(level);
      this.fansRankIcon.setTextColor(ContextCompat.getColor(this.activity, R.color.white));
      this.fansRankIcon.setText(rankName);
    }
  }

  /**
   * Branches on the stored IsTop, not on the switch position. Unsetting calls
   * BookShelfManager.setTop with 2; setting goes through setTop, which passes 1. A book whose
   * CategoryId is not 0 needs confirmation first, and cancelling that dialog restores the switch
   * from IsTop.
   */
  private void toggleTop(final SwitchCompat topSwitch)
  {
    if (this.bookItem == null) {
      return;
    }
    IdNamePair bookPair = new IdNamePair(20161017, this.bookItem != null ? String.valueOf(this.bookItem.QDBookId) : "");
    if (this.bookItem.IsTop == 1)
    {
      UedasUidLoader.track("qd_A34", false, bookPair);
      // On success, the switch is cleared, the listener is told, a full sync starts and the dialog
      // closes. A false result does nothing further here.
      boolean success = BookShelfManager.getInstance().setTop(this.bookItem.BookId, 2, this.bookItem.Type);
      if (success)
      {
        topSwitch.setChecked(false);
        QDToast.show(this.context, this.context.getString(R.string.bookshelf_cancel_show_top), true);
      }
      if (success)
      {
        if (this.listener != null) {
          this.listener.onChanged();
        }
        BookShelfSyncManager.getInstance().syncAll(null);
        dismiss();
      }
    }
    else
    {
      UedasUidLoader.track("qd_A33", false, bookPair);
      if (this.bookItem.CategoryId != 0)
      {
        DialogUtils.showConfirmDialogWithCancel(this.context, this.context.getString(R.string.top_book_will_cancel_group_hint), null, this.context.getString(R.string.zhiding_benshu), this.context.getString(R.string.quxiao), new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            BookShelfDialog.this.setTop(topSwitch);
          }
        }, null, new DialogInterface.OnCancelListener()
        {
          @Override
          public void onCancel(DialogInterface dialog)
          {
            topSwitch.setChecked(BookShelfDialog.this.bookItem.IsTop == 1);
          }
        });
      }
      else
      {
        setTop(topSwitch);
      }
    }
  }

  /**
   * A false result shows the maxcount_showtop message and closes the dialog without notifying the
   * listener or syncing.
   */
  private void setTop(SwitchCompat topSwitch)
  {
    boolean success = BookShelfManager.getInstance().setTop(this.bookItem.BookId, 1, this.bookItem.Type);
    if (success)
    {
      topSwitch.setChecked(true);
      QDToast.show(this.context, this.context.getString(R.string.bookshelf_show_top), true);
    }
    else
    {
      QDToast.show(this.context, this.activity.getString(R.string.maxcount_showtop), false);
      dismiss();
    }
    if (success)
    {
      if (this.listener != null) {
        this.listener.onChanged();
      }
      BookShelfSyncManager.getInstance().syncAll(null);
      dismiss();
    }
  }

  /**
   * Only qd books get past the first check; other types see a toast with duration 5000. Tracking
   * differs per action, and "hb" is not tracked here because onClick tracks its row. After the
   * isRefreshing() gate, "pj" opens comments and every other action opens an InteractionDialog on
   * the matching tab, unless one is already showing.
   */
  private void openVoteAction(String action)
  {
    if (!this.bookItem.Type.equals("qd"))
    {
      QDToast.show(this.context, this.activity.getString(R.string.localbook_not_vote), 5000);
      return;
    }
    IdNamePair bookPair = new IdNamePair(20161017, String.valueOf(this.bookItem.QDBookId));
    if (action.equals("pj")) {
      UedasUidLoader.track("qd_A36", false, bookPair);
    } else if (action.equals("ds")) {
      UedasUidLoader.track("qd_A37", false, bookPair);
    } else if (action.equals("yp")) {
      UedasUidLoader.track("qd_A38", false, bookPair);
    } else if (action.equals("tj")) {
      UedasUidLoader.track("qd_A39", false, bookPair);
    }
    if (!this.activity.isRefreshing())
    {
      this.activity.showRewardDialog();
      dismiss();
    }
    else if (action.equals("pj"))
    {
      ActivityLauncher.openBookComments(this.context, this.bookItem.QDBookId, this.bookItem.BookName, this.bookItem.getQDBookType(), 1, false);
    }
    else if ((this.voteDialog == null) || (!this.voteDialog.isShowing()))
    {
      this.voteDialog = new InteractionDialog(this.context, this.bookItem.QDBookId, this.bookItem.BookName, this.groupName);
      // This sheet is dismissed before selectTab is called on the new dialog.
      dismiss();
      this.voteDialog.selectTab(action);
    }
  }

  /**
   * Always tracks the comment event and opens the comment screen, without the type check or gate
   * that openVoteAction applies.
   */
  private void openComment()
  {
    UedasUidLoader.track("qd_A36", false, new IdNamePair(20161017, String.valueOf(this.bookItem.QDBookId)));
    ActivityLauncher.openBookComments(this.context, this.bookItem.QDBookId, this.bookItem.BookName, this.bookItem.getQDBookType(), 1, false);
  }

  private void openRename()
  {
    BookRenameDialog renameDialog = new BookRenameDialog(this.context, this.bookItem, this.refreshListener);
    renameDialog.showRenameDialog();
  }

  /**
   * The current category comes from the shelf item's category when present, otherwise from its
   * book. It falls back to 0 when neither exists. The context is cast to Activity for the move
   * dialog.
   */
  private void openMoveDialog()
  {
    ArrayList<BookShelfItem> items = new ArrayList<>();
    items.add(this.shelfItem);
    int currentCategoryId;
    if (this.shelfItem.getCategoryItem() == null)
    {
      BookItem item = this.shelfItem.getBookItem();
      currentCategoryId = item != null ? item.CategoryId : 0;
    }
    else
    {
      currentCategoryId = this.shelfItem.getCategoryItem().Id;
    }
    BookShelfMoveBookDialog.start((Activity) this.context, currentCategoryId, items);
    dismiss();
  }

  /**
   * bookType is derived from the type suffix: "qd" gives 0, "audio" gives 2, and anything else
   * gives 1, so "comic" and local types both give 1.
   */
  private void deleteBook()
  {
    if (this.bookItem == null) {
      return;
    }
    int bookType = this.bookItem.Type.endsWith("qd") ? 0 : this.bookItem.Type.endsWith("audio") ? 2 : 1;
    UedasUidLoader.track("qd_A52", false, new IdNamePair(20161017, String.valueOf(this.bookItem.QDBookId)), new IdNamePair(20162012, String.valueOf(bookType)));
    // Deletion runs on ThreadPool.getInstance(1), away from the calling thread. The result returns
    // as message 2001 with arg1 set to 1 or 0, and handleMessage does the UI work. This is reached
    // from the delete option list after onClick has already dismissed the sheet.
    ThreadPool.getInstance(1).submit(new Runnable()
    {
      @Override
      public void run()
      {
        List books = new ArrayList<>();
        books.add(BookShelfDialog.this.bookItem);
        boolean success = BookDeleteUtil.deleteBooks(books);
        if (BookShelfDialog.this.handler != null)
        {
          Message message = new Message();
          message.what = 2001;
          message.arg1 = success ? 1 : 0;
          BookShelfDialog.this.handler.sendMessage(message);
        }
      }
    });
  }

  /**
   * The isRefreshing() gate shows the reward dialog and closes the sheet. Sharing and its tracking
   * happen only when a book is set.
   */
  private void share()
  {
    if (!((BaseActivity) this.context).isRefreshing())
    {
      ((BaseActivity) this.context).showRewardDialog();
      dismiss();
      return;
    }
    if (this.bookItem != null)
    {
      ShareHelper.shareBookWithOption(this.activity, this.bookItem.QDBookId, this.groupName);
      UedasUidLoader.track("qd_A35", false, new IdNamePair(20161017, String.valueOf(this.bookItem.QDBookId)));
    }
  }

  public String getStringRes(int resId)
  {
    return this.context.getString(resId);
  }

  /**
   * The network must be available and the book must not already be downloading. Past those checks,
   * the shelf item is handed to the listener's onItemRemoved, and nothing happens when no listener
   * is set.
   */
  private void downloadBook()
  {
    if (!NetworkUtil.isNetworkAvailable())
    {
      QDToast.show(this.activity, ErrorCode.getResultMessage(-10004), false);
      return;
    }
    if (QDBookDownloadManager.getInstance().isDownloading(this.bookItem.QDBookId))
    {
      QDToast.show(this.activity, this.activity.getString(R.string.bookshelf_download_notify_txt), 1);
      return;
    }
    if (this.listener != null) {
      this.listener.onItemRemoved(this.shelfItem);
    }
  }

  /**
   * Dispatches on the tapped view id. Most book rows refuse offline books with a book_losted toast
   * and close the sheet. The vote-style rows leave closing to openVoteAction. bookPair carries the
   * QDBookId for tracking, or an empty string when no book is set.
   */
  @Override
  public void onClick(View view)
  {
    int id = view.getId();
    IdNamePair bookPair = new IdNamePair(20161017, this.bookItem != null ? String.valueOf(this.bookItem.QDBookId) : "");
    if ((id == R.id.share_layout) || (id == R.id.icon_share))
    {
      if (this.bookItem.isOffline())
      {
        QDToast.show(this.activity, this.activity.getString(R.string.book_losted), false);
        dismiss();
      }
      else
      {
        share();
        dismiss();
      }
    }
    else if (id == R.id.rl_activity)
    {
      BookShelfActivityItem activityItem = this.shelfItem.getActivityItem();
      if ((activityItem != null) && (!TextUtils.isEmpty(activityItem.getActionUrl())))
      {
        this.activity.openLink(activityItem.getActionUrl());
        dismiss();
        UedasUidLoader.track("qd_A143", false, bookPair);
      }
    }
    else if (id == R.id.book)
    {
      // Offline qd books open the lost-book page instead of the details. Audio and comic books go
      // to their own detail screens. Other types do nothing, and the sheet stays open.
      if (this.bookItem.Type.equals("qd"))
      {
        if (this.bookItem.isOffline())
        {
          this.activity.openLostBook(this.bookItem.QDBookId);
        }
        else
        {
          openBookDetail();
          UedasUidLoader.track("qd_A65", false, bookPair);
        }
        dismiss();
      }
      else if (this.bookItem.Type.equals("audio"))
      {
        QDAudioDetailActivity.start(this.context, this.bookItem.QDBookId);
        dismiss();
        UedasUidLoader.track("qd_A65", false, bookPair);
      }
      else if (this.bookItem.Type.equals("comic"))
      {
        UedasUidLoader.track("qd_A_detailpopup_bookdetail_comic", false);
        DalsaTorDetailActivity.start(this.context, String.valueOf(this.bookItem.QDBookId));
        dismiss();
      }
    }
    else if (id == R.id.chatLayout)
    {
      if (this.bookItem.isOffline())
      {
        QDToast.show(this.activity, this.activity.getString(R.string.book_losted), false);
        dismiss();
      }
      else
      {
        openComment();
        dismiss();
      }
    }
    else if (id == R.id.dashang_layout)
    {
      if (this.bookItem.isOffline())
      {
        QDToast.show(this.activity, this.activity.getString(R.string.book_losted), false);
        dismiss();
      }
      else
      {
        openVoteAction("ds");
      }
    }
    else if (id == R.id.yuepiao_layout)
    {
      if (this.bookItem.isOffline())
      {
        QDToast.show(this.activity, this.activity.getString(R.string.book_losted), false);
        dismiss();
      }
      else
      {
        openVoteAction("yp");
      }
    }
    else if (id == R.id.tuijian_layout)
    {
      if (this.bookItem.isOffline())
      {
        QDToast.show(this.activity, this.activity.getString(R.string.book_losted), false);
        dismiss();
      }
      else
      {
        openVoteAction("tj");
      }
    }
    else if ((id == R.id.deleteLayout) || (id == R.id.localDeleteLayout))
    {
      // Preview books are tracked with one event. Other books are tracked with another, tagged by
      // the same bookType mapping as deleteBook. The sheet closes right away and the confirmation
      // list appears on its own.
      if (BookShelfManager.getInstance().isPreviewBook(String.valueOf(this.bookItem.QDBookId)))
      {
        UedasUidLoader.track("qd_A51", false, bookPair);
      }
      else
      {
        int bookType = this.bookItem.Type.endsWith("qd") ? 0 : this.bookItem.Type.endsWith("audio") ? 2 : 1;
        UedasUidLoader.track("qd_A31", false, bookPair, new IdNamePair(20162012, String.valueOf(bookType)));
      }
      if (this.bookItem.Type.equalsIgnoreCase("audio")) {
        UedasUidLoader.track("qd_A101", false);
      } else if (this.bookItem.Type.equalsIgnoreCase("comic")) {
        UedasUidLoader.track("qd_A_detailpopup_delete_comic", false);
      }
      showDeleteDialog();
      dismiss();
    }
    else if ((id == R.id.moveLayout) || (id == R.id.localMoveLayout))
    {
      if (this.bookItem.Type.equalsIgnoreCase("qd")) {
        UedasUidLoader.track("qd_A32", false, bookPair);
      } else if (this.bookItem.Type.equalsIgnoreCase("audio")) {
        UedasUidLoader.track("qd_A100", false, bookPair);
      } else if (this.bookItem.Type.equalsIgnoreCase("comic")) {
        UedasUidLoader.track("qd_A_detailpopup_move_comic", false, bookPair);
      }
      // openMoveDialog dismisses the sheet itself.
      openMoveDialog();
    }
    else if (id == R.id.localRenameLayout)
    {
      openRename();
      dismiss();
    }
    else if (id == R.id.download_layout)
    {
      UedasUidLoader.track("qd_A30", false, bookPair);
      // The download event is tracked before the offline check, and the sheet closes in both
      // cases.
      if (this.bookItem.isOffline()) {
        QDToast.show(this.activity, this.activity.getString(R.string.losted_books_download), false);
      } else {
        downloadBook();
      }
      dismiss();
    }
    else if (id == R.id.fans_help)
    {
      this.activity.openBrowserWithBottom(Urls.getHelpFszUrl(), true);
    }
    else if (id == R.id.hongbao_layout)
    {
      UedasUidLoader.track("qd_A40", false, bookPair);
      if (this.bookItem.isOffline())
      {
        QDToast.show(this.activity, this.activity.getString(R.string.book_losted), false);
        dismiss();
      }
      else
      {
        openVoteAction("hb");
      }
    }
    else if (id == R.id.layoutFans)
    {
      openFansList();
      dismiss();
    }
  }

  /**
   * Receives the results that the worker runnables post through handler. It returns false for
   * every message.
   */
  @Override
  public boolean handleMessage(Message message)
  {
    switch (message.what)
    {
      // book deleted
      case 2001:
        dismiss();
        // arg1 equal to 1 means BookDeleteUtil reported success; the listener then gets
        // onItemUpdated with the shelf item.
        if (message.arg1 == 1)
        {
          QDToast.show(this.activity, this.activity.getResources().getString(R.string.delete_success), true);
          if ((this.shelfItem != null) && (this.listener != null)) {
            this.listener.onItemUpdated(this.shelfItem);
          }
          break;
        }
        QDToast.show(this.activity, this.activity.getResources().getString(R.string.delete_fail), false);
        break;
      // category removed
      case 2003:
        // arg1 is not read in this case. The listener gets onItemUpdated whatever deleteCategory
        // returned.
        if (this.listener != null) {
          this.listener.onItemUpdated(this.shelfItem);
        }
        break;
      default:
        break;
    }
    return false;
  }

  public void setListener(BookShelfDialog.BookShelfListener listener)
  {
    this.listener = listener;
  }

  /**
   * Shows a single option tinted with color_ed424b. Picking it starts deleteBook; dismissing the
   * list leaves the book in place.
   */
  private void showDeleteDialog()
  {
    OptionListDialog.OptionItem deleteItem = new OptionListDialog.OptionItem(getStringRes(R.string.shanchu_benshu), ContextCompat.getColor(this.activity, R.color.color_ed424b));
    List<OptionListDialog.OptionItem> items = new ArrayList<>();
    items.add(deleteItem);
    new OptionListDialog(this.activity).setItems(items).setOnItemClickListener(new OptionListDialog.OnOptionClickListener()
    {
      @Override
      public void onOptionClick(int position)
      {
        BookShelfDialog.this.deleteBook();
      }
    }).show();
  }

  /**
   * Greys a row by setting alpha 0.6 and disabling it, or restores alpha 1.0 and enables it. Only
   * the view and its direct children change, so deeper descendants keep their state. A null view
   * is ignored.
   */
  public void setViewEnabled(View view, boolean enabled)
  {
    if (view == null) {
      return;
    }
    if (enabled)
    {
      view.setAlpha(1.0F);
      view.setEnabled(true);
      if (view instanceof ViewGroup)
      {
        int childCount = ((ViewGroup) view).getChildCount();
        for (int i = 0; i < childCount; i++)
        {
          View child = ((ViewGroup) view).getChildAt(i);
          if (child != null)
          {
            child.setAlpha(1.0F);
            child.setEnabled(true);
          }
        }
      }
    }
    else
    {
      view.setAlpha(0.6F);
      view.setEnabled(false);
      if (view instanceof ViewGroup)
      {
        int childCount = ((ViewGroup) view).getChildCount();
        for (int i = 0; i < childCount; i++)
        {
          View child = ((ViewGroup) view).getChildAt(i);
          if (child != null)
          {
            child.setAlpha(0.6F);
            child.setEnabled(false);
          }
        }
      }
    }
  }

  /**
   * Needs a logged-in user and a book. The Data integer in the reply drives updateNoticeSwitch,
   * and any non-zero value checks it. Error code 401 is silent; other errors show the message as a
   * toast.
   */
  private void loadAutoBuyState()
  {
    if ((!QDUserManager.getInstance().isLogin()) || (this.bookItem == null)) {
      return;
    }
    BookHttpManager.getInstance().fetchBook(this.activity, this.bookItem.QDBookId, new BookHttpManager.BookRequestCallback()
    {
      @Override
      public void onSuccess(JSONObject json)
      {
        if (json != null)
        {
          int state = json.optInt("Data");
          BookShelfDialog.this.updateNoticeSwitch.setChecked(state != 0);
        }
      }

      @Override
      public void onError(String message, int code)
      {
        if (code != 401) {
          QDToast.show(BookShelfDialog.this.activity, message, false);
        }
      }
    });
  }

  /**
   * Refuses without network or login and restores the switch to !enable. Enabling goes through
   * fetchBooksOfType and disabling through fetchBookDetails. A failure restores the opposite of
   * the request: false after a failed enable, true after a failed disable.
   */
  private void setUpdateNotice(boolean enable)
  {
    if (!NetworkUtil.isNetworkAvailable())
    {
      QDToast.show(this.activity, ErrorCode.getResultMessage(-10004), false);
      this.updateNoticeSwitch.setChecked(!enable);
      return;
    }
    if (!QDUserManager.getInstance().isLogin())
    {
      this.activity.showRewardDialog();
      this.updateNoticeSwitch.setChecked(!enable);
      return;
    }
    long qdBookId = this.bookItem.QDBookId;
    if (enable)
    {
      BookHttpManager.getInstance().fetchBooksOfType(this.activity, String.valueOf(qdBookId), this.bookItem.Type, new BookHttpManager.BookRequestCallback()
      {
        @Override
        public void onSuccess(JSONObject json)
        {
          QDToast.show(BookShelfDialog.this.activity, R.string.kaiqi_gengxin_tixing, true);
        }

        @Override
        public void onError(String message, int code)
        {
          BookShelfDialog.this.updateNoticeSwitch.setChecked(false);
          QDToast.show(BookShelfDialog.this.activity, message, false);
        }
      });
    }
    else
    {
      BookHttpManager.getInstance().fetchBookDetails(this.activity, String.valueOf(qdBookId), new BookHttpManager.BookRequestCallback()
      {
        @Override
        public void onSuccess(JSONObject json)
        {
          QDToast.show(BookShelfDialog.this.activity, R.string.quxiao_gengxin_tixing, false);
        }

        @Override
        public void onError(String message, int code)
        {
          BookShelfDialog.this.updateNoticeSwitch.setChecked(true);
          QDToast.show(BookShelfDialog.this.activity, message, false);
        }
      });
    }
  }

  /**
   * Passes QDBookName and QDBookId as extras to FansListActivity. When isRefreshing() is false,
   * the reward dialog appears instead. onClick dismisses the sheet in both cases.
   */
  private void openFansList()
  {
    if (this.bookItem == null) {
      return;
    }
    if (!this.activity.isRefreshing())
    {
      this.activity.showRewardDialog();
      return;
    }
    Intent intent = new Intent();
    intent.setClass(this.activity, FansListActivity.class);
    intent.putExtra("QDBookName", this.bookItem.BookName);
    intent.putExtra("QDBookId", this.bookItem.QDBookId);
    this.activity.startActivity(intent);
  }

  /**
   * Confirming calls setAutoBuy(false), which turns auto-buy on. The negative button and a
   * back-cancel both uncheck the switch the user had just turned on.
   */
  private void showAutoBuyConfirm()
  {
    DialogUtils.showConfirmDialogWithCancel(this.activity, this.activity.getResources().getString(R.string.autobuy_confirm_title), this.activity.getResources().getString(R.string.autobuy_confirm_content), this.activity.getResources().getString(R.string.kaiqi), this.activity.getResources().getString(R.string.quxiao), new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        BookShelfDialog.this.setAutoBuy(false);
      }
    }, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        BookShelfDialog.this.dingyueSwitch.setChecked(false);
      }
    }, new DialogInterface.OnCancelListener()
    {
      @Override
      public void onCancel(DialogInterface dialog)
      {
        BookShelfDialog.this.dingyueSwitch.setChecked(false);
      }
    });
  }

  /**
   * The list has only one option, so any click removes the category. Removal runs on a worker and
   * reports message 2003. Nothing happens when the shelf item has no category.
   */
  private void showCancelCategoryDialog()
  {
    List<OptionListDialog.OptionItem> items = new ArrayList<>();
    items.add(new OptionListDialog.OptionItem(this.context.getResources().getString(R.string.cancel_category), this.context.getResources().getColor(R.color.color_ed424b)));
    new OptionListDialog(this.context).setTitle(this.context.getResources().getString(R.string.remove_group_hint)).setItems(items).setOnItemClickListener(new OptionListDialog.OnOptionClickListener()
    {
      @Override
      public void onOptionClick(int position)
      {
        final CategoryItem categoryItem = BookShelfDialog.this.shelfItem.getCategoryItem();
        if (categoryItem != null) {
          ThreadPool.getInstance(1).submit(new Runnable()
          {
            @Override
            public void run()
            {
              boolean removed = CategoryManager.getInstance().deleteCategory(categoryItem.Id);
              Message message = new Message();
              message.what = 2003;
              message.arg1 = removed ? 1 : 0;
              BookShelfDialog.this.handler.sendMessage(message);
            }
          });
        }
      }
    }).show();
  }

  /**
   * Starts the editor for a result with request code 1034, passing categoryId and categoryName,
   * and applies a slide-up entry transition. Nothing happens when the shelf item has no category.
   */
  private void openCategoryEdit()
  {
    CategoryItem categoryItem = this.shelfItem.getCategoryItem();
    if (categoryItem != null)
    {
      Intent intent = new Intent(this.context, BookShelfCategoryEditActivity.class);
      intent.putExtra("categoryId", categoryItem.Id);
      intent.putExtra("categoryName", categoryItem.Name);
      ((Activity) this.context).startActivityForResult(intent, 1034);
      ((Activity) this.context).overridePendingTransition(R.anim.slide_in_up, R.anim.fake_anim);
    }
  }

  public void setBookStatistics(BookStatistics bookStatistics)
  {
    this.bookStatistics = bookStatistics;
  }

  /**
   * onChanged follows a successful top change. onItemUpdated follows a successful book deletion or
   * any category removal message. onItemRemoved is where downloadBook hands off the shelf item.
   */
  public interface BookShelfListener
  {
    void onChanged();

    void onItemUpdated(BookShelfItem item);

    void onItemRemoved(BookShelfItem item);
  }
}
