/*
 * Base class for the audio store's row holders: it keeps the row view, a page name used for
 * exposure reports, and the AudioStoreDynamicItem that the subclass binds. Callers must call
 * setItem before bind, because subclasses read the item field in bind. openUrl gives subclasses a
 * shared way to route a link through the deep-link router.
 */
package com.jaltelio.QDReader.ui.viewholder.audio;

import android.net.Uri;
import android.view.View;

import com.jaltelio.QDReader.component.entity.AudioStoreDynamicItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;

public abstract class AudioBaseViewHolder extends BaseViewHolder {

    protected AudioStoreDynamicItem item;
    protected View itemView;
    protected String pageName;


    public AudioBaseViewHolder(View itemView, String pageName) {
        super(itemView);
        this.itemView = itemView;
        this.pageName = pageName;
    }

    public void setItem(AudioStoreDynamicItem item) {
        this.item = item;
    }

    public abstract void bind();

    /**
     * 打开对应的链接
     * @param url 相关链接
     */
    protected void openUrl(String url) {
        // Any exception from parsing or routing the URL is logged and swallowed, so a bad link
        // does not crash the tap handler.
        try {
            DeepLinkRouter.updateConfig(itemView.getContext(), Uri.parse(url));
        } catch (Exception ex) {
            Logger.exception(ex);
        }
    }
}
