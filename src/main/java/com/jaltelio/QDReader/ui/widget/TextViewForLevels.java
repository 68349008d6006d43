/*
 * Shows a centred label whose background reflects a level. setLevel picks a left-to-right gradient
 * from two parallel colour tables for levels 0 through 10, a fixed drawable for level 100, and a
 * single fallback colour for anything else. Gradient backgrounds get rounded corners.
 */
package com.jaltelio.QDReader.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.traditional.R;

@SuppressLint("AppCompatCustomView")
public class TextViewForLevels extends TextView {
    /**
     * Starts at -2, so the first setLevel with any other value builds a background.
     */
    private int level = -2;
    private Context context;

    /**
     * Eleven start colours indexed by level, with several neighbouring levels sharing one colour.
     * Both tables are read from the application context when each instance is created, and they
     * must stay the same length because only startColors bounds the index.
     */
    private int[] startColors = new int[]{
            ContextCompat.getColor(AppContext.getInstance(), R.color.level_reader_jianxi_start),
            ContextCompat.getColor(AppContext.getInstance(), R.color.level_reader_zhishi_dizi_xuetu_start),
            ContextCompat.getColor(AppContext.getInstance(), R.color.level_reader_zhishi_dizi_xuetu_start),
            ContextCompat.getColor(AppContext.getInstance(), R.color.level_reader_zhishi_dizi_xuetu_start),
            ContextCompat.getColor(AppContext.getInstance(), R.color.level_reader_hufa_tangzhu_duozhu_start),
            ContextCompat.getColor(AppContext.getInstance(), R.color.level_reader_hufa_tangzhu_duozhu_start),
            ContextCompat.getColor(AppContext.getInstance(), R.color.level_reader_hufa_tangzhu_duozhu_start),
            ContextCompat.getColor(AppContext.getInstance(), R.color.level_reader_zongshi_zhangmen_zhanglao_start),
            ContextCompat.getColor(AppContext.getInstance(), R.color.level_reader_zongshi_zhangmen_zhanglao_start),
            ContextCompat.getColor(AppContext.getInstance(), R.color.level_reader_zongshi_zhangmen_zhanglao_start),
            ContextCompat.getColor(AppContext.getInstance(), R.color.level_reader_mengzhu_start)};

    private int[] endColors = new int[]{
            ContextCompat.getColor(AppContext.getInstance(), R.color.level_reader_jianxi_end),
            ContextCompat.getColor(AppContext.getInstance(), R.color.level_reader_zhishi_dizi_xuetu_end),
            ContextCompat.getColor(AppContext.getInstance(), R.color.level_reader_zhishi_dizi_xuetu_end),
            ContextCompat.getColor(AppContext.getInstance(), R.color.level_reader_zhishi_dizi_xuetu_end),
            ContextCompat.getColor(AppContext.getInstance(), R.color.level_reader_hufa_tangzhu_duozhu_end),
            ContextCompat.getColor(AppContext.getInstance(), R.color.level_reader_hufa_tangzhu_duozhu_end),
            ContextCompat.getColor(AppContext.getInstance(), R.color.level_reader_hufa_tangzhu_duozhu_end),
            ContextCompat.getColor(AppContext.getInstance(), R.color.level_reader_zongshi_zhangmen_zhanglao_end),
            ContextCompat.getColor(AppContext.getInstance(), R.color.level_reader_zongshi_zhangmen_zhanglao_end),
            ContextCompat.getColor(AppContext.getInstance(), R.color.level_reader_zongshi_zhangmen_zhanglao_end),
            ContextCompat.getColor(AppContext.getInstance(), R.color.level_reader_mengzhu_end)};

    public TextViewForLevels(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Text is set before the level so that level 100 can clear it; in the reverse order the text
     * would overwrite the cleared state.
     */
    public TextViewForLevels(Context context, int level, CharSequence text) {
        super(context);
        this.context = context;
        setText(text);
        setLevel(level);
        init();
    }

    public TextViewForLevels(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public TextViewForLevels(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        this.setGravity(Gravity.CENTER);
    }

    /**
     * Rebuilds the background only when the level changes, so repeated calls with the same value
     * do nothing.
     */
    public void setLevel(int level) {
        if (this.level != level) {
            this.level = level;
            setBackgroundDrawable(getDrawableByLevel());
        }
    }

    private Drawable getDrawableByLevel() {
        GradientDrawable shapeDrawable;
        // The valid index range is 0 to length minus 1. Level 3 uses the pair at index 3, while -1
        // or 11 falls through to the else branch.
        if (level > -1 && level < startColors.length) {
            shapeDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{startColors[level], endColors[level]});
        } else {
            // Level 100 uses the v7_ic_zuojia drawable instead of a gradient and blanks the text,
            // skipping the corner rounding.
            if (level == 100) {
                this.setText("");
                return ContextCompat.getDrawable(context, R.drawable.v7_ic_zuojia);
            }
            // Any other out-of-range level gets a flat gradient with the same colour at both ends.
            shapeDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor("#e6c685"), Color.parseColor("#e6c685")});
        }
        // Corner radius of 2 dp, converted to pixels.
        shapeDrawable.setCornerRadius(DensityUtil.dp2px(2.0F));
        return shapeDrawable;
    }
}
