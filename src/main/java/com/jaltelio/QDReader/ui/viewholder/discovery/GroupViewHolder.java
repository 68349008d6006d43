/*
 * Discovery group card with a header (name, subtitle or action text, and a red dot for unseen
 * versions), two side-by-side columns and, for one layout, a scrolling text banner. bind chooses
 * the layout from ShowType. Type 2 fills each column with a row of book covers whose ids come from
 * a semicolon-separated string. Type 3 puts one image in each column and passes the remaining
 * child items to the banner. Column and banner clicks both parse the child item's ActionUrl and
 * hand it to DeepLinkRouter. The exposure tracker is attached to the banner as its page change
 * listener and reports exposed positions to the hosting BaseActivity.
 */
package com.jaltelio.QDReader.ui.viewholder.discovery;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.QDFontTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.autotracker.listener.ExposureListener;
import com.jaltelio.QDReader.autotracker.listener.ViewPagerExposureListener;
import com.jaltelio.QDReader.component.entity.DiscoveryChildItem;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.banner.QDScrollBanner;
import com.jaltelio.QDReader.framework.widget.banner.callback.BannerItemClickListener;
import com.jaltelio.QDReader.framework.widget.banner.callback.BannerViewBinder;
import com.jaltelio.QDReader.framework.widget.banner.callback.BannerViewCreator;
import com.jaltelio.QDReader.framework.widget.customerview.SmallDotsView;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.widget.RoundImageView;

import java.util.ArrayList;

public class GroupViewHolder extends DiscoveryViewHolder {
    private RelativeLayout groupNameLayout;
    private TextView groupNameView;
    private LinearLayout groupMoreLayout;
    private TextView groupMoreText;
    private SmallDotsView dotsView;
    private LinearLayout leftLayout;
    private QDFontTextView leftDescription;
    private LinearLayout rightLayout;
    private QDFontTextView rightDescription;
    private QDScrollBanner scrollBanner;
    private RelativeLayout otherLayout;
    private View dividerLine;

    /**
     * Created once in the constructor and reused every time the banner is rebound.
     */
    private ViewPagerExposureListener exposureTracker;
    private ArrayList<DiscoveryChildItem> childItems;

    public GroupViewHolder(Context context, View itemView) {
        super(context, itemView);

        groupNameLayout = (RelativeLayout) itemView.findViewById(R.id.group_name_layout);
        groupNameView = (TextView) itemView.findViewById(R.id.group_name);
        groupMoreLayout = (LinearLayout) itemView.findViewById(R.id.group_more);
        groupMoreText = (TextView) itemView.findViewById(R.id.group_more_text);
        dotsView = (SmallDotsView) itemView.findViewById(R.id.point);
        leftLayout = (LinearLayout) itemView.findViewById(R.id.container_left_layout);
        leftDescription = (QDFontTextView) itemView.findViewById(R.id.description_left_tv);
        rightLayout = (LinearLayout) itemView.findViewById(R.id.container_right_layout);
        rightDescription = (QDFontTextView) itemView.findViewById(R.id.description_right_tv);
        scrollBanner = (QDScrollBanner) itemView.findViewById(R.id.scrollBanner);
        otherLayout = (RelativeLayout) itemView.findViewById(R.id.other_layout);
        dividerLine = itemView.findViewById(R.id.divider_line);

        TextViewUtil.applyRegularFont(groupNameView);

        // This must run after scrollBanner has been found, because the tracker is built on
        // scrollBanner.getPageView().
        initExposureTracker();
    }

    @Override
    public void bind() {
        super.bind();
        if (item != null) {
            groupNameView.setText(item.ShowName);
            // The subtitle is preferred; the action name is shown only when the subtitle is blank.
            if (FormatUtils.isBlank(item.SubTitle)) {
                groupMoreText.setText(item.ActionName);
            } else {
                groupMoreText.setText(item.SubTitle);
            }
            groupNameLayout.setTag(item);
            // The listener is read from the clickListener field at bind time, so setClickListener
            // must be called before bind for the header to respond.
            groupNameLayout.setOnClickListener(clickListener);

            dotsView.setDotsColor(ContextCompat.getColor(context, R.color.color_ed424b));
            // The dot is shown only while the item's PointVersion is greater than the version
            // saved in settings.
            if (hasNewVersion(item)) {
                dotsView.setVisibility(View.VISIBLE);
            } else {
                dotsView.setVisibility(View.GONE);
            }


            childItems = item.Childs;

            // 左右两栏各显示一组书籍封面
            if (item.ShowType == 2) {
                // This loops over every child, but bindBookCovers ignores indexes above 1, so only
                // the first two children fill the columns.
                for (int i = 0; i < childItems.size(); i++) {
                    bindBookCovers(i, childItems.get(i));
                }
            }

            // 左右两栏各显示一张图片，其余条目放入滚动栏
            if (item.ShowType == 3) {
                // Type 3 needs at least two children: with fewer, get(i) throws
                // IndexOutOfBoundsException.
                for (int i = 0; i < 2; i++) {

                    bindCoverItem(i, childItems.get(i));
                }

                // Children from index 2 on go to the banner. For example, five children give two
                // image columns and three banner entries.
                if (childItems.size() > 2) {
                    ArrayList<DiscoveryChildItem> banners = new ArrayList<DiscoveryChildItem>();
                    for (int i = 2; i < childItems.size(); i++) {
                        banners.add(childItems.get(i));
                    }

                    otherLayout.setOnClickListener(itemClickListener);
                    bindScrollBanner(banners);

                    if (banners.size() > 0) {
                        otherLayout.setVisibility(View.VISIBLE);
                        dividerLine.setVisibility(View.GONE);
                    } else {
                        otherLayout.setVisibility(View.GONE);
                        dividerLine.setVisibility(View.VISIBLE);
                    }
                } else {
                    otherLayout.setVisibility(View.GONE);
                    dividerLine.setVisibility(View.VISIBLE);
                }

            } else {
                // Every ShowType except 3, including type 2, hides the banner area and shows the
                // divider line.
                otherLayout.setVisibility(View.GONE);
                dividerLine.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shared by both columns: the column's tag holds the child item. A missing tag or an
     * unparsable URL is logged instead of crashing.
     */
    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DiscoveryChildItem childItem = (DiscoveryChildItem) v.getTag();
                Uri data = Uri.parse(childItem.ActionUrl);
                DeepLinkRouter.updateConfig(context, data);
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
    };

    /**
     * The creator inflates one text item per banner page, and the binder fills it by position.
     * Item clicks route the child's ActionUrl in the same way as column clicks. setData comes
     * last, after the creator, binder and listeners are in place.
     */
    private void bindScrollBanner(final ArrayList<DiscoveryChildItem> items) {
        scrollBanner.setViewCreator(new BannerViewCreator() {
            @Override
            public View createView(Context context, ViewGroup parent, int i) {
                // The layout is inflated with the holder's context rather than the context passed
                // in by the banner.
                View contentView = LayoutInflater.from(GroupViewHolder.this.context).inflate(R.layout.find_list_common_scroll_banner_item, parent, false);
                return contentView;
            }
        }).setViewBinder(new BannerViewBinder() {
            @Override
            public void bindView(View view, Object data, int i) {
                final TextView tv = (TextView) view.findViewById(R.id.scroll_banner_item);
                // The text comes from the captured items list by position i, not from the data
                // argument.
                DiscoveryChildItem childItem = items.get(i);
                if (childItem != null) {
                    tv.setText(childItem.ShowName);
                }
            }
        }).setPageChangeListener(exposureTracker).setOnItemClickListener(new BannerItemClickListener<View, DiscoveryChildItem>() {
            @Override
            public void onItemClick(View view, DiscoveryChildItem childItem, int position) {
                if (childItem != null) {
                    Uri data = Uri.parse(childItem.ActionUrl);
                    DeepLinkRouter.updateConfig(context, data);
                }
            }
        }).setData(items);
    }

    /**
     * 初始化曝光点
     */
    private void initExposureTracker() {
        // The null check keeps a single tracker per holder even if this method is called again.
        if (exposureTracker == null) {
            exposureTracker = new ViewPagerExposureListener(scrollBanner.getPageView(), new ExposureListener() {
                @Override
                public void onItemsExposed(ArrayList<Object> positions) {
                    // Exposed positions are reported under "FindFragment_AD" only when the context
                    // is a BaseActivity; otherwise they are dropped.
                    if (context instanceof BaseActivity) {
                        ((BaseActivity)context).withList("FindFragment_AD", positions);
                    }
                }
            }, null);
        }
    }

    /*
    绑定一个带图片的条目
     */
    private void bindCoverItem(int index, DiscoveryChildItem childItem) {
        // Only indexes 0 (left) and 1 (right) have a column. A null child leaves that column
        // unchanged.
        if (index <= 1) {
            if (childItem != null) {
                LinearLayout container;

                if (index == 0) {
                    container = leftLayout;
                } else {
                    container = rightLayout;
                }

                int screenWidth = ScreenUtil.getScreenWidth();
                // Half of the screen width after three 16dp gaps, with a height of 45/108 of that
                // width. For example, 1080px at density 3 gives (1080 - 144) / 2 = 468px wide and
                // 468 * 45 / 108 = 195px high.
                int itemWidth = (screenWidth - 3 * DensityUtil.dp(16.0F)) / 2;
                int itemHeight = (itemWidth * 45) / 108;

                // Clearing the column first stops a reused holder from stacking a new image next
                // to the old one.
                container.removeAllViews();

                RoundImageView image = new RoundImageView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                container.addView(image, params);
                container.setTag(childItem);
                container.setOnClickListener(itemClickListener);

                QDFontTextView description = index == 0 ? leftDescription : rightDescription;
                description.setText(childItem.ShowName);

                GlideLoaderUtil.loadWithPlaceholder(image, childItem.IconUrl, 0, 0, 2);
            }
        }
    }

    /**
     * 绑定一组书籍封面，并显示文字说明
     */
    private void bindBookCovers(int index, DiscoveryChildItem childItem) {
        if (index <= 1) {
            if (childItem != null) {
                LinearLayout container;

                if (index == 0) {
                    container = leftLayout;
                } else {
                    container = rightLayout;
                }

                int screenWidth = ScreenUtil.getScreenWidth();
                int itemWidth = (screenWidth - 3 * DensityUtil.dp(16.0F)) / 2;

                // Sized for three covers with two 4dp gaps, in a 3:4 shape. With the 468px column
                // above, (468 - 24) / 3 = 148px wide and 148 * 4 / 3 = 197px high.
                int smallItemWidth = (itemWidth - 2 * DensityUtil.dp(4.0F)) / 3;
                int smallItemHeight = (smallItemWidth * 4) / 3;

                container.removeAllViews();

                // Each piece of Content between semicolons is parsed as a book id. A piece that is
                // not a number, or an empty Content, makes parseLong throw here, and nothing
                // catches it.
                String[] cids = childItem.Content.split(";");
                for (String cid : cids) {
                    ImageView image = new ImageView(context);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(smallItemWidth, smallItemHeight);
                    GlideLoaderUtil.loadCoverWithScaleType(GlideLoaderUtil.CoverType.BOOK, Long.parseLong(cid), image, R.drawable.defaultcover, R.drawable.defaultcover, 2);
                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    container.addView(image, params);
                    container.setTag(childItem);
                    container.setOnClickListener(itemClickListener);
                }

                QDFontTextView description = index == 0 ? leftDescription : rightDescription;
                description.setText(childItem.ShowName);
            }
        }
    }
}
