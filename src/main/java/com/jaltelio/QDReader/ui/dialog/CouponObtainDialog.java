/*
 * Displays a coupon-received dialog with a caller-chosen icon resource, a name and a tip.
 * createContentView wires the close button to dismiss. It hands OK clicks to an OnOkClickListener
 * together with the dialog itself, and reports every dismissal through OnDismissCallback.
 */
package com.jaltelio.QDReader.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.widget.dialog.BaseDialogBuilder;
import com.jaltelio.QDReader.traditional.R;

public class CouponObtainDialog extends BaseDialogBuilder implements View.OnClickListener {
    private String name;
    private String tips;

    private TextView nameView;
    private TextView tipsView;
    private ImageView iconView;
    private View closeView;
    private View okView;
    /**
     * A drawable resource id passed unchanged to the icon view, so it must name a valid resource.
     */
    private int iconRes;
    private OnOkClickListener okListener;

    private OnDismissCallback dismissListener;
    public CouponObtainDialog(Context context, String name, String tips, int iconRes, OnOkClickListener okListener, OnDismissCallback dismissListener) {
        super(context);
        this.name = name;
        this.tips = tips;
        this.iconRes = iconRes;
        this.okListener = okListener;
        this.dismissListener = dismissListener;
    }

    @Override
    protected View createContentView() {
        contentView = inflater.inflate(R.layout.qd_coupon_objetain_dialog, null);
        nameView = (TextView) contentView.findViewById(R.id.comicCouponName);
        tipsView = (TextView) contentView.findViewById(R.id.comicCouponTips);
        iconView = (ImageView) contentView.findViewById(R.id.ivTag);
        closeView = contentView.findViewById(R.id.closeBtn);
        okView = contentView.findViewById(R.id.okBtn);

        iconView.setImageResource(iconRes);
        nameView.setText(name);
        tipsView.setText(tips);

        closeView.setOnClickListener(this);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(okListener != null ) {
                    // Passing the dialog lets the listener decide whether to dismiss it; the OK
                    // button does not close it by itself.
                    okListener.onOkClick(CouponObtainDialog.this);
                } 

            }
        });
        // Registered on the dialog itself, so it fires for any dismissal, whether from the close
        // button or from any other dismiss call.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(dismissListener != null ) {
                    dismissListener.onDialogDismiss();
                }
            }
        });
        return contentView;
    }

    @Override
    public void onClick(View v) {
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
        setWidth(DensityUtil.dpToPx(290));
        setDialogStyle(1);
        setAnimationStyle(android.R.style.Animation_Dialog);
        showWithMargins(0, 0);
    }

    // 关闭dialog时回调
    public interface OnDismissCallback{
        public void onDialogDismiss();
    }

    /**
     * Called when the OK button is tapped. Either listener may be null, and then that click or
     * dismissal is simply ignored.
     */
    public interface OnOkClickListener{
        public void onOkClick(CouponObtainDialog couponObtainDialog);
    } 
    
}
