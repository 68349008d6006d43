/*
 * A clickable banner, inflated from view_fan_festival, that starts hidden. When it is tapped, it
 * opens jumpUrl through the host BaseActivity if the URL is not empty, so the Context passed in
 * must be a BaseActivity.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;

public class FanFestivalView extends LinearLayout implements View.OnClickListener {
    private TextView contentText;
    private BaseActivity activity;
    private LayoutInflater inflater;
    private View bottomGapView;
    private View bottomLine;
    private String jumpUrl;

    private boolean isShowBottomGap = false;

    public FanFestivalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (BaseActivity) context;
        initView();
    }

    public void setIsShowBottomGapView(boolean isShowBottomGap) {
        // The flag is only stored here; nothing in this class reads it.
        this.isShowBottomGap = isShowBottomGap;
    }

    private void initView() {
        setOrientation(VERTICAL);
        inflater = LayoutInflater.from(activity);
        // With attachToRoot set to true, the layout's children are added straight into this
        // vertical LinearLayout.
        inflater.inflate(R.layout.view_fan_festival, this, true);
        contentText = (TextView) findViewById(R.id.content_txt);
        bottomGapView = findViewById(R.id.bottom_gap_view);
        bottomLine = findViewById(R.id.bottom_line);
        setOnClickListener(this);

        // The banner stays hidden until some caller changes its visibility.
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // A null or empty jumpUrl makes the tap do nothing.
        if (!TextUtils.isEmpty(jumpUrl)) {
            activity.openLink(jumpUrl);
        }
    }
}
