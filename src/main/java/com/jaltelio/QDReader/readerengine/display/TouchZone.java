/*
 * Static helpers that classify touch positions and movements into small integer codes for the
 * reader. The zone methods split the view into a 3×3 grid using integer thirds and read the
 * single-hand setting. isDebounced keeps the last accepted click time in a static field shared by
 * all callers.
 */
package com.jaltelio.QDReader.readerengine.display;

import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;

public class TouchZone {
    private static long lastClickTime;

    public static int compareX(float x1, float x2) {
        if (x1 > x2) {
            return 2;
        }
        if (x1 < x2) {
            return 1;
        }
        return 0;
    }

    public static int compareY(float y1, float y2) {
        // Vertical differences of 5 or less count as no movement.
        if (y1 - y2 > 5.0f) {
            return 1;
        }
        if (y2 - y1 > 5.0f) {
            return 2;
        }
        return 0;
    }

    public static int zoneOf(float x, float y, int width, int height) {
        boolean singlehand = QDReaderUserSetting.getInstance().getSingleHandMode() == 1;
        // With a width of 1080 the thirds fall at 360 and 720; the centre cell returns 3.
        if (x > width / 3 && x < (width / 3) * 2 && y > height / 3 && y < (height / 3) * 2) {
            return 3;
        }
        if (x > (width / 3) * 2 || (x > width / 3 && y > (height / 3) * 2)) {
            return 2;
        }
        // In single-hand mode, every tap not already classified above returns 2.
        if (singlehand) {
            return 2;
        }
        if (x < width / 3) {
            return 1;
        }
        // Points lying exactly on a third boundary fall through to 0.
        return (x > width / 3 && x < (width / 3) * 2 && y < height / 3) ? 1 : 0;
    }

    public static int zoneOfVertical(float x, float y, int width, int height) {
        boolean singlehand = QDReaderUserSetting.getInstance().getSingleHandMode() == 1;
        if (x > width / 3 && x < (width / 3) * 2 && y > height / 3 && y < (height / 3) * 2) {
            return 3;
        }
        // Anything below the top third, apart from the centre cell, returns 2; y exactly at
        // height/3 gives 0.
        if (y > height / 3) {
            return 2;
        }
        if (y < height / 3) {
            if (singlehand) {
                return 2;
            }
            return 1;
        }
        return 0;
    }

    public static int swipeDirection(float x, float y, float xDown, float yDown, int width) {
        if (x - xDown > 20.0f) {
            return 2;
        }
        // A rightward move must exceed 20 to return 2. A leftward move over 10, or a vertical move
        // over 10 in the right third, returns 1.
        if (xDown - x > 10.0f || (x > (width * 2) / 3 && Math.abs(y - yDown) > 10.0f)) {
            return 1;
        }
        return 0;
    }

    public static boolean isDebounced() {
        long time = System.currentTimeMillis();
        // A call within 500 ms of the last accepted one returns true and leaves the stored time
        // unchanged, so the window counts from the last accepted click.
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
