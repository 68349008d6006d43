/*
 * Header of the received red-packet list, showing the total amount and the packet count; the
 * caller fills it through showCounts.
 */
package com.jaltelio.QDReader.ui.viewholder.hongbao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.comic.screenshot.util.BitmapLoader;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;

import java.text.DecimalFormat;

public class MyHongbaoCountViewHolder extends BaseViewHolder {

    private Context context;

    private TextView amountText;
    private TextView countText;

    private DecimalFormat amountFormat;

    public MyHongbaoCountViewHolder(View view){
        super(view);

        context = rootView.getContext();

        View headerLayout = rootView.findViewById(R.id.layoutHeader);

        // The background is decoded from a bitmap resource; if that throws, the error is logged
        // and a gradient shape is used instead.
        try {
            Bitmap mBitmap = BitmapLoader.decodeResource(context, R.drawable.v7_bg_hongbao_received_header);
            headerLayout.setBackgroundDrawable(new BitmapDrawable(mBitmap));
        } catch (Exception e) {
            Logger.exception(e);
            headerLayout.setBackgroundResource(R.drawable.gradient_lr_ed424b_ff6857_shape);
        }

        amountText = (TextView) rootView.findViewById(R.id.tvAmount);
        TextViewUtil.applyRegularFont(amountText);
        countText = (TextView) rootView.findViewById(R.id.tvNum);

        amountFormat = new DecimalFormat(",##0");
    }

    public void showCounts(int totalAmount,int totalNum){
        // A negative total shows "--"; otherwise thousands are comma-grouped, so 12345 becomes
        // 12,345.
        amountText.setText(totalAmount >= 0 ? amountFormat.format(totalAmount) : "--");
        countText.setText(String.format(getString(R.string.hongbao_mine_count), totalNum));
    }

    /**
     * Returns an empty string when no context is held.
     */
    private String getString(int resId) {
        return context != null ? context.getString(resId) : "";
    }
}
