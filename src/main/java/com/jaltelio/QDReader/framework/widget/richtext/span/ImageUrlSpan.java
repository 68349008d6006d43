/*
 * Shows a remote image inside a TextView's text. The span starts with a transparent placeholder
 * and requests the bitmap from getDrawable. On success it swaps in its own drawable and sets the
 * view's text again, so layout runs with the real size. getSize records the span's end offset so
 * the cursor can be placed after the image once it loads. toJson reports the URL and the loaded
 * bitmap's pixel size.
 */
package com.jaltelio.QDReader.framework.widget.richtext.span;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideImageLoaderConfig;
import com.jaltelio.QDReader.framework.imageloader.ImageLoader;
import com.jaltelio.QDReader.framework.widget.R2;
import com.jaltelio.QDReader.framework.widget.richtext.RichEditText;

import java.lang.reflect.Field;

public class ImageUrlSpan extends ImageSpan {

    protected int smallPadding = 0;
    protected int padding = 0;
    protected int verticalPadding = 0;

    protected Context context;

    String imageUrl;
    int width, height;
    int offsetY, offsetX;
    int end;
    private boolean loaded;
    TextView textView;
    /**
     * When true, the first successful load moves the selection to end and then clears this flag;
     * textView must then be a RichEditText.
     */
    boolean moveCursor;



    public ImageUrlSpan(Context context) {
        super(context, R2.Color2.transparent);
        this.context = context;
        initDimensions();
    }

    public ImageUrlSpan(Context context, String imageUrl, TextView selectText, boolean moveCursor) {
        super(context, R2.Color2.transparent);
        textView = selectText;
        this.moveCursor = moveCursor;
        this.context = context;
        this.imageUrl = imageUrl;
        initDimensions();
    }

    private void initDimensions() {
        if (context != null) {
            padding = context.getResources().getDimensionPixelSize(R2.Dimen.length_16);
            smallPadding = context.getResources().getDimensionPixelSize(R2.Dimen.length_2);
            verticalPadding = context.getResources().getDimensionPixelSize(R2.Dimen.length_12);
        }
    }

    @Override
    public Drawable getDrawable() {
        // Until a load succeeds, every call starts another preload, even after a failure or a
        // reflection error, because only the success path sets loaded. The call returns whatever
        // the superclass holds at that moment, which is the placeholder until the swap.
        if (!loaded && textView != null) {
            // Usable width is the screen width minus both paddings and both small paddings, e.g.
            // 1080 - 2*48 - 2*6 = 972.
            final int max_width = ScreenUtil.getScreenWidth() - this.padding * 2 - smallPadding * 2;

            ImageLoader.preload(textView.getContext(), imageUrl, new GlideImageLoaderConfig.LoadCallback() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    Resources resources = textView.getContext().getResources();
                    if (bitmap != null) {
                        height = bitmap.getHeight();
                        width = bitmap.getWidth();

                        int side_space = 0;
                        if (max_width > bitmap.getWidth()) {
                            side_space = (max_width - bitmap.getWidth()) / 4;
                        }

                        BitmapDrawable d = new BitmapDrawable(resources, bitmap);
                        // Bounds span the full usable width and run from verticalPadding to the
                        // bitmap height plus 2 * verticalPadding. With CENTER gravity the bitmap
                        // is drawn at its own size in the middle of that box, not stretched.
                        d.setBounds(0, verticalPadding, max_width, bitmap.getHeight() + verticalPadding * 2);
                        d.setGravity(Gravity.CENTER);

                        try {
                            // Replace the placeholder drawable and drop the cached reference so the loaded image is used
                            Field drawableField = ImageSpan.class.getDeclaredField("mDrawable");
                            drawableField.setAccessible(true);
                            drawableField.set(ImageUrlSpan.this, d);

                            Field drawableRefField = DynamicDrawableSpan.class.getDeclaredField("mDrawableRef");
                            drawableRefField.setAccessible(true);
                            drawableRefField.set(ImageUrlSpan.this, null);

                            loaded = true;
                            // Setting the same text again makes the TextView measure its spans
                            // afresh, so getSize sees the new bounds.
                            textView.setText(textView.getText());

                            if (moveCursor) {
                                ((RichEditText)textView).setSelection(end);
                                moveCursor = false;
                            }
                        } catch (IllegalAccessException e) {
                            ThrowableExtension.printStackTrace(e);
                        } catch (NoSuchFieldException e) {
                            ThrowableExtension.printStackTrace(e);
                        }

                    }
                }

                @Override
                public void onFailure(Exception e) {

                }
            });

        }
        return super.getDrawable();
    }

    /**
     * Downscales to scaledWidth and keeps the aspect ratio, e.g. 2000x1000 with scaledWidth 1000
     * gives 1000x500. A target wider than the source returns the source unchanged, so this never
     * upscales.
     */
    public static Bitmap scaleBitmap(Bitmap source, int scaledWidth) {
            int width = source.getWidth();
            int height = source.getHeight();
        if (scaledWidth <= width) {
            float scaleWidth = ((float) scaledWidth) / width;
            float scaleHeight = scaleWidth;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            source = Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
        }
        return source;
    }

    /**
     * Width and height stay 0 until a load succeeds, and they are written as quoted strings, not
     * numbers.
     */
    public String toJson() {
        return "{\"Url\":\"" + this.imageUrl + "\"," +
                "\"Width\":\"" + this.width + "\"," +
                "\"Height\":\"" + this.height + "\"}";
    }

    public void setOffset(int offsetX, int offsetY) {
        this.offsetY = offsetY;
        this.offsetX = offsetX;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        // Stores the span's end offset for the cursor move that follows a successful load.
        this.end = end;
        return super.getSize(paint, text, start, end, fontMetricsInt);
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
