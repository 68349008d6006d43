package com.jaltelio.QDReader.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Html;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.CheckInApi;
import com.jaltelio.QDReader.component.api.ConfigApi;
import com.jaltelio.QDReader.component.api.RedPacketApi;
import com.jaltelio.QDReader.component.entity.HourHongBao.HourHongBaoBaseItem;
import com.jaltelio.QDReader.component.entity.HourHongBao.HourHongBaoReceivedItem;
import com.jaltelio.QDReader.component.entity.HourHongBao.HourHongBaoSquareAdItem;
import com.jaltelio.QDReader.component.entity.HourHongBao.HourHongBaoSquareHeaderItem;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.core.text.NetUtil;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.ClickUtil;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.dialog.BaseDialogBuilder;
import com.jaltelio.QDReader.framework.widget.dialog.DialogHelper;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.recyclerview.QDRecyclerView;
import com.jaltelio.QDReader.framework.widget.threebounce.SpinKitView;
import com.jaltelio.QDReader.framework.widget.threebounce.ThreeBounceDrawable;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.HourHongBaoSquareAdapter;
import com.jaltelio.QDReader.ui.viewholder.hongbao.HongBaoBaseHolder;
import com.jaltelio.QDReader.ui.widget.QDActionBarView;
import com.jaltelio.QDReader.util.DialogUtils;
import com.jaltelio.QDReader.util.SafePhoneHelper;
import com.jaltelio.QDReader.util.StatusBarUtil;
import com.ixlefen.ywlogin.callback.VerifyListener;
import com.ixlefen.ywlogin.callback.slider.SliderVerifyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class HourHongBaoSquareActivity extends BaseActivity
  implements Handler.Callback, View.OnClickListener
{
  private HourHongBaoSquareAdapter adapter;
  private TextView grabButton;
  private BaseDialogBuilder grabDialog;
  private SpinKitView grabLoadingView;
  private ArrayList<HourHongBaoBaseItem> hongBaoItems;
  private HourHongBaoSquareHeaderItem headerItem;
  private boolean isGrabbing;
  private boolean isLoadingCount;
  private boolean isLoadingData;
  private boolean isPausedByStop;
  private int leftGrabTimes;
  private String openNotice;
  private QDRecyclerView recyclerView;
  private QDRefreshLayout refreshLayout;
  private Timer refreshTimer;
  private TimerTask refreshTimerTask;
  private String ruleUrl;
  private TextView titleView;
  private UiHandler uiHandler;

  // Pops the grab dialog by itself at most once per day.
  private void autoGrabIfNeeded()
  {
    // Auto-popup needs four things: no dialog created yet in this activity, a loaded header, a
    // total of at least zero, and grabs left. A dialog opened earlier, by hand or automatically,
    // blocks any further auto-popup for this activity's lifetime.
    if ((this.grabDialog == null) && (this.headerItem != null) && (this.headerItem.getTotalAmount() >= 0) && (this.headerItem.getLeftGrabTimes() > 0))
    {
      String str = QDConfig.getInstance().GetSetting("SettingAutoGrabHourHongBaoTime", "0");
      // A stored value that is not all digits skips the same-day check. The same applies to one
      // that fails to parse, which the catch logs. In both cases the dialog pops, as it does on
      // the first run, when the default is "0".
      if (FormatUtils.isAllDigits(str))
      {
        try
        {
          if (isSameDay(Long.valueOf(str).longValue()))
            return;
        }
        catch (Exception exception)
        {
          Logger.exception(exception);
        }
      }
      showGrabDialog();
      // The flag is reported to CheckInApi only when the dialog is popped automatically, not when
      // the user opens it.
      CheckInApi.getInstance().setTodayGetRedPacket("1");
    }
  }

  private void dismissGrabDialog()
  {
    if ((this.grabDialog != null) && (this.grabDialog.isShowing()))
    {
      setGrabLoading(false);
      this.grabDialog.dismiss();
    }
  }

  private void fetchVerifyUrl()
  {
    if (!NetUtil.isNetworkAvailable(this))
    {
      showSection(ErrorCode.getResultMessage(-10004));
    }
    else
    {
      RedPacketApi.getVerifyUrl(this, new JsonCallback()
      {
        @Override
        public void onCancel()
        {
          HourHongBaoSquareActivity.this.showRewardDialog();
        }

        @Override
        public void onFailure(QDHttpResp resp, String message)
        {
          if (resp != null)
            HourHongBaoSquareActivity.this.showSection(resp.getErrorMessage());
        }

        @Override
        public void onSuccess(JSONObject json, String content, int code)
        {
          int result = json.optInt("Result", -1);
          JSONObject data = json.optJSONObject("Data");
          if ((result == 0) && (data != null))
          {
            HourHongBaoSquareActivity.this.showCaptchaDialog(data.optString("VerifyUrl", ""));
          }
          else if (result == -2)
          {
            onCancel();
          }
          else
          {
            HourHongBaoSquareActivity.this.showSection(json.optString("Message", ""));
          }
        }
      });
    }
  }

  private void grabWithTicket(String ticket, String randStr)
  {
    if (!NetUtil.isNetworkAvailable(this))
    {
      showSection(ErrorCode.getResultMessage(-10004));
      return;
    }
    if (this.isGrabbing)
      return;
    // isGrabbing is set before the request and cleared in every callback. A second tap while a
    // request is in flight returns early instead of starting a duplicate grab.
    this.isGrabbing = true;
    setGrabLoading(true);
    if (this.grabButton != null)
      this.grabButton.setEnabled(false);
    RedPacketApi.exchangeRedPacketCode(this, ticket, randStr, new RedPacketApi.RedPacketExchangeCallback()
    {
      @Override
      public void onCancelled()
      {
        HourHongBaoSquareActivity.this.isGrabbing = false;
        HourHongBaoSquareActivity.this.setGrabLoading(false);
        HourHongBaoSquareActivity.this.updateGrabButton(HourHongBaoSquareActivity.this.getString(R.string.gongxihuodejinrihongbao), HourHongBaoSquareActivity.this.getString(R.string.kai), R.drawable.v695_hour_hongbao_blank, true);
        HourHongBaoSquareActivity.this.showRewardDialog();
      }

      @Override
      public void onExchanged(long hongBaoId, long hongBaoPid)
      {
        HourHongBaoSquareActivity.this.isGrabbing = false;
        // The local count is decremented at once rather than reloaded, so the header shows the new
        // remaining count before showFooter's reload returns.
        HourHongBaoSquareActivity.this.leftGrabTimes -= 1;
        if (HourHongBaoSquareActivity.this.headerItem != null)
        {
          HourHongBaoSquareActivity.this.headerItem.setLeftGrabTimes(HourHongBaoSquareActivity.this.leftGrabTimes);
          if (HourHongBaoSquareActivity.this.adapter != null)
          {
            HourHongBaoSquareActivity.this.adapter.setHeaderItem(HourHongBaoSquareActivity.this.headerItem);
            HourHongBaoSquareActivity.this.adapter.notifyItemChanged(0);
          }
        }
        // The result screen is started before the square reloads and before the dialog closes. The
        // dialog's dismiss listener then clears the spinner.
        HourHongBaoSquareActivity.this.openResultActivity(hongBaoId, hongBaoPid);
        HourHongBaoSquareActivity.this.showFooter();
        HourHongBaoSquareActivity.this.dismissGrabDialog();
      }

      @Override
      public void onFailed(boolean canRetry, int code, String message)
      {
        HourHongBaoSquareActivity.this.isGrabbing = false;
        HourHongBaoSquareActivity.this.setGrabLoading(false);
        // This code gets a slider verification instead of an error message. A passed verification
        // re-enters grabWithTicket with the ticket and randStr it returns.
        if (code == -70019)
        {
          HourHongBaoSquareActivity.this.fetchVerifyUrl();
        }
        else if (canRetry)
        {
          HourHongBaoSquareActivity.this.showSection(message);
          HourHongBaoSquareActivity.this.updateGrabButton(HourHongBaoSquareActivity.this.getString(R.string.gongxihuodejinrihongbao), HourHongBaoSquareActivity.this.getString(R.string.kai), R.drawable.v695_hour_hongbao_blank, true);
        }
        else if (code == -3000005)
        {
          String title = message;
          if (FormatUtils.isBlank(message))
            title = HourHongBaoSquareActivity.this.getString(R.string.gongxihuodejinrihongbao);
          // This branch disables the button and sets the header status to 1. The catch-all branch
          // below only disables the button with a different image.
          HourHongBaoSquareActivity.this.updateGrabButton(title, "", R.drawable.v695_hour_hongbao_done, false);
          if (HourHongBaoSquareActivity.this.headerItem != null)
            HourHongBaoSquareActivity.this.headerItem.setStatus(1);
        }
        else
        {
          String title = message;
          if (FormatUtils.isBlank(message))
            title = HourHongBaoSquareActivity.this.getString(R.string.gongxihuodejinrihongbao);
          HourHongBaoSquareActivity.this.updateGrabButton(title, "", R.drawable.v695_hour_hongbao_none, false);
        }
      }

      @Override
      public void onLoginRequired()
      {
        HourHongBaoSquareActivity.this.isGrabbing = false;
        HourHongBaoSquareActivity.this.setGrabLoading(false);
        HourHongBaoSquareActivity.this.dismissGrabDialog();
        HourHongBaoSquareActivity.this.loginThenGrab();
      }
    });
  }

  private void initRiskHandler()
  {
    if (this.hongBaoItems == null)
      this.hongBaoItems = new ArrayList<>();
    else
      this.hongBaoItems.clear();
  }

  private boolean isOpenTimeReached()
  {
    return (this.headerItem != null) && (System.currentTimeMillis() >= this.headerItem.getOpenTime());
  }

  // Compares calendar days in the GMT+8 time zone.
  private boolean isSameDay(long timeMillis)
  {
    Time time = new Time();
    time.switchTimezone("GMT+8");
    time.set(timeMillis);
    int year = time.year;
    int month = time.month;
    int monthDay = time.monthDay;
    time.set(System.currentTimeMillis());
    return (year == time.year) && (month == time.month) && (monthDay == time.monthDay);
  }

  private void loginThenGrab()
  {
    if (!NetUtil.isNetworkAvailable(this))
    {
      showSection(ErrorCode.getResultMessage(-10004));
    }
    else
    {
      SafePhoneHelper.checkSafePhone(this, new ConfigApi.ConfigCallback()
      {
        @Override
        public void onResult(boolean success, JSONObject json)
        {
          if (success)
            HourHongBaoSquareActivity.this.onGrabClick();
        }
      });
    }
  }

  private void notifyLanguageChanged()
  {
    if (this.adapter == null)
    {
      this.adapter = new HourHongBaoSquareAdapter(this, this);
      this.adapter.setHeaderItem(this.headerItem);
      this.adapter.setItems(this.hongBaoItems);
      this.refreshLayout.setAdapter(this.adapter);
    }
    else
    {
      this.adapter.setHeaderItem(this.headerItem);
      this.adapter.setItems(this.hongBaoItems);
      refreshAdapter();
    }
  }

  private void onGrabClick()
  {
    if (!NetUtil.isNetworkAvailable(this))
      showSection(ErrorCode.getResultMessage(-10004));
    else if (!isRefreshing())
      showRewardDialog();
    else
      grabWithTicket("", "");
  }

  private void onNoticeClick()
  {
    LinearLayout titleBar = (LinearLayout)findViewById(R.id.layoutTitleBar);
    titleBar.setFitsSystemWindows(true);
    titleBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_read_shade));
    QDActionBarView actionBar = (QDActionBarView)findViewById(R.id.viewActionBar);
    actionBar.setActionBarBgDrawable(ContextCompat.getDrawable(this, R.drawable.bg_read_shade));
    actionBar.setStyle(0);
    actionBar.setTitle(getString(R.string.zhengdianhongbao));
    actionBar.setBackButtonOnClickListener(this);
    actionBar.setRightTextviewStr(getString(R.string.guize));
    actionBar.setRightTvButtonOnClickListener(this);
    this.refreshLayout = ((QDRefreshLayout)findViewById(R.id.qdRefreshRecycleView));
    this.refreshLayout.setBackgroundResource(R.color.color_fffcfa);
    this.refreshLayout.setLoadingViewBackground(ContextCompat.getDrawable(this, R.drawable.bg_read_shade));
    this.recyclerView = this.refreshLayout.getQDRecycleView();
    ((SimpleItemAnimator)this.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
    {
      @Override
      public void onRefresh()
      {
        HourHongBaoSquareActivity.this.showFooter();
      }
    });
  }

  private void openResultActivity(long hongBaoId, long hongBaoPid)
  {
    Intent intent = new Intent(this, GetHourHongBaoResultActivity.class);
    intent.putExtra("HongbaoId", hongBaoId);
    intent.putExtra("HongbaoPid", hongBaoPid);
    intent.putExtra("AddBook", true);
    startActivity(intent);
  }

  private void openSendActivity()
  {
    startActivityForResult(new Intent(this, SendHourHongBaoActivity.class), 1014);
  }

  private void refreshAdapter()
  {
    try
    {
      this.refreshLayout.post(new Runnable()
      {
        @Override
        public void run()
        {
          HourHongBaoSquareActivity.this.adapter.notifyDataSetChanged();
        }
      });
    }
    catch (Exception exception)
    {
      Logger.exception(exception);
    }
  }

  private void refreshGrabCount()
  {
    // Skips the poll while the square is loading, a count request is already in flight, a
    // pull-to-refresh is running, or no adapter exists yet. This keeps count results from
    // overlapping a full reload.
    if ((!NetUtil.isNetworkAvailable(this)) || (this.isLoadingData) || (this.isLoadingCount) || ((this.refreshLayout != null) && (this.refreshLayout.getIsLoading())) || (this.adapter == null))
      return;
    this.isLoadingCount = true;
    RedPacketApi.fetchRedPacketRules(this, new JsonCallback()
    {
      @Override
      public void onFailure(QDHttpResp resp, String message)
      {
        HourHongBaoSquareActivity.this.isLoadingCount = false;
      }

      @Override
      public void onSuccess(JSONObject json, String content, int code)
      {
        if (json.optInt("Result", -1) == 0)
        {
          JSONObject data = json.optJSONObject("Data");
          // isLoadingData is checked again because a full reload may have started after this
          // request was sent. Applying the count then could write a stale total into a header that
          // is being rebuilt.
          if ((!HourHongBaoSquareActivity.this.isLoadingData) && (data != null) && (HourHongBaoSquareActivity.this.headerItem != null))
          {
            HourHongBaoSquareActivity.this.headerItem.setTotalAmount(data.optInt("Count", 0));
            HourHongBaoSquareActivity.this.adapter.setHeaderItem(HourHongBaoSquareActivity.this.headerItem);
            HourHongBaoSquareActivity.this.showPrepare();
          }
        }
        // Cleared on every success path, including a non-zero Result, so the next timer tick can
        // poll again.
        HourHongBaoSquareActivity.this.isLoadingCount = false;
      }
    });
  }

  private void setGrabLoading(boolean loading)
  {
    // Does nothing until showGrabDialog has created the dialog and button, so it is safe to call
    // before the first popup.
    if ((this.grabDialog == null) || (this.grabButton == null))
      return;
    if (!this.grabDialog.isShowing())
    {
      // When the dialog is hidden, only the spinner is stopped and the loading flag is ignored.
      // The button text and background are left unchanged.
      if (this.grabLoadingView != null)
      {
        this.grabLoadingView.setVisibility(View.GONE);
        this.grabLoadingView.stop();
      }
    }
    else if (loading)
    {
      this.grabButton.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.v695_hour_hongbao_blank));
      this.grabButton.setText("");
      this.grabLoadingView.setVisibility(View.VISIBLE);
      this.grabLoadingView.start();
    }
    else
    {
      this.grabLoadingView.setVisibility(View.GONE);
      this.grabLoadingView.stop();
    }
  }

  private void showCaptchaDialog(String verifyUrl)
  {
    if (FormatUtils.isBlank(verifyUrl))
    {
      showSection(getString(R.string.yanzhengshixiao));
    }
    else
    {
      final SliderVerifyDialog verifyDialog = new SliderVerifyDialog(this, R.style.slider_dialog, verifyUrl);
      verifyDialog.setListener(new VerifyListener()
      {
        @Override
        public void onCancel()
        {
          verifyDialog.dismiss();
          HourHongBaoSquareActivity.this.showSection(HourHongBaoSquareActivity.this.getString(R.string.quxiaoyanzheng));
          HourHongBaoSquareActivity.this.updateGrabButton(HourHongBaoSquareActivity.this.getString(R.string.gongxihuodejinrihongbao), HourHongBaoSquareActivity.this.getString(R.string.kai), R.drawable.v695_hour_hongbao_blank, true);
        }

        @Override
        public void onFailed()
        {
          verifyDialog.dismiss();
          HourHongBaoSquareActivity.this.showSection(HourHongBaoSquareActivity.this.getString(R.string.weitongguohuakuaiyanzheng));
          HourHongBaoSquareActivity.this.updateGrabButton(HourHongBaoSquareActivity.this.getString(R.string.gongxihuodejinrihongbao), HourHongBaoSquareActivity.this.getString(R.string.kai), R.drawable.v695_hour_hongbao_blank, true);
        }

        @Override
        public void onSuccess(String ticket, String randStr)
        {
          verifyDialog.dismiss();
          HourHongBaoSquareActivity.this.grabWithTicket(ticket, randStr);
        }
      });
      // Cancelling by touching outside or pressing back comes through the cancel listener below.
      // That listener shows the same message and resets the button the same way as the slider's
      // onCancel.
      verifyDialog.setCanceledOnTouchOutside(true);
      verifyDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
      {
        @Override
        public void onCancel(DialogInterface dialog)
        {
          dialog.dismiss();
          HourHongBaoSquareActivity.this.showSection(HourHongBaoSquareActivity.this.getString(R.string.quxiaoyanzheng));
          HourHongBaoSquareActivity.this.updateGrabButton(HourHongBaoSquareActivity.this.getString(R.string.gongxihuodejinrihongbao), HourHongBaoSquareActivity.this.getString(R.string.kai), R.drawable.v695_hour_hongbao_blank, true);
        }
      });
      verifyDialog.show();
      trackEvent("qd_P_huakuaiyanzheng", false);
    }
  }

  private void showFooter()
  {
    if (!NetUtil.isNetworkAvailable(this))
    {
      showSection(ErrorCode.getResultMessage(-10004));
      this.refreshLayout.setLoadingError(ErrorCode.getResultMessage(-10004));
    }
    else if (!this.isLoadingData)
    {
      this.isLoadingData = true;
      RedPacketApi.fetchRedPacketSwitch(this, new JsonCallback()
      {
        @Override
        public void onFailure(QDHttpResp resp, String message)
        {
          // The refresh spinner is stopped on every outcome. On failure, an error is shown only
          // when a response object exists.
          HourHongBaoSquareActivity.this.refreshLayout.setRefreshing(false);
          HourHongBaoSquareActivity.this.isLoadingData = false;
          if (resp != null)
          {
            String resultMessage = ErrorCode.getResultMessage(resp.getCode());
            HourHongBaoSquareActivity.this.showSection(resultMessage);
            HourHongBaoSquareActivity.this.refreshLayout.setLoadingError(resultMessage);
          }
        }

        @Override
        public void onSuccess(JSONObject json, String content, int code)
        {
          HourHongBaoSquareActivity.this.refreshLayout.setRefreshing(false);
          int result = json.optInt("Result", -1);
          JSONObject data = json.optJSONObject("Data");
          if ((result == 0) && (data != null))
          {
            // The item list is cleared before it is refilled, so each successful reload replaces
            // the rows instead of appending to them. The header object is reused and updated in
            // place.
            HourHongBaoSquareActivity.this.initRiskHandler();
            if (HourHongBaoSquareActivity.this.headerItem == null)
              HourHongBaoSquareActivity.this.headerItem = new HourHongBaoSquareHeaderItem(data);
            else
              HourHongBaoSquareActivity.this.headerItem.update(data);
            // leftGrabTimes mirrors the header and is the value the back-key reminder and the open
            // button check.
            HourHongBaoSquareActivity.this.leftGrabTimes = HourHongBaoSquareActivity.this.headerItem.getLeftGrabTimes();
            HourHongBaoSquareActivity.this.ruleUrl = data.optString("RuleUrl", "");
            JSONArray adArray = data.optJSONArray("AdHongbao");
            // Ad rows are added first and received rows after them. Each row gets its index within
            // its own array, so both index series start at 0.
            if ((adArray != null) && (adArray.length() > 0))
              for (int i = 0; i < adArray.length(); i++)
                HourHongBaoSquareActivity.this.hongBaoItems.add(new HourHongBaoSquareAdItem(adArray.optJSONObject(i), i));
            JSONArray mineArray = data.optJSONArray("MineHongbao");
            if ((mineArray != null) && (mineArray.length() > 0))
            {
              for (int i = 0; i < mineArray.length(); i++)
              {
                JSONObject itemJson = mineArray.optJSONObject(i);
                if (itemJson != null)
                {
                  HourHongBaoReceivedItem receivedItem = new HourHongBaoReceivedItem(itemJson, i);
                  // Only the row at the last array index is marked last. If that entry is not an
                  // object it is skipped, and no shown row gets the mark.
                  receivedItem.setIsLastOne(i == mineArray.length() - 1);
                  HourHongBaoSquareActivity.this.hongBaoItems.add(receivedItem);
                }
              }
            }
            else
            {
              // Placeholder row for an empty "received" list
              HourHongBaoSquareActivity.this.hongBaoItems.add(new HourHongBaoReceivedItem(null, 0));
            }
            HourHongBaoSquareActivity.this.openNotice = data.optString("OpenNotice", "");
            // The timer is started only when none is running. Repeated reloads do not stack
            // timers, and after onPause cancels it, onRestart starts it again.
            if (HourHongBaoSquareActivity.this.refreshTimer == null)
              HourHongBaoSquareActivity.this.startRefreshTimer();
            HourHongBaoSquareActivity.this.notifyLanguageChanged();
            HourHongBaoSquareActivity.this.autoGrabIfNeeded();
          }
          else
          {
            String message = json.optString("Message", "");
            HourHongBaoSquareActivity.this.showSection(message);
            HourHongBaoSquareActivity.this.refreshLayout.setLoadingError(message);
          }
          // The flag is cleared only after the whole success path, including autoGrabIfNeeded, so
          // polls stay blocked until the list has been rebuilt.
          HourHongBaoSquareActivity.this.isLoadingData = false;
        }
      });
    }
  }

  private void showGrabDialog()
  {
    if (this.grabDialog == null)
    {
      final View grabView = LayoutInflater.from(this).inflate(R.layout.dialog_open_hourhongbao, null);
      GradientDrawable backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { ContextCompat.getColor(this, R.color.color_ff6857), ContextCompat.getColor(this, R.color.color_ff6857) });
      backgroundDrawable.setCornerRadius(DensityUtil.dp2px(24.0F));
      grabView.setBackgroundDrawable(backgroundDrawable);
      grabView.findViewById(R.id.ivClose).setOnClickListener(this);
      this.titleView = ((TextView)grabView.findViewById(R.id.tvTitle));
      this.grabButton = ((TextView)grabView.findViewById(R.id.tvGrabHbButton));
      TextViewUtil.applyRegularFont(this.grabButton);
      this.grabButton.setOnClickListener(this);
      this.grabLoadingView = ((SpinKitView)grabView.findViewById(R.id.skvGrabHbButton));
      this.grabLoadingView.setColor(getColorById(R.color.color_99785f));
      this.grabLoadingView.setIndeterminateDrawable(new ThreeBounceDrawable());
      this.grabDialog = new BaseDialogBuilder(this)
      {
        @Override
        protected View createContentView()
        {
          return grabView;
        }
      };
      this.grabDialog.setTransparentBackground(true);
      this.grabDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
      {
        @Override
        public void onDismiss(DialogInterface dialog)
        {
          HourHongBaoSquareActivity.this.setGrabLoading(false);
        }
      });
    }
    this.grabDialog.setBackgroundRadius(24);
    updateGrabButton(getString(R.string.gongxihuodejinrihongbao), getString(R.string.kai), R.drawable.v695_hour_hongbao_blank, true);
    // updateGrabButton above still runs when the dialog is already showing, resetting its title
    // and button. Only the show, the timestamp and the report are skipped.
    if (!this.grabDialog.isShowing())
    {
      this.grabDialog.showWithGravity(DensityUtil.dp2px(290.0F));
      // The timestamp is saved each time the dialog actually appears, by hand or automatically.
      // Opening it manually therefore also suppresses the auto-popup for the rest of that GMT+8
      // day.
      QDConfig.getInstance().SetSetting("SettingAutoGrabHourHongBaoTime", String.valueOf(System.currentTimeMillis()));
      trackEvent("qd_P_zhengdianhongbao_tanchuang", false);
    }
  }

  // Before leaving with unclaimed packets, reminds the user once.
  private void showHeader()
  {
    // The reminder shows at most once while the stored flag is "1". This method never resets the
    // flag, and it is set before the dialog shows.
    if ((this.leftGrabTimes > 0) && ("0".equals(QDConfig.getInstance().GetSetting("SettingTodayLeaveRedPacketTip", "0"))))
    {
      QDConfig.getInstance().SetSetting("SettingTodayLeaveRedPacketTip", "1");
      final DialogHelper dialogHelper = new DialogHelper(this);
      dialogHelper.setTitle(getString(R.string.hongbaodailignqu));
      dialogHelper.setDesc(getString(R.string.hongbaozuopintuijiantishi));
      dialogHelper.setNegativeButton(getString(R.string.zanbu), new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          // Dismisses and finishes, so choosing the negative button leaves the screen.
          dialogHelper.dismiss();
          HourHongBaoSquareActivity.this.finish();
        }
      });
      dialogHelper.setPositiveButton(getString(R.string.lijilingqu), new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          // The grab dialog is shown before the reminder is dismissed, and the activity stays
          // open.
          HourHongBaoSquareActivity.this.showGrabDialog();
          dialogHelper.dismiss();
        }
      });
      dialogHelper.show();
    }
    else
    {
      finish();
    }
  }

  private void showNotStartDialog()
  {
    // A blank notice shows no dialog, but the page event below is still reported.
    if (!FormatUtils.isBlank(this.openNotice))
    {
      DialogUtils.showConfirmDialog(this, getString(R.string.shangweikaishi), Html.fromHtml(this.openNotice), getString(R.string.qujiama), getString(R.string.buyao), new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          HourHongBaoSquareActivity.this.openSendActivity();
          dialog.dismiss();
          HourHongBaoSquareActivity.this.trackEvent("qd_C250", false);
        }
      }
      , new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          dialog.dismiss();
          HourHongBaoSquareActivity.this.trackEvent("qd_C249", false);
        }
      });
    }
    trackEvent("qd_P_zhengdianhongbao_weikaishi", false);
  }

  private void showLoadingMore()
  {
    try
    {
      if (this.recyclerView != null)
      {
        RecyclerView.ViewHolder viewHolder = this.recyclerView.findViewHolderForAdapterPosition(0);
        if ((viewHolder != null) && ((viewHolder instanceof HongBaoBaseHolder)))
          ((HongBaoBaseHolder)viewHolder).onRecycle();
      }
    }
    catch (Exception exception)
    {
      Logger.exception(exception);
    }
  }

  private void showPrepare()
  {
    try
    {
      this.refreshLayout.post(new Runnable()
      {
        @Override
        public void run()
        {
          if ((!HourHongBaoSquareActivity.this.refreshLayout.getIsLoading()) && (HourHongBaoSquareActivity.this.adapter != null) && (HourHongBaoSquareActivity.this.adapter.getItemCount() > 0))
            HourHongBaoSquareActivity.this.adapter.notifyItemChanged(0);
        }
      });
    }
    catch (Exception exception)
    {
      Logger.exception(exception);
    }
  }

  // Polls the grab count every second.
  private void startRefreshTimer()
  {
    this.refreshTimer = new Timer();
    this.refreshTimerTask = new TimerTask()
    {
      @Override
      public void run()
      {
        HourHongBaoSquareActivity.this.refreshGrabCount();
      }
    };
    // Runs on the Timer's background thread, not the main thread: the first poll comes one second
    // after start, then one every second until the timer is cancelled.
    this.refreshTimer.schedule(this.refreshTimerTask, 1000L, 1000L);
  }

  private void updateGrabButton(String title, String buttonText, int backgroundResId, boolean enabled)
  {
    if (this.titleView != null)
      this.titleView.setText(title);
    if (this.grabButton != null)
    {
      this.grabButton.setText(buttonText);
      this.grabButton.setBackgroundDrawable(ContextCompat.getDrawable(this, backgroundResId));
      this.grabButton.setEnabled(enabled);
    }
  }

  @Override
  public boolean handleMessage(Message message)
  {
    return false;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    boolean handled;
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      showHeader();
      // After showHeader runs, false is returned and super is not called. The system back action
      // does not run here; leaving happens only through finish() inside showHeader or its dialog.
      handled = false;
    }
    else
    {
      handled = super.onKeyDown(keyCode, event);
    }
    return handled;
  }

  @Override
  public void onClick(View view)
  {
    // Fast repeat taps are dropped for every button, before any dispatch.
    if (ClickUtil.isFastClick())
      return;
    switch (view.getId())
    {
    case R.id.tvBackBtn:
      showHeader();
      break;
    case R.id.tvRightBtn:
      if (!FormatUtils.isBlank(this.ruleUrl))
      {
        openBrowser(this.ruleUrl);
        trackEvent("qd_C234", false);
      }
      break;
    case R.id.ivClose:
      dismissGrabDialog();
      trackEvent("qd_C248", false);
      break;
    case R.id.tvGrabHbButton:
      onGrabClick();
      trackEvent("qd_C247", false);
      break;
    case R.id.tvOpenButton:
      // The grab dialog opens when grabs remain or the header's open time has passed. Otherwise a
      // not-started notice is shown, if the server sent one.
      if ((this.leftGrabTimes > 0) || (isOpenTimeReached()))
        showGrabDialog();
      else
        showNotStartDialog();
      trackEvent("qd_C236", false);
      break;
    default:
      break;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Both request codes reload the square. 1014 is the code used when the send screen is opened.
    if (requestCode == 100)
      showFooter();
    else if (requestCode == 1014)
      showFooter();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.qd_common_layout);
    StatusBarUtil.setStatusBarStyle(this, false);
    setImmersive(true);
    // The title bar, the refresh layout and recyclerView are set up here. They must exist before
    // showLoading and showFooter, which use refreshLayout.
    onNoticeClick();
    this.refreshLayout.showLoadingView();
    showFooter();
    trackEvent("qd_P_zhengdianhongbao", false);
    withParams(this, new HashMap());
  }

  @Override
  protected void onDestroy()
  {
    showLoadingMore();
    if (this.refreshTimer != null)
    {
      // The timer and task are cancelled and set to null so that no later tick calls into the
      // destroyed activity.
      this.refreshTimer.cancel();
      this.refreshTimer = null;
    }
    if (this.refreshTimerTask != null)
    {
      this.refreshTimerTask.cancel();
      this.refreshTimerTask = null;
    }
    if (this.uiHandler != null)
    {
      this.uiHandler.removeCallbacksAndMessages(null);
      this.uiHandler = null;
    }
    if (this.grabLoadingView != null)
      this.grabLoadingView.stop();
    super.onDestroy();
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    if (this.refreshTimer != null)
    {
      this.refreshTimer.cancel();
      this.refreshTimer = null;
      // The flag records that this pause stopped a running timer, so onRestart restarts only
      // timers that were running before.
      this.isPausedByStop = true;
    }
  }

  @Override
  protected void onRestart()
  {
    super.onRestart();
    if ((this.isPausedByStop) && (this.refreshTimer == null))
    {
      startRefreshTimer();
      this.isPausedByStop = false;
    }
  }
}
