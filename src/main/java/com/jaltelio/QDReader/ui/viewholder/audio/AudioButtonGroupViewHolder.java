/*
 * Shows the bound item's config entries as a group of image-and-label buttons. Each bind clears
 * the group and inflates one button view per entry. Tapping a button opens that entry's ActionUrl
 * through the base class's link routing. The group's adapter reads entries straight from the bound
 * item's ConfigList by position. The divider view is hidden once, in the constructor.
 */
package com.jaltelio.QDReader.ui.viewholder.audio;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.BookStoreAdItem;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.grouplayout.GroupAdapter;
import com.jaltelio.QDReader.framework.widget.grouplayout.GroupLayout;
import com.jaltelio.QDReader.traditional.R;

import java.util.ArrayList;

public class AudioButtonGroupViewHolder extends AudioBaseViewHolder {

    LayoutInflater inflater;
    View dividerView;
    private GroupLayout groupLayout;

    public AudioButtonGroupViewHolder(View itemView, String pageName) {
        super(itemView, pageName);
        inflater = LayoutInflater.from(itemView.getContext());
        groupLayout = (GroupLayout) itemView.findViewById(R.id.containerLayout);
        groupLayout.setAdapter(new GroupAdapter() {
            @Override
            public Object getItem(int position) {
                return getConfigItem(position);
            }

            public BookStoreAdItem getConfigItem(int position) {
                // With no item bound the adapter returns null; otherwise it indexes ConfigList
                // directly.
                return AudioButtonGroupViewHolder.this.item == null ? null : AudioButtonGroupViewHolder.this.item.ConfigList.get(position);
            }
        });

        dividerView = itemView.findViewById(R.id.divide);
        dividerView.setVisibility(View.GONE);
    }

    @Override
    public void bind() {
        if (null == item) {
            return;
        }
        ArrayList<BookStoreAdItem> configlist = item.ConfigList;
        // A missing item or empty config list returns before removeAllViews, so the group keeps
        // any buttons from an earlier bind.
        if (configlist == null || configlist.size() <= 0) {
            return;
        }
        // Old buttons are removed first so a rebind does not add a second set.
        groupLayout.removeAllViews();
        for (int i = 0; i < configlist.size(); i++) {
            final BookStoreAdItem adItem = configlist.get(i);
            View view = inflater.inflate(R.layout.item_bookstore_dynamic_button, groupLayout, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.book_store_phb_img);
            TextView textView = (TextView) view.findViewById(R.id.book_store_phb_title);

            // A null entry still gets a button view added, but its image and label are left unset.
            if (adItem != null) {
                GlideLoaderUtil.load(imageView, adItem.ImageUrl);
                textView.setText(!TextUtils.isEmpty(adItem.ActionText) ? adItem.ActionText : "");
            }
            groupLayout.addView(view);
            // The listener captures this entry through the final local, so each button opens its
            // own entry's URL.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl(adItem.ActionUrl);
                }
            });
        }
    }
}
