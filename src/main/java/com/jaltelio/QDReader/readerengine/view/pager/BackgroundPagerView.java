/*
 * Shows a page over a background that is either the reader's paper color or the style's background
 * bitmap, with one full-size PagerContentView child that draws the page. buildContent must run
 * before setPageItem has any visible effect, because an item is only forwarded once the child
 * exists. Battery, page count, percent, speech and bookmark-touch inputs are accepted and ignored.
 */
package com.jaltelio.QDReader.readerengine.view.pager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.jaltelio.QDReader.component.entity.QDBookMarkItem;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.readerengine.entity.ChapterContent2;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;

import java.util.Vector;

public class BackgroundPagerView extends BasePageView {

    private PagerContentView contentView;

    public BackgroundPagerView(Context context, int w, int h) {
        super(context, w, h);
    }

    @Override
    public void buildContent() {
        // The background is set before the content view is added, so the child draws over it; the
        // child takes the pager's tag and its full width and height.
        setupBackground();
        contentView = new PagerContentView(getContext(), width, height, readerStyle);
        contentView.setTag(getTag());
        addView(contentView, width, height);
    }

    private void setupBackground() {
        Bitmap bitmap = readerStyle.getBackgroundBitmap();
        // The paper color is used when the background-image setting holds -999 or the style has no
        // bitmap; a bitmap that is present but already recycled leaves the background unchanged.
        if (QDReaderUserSetting.getInstance().getBackImage() == -999  || bitmap == null) {
            this.setBackgroundColor(readerStyle.getPaperColor());
        } else if (bitmap != null && !bitmap.isRecycled()) {
            setBackgroundDrawable(new BitmapDrawable(bitmap));
        }
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void setPageItem(PageInfo item) {
        this.pageItem = item;
        // The item is stored even when the child is missing, and buildContent does not replay it
        // later; a null item is stored but not forwarded.
        if (contentView != null && pageItem != null) {
            contentView.setPagerItem(pageItem);
        }
    }

    @Override
    public void setPageItems(Vector<PageInfo> pages) {
        super.setPageItems(pages);
    }

    @Override
    public void setBatterPercent(float percentBattery) {

    }

    @Override
    public void setPageCount(int i) {

    }

    @Override
    public void setPagePercent(float percent) {

    }

    @Override
    public void setCurrentPageIndex(int position) {

    }

    @Override
    public void setIsStartTTS(boolean booleanValue) {

    }

    @Override
    public void setChapterContent(ChapterContent2 chapterContent) {

    }

    @Override
    public void onPressMark(float x, float y, QDBookMarkItem item) {

    }

    @Override
    public void onReleaseMark(float x, float y, QDBookMarkItem item) {

    }

    @Override
    public void setFooterVisible(boolean visible) {

    }

}
