/*
 * Grid form of the bookshelf. It derives a column count from the screen width and creates one of
 * three view holders per row type (online book, local book, group). Each shelf item is bound with
 * the click and long-click listeners inherited from the base class. setItems installs the list and
 * keeps a trailing type-3 footer item in step with the footer flag. Each bound holder's position
 * is remembered, so updateDownloadState can refresh download indicators for a book id without
 * rebinding; onBookDeleted relies on this after cancelling a download.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.bll.manager.QDBookDownloadManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.BookShelfItem;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.ui.viewholder.bookshelf.BaseBookShelfViewHolder;
import com.jaltelio.QDReader.ui.viewholder.bookshelf.BookViewHolder;
import com.jaltelio.QDReader.ui.viewholder.bookshelf.GroupBookViewHolder;
import com.jaltelio.QDReader.ui.viewholder.bookshelf.LocalBookViewHolder;
import com.jaltelio.QDReader.util.BookDeleteUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookShelfGridAdapter extends BaseBookShelfAdapter {
    /**
     * Last position bound to each holder. Rebinding a recycled holder overwrites its entry, and
     * entries whose position is now past the list end are skipped when read.
     */
    private Map<BaseBookShelfViewHolder, Integer> holderPositions = new HashMap<>();
    private int itemWidth;
    private boolean footerVisible = false;
    private int columnCount;

    @Override
    public BookItem getItem(int position) {
        return getBookItemAt(position);
    }

    public BookShelfGridAdapter(Context context, boolean editMode, boolean groupEnabled) {
        super(context, editMode, groupEnabled);
        calcColumnCount();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * The given list is kept and modified in place. A type-3 footer item is appended when the
     * footer is on and the last item isn't already one, and a trailing one is removed when the
     * footer is off. An empty list gets no footer. Example: three books with the footer on become
     * four items, and calling again with the same list adds nothing more.
     */
    public void setItems(ArrayList<BookShelfItem> items) {
        bookShelfItems = items;
        if (bookShelfItems.size()>0&&bookShelfItems.get(bookShelfItems.size()-1).getmType()!=3 && getShowFooter()) {
            BookShelfItem item = new BookShelfItem(3);
            item.setmType(3);
            bookShelfItems.add(item);
        }

        if (bookShelfItems.size()>0&&!getShowFooter() && bookShelfItems.get(bookShelfItems.size()-1).getmType()==3) {
            bookShelfItems.remove(bookShelfItems.size()-1);
        }

        calcColumnCount();
        refreshGetLiBao();
    }

    /**
     * Usable width is the screen minus 12dp on each side, divided by one cell: the length_93
     * dimension plus 8dp on each side, rounded down by integer division. Example: with a 1080px
     * screen at density 3 and a 279px dimension, (1080-72)/(279+48) gives 3 columns.
     */
    public void calcColumnCount() {
        columnCount = (ScreenUtil.getScreenWidth() - DensityUtil.dpToPx(12.0f) * 2) / (context.getResources().getDimensionPixelSize(R.dimen.length_93) + DensityUtil.dpToPx(8.0f) * 2);
    }

    public void setItemWidth(int width) {
        itemWidth = width;
    }

    public int getColumnCount() {
        return columnCount;
    }

    /**
     * The footer comes from a type-3 item inside bookShelfItems, kept by setItems, and this slot
     * stays empty.
     */
    @Override
    protected int getFooterItemCount() {
        return 0;
    }

    @Override
    protected int getContentItemCount() {
        return bookShelfItems == null ? 0 : bookShelfItems.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.v7_book_shelf_statistics_footer_layout, parent, false);

        return new BaseViewHolder(view);
    }

    public void setFooterVisible(boolean visible) {
        footerVisible = visible;
    }

    @Override
    public void setViewMode(int viewMode) {
        super.setViewMode(viewMode);
    }

    @Override
    public void setBookListId(long bookListId) {
        super.setBookListId(bookListId);
    }

    @Override
    public void setGroupType(int groupType) {
        super.setGroupType(groupType);
    }

    @Override
    public void setGroupMode(boolean groupMode) {
        super.setGroupMode(groupMode);
    }

    @Override
    public void setBookListType(int bookListType) {
        super.setBookListType(bookListType);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        // viewType is the item's mType from getContentItemViewType: 0 maps to the online book
        // layout, 1 to the local book layout and 2 to the group layout.
        BaseBookShelfViewHolder bookGridView = null;
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.bookshelf_grid_online_book_item, parent, false);
            bookGridView = new BookViewHolder(view);
        } else if (viewType == 1) {
            View view = inflater.inflate(R.layout.bookshelf_grid_local_book_item, parent, false);
            bookGridView = new LocalBookViewHolder(view);
        } else if (viewType == 2) {
            View view = inflater.inflate(R.layout.bookshelf_grid_group_item, parent, false);
            bookGridView = new GroupBookViewHolder(view);
        }
        return bookGridView;
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            if (holder.itemView != null) {
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                if (lp == null) {
                    lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                lp.width = itemWidth;
            }
            // Single books are passed to BookDeleteUtil before binding. The holder then receives
            // the item, its position, edit mode, flag map, context, listeners and column width.
            BookShelfItem item = bookShelfItems.get(position);
            if (item != null) {
                if(item.isSingleBook()) {
                    BookItem bookItem = item.getBookItem();
                    BookDeleteUtil.bindBookView(context,bookItem);
                }

                BaseBookShelfViewHolder itemHolder = (BaseBookShelfViewHolder) holder;
                itemHolder.setBookShelfItem(item);
                itemHolder.setPosition(position);
                itemHolder.setEditMode(editMode);
                itemHolder.setBookFlags(liBaoMap);
                itemHolder.setContext(context);
                itemHolder.setClickListener(itemClickListener);
                itemHolder.setColumnWidth(itemWidth);
                // Long press stays off in the picking modes 1 and 2.
                if (viewMode != 1&&viewMode!=2) {
                    itemHolder.setLongClickListener(itemLongClickListener);
                }

                // Recorded so updateDownloadState can find this holder later.
                holderPositions.put(itemHolder, position);

                itemHolder.updateBlankVisibility();
            }
        }
    }

    @Override
    public void removeBookItem(BookShelfItem shelfItem) {
        removeShelfItem(shelfItem);
    }

    @Override
    public void onSelectionChanged() {
        if (actionListener != null) {
            actionListener.onEditStart();
        }
    }

    /**
     * Cancels the book's download, refreshes any bound holder showing it, then tells the listener
     * the data changed.
     */
    @Override
    public void onBookDeleted(long bookId, int position) {
        QDBookDownloadManager.getInstance().cancelDownload(bookId);
        updateDownloadState(bookId);

        if (actionListener != null) {
            actionListener.onDataChanged();
        }
    }

    /**
     * Scans only holders that have been bound. A single book (type 0) matching bookId gets its
     * status redrawn. A group (type 2) shows its downloading mark while any of its books is still
     * downloading, whatever bookId was given.
     */
    public void updateDownloadState(long bookId) {
        for (Map.Entry<BaseBookShelfViewHolder, Integer> entry : holderPositions.entrySet()) {
            int pos = entry.getValue();

            if ( pos < bookShelfItems.size()) {
                BookShelfItem item = bookShelfItems.get(pos);
                if (item == null) {
                    continue;
                }
                if (item.getmType() == 0) {
                    BookItem book = item.getBookItem();
                    if (book != null && book.QDBookId == bookId) {
                        BaseBookShelfViewHolder bookShelfViewHolder = entry.getKey();
                        if (bookShelfViewHolder instanceof BookViewHolder) {
                            ((BookViewHolder) bookShelfViewHolder).updateDownloadStatus(bookId, null);
                        }
                    }
                } else if (item.getmType() == 2) {
                    List<BookItem> bookItems = item.getBookItems();
                    if (bookItems != null && bookItems.size() > 0) {
                        BaseBookShelfViewHolder bookShelfViewHolder = entry.getKey();
                        if (bookShelfViewHolder instanceof GroupBookViewHolder) {
                            GroupBookViewHolder groupView = (GroupBookViewHolder) bookShelfViewHolder;
                            boolean visible = QDBookDownloadManager.getInstance().isAnyDownloading(getBookIds(bookItems));
                            groupView.setDownloadingVisible(visible);
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes the first equal item, if any. The listener is told in either case, with id 0 for an
     * item without a book.
     */
    public void removeShelfItem(BookShelfItem shelfItem) {
        if (bookShelfItems != null) {
            int index = bookShelfItems.indexOf(shelfItem);
            if (index >= 0) {
                bookShelfItems.remove(index);
            }
        }
        if (actionListener != null) {
            actionListener.onBookRemoved(shelfItem.getBookItem() == null ? 0 : shelfItem.getBookItem().QDBookId);
        }
    }

    /**
     * Returns null when the list is missing or the position is past its end. Otherwise it returns
     * the item's own book, which may itself be null.
     */
    public BookItem getBookItemAt(int position) {
        BookItem bookItem = null;

        if (bookShelfItems != null && bookShelfItems.size()>position) {
            BookShelfItem shelfItem = bookShelfItems.get(position);
            bookItem = shelfItem.getBookItem();
        }

        return bookItem;
    }
}
