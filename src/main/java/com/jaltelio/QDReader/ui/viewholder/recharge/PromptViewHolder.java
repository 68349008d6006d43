/*
 * Shows a single prompt text taken from the model on each bind.
 */
package com.jaltelio.QDReader.ui.viewholder.recharge;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.recharge.PromptChargeViewModel;
import com.jaltelio.QDReader.traditional.R;

/**
 * 充值页面中用于显示提示类型信息
 */
public class PromptViewHolder extends RecyclerView.ViewHolder {
    private TextView promptText;

    public PromptViewHolder(View itemView) {
        super(itemView);

        promptText = (TextView) itemView.findViewById(R.id.text_prompt);
    }

    public void bind(PromptChargeViewModel promptChargeViewModel) {
        // The text is replaced on every bind, so a recycled holder never keeps an earlier prompt.
        promptText.setText(promptChargeViewModel.getPrompt());
    }
}
