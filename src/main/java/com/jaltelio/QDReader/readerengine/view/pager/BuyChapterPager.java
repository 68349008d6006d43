/*
 * Renders the purchase page for a paid chapter. buildContent inflates the buy layout once and adds
 * header and footer strips. refreshContent reapplies the reader style and recomputes price,
 * balance and button state from the chapter JSON stored by setChapterContent. A tap on the buy
 * button branches on login state and on the tag that refreshPriceInfo left on the button: it
 * either asks the reader callback to recharge or starts an asynchronous purchase through BuyApi. A
 * config flag shared by the price check and the purchase success path makes the low-balance notice
 * and the first-purchase event each fire only once.
 */
package com.jaltelio.QDReader.readerengine.view.pager;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.BuyApi;
import com.jaltelio.QDReader.component.bll.manager.ReadSettings;
import com.jaltelio.QDReader.component.entity.QDBookMarkItem;
import com.jaltelio.QDReader.component.entity.QDVipPriceItem;
import com.jaltelio.QDReader.component.font.TypefaceManager;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.widget.dialog.DialogHelper;
import com.jaltelio.QDReader.readerengine.ReaderResources;
import com.jaltelio.QDReader.readerengine.callback.ReaderCallback;
import com.jaltelio.QDReader.readerengine.view.content.QDFooterView;
import com.jaltelio.QDReader.readerengine.view.content.QDHeaderView;
import com.jaltelio.QDReader.readerengine.view.loading.LoadingDialog;
import com.jaltelio.QDReader.readerengine.entity.ChapterContent2;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订阅界面，购买章节时显示的内容*/

public class BuyChapterPager extends BasePageView implements Handler.Callback, View.OnClickListener {
    private QDHeaderView titleView;
    private QDFooterView footerView;
    private View buyView;
    private TextView chapterNameText;
    private TextView firstPaySignText;
    private TextView balanceText;
    private TextView balanceYueText;
    private View buyButton;
    private TextView thisChapterTitle;
    private TextView thisChapterPrice;

    private TextView activityText;//活动，优惠
    private TextView pointsText;//定阅页的“点”
    private TextView lockText;//小锁字
    /**
     * Handler bound to this page; release clears its queue so no message reaches a released page.
     */
    private UiHandler handler = new UiHandler(this);
    private LoadingDialog loadingDialog;
    /**
     * Purchase-info JSON parsed in setChapterContent; refreshPriceInfo reads its "Data" object and
     * skips all price work while this is null.
     */
    private JSONObject chapterData;
    private QDReaderUserSetting userSetting = QDReaderUserSetting.getInstance();
    /**
     * Passed unchanged to BuyApi with each purchase request; it stays null unless setAlgInfo was
     * called first.
     */
    private String algInfo;//购买请求时使用
    /**
     * Rebuilt on each price refresh; the recharge paths read its present flag and fall back to
     * false while it is null.
     */
    private QDVipPriceItem vipPriceItem;

    public BuyChapterPager(Context context, int width, int height) {
        super(context, width, height);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                break;
        }
        return false;
    }

    /**
     * initViews must run first because the typeface, listener and color steps all dereference the
     * views it looks up.
     */
    @Override
    public void buildContent() {
        setupBackground();
        initViews();
        applyTypeface();
        bindListeners();
        addFooter();
        addHeader();
        applyTextColor();
    }

    /**
     * Does nothing once the page is released. Otherwise it restyles the page and recomputes price
     * text and button tag before the base refresh, so a style change or new chapter data shows up
     * here.
     */
    @Override
    public void refreshContent(android.graphics.Rect buyRect) {
        if (released) {
            return;
        }
        setupBackground();
        applyTypeface();
        applyTextColor();
        refreshPriceInfo();
        super.refreshContent(buyRect);
    }

    /**
     * Uses the plain paper color when the background setting is -999 or no bitmap exists. A
     * recycled bitmap matches neither branch, so the previous background stays.
     */
    private void setupBackground() {
        Bitmap pageBg = readerStyle.getBackgroundBitmap();
        if (QDReaderUserSetting.getInstance().getBackImage() == -999 || pageBg == null) {
            setBackgroundColor(readerStyle.getPaperColor());
        } else if (pageBg != null && !pageBg.isRecycled()) {
            setBackgroundDrawable(new BitmapDrawable(pageBg));
        }
    }

    private void initViews() {
        // Inflated without a parent, then added at the page's full width and height.
        buyView = LayoutInflater.from(getContext()).inflate(ReaderResources.LayoutIds.v690_text_read_epub_buy, null);
        chapterNameText = (TextView) buyView.findViewById(ReaderResources.ViewIds.text_read_buy_chaptername);
        firstPaySignText = (TextView) buyView.findViewById(ReaderResources.ViewIds.firstpay_sign);
        balanceText = (TextView) buyView.findViewById(ReaderResources.ViewIds.text_read_buy_banlance);
        balanceYueText = (TextView) buyView.findViewById(ReaderResources.ViewIds.text_read_buy_banlance_yue);
        buyButton = buyView.findViewById(ReaderResources.ViewIds.text_read_buy_chapter_this_button);
        thisChapterTitle = (TextView) buyView.findViewById(ReaderResources.ViewIds.text_read_buy_chapter_this_title);
        thisChapterPrice = (TextView) buyView.findViewById(ReaderResources.ViewIds.text_read_buy_chapter_this_price);
        activityText = (TextView) buyView.findViewById(ReaderResources.ViewIds.text_read_buy_activity_text);
        pointsText = (TextView) buyView.findViewById(ReaderResources.ViewIds.text_read_buy_banlance_dian);
        lockText = (TextView) buyView.findViewById(ReaderResources.ViewIds.text_read_buy_lock_text2);
        lockText.setTypeface(TypefaceManager.getInstance().getDefaultTypeface());
        loadingDialog = new LoadingDialog(getContext(), ReaderResources.StyleIds.loadingDialog);
        addView(buyView, width, height);
        // handleMessage takes no action for what 1 and returns false.
        handler.sendEmptyMessage(1);
    }

    private void bindListeners() {
        buyButton.setOnClickListener(this);
    }

    /**
     * Without a page item nothing changes; without chapterData only the chapter name is updated.
     */
    private void refreshPriceInfo() {
        if (pageItem == null) {
            return;
        }
        String title = pageItem.getChapterName();
        // 台湾模式
        if ("1".equals(userSetting.getBig5Type())) {
            if (userSetting.isFirstSwitchDefault() && readerStyle != null && (readerStyle.getImageHelper() != null)) {
                title = readerStyle.getImageHelper().convert(title);
            }
        }
        chapterNameText.setText(title);
        if (chapterData != null) {
            int result = chapterData.optInt("Result");
            vipPriceItem = new QDVipPriceItem(chapterData.optJSONObject("Data"));
            if (vipPriceItem != null) {
                int totalPrice = vipPriceItem.getTotalPrice();
                int balance = vipPriceItem.getBalance();
                balanceText.setText(String.valueOf(balance));
//    			MTM 活动
                int MTMActivityType = vipPriceItem.getMTMActivityType();
                boolean isCoupon = false;
                int couponAmount = 0;//优惠券金额
                // The discount is the gap between full and coupon prices. A total of 100 and a
                // coupon price of 80 give couponAmount 20, so isCoupon is true; a coupon price at
                // or above the total leaves isCoupon false.
                if (vipPriceItem.getCouponAmount() > 0) {
                    couponAmount = totalPrice - vipPriceItem.getCouponPrice();
                    isCoupon = couponAmount > 0;
                }
                if (isCoupon) {
                    // Builds the full price with the points unit, two spaces, then the coupon
                    // price. The strikethrough spans the price digits plus one character, so for a
                    // total of 100 it covers the first four characters.
                    String totalPriceText = totalPrice + buyView.getContext().getString(ReaderResources.ReaderStringRes.dian);
                    String buyBtnStr = totalPriceText + "  " + vipPriceItem.getCouponPrice();
                    SpannableString ss = new SpannableString(buyBtnStr);
                    ss.setSpan(new StrikethroughSpan(), 0, String.valueOf(totalPrice).length() + 1, android.text.Spannable.SPAN_INCLUSIVE_INCLUSIVE);// 设置中划线

                    thisChapterPrice.setText(ss);
                    // From here on totalPrice holds the discounted price, so the balance check
                    // below compares the coupon price against the balance.
                    totalPrice = vipPriceItem.getCouponPrice();
                } else {
                    thisChapterPrice.setText(new SpannableString(String.valueOf(totalPrice)));
                }
                boolean isLogin = QDUserManager.getInstance().isLogin();
                // Tag -1 marks a logged-in reader whose balance is below the price, and the tap
                // goes to recharge; tag 1 marks one who can pay. With a price of 80, a balance of
                // 90 gives tag 1 and a balance of 50 gives -1. A logged-out reader gets no new
                // tag, and onClick handles that case before reading it.
                if (totalPrice > balance && isLogin) {
                    buyButton.setTag(-1);
                    thisChapterTitle.setText(ReaderResources.ReaderStringRes.yue_zhengbendingyue_maohao);
                    // The flag moves from "0" to "2" the first time a shortfall is seen, so
                    // showNoBalanceNotify fires once; the purchase success path later moves "2" to
                    // "1".
                    if (QDConfig.getInstance().GetSetting("SettingNewuserNoBalanceNotify", "0").equals("0")) {
                        QDConfig.getInstance().SetSetting("SettingNewuserNoBalanceNotify", "2");
                        if (pageCallback != null)
                            ((ReaderCallback) pageCallback).showNoBalanceNotify();
                    }
                } else {
                    if (isLogin) {
                        buyButton.setTag(1);
                        thisChapterTitle.setText(ReaderResources.ReaderStringRes.zhengbendingyue_maohao);
                    } else {
                        thisChapterTitle.setText(ReaderResources.ReaderStringRes.zhengbendingyue_maohao);
                    }
                }
                // Hidden by default and shown with the coupon savings tip. A non-blank MTM tip
                // from the price data replaces that text because it is set last.
                activityText.setVisibility(View.GONE);
                if(isCoupon && buyView!=null){
                    activityText.setVisibility(View.VISIBLE);
                    String act_tip = buyView.getContext().getString(ReaderResources.ReaderStringRes.counteract_info,String.valueOf(couponAmount));
                    activityText.setText(act_tip);
                }
                String mtmtip = vipPriceItem.getMTMTip();
                if(!FormatUtils.isBlank(mtmtip)){
                    activityText.setVisibility(View.VISIBLE);
                    activityText.setText(Html.fromHtml(mtmtip));
                }
            }
        }
    }

    private void applyTypeface() {
        chapterNameText.setTypeface(readerStyle.getTypeface());
    }

    /**
     * Added only outside scroll flip mode: 30dp tall, pinned to the bottom, with the page count
     * hidden. The left margin comes from the style's top margin and the bottom margin from the
     * footer text size.
     */
    private void addFooter() {
        if (!isScrollFlip) {
            int footerHeight = dpToPx(30);
            float footerLeftMargin = readerStyle.getTopMargin();
            float footerBottomMargin = readerStyle.getFooterTextSize();
            footerView = new QDFooterView(getContext(), width, footerHeight);
            footerView.setPaint(readerStyle.getFooterPaint());
            footerView.setMarginLeft(footerLeftMargin);
            footerView.setMarginBottom(footerBottomMargin);
            footerView.setIsShowPageCount(false);
            RelativeLayout.LayoutParams footerParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, footerHeight);
            footerParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            addView(footerView, footerParam);
        }
    }

    /**
     * Built only outside scroll flip mode, 30dp tall and pinned to the top, showing the book name
     * with the style's info paint.
     */
    private void addHeader() {
        if (!isScrollFlip) {
            int titleHeight = dpToPx(30);
            float headerLeftMargin = readerStyle.getTopMargin();
            float headerTopMargin = readerStyle.getInfoTextSize();
            titleView = new QDHeaderView(getContext());
            titleView.setPaint(readerStyle.getInfoPaint());
            titleView.setMarginLeft(headerLeftMargin);
            titleView.setMarginTop(headerTopMargin);
            titleView.setBookName(bookName);
            RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, titleHeight);
            titleParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            addView(titleView, titleParam);
        }
    }

    @Override
    public void onPressMark(float x, float y, QDBookMarkItem readerMarkItem) {

    }

    @Override
    public void onShow() {
    }

    /**
     * A logged-out reader only triggers a buy-state notice, which is true when the tap came from
     * the buy button. Logged-in taps act on the button tag, and a null or other tag does nothing.
     */
    @Override
    public void onClick(final View v) {
        if (!QDUserManager.getInstance().isLogin()) {//未登陆处理
            notifyBuyState(v.getId() == ReaderResources.ViewIds.text_read_buy_chapter_this_button);
            return;
        }
        if (v.getId() == ReaderResources.ViewIds.text_read_buy_chapter_this_button && v.getTag() != null) {
            switch ((Integer) v.getTag()) {
                case -1:
                    //yue < price
                    goToRecharge();
                    break;
                case 1:
                    buyChapter(1);
                    break;
            }
        }
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onReleaseMark(float x, float y, QDBookMarkItem readerMarkItem) {

    }

    @Override
    public void setPageItem(PageInfo pageItem) {
        this.pageItem = pageItem;
    }

    @Override
    public void setCurrentPageIndex(int pageIndex) {

    }

    /**
     * Has no effect in scroll flip mode, where no footer is built.
     */
    @Override
    public void setBatterPercent(float power) {
        if (footerView != null) {
            footerView.setBatteryPercent(power);
        }
    }

    /**
     * Shows a one-based count, so page index 0 of 12 reads "1/12"; nothing happens without a
     * footer or page item.
     */
    @Override
    public void setPageCount(int pagerTotalCount) {
        if (footerView != null && pageItem != null) {
            String pagerCountStr = pageItem.getPageIndex() + 1 + "/"
                    + pagerTotalCount;
            footerView.setPagerCountStr(pagerCountStr);
        }
    }

    @Override
    public void setPagePercent(float pagePercent) {
        if (footerView != null) {
            footerView.setPercent(pagePercent);
        }
    }

    /**
     * Parses the content's string form as JSON. On a parse failure the exception is logged and
     * chapterData keeps its previous value.
     */
    @Override
    public void setChapterContent(ChapterContent2 content) {
        if (content != null) {
            try {
                chapterData = new JSONObject(content.toString());
            } catch (JSONException e) {
                Logger.exception(e);
            }
        }
    }

    @Override
    public void setIsStartTTS(boolean isStartTTS) {

    }

    @Override
    public void setFooterVisible(boolean visible) {
    }

    /**
     * Clears pending handler messages after the base release so none is delivered to the released
     * page.
     */
    @Override
    public void release() {
        super.release();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Records a tracking event carrying the book id, then starts the purchase request.
     */
    private void buyChapter(final int batchAll) {
        com.jaltelio.QDReader.component.statistics.UedasUidLoader.track("qd_F206",false, new com.jaltelio.QDReader.component.statistics.IdNamePair(20161017, String.valueOf(bookId)));
        requestBuy(batchAll);
    }


    /**
     * Records a tracking event in every case. Only when the callback is a ReaderCallback and a
     * page is set does it store the book id, current chapter id and present flag in ReadSettings,
     * then open the charge screen.
     */
    private void goToRecharge() {
        com.jaltelio.QDReader.component.statistics.UedasUidLoader.track("qd_F38",false, new com.jaltelio.QDReader.component.statistics.IdNamePair(20161017, String.valueOf(bookId)), new com.jaltelio.QDReader.component.statistics.IdNamePair(20162012, String.valueOf(0)));
        if (pageCallback != null && pageCallback instanceof ReaderCallback && pageItem != null) {
            ReadSettings.setEnabled(true);
            ReadSettings.setSyncEndTime(bookId);
            ReadSettings.setSyncStartTime(pageItem.getChapterId());
            ReadSettings.setCloudSyncEnabled(vipPriceItem != null ? vipPriceItem.getIsShowPresent() : false);
            ((ReaderCallback) pageCallback).goToCharge("BuyChapter");
        }
    }


    /**
     * Reports only when the page callback is a ReaderCallback and a page item is set.
     */
    private void notifyBuyState(final boolean isBuy) {
        if (pageCallback != null && pageCallback instanceof ReaderCallback && pageItem != null) {
            ((ReaderCallback) pageCallback).onBuyStateChanged(isBuy);
        }
    }

    /**
     * Applies the style's text color to the name and balance labels; the price and button texts
     * keep their layout colors.
     */
    private void applyTextColor() {
        int textColor = readerStyle.getTextColor();
        chapterNameText.setTextColor(textColor);
        balanceYueText.setTextColor(textColor);
        pointsText.setTextColor(textColor);
        balanceText.setTextColor(textColor);
    }

    /**
     * 设置购买请求附带的信息
     */
    public void setAlgInfo(String algInfo) {
        this.algInfo=algInfo;
    }

    /**
     * 关于单独定阅时的回调，针对其中的事件进行的处理*/
    private void requestBuy(final int batchAll) {
        // Returns without a request when no page is set; otherwise shows the loading dialog, which
        // both result callbacks dismiss.
        if (pageItem == null) {
            return;
        }
        // 请求接口
        loadingDialog.showMessage("");
        // Captured before the asynchronous call so the success path reports the chapter shown when
        // the request started, even if the page item changes meanwhile.
        final long chapterId = pageItem.getChapterId();
        BuyApi.buyChapterByType(getContext(), bookId, 2,algInfo, new BuyApi.BuyCallback() {
            // On success the reader callback learns of the purchase, receives the returned content
            // and shows a success toast. A notify flag of "2", set by an earlier shortfall, is
            // moved to "1" and the first-purchase event fires once.
            @Override
            public void onSuccess(String chapterContent) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (pageCallback != null && pageCallback instanceof ReaderCallback) {
                    ((ReaderCallback) pageCallback).onChapterBought(chapterId);
                    ((ReaderCallback) pageCallback).onChapterContentLoaded(chapterContent);
                    ((ReaderCallback) pageCallback).showToast(ReaderResources.ReaderStringRes.dingyue_chenggong, true);
                    if (QDConfig.getInstance().GetSetting("SettingNewuserNoBalanceNotify", "0").startsWith("2")) {
                        QDConfig.getInstance().SetSetting("SettingNewuserNoBalanceNotify", "1");
                        ((ReaderCallback) pageCallback).onFirstBuySuccess();
                    }
                    com.jaltelio.QDReader.component.statistics.UedasUidLoader.track("qd_F37",false, new com.jaltelio.QDReader.component.statistics.IdNamePair(20161017, String.valueOf(bookId)), new com.jaltelio.QDReader.component.statistics.IdNamePair(20161018, String.valueOf(chapterId)), new com.jaltelio.QDReader.component.statistics.IdNamePair(20162012, String.valueOf(0)));
                }
            }

            // Result -2 shows a dialog whose confirm reports buy state false, and -4 one whose
            // confirm opens recharge. -10004 shows a toast with the ErrorCode message, -1109315
            // shows nothing, and any other code shows a plain dialog with the server message.
            @Override
            public void onError(int result, String errorMsg) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (pageCallback != null && pageCallback instanceof ReaderCallback) {
                    if (result == -2) {
                        showDialog(errorMsg, false, true, false);
                    } else if (result == -4) {
                        showDialog(errorMsg, true, false, false);
                    } else if (result == -10004) {
                        ((ReaderCallback) pageCallback).showToast(ErrorCode.getResultMessage(-10004), false);
                    } else if (result == -1109315) {
                        // 该错误不弹提示框
                    } else {
                        showDialog(errorMsg, false, false, false);
                    }
                }
            }
        });
    }

    /**
     * On confirm, isCPL takes precedence over isSuc. The cancel button is added only when
     * showCancel is true, and every call here passes false.
     */
    private void showDialog(String msg, final boolean isCPL, final boolean isSuc, boolean showCancel) {
        DialogHelper helper = new DialogHelper(getContext());
        helper.setDesc(msg);
        helper.setTitle(ReaderResources.ReaderStringRes.tishi);
        helper.setPositiveButton(ReaderResources.ReaderStringRes.queren, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                if (isCPL) {
                    ReadSettings.setEnabled(true);
                    ReadSettings.setSyncEndTime(bookId);
                    ReadSettings.setSyncStartTime(pageItem.getChapterId());
                    ReadSettings.setCloudSyncEnabled(vipPriceItem != null ? vipPriceItem.getIsShowPresent() : false);
                    ((ReaderCallback) pageCallback).goToCharge("TextReadActivity");
                } else if (isSuc) {
                    notifyBuyState(false);
                }
            }
        });
        if (showCancel) {
            helper.setNegativeButton(ReaderResources.ReaderStringRes.quxiao, null);
        }
        helper.showCentered();
    }
}
