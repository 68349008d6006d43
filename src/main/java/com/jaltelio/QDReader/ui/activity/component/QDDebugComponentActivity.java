/*
 * Serves as the entry list for the component demo screens. Nine rows, each with a Chinese title,
 * an English subtitle and an icon drawable, are shown in a RecyclerView, and tapping a row starts
 * the matching demo activity. The rows come from a static list built once at class load, bindItem
 * copies each Item into the shared item_debug_component layout, and the click listener turns the
 * row position into an activity class. Position 5 opens QDComponentViewActivity, the column-count
 * list, so the switch cases must follow the order of the static list.
 */
package com.jaltelio.QDReader.ui.activity.component;

import android.content.Intent;
import android.graphics.drawable.Drawable;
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

public class QDDebugComponentActivity extends BaseActivity {
    //设置Item内容
    static List<Item> items = new ArrayList<>();

    static {
        // The order here fixes each row's position, which the click switch uses to pick the screen
        // to open. Inserting a row shifts every later row onto the wrong screen unless the cases
        // are renumbered as well.
        items.add(new Item("导航栏", "Navigation", R.drawable.ic_component_navigation));
        items.add(new Item("TAB", "tab", R.drawable.ic_component_tab));
        items.add(new Item("标题", "Title", R.drawable.ic_component_title));
        items.add(new Item("列表", "List", R.drawable.ic_component_list));
        items.add(new Item("输入框", "Input", R.drawable.ic_component_input));
        items.add(new Item("视图", "View", R.drawable.ic_component_view));
        items.add(new Item("半弹层", "BottomSheet", R.drawable.ic_component_popview));
        items.add(new Item("弹窗", "Dialog", R.drawable.ic_component_dialog));
        items.add(new Item("空页面", "Empty", R.drawable.ic_component_empty));
    }

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_debug_component);

        setImmersive(true);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Uses the same divider as the column list: a one-pixel line in item_divider_color, inset
        // by length_16 at both ends.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, getResources().getDimensionPixelSize(R.dimen.length_1px), ContextCompat.getColor(this, R.color.item_divider_color));
        dividerItemDecoration.setPaddingStart(getResources().getDimensionPixelSize(R.dimen.length_16));
        dividerItemDecoration.setPaddingEnd(getResources().getDimensionPixelSize(R.dimen.length_16));
        recyclerView.addItemDecoration(dividerItemDecoration);

        RecyclerListAdapter<Item> adapter = new RecyclerListAdapter<Item>(this, R.layout.item_debug_component, items) {
            @Override
            public void bindItem(CommonViewHolder holder, int pos, Item item) {
                holder.setText2(R.id.tvTitle, item.title);
                holder.setText2(R.id.tvSubTitle, item.subTitle);
                // Here imageView is shown with the row's icon and tvIcon is hidden, though tvIcon
                // still receives the same icon below as a compound drawable.
                holder.setVisibility2(R.id.tvIcon, View.GONE);
                holder.setVisibility2(R.id.imageView, View.VISIBLE);
                holder.setImageResource2(R.id.imageView, item.iconRes);
                // The drawable is fetched again for tvIcon and given bounds from its minimum width
                // and height, so it has a size when drawn beside the text. For a 24 by 24 icon the
                // bounds become 0, 0, 24, 24.
                Drawable drawable = ContextCompat.getDrawable(QDDebugComponentActivity.this, item.iconRes);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.setCompoundDrawable(R.id.tvIcon, drawable);
            }
        };
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new RecyclerListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Object o, int position) {
                // Each case index equals the row's place in the static list; for example, position
                // 4 is the Input row and starts QDComponentInputActivity. Positions outside 0 to 8
                // match no case and start nothing.
                switch (position) {
                    case 0: {//导航栏
                        startActivity(new Intent(QDDebugComponentActivity.this, QDComponentNavigationActivity.class));
                        break;
                    }
                    case 1: {// TAB
                        startActivity(new Intent(QDDebugComponentActivity.this, QDComponentTabActivity.class));
                        break;
                    }
                    case 2: {// 标题
                        startActivity(new Intent(QDDebugComponentActivity.this, QDComponentTitleActivity.class));
                        break;
                    }
                    case 3: {// 列表
                        startActivity(new Intent(QDDebugComponentActivity.this, QDComponentListActivity.class));
                        break;
                    }
                    case 4: {// 输入框
                        startActivity(new Intent(QDDebugComponentActivity.this, QDComponentInputActivity.class));
                        break;
                    }
                    case 5: {// 视图
                        startActivity(new Intent(QDDebugComponentActivity.this, QDComponentViewActivity.class));
                        break;
                    }
                    case 6: {// 半弹层
                        startActivity(new Intent(QDDebugComponentActivity.this, QDComponentBottomSheetActivity.class));
                        break;
                    }
                    case 7: {// 弹窗
                        startActivity(new Intent(QDDebugComponentActivity.this, QDComponentDialogActivity.class));
                        break;
                    }
                    case 8: {// 空页面
                        startActivity(new Intent(QDDebugComponentActivity.this, QDComponentEmptyActivity.class));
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
         * Holds one row's content: a Chinese title, an English subtitle, and iconRes, a drawable
         * resource id used both for imageView and for the tvIcon compound drawable.
         */
        public String title;
        public String subTitle;
        public int iconRes;

        public Item(String title, String subTitle, int iconRes) {
            this.title = title;
            this.subTitle = subTitle;
            this.iconRes = iconRes;
        }
    }
}
