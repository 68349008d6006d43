/*
 * Shows a horizontal strip of peripheral cards for a book, hiding the whole view when there are
 * none. setItems copies the list, computes one card width so that all cards plus the gaps between
 * them span the display width minus 16-unit side margins, and installs a fresh adapter. Each card
 * bind stamps the current bookId into its item, picks a local drawable or loads the icon URL, and
 * shows the description only when there is exactly one card. A tap routes the item's ActionUrl
 * through DeepLinkRouter. bookId is read at bind time, so it applies to cards bound after
 * setQdBookId runs.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.BookPeripheralItem;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerViewHolder;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.traditional.R;

import java.util.ArrayList;
import java.util.List;

public class BookPeripheralView extends LinearLayout {
    private List<BookPeripheralItem> items = new ArrayList<>();
    private RecyclerView peripheralList;
    private long bookId;
    private int itemWidth;
    private ItemSpacingDecoration itemDecoration;

    public BookPeripheralView(Context context) {
        super(context);
        initView();
    }

    public BookPeripheralView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BookPeripheralView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        inflate(getContext(), R.layout.v7_book_peripheral_view_layout, this);
        bindViews();
    }

    private void bindViews() {
        peripheralList = (RecyclerView) findViewById(R.id.recyclerView);
    }

    public void setItems(List<BookPeripheralItem> datas) {
        // Null or empty input only hides the view; the previous items and adapter are left as they
        // were.
        if (datas == null || datas.size() == 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        items.clear();
        items.addAll(datas);
        peripheralList.setVisibility(VISIBLE);
        peripheralList.setNestedScrollingEnabled(false);
        // Integer division drops the remainder. Example: display width 1080, length_16 of 48px and
        // length_8 of 24px with 3 items gives (1080 - 96 - 48) / 3 = 312.
        itemWidth = (ScreenUtil.getDisplayWidth() - getResources().getDimensionPixelSize(R.dimen.length_16) * 2 - (items.size() - 1) * getResources().getDimensionPixelSize(R.dimen.length_8)) / items.size();
        peripheralList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Added once only, so repeated setItems calls do not stack extra spacing.
        if (itemDecoration == null) {
            itemDecoration = new ItemSpacingDecoration(getResources().getDimensionPixelSize(R.dimen.length_8));
            peripheralList.addItemDecoration(itemDecoration);
        }
        PeripheralAdapter adapter = new PeripheralAdapter(getContext());
        peripheralList.setAdapter(adapter);
    }

    public void setQdBookId(long bookId) {
        this.bookId = bookId;
    }

    private class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public ItemSpacingDecoration(int space) {
            this.spacing = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the right side gets spacing, and never on the last card, so n cards carry n - 1
            // gaps, matching the width formula in setItems.
            if (spacing > 0) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
                // 最后一项右侧不留间距
                if (parent.getChildAdapterPosition(view) != layoutManager.getItemCount() - 1) {
                    outRect.right = spacing;
                }
                outRect.top = 0;
                outRect.left = 0;
                outRect.bottom = 0;
            }

        }
    }

    private class PeripheralAdapter extends BaseRecyclerAdapter {

        @Override
        public Object getItem(int position) {
            return getPeripheralItem(position);
        }

        public PeripheralAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getContentItemCount() {
            return items.size();
        }

        @Override
        protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(BookPeripheralView.this.getContext()).inflate(R.layout.v7_book_peripheral_item_view_layout, parent, false);
            return new PeripheralViewHolder(itemView);
        }

        @Override
        protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            PeripheralViewHolder viewHolder = (PeripheralViewHolder) holder;
            // Only the layout params' width is changed; it takes effect in the layout pass that
            // follows binding.
            viewHolder.peripheralLayout.getLayoutParams().width = itemWidth;
            viewHolder.bind(items.get(position));
        }

        public BookPeripheralItem getPeripheralItem(int position) {
            // items is created with the view and never reassigned, so the null check never
            // triggers; an out-of-range position throws from get.
            return items == null ? null : items.get(position);
        }
    }

    private class PeripheralViewHolder extends BaseRecyclerViewHolder {
        public View peripheralLayout;
        public View iconAndTitleLayout;
        public TextView titleView;
        public TextView moreView;
        public ImageView iconView;

        public PeripheralViewHolder(View itemView) {
            super(itemView);

            peripheralLayout = itemView.findViewById(R.id.layoutPeripheral);
            iconAndTitleLayout = itemView.findViewById(R.id.llPeripheralIconAndTitle);
            titleView = (TextView) itemView.findViewById(R.id.tvPeripheralTitle);
            moreView = (TextView) itemView.findViewById(R.id.tvPeripheralMore);
            iconView = (ImageView) itemView.findViewById(R.id.ivPeripheralIcon);
        }

        public void bind(final BookPeripheralItem item) {
            if (item != null) {
                // Writes bookId into the shared item object itself.
                item.QDBookId = bookId;
                titleView.setText(item.Title);
                // A positive drawable id takes precedence over IconUrl.
                if (item.IconDrawableId > 0) {
                    iconView.setImageDrawable(ContextCompat.getDrawable(BookPeripheralView.this.getContext(), item.IconDrawableId));
                } else {
                    GlideLoaderUtil.load(iconView, item.IconUrl);
                }
                if (items.size() > 1) {
                    moreView.setVisibility(GONE);
                } else {
                    moreView.setText(item.Description);
                    moreView.setVisibility(VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iconAndTitleLayout.getLayoutParams();
                    // A rule value of 0 removes CENTER_HORIZONTAL, so a single card's icon and
                    // title are no longer centred.
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                }

                this.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Blank ActionUrl makes the tap do nothing.
                        if (!FormatUtils.isBlank(item.ActionUrl)) {
                            DeepLinkRouter.updateConfig(BookPeripheralView.this.getContext(), Uri.parse(item.ActionUrl));
                        }
                    }
                });
            }
        }
    }
}
