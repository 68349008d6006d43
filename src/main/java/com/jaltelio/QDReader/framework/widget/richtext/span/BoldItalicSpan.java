/*
 * Styles text with a fixed 18dp size, fake bold and one fixed colour, and writes a size factor
 * from a six-step table into a Parcel. The factor is fixed at construction and is only used by
 * writeToParcel; the paint updates do not read it.
 */
package com.jaltelio.QDReader.framework.widget.richtext.span;

import android.graphics.Typeface;
import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.StyleSpan;

import com.jaltelio.QDReader.framework.core.util.DensityUtil;

public class BoldItalicSpan extends StyleSpan {

    private final float scale;
    private int level;
    private static final float[] SCALES = new float[]{
            1.5f,
            1.4f,
            1.3f,
            1.2f,
            1.1f,
            1.0f};

    public BoldItalicSpan() {
        this(1);
    }

    /**
     * Clamps level into 1..6 before indexing SCALES, so level 0 becomes 1 (factor 1.5) and level 9
     * becomes 6 (factor 1.0).
     */
    public BoldItalicSpan(int level) {
        super(Typeface.BOLD_ITALIC);
        this.level = level;
        if (this.level > SCALES.length) {
            this.level = SCALES.length;
        } else if(this.level <= 0) {
            this.level = 1;
        }
        this.scale = SCALES[this.level - 1];
    }

    @Override
    public int getSpanTypeId() {
        return getTypeId();
    }

    public int getTypeId() {
        return 3;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeScaleToParcel(dest, flags);
    }

    public void writeScaleToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.scale);
    }

    /**
     * Does not call the StyleSpan version, so the bold-italic typeface is not applied here, and
     * the bold look comes from setFakeBoldText.
     */
    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTextSize(DensityUtil.dp2px(18.0F));
        paint.setFakeBoldText(true);
        paint.setColor(0xFFCBB693);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTextSize(DensityUtil.dp2px(18.0F));
        paint.setFakeBoldText(true);
        paint.setColor(0xFFCBB693);
    }
}
