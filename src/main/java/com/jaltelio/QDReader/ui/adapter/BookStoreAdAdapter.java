/*
 * Shows a row of book store ad tiles whose image width is shared evenly across the row. setAds
 * stores the list, computes itemWidth from the screen width and rebinds. Each bind applies that
 * width, stamps position, site and the topgrid stat id onto the ad, and styles the tile by
 * FrontType. A tap routes ActionUrl through DeepLinkRouter and then reports the ad's cmfu code to
 * UedasUidLoader when it has one.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.BookStoreAdItem;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.widget.RoundImageView;

import java.util.ArrayList;

public class BookStoreAdAdapter extends BaseRecyclerAdapter {
    private ArrayList<BookStoreAdItem> ads;
    private int itemWidth;
    private int siteId;
    /**
     * When true the tiles share the whole screen width; otherwise length_80 is subtracted from the
     * screen width first.
     */
    private boolean fullWidth;

    public Object getListItem(int position) {
        return getItem(position);
    }

    public BookStoreAdAdapter(Context context, boolean fullWidth) {
        super(context);
        this.fullWidth = fullWidth;
    }

    public void setAds(ArrayList<BookStoreAdItem> ads) {
        this.ads = ads;
        // Each ad gets the usable width minus one length_16 gap per ad plus one, divided by the ad
        // count. For example, a 1080 px full-width screen with 48 px gaps and 2 ads gives (1080 -
        // 3 * 48) / 2 = 468 px. ads must be non-null and non-empty, since its size is the divisor.
        itemWidth = ((fullWidth ? ScreenUtil.getScreenWidth() : ScreenUtil
                .getScreenWidth() - context.getResources()
                .getDimensionPixelOffset(R.dimen.length_80)) - (this.ads.size() + 1) * context.getResources()
                .getDimensionPixelSize(R.dimen.length_16))
                / this.ads.size();
        notifyDataSetChanged();
    }

    @Override
    protected int getContentItemCount() {
        return ads != null ? ads.size() : 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_book_store_dynamic_ad, parent, false);
        return new AdViewHolder(view);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AdViewHolder viewHolder = (AdViewHolder) holder;
        final BookStoreAdItem item = ads.get(position);
        // Set on every bind so that recycled holders follow the width from the latest setAds.
        viewHolder.adImage.getLayoutParams().width = itemWidth;
        if (item != null) {
            // Position, site and stat id are written onto the ad entity itself each time it is
            // bound, overwriting earlier values.
            item.Pos = position;
            item.SiteId = siteId;
            item.StatId = "topgrid";
            viewHolder.adText.setText(item.ActionText);
            // White is applied first so that FrontType values other than 0 and 1 still get a text
            // color; those values leave the container background untouched.
            viewHolder.adText.setTextColor(ContextCompat.getColor(context, R.color.white));
            if (item.FrontType == 0) {
                viewHolder.container.setBackgroundDrawable(null);
                viewHolder.adText.setTextColor(ContextCompat.getColor(context, R.color.white));
            } else if (item.FrontType == 1) {
                viewHolder.container.setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.white));
                viewHolder.adText.setTextColor(ContextCompat.getColor(context, R.color.black));
            }
            GlideLoaderUtil.loadWithPlaceholder(viewHolder.adImage, item.ImageUrl, 0, 0, 2);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl(item.ActionUrl);

                    // Tracking runs only after routing and only when the cmfu code is non-blank.
                    if (!FormatUtils.isBlank(item.getCmfuCode())) {
                        UedasUidLoader.track(item.getCmfuCode(), false);
                    }

                }
            });
        }
    }

    public BookStoreAdItem getItem(int position) {
        return ads != null ? ads.get(position) : null;
    }

    protected void openUrl(String url) {
        try {
            // Parsing and routing errors are logged here instead of being thrown out of the click
            // handler.
            DeepLinkRouter.updateConfig(context, Uri.parse(url));
        } catch (Exception e) {
            Logger.exception(e);
        }

    }

    static class AdViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layoutAd;
        TextView adText;
        RoundImageView adImage;
        RelativeLayout container;

        public AdViewHolder(View view) {
            super(view);
            layoutAd = (RelativeLayout) view.findViewById(R.id.layoutAD);
            adText = (TextView) view.findViewById(R.id.tvAD);
            adImage = (RoundImageView) view.findViewById(R.id.ivAd);
            container = (RelativeLayout) view.findViewById(R.id.rl_container);
        }
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

}
