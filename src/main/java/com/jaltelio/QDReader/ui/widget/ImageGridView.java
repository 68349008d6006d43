/*
 * One page of an image-picking activity, showing the activity's image paths in a grid under a
 * title. Tapping a cell stores that path in the activity and switches it to page 2; the back
 * button switches to page 0. The context must be that activity, since it is cast to it. onEmpty
 * refreshes the title and the grid contents from the activity.
 */
package com.jaltelio.QDReader.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.other.EmptyCallback;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.ImageGridAdapter;
import com.jaltelio.QDReader.ui.activity.ImageScanActivity;

public class ImageGridView extends RelativeLayout implements View.OnClickListener, EmptyCallback {
    private ImageScanActivity activity;

    private TextView titleView;
    private GridView gridView;

    private ImageGridAdapter adapter;

    public ImageGridView(Context context) {
        super(context);
        // Throws ClassCastException if the view is created with any other context.
        activity = (ImageScanActivity) context;

        initView();
    }

    private void initView() {
        LayoutInflater.from(activity).inflate(R.layout.show_image_activity, this, true);

        titleView = (TextView) findViewById(R.id.mGroupTitle);
        gridView = (GridView) findViewById(R.id.child_grid);

        findViewById(R.id.mLoginBack).setOnClickListener(this);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the list last handed to the adapter, so the path matches
                // the tapped cell.
                String key = adapter.getItems().get(position);
                activity.setCurrentPath(key);
                activity.goToPage(2);
            }
        });
    }

    @Override
    public void onEmpty() {
        // The title shows whatever getImageUrl() returns at the moment onEmpty runs.
        titleView.setText(activity.getImageUrl());

        // The adapter is created once and reused. Every onShow replaces its items with
        // activity.getImagePaths() and sets it on the grid again.
        if (adapter == null)
            adapter = new ImageGridAdapter(activity, gridView);

        adapter.setItems(activity.getImagePaths());
        gridView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mLoginBack) {
            activity.goToPage(0);
        }
    }
}
