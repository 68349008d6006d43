/*
 * Compact listen-count badge for an audio cover. It is a horizontal row holding a number and a
 * unit suffix, both taken from NumberFormatUtil, on a shaded background.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.traditional.R;

/**
 * 收听计数封面标签
 */
public class AudioPlayCountView extends LinearLayout {
    private TextView countView;
    private TextView unitView;

    public AudioPlayCountView(Context context) {
        super(context);
        init();
    }

    public AudioPlayCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AudioPlayCountView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Inflates with attachToRoot true, so the layout's views become children of this LinearLayout
     * and can be found directly. The 6dp padding is applied to the left and right sides only.
     */
    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = DensityUtil.dp2px(6f);
        setPadding(padding, 0, padding, 0);
        setBackgroundResource(R.drawable.bg_audio_cover_shade);

        LayoutInflater.from(getContext()).inflate(R.layout.view_audio_play_count, this, true);
        countView = (TextView) findViewById(R.id.tvPlayCount);
        unitView = (TextView) findViewById(R.id.tvPlayCountUnit);
        TextViewUtil.applyRegularFont(countView);
        TextViewUtil.applyRegularFont(unitView);
    }

    /**
     * ifCountZero lowers the threshold from 1 to 0: a count of 0 is shown when it is true and
     * hidden when it is false, and negative counts are always hidden.
     */
    public void setPlayCount(long count,boolean ifCountZero) {
        if (count >= (ifCountZero ? 0 : 1)) {
            setVisibility(VISIBLE);
            String formatCount = NumberFormatUtil.formatCountWithUnit(count, false);
            countView.setText(formatCount);
            unitView.setText(NumberFormatUtil.getUnitSuffix(count));
        } else {
            setVisibility(GONE);
        }
    }
}
