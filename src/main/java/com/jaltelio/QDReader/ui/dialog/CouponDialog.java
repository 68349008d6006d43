/*
 * Builds a fixed-width coupon notice with a name, a tip line, one of two icons, a close button and
 * a caller-supplied OK button. The constructor arguments and the icon type are only read when
 * createContentView builds the view, so setIconType has to be called before the content is
 * created.
 */
package com.jaltelio.QDReader.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.widget.dialog.BaseDialogBuilder;
import com.jaltelio.QDReader.traditional.R;

public class CouponDialog extends BaseDialogBuilder implements View.OnClickListener {
    private Context ownerContext;
    private String name;
    private String tips;
    private int couponType;

    private TextView nameView;
    private TextView tipsView;
    private ImageView iconView;
    private View closeView;
    private View okView;
    /**
     * Defaults to 0, so the first icon is used unless it is set; values other than 0 and 1 leave
     * the layout's own image.
     */
    private int iconType;
    private View.OnClickListener okListener;

    public CouponDialog(Context context, String name, String tips, int couponType, View.OnClickListener okListener) {
        super(context);
        this.ownerContext = context;
        this.name = name;
        this.tips = tips;
        this.couponType = couponType;
        this.okListener = okListener;
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
    }

    @Override
    protected View createContentView() {
        contentView = inflater.inflate(R.layout.qd_coupon_dialog, null);
        nameView = (TextView) contentView.findViewById(R.id.comicCouponName);
        tipsView = (TextView) contentView.findViewById(R.id.comicCouponTips);
        iconView = (ImageView) contentView.findViewById(R.id.imgIcon);
        closeView = contentView.findViewById(R.id.closeBtn);
        okView = contentView.findViewById(R.id.okBtn);

        nameView.setText(name);
        tipsView.setText(tips);

        if (iconView != null) {
            switch (iconType) {
                case 0 :
                    iconView.setImageResource(R.drawable.v7_ic_manhuaquan);
                    break;
                case 1 :
                    iconView.setImageResource(R.drawable.v7_ic_changtingquan);
                    break;
            }
        }

        closeView.setOnClickListener(this);
        // The OK click goes straight to the caller's listener and does not dismiss the dialog, so
        // closing it is left to that listener.
        okView.setOnClickListener(okListener);

        return contentView;
    }

    @Override
    public void onClick(View v) {
        // Only the close button is routed here; other ids fall through without any action.
        switch (v.getId()) {
            case  R.id.closeBtn:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void showFullWidth() {
        setCanceledOnTouchOutside(false);
        setGravity(Gravity.CENTER);
        setWidth(DensityUtil.dpToPx(280));
        setDialogStyle(1);
        setAnimationStyle(android.R.style.Animation_Dialog);
        showWithMargins(0, 0);
    }

}
