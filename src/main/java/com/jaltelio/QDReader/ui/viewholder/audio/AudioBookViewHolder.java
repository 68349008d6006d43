/*
 * Binds one audio book into a list row: cover, name, anchor, a tag line built from category,
 * status and chapter count, description and a formatted play count. The caller passes the row's
 * position and a flag, and together they choose the root layout's height. Text views are set to
 * empty when a value is absent, so a recycled row never keeps the previous book's text. A tap on
 * the row opens the audio detail screen for the bound book's Adid.
 */
package com.jaltelio.QDReader.ui.viewholder.audio;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.AudioBookItem;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.QDAudioDetailActivity;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;

public class AudioBookViewHolder extends BaseViewHolder {
    private RelativeLayout rootLayout;
    private ImageView coverImage;
    private TextView nameText;
    private TextView tagText;
    private TextView authorText;
    private TextView infoText;
    private TextView playCountText;
    private Context context;

    public AudioBookViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        coverImage = itemView.findViewById(R.id.ivBookCover);
        nameText = itemView.findViewById(R.id.tvBookName);
        tagText = itemView.findViewById(R.id.tvBookTag);
        authorText = itemView.findViewById(R.id.tvBoookAuthor);
        infoText = itemView.findViewById(R.id.tvBookInfo);
        playCountText = itemView.findViewById(R.id.tvPlayCount);
        rootLayout = itemView.findViewById(R.id.layoutRoot);
    }

    /**
     * pos is read only when isFirst is true; when isFirst is false the root layout's height is
     * left as an earlier bind or the layout set it.
     */
    public void bind(final AudioBookItem item, int pos, boolean isFirst) {
        if (item != null) {
            TextViewUtil.applyRegularFont(playCountText);
            if (isFirst) {
                if (pos == 0) {
                    // Only the height field of the existing layout params is changed: position 0
                    // gets length_104, every other position gets length_120.
                    rootLayout.getLayoutParams().height = context.getResources().getDimensionPixelOffset(R.dimen.length_104);
                } else {
                    rootLayout.getLayoutParams().height = context.getResources().getDimensionPixelOffset(R.dimen.length_120);
                }
            }
            // The same default cover drawable is passed for both trailing image arguments.
            GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.AUDIO_SQUARE, item.Adid, coverImage, R.drawable.defaultcover, R.drawable.defaultcover);
            // An empty or null name is written as "" rather than skipped, so the previous row's
            // name is cleared.
            nameText.setText((!TextUtils.isEmpty(item.AudioName)) ? item.AudioName : "");

            // Tag line: ·category·status·<chapter count><unit>
            StringBuilder sb = new StringBuilder();
            // The anchor text is cleared when absent, so a recycled row does not keep the
            // previous book's anchor.
            if (!TextUtils.isEmpty(item.AnchorName)) {
                authorText.setText(item.AnchorName);
            } else {
                authorText.setText("");
            }
            if (!TextUtils.isEmpty(item.CategoryName)) {
                sb.append("·").append(item.CategoryName);
            }
            if (!TextUtils.isEmpty(item.BookStatus)) {
                sb.append("·").append(item.BookStatus);
            }
            // The trailing separator is added only when category or status was appended. For
            // example, category "A", status "B" and 12 chapters gives "·A·B·12" plus the unit
            // string; with neither it gives just "12" plus the unit.
            if (sb.length() > 0) {
                sb.append("·");
            }
            sb.append(item.AllAudioChapters).append(context.getString(R.string.ji));
            tagText.setText(sb.toString());
            infoText.setText((!TextUtils.isEmpty(item.Description)) ? item.Description : "");
            // ClickCounts goes through Long.valueOf and longValue before
            // NumberFormatUtil.formatCount turns it into display text.
            playCountText.setText(NumberFormatUtil.formatCount(Long.valueOf(item.ClickCounts).longValue()));
        }
        // A new listener is set on every bind and captures this call's item, so a recycled row
        // opens the book it currently shows.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QDAudioDetailActivity.start(context, item.Adid);
            }
        });
    }
}
