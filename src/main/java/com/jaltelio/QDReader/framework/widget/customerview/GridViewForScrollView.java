/*
 * A GridView that, when its layout height is wrap_content, measures with a very large AT_MOST
 * height, so every row is laid out at full size. This lets it show all its rows inside a scrolling
 * parent. Other heights use the normal measure.
 */
package com.jaltelio.QDReader.framework.widget.customerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.LinearLayout;

public class GridViewForScrollView extends GridView
{

    public GridViewForScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public GridViewForScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GridViewForScrollView(Context context)
    {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (getLayoutParams().height == LinearLayout.LayoutParams.WRAP_CONTENT)
        {
            // The top two bits of a measure spec carry the mode, so Integer.MAX_VALUE >> 2 is the
            // largest size that fits.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
            return;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
