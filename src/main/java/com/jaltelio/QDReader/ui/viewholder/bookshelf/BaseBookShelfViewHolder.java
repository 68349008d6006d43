/*
 * Holds the state and wiring shared by every bookshelf grid cell. Callers push position, item
 * count, the shelf item, listeners, flags, edit mode and column width through setters, then call
 * updateBlankVisibility. That method runs the subclass's bindItem, which reads those fields, and
 * then shows the leading spacer only for the first cell and the trailing spacer only for the last.
 * Because the setters only store values, every field a subclass reads must be set before
 * updateBlankVisibility is called.
 */
package com.jaltelio.QDReader.ui.viewholder.bookshelf;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jaltelio.QDReader.component.entity.BookShelfItem;
import com.jaltelio.QDReader.traditional.R;

import java.util.Map;

public abstract class BaseBookShelfViewHolder extends RecyclerView.ViewHolder {
    protected boolean editMode = false;
    protected boolean tagVisible = true;
    protected int position;
    protected int itemCount;
    protected int columnWidth;
    protected boolean selected = false;
    protected Context context;
    /**
     * Looked up by book id as a string; BookViewHolder treats a value of "1" as a reason to show
     * the gift badge.
     */
    protected Map<String, String> bookFlags;
    protected View.OnClickListener clickListener;
    protected View.OnLongClickListener longClickListener;
    protected BookShelfItem bookShelfItem;

    protected View rootView;

    private View firstBlankView;
    private View lastBlankView;

    public BaseBookShelfViewHolder(View itemView) {
        super(itemView);

        this.rootView = itemView;
        // Either spacer may be absent from a given layout; the null checks below skip a missing
        // one.
        this.firstBlankView = itemView.findViewById(R.id.viewFirstItemBlank);
        this.lastBlankView = itemView.findViewById(R.id.viewLastItemBlank);
    }

    public void updateBlankVisibility() {
        bindItem();
        if (firstBlankView != null) {
            if (position == 0) {
                firstBlankView.setVisibility(View.VISIBLE);
            } else {
                firstBlankView.setVisibility(View.GONE);
            }
        }

        if (lastBlankView != null) {
            // With itemCount 5, only position 4 shows the trailing spacer; with itemCount 1,
            // position 0 shows both spacers.
            if (position == itemCount - 1) {
                lastBlankView.setVisibility(View.VISIBLE);
            } else {
                lastBlankView.setVisibility(View.GONE);
            }
        }
    }

    public abstract void bindItem();

    public void setBookShelfItem(BookShelfItem bookShelfItem) {
        this.bookShelfItem = bookShelfItem;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setBookFlags(Map<String, String> bookFlags) {
        this.bookFlags = bookFlags;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    // Hook for subclasses to adjust displayed text; returns it unchanged here
    public String mapText(String source){
        return source;
    }
}
