/*
 * Shows a two-row list of component demos and opens the demo screen for the tapped row. onCreate
 * builds the entries, inflates the layout, gives the RecyclerView inset dividers and a vertical
 * LinearLayoutManager, and then binds each entry through an anonymous RecyclerListAdapter. That
 * adapter's click listener maps the row position to an activity, so it depends on the order in
 * which the entries are added.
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

public class QDComponentNavigationActivity extends BaseActivity {

    private RecyclerView recyclerView;

    static class NavigationItem {
        public String title;
        public String subtitle;

        public NavigationItem(String title, String subtitle) {
            this.title = title;
            this.subtitle = subtitle;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Row order is what the click switch below matches on: position 0 opens the navigation
        // detail screen and position 1 opens the search screen. Inserting or reordering entries
        // needs the switch changed to match.
        List<NavigationItem> components = new ArrayList<>();
        components.add(new NavigationItem("导航", "Navigation"));
        components.add(new NavigationItem("搜索", "Search"));

        setToolbarEnabled(true);
        setContentView(R.layout.activity_component_view);

        // Must run after setContentView, because the view is looked up in the layout inflated
        // there.
        recyclerView = findViewById(R.id.recycler_view);

        setTitle("导航");
        setSubTitle("NavigationBar");

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, 1, getResources().getDimensionPixelSize(R.dimen.length_1px),
                ContextCompat.getColor(this, R.color.item_divider_color));
        // Both ends are inset by the same length_16 dimension, so the dividers stop short of the
        // row edges.
        dividerItemDecoration.setPaddingStart(getResources().getDimensionPixelSize(R.dimen.length_16));
        dividerItemDecoration.setPaddingEnd(getResources().getDimensionPixelSize(R.dimen.length_16));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        RecyclerListAdapter<NavigationItem> adapter = new RecyclerListAdapter<NavigationItem>(this, R.layout.item_debug_component, components) {
            @Override
            public void bindItem(CommonViewHolder holder, int position, NavigationItem nodeItem) {
                holder.setText2(R.id.tvTitle, nodeItem.title);
                holder.setText2(R.id.tvSubTitle, nodeItem.subtitle);
                holder.setVisibility2(R.id.tvIcon, View.VISIBLE);
                holder.setVisibility2(R.id.imageView, View.GONE);
            }
        };

        adapter.setOnItemClickListener(new RecyclerListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object object, int position) {
                // A position with no case does nothing, which cannot happen while the list holds
                // only the two entries above.
                switch (position) {
                    case 0:
                        startActivity(new Intent(QDComponentNavigationActivity.this, QDComponentNavigationDetailActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(QDComponentNavigationActivity.this, QDComponentSearchActivity.class));
                        break;
                }
            }
        });
        recyclerView.setAdapter(adapter);

        withParams(this, new HashMap<>());
    }
}
