/*
 * Adapts the epub paint context to Android drawing. One TextPaint holds the current font and color
 * and serves both text measurement and drawing, and one Paint holds the fill color for rectangles.
 * Image calls fit each image into the screen or the text area by asking the image data for a
 * scaled bitmap and reading its size. Draw calls do nothing when given a null canvas or empty
 * text.
 */
package com.jaltelio.QDReader.readerengine.epubsupport.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import format.epub.common.text.model.ZLTextMetrics;
import format.epub.common.utils.ZLColor;
import format.epub.paint.ZLPaintContext;
import format.epub.view.ImageElement;

/**
 * The paint context of an epub page: the text area of contentWidth x contentHeight, inside a
 * screen of screenWidth x screenHeight with the given side margins.
 */
public class PageLayout extends ZLPaintContext {

    private final int contentWidth;
    private final int contentHeight;
    private final int scrollbarWidth;
    private final int screenWidth;
    private final int screenHeight;
    private final int leftMargin;
    private final int rightMargin;
    /**
     * Shared by measuring and drawing, so text measured after setFontInternal uses the same font
     * it will be drawn with.
     */
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint();

    public PageLayout(int contentWidth, int contentHeight, int scrollbarWidth, int screenWidth,
                      int screenHeight, int leftMargin, int rightMargin) {
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
        this.scrollbarWidth = scrollbarWidth;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.leftMargin = leftMargin;
        this.rightMargin = rightMargin;
        textPaint.setLinearText(false);
        textPaint.setSubpixelText(true);
    }

    @Override
    public int getWidth() {
        // Example: content 600, margins 30 and 30, and a scrollbar of 12 give 600 + 30 + 30 - 12 =
        // 648.
        return contentWidth + leftMargin + rightMargin - scrollbarWidth;
    }

    @Override
    public int getHeight() {
        return contentHeight;
    }

    @Override
    public int getLeftMargin() {
        return leftMargin;
    }

    @Override
    public int getRightMargin() {
        return rightMargin;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    @Override
    protected void setFontInternal(String family, int size, boolean bold, boolean italic,
                                   boolean underline, boolean strikeThrough, boolean smallCaps) {
        // The bold and italic bits combine, so both true gives BOLD | ITALIC, which is
        // Typeface.BOLD_ITALIC; smallCaps is ignored.
        int style = (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0);
        textPaint.setTypeface(Typeface.create(family, style));
        textPaint.setTextSize(size);
        textPaint.setUnderlineText(underline);
        textPaint.setStrikeThruText(strikeThrough);
    }

    @Override
    public void setTextColor(ZLColor color) {
        if (color != null) {
            // The alpha byte is forced to 0xFF, so colors always draw opaque; a null color keeps
            // the previous one.
            textPaint.setColor(0xFF000000 | color.getIntValue());
        }
    }

    @Override
    public void setFillColor(ZLColor color) {
        if (color != null) {
            fillPaint.setColor(0xFF000000 | color.getIntValue());
        }
    }

    @Override
    public void clear(ZLColor color, Canvas canvas) {
        if (color != null && canvas != null) {
            canvas.drawColor(0xFF000000 | color.getIntValue());
        }
    }

    @Override
    public void fillRectangle(float x0, float y0, float x1, float y1, Canvas canvas) {
        if (canvas != null) {
            // Corners are sorted, so a rectangle given with x1 < x0 or y1 < y0 still draws.
            canvas.drawRect(Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1), fillPaint);
        }
    }

    @Override
    public float getStringWidth(char[] string, int offset, int length) {
        // A length of zero or less returns 0 without touching the paint.
        return length <= 0 ? 0 : textPaint.measureText(string, offset, length);
    }

    @Override
    protected float getSpaceWidthInternal() {
        return textPaint.measureText(" ");
    }

    @Override
    protected float getStringHeightInternal() {
        // Uses the text size rather than the font metrics, so it can differ from getFontHeight.
        return textPaint.getTextSize();
    }

    @Override
    protected float getDescentInternal() {
        return textPaint.descent();
    }

    @Override
    public float getFontHeight() {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Ascent is negative, so this is the full line box: an ascent of -28 and a descent of 7
        // give 35.
        return metrics.descent - metrics.ascent;
    }

    @Override
    public float getBaselineOffset() {
        // Positive distance from the top of a line to its baseline.
        return -textPaint.ascent();
    }

    @Override
    public void drawString(float x, float y, char[] string, int offset, int length, Canvas canvas) {
        if (canvas != null && length > 0) {
            canvas.drawText(string, offset, length, x, y, textPaint);
        }
    }

    @Override
    public float getImageWidth(ImageElement image, ZLTextMetrics metrics, ScalingType type) {
        int[] size = imageSize(image, metrics, type);
        return size == null ? 0 : size[0];
    }

    @Override
    public float getImageHeight(ImageElement image, ZLTextMetrics metrics, ScalingType type) {
        int[] size = imageSize(image, metrics, type);
        return size == null ? 0 : size[1];
    }

    @Override
    public void drawImage(float x, float y, ImageElement image, ZLTextMetrics metrics,
                          ScalingType type, Canvas canvas) {
        int[] size = imageSize(image, metrics, type);
        if (canvas == null || size == null || image.imageData == null) {
            return;
        }
        // The bitmap is fetched again at the size the first scaled bitmap in imageSize came back
        // with.
        Bitmap bitmap = image.imageData.getScaledBitmap(size[0], size[1], type);
        if (bitmap != null && !bitmap.isRecycled()) {
            // The image's bottom edge sits at y, so y acts as a baseline.
            canvas.drawBitmap(bitmap, x, y - bitmap.getHeight(), null);
        }
    }

    /**
     * The box an image is fitted into: the page for a full-screen image, else the text area.
     */
    private int[] imageSize(ImageElement image, ZLTextMetrics metrics, ScalingType type) {
        if (image == null || image.imageData == null) {
            return null;
        }
        // Full-screen images fit the whole screen; others fit the metrics text width, or
        // contentWidth when metrics is null, and the content height.
        int width = type == ScalingType.FULLSCREEN ? screenWidth : (metrics != null ? metrics.getTextWidth() : contentWidth);
        int height = type == ScalingType.FULLSCREEN ? screenHeight : contentHeight;
        Bitmap bitmap = image.imageData.getScaledBitmap(width, height, type);
        // Width and height are read from the scaled bitmap, so getImageWidth and getImageHeight
        // each call getScaledBitmap.
        return bitmap == null ? null : new int[]{bitmap.getWidth(), bitmap.getHeight()};
    }
}
