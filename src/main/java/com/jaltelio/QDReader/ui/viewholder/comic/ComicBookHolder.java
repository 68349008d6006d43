/*
 * Binds one comic entry of a column in one of several looks. viewType 2 and 3 are cover grids, and
 * any other value is a ranked list row with a number badge and a divider. The constructor finds
 * the views, prepares four rank background and text color pairs, and sizes the cover from the
 * screen width for grid layouts. bindData reads the entry from the holder's own list at the stored
 * position and loads the cover. It then fills the name and intro lines and sets a click handler
 * that logs tracking events and opens the comic's detail screen.
 */
package com.jaltelio.QDReader.ui.viewholder.comic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.ComicBookItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.DalsaTorDetailActivity;

import java.util.ArrayList;

/**
 * 漫画书籍条目的ViewHolder
 */
public class ComicBookHolder extends ComicBaseHolder {

    private TextView nameView;
    private TextView introView;
    private ImageView coverView;
    private TextView tagView;
    private TextView rankView;
    private View dividerView;

    private Context context;
    private int layoutType;
    private int pageType;
    private long groupId;
    private ArrayList<ComicBookItem> items;
    private int[] rankColors;
    private int[] rankTextColors;

    public ComicBookHolder(Context context, View itemView, ArrayList<ComicBookItem> list, int layoutType, int pageType, long groupId, String source) {
        super(itemView, source);
        this.context = context;
        this.layoutType = layoutType;
        this.pageType = pageType;
        this.groupId = groupId;
        this.items = list;
        nameView = itemView.findViewById(R.id.comicName);
        introView = itemView.findViewById(R.id.comicIntro);
        coverView = itemView.findViewById(R.id.comicCover);
        // Tag, rank and divider views are looked up only for layout type 1, so other layouts leave
        // them null.
        if (this.layoutType == 1) {
            tagView = itemView.findViewById(R.id.comicRenqi);
            rankView = itemView.findViewById(R.id.rankNum);
            dividerView = itemView.findViewById(R.id.devide);
        }
        // Indexes 0 to 3 pair with the same indexes in rankTextColors; createRankBackground picks
        // the pair for a row.
        rankColors = new int[]{ContextCompat.getColor(context, R.color.color_ffc800), ContextCompat.getColor(context, R.color.color_aad7eb),
                ContextCompat.getColor(context, R.color.color_e7ce92), ContextCompat.getColor(context, R.color.color_d5d9e0)};
        rankTextColors = new int[]{ContextCompat.getColor(context, R.color.color_b98000), ContextCompat.getColor(context, R.color.color_2b697f),
                ContextCompat.getColor(context, R.color.color_ad821f), ContextCompat.getColor(context, R.color.white)};
        int padingSize = context.getResources().getDimensionPixelSize(R.dimen.length_16);
        int screenWidth = AppConfig.getInstance().getScreenWidth();
        if (this.layoutType == 3) {
            int columnCount = 3;
            // Three columns share the width left after four paddings, using integer division. With
            // a 1080 px screen and 48 px padding, the cover is (1080 - 192) / 3 = 296 px wide and
            // 296 * 4 / 3 = 394 px tall.
            int coverWidth = (screenWidth - padingSize * (columnCount + 1)) / columnCount;
            int coverHeight = coverWidth * 4 / 3;
            coverView.getLayoutParams().width = coverWidth;
            coverView.getLayoutParams().height = coverHeight;
        } else if (this.layoutType == 2) {
            int columnCount = 2;
            // Two columns leave three paddings and use a square cover. With the same numbers, that
            // is (1080 - 144) / 2 = 468 px on each side.
            int coverWidth = (screenWidth - padingSize * (1 + columnCount)) / columnCount;
            int coverHeight = coverWidth;
            coverView.getLayoutParams().width = coverWidth;
            coverView.getLayoutParams().height = coverHeight;
        }
    }

    @Override
    public void bindData() {
        // Positions outside the holder's list are ignored.
        if (position < 0 || position >= items.size()) {
            return;
        }
        ComicBookItem item = items.get(position);
        if (item == null) {
            return;
        }
        if (viewType ==2) {
            GlideLoaderUtil.loadWithPlaceholder(coverView, item.CoverUrl, R.drawable.defaultcover_square,
                    R.drawable.defaultcover_square, 2);
        } else if (viewType==3) {
            GlideLoaderUtil.loadCoverWithScaleType(GlideLoaderUtil.CoverType.COMIC, item.CmId, coverView, R.drawable.defaultcover, R.drawable.defaultcover, 2);
        } else {
            GlideLoaderUtil.loadCoverWithScaleType(GlideLoaderUtil.CoverType.COMIC, item.CmId, coverView, R.drawable.defaultcover, R.drawable.defaultcover, 2);
            // rank_num_draw
            bindRank(item, position);
            // The divider is hidden only below the last row of the list.
            if (position == items.size() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }
        // name
        if (!TextUtils.isEmpty(item.getComicName())) {
            nameView.setText(item.getComicName());
        }
        // intro
        if (viewType == 2) {
            introView.setText(item.getIntro());
        } else if (viewType == 3) {
            // Category and tag are joined, skipping blank parts, and the intro line is hidden when
            // the result is blank.
            String text = DateFormatUtil.joinNonBlank(new String[]{item.getCategoryName(), item.getTagName()});
            if (FormatUtils.isBlank(text)) {
                introView.setVisibility(View.GONE);
            } else {
                introView.setVisibility(View.VISIBLE);
                introView.setText(text);
            }
        } else {
            introView.setText(item.getIntro());
            // List rows show author and category in the intro line, and the line is hidden when
            // both are blank.
            String subTitle = DateFormatUtil.joinNonBlank(new String[]{item.getAuthor(), item.getCategoryName()});
            if (FormatUtils.isBlank(subTitle)) {
                introView.setVisibility(View.GONE);
            } else {
                introView.setVisibility(View.VISIBLE);
                introView.setText(subTitle);
            }
        }
        // 点击事件
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != items && items.size() > 0) {
                    // The click handler reads the entry at the holder's current adapter position,
                    // not the position stored at bind time.
                    ComicBookItem clickItem = items.get(getAdapterPosition());
                    if (null == clickItem) {
                        return;
                    }
                    String cmId = String.valueOf(clickItem.CmId);
                    IdNamePair pair1 = new IdNamePair(20162018, String.valueOf(groupId));
                    IdNamePair pair2 = new IdNamePair(20161017, cmId);
                    // pageType 0 logs one event name and any other value logs another. Each name
                    // is logged twice, once with the group id and once with the comic id, before
                    // the detail screen opens.
                    if (pageType == 0) {
                        UedasUidLoader.track("qd_C_comicsquare_column_click", false, pair1);
                        UedasUidLoader.track("qd_C_comicsquare_column_click", false, pair2);
                    } else {
                        UedasUidLoader.track("qd_P_freecomic_column_bclick", false, pair1);
                        UedasUidLoader.track("qd_P_freecomic_column_bclick", false, pair2);
                    }
                    DalsaTorDetailActivity.start(context, cmId);
                }
            }
        });
    }

    private void bindRank(ComicBookItem item, int position) {
        if (item == null) {
            return;
        }
        String text = DateFormatUtil.joinNonBlank(new String[]{item.CategoryName,item.TagName});
        if (FormatUtils.isBlank(text)) {
            tagView.setVisibility(View.GONE);
        } else {
            tagView.setVisibility(View.VISIBLE);
            tagView.setText(text);
        }
        tagView.setText(TextUtils.isEmpty(item.ExtraTag) ? "" : item.ExtraTag);
        // 排行数字
        TextViewUtil.applyRegularFont(rankView);
        rankView.setVisibility(View.VISIBLE);
        rankView.setBackgroundDrawable(createRankBackground(position));
        // The badge number is one-based, so position 0 shows 1.
        rankView.setText(String.valueOf(position + 1));
    }

    private Drawable createRankBackground(int position) {
        // Positions above 3 clamp to 3. Positions 0, 1 and 2 (ranks 1 to 3) each get their own
        // color pair, and position 3 onward (rank 4 and beyond) shares the fourth pair, which has
        // white text.
        int clamp = position > 3 ? 3 : position;
        // Both gradient stops use the same color, giving a solid fill with 15 dp rounded corners.
        // The method also sets the badge's text color.
        Drawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {
                rankColors[clamp], rankColors[clamp] });
        ((GradientDrawable)drawable).setCornerRadius(DensityUtil.dp2px(15.0F));
        rankView.setTextColor(rankTextColors[clamp]);
        return drawable;
    }

}
