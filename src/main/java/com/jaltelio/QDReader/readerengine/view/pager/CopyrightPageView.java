package com.jaltelio.QDReader.readerengine.view.pager;

import android.content.Context;
import android.graphics.Bitmap;

import com.jaltelio.QDReader.component.entity.QDBookMarkItem;
import com.jaltelio.QDReader.readerengine.entity.ChapterContent2;
import com.jaltelio.QDReader.readerengine.entity.qd.BookDetail;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;
import com.jaltelio.QDReader.readerengine.view.content.QDCoverContentView;

public class CopyrightPageView extends BasePageView {

    private QDCoverContentView copyrightView;

    public CopyrightPageView(Context context, int width, int height) {
        super(context, width, height);
    }

    @Override
    public void buildContent() {
        // Book id and tag are read when the view is created, so they must be set before
        // buildContent.
        copyrightView = new QDCoverContentView(getContext(), width, height, readerStyle);
        copyrightView.setQDBookId(bookId);
        copyrightView.setTag(getTag());
        // Sized explicitly to the width and height given at construction rather than matching the
        // parent.
        this.addView(copyrightView, width, height);
    }

    @Override
    public void setPageItem(PageInfo pageItem) {
        //unused
    }

    @Override
    public void setCurrentPageIndex(int currentPageIndex) {
        //unused
    }

    @Override
    public void setBatterPercent(float batterPercent) {
        //unused
    }

    @Override
    public void setPageCount(int pageCount) {
        //unused
    }

    @Override
    public void setIsStartTTS(boolean isStartTTS) {
        //unused
    }

    @Override
    public void setPagePercent(float pagePercent) {
        //unused
    }

    @Override
    public void setChapterContent(ChapterContent2 chapterContent) {
        if (chapterContent != null) {
            // The BookDetail is built from toString() of the chapter content; a null content
            // passes nothing to the view.
            BookDetail bookDetailItem = new BookDetail(chapterContent.toString());
            if (copyrightView != null) {
                copyrightView.setCopyRightItem(bookDetailItem);
            }
        }
    }

    @Override
    public void setCoverBitmap(Bitmap coverBitmap) {
        if (copyrightView != null) {
            copyrightView.setCoverBitmap(coverBitmap);
        }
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
