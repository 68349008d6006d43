/*
 * Shows a vertical list of five column-count entries and opens a separate demo screen for
 * whichever entry is tapped. A static list of Item rows feeds a RecyclerListAdapter whose bindItem
 * fills each row's title and subtitle views. The click listener maps the tapped position back to
 * an activity class. Because that mapping goes by index, the order of the static list and the
 * switch cases must match.
 */
package com.jaltelio.QDReader.ui.activity.component;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.adapter2.CommonViewHolder;
import com.jaltelio.QDReader.ui.adapter2.RecyclerListAdapter;
import com.jaltelio.QDReader.ui.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QDComponentViewActivity extends BaseActivity {
    //设置Item内容
    static List<Item> items = new ArrayList<>();

    static {
        // Filled once when the class loads. The list is static, so every instance of this screen
        // shares the same five rows, and a row added here also needs a matching switch case below.
        items.add(new Item("1列", "1 Coulmn"));
        items.add(new Item("2列", "2 Coulmn"));
        items.add(new Item("3列", "3 Coulmn"));
        items.add(new Item("4列", "4 Coulmn"));
        items.add(new Item("6列", "6 Coulmn"));
    }

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarEnabled(true);
        setContentView(R.layout.activity_component_view);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        setTitle("视图");
        setSubTitle("View");


        // Draws a one-pixel (length_1px) line between rows in item_divider_color, inset by
        // length_16 at both the start and the end.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, getResources().getDimensionPixelSize(R.dimen.length_1px), ContextCompat.getColor(this, R.color.item_divider_color));
        dividerItemDecoration.setPaddingStart(getResources().getDimensionPixelSize(R.dimen.length_16));
        dividerItemDecoration.setPaddingEnd(getResources().getDimensionPixelSize(R.dimen.length_16));
        recyclerView.addItemDecoration(dividerItemDecoration);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Tells RecyclerView that changes to the adapter's contents do not change its own size, so
        // it can skip a full relayout when items change.
        recyclerView.setHasFixedSize(true);

        RecyclerListAdapter<Item> adapter = new RecyclerListAdapter<Item>(this, R.layout.item_debug_component, items) {
            @Override
            public void bindItem(CommonViewHolder holder, int pos, Item item) {
                holder.setText2(R.id.tvTitle, item.title);
                holder.setText2(R.id.tvSubTitle, item.subTitle);
                // Rows here show tvIcon and hide imageView, and the component list screen does the
                // opposite; this is how the shared item_debug_component layout serves both
                // screens.
                holder.setVisibility2(R.id.tvIcon, View.VISIBLE);
                holder.setVisibility2(R.id.imageView, View.GONE);
            }
        };
        adapter.setOnItemClickListener(new RecyclerListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Object o, int position) {
                // Positions equal the indices in the static list. For example, tapping the fourth
                // row gives position 3 and opens the four-column screen. A position with no case
                // starts nothing.
                switch (position) {
                    case 0: {//1
                        startActivity(new Intent(QDComponentViewActivity.this, QDComponentView1ColumnActivity.class));
                        break;
                    }
                    case 1: {// 2
                        startActivity(new Intent(QDComponentViewActivity.this, QDComponentView2ColumnActivity.class));
                        break;
                    }
                    case 2: {// 3
                        startActivity(new Intent(QDComponentViewActivity.this, QDComponentView3ColumnActivity.class));
                        break;
                    }
                    case 3: {// 4
                        startActivity(new Intent(QDComponentViewActivity.this, QDComponentView4ColumnActivity.class));
                        break;
                    }
                    case 4: {// 6
                        startActivity(new Intent(QDComponentViewActivity.this, QDComponentView6ColumnActivity.class));
                        break;
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);

        withParams(this, new HashMap<String, Object>());
    }

    /**
     * Item实体类
     */
    static class Item {
        /**
         * Display text for one row: title holds the Chinese label and subTitle the English one,
         * bound as they are to tvTitle and tvSubTitle.
         */
        public String title;
        public String subTitle;

        public Item(String title, String subTitle) {
            this.title = title;
            this.subTitle = subTitle;
        }
    }
}
