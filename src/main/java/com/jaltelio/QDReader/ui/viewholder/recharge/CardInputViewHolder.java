/*
 * Holds the two edit boxes for a recharge card's number and password; the fields are public so
 * callers read and fill them directly.
 */
package com.jaltelio.QDReader.ui.viewholder.recharge;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.jaltelio.QDReader.traditional.R;

/**
 * 充值卡充值页面中用于输入充值卡号密码
 */
public class CardInputViewHolder extends RecyclerView.ViewHolder {

    public EditText cardNumberEdit;
    public EditText passwordEdit;

    public CardInputViewHolder(View itemView) {
        super(itemView);

        cardNumberEdit = (EditText) itemView.findViewById(R.id.cardNumEdit);
        passwordEdit = (EditText) itemView.findViewById(R.id.passWordEdit);
    }
}
