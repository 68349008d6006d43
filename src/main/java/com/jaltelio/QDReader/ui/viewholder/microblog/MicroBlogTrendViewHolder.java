/*
 * Shows a single trend post in full: the nine-grid feed layout with up to nine images, an event
 * banner that opens its link when tapped, and a notice under the post when comments are closed or
 * there are none.
 */
package com.jaltelio.QDReader.ui.viewholder.microblog;

import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogFeedItem;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.traditional.R;

public class MicroBlogTrendViewHolder extends NineGridFeedViewHolder {
    private View emptyLayout;
    private TextView emptyText;

    /**
     * The listener reaches the parent classes only through bindClicks below.
     */
    public MicroBlogTrendViewHolder(View itemView, View.OnClickListener clickListener) {
        super(itemView);
        bindClicks(clickListener);
        maxLines = Integer.MAX_VALUE;
        trimContent = false;
    }

    @Override
    protected void inflateExtra() {
       // Runs the parent inflation first so nineGridView, iconView and descText exist; the lines
       // after it restyle them, replacing the parent's transparent background and gray default
       // icon.
       super.inflateExtra();
        nineGridView.setMaxSize(9);
        emptyLayout = itemView.findViewById(R.id.layoutEmpty);
        emptyText = (TextView) itemView.findViewById(R.id.tvEmpty);
        emptyText.setClickable(false);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iconView.getLayoutParams();
        layoutParams.height = layoutParams.width = DensityUtil.dip2px(56.0f);
        iconView.setLayoutParams(layoutParams);
        iconView.setImageResource(R.drawable.v7_qiqiu_lanse);
        // View.setForeground is missing before API 23, so older devices throw NoSuchMethodError;
        // it is caught, and the icon simply has no stroke overlay.
        try {
            iconView.setForeground(ContextCompat.getDrawable(getContext(), R.drawable.bg_book_cover_stroke_1));
        } catch (NoSuchMethodError e) {
            e.getStackTrace();
        }
        descText.setPadding(DensityUtil.dip2px(15.0f), 0, 0 ,0);
        descText.setTextColor(getColor(R.color.color_3b3f47));
        descText.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_f5f7fa));
        TextPaint textPaint = descText.getPaint();
        if(textPaint != null){
            textPaint.setFakeBoldText(true);
        }
        // This value makes NineGridFeedViewHolder.bindData load the event icon from its URL, which
        // the parent's gray default skips.
        defaultIconRes = R.drawable.v7_qiqiu_lanse;
    }

    @Override
    protected void bindClicks(View.OnClickListener clickListener) {
        super.bindClicks(clickListener);
        // Requires eventLayout to be inflated already; event taps then come to onClick below.
        eventLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view){
        super.onClick(view);
        // openUrl gets the layout whose tag bindData set to the event's action URL.
        if(view == eventLayout){
            openUrl(eventLayout);
        }
    }

    @Override
    public void bindData(int position, MicroBlogFeedItem item){
        super.bindData(position, item);
        itemView.setTag("");
        replyText.setVisibility(View.GONE);
        favorText.setVisibility(View.VISIBLE);
        // Closed comments take precedence over the count: a commentable post with 0 comments shows
        // the no-comments text, and 1 or more hides the notice.
        if(!item.isCanBeCommented()){
            emptyText.setText(getString(R.string.zuojia_bukepinglun));
            emptyLayout.setVisibility(View.VISIBLE);
        } else if(item.getCommentCount() < 1){
            emptyText.setText(getString(R.string.zan_wu_ping_lun));
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
        // The image-count label stays hidden here even when there are more images than the grid's
        // maximum of 9.
        imgCountText.setVisibility(View.GONE);
    }

}
