/*
 * Holds the views of one book row in a batch-selection list. Besides the cover, name and author
 * fields from BookItemHolderBase, it keeps the chapter, update time, selection checkbox and
 * divider views. It is a plain holder rather than a RecyclerView.ViewHolder. The constructor looks
 * every view up once and gives the checkbox its checked and unchecked images.
 */
package com.jaltelio.QDReader.ui.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.widget.checkbox.QDListViewCheckBox;
import com.jaltelio.QDReader.traditional.R;

public class BookBatchSelectViewHolder extends BookItemHolderBase {

    public TextView chapterText;
    public TextView updateTimeText;
    public QDListViewCheckBox checkBox;
    public LinearLayout divider;

    public BookBatchSelectViewHolder(View itemView) {
        initViews(itemView);
    }

    /**
     * Public, so calling it again points every field at the views of the given row.
     */
    public void initViews(View view) {
        coverIcon = (ImageView) view.findViewById(R.id.bookListIcon);
        nameText = (TextView) view.findViewById(R.id.bookName);
        authorText = (TextView) view.findViewById(R.id.bookAuthor);
        chapterText = (TextView) view.findViewById(R.id.updateChapter);
        updateTimeText = (TextView) view.findViewById(R.id.updateTime);
        checkBox = (QDListViewCheckBox) view.findViewById(R.id.cbxBatchSelect);
        divider = (LinearLayout) view.findViewById(R.id.fengge_line);
        // Both images are set here, so callers only toggle the checkbox state.
        checkBox.setCheckImg(R.drawable.v7_ic_xuanzhong_hongse);
        checkBox.setUnCheckImg(R.drawable.v7_ic_weixuanzhong_huise);
    }
}
