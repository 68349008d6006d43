/*
 * Drives the header of the hourly red-packet screen: a one-line scrolling announcement strip, the
 * formatted total amount, and an open button whose look follows the packet state. The owner calls
 * showHeader with each new header item. showHeader picks one of three button states: grab now,
 * counting down to the open time, or opened with a fixed caption. It then starts, restarts or
 * cancels the inner CountdownTimer. Because that timer is an inner class, its onTick and onFinish
 * read the status and text fields set by the latest showHeader call, not values captured at start.
 * onRecycle stops the scroll, cancels the timer and clears pending handler messages.
 */
package com.jaltelio.QDReader.ui.viewholder.hongbao;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.comic.screenshot.util.BitmapLoader;
import com.jaltelio.QDReader.component.entity.HourHongBao.HourHongBaoBaseItem;
import com.jaltelio.QDReader.component.entity.HourHongBao.HourHongBaoSquareHeaderItem;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.BaseCountDownTimer;
import com.jaltelio.QDReader.framework.widget.customerview.BarrageView;
import com.jaltelio.QDReader.traditional.R;

import java.text.DecimalFormat;

public class HourHongBaoHeaderViewHolder extends HongBaoBaseHolder implements Handler.Callback {

    /**
     * 有公告时 换成下面的
     */
    private View marqueeLayout;
    /**
     * Scrolls the announcement list one item at a time; it is configured once in bindViews and
     * started or stopped by showHeader.
     */
    private BarrageView barrageView;

    private TextView totalAmountText;
    private TextView openButton;

    private TextView openButtonText;

    ImageView redPacketNumIcon;
    TextView redPacketNumText;

    /**
     * Null until the first countdown is needed; showHeader and onRecycle cancel it, and each later
     * countdown replaces it with a new instance.
     */
    private CountdownTimer countdownTimer;
    private UiHandler handler;

    private DecimalFormat amountFormat;

    /**
     * Milliseconds from now to the open time, recomputed on every showHeader call; zero or less
     * means the open time has passed.
     */
    private long remainingMillis;
    private boolean isCountingDown;

    private String beforeOpenText;
    private String afterOpenText;

    /**
     * Header status from the last showHeader call. 0 means grabbing is open; any other value shows
     * afterOpenText on a disabled button. The timer's onFinish reads it too.
     */
    private int status;

    public HourHongBaoHeaderViewHolder(View view, View.OnClickListener onClickListener){
        super(view);
        // openButton is read right after the base constructor returns, so it must already hold the
        // view from the layout by then; the listener passed in handles every tap on it.
        openButton.setOnClickListener(onClickListener);
    }

    @Override
    protected void bindViews() {

        marqueeLayout = rootView.findViewById(R.id.layoutMessageLoop);

        barrageView = (BarrageView) rootView.findViewById(R.id.barrageView);
        // The handler takes this holder as its callback and is handed to the barrage view;
        // onRecycle clears its queued messages.
        handler = new UiHandler(this);
            barrageView.setHandler(handler);
            // Show type 1 with a single visible item, in a light warm text colour and without
            // per-item backgrounds.
            barrageView.setShowType(1);
            barrageView.setShowItemNum(1);
            barrageView.setColor(Color.parseColor("#ffeac6"));
            barrageView.setHasItemBackground(false);

        totalAmountText = (TextView) rootView.findViewById(R.id.tvTotalAmount);
        TextViewUtil.applyRegularFont(totalAmountText);

        openButton = (TextView) rootView.findViewById(R.id.tvOpenButton);
        openButton.setLineSpacing(0f, 1.1f);

        openButtonText = (TextView) rootView.findViewById(R.id.tvOpenButtonTxt);

        redPacketNumIcon = (ImageView) rootView.findViewById(R.id.imgRedPacketNum);
        redPacketNumText = (TextView) rootView.findViewById(R.id.tvRedPacketNum);

        TextViewUtil.applyBoldFont(openButtonText);

        // Groups thousands with commas and drops decimals, so 1234567 becomes 1,234,567.
        amountFormat = new DecimalFormat(",##0");

        // The bottom image is decoded from a bitmap resource; if decoding throws, the error is
        // logged and a gradient shape drawable is used instead, so the area is not left empty.
        try {
            Bitmap mBitmap = BitmapLoader.decodeResource(context, R.drawable.v7_bg_zhengdianhongbao_header);
            ((ImageView)rootView.findViewById(R.id.ivBottomPart)).setImageDrawable(new BitmapDrawable(mBitmap));
        } catch (Exception e) {
            Logger.exception(e);
            ((ImageView)rootView.findViewById(R.id.ivBottomPart)).setImageResource(R.drawable.gradient_lr_ed424b_ff6857_shape);
        }
    }

    @Override
    public void bindItem(HourHongBaoBaseItem item) {
    }

    public void showHeader(HourHongBaoSquareHeaderItem headerItem){
        if(headerItem != null){
            // 这里的状态
            status = headerItem.getStatus();

            beforeOpenText = headerItem.getBeforeOpenStr();
            afterOpenText = headerItem.getAfterOpenStr();

            // A null or empty message list hides the strip and stops scrolling; otherwise the data
            // is replaced and scrolling is started again.
            if(headerItem.getMarqueeMessage() != null && headerItem.getMarqueeMessage().size() > 0){
                // 显示有公告的
                if(marqueeLayout.getVisibility() != View.VISIBLE) {
                    marqueeLayout.setVisibility(View.VISIBLE);
                }
                barrageView.setData(headerItem.getMarqueeMessage());
                barrageView.startScroll();
            }else{
                // 没有公告
                if(marqueeLayout.getVisibility() != View.GONE) {
                    marqueeLayout.setVisibility(View.GONE);
                }
                barrageView.stopScroll();
            }

            // The cap is also written back into headerItem, so the caller's object keeps the
            // clamped value; a total of 1500000000 is shown as 999,999,999.
            if(headerItem.getTotalAmount() > 999999999){
                // 最多9个9个点
                headerItem.setTotalAmount(999999999);
            }

            // Negative totals are shown as 0.
            totalAmountText.setText(amountFormat.format(Math.max(0,headerItem.getTotalAmount())));

            // For an open time 90 seconds ahead this gives about 90000, which starts a countdown
            // with a 1000 ms interval below.
            remainingMillis = headerItem.getOpenTime() - System.currentTimeMillis();

            // Remaining grabs take priority over the clock: any running countdown is cancelled and
            // the button shows the grab label with the remaining count, whatever the open time.
            if(headerItem.getLeftGrabTimes() > 0){
                //有红包可抢
                if (countdownTimer != null){
                    countdownTimer.cancel();
                    isCountingDown = false;
                }

                openButton.setBackgroundResource(R.drawable.v695_hour_hongbao_blank);
                openButton.setEnabled(true);
                openButton.setText("");
                openButtonText.setText(getString(R.string.qiang));
                redPacketNumIcon.setVisibility(View.VISIBLE);
                redPacketNumText.setVisibility(View.VISIBLE);
                redPacketNumText.setText(String.format(getString(R.string.hongbaoshu),headerItem.getLeftGrabTimes()));
            }else{
                //没有红包可抢
                redPacketNumIcon.setVisibility(View.GONE);
                redPacketNumText.setVisibility(View.GONE);

                // Only the first call creates a timer. Later calls cancel it and start a new one
                // with the new remainingMillis.
                if(remainingMillis > 0){
                    // 还没到开放抢的时间
                    if(countdownTimer == null){
                        // Ticks every 1000 ms; each tick rewrites the button text with the
                        // remaining time.
                        countdownTimer = new CountdownTimer(remainingMillis, 1000);
                        countdownTimer.start();
                        isCountingDown = true;
                    }else{
                        // The label is refreshed once by hand with the current remaining time,
                        // then the countdown restarts from it.
                        countdownTimer.cancel();
                        countdownTimer.onTick(remainingMillis);
                        countdownTimer = new CountdownTimer(remainingMillis, 1000);
                        countdownTimer.start();
                        isCountingDown = true;
                    }

                    openButton.setBackgroundResource(R.drawable.v695_hour_hongbao_blank);
                    openButton.setEnabled(true);
                    // The button stays enabled during the countdown, and its text comes from
                    // onTick.
                    openButtonText.setText("");
                }else{
                    // 已经到了抢红包的时间了

                    if (countdownTimer != null){
                        countdownTimer.cancel();
                        isCountingDown = false;
                    }

                    // Same choice as CountdownTimer.onFinish, made here directly when showHeader
                    // runs after the open time.
                    if(status == 0){
                        //正在抢
                        openButton.setBackgroundResource(R.drawable.v695_hour_hongbao_blank);
                        openButton.setEnabled(true);
                        openButton.setText("");
                        openButtonText.setText(getString(R.string.qiang));
                    }else{
                        openButton.setBackgroundResource(R.drawable.v695_hour_hongbao_blank);
                        openButton.setText(afterOpenText);
                        openButton.setEnabled(false);
                        openButtonText.setText("");
                    }
                }
            }

        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns false for every message, so this class handles none itself.
        return false;
    }

    @Override
    public void onRecycle() {
        // Stops all periodic work, so a recycled holder leaves no scrolling, ticking or queued
        // messages behind.
        if (barrageView != null) {
            barrageView.stopScroll();
        }

        if (countdownTimer != null) {
            countdownTimer.cancel();
            isCountingDown = false;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Updates openButton while waiting for the open time; being an inner class, it reads status,
     * beforeOpenText and afterOpenText from the holder at each callback.
     */
    private class CountdownTimer extends BaseCountDownTimer{

        /**
         * @param millisInFuture    The number of millis in the future from the call to
         *                          {@link #start()} until the countdown is done and
         *                          {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public CountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // On reaching the open time, the button switches to the same two states that
            // showHeader uses once remainingMillis is not positive.
            isCountingDown = false;
            if(status == 0){
                //已开始    抢红包
                openButton.setBackgroundResource(R.drawable.v695_hour_hongbao_blank);
                openButton.setText("");
                openButton.setEnabled(true);
                openButtonText.setText(getString(R.string.qiang));
            }else{
                openButton.setBackgroundResource(R.drawable.v695_hour_hongbao_blank);
                openButton.setText(afterOpenText);
                openButton.setEnabled(false);
                openButtonText.setText("");
            }
        }

        @Override
        public void onTick(long l) {
            // l is the remaining milliseconds; the label puts beforeOpenText on one line and the
            // formatted clock in bold below it.
            String resultTime = DateFormatUtil.formatClock(l);
            openButton.setText(Html.fromHtml(String.format("%1$s<br><b>%2$s</b>",beforeOpenText,resultTime)));
            openButtonText.setText("");
            isCountingDown = true;
        }

    }
}
