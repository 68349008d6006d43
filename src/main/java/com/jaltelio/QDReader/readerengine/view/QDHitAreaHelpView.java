/*
 * Draws a three-by-three grid over the whole view. Each cell is shaded by the zone TouchZone gives
 * for the cell's centre, so the shading follows whatever sorting TouchZone applies. White lines
 * are then drawn on the cell borders, and hide() takes the view out of the layout.
 */
package com.jaltelio.QDReader.readerengine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.jaltelio.QDReader.readerengine.display.TouchZone;

/**
 * Shows the reader's tap areas over the page, as TouchZone sorts taps: previous page (1), next
 * page (2) and the menu in the centre (3). Each screen cell is shaded by the area it belongs to.
 */
public class QDHitAreaHelpView extends View {

    /**
     * Black at falling alpha: the previous-page area is darkest and the menu area lightest, so the
     * three areas can be told apart.
     */
    private static final int COLOR_PREV = Color.argb(160, 0, 0, 0);
    private static final int COLOR_NEXT = Color.argb(110, 0, 0, 0);
    private static final int COLOR_MENU = Color.argb(60, 0, 0, 0);

    private final Paint areaPaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QDHitAreaHelpView(Context context) {
        super(context);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(2.0f);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Skips drawing until layout gives the view a size, so TouchZone never gets a zero width
        // or height.
        if (width <= 0 || height <= 0) {
            return;
        }
        int cellWidth = width / 3;
        int cellHeight = height / 3;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                int left = col * cellWidth;
                int top = row * cellHeight;
                // The last column and row take the remainder of the integer division. With width
                // 1081 the cells are 360 wide and the last column runs from 720 to 1081, so the
                // grid reaches the edge.
                int right = col == 2 ? width : left + cellWidth;
                int bottom = row == 2 ? height : top + cellHeight;
                int zone = TouchZone.zoneOf((left + right) / 2f, (top + bottom) / 2f, width, height);
                // Any zone other than 1 or 3 is shaded as next page.
                areaPaint.setColor(zone == 1 ? COLOR_PREV : zone == 3 ? COLOR_MENU : COLOR_NEXT);
                canvas.drawRect(left, top, right, bottom, areaPaint);
            }
        }
        // The lines sit on the integer cell borders, not at exact thirds, so they match the shaded
        // rects.
        canvas.drawLine(cellWidth, 0, cellWidth, height, linePaint);
        canvas.drawLine(cellWidth * 2, 0, cellWidth * 2, height, linePaint);
        canvas.drawLine(0, cellHeight, width, cellHeight, linePaint);
        canvas.drawLine(0, cellHeight * 2, width, cellHeight * 2, linePaint);
    }
}
