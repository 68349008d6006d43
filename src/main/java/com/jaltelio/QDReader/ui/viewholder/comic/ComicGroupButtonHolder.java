/*
 * Shows a row of icon buttons, one per ad entry on the bound comic item, each opening its own link
 * when tapped, with a divider that shows unless the item carries coupon data. The constructor
 * casts the item view's context to BaseActivity and keeps an inflater from it. It also gives the
 * group layout an adapter that reads entries from the currently bound item by position. bindData
 * clears and rebuilds the buttons on every call.
 */
package com.jaltelio.QDReader.ui.viewholder.comic;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.BookStoreAdItem;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.grouplayout.GroupAdapter;
import com.jaltelio.QDReader.framework.widget.grouplayout.GroupLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;

import java.util.List;

/**
 * 组合按钮的ComicGroupButtonHolder
 */
public class ComicGroupButtonHolder extends ComicBaseHolder {

    private GroupLayout groupLayout;
    private View dividerView;
    BaseActivity activity;
    LayoutInflater inflater;

    public ComicGroupButtonHolder(View itemView, String source) {
        super(itemView,source);
        // The item view must have been inflated with a BaseActivity context, otherwise this cast
        // throws ClassCastException.
        activity = (BaseActivity) itemView.getContext();
        inflater = LayoutInflater.from(activity);
        groupLayout = itemView.findViewById(R.id.containerLayout);
        groupLayout.setAdapter(new GroupAdapter() {
            @Override
            public Object getItem(int position) {
                return getAdItem(position);
            }

            public BookStoreAdItem getAdItem(int position) {
                // Returns null while no item is bound.
                return ComicGroupButtonHolder.this.item == null ? null : ComicGroupButtonHolder.this.item.getBookStoreAdItems().get(position);
            }
        });
        dividerView = itemView.findViewById(R.id.divide);
    }

    @Override
    public void bindData() {
        // The divider starts hidden and stays hidden when there is no item. Otherwise it shows
        // only when the item has no coupon data.
        dividerView.setVisibility(View.GONE);
        if (item == null) {
            return;
        }
        if (item.hasCouponData) {
            dividerView.setVisibility(View.GONE);
        } else {
            dividerView.setVisibility(View.VISIBLE);
        }
        final List<BookStoreAdItem> mListOfADItem = item.getBookStoreAdItems();
        // Buttons are rebuilt on each bind. An empty list leaves no buttons.
        groupLayout.removeAllViews();
        if (mListOfADItem != null && mListOfADItem.size() > 0) {
            for (int i = 0; i < mListOfADItem.size(); i++) {
                final BookStoreAdItem Item = mListOfADItem.get(i);
                // Null entries are skipped and produce no button.
                if (Item == null) {
                    continue;
                }
                // Inflating without a parent leaves the button without layout params; the params
                // passed to addView below supply them.
                View view = inflater.inflate(R.layout.item_bookstore_dynamic_button, null);
                ImageView iconIv = view.findViewById(R.id.book_store_phb_img);
                TextView titleTv = view.findViewById(R.id.book_store_phb_title);

                String actionText = "";
                if (!TextUtils.isEmpty(Item.ActionText)) {
                    actionText = Item.ActionText;
                }
                titleTv.setText(actionText);
                // Each button wraps its width, fills the row height and has weight 1, so in a
                // weighted row the buttons share the width equally.
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                groupLayout.addView(view, params2);
                GlideLoaderUtil.load(iconIv, Item.ImageUrl);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Item is a final local per loop pass, so each button opens its own
                        // entry's link through the base openUrl.
                        openUrl(Item.ActionUrl);
                    }
                });
            }
        }
    }

}
