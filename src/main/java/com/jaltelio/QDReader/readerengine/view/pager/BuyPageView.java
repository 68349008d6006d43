/*
 * Renders the purchase page that stands in for a locked chapter in the reader, and carries out the
 * purchase. The host supplies the page through setPageItem and the price response JSON through
 * setChapterContent. buildContent inflates the layout once; each later refreshContent re-applies
 * the style and runs bindData. bindData turns the JSON into a QDVipPriceItem, fills in balance,
 * price and summary, and stores in the buy button's tag whether the user must charge (-1), can buy
 * this chapter (0) or can buy the whole book (1). onClick reads that tag to send the user to
 * charge, ask for confirmation or call startBuyChapter, which calls BuyApi and reports results
 * through the ReaderCallback. Before sending the user to charge, the page records book and chapter
 * in ReadSettings; the next bindData that finds the same pair with enough balance clears it and
 * buys at once.
 */
package com.jaltelio.QDReader.readerengine.view.pager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.component.api.BuyApi;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.bll.manager.ChapterManager;
import com.jaltelio.QDReader.component.bll.manager.ReadSettings;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.component.entity.QDBookMarkItem;
import com.jaltelio.QDReader.component.entity.QDVipPriceItem;
import com.jaltelio.QDReader.component.event.DownloadEvent;
import com.jaltelio.QDReader.component.font.TypefaceManager;
import com.jaltelio.QDReader.component.setting.CloudConfig;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.bus.EventBus;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.ClickUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.widget.dialog.DialogHelper;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.framework.widget.toggbutton.ToggleButton;
import com.jaltelio.QDReader.readerengine.R;
import com.jaltelio.QDReader.readerengine.callback.ReaderCallback;
import com.jaltelio.QDReader.readerengine.entity.ChapterContent2;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;
import com.jaltelio.QDReader.readerengine.view.content.QDFooterView;
import com.jaltelio.QDReader.readerengine.view.content.QDHeaderView;
import com.jaltelio.QDReader.readerengine.view.loading.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback only to receive message 1 from its own UiHandler, and
 * View.OnClickListener as the single listener for every clickable view bound in
 * bindClickListeners.
 */
public class BuyPageView extends BasePageView implements Handler.Callback, View.OnClickListener
{
    private View contentView;
    private TextView chapterNameText;
    private TextView chapterText;
    private ImageView invitationIcon;
    private TextView firstPaySign;
    private TextView balanceText;
    private ImageView balanceExplainIcon;
    private TextView balanceYueText;
    private RelativeLayout autoBuyLayout;

    /**
     * Tapping it posts a batch download event; bindData hides it on the book's last chapter or
     * when the whole book is for sale.
     */
    private View batchSubscriptionLayout;

    /**
     * Its tag, set in bindData, picks the action in onClick: -1 charge first, 0 buy this chapter,
     * 1 buy the whole book. startBuyChapter disables it until the request answers.
     */
    private View buyThisChapterButton;
    private TextView activityText;
    private TextView priceText;
    private TextView mtmPriceText;
    private TextView thisChapterTitle;
    private ToggleButton autoBuyCheckbox;
    private TextView autoBuyText;
    private TextView batchSubscriptionText;
    private TextView lockText1;
    private TextView lockText2;
    private TextView balanceDotText;
    private TextView eventLabel;
    /**
     * Its visibility is also read as state in onClick (isDayang), so the purchase flow depends on
     * bindData having set it for the current response.
     */
    private View batchGiftLayout;
    private TextView freeBalanceText;
    /**
     * Read from the bookshelf entry in initViews. A series book hides the bottom buttons, is
     * priced with FullBookPrice, always gets the whole-book title and tag, and is bought with type
     * 1 instead of 2.
     */
    private boolean isSeriesBook = false;

    /**
     * Delivers message 1 back to handleMessage; release drops anything still queued.
     */
    private UiHandler handler = new UiHandler(this);
    private QDReaderUserSetting userSetting = QDReaderUserSetting.getInstance();
    private LoadingDialog loadingDialog;
    private QDFooterView footerView;
    private QDHeaderView headerView;
    /**
     * True when the shown chapter is the book's last one; it hides the batch subscription entry.
     */
    private boolean isBatchSubscribed;
    /**
     * Raw price response parsed in setChapterContent. bindData fills nothing but the title until
     * it is set, and startBuyChapter reads WholeSale from it, so it must be non-null before a buy
     * starts.
     */
    private JSONObject buyInfo;
    /**
     * Passed unchanged to both BuyApi calls and read only when a request is sent.
     */
    private String algInfo;
    /**
     * Rebuilt from buyInfo on every bindData; click handlers and dialogs read it later, so they
     * see the values from the last refresh.
     */
    private QDVipPriceItem vipPriceItem;

    public BuyPageView(Context context, int width, int height)
    {
        super(context, width, height);
    }

    /**
     * Only message 1, queued once by initViews, is acted on: it reports the auto-buy toggle's top
     * position to a ReaderCallback host. Returning false tells the Handler the callback did not
     * consume the message.
     */
    @Override
    public boolean handleMessage(Message msg)
    {
        if (msg.what == 1 && pageCallback != null && pageCallback instanceof ReaderCallback)
        {
            if (autoBuyCheckbox != null)
            {
                ((ReaderCallback) pageCallback).setAutoBuyButtonTop(autoBuyCheckbox.getTop());
            }
        }
        return false;
    }

    /**
     * initViews must run before applyTypeface, bindClickListeners and refreshTextColors, which all
     * dereference the views it looks up. Header and footer are added after the inflated content,
     * so they come later in the child order and draw over it. No data is bound here; that happens
     * in refreshContent.
     */
    @Override
    public void buildContent()
    {
        applyBackground();
        initViews();
        applyTypeface();
        bindClickListeners();
        addFooterView();
        addHeaderView();
        refreshTextColors();

    }

    /**
     * Does nothing once released. Style, toggle state and colors are applied before bindData, so
     * the data is shown with the current theme; the base class then finishes with the given rect.
     */
    @Override
    public void refreshContent(Rect rc)
    {
        if (!released)
        {
            applyBackground();
            applyTypeface();
            updateAutoBuyState();
            refreshTextColors();

            bindData();

            super.refreshContent( rc);
        }
    }

    /**
     * Uses the plain paper color when the back image setting is -999 or there is no bitmap. A
     * recycled bitmap matches neither branch, so the previous background stays.
     */
    private void applyBackground()
    {
        Bitmap backgroundBitmap = readerStyle.getBackgroundBitmap();
        if (QDReaderUserSetting.getInstance().getBackImage() == -999 || backgroundBitmap == null)
        {
            setBackgroundColor(readerStyle.getPaperColor());
        }
        else if (backgroundBitmap != null && !backgroundBitmap.isRecycled())
        {
            setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
        }

    }

    /**
     * Inflates without a parent and adds the result with the page's explicit width and height at
     * the end. Each call inflates and adds a fresh copy and a new LoadingDialog, so it is meant to
     * run once, from buildContent.
     */
    private void initViews()
    {
        contentView = LayoutInflater.from(this.getContext()).inflate(R.layout.v5_text_read_buy, null);
        chapterNameText = (TextView) contentView.findViewById(R.id.text_read_buy_chaptername);
        chapterText = (TextView) contentView.findViewById(R.id.text_read_buy_chapter);
        firstPaySign = (TextView) contentView.findViewById(R.id.firstpay_sign);
        invitationIcon = (ImageView) contentView.findViewById(R.id.ivInvitation);

        balanceText = (TextView) contentView.findViewById(R.id.text_read_buy_banlance);
        balanceExplainIcon = (ImageView) contentView.findViewById(R.id.text_read_buy_banlance_explain);
        balanceYueText = (TextView) contentView.findViewById(R.id.text_read_buy_banlance_yue);
        // A book not found on the shelf counts as not a series.
        BookItem bookItem = BookShelfManager.getInstance().findByQdBookId(bookId);
        isSeriesBook = (bookItem == null) ? false : bookItem.isSeriesBook();
        if(isSeriesBook){
            View layout = contentView.findViewById(R.id.layoutBottomBtns);
            // Series books lose the whole bottom button row, not only individual buttons.
            layout.setVisibility(View.GONE);
        }
        autoBuyLayout = (RelativeLayout) contentView.findViewById(R.id.text_read_buy_autobuy_layout);

        batchSubscriptionLayout = contentView.findViewById(R.id.layoutBatchSubscription);

        buyThisChapterButton = contentView.findViewById(R.id.text_read_buy_capter_this_button);
        thisChapterTitle = (TextView) contentView.findViewById(R.id.text_read_buy_capter_this_title);
        mtmPriceText = (TextView) contentView.findViewById(R.id.text_read_buy_capter_this_price_mtm);
        priceText = (TextView) contentView.findViewById(R.id.text_read_buy_capter_this_price);
        activityText = (TextView) contentView.findViewById(R.id.text_read_buy_activity_text);
        autoBuyCheckbox = (ToggleButton) contentView.findViewById(R.id.text_read_buy_other_autobuy_checkbox);
        autoBuyText = (TextView) contentView.findViewById(R.id.text_read_buy_other_autobuy_text);
        batchSubscriptionText = (TextView) contentView.findViewById(R.id.tvBatchSubscription);
        balanceDotText = (TextView) contentView.findViewById(R.id.text_read_buy_banlance_dian);
        lockText1 = (TextView) contentView.findViewById(R.id.text_read_buy_lock_text1);
        // Both lock texts keep the default typeface; applyTypeface only switches the chapter name
        // and summary to the reader's typeface.
        lockText1.setTypeface(TypefaceManager.getInstance().getDefaultTypeface());
        lockText2 = (TextView) contentView.findViewById(R.id.text_read_buy_lock_text2);
        lockText2.setTypeface(TypefaceManager.getInstance().getDefaultTypeface());
        loadingDialog = new LoadingDialog(getContext(), R.style.loadingDialog);

        eventLabel = (TextView) contentView.findViewById(R.id.event_label);
        batchGiftLayout = contentView.findViewById(R.id.layoutBatchGift);
        freeBalanceText = (TextView) contentView.findViewById(R.id.text_free_balance);

        addView(contentView, width, height);
        // Queued rather than called directly, so the toggle's top is read when the message is
        // handled, after this method has returned and the content has been added.
        handler.sendEmptyMessage(1);
    }

    /**
     * Every listener is this view; onClick tells the sources apart by id.
     */
    private void bindClickListeners()
    {
        autoBuyText.setOnClickListener(this);
        autoBuyCheckbox.setOnClickListener(this);
        buyThisChapterButton.setOnClickListener(this);
        firstPaySign.setOnClickListener(this);
        batchSubscriptionLayout.setOnClickListener(this);
        invitationIcon.setOnClickListener(this);
        balanceExplainIcon.setOnClickListener(this);
    }

    /**
     * With a pageItem but no buyInfo, only the chapter title is set. Otherwise every section is
     * rebuilt from scratch on each call, so visibilities left from an older response are
     * overwritten.
     */
    private void bindData()
    {
        if (pageItem != null)
        {
            String chapterTitle = pageItem.getChapterName();

            // The title is passed through the image helper's convert only when Big5 type is "1",
            // the first-switch default is set and a helper exists.
            if ("1".equals(userSetting.getBig5Type()) && userSetting.isFirstSwitchDefault() && readerStyle != null
                    && readerStyle.getImageHelper() != null)
            {
                chapterTitle = readerStyle.getImageHelper().convert(chapterTitle);
            }
            chapterNameText.setText(chapterTitle);

            if (buyInfo != null)
            {
                buyInfo.optInt("Result");
                // Price fields come from Data; the present, invitation and award flags are read
                // from the top level of the response.
                JSONObject jsonData = buyInfo.optJSONObject("Data");
                vipPriceItem = new QDVipPriceItem(jsonData);
                vipPriceItem.setIsShowPresent(buyInfo.optInt("IsPresent", 0) == 1);
                vipPriceItem.setPresentCount(buyInfo.optInt("PresentChapterNum", 0));
                vipPriceItem.setOpenInvitation(buyInfo.optInt("IsShowFreeRead") == 1);

                vipPriceItem.setInvitationUrl(buyInfo.optString("InvitationUrl", ""));
                // For a series book the shown price is replaced by FullBookPrice, or 0 when that
                // key is absent.
                if(isSeriesBook && jsonData != null){
                    vipPriceItem.setPrice(jsonData.optInt("FullBookPrice", 0));
                }

                // ShowFlag from Awards becomes the event label; a missing Awards object leaves it
                // blank, which keeps the label invisible below.
                JSONObject awardJson = buyInfo.optJSONObject("Awards");
                String showFlag = "";
                if (awardJson != null)
                {
                    showFlag = awardJson.optString("ShowFlag");
                }
                if (vipPriceItem != null)
                {
                    int mtmPrice = vipPriceItem.getMTMPrice();
                    int totalPrice = vipPriceItem.getTotalPrice();
                    int balance = vipPriceItem.getBalance();
                    int freeBalance = vipPriceItem.getFreeBalance();//保存下免费余额
                    //提前获取整本是否可购
                    boolean isAllowBuy = vipPriceItem.getWholeSale() == 1;
                    boolean isNeedCounteractFee = false;
                    Context ctx = contentView.getContext();

                    // The chapter's UpdateTime decides whether free balance is inside its display
                    // window; a chapter missing from ChapterManager leaves the flag false.
                    ChapterManager cm = ChapterManager.getInstance(bookId, true);
                    ChapterItem ci = cm.getChapter(pageItem.getChapterId());
                    boolean isInQd898FreeBalanceDisplayTime = false;//在赠送电量的时间中
                    if(ci != null && isWithinFreeBalanceWindow(ci.UpdateTime)){
                        isInQd898FreeBalanceDisplayTime = true;
                    }

                    SpannableString buyString;
                    int pureBalance;
                    int tmpUp = 0;
                    // All three branches show only balance minus freeBalance, in the highlight
                    // color. They differ in whether the explain icon appears and whether a coupon
                    // is considered. Coupons are weighed only for a known chapter outside the
                    // free-balance window.
                    if (ci != null)
                    {
                        if(isInQd898FreeBalanceDisplayTime){
                            pureBalance = balance - freeBalance;//充值电量
                            balanceExplainIcon.setVisibility(freeBalance > 0 ? View.VISIBLE : View.GONE);
                            balanceExplainIcon.setEnabled(freeBalance > 0);
                            buyString = new SpannableString(String.valueOf(pureBalance));
                            buyString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ctx, R.color.color_ed424b)), 0,
                                    String.valueOf(pureBalance).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }else{
                            pureBalance = balance - freeBalance;//充值电量
                            balanceExplainIcon.setVisibility(View.GONE);
                            balanceExplainIcon.setEnabled(false);
                            buyString = new SpannableString(String.valueOf(pureBalance));
                            buyString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ctx, R.color.color_ed424b)), 0,
                                    String.valueOf(pureBalance).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                            if (vipPriceItem.getCouponAmount() > 0){
                                // Example: not whole-sale, price 50, couponPrice 30 gives tmpUp
                                // 20, so the coupon is applied. A couponPrice of 50 or more gives
                                // tmpUp of 0 or less, and no coupon is used.
                                int originalup = (isAllowBuy) ? totalPrice : vipPriceItem.getPrice();
                                tmpUp = originalup - vipPriceItem.getCouponPrice();
                                isNeedCounteractFee = tmpUp > 0 ? true : false;
                            }
                        }
                    }
                    else
                    {
                        pureBalance = balance - freeBalance;//充值电量
                        balanceExplainIcon.setVisibility(View.GONE);
                        buyString = new SpannableString(String.valueOf(pureBalance));
                        buyString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ctx, R.color.color_ed424b)), 0,
                                String.valueOf(pureBalance).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    balanceText.setText(buyString);

                    // The color span runs from index 1 to the digit count plus 1, so the format
                    // string must put the number right after its first character. For freeBalance
                    // 25 this colors indexes 1 and 2.
                    SpannableString giftString = new SpannableString(String.format(ctx.getString(R.string.jiayueduquan),
                            String.valueOf(freeBalance)));
                    giftString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ctx, R.color.color_ed424b)), 1,
                            String.valueOf(freeBalance).length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    freeBalanceText.setText(giftString);
                    // Free balance is listed separately only outside the window; inside it the
                    // explain icon appears instead.
                    freeBalanceText.setVisibility(freeBalance > 0 && !isInQd898FreeBalanceDisplayTime ? View.VISIBLE : View.GONE);

                    // Reset on every bind so a label from an earlier response doesn't stay
                    // visible.
                    eventLabel.setVisibility(View.INVISIBLE);
                    if (!FormatUtils.isBlank(showFlag))
                    {
                        eventLabel.setText(showFlag);
                        eventLabel.setVisibility(View.VISIBLE);
                    }

                    String summary = vipPriceItem.getSummary();
                    // The ellipsis is appended even to an empty summary, which then shows as
                    // "...".
                    summary = summary+"...";
                    if ("1".equals(userSetting.getBig5Type()) && userSetting.isFirstSwitchDefault() && readerStyle.getImageHelper() != null)
                    {
                        summary = readerStyle.getImageHelper().convert(summary);
                    }

                    // In landscape the summary is hidden entirely; portrait shows five lines.
                    if(userSetting.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                        chapterText.setLines(2);
                        chapterText.setVisibility(View.GONE);
                    }else{
                        chapterText.setLines(5);
                        chapterText.setVisibility(View.VISIBLE);
                    }

                    chapterText.setText(summary);
                    // Whole-book sale hides the auto-buy row.
                    if (isAllowBuy)
                    {
                        autoBuyLayout.setVisibility(View.GONE);
                    }
                    else
                    {
                        autoBuyLayout.setVisibility(View.VISIBLE);
                    }
                    // vipPrice already holds FullBookPrice for a series book, so the price paths
                    // below use it unchanged.
                    int vipPrice = vipPriceItem.getPrice();
                    int wholePrice = 0;

                    // With activity type -1 the price is set here directly and may carry a coupon.
                    // Any other type goes through resolvePrice, which weighs the activity price
                    // and ignores coupons, so isNeedCounteractFee only changes the tip text in
                    // that case.
                    if (vipPriceItem.getMTMActivityType() == -1)
                    {
                        mtmPriceText.setVisibility(View.GONE);
                        if (isAllowBuy)
                        {
                            wholePrice = totalPrice;
                        }
                        else
                        {
                            wholePrice = vipPrice;
                        }
                        SpannableString buyString2 = new SpannableString(String.valueOf(wholePrice));
                        if (isNeedCounteractFee){
                            String ret = wholePrice + ctx.getString(R.string.dian);
                            ret+="  "+vipPriceItem.getCouponPrice();
                            buyString2 = new SpannableString(ret);
                            // The strikethrough covers the original price's digits plus the first
                            // character of the dian string. For 50 that is three characters; the
                            // coupon price after the two spaces stays plain.
                            buyString2.setSpan(new StrikethroughSpan(), 0, String.valueOf(wholePrice).length()+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            // From here on wholePrice is the coupon price, so the affordability
                            // check below uses the discounted amount: 30 rather than 50 in the
                            // example above.
                            wholePrice = vipPriceItem.getCouponPrice();
                        }

                        priceText.setText(buyString2);
                    }
                    else
                    {
                        if (isAllowBuy)   //开启了整本可购，购买全文
                        {
                            wholePrice = resolvePrice(totalPrice, vipPriceItem.getMTMWholeTotalPrice());
                        }
                        else
                        {
                            wholePrice = resolvePrice(vipPrice, mtmPrice);
                        }
                    }

                    boolean isLogin = QDUserManager.getInstance().isLogin();
                    int conFreeBalance = 0;
                    // Free balance counts toward paying only outside the display window.
                    if(!isInQd898FreeBalanceDisplayTime){
                        conFreeBalance = freeBalance;
                    }else{
                        conFreeBalance = 0;
                    }
                    // Example: balance 100, freeBalance 30 gives pureBalance 70. Outside the
                    // window an 80 price is affordable (80 ≤ 100); inside it the same price is not
                    // (80 > 70), so the tag becomes -1. Logged-out users never take this branch.
                    if (wholePrice > pureBalance + conFreeBalance && isLogin)
                    {
                        buyThisChapterButton.setTag(-1);
                        if (isAllowBuy || isSeriesBook)
                        {
                            thisChapterTitle.setText(R.string.yue_zhengbendingyue_maohao);
                        }
                        else
                        {
                            thisChapterTitle.setText(R.string.yue_benzhang_maohao);
                        }

                        // The notify setting moves from "0" to "2" here, so the hint shows only
                        // once. startBuyChapter later turns "2" into "1" on the first successful
                        // buy.
                        if (QDConfig.getInstance().GetSetting("SettingNewuserNoBalanceNotify", "0").equals("0"))
                        {
                            QDConfig.getInstance().SetSetting("SettingNewuserNoBalanceNotify", "2");
                            if (pageCallback != null)
                            {
                                ((ReaderCallback) pageCallback).showNoBalanceNotify();
                            }
                        }
                    }
                    else
                    {
                        if(isLogin){
                            if (isAllowBuy || isSeriesBook)
                            {
                                buyThisChapterButton.setTag(1);
                                thisChapterTitle.setText(R.string.zhengbendingyue_maohao);
                            }
                            else
                            {
                                buyThisChapterButton.setTag(0);
                                thisChapterTitle.setText(R.string.benzhang_maohao);
                            }

                            // Matches the pair stored by jumpToBuyChapter or the recharge dialog,
                            // with SyncEndTime holding the book id and SyncStartTime the chapter
                            // id. It is reached only when the user is logged in and can now afford
                            // the price.
                            if (ReadSettings.isEnabled() && pageItem != null && ReadSettings.getSyncEndTime() == bookId
                                    && ReadSettings.getSyncStartTime() == pageItem.getChapterId())
                            {
                                ReadSettings.reset();
                                Logger.d("QDBuyPageView", "Directly Download After Charge.");
                                // Buys with type 3 and isBuyDY true, then returns, so the tip,
                                // award, invitation, gift and batch sections are not bound on this
                                // pass.
                                startBuyChapter(false, 3, true);
                                return;
                            }
                        }else{
                            // Logged-out users get titles but no tag. onClick sends them to login
                            // before any tag is read, so an old or missing tag is never acted on
                            // for them.
                            if (isAllowBuy || isSeriesBook)
                            {
                                thisChapterTitle.setText(R.string.zhengbendingyue_maohao);
                            }
                            else
                            {
                                thisChapterTitle.setText(R.string.benzhang_maohao);
                            }
                        }
                    }

                    String mtmTip = vipPriceItem.getMTMTip();
                    // Hidden only when there is neither an activity tip nor an applied coupon.
                    if (FormatUtils.isBlank(mtmTip) && !isNeedCounteractFee)
                    {
                        activityText.setVisibility(View.GONE);
                    }
                    else
                    {
                        activityText.setVisibility(View.VISIBLE);//如果使用了优惠券，那么显示优惠券使用信息，否则显示活动文案信息
                        if (isNeedCounteractFee && contentView != null){
                            String modifiredCouponInfoText = contentView.getContext().getString(R.string.counteract_info, String.valueOf(tmpUp));
                            activityText.setText(modifiredCouponInfoText);
                        }
                        // When both exist, the activity tip replaces the coupon text set just
                        // above.
                        if (!FormatUtils.isBlank(mtmTip)){
                            activityText.setText(Html.fromHtml(mtmTip));
                        }
                    }

                    // 新人充值
                    JSONObject newUserJson = buyInfo.optJSONObject("FreshManAwards");

                    // Hidden first, so it shows only when this response carries a new-user award.
                    firstPaySign.setVisibility(View.GONE);
                    boolean isShowNewUserTips =  CloudConfig.getInstance().isNewUserRechargeEnabled();
                    // When the award object exists and the cloud flag is on, the invitation
                    // branches are skipped entirely. The icon then keeps whatever visibility it
                    // had, even if AwardList is missing or empty.
                    if (newUserJson != null && isShowNewUserTips)
                    {
                        JSONArray awardListJson = newUserJson.optJSONArray("AwardList");
                        if (awardListJson != null)
                        {
                            // Only the first award in the list is shown.
                            JSONObject awardJsonData = awardListJson.optJSONObject(0);
                            if (awardJsonData != null)
                            {
                                String tips = awardJsonData.optString("ShowFlag");
                                firstPaySign.setText(tips + " >");
                                firstPaySign.setVisibility(View.VISIBLE);
                                AutoTracker.trackImpression("QDReaderActivity", String.valueOf(bookId), "1", null, null, "firstpay", null);
                            }
                        }
                    }
                    else if (vipPriceItem.getIsOpenInvitation() && isLogin
                            && !isAllowBuy && !isSeriesBook) // invitation
                    {
                        invitationIcon.setImageResource(R.drawable.v666_invitation);
                        invitationIcon.setVisibility(View.VISIBLE);
                        UedasUidLoader.track("qd_P_yaoqingchangdu", false, new IdNamePair(20161017, String.valueOf(bookId)),
                                new IdNamePair(20161018, String.valueOf(pageItem == null ? -1L : pageItem.getChapterId())),
                                new IdNamePair(20162012, "0"));
                    }
                    else
                    {
                        invitationIcon.setVisibility(View.GONE);
                    }

                    if(batchGiftLayout != null){
                        // The gift row needs the present flag, a positive present count, and
                        // single-chapter buying of a non-series book.
                        boolean isShowBatchgift = vipPriceItem.getIsShowPresent() && vipPriceItem.getPresentCount() > 0
                                && !isAllowBuy && !isSeriesBook;
                        batchGiftLayout.setVisibility(isShowBatchgift? View.VISIBLE : View.GONE);
                        if(isShowBatchgift){
                            UedasUidLoader.track("qd_P_dingyisongshi", false,
                                    new IdNamePair(20161017, String.valueOf(bookId)),
                                    new IdNamePair(20161018, String.valueOf(pageItem == null ? -1L : pageItem.getChapterId())),
                                    new IdNamePair(20162012, "0"));
                        }
                    }
                    if (batchSubscriptionLayout != null)
                    {
                        if (pageItem != null)
                        {
                            // Here pageItem is always non-null, because the whole method is inside
                            // that check.
                            ChapterManager manager = ChapterManager.getInstance(bookId, true);
                            isBatchSubscribed = manager.isLastChapter(pageItem.getChapterId());
                        }
                        else
                        {
                            isBatchSubscribed = false;
                        }
                        // Hidden on the last chapter or for whole-book sale; shown otherwise.
                        batchSubscriptionLayout.setVisibility(isBatchSubscribed || isAllowBuy? View.GONE : View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * 决定显示的价格是原价还是优惠
     *
     * @return 返回最终价格，即优惠价格
     */
    private int resolvePrice(int originalPrice, int wholePrice)
    {
        // Shows the original price alone unless a positive activity price is lower. Example: (100,
        // 80) shows 80, puts 100 in mtmPriceText and switches the title to tejia_dingyue_benzhang.
        // (100, 0) and (80, 100) show only the original.
        if (wholePrice <= 0 || originalPrice <= wholePrice)
        {
            mtmPriceText.setVisibility(View.GONE);
            priceText.setText(String.valueOf(originalPrice));
        }
        else
        {
            thisChapterTitle.setText(R.string.tejia_dingyue_benzhang);
            priceText.setText(String.valueOf(wholePrice));
            mtmPriceText.setVisibility(View.VISIBLE);
            mtmPriceText.setText(String.valueOf(originalPrice));
        }
        // The result is the smaller positive price: (100, 80) returns 80, (80, 100) returns 80,
        // (100, 0) returns 100. The affordability check in bindData uses this value.
        if (wholePrice > 0)
        {
            wholePrice = Math.min(wholePrice, originalPrice);
        }
        else
        {
            wholePrice = originalPrice;
        }
        return wholePrice;
    }

    /**
     * Runs on each refresh to bring the toggle in line with the stored setting. While the setting
     * is on, it also writes SettingBuyBookCount "never", as toggleAutoBuy does.
     */
    private void updateAutoBuyState()
    {
        if (userSetting.isAutoDownloadNextChapter())
        {
            autoBuyCheckbox.setToggleOn();
            QDConfig.getInstance().SetSetting("SettingBuyBookCount", "never");
        }
        else
        {
            autoBuyCheckbox.setToggleOff();
        }
    }

    /**
     * Only the chapter name and summary follow the reader typeface; all other text keeps the
     * layout's own.
     */
    private void applyTypeface()
    {
        chapterNameText.setTypeface(readerStyle.getTypeface());
        chapterText.setTypeface(readerStyle.getTypeface());
    }

    /**
     * Only in page-flip mode. In scroll-flip mode footerView stays null, so the battery, page
     * count and percent setters do nothing. The left margin reuses the style's top margin, and the
     * bottom margin its footer text size.
     */
    private void addFooterView()
    {
        if (!isScrollFlip)
        {
            int height = dpToPx(30.0F);
            float marginLeft = readerStyle.getTopMargin();
            float marginBottom = readerStyle.getFooterTextSize();

            footerView = new QDFooterView(getContext(), width, height);
            footerView.setPaint(readerStyle.getFooterPaint());
            footerView.setMarginLeft(marginLeft);
            footerView.setMarginBottom(marginBottom);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            addView(footerView, lp);
        }
    }

    /**
     * Built only in page-flip mode, like the footer: 30dp tall, pinned to the top, and showing the
     * book name.
     */
    private void addHeaderView()
    {
        if (!isScrollFlip)
        {
            int height = dpToPx(30.0F);
            float marginLeft = readerStyle.getTopMargin();
            float marginTop = readerStyle.getInfoTextSize();

            headerView = new QDHeaderView(getContext());
            headerView.setPaint(readerStyle.getInfoPaint());
            headerView.setMarginLeft(marginLeft);
            headerView.setMarginTop(marginTop);
            headerView.setBookName(bookName);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            addView(headerView, lp);
        }
    }

    /**
     * Order matters: the balance explain icon works without login; every other view first goes
     * through the login check, then is routed by id.
     */
    @Override
    public void onClick(View v)
    {
        if(v.getId() == R.id.text_read_buy_banlance_explain){
            // The cloud-configured hours value is inserted into the explanation toast as it is
            // stored.
            String initString = CloudConfig.getInstance().getCloudSetting("FreeBalanceBuyHours");
            String tips = getContext().getString(R.string.format_balance_explain, initString);
            QDToast.show(getContext(), tips, 1);
            return;
        }

        // Logged-out taps never reach the tag switch. The flag passed to the host is true only for
        // the buy button.
        if (!QDUserManager.getInstance().isLogin())
        {
            requestChapterBuy(v.getId() == R.id.text_read_buy_capter_this_button);
            return;
        }

        if (v.getId() == R.id.firstpay_sign)
        {
            // The first-pay sign always leads to charging, whatever the balance.
            jumpToBuyChapter();
            long mChapterId = pageItem == null ? -1L : pageItem.getChapterId();
            AutoTracker.trackClick("QDReaderActivity", "1", "layoutFirstPay", String.valueOf(bookId), null, null, String.valueOf(mChapterId), null, null);
            return;
        }

        if (v.getId() == R.id.text_read_buy_capter_this_button)
        {
            // Ignores rapid repeat taps, and taps before bindData has set a tag for a logged-in
            // user.
            if(ClickUtil.isFastClick() || v.getTag() == null){
                return;
            }
            // A visible batch gift row is the condition for the gift-related tracking and dialogs
            // below.
            boolean isDayang = (batchGiftLayout != null && batchGiftLayout.getVisibility() == View.VISIBLE);
            switch((Integer)v.getTag()){
                case -1://电量不足，引导充值
                    UedasUidLoader.track("qd_F38", false, new IdNamePair(20161017, String.valueOf(bookId)),
                            new IdNamePair(20162012, String.valueOf(0)));
                    // With the gift row shown and fewer than 10 present chapters, the user sees a
                    // recharge dialog with only a confirm button instead of going straight to
                    // charge; confirm still goes to charge through ReadSettings.
                    if(isDayang){
                        trackBuyClickEvent();
                        if (vipPriceItem != null && vipPriceItem.getIsShowPresent()){
                            UedasUidLoader.track("qd_F142", false, new IdNamePair(20161017, String.valueOf(bookId)),
                                    new IdNamePair(20161018, String.valueOf(pageItem == null ? -1L : pageItem.getChapterId())));
                            if (vipPriceItem.getPresentCount() < 10){
                                showBuyErrorDialog(getResources().getString(R.string.dingyue_youhui_chongzhi_tishi), true, false, true);
                                return;
                            }
                        }
                    }
                    jumpToBuyChapter();
                    break;
                case 0://电量充足，购买本章
                    // With the gift row shown and fewer than 10 present chapters, buying needs
                    // confirmation, and a confirmed buy always passes isBuyDY true.
                    boolean giftNotEnough = vipPriceItem != null && vipPriceItem.getPresentCount() < 10;
                    if(isDayang && giftNotEnough){
                        showConfirmDialog(getResources().getString(R.string.dingyue_youhui_tishi), true,
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1)
                                    {
                                        startBuyChapter(false, 3, true);
                                    }
                                });
                    }else{
                        // Otherwise the buy starts at once, with isBuyDY matching whether the gift
                        // row is shown.
                        startBuyChapter(false, 3, isDayang);
                    }
                    // Tracked at tap time, so a confirm dialog that is then dismissed still
                    // counts.
                    if(isDayang){
                        trackBuyClickEvent();
                    }
                    break;
                case 1://整本可购，购买全本
                    // Type 1 routes startBuyChapter to buyChapterByType, which buys the whole
                    // book.
                    buyChapter(false,1);
                    if (isSeriesBook)
                    {
                        UedasUidLoader.track("qd_F197", false, new IdNamePair(20161017, String.valueOf(bookId)));
                    }
                    break;
            }
        }
        else if (v.getId() == R.id.text_read_buy_other_autobuy_text
                || v.getId() == R.id.text_read_buy_other_autobuy_checkbox)
        {
            // Turning auto-buy on needs confirmation in a dialog; turning it off happens at once.
            if(!autoBuyCheckbox.isToggleOn()){
                DialogHelper helper = new DialogHelper(getContext());
                helper.setDesc(R.string.kaiqihouzidongdingyuexiayizhang);
                helper.setTitle(R.string.kaiqizidongdingyuexiayizhang);
                helper.setPositiveButton(R.string.kaiqizidongdingyue, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        toggleAutoBuy();
                    }
                });
                helper.setNegativeButton(R.string.quxiao, null);
                TextView messageTextView = helper.getDescView();
                messageTextView.setGravity(Gravity.START);
                helper.show();
            }else{
                toggleAutoBuy();
            }
        }
        else if (v.getId() == R.id.layoutBatchSubscription)
        {
            // Errors from posting the download event are logged; the click is still tracked.
            try
            {
                EventBus.getInstance().post(new DownloadEvent(201));
            }
            catch (Exception e)
            {
                Logger.exception(e);
            }

            long mChapterId = pageItem == null ? -1L : pageItem.getChapterId();
            AutoTracker.trackClick("QDReaderActivity", "1", "layoutBatch", String.valueOf(bookId), null, null, String.valueOf(mChapterId), null, null);
        }
        else if (v.getId() == R.id.ivInvitation)
        {
            // The fast-click guard stops a double tap from opening the invitation page twice.
            if (!ClickUtil.isFastClick())
            {
                UedasUidLoader.track("qd_F159", false, new IdNamePair(20161017, String.valueOf(bookId)),
                        new IdNamePair(20161018, String.valueOf(pageItem == null ? -1L : pageItem.getChapterId())),
                        new IdNamePair(20162012, String.valueOf(0)));
                if (vipPriceItem != null)
                {
                    openUrl(vipPriceItem.getInvitationUrl());
                }
            }
        }
    }

    /**
     * Shared tracking for buy taps made while the batch gift row is visible.
     */
    private void trackBuyClickEvent(){
        UedasUidLoader.track("qd_F188", false, new IdNamePair(20161017, String.valueOf(bookId)),
                new IdNamePair(20161018, String.valueOf(pageItem == null ? -1L : pageItem.getChapterId())),
                new IdNamePair(20162012, String.valueOf(0)));
    }

    @Override
    public void onPressMark(float x, float y, QDBookMarkItem mark)
    {
    }

    @Override
    public void onShow()
    {
    }

    @Override
    public void onHide()
    {
    }

    @Override
    public void onReleaseMark(float x, float y, QDBookMarkItem mark)
    {
    }

    /**
     * Only stores the page; nothing is redrawn until refreshContent runs.
     */
    @Override
    public void setPageItem(PageInfo pageItem)
    {
        this.pageItem = pageItem;
    }

    @Override
    public void setCurrentPageIndex(int index)
    {
    }

    @Override
    public void setBatterPercent(float percent)
    {
        if (footerView != null)
        {
            footerView.setBatteryPercent(percent);
        }
    }

    /**
     * The page index is zero-based, so index 2 of 10 pages shows "3/10". Nothing happens without a
     * footer or a page.
     */
    @Override
    public void setPageCount(int count)
    {
        if (footerView != null && pageItem != null)
        {
            int current = pageItem.getPageIndex() + 1;
            String pagerString = current + "/" + count;
            footerView.setPagerCountStr(pagerString);
        }
    }

    @Override
    public void setPagePercent(float percent)
    {
        if (footerView != null)
        {
            footerView.setPercent(percent);
        }
    }

    /**
     * Parses the content's string form as the price response. A null or unparsable content leaves
     * the previous buyInfo in place.
     */
    @Override
    public void setChapterContent(ChapterContent2 content)
    {
        if (content != null)
        {
            try
            {
                buyInfo = new JSONObject(content.toString());
            }
            catch (JSONException e)
            {
                Logger.exception(e);
            }
        }
    }

    @Override
    public void setIsStartTTS(boolean isStartTTS)
    {
    }

    @Override
    public void setFooterVisible(boolean visible)
    {
    }

    /**
     * Drops the queued message 1 so handleMessage is not reached after release.
     */
    @Override
    public void release()
    {
        super.release();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Stores book and chapter in ReadSettings before asking the host to open charging, so the next
     * bindData that finds this pair and enough balance buys the chapter at once. The present flag
     * from the last bind goes into the cloud sync setting.
     */
    private void jumpToBuyChapter()
    {
        if (pageCallback != null && pageCallback instanceof ReaderCallback && pageItem != null)
        {
            ReadSettings.setEnabled(true);
            ReadSettings.setSyncEndTime(bookId);
            ReadSettings.setSyncStartTime(pageItem.getChapterId());
            ReadSettings.setCloudSyncEnabled(vipPriceItem == null ? false : vipPriceItem.getIsShowPresent());

            ((ReaderCallback) pageCallback).goToCharge("BuyChapter");
        }
    }

    /**
     * Only asks a ReaderCallback host to log in; nothing is bought here.
     */
    private void requestChapterBuy(boolean isBatchBuy)
    {
        if (pageCallback != null && pageCallback instanceof ReaderCallback && pageItem != null)
        {
            ((ReaderCallback) pageCallback).requestLogin(isBatchBuy);
        }
    }

    /**
     * Does nothing unless the host is a ReaderCallback.
     */
    private void openUrl(String url)
    {
        if (pageCallback != null && pageCallback instanceof ReaderCallback)
        {
            ((ReaderCallback) pageCallback).openUrl(url);
        }
    }

    /**
     * 开关自动订阅按钮
     */
    private void toggleAutoBuy()
    {
        // An empty chapter id is tracked when there is no page.
        String chapterId = pageItem != null ? String.valueOf(pageItem.getChapterId()) : "";
        // The stored setting flips first; the toggle and tracking below follow its new value.
        userSetting.setAutoDownloadNextChapter(!userSetting.isAutoDownloadNextChapter());
        IdNamePair bookIdParam = new IdNamePair(20161017, String.valueOf(bookId));
        IdNamePair chapterIdParam = new IdNamePair(20161018, chapterId);
        IdNamePair fileNoParam = new IdNamePair(20162012, String.valueOf(0));
        if (userSetting.isAutoDownloadNextChapter())
        {
            autoBuyCheckbox.setToggleOn();
            QDConfig.getInstance().SetSetting("SettingBuyBookCount", "never");
            UedasUidLoader.track("qd_F34", false, bookIdParam, chapterIdParam, fileNoParam);
            AutoTracker.trackClick("QDReaderActivity", "1", "cbxAutoBuy", String.valueOf(bookId), "1", "15", chapterId, null, null);
        }
        else
        {
            autoBuyCheckbox.setToggleOff();
            UedasUidLoader.track("qd_F35", false, bookIdParam, chapterIdParam, fileNoParam);
            AutoTracker.trackClick("QDReaderActivity", "1", "cbxAutoBuy", String.valueOf(bookId), "0", "15", chapterId, null, null);
        }

        // Turning auto-buy on also buys the current chapter right away, but only while the buy
        // button is enabled and visible, so this never overlaps a running purchase.
        if (userSetting.isAutoDownloadNextChapter() && buyThisChapterButton.isEnabled()
                && buyThisChapterButton.getVisibility() == View.VISIBLE)
        {
            buyChapter(false, 3);
        }
    }

    /**
     * Buys without the isBuyDY flag; type 1 buys the whole book, any other type buys this chapter
     * with that discount type.
     */
    private void buyChapter(boolean chargeAfterBuy, int isDiounts)
    {
        startBuyChapter(chargeAfterBuy, isDiounts, false);
    }

    /**
     * Does nothing without a page. Shows the loading dialog and disables the buy button; both
     * callbacks undo this before anything else.
     */
    private void startBuyChapter(boolean chargeAfterBuy, int isDiounts, boolean isBuyDY)
    {
        if (pageItem != null)
        {
            Logger.e("startBuyChapter");
            loadingDialog.showMessage("");
            buyThisChapterButton.setEnabled(false);
            final long chapterId = pageItem.getChapterId();
            // Reads WholeSale from buyInfo, so buyInfo must already have been set by
            // setChapterContent.
            UedasUidLoader.track("qd_F36", false, new IdNamePair(20161017, String.valueOf(bookId)),
                    new IdNamePair(20161018, String.valueOf(chapterId)), new IdNamePair(20162012, String.valueOf(0)),
                    new IdNamePair(20162018, String.valueOf(buyInfo.optInt("WholeSale"))));
            AutoTracker.trackClick("QDReaderActivity", "1", "btnBuyChapter", String.valueOf(bookId), null, null,
                    String.valueOf(chapterId), null, null);
            // On success the host marks the chapter bought, receives the returned message as
            // chapter content and shows a success toast. All of this needs a ReaderCallback host.
            BuyApi.BuyCallback callback = new BuyApi.BuyCallback()
            {
                @Override
                public void onSuccess(String message)
                {
                    if (loadingDialog != null && loadingDialog.isShowing())
                    {
                        loadingDialog.dismiss();
                    }
                    buyThisChapterButton.setEnabled(true);

                    if (pageCallback != null && pageCallback instanceof ReaderCallback)
                    {
                        ((ReaderCallback)pageCallback).onChapterBought(chapterId);

                        ((ReaderCallback)pageCallback).onChapterContentLoaded(message);
                        ((ReaderCallback)pageCallback).showToast(R.string.dingyue_chenggong, true);

                        // Completes the notify setting's "0" → "2" → "1" sequence: only the first
                        // success after the no-balance hint triggers onFirstBuySuccess.
                        if (QDConfig.getInstance().GetSetting("SettingNewuserNoBalanceNotify", "0")
                                .startsWith("2"))
                        {
                            QDConfig.getInstance().SetSetting("SettingNewuserNoBalanceNotify", "1");
                            ((ReaderCallback)pageCallback).onFirstBuySuccess();
                        }
                        UedasUidLoader.track("qd_F37", false, new IdNamePair(20161017, String.valueOf(bookId)),
                                new IdNamePair(20161018, String.valueOf(chapterId)),
                                new IdNamePair(20162012, String.valueOf(0)),
                                new IdNamePair(20162018, String.valueOf(buyInfo.optInt("WholeSale"))));

                    }
                }

                @Override
                public void onError(int errorCode, String msg)
                {
                    if (loadingDialog != null && loadingDialog.isShowing())
                    {
                        loadingDialog.dismiss();
                    }
                    buyThisChapterButton.setEnabled(true);

                    if (pageCallback != null && pageCallback instanceof ReaderCallback)
                    {

                        // -2 offers login on confirm, -4 offers recharge on confirm, and -10004
                        // shows a toast with the message from ErrorCode.
                        if (errorCode == -2)
                        {
                            showBuyErrorDialog(msg, false, true, false);
                        }
                        else if (errorCode == -4)
                        {
                            showBuyErrorDialog(msg, true, false, false);
                        }
                        else if (errorCode == -10004)
                        {
                            ((ReaderCallback)pageCallback).showToast(ErrorCode.getResultMessage(-10004), false);
                        }
                        else if (errorCode != -1109315)
                        {
                            // -1109315 shows nothing; any other code gets a plain dialog with
                            // confirm and cancel that does nothing more.
                            showBuyErrorDialog(msg, false, false, false);
                        }
                    }
                }
            };

            // Type 1 buys the whole book, by type 1 for a series and 2 otherwise; every other type
            // buys this chapter with discount type isDiounts and passes isBuyDY on.
            if(isDiounts == 1){//整本购买
                BuyApi.buyChapterByType(getContext(), bookId,  (isSeriesBook ? 1 : 2), algInfo, callback);
            }else{
                BuyApi.buyChapterWithDiscount(getContext(), bookId, chargeAfterBuy, String.valueOf(chapterId), isDiounts, false, isBuyDY, algInfo, callback);
            }

        }
    }

    /**
     * Despite its name, needCancel true gives only a confirm button, and false gives confirm plus
     * cancel. Confirm goes to charge after storing ReadSettings when goRecharge is set, asks for
     * login when needLogin is set, and otherwise just closes.
     */
    private void showBuyErrorDialog(String msg, final boolean goRecharge, final boolean needLogin,
            boolean needCancel)
    {
        DialogHelper helper = new DialogHelper(getContext());
        helper.setDesc(msg);
        helper.setTitle(R.string.tishi);

        if (needCancel)
        {
            helper.setPositiveButton(R.string.queren, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (goRecharge)
                    {
                        ReadSettings.setEnabled(true);
                        ReadSettings.setSyncEndTime(bookId);
                        ReadSettings.setSyncStartTime(pageItem.getChapterId());
                        ReadSettings.setCloudSyncEnabled(vipPriceItem == null ? false : vipPriceItem
                                .getIsShowPresent());
                        ((ReaderCallback)pageCallback).goToCharge("TextReadActivity");
                    }
                    else if (needLogin)
                    {
                        requestChapterBuy(false);
                    }
                }
            });
        }
        else
        {
            helper.setPositiveButton(R.string.queren, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (goRecharge)
                    {
                        ReadSettings.setEnabled(true);
                        ReadSettings.setSyncEndTime(bookId);
                        ReadSettings.setSyncStartTime(pageItem.getChapterId());
                        ReadSettings.setCloudSyncEnabled(vipPriceItem == null ? false : vipPriceItem
                                .getIsShowPresent());
                        ((ReaderCallback)pageCallback).goToCharge("TextReadActivity");
                    }
                    else if (needLogin)
                    {
                        requestChapterBuy(false);
                    }
                }
            });
            helper.setNegativeButton(R.string.quxiao, null);
        }

        helper.show();
    }

    /**
     * Both branches attach okListener to confirm; only isCancelable adds a cancel button that just
     * closes the dialog.
     */
    private void showConfirmDialog(String message, boolean isCancelable,
                                   DialogInterface.OnClickListener okListener){
        DialogHelper helper = new DialogHelper(getContext());
        helper.setDesc(message);
        helper.setTitle(R.string.tishi);
        if(isCancelable){
            helper.setPositiveButton(R.string.queren, okListener);
            helper.setNegativeButton(R.string.quxiao, null);
        }else{
            helper.setPositiveButton(R.string.queren, okListener);
        }
        helper.show();
    }
    /**
     * Applies the reader text color to the labels and to the two lock divider lines; price and
     * button texts keep their layout colors.
     */
    private void refreshTextColors(){
        
        int textColor = readerStyle.getTextColor();
        chapterNameText.setTextColor(textColor);
        chapterText.setTextColor(textColor);
        balanceYueText.setTextColor(textColor);
        freeBalanceText.setTextColor(textColor);
        autoBuyText.setTextColor(textColor);
        batchSubscriptionText.setTextColor(textColor);
        balanceDotText.setTextColor(textColor);
        balanceText.setTextColor(textColor);
        
        contentView.findViewById(R.id.text_read_buy_lock_line1).setBackgroundColor(textColor);
        contentView.findViewById(R.id.text_read_buy_lock_line2).setBackgroundColor(textColor);
    }


    /**
     * Read only when a buy request is sent, so it must be set before the buy to take effect.
     */
    public void setAlgInfo(String algInfo) {
        this.algInfo = algInfo;
    }


    /**
     * Turns the FreeBalanceBuyHours cloud setting into milliseconds: "48" gives 172,800,000. A
     * missing or non-numeric value is logged and gives 0.
     */
    protected long getChargeLimitedTimeCloudSetting() {
        String hourText = CloudConfig.getInstance().getCloudSetting("FreeBalanceBuyHours");
        long tmp = 0;
        long hours = 0;
        try {
            hours = Long.parseLong(hourText);
            tmp = hours * 60 * 60 * 1000;
        } catch(Exception e){
            Logger.exception(e);
        }
        return tmp;
    }

    /**
     * True when sourceTime is less than the configured window before now. With 48 hours
     * configured, a chapter updated 47 hours ago is inside and one updated 49 hours ago is not.
     * With a window of 0, only a sourceTime later than now counts as inside.
     */
    protected boolean isWithinFreeBalanceWindow(long sourceTime) {
        long ct = System.currentTimeMillis();
        long canFreeConversionTime = getChargeLimitedTimeCloudSetting();
        if (ct - sourceTime < canFreeConversionTime) {
            return true;
        }
        return false;
    }
}
