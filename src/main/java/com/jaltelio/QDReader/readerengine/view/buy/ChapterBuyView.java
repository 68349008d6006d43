/*
 * Renders a chapter purchase page into the reader's canvas and turns taps on its buy button into a
 * purchase or a BuyChapter action request. drawPage stores the chapter id in the root view's tag
 * and binds the price and balance JSON. Binding sets the buy button's tag to -1 when the balance
 * is too low or to 1 when the chapter can be bought. handleTouch tracks a press on the button and,
 * on release, calls onClick, which reads both tags. Purchases go through BuyApi, with results
 * reported to the BuyCallback listener and shown as toasts or dialogs. A message handler asks for
 * reloads through the progress callback, and holds them back while autoRefresh is cleared during a
 * touch.
 */
package com.jaltelio.QDReader.readerengine.view.buy;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.BuyApi;
import com.jaltelio.QDReader.component.bll.manager.ReadSettings;
import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.TextConverter;
import com.jaltelio.QDReader.framework.widget.dialog.DialogHelper;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.readerengine.ReaderResources.LayoutIds;
import com.jaltelio.QDReader.readerengine.ReaderResources.ReaderStringRes;
import com.jaltelio.QDReader.readerengine.ReaderResources.StyleIds;
import com.jaltelio.QDReader.readerengine.ReaderResources.ViewIds;
import com.jaltelio.QDReader.readerengine.callback.ProgressCallback;
import com.jaltelio.QDReader.readerengine.view.loading.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChapterBuyView extends ChapterOverlay implements View.OnClickListener {
    private Activity activity;

    private float touchDownX;

    private float touchDownY;

    /**
     * Same callback passed to the base class; used here to ask for the chapter content to be
     * reloaded.
     */
    private ProgressCallback chapterLoader2;

    private BuyCallback listener;

    private TextConverter textConverter;

    private JSONObject chapterData;

    long pendingChapterId = -1;

    private String sourceTag;

    private View rootView;

    private View lockTextView;

    private TextView balanceText;

    private TextView priceText;

    private View buyButton;

    private TextView firstPaySignText;

    private TextView chapterNameText;

    private TextView chapterTitleText;

    private TextView activityText;

    private View otherView;

    private LoadingDialog loadingDialog;

    /**
     * Pairs a view with how setThemeColor paints it: kind 0 recolours the text, kind 1 the
     * background.
     */
    private class ColorTarget {
        int kind;

        View view;

        public ColorTarget (int kind, View view) {
            this.kind = kind;
            this.view = view;
        }
    }

    /**
     * Views that respond to taps in handleTouch; initViews adds only the single buy button.
     */
    private ArrayList<View> buyButtons = new ArrayList<View>();

    private ArrayList<ColorTarget> chapterNameTargets = new ArrayList<ColorTarget>();

    private ArrayList<ColorTarget> themedTargets = new ArrayList<ColorTarget>();

    /**
     * Cleared on ACTION_DOWN and set again on up, cancel or click, so reload messages wait until
     * no finger is on the page.
     */
    private boolean autoRefresh = true;

    /**
     * True while the current press started on an enabled buy button and has not moved more than 20
     * pixels on either axis.
     */
    private boolean pressedInside = false;

    /**
     * Returned for every event of a gesture: true only when the down landed on an enabled buy
     * button, so the page keeps the whole gesture.
     */
    private boolean touchConsumed = false;

    private Handler mainHandler = new Handler();

    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Message 0 asks for one reload; 1 polls every 100 ms until bindBuyInfo removes it;
            // 1019 carries a JSON result whose Message text is toasted.
            switch (msg.what) {
                case 0:

                    // During a touch the reload is retried once a second rather than dropped;
                    // removing first keeps at most one retry queued.
                    if (autoRefresh) {
                        Logger.d("data");
                        chapterLoader2.onProgressStart();
                    } else {
                        Logger.d("data delay");
                        messageHandler.removeMessages(0);
                        messageHandler.sendEmptyMessageDelayed(0, 1000L);
                    }

                    break;
                case 1:
                    // Removing before re-sending keeps a single polling message queued;
                    // bindBuyInfo's removeMessages(1) is what ends the loop once buy data arrives.
                    messageHandler.removeMessages(1);
                    Logger.e("loading----- canRefresh = " + autoRefresh);
                    if (autoRefresh) {
                        chapterLoader2.onProgressStart();
                    }
                    messageHandler.sendEmptyMessageDelayed(1, 100);
                    break;
                case 1019:
                    JSONObject json = (JSONObject) msg.obj;
                    String str = json.optString("Message");
                    // Success is recognised only by the Message text equalling the success string
                    // resource; any other text is treated as failure.
                    if (str.equals(activity.getResources().getText(ReaderStringRes.duihuan_chenggong))) {
                        QDToast.show(activity, str, true);
                        messageHandler.sendEmptyMessage(0);
                    } else {
                        // 兑换失败时不触发页面刷新
                        QDToast.show(activity, str, false);
                    }
                    break;
            }

        }
    };

    public ChapterBuyView(Activity context, long bookId, QDReaderUserSetting userSetting,
            ProgressCallback loader,  BuyCallback listener) {
        // The base constructor looks up the book and stores the loader; views are inflated here,
        // so setTypeface and drawPage work right after construction.
        super(bookId, userSetting, loader );
        this.activity = context;
        this.listener = listener;
        this.chapterLoader2 = loader;
        textConverter = new TextConverter(this.activity);
        initViews();
    }

    @Override
    public void setTypeface(Typeface typeface) {
        chapterNameText.setTypeface(typeface);
    }

    /**
     * Inflates the layout once with no parent; it is never attached to a window and is only
     * measured, laid out and drawn into a canvas by drawPage.
     */
    private void initViews() {
        loadingDialog = new LoadingDialog(activity, StyleIds.loadingDialog);
        rootView = LayoutInflater.from(activity).inflate(LayoutIds.v690_text_read_epub_buy,
                null);

        otherView = rootView.findViewById(ViewIds.text_read_buy_other);

        lockTextView = rootView.findViewById(ViewIds.text_read_buy_lock_text2);

        chapterNameText = (TextView) rootView.findViewById(ViewIds.text_read_buy_chaptername);

        activityText = (TextView) rootView.findViewById(ViewIds.text_read_buy_activity_text);

        priceText = (TextView) rootView.findViewById(ViewIds.text_read_buy_chapter_this_price);

        buyButton = rootView.findViewById(ViewIds.text_read_buy_chapter_this_button);
        buyButtons.add(buyButton);

        balanceText = (TextView) rootView.findViewById(ViewIds.text_read_buy_banlance);

        firstPaySignText = (TextView)rootView.findViewById(
                ViewIds.firstpay_sign);

        chapterTitleText = (TextView) rootView
                .findViewById(ViewIds.text_read_buy_chapter_this_title);

        // The chapter name, balance and lock texts get kind 0 (text colour); the two lock lines
        // get kind 1 (background).
        chapterNameTargets.add(new ColorTarget(0, chapterNameText));
        themedTargets.add(new ColorTarget(0, balanceText));
        themedTargets.add(new ColorTarget(0, rootView
                .findViewById(ViewIds.text_read_buy_banlance_yue)));
        themedTargets.add(new ColorTarget(0, rootView
                .findViewById(ViewIds.text_read_buy_banlance_dian)));
        themedTargets.add(new ColorTarget(0, rootView
                .findViewById(ViewIds.text_read_buy_lock_text1)));
        themedTargets.add(new ColorTarget(0, rootView
                .findViewById(ViewIds.text_read_buy_lock_text2)));
        themedTargets.add(new ColorTarget(1, rootView
                .findViewById(ViewIds.text_read_buy_lock_line1)));
        themedTargets.add(new ColorTarget(1, rootView
                .findViewById(ViewIds.text_read_buy_lock_line2)));

    }

    /**
     * Fills the views from the chapter item and the buy JSON. A null item keeps the old name and a
     * null JSON leaves the price section untouched. Any exception, such as one from a missing Data
     * object, is logged and the page is drawn with whatever was already set.
     */
    private void bindBuyInfo(JSONObject json, ChapterItem item) {
        try {

            if (item != null) {
                // The name is converted with TextConverter only when the Big5 type setting is "1"
                // and isFirstSwitchDefault holds.
                if ("1".equals(userSetting.getBig5Type())
                        && userSetting.isFirstSwitchDefault()) {
                    chapterNameText.setText(textConverter.convert(item.ChapterName));
                } else {
                    chapterNameText.setText(item.ChapterName);
                }
            }

            if (json != null) {

                // Buy data has arrived, so the 100 ms polling loop of message 1 is stopped.
                messageHandler.removeMessages(1);
                otherView.setVisibility(View.VISIBLE);
                lockTextView.setVisibility(View.VISIBLE);

                int result = json.optInt("Result");

                JSONObject data = json.optJSONObject("Data");
                int type = data.optInt("MTMActivityType", -1);
                int balance = data.optInt("Balance");
                int totalPrice = data.optInt("TotalPrice");
                int couponPrice = data.optInt("CouponPrice");
                int couponAmount = data.optInt("CouponAmount");
                balanceText.setText(String.valueOf(balance));


                // A coupon counts only when CouponAmount is positive and it lowers the price. For
                // example, TotalPrice 50 with CouponPrice 30 gives couponAmountPrice 20, while a
                // CouponPrice of 50 or more drops the coupon.
                boolean hasCoupon = false;
                int couponAmountPrice = 0;
                if (couponAmount > 0) {
                    hasCoupon = true;
                    couponAmountPrice = totalPrice - couponPrice;
                    if (couponAmountPrice <= 0)
                        hasCoupon = false;
                }

                SpannableString buyNowPriceText = new SpannableString(String.valueOf(totalPrice));
                if (hasCoupon) {
                    // The strikethrough covers the total's digits plus one following character of
                    // the unit string. For a total of 50 it spans the first 3 characters of
                    // "50<unit>  30", which leaves the coupon price plain.
                    int length = String.valueOf(totalPrice).length() + 1;
                    String originalPriceText = totalPrice + activity.getString(ReaderStringRes.dian);
                    String buyNowCouponPriceText = originalPriceText + "  " + couponPrice;
                    buyNowPriceText = new SpannableString(buyNowCouponPriceText);

                    buyNowPriceText.setSpan(new StrikethroughSpan(), 0, length,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    // 无优惠时按原价与余额比较
                    couponPrice = totalPrice;
                }

                buyButton.setEnabled(true);
                chapterTitleText.setText(ReaderStringRes.benzhang_maohao);
                priceText.setText(buyNowPriceText);

                // The balance is compared with the coupon price, or with the full price when there
                // is no coupon. Only logged-in users get a button tag that onClick acts on.
                if (couponPrice > balance && QDUserManager.getInstance().isLogin()) {

                    // 余额不足
                    buyButton.setTag(-1);
                    chapterTitleText.setText(ReaderStringRes.yue_zhengbendingyue_maohao);
                    // The notify flag moves from 0 to 2 here, so onBalanceNotify fires only once;
                    // purchaseChapter later moves 2 to 1.
                    String tipFlag = QDConfig.getInstance().GetSetting("SettingNewuserNoBalanceNotify",
                            "0");

                    if (tipFlag.equals("0")) {
                        QDConfig.getInstance().SetSetting("SettingNewuserNoBalanceNotify", "2");
                        // 余额提示标记 : 0 未提示，2 已提示余额不足，1 购买后已提醒
                        listener.onBalanceNotify();
                    }

                } else if (QDUserManager.getInstance().isLogin()) {

                    // Tag 1 makes onClick buy the chapter whose id is in the root view's tag.
                    buyButton.setTag(1);
                    chapterTitleText.setText(ReaderStringRes.zhengbendingyue_maohao);
                } else {
                    // Logged-out users keep whatever tag the button already had; onClick sends
                    // them to login before reading it.
                    chapterTitleText.setText(ReaderStringRes.zhengbendingyue_maohao);
                }
                // activityText is hidden by default and shown with the counteract amount when a
                // coupon applies. A non-blank MTMTip HTML string then overwrites that text.
                activityText.setVisibility(View.GONE);
                if (hasCoupon) {
                    if (activity != null) {
                        activityText.setVisibility(View.VISIBLE);
                        String activityStr = "";
                        activityStr = activity.getString(ReaderStringRes.counteract_info,
                                String.valueOf(couponAmountPrice));
                        activityText.setText(activityStr);
                    }

                }

                String mmtTips = data.optString("MTMTip");
                if (!FormatUtils.isBlank(mmtTips)) {
                    activityText.setVisibility(View.VISIBLE);

                    activityText.setText(Html.fromHtml(mmtTips));
                }

            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    @Override
    public void onClick(View v) {

        // Any click re-enables reloads, since the click can come from handleTouch's ACTION_UP
        // path.
        autoRefresh = true;
        Object objBuyType = v.getTag();
        // Logged-out users are sent to login, with a flag saying whether the buy button was the
        // view tapped; tags are not read in that case.
        if (!QDUserManager.getInstance().isLogin()) {
            listener.onLoginRequired(v.getId() == ViewIds.text_read_buy_chapter_this_button);
        } else if (v.getId() == ViewIds.text_read_buy_chapter_this_button
                && objBuyType != null) {
            // Tag -1 stores the book id (or -1000 with no book) and the chapter id from the root
            // tag, then requests the BuyChapter action. Tag 1 buys directly, and any other value
            // does nothing.
            switch ((Integer) v.getTag()) {
                case -1:
                    ReadSettings.setSyncEndTime(book == null ? -1000 : book.QDBookId);
                    ReadSettings.setSyncStartTime((Long)rootView.getTag());
                    ReadSettings.setEnabled(true);


                    onBuyChapterClick();
                    break;
                case 1:
                    startPurchase((Long)rootView.getTag(), 1);
                    break;
            }
        }
    }

    /**
     * Asks the listener for the BuyChapter action and records a tracking event with the book id.
     */
    private void onBuyChapterClick() {
        listener.onActionRequested("BuyChapter");
        UedasUidLoader.track("qd_F38", false, new IdNamePair(20161017, book != null ? String.valueOf(book.QDBookId) : ""), new IdNamePair(20162012, String.valueOf(0)));
    }


    /**
     * Records a tracking event with the book id, then hands off to purchaseChapter.
     */
    private void startPurchase( final long chapterId, int buyType) {
        UedasUidLoader.track("qd_F206", false, new IdNamePair(20161017, book != null ? String.valueOf(book.QDBookId) : ""));

        purchaseChapter(buyType, chapterId);
    }

    /**
     * Works out the view's rectangle in root-view coordinates by adding its own left and top to
     * those of each ancestor. For example, a button at left 40 inside a container at left 20 gives
     * x 60. The root is laid out at (0,0) of the page canvas, so this rectangle is compared with
     * the event's raw coordinates. Any invisible view on the chain returns false.
     */
    private boolean isTouchInsideView(MotionEvent ev, View view) {
        int totalX = view.getLeft(), totalY = view.getTop();
        if (view.getVisibility() == View.VISIBLE) {
            View parent = (View) view.getParent();
            // The walk ends at the root view, whose parent is null because it was inflated without
            // one.
            while (parent != null) {
                totalX += parent.getLeft();
                totalY += parent.getTop();
                if (parent.getVisibility() != View.VISIBLE)
                    return false;
                parent = (View) parent.getParent();
            }
            Rect bounds = new Rect(totalX, totalY, totalX + view.getWidth(), totalY
                    + view.getHeight());
            return bounds.contains((int) ev.getX(), (int) ev.getY());
        }
        return false;
    }

    /**
     * 移除所有待处理的消息
     */
    @Override
    public void release() {
        // removeCallbacksAndMessages(null) also clears 1019 messages and any posted runnables, so
        // no queued work runs after release.
        if (messageHandler != null) {
            messageHandler.removeMessages(0);
            messageHandler.removeMessages(1);
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (mainHandler != null)
            mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        // A down counts only when it lands on an enabled, visible buy button; the saved position
        // is the origin for the 20-pixel move check.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressedInside = false;
            touchConsumed = false;
            autoRefresh = false;
            for (View v : buyButtons) {
                if (isTouchInsideView(event, v) && v.isEnabled()) {
                    pressedInside = true;
                    touchConsumed = true;
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                }
            }

            return touchConsumed;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (pressedInside) {
                if (Math.abs(event.getX() - touchDownX) > 20
                        || Math.abs(event.getY() - touchDownY) > 20) {
                    // 移动超过一定距离即取消点击
                    pressedInside = false;
                }
            }
            return touchConsumed;
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {

            // Reloads resume on up or cancel even when no click follows. ACTION_CANCEL is handled
            // like up, so either one clicks if the finger is still on the button.
            autoRefresh = true;
            if (pressedInside) {
                for (View v : buyButtons) {
                    if (isTouchInsideView(event, v) && v.isEnabled()) {
                        if (pressedInside) {
                            onClick(v);
                            return true;
                        }
                    }
                }
            }
            return touchConsumed;
        }

        return touchConsumed;
    }

    @Override
    public void drawPage(Canvas canvas, ChapterItem item, JSONObject customData) {

        try {
            // Binds and renders synchronously: the chapter id goes into the root tag for onClick,
            // then the view is measured and laid out at the canvas size and drawn onto it. A null
            // item throws before binding and is only logged.
            rootView.setVisibility(View.VISIBLE);
            chapterData = customData;
            rootView.setTag(item.ChapterId);
            bindBuyInfo(chapterData, item);

            rootView.measure(View.MeasureSpec.makeMeasureSpec(canvas.getWidth(),
                    View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(
                    canvas.getHeight(), View.MeasureSpec.EXACTLY));
            rootView.layout(0, 0, canvas.getWidth(), canvas.getHeight());
            rootView.draw(canvas);

        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    @Override
    public void setThemeColor(int color) {
        // The chapter name and themed targets are recoloured. Kind 0 sets the text colour and kind 1
        // sets the background.
        ArrayList<ColorTarget> targets = new ArrayList<ColorTarget>(chapterNameTargets);
        // Both lists are merged into one copy, so every target is painted with the same colour in
        // one pass.
        targets.addAll(themedTargets);
        for (ColorTarget target : targets) {
            // Kinds other than 0 and 1 are skipped; a kind-0 view must be a TextView for the cast.
            switch (target.kind) {
                case 0:
                    ((TextView) target.view).setTextColor(color);
                    break;
                case 1:
                    target.view.setBackgroundColor(color);
                    break;
            }
        }
    }

    @Override
    public void setSource(String source) {
        // The source tag is sent with each purchase request.
        this.sourceTag = source;
    }

    /**
     * Shows the loading dialog and calls onBuyStart. Then, only when a book was found, it sends a
     * buy request for that book with type 2 and the source tag. chapterId reaches only the
     * listener and the tracking events.
     */
    private void purchaseChapter(final int buyType, final long chapterId) {
        final IdNamePair bookPair = new IdNamePair(20161017,book != null ? String.valueOf(book.QDBookId) : "");
        final IdNamePair buyChannePair = new IdNamePair(20162012, String.valueOf(0));

        loadingDialog.showMessage("");
        listener.onBuyStart();

        if (book != null) {
            UedasUidLoader.track("qd_F36", false, bookPair, buyChannePair);

            BuyApi.BuyCallback callback = new BuyApi.BuyCallback() {
                @Override
                public void onSuccess(String message) {
                    // The loading dialog is dismissed before reporting, then the listener learns
                    // which chapter was unlocked.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    listener.onChapterUnlocked(chapterId);
                    listener.onBuySuccess(message);

                    String tipFlag = QDConfig.getInstance().GetSetting("SettingNewuserNoBalanceNotify",
                            "0");

                    // Flag value 2 (low-balance notice shown) becomes 1 after the first successful
                    // purchase, so onNewUserTipShown fires once.
                    if (tipFlag.startsWith("2")) {
                        QDConfig.getInstance().SetSetting("SettingNewuserNoBalanceNotify", "1");
                        // 余额提示标记 : 0 未提示，2 已提示余额不足，1 购买后已提醒
                        listener.onNewUserTipShown();
                    }

                    UedasUidLoader.track("qd_F37", false,
                            new IdNamePair(20161017, book != null ? String.valueOf(book.QDBookId) : ""),
                            new IdNamePair(20161018, String.valueOf(chapterId)),
                            new IdNamePair(20162012, String.valueOf(0)));
                }

                @Override
                public void onError(int resultCode, String message) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    // Error -2 offers login, -4 offers the BuyChapter action and -10004 toasts the
                    // standard message. Every code except -1109315 also gets a plain dialog with
                    // the server message, and -405 also reloads the chapter.
                    listener.onLoadFailed();

                    if (resultCode == -2) {
                        showDialog(message, false, true);
                    } else if (resultCode == -4) {
                        showDialog(message, true, false);
                    } else if (resultCode == -10004) {
                        QDToast.show(activity, ErrorCode.getResultMessage(-10004), false);
                    }

                    boolean isHandled = false;
                    if (resultCode == -1109315) {
                        isHandled = true;
                    }

                    if (!isHandled) {
                        showDialog(message, false, false);
                    }

                    if (resultCode == -405) {
                        chapterLoader2.onProgressStart();
                    }
                }
            };

            BuyApi.buyChapterByType(activity, book.QDBookId, 2, sourceTag, callback);
        }
    }



    private String getStringRes(int resId) {
        return activity.getString(resId);
    }

    /**
     * Shows a confirm-only dialog. Confirm runs the buy action if buyAction is set, otherwise
     * login if loginAction is set, otherwise it only closes.
     */
    public void showDialog(String message, final boolean buyAction, final boolean loginAction) {
        showDialogWithOptions(message, buyAction, loginAction, false);
    }

    public void showDialogWithOptions(String message, final boolean buyAction, final boolean loginAction, boolean showCancel) {
        // Nothing is shown for a null message or a finishing activity.
        if (activity.isFinishing() || message == null || activity.isFinishing()) {
            return;
        }

        DialogHelper dialogHelper = new DialogHelper(activity);
        dialogHelper.setDesc(message);
        dialogHelper.setTitle(getStringRes(ReaderStringRes.tishi));

        dialogHelper.setPositiveButton(getStringRes(ReaderStringRes.queren), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            if (buyAction) {
                // Stores the same values as onClick's tag -1 path before requesting the BuyChapter
                // action.
                ReadSettings.setSyncEndTime(book == null ? -1000 : book.QDBookId);
                ReadSettings.setSyncStartTime((Long)rootView.getTag());
                ReadSettings.setEnabled(true);
                listener.onActionRequested("BuyChapter");
            } else if (loginAction) {
                listener.onLoginRequired(false);
            }
            }
        });

        if (showCancel) {
            dialogHelper.setNegativeButton(getStringRes(ReaderStringRes.quxiao), null);
        }

        dialogHelper.showCentered();
    }
}
