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

public class TabBrowserActivity extends BaseActivity implements Handler.Callback, View.OnClickListener, CustomWebView.OnCustomScrollChangeListener
{
  public boolean isJiechiMode;
  QDViewPager viewPager;
  private boolean isChargeReceiverRegistered = false;
  private boolean pendingFlag = false;
  private boolean isShowTop = true;
  private int lastViewMode = 2;
  private int titleBarHeight;
  private boolean isFullScreen = false;
  private boolean isCheckIn = false;
  private boolean needRefresh = false;
  private ArrayList<WebViewFragmentView> fragmentViews = new ArrayList();
  private boolean shouldReload = true;
  private boolean isEventRegistered = false;
  public int currentViewMode = 1;
  private UiHandler handler;
  private String url;
  private int topOffset;
  private int webViewMarginTop;
  public WebViewCommonTitleView titleView;
  private AppApiPlugin.ShareCallback menuListener;
  int currentIndex = 0;

  public void setAutoUpdate(UpdateManager paramUpdateManager)
  {
    if ((this.fragmentViews != null) && (this.fragmentViews.size() > 0))
      ((WebViewFragmentView)this.fragmentViews.get(this.currentIndex)).setAutoUpdateImpl(paramUpdateManager);
  }

  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.activity_qdbrowser_new);
    initViews();
    onNoticeClick();
    withParams(this, new HashMap());
  }

  private void initViews()
  {
    this.titleView = ((WebViewCommonTitleView)findViewById(R.id.titleView));
    this.viewPager = ((QDViewPager)findViewById(R.id.viewpager));
    this.titleView.setOnClickListeners(this);
    this.handler = new UiHandler(this);
    this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
    {
      @Override
      public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2)
      {
        Logger.e("position:" + paramInt1 + "        positionOffset:" + paramFloat, "positionOffsetPixels:" + paramInt2);
        try
        {
          TabBrowserActivity.this.titleView.centerView.onIndicatorScrolled(paramInt1, paramFloat);
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
        }
      }

      @Override
      public void onPageSelected(int paramInt)
      {
        if (TabBrowserActivity.this.currentIndex != paramInt)
        {
          TabBrowserActivity.this.currentIndex = paramInt;
          TabBrowserActivity.this.viewPager.setCurrentItem(paramInt, true);
          TabBrowserActivity.this.titleView.centerView.setTabViewSelected(paramInt);
        }
      }

      @Override
      public void onPageScrollStateChanged(int paramInt)
      {
      }
    });
    this.titleBarHeight = DensityUtil.dip2px(44.0F);
    this.topOffset = 0;
    this.webViewMarginTop = 0;
  }

  public void onNoticeClick()
  {
    Intent localIntent = getIntent();
    this.url = localIntent.getStringExtra("Url");
    setupPages(localIntent.getStringExtra("titles"), localIntent.getIntExtra("pageIndex", 0));
    this.titleView.setShowShare(localIntent.getBooleanExtra("isShowShare", false));
    this.isShowTop = localIntent.getBooleanExtra("isShowTop", true);
    this.titleView.setShowRefresh(localIntent.getBooleanExtra("isShowRefresh", false));
    applyViewMode(localIntent.getStringExtra("viewMode"));
    this.isCheckIn = localIntent.getBooleanExtra("isCheckIn", false);
    if ((!TextUtils.isEmpty(AppConfig.getInstance().getAppMode())) && ("jiechi".equals(AppConfig.getInstance().getAppMode())))
      this.isJiechiMode = true;
    this.titleView.updateRightButtons();
    if (!this.isShowTop)
      this.titleView.setTopLayoutVisible(true);
    try
    {
      this.isEventRegistered = true;
      EventBus.getInstance().register(this);
    }
    catch (Exception localException)
    {
      Logger.exception(localException);
    }
    if ("UserCheck".equals(localIntent.getStringExtra("ShortCuts")))
      UedasUidLoader.track("qd_O_desktop_sign", false);
  }

  private void setupPages(String paramString, int paramInt)
  {
    if ((this.url != null) && (this.url.length() > 0))
    {
      this.urls = this.url.split(";");
      if ((this.urls != null) && (this.urls.length > 0))
      {
        if ((paramString != null) && (paramString.length() > 0))
        {
          this.titles = paramString.split(";");
          if ((this.titles == null) || (this.titles.length <= 0))
            this.titles = new String[] { paramString };
        }
      }
      else
      {
        this.urls = new String[] { this.url };
        parseUrlViewMode(this.url);
      }
    }
    if ((this.urls != null) && (this.urls.length > 0))
    {
      int i = 0;
      while (i < this.urls.length)
      {
        String str = this.urls[i];
        if ((str != null) && (str.length() > 0))
        {
          WebViewFragmentView localWebViewFragmentView = new WebViewFragmentView(this);
          localWebViewFragmentView.setupWebView(normalizeUrl(str), new BrowserWebViewCallback());
          this.fragmentViews.add(localWebViewFragmentView);
        }
        i += 1;
      }
      if ((this.urls.length > 1) && (this.titles != null) && (this.titles.length > 1))
        this.titleView.centerView.setTabTitles(1, this.titles);
      else if ((this.fragmentViews != null) && (this.fragmentViews.size() > 0))
        ((WebViewFragmentView)this.fragmentViews.get(0)).bindTextFilter(this.titleView.centerView.getTitleView(), this.titleView.titleHistory);
    }
    if (this.fragmentViews.size() > 0)
    {
      this.viewPager.setAdapter(new WebViewPagerAdapter(this.fragmentViews));
      this.viewPager.setNotInterceptIndex(1);
      if ((paramInt > 0) && (paramInt < this.fragmentViews.size()))
      {
        this.viewPager.setCurrentItem(paramInt, true);
        this.titleView.centerView.setTabViewSelected(paramInt);
      }
      this.titleView.centerView.setOnTabChangeListener(new OnTabChangeListener()
      {
        @Override
        public void onTabChanged(int paramInt)
        {
          TabBrowserActivity.this.viewPager.setCurrentItem(paramInt, true);
        }
      });
    }
  }

  private void applyViewMode(String paramString)
  {
    if (("0".equals(paramString)) || ("1".equals(paramString)) || ("3".equals(paramString)))
    {
      setViewMode2(paramString);
      return;
    }
    this.immersive = false;
    updateLayoutMargins(0, this.isShowTop ? this.titleBarHeight : 0);
  }

  private void parseUrlViewMode(String paramString)
  {
    Uri localUri = Uri.parse(paramString.toLowerCase());
    if ((localUri == null) || (localUri.isOpaque()))
      return;
    setViewMode2(localUri.getQueryParameter("_viewmode"));
  }

  protected boolean isActionBarShown()
  {
    return false;
  }

  private void initRiskHandler()
  {
    if ((this.isCheckIn) && (!this.isChargeReceiverRegistered))
    {
      try
      {
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("android.intent.action.CHARGE_ACTION");
        registerReceiver(this.chargeReceiver, localIntentFilter);
        this.isChargeReceiverRegistered = true;
      }
      catch (Exception localException)
      {
        Logger.exception(localException);
      }
      Logger.d("receiver,start for change action");
    }
  }

  private void notifyLanguageChanged()
  {
    if ((this.isCheckIn) && (this.isChargeReceiverRegistered))
    {
      try
      {
        unregisterReceiver(this.chargeReceiver);
        this.isChargeReceiverRegistered = false;
      }
      catch (Exception localException)
      {
        Logger.exception(localException);
      }
      Logger.d("receiver,remove");
    }
  }

  private BroadcastReceiver chargeReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context paramContext, Intent paramIntent)
    {
      if (paramIntent != null)
      {
        String str = paramIntent.getAction();
        if ((str != null) && (str.equals("android.intent.action.CHARGE_ACTION")) && (TabBrowserActivity.this.isCheckIn))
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
      if (this.needRefresh)
      {
        if ((this.fragmentViews != null) && (this.fragmentViews.size() > 0))
          ((WebViewFragmentView)this.fragmentViews.get(this.currentIndex)).reload();
        this.needRefresh = false;
      }
      notifyLanguageChanged();
    }
    if ((this.fragmentViews != null) && (this.fragmentViews.size() > 0))
      ((WebViewFragmentView)this.fragmentViews.get(this.currentIndex)).notifyPageVisible();
    StatusBarUtil.setLightStatusBar(this, true);
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    if ((this.fragmentViews != null) && (this.fragmentViews.size() > 0))
      ((WebViewFragmentView)this.fragmentViews.get(this.currentIndex)).setVisibleChangeEvent(false);
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    if (this.isCheckIn)
      initRiskHandler();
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
    if ((this.fragmentViews != null) && (this.fragmentViews.size() > 0))
      ((WebViewFragmentView)this.fragmentViews.get(this.currentIndex)).destroyWebView();
    try
    {
      if (this.isEventRegistered)
        EventBus.getInstance().unregister(this);
    }
    catch (Exception localException)
    {
      Logger.exception(localException);
    }
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
  {
    if (paramInt == 4)
    {
      showPrepare();
      return true;
    }
    return super.onKeyDown(paramInt, paramKeyEvent);
  }

  private void showPrepare()
  {
    if ((this.fragmentViews != null) && (this.fragmentViews.size() > 0) && (((WebViewFragmentView)this.fragmentViews.get(this.currentIndex)).getWebView().canGoBack()))
    {
      this.titleView.popTitle();
      ((WebViewFragmentView)this.fragmentViews.get(this.currentIndex)).getWebView().goBack();
      return;
    }
    if (isFromPacketSquare())
    {
      returnToMainGroup();
      return;
    }
    setResult(0);
    finish();
  }

  @Override
  protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    super.onActivityResult(paramInt1, paramInt2, paramIntent);
    if ((paramInt1 == 100) && (paramInt2 == -1))
    {
      if (this.shouldReload)
      {
        String str = ((WebViewFragmentView)this.fragmentViews.get(this.currentIndex)).getCurrentUrl();
        if ((str != null) && (!TextUtils.isEmpty(str)))
          ((WebViewFragmentView)this.fragmentViews.get(this.currentIndex)).loadUrl(str);
        else
          ((WebViewFragmentView)this.fragmentViews.get(this.currentIndex)).loadUrl(this.url);
      }
      else
      {
        this.shouldReload = true;
      }
      return;
    }
    if (paramInt1 == 4001)
    {
      ((WebViewFragmentView)this.fragmentViews.get(this.currentIndex)).reload();
      return;
    }
    if (paramInt1 == 4003)
    {
      if ((paramInt2 == -1) && (!TextUtils.isEmpty(paramIntent.getStringExtra("exp"))))
        ((WebViewFragmentView)this.fragmentViews.get(this.currentIndex)).loadUrl(this.url + "?exp=" + paramIntent.getStringExtra("exp"));
      return;
    }
    if ((paramInt1 == 1017) && (paramInt2 == -1))
    {
      finish();
      return;
    }
    if ((!BaseJsPlugin.handleActivityResult(((WebViewFragmentView)this.fragmentViews.get(this.currentIndex)).getPluginEngine(), paramInt1, paramInt2, paramIntent)) && (paramInt1 == 3))
      ((WebViewFragmentView)this.fragmentViews.get(this.currentIndex)).handleFileChooseResult(paramIntent, paramInt2, paramInt1);
  }

  public void finishWithTicket(String paramString)
  {
    Intent localIntent = getIntent();
    localIntent.putExtra("Ticket", paramString);
    setResult(-1, localIntent);
    finish();
  }

  public void finishWithTicketCodeMessage(String paramString1, String paramString2, String paramString3)
  {
    Intent localIntent = getIntent();
    localIntent.putExtra("Ticket", paramString1);
    localIntent.putExtra("Code", paramString2);
    localIntent.putExtra("Message", paramString3);
    setResult(-1, localIntent);
    finish();
  }

  @Override
  protected NetworkStateChangeReceiver.ConnectedListener getNetworkCallback()
  {
    return new NetworkStateChangeReceiver.ConnectedListener()
    {
      @Override
      public void onConnected()
      {
        if ((TabBrowserActivity.this.fragmentViews != null) && (TabBrowserActivity.this.fragmentViews.size() > 0))
          ((WebViewFragmentView)TabBrowserActivity.this.fragmentViews.get(TabBrowserActivity.this.currentIndex)).refreshWithLoading();
      }
    };
  }

  public void shareText(String paramString)
  {
    if (TextUtils.isEmpty(paramString))
    {
      QDToast.show(this, R.string.meiyou_gengduo, 1);
      return;
    }
    Message localMessage = new Message();
    localMessage.arg1 = 2;
    localMessage.obj = paramString;
    this.handler.sendMessage(localMessage);
  }

  @Override
  public boolean handleMessage(Message paramMessage)
  {
    switch (paramMessage.arg1)
    {
    case 2:
      setViewModeUi(2);
      if ((this.fragmentViews != null) && (this.fragmentViews.size() > 0))
        ((WebViewFragmentView)this.fragmentViews.get(this.currentIndex)).setSourceTxt((String)paramMessage.obj);
      break;
    default:
      break;
    }
    return false;
  }

  private void setViewModeUi(int paramInt)
  {
    switch (paramInt)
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
      ((WebViewFragmentView)this.fragmentViews.get(this.currentIndex)).setViewMode(paramInt);
    this.currentViewMode = paramInt;
  }

  @Override
  public void onClick(View paramView)
  {
    switch (paramView.getId())
    {
    case R.id.tvBack:
    case R.id.imgBack:
      showPrepare();
      return;
    case R.id.btn_code_source:
      if (!this.isJiechiMode)
      {
        paramView.setVisibility(8);
        return;
      }
      if (this.currentViewMode == 2)
      {
        this.titleView.rightView.setSourceBtnTxt(getString(R.string.browser_see_code_source));
        setViewModeUi(1);
        return;
      }
      if ((this.fragmentViews != null) && (this.fragmentViews.size() > 0))
      {
        ((WebViewFragmentView)this.fragmentViews.get(this.currentIndex)).loadUrl("javascript:window.QidianPlugin.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
        this.titleView.rightView.setSourceBtnTxt(getString(R.string.browser_exit_code_source));
      }
      return;
    case R.id.btn_share:
      if ((this.isJiechiMode) && (this.fragmentViews != null) && (this.fragmentViews.size() > 0))
        ((WebViewFragmentView)this.fragmentViews.get(this.currentIndex)).shareSource(this.titleView.getTitleText());
      return;
    case R.id.btn_refresh:
      if ((this.fragmentViews != null) && (this.fragmentViews.size() > 0))
        ((WebViewFragmentView)this.fragmentViews.get(this.currentIndex)).reload();
      return;
    default:
      return;
    }
  }

  public void setRightButton(JSONObject paramJSONObject, View.OnClickListener paramOnClickListener)
  {
    this.titleView.setLeftButton(paramJSONObject, paramOnClickListener);
  }

  public void setLeftButton(JSONObject paramJSONObject, View.OnClickListener paramOnClickListener)
  {
    this.titleView.setRightButton(paramJSONObject, paramOnClickListener);
  }

  public void hideSubTitle()
  {
    this.titleView.rightView.hideRightBtn();
  }

  public void isFromPacketSquareScroll()
  {
    boolean bool = false;
    if ((this.fragmentViews != null) && (this.fragmentViews.size() > 0) && (((WebViewFragmentView)this.fragmentViews.get(this.currentIndex)).getWebView() != null))
    {
      if (((WebViewFragmentView)this.fragmentViews.get(this.currentIndex)).getWebView().getScrollY() > this.titleView.scrollEnd)
        bool = true;
      ((WebViewFragmentView)this.fragmentViews.get(this.currentIndex)).getWebView().setOnCustomScrollChangeListener(this);
    }
    this.titleView.setHeaderColor(bool);
  }

  @Override
  public void onScrollChanged2(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    this.titleView.onScroll(paramInt1, paramInt2, paramInt3, paramInt4);
  }

  private void updateLayoutMargins(int paramInt1, int paramInt2)
  {
    Logger.e("\u65b0webView", "webViewMarginTop=" + paramInt2 + " webViewMarginTop=" + paramInt2);
    if ((this.titleView.browserTopLayout != null) && (paramInt1 >= 0) && (this.topOffset != paramInt1))
    {
      RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams)this.titleView.browserTopLayout.getLayoutParams();
      this.topOffset = Build.VERSION.SDK_INT < 19 ? 0 : paramInt1;
    }
    if ((this.viewPager != null) && (paramInt2 >= 0) && (this.webViewMarginTop != paramInt2))
    {
      ((RelativeLayout.LayoutParams)this.viewPager.getLayoutParams()).setMargins(0, paramInt2, 0, 0);
      this.webViewMarginTop = paramInt2;
    }
  }

  public void setShareCallback(AppApiPlugin.ShareCallback paramShareCallback)
  {
    this.menuListener = paramShareCallback;
  }

  @Subscribe
  public void handleMenuEvent(BaseEvent paramBaseEvent)
  {
    if (paramBaseEvent != null)
      switch (paramBaseEvent.getType())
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

  private void dispatchMenuAction(int paramInt)
  {
    if (this.menuListener != null)
      this.menuListener.onShareResult(paramInt);
  }

  private boolean isFromPacketSquare()
  {
    return getIntent().hasExtra("PacketSquare");
  }

  private void returnToMainGroup()
  {
    Intent localIntent = new Intent();
    if ("YES".equalsIgnoreCase(QDConfig.getInstance().GetSetting("isActiveAdd", "NO")))
    {
      if ("1".equals(QDConfig.getInstance().GetSetting("SettingBookShelfHongbaoPopup", "1")))
      {
        localIntent.putExtra("ShowBShelfHongbaoPopup", true);
        QDConfig.getInstance().SetSetting("SettingBookShelfHongbaoPopup", "0");
      }
      localIntent.setClass(this, MainGroupActivity.class);
      startActivity(localIntent);
      finish();
      return;
    }
    QDConfig.getInstance().SetSetting("SettingBookShelfHongbaoPopup", "1");
    new StartupHelper(this).enterApp(false, "");
  }

  public void setHeaderGradient(JSONObject paramJSONObject)
  {
    if (paramJSONObject != null)
    {
      this.titleView.setHeaderScrollGradient(paramJSONObject);
      isFromPacketSquareScroll();
    }
  }

  public void setVisibleChangeListener(VisibleChangeListener paramVisibleChangeListener)
  {
    if ((paramVisibleChangeListener != null) && (this.fragmentViews != null) && (this.fragmentViews.size() > 0))
      ((WebViewFragmentView)this.fragmentViews.get(this.currentIndex)).setWebViewVisibleChangeListener(paramVisibleChangeListener);
  }

  public void setViewModeFromJson(JSONObject paramJSONObject)
  {
    if (paramJSONObject != null)
      setViewMode2(paramJSONObject.optString("viewmode", ""));
  }

  private void setViewMode2(String paramString)
  {
    if (FormatUtils.isAllDigits(paramString))
    {
      int i = Integer.valueOf(paramString).intValue();
      if (this.lastViewMode != i)
      {
        this.lastViewMode = i;
        switch (this.lastViewMode)
        {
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

  public void handleOutSiteResult(String paramString)
  {
    try
    {
      Map<String, String> localMap = parseQueryParams(paramString);
      Intent localIntent = new Intent();
      localIntent.putExtra("OutSiteId", (String)localMap.get("OutSiteId"));
      localIntent.putExtra("OutSiteToken", (String)localMap.get("OutSiteToken"));
      localIntent.putExtra("Message", URLDecoder.decode((String)localMap.get("Message")));
      setResult(-1, localIntent);
      finish();
    }
    catch (Exception localException)
    {
      Logger.exception(localException);
    }
  }

  private Map<String, String> parseQueryParams(String paramString)
  {
    HashMap<String, String> localHashMap = new HashMap<String, String>();
    if (!"".equals(paramString))
    {
      String[] arrayOfPairs = paramString.substring(paramString.indexOf('?') + 1).split("&");
      int j = arrayOfPairs.length;
      int i = 0;
      while (i < j)
      {
        String[] arrayOfString = arrayOfPairs[i].split("=");
        if (arrayOfString.length > 1)
          localHashMap.put(arrayOfString[0], arrayOfString[1]);
        i += 1;
      }
    }
    return localHashMap;
  }

  public void openSms(String paramString)
  {
    boolean bool = false;
    String str1 = null;
    String str2 = null;
    if ((paramString != null) && (paramString.length() > 0))
    {
      String str3 = paramString.trim();
      if (str3.startsWith("sms:"))
      {
        bool = true;
        if (str3.indexOf("?") != -1)
        {
          str1 = str3.substring(4, str3.indexOf("?"));
          if ((!str3.endsWith("?")) && (str3.indexOf("=") != -1))
            str2 = str3.substring(str3.indexOf("=") + 1);
        }
        else
        {
          str1 = str3.substring(4);
        }
      }
    }
    if (bool)
    {
      Uri localUri = Uri.parse("smsto:" + str1);
      Intent localIntent = new Intent("android.intent.action.SENDTO", localUri);
      if ((str2 != null) && (str2.length() > 0))
        localIntent.putExtra("sms_body", str2);
      startActivity(localIntent);
    }
  }

  // Strips the QDKEY query parameter before resolving the url
  private String normalizeUrl(String paramString)
  {
    Uri localUri = Uri.parse(paramString);
    if (localUri.getHost().contains("."))
    {
      String str = localUri.toString();
      if (localUri.toString().contains("QDKEY=YOUR_QDKEY"))
      {
        if (localUri.toString().contains("&"))
        {
          if (localUri.toString().endsWith("?QDKEY=YOUR_QDKEY"))
            str = localUri.toString().replace("?QDKEY=YOUR_QDKEY", "");
          else if (localUri.toString().endsWith("&QDKEY=YOUR_QDKEY"))
            str = localUri.toString().replace("&QDKEY=YOUR_QDKEY", "");
          else if (localUri.toString().contains("?QDKEY=YOUR_QDKEY"))
            str = localUri.toString().replace("QDKEY=YOUR_QDKEY&", "");
          else if (localUri.toString().contains("QDKEY=YOUR_QDKEY&"))
            str = localUri.toString().replace("QDKEY=YOUR_QDKEY&", "");
        }
        else
        {
          str = localUri.toString().split("\\?")[0];
        }
      }
      paramString = UrlUtils.resolveUrl(str);
    }
    return paramString;
  }

  public void setRefreshAction(final JSONObject paramJSONObject)
  {
    if (this.titleView != null)
      this.titleView.rightView.setMoreAndRefreshButtons(true, new View.OnClickListener()
      {
        @Override
        public void onClick(View paramView)
        {
          if ((TabBrowserActivity.this.fragmentViews != null) && (TabBrowserActivity.this.fragmentViews.size() > 0))
            WebShareHelper.showShareDialog(((WebViewFragmentView)TabBrowserActivity.this.fragmentViews.get(TabBrowserActivity.this.currentIndex)).getWebView(), paramJSONObject);
        }
      });
  }

  public void clearRefreshAction(JSONObject paramJSONObject)
  {
    if (this.titleView != null)
      this.titleView.rightView.setMoreAndRefreshButtons(true, null);
  }

  boolean isWxReceiverRegistered = false;
  BroadcastReceiver wxLoginReceiver;
  Listeners.StringListener loginCallback;

  public void setLoginCallback(Listeners.StringListener paramStringListener)
  {
    this.loginCallback = paramStringListener;
  }

  public void showFooter()
  {
    if (this.wxLoginReceiver == null)
    {
      this.wxLoginReceiver = new BroadcastReceiver()
      {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent)
        {
          Logger.e("\u5fae\u4fe1\u6388\u6743", "---- \u3010\u5fae\u4fe1\u3011\u63a5\u6536\u5230\u4e86android.intent.action.WXLOGIN\u5e7f\u64ad ---- ");
          if (paramIntent.getAction().equals("android.intent.action.WXLOGIN"))
          {
            int i = paramIntent.getIntExtra("ResultCode", 0);
            if ((i == 0) && (paramIntent.hasExtra("code")))
            {
              TabBrowserActivity.this.loginCallback.onResult(i + "@" + paramIntent.getStringExtra("code") + "@" + paramIntent.getStringExtra("state"));
              Logger.d("\u5fae\u4fe1\u6388\u6743\u6210\u529f", "---- code = " + paramIntent.getStringExtra("code"));
              return;
            }
            TabBrowserActivity.this.loginCallback.onResult("");
            Logger.d("\u5fae\u4fe1\u6388\u6743\u5931\u8d25", "---- code = " + paramIntent.getStringExtra("code"));
          }
        }
      };
      IntentFilter localIntentFilter = new IntentFilter();
      localIntentFilter.addAction("android.intent.action.WXLOGIN");
      registerReceiver(this.wxLoginReceiver, localIntentFilter);
      this.isWxReceiverRegistered = true;
    }
  }

  public class BrowserWebViewCallback
    implements com.jaltelio.QDReader.ui.view.webview.WebViewCallback
  {
    public BrowserWebViewCallback()
    {
    }

    @Override
    public int handleUrlLoading(WebView paramWebView, String paramString)
    {
      int i = 2;
      Logger.d("webview shouldOverrideUrlLoading:" + paramString);
      if (paramString.toLowerCase().startsWith("sms:"))
      {
        TabBrowserActivity.this.openSms(paramString);
      }
      else if (paramString.toLowerCase().startsWith("http"))
      {
        if (paramString.toLowerCase().contains("QQLoginReValidate=1".toLowerCase()))
          TabBrowserActivity.this.handleOutSiteResult(paramString);
        else
          i = 1;
      }
      else if (paramString.toLowerCase().startsWith("qdreader"))
      {
        DeepLinkRouter.updateConfig(TabBrowserActivity.this, Uri.parse(paramString));
        if (paramString.toLowerCase().contains("finish=1"))
          TabBrowserActivity.this.finish();
      }
      else
      {
        i = 0;
      }
      return i;
    }

    @Override
    public void onPageFinished(WebView paramWebView, String paramString)
    {
      Logger.d("webview onPageFinished:" + paramString);
      if (!TextUtils.isEmpty(paramString))
        TabBrowserActivity.this.parseUrlViewMode(paramString);
      if (TabBrowserActivity.this.isJiechiMode)
        TabBrowserActivity.this.titleView.rightView.setSourceBtnVisible(true);
    }

    @Override
    public void onPageStarted(WebView paramWebView, String paramString, Bitmap paramBitmap)
    {
      Logger.d("webview onPageStarted:" + paramString);
      TabBrowserActivity.this.titleView.rightView.hideAllButtons();
      if ((TabBrowserActivity.this.fragmentViews != null) && (TabBrowserActivity.this.fragmentViews.size() > 0))
        ((WebViewFragmentView)TabBrowserActivity.this.fragmentViews.get(TabBrowserActivity.this.currentIndex)).checkNetworkState();
    }

    @Override
    public void onReceivedSslError(WebView paramWebView, final SslErrorHandler paramSslErrorHandler, SslError paramSslError)
    {
      DialogUtils.showConfirmDialog(paramWebView.getContext(), "", TabBrowserActivity.this.getString(R.string.browser_ssl_error), TabBrowserActivity.this.getString(R.string.browser_continue), TabBrowserActivity.this.getString(R.string.browser_cancel), new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface paramDialogInterface, int paramInt)
        {
          paramSslErrorHandler.proceed();
        }
      }
      , new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface paramDialogInterface, int paramInt)
        {
          paramSslErrorHandler.cancel();
        }
      });
    }
  }

  public static abstract interface VisibleChangeListener
  {
    public abstract void onVisibleChanged(boolean paramBoolean);
  }
}
