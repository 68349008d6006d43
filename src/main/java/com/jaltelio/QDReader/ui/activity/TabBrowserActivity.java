/*
 * Hosts one or more web pages in a swipeable pager under a shared title bar, and sets them up from
 * Intent extras. onCreate splits the "Url" extra on ';' into one WebViewFragmentView per page,
 * adds optional tab titles, then applies the requested view mode, which sets the immersive state
 * and the pager's top margin. Back, reload, source view, share and activity results all act on the
 * page at currentIndex, which the pager listener keeps in step with the visible tab. Pages call
 * back through BrowserWebViewCallback, the JSON-driven setters and EventBus menu events. Receivers
 * for check-in refresh and the WXLOGIN result are registered and unregistered across onStop,
 * onResume and onDestroy.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.jaltelio.QDReader.bll.helper.StartupHelper;
import com.jaltelio.QDReader.component.event.BaseEvent;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.network.Listeners;
import com.jaltelio.QDReader.core.text.UrlUtils;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.event.EventBus;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.webview.BaseJsPlugin;
import com.jaltelio.QDReader.framework.webview.CustomWebView;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.framework.widget.viewpager.QDViewPager;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.other.UpdateManager;
import com.jaltelio.QDReader.receiver.NetworkStateChangeReceiver;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.WebViewPagerAdapter;
import com.jaltelio.QDReader.ui.view.webview.OnTabChangeListener;
import com.jaltelio.QDReader.ui.view.webview.WebViewCommonTitleView;
import com.jaltelio.QDReader.ui.view.webview.WebViewFragmentView;
import com.jaltelio.QDReader.util.DialogUtils;
import com.jaltelio.QDReader.util.StatusBarUtil;
import com.jaltelio.QDReader.util.WebShareHelper;
import com.jaltelio.QDReader.webview.api.AppApiPlugin;
import com.squareup.otto.Subscribe;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own Handler.Callback for text posted by shareText, as the click listener for
 * title-bar buttons, and as the scroll listener of the current WebView once a header gradient is
 * set.
 */
public class TabBrowserActivity extends BaseActivity implements Handler.Callback, View.OnClickListener, CustomWebView.OnCustomScrollChangeListener
{
  /**
   * True only when AppConfig's app mode equals "jiechi"; it gates the source-view and share
   * buttons in onClick and onPageFinished.
   */
  public boolean isJiechiMode;
  QDViewPager viewPager;
  private boolean isChargeReceiverRegistered = false;
  private boolean pendingFlag = false;
  private boolean isShowTop = true;
  /**
   * Last numeric mode applied by setViewMode2. It starts at 2, so a first request for mode 2
   * changes nothing there.
   */
  private int lastViewMode = 2;
  private int titleBarHeight;
  private boolean isFullScreen = false;
  private boolean isCheckIn = false;
  /**
   * Set by chargeReceiver while the activity is stopped; onResume consumes it and clears it.
   */
  private boolean needRefresh = false;
  /**
   * Holds one page for each non-empty url, in url order, which is also pager and tab order.
   */
  private ArrayList<WebViewFragmentView> fragmentViews = new ArrayList();
  private boolean shouldReload = true;
  private boolean isEventRegistered = false;
  /**
   * 1 means normal page display and 2 means source text shown; setViewModeUi writes it and the
   * source button reads it.
   */
  public int currentViewMode = 1;
  private UiHandler handler;
  private String url;
  private int topOffset;
  private int webViewMarginTop;
  public WebViewCommonTitleView titleView;
  private AppApiPlugin.ShareCallback menuListener;
  /**
   * Index into fragmentViews of the shown page. Only onPageSelected updates it, so page changes
   * must go through the pager to be tracked.
   */
  int currentIndex = 0;

  /**
   * Forwards to the current page and does nothing while there are no pages.
   */
  public void setAutoUpdate(UpdateManager updateManager)
  {
    if ((this.fragmentViews != null) && (this.fragmentViews.size() > 0))
      this.fragmentViews.get(this.currentIndex).setAutoUpdateImpl(updateManager);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // setContentView must run before initViews, whose findViewById calls need the inflated layout.
    // initViews must run before onNoticeClick, because setupPages uses the title view, the pager
    // and the page listener that it creates.
    setContentView(R.layout.activity_qdbrowser_new);
    initViews();
    onNoticeClick();
    withParams(this, new HashMap());
  }

  private void initViews()
  {
    this.titleView = findViewById(R.id.titleView);
    this.viewPager = findViewById(R.id.viewpager);
    this.titleView.setOnClickListeners(this);
    // The handler is built with this activity as its callback, so messages from shareText reach
    // handleMessage.
    this.handler = new UiHandler(this);
    // The listener is attached before setupPages, so a starting pageIndex chosen there also
    // updates currentIndex and the tab indicator.
    this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
    {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
      {
        Logger.e("position:" + position + "        positionOffset:" + positionOffset, "positionOffsetPixels:" + positionOffsetPixels);
        try
        {
          // Failures in the indicator animation are caught and printed, so a broken tab view
          // cannot stop the page swipe.
          TabBrowserActivity.this.titleView.centerView.onIndicatorScrolled(position, positionOffset);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }

      @Override
      public void onPageSelected(int position)
      {
        // This guard makes reselecting the page already shown a no-op.
        if (TabBrowserActivity.this.currentIndex != position)
        {
          TabBrowserActivity.this.currentIndex = position;
          TabBrowserActivity.this.viewPager.setCurrentItem(position, true);
          TabBrowserActivity.this.titleView.centerView.setTabViewSelected(position);
        }
      }

      @Override
      public void onPageScrollStateChanged(int state)
      {
      }
    });
    // 44dp in pixels; it becomes the pager's top margin whenever the title bar is shown.
    this.titleBarHeight = DensityUtil.dip2px(44.0F);
    this.topOffset = 0;
    this.webViewMarginTop = 0;
  }

  public void onNoticeClick()
  {
    Intent intent = getIntent();
    // This extra may hold several urls separated by ';'; setupPages splits it.
    this.url = intent.getStringExtra("Url");
    setupPages(intent.getStringExtra("titles"), intent.getIntExtra("pageIndex", 0));
    this.titleView.setShowShare(intent.getBooleanExtra("isShowShare", false));
    this.isShowTop = intent.getBooleanExtra("isShowTop", true);
    this.titleView.setShowRefresh(intent.getBooleanExtra("isShowRefresh", false));
    applyViewMode(intent.getStringExtra("viewMode"));
    this.isCheckIn = intent.getBooleanExtra("isCheckIn", false);
    if ((!TextUtils.isEmpty(AppConfig.getInstance().getAppMode())) && ("jiechi".equals(AppConfig.getInstance().getAppMode())))
      this.isJiechiMode = true;
    this.titleView.updateRightButtons();
    if (!this.isShowTop)
      this.titleView.setTopLayoutVisible(true);
    try
    {
      // The flag is set before register is called, so onDestroy still attempts unregister, inside
      // its own catch, even if registration threw.
      this.isEventRegistered = true;
      EventBus.getInstance().register(this);
    }
    catch (Exception e)
    {
      Logger.exception(e);
    }
    // A launch from the "UserCheck" desktop shortcut sends one tracking event.
    if ("UserCheck".equals(intent.getStringExtra("ShortCuts")))
      UedasUidLoader.track("qd_O_desktop_sign", false);
  }

  /**
   * Builds pages from this.url and titlesText. For example, Url "a;b" with titles "X;Y" gives two
   * pages and tabs X and Y. Url "a" gives one page whose title text is bound to the title bar.
   */
  private void setupPages(String titlesText, int pageIndex)
  {
    if ((this.url != null) && (this.url.length() > 0))
    {
      this.urls = this.url.split(";");
      if ((this.urls != null) && (this.urls.length > 0))
      {
        if ((titlesText != null) && (titlesText.length() > 0))
        {
          this.titles = titlesText.split(";");
          if ((this.titles == null) || (this.titles.length <= 0))
            this.titles = new String[] { titlesText };
        }
      }
      else
      {
        // split returns an empty array only when url consists only of ';' characters. In that case
        // the whole string becomes a single page, and its _viewmode is applied at once.
        this.urls = new String[] { this.url };
        parseUrlViewMode(this.url);
      }
    }
    if ((this.urls != null) && (this.urls.length > 0))
    {
      int i = 0;
      while (i < this.urls.length)
      {
        String pageUrl = this.urls[i];
        // Empty entries, such as the middle one in "a;;b", are skipped, so fragmentViews can hold
        // fewer entries than urls.
        if ((pageUrl != null) && (pageUrl.length() > 0))
        {
          WebViewFragmentView fragmentView = new WebViewFragmentView(this);
          fragmentView.setupWebView(normalizeUrl(pageUrl), new BrowserWebViewCallback());
          this.fragmentViews.add(fragmentView);
        }
        i += 1;
      }
      // Tabs need more than one url and also more than one title. Otherwise the first page drives
      // the single title text.
      if ((this.urls.length > 1) && (this.titles != null) && (this.titles.length > 1))
        this.titleView.centerView.setTabTitles(1, this.titles);
      else if ((this.fragmentViews != null) && (this.fragmentViews.size() > 0))
        this.fragmentViews.get(0).bindTextFilter(this.titleView.centerView.getTitleView(), this.titleView.titleHistory);
    }
    // With no pages the pager gets no adapter and no tab listener.
    if (this.fragmentViews.size() > 0)
    {
      this.viewPager.setAdapter(new WebViewPagerAdapter(this.fragmentViews));
      this.viewPager.setNotInterceptIndex(1);
      // 0 is already the pager default and out-of-range values are ignored. setCurrentItem fires
      // onPageSelected, which updates currentIndex.
      if ((pageIndex > 0) && (pageIndex < this.fragmentViews.size()))
      {
        this.viewPager.setCurrentItem(pageIndex, true);
        this.titleView.centerView.setTabViewSelected(pageIndex);
      }
      // Tab taps go through the pager, so onPageSelected still updates currentIndex.
      this.titleView.centerView.setOnTabChangeListener(new OnTabChangeListener()
      {
        @Override
        public void onTabChanged(int position)
        {
          TabBrowserActivity.this.viewPager.setCurrentItem(position, true);
        }
      });
    }
  }

  /**
   * "0", "1" and "3" go to setViewMode2. Any other value, including null and "2", clears immersive
   * and sets the pager margin directly, skipping the lastViewMode check. For example, with
   * isShowTop true the margin becomes titleBarHeight.
   */
  private void applyViewMode(String viewMode)
  {
    if (("0".equals(viewMode)) || ("1".equals(viewMode)) || ("3".equals(viewMode)))
    {
      setViewMode2(viewMode);
      return;
    }
    this.immersive = false;
    updateLayoutMargins(0, this.isShowTop ? this.titleBarHeight : 0);
  }

  private void parseUrlViewMode(String pageUrl)
  {
    // The url is lowercased so _viewmode matches in any letter case. Opaque URIs such as "sms:123"
    // have no query and are skipped.
    Uri uri = Uri.parse(pageUrl.toLowerCase());
    if ((uri == null) || (uri.isOpaque()))
      return;
    setViewMode2(uri.getQueryParameter("_viewmode"));
  }

  protected boolean isActionBarShown()
  {
    return false;
  }

  /**
   * Registers chargeReceiver for CHARGE_ACTION once, and only for check-in pages. onStop calls it,
   * so broadcasts are caught while the activity is in the background.
   */
  private void initRiskHandler()
  {
    if ((this.isCheckIn) && (!this.isChargeReceiverRegistered))
    {
      try
      {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.CHARGE_ACTION");
        registerReceiver(this.chargeReceiver, intentFilter);
        // The flag is set only after registration succeeds, so a failed attempt is retried on the
        // next onStop and never unregistered.
        this.isChargeReceiverRegistered = true;
      }
      catch (Exception e)
      {
        Logger.exception(e);
      }
      Logger.d("receiver,start for change action");
    }
  }

  /**
   * Unregisters chargeReceiver if it was registered. It runs from onResume and onDestroy, so the
   * receiver is live only between onStop and the next onResume.
   */
  private void notifyLanguageChanged()
  {
    if ((this.isCheckIn) && (this.isChargeReceiverRegistered))
    {
      try
      {
        unregisterReceiver(this.chargeReceiver);
        this.isChargeReceiverRegistered = false;
      }
      catch (Exception e)
      {
        Logger.exception(e);
      }
      Logger.d("receiver,remove");
    }
  }

  /**
   * A CHARGE_ACTION broadcast on a check-in page only marks the page for reload. The reload itself
   * waits for onResume, when the page is visible again.
   */
  private BroadcastReceiver chargeReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      if (intent != null)
      {
        String action = intent.getAction();
        if ((action != null) && (action.equals("android.intent.action.CHARGE_ACTION")) && (TabBrowserActivity.this.isCheckIn))
        {
          TabBrowserActivity.this.needRefresh = true;
          Logger.d("receiver,need refreshBtn webview");
        }
      }
    }
  };
  String[] urls;
  String[] titles;

  @Override
  protected void onResume()
  {
    super.onResume();
    if (this.isCheckIn)
    {
      // The reload happens before the receiver is dropped, and needRefresh is cleared even when
      // there is no page to reload.
      if (this.needRefresh)
      {
        if ((this.fragmentViews != null) && (this.fragmentViews.size() > 0))
          this.fragmentViews.get(this.currentIndex).reload();
        this.needRefresh = false;
      }
      notifyLanguageChanged();
    }
    if ((this.fragmentViews != null) && (this.fragmentViews.size() > 0))
      this.fragmentViews.get(this.currentIndex).notifyPageVisible();
    StatusBarUtil.setLightStatusBar(this, true);
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    if ((this.fragmentViews != null) && (this.fragmentViews.size() > 0))
      this.fragmentViews.get(this.currentIndex).setVisibleChangeEvent(false);
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    if (this.isCheckIn)
      initRiskHandler();
    // The WXLOGIN receiver is dropped at stop, and the flag is cleared so a later onStop does not
    // unregister it a second time.
    if (this.isWxReceiverRegistered)
    {
      unregisterReceiver(this.wxLoginReceiver);
      this.isWxReceiverRegistered = false;
    }
  }

  @Override
  protected void onDestroy()
  {
    if (this.isCheckIn)
      notifyLanguageChanged();
    // Only the WebView of the page at currentIndex is destroyed here.
    if ((this.fragmentViews != null) && (this.fragmentViews.size() > 0))
      this.fragmentViews.get(this.currentIndex).destroyWebView();
    try
    {
      if (this.isEventRegistered)
        EventBus.getInstance().unregister(this);
    }
    catch (Exception e)
    {
      Logger.exception(e);
    }
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // The back key is always consumed; showPrepare decides between going back in history,
    // returning to the main screen and closing.
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      showPrepare();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  private void showPrepare()
  {
    // WebView history comes first. Then a launch with the PacketSquare extra returns to the main
    // group. Otherwise the activity closes with RESULT_CANCELED.
    if ((this.fragmentViews != null) && (this.fragmentViews.size() > 0) && (this.fragmentViews.get(this.currentIndex).getWebView().canGoBack()))
    {
      // The title stack is popped together with the history step, so the title matches the page
      // going back to.
      this.titleView.popTitle();
      this.fragmentViews.get(this.currentIndex).getWebView().goBack();
      return;
    }
    if (isFromPacketSquare())
    {
      returnToMainGroup();
      return;
    }
    setResult(RESULT_CANCELED);
    finish();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Request code 100 with OK reloads the current page, falling back to this.url when the page
    // reports no url. 4001 reloads. 4003 loads this.url with exp appended. 1017 with OK closes.
    // Any other code goes to the JS plugin engine and, if the engine does not handle it and the
    // code is 3, to the file chooser.
    if ((requestCode == 100) && (resultCode == RESULT_OK))
    {
      // When shouldReload is false, that one result is skipped and the flag is set back to true.
      if (this.shouldReload)
      {
        String currentUrl = this.fragmentViews.get(this.currentIndex).getCurrentUrl();
        if ((currentUrl != null) && (!TextUtils.isEmpty(currentUrl)))
          this.fragmentViews.get(this.currentIndex).loadUrl(currentUrl);
        else
          this.fragmentViews.get(this.currentIndex).loadUrl(this.url);
      }
      else
      {
        this.shouldReload = true;
      }
      return;
    }
    if (requestCode == 4001)
    {
      this.fragmentViews.get(this.currentIndex).reload();
      return;
    }
    if (requestCode == 4003)
    {
      // For example, exp "abc" loads this.url followed by "?exp=abc".
      if ((resultCode == RESULT_OK) && (!TextUtils.isEmpty(data.getStringExtra("exp"))))
        this.fragmentViews.get(this.currentIndex).loadUrl(this.url + "?exp=" + data.getStringExtra("exp"));
      return;
    }
    if ((requestCode == 1017) && (resultCode == RESULT_OK))
    {
      finish();
      return;
    }
    if ((!BaseJsPlugin.handleActivityResult(this.fragmentViews.get(this.currentIndex).getPluginEngine(), requestCode, resultCode, data)) && (requestCode == 3))
      this.fragmentViews.get(this.currentIndex).handleFileChooseResult(data, resultCode, requestCode);
  }

  /**
   * The ticket goes back to the caller as an extra on the launching Intent, with RESULT_OK.
   */
  public void finishWithTicket(String ticket)
  {
    Intent intent = getIntent();
    intent.putExtra("Ticket", ticket);
    setResult(RESULT_OK, intent);
    finish();
  }

  public void finishWithTicketCodeMessage(String ticket, String code, String message)
  {
    Intent intent = getIntent();
    intent.putExtra("Ticket", ticket);
    intent.putExtra("Code", code);
    intent.putExtra("Message", message);
    setResult(RESULT_OK, intent);
    finish();
  }

  @Override
  protected NetworkStateChangeReceiver.ConnectedListener getNetworkCallback()
  {
    // When the network reconnects, the current page refreshes with a loading indicator.
    return new NetworkStateChangeReceiver.ConnectedListener()
    {
      @Override
      public void onConnected()
      {
        if ((TabBrowserActivity.this.fragmentViews != null) && (TabBrowserActivity.this.fragmentViews.size() > 0))
          TabBrowserActivity.this.fragmentViews.get(TabBrowserActivity.this.currentIndex).refreshWithLoading();
      }
    };
  }

  /**
   * Empty or null text shows a toast. Other text is posted with arg1 2, so handleMessage switches
   * to source mode and shows it.
   */
  public void shareText(String text)
  {
    if (TextUtils.isEmpty(text))
    {
      QDToast.show(this, R.string.meiyou_gengduo, 1);
      return;
    }
    Message message = new Message();
    message.arg1 = 2;
    message.obj = text;
    this.handler.sendMessage(message);
  }

  @Override
  public boolean handleMessage(Message msg)
  {
    // Only arg1 2 is handled, and the method always returns false.
    switch (msg.arg1)
    {
    case 2:
      setViewModeUi(2);
      if ((this.fragmentViews != null) && (this.fragmentViews.size() > 0))
        this.fragmentViews.get(this.currentIndex).setSourceTxt((String)msg.obj);
      break;
    default:
      break;
    }
    return false;
  }

  /**
   * Mode 1 restores the refresh button and hides the source button. Mode 2 hides refresh and shows
   * the source button. Any other mode only updates the page and currentViewMode.
   */
  private void setViewModeUi(int mode)
  {
    switch (mode)
    {
    case 1:
      this.titleView.updateRefreshVisibility();
      this.titleView.rightView.setSourceBtnVisible(false);
      break;
    case 2:
      this.titleView.setShowRefresh(false);
      this.titleView.rightView.setSourceBtnVisible(true);
      break;
    default:
      break;
    }
    if ((this.fragmentViews != null) && (this.fragmentViews.size() > 0))
      this.fragmentViews.get(this.currentIndex).setViewMode(mode);
    this.currentViewMode = mode;
  }

  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
    case R.id.tvBack:
    case R.id.imgBack:
      showPrepare();
      return;
    case R.id.btn_code_source:
      // Outside jiechi mode the source button hides itself on its first tap.
      if (!this.isJiechiMode)
      {
        view.setVisibility(View.GONE);
        return;
      }
      // In mode 2, a tap returns to mode 1 and relabels the button.
      if (this.currentViewMode == 2)
      {
        this.titleView.rightView.setSourceBtnTxt(getString(R.string.browser_see_code_source));
        setViewModeUi(1);
        return;
      }
      if ((this.fragmentViews != null) && (this.fragmentViews.size() > 0))
      {
        // Injects a script that passes the page's html markup to the QidianPlugin JavaScript
        // object. The mode is not switched here; setViewModeUi(2) runs only from handleMessage
        // through shareText.
        this.fragmentViews.get(this.currentIndex).loadUrl("javascript:window.QidianPlugin.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
        this.titleView.rightView.setSourceBtnTxt(getString(R.string.browser_exit_code_source));
      }
      return;
    case R.id.btn_share:
      if ((this.isJiechiMode) && (this.fragmentViews != null) && (this.fragmentViews.size() > 0))
        this.fragmentViews.get(this.currentIndex).shareSource(this.titleView.getTitleText());
      return;
    case R.id.btn_refresh:
      if ((this.fragmentViews != null) && (this.fragmentViews.size() > 0))
        this.fragmentViews.get(this.currentIndex).reload();
      return;
    default:
      return;
    }
  }

  public void setRightButton(JSONObject json, View.OnClickListener listener)
  {
    this.titleView.setRightButton(json, listener);
  }

  public void setLeftButton(JSONObject json, View.OnClickListener listener)
  {
    this.titleView.setLeftButton(json, listener);
  }

  public void hideSubTitle()
  {
    this.titleView.rightView.hideRightBtn();
  }

  /**
   * Colors the header by whether the current WebView is scrolled past titleView.scrollEnd. It
   * registers this activity as the scroll listener, so later scrolls reach onScrollChanged2.
   */
  public void isFromPacketSquareScroll()
  {
    boolean pastScrollEnd = false;
    if ((this.fragmentViews != null) && (this.fragmentViews.size() > 0) && (this.fragmentViews.get(this.currentIndex).getWebView() != null))
    {
      if (this.fragmentViews.get(this.currentIndex).getWebView().getScrollY() > this.titleView.scrollEnd)
        pastScrollEnd = true;
      this.fragmentViews.get(this.currentIndex).getWebView().setOnCustomScrollChangeListener(this);
    }
    this.titleView.setHeaderColor(pastScrollEnd);
  }

  @Override
  public void onScrollChanged2(int l, int t, int oldl, int oldt)
  {
    this.titleView.onScroll(l, t, oldl, oldt);
  }

  /**
   * newTopOffset is stored in topOffset, forced to 0 below KitKat, and newMarginTop becomes the
   * pager's top margin. Each value changes only when it is non-negative and differs from the
   * stored one. For example, from the initial 0 and 0, a call with (0, 132) sets a 132px margin,
   * while (0, 0) does nothing.
   */
  private void updateLayoutMargins(int newTopOffset, int newMarginTop)
  {
    Logger.e("\u65b0webView", "webViewMarginTop=" + newMarginTop + " webViewMarginTop=" + newMarginTop);
    if ((this.titleView.browserTopLayout != null) && (newTopOffset >= 0) && (this.topOffset != newTopOffset))
    {
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.titleView.browserTopLayout.getLayoutParams();
      this.topOffset = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? 0 : newTopOffset;
    }
    if ((this.viewPager != null) && (newMarginTop >= 0) && (this.webViewMarginTop != newMarginTop))
    {
      ((RelativeLayout.LayoutParams)this.viewPager.getLayoutParams()).setMargins(0, newMarginTop, 0, 0);
      this.webViewMarginTop = newMarginTop;
    }
  }

  public void setShareCallback(AppApiPlugin.ShareCallback callback)
  {
    this.menuListener = callback;
  }

  /**
   * Otto subscriber. Event types 401, 402, 403 and 404 map to share results 1, -1, -2 and 0. Null
   * events and other types are ignored.
   */
  @Subscribe
  public void handleMenuEvent(BaseEvent event)
  {
    if (event != null)
      switch (event.getType())
      {
      case 401:
        dispatchMenuAction(1);
        return;
      case 402:
        dispatchMenuAction(-1);
        return;
      case 403:
        dispatchMenuAction(-2);
        return;
      case 404:
        dispatchMenuAction(0);
        return;
      default:
        return;
      }
  }

  private void dispatchMenuAction(int result)
  {
    // Does nothing until setShareCallback has supplied a callback.
    if (this.menuListener != null)
      this.menuListener.onShareResult(result);
  }

  private boolean isFromPacketSquare()
  {
    // Only the presence of the extra counts; its value is not read.
    return getIntent().hasExtra("PacketSquare");
  }

  /**
   * When "isActiveAdd" is "YES", opens MainGroupActivity and finishes. Otherwise it hands off to
   * StartupHelper.enterApp without finishing here.
   */
  private void returnToMainGroup()
  {
    Intent intent = new Intent();
    if ("YES".equalsIgnoreCase(QDConfig.getInstance().GetSetting("isActiveAdd", "NO")))
    {
      // The bookshelf popup request is sent once and the setting is then set to "0". The other
      // branch resets it to "1", so the next "YES" path shows the popup again.
      if ("1".equals(QDConfig.getInstance().GetSetting("SettingBookShelfHongbaoPopup", "1")))
      {
        intent.putExtra("ShowBShelfHongbaoPopup", true);
        QDConfig.getInstance().SetSetting("SettingBookShelfHongbaoPopup", "0");
      }
      intent.setClass(this, MainGroupActivity.class);
      startActivity(intent);
      finish();
      return;
    }
    QDConfig.getInstance().SetSetting("SettingBookShelfHongbaoPopup", "1");
    new StartupHelper(this).enterApp(false, "");
  }

  /**
   * A null json is ignored; otherwise the gradient is applied and the header color is synced to
   * the current scroll position.
   */
  public void setHeaderGradient(JSONObject json)
  {
    if (json != null)
    {
      this.titleView.setHeaderScrollGradient(json);
      isFromPacketSquareScroll();
    }
  }

  public void setVisibleChangeListener(VisibleChangeListener listener)
  {
    if ((listener != null) && (this.fragmentViews != null) && (this.fragmentViews.size() > 0))
      this.fragmentViews.get(this.currentIndex).setWebViewVisibleChangeListener(listener);
  }

  public void setViewModeFromJson(JSONObject json)
  {
    if (json != null)
      setViewMode2(json.optString("viewmode", ""));
  }

  /**
   * Parses a numeric mode and applies the layout. For example, "0" gives full screen, immersive, a
   * top offset equal to the status bar height and no pager margin. "2" with isShowTop gives a
   * pager margin of titleBarHeight.
   */
  private void setViewMode2(String viewMode)
  {
    if (FormatUtils.isAllDigits(viewMode))
    {
      // Parsing happens only after FormatUtils.isAllDigits accepts the string.
      int mode = Integer.valueOf(viewMode).intValue();
      // Asking again for the same mode changes nothing, not even the title style.
      if (this.lastViewMode != mode)
      {
        this.lastViewMode = mode;
        switch (this.lastViewMode)
        {
        // Modes 0 and 1 set the same layout here; they differ only through titleView.setStyle.
        case 0:
          this.isFullScreen = true;
          setImmersive(true);
          updateLayoutMargins(ScreenUtil.getStatusBarHeight(), 0);
          break;
        case 1:
          this.isFullScreen = true;
          setImmersive(true);
          updateLayoutMargins(ScreenUtil.getStatusBarHeight(), 0);
          break;
        // Mode 3 is non-immersive with no top offset and no pager margin.
        case 3:
          this.isFullScreen = false;
          setImmersive(false);
          updateLayoutMargins(0, 0);
          break;
        default:
          this.isFullScreen = false;
          setImmersive(false);
          updateLayoutMargins(0, this.isShowTop ? this.titleBarHeight : 0);
          break;
        }
        this.titleView.setStyle(this.lastViewMode);
      }
    }
  }

  /**
   * Called for http urls containing QQLoginReValidate=1. It returns OutSiteId, OutSiteToken and
   * the decoded Message with RESULT_OK, then finishes. If any step throws, for example when
   * Message is missing and decode receives null, the exception is logged and the activity stays
   * open with no result set.
   */
  public void handleOutSiteResult(String pageUrl)
  {
    try
    {
      Map<String, String> params = parseQueryParams(pageUrl);
      Intent intent = new Intent();
      intent.putExtra("OutSiteId", params.get("OutSiteId"));
      intent.putExtra("OutSiteToken", params.get("OutSiteToken"));
      intent.putExtra("Message", URLDecoder.decode(params.get("Message")));
      setResult(RESULT_OK, intent);
      finish();
    }
    catch (Exception e)
    {
      Logger.exception(e);
    }
  }

  private Map<String, String> parseQueryParams(String pageUrl)
  {
    HashMap<String, String> params = new HashMap<String, String>();
    if (!"".equals(pageUrl))
    {
      // Without a '?', indexOf returns -1, so the whole string is split as the query.
      String[] pairs = pageUrl.substring(pageUrl.indexOf('?') + 1).split("&");
      int count = pairs.length;
      int i = 0;
      while (i < count)
      {
        // The limit of 2 keeps later '=' characters in the value, so "k=a=b" gives a value of
        // "a=b".
        String[] keyValue = pairs[i].split("=", 2);
        if (keyValue.length > 1)
          params.put(keyValue[0], keyValue[1]);
        i += 1;
      }
    }
    return params;
  }

  /**
   * Opens the SMS app for an "sms:" url. For example, "sms:123?body=hi" gives number "123" and
   * body "hi". A url ending in '?' gives no body. A url without '?' uses everything after "sms:"
   * as the number. Other input is ignored.
   */
  public void openSms(String smsUrl)
  {
    boolean isSms = false;
    String phoneNumber = null;
    String smsBody = null;
    if ((smsUrl != null) && (smsUrl.length() > 0))
    {
      String trimmed = smsUrl.trim();
      if (trimmed.startsWith("sms:"))
      {
        isSms = true;
        if (trimmed.indexOf("?") != -1)
        {
          phoneNumber = trimmed.substring(4, trimmed.indexOf("?"));
          if ((!trimmed.endsWith("?")) && (trimmed.indexOf("=") != -1))
            smsBody = trimmed.substring(trimmed.indexOf("=") + 1);
        }
        else
        {
          phoneNumber = trimmed.substring(4);
        }
      }
    }
    if (isSms)
    {
      Uri smsUri = Uri.parse("smsto:" + phoneNumber);
      Intent intent = new Intent("android.intent.action.SENDTO", smsUri);
      if ((smsBody != null) && (smsBody.length() > 0))
        intent.putExtra("sms_body", smsBody);
      startActivity(intent);
    }
  }

  // Strips the QDKEY query parameter before resolving the url
  private String normalizeUrl(String pageUrl)
  {
    // With other parameters, a trailing "?QDKEY" or "&QDKEY" pair is cut off. Otherwise the
    // "QDKEY…&" pair is removed, so "…?QDKEY…&a=1" becomes "…?a=1". When QDKEY is the only query,
    // everything from '?' on is dropped.
    Uri uri = Uri.parse(pageUrl);
    // Hosts without a dot are returned unchanged and are not resolved.
    if (uri.getHost().contains("."))
    {
      String cleanUrl = uri.toString();
      if (uri.toString().contains("QDKEY=YOUR_QDKEY"))
      {
        if (uri.toString().contains("&"))
        {
          if (uri.toString().endsWith("?QDKEY=YOUR_QDKEY"))
            cleanUrl = uri.toString().replace("?QDKEY=YOUR_QDKEY", "");
          else if (uri.toString().endsWith("&QDKEY=YOUR_QDKEY"))
            cleanUrl = uri.toString().replace("&QDKEY=YOUR_QDKEY", "");
          else if (uri.toString().contains("?QDKEY=YOUR_QDKEY"))
            cleanUrl = uri.toString().replace("QDKEY=YOUR_QDKEY&", "");
          else if (uri.toString().contains("QDKEY=YOUR_QDKEY&"))
            cleanUrl = uri.toString().replace("QDKEY=YOUR_QDKEY&", "");
        }
        else
        {
          cleanUrl = uri.toString().split("\\?")[0];
        }
      }
      pageUrl = UrlUtils.resolveUrl(cleanUrl);
    }
    return pageUrl;
  }

  /**
   * Makes the title bar's more button open the share dialog for the current page's WebView, using
   * json.
   */
  public void setRefreshAction(final JSONObject json)
  {
    if (this.titleView != null)
      this.titleView.rightView.setMoreAndRefreshButtons(true, new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          if ((TabBrowserActivity.this.fragmentViews != null) && (TabBrowserActivity.this.fragmentViews.size() > 0))
            WebShareHelper.showShareDialog(TabBrowserActivity.this.fragmentViews.get(TabBrowserActivity.this.currentIndex).getWebView(), json);
        }
      });
  }

  public void clearRefreshAction(JSONObject json)
  {
    // Passing null removes the more button's click handler set by setRefreshAction.
    if (this.titleView != null)
      this.titleView.rightView.setMoreAndRefreshButtons(true, null);
  }

  boolean isWxReceiverRegistered = false;
  BroadcastReceiver wxLoginReceiver;
  Listeners.StringListener loginCallback;

  public void setLoginCallback(Listeners.StringListener listener)
  {
    this.loginCallback = listener;
  }

  /**
   * Creates and registers the WXLOGIN receiver lazily; once the receiver exists, later calls do
   * nothing.
   */
  public void showFooter()
  {
    if (this.wxLoginReceiver == null)
    {
      this.wxLoginReceiver = new BroadcastReceiver()
      {
        @Override
        public void onReceive(Context context, Intent intent)
        {
          Logger.e("\u5fae\u4fe1\u6388\u6743", "---- \u3010\u5fae\u4fe1\u3011\u63a5\u6536\u5230\u4e86android.intent.action.WXLOGIN\u5e7f\u64ad ---- ");
          if (intent.getAction().equals("android.intent.action.WXLOGIN"))
          {
            int resultCode = intent.getIntExtra("ResultCode", 0);
            if ((resultCode == 0) && (intent.hasExtra("code")))
            {
              // Success sends "0@<code>@<state>". A non-zero ResultCode or a missing code sends
              // "". loginCallback must be set before the broadcast arrives.
              TabBrowserActivity.this.loginCallback.onResult(resultCode + "@" + intent.getStringExtra("code") + "@" + intent.getStringExtra("state"));
              Logger.d("\u5fae\u4fe1\u6388\u6743\u6210\u529f", "---- code = " + intent.getStringExtra("code"));
              return;
            }
            TabBrowserActivity.this.loginCallback.onResult("");
            Logger.d("\u5fae\u4fe1\u6388\u6743\u5931\u8d25", "---- code = " + intent.getStringExtra("code"));
          }
        }
      };
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction("android.intent.action.WXLOGIN");
      // On Android 13 and later the receiver is registered as not exported.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        registerReceiver(this.wxLoginReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
      else
        registerReceiver(this.wxLoginReceiver, intentFilter);
      this.isWxReceiverRegistered = true;
    }
  }

  /**
   * Carries page events from each WebViewFragmentView back to the activity: url routing, page
   * start and finish, and SSL errors.
   */
  public class BrowserWebViewCallback
    implements com.jaltelio.QDReader.ui.view.webview.WebViewCallback
  {
    public BrowserWebViewCallback()
    {
    }

    @Override
    public int handleUrlLoading(WebView view, String pageUrl)
    {
      // Returns 2 when the activity handled the url itself (sms, out-site result or qdreader deep
      // link), 1 for other http urls, and 0 for any other scheme.
      int result = 2;
      Logger.d("webview shouldOverrideUrlLoading:" + pageUrl);
      if (pageUrl.toLowerCase().startsWith("sms:"))
      {
        TabBrowserActivity.this.openSms(pageUrl);
      }
      else if (pageUrl.toLowerCase().startsWith("http"))
      {
        if (pageUrl.toLowerCase().contains("QQLoginReValidate=1".toLowerCase()))
          TabBrowserActivity.this.handleOutSiteResult(pageUrl);
        else
          result = 1;
      }
      else if (pageUrl.toLowerCase().startsWith("qdreader"))
      {
        DeepLinkRouter.updateConfig(TabBrowserActivity.this, Uri.parse(pageUrl));
        // A qdreader link containing "finish=1" closes the browser after routing.
        if (pageUrl.toLowerCase().contains("finish=1"))
          TabBrowserActivity.this.finish();
      }
      else
      {
        result = 0;
      }
      return result;
    }

    @Override
    public void onPageFinished(WebView view, String pageUrl)
    {
      Logger.d("webview onPageFinished:" + pageUrl);
      // Each finished url can change the view mode through its _viewmode parameter.
      if (!TextUtils.isEmpty(pageUrl))
        TabBrowserActivity.this.parseUrlViewMode(pageUrl);
      if (TabBrowserActivity.this.isJiechiMode)
        TabBrowserActivity.this.titleView.rightView.setSourceBtnVisible(true);
    }

    @Override
    public void onPageStarted(WebView view, String pageUrl, Bitmap favicon)
    {
      Logger.d("webview onPageStarted:" + pageUrl);
      // Right buttons are hidden at each page start and the network state of the current page is
      // checked.
      TabBrowserActivity.this.titleView.rightView.hideAllButtons();
      if ((TabBrowserActivity.this.fragmentViews != null) && (TabBrowserActivity.this.fragmentViews.size() > 0))
        TabBrowserActivity.this.fragmentViews.get(TabBrowserActivity.this.currentIndex).checkNetworkState();
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler errorHandler, SslError error)
    {
      // Asks the user. "Continue" proceeds with the load and "cancel" cancels it.
      DialogUtils.showConfirmDialog(view.getContext(), "", TabBrowserActivity.this.getString(R.string.browser_ssl_error), TabBrowserActivity.this.getString(R.string.browser_continue), TabBrowserActivity.this.getString(R.string.browser_cancel), new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          errorHandler.proceed();
        }
      }
      , new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          errorHandler.cancel();
        }
      });
    }
  }

  /**
   * Notified when the current page's WebView visibility changes; registered through
   * setVisibleChangeListener.
   */
  public static abstract interface VisibleChangeListener
  {
    public abstract void onVisibleChanged(boolean visible);
  }
}
