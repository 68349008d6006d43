/*
 * Shows ad tiles sized so that two tiles and three margins fill the screen width. Each bind hands
 * an ad to AdView, counts one impression and records the ad on its holder. When an ad is clicked,
 * the holder reads a sid value from the JSON in the ad's action URL and, for sid 0 or 1, reports a
 * tracking event picked by the ad's order.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jaltelio.QDReader.component.entity.QDADItem;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.view.AdView;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SquareAdAdapter extends BaseRecyclerAdapter {
    private int itemWidth;
    private int itemHeight;
    /**
     * Public and may be null, in which case the list has zero rows.
     */
    public List<QDADItem> ads;
    /**
     * Goes up by one on every bind with a non-null ad, so scrolling back over a tile counts it
     * again.
     */
    private int impressions = 0;

    @Override
    public Object getItem(int index) {
        return getAd(index);
    }

    public SquareAdAdapter(BaseActivity context) {
        super(context);

        // Screen width minus three margins, halved. With a 1080 px screen and a 48 px margin:
        // (1080 - 144) / 2 = 468 px wide, then 468 * 450 / 1080 = 195 px high after integer
        // division.
        itemWidth = (AppConfig.getInstance().getScreenWidth() - context.getResources().getDimensionPixelSize(R.dimen.length_16) * 3) / 2;
        itemHeight = itemWidth * 450 / 1080;
    }

    @Override
    protected int getContentItemCount() {
        return ads != null ? ads.size() : 0;
    }

    public void setAds(List<QDADItem> ads) {
        this.ads = ads;
    }

    public void setImpressions(int impressions) {
        this.impressions = impressions;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recom_booklist_square_ad, parent, false);
        SquareAdViewHolder viewHolder = new SquareAdViewHolder(view, context);
        return viewHolder;
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        QDADItem item = getAd(position);
        SquareAdViewHolder squareAdViewHolder = (SquareAdViewHolder) viewHolder;

        // A null ad hides the whole tile and does not count an impression.
        if (item == null) {
            squareAdViewHolder.adLayout.setVisibility(View.GONE);
        } else {
            // Sets Col on the shared ad item itself before binding, so later readers of the item
            // see the value too.
            item.Col = "topgrid";
            squareAdViewHolder.adLayout.setVisibility(View.VISIBLE);

            // The AdView's existing layout params are changed in place before bindItem, so the
            // fixed tile size is set before the ad is drawn.
            squareAdViewHolder.adView.getLayoutParams().width = itemWidth;
            squareAdViewHolder.adView.getLayoutParams().height = itemHeight;
            squareAdViewHolder.adView.setHasFixedWidthAndHeight(true);
            squareAdViewHolder.adView.setImageTypeADHasCorner(true);
            squareAdViewHolder.adView.bindItem(item);
            impressions++;

            // The click listener was set once in the holder's constructor and holders are
            // recycled, so it reads this field to reach the ad that is bound now.
            squareAdViewHolder.setBoundItem(item);
        }
    }

    public QDADItem getAd(int index) {
        return ads != null ? ads.get(index) : null;
    }

    public static class SquareAdViewHolder extends BaseViewHolder {
        public RelativeLayout adLayout;
        public AdView adView;
        private QDADItem boundItem;

        public SquareAdViewHolder(View view, Context context) {
            super(view);

            if (view != null) {
                adView = (AdView) view.findViewById(R.id.imgAd);
                adLayout = (RelativeLayout) view.findViewById(R.id.layoutAd);
                adView.setClickListener(new AdView.AdItemClickListener() {
                    @Override
                    public void onItemClick(QDADItem item) {
                        if (item != null) {
                            // Reads the action URL from boundItem, not from the clicked item. sid
                            // 1 reports with the flag set, sid 0 without it, and -1 reports
                            // nothing.
                            int sid = parseActionSid(boundItem.ActionUrl);
                            if (sid == 1) {
                                reportAdClick(boundItem.mOrder, true);
                            } else if (sid == 0) {
                                reportAdClick(boundItem.mOrder, false);
                            }
                        }
                    }
                });
            }
        }

        public void setBoundItem(QDADItem item) {
            this.boundItem = item;
        }

        /**
         * Expects the URL to carry a query parameter named query that holds JSON with a sid field;
         * for example ?query={"sid":"1"} gives 1. Every other case returns -1.
         */
        private int parseActionSid(String url) {
            int sid = -1;
            Uri uri = Uri.parse(url);

            if (uri == null) {
                return sid;
            }

            String queryJsonString = uri.getQueryParameter("query");
            JSONObject queryJsonObject = null;

            try {
                if (FormatUtils.isBlank(queryJsonString)) {
                    return sid;
                }
                // JSON that fails to parse is logged and leaves the object null, which makes the
                // result -1.
                queryJsonObject = new JSONObject(queryJsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String sidString = null;

            if (queryJsonObject != null) {
                // optString gives an empty string when sid is absent.
                sidString = queryJsonObject.optString("sid");
            }

            if (!FormatUtils.isBlank(sidString)) {
                // A non-numeric sid leaves the result at -1.
                try {
                    // Only 0 and 1 are mapped; any other number keeps -1.
                    if (Integer.parseInt(sidString) == 0) {
                        sid = 0;
                    } else if (Integer.parseInt(sidString) == 1) {
                        sid = 1;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            return sid;
        }

        /**
         * Orders 1 to 5 each pick one event from a pair, with the flag choosing the first; any
         * other order sends nothing.
         */
        private void reportAdClick(int position, boolean cancleRec) {
            switch (position) {
                case 1:
                    UedasUidLoader.track(cancleRec ? "qd_Q51" : "qd_Q50", false);
                    break;
                case 2:
                    UedasUidLoader.track(cancleRec ? "qd_Q53" : "qd_Q52", false);
                    break;
                case 3:
                    UedasUidLoader.track(cancleRec ? "qd_Q86" : "qd_Q54", false);
                    break;
                case 4:
                    UedasUidLoader.track(cancleRec ? "qd_Q88" : "qd_Q87", false);
                    break;
                case 5:
                    UedasUidLoader.track(cancleRec ? "qd_Q90" : "qd_Q89", false);
                    break;
            }
        }
    }
}
