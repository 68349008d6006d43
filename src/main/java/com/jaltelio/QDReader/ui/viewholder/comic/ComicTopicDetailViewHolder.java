/*
 * Base for comic topic detail rows: bindItem stores the row's data and position, and each subclass
 * renders them in bindData.
 */
package com.jaltelio.QDReader.ui.viewholder.comic;

import android.view.View;

import com.jaltelio.QDReader.component.entity.ComicTopicDetailItem;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;

public abstract class ComicTopicDetailViewHolder extends BaseViewHolder
{
    protected ComicTopicDetailItem item;
    protected int position;
    View itemView;

    public ComicTopicDetailViewHolder(View itemView)
    {
        super(itemView);
        this.itemView = itemView;
    }

    /**
     * Must run before bindData, which reads item and position.
     */
    public void bindItem(ComicTopicDetailItem item, int position)
    {
        this.item = item;
        this.position = position;
    }

    public abstract void bindData();
}
