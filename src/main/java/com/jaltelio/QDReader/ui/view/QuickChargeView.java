/*
 * Builds a charge panel inside a vertical LinearLayout by inflating one of two layouts, then
 * offers setters that fill its text rows, show or hide the explain icon, and switch between the
 * quick-charge row and the other-charge row. init runs from every constructor. It picks the layout
 * from the first QuickChargeStyle attribute, caches the child views by id, and starts with the
 * deep text row hidden. setViewType decides which text rows show, and it always hides the explain
 * icon, so setExplainShow must be called after it for the icon to appear. The text setters do
 * nothing when their view was not found, while the listener and charge setters assume their views
 * exist.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.recharge.ChargeWayItem;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.traditional.R;

/**
 * 快捷充值视图
 */
public class QuickChargeView extends LinearLayout {
    /**
     * Read from attribute index 0: 0 picks the portrait layout and any other value picks the
     * landscape one. It stays 0 when no attributes are given, as with the single-argument
     * constructor.
     */
    private int orientation = 0;
    private LayoutInflater inflater;
    private TextView deepText;
    private TextView lightText;
    private ImageView explainIcon;

    private LinearLayout dividerTip;
    private LinearLayout quickChargeLayout;
    private RelativeLayout otherChargeLayout;
    private TextView otherChargeText;

    private int viewType = 0;

    private TextView chargeWayText;
    private ImageView chargeIcon;

    public QuickChargeView(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        init(context, null, 0);
    }

    public QuickChargeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public QuickChargeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        inflater = LayoutInflater.from(context);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, com.jaltelio.QDReader.R.styleable.QuickChargeStyle, defStyle, 0);
            orientation = a.getInt(0,0);//0:垂直，1：水平
        }
        // The LinearLayout itself is always vertical, whatever orientation holds; that field only
        // picks which layout is inflated below.
        setOrientation(LinearLayout.VERTICAL);
        // The top padding set here does not last, because setDeepViewShow(false) at the end of
        // init replaces it and leaves a top padding of 0.
        setPadding(DensityUtil.dip2px(16),DensityUtil.dip2px(16),DensityUtil.dip2px(16),DensityUtil.dip2px(16));
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_f5f7fa));
        //默认垂直
        if (orientation == 0) {
            // The layout is attached straight to this view, so the findViewById calls below search
            // inside it.
            inflater.inflate(R.layout.quick_charge_layout_portrait, this, true);
        } else {
            inflater.inflate(R.layout.quick_charge_layout_landscape, this, true);
        }

        this.deepText = (TextView) findViewById(R.id.text_view_deep);
        this.lightText = (TextView) findViewById(R.id.text_view_light);
        this.explainIcon = (ImageView) findViewById(R.id.balance_explain);
        this.dividerTip = (LinearLayout) findViewById(R.id.divider_tip);
        this.quickChargeLayout = (LinearLayout) findViewById(R.id.quick_charge_layout);
        this.otherChargeLayout = (RelativeLayout) findViewById(R.id.other_charge_layout);
        this.otherChargeText = (TextView) findViewById(R.id.other_charge_tv);

        this.chargeWayText = (TextView) findViewById(R.id.charge_way_tv);
        this.chargeIcon = (ImageView) findViewById(R.id.charge_icon_img);
        //默认隐藏深色文本
        setDeepViewShow(false);
    }

    /**
     * Top padding follows the deep text row: 14dp while the row shows and 0 while it is gone, so
     * no empty band sits above the light text when the row is hidden. The sides and bottom stay at
     * 16dp.
     */
    private void setDeepViewShow(boolean visible) {
        if (visible) {
            setPadding(DensityUtil.dip2px(16), DensityUtil.dip2px(14), DensityUtil.dip2px(16), DensityUtil.dip2px(16));
            this.deepText.setVisibility(View.VISIBLE);
        } else {
            setPadding(DensityUtil.dip2px(16), 0, DensityUtil.dip2px(16), DensityUtil.dip2px(16));
            this.deepText.setVisibility(View.GONE);
        }
    }

    public void setDeepText(Spanned deepText) {
        if (this.deepText != null) {
            this.deepText.setText(deepText);
        }
    }

    public void setLightText(Spanned lightText) {
        if (this.lightText != null) {
            this.lightText.setText(lightText);
        }
    }

    /**
     * Maps -1 to INVISIBLE (space kept), 0 to GONE, 1 to VISIBLE, and any other value to GONE. A
     * later setViewType call hides the icon again, whatever was set here.
     */
    public void setExplainShow(int show) {
        if (this.explainIcon != null) {
            switch (show) {
                case -1:
                    //不可见但是占位
                    this.explainIcon.setVisibility(View.INVISIBLE);
                    break;
                case 0:
                    //不可见并且不占位
                    this.explainIcon.setVisibility(View.GONE);
                    break;
                case 1:
                    this.explainIcon.setVisibility(View.VISIBLE);
                    break;
                default:
                    this.explainIcon.setVisibility(View.GONE);
                    break;
            }
        }
    }

    public void setExplainListener(OnClickListener listener) {
        if (this.explainIcon != null) {
            this.explainIcon.setOnClickListener(listener);
        }
    }

    /**
     * Switches the panel to its other-charge state: the other-charge row becomes visible with its
     * fixed button text, and the quick-charge row is removed from the layout. No method here
     * switches back.
     */
    public void showOtherCharge(ChargeWayItem chargeWayItem) {
        this.otherChargeLayout.setVisibility(View.VISIBLE);
        this.otherChargeText.setText(getContext().getString(R.string.lijichognzhi));
        this.quickChargeLayout.setVisibility(View.GONE);
    }

    public void setQuickChargeListener(OnClickListener listener) {
        this.quickChargeLayout.setOnClickListener(listener);
    }

    public void setOtherChargeListener(OnClickListener listener) {
        this.otherChargeLayout.setOnClickListener(listener);
    }

    public void setQuickChargeText(String text) {
        this.chargeWayText.setText(text);
    }

    /**
     * Only 1 shows both the deep and light text rows, with the 14dp top padding. 0 and every other
     * value hide both rows. The explain icon is hidden in all cases.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
        switch (this.viewType) {
            case 0: {
                setDeepViewShow(false);
                lightText.setVisibility(View.GONE);
                explainIcon.setVisibility(View.GONE);
                break;
            }
            case 1: {
                setDeepViewShow(true);
                lightText.setVisibility(View.VISIBLE);
                explainIcon.setVisibility(View.GONE);
                break;
            }
            default: {
                setDeepViewShow(false);
                lightText.setVisibility(View.GONE);
                explainIcon.setVisibility(View.GONE);
                break;
            }
        }
    }
}
