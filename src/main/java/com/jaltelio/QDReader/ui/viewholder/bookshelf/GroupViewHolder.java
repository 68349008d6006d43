/*
 * Binds a group row: category name, a stacked cover built from the whole shelf entry, the book
 * count, and a summary naming the most recently updated book. bindItem runs bindInfo, then
 * bindEditState, then showDownloading with the ids from getBookIds, and finally wires clicks with
 * the position as tag. The download mask shows when QDBookDownloadManager reports any of the
 * group's books downloading, and never in edit mode. In edit mode the row is dimmed and disabled,
 * and its checkbox is INVISIBLE, not shown.
 */
package com.jaltelio.QDReader.ui.viewholder.bookshelf;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jaltelio.QDReader.component.bll.manager.QDBookDownloadManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.CategoryItem;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.framework.widget.checkbox.QDListViewCheckBox;
import com.jaltelio.QDReader.framework.widget.progressbar.QDCircleProgressBar;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.QDFileCoveImageView;
import com.jaltelio.QDReader.util.BookDeleteUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupViewHolder extends BaseBookShelfViewHolder {
    private QDFileCoveImageView coverImg;
    private TextView authorText;
    private TextView nameText;
    private QDCircleProgressBar progressBar;
    private TextView updateTimeText;
    private View editMaskLayout;
    private View rootLayout;
    private QDListViewCheckBox checkBox;
    private int viewMode;
    private View moreImg;
    private View bottomLongLine;
    private View bottomShortLine;
    private View noticeView;

    public GroupViewHolder(View itemView, int viewMode) {
        super(itemView);

        this.viewMode = viewMode;
        coverImg = (QDFileCoveImageView) itemView.findViewById(R.id.groupBooksCoveImg);
        rootLayout = itemView.findViewById(R.id.layoutRoot);
        editMaskLayout = itemView.findViewById(R.id.editmask_layout);
        progressBar = (QDCircleProgressBar) itemView.findViewById(R.id.mRoundProgressBar);
        nameText = (TextView) itemView.findViewById(R.id.bookNameTxt);
        updateTimeText = (TextView) itemView.findViewById(R.id.updateTimeTxt);
        authorText = (TextView) itemView.findViewById(R.id.authorNameTxt);
        checkBox = (QDListViewCheckBox) itemView.findViewById(R.id.checkBox);
        moreImg = itemView.findViewById(R.id.moreImg);
        bottomLongLine = itemView.findViewById(R.id.bottom_long_line);
        bottomShortLine = itemView.findViewById(R.id.bottom_short_line);
        noticeView = itemView.findViewById(R.id.viewNotice);
    }


    @Override
    public void bindItem() {
        bindInfo();
        bindEditState();
        // A null shelf item or null book list gives an empty id array rather than a null one.
        showDownloading(QDBookDownloadManager.getInstance().isAnyDownloading(getBookIds(bookShelfItem == null ? null : bookShelfItem.getBookItems())));

        rootView.setTag(position);
        // Runs after bindEditState, which makes moreImg visible outside edit mode, so view modes 1
        // and 2 can hide it here.
        if (viewMode != 1 && viewMode != 2) {
            moreImg.setTag(position);
            moreImg.setOnClickListener(clickListener);
        } else {
            moreImg.setVisibility(View.GONE);
        }
        rootView.setOnClickListener(clickListener);
        if (!editMode) {
            rootView.setOnLongClickListener(longClickListener);
        }

        if (position == itemCount - 1) {
            bottomLongLine.setVisibility(View.VISIBLE);
            bottomShortLine.setVisibility(View.GONE);
        } else {
            bottomLongLine.setVisibility(View.GONE);
            bottomShortLine.setVisibility(View.VISIBLE);
        }
    }

    private void bindInfo() {
        CategoryItem categoryItem = bookShelfItem.getCategoryItem();
        List<BookItem> bookItems = bookShelfItem.getBookItems();

        if (categoryItem != null) {
            nameText.setText(categoryItem.Name);
            // The name may take at most 60% of the screen width, e.g. 1080 px gives 648; when
            // AppConfig reports no width, the default display width is used.
            int maxWidth = AppConfig.getInstance().getScreenWidth();
            if (maxWidth <= 0) {
                Display display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();// 为获取屏幕宽、高
                maxWidth = display.getWidth();
            }
            nameText.setMaxWidth((int) (maxWidth * 0.6));
        } else {
            nameText.setText("");
        }
        // Half alpha dims the stacked cover while editing.
        if (editMode) {
            coverImg.setAlpha(0.5f);
        } else {
            coverImg.setAlpha(1.0f);
        }
        coverImg.setBooksCoveUrl(bookShelfItem);
        if (bookItems != null && bookItems.size() > 0) {
            updateTimeText.setVisibility(View.VISIBLE);
            // With a non-empty update description, the loop finds the book with the largest
            // LastChapterTime; ties keep the earlier index, and if every time is 0 the first book
            // is used.
            if (!BookDeleteUtil.getUpdateDesc(context, bookShelfItem).equals("")) {
                int maxPos = 0;
                long maxTime = 0;
                for (int i = 0; i < bookItems.size(); i++) {
                    BookItem item = bookItems.get(i);
                    if (item.LastChapterTime > maxTime) {
                        maxTime = item.LastChapterTime;
                        maxPos = i;
                    }
                }
                String bookName = bookItems.get(maxPos).BookName;
                // Text is description, dot divider, book name, plus the deng suffix when the group
                // holds more than one book.
                updateTimeText.setText(String.format("%s%s%s%s", BookDeleteUtil.getUpdateDesc(context, bookShelfItem),
                        context.getString(R.string.divider_dot), bookName,
                        bookItems.size() > 1 ? context.getString(R.string.deng) : ""));

                if (!editMode) {
                    noticeView.setVisibility(View.VISIBLE);
                } else {
                    noticeView.setVisibility(View.GONE);
                }
            } else {
                // With no update, the no-update string is paired with the first book's name
                // instead.
                updateTimeText.setText(String.format("%s%s%s%s", context.getString(R.string.zanwu_gengxin),
                        context.getString(R.string.divider_dot), bookItems.get(0).BookName,
                        bookItems.size() > 1 ? context.getString(R.string.deng) : ""));
                noticeView.setVisibility(View.GONE);
            }
        } else {
            // An empty group hides the update text. A group with books makes it visible again
            // when the reused view is bound.
            updateTimeText.setVisibility(View.GONE);
            noticeView.setVisibility(View.GONE);
        }
        // The count line is set only when the group has books.
        if (bookItems != null && bookItems.size() > 0) {
            authorText.setText(String.format(
                    context.getString(R.string.bookshelf_group_bookcount),
                    bookItems.size()));
        }
        progressBar.setCricleColor(ContextCompat.getColor(context, R.color.transparent));
    }

    private void bindEditState() {
        // Edit mode keeps the checkbox's space with INVISIBLE and disables the root, name and
        // count views.
        if (editMode) {
            checkBox.setVisibility(View.INVISIBLE);
            moreImg.setVisibility(View.GONE);
            rootLayout.setEnabled(false);
            nameText.setEnabled(false);
            authorText.setEnabled(false);
        } else {
            checkBox.setVisibility(View.GONE);
            moreImg.setVisibility(View.VISIBLE);
            rootLayout.setEnabled(true);
            nameText.setEnabled(true);
            authorText.setEnabled(true);
        }
    }

    /**
     * Public so the mask can be updated alone; edit mode hides it whatever the download state.
     */
    public void showDownloading(boolean isDownloading) {
        if (editMode || !isDownloading) {
            editMaskLayout.setVisibility(View.GONE);
        } else {
            progressBar.setProgressText(context.getString(R.string.xiazaizhong));
            editMaskLayout.setVisibility(View.VISIBLE);
        }
    }

    private long[] getBookIds(List<BookItem> bookItems) {
        ArrayList<Long> arrayList = new ArrayList<>();
        if (bookItems != null) {
            for (BookItem book : bookItems) {
                arrayList.add(book.QDBookId);
            }
        }
        return toPrimitiveArray(arrayList);
    }

    /**
     * Unboxes each Long into a primitive array of the same size and order.
     */
    private long[] toPrimitiveArray(ArrayList<Long> arrayList) {
        long[] result = new long[arrayList.size()];
        for (int i = 0; i < arrayList.size(); i++) {
            result[i] = arrayList.get(i);
        }
        return result;
    }
}
