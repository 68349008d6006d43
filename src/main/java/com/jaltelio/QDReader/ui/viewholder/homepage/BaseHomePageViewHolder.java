/*
 * Base for home-page section holders that each take one typed data object. Callers pass the data
 * with setData and the page item with setHomePageItem, then call bind. Subclasses read both fields
 * in bind and use the helpers for strings, HTML text, links and dp sizes.
 */
package com.jaltelio.QDReader.ui.viewholder.homepage;

import android.net.Uri;
import android.view.View;

import com.jaltelio.QDReader.component.entity.homepage.HomePageItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;

public abstract class BaseHomePageViewHolder<T> extends BaseViewHolder {
    protected T data;
    protected HomePageItem homePageItem;

    public BaseHomePageViewHolder(View view) {
        super(view);
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setHomePageItem(HomePageItem homePageItem) {
        this.homePageItem = homePageItem;
    }

    public abstract void bind();

    protected String getStringById(int id) {
        return rootView.getContext().getString(id);
    }

    /**
     * Each pattern is a regex replaced everywhere. &amp; goes last so that "&amp;lt;" becomes the
     * literal "&lt;" instead of "<". &nbsp; is removed rather than turned into a space, and <br>
     * becomes CRLF.
     */
    protected String cleanHtml(String text) {
        if (!FormatUtils.isBlank(text)) {
            text = text.replaceAll("&#039;", "'")
                    .replaceAll("&quot;", "\"")
                    .replaceAll("&lt;", "<")
                    .replaceAll("&gt;", ">")
                    .replaceAll("<br>", "\r\n")
                    .replaceAll("&nbsp;", "")
                    .replaceAll("&amp;", "&");
        }
        return text;
    }

    /**
     * Any exception from parsing or routing the URL is logged and dropped, so a bad link does
     * nothing visible.
     */
    protected void openUrl(String url) {
        try {
            DeepLinkRouter.updateConfig(rootView.getContext(), Uri.parse(url));
        } catch (Exception ex) {
            Logger.exception(ex);
        }
    }

    protected int dpToPx(float dp) {
        return DensityUtil.dpToPx(dp);
    }
}
