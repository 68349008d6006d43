/*
 * Draws a chapter purchase panel onto a reader page canvas and turns taps on that drawing into
 * purchases. drawPage stores the chapter JSON, tags the root view with the chapter id, binds
 * prices and labels through bindPriceData, then measures, lays out and draws the detached view
 * onto the canvas. Because the view is never attached to a window, handleTouch hit-tests touches
 * against clickableViews itself and calls onClick, which starts purchases through
 * buyChapterRequest and BuyApi and reports results to the BuyCallback listener. ReadSettings holds
 * a pending book and chapter pair, written before a recharge, so a later bindPriceData on that
 * chapter buys it at once. Handler messages 0 and 1 ask the reader callback to redraw, and
 * canRefresh defers this while a touch is in progress.
 */
package com.jaltelio.QDReader.readerengine.view.buy;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.component.api.BuyApi;
import com.jaltelio.QDReader.component.bll.manager.ChapterManager;
import com.jaltelio.QDReader.component.bll.manager.ReadSettings;
import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.component.entity.QDVipPriceItem;
import com.jaltelio.QDReader.component.event.DownloadEvent;
import com.jaltelio.QDReader.component.setting.CloudConfig;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.bus.BusProvider;
import com.jaltelio.QDReader.framework.core.util.ClickUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.TextConverter;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.dialog.DialogHelper;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.framework.widget.toggbutton.ToggleButton;
import com.jaltelio.QDReader.readerengine.R;
import com.jaltelio.QDReader.readerengine.callback.ProgressCallback;
import com.jaltelio.QDReader.readerengine.view.loading.LoadingDialog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChapterBuyView2 extends ChapterOverlay implements Handler.Callback, View.OnClickListener
{
    long lastChapterId = -1L;
    private TextConverter textConverter;
    /**
     * True only when the cloud switch allows gifts and the price response has IsPresent equal to
     * 1; it controls the batch gift row and is copied into ReadSettings when a recharge is
     * requested.
     */
    private boolean presentAvailable = false;
    private boolean showFreeRead = false;
    /**
     * Number of chapters offered as a gift, from PresentChapterNum; a value below 10 makes onClick
     * ask for confirmation before buying or recharging.
     */
    private int presentChapterNum;
    /**
     * Posts to handleMessage: message 0 asks for one redraw, message 1 is a self-repeating refresh
     * loop, and message 1019 carries a JSON result to show as a toast.
     */
    private UiHandler uiHandler = new UiHandler(this);
    private LoadingDialog loadingDialog;
    private Activity activity;
    private BuyCallback listener;
    private ProgressCallback readerCallback;
    /**
     * Raw price JSON from the last drawPage; buyChapterRequest reads WholeSale from it, so
     * drawPage must run before any purchase starts.
     */
    private JSONObject chapterData;
    private ToggleButton autoBuyToggle;
    private TextView autoBuyText;
    private View rootView;
    private TextView priceView;
    private TextView mtmPriceView;
    private View buyButton;
    private TextView balanceView;
    private TextView freeBalanceView;
    private ImageView balanceExplainIcon;
    private TextView activityTextView;
    private TextView firstPayView;
    private ImageView invitationIcon;
    private TextView eventLabel;
    private TextView titleView;
    private TextView chapterNameView;
    private TextView chapterSummaryView;
    private TextView batchSubscriptionText;
    private View wholeLayout;
    private View otherLayout;
    private View lockLayout;
    private View autoBuyLayout;
    private View batchGiftLayout;
    private View batchSubscriptionLayout;
    /**
     * Views that handleTouch hit-tests in insertion order; on release the first enabled view under
     * the finger gets the click.
     */
    private ArrayList<View> clickableViews = new ArrayList<>();
    /**
     * Views recoloured by setThemeColor; colour kind 0 sets the text colour and kind 1 sets the
     * background.
     */
    private ArrayList<ColorTarget> colorTargets = new ArrayList<>();
    private ArrayList<ColorTarget> backgroundTargets = new ArrayList<>();
    /**
     * Cleared on touch down and set again when a click fires; while it is false, handleMessage
     * postpones redraws so the page does not repaint under the finger.
     */
    private boolean canRefresh = true;
    private float touchDownX;
    private float touchDownY;
    /**
     * Set when a touch down lands on an enabled clickable view, and cleared once the finger moves
     * more than 20 pixels on either axis, which cancels the click.
     */
    private boolean pressedOnView = false;
    /**
     * Stays true for the whole gesture once the down landed on a clickable view, so handleTouch
     * keeps claiming the gesture even after a drag cancels the click.
     */
    private boolean pressConsumed = false;
    /**
     * Set from ChapterManager.isLastChapter for the current chapter; when true the batch
     * subscription row is hidden.
     */
    private boolean subscribed = false;
    private boolean awardEnabled = false;
    private boolean seriesBook = false;
    /**
     * Source tag passed to every BuyApi purchase call; set through setSource.
     */
    private String sourceTag;
    private String invitationUrl;

    public ChapterBuyView2(Activity activity, long bookId, QDReaderUserSetting settings, ProgressCallback progressCallback, BuyCallback buyListener)
    {
        super(bookId, settings, progressCallback);
        this.activity = activity;
        this.listener = buyListener;
        this.readerCallback = progressCallback;
        this.textConverter = new TextConverter(this.activity);
        // Worked out before initViews because initViews hides the bottom buttons for series books.
        this.seriesBook = book != null && book.isSeriesBook();
        this.initViews();
    }

    /**
     * Only the chapter name and summary use the reader typeface; price and button texts keep the
     * layout's font.
     */
    @Override
    public void setTypeface(Typeface typeface) {
        this.chapterSummaryView.setTypeface(typeface);
        this.chapterNameView.setTypeface(typeface);
    }

    /**
     * Inflates the panel layout with no parent, so the views get their size and position only from
     * the measure and layout calls in drawPage. Views that can be tapped are added to
     * clickableViews, and their order there sets which view wins when hit areas overlap.
     */
    private void initViews() {
        this.loadingDialog = new LoadingDialog(this.activity, R.style.loadingDialog);
        this.rootView = LayoutInflater.from(this.activity).inflate(R.layout.v5_text_read_buy, null);
        this.wholeLayout = this.rootView.findViewById(R.id.text_read_buy_whole);
        this.otherLayout = this.rootView.findViewById(R.id.text_read_buy_other);
        this.lockLayout = this.rootView.findViewById(R.id.text_read_buy_lock);
        this.chapterNameView = (TextView)this.rootView.findViewById(R.id.text_read_buy_chaptername);
        this.chapterSummaryView = (TextView)this.rootView.findViewById(R.id.text_read_buy_chapter);
        if (this.seriesBook) {
            this.rootView.findViewById(R.id.layoutBottomBtns).setVisibility(View.GONE);
        }

        this.autoBuyLayout = this.rootView.findViewById(R.id.text_read_buy_autobuy_layout);
        this.batchSubscriptionLayout = this.rootView.findViewById(R.id.layoutBatchSubscription);
        this.clickableViews.add(this.batchSubscriptionLayout);
        this.batchGiftLayout = this.rootView.findViewById(R.id.layoutBatchGift);
        this.activityTextView = (TextView)this.rootView.findViewById(R.id.text_read_buy_activity_text);
        this.priceView = (TextView)this.rootView.findViewById(R.id.text_read_buy_capter_this_price);
        this.mtmPriceView = (TextView)this.rootView.findViewById(R.id.text_read_buy_capter_this_price_mtm);
        // Replaces the paint flags of the pre-discount price view, which computeDisplayPrice fills
        // with the undiscounted price.
        this.mtmPriceView.getPaint().setFlags(17);
        this.buyButton = this.rootView.findViewById(R.id.text_read_buy_capter_this_button);
        this.clickableViews.add(this.buyButton);
        this.balanceView = (TextView)this.rootView.findViewById(R.id.text_read_buy_banlance);
        this.balanceExplainIcon = (ImageView)this.rootView.findViewById(R.id.text_read_buy_banlance_explain);
        this.clickableViews.add(this.balanceExplainIcon);
        this.firstPayView = (TextView)this.rootView.findViewById(R.id.firstpay_sign);
        this.clickableViews.add(this.firstPayView);
        this.invitationIcon = (ImageView)this.rootView.findViewById(R.id.ivInvitation);
        this.clickableViews.add(this.invitationIcon);
        this.autoBuyToggle = (ToggleButton)this.rootView.findViewById(R.id.text_read_buy_other_autobuy_checkbox);
        this.autoBuyText = (TextView)this.rootView.findViewById(R.id.text_read_buy_other_autobuy_text);
        this.batchSubscriptionText = (TextView)this.rootView.findViewById(R.id.tvBatchSubscription);
        this.eventLabel = (TextView)this.rootView.findViewById(R.id.event_label);
        this.freeBalanceView = (TextView)this.rootView.findViewById(R.id.text_free_balance);
        this.clickableViews.add(this.autoBuyText);
        // Must come after autoBuyToggle is looked up, since updateAutoBuyState drives that toggle.
        this.updateAutoBuyState();
        this.clickableViews.add(this.autoBuyToggle);
        this.titleView = (TextView)this.rootView.findViewById(R.id.text_read_buy_capter_this_title);
        // Kind 0 calls setTextColor, so every kind 0 target must be a TextView.
        this.colorTargets.add(new ColorTarget(0, this.chapterNameView));
        this.colorTargets.add(new ColorTarget(0, this.chapterSummaryView));
        this.colorTargets.add(new ColorTarget(0, this.autoBuyText));
        this.colorTargets.add(new ColorTarget(0, this.batchSubscriptionText));
        this.backgroundTargets.add(new ColorTarget(0, this.rootView.findViewById(R.id.text_read_buy_banlance_yue)));
        this.backgroundTargets.add(new ColorTarget(0, this.rootView.findViewById(R.id.text_read_buy_banlance_dian)));
        this.backgroundTargets.add(new ColorTarget(0, this.rootView.findViewById(R.id.text_read_buy_lock_text1)));
        this.backgroundTargets.add(new ColorTarget(0, this.rootView.findViewById(R.id.text_read_buy_lock_text2)));
        this.backgroundTargets.add(new ColorTarget(1, this.rootView.findViewById(R.id.text_read_buy_lock_line1)));
        this.backgroundTargets.add(new ColorTarget(1, this.rootView.findViewById(R.id.text_read_buy_lock_line2)));
    }

    /**
     * Mirrors the stored auto-download setting onto the toggle; whenever it is on, it also writes
     * "never" to SettingBuyBookCount, and it does so on each call.
     */
    private void updateAutoBuyState() {
        if(userSetting.isAutoDownloadNextChapter()) {
            this.autoBuyToggle.setToggleOn();
            QDConfig.getInstance().SetSetting("SettingBuyBookCount", "never");
        } else {
            this.autoBuyToggle.setToggleOff();
        }

    }

    /**
     * Reports the toggle's top edge to the reader; it only gives a real position after
     * rootView.layout, which is why drawPage calls it last.
     */
    private void notifyAutoBuyPosition() {
        if(this.readerCallback != null && this.autoBuyToggle != null) {
            this.readerCallback.onProgressUpdate(this.autoBuyToggle.getTop());
        }

    }

    /**
     * Fills every price, balance, title and promotion view from the price response for one
     * chapter. A null response changes nothing, so the panel keeps the previous chapter's state.
     * Any exception is logged and swallowed, which can leave views half updated. It also sets the
     * buy button tag that onClick switches on, and it may start a purchase directly after a
     * recharge.
     */
    private void bindPriceData(JSONObject dataObjectOri, ChapterItem chapterItem) {
        try {
            if(dataObjectOri != null) {
                // Stops the self-repeating message 1 refresh loop, because a fresh bind replaces
                // whatever that loop was waiting to show.
                this.uiHandler.removeMessages(1);
                this.otherLayout.setVisibility(View.VISIBLE);
                this.lockLayout.setVisibility(View.VISIBLE);
                int resultCode = dataObjectOri.optInt("Result");
                JSONObject dataObject = dataObjectOri.optJSONObject("Data");
                QDVipPriceItem priceItem = new QDVipPriceItem(dataObject);
                this.presentAvailable = CloudConfig.getInstance().isPresentEnabled() && dataObjectOri.optInt("IsPresent", 0) == 1;
                this.showFreeRead = CloudConfig.getInstance().isInvitationEnabled() && dataObjectOri.optInt("IsShowFreeRead", 0) == 1;
                this.presentChapterNum = dataObjectOri.optInt("PresentChapterNum", 0);
                this.invitationUrl = dataObjectOri.optString("InvitationUrl", "");
                // For series books the shown price is the whole-book price, FullBookPrice, which
                // defaults to 0 when absent.
                if(this.seriesBook && dataObject != null && dataObject != null) {
                    priceItem.setPrice(dataObject.optInt("FullBookPrice", 0));
                }

                JSONObject awards = dataObjectOri.optJSONObject("Awards");
                JSONObject freshManAwards = dataObjectOri.optJSONObject("FreshManAwards");
                if(priceItem != null) {
                    int mtmPrice = priceItem.getMTMPrice();
                    int totalPrice = priceItem.getTotalPrice();
                    int balance = priceItem.getBalance();
                    int freeBalance = priceItem.getFreeBalance();
                    boolean wholeSale = priceItem.getWholeSale() == 1;
                    int couponDeduction = 0;
                    boolean useCoupon = false;
                    boolean inFreeWindow = isWithinFreeWindow(chapterItem);
                    // Shown balance excludes the free part; for example, balance 150 with free
                    // balance 50 shows 100.
                    int paidBalance = balance - freeBalance;
                    SpannableString font;
                    // Inside the free window, the free balance is explained through the icon
                    // instead of its own line, and it is not counted when checking whether the
                    // user can afford the chapter.
                    if(inFreeWindow) {
                        this.balanceExplainIcon.setVisibility(freeBalance > 0?View.VISIBLE:View.GONE);
                        this.balanceExplainIcon.setEnabled(freeBalance > 0);
                        font = new SpannableString(String.valueOf(paidBalance));
                        font.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.activity, R.color.color_ed424b)), 0, String.valueOf(paidBalance).length(), 18);
                    } else {
                        this.balanceExplainIcon.setVisibility(View.GONE);
                        this.balanceExplainIcon.setEnabled(false);
                        font = new SpannableString(String.valueOf(paidBalance));
                        font.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.activity, R.color.color_ed424b)), 0, String.valueOf(paidBalance).length(), 18);
                        if(priceItem.getCouponAmount() > 0) {
                            // The deduction is the price minus the coupon price; for example, a
                            // single chapter at 30 with coupon price 20 gives a deduction of 10
                            // and turns the coupon on, while a coupon price of 30 or more leaves
                            // it off.
                            couponDeduction = (wholeSale?totalPrice:priceItem.getPrice()) - priceItem.getCouponPrice();
                            if(couponDeduction > 0) {
                                useCoupon = true;
                            }
                        }
                    }

                    this.balanceView.setText(font);
                    font = new SpannableString(String.format(this.activity.getString(R.string.jiayueduquan), new Object[]{String.valueOf(freeBalance)}));
                    // Colours from index 1 for as many characters as the number has, so the format
                    // string is expected to put the number right after its first character; a free
                    // balance of 50 colours indices 1 to 3.
                    font.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.activity, R.color.color_ed424b)), 1, String.valueOf(freeBalance).length() + 1, 18);
                    this.freeBalanceView.setText(font);
                    // The free balance line appears only when there is a free balance and the
                    // chapter is outside the free window.
                    this.freeBalanceView.setVisibility(freeBalance > 0 && !inFreeWindow?View.VISIBLE:View.GONE);
                    this.eventLabel.setVisibility(View.INVISIBLE);
                    if(awards != null) {
                        String showFlag = awards.optString("ShowFlag");
                        if(!FormatUtils.isBlank(showFlag)) {
                            this.eventLabel.setText(showFlag);
                            this.eventLabel.setVisibility(View.VISIBLE);
                        }
                    }

                    String summary = priceItem.getSummary() + "...";
                    // Summary text is converted only when the Big5 type is "1" and the
                    // first-switch default flag is set; drawPage applies the same test to the
                    // chapter name.
                    if("1".equals(userSetting.getBig5Type()) && userSetting.isFirstSwitchDefault()) {
                        summary = this.textConverter.convert(summary);
                    }

                    // With orientation value 2 the summary is hidden and held to 2 lines;
                    // otherwise it shows 5 lines.
                    if(userSetting.getScreenOrientation() == 2) {
                        this.chapterSummaryView.setLines(2);
                        this.chapterSummaryView.setVisibility(View.GONE);
                    } else {
                        this.chapterSummaryView.setLines(5);
                        this.chapterSummaryView.setVisibility(View.VISIBLE);
                    }

                    this.chapterSummaryView.setText(summary);
                    // Whole-book sales hide the auto-buy row, since there is no next chapter to
                    // buy on its own.
                    if(wholeSale) {
                        this.autoBuyLayout.setVisibility(View.GONE);
                    } else {
                        this.autoBuyLayout.setVisibility(View.VISIBLE);
                    }

                    this.buyButton.setEnabled(true);
                    int chapterPrice = priceItem.getPrice();
                    // Type -1 means no time-limited price applies: a single chapter is charged at
                    // its own price, and totalPrice becomes the amount used in the affordability
                    // check below.
                    if(priceItem.getMTMActivityType() == -1) {
                        this.mtmPriceView.setVisibility(View.GONE);
                        if(!wholeSale) {
                            totalPrice = chapterPrice;
                        }

                        font = new SpannableString(String.valueOf(totalPrice));
                        if(useCoupon) {
                            // Builds "<price><unit>  <coupon price>" and strikes through the
                            // digits plus one more character; for a price of 30 with a
                            // one-character unit and coupon price 20, characters 0 to 3 are struck
                            // and 20 is used in the affordability check.
                            String priceText = totalPrice + this.activity.getString(R.string.dian);
                            priceText = priceText + "  " + priceItem.getCouponPrice();
                            font = new SpannableString(priceText);
                            // strike through the original price and its unit
                            font.setSpan(new StrikethroughSpan(), 0, String.valueOf(totalPrice).length() + 1, 18);
                            totalPrice = priceItem.getCouponPrice();
                        }

                        this.priceView.setText(font);
                    } else {
                        // Otherwise computeDisplayPrice draws the regular and discounted prices
                        // and returns the lower amount to charge.
                        totalPrice = wholeSale?this.computeDisplayPrice(totalPrice, dataObjectOri.optInt("MTMWholeTotalPrice", 0), resultCode):this.computeDisplayPrice(chapterPrice, mtmPrice, resultCode);
                    }

                    boolean loggedIn = QDUserManager.getInstance().isLogin();
                    // Affordability check: with free balance 50, paid balance 100 and price 160
                    // outside the free window, 160 > 150, so the button is tagged -1; inside the
                    // free window only the 100 counts.
                    if(totalPrice > (inFreeWindow?0:freeBalance) + paidBalance && loggedIn) {
                        // Button tags read by onClick: -1 means the balance is too low and leads
                        // to recharge, 0 buys the single chapter, and 1 buys the whole book.
                        this.buyButton.setTag(Integer.valueOf(-1));
                        if(!wholeSale && !this.seriesBook) {
                            this.titleView.setText(this.getStringRes(R.string.yue_benzhang_maohao));
                        } else {
                            this.titleView.setText(R.string.yue_zhengbendingyue_maohao);
                        }

                        // First time the balance runs short, the setting moves from "0" to "2" and
                        // the listener is told once; a later successful purchase moves "2" to "1".
                        if(QDConfig.getInstance().GetSetting("SettingNewuserNoBalanceNotify", "0").equals("0")) {
                            QDConfig.getInstance().SetSetting("SettingNewuserNoBalanceNotify", "2");
                            this.listener.onBalanceNotify();
                        }
                    } else if(QDUserManager.getInstance().isLogin()) {
                        if(!wholeSale && !this.seriesBook) {
                            this.buyButton.setTag(Integer.valueOf(0));
                            this.titleView.setText(this.getStringRes(R.string.benzhang_maohao));
                        } else {
                            this.buyButton.setTag(Integer.valueOf(1));
                            this.titleView.setText(R.string.zhengbendingyue_maohao);
                        }

                        // A pending recharge for this exact book and chapter, with the book id
                        // kept as the sync end and the chapter id as the sync start, is cleared
                        // and the chapter bought at once. The early return skips the rest of the
                        // binding, because the purchase will refresh the page.
                        if(ReadSettings.isEnabled() && book != null && ReadSettings.getSyncEndTime() == book.QDBookId && chapterItem != null && ReadSettings.getSyncStartTime() == chapterItem.ChapterId) {
                            ReadSettings.reset();
                            Logger.d("QDReaderBuyView", "Directly Download After Charge.");
                            this.buyChapterRequest(false, 3, chapterItem.ChapterId, true);
                            return;
                        }
                    } else if(!wholeSale && !this.seriesBook) {
                        this.titleView.setText(this.getStringRes(R.string.benzhang_maohao));
                    } else {
                        this.titleView.setText(R.string.zhengbendingyue_maohao);
                    }

                    String mtmTip = priceItem.getMTMTip();
                    if(FormatUtils.isBlank(mtmTip) && !useCoupon) {
                        this.activityTextView.setVisibility(View.GONE);
                    } else {
                        this.activityTextView.setVisibility(View.VISIBLE);
                        if(!FormatUtils.isBlank(mtmTip)) {
                            this.activityTextView.setText(Html.fromHtml(mtmTip));
                        }

                        // When a coupon applies, its deduction text replaces any discount tip that
                        // was just set.
                        if(useCoupon && this.activity != null) {
                            String counteractInfo = this.activity.getString(R.string.counteract_info, new Object[]{String.valueOf(couponDeduction)});
                            this.activityTextView.setText(counteractInfo);
                        }
                    }

                    this.firstPayView.setVisibility(View.GONE);
                    this.awardEnabled = CloudConfig.getInstance().isNewUserRechargeEnabled();
                    if(freshManAwards != null && this.awardEnabled) {
                        JSONArray awardList = freshManAwards.optJSONArray("AwardList");
                        if(awardList != null) {
                            // Only the first entry in the award list is shown.
                            JSONObject firstAward = awardList.optJSONObject(0);
                            if(firstAward != null) {
                                String showFlag = firstAward.optString("ShowFlag");
                                this.firstPayView.setText(showFlag + " >");
                                this.firstPayView.setVisibility(View.VISIBLE);
                                AutoTracker.trackImpression("QDReaderActivity", String.valueOf(book.QDBookId), "1", null, null, "firstpay", null);
                            }
                        }
                    } else {
                        // The invitation entry is considered only when no first-purchase award is
                        // shown, and only for logged-in users on single-chapter sales of
                        // non-series books.
                        this.firstPayView.setVisibility(View.GONE);
                        if(this.showFreeRead && QDUserManager.getInstance().isLogin() && !wholeSale && !this.seriesBook) {
                            this.invitationIcon.setImageResource(R.drawable.v666_invitation);
                            this.invitationIcon.setVisibility(View.VISIBLE);
                            IdNamePair bookPair = new IdNamePair(20161017, book != null?String.valueOf(book.QDBookId):"");
                            Object chapterTag = this.rootView == null?null:this.rootView.getTag();
                            UedasUidLoader.track("qd_P_yaoqingchangdu", false, bookPair, new IdNamePair(20161018, chapterTag != null?String.valueOf(chapterTag):""), new IdNamePair(20162012, "0"));
                        } else {
                            this.invitationIcon.setVisibility(View.GONE);
                        }
                    }

                    if(this.batchGiftLayout != null) {
                        // The gift row needs gifts enabled, at least one gift chapter and a
                        // single-chapter sale that is not a series book.
                        boolean showGift = this.presentAvailable && this.presentChapterNum > 0 && !wholeSale && !this.seriesBook;
                        this.batchGiftLayout.setVisibility(showGift?View.VISIBLE:View.GONE);
                        if(showGift) {
                            IdNamePair bookPair = new IdNamePair(20161017, book != null?String.valueOf(book.QDBookId):"");
                            Object chapterTag = this.rootView == null?null:this.rootView.getTag();
                            UedasUidLoader.track("qd_P_dingyisongshi", false, bookPair, new IdNamePair(20161018, chapterTag != null?String.valueOf(chapterTag):""), new IdNamePair(20162012, "0"));
                        }
                    }

                    if(this.batchSubscriptionLayout != null) {
                        if(book != null && chapterItem != null) {
                            this.subscribed = ChapterManager.getInstance(book.QDBookId, true).isLastChapter(chapterItem.ChapterId);
                        } else {
                            this.subscribed = false;
                        }

                        // Batch subscription is offered unless this is the last chapter or the
                        // sale is whole-book.
                        this.batchSubscriptionLayout.setVisibility(!this.subscribed && !wholeSale?View.VISIBLE:View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
        }

    }

    /**
     * Shows a struck-out original price only when the discount is lower: for price 30 and
     * discounted price 20 it shows 20, puts 30 in the second view, sets the special-offer title
     * and returns 20. For price 30 and discounted price 40 it shows 30 and returns min(40, 30) =
     * 30. The third argument is not read.
     */
    private int computeDisplayPrice(int price, int mtmPrice, int recommendType) {
        if(price <= mtmPrice) {
            this.mtmPriceView.setVisibility(View.GONE);
            this.priceView.setText("" + price);
        } else {
            this.titleView.setText(this.getStringRes(R.string.tejia_dingyue_benzhang));
            this.mtmPriceView.setVisibility(View.VISIBLE);
            this.priceView.setText("" + mtmPrice);
            this.mtmPriceView.setText("" + price);
        }

        return mtmPrice > 0?Math.min(mtmPrice, price):price;
    }

    /**
     * Invoked from handleTouch with the view under the finger. It sets canRefresh back to true so
     * deferred redraws can run. Each branch relies on drawPage having tagged rootView with the
     * chapter id as a Long.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        this.canRefresh = true;
        // The balance explanation is shown even to logged-out users; the hours value comes from
        // the cloud setting FreeBalanceBuyHours.
        if(id == R.id.text_read_buy_banlance_explain) {
            String buyHours = CloudConfig.getInstance().getCloudSetting("FreeBalanceBuyHours");
            String explain = this.activity.getString(R.string.format_balance_explain, new Object[]{buyHours});
            QDToast.show(this.activity, explain, 1);
        } else {
            if(!QDUserManager.getInstance().isLogin()) {
                // The listener learns whether the login was triggered by the buy button itself.
                this.listener.onLoginRequired(v.getId() == R.id.text_read_buy_capter_this_button);
                return;
            }

            // Records this book and chapter as the pending purchase (book id -1000 when there is
            // no book), then asks the listener for the BuyChapter action; bindPriceData completes
            // the purchase when the page is bound again for the same chapter.
            if(id == R.id.firstpay_sign) {
                long chapterId = ((Long)this.rootView.getTag()).longValue();
                ReadSettings.setSyncEndTime(book == null?-1000L:book.QDBookId);
                ReadSettings.setSyncStartTime(chapterId);
                ReadSettings.setEnabled(true);
                ReadSettings.setCloudSyncEnabled(this.presentAvailable);
                this.trackFirstPayBuy();
                AutoTracker.trackClick("QDReaderActivity", "1", "layoutFirstPay", String.valueOf(book.QDBookId), null, null, String.valueOf(chapterId), null, null);
                return;
            }

            if(id == R.id.text_read_buy_capter_this_button) {
                // Ignores rapid repeat taps so one tap cannot start two purchases.
                if(ClickUtil.isFastClick()) {
                    return;
                }

                // No tag means bindPriceData has not tagged the button, so there is nothing to buy
                // yet.
                if(v.getTag() == null) {
                    return;
                }

                switch (((Integer) v.getTag()).intValue()) {
                    case -1:
                        // Balance too low: if gift chapters below 10 are on show, a cancelable
                        // dialog asks first, and its confirm button stores the pending pair and
                        // requests recharge. Otherwise the pending pair is stored and recharge
                        // requested at once.
                        if(this.presentAvailable && this.presentChapterNum < 10 && this.batchGiftLayout != null && this.batchGiftLayout.getVisibility() == View.VISIBLE) {
                            this.showErrorDialogWithCancel(this.getStringRes(R.string.dingyue_youhui_chongzhi_tishi), true, false, true);
                        } else {
                            ReadSettings.setSyncEndTime(book == null?-1000L:book.QDBookId);
                            ReadSettings.setSyncStartTime(((Long)this.rootView.getTag()).longValue());
                            ReadSettings.setEnabled(true);
                            ReadSettings.setCloudSyncEnabled(this.presentAvailable);
                            this.trackFirstPayBuy();
                        }

                        if(this.presentAvailable) {
                            UedasUidLoader.track("qd_F142", false, new IdNamePair(20161017, book != null?String.valueOf(book.QDBookId):""), new IdNamePair(20161018, String.valueOf(this.rootView.getTag())));
                            this.trackBuyPanelShow();
                        }
                        break;
                    // Single-chapter purchase with pay type 3; the discount request is used
                    // whenever the gift row is visible, and with fewer than 10 gift chapters the
                    // user must confirm first.
                    case 0:
                    default:
                        boolean giftVisible;
                        if(this.batchGiftLayout != null && this.batchGiftLayout.getVisibility() == View.VISIBLE) {
                            giftVisible = true;
                        } else {
                            giftVisible = false;
                        }

                        if(giftVisible && this.presentChapterNum < 10) {
                            this.showConfirmDialog(this.getStringRes(R.string.dingyue_youhui_tishi), true, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ChapterBuyView2.this.buyChapterRequest(false, 3, ((Long)ChapterBuyView2.this.rootView.getTag()).longValue(), true);
                                }
                            });
                        } else {
                            this.buyChapterRequest(false, 3, ((Long)this.rootView.getTag()).longValue(), giftVisible);
                        }

                        if(giftVisible) {
                            this.trackBuyPanelShow();
                        }
                        break;
                    // Whole-book purchase; pay type 1 makes buyChapterRequest call
                    // buyChapterByType.
                    case 1:
                        this.buyChapter(false, 1, ((Long)this.rootView.getTag()).longValue());
                        if(this.seriesBook) {
                            UedasUidLoader.track("qd_F197", false, new IdNamePair(20161017, book != null?String.valueOf(book.QDBookId):""));
                        }
                }
            } else if(id != R.id.text_read_buy_other_autobuy_text && id != R.id.text_read_buy_other_autobuy_checkbox) {
                long chapterId;
                // Batch subscription is handed off by posting a DownloadEvent on the bus rather
                // than buying here.
                if(id == R.id.layoutBatchSubscription) {
                    chapterId = ((Long)this.rootView.getTag()).longValue();

                    try {
                        BusProvider.getInstance().post(new DownloadEvent(201));
                    } catch (Exception e) {
                        Logger.exception(e);
                    }

                    if(book != null) {
                        AutoTracker.trackClick("QDReaderActivity", "1", "layoutBatch", String.valueOf(book.QDBookId), null, null, String.valueOf(chapterId), null, null);
                    }
                } else if(id == R.id.ivInvitation) {
                    if(ClickUtil.isFastClick()) {
                        return;
                    }

                    UedasUidLoader.track("qd_F159", false, new IdNamePair(20161017, book != null?String.valueOf(book.QDBookId):""), new IdNamePair(20161018, this.rootView != null?String.valueOf(this.rootView.getTag()):""), new IdNamePair(20162012, String.valueOf(0)));
                    this.openInvitation(this.invitationUrl);
                }
            } else if(!this.autoBuyToggle.isToggleOn()) {
                DialogHelper dialog = new DialogHelper(this.activity);
                dialog.setDesc(R.string.kaiqihouzidongdingyuexiayizhang);
                dialog.setTitle(R.string.kaiqizidongdingyuexiayizhang);
                dialog.setPositiveButton(R.string.kaiqizidongdingyue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ChapterBuyView2.this.toggleAutoBuy();
                    }
                });
                dialog.setNegativeButton(R.string.quxiao, null);
                dialog.getDescView().setGravity(Gravity.START);
                dialog.show();
            } else {
                this.toggleAutoBuy();
            }
        }

    }

    /**
     * Flips the stored auto-download setting and the toggle, and records the change. When auto-buy
     * has just been turned on and the buy button is enabled and visible, it buys the current
     * chapter straight away with pay type 3. Message 0 then requests a redraw, which handleMessage
     * postpones if a touch is still in progress.
     */
    private void toggleAutoBuy() {
        long chapterId = ((Long)this.rootView.getTag()).longValue();
        userSetting.setAutoDownloadNextChapter(!userSetting.isAutoDownloadNextChapter());
        IdNamePair bookPair = new IdNamePair(20161017, this.book != null?String.valueOf(this.book.QDBookId):"");
        IdNamePair chapterPair = new IdNamePair(20161018, String.valueOf(chapterId));
        IdNamePair statusPair = new IdNamePair(20162012, String.valueOf(0));
        if(userSetting.isAutoDownloadNextChapter()) {
            this.autoBuyToggle.setToggleOn();
            QDConfig.getInstance().SetSetting("SettingBuyBookCount", "never");
            UedasUidLoader.track("qd_F34", false, bookPair, chapterPair, statusPair);
            AutoTracker.trackClick("QDReaderActivity", "1", "cbxAutoBuy", String.valueOf(this.book.QDBookId), "0", "15", String.valueOf(chapterId), null, null);
        } else {
            this.autoBuyToggle.setToggleOff();
            UedasUidLoader.track("qd_F35", false, bookPair, chapterPair, statusPair);
            AutoTracker.trackClick("QDReaderActivity", "1", "cbxAutoBuy", String.valueOf(this.book.QDBookId), "0", "15", String.valueOf(chapterId), null, null);
        }

        if(userSetting.isAutoDownloadNextChapter() && this.buyButton.isEnabled() && this.buyButton.getVisibility() == View.VISIBLE) {
            this.buyChapter(false, 3, chapterId);
        }

        this.uiHandler.sendEmptyMessage(0);
    }

    private void trackBuyPanelShow() {
        UedasUidLoader.track("qd_F188", false, new IdNamePair(20161017, book != null?String.valueOf(book.QDBookId):""), new IdNamePair(20161018, this.rootView != null?String.valueOf(this.rootView.getTag()):""), new IdNamePair(20162012, String.valueOf(0)));
    }

    /**
     * The invitation link goes to the listener's recharge handler; nothing happens when there is
     * no listener.
     */
    private void openInvitation(String url) {
        if(this.listener != null) {
            this.listener.onRechargeRequested(url);
        }

    }

    /**
     * Besides recording the event, asks the listener to run the BuyChapter action, so each caller
     * also triggers the recharge flow.
     */
    private void trackFirstPayBuy() {
        this.listener.onActionRequested("BuyChapter");
        UedasUidLoader.track("qd_F38", false, new IdNamePair(20161017, book != null?String.valueOf(book.QDBookId):""), new IdNamePair(20161018, String.valueOf(this.rootView.getTag())), new IdNamePair(20162012, String.valueOf(0)));
    }

    private void buyChapter(boolean auto, int payType, long chapterId) {
        this.buyChapterRequest(auto, payType, chapterId, false);
    }

    /**
     * Shows the loading dialog and tells the listener before calling BuyApi. A chapter id of -1
     * sends no chapter parameter. Routing: pay type 1 buys the whole item (type 1 for series
     * books, 2 otherwise), useMtm selects the discount call, and anything else is a plain chapter
     * purchase. It reads WholeSale from chapterData, so drawPage must have run.
     */
    private void buyChapterRequest(boolean auto, int payType, final long chapterId, boolean useMtm) {
        IdNamePair bookPair = new IdNamePair(20161017, book != null?String.valueOf(book.QDBookId):"");
        IdNamePair idQD20 = new IdNamePair(20161018, String.valueOf(chapterId));
        IdNamePair statusTime = new IdNamePair(20162012, String.valueOf(0));
        IdNamePair wholesale = new IdNamePair(20162018, String.valueOf(this.chapterData.optInt("WholeSale")));
        this.loadingDialog.showMessage("");
        this.listener.onBuyStart();
        String chapterIdParam = null;
        if(chapterId != -1L) {
            chapterIdParam = "" + chapterId;
        }

        if(book != null) {
            UedasUidLoader.track("qd_F36", false, bookPair, idQD20, statusTime, wholesale);
            AutoTracker.trackClick("QDReaderActivity", "1", "btnBuyChapter", String.valueOf(book.QDBookId), null, null, String.valueOf(chapterId), null, null);
            BuyApi.BuyCallback callback = new BuyApi.BuyCallback() {
                @Override
                public void onSuccess(String message) {
                    if(ChapterBuyView2.this.loadingDialog != null && ChapterBuyView2.this.loadingDialog.isShowing()) {
                        ChapterBuyView2.this.loadingDialog.dismiss();
                    }

                    // Unlock is reported before success so the reader can load the chapter before
                    // reacting to the message.
                    ChapterBuyView2.this.listener.onChapterUnlocked(chapterId);
                    ChapterBuyView2.this.listener.onBuySuccess(message);
                    // Completes the low-balance tip sequence started in bindPriceData: a stored
                    // "2" becomes "1" and the listener shows the new-user tip once.
                    if(QDConfig.getInstance().GetSetting("SettingNewuserNoBalanceNotify", "0").startsWith("2")) {
                        QDConfig.getInstance().SetSetting("SettingNewuserNoBalanceNotify", "1");
                        ChapterBuyView2.this.listener.onNewUserTipShown();
                    }

                    UedasUidLoader.track("qd_F37", false, new IdNamePair(20161017, ChapterBuyView2.this.book != null?String.valueOf(ChapterBuyView2.this.book.QDBookId):""), new IdNamePair(20161018, String.valueOf(chapterId)), new IdNamePair(20162012, String.valueOf(0)), new IdNamePair(20162018, String.valueOf(ChapterBuyView2.this.chapterData.optInt("WholeSale"))));
                }

                @Override
                public void onError(int resultCode, String errorMsg) {
                    if(ChapterBuyView2.this.loadingDialog != null && ChapterBuyView2.this.loadingDialog.isShowing()) {
                        ChapterBuyView2.this.loadingDialog.dismiss();
                    }

                    ChapterBuyView2.this.listener.onLoadFailed();
                    // Error handling: -2 shows a dialog whose confirm asks for login, -4 shows a
                    // dialog whose confirm starts recharge, -10004 shows a toast, -1109315 shows
                    // nothing, and every other code gets a plain dialog.
                    if(resultCode == -2) {
                        ChapterBuyView2.this.showErrorDialog(errorMsg, false, true);
                    } else if(resultCode == -4) {
                        ChapterBuyView2.this.showErrorDialog(errorMsg, true, false);
                    } else if(resultCode == -10004) {
                        QDToast.show(ChapterBuyView2.this.activity, ErrorCode.getResultMessage(-10004), false);
                    } else if(resultCode != -1109315) {
                        ChapterBuyView2.this.showErrorDialog(errorMsg, false, false);
                    }

                    // Code -405 also asks the reader to reload, on top of the dialog above.
                    if(-405 == resultCode) {
                        ChapterBuyView2.this.readerCallback.onProgressStart();
                    }

                }
            };
            if(payType == 1) {
                BuyApi.buyChapterByType(this.activity, book.QDBookId, this.seriesBook?1:2, this.sourceTag, callback);
            } else if(useMtm) {
                BuyApi.buyChapterWithDiscount(this.activity, book.QDBookId, auto, chapterIdParam, payType, false, useMtm, this.sourceTag, callback);
            } else {
                BuyApi.buyChapter(this.activity, book.QDBookId, auto, chapterIdParam, payType, this.sourceTag, callback);
            }
        }

    }

    public void showErrorDialog(String msg, boolean topUp, boolean isAccount) {
        this.showErrorDialogWithCancel(msg, topUp, isAccount, false);
    }

    /**
     * Shows nothing when the activity is finishing or the message is null. On confirm, topUp
     * stores the pending book and chapter pair and requests BuyChapter; otherwise isAccount asks
     * for login. topUp wins if both are set, and the cancel button is added only when cancelable
     * is true.
     */
    public void showErrorDialogWithCancel(String msg, final boolean topUp, final boolean isAccount, boolean cancelable) {
        if(!this.activity.isFinishing()) {
            if(msg != null) {
                if(!this.activity.isFinishing()) {
                    DialogHelper helper = new DialogHelper(this.activity);
                    helper.setDesc(msg);
                    helper.setTitle(this.getStringRes(R.string.tishi));
                    helper.setPositiveButton(this.getStringRes(R.string.queren), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(topUp) {
                                ReadSettings.setSyncEndTime(ChapterBuyView2.this.book == null?-1000L:ChapterBuyView2.this.book.QDBookId);
                                ReadSettings.setSyncStartTime(((Long)ChapterBuyView2.this.rootView.getTag()).longValue());
                                ReadSettings.setEnabled(true);
                                ReadSettings.setCloudSyncEnabled(ChapterBuyView2.this.presentAvailable);
                                ChapterBuyView2.this.listener.onActionRequested("BuyChapter");
                            } else if(isAccount) {
                                ChapterBuyView2.this.listener.onLoginRequired(false);
                            }

                        }
                    });
                    if(cancelable) {
                        helper.setNegativeButton(this.getStringRes(R.string.quxiao), null);
                    }

                    helper.show();
                }
            }
        }
    }

    /**
     * Both branches set the same confirm button; cancelable only adds a cancel button that just
     * closes the dialog.
     */
    private void showConfirmDialog(String msg, boolean cancelable, DialogInterface.OnClickListener onClickListener) {
        DialogHelper helper = new DialogHelper(this.activity);
        helper.setDesc(msg);
        helper.setTitle(R.string.tishi);
        if(cancelable) {
            helper.setPositiveButton(R.string.queren, onClickListener);
            helper.setNegativeButton(R.string.quxiao, null);
        } else {
            helper.setPositiveButton(R.string.queren, onClickListener);
        }

        helper.show();
    }

    private String getStringRes(int resId) {
        return this.activity.getString(resId);
    }

    /**
     * Adds up left and top offsets through each parent to get the view's position inside the
     * panel, then tests the touch point against that box. This works because drawPage lays the
     * root out at 0,0 over the whole page. Any hidden ancestor, or the view itself being hidden,
     * means no hit. For example, a button at left 40 inside a row at left 10 and top 300 gets a
     * box starting at x 50, y 300 plus its own top.
     */
    private boolean isTouchInside(MotionEvent event, View view) {
        boolean onTouch = false;
        Rect viewRect = null;
        int clickX = view.getLeft();
        int clickY = view.getTop();
        if(view.getVisibility() == View.VISIBLE) {
            for(View parent = (View)view.getParent(); parent != null; parent = (View)parent.getParent()) {
                clickY += parent.getTop();
                clickX += parent.getLeft();
                if(parent.getVisibility() != View.VISIBLE) {
                    onTouch = false;
                    return onTouch;
                }
            }

            viewRect = new Rect(clickX, clickY, clickX + view.getWidth(), clickY + view.getHeight());
            onTouch = viewRect.contains((int)event.getX(), (int)event.getY());
        }

        return onTouch;
    }

    /**
     * Clears all pending handler work so the delayed message 0 and the repeating message 1 stop
     * calling the reader callback after release.
     */
    @Override
    public void release() {
        if(this.uiHandler != null) {
            this.uiHandler.removeMessages(0);
            this.uiHandler.removeMessages(1);
            this.uiHandler.removeCallbacksAndMessages((Object)null);
        }

        if(this.uiHandler != null) {
            this.uiHandler.removeCallbacksAndMessages((Object)null);
        }

    }

    /**
     * Action 0 (down) resets the gesture and records whether it started on an enabled clickable
     * view. Action 2 (move) cancels the click past 20 pixels. Action 1 (up) and action 3 (cancel)
     * click the first enabled clickable view under the finger and return true. Otherwise the
     * method returns whether the gesture began on a clickable view, so the reader does not act on
     * it.
     */
    @Override
    public boolean handleTouch(MotionEvent event) {
        if(event.getAction() == 0) {
            this.pressedOnView = false;
            this.pressConsumed = false;
            this.canRefresh = false;
            Iterator<View> iterator = this.clickableViews.iterator();

            while(iterator.hasNext()) {
                View clickView = iterator.next();
                if(this.isTouchInside(event, clickView) && clickView.isEnabled()) {
                    this.pressedOnView = true;
                    this.pressConsumed = true;
                    this.touchDownX = event.getX();
                    this.touchDownY = event.getY();
                }
            }
        } else if(event.getAction() == 2 && this.pressedOnView) {
            if(Math.abs(event.getX() - this.touchDownX) > 20.0F || Math.abs(event.getY() - this.touchDownY) > 20.0F) {
                this.pressedOnView = false;
            }
        } else if(event.getAction() == 1 || event.getAction() == 3) {
            if(this.pressedOnView) {
                this.canRefresh = true;
                Iterator<View> iterator = this.clickableViews.iterator();

                while(iterator.hasNext()) {
                    View view = iterator.next();
                    if(this.isTouchInside(event, view) && view.isEnabled() && this.pressedOnView) {
                        this.onClick(view);
                        return true;
                    }
                }
            }

            return this.pressConsumed;
        }

        return this.pressConsumed;
    }

    /**
     * The tag is set before binding because bindPriceData and every purchase path read the chapter
     * id from it. Binding happens before measure so visibility changes shape the layout. The root
     * is measured exactly to the canvas size and laid out at 0,0, which isTouchInside relies on.
     * The auto-buy position is reported only after layout has given the toggle its place.
     */
    @Override
    public void drawPage(Canvas canvas, ChapterItem item, JSONObject chapterData) {
        try {
            this.rootView.setVisibility(View.VISIBLE);
            this.chapterData = chapterData;
            this.rootView.setTag(Long.valueOf(item.ChapterId));
            this.bindPriceData(this.chapterData, item);
            if("1".equals(userSetting.getBig5Type()) && userSetting.isFirstSwitchDefault()) {
                this.chapterNameView.setText(this.textConverter.convert(item.ChapterName));
            } else {
                this.chapterNameView.setText(item.ChapterName);
            }

            this.updateAutoBuyState();
            // EXACTLY makes the panel fill the whole page whatever its content asks for.
            this.rootView.measure(View.MeasureSpec.makeMeasureSpec(canvas.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(canvas.getHeight(), View.MeasureSpec.EXACTLY));
            this.rootView.layout(0, 0, canvas.getWidth(), canvas.getHeight());
            this.rootView.draw(canvas);
            this.notifyAutoBuyPosition();
        } catch (Exception e) {
            Logger.exception(e);
        }

    }

    /**
     * Walks colorTargets only; kind 0 sets the text colour, kind 1 sets the background and other
     * kinds are skipped.
     */
    @Override
    public void setThemeColor(int themeColor) {
        Iterator<ColorTarget> iterator = this.colorTargets.iterator();

        while(iterator.hasNext()) {
            ColorTarget colorTarget = iterator.next();
            switch(colorTarget.colorKind) {
                case 0:
                    ((TextView)colorTarget.target).setTextColor(themeColor);
                    break;
                case 1:
                    colorTarget.target.setBackgroundColor(themeColor);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Message 0 asks for one redraw; while a touch is active it reschedules itself every 1000 ms
     * until canRefresh is true. Message 1 redraws when allowed and always reposts itself after 100
     * ms, so it runs until bindPriceData or release removes it. Message 1019 expects a JSONObject
     * in obj and shows its Message as a toast, which counts as a success and triggers a redraw
     * only when it matches the duihuan_chenggong text. The method returns false in every case.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = false;
        switch(msg.what) {
            case 0:
                if(this.canRefresh) {
                    Logger.d("data");
                    this.readerCallback.onProgressStart();
                } else {
                    Logger.d("data delay");
                    this.uiHandler.removeMessages(0);
                    this.uiHandler.sendEmptyMessageDelayed(0, 1000L);
                }
                break;
            case 1:
                this.uiHandler.removeMessages(1);
                if(this.canRefresh) {
                    this.readerCallback.onProgressStart();
                }

                this.uiHandler.sendEmptyMessageDelayed(1, 100L);
                break;
            case 1019:
                JSONObject data = (JSONObject)msg.obj;
                String message = data.optString("Message");
                if(message.equals(this.activity.getResources().getText(R.string.duihuan_chenggong))) {
                    QDToast.show(this.activity, message, true);
                    this.uiHandler.sendEmptyMessage(0);
                } else {
                    QDToast.show(this.activity, message, false);
                }
        }

        return handled;
    }

    @Override
    public void setSource(String trackChapterSource) {
        this.sourceTag = trackChapterSource;
    }

    /**
     * Pairs a view with how setThemeColor should apply the theme colour: kind 0 for text colour
     * (the target must be a TextView) and kind 1 for background.
     */
    private class ColorTarget
    {
        int colorKind;
        View target;

        public ColorTarget(int colorKind, View target) {
            this.colorKind = colorKind;
            this.target = target;
        }
    }
}
