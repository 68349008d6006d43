/*
 * Converts dp values to pixels with the default display's metrics, and holds the fixed pixel sizes
 * the screenshot code lays out with. The metrics are read once, lazily, through the application
 * context held by ComicManager, and every later conversion shares them. The static size fields
 * call dpToPx while the class initialises, so that context must be available before any member of
 * this class is first used.
 */
package com.jaltelio.QDReader.comic.screenshot.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.jaltelio.QDReader.comic.bll.manager.ComicManager;
import com.jaltelio.QDReader.comic.util.DebugLog;

public class ScreenDimens {

    private static DisplayMetrics displayMetrics;

    /**
     * These are computed at class load in declaration order, each rounded to the nearest pixel;
     * for example, 3dp at density 1.5 gives (int)(4.5+0.5)=5.
     */
    public static final int dpTiny = dpToPx(3);
    public static final int dpSmall = dpToPx(30);
    public static final int dpMedium = dpToPx(20);
    public static final int dpHairline = dpToPx(1);

    public static DisplayMetrics getDisplayMetrics(){
        if(displayMetrics == null){
            synchronized(ScreenDimens.class){
                if(displayMetrics == null){
                    Display display = ((WindowManager)ComicManager.getInstance().getAppContext().getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    displayMetrics = new DisplayMetrics();
                    display.getMetrics(displayMetrics);
                }
            }
        }
        return displayMetrics;
    }

    /**
     * Adding 0.5 before truncating rounds non-negative results to the nearest pixel, while
     * dpToPxFloat keeps the unrounded product.
     */
    public static int dpToPx(float dp) {
        float scale = getDisplayMetrics().density;
        return (int)(dp * scale + 0.5f);
    }

    public static float dpToPxFloat(float dp) {
        float scale = getDisplayMetrics().density;
        return (dp * scale);
    }

    public static int defaultWidth = dpToPx(400 * 0.4f);
    public static int defaultHeight = dpToPx(117.8f);
    public static int smallPadding = dpToPx(35 * 0.4f);
    public static int padding = dpToPx(37.5f * 0.4f);
    public static int insetPadding = dpToPx(63 * 0.4f);
    /**
     * At density 2.0, defaultWidth of 160dp is 320px and insetPadding of 25.2dp is (int)50.9=50px,
     * so contentWidth is 320-100=220px.
     */
    public static int contentWidth = defaultWidth - insetPadding * 2;
    public static int contentHeight = defaultHeight - insetPadding * 2;

    public static int getBitmapWidth(Bitmap bitmap) {
        return bitmap == null ? defaultWidth : bitmap.getWidth();
    }

    public static int getBitmapHeight(Bitmap bitmap) {
        return bitmap == null ? defaultHeight : bitmap.getHeight();
    }

    /**
     * 屏宽
     */
    private static int screenWidth = 0;
    /**
     * 屏高
     */
    private static int screenHeight = 0;
    /**
     * 屏幕密度
     */
    private static float screenDensity = 0;

    /**
     * 第一次调用时初始化
     */
    public static synchronized int getScreenWidth() {
        // Zero doubles as the not-yet-read marker, so the first call fills width, height and
        // density together.
        if(screenWidth == 0){
            initScreenMetrics();
        }
        return screenWidth;
    }

    private static void initScreenMetrics(){
        screenWidth = getDisplayMetrics().widthPixels;
        screenHeight = getDisplayMetrics().heightPixels;
        screenDensity = getDisplayMetrics().density;


        if(DebugLog.isEnabled()){
            DebugLog.log("QDDoodleConstant", DebugLog.DEBUG, "width = "+ screenWidth + " , height = "+ screenHeight + " , mScreenDensity = "+ screenDensity);
        }
    }

}
