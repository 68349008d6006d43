/*
 * Base for comic list holders. The adapter calls setData to store the row's item, position and
 * view type, and each subclass's bindData reads those fields to fill its views, so setData must
 * come first. openUrl hands a link string to DeepLinkRouter with the item view's context.
 */
package com.jaltelio.QDReader.ui.viewholder.comic;

import android.net.Uri;
import android.view.View;

import com.jaltelio.QDReader.component.entity.ComicSquareItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;

/**
 * 漫画列表ViewHolder的基类
 */
public abstract class ComicBaseHolder extends BaseViewHolder {

    protected ComicSquareItem item;
    protected int position;
    protected int viewType;
    protected View itemView;
    protected String source;

    public ComicBaseHolder(View itemView, String source) {
        super(itemView);
        this.itemView = itemView;
        this.source = source;
    }

    public void setData(ComicSquareItem item, int position, int viewType) {
        this.item = item;
        this.position = position;
        this.viewType = viewType;
    }

    protected void openUrl(String url) {
        // Any exception thrown while parsing or routing is logged and dropped, so it does not
        // leave the click handler that called openUrl.
        try {
            DeepLinkRouter.updateConfig(itemView.getContext(), Uri.parse(url));
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    public abstract void bindData();

}
