/*
 * Abstract base for view holders that render one QDRecomBookListMineTabItem. The item, position,
 * flags, context, click listener and callback come in through setters, and the subclass's bindData
 * reads those protected fields. The setters only store values, so they must run before bindData
 * for it to see the current state.
 */
package com.jaltelio.QDReader.ui.viewholder.booklist;

import android.content.Context;
import android.view.View;

import com.jaltelio.QDReader.component.entity.QDRecomBookListMineTabItem;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;

public abstract class RecomBaseHolder extends BaseViewHolder  {

    /**
     * Kept so that getHolderView returns the same view that was passed to the constructor.
     */
    protected View itemView;

    /**
     * Both flags stay false until a setter changes them.
     */
    protected boolean showDivider = false;
    protected boolean showBadge = false;

    protected Context context;
    protected int position;

    protected View.OnClickListener clickListener;

    protected QDRecomBookListMineTabItem item;

    protected BookListMineAdapter callback;

    public RecomBaseHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
    }

    @Override
    public View getHolderView() {
        return itemView;
    }

    public void setItem(QDRecomBookListMineTabItem item) {
        this.item = item;
    }

    public abstract void bindData();

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public void setShowBadge(boolean showBadge) {
        this.showBadge = showBadge;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setCallback(BookListMineAdapter callback) {
        this.callback = callback;
    }
}
