/*
 * Base for book-store list rows: it keeps the row's context, inflater and source name, plus the
 * bound BookStoreDynamicItem with its position and site id. Callers store data with bind, render
 * through the subclass's bindContent, and clear the item with reset. Links are routed through
 * DeepLinkRouter.
 */
package com.jaltelio.QDReader.ui.viewholder.bookstore;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.jaltelio.QDReader.component.entity.BookStoreDynamicItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;

public abstract class BookStoreBaseViewHolder extends BaseViewHolder {
    protected Context context;
    protected LayoutInflater inflater;
    protected BookStoreDynamicItem dynamicItem;

    protected int position;
    protected String subtitle;
    protected String sourceName;
    protected View itemRootView;
    protected int siteId;

    public BookStoreBaseViewHolder(View itemView, String source) {
        super(itemView);
        itemRootView = itemView;
        sourceName = source;
        context = itemView.getContext();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Only stores data; nothing is drawn until bindContent runs. The site id is also written into
     * the passed item, so the item object itself carries it. dynamicItem must be non-null here.
     */
    public void bind(BookStoreDynamicItem dynamicItem, int pos, int newSiteId) {
        this.dynamicItem = dynamicItem;
        this.dynamicItem.SiteId = newSiteId;
        siteId = newSiteId;
        this.position = pos;
    }

    public abstract void bindContent(int pos);

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * After this, subclasses see a null dynamicItem; BookStoreClassicsViewHolder's bindContent
     * treats that as nothing to draw.
     */
    public void reset() {
        dynamicItem = null;
    }

    public void onShow() {
    }

    public void onHide() {
    }

    /**
     * Any exception from parsing or routing is logged and swallowed, so a bad url leaves the
     * screen unchanged.
     */
    protected void openLink(String url, String source) {
        try {
            DeepLinkRouter.routeWithSource(itemRootView.getContext(), Uri.parse(url), source);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Same error handling as openLink, but the uri goes to updateConfig and no source is passed.
     */
    protected void openLinkDefault(String url) {
        try {
            DeepLinkRouter.updateConfig(itemRootView.getContext(), Uri.parse(url));
        } catch (Exception e) {
            Logger.exception(e);
        }
    }
}
