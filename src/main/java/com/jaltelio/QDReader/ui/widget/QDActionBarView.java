/*
 * Builds the whole bar in code in init: back button, title, right text and right image are added
 * to this RelativeLayout, then the dark style is applied. The two right-hand views share the right
 * edge, so the setters show one and hide the other. Listeners are attached per view, and
 * setChildOnClickListener covers both right views at once.
 */
package com.jaltelio.QDReader.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.traditional.R;

/**
 * Title bar with a back button on the left, a centred title, and a text and an image button on
 * the right. Clicks reach the listeners with the view ids tvBackBtn, tvRightBtn and ivRightImage.
 * Style 0 is the light style for dark backgrounds; any other style is the dark default.
 */
public class QDActionBarView extends RelativeLayout {
    private TextView backButton;
    private TextView titleView;
    private TextView rightTextView;
    private ImageView rightImageView;

    public QDActionBarView(Context context) {
        super(context);
        init(context);
    }

    public QDActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // 16dp side padding for every button.
        int padding = dp(16);

        backButton = new TextView(context);
        // These ids let one shared listener tell the views apart.
        backButton.setId(R.id.tvBackBtn);
        backButton.setGravity(Gravity.CENTER_VERTICAL);
        backButton.setPadding(padding, 0, padding, 0);
        LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        backParams.addRule(ALIGN_PARENT_LEFT);
        addView(backButton, backParams);

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // The title is centred on the whole bar, whatever width the buttons take.
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);

        rightTextView = new TextView(context);
        rightTextView.setId(R.id.tvRightBtn);
        rightTextView.setGravity(Gravity.CENTER_VERTICAL);
        rightTextView.setPadding(padding, 0, padding, 0);
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Hidden until setRightTextviewStr is called.
        rightTextView.setVisibility(GONE);
        LayoutParams rightTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightTextParams.addRule(ALIGN_PARENT_RIGHT);
        addView(rightTextView, rightTextParams);

        rightImageView = new ImageView(context);
        rightImageView.setId(R.id.ivRightImage);
        rightImageView.setScaleType(ImageView.ScaleType.CENTER);
        rightImageView.setPadding(padding, 0, padding, 0);
        rightImageView.setVisibility(GONE);
        LayoutParams rightImageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Same edge as the right text, so only one of the two is shown at a time.
        rightImageParams.addRule(ALIGN_PARENT_RIGHT);
        addView(rightImageView, rightImageParams);

        // Starts in the dark style until setStyle(0) is called.
        setStyle(1);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setStyle(int style) {
        boolean light = style == 0;
        int textColor = light ? Color.WHITE : Color.BLACK;
        titleView.setTextColor(textColor);
        rightTextView.setTextColor(textColor);
        // The arrow sits left of the back button's text; only the title and right text change
        // colour, not the image.
        backButton.setCompoundDrawablesWithIntrinsicBounds(
                light ? R.drawable.v7_ic_zuojiantou_baise : R.drawable.v7_ic_zuojiantou_heise, 0, 0, 0);
    }

    public void setActionBarBgDrawable(Drawable drawable) {
        setBackgroundDrawable(drawable);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setBackButtonOnClickListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    /**
     * Showing text hides the image.
     */
    public void setRightTextviewStr(String text) {
        rightTextView.setText(text);
        rightTextView.setVisibility(VISIBLE);
        rightImageView.setVisibility(GONE);
    }

    /**
     * setChildOnClickListener also sets this view's listener; whichever call comes last wins.
     */
    public void setRightTvButtonOnClickListener(View.OnClickListener listener) {
        rightTextView.setOnClickListener(listener);
    }

    /**
     * Showing an image hides the text.
     */
    public void setRightImageviewDrawable(int resId) {
        rightImageView.setImageResource(resId);
        rightImageView.setVisibility(VISIBLE);
        rightTextView.setVisibility(GONE);
    }

    /**
     * One listener for both right-hand buttons; it tells them apart by view id.
     */
    public void setChildOnClickListener(View.OnClickListener listener) {
        rightTextView.setOnClickListener(listener);
        rightImageView.setOnClickListener(listener);
    }
}
