/*
 * Grid that, after its children are drawn, paints a gray vertical divider on the right edge of
 * each cell except the last in a row, inset 18dp from the cell's top and bottom.
 */
package com.jaltelio.QDReader.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.widget.customerview.GridViewForScrollView;
import com.jaltelio.QDReader.traditional.R;

public class CategoryGridViewForScrollview extends GridViewForScrollView
{
    public CategoryGridViewForScrollview(android.content.Context context
            , android.util.AttributeSet attrs
            , int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public CategoryGridViewForScrollview(android.content.Context context, android.util.AttributeSet attrs)
    {
        super(context, attrs);
    }


    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);

        View view = getChildAt(0);
        int comlums = 1;

        if (view != null && view.getWidth() > 0)
        {
            int width = getWidth();
            // Columns are inferred from the first child's width. Example: a 1080px grid with 270px
            // cells gives 4, so positions 3, 7 and 11 get no line. With no first child, or a zero
            // width, the count stays 1, so every position is skipped and nothing is drawn.
            comlums = width / view.getWidth();
        }

        final int count = getChildCount();

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.color_dadada));

        for (int position = 0; position < count; ++position) {
            final View child = getChildAt(position);

            // No divider after the last item of a row
            if ((position + 1) % comlums == 0) {
                continue;
            }

            canvas.drawLine(child.getRight(), child.getTop() + DensityUtil.dpToPx(18.0F), child.getRight(),
                    child.getBottom() - DensityUtil.dpToPx(18.0F), paint);


        }
    }

}
