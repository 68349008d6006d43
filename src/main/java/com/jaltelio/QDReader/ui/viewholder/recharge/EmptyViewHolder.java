/*
 * Placeholder holder built only through create, which wraps a plain View with no content.
 */
package com.jaltelio.QDReader.ui.viewholder.recharge;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 空白占位ViewHolder，不绘制任何内容
 */
public class EmptyViewHolder extends RecyclerView.ViewHolder {
    public static EmptyViewHolder create(Context context) {
        View view = new View(context);
        // setWillNotDraw(true) lets the framework skip drawing this empty view.
        view.setWillNotDraw(true);
        return new EmptyViewHolder(view);
    }

    private EmptyViewHolder(View itemView) {
        super(itemView);
    }
}
