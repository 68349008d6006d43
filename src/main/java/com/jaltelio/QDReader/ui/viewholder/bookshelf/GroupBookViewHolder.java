/*
 * Renders a bookshelf group (a category holding several books) as one grid cell showing the group
 * name, a book count, a composite cover, an update notice and a download overlay. bindItem reads
 * the CategoryItem and book list from the BookShelfItem, along with the fields set through the
 * base class. updateEditState then enables or disables the cell for edit mode.
 * setDownloadingVisible shows the overlay when QDBookDownloadManager reports any of the group's
 * books downloading. toBookIdArray and toLongArray turn the book list into the primitive id array
 * that this manager call takes.
 */
package com.jaltelio.QDReader.ui.viewholder.bookshelf;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.bll.manager.QDBookDownloadManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.CategoryItem;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.widget.checkbox.QDListViewCheckBox;
import com.jaltelio.QDReader.framework.widget.progressbar.QDCircleProgressBar;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.QDFileCoveImageView;
import com.jaltelio.QDReader.util.BookShelfUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupBookViewHolder extends BaseBookShelfViewHolder {
    public TextView nameText;
    public TextView progressText;
    public QDListViewCheckBox checkBox;
    public RelativeLayout coverLayout;
    public QDFileCoveImageView coverImage;
    public View maskView;
    public View noticeView;
    public QDCircleProgressBar progressBar;
    public View moreImage;
    private View rootLayout;

    public GroupBookViewHolder(View itemView) {
        super(itemView);

        rootLayout = itemView.findViewById(R.id.layoutRoot);
        nameText = (TextView) itemView.findViewById(R.id.bookNameTxt);
        progressText = (TextView) itemView.findViewById(R.id.readProgressTxt);
        checkBox = (QDListViewCheckBox) itemView.findViewById(R.id.checkBox);
        maskView = itemView.findViewById(R.id.thumb_editmask);
        coverLayout = (RelativeLayout) itemView.findViewById(R.id.coveLayout);
        coverImage = (QDFileCoveImageView) itemView.findViewById(R.id.groupBooksCoveImg);
        noticeView = itemView.findViewById(R.id.viewNotice);
        progressBar = (QDCircleProgressBar) itemView.findViewById(R.id.mRoundProgressBar);
        progressBar.setVisibility(View.GONE);
        // Sets the mask background to alpha 200 out of 255, once, before any binding.
        maskView.getBackground().setAlpha(200);
        moreImage = itemView.findViewById(R.id.moreImg);
    }

    @Override
    public void bindItem() {
        // categoryItem must be non-null, since its Name is read directly; a null book list counts
        // as 0 books.
        CategoryItem categoryItem = bookShelfItem.getCategoryItem();
        List<BookItem> bookItems = bookShelfItem.getBookItems();

        nameText.setText(categoryItem.Name);
        nameText.setVisibility(View.GONE);
        nameText.setVisibility(View.VISIBLE);
        // The count is passed as a string argument to R.string.read_progress_txt; for example, 3
        // books gives "3".
        progressText.setText(String.format(context.getString(R.string.read_progress_txt), String.valueOf(bookItems == null ? 0 : bookItems.size())));
        if (editMode) {
            // Half alpha dims the cover in edit mode. It is set back to full on each bind outside
            // edit mode, so a reused view does not stay dimmed.
            coverImage.setAlpha(0.5f);
        } else {
            coverImage.setAlpha(1.0f);
        }
        coverImage.setGridMode(true);
        coverImage.setBooksCoveUrl(bookShelfItem);
        // The notice shows only outside edit mode and only when BookShelfUtil returns non-empty
        // update text. The margin uses the same cover-centring formula as BookViewHolder.
        if (!editMode && !BookShelfUtil.getUpdateText(context, bookShelfItem).equals("")) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) noticeView.getLayoutParams();
            if (layoutParams != null) {
                // Place the notice near the right edge of the centred cover
                layoutParams.leftMargin = (columnWidth - DensityUtil.dp2px(93f)) / 2 + DensityUtil.dp2px(93f) - DensityUtil.dp2px(6f);
            }
            noticeView.setVisibility(View.VISIBLE);
        } else {
            noticeView.setVisibility(View.INVISIBLE);
        }

        // Groups never show the checkbox, even in edit mode.
        checkBox.setVisibility(View.GONE);
        updateEditState();

        moreImage.setTag(position);
        moreImage.setOnClickListener(clickListener);

        rootView.setTag(position);
        rootView.setOnClickListener(clickListener);

        // Long clicks are attached only outside edit mode.
        if (!editMode) {
            rootView.setOnLongClickListener(longClickListener);
        }

        progressBar.setCricleColor(ContextCompat.getColor(context, R.color.transparent));
        // The ring color is reset to transparent before the download check; a null book list
        // yields an empty id array.
        setDownloadingVisible(QDBookDownloadManager.getInstance().isAnyDownloading(toBookIdArray(bookShelfItem == null ? null : bookShelfItem.getBookItems())));
    }

    private void updateEditState() {
        if (editMode) {
            rootLayout.setEnabled(false);
            nameText.setEnabled(false);
            progressText.setEnabled(false);
            moreImage.setVisibility(View.GONE);
        } else {
            rootLayout.setEnabled(true);
            nameText.setEnabled(true);
            progressText.setEnabled(true);
            moreImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Edit mode hides the overlay whatever the download state. Unlike BookViewHolder, no
     * percentage is set here, only the R.string.xiazaizhong text.
     */
    public void setDownloadingVisible(boolean isDownloading) {
        if (!editMode && isDownloading) {
            progressBar.setProgressText(context.getString(R.string.xiazaizhong));
            progressBar.setVisibility(View.VISIBLE);
            maskView.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            maskView.setVisibility(View.GONE);
        }
    }

    /**
     * Null or empty input gives a zero-length array. Both loops keep list order, so the ids line
     * up with the book list.
     */
    private long[] toBookIdArray(List<BookItem> bookItems) {
        ArrayList<Long> bookIds = new ArrayList<>();
        if (bookItems != null) {
            for (BookItem bookItem : bookItems) {
                bookIds.add(bookItem.QDBookId);
            }
        }
        return toLongArray(bookIds);
    }

    private long[] toLongArray(ArrayList<Long> bookIds) {
        long[] bookIdsInLong = new long[bookIds.size()];
        for (int index=0;index<bookIds.size();index++) {
            bookIdsInLong[index] = bookIds.get(index).longValue();
        }
        return bookIdsInLong;
    }
}
