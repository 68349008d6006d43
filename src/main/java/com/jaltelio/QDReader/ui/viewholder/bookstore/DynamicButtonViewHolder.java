/*
 * Builds a row of entry buttons, each with an icon and a label, one per item in the section's
 * ConfigList, inside a GroupLayout. The constructor gives the layout an adapter whose getItem
 * reads the current dynamicItem's list each time it is called. bindContent clears the layout, then
 * inflates, fills and adds a button for every item. Each button's click opens that item's
 * ActionUrl.
 */
package com.jaltelio.QDReader.ui.viewholder.bookstore;

import android.text.TextUtils;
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

import java.util.ArrayList;

/**
 * 动态流入口
 *
 */

public class DynamicButtonViewHolder extends BookStoreBaseViewHolder {

    private GroupLayout buttonGroup;

    public DynamicButtonViewHolder(View rootView, String subtitleName) {
        super(rootView, subtitleName);
        buttonGroup = rootView.findViewById(R.id.containerLayout);
        GroupAdapter adapter = new GroupAdapter() {
            @Override
            public Object getItem(int position) {
                return getConfigItem(position);
            }

            public BookStoreAdItem getConfigItem(int position) {
                // dynamicItem is read when this is called, so results follow the item bound at
                // that moment; a null list yields null.
                return dynamicItem.ConfigList == null ? null : dynamicItem.ConfigList.get(position);
            }
        };
        buttonGroup.setAdapter(adapter);


    }

    @Override
    public void bindContent(int position) {
        if (dynamicItem != null) {
            final ArrayList<BookStoreAdItem> datas = dynamicItem.ConfigList;
            if (datas != null && datas.size() > 0) {
                // Clearing first stops repeated binds from stacking buttons. A null or empty list
                // skips this, so earlier buttons stay in place.
                buttonGroup.removeAllViews();
                for (int i = 0; i < datas.size(); i++) {
                    View buttonView = inflater.inflate(R.layout.item_bookstore_dynamic_button, buttonGroup, false);
                    ImageView icon = buttonView.findViewById(R.id.book_store_phb_img);
                    TextView text = buttonView.findViewById(R.id.book_store_phb_title);
                    BookStoreAdItem item = datas.get(i);
                    if (item != null) {
                        // Records position, SiteId and a StatId of "icon" on the item before its
                        // icon and label are filled.
                        item.Pos = i;
                        item.SiteId = dynamicItem.SiteId;
                        item.StatId = "icon";
                        GlideLoaderUtil.load(icon, item.ImageUrl);
                        text.setText(TextUtils.isEmpty(item.ActionText) ? "" : item.ActionText);
                    }
                    // Every button gets the same weight of 1 with wrap-content width and full
                    // height.
                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    buttonGroup.addView(buttonView, lp2);
                    buttonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A null item still gets a button, but it has no icon or label and its
                            // click does nothing.
                            if (item != null) {
                                openLinkDefault(item.ActionUrl);
                            }

                        }
                    });
                }
            }
        }

    }


}
