/*
 * Shows a book item as an inline picture. When first needed, it renders the BookItemData to a
 * bitmap, scales it to the usable screen width and caches the drawable. getSize reuses that
 * drawable to reserve its width and to make the line exactly as tall as the image.
 */
package com.jaltelio.QDReader.framework.widget.richtext.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.widget.R2;
import com.jaltelio.QDReader.framework.widget.richtext.b.BookItemData;
import com.jaltelio.QDReader.framework.widget.richtext.bookitem.BookItemRenderer;

public class LazyDrawableSpan extends DynamicDrawableSpan {

    protected int smallPadding = 0;
    protected int padding = 0;
    protected int ascentOffset = 0;

    protected BookItemData source;
    protected Drawable cachedDrawable;
    protected Context context;

    public LazyDrawableSpan(Context context) {
        super();
        this.context = context;
        initDimensions();
    }

    public LazyDrawableSpan(Context context, BookItemData source) {
        super();
        this.context = context;
        this.source = source;
        initDimensions();
    }

    private void initDimensions() {
        if (context != null) {
            padding = context.getResources().getDimensionPixelSize(R2.Dimen.length_16);
            smallPadding = context.getResources().getDimensionPixelSize(R2.Dimen.length_2);
            ascentOffset = 0;
        }
    }


    @Override
    public Drawable getDrawable() {
        Drawable d = null;
        if (cachedDrawable != null) {
            d = cachedDrawable;
        } else if (source != null) {
            try {
                Bitmap b = BookItemRenderer.renderItem(context, source);
                d = new BitmapDrawable(context.getResources(), b);
                int width = ScreenUtil.getScreenWidth() - padding * 2 - smallPadding * 2;
                // Height keeps the bitmap's aspect ratio at the target width, e.g. 600x200 at
                // width 972 gives 324. A zero intrinsic width throws here and leaves the drawable
                // with its default empty bounds.
                int height = d.getIntrinsicHeight() * width / d.getIntrinsicWidth();

                // The drawable is shifted right by smallPadding, so its right edge, and the width
                // getSize reports, is width + smallPadding.
                d.setBounds(0 + smallPadding, 0,
                        width + smallPadding, height);
            } catch (Exception e) {
                // rendering failed; keep whatever drawable was built so far
            }
        }

        // A null result is stored too, and since the cache check skips null, a missing or failed
        // render is tried again on each call.
        cachedDrawable = d;

        return d;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontHeight) {
        Drawable d = getDrawable();
        int rtn = 0;
        if (d != null) {
            Rect rect = d.getBounds();

            if (fontHeight != null) {
                // With ascentOffset 0, the line spans exactly the image height above the baseline
                // and nothing below it.
                fontHeight.ascent = -rect.bottom + ascentOffset;
                fontHeight.descent = 0 + ascentOffset * 2;

                fontHeight.top = fontHeight.ascent;
                fontHeight.bottom = fontHeight.descent;
            }

            rtn = rect.right;
        }
        // The result is 0 when no drawable exists, so the span then takes no width.
        return rtn;
    }
}
