/*
 * A horizontal bar for recharging and buying. It inflates one of two layouts, chosen by a
 * styleType XML attribute, then offers setters for its texts, progress spinner, action button,
 * explanation view and buy-only text. viewType picks a deep or a light background variant, and
 * setViewType shows or hides the light section and points explainView at the matching explanation
 * view. setExplainEnable and setExplainListener act on whichever explanation view viewType
 * selects, so callers set the view type before wiring the explanation. The text, action and
 * buy-only setters do nothing when their child view was not found.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltelio.QDReader.traditional.R;

public class RechargeBarView extends LinearLayout {
    private LayoutInflater inflater;
    private int viewType = 0; // 0 深色背景， 1 浅色背景
    private int styleType = 0; // 0 普通充值布局， 1 音频界面充值布局
    private LinearLayout lightLayout;
    private View gapView;// 浅色背景上半部分与下线部分间的一段分割
    private TextView deepText;
    private TextView lightText;
    private LinearLayout actionLayout;
    /**
     * Points at deepExplainView or lightExplainView. It stays null until setViewType or
     * setExplainEnable runs, and setExplainListener does nothing while it is null.
     */
    private View explainView; // 说明文本
    private View deepExplainView; // 深色背景的说明文本
    private View lightExplainView; // 浅色背景的说明文本
    private ProgressBar progressBar;
    private TextView actionText; // 充值按钮文本
    private TextView onlyBuyText; // 只购买文本
    Context context;

    public RechargeBarView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public RechargeBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RechargeBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Reads styleType from the first entry of the styleable array, defaulting to 0, and inflates
     * the matching layout straight into this view. Every child lookup below depends on the chosen
     * layout holding those ids.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        setOrientation(LinearLayout.HORIZONTAL);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, com.jaltelio.QDReader.res.StyleableAttrs.RechargeBarView, defStyle, 0);
            styleType = a.getInt(0, 0);
        }

        // Value 0 inflates the standard layout and value 1 the audio layout. No other value
        // inflates anything.
        if (styleType == 0) {
            inflater.inflate(R.layout.balance_action_layout, this, true);
        } else if (styleType == 1) {
            inflater.inflate(R.layout.balance_action_audio_layout, this, true);
        }

        deepText = (TextView) findViewById(R.id.text_view_deep);
        gapView = findViewById(R.id.gap);
        lightLayout = (LinearLayout) findViewById(R.id.light_layout);
        lightText = (TextView) findViewById(R.id.text_view_light);
        deepExplainView = findViewById(R.id.explain_deep);
        lightExplainView = findViewById(R.id.explain_light);
        actionLayout = (LinearLayout) findViewById(R.id.action_button_layout);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        actionText = (TextView) findViewById(R.id.action_text);
        onlyBuyText = (TextView) findViewById(R.id.tv_only_buy);
    }

    /**
     * Case 1 (light) shows the light section and the gap and hides both explanation views. Case 0
     * and any other value hide the light section, the gap and the light explanation, but leave the
     * deep explanation's visibility as it was. Each case repoints explainView so later explanation
     * calls reach the view matching the background.
     */
    private void updateVisibility() {
        switch (viewType) {
            case 0:
                explainView = deepExplainView;
                lightLayout.setVisibility(GONE);
                lightExplainView.setVisibility(GONE);
                gapView.setVisibility(GONE);
                break;
            case 1:
                explainView = lightExplainView;
                lightLayout.setVisibility(VISIBLE);
                gapView.setVisibility(VISIBLE);
                lightExplainView.setVisibility(GONE);
                deepExplainView.setVisibility(GONE);
                break;
            default:
                explainView = deepExplainView;
                lightLayout.setVisibility(GONE);
                lightExplainView.setVisibility(GONE);
                gapView.setVisibility(GONE);
                break;
        }
    }

    /**
     * Call this before setExplainEnable and setExplainListener, since both read viewType. For type
     * 1 this call hides the explanation again even if it had been enabled.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
        updateVisibility();
    }

    public void setDeepText(String text) {
        if (deepText != null)
            deepText.setText(text);
    }

    public void setDeepText(Spanned text) {
        if (deepText != null)
            deepText.setText(text);
    }

    public void setLightText(String text) {
        if (lightText != null)
            lightText.setText(text);
    }

    public void setLightText(Spanned text) {
        if (lightText != null)
            lightText.setText(text);
    }

    public void setProgressBarStatus(boolean show) {
        if (progressBar != null)
            progressBar.setVisibility(show ? VISIBLE : GONE);
    }

    public void setActionText(String text) {
        if (actionText != null) {
            actionText.setText(text);
        }
    }

    /**
     * Returns an empty string when the action text view is absent.
     */
    public String getActionText() {
        return actionText != null ? actionText.getText().toString() : "";
    }

    public void setActionListener(OnClickListener listener) {
        if (actionLayout != null)
            actionLayout.setOnClickListener(listener);
    }

    public void setActionEnable(boolean enable) {
        if (actionLayout != null)
            actionLayout.setEnabled(enable);
    }

    public void setActionVisible(boolean visible) {
        if (actionLayout != null)
            actionLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Shows or hides only the explanation view for the current viewType and sets its enabled flag
     * too. For example, with viewType 1 and enable false, the light explanation becomes gone and
     * disabled while the deep one is untouched.
     */
    public void setExplainEnable(boolean enable) {
        switch (viewType) {
            case 0:
                explainView = deepExplainView;
                deepExplainView.setVisibility(enable ? VISIBLE : GONE);
                break;
            case 1:
                explainView = lightExplainView;
                lightExplainView.setVisibility(enable ? VISIBLE : GONE);
                break;
            default:
                explainView = deepExplainView;
                deepExplainView.setVisibility(enable ? VISIBLE : GONE);
                break;
        }

        if (explainView != null)
            explainView.setEnabled(enable);
    }

    /**
     * Attaches to the explanation view chosen by the latest setViewType or setExplainEnable call.
     * Changing viewType afterwards does not move the listener.
     */
    public void setExplainListener(OnClickListener listener) {
        if (explainView != null)
            explainView.setOnClickListener(listener);
    }

    public void setTvOnlyBuyText(String text) {
        if (onlyBuyText != null)
            onlyBuyText.setText(text);
    }

    /**
     * Besides the enabled flag, switches the text colour between two colour resources so the
     * enabled and disabled states look different.
     */
    public void setTvOnlyBuyEnable(boolean enable) {
        if (onlyBuyText != null) {
            onlyBuyText.setEnabled(enable);
            if (enable) {
                onlyBuyText.setTextColor(ContextCompat.getColor(context, R.color.color_d43c33));
            } else {
                onlyBuyText.setTextColor(ContextCompat.getColor(context, R.color.color_9b9b9b));
            }
        }

    }

    public void setTvOnlyBuyVisible(boolean visible) {
        if (onlyBuyText != null)
            onlyBuyText.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOnlyBuyListener(OnClickListener listener) {
        if (onlyBuyText != null)
            onlyBuyText.setOnClickListener(listener);
    }

}
