/*
 * Base for overlay pages drawn in the reader. It resolves the book from the shelf and keeps the
 * user settings and progress callback for subclasses. Drawing, touch, typeface, theme, source and
 * release are no-op hooks for subclasses to override. It also turns a cloud setting given in hours
 * into a free-reading window and checks a chapter's update time against it. BuyCallback lists the
 * events a purchase overlay reports to its host.
 */
package com.jaltelio.QDReader.readerengine.view.buy;

import android.graphics.Canvas;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.component.setting.CloudConfig;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.readerengine.callback.ProgressCallback;

import org.json.JSONObject;

/**
 * 章节覆盖层基类
 */
public class ChapterOverlay {
    protected QDReaderUserSetting userSetting;

    protected BookItem book;

    protected ProgressCallback chapterLoader;

    public ChapterOverlay(long bookId, QDReaderUserSetting userSetting, ProgressCallback loader) {
        // book is null when the shelf has no entry for the id, so subclasses check it before use.
        book = BookShelfManager.getInstance().findByQdBookId(bookId);
        this.chapterLoader = loader;
        this.userSetting = userSetting;
    }

    /**
     * 处理绘制事件
     */
    public void drawPage(Canvas canvas, ChapterItem chapterItem, JSONObject customData) {

    }

    /**
     * @param typeface 设置字体
     */
    public void setTypeface(Typeface typeface) {

    }

    /**
     * @param color 设置主题style
     */
    public void setThemeColor(int color) {

    }

    /**
     * 设置来源标记
     */
    public void setSource(String source) {

    }

    /**
     * 释放资源
     */
    public void release() {
    }

    /**
     * 处理触摸事件
     */
    public boolean handleTouch(MotionEvent event) {
        // The default of false leaves touches to the page.
        return false;
    }


    protected long getFreeReadWindowMillis() {
        // Reads FreeBalanceBuyHours and converts hours to milliseconds; for example 24 gives
        // 86,400,000. A missing or non-numeric value is logged and yields 0.
        String setting = CloudConfig.getInstance().getCloudSetting("FreeBalanceBuyHours");
        long hours = 0;
        try {
            hours = Long.parseLong(setting);
        } catch (Exception e) {
            Logger.exception(e);
        }

        long milliseconds = hours * 60 * 60 * 1000;
        return milliseconds;
    }

    protected boolean isWithinFreeWindow(ChapterItem item) {

        long checkTime = System.currentTimeMillis();
        long freeReadWindow = getFreeReadWindowMillis();

        // Compares the time since the chapter's UpdateTime with the window. With a window of 0 the
        // result is false unless UpdateTime lies in the future. item must not be null.
        boolean withinFreeWindow = checkTime - item.UpdateTime < freeReadWindow;

        return withinFreeWindow;
    }

    /**
     * Events a buy overlay sends its host: onBuyStart before a request, then onChapterUnlocked and
     * onBuySuccess on success or onLoadFailed on error. onLoginRequired carries whether the buy
     * button was tapped, and onActionRequested carries an action name such as BuyChapter.
     */
    public static interface BuyCallback {
        void onBuyStart();
        void onChapterUnlocked(long chapterId);
        void onActionRequested(String action);

        void onLoginRequired(boolean buyNeverLogin);
        void onLoadFailed();
        void onBuySuccess(String successMessage);

        void onBalanceNotify();
        void onRechargeRequested(String source);
        void onNewUserTipShown();
    }
}
