/*
 * Fills each line box collected by a BorderStyleNode with one colour. Each box is first moved to
 * screen coordinates and then clipped to the area inside the four margins.
 */
package format.epub.view.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

/**
 * Draws the background colour of a bordered block over the boxes of its lines.
 */
public class BackgroundStyle {

    private final BorderStyleNode node;
    /**
     * One Paint per style, with its colour set once in the constructor.
     */
    private final Paint paint = new Paint();

    public BackgroundStyle(BorderStyleNode node, int color) {
        this.node = node;
        paint.setColor(color);
    }

    /**
     * Line boxes are relative to the text area, so they are moved by the left margin and by
     * offsetY, the top of the text on the screen.
     */
    public void draw(Canvas canvas, int screenWidth, int screenHeight, int topMargin,
                     int rightMargin, int bottomMargin, int leftMargin, float offsetY) {
        if (canvas == null || node == null) {
            return;
        }
        List<RectF> areas = node.getAreas();
        // Example: a box from 10 to 40 with offsetY 100 and topMargin 120 becomes 110 to 140 on
        // screen, then is clipped to 120 to 140.
        for (RectF area : areas) {
            float top = Math.max(topMargin, area.top + offsetY);
            float bottom = Math.min(screenHeight - bottomMargin, area.bottom + offsetY);
            float left = Math.max(leftMargin, area.left + leftMargin);
            float right = Math.min(screenWidth - rightMargin, area.right + leftMargin);
            // A box wholly outside the margins clips to zero or negative size and is skipped.
            if (bottom > top && right > left) {
                canvas.drawRect(left, top, right, bottom, paint);
            }
        }
    }
}
