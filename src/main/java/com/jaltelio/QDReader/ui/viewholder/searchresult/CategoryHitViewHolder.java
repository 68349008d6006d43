/*
 * Shows a search hit on a category or a label. bind() reads the inherited item's Type to choose
 * which header parts are visible. It then fills the bolded recommendation line and the
 * description, and feeds up to four recommended books to a horizontal RecyclerView through the
 * inner adapter. Tapping a book opens its detail page. Tapping the row opens a filtered library
 * for Type 14 or 16, or a label book list for Type 15 or 17. The adapter is created once in the
 * constructor and gets new books on every bind, while the row click listener reads the item back
 * from the row's tag.
 */
package com.jaltelio.QDReader.ui.viewholder.searchresult;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.Space;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.component.entity.search.SearchItem;
import com.jaltelio.QDReader.component.entity.search.SearchRecommendBookItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BookLibraryActivity;
import com.jaltelio.QDReader.ui.activity.LabelBookListActivity;
import com.jaltelio.QDReader.ui.activity.QDBookDetailActivity;
import com.jaltelio.QDReader.ui.viewholder.search.SearchItemViewHolder;

import java.util.List;

/**
 * 分类、标签命中
 */
public class CategoryHitViewHolder extends SearchItemViewHolder{

    public CategoryHitViewHolder(View itemView) {
        super(itemView);

        titleText = (TextView) itemView.findViewById(R.id.recommend_title);
        textLayout = (LinearLayout) itemView.findViewById(R.id.recommend_text_layout);
        tagText = (TextView) itemView.findViewById(R.id.tag);
        tagNameText = (TextView) itemView.findViewById(R.id.tag_name);
        descText = (TextView) itemView.findViewById(R.id.desc);
        descDividerLine = itemView.findViewById(R.id.desc_divider_line);
        recommendList = (RecyclerView) itemView.findViewById(R.id.recommend_books);
        moreLayout = (LinearLayout) itemView.findViewById(R.id.more_layout);
        dividerLine = itemView.findViewById(R.id.divider_line);
        nameLayout = (LinearLayout) itemView.findViewById(R.id.name_layout);

        // Both badge colours are resolved once here and reused on every bind for the label and
        // category badge styles.
        labelColor = ContextCompat.getColor(context, R.color.color_5d78c9);
        categoryColor = ContextCompat.getColor(context, R.color.color_ed424b);

        // Must run after recommendList is looked up, since it sets that view's layout manager.
        setupRecommendList();
    }

    /**
     * 设置推荐书单列表
     */
    private void setupRecommendList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // The books form one scrolling row instead of a vertical list.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recommendList.setLayoutManager(layoutManager);

        // The adapter is created here but attached to the list only in bind().
        booksAdapter = new RecommendBooksAdapter(context);
    }

    @Override
    public void bind() {
        if (item != null) {

            tagNameText.setText(item.TagTitle);

            // Types 15 and 14 show the name row, description, dividers and more section and hide
            // textLayout; they differ only in badge background, colour and text. Types 17 and 16
            // do the reverse. Any other Type leaves these views as the previous bind left them.
            if (item.Type == 15) {
                nameLayout.setVisibility(View.VISIBLE);
                descText.setVisibility(View.VISIBLE);
                descDividerLine.setVisibility(View.VISIBLE);
                dividerLine.setVisibility(View.VISIBLE);
                moreLayout.setVisibility(View.VISIBLE);
                textLayout.setVisibility(View.GONE);

                tagText.setBackgroundResource(R.drawable.search_tag_label_bg);
                tagText.setTextColor(labelColor);
                tagText.setText(context.getString(R.string.biaoqian));
            } else if (item.Type == 14) {
                nameLayout.setVisibility(View.VISIBLE);
                descText.setVisibility(View.VISIBLE);
                descDividerLine.setVisibility(View.VISIBLE);
                dividerLine.setVisibility(View.VISIBLE);
                moreLayout.setVisibility(View.VISIBLE);
                textLayout.setVisibility(View.GONE);

                tagText.setBackgroundResource(R.drawable.search_tag_category_bg);
                tagText.setTextColor(categoryColor);
                tagText.setText(context.getString(R.string.fenlei));
            } else  if (item.Type == 17) {
                nameLayout.setVisibility(View.GONE);
                descText.setVisibility(View.GONE);
                descDividerLine.setVisibility(View.GONE);
                dividerLine.setVisibility(View.GONE);
                moreLayout.setVisibility(View.GONE);
                textLayout.setVisibility(View.VISIBLE);
            } else if (item.Type == 16) {
                nameLayout.setVisibility(View.GONE);
                descText.setVisibility(View.GONE);
                descDividerLine.setVisibility(View.GONE);
                dividerLine.setVisibility(View.GONE);
                moreLayout.setVisibility(View.GONE);
                textLayout.setVisibility(View.VISIBLE);
            }


            // The Recommend and TagDesc checks below set textLayout and descText visibility again,
            // so their result overrides the Type branch. Recommend is shown only when it is
            // neither empty nor the literal text "null".
            if (item.Recommend != null && !TextUtils.isEmpty(item.Recommend) && !"null".equals(item.Recommend)) {
                // Bold runs from the first match of RecommendTarget to the end of Recommend. For
                // example, Recommend "Top in Fantasy" with target "Fantasy" gives index 7 and
                // bolds 7..14. A null target or no match leaves the text plain.
                int startIndex = item.RecommendTarget != null ? item.Recommend.indexOf(item.RecommendTarget) : -1;
                SpannableString spannableString = new SpannableString(item.Recommend);
                if (startIndex >= 0) {
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD),
                            startIndex, item.Recommend.length(),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                titleText.setText(spannableString);

                textLayout.setVisibility(View.VISIBLE);
            } else {
                textLayout.setVisibility(View.GONE);
            }


            // Like Recommend, TagDesc also rejects the literal "null" as well as blank text.
            if (item.TagDesc != null && !"null".equals(item.TagDesc) && !FormatUtils.isBlank(item.TagDesc)) {
                descText.setText(item.TagDesc);
                descText.setVisibility(View.VISIBLE);
            } else {
                descText.setVisibility(View.GONE);
            }

            // The same adapter gets the new item's list on every bind, then is reattached and
            // refreshed, so a recycled row never shows the previous item's books.
            if (booksAdapter != null) {
                booksAdapter.setBooks(item.TagRecommendsBooks);
                booksAdapter.setSearchItem(item);
                recommendList.setAdapter(booksAdapter);
                booksAdapter.notifyDataSetChanged();
            }

            // The tag lets tagClickListener read the item back when the row is tapped.
            rootView.setTag(item);
            rootView.setOnClickListener(tagClickListener);
        }
    }


    /**
     * Shows at most four recommended books in one row, with cover sizes derived from the screen
     * width. It holds the list passed to setBooks as is.
     */
    private class RecommendBooksAdapter extends BaseRecyclerAdapter {

        public RecommendBooksAdapter(Context context) {
            super(context);
            updateHeaderCount();
        }

        /**
         * 每行四本，封面宽高比 3:4
         */
        private void updateHeaderCount() {
            // Four covers and five 16dp gaps fill the screen width. For example, a 1080px screen
            // with dp2px(16) = 48 gives (1080 - 240) / 4 = 210px wide, and the 3:4 ratio gives 210
            // * 4 / 3 = 280px high.
            itemWidth = (ScreenUtil.getScreenWidth() - DensityUtil.dp2px(16.0F) * 5) / 4;
            itemHeight = itemWidth * 4 / 3;
        }

        @Override
        protected int getContentItemCount() {
            // Caps the count at four, so checkViewType and get() never see an index above 3; a
            // null list gives zero items.
            if (books != null) {
                if (books.size() <= 4) {
                    return books.size();
                } else {
                    return 4;
                }
            }

            return 0;
        }

        @Override
        protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).
                    inflate(R.layout.search_category_label_hit_item, parent, false);
            return new RecommendBookViewHolder(view);
        }

        @Override
        protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            // New params are built for each bind so every cover and text block gets the computed
            // size.
            LinearLayout.LayoutParams coverParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

            RecommendBookViewHolder targetHolder = (RecommendBookViewHolder) holder;
            SearchRecommendBookItem dataItem = checkViewType(position);

            if (dataItem != null) {
                // Pos records the book's index within this row and overwrites any earlier value.
                dataItem.Pos = position;

                targetHolder.contentLayout.setLayoutParams(contentParams);
                targetHolder.nameText.setLineSpacing(0, 1.1f);
                targetHolder.nameText.setText(dataItem.BookName);
                targetHolder.authorText.setText(dataItem.Author);
                targetHolder.coverImage.setLayoutParams(coverParams);
                GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK, dataItem.BookId, targetHolder.coverImage,
                        R.drawable.defaultcover, R.drawable.defaultcover);

                // Index 3 is the last of the at most four items, so its trailing gap is hidden.
                if (position == 3) {
                    targetHolder.gapSpace.setVisibility(View.GONE);
                } else {
                    targetHolder.gapSpace.setVisibility(View.VISIBLE);
                }

                // The tag carries the book to itemClickListener.
                targetHolder.itemView.setTag(dataItem);
                targetHolder.itemView.setOnClickListener(itemClickListener);
            }
        }

        /**
         * Returns null only when no list is set; otherwise the index must be below the list size,
         * which getContentItemCount guarantees.
         */
        public SearchRecommendBookItem checkViewType(int position){
            if (books == null) {
                return null;
            }
            return books.get(position);
        }

        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the detail page by BookId, using the outer row's context.
                SearchRecommendBookItem item = (SearchRecommendBookItem) view.getTag();
                if (item != null) {
                    ShowBookDetailItem showBookDetailItem = new ShowBookDetailItem(item.BookId);
                    QDBookDetailActivity.start(CategoryHitViewHolder.this.itemView.getContext(), showBookDetailItem);
                }
            }
        };

        public void setBooks(List<SearchRecommendBookItem> books){
            this.books = books;
        }

        public void setSearchItem(SearchItem searchItem){
            this.searchItem = searchItem;
        }

        /**
         * Delegates to checkViewType, so it has the same null and range rules.
         */
        @Override
        public Object get(int position) {
            return checkViewType(position);
        }

        List<SearchRecommendBookItem> books;
        SearchItem searchItem;

        private int itemWidth;
        private int itemHeight;
    }

    class RecommendBookViewHolder extends RecyclerView.ViewHolder {

        public RecommendBookViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.book_cover);
            nameText = (TextView) itemView.findViewById(R.id.book_name);
            authorText = (TextView) itemView.findViewById(R.id.book_author);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.content_layout);
            gapSpace = (Space) itemView.findViewById(R.id.gap);
        }


        ImageView coverImage;
        TextView nameText;
        TextView authorText;
        LinearLayout contentLayout;
        Space gapSpace;

    }

    /**
     * Tracking values come from the holder's current item, while the navigation target comes from
     * the tag set in bind(). The label-id pair is an empty string unless LabelId is positive.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SearchItem tagItem = (SearchItem) view.getTag();

            IdNamePair pair1 = new IdNamePair(20161024, item != null ? item.AlgInfo : "");
            IdNamePair pair2 = new IdNamePair(20161025, keyword);
            IdNamePair pair3 = new IdNamePair(20162009, "search");

            long labelId = item != null ? item.LabelId : 0L;
            IdNamePair pairLabelId = new IdNamePair(20162014, labelId > 0 ? String.valueOf(labelId) : "");

            if (tagItem != null) {
                StringBuilder builder = new StringBuilder();
                if (tagItem.Type == 14 || tagItem.Type == 16) {
                    // Only the category branch sends the qd_G52 event.
                    UedasUidLoader.track("qd_G52", false, pair1, pair2, pair3, pairLabelId);

                    int selectFiled = tagItem.CategorySite;
                    // For example, CategoryId 21 and SubCategoryId 8 give
                    // "categoryid=21,subcategoryid=8", passed along with CategorySite as the
                    // selected field.
                    builder.append("categoryid").append("=").append(tagItem.CategoryId).append(",");
                    builder.append("subcategoryid").append("=").append(tagItem.SubCategoryId);
                    String categoryIds = builder.toString();

                    BookLibraryActivity.startWithFilter(context, selectFiled, categoryIds);
                } else if (tagItem.Type == 15 || tagItem.Type == 17) {
                    // Label hits open LabelBookListActivity, passing LabelId and TagTitle as the
                    // LabelId and LabelName extras.
                    Intent intent = new Intent();
                    intent.putExtra("LabelId", tagItem.LabelId);
                    intent.putExtra("LabelName", tagItem.TagTitle);
                    intent.setClass(context, LabelBookListActivity.class);
                    context.startActivity(intent);
                }
            }
        }
    };

    private TextView titleText;
    private LinearLayout textLayout;
    private TextView tagText;
    private TextView tagNameText;
    private TextView descText;
    private View descDividerLine;
    private RecyclerView recommendList;
    private LinearLayout moreLayout;
    private View dividerLine;
    private LinearLayout nameLayout;

    /**
     * One adapter per holder, reused across binds.
     */
    private RecommendBooksAdapter booksAdapter;

    private int labelColor;
    private int categoryColor;
}
