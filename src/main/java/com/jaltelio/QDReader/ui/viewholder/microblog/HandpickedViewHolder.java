/*
 * Shows a vertical list of handpicked entries inside a feed row through a nested RecyclerView. The
 * constructor sets up the list once: linear layout, no focus, no nested scrolling and a divider.
 * setItems builds the adapter on the first call, hands it the items, and attaches an exposure
 * listener that reports shown items to the hosting BaseActivity. The inner
 * HandpickedItemViewHolder binds each entry. It restyles itself only when an entry's show type
 * differs from the last one it bound, and it routes taps to the entry's action URL.
 */
package com.jaltelio.QDReader.ui.viewholder.microblog;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.autotracker.listener.ExposureListener;
import com.jaltelio.QDReader.autotracker.listener.RecyclerViewScrollListener;
import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogFeedHandpickedItem;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerViewHolder;
import com.jaltelio.QDReader.framework.widget.recyclerview.QDRecyclerView;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.BaseQDCommonAdapter;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.viewholder.AbstractBindViewHolder;
import com.jaltelio.QDReader.ui.widget.DividerItemDecoration;

import java.util.ArrayList;

public class HandpickedViewHolder extends BaseRecyclerViewHolder {
    private QDRecyclerView recyclerView;
    private BaseQDCommonAdapter<MicroBlogFeedHandpickedItem> adapter;
    private Context context;

    public HandpickedViewHolder(View v) {
        super(v);
        context = v.getContext();
        recyclerView = v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // With focus and nested scrolling turned off, the inner list does not take focus or scroll
        // on its own inside the outer feed.
        recyclerView.clearFocus();
        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(DividerItemDecoration.create(context, R.color.color_e6ebf2, 0, 0));
    }

    public void setItems(ArrayList<MicroBlogFeedHandpickedItem> items) {
        // The adapter is created once per holder and reused for later item lists.
        if (adapter == null) {
            adapter = new BaseQDCommonAdapter<MicroBlogFeedHandpickedItem>(context) {
                @Override
                protected AbstractBindViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
                    View v = inflater.inflate(R.layout.microblog_feed_header_item_layout, parent, false);
                    return new HandpickedItemViewHolder(v);
                }
            };
        }
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerViewScrollListener(new ExposureListener() {
            @Override
            public void onItemsExposed(ArrayList<Object> list) {
                // Exposed items are reported under the key QDFeedListPagerFragment_Topic, and only
                // when the context is an Activity.
                if (context instanceof Activity) {
                    ((BaseActivity) context).withList("QDFeedListPagerFragment_Topic", list);
                }
            }
        }));
    }

    private class HandpickedItemViewHolder extends AbstractBindViewHolder<MicroBlogFeedHandpickedItem> {
        /**
         * Starts at 0, so an entry with show type 0 on a fresh holder keeps the sizes from the
         * layout XML.
         */
        private int showType;
        private ImageView iconView;
        private TextView titleText;
        private TextView actionDescText;
        private TextView descText;

        public HandpickedItemViewHolder(View v) {
            super(v);

        }

        @Override
        protected void initViews() {
            rootView.setOnClickListener(this);
            iconView = rootView.findViewById(R.id.ivIcon);
            titleText = rootView.findViewById(R.id.tvTitle);
            descText = rootView.findViewById(R.id.tvDesc);
            actionDescText = rootView.findViewById(R.id.tvActionDesc);

            // setTextDirection exists only from API 17, hence the version check. The description
            // is forced left-to-right.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                descText.setTextDirection(View.TEXT_DIRECTION_LTR);
            }
        }

        @Override
        public void bindData(int position, MicroBlogFeedHandpickedItem item) {
            if (item != null) {
                // Restyling only on a change avoids touching layout params on every bind. For
                // example, binding types 1, 1, 2 in turn applies the style twice.
                if (showType != item.getShowType()) {
                    showType = item.getShowType();
                    applyStyle();
                }
                item.setPos(position);
                GlideLoaderUtil.loadWithPlaceholder(iconView,
                        item.getIcon(),
                        R.drawable.transparent,
                        R.drawable.transparent);
                titleText.setText(item.getTitle());
                descText.setText(item.getDesc());
                // A blank tail description hides its view, so no empty gap remains.
                if (FormatUtils.isBlank(item.getTailDesc())) {
                    actionDescText.setVisibility(View.GONE);
                } else {
                    actionDescText.setText(item.getTailDesc());
                    actionDescText.setVisibility(View.VISIBLE);
                }
                rootView.setTag(item.getActionUrl());
            }

        }

        private void applyStyle() {
            // Type 1 uses a 53x24dp icon and a 16dp title; any other type uses a 15x16dp icon and
            // a 15dp title. The sizes are converted to pixels, so the text size is set with
            // COMPLEX_UNIT_PX.
            if (showType == 1) {
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) iconView.getLayoutParams();
                param.width = DensityUtil.dp2px(53f);
                param.height = DensityUtil.dp2px(24f);
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) DensityUtil.dp2px(16f));
            } else {
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) iconView.getLayoutParams();
                param.width = DensityUtil.dp2px(15f);
                param.height = DensityUtil.dp2px(16f);
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) DensityUtil.dp2px(15f));
            }
        }

        @Override
        public void onClick(View view) {
            // The tag holds the action URL set in bindData; a null or blank URL makes the tap do
            // nothing.
            if (view == rootView && rootView.getTag() != null) {
                String url = rootView.getTag().toString();
                if (!FormatUtils.isBlank(url)) {
                    DeepLinkRouter.updateConfig(context, Uri.parse(url));
                }
            }
        }

    }

}
