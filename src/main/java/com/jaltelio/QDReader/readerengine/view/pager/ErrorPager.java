/*
 * Shows a chapter load error as a centered message with a retry button over the reader background,
 * plus header and footer strips outside scroll flip mode. buildContent builds the views once, and
 * refreshContent reapplies background, text color and typeface from the current reader style.
 * setPageItem puts the page's summary into the message. A retry tap is forwarded to the page
 * callback when it is a ChapterCallback.
 */
package com.jaltelio.QDReader.readerengine.view.pager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.QDBookMarkItem;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.readerengine.ReaderResources;
import com.jaltelio.QDReader.readerengine.callback.ChapterCallback;
import com.jaltelio.QDReader.readerengine.entity.ChapterContent2;
import com.jaltelio.QDReader.readerengine.entity.QDPageCategory;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;
import com.jaltelio.QDReader.readerengine.view.content.QDFooterView;
import com.jaltelio.QDReader.readerengine.view.content.QDHeaderView;

public class ErrorPager extends BasePageView implements View.OnClickListener {
    private View errorLayout;
    private TextView errorText;
    private Button retryButton;
    private QDHeaderView headerView;
    private QDFooterView footerView;

    public ErrorPager(Context context, int width, int height) {
        super(context, width, height);
    }

    /**
     * initErrorView must come before applyTextColor and applyTypeface, which dereference the error
     * text view it looks up.
     */
    @Override
    public void buildContent() {
        setupBackground();
        initErrorView();
        addFooter();
        addHeader();
        applyTextColor();
        applyTypeface();
    }

    /**
     * Does nothing after release; otherwise picks up the current style before the base refresh.
     */
    @Override
    public void refreshContent(android.graphics.Rect buyRect) {
        if (released) {
            return;
        }
        setupBackground();
        applyTextColor();
        applyTypeface();
        super.refreshContent(buyRect);
    }

    @Override
    public void onPressMark(float x, float y, QDBookMarkItem readerMarkItem) {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onShow() {

    }

    /**
     * The bitmap is used only when the background setting is not -999 and the bitmap exists and is
     * not recycled. Every other case falls back to the paper color.
     */
    private void setupBackground() {
        Bitmap pageBg = readerStyle.getBackgroundBitmap();
        if (QDReaderUserSetting.getInstance().getBackImage() != -999 && pageBg != null && !pageBg.isRecycled()) {
            setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), pageBg));
        } else {
            setBackgroundColor(readerStyle.getPaperColor());
        }
    }

    private void initErrorView() {
        // Inflated without a parent, then added at wrap-content size and centered in the page.
        errorLayout = inflate(getContext(), ReaderResources.LayoutIds.qd_reader_error_pager_layout, null);
        RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        flp.addRule(CENTER_IN_PARENT);
        errorText = (TextView) errorLayout.findViewById(ReaderResources.ViewIds.txvError);
        retryButton = (Button) errorLayout.findViewById(ReaderResources.ViewIds.btnRetry);
        retryButton.setOnClickListener(this);
        addView(errorLayout, flp);
    }

    /**
     * Built only outside scroll flip mode, spanning the page width at 30dp and pinned to the
     * bottom. Whether it shows a page count is decided later in setPageCount.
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
            RelativeLayout.LayoutParams footerParam = new RelativeLayout.LayoutParams(width, footerHeight);
            footerParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            addView(footerView, footerParam);
        }
    }

    /**
     * Built only outside scroll flip mode, 30dp tall at the top, showing the book name with the
     * style's info paint.
     */
    private void addHeader() {
        if (!isScrollFlip) {
            int headerHeight = dpToPx(30);
            float headerLeftMargin = readerStyle.getTopMargin();
            float headerTopMargin = readerStyle.getInfoTextSize();
            headerView = new QDHeaderView(getContext());
            headerView.setPaint(readerStyle.getInfoPaint());
            headerView.setMarginLeft(headerLeftMargin);
            headerView.setMarginTop(headerTopMargin);
            headerView.setBookName(bookName);
            RelativeLayout.LayoutParams headerParam = new RelativeLayout.LayoutParams(width, headerHeight);
            headerParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            addView(headerView, headerParam);
        }
    }

    /**
     * Ignores taps from other views and does nothing unless the page callback is a
     * ChapterCallback.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == ReaderResources.ViewIds.btnRetry && pageCallback != null &&
                pageCallback instanceof ChapterCallback) {
            ((ChapterCallback) pageCallback).onRetry();
        }
    }

    /**
     * The page's summary becomes the error message, so this must run after buildContent has found
     * the text view. A null item leaves the previous text in place.
     */
    @Override
    public void setPageItem(PageInfo pageItem) {
        this.pageItem = pageItem;
        if (pageItem != null) {
            String stringId = pageItem.getSummary();
            pageItem.getWordCount();
            errorText.setText(stringId);
        }
    }

    @Override
    public void setBatterPercent(float power) {
        if (footerView != null) {
            footerView.setBatteryPercent(power);
        }
    }

    /**
     * The one-based count, such as "3/10" for index 2, is shown only for pages of category
     * PAGE_CATEGORY_QD; other categories hide it. Nothing happens without a footer or page item.
     */
    @Override
    public void setPageCount(int pagerTotalCount) {
        if (footerView != null && pageItem != null) {
            if (pageItem.getCategory() == QDPageCategory.PAGE_CATEGORY_QD) {
                String pagerCountStr = pageItem.getPageIndex() + 1 + "/"
                        + pagerTotalCount;
                footerView.setPagerCountStr(pagerCountStr);
                footerView.setIsShowPageCount(true);
            } else {
                footerView.setIsShowPageCount(false);
            }
        }
    }

    @Override
    public void setCurrentPageIndex(int pageIndex) {

    }

    @Override
    public void setIsStartTTS(boolean isStartTTS) {

    }

    @Override
    public void setPagePercent(float pagePercent) {
        if (footerView != null) {
            footerView.setPercent(pagePercent);
        }
    }

    @Override
    public void setChapterContent(ChapterContent2 content) {
    }

    @Override
    public void onReleaseMark(float x, float y, QDBookMarkItem readerMarkItem) {

    }

    @Override
    public void setFooterVisible(boolean visible) {
    }

    @Override
    public void release() {
        super.release();
    }

    private void applyTextColor() {
        int textColor = readerStyle.getTextColor();
        errorText.setTextColor(textColor);
    }

    private void applyTypeface() {
        errorText.setTypeface(readerStyle.getTypeface());
    }
}
