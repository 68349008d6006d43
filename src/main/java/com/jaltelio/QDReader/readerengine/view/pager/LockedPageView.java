/*
 * Shows a locked chapter as an inflated layout with a lock message and a title, drawn over either
 * the reader's background image or its plain paper color. buildContent applies the background and
 * inflates the layout. Each refreshContent reapplies the background and rebinds the title before
 * invalidating the children, so theme or traditional-Chinese setting changes show on the next
 * refresh. setPageItem only stores the item, and the bookmark, TTS, index and chapter-content
 * calls do nothing.
 */
package com.jaltelio.QDReader.readerengine.view.pager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.QDBookMarkItem;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.TextConverter;
import com.jaltelio.QDReader.readerengine.ReaderResources;
import com.jaltelio.QDReader.readerengine.entity.ChapterContent2;
import com.jaltelio.QDReader.readerengine.entity.QDPageCategory;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;
import com.jaltelio.QDReader.readerengine.view.content.QDFooterView;

public class LockedPageView extends BasePageView {


    private View lockView;
    private View lockTextView;
    private QDFooterView footerView;
    private TextView chapterNameView;


    private QDReaderUserSetting userSetting;

    private TextConverter textConverter;

    public LockedPageView(Context context, int width, int height) {
        super(context, width, height);
        // Both are used by bindChapterName on every refresh, so they are obtained once here.
        textConverter = new TextConverter(context);
        userSetting = QDReaderUserSetting.getInstance();
    }

    @Override
    public void buildContent() {

        applyBackground();
        inflateLockView();
    }

    private void applyBackground(){
        Bitmap bg = readerStyle.getBackgroundBitmap();
        // The image is used only when getBackImage is not -999 and a background bitmap exists; any
        // other case falls back to the paper color.
        if (QDReaderUserSetting.getInstance().getBackImage() != -999 && bg != null) {
            // A recycled bitmap is skipped without falling back to the color, so the previous
            // background stays.
            if (bg != null && !bg.isRecycled()) {
                setBackgroundDrawable(new BitmapDrawable(bg));
            }
        } else {
            setBackgroundColor(readerStyle.getPaperColor());
        }
    }

    /**
     * 刷新整个视图
     */
    @Override
    public void refreshContent(Rect invalidateRect) {
        if (released) {
            return;
        }
        // The background and title are refreshed before super invalidates the children, so the
        // redraw shows the current values.
        applyBackground();
        bindChapterName();
        super.refreshContent(invalidateRect);
    }

    @Override
    public void onPressMark(float curX, float curY, QDBookMarkItem markItem) {
        //unused
    }

    @Override
    public void onHide() {
        //unused
    }

    @Override
    public void onShow() {
        //unused
    }


    /**
     * 加载锁定页布局
     */
    private void inflateLockView() {
        // Inflated with a null parent, so the layout root's own params are ignored and the width
        // and height passed to addView apply.
        lockView = LayoutInflater.from(getContext()).inflate(ReaderResources.LayoutIds.v690_text_read_epub_downloading, null);
        lockTextView = lockView.findViewById(ReaderResources.ViewIds.text_read_buy_lock_text2);
        chapterNameView = (TextView) lockView.findViewById(ReaderResources.ViewIds.text_read_buy_chaptername);

        this.addView(lockView, width, height);
    }

    /**
     * The title view is filled with the book name. It is converted with TextConverter only when
     * the Big5 type is "1" and isFirstSwitchDefault is true. Any exception, including a refresh
     * before the views are inflated, is logged and swallowed, so refreshContent still reaches
     * super.
     */
    private void bindChapterName() {

        try {
            lockTextView.setVisibility(View.VISIBLE);
            // A null book name leaves the title view's current text unchanged.
            if (bookName != null) {
                if ("1".equals(userSetting.getBig5Type()) && userSetting.isFirstSwitchDefault()) {
                    chapterNameView.setText(textConverter.convert(bookName));
                } else {
                    chapterNameView.setText(bookName);
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    @Override
    public void setPageItem(PageInfo pageItem) {
        this.pageItem = pageItem;
    }

    @Override
    public void setCurrentPageIndex(int currentPageIndex) {

    }

    @Override
    public void setIsStartTTS(boolean isStartTTS) {

    }

    @Override
    public void setBatterPercent(float batterPercent) {
        if (footerView != null) {
            footerView.setBatteryPercent(batterPercent);
        }
    }

    @Override
    public void setPageCount(int pageCount) {
        if (footerView != null && pageItem != null) {
            if (pageItem.getCategory() == QDPageCategory.PAGE_CATEGORY_QD) {
                int pageIndex = pageItem.getPageIndex() + 1;
                int allPageCount = pageCount;
                String pageMatchStr = pageIndex + "/" + allPageCount;
                footerView.setPagerCountStr(pageMatchStr);
                footerView.setIsShowPageCount(true);
            } else {
                footerView.setIsShowPageCount(false);
            }
        }
    }

    @Override
    public void setPagePercent(float pagePercent) {
        if (footerView != null) {
            footerView.setPercent(pagePercent);
        }
    }

    @Override
    public void setChapterContent(ChapterContent2 chapterContent) {

    }

    @Override
    public void onReleaseMark(float curX, float curY, QDBookMarkItem markItem) {
        //unused
    }

    @Override
    public void setFooterVisible(boolean visibility) {
        //unused
    }

    @Override
    public void release() {
        super.release();
    }
}
