/*
 * Builds a demo screen with two containers side by side. Each container shows the covers for the
 * book ids in one DiscoveryChildItem, and a text view below it shows that item's ShowName.
 * onCreate passes each sample item to fillColumn along with its index. Index 0 fills the left
 * views, index 1 fills the right views, and any higher index is skipped. fillColumn splits the id
 * string on semicolons, parses each piece to a long, and adds one ImageView per id, sized from the
 * screen width.
 */
package com.jaltelio.QDReader.ui.activity.component;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.DiscoveryChildItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class QDComponentView6ColumnActivity extends BaseActivity
{
    private LinearLayout leftContainer;
    private TextView leftDescription;

    private LinearLayout rightContainer;
    private TextView rightDescription;

    /**
     * In each item, Content holds book ids separated by semicolons, and ShowName is the text shown
     * under its column.
     */
    static ArrayList<DiscoveryChildItem> discoveryItems = new ArrayList<>();

    static {
        DiscoveryChildItem item1 = new DiscoveryChildItem();
        item1.Content = "3312701;2579383;3508134";
        item1.ShowName = "军文，科幻文";

        DiscoveryChildItem item2 = new DiscoveryChildItem();
        item2.Content = "1011149560;1011115825;2718601";
        item2.ShowName = "小众幼苗，就决定是你了";

        discoveryItems.add(item1); discoveryItems.add(item2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.activity_component_view_6);
        setTitle("6列");
        setSubTitle("6 Column");

        leftContainer = (LinearLayout)findViewById(R.id.container_left_layout) ;
        leftDescription = (TextView) findViewById(R.id.description_left_tv);

        rightContainer = (LinearLayout)findViewById(R.id.container_right_layout) ;
        rightDescription = (TextView) findViewById(R.id.description_right_tv);

        // Items past the second reach fillColumn but are dropped there.
        for(int i = 0; i < discoveryItems.size(); i++)
        {
           fillColumn(i, discoveryItems.get(i));
        }

        withParams(this, new HashMap<>());
    }

    private void fillColumn(int index, DiscoveryChildItem discoveryChildItem)
    {
        if(index > 1)
            return;
        if(discoveryChildItem == null)
            return;

        LinearLayout container;
        if(index == 0)
            container = leftContainer;
        else
            container = rightContainer;
        int coverGap = DensityUtil.dp2px(4);
        int containerPadding = DensityUtil.dp2px(16);
        // Three 16dp paddings and two 4dp gaps are taken off the screen width, the rest is halved
        // per column, and each half is split into three covers at a 3:4 width-to-height ratio. For
        // example, at 1080px with a density of 3, (1080-144)/2-24 gives 444, divided by 3 gives
        // 148, and 148*4/3 gives 197 under integer division.
        int columnWidth = (ScreenUtil.getScreenWidth() - containerPadding * 3)/2 - coverGap * 2;
        columnWidth = columnWidth / 3;
        int columnHeight = columnWidth * 4 /3;
        // Clearing the container first keeps covers from piling up if the same column is filled
        // again.
        container.removeAllViews();
        String contentStr = discoveryChildItem.Content;
        String[] bookIds = contentStr.split(";");
        for(String bookIdStr : bookIds)
        {
            // Long.parseLong throws NumberFormatException on any piece that is not a number. That
            // includes an empty piece from two adjacent semicolons, because split keeps inner
            // empty strings.
            long bookId = Long.parseLong(bookIdStr);
            Logger.d("bookId:" + bookId);
            ImageView imgView = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(columnWidth, columnHeight);
            int defaultPic = R.drawable.defaultcover;
            GlideLoaderUtil.loadCoverWithScaleType(GlideLoaderUtil.CoverType.BOOK, bookId, imgView, defaultPic, defaultPic, 2);
            // FIT_CENTER keeps the cover's aspect ratio inside the fixed width and height of its
            // layout params.
            imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imgView, lp);
            container.setTag(discoveryChildItem);
        }
        // The index picks the description view in the same way it picked the container.
        TextView textView = index == 0 ? leftDescription : rightDescription;
        textView.setText(discoveryChildItem.ShowName);

    }
}
