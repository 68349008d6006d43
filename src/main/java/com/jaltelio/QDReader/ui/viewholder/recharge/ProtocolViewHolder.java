/*
 * Holds the agreement checkbox, its title, the layout around them and the recharge button, exposed
 * as public fields for the caller to wire up.
 */
package com.jaltelio.QDReader.ui.viewholder.recharge;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.widget.checkbox.QDCircleCheckBox;
import com.jaltelio.QDReader.traditional.R;

/**
 * 协议勾选及充值按钮
 */
public class ProtocolViewHolder extends RecyclerView.ViewHolder {
    public QDCircleCheckBox checkBox;
    public TextView protocolTitle;
    public Button chargeButton;
    public ViewGroup protocolLayout;

    public ProtocolViewHolder(View itemView) {
        super(itemView);

        checkBox = (QDCircleCheckBox) itemView.findViewById(R.id.checkBox);
        // Checked once at creation, not on bind, so a reused holder keeps whatever state the user
        // left it in.
        checkBox.setCheck(true);
        protocolTitle = (TextView) itemView.findViewById(R.id.text_protocol_title);
        chargeButton = (Button) itemView.findViewById(R.id.btn_charge);
        protocolLayout = (ViewGroup) itemView.findViewById(R.id.layout_protocol);
    }

}
