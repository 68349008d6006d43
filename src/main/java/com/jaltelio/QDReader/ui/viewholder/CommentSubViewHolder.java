/*
 * Shows one of the user's own comments in a row: a type label, the content, a count-and-date line,
 * and for one comment type a chapter name and quote. One listener passed in by the caller handles
 * clicks on the row, the share view and the delete view. bindData stores the bound
 * CommentMineSubItem as the tag of all three views, so that listener can tell which item was
 * tapped. Whether the quote and share views are shown depends on the item's type.
 */
package com.jaltelio.QDReader.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.CommentMineSubItem;
import com.jaltelio.QDReader.core.text.DateFormatUtil2;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.widget.textview.MessageTextView;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.widget.QDCollapsedTextView;

public class CommentSubViewHolder extends AbstractBindViewHolder {
    private View.OnClickListener clickListener;
    private TextView typeView;
    private TextView infoView;
    private TextView chapterNameView;
    private MessageTextView contentView;
    private View quoteLayout;
    private QDCollapsedTextView quoteView;
    private TextView shareView;
    private TextView deleteView;

    private int collapsedLines = 2;
    private int maxQuoteLength = 100;
    /**
     * Set by each bindData call: true when the item's type is 1. It selects the label, the counter
     * and which views are shown.
     */
    private boolean isReply; // 是否是书评

    public CommentSubViewHolder(View itemView, View.OnClickListener listener) {
        super(itemView);
        this.clickListener = listener;
        // The listener must be stored before this call, and bindClicks needs shareView and
        // deleteView to have already been found by initViews.
        bindClicks();
    }

    @Override
    protected void initViews() {
        typeView = (TextView) itemView.findViewById(R.id.tvType);
        chapterNameView = (TextView) itemView.findViewById(R.id.tvChapterName);
        contentView = (MessageTextView) itemView.findViewById(R.id.tvContent);
        // The extra spacing is 2 dp converted to pixels, minus 2 pixels, with a multiplier of 1.0.
        contentView.setLineSpacing(DensityUtil.dpToPx(2.0f) - 2, 1.0f);
        quoteLayout = itemView.findViewById(R.id.layoutChapterQuote);
        quoteView = (QDCollapsedTextView) quoteLayout.findViewById(R.id.tvChapterQuote);
        infoView = (TextView) itemView.findViewById(R.id.tvInfo);
        shareView = (TextView) itemView.findViewById(R.id.tvShare);
        deleteView = (TextView) itemView.findViewById(R.id.tvDelete);
    }

    private void bindClicks() {
        itemView.setOnClickListener(clickListener);
        shareView.setOnClickListener(clickListener);
        deleteView.setOnClickListener(clickListener);
    }

    @Override
    public void bindData(int position, Object data) {
        if (data != null) {
            CommentMineSubItem item = (CommentMineSubItem) data;
            // Any type other than 1 is treated as the chapter-comment layout.
            isReply = item.getType() == 1;

            typeView.setText(isReply ? getString(R.string.shuping) : getString(R.string.benzhangshuo));

            contentView.setText(item.getContent());

            // The format joins count, label, divider and date with no spaces. For example, a
            // type-1 item with 5 replies gives "5" + reply label + divider + formatted date; other
            // types show the favor count instead.
            infoView.setText(String.format("%1$d%2$s%3$s%4$s",
                    (isReply ? item.getReplyCount() : item.getFavorCount()),
                    (isReply ? getString(R.string.huifu) : getString(R.string.zan_one)),
                    getString(R.string.divider_dot),
                    DateFormatUtil2.format(item.getDate())));

            // Type-1 rows hide the quote and share views and blank the chapter name, so a recycled
            // row does not show the previous item's chapter.
            if(isReply) {
                setVisible(quoteLayout, View.GONE);
                setVisible(shareView, View.GONE);
                chapterNameView.setText("");
            } else {
                chapterNameView.setText(item.getChapterName());
                // A blank quote hides the whole quote layout instead of leaving an empty box.
                if(FormatUtils.isBlank(item.getChapterQuote())) {
                    setVisible(quoteLayout, View.GONE);
                } else {
                    setVisible(quoteLayout, View.VISIBLE);
                    quoteView.setText(item.getChapterQuote().replaceAll("^\\s+", "")); // 去除开头的空白字符
                }
                setVisible(shareView, View.VISIBLE);
            }

            // All three views carry the same item, so the shared click listener can read it from
            // whichever view was tapped.
            itemView.setTag(item);
            shareView.setTag(item);
            deleteView.setTag(item);
        }
    }

    private void setVisible(View view, int visibility) {
        // setVisibility is called only when the visibility actually changes.
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }
}
