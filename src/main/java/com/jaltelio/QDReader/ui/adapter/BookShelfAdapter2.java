/*
 * Feeds the bookshelf RecyclerView from a list of BookShelfItem held in the base class, creating
 * online-book, local-book, group or blank holders for view types 0 to 3. When the footer is shown,
 * setData appends a type-3 item to the end of the list, and it strips that item when the footer is
 * off. Each bind records the holder and its position in holderPositions. updateBookHolders walks
 * that map to refresh download indicators after a book changes. Removals and deletions update the
 * list and the download manager, then notify the base class's actionListener.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.bll.manager.QDBookDownloadManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.BookShelfItem;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.ui.viewholder.bookshelf.BaseBookShelfViewHolder;
import com.jaltelio.QDReader.ui.viewholder.bookshelf.BookViewHolder2;
import com.jaltelio.QDReader.ui.viewholder.bookshelf.GroupViewHolder;
import com.jaltelio.QDReader.ui.viewholder.bookshelf.LocalBookViewHolder2;
import com.jaltelio.QDReader.util.BookDeleteUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BookShelfAdapter2 extends BaseBookShelfAdapter
{
    /**
     * Keyed by holder instance, so a recycled holder keeps one entry holding the position of its
     * latest bind. Entries are not removed.
     */
    private Map<BaseBookShelfViewHolder, Integer> holderPositions;
    private boolean showFooter2;
    private boolean editMode2 = false;

    @Override
    public BookItem getItem(int position)
    {
        return getBookItemAt(position);
    }

    public BookShelfAdapter2(Context context, boolean isCheckBoxAsEditing, boolean selectAll, boolean showFooter)
    {
        super(context, isCheckBoxAsEditing, selectAll);
        this.showFooter2 = showFooter;
        holderPositions = new HashMap<BaseBookShelfViewHolder, Integer>();
    }

    public void setSelectAll(boolean selectAll)
    {
        editMode = selectAll;
    }

    /**
     * Removes the first item equal to the given one; an item not in the list leaves it unchanged.
     */
    private void returnBookResult(BookShelfItem item)
    {
        if (bookShelfItems != null)
        {
            int pos = bookShelfItems.indexOf(item);
            if (pos >= 0)
                bookShelfItems.remove(pos);
        }
    }

    /**
     * Every branch yields 0, so no header rows come before content in any view mode.
     */
    @Override
    protected int getHeaderItemCount()
    {
        int mode = viewMode;
        if (mode != 1 && mode == 2)
        {
            return 0;
        }
        return 0;
    }

    /**
     * Sets both this class's flag and the inherited editMode, which onBindContentItemViewHolder
     * passes to each holder.
     */
    public void setEditMode(boolean editMode)
    {
        this.editMode2 = editMode;
        this.editMode = editMode;
    }

    @Override
    public void setViewMode(int viewMode)
    {
        this.viewMode = viewMode;
    }

    @Override
    public void setGroupMode(boolean groupMode)
    {
        this.groupMode = groupMode;
    }

    @Override
    public void setBookListId(long bookListId)
    {
        this.bookListId = bookListId;
    }

    @Override
    public void setBookListType(int bookListType)
    {
        this.bookListType = bookListType;
    }

    @Override
    public void setGroupType(int groupType)
    {
        this.groupType = groupType;
    }

    @Override
    protected int getContentItemCount()
    {
        // The type-3 item added by setData counts as a content row too.
        return bookShelfItems.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterItemViewHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.v7_book_shelf_statistics_footer_layout, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType)
    {
        // A viewType outside 0 to 3 leaves the holder null.
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0)
        {
            View view = inflater.inflate(R.layout.bookshelf_online_book_item, parent, false);
            holder = new BookViewHolder2(view, viewMode);
        }
        else if (viewType == 1)
        {
            View view = inflater.inflate(R.layout.bookshelf_local_book_item, parent, false);
            holder = new LocalBookViewHolder2(view, viewMode);
        }
        else if (viewType == 2)
        {
            View view = inflater.inflate(R.layout.bookshelf_group_item, parent, false);
            holder = new GroupViewHolder(view, viewMode);
        }
        else if (viewType == 3)
        {
            View view = inflater.inflate(R.layout.bookshelf_blank_item, parent, false);
            // Blank rows reuse GroupViewHolder with their own layout.
            holder = new GroupViewHolder(view, viewMode);
        }
        return holder;
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        // Guards against binding before setData or after the list has shrunk.
        if (viewHolder == null || bookShelfItems == null || position >= bookShelfItems.size())
            return;

        BookShelfItem item = bookShelfItems.get(position);
        // Type-3 items get no binding, so their holder keeps the inflated blank layout.
        if (item == null || item.getmType() == 3)
            return;

        if (item.isSingleBook())
        {
            BookItem bookItem = item.getBookItem();
            // Stores the row position on the book before BookDeleteUtil.checkBook inspects it.
            bookItem.Pos = position;
            BookDeleteUtil.checkBook(context, bookItem);
        }
        BaseBookShelfViewHolder holder = (BaseBookShelfViewHolder) viewHolder;
        holder.setBookShelfItem(item);
        holder.setPosition(position);
        holder.setItemCount(bookShelfItems.size());
        holder.setEditMode(editMode);
        holder.setBookFlags(liBaoMap);
        holder.setContext(context);

        holderPositions.put(holder, position);

        holder.setClickListener(itemClickListener);
        // Long-press is wired only when viewMode is neither 1 nor 2.
        if (viewMode != 1 && viewMode != 2)
        {
            holder.setLongClickListener(itemLongClickListener);
        }
        holder.bindItem();
    }

    public void setData(ArrayList<BookShelfItem> data)
    {
        bookShelfItems = data;
        if (bookShelfItems != null && bookShelfItems.size() > 0)
        {
            // Example: with the footer shown, a list of 5 books becomes 6 entries ending in a
            // type-3 item. Calling again with the same list adds nothing, since the last entry is
            // already type 3.
            if (bookShelfItems.get(bookShelfItems.size() - 1).getmType() != 3 && getShowFooter())
            {
                BookShelfItem bookShelfItem = new BookShelfItem(3);
                bookShelfItem
                        .setmType(3);
                bookShelfItems.add(bookShelfItem);
            }

            // Runs after the add, so with the footer off a trailing type-3 item is dropped and the
            // books stay as they are.
            if (!getShowFooter() && bookShelfItems.size() > 0 && bookShelfItems.get(bookShelfItems.size() - 1).getmType() == 3)
                bookShelfItems.remove(bookShelfItems.size() - 1);
        }

        refreshGetLiBao();
    }

    @Override
    protected void removeBookItem(BookShelfItem item)
    {
        returnBookResult(item);
        if (actionListener != null)
        {
            // A row with no book item reports id 0.
            actionListener.onBookRemoved(item.getBookItem() == null ? 0 : item.getBookItem().QDBookId);
        }
    }

    @Override
    protected void onSelectionChanged()
    {
        if (actionListener != null)
        {
            actionListener.onEditStart();
        }
    }

    public void updateBookHolders(long book)
    {
        Iterator<Map.Entry<BaseBookShelfViewHolder, Integer>> iterator = holderPositions.entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry<BaseBookShelfViewHolder, Integer> entry = iterator.next();
            // Positions come from the last bind and may no longer match the list if it has changed
            // since.
            int pos = entry.getValue();

            // A position past the end of the current list is skipped rather than read.
            if (pos >= bookShelfItems.size())
                continue;

            BookShelfItem item = bookShelfItems.get(pos);
            if (item == null)
                return;
            if (item.getmType() == 0)
            {
                BookItem bookItem = item.getBookItem();
                if (bookItem != null && bookItem.QDBookId == book)
                {
                    // Only online-book holders bound to the changed book are refreshed.
                    if (entry.getKey() instanceof BookViewHolder2)
                        ((BookViewHolder2) entry.getKey()).refreshDownload(book);
                }
            }
            else if (item.getmType() == 2)
            {
                // A group row shows the downloading state if any of its books is downloading,
                // whichever book changed.
                List<BookItem> list = item.getBookItems();
                if (list != null && list.size() > 0)
                {
                    if (entry.getKey() instanceof GroupViewHolder)
                    {
                        ((GroupViewHolder) entry.getKey()).showDownloading(QDBookDownloadManager.getInstance().isAnyDownloading(getBookIds(list)));
                    }
                }
            }
        }
    }

    @Override
    public void onBookDeleted(long id, int selectedCount)
    {
        //删除下载任务
        QDBookDownloadManager.getInstance().cancelDownload(id);
        // Refreshes the bound holders so the cancelled download stops showing.
        updateBookHolders(id);
        if (actionListener != null)
        {
            actionListener.onDataChanged();
        }
    }

    public BookItem getBookItemAt(int position)
    {
        // Returns null for a position past the end or when no data is set.
        if (bookShelfItems != null && bookShelfItems.size() > position)
            return bookShelfItems.get(position).getBookItem();
        else
            return null;
    }

}
