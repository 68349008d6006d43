/*
 * Shows a ranking's description together with the entry text for a sub-ranking, styled by a
 * numeric style code.
 */
package com.jaltelio.QDReader.ui.viewholder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.traditional.R;

public class RankingDescViewHolder extends BaseViewHolder {
    private Context context;
    private TextView descText;
    private TextView rankEntryText;

    public RankingDescViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        descText = (TextView) itemView.findViewById(R.id.tvRankingDesc);
        rankEntryText = (TextView) itemView.findViewById(R.id.tvSubRankEntry);
    }

    /**
     * Style 1 gives grey text with a right arrow. Any other value gives blue text, and the
     * drawables are cleared so a recycled row does not keep an arrow from an earlier style-1 bind.
     */
    public void bindData(String rankingDesc, String subRankingEntry, int subRankingStyle) {
        descText.setText(rankingDesc);
        rankEntryText.setText(subRankingEntry);
        if (subRankingStyle == 1) {
            rankEntryText.setTextColor(ContextCompat.getColor(context, R.color.color_838a96));
            rankEntryText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.v7_ic_youjiantou_huise, 0);
        } else {
            rankEntryText.setTextColor(ContextCompat.getColor(context, R.color.color_5d78c9));
            rankEntryText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }
}
